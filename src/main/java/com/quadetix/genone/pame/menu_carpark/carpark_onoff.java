/*
 * Shows a two-option screen that reads and writes an on/off flag for the place whose id is kept in
 * the default shared preferences. On create, it sets the screen orientation from the layout check
 * and wires the back controls and both radio buttons. It then calls load_carpark_onoff so the
 * radios and the manage button match the server's "carpark_onoff" value. Tapping a radio updates
 * the screen at once and then sends "1" or "0" through update_carpark_onoff. The reply is checked
 * only afterwards, and a rejected change reloads the stored value.
 */
package com.quadetix.genone.pame.menu_carpark;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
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

public class carpark_onoff extends AppCompatActivity {

    String TAG = "carpark_onoff";

    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    private String carpark_type;

    /**
     * Read once in onCreate, falling back to an empty string when the preference key is absent,
     * and passed unchanged to both the load and update requests.
     */
    private String place_id;

    RadioButton radio1,radio2;
    RelativeLayout btn_manage;

    /**
     * Holds the last value a radio tap sent, "1" or "0"; it is only handed on to
     * update_carpark_onoff.
     */
    private String carpark_onoff_2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carpark_onoff);

        Resolution r = new Resolution();
        r.getWidth();
        r.getHeight();

        // Only 1 and 0 change the orientation; any other returned value leaves the activity's
        // default orientation in place.
        int status = r.get_layout(this);
        // 1 = horizontal, 0 = vertical
        if( status == 1){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }else if(status == 0){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Both back controls act like the system back key, so the screen closes with the default
        // back behaviour.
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

        place_id = prefs.getString("place_id","");

        radio1 = (RadioButton) findViewById(R.id.radio1);
        radio2 = (RadioButton) findViewById(R.id.radio2);

        btn_manage = (RelativeLayout) findViewById(R.id.btn_manage);
        // Opens the pattern screen with a slide-in-from-right animation; the button is visible
        // only while the flag is on.
        btn_manage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(carpark_onoff.this, Carpark_set_carpark_pattern.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

            }
        });

        // The tap itself checks this radio, so the other one is cleared by hand to keep exactly
        // one selected. The manage button is shown before the server answers. If the server then
        // rejects the change, the reload started from the error dialog puts both back to the
        // stored state.
        radio1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                radio2.setChecked(false);
                btn_manage.setVisibility(View.VISIBLE);

                carpark_onoff_2 = "1";
                update_carpark_onoff(place_id,carpark_onoff_2);
            }
        });

        // Mirror of the radio1 handler: it hides the manage button and sends "0", with the same
        // change-first, confirm-later order.
        radio2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                radio1.setChecked(false);
                btn_manage.setVisibility(View.GONE);

                carpark_onoff_2 = "0";
                update_carpark_onoff(place_id,carpark_onoff_2);
            }
        });

        //load carpark on off status
        load_carpark_onoff(place_id);


    }

    /**
     * Fetches the stored flag for place_id and applies it to the radios and the manage button.
     * Retrofit on Android runs the callback on the main thread, so the views can be changed
     * directly there. A non-cancelable progress dialog blocks the screen until a response or
     * failure arrives.
     */
    private void load_carpark_onoff(String place_id){
        SweetAlertDialog pDialog = new SweetAlertDialog(carpark_onoff.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("โหลดข้อมูล...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();

        // A new RetrofitManager and API proxy are built on every call; update_carpark_onoff does
        // the same.
        RetrofitManager retrofitManager = new RetrofitManager(this);
        Retrofit       retrofit = retrofitManager.getRetrofit();

        ApiInterface api = retrofit.create(ApiInterface.class);
        //Call
        Call<String> call      = api.load_carpark_onoff(place_id);
        //Enqueue
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                // hide waiting
                pDialog.dismiss();

                // A non-2xx response shows the server error, and the radios keep their layout
                // defaults.
                if (response.isSuccessful()) {

                    if (response.body() != null) {

                        try {
                            JSONObject jsonObject = new JSONObject(response.body());

                            // Concatenating with an empty string makes a numeric 1 and a string
                            // "1" compare the same. A missing key throws JSONException and lands
                            // in the catch below. Any value other than "1" or "0" matches neither
                            // branch and leaves the radios as they were.
                            String status = ""+jsonObject.get("carpark_onoff");

                            if(status.equals("1")){
                                btn_manage.setVisibility(View.VISIBLE);

                                radio1.setChecked(true);
                                radio2.setChecked(false);

                            }else if(status.equals("0")){
                                btn_manage.setVisibility(View.GONE);

                                radio1.setChecked(false);
                                radio2.setChecked(true);
                            }

                        } catch (JSONException e) {
                            // This local shadows the progress dialog, so the confirm listener
                            // dismisses this error dialog; the screen stays open with its current
                            // radio state.
                            SweetAlertDialog pDialog = new SweetAlertDialog(carpark_onoff.this, SweetAlertDialog.ERROR_TYPE);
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
                    } else {

                        // A successful status with a null body gets its own message; the radios
                        // keep whatever state they had.
                        SweetAlertDialog pDialog = new SweetAlertDialog(carpark_onoff.this, SweetAlertDialog.ERROR_TYPE);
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
                    new SweetAlertDialog(carpark_onoff.this,SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("ข้อผิดพลาด")
                            .setContentText("เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code())
                            .show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

                // The error dialog is shown before the progress dialog is dismissed, and the
                // activity is not closed on a network failure here.
                new SweetAlertDialog(carpark_onoff.this,SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .show();
                pDialog.dismiss();
            }
        });

    }

    /**
     * Sends the chosen status for place_id and reads the reply's "success" key. A value of "1"
     * needs no further action, because the radios already show the new state. A parse error, an
     * HTTP error or a network failure closes the activity once the user confirms. An empty body
     * only dismisses the error dialog.
     */
    private void update_carpark_onoff(String place_id,String status){
        SweetAlertDialog pDialog = new SweetAlertDialog(carpark_onoff.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("อัพเดทรายการ...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();

        RetrofitManager retrofitManager = new RetrofitManager(this);
        Retrofit       retrofit = retrofitManager.getRetrofit();

        ApiInterface api = retrofit.create(ApiInterface.class);
        //Call
        Call<String> call      = api.update_carpark_onoff(place_id,status);
        //Enqueue
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                // hide waiting
                pDialog.dismiss();

                if (response.isSuccessful()) {

                    if (response.body() != null) {

                        try {
                            JSONObject jsonObject = new JSONObject(response.body());

                            // The same string comparison as in the load: 1 or "1" counts as
                            // success, and anything else, for example 0, goes to the else branch.
                            String success = ""+jsonObject.get("success");
                            // success == 1
                            if ( success.equals("1") ){
                            }
                            // success != 1
                            else{
                                // Shows the server's "text" message, and confirming reloads the
                                // flag so the radios and the manage button return to the server's
                                // value after the rejected change. If "text" is absent, get
                                // throws, and the catch below closes the screen instead.
                                SweetAlertDialog pDialog = new SweetAlertDialog(carpark_onoff.this, SweetAlertDialog.ERROR_TYPE);
                                pDialog.setTitleText("ข้อผิดพลาด")
                                        .setContentText(""+jsonObject.get("text"))
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                pDialog.dismiss();
                                                load_carpark_onoff(place_id);
                                            }
                                        })
                                        .setCancelable(false);
                                pDialog.show();
                            }

                        } catch (JSONException e) {
                            // A reply that cannot be parsed as JSON, or lacks "success", ends the
                            // screen after confirmation, leaving the radios unreconciled with the
                            // server.
                            SweetAlertDialog pDialog = new SweetAlertDialog(carpark_onoff.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("ข้อผิดพลาด")
                                    .setContentText(""+e)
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
                    } else {

                        // Unlike the other failures here, an empty body keeps the activity open,
                        // so the radios keep the state the tap gave them.
                        SweetAlertDialog pDialog = new SweetAlertDialog(carpark_onoff.this, SweetAlertDialog.ERROR_TYPE);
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
                    // The status code is appended to the message, for example 500. Confirming
                    // finishes the activity rather than reloading.
                    SweetAlertDialog pDialog = new SweetAlertDialog(carpark_onoff.this, SweetAlertDialog.ERROR_TYPE);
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

                // This dismiss must stay above the next declaration: at this point pDialog still
                // names the progress dialog, and from the next line on it names the error dialog.
                pDialog.dismiss();
                SweetAlertDialog pDialog = new SweetAlertDialog(carpark_onoff.this, SweetAlertDialog.ERROR_TYPE);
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
