/*
 * A settings screen for a two-choice option called one_page, read and saved through CRUD_txt as
 * the strings "0" and "1". onCreate picks a portrait or landscape layout, wires the back controls
 * and checks the radio for the saved string. Each tap goes through click_1 or click_2, which sets
 * the radios at once and calls update_one_page. That method sends the value with the user id and
 * device id through Retrofit. The local copy is rewritten only when the reply's success field is
 * "1". A non-2xx status rolls the radios back to the saved string.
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

public class home_setting_set_one_page extends AppCompatActivity {

    String TAG = "home_setting_auto_flash";
    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    String android_id;
    String place_id;
    EditText input_device_name;
    RelativeLayout btn_confirm;

    CardView card1, card2;
    RadioButton radio1, radio2;

    /**
     * Holds the string read at start-up, then the value of the last tap. update_one_page works on
     * its own parameter, which shadows this field.
     */
    String one_page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();

        Resolution resolution =new Resolution();
        resolution.getWidth();
        resolution.getHeight();

        // Layout 0 means the portrait resource with portrait locked, and 1 means the landscape
        // resource with landscape locked.
        int layout = resolution.get_layout(this);
        if(layout == 0) {
            setContentView(R.layout.home_setting_set_one_page);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        else if(layout == 1) {
            setContentView(R.layout.home_setting_set_one_page_l);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }


        // Both back controls run the normal back action and save nothing.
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

        card1 = (CardView) findViewById(R.id.card1);
        card2 = (CardView) findViewById(R.id.card2);

        // Cards and radios share the two handlers, so the whole card area acts as the option.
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

        radio1 = (RadioButton)findViewById(R.id.radio1);
        radio2 = (RadioButton)findViewById(R.id.radio2);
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

        // The mapping here is the reverse of the crop_auto screen: "0" checks radio1 and "1"
        // checks radio2. Any other string leaves both radios unchecked.
        CRUD_txt crud_txt = new CRUD_txt(this);
        one_page = crud_txt.read_one_page();
        if(one_page.equals("0")){
            radio1.setChecked(true);
        }else if(one_page.equals("1")){
            radio2.setChecked(true);
        }

    }

    ////////////////////////////////////////////////////////////////////////
    private void click_1(){

        // click_1 (card1/radio1) always means "0" on this screen.
        one_page = "0";

        // The radios change before the server answers, so the screen can show a value the server
        // has not accepted yet.
        radio1.setChecked(true);
        radio2.setChecked(false);

        update_one_page(one_page);

    }

    private void click_2(){

        // click_2 (card2/radio2) always means "1".
        one_page = "1";

        radio1.setChecked(false);
        radio2.setChecked(true);

        update_one_page(one_page);

    }

    ////////////////////////////////////////////////////////////////////////////////
    /// update
    private void update_one_page(String one_page){

        // The Android id is passed to the API in the argument named mac.
        AndroidInfo info = new AndroidInfo(this);
        String mac = info.getAndroidId();

        // Missing keys come back as empty strings. type_security is only logged and never sent.
        String type_security = prefs.getString("type_security","");
        String user_id = prefs.getString("user_id", "");

        Log.d(TAG,"one_page " + one_page);
        Log.d(TAG,"type_security " + type_security);
        Log.d(TAG,"user_id " + user_id);
        Log.d(TAG,"android_id " + mac);

        ///////////////////////////////////////////////////
        final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("อัพเดทรายการ...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();
        /////////////////////////////


        RetrofitManager manager = new RetrofitManager(this);
        Retrofit retrofit =manager.getRetrofit();


        ApiInterface apiInterface =retrofit.create(ApiInterface.class);
        // Arguments go in the order value, user id, device id. enqueue returns at once, and on
        // Android both callbacks run on the main thread.
        Call<String> call = apiInterface.update_one_page(one_page ,user_id,mac);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // This is dismissed first, so every branch below removes the progress dialog. A
                // non-2xx status shows an error and puts the radios back to the saved value.
                pDialog.dismiss();
                if(response.isSuccessful()){
                    if(response.body() != null){
                        Log.d(TAG,"" + response.body());

                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            // Building a string from the field lets a JSON number 1 and the string
                            // "1" both pass the check below. A missing "success" key throws into
                            // the catch.
                            String success = "" + jsonObject.get("success");
                            if(success.equals("1")){
                                CRUD_txt crud_txt = new CRUD_txt(home_setting_set_one_page.this);
                                // The local value is only rewritten here. A rejected update or a
                                // lost connection keeps the old value saved, while the radios
                                // already show the new one.
                                crud_txt.re_create_one_page(one_page);
                            }else{
                                /// error
                                final SweetAlertDialog pDialog = new SweetAlertDialog(home_setting_set_one_page.this, SweetAlertDialog.ERROR_TYPE);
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

                        }catch (JSONException e){

                            /// error
                            final SweetAlertDialog pDialog = new SweetAlertDialog(home_setting_set_one_page.this, SweetAlertDialog.ERROR_TYPE);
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

                    }else{
                        /// error
                        final SweetAlertDialog pDialog = new SweetAlertDialog(home_setting_set_one_page.this, SweetAlertDialog.ERROR_TYPE);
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
                }else{
                    /// error
                    String saved = new CRUD_txt(home_setting_set_one_page.this).read_one_page();
                    radio1.setChecked(saved.equals("0"));
                    radio2.setChecked(saved.equals("1"));
                    final SweetAlertDialog pDialog = new SweetAlertDialog(home_setting_set_one_page.this, SweetAlertDialog.ERROR_TYPE);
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
                // Used when the request never got an HTTP reply. Only the dialogs change here, and
                // the radios keep the tapped value.
                new SweetAlertDialog(home_setting_set_one_page.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .show();

                pDialog.dismiss();
            }
        });


    }
}
