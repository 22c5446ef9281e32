/*
 * Screen that lets the user switch a notification flag for the stored place on or off, and that
 * mirrors the server's value into two radio buttons. onCreate only fixes the screen orientation.
 * onResume binds the views and listeners, reads place_id from the default preferences and calls
 * load_noti_onoff, so the radios are fetched from the server again on every resume. A radio click
 * changes the UI at once and then sends the new value through update_noti_onoff. If the server
 * rejects that update, its error dialog calls load_noti_onoff to put the radios back. Both calls
 * go through Retrofit behind a non-cancelable progress dialog, and any failure is reported in a
 * dialog.
 */
package com.quadetix.genone.pame.menu_noti;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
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

public class noti_onoff extends AppCompatActivity {
    /**
     * The two radios act as one on/off choice: each click handler unchecks the other radio by
     * hand, and load_noti_onoff always sets both together.
     */
    RadioButton radio1,radio2;
    /**
     * Holds the last value sent by a radio click, "1" for on and "0" for off.
     */
    String noti_onoff_2;
    /**
     * Row that opens TimePicker; the handlers make it VISIBLE while the flag is on and GONE while
     * it is off.
     */
    RelativeLayout btn_manage;
    /**
     * Place whose flag is read and written; it is read again from preferences on every onResume
     * and passed to both server calls.
     */
    private String place_id;
    String TAG = "noti_onoff";
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    MediaPlayer media_song;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_noti_onoff);

        Resolution resolution = new Resolution();
        resolution.getWidth();
        resolution.getHeight();
        // A get_layout result of 1 locks the screen to landscape and 0 locks it to portrait; any
        // other value leaves the requested orientation unchanged.
        int orientation = resolution.get_layout(this);
        if (orientation == 1) {
            setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE );
        } else if (orientation == 0) {
            setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
        }
    }

    @Override
    protected void onResume() {
        ImageView imgNavigateBefore = (ImageView) findViewById(R.id.img_navigate_before);
        imgNavigateBefore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        TextView textNavigateBefore = (TextView) findViewById(R.id.text_navigate_before);
        textNavigateBefore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();
        // An empty string is the fallback when no place_id has been stored, and that value is then
        // sent to both endpoints unchanged.
        place_id = prefs.getString("place_id","");

        radio1 = (RadioButton)findViewById(R.id.radio1);
        radio2 = (RadioButton)findViewById(R.id.radio2);

        btn_manage = (RelativeLayout) findViewById(R.id.btn_manage);
        btn_manage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens TimePicker with a slide-from-right transition, leaving this screen on the
                // back stack.
                Intent intent = new Intent(noti_onoff.this, TimePicker.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
        // Turning on switches the UI before the request is sent, so after a rejected update radio1
        // stays checked until the reload in update_noti_onoff's error dialog resets it.
        radio1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radio2.setChecked(false);
                btn_manage.setVisibility(View.VISIBLE);
                noti_onoff_2 = "1";
                update_noti_onoff(place_id,noti_onoff_2);
            }
        });
        // Turning off mirrors radio1: it unchecks radio1, hides btn_manage and sends "0".
        radio2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radio1.setChecked(false);
                btn_manage.setVisibility(View.GONE);
                noti_onoff_2 = "0";
                update_noti_onoff(place_id,noti_onoff_2);
            }
        });

        // Fetches the saved flag to overwrite whatever the layout shows at first; place_id must
        // already be read at this point, because it is passed in here.
        load_noti_onoff(place_id);
        super.onResume();
    }
    /**
     * Fetches the flag for place_id and mirrors it into the radios and btn_manage. Only "1" and
     * "0" change the UI, and any other value leaves the radios as they were. A non-2xx reply shows
     * the server error code. A malformed body shows the exception text.
     */
    private void load_noti_onoff(String place_id){
        // The progress dialog cannot be cancelled, so it covers the screen until onResponse or
        // onFailure dismisses it.
        SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("" + "โหลดข้อมูล...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();

        RetrofitManager retrofitManager = new RetrofitManager(this);
        Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface api = retrofit.create(ApiInterface.class);

        Call<String> call = api.load_noti_onoff(place_id);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // The progress dialog is dismissed before any branch runs, so it never stays up
                // behind an error dialog.
                pDialog.dismiss();
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            // Concatenating with an empty string turns both a JSON number 1 and a
                            // string "1" into "1", so either form matches. A missing clock_alarm
                            // key makes get throw JSONException, which goes to the catch below.
                            String carpark_onoff = ""+jsonObject.get("clock_alarm");
                            if (carpark_onoff.equals("1")){
                                btn_manage.setVisibility(View.VISIBLE);
                                radio1.setChecked(true);
                                radio2.setChecked(false);
                            }else if (carpark_onoff.equals("0")){
                                btn_manage.setVisibility(View.GONE);
                                radio1.setChecked(false);
                                radio2.setChecked(true);
                            }
                        } catch (JSONException e) {
                            SweetAlertDialog pDialog = new SweetAlertDialog(noti_onoff.this,SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("ข้อผิดพลาด")
                                    .setContentText("" +e)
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
                        SweetAlertDialog pDialog = new SweetAlertDialog(noti_onoff.this,SweetAlertDialog.ERROR_TYPE);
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
                    // The radios keep their current state; a reply with code 500, for example,
                    // shows "Server error 500" after the server-error text.
                    new SweetAlertDialog(noti_onoff.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("ข้อผิดพลาด")
                            .setContentText("เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code())
                            .show();
                }
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Here the error dialog is shown before the progress dialog is dismissed, and the
                // screen stays open.
                new SweetAlertDialog(noti_onoff.this,SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .show();
                pDialog.dismiss();
            }
        });
    }
    /**
     * Sends onoff ("1" or "0") for place_id. The reply must carry "success"; any value other than
     * "1" shows the server's "text" field, and confirming it reloads the saved flag into the
     * radios. A JSON error or a network failure finishes this screen
     * once its dialog is confirmed, and so does a non-2xx reply. An empty body only closes its
     * dialog.
     */
    private void update_noti_onoff(String place_id, String onoff){
        Log.d(TAG,"place_id "+place_id+", noti_onoff "+onoff);
        SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("" + "อัพเดทรายการ...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();
        RetrofitManager retrofitManager = new RetrofitManager(this);
        Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface api = retrofit.create(ApiInterface.class);
        Call<String> call = api.update_noti_onoff(place_id,onoff);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // As in load_noti_onoff, the progress dialog closes before the reply is examined.
                // The raw body is logged, and for a non-2xx reply Retrofit leaves it null.
                pDialog.dismiss();
                Log.d(TAG,""+response.body());
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            // success goes through the same string conversion, so 1 and "1" both
                            // count as success. A missing success key throws JSONException, and
                            // the catch then finishes the screen.
                            String msg = ""+jsonObject.get("success");
                            if (msg.equals("1")){
                                // This key is read only on success, so a success reply without
                                // clock_alarm_time also lands in the JSON error dialog and then
                                // finish().
                                String clock_alarm_time = ""+jsonObject.get("clock_alarm_time");
                                if (onoff.equals("1")){
                                    if (!clock_alarm_time.equals("")){

                                    }
                                }else if (onoff.equals("0")){

                                }
                            }else {
                                SweetAlertDialog pDialog = new SweetAlertDialog(noti_onoff.this,SweetAlertDialog.ERROR_TYPE);
                                pDialog.setTitleText("ข้อผิดพลาด")
                                        .setContentText("" +jsonObject.get("text"))
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                pDialog.dismiss();
                                                // Fetches the server's saved flag so that the
                                                // radios, already switched by the click, return to
                                                // the saved value.
                                                load_noti_onoff(place_id);
                                            }
                                        })
                                        .setCancelable(false);
                                pDialog.show();
                            }
                        } catch (JSONException e) {
                            SweetAlertDialog pDialog = new SweetAlertDialog(noti_onoff.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("ข้อผิดพลาด")
                                    .setContentText("" +e)
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            pDialog.dismiss();
                                            // The radios were switched by the click before the
                                            // request went out, and this path closes the activity
                                            // without reloading them.
                                            finish();
                                        }
                                    })
                                    .setCancelable(false);
                            pDialog.show();
                        }
                    } else {
                        // Unlike the other failures, this path neither reloads nor finishes, so
                        // the radios keep the value the user clicked.
                        SweetAlertDialog pDialog = new SweetAlertDialog(noti_onoff.this, SweetAlertDialog.ERROR_TYPE);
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
                    // A non-2xx reply with code 404, for example, shows "Server error 404" after
                    // the server-error text and finishes the activity on confirm.
                    SweetAlertDialog pDialog = new SweetAlertDialog(noti_onoff.this, SweetAlertDialog.ERROR_TYPE);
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
                // Unlike onFailure in load_noti_onoff, this dialog is non-cancelable, and its
                // confirm handler is the only way out, ending in finish().
                SweetAlertDialog pDialog = new SweetAlertDialog(noti_onoff.this, SweetAlertDialog.ERROR_TYPE);
                pDialog.setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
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
