/*
 * Shows a two-option screen that turns automatic flash on or off and sends the chosen value to the
 * server. onCreate picks a landscape or portrait layout from Resolution.get_layout and wires each
 * row's card and radio button to click_1 ("1") or click_2 ("0"). It then checks the radio that
 * matches the value CRUD_txt holds on the device. Each choice calls update_flash_on_off, which
 * sends the value with the stored user id and the device's Android id. The value is written back
 * through CRUD_txt only when the server's JSON reports success "1", so the local file keeps the
 * last setting the server accepted.
 */
package com.quadetix.genone.pame.home_settings;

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

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Single screen; its state is the two radio buttons plus the flash value held in the field and in
 * the CRUD_txt file.
 */
public class home_setting_set_auto_flash extends AppCompatActivity {
    RelativeLayout btn_confirm;
    EditText input_device_name;

    CardView card1;
    CardView card2;
    /**
     * Default shared preferences, read on each update for "user_id" and "type_security".
     */
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    String android_id;
    String place_id;
    /**
     * Last value picked or read at start, "1" for on and "0" for off; update_flash_on_off takes
     * its own parameter of the same name, which hides this field inside that method.
     */
    String flash_on_off;
    String TAG = "home_setting_auto_flash";

    RadioButton radio1;
    RadioButton radio2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();


        /* screen */
        Resolution resolution = new Resolution();
        resolution.getWidth();
        resolution.getHeight();
        // Only 1 (landscape) and 0 (portrait) set a content view, and every findViewById below
        // depends on one of them having been set.
        int layout = resolution.get_layout(home_setting_set_auto_flash.this);
        if (layout == 1) {
            setContentView(R.layout.home_setting_set_auto_flash_l);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        } else if (layout == 0) {
            setContentView(R.layout.home_setting_set_auto_flash);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }



        /* btn back */
        ImageView imgNavigateBefore = (ImageView) findViewById(R.id.img_navigate_before);
        // The arrow icon and the text beside it both run the same back action.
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

        // Each row's card and radio call the same handler, so a tap anywhere on a row selects that
        // option.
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

        /* get data from txt */
        CRUD_txt ct = new CRUD_txt(this);
        // The local copy decides the first state: "1" checks radio1 (on), "0" checks radio2 (off),
        // and any other value leaves both unchecked.
        flash_on_off = ct.read_flash_on_off();
        /* check radio */
        if(flash_on_off.equals("1")){
            radio1.setChecked(true);
        }else if(flash_on_off.equals("0")){
            radio2.setChecked(true);
        }
    }

    private void click_2() {
        flash_on_off = "0";
        // The radios switch at once, before the server answers, and stay switched if the update
        // is refused or the server can't be reached; an HTTP error status puts them back. Tapping
        // the option already chosen sends the request again.
        radio1.setChecked(false);
        radio2.setChecked(true);
        update_flash_on_off(flash_on_off);
    }

    /**
     * Mirror of click_2 for the "on" value, with the same immediate radio switch and the same
     * resend on a repeated tap.
     */
    private void click_1() {
        flash_on_off = "1";
        radio1.setChecked(true);
        radio2.setChecked(false);
        update_flash_on_off(flash_on_off);
    }

    /**
     * Sends one flash value to the server and keeps the local file in step with what the server
     * accepts; the radios have already been switched by the caller.
     */
    private void update_flash_on_off(String flash_on_off) {
        /* get deviceid */
        AndroidInfo ai = new AndroidInfo(home_setting_set_auto_flash.this);
        String android_id = ai.getAndroidId();
        // Missing keys give empty strings, which are still logged and, for user_id, still sent;
        // type_security is only logged here.
        String type_security = prefs.getString("type_security", "");
        String user_id = prefs.getString("user_id", "");


        /* test data */
        Log.d(TAG, "flash_on_off " + flash_on_off);
        Log.d(TAG, "type_security " + type_security);
        Log.d(TAG, "user_id " + user_id);
        Log.d(TAG, "android_id " + android_id);

        /* pDialog */
        SweetAlertDialog pDialog = new SweetAlertDialog(home_setting_set_auto_flash.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("อัพเดทรายการ...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        // Not cancelable, so the user can't tap another option until onResponse or onFailure
        // dismisses it.
        pDialog.setCancelable(false);
        pDialog.show();

        /* retrofitManager */
        RetrofitManager retrofitManager = new RetrofitManager(home_setting_set_auto_flash.this);
        Retrofit retrofit = retrofitManager.getRetrofit();
        /* Call */
        ApiInterface api = retrofit.create(ApiInterface.class);
        Call<String> call = api.update_flash_on_off(
                flash_on_off,
                user_id,
                android_id);
        // Asynchronous; Retrofit on Android runs the callbacks on the main thread, so they can
        // touch views and dialogs directly.
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                pDialog.dismiss();
                // isSuccessful covers HTTP 2xx codes only; every other code falls to the restore
                // branch below.
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        Log.d(TAG, "" + response.body());
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            // Prefixing with "" turns a numeric 1 or a string "1" into the same
                            // "1" before comparing; a missing key makes get throw JSONException,
                            // which is caught below.
                            String success = "" + jsonObject.get("success");
                            if (success.equals("1")){
                                /* updata to txt */
                                CRUD_txt ct = new CRUD_txt(home_setting_set_auto_flash.this);
                                // The file is rewritten only here, after the server confirms, and
                                // is read back just to log what was stored.
                                ct.re_create_flash_on_off(flash_on_off);
                                String flash_on_off_get = "" + ct.read_flash_on_off();
                                Log.d(TAG, "" + flash_on_off_get);

                            }else{
                                /* fetch failed */
                                SweetAlertDialog pDialog = new SweetAlertDialog(home_setting_set_auto_flash.this, SweetAlertDialog.ERROR_TYPE);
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
                            // A body that is not a JSON object, or lacks "success", ends here with
                            // the exception's text as the message.
                            SweetAlertDialog pDialog = new SweetAlertDialog(home_setting_set_auto_flash.this, SweetAlertDialog.ERROR_TYPE);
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
                        SweetAlertDialog pDialog = new SweetAlertDialog(home_setting_set_auto_flash.this, SweetAlertDialog.ERROR_TYPE);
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
                    // Restores the radios from the last value the server accepted; for example,
                    // saved "1" with a tap on off gives radio1 checked and radio2 unchecked again.
                    String saved = new CRUD_txt(home_setting_set_auto_flash.this).read_flash_on_off();
                    radio1.setChecked(saved.equals("1"));
                    radio2.setChecked(saved.equals("0"));
                    SweetAlertDialog pDialog = new SweetAlertDialog(home_setting_set_auto_flash.this, SweetAlertDialog.ERROR_TYPE);
                    pDialog.setTitleText("ข้อผิดพลาด")
                            .setContentText("เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code())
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

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // The message is fixed text, and the Throwable is neither shown nor logged.
                new SweetAlertDialog(home_setting_set_auto_flash.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .show();
                pDialog.dismiss();
            }
        });
    }
}
