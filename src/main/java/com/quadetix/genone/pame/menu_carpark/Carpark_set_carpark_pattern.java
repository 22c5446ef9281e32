/*
 * Lets the user pick one of two car-park modes for the place saved under "place_id" in the default
 * shared preferences. On open it reads the current mode from the server; each new choice is sent
 * back at once. onCreate wires the views and sets the orientation, then calls
 * load_carpark_pattern, which checks radio1 for "1" or radio2 for "0" and shows the matching
 * manage button. Clicking a radio unchecks the other, swaps the buttons and calls
 * update_carpark_pattern with the same place_id. Both calls run asynchronously through Retrofit
 * behind a non-cancelable progress dialog, and failures show an error dialog.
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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.quadetix.genone.pame.ApiInterface;
import com.quadetix.genone.pame.R;
import com.quadetix.genone.pame.Resolution;
import com.quadetix.genone.pame.RetrofitManager;
import com.quadetix.genone.pame.menu_carpark.kb_carpark.Carpark_standard_config;
import com.quadetix.genone.pame.update.File_update;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class Carpark_set_carpark_pattern extends AppCompatActivity {
    SharedPreferences.Editor editor;
    SharedPreferences prefs;
    /**
     * carpark_pattern holds the last mode the user clicked, "1" for radio1 or "0" for radio2;
     * place_id is read once in onCreate and reused for both server calls.
     */
    String carpark_pattern,place_id;
    /**
     * The two radios are kept mutually exclusive by hand in their click listeners, each unchecking
     * the other.
     */
    RadioButton radio1,radio2;
    /**
     * Only one manage button is visible at a time: btn_manage1 goes with mode "1", btn_manage2
     * with mode "0".
     */
    RelativeLayout btn_manage1,btn_manage2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carpark_set_carpark_pattern);
        Resolution r = new Resolution();
        r.getWidth();
        r.getHeight();
        // get_layout picks the orientation: 1 forces landscape, 0 forces portrait, and any other
        // value leaves the system default.
        int i = r.get_layout(Carpark_set_carpark_pattern.this);
        if(i == 1){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }else if(i == 0){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        ImageView img_navigate_before = findViewById(R.id.img_navigate_before);
        img_navigate_before.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        TextView text_navigate_before = findViewById(R.id.text_navigate_before);
        text_navigate_before.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();
        // With no saved place_id the empty string is sent to the server as the place.
        place_id = prefs.getString("place_id","");
        radio1 = findViewById(R.id.radio1);
        radio2 = findViewById(R.id.radio2);
        btn_manage1 = findViewById(R.id.btn_manage1);
        // In mode "1" this button opens the standard config screen with a right-to-left slide.
        btn_manage1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent( Carpark_set_carpark_pattern.this, Carpark_standard_config.class );
                startActivity( intent );
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
        btn_manage2 = findViewById(R.id.btn_manage2);
        // In mode "0" this button opens menu_sub with the same slide animation.
        btn_manage2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent( Carpark_set_carpark_pattern.this, menu_sub.class );
                startActivity( intent );
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
        // While File_update.UPDATE is "1", radio1 cannot be clicked, so the user cannot switch to
        // mode "1". It can still be shown checked when the server reports that mode.
        if(File_update.UPDATE.equals("1")){
            radio1.setEnabled(false);
        }else{
            radio1.setEnabled(true);
        }
        // Picking mode "1" updates the UI at once, before the server answers; a failed update does
        // not roll the radios back.
        radio1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radio2.setChecked(false);
                btn_manage1.setVisibility(View.VISIBLE);
                btn_manage2.setVisibility(View.GONE);
                carpark_pattern = "1";
                update_carpark_pattern(place_id,carpark_pattern);
            }
        });
        // Same as radio1 but for mode "0": radio2 checked, btn_manage2 shown.
        radio2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radio1.setChecked(false);
                btn_manage1.setVisibility(View.GONE);
                btn_manage2.setVisibility(View.VISIBLE);
                carpark_pattern = "0";
                update_carpark_pattern(place_id,carpark_pattern);
            }
        });
        // Runs last so every view and listener above exists before the response can touch them.
        load_carpark_pattern(place_id);
    }

    /**
     * Fetches the saved mode for place_id and sets the radios and manage buttons to match; it
     * never writes anything back.
     */
    private void load_carpark_pattern(String place_id) {
        SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("โหลดข้อมูล...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();

        RetrofitManager retrofitManager = new RetrofitManager(this);
        Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface api = retrofit.create(ApiInterface.class);
        // The body is taken as a raw string and parsed as JSON by hand below.
        Call< String > call = api.load_carpark_pattern(place_id);
        call.enqueue(new Callback < String > () {
            @Override
            public void onResponse(@NonNull Call < String > call, @NonNull Response < String > response) {
                pDialog.dismiss();
                // A non-2xx response shows an error and leaves the radios as they are.
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            // The empty-string concatenation turns any JSON value into text, so a
                            // number 1 and a string "1" both become "1". A missing
                            // "carpark_pattern" key throws JSONException and lands in the catch
                            // below.
                            String carpark_pattern = ""+jsonObject.get("carpark_pattern");
                            if(carpark_pattern.equals("1")){
                                btn_manage1.setVisibility(View.VISIBLE);
                                btn_manage2.setVisibility(View.GONE);
                                radio1.setChecked(true);
                                radio2.setChecked(false);
                            }else if(carpark_pattern.equals("0")){
                                btn_manage1.setVisibility(View.GONE);
                                btn_manage2.setVisibility(View.VISIBLE);
                                radio1.setChecked(false);
                                radio2.setChecked(true);
                            }
                        } catch (JSONException e) {
                            SweetAlertDialog pDialog = new SweetAlertDialog(Carpark_set_carpark_pattern.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("ข้อผิดพลาด")
                                    .setContentText("" + e)
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(final SweetAlertDialog sDialog) {
                                            pDialog.dismiss();
                                        }
                                    })
                                    .setCancelable(false);
                            pDialog.show();
                        }
                    } else {
                        SweetAlertDialog pDialog = new SweetAlertDialog(Carpark_set_carpark_pattern.this, SweetAlertDialog.ERROR_TYPE);
                        pDialog.setTitleText("ข้อผิดพลาด")
                                .setContentText("Returned empty response")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(final SweetAlertDialog sDialog) {
                                        pDialog.dismiss();
                                    }
                                })
                                .setCancelable(false);
                        pDialog.show();
                    }
                } else {
                    new SweetAlertDialog(Carpark_set_carpark_pattern.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("ข้อผิดพลาด")
                            .setContentText("เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code())
                            .show();
                }
            }
            @Override
            public void onFailure(@NonNull Call < String > call, @NonNull Throwable t) {
                new SweetAlertDialog(Carpark_set_carpark_pattern.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .show();
                pDialog.dismiss();
            }
        });
    }

    /**
     * Sends the chosen mode ("1" or "0") for place_id to the server. The reply only decides
     * whether an error is shown; the UI was already switched by the caller.
     */
    private void update_carpark_pattern(String place_id,String carpark_pattern) {
         SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("อัพเดทรายการ...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();

        RetrofitManager retrofitManager = new RetrofitManager(this);
        Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface api = retrofit.create(ApiInterface.class);
        // Each click starts a new call; rapid clicks can queue several updates, each with its own
        // progress dialog.
        Call< String > call = api.update_carpark_pattern(place_id,carpark_pattern);
        call.enqueue(new Callback < String > () {
            @Override
            public void onResponse(@NonNull Call < String > call, @NonNull Response < String > response) {
                // The progress dialog is closed on every response, including non-successful ones,
                // which then show an error and close the screen.
                pDialog.dismiss();
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            // Success is judged only by the "success" field turning into the text
                            // "1", so 1 and "1" both count; on success nothing further is shown.
                            String success = ""+jsonObject.get("success");
                            if(!success.equals("1")) {
                                // A rejected update shows the server's "text" field and keeps the
                                // screen open. If "text" is missing, get throws and the catch
                                // below shows the exception instead.
                                SweetAlertDialog pDialog = new SweetAlertDialog(Carpark_set_carpark_pattern.this, SweetAlertDialog.ERROR_TYPE);
                                pDialog.setTitleText("ข้อผิดพลาด")
                                        .setContentText("" + jsonObject.get("text"))
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(final SweetAlertDialog sDialog) {
                                                pDialog.dismiss();
                                            }
                                        })
                                        .setCancelable(false);
                                pDialog.show();
                            }
                        } catch (JSONException e) {
                            SweetAlertDialog pDialog = new SweetAlertDialog(Carpark_set_carpark_pattern.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("ข้อผิดพลาด")
                                    .setContentText("" + e)
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(final SweetAlertDialog sDialog) {
                                            pDialog.dismiss();
                                            finish();
                                        }
                                    })
                                    .setCancelable(false);
                            pDialog.show();
                        }
                    } else {
                        SweetAlertDialog pDialog = new SweetAlertDialog(Carpark_set_carpark_pattern.this, SweetAlertDialog.ERROR_TYPE);
                        pDialog.setTitleText("ข้อผิดพลาด")
                                .setContentText("Returned empty response")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(final SweetAlertDialog sDialog) {
                                        pDialog.dismiss();
                                    }
                                })
                                .setCancelable(false);
                        pDialog.show();
                    }
                } else {
                    SweetAlertDialog pDialog = new SweetAlertDialog(Carpark_set_carpark_pattern.this, SweetAlertDialog.ERROR_TYPE);
                    pDialog.setTitleText("ข้อผิดพลาด")
                            .setContentText("เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code())
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(final SweetAlertDialog sDialog) {
                                    pDialog.dismiss();
                                    finish();
                                }
                            })
                            .setCancelable(false);
                    pDialog.show();
                }
            }
            @Override
            public void onFailure(@NonNull Call < String > call, @NonNull Throwable t) {
                pDialog.dismiss();
                SweetAlertDialog pDialog = new SweetAlertDialog(Carpark_set_carpark_pattern.this, SweetAlertDialog.ERROR_TYPE);
                pDialog.setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(final SweetAlertDialog sDialog) {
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
