/*
 * Lets the user choose between two camera-card settings, stored as "0" or "1". Each onResume
 * clears the saved "id_card_camera" preference, picks a landscape or portrait layout from
 * Resolution.get_layout, and checks the radio that matches the value in the JSON returned by
 * CRUD_txt.read_home. Choosing "1" (card2 or radio2) saves the page and value in shared
 * preferences and opens home_setting_set_camera_list without contacting the server. Choosing "0"
 * (card1 or radio1) posts the value through ApiInterface.update_id_card_camera and, after the
 * server confirms, rewrites the local copy with CRUD_txt.re_create_camera_card. The prefs and
 * editor fields are assigned in onResume and used later by the click handlers and the network
 * callback.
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

public class home_setting_set_camera_card extends AppCompatActivity {

    RelativeLayout btn_confirm;

    /**
     * Reassigned on every resume and shared by the click handlers and the Retrofit callback, so
     * they are only usable after onResume has run.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    RadioButton radio1, radio2;
    CardView card1, card2;

    EditText input_device_name;
    String place_id, android_id;
    String TAG = "home_setting_set_camera_card";
    /**
     * Holds the last choice made by click_1 or click_2, either "0" or "1".
     */
    String id_card_camera;

    /**
     * No content view is set here; do_in_onresume rebuilds the whole screen each time the activity
     * returns to the foreground.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onResume() {
        do_in_onresume();
        super.onResume();
    }

    private void do_in_onresume() {
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();
        // commit writes synchronously, so the stale value is gone before anything below reads
        // preferences; it is written again only by click_2 or by a successful update with "1".
        editor.remove("id_card_camera").commit();

        Resolution resolution = new Resolution();

        resolution.getWidth();
        resolution.getHeight();

        // A value of 1 selects the landscape layout and locks landscape; 0 selects the portrait
        // layout and locks portrait.
        int layout = resolution.get_layout(this);

        if (layout == 1) {
            setContentView(R.layout.home_setting_set_camera_card_l);
            setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        } else if (layout == 0) {
            setContentView(R.layout.home_setting_set_camera_card);
            setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // The back icon and its label both route to onBackPressed.
        ImageView imgNavigateBefore = (ImageView) findViewById(R.id.img_navigate_before);
        imgNavigateBefore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        TextView textNavigateBefore = (TextView) findViewById(R.id.text_navigate_before);
        textNavigateBefore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        card1 = (CardView) findViewById(R.id.card1);
        card2 = (CardView) findViewById(R.id.card2);

        // Each card shares a handler with its radio button, so card1 and radio1 both run click_1,
        // and card2 and radio2 both run click_2.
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

        radio1 = (RadioButton) findViewById(R.id.radio1);
        radio2 = (RadioButton) findViewById(R.id.radio2);

        CRUD_txt crud_txt = new CRUD_txt(home_setting_set_camera_card.this);
        String homeIncString = crud_txt.read_home();

        // The value is concatenated into a string before parsing, so a stored 1 or "1" both yield
        // 1 and check radio2. A missing key or malformed JSON is swallowed and leaves both radios
        // unchecked. The same happens for any number other than 0 or 1.
        try {

            JSONObject object = new JSONObject(homeIncString);
            int id_card_camera = Integer.parseInt("" + object.get("id_card_camera"));
            if (id_card_camera == 0) {
                radio1.setChecked(true);
            } else if (id_card_camera == 1) {
                radio2.setChecked(true);
            }
        } catch (Exception e) {
        }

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
    }

    /**
     * Selecting "1" makes no server call here. It commits "page" and "id_card_camera" to
     * preferences before starting the list screen with a slide animation.
     */
    private void click_2() {
        id_card_camera = "1";
        radio1.setChecked(false);
        radio2.setChecked(true);

        editor.putString("page", "home_setting_set_camera_card");
        editor.putString("id_card_camera", id_card_camera);
        editor.commit();
        Intent intent = new Intent(this, home_setting_set_camera_list.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

    }

    /**
     * Selecting "0" sends the new value to the server straight away.
     */
    private void click_1() {
        id_card_camera = "0";
        radio1.setChecked(true);
        radio2.setChecked(false);

        update_id_card_camera(id_card_camera);
    }

    /**
     * Sends the value with user_id from preferences (an empty string if it was never stored) and
     * the Android ID from AndroidInfo. The non-cancelable progress dialog stays up until the
     * callback dismisses it.
     */
    private void update_id_card_camera(String id_card_camera) {

        AndroidInfo info = new AndroidInfo(this);
        String mac = info.getAndroidId();
        String user_id = prefs.getString("user_id", "");

        SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("อัพเดทรายการ...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();

        RetrofitManager retrofitManager = new RetrofitManager(this);
        Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface apiInterface = retrofit.create(ApiInterface.class);


        Call<String> call = apiInterface.update_id_card_camera(id_card_camera, user_id, mac);

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                // Dismissed first, so it closes on every response path, including the error popups
                // below.
                pDialog.dismiss();

                if (response.isSuccessful()) {

                    if (response.body() != null) {

                        Log.d(TAG, "" + response.body());

                        try {

                            // The body must be JSON with "success" and "text". A missing key makes
                            // get throw, and the catch shows the exception text. Because "success"
                            // is compared as a string, a numeric 1 and "1" both count as success.
                            JSONObject jsonObject = new JSONObject(response.body());
                            String success = "" + jsonObject.get("success");
                            String text = "" + jsonObject.get("text");

                            if (success.equals("1")) {

                                CRUD_txt crud_txt = new CRUD_txt(home_setting_set_camera_card.this);
                                // The local copy is rewritten only after the server has accepted
                                // the change.
                                crud_txt.re_create_camera_card(id_card_camera);

                                String qrcode_scan = "" + crud_txt.get_qrcode_scan();
                                Log.d(TAG, "" + qrcode_scan);

                                // For "0" nothing follows the local rewrite. For "1" the same
                                // preferences are written and the same navigation runs as in
                                // click_2.
                                if (id_card_camera.equals("0")) {
                                } else if (id_card_camera.equals("1")) {
                                    editor.putString("page", "home_setting_set_camera_card");
                                    editor.putString("id_card_camera", id_card_camera);
                                    editor.commit();

                                    Intent intent = new Intent(home_setting_set_camera_card.this, home_setting_set_camera_list.class);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                }

                            } else {
                                popup_error("" + text + "\n");
                            }

                        } catch (Exception e) {
                            popup_error(e + "\n");
                        }

                    } else {
                        popup_error("Returned empty response");
                    }
                } else {
                    // Reached for any non-2xx HTTP status.
                    popup_error("" + "! response.isSuccessful()" + "\n");
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                pDialog.dismiss();
                // Covers both network failures and a body that cannot be converted to a String.
                popup_error("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection");
            }
        });
    }

    /**
     * Shows a success dialog whose confirm button dismisses it and then finishes the activity.
     */
    private void popup_success(String msg) {

        SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.SUCCESS_TYPE);
        pDialog.setTitleText("แจ้งให้ทราบ")
                .setContentText(msg)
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
     * The dialog is not cancelable, so the user must press confirm. Confirm only dismisses it and
     * leaves the user on this screen.
     */
    private void popup_error(String msg) {

        SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
        pDialog.setTitleText("ข้อผิดพลาด")
                .setContentText(msg)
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
