/*
 * Lets the user view and change a text header for the place whose id is stored in the default
 * shared preferences under "place_id". The header is capped at 25 characters. onCreate sets the
 * orientation, wires the back controls, reads place_id once, and attaches the save button and a
 * length watcher to the input. Only then does it call load_slip_header, which fills the field from
 * the server. update_slip_header sends the field's current text with the same place_id and closes
 * the screen once the server reports success. Both network methods show a non-cancelable progress
 * dialog, run an asynchronous Retrofit call, then swap the progress dialog for a result or error
 * dialog.
 */
package com.quadetix.genone.pame.menu6_form;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.quadetix.genone.pame.ApiInterface;
import com.quadetix.genone.pame.R;
import com.quadetix.genone.pame.Resolution;
import com.quadetix.genone.pame.RetrofitManager;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class Form_bill_slip_header  extends AppCompatActivity {

    EditText input_slip_header;
    RelativeLayout btn_save;

    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    /**
     * Read once in onCreate and reused for both the load and the save; a missing key yields an
     * empty string, which is sent to the server as is.
     */
    String place_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form_bill_slip_header);

        Resolution r = new Resolution();
        int w = r.getWidth();
        int h = r.getHeight();
        // A layout code of 1 locks landscape and 0 locks portrait; any other value leaves the
        // orientation unrequested.
        int my_layout = r.get_layout(this);
        if (my_layout == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (my_layout == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // The back arrow and its label both behave like the system back key, leaving without
        // saving.
        ImageView img_navigate_before = findViewById(R.id.img_navigate_before);
        img_navigate_before.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        TextView text_navigate_before = findViewById(R.id.text_navigate_before);
        text_navigate_before.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The preferences are read here, before any server call, so place_id is fixed for the life
        // of this screen.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();
        place_id = prefs.getString("place_id", "");

        btn_save = findViewById(R.id.btn_save);
        input_slip_header = findViewById(R.id.input_slip_header);

        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read when the button is clicked, after any trimming by the watcher.
                // Nothing else is checked first, so an empty field is sent as well.
                String slip_header = input_slip_header.getText().toString();
                update_slip_header(slip_header,place_id);
            }
        });

        // Attached before load_slip_header runs, so the server value goes through it too. A loaded
        // header of 30 characters is replaced by its first 25, and the warning dialog opens.
        input_slip_header.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Header is limited to 25 characters: drop the extra inserted characters and warn
                if (input_slip_header.getText().length() > 25) {

                    String txt = input_slip_header.getText().toString();
                    // Setting the text here fires onTextChanged again. The excess is removed from
                    // the newly inserted characters in one step, leaving 25, so the nested call
                    // stops and a single warning dialog opens.
                    int end = start + count;
                    input_slip_header.setText(txt.substring(0, end - (txt.length() - 25)) + txt.substring(end));
                    // The cursor goes to the end of the text as it now stands. For example, 26 or
                    // 30 characters give a cursor at 25.
                    input_slip_header.setSelection(input_slip_header.getText().length());

                    // Non-cancelable, so only its confirm button closes it; the trimmed text stays
                    // in the field either way.
                    final SweetAlertDialog pDialog = new SweetAlertDialog(Form_bill_slip_header.this, SweetAlertDialog.ERROR_TYPE);
                    pDialog.setTitleText("ข้อผิดพลาด")
                            .setContentText("ระบุตัวตัวอักษรได้ไม่เกิน 25 อักษร")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    pDialog.dismiss();
                                }
                            })
                            .setCancelable(false);
                    pDialog.show();
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Runs last, once the listeners exist, so the fetched header is checked by the same
        // watcher as typed text.
        load_slip_header(place_id);

    }
    /**
     * Fetches the stored header for place_id and shows it in the input with the cursor at its end.
     * The reply body is parsed as a JSON object and its slip_header value is read. A body that is
     * not JSON, or that lacks the key, throws JSONException, and the exception text is shown in an
     * error dialog instead.
     */
    private void load_slip_header(String place_id) {
        // Non-cancelable, so the form is blocked until one of the callbacks dismisses it.
        final SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        sweetAlertDialog.setTitleText("โหลดข้อมูล...");
        sweetAlertDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        sweetAlertDialog.setCancelable(false);
        sweetAlertDialog.show();

        // A new RetrofitManager and API proxy are built on every call; the save method builds its
        // own in the same way.
        RetrofitManager retrofitManager = new RetrofitManager(this);
        Retrofit RetrofitClient = retrofitManager.getRetrofit();
        ApiInterface api;
        api = RetrofitClient.create(ApiInterface.class);
        Call<String> call = api.load_slip_header(place_id);
        // enqueue returns at once. Retrofit on Android delivers these callbacks on the main
        // thread, which lets them change views and show dialogs directly.
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Log.d("Form_bill_slip_heade99", "" + response);

                // The progress dialog is dismissed before any branch runs, so every server
                // response closes it, including unsuccessful ones.
                sweetAlertDialog.dismiss();

                // On a non-successful HTTP status the field is left as it is and an error message
                // appears.
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        Log.d("Form_bill_slip_heade99", "" + response.body());
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());

                            // Concatenation turns a JSON null into the text "null", so that case
                            // becomes an empty field. A number or other non-string value is shown
                            // as its text form.
                            String slip_header = "" + jsonObject.get("slip_header");
                            if (slip_header.equals("null")) {
                                slip_header = "";
                            }

                            // setText passes through the length watcher, so anything over 25
                            // characters is trimmed before the cursor is placed at the end.
                            input_slip_header.setText(slip_header);
                            input_slip_header.setSelection(input_slip_header.getText().length());

                        } catch (JSONException e) {

                            // This error dialog shadows the progress dialog of the same name,
                            // which is already dismissed; the confirm handler therefore closes
                            // only the error dialog.
                            SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(Form_bill_slip_header.this, SweetAlertDialog.ERROR_TYPE);
                            sweetAlertDialog.setTitleText("ข้อผิดพลาด")
                                    .setContentText("" + e)
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {

                                            sweetAlertDialog.dismiss();

                                        }
                                    })
                                    .setCancelable(false);
                            sweetAlertDialog.show();

                        }
                    } else {

                        final SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(Form_bill_slip_header.this, SweetAlertDialog.ERROR_TYPE);
                        sweetAlertDialog.setTitleText("ข้อผิดพลาด")
                                .setContentText("Returned empty response")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(final SweetAlertDialog sDialog) {

                                        sweetAlertDialog.dismiss();

                                    }
                                }).setCancelable(false);
                        sweetAlertDialog.show();

                    }
                } else {
                    // The HTTP status is appended to the message; a 500 reply, for example, reads
                    // "Server error 500".
                    final SweetAlertDialog errorDialog = new SweetAlertDialog(Form_bill_slip_header.this, SweetAlertDialog.ERROR_TYPE);
                    errorDialog.setTitleText("ข้อผิดพลาด")
                            .setContentText("เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code())
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    errorDialog.dismiss();
                                }
                            })
                            .setCancelable(false);
                    errorDialog.show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

                // Any Throwable from the call lands here. This dialog has no confirm handler and
                // keeps the default cancel behaviour. The progress dialog is closed only after it
                // appears.
                final SweetAlertDialog errorDialog = new SweetAlertDialog(Form_bill_slip_header.this, SweetAlertDialog.ERROR_TYPE);
                errorDialog.setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .show();

                sweetAlertDialog.dismiss();

            }
        });

    }
    /**
     * Sends the given text and place_id to the server and reports the outcome. Only a successful
     * HTTP reply whose JSON "success" value equals the string "1" counts as saved, and its confirm
     * button finishes the activity. Every other outcome leaves the form open behind an error
     * dialog, so the user can edit and press save again.
     */
    private void update_slip_header(String slip_header, String place_id) {

        final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("กำลังบันทึก...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();

        RetrofitManager retrofitManager = new RetrofitManager(this);
        Retrofit RetrofitClient = retrofitManager.getRetrofit();
        ApiInterface api;
        api = RetrofitClient.create(ApiInterface.class);
        Call<String> call = api.update_slip_header(slip_header, place_id);

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // The progress dialog is closed separately inside each branch and in onFailure,
                // not once up front.
                if (response.isSuccessful()) {
                    pDialog.dismiss();

                    // A successful status with no body is reported as "Returned empty response"
                    // and nothing is treated as saved.
                    if (response.body() != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());

                            // The comparison is with the String "1": a JSON string "1" passes,
                            // while a numeric 1 arrives as an Integer and takes the error branch.
                            // A missing "success" key throws JSONException, which is handled by
                            // the catch below.
                            if (jsonObject.get("success").equals("1")) {

                                // Shadows the progress dialog within this block. The user must
                                // press the confirm button, since touching outside and back are
                                // both disabled, and only then does finish close the form.
                                final SweetAlertDialog pDialog = new SweetAlertDialog(Form_bill_slip_header.this, SweetAlertDialog.SUCCESS_TYPE);
                                pDialog.setTitleText("บันทึกสำเร็จ")
                                        .setConfirmText("ตกลง")
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                sDialog.dismiss();
                                                finish();
                                            }
                                        });
                                pDialog.setCanceledOnTouchOutside(false);
                                pDialog.setCancelable(false);
                                pDialog.show();

                            } else {
                                // The message is the server's "text" value. If that key is
                                // missing, JSONException is thrown before this dialog is shown and
                                // the catch below reports it.
                                final SweetAlertDialog pDialog = new SweetAlertDialog(Form_bill_slip_header.this, SweetAlertDialog.ERROR_TYPE);
                                pDialog.setTitleText("ข้อผิดพลาด")
                                        .setContentText("" + jsonObject.get("text"))
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                pDialog.dismiss();
                                            }
                                        })
                                        .setCancelable(false);
                                pDialog.show();

                            }
                        } catch (JSONException e) {
                            // Reports a body that is not a JSON object, or a missing key, by
                            // showing the exception text itself.
                            final SweetAlertDialog pDialog = new SweetAlertDialog(Form_bill_slip_header.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("ข้อผิดพลาด")
                                    .setContentText("" + e)
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            pDialog.dismiss();
                                        }
                                    })
                                    .setCancelable(false);
                            pDialog.show();

                        }

                    } else {
                        final SweetAlertDialog pDialog = new SweetAlertDialog(Form_bill_slip_header.this, SweetAlertDialog.ERROR_TYPE);
                        pDialog.setTitleText("ข้อผิดพลาด")
                                .setContentText("Returned empty response")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        pDialog.dismiss();
                                    }
                                })
                                .setCancelable(false);
                        pDialog.show();

                    }
                } else {
                    // This runs before the local dialog named pDialog is declared on the next
                    // line, so it still refers to the progress dialog and closes it.
                    pDialog.dismiss();
                    final SweetAlertDialog pDialog = new SweetAlertDialog(Form_bill_slip_header.this, SweetAlertDialog.ERROR_TYPE);
                    pDialog.setTitleText("ข้อผิดพลาด")
                            .setContentText("เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code())
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    pDialog.dismiss();
                                }
                            })
                            .setCancelable(false);
                    pDialog.show();

                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Covers failures to connect or read the reply. The progress dialog is dismissed
                // after this error dialog is shown, so the form is unblocked while the message
                // stays up.
                final SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(Form_bill_slip_header.this, SweetAlertDialog.ERROR_TYPE);
                sweetAlertDialog.setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .show();

                pDialog.dismiss();
            }
        });

    }

}
