/*
 * Lets the user edit the print remark stored for the current place and save it to the server.
 * onCreate reads "print_remark" and "place_id" from the default shared preferences and fills the
 * text box. While the box is empty the save button is grey, otherwise it is green. Pressing save
 * rejects empty text with an error dialog, or calls update_print_remark, which sends the text with
 * the place id. The new remark is written back to preferences only after the server reports
 * success and the user confirms, and every outcome is shown in a SweetAlertDialog popup.
 */
package com.quadetix.genone.pame.menu6_form;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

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

public class Form_bill_create_remark extends AppCompatActivity {

    /**
     * Default shared preferences of the app; the same store supplies place_id and receives the
     * saved remark.
     */
    SharedPreferences prefs;
    /**
     * Editor created in onCreate and used in the success callback to write the new remark.
     */
    SharedPreferences.Editor editor;

    String TAG = "Create_remark";

    TextView text_count_remark;

    /**
     * Remark as it was in preferences when the screen opened, or an empty string if none was
     * stored. The text sent to the server is read fresh from the box, not from this field.
     */
    String print_remark;
    /**
     * Place the remark belongs to, read once from preferences; an absent key yields an empty
     * string, which is still sent with the update.
     */
    String place_id;

    //btn_save

    RelativeLayout btn_save;

    /**
     * Holds the remark text despite its name; whether it is empty decides the button colour and
     * whether saving is allowed.
     */
    EditText input_address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_remark);
Resolution r = new Resolution();
        r.getWidth();
        r.getHeight();

        // Resolution decides the layout kind: 1 locks landscape, 0 locks portrait, and any other
        // value leaves the orientation to the system.
        int my_layout = r.get_layout(this);

        if (my_layout == 1) {

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        } else if (my_layout == 0) {

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        }

        ImageView img_navigate_before = findViewById(R.id.img_navigate_before);
        img_navigate_before.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        TextView text_navigate_before = findViewById(R.id.text_navigate_before);
        text_navigate_before.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        text_count_remark = findViewById(R.id.text_count_remark);

        prefs = PreferenceManager.getDefaultSharedPreferences(Form_bill_create_remark.this);
        editor = prefs.edit();

        // With the empty-string defaults, a first visit shows an empty box and a grey button.
        print_remark = prefs.getString("print_remark", "");
        place_id = prefs.getString("place_id", "");

        input_address = findViewById(R.id.input_address);
        // The box is filled before the TextWatcher is attached, so this does not trigger
        // onTextChanged; the initial colour is set separately below.
        input_address.setText(print_remark);
        // Places the cursor after the loaded text, e.g. at index 5 for a five-character remark.
        input_address.setSelection(print_remark.length());

        input_address.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // Reads btn_save, which is assigned only after this watcher is attached; the
                // watcher first fires on user edits, by which time onCreate has set it. A
                // programmatic setText moved between these two points would reach a null button.
                if (input_address.getText().toString().equals("")) {

                    btn_save.setBackgroundColor(ContextCompat.getColor(Form_bill_create_remark.this, R.color.grey_40));

                } else {
                    btn_save.setBackgroundColor(ContextCompat.getColor(Form_bill_create_remark.this, R.color.colorGreen));
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // btn_save
        btn_save = findViewById(R.id.btn_save);

        // Same colour rule as the watcher, applied once to the text loaded from preferences,
        // because the watcher never saw that text.
        if (input_address.getText().toString().equals("")) {

            btn_save.setBackgroundColor(ContextCompat.getColor(this, R.color.grey_40));

        } else {
            btn_save.setBackgroundColor(ContextCompat.getColor(this, R.color.colorGreen));
        }


        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only the exact empty string is rejected; whitespace-only text counts as filled
                // and is sent.
                if (input_address.getText().toString().equals("")) {

                    SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(Form_bill_create_remark.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("ข้อผิดพลาด")
                            .setContentText("กรุณากรอกข้อมูลให้ครบ")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismiss();
                                }
                            });
                    sweetAlertDialog.setCancelable(false);
                    sweetAlertDialog.show();

                } else {

                    // This local hides the field of the same name, so the field keeps the old
                    // value; only the box content goes to the server.
                    String print_remark = input_address.getText().toString();

                    update_print_remark(print_remark, place_id);

                }

            }
        });
    }

    /**
     * Shows a non-cancelable progress dialog, then builds a Retrofit client and enqueues the
     * update asynchronously; Retrofit on Android delivers the callbacks on the main thread, so
     * they can touch views and dialogs directly. print_remark is final because the success
     * listener captures it for the preferences write.
     */
    private void update_print_remark(final String print_remark, String place_id) {

        final SweetAlertDialog pDialog = new SweetAlertDialog(Form_bill_create_remark.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("กำลังบันทึก...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();

        RetrofitManager retrofitManager = new RetrofitManager(this);
        Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface api = retrofit.create(ApiInterface.class);
        Call<String> call = api.update_print_remark(print_remark, place_id );

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                // response status code
                if ( response.isSuccessful() ) {

                    // The progress dialog is closed before the body is examined, so each result
                    // dialog below replaces it.
                    pDialog.dismiss();

                    String jsonResponse = "";

                    if ( response.body() != null ) {

                        try {


                            jsonResponse = response.body();

                            JSONObject jsonObject = new JSONObject(jsonResponse);

                            // Success means the "success" value equals the string "1"; any other
                            // value, including a non-string, shows the server's "text" message. A
                            // missing "success" or "text" key throws JSONException and lands in
                            // the catch below.
                            if ( jsonObject.get("success").equals("1") ) {

                                SweetAlertDialog d = new SweetAlertDialog(Form_bill_create_remark.this,
                                        SweetAlertDialog.SUCCESS_TYPE)

                                        .setTitleText("บันทึกสำเร็จ")
                                        .setConfirmText("ตกลง")
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {

                                                sDialog.dismiss();

                                                // Preferences change only after the server accepted
                                                // the remark and the user tapped OK, so a failed
                                                // save leaves the stored remark untouched; commit
                                                // writes synchronously before finish closes the
                                                // screen.
                                                editor.putString("print_remark", print_remark );
                                                editor.commit();

                                                finish();

                                            }
                                        });
                                d.setCanceledOnTouchOutside(false);
                                d.setCancelable(false);
                                d.show();

                            } else {

                                // This pDialog is a new error dialog that hides the progress
                                // dialog of the same name; the listener below dismisses this one.
                                SweetAlertDialog pDialog = new SweetAlertDialog(Form_bill_create_remark.this,
                                        SweetAlertDialog.ERROR_TYPE)
                                        .setTitleText("ข้อผิดพลาด")
                                        .setContentText(jsonObject.get("text") + "");
                                pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {

                                        pDialog.dismiss();

                                    }
                                })
                                        .setCancelable(false);
                                pDialog.show();

                            }

                        } catch (JSONException e) {

                            // A body that is not valid JSON shows the exception text itself, and
                            // the screen stays open so the user can retry.
                            SweetAlertDialog pDialog = new SweetAlertDialog(Form_bill_create_remark.this,
                                    SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText("ข้อผิดพลาด")
                                    .setContentText("" + e);
                            pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {

                                    pDialog.dismiss();

                                }
                            })
                                    .setCancelable(false);
                            pDialog.show();

                        }

                    } else {

                        // A successful status with no body is reported as an empty response;
                        // nothing is saved locally.
                        SweetAlertDialog pDialog = new SweetAlertDialog(Form_bill_create_remark.this,
                                SweetAlertDialog.ERROR_TYPE)
                                .setTitleText("ข้อผิดพลาด")
                                .setContentText("Returned empty response");
                        pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {

                                pDialog.dismiss();

                            }
                        })
                                .setCancelable(false);
                        pDialog.show();

                    }

                } else {

                    // close the progress dialog before showing the error
                    pDialog.dismiss();

                    // Covers any non-2xx status; the status code itself is not shown.
                    SweetAlertDialog errorDialog = new SweetAlertDialog(Form_bill_create_remark.this,
                            SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("ข้อผิดพลาด")
                            .setContentText("response not successful");
                    errorDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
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

                // Network or conversion failures arrive here; this dialog has no confirm listener,
                // and the remark stays unsaved locally.
                new SweetAlertDialog(Form_bill_create_remark.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .show();

                pDialog.dismiss();

            }
        });

    }

}
