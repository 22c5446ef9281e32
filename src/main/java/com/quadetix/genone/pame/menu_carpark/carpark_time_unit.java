/*
 * Shows and changes a two-valued car-park setting ("0" or "1") for the cpfd_id held in default
 * shared preferences, as a choice between two radios. onCreate wires the back controls and the
 * radios, then load_carpark_time_unit checks the radio that matches the stored value. A radio
 * click checks itself at once and calls update_carpark_time_unit, which sends the value with
 * place_id re-read from preferences. A refused update reloads the stored value once its error is
 * confirmed. An unreadable reply, a non-2xx code or a lost connection closes the screen after the
 * dialog.
 */
package com.quadetix.genone.pame.menu_carpark;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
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

public class carpark_time_unit extends AppCompatActivity {

    String TAG = "carpark_time_unit";

    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    RadioButton radio1, radio2;
    LinearLayout content2;

    /**
     * place_id and cpfd_id are read from preferences in onCreate and are empty if absent.
     * carpark_time_unit_2 holds the value of the last click: "0" for radio1 and "1" for radio2,
     * the reverse of the radio mapping in carpark_time_in.
     */
    String place_id, cpfd_id, carpark_time_unit_2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carpark_time_unit);

        Resolution resolution = new Resolution();
        resolution.getWidth();
        resolution.getHeight();

        // A result of 1 requests landscape and 0 requests portrait. Any other value keeps the
        // current request.
        int get_orientation = resolution.get_layout(this);
        if (get_orientation == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (get_orientation == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();
        place_id = prefs.getString("place_id", "");
        cpfd_id = prefs.getString("cpfd_id", "");
        // Logs both ids, so an empty value (a key that was never stored) shows up in the log.
        Log.d(TAG, "place_id "+place_id +", cpfd_id "+cpfd_id);

        ImageView imgNavigateBefore = findViewById(R.id.img_navigate_before);
        imgNavigateBefore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        TextView textNavigateBefore = findViewById(R.id.text_navigate_before);
        textNavigateBefore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        radio1 = findViewById(R.id.radio1);
        radio2 = findViewById(R.id.radio2);
        // The radio is checked before the server answers. If the update fails, the check stays
        // unless the screen is closed by the error dialog or the stored value is reloaded.
        radio1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radio1.setChecked(true);
                radio2.setChecked(false);

                // radio1 stands for "0", and the value is sent straight to the server.
                carpark_time_unit_2 = "0";
                update_carpark_time_unit(cpfd_id, carpark_time_unit_2);
            }
        });

        radio2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radio1.setChecked(false);
                radio2.setChecked(true);

                carpark_time_unit_2 = "1";
                update_carpark_time_unit(cpfd_id, carpark_time_unit_2);
            }
        });

        // Starts the asynchronous read. Until it returns, the radios keep the layout's initial
        // check behind a non-cancelable progress dialog.
        load_carpark_time_unit(cpfd_id);
    }

    private void load_carpark_time_unit(String cpfd_id) {
        // The non-cancelable progress dialog stays up until onResponse or onFailure dismisses it.
        SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("โหลดข้อมูล...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();

        RetrofitManager retrofitManager = new RetrofitManager(this);
        Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface api = retrofit.create(ApiInterface.class);
        Call<String> call = api.load_carpark_time_unit(cpfd_id);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                pDialog.dismiss();
                Log.d(TAG, "" + response.body());

                // A non-2xx response shows its code and leaves the radios as they are.
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            // Adding to "" turns a numeric or string JSON value into text, so 0
                            // and "0" both match. A missing key throws JSONException into the
                            // catch, and any value other than "0" or "1" leaves the radios
                            // untouched.
                            String carpark_time_unit = "" + jsonObject.get("carpark_time_unit");
                            if (carpark_time_unit.equals("0")) {
                                radio1.setChecked(true);
                                radio2.setChecked(false);
                            } else if (carpark_time_unit.equals("1")) {
                                radio1.setChecked(false);
                                radio2.setChecked(true);
                            }
                        } catch (JSONException e) {
                            // For a parse error or missing field, the message is the exception
                            // text, and the screen stays open.
                            SweetAlertDialog pDialog = new SweetAlertDialog(carpark_time_unit.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("ข้อผิดพลาด")
                                    .setContentText(e + "")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            pDialog.dismiss();
                                        }
                                    })
                                    .setCancelable(false);
                            pDialog.show();
                        }
                    } else  {
                        // With a null body, the radios keep their previous check and the screen
                        // stays open.
                        SweetAlertDialog pDialog = new SweetAlertDialog(carpark_time_unit.this, SweetAlertDialog.ERROR_TYPE);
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
                    new SweetAlertDialog(carpark_time_unit.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("ข้อผิดพลาด")
                            .setContentText("เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code())
                            .show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // On a connection failure during the load, the error dialog opens first and then
                // the progress dialog is closed. The screen stays open.
                new SweetAlertDialog(carpark_time_unit.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ "+"\n"+" Server no connection")
                        .show();
                pDialog.dismiss();
            }
        });
    }

    /**
     * Posts cpfd_id, the chosen value and a freshly read place_id, then settles the radios from
     * the reply's success field or reports the failure.
     */
    private void update_carpark_time_unit(String cpfd_id, String carpark_time_unit) {
        // The progress dialog is not cancelable, so the screen is blocked until a callback
        // dismisses it.
        SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("อัพเดทรายการ...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();

        RetrofitManager retrofitManager = new RetrofitManager(this);
        Retrofit retrofit = retrofitManager.getRetrofit();

        // Read again here so the value currently in preferences is sent, rather than the one
        // logged in onCreate.
        place_id = prefs.getString("place_id", "");
        ApiInterface api = retrofit.create(ApiInterface.class);
        Call<String> call = api.update_carpark_time_unit(cpfd_id, carpark_time_unit, place_id);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                pDialog.dismiss();

                // A non-2xx update response shows its code and, like a connection failure, closes
                // the screen once confirmed.
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            String success = jsonObject.get("success") + "";
                            if (success.equals("1")) {
                                // Compares against the parameter captured by this callback, so
                                // overlapping clicks each apply the value their own request sent.
                                // These checks normally repeat what the click already set.
                                if (carpark_time_unit.equals("0")) {
                                    radio1.setChecked(true);
                                    radio2.setChecked(false);
                                } else if (carpark_time_unit.equals("1")) {
                                    radio1.setChecked(false);
                                    radio2.setChecked(true);
                                }
                            } else {
                                // On a refused update, the server's text field is shown, and
                                // confirming reloads the stored value, which puts the radios back.
                                // Example: stored "0", the user taps radio2, the reply is success
                                // 0, the load returns "0", and radio1 is checked again. A missing
                                // text key throws into the catch below instead.
                                SweetAlertDialog pDialog = new SweetAlertDialog(carpark_time_unit.this, SweetAlertDialog.ERROR_TYPE);
                                pDialog.setTitleText("ข้อผิดพลาด")
                                        .setContentText("" + jsonObject.get("text"))
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                pDialog.dismiss();
                                                load_carpark_time_unit(cpfd_id);
                                            }
                                        })
                                        .setCancelable(false);
                                pDialog.show();
                            }
                        } catch (JSONException e) {
                            // For an unreadable reply, the click is not rolled back. Confirming
                            // finishes the activity.
                            SweetAlertDialog pDialog = new SweetAlertDialog(carpark_time_unit.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("ข้อผิดพลาด")
                                    .setContentText(e + "")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            pDialog.dismiss();
                                            finish();
                                        }
                                    })
                                    .setCancelable(false);
                            pDialog.show();
                        }
                    } else  {
                        // With a null body there is no rollback and no reload, so the radio the
                        // user clicked stays checked while the screen stays open.
                        SweetAlertDialog pDialog = new SweetAlertDialog(carpark_time_unit.this, SweetAlertDialog.ERROR_TYPE);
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
                    SweetAlertDialog pDialog = new SweetAlertDialog(carpark_time_unit.this, SweetAlertDialog.ERROR_TYPE);
                    pDialog.setTitleText("ข้อผิดพลาด")
                            .setContentText("เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code())
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    pDialog.dismiss();
                                    finish();
                                }
                            })
                            .setCancelable(false);
                    pDialog.show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Dismisses the captured progress dialog before the same name is redeclared for
                // the error dialog below.
                pDialog.dismiss();
                SweetAlertDialog pDialog = new SweetAlertDialog(carpark_time_unit.this, SweetAlertDialog.ERROR_TYPE);
                pDialog.setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ "+"\n"+" Server no connection")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                pDialog.dismiss();
                                finish();
                            }
                        })
                        .setCancelable(false);
                pDialog.show();
            }
        });
    }

}
