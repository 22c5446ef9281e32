/*
 * Edits the guard-sign item text for the place whose id is kept in the default shared preferences.
 * onCreate reads place_id, wires the back controls and the save button, then calls
 * load_guard_sign_item, which fetches the current value into the edit field. Saving rejects empty
 * text; otherwise update_guard_sign_item sends the place id and text and closes the screen when
 * the server answers success. Both requests show a non-cancelable progress dialog while they run
 * and report each outcome through SweetAlertDialog popups. Nothing is written to preferences here;
 * the server holds the value.
 */
package com.quadetix.genone.pame.menu6_form;

import android.content.Context;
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

public class Form_bill_guard_sign_item extends AppCompatActivity {

    /**
     * Default shared preferences; the only value taken from it is place_id.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    /**
     * Place id read once in onCreate; an absent key gives an empty string, which is passed to both
     * requests unchanged.
     */
    public String place_id;

    /*
        layout
    */

    EditText edit_guard_sign_item;

    /*
    save
    */

    RelativeLayout btn_save;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form_guard_sign_item);

        Resolution r = new Resolution();
        r.getWidth();
        r.getHeight();

        // Same orientation rule as elsewhere in onCreate's flow: 1 locks landscape, 0 locks
        // portrait, and other values leave the orientation unlocked.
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
                // Back
                onBackPressed();
            }

        });

        TextView text_navigate_before = findViewById(R.id.text_navigate_before);
        text_navigate_before.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back
                onBackPressed();
            }

        });

        Context context = Form_bill_guard_sign_item.this;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        editor = prefs.edit();

        // Read before the load call below, which needs it as the request key.
        place_id = prefs.getString("place_id", "");

        // save
        btn_save = findViewById(R.id.btn_save);

        // The field must be looked up before load_guard_sign_item runs, because its response
        // callback writes into it.
        edit_guard_sign_item = findViewById(R.id.edit_guard_sign_item);

        /*
        load data from place
        */

        load_guard_sign_item(place_id);

        // The load's progress dialog is non-cancelable, so a tap here comes after the server value
        // has been filled in or an error has been shown.
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String guard_sign_item = edit_guard_sign_item.getText().toString();

                // Only the exact empty string is rejected; text made only of spaces is sent as a
                // value.
                if ( guard_sign_item.equals("") ) {

                    SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(Form_bill_guard_sign_item.this, SweetAlertDialog.ERROR_TYPE)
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

                    // Argument order is place id first, then text, matching both this method's and
                    // the API call's parameter order.
                    update_guard_sign_item(place_id, guard_sign_item);

                }

            }
        });

    }

    /**
     * Fetches the stored item for the given place and puts it into edit_guard_sign_item. On every
     * error path the field keeps whatever text it had, which is empty on first load.
     */
    private void load_guard_sign_item(String place_id1) {

        final SweetAlertDialog pDialog = new SweetAlertDialog(Form_bill_guard_sign_item.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("โหลดข้อมูล...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();

        RetrofitManager retrofitManager = new RetrofitManager(Form_bill_guard_sign_item.this);
        Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface api = retrofit.create(ApiInterface.class);
        Call<String> call = api.load_guard_sign_item(place_id1);

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                // Dismissed first so that each branch below only has to show its own dialog.
                pDialog.dismiss();

                // A non-2xx status shows an error dialog and the field keeps its text.
                if ( response.isSuccessful() ) {

                    if ( response.body() != null ) {

                        try {

                            JSONObject jsonObject = new JSONObject(response.body());

                            // Prefixing "" turns whatever JSON value is stored, string or number,
                            // into text; a missing key throws JSONException and shows the
                            // exception message instead.
                            String guard_sign_item = "" + jsonObject.get("guard_sign_item" );

                            edit_guard_sign_item.setText(guard_sign_item );

                        } catch (JSONException e) {

                            SweetAlertDialog errorDialog = new SweetAlertDialog(Form_bill_guard_sign_item.this, SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText("ข้อผิดพลาด")
                                    .setContentText("" + e)
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {

                                            sDialog.dismiss();

                                        }
                                    });
                            errorDialog.setCancelable(false);
                            errorDialog.show();

                        }

                    } else {

                        // response null

                        SweetAlertDialog emptyDialog = new SweetAlertDialog(Form_bill_guard_sign_item.this, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText("ข้อผิดพลาด")
                                .setContentText("Returned empty response")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {

                                        sDialog.dismiss();

                                    }
                                });
                        emptyDialog.setCancelable(false);
                        emptyDialog.show();

                    }

                } else {

                    // The status code is appended, e.g. a 500 reply shows "Server error 500" under
                    // the first line.
                    SweetAlertDialog statusDialog = new SweetAlertDialog(Form_bill_guard_sign_item.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("ข้อผิดพลาด")
                            .setContentText("เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code())
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {

                                    sDialog.dismiss();

                                }
                            });
                    statusDialog.setCancelable(false);
                    statusDialog.show();

                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

                // This failure dialog has no confirm listener and leaves the screen open with the
                // field unfilled; the progress dialog is closed after it is shown.
                new SweetAlertDialog(Form_bill_guard_sign_item.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .show();

                pDialog.dismiss();

            }
        });

    }

    /**
     * Sends the place id and new text, with a progress dialog up until the callback runs. A
     * "success" value equal to the string "1" closes the activity after confirmation. A JSON parse
     * error or a connection failure also closes it once the user confirms. A rejected save, an
     * empty body or a non-2xx status leaves the form open for another try.
     */
    public void update_guard_sign_item(String place_id1, String guard_sign_item) {

        final SweetAlertDialog pDialog = new SweetAlertDialog(Form_bill_guard_sign_item.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("อัพเดทรายการ...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();

        RetrofitManager retrofitManager = new RetrofitManager(Form_bill_guard_sign_item.this);
        Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface api = retrofit.create(ApiInterface.class);
        Call<String> call = api.update_guard_sign_item(place_id1, guard_sign_item );

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                // Dismissed before branching, so each outcome shows only its own dialog.
                pDialog.dismiss();

                // response status code
                if ( response.isSuccessful() ) {

                    if ( response.body() != null ) {

                        try {

                            JSONObject jsonObject = new JSONObject(response.body());

                            // Any other value, or a non-string value, shows the server's "text"; a
                            // missing key throws into the catch below.
                            if ( jsonObject.get("success").equals("1") ) {

                                SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(Form_bill_guard_sign_item.this, SweetAlertDialog.SUCCESS_TYPE)
                                        .setTitleText("บันทึกสำเร็จ")
                                        .setConfirmText("ตกลง")
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {

                                                sDialog.dismiss();

                                                // finish runs from the confirm listener, so the
                                                // screen closes only after the user acknowledges the
                                                // success.
                                                finish();

                                            }
                                        });
                                sweetAlertDialog.show();

                            } else {

                                // This pDialog is a new error dialog that hides the progress
                                // dialog of the same name; its listener dismisses this one.
                                SweetAlertDialog pDialog = new SweetAlertDialog(Form_bill_guard_sign_item.this, SweetAlertDialog.ERROR_TYPE)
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

                            SweetAlertDialog pDialog = new SweetAlertDialog(Form_bill_guard_sign_item.this, SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText("ข้อผิดพลาด")
                                    .setContentText("" + e);
                            pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {

                                    pDialog.dismiss();

                                    // An unparseable reply closes the screen once confirmed, the
                                    // same as a connection failure, and the typed text is
                                    // discarded.
                                    finish();

                                }
                            })
                                    .setCancelable(false);
                            pDialog.show();

                        }

                    } else {

                        // A successful status with no body keeps the screen open with the typed
                        // text, so the user can save again.
                        SweetAlertDialog pDialog = new SweetAlertDialog(Form_bill_guard_sign_item.this, SweetAlertDialog.ERROR_TYPE)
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

                    // A non-2xx status shows its code and keeps the form open; e.g. a 404 reply
                    // shows "Server error 404".
                    SweetAlertDialog statusDialog = new SweetAlertDialog(Form_bill_guard_sign_item.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("ข้อผิดพลาด")
                            .setContentText("เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code())
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {

                                    sDialog.dismiss();

                                }
                            });
                    statusDialog.setCancelable(false);
                    statusDialog.show();

                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

                // The progress dialog is closed before the error dialog here, and confirming the
                // error closes the screen, so the entered text is lost.
                pDialog.dismiss();

                SweetAlertDialog failureDialog = new SweetAlertDialog(Form_bill_guard_sign_item.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {

                                sDialog.dismiss();

                                finish();

                            }
                        });
                failureDialog.setCancelable(false);
                failureDialog.show();

            }
        });

    }

}
