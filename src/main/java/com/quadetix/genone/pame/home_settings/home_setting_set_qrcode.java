/*
 * Lets the user pick one of two QR-code scan settings, stored as 0 or 1, and saves the choice on
 * the server and then locally. onCreate picks a landscape or portrait layout and wires the back
 * controls. It also wires two cards and two radio buttons, and pre-checks the radio that matches
 * the value CRUD_txt holds. Any card or radio tap goes through click_1 or click_2 to
 * update_qrcode_scan. That method posts the value with the user id and Android id through
 * Retrofit, and only a success reply of "1" writes the value back into CRUD_txt.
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

public class home_setting_set_qrcode extends AppCompatActivity {

    String TAG = "home_setting_set_qrcode";
    /**
     * qrcode_scan keeps the last tapped choice as the string "0" or "1"; onCreate declares a local
     * int of the same name, so this field is set only by the click handlers.
     */
    String android_id,place_id,qrcode_scan;
    EditText input_device_name;
    RelativeLayout btn_confirm;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    CardView card1,card2;
    RadioButton radio1,radio2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs= PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();

        Resolution resolution = new Resolution();
        int width = resolution.getWidth();
        int height = resolution.getHeight();
        // A layout value of 1 selects the "_l" layout and locks the screen to landscape, and 0
        // selects the portrait layout; every findViewById below depends on one of these having
        // been set.
        int layout = resolution.get_layout(this);

        if(layout == 1){
            setContentView(R.layout.home_setting_set_qrcode_l);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        }else if(layout == 0){
            setContentView(R.layout.home_setting_set_qrcode);
            setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        ImageView img_navigate_before =  (ImageView)findViewById(R.id.img_navigate_before);
        img_navigate_before.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrow image and the text beside it both run the normal back navigation, so
                // they behave the same as the system back key.
                onBackPressed();
            }
        });
        TextView text_navigate_before =  (TextView)findViewById(R.id.text_navigate_before);
        text_navigate_before.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Each card and its radio button call the same handler, so tapping either the whole card
        // or the radio button has the same effect.
        card1 = (CardView)findViewById(R.id.card1);
        card2 = (CardView)findViewById(R.id.card2);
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
        CRUD_txt crud_txt = new CRUD_txt(this);
        // CRUD_txt holds the last value the server accepted; 0 checks radio1 and 1 checks radio2,
        // and any other value leaves both unchecked.
        int qrcode_scan = crud_txt.get_qrcode_scan();
        if( qrcode_scan == 0 ){
            radio1.setChecked(true);
        }else if( qrcode_scan == 1 ){
            radio2.setChecked(true);
        }

    }

    /**
     * The handler sets both radios by hand so that only radio2 shows as checked, then sends "1" at
     * once. The screen therefore shows the new choice before the server has answered.
     */
    private void click_2() {
        qrcode_scan  = "1";
        radio1.setChecked(false);
        radio2.setChecked(true);
        update_qrcode_scan(qrcode_scan);
    }
    private void click_1() {
        qrcode_scan  = "0";
        radio1.setChecked(true);
        radio2.setChecked(false);
        update_qrcode_scan(qrcode_scan);
    }

    /**
     * The parameter shadows the field of the same name, and the callbacks below capture this
     * parameter, so each request saves the exact value it sent.
     */
    private void update_qrcode_scan(String qrcode_scan) {

        AndroidInfo androidinfo = new AndroidInfo(this);
        String android_id = androidinfo.getAndroidId();
        // type_security is read only for the log, and user_id falls back to an empty string when
        // the preference has never been stored.
        String type_security = prefs.getString("type_security", "");
        String user_id = prefs.getString("user_id", "");

        Log.d(TAG, "qrcode_scan " + qrcode_scan );
        Log.d(TAG, "type_security " + type_security );
        Log.d(TAG, "user_id " + user_id );
        Log.d(TAG, "android_id " + android_id );
        //Showing the progress dialog
        final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("อัพเดทรายการ...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        // The progress dialog cannot be cancelled, so the screen stays blocked until onResponse or
        // onFailure dismisses it.
        pDialog.setCancelable(false);
        pDialog.show();

        //Creating the rest API interface
        RetrofitManager rec = new RetrofitManager(this);
        Retrofit retrofit = rec.getRetrofit();
        ApiInterface api = retrofit.create(ApiInterface.class);
        // The call runs asynchronously, and Retrofit delivers its callbacks back on the main
        // thread, which lets them touch the dialogs and radios directly.
        Call<String> call = api.update_qrcode_scan(qrcode_scan, user_id, android_id);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                //Dismissing the progress dialog
                pDialog.dismiss();

                // A response with a non-2xx status closes the progress dialog, shows an error and puts the
                // radios back to the saved value.
                if(response.isSuccessful()) {
                    // A successful status with a null body is reported as "Returned empty
                    // response" rather than being parsed.
                    if(response.body() != null) {
                        Log.d(TAG, response.body() + "");

                        try {
                            JSONObject obj = new JSONObject(response.body());

                            // obj.get(...) + "" turns either a JSON number or a string into text.
                            // For example, {"success":1} and {"success":"1"} both give "1", while
                            // {"success":0} gives "0". A missing key throws JSONException, which
                            // lands in the catch below.
                            String success = obj.get("success") + "";

                            if (success.equals("1")) {
                                CRUD_txt crud_txt = new CRUD_txt(home_setting_set_qrcode.this);
                                // The local copy is rewritten only here, after the server has
                                // confirmed the change, so the next onCreate pre-checks the
                                // accepted value.
                                crud_txt.re_create_qrcode_scan(qrcode_scan);
                                Log.d(TAG, "" + crud_txt.get_qrcode_scan());


                            }else{
                                // The error dialog shows the server's "text" field. If that field
                                // is missing, get throws and the catch shows the exception text
                                // instead. The inner pDialog shadows the progress dialog, so the
                                // confirm button closes this error dialog.
                                SweetAlertDialog pDialog = new SweetAlertDialog(home_setting_set_qrcode.this, SweetAlertDialog.ERROR_TYPE);
                                pDialog.setTitleText("ข้อผิดพลาด")
                                        .setContentText(obj.get("text")+"")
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
                            // A body that is not valid JSON, or one without the expected keys,
                            // ends up here and shows the JSONException message.
                            SweetAlertDialog pDialog = new SweetAlertDialog(home_setting_set_qrcode.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("ข้อผิดพลาด")
                                    .setContentText(""+e)
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            pDialog.dismiss();
                                        }
                                    })
                                    .setCancelable(false);
                            pDialog.show();
                        }
                    }else {
                        // The same kind of non-cancelable error dialog is used here, closed only
                        // by its confirm button.
                        SweetAlertDialog pDialog = new SweetAlertDialog(home_setting_set_qrcode.this, SweetAlertDialog.ERROR_TYPE);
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
                }else {
                    // The value is read back from CRUD_txt because it still holds the last value
                    // the server accepted.
                    int saved = new CRUD_txt(home_setting_set_qrcode.this).get_qrcode_scan();
                    radio1.setChecked(saved == 0);
                    radio2.setChecked(saved == 1);
                    new SweetAlertDialog(home_setting_set_qrcode.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("ข้อผิดพลาด")
                            .setContentText("เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code())
                            .show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // onFailure covers a request that got no HTTP response at all, such as no
                // connection. The no-connection message is shown before the progress dialog is
                // dismissed.
                new SweetAlertDialog(home_setting_set_qrcode.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .show();
                pDialog.dismiss();
            }
        });
    }


}
