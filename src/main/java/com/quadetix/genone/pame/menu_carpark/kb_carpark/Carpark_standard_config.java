/*
 * Shows a car park's standard settings for the place id stored in the default shared preferences,
 * and lets the user switch the coupon, lost-card and free options on or off and open the setting
 * screen behind each option. onCreate binds the views and listeners, clears two cached preference
 * values, then calls load_carpark_standard_config, whose server reply sets the switch states and
 * panel visibility and caches those two values again. Each switch tap sends one update through
 * update_carpark_standard_config. A successful reply calls onRestart, which starts a new copy of
 * this screen and finishes the current one, so the screen is rebuilt and reloaded. Android also
 * calls onRestart when the screen comes back from being stopped, so returning from any of the
 * setting screens rebuilds it the same way.
 */
package com.quadetix.genone.pame.menu_carpark.kb_carpark;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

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

public class Carpark_standard_config extends AppCompatActivity {
    /**
     * Read once in onCreate, or "" when the preference is absent, and sent with every load and
     * update request.
     */
    String place_id;
    /**
     * Panels that open the setting screens. The coupon and lost-card panels are shown or hidden to
     * match their switches, both when data loads and when the user taps a switch.
     */
    RelativeLayout btn_manage_cal, btn_manage_coupon, btn_manage_card_lost, btn_manage_free;
    SwitchCompat switch_card_lost, switch_coupon, switch_free;
    /**
     * The editor is created once in onCreate and reused later by the load callback to write the
     * cached values.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carpark_standard_config);

        // Only the result of get_layout affects the screen here.
        Resolution r = new Resolution();
        r.getWidth();
        r.getHeight();
        int screen = 0;
        screen = r.get_layout(this);
        // A result of 1 forces landscape and 0 forces portrait. Any other value leaves the
        // orientation to the manifest and the system.
        if (screen == 1) {//lanscape
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (screen == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // The back arrow and its label both call onBackPressed, so tapping either one leaves the
        // screen.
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

        //_setup context
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();
        // The two cached values are removed before loading, so values from an earlier load do not
        // remain if this load fails or the server answers with success "0". They are written again
        // only when the server answers with success "1".
        editor.remove("carpark_discount_coupon_type_cal").commit();
        editor.remove("carpark_card_lost_money").commit();

        //_SharedPreferences
        place_id = prefs.getString("place_id","");


        btn_manage_cal = (RelativeLayout) findViewById(R.id.btn_manage_cal);
        btn_manage_card_lost = (RelativeLayout) findViewById(R.id.btn_manage_card_lost);
        btn_manage_coupon = (RelativeLayout) findViewById(R.id.btn_manage_coupon);
        btn_manage_free = (RelativeLayout) findViewById(R.id.btn_manage_free);
        switch_card_lost = (SwitchCompat) findViewById(R.id.switch_card_lost);
        switch_coupon = (SwitchCompat) findViewById(R.id.switch_coupon);
        switch_free = (SwitchCompat) findViewById(R.id.switch_free);


        // Each manage panel opens its form with a slide-in animation. When the user comes back,
        // onRestart replaces this screen with a fresh, reloaded copy.
        btn_manage_cal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Carpark_standard_config.this,Carpark_standard_setting_form.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
        btn_manage_card_lost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Carpark_standard_config.this,Carpark_card_lost_money.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
        btn_manage_coupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Carpark_standard_config.this,Carpark_set_coupon_type.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
        // A click listener on a switch runs after the switch has toggled, so isChecked gives the
        // new state. For example, turning the switch on gives "1", shows the panel at once before
        // the server replies, and sends "card_lost_on_off" with "1".
        switch_card_lost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String check = "";
                if (switch_card_lost.isChecked()) {
                    check = "1";
                } else {
                    check = "0";
                }
                if (check.equals("1")) {
                    btn_manage_card_lost.setVisibility(View.VISIBLE);
                } else {
                    btn_manage_card_lost.setVisibility(View.GONE);
                }
                update_carpark_standard_config("card_lost_on_off", place_id, check);
            }
        });
        // Same flow as the lost-card switch, but it drives the coupon panel and sends the
        // "coupon_on_off" key.
        switch_coupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String check = "";
                if (switch_coupon.isChecked()) {
                    check = "1";
                } else {
                    check = "0";
                }
                if (check.equals("1")) {
                    btn_manage_coupon.setVisibility(View.VISIBLE);
                } else {
                    btn_manage_coupon.setVisibility(View.GONE);
                }
                update_carpark_standard_config("coupon_on_off", place_id, check);
            }
        });
        // The free switch has no panel to show or hide, so it only sends the "free_on_off" key
        // with "1" or "0".
        switch_free.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String check = "";
                if (switch_free.isChecked()) {
                    check = "1";
                } else {
                    check = "0";
                }
                update_carpark_standard_config("free_on_off", place_id, check);
            }
        });
        //_load carpark standard config data
        load_carpark_standard_config(place_id);

    }
    /**
     * Only calls super, so resuming by itself does not reload anything; reloading happens through
     * onRestart.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Shows a progress dialog, requests the settings for place_id, and renders the reply. Both
     * onResponse and onFailure dismiss the progress dialog.
     */
    private void load_carpark_standard_config(String place_id) {
        //_loading
        SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("โหลดข้อมูล...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        // The progress dialog cannot be cancelled, so it stays up until one of the callbacks
        // dismisses it.
        pDialog.setCancelable(false);
        pDialog.show();

        //_retrofit
        RetrofitManager retrofitManager = new RetrofitManager(Carpark_standard_config.this);
        Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface api = retrofit.create(ApiInterface.class);
        Call<String> call = api.load_carpark_standard_config(place_id);

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                //_hide loading
                pDialog.dismiss();
                //_success response
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            // A body that is not a JSON object, or a missing key read with get,
                            // throws JSONException and ends up in the catch below.
                            JSONObject jsonObject = new JSONObject(response.body());
                            //_convert success to String
                            String success = "" + jsonObject.get("success");
                            // success is built by string concatenation, so a numeric 1 and a
                            // string "1" both match. A boolean true would become "true" and match
                            // neither branch, which leaves the screen as laid out with no dialog.
                            if (success.equals("1")) {//_if record found

                                // All five keys are read before anything is cached or rendered. If
                                // one is missing, the exception leaves both the preferences and
                                // the switches untouched.
                                String carpark_discount_coupon_on_off = "" + jsonObject.get("carpark_discount_coupon_on_off");
                                String carpark_discount_coupon_type_cal = "" + jsonObject.get("carpark_discount_coupon_type_cal");
                                String carpark_card_lost_on_off = "" + jsonObject.get("carpark_card_lost_on_off");
                                String carpark_card_lost_money = "" + jsonObject.get("carpark_card_lost_money");
                                String carpark_free_on_off = "" + jsonObject.get("carpark_free_on_off");

                                // commit writes each value synchronously before the switches are
                                // rendered.
                                editor.putString("carpark_discount_coupon_type_cal",carpark_discount_coupon_type_cal).commit();
                                editor.putString("carpark_card_lost_money",carpark_card_lost_money).commit();


                                //_render coupon on-off
                                if (carpark_discount_coupon_on_off.equals("1")) {
                                    // setChecked does not fire the click listeners, so rendering
                                    // the loaded state sends no update requests. Values other than
                                    // "1" or "0" leave the switch and panel as laid out.
                                    btn_manage_coupon.setVisibility(View.VISIBLE);
                                    switch_coupon.setChecked(true);
                                } else if (carpark_discount_coupon_on_off.equals("0")) {
                                    btn_manage_coupon.setVisibility(View.GONE);
                                    switch_coupon.setChecked(false);
                                }
                                //_render card lost on-off
                                if (carpark_card_lost_on_off.equals("1")) {
                                    btn_manage_card_lost.setVisibility(View.VISIBLE);
                                    switch_card_lost.setChecked(true);
                                } else if (carpark_card_lost_on_off.equals("0")) {
                                    btn_manage_card_lost.setVisibility(View.GONE);
                                    switch_card_lost.setChecked(false);
                                }
                                //_render free on-off
                                if (carpark_free_on_off.equals("1")) {
                                    switch_free.setChecked(true);
                                } else if (carpark_free_on_off.equals("0")) {
                                    switch_free.setChecked(false);
                                }

                            } else if (success.equals("0")) {//_if record not found

                                // The server reports that no record was found, and its text is
                                // shown. The dialog cannot be cancelled, so the only way out is
                                // confirm, which closes the whole screen.
                                String text = "" + jsonObject.get("text");
                                final SweetAlertDialog pDialog = new SweetAlertDialog(Carpark_standard_config.this, SweetAlertDialog.ERROR_TYPE);
                                pDialog.setTitleText("ข้อผิดพลาด")
                                        .setContentText(text)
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


                        } catch (JSONException e) {
                            // A parse error shows the exception text. Confirm only dismisses the
                            // dialog, so the switches keep their layout defaults.
                            final SweetAlertDialog pDialog = new SweetAlertDialog(Carpark_standard_config.this, SweetAlertDialog.ERROR_TYPE);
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
                        // A 2xx reply with no body is reported here, and the screen stays open.
                        final SweetAlertDialog pDialog = new SweetAlertDialog(Carpark_standard_config.this, SweetAlertDialog.ERROR_TYPE);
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
                    // For a non-2xx reply such as 500, the message ends with "Server error 500".
                    // This dialog is cancelable because setCancelable(false) is not called.
                    new SweetAlertDialog(Carpark_standard_config.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("ข้อผิดพลาด")
                            .setContentText("เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code())
                            .show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A network failure shows the error first and then dismisses the progress dialog,
                // and the screen stays open.
                new SweetAlertDialog(Carpark_standard_config.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .show();
                pDialog.dismiss();
            }
        });
    }

    /**
     * Sends one setting change, where param is the setting key and check is "1" or "0". No
     * progress dialog is shown, so the switches stay usable while a request is pending.
     */
    private void update_carpark_standard_config(String param, String place_id, String check) {
        //_retrofit
        RetrofitManager retrofitManager = new RetrofitManager(Carpark_standard_config.this);
        Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface api = retrofit.create(ApiInterface.class);
        Call<String> call = api.update_carpark_standard_config(param, place_id, check,"");

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // A reply that arrives after an earlier update has relaunched the screen is for a
                // finished copy: it neither relaunches again nor shows a dialog.
                if (isFinishing()) return;
                // A non-2xx response shows the server error, and the switch keeps the state the
                // user gave it.
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            //_convert success to String
                            String success = "" + jsonObject.get("success");
                            //_if success is true
                            if (success.equals("1")) {
                                // onRestart is called directly here. It starts a new copy of this
                                // screen, which loads the settings again from the server, so the
                                // switches then show the saved values.
                                onRestart();
                            } else if (success.equals("0")) {
                                // The server refused the change, and its text is shown. Confirm
                                // closes the screen.
                                String text = "" + jsonObject.get("text");
                                final SweetAlertDialog pDialog = new SweetAlertDialog(Carpark_standard_config.this, SweetAlertDialog.ERROR_TYPE);
                                pDialog.setTitleText("ข้อผิดพลาด")
                                        .setContentText(text)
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
                        } catch (JSONException e) {
                            // A parse error leaves the switch and panel as the user set them.
                            // Confirm only dismisses the dialog.
                            final SweetAlertDialog pDialog = new SweetAlertDialog(Carpark_standard_config.this, SweetAlertDialog.ERROR_TYPE);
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
                        // An empty 2xx body is also reported without changing the switch.
                        final SweetAlertDialog pDialog = new SweetAlertDialog(Carpark_standard_config.this, SweetAlertDialog.ERROR_TYPE);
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
                    new SweetAlertDialog(Carpark_standard_config.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("ข้อผิดพลาด")
                            .setContentText("เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code())
                            .show();
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Skips the dialog if this copy is already finishing. Otherwise the error is
                // shown, and the switch and panel stay as the user set them.
                if (isFinishing()) return;
                new SweetAlertDialog(Carpark_standard_config.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .show();
            }
        });
    }

    /**
     * Called by Android when the screen comes back from being stopped, and directly after a
     * successful update. It launches a new instance of this activity and finishes the current one,
     * so onCreate runs again, clears the cached values and reloads.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        Intent i = new Intent(Carpark_standard_config.this, Carpark_standard_config.class);
        startActivity(i);
        finish();
    }
}
