/*
 * Lets the user pick between two camera-form modes ("0" and "1") by tapping either a card or a
 * radio button, with the current mode read from the home config JSON that CRUD_txt stores. Each
 * resume rebuilds the screen from scratch, clears the "cam_form" preference, and checks the radio
 * that matches the stored value. Choosing "1" saves it to preferences and opens
 * home_setting_set_camera_form directly. Choosing "0" goes through update_cam_form, which posts
 * the value to the server and rewrites the local config only when the reply carries success "1".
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

public class home_setting_set_camera_form_init extends AppCompatActivity {
    String android_id, place_id;
    String TAG = "home_setting_set_camera_form_init";
    EditText input_device_name;
    RadioButton radio1, radio2;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    RelativeLayout btn_confirm;

    /**
     * Holds the last choice as a string; the local int in do_in_onresume and the parameter of
     * update_cam_form hide this field inside those methods.
     */
    String cam_form;

    CardView card1, card2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        // Setup runs here rather than in onCreate, so the layout, listeners and radio state are
        // rebuilt every time the screen comes back, for example after returning from
        // home_setting_set_camera_form.
        do_in_onresume();
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Always goes to Home_Setting explicitly and finishes this screen, rather than relying on
        // whatever sits below it in the back stack.
        Intent intent = new Intent(this, Home_Setting.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        finish();
        super.onBackPressed();
    }

    private void do_in_onresume() {

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();
        // Clears any "cam_form" left by an earlier visit, so the value exists in preferences only
        // after click_2 or a successful update has written it during this visit.
        editor.remove("cam_form").commit();

        Resolution r = new Resolution();
        r.getWidth();
        r.getHeight();
        // Only results 1 (landscape layout) and 0 (portrait layout) are handled; any other value
        // sets no content view before the findViewById calls below.
        int void_layout = r.get_layout(this);

        if (void_layout == 1) {
            setContentView(R.layout.home_setting_set_camera_form_init_l);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (void_layout == 0) {
            setContentView(R.layout.home_setting_set_camera_form_init);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        ImageView img_navigate_before = (ImageView) findViewById(R.id.img_navigate_before);
        img_navigate_before.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        TextView text_navigate_before = (TextView) findViewById(R.id.text_navigate_before);
        text_navigate_before.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Each card and its radio call the same click_1 or click_2, so both targets behave
        // identically.
        card1 = (CardView) findViewById(R.id.card1);
        card2 = (CardView) findViewById(R.id.card2);

        card1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click_1();
            }
        });
        card2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click_2();
            }
        });

        radio1 = (RadioButton) findViewById(R.id.radio1);
        radio2 = (RadioButton) findViewById(R.id.radio2);

        CRUD_txt crud_txt = new CRUD_txt(this);
        // read_home returns the config as JSON text; if it fails to parse, or "cam_form" is
        // missing or not an integer, the catch only logs and neither radio is checked.
        String config = crud_txt.read_home();

        try {
            JSONObject jsonObject_txt = new JSONObject(config);
            // Prefixing with "" turns whatever type get returns (number or string) into text
            // before parsing, so both 1 and "1" give the int 1.
            String temp = "" + jsonObject_txt.get("cam_form");
            int cam_form = Integer.parseInt(temp);

            Log.d("cam_form", "cam_form " + cam_form);

            if (cam_form == 0) {
                radio1.setChecked(true);
            } else if (cam_form == 1) {
                radio2.setChecked(true);
            }

        } catch (Exception e) {
            Log.d("cam_form", "e " + e);
        }

        radio1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click_1();
            }
        });

        radio2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click_2();
            }
        });

    }

    /**
     * The "1" path makes no server call; it only stores the choice and opens the next form screen.
     */
    private void click_2() {
        cam_form = "1";
        radio1.setChecked(false);
        radio2.setChecked(true);

        editor.putString("cam_form", cam_form);
        editor.commit();

        Intent intent = new Intent(this, home_setting_set_camera_form.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

    }

    /**
     * The "0" path updates the server first; the radios are switched here before the reply
     * arrives, so they can show "0" even if the update then fails.
     */
    private void click_1() {
        cam_form = "0";
        radio1.setChecked(true);
        radio2.setChecked(false);

        update_cam_form(cam_form);
    }

    /**
     * The request carries the mode, the "user_id" preference (empty if never set) and the Android
     * ID; the non-cancelable progress dialog blocks the screen until onResponse or onFailure
     * dismisses it.
     */
    private void update_cam_form(String cam_form) {
        AndroidInfo AndroidInfo = new AndroidInfo(this);
        String mac = AndroidInfo.getAndroidId();
        String user_id = prefs.getString("user_id", "");

        //sweet alert
        final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("อัพเดทรายการ...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();
        //retrofit
        RetrofitManager retrofitManager = new RetrofitManager(this);
        Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface api = retrofit.create(ApiInterface.class);
        Call<String> call = api.update_cam_form(cam_form, user_id, mac);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Retrofit delivers these callbacks on the main thread, so dialogs and activity
                // starts below are made directly; every path dismisses the progress dialog first.
                pDialog.dismiss();
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        Log.d(TAG, "" + response.body());

                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            String success = "" + jsonObject.get("success");
                            String text = "" + jsonObject.get("text");

                            // Only the exact string "1" counts as success; any other value shows
                            // the server's "text" field in an error popup.
                            if (success.equals("1")) {

                                CRUD_txt crud_txt = new CRUD_txt(home_setting_set_camera_form_init.this);
                                // The local config is rewritten only after the server accepts,
                                // which keeps the file in step with the server-side value.
                                crud_txt.re_create_cam_form(cam_form);

                                String scan_str = "" + crud_txt.get_qrcode_scan();
                                Log.d(TAG, "" + scan_str);

                                // Preferences are saved and navigation happens only when the value
                                // sent was "1"; with "0" the user stays on this screen.
                                if (cam_form.equals("1")) {

                                    editor.putString("cam_form", cam_form);
                                    editor.commit();

                                    Intent intent = new Intent(home_setting_set_camera_form_init.this, home_setting_set_camera_form.class);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

                                }

                            } else {
                                popup_error(text + "\n");
                            }
                        } catch (Exception e) {
                            // A body that is not JSON, or that lacks "success" or "text", lands
                            // here and shows the exception text.
                            popup_error(e + "\n");
                        }
                    } else {
                        popup_error("Returned empty response");
                    }
                } else {
                    popup_error("! response.isSuccessful()\n");
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Covers network errors and other cases where no HTTP response came back, as
                // opposed to the non-2xx responses handled above.
                pDialog.dismiss();
                popup_error("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection");
            }
        });

    }

    /**
     * Unlike popup_error, confirming this dialog also finishes the activity.
     */
    private void popup_success(String msg) {
        final SweetAlertDialog pDialog = new SweetAlertDialog(home_setting_set_camera_form_init.this, SweetAlertDialog.SUCCESS_TYPE);
        pDialog.setTitleText("แจ้งให้ทราบ")
                .setContentText(msg)
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        pDialog.dismiss();
                        finish();
                    }
                }).setCancelable(false);
        pDialog.show();

    }

    /**
     * Shows a modal error that can be closed only through its confirm button, which just dismisses
     * it and leaves the screen open.
     */
    private void popup_error(String msg) {
        final SweetAlertDialog pDialog = new SweetAlertDialog(home_setting_set_camera_form_init.this, SweetAlertDialog.ERROR_TYPE);
        pDialog.setTitleText("ข้อผิดพลาด")
                .setContentText(msg)
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        pDialog.dismiss();
                    }
                }).setCancelable(false);
        pDialog.show();
    }

}
