/*
 * Shows a single text field for one place's visitor sign item, fills it from the server and saves
 * edits back. onCreate reads place_id from the default SharedPreferences, wires up the back and
 * save buttons, then calls load_visitor_sign_item to fetch the current value. The save button
 * checks that the field is not empty and passes place_id and the text to update_visitor_sign_item.
 * Both network methods cover the screen with a non-cancelable progress dialog and remove it when
 * the asynchronous Retrofit callback runs. The callback's result then becomes the field's text, a
 * success dialog that closes the screen, or an error dialog.
 */
package com.quadetix.genone.pame.menu6_form;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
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

public class Form_bill_visitor_sign_item extends AppCompatActivity {

    /**
     * Read once in onCreate and shared by both the load and the update request. If the preference
     * was never stored, the empty-string default is sent to the server as the place id.
     */
    public String place_id;
    //sharedpreferences
    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    EditText edit_visitor_sign_item;
    RelativeLayout btn_save;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form_visitor_sign_item);
        //layout resolution
        Resolution r = new Resolution();
        r.getWidth();
        r.getHeight();
        // Only 1 forces landscape and only 0 forces portrait; any other value leaves the
        // orientation as the activity already has it.
        int layout = r.get_layout(this);

        if (layout == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (layout == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // navigate before page
        ImageView img_navigate_before = (ImageView) findViewById(R.id.img_navigate_before);
        // The icon and the text label both run onBackPressed, so either one leaves the screen the
        // same way the system back button does.
        img_navigate_before.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // navigate before page
        TextView text_navigate_before = (TextView) findViewById(R.id.text_navigate_before);
        text_navigate_before.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        //sharedpreferences
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();
        // place_id must be read before load_visitor_sign_item runs below, because that call sends
        // it in the request.
        place_id = prefs.getString("place_id", "");

        btn_save = (RelativeLayout) findViewById(R.id.btn_save);

        edit_visitor_sign_item = (EditText) findViewById(R.id.edit_visitor_sign_item);


        // The field is filled only when this request answers. If the user types before then, a
        // successful load overwrites the typed text.
        load_visitor_sign_item(place_id);

        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String visitor_sign_item = edit_visitor_sign_item.getText().toString();
                // Only an exact empty string is rejected, so text made only of spaces still goes
                // to the server.
                if (visitor_sign_item.equals("")) {

                    // Made non-cancelable, so the user has to press confirm to dismiss it.
                    SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(Form_bill_visitor_sign_item.this, SweetAlertDialog.ERROR_TYPE);
                    sweetAlertDialog.setTitleText("ข้อผิดพลาด")
                            .setContentText("กรุณากรอกข้อมูลให้ครบ")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismiss();
                                }
                            })
                            .setCancelable(false);
                    sweetAlertDialog.show();

                } else {
                    // The field's current text is passed as it is, with no trimming.
                    update_visitor_sign_item(place_id, visitor_sign_item);
                }


            }
        });

    }


    /**
     * The progress dialog is shown before the call is queued and is dismissed in both callbacks. A
     * response whose status is not successful leaves the field unchanged and shows nothing.
     */
    private void load_visitor_sign_item(String place_id) {

        final SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        sweetAlertDialog.setTitleText("โหลดข้อมูล...");
        sweetAlertDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        sweetAlertDialog.setCancelable(false);
        sweetAlertDialog.show();

        RetrofitManager retrofitManager = new RetrofitManager(Form_bill_visitor_sign_item.this);
        Retrofit retrofit = retrofitManager.getRetrofit();

        ApiInterface apiInterface = retrofit.create(ApiInterface.class);
        // The request carries only the place id. The reply is read as a raw string and parsed as
        // JSON by hand.
        Call<String> responBodyCall = apiInterface.load_visitor_sign_item(place_id);

        responBodyCall.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                // Dismissed first, so the progress dialog is gone on every response path,
                // including the silent return for a status that is not successful.
                sweetAlertDialog.dismiss();
                if (!response.isSuccessful()) {
                    return;
                }

                // A successful status with no body is shown as an empty-response error instead of
                // being parsed.
                if (response.body() != null) {
                    try {
                        JSONObject jResults = new JSONObject(response.body());

                        // get throws JSONException if the key is absent, which ends in the catch
                        // below. Appending "" turns any value into text, so a number 5 becomes "5"
                        // and a JSON null becomes "null".
                        String visitor_sign_item = jResults.get("visitor_sign_item") + "";

                        edit_visitor_sign_item.setText(visitor_sign_item);

                    } catch (JSONException e) {
                        // A body that is not a JSON object, or one without the key, ends here. The
                        // exception text becomes the dialog message, and the screen stays open.
                        SweetAlertDialog errorDialog = new SweetAlertDialog(Form_bill_visitor_sign_item.this, SweetAlertDialog.ERROR_TYPE);
                        errorDialog.setTitleText("ข้อผิดพลาด")
                                .setContentText(e + "")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.dismiss();
                                    }
                                })
                                .setCancelable(false);
                        errorDialog.show();

                    }
                } else {

                    SweetAlertDialog errorDialog = new SweetAlertDialog(Form_bill_visitor_sign_item.this, SweetAlertDialog.ERROR_TYPE);
                    errorDialog.setTitleText("ข้อผิดพลาด")
                            .setContentText("Returned empty response")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismiss();
                                }
                            })
                            .setCancelable(false);
                    errorDialog.show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

                // Unlike the other error dialogs, this one gets no confirm listener and no
                // setCancelable call.
                new SweetAlertDialog(Form_bill_visitor_sign_item.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .show();

                // The error is shown first and the progress dialog is dismissed afterwards.
                sweetAlertDialog.dismiss();
            }
        });
    }


    /**
     * Called from the save button after the empty check. The screen closes on a reported success,
     * on a parse error and on a connection failure. It stays open on a failure reported by the
     * server, on an empty body and on a status that is not successful.
     */
    public void update_visitor_sign_item(String place_id, String visitor_sign_item) {

        final SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        sweetAlertDialog.setTitleText("อัพเดทรายการ...");
        sweetAlertDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        sweetAlertDialog.setCancelable(false);
        sweetAlertDialog.show();

        RetrofitManager retrofitManager = new RetrofitManager(Form_bill_visitor_sign_item.this);
        Retrofit retrofit = retrofitManager.getRetrofit();

        ApiInterface apiInterface = retrofit.create(ApiInterface.class);
        // Sends both the place id and the edited text. The JSON reply must hold a "success" key
        // and, when it is not "1", a "text" key.
        Call<String> responBodyCall = apiInterface.update_visitor_sign_item(place_id, visitor_sign_item);

        responBodyCall.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // As in the load, the progress dialog is cleared before any branching, so a status
                // that is not successful returns with no dialog left on screen.
                sweetAlertDialog.dismiss();
                if (!response.isSuccessful()) {
                    return;
                }

                if (response.body() != null) {
                    try {
                        JSONObject jResults = new JSONObject(response.body());

                        // get returns an Object and equals compares it with the String "1". A
                        // reply of "1" counts as success, but a numeric 1 parses to an Integer and
                        // goes to the else branch.
                        if (jResults.get("success").equals("1")) {

                            SweetAlertDialog sDialog = new SweetAlertDialog(Form_bill_visitor_sign_item.this, SweetAlertDialog.SUCCESS_TYPE)
                                    .setTitleText("บันทึกสำเร็จ")
                                    .setConfirmText("ตกลง")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            sDialog.dismiss();
                                            // Confirming the success dialog ends the activity and
                                            // returns to the previous screen.
                                            finish();

                                        }
                                    });
                            sDialog.show();


                        } else {

                            // The server's "text" value becomes the message. If that key is
                            // missing, get throws and the catch below handles it instead.
                            SweetAlertDialog errorDialog = new SweetAlertDialog(Form_bill_visitor_sign_item.this, SweetAlertDialog.ERROR_TYPE);
                            errorDialog.setTitleText("ข้อผิดพลาด")
                                    .setContentText(jResults.get("text") + "")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            sweetAlertDialog.dismiss();

                                        }
                                    })
                                    .setCancelable(false);
                            errorDialog.show();
                        }


                    } catch (JSONException e) {
                        // Covers a body that is not JSON, a missing "success" key and a missing
                        // "text" key.
                        SweetAlertDialog errorDialog = new SweetAlertDialog(Form_bill_visitor_sign_item.this, SweetAlertDialog.ERROR_TYPE);
                        errorDialog.setTitleText("ข้อผิดพลาด")
                                .setContentText(e + "")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.dismiss();
                                        // Unlike the failure reported by the server above, a parse
                                        // error closes the screen once confirmed.
                                        finish();


                                    }
                                })
                                .setCancelable(false);
                        errorDialog.show();
                    }
                } else {

                    // An empty body keeps the screen open, so the user can press save again.
                    SweetAlertDialog errorDialog = new SweetAlertDialog(Form_bill_visitor_sign_item.this, SweetAlertDialog.ERROR_TYPE);
                    errorDialog.setTitleText("ข้อผิดพลาด")
                            .setContentText("Returned empty response")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismiss();

                                }
                            })
                            .setCancelable(false);
                    errorDialog.show();

                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

                // A connection failure shows a non-cancelable dialog whose confirm also calls
                // finish, so the edit is dropped.
                SweetAlertDialog errorDialog = new SweetAlertDialog(Form_bill_visitor_sign_item.this, SweetAlertDialog.ERROR_TYPE);
                errorDialog.setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismiss();

                                finish();

                            }
                        })
                        .setCancelable(false);
                errorDialog.show();

                // The error dialog is already showing before the progress dialog is dismissed, the
                // same order used in the load failure path.
                sweetAlertDialog.dismiss();
            }
        });
    }


}
