/*
 * Shows and changes a two-valued car-park setting ("1" or "0") for the cpfd_id stored in default
 * shared preferences. onCreate wires the back controls, the manage button and the two radios, then
 * calls load_time_in_on_off to set them from the server. Each radio click sends its value through
 * update_carpark_time_in_onoff, which re-reads place_id and, on success, sets the radios and the
 * manage button to match. btn_manage's visibility doubles as the record of the last state the
 * server confirmed: VISIBLE for "1" and GONE for "0". A refused update restores the radios from
 * that record.
 */
package com.quadetix.genone.pame.menu_carpark;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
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

public class carpark_time_in extends AppCompatActivity {

    /**
     * Opens carpark_set_time_in. It is made visible when the server reports or accepts "1" and
     * hidden for "0", and its visibility is read back when an update is refused.
     */
    RelativeLayout btn_manage;

    String TAG = "carpark_time_in";

    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    RadioButton radio1, radio2;

    /**
     * cpfd_id and place_id come from preferences in onCreate and are "" when the key is absent.
     * carpark_time_in_onoff holds the value of the last radio click: "1" for radio1 and "0" for
     * radio2.
     */
    private String cpfd_id, carpark_time_in_onoff, place_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carpark_time_in);

        Resolution resolution = new Resolution();
        resolution.getWidth();
        resolution.getHeight();

        // A get_layout result of 1 forces landscape and 0 forces portrait. Any other value leaves
        // the requested orientation unchanged.
        int get_orientation = resolution.get_layout(this);
        if (get_orientation == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (get_orientation == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();
        // cpfd_id is read once here and passed to every load and update call. An empty string is
        // sent as it is if the key was never stored.
        place_id = prefs.getString("place_id", "");
        cpfd_id = prefs.getString("cpfd_id", "");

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

        // Each click handler sets both radios explicitly, so exactly one is checked after any
        // click.
        radio1 = findViewById(R.id.radio1);
        radio2 = findViewById(R.id.radio2);

        btn_manage = findViewById(R.id.btn_manage);
        btn_manage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting times are edited on carpark_set_time_in. The slide animation is applied
                // after startActivity so it covers this transition.
                Intent intent = new Intent(carpark_time_in.this, carpark_set_time_in.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        // radio1 is checked before the server answers. The update either confirms it or, on a
        // refusal, rolls it back from btn_manage's visibility.
        radio1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radio1.setChecked(true);
                radio2.setChecked(false);

                carpark_time_in_onoff = "1";
                update_carpark_time_in_onoff(cpfd_id, carpark_time_in_onoff);
            }
        });

        radio2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radio1.setChecked(false);
                radio2.setChecked(true);

                carpark_time_in_onoff = "0";
                update_carpark_time_in_onoff(cpfd_id, carpark_time_in_onoff);
            }
        });

        // Starts the asynchronous read. Until its callback runs, the radios and btn_manage keep
        // the layout's initial state behind a non-cancelable progress dialog.
        load_time_in_on_off(cpfd_id);
    }

    private void load_time_in_on_off(String cpfd_id) {
        // Because the progress dialog is not cancelable, the screen stays blocked until onResponse
        // or onFailure dismisses it.
        SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("โหลดข้อมูล...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();

        RetrofitManager retrofitManager = new RetrofitManager(this);
        Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface api = retrofit.create(ApiInterface.class);
        Call<String> call = api.load_time_in_on_off(cpfd_id);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                pDialog.dismiss();
                // Logs the raw body, or the text "null" when there is none, before any parsing.
                Log.d(TAG, "" + response.body());

                // For a non-2xx response the progress dialog is dismissed and the server error is
                // shown. The radios keep the layout's initial state.
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            // Concatenating with "" turns a numeric or string JSON value into
                            // text, so 0 and "0" both match below. A missing key makes get throw
                            // JSONException, which the catch handles. A value other than "0" or
                            // "1" changes nothing. "0" checks radio2 and hides btn_manage, and "1"
                            // checks radio1 and shows it.
                            String time_in_on_off = "" + jsonObject.get("time_in_on_off");
                            if (time_in_on_off.equals("0")) {
                                radio1.setChecked(false);
                                radio2.setChecked(true);
                                btn_manage.setVisibility(View.GONE);
                            } else if (time_in_on_off.equals("1")) {
                                radio1.setChecked(true);
                                radio2.setChecked(false);
                                btn_manage.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            // On a parse error or missing field, the exception text is shown.
                            // Confirming only closes the dialog, and the screen stays open.
                            SweetAlertDialog pDialog = new SweetAlertDialog(carpark_time_in.this, SweetAlertDialog.ERROR_TYPE);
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
                        SweetAlertDialog pDialog = new SweetAlertDialog(carpark_time_in.this, SweetAlertDialog.ERROR_TYPE);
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
                    new SweetAlertDialog(carpark_time_in.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("ข้อผิดพลาด")
                            .setContentText("เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code())
                            .show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // On a network failure, the error dialog opens before the progress dialog is
                // dismissed. The screen stays open with the layout's initial state.
                new SweetAlertDialog(carpark_time_in.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ "+"\n"+" Server no connection")
                        .show();
                pDialog.dismiss();
            }
        });
    }

    /**
     * Sends the chosen value with cpfd_id and a freshly read place_id, then settles the screen by
     * the reply. A success of "1" applies the value, any other success value restores the last
     * confirmed state, and the remaining failure paths show an error.
     */
    private void update_carpark_time_in_onoff(String cpfd_id, String carpark_time_in_onoff) {
        SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("อัพเดทรายการ...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();

        RetrofitManager retrofitManager = new RetrofitManager(this);
        Retrofit retrofit = retrofitManager.getRetrofit();

        // Read again at each update so the value currently in preferences is sent, not the one
        // read in onCreate.
        place_id = prefs.getString("place_id", "");
        ApiInterface api = retrofit.create(ApiInterface.class);
        Call<String> call = api.update_carpark_time_in_onoff(cpfd_id, carpark_time_in_onoff, place_id);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                pDialog.dismiss();

                // A non-2xx update response shows the server error and, like a connection failure,
                // closes the screen once confirmed.
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            String success = jsonObject.get("success") + "";
                            if (success.equals("1")) {
                                // This is the method parameter captured by the callback, not the
                                // field. Each reply is therefore matched against the value its own
                                // request sent, even if another click has happened since.
                                if (carpark_time_in_onoff.equals("0")) {
                                    radio1.setChecked(false);
                                    radio2.setChecked(true);
                                    btn_manage.setVisibility(View.GONE);
                                } else if (carpark_time_in_onoff.equals("1")) {
                                    radio1.setChecked(true);
                                    radio2.setChecked(false);
                                    btn_manage.setVisibility(View.VISIBLE);
                                }
                            } else {
                                // On a refused update, btn_manage is still VISIBLE only if the
                                // last confirmed value was "1", so the radios go back to that
                                // state. Example: stored "0" (button GONE), the user taps radio1,
                                // the server answers success 0, stored_on is false, and radio2 is
                                // checked again.
                                boolean stored_on = btn_manage.getVisibility() == View.VISIBLE;
                                radio1.setChecked(stored_on);
                                radio2.setChecked(!stored_on);
                                SweetAlertDialog pDialog = new SweetAlertDialog(carpark_time_in.this, SweetAlertDialog.ERROR_TYPE);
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
                            // For an unreadable reply or missing field, the radio click is not
                            // rolled back, and confirming the dialog finishes the activity.
                            SweetAlertDialog pDialog = new SweetAlertDialog(carpark_time_in.this, SweetAlertDialog.ERROR_TYPE);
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
                        // With a null body, the clicked radio stays checked, btn_manage keeps its
                        // old visibility, and the screen stays open.
                        SweetAlertDialog pDialog = new SweetAlertDialog(carpark_time_in.this, SweetAlertDialog.ERROR_TYPE);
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
                    SweetAlertDialog pDialog = new SweetAlertDialog(carpark_time_in.this, SweetAlertDialog.ERROR_TYPE);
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
                // Dismisses the captured progress dialog. The name is redeclared on the next line
                // for the error dialog, so this call has to come first.
                pDialog.dismiss();
                SweetAlertDialog pDialog = new SweetAlertDialog(carpark_time_in.this, SweetAlertDialog.ERROR_TYPE);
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
