/*
 * Lets the user pick one of two modes for the exit camera, stored as cam_out 0 or 1. onCreate
 * clears any pending "cam_out" in shared preferences, picks a layout and wires both rows. It then
 * checks radio1 for 0 or radio2 for 1 from the "cam_out" field of the JSON returned by
 * CRUD_txt.read_home. The first row sends "0" to the server through update_cam_out and, on success
 * "1", stores it through CRUD_txt. The second row makes no server call: it saves page and cam_out
 * "1" in shared preferences and opens home_setting_set_camera_list. All failures go through
 * popup_error as one dialog the user can't cancel.
 */
package com.quadetix.genone.pame.home_settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.quadetix.genone.pame.AndroidInfo;
import com.quadetix.genone.pame.ApiInterface;
import com.quadetix.genone.pame.CRUD_txt;
import com.quadetix.genone.pame.R;
import com.quadetix.genone.pame.Resolution;
import com.quadetix.genone.pame.RetrofitManager;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class home_setting_set_camera_car_out extends AppCompatActivity {
    RelativeLayout btn_confirm;
    EditText input_device_name;

    CardView card1;
    CardView card2;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    String android_id;
    String place_id;
    /**
     * Last chosen mode as a string, "0" or "1"; update_cam_out's parameter of the same name hides
     * it inside that method.
     */
    String cam_out;
    String TAG = "home_setting_set_camera_car_out";

    RadioButton radio1;
    RadioButton radio2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();
        // Clears any cam_out left by an earlier click_2 before this screen is used; commit writes
        // at once.
        editor.remove("cam_out").commit();

        /* screen */
        Resolution resolution = new Resolution();
        resolution.getWidth();
        resolution.getHeight();
        int layout = resolution.get_layout(home_setting_set_camera_car_out.this);
        if (layout == 1) {
            setContentView(R.layout.home_setting_set_camera_car_out_l);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        } else if (layout == 0) {
            setContentView(R.layout.home_setting_set_camera_car_out);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }



        /* btn back */
        ImageView imgNavigateBefore = (ImageView) findViewById(R.id.img_navigate_before);
        imgNavigateBefore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        /* text back */
        TextView textNavigateBefore = (TextView) findViewById(R.id.text_navigate_before);
        textNavigateBefore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){
                onBackPressed();
            }
        });

        radio1 = findViewById(R.id.radio1);
        radio2 = findViewById(R.id.radio2);
        radio1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                click_1();
            }
        });
        radio2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                click_2();
            }
        });

        card1 = findViewById(R.id.card1);
        card2 = findViewById(R.id.card2);
        card1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                click_1();
            }
        });
        card2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                click_2();
            }
        });

        /* get data from txt */
        CRUD_txt ct = new CRUD_txt(home_setting_set_camera_car_out.this);
        String text = ct.read_home();
        JSONObject jsonObject_txt;
        try {
            jsonObject_txt = new JSONObject(text);
            // Accepts a number or a numeric string; a missing key, bad JSON or a non-numeric value
            // throws and is only logged, and any number other than 0 or 1 also leaves both radios
            // unchecked.
            int cam_out = Integer.parseInt("" + jsonObject_txt.get("cam_out"));
            if(cam_out==0){
                radio1.setChecked(true);
            }else if(cam_out==1){
                radio2.setChecked(true);
            }
        } catch (Exception e) {
            Log.d(TAG,""+e);
        }
    }

    /**
     * Hands off to the camera list screen instead of calling the server; the values it needs
     * travel through shared preferences.
     */
    private void click_2() {
        cam_out = "1";
        radio1.setChecked(false);
        radio2.setChecked(true);
        // "page" records which screen opened the camera list.
        editor.putString("page","home_setting_set_camera_car_out");
        editor.putString("cam_out",cam_out);
        // commit is synchronous, so both keys are stored before the next activity starts and reads
        // them.
        editor.commit();

        Intent intent = new Intent(home_setting_set_camera_car_out.this, home_setting_set_camera_list.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void click_1() {
        cam_out = "0";
        radio1.setChecked(true);
        radio2.setChecked(false);
        // Only the "0" mode is sent to the server from this screen.
        update_cam_out(cam_out);
    }

    private void update_cam_out(String cam_out) {
        /* get deviceid */
        AndroidInfo ai = new AndroidInfo(home_setting_set_camera_car_out.this);
        String android_id = ai.getAndroidId();
        String user_id = prefs.getString("user_id", "");


        /* pDialog */
        SweetAlertDialog pDialog = new SweetAlertDialog(home_setting_set_camera_car_out.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("อัพเดทรายการ...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();

        /* retrofitManager */
        RetrofitManager retrofitManager = new RetrofitManager(home_setting_set_camera_car_out.this);
        Retrofit retrofit = retrofitManager.getRetrofit();
        /* Call */
        ApiInterface api = retrofit.create(ApiInterface.class);
        Call<String> call = api.update_cam_out(
                cam_out,
                user_id,
                android_id);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                pDialog.dismiss();
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        Log.d(TAG, "" + response.body());
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            String success = "" + jsonObject.get("success");
                            // "text" is read before success is checked, so a reply without it
                            // throws even when success is "1", and the new value is then not
                            // saved.
                            String text = "" + jsonObject.get("text");
                            if (success.equals("1")){
                                /* updata to txt */
                                CRUD_txt ct = new CRUD_txt(home_setting_set_camera_car_out.this);
                                // Written locally only after the server confirms; the following
                                // read and log use get_qrcode_scan, not the value just saved.
                                ct.re_create_cam_out(cam_out);
                                String cam_out_get = "" + ct.get_qrcode_scan();
                                Log.d(TAG, "" + cam_out_get);

                                // "0" needs nothing more, while "1" repeats the same preference
                                // hand-off and navigation as click_2.
                                if(cam_out.equals("0")){

                                }
                                else if(cam_out.equals("1")){
                                    editor.putString("page","home_setting_set_camera_car_out");
                                    editor.putString("cam_out",cam_out);
                                    editor.commit();

                                    Intent intent = new Intent(home_setting_set_camera_car_out.this, home_setting_set_camera_list.class);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                }

                            }else{
                                /* fetch failed */
                                popup_error(text + "\n");
                            }
                        } catch (Exception e) {
                            // Catches any exception from parsing or saving and shows its text; the
                            // radios keep the new choice.
                            popup_error(e + "\n");
                        }
                    } else {
                        popup_error("Returned empty response");
                    }
                }else{
                    // Non-2xx replies show a fixed message without the status code, and the radios
                    // are not restored here.
                    popup_error("! response.isSuccessful()" + "\n");
                }
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // The progress dialog is dismissed first so the error dialog is not shown behind
                // it.
                pDialog.dismiss();
                popup_error("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection");
            }
        });
    }

    /**
     * Success dialog whose confirm button dismisses it and then finishes the activity, returning
     * to the previous screen.
     */
    private void popup_success(String e){
        /* popup_success */
        SweetAlertDialog pDialog = new SweetAlertDialog(home_setting_set_camera_car_out.this, SweetAlertDialog.SUCCESS_TYPE);
        pDialog.setTitleText("แจ้งให้ทราบ")
                .setContentText(e)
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


    /**
     * Error dialog shared by every failure path; it can't be cancelled, so only its confirm button
     * closes it.
     */
    private void popup_error(String text) {
        SweetAlertDialog pDialog = new SweetAlertDialog(home_setting_set_camera_car_out.this, SweetAlertDialog.ERROR_TYPE);
        pDialog.setTitleText("ข้อผิดพลาด")
                .setContentText(text)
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
