/*
 * Lets the user choose a portrait or landscape screen layout, send that choice to a server and,
 * once the server accepts it, store it locally and close. onCreate picks the layout file and
 * orientation from the id returned by Resolution.get_layout, where 1 means landscape and 0
 * portrait, then wires the back controls, the two cards and the two radio buttons. onResume reads
 * the same id to preselect a radio. Each choice calls click_1 or click_2, which set rotate_view
 * and call update_rotate_view. That method shows a blocking progress dialog while an asynchronous
 * Retrofit call runs, and its callbacks dismiss the dialog and either apply the choice or report
 * an error.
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

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class home_setting_set_screen extends AppCompatActivity {
    String TAG="home_setting_set_screen";

    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    RadioButton radio1,radio2;
    RelativeLayout btn_confirm;
    EditText input_device_name;
    String place_id;
    CardView card1,card2;
    TextView text_head1,text_head2;
    RelativeLayout btn_manage1,btn_manage2;
    /**
     * Holds "0" for portrait or "1" for landscape, set by click_1 and click_2; update_rotate_view
     * uses its own parameter of the same name.
     */
    String rotate_view;
    String android_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These preferences supply user_id and type_security to update_rotate_view, defaulting to
        // an empty string when a key is absent.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();

        //สร้าง layout วิธี 2
        Resolution r =new Resolution();
        r.getWidth();
        r.getHeight();
        // Only the ids 1 and 0 choose a layout here, and the orientation is then locked to match
        // that layout.
        int layout_id  =r.get_layout(this);
        if(layout_id==1){
            setContentView(R.layout.home_setting_set_screen_l);
            //แนวนอน
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        }else if(layout_id==0){
            setContentView(R.layout.home_setting_set_screen);
            //แนวตั้ง
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        //ปุ่ม Back
        final ImageView imgNavigateBefore = (ImageView) findViewById(R.id.img_navigate_before);
        // The arrow image and the text next to it both call onBackPressed, so either one leaves
        // the screen.
        imgNavigateBefore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        final TextView textNavigateBefore = (TextView) findViewById(R.id.text_navigate_before);
        textNavigateBefore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        card1 = (CardView)findViewById(R.id.card1);
        card2 = (CardView)findViewById(R.id.card2);

        // Each card and its radio button call the same method, so tapping either selects the same
        // option.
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

        //จัดแต่งหน้าจอ
        btn_manage1 =(RelativeLayout)   findViewById(R.id.btn_manage1);
        btn_manage2=(RelativeLayout)   findViewById(R.id.btn_manage2);
        // Both manage buttons start hidden, and a hidden view takes no taps, so setOnePage runs
        // only once something makes them visible.
        btn_manage1.setVisibility(View.GONE);btn_manage2.setVisibility(View.GONE);
        btn_manage1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setOnePage();
            }
        });
        btn_manage2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setOnePage();
            }
        });

    }
    /**
     * Runs each time the activity returns to the foreground, so the preselected radio follows the
     * layout currently in effect; the heading views are first looked up here.
     */
    protected void onResume() {
        //สร้าง layout วิธี 2
        Resolution r =new Resolution();
        r.getWidth();
        r.getHeight();
        int layout_id  =r.get_layout(this);

        text_head1=(TextView) findViewById(R.id.text_head1);
        text_head2=(TextView) findViewById(R.id.text_head2);

        //ตั้งค่าเริ่มต้น
        if(layout_id==0){radio1.setChecked(true);text_head1.setText("แนวตั้ง");}
        else if(layout_id==1){radio2.setChecked(true);text_head2.setText("แนวนอน");}
        super.onResume();
    }

    /**
     * Opens the one-page settings screen with a slide animation without finishing this activity,
     * so Back returns here.
     */
    private void setOnePage(){
        Intent intent = new Intent(home_setting_set_screen.this, home_setting_set_one_page.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Selects landscape ("1"), clears radio1 by hand so only one radio shows as checked, and sends
     * the request at once, even when landscape was already selected.
     */
    private void click_2(){
        rotate_view="1";
        radio1.setChecked(false);
        radio2.setChecked(true);
        update_rotate_view(rotate_view);
    }

    /**
     * Mirrors click_2 for portrait ("0").
     */
    private void click_1(){
        rotate_view="0";
        radio1.setChecked(true);
        radio2.setChecked(false);
        update_rotate_view(rotate_view);
    }

    /**
     * Reads the device's Android id and the stored user_id and sends them with the chosen value to
     * the server; type_security is read only for logging.
     */
    private void update_rotate_view(final String rotate_view){
        AndroidInfo ai = new AndroidInfo(this);
        String mac=ai.getAndroidId();
        String type_security =prefs.getString("type_security","");
        String user_id =prefs.getString("user_id","");

        Log.d(TAG,"rotate_view "+rotate_view);
        Log.d(TAG,"type_security "+type_security);
        Log.d(TAG,"user_id "+user_id);
        Log.d(TAG,"android_id "+mac);

        final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("อัพเดทรายการ...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        // The progress dialog cannot be cancelled, which blocks further taps until a callback
        // dismisses it.
        pDialog.setCancelable(false);
        pDialog.show();

        RetrofitManager retrofitManager =new RetrofitManager(this);
        Retrofit retrofit=retrofitManager.getRetrofit();

        ApiInterface cr = retrofit.create(ApiInterface.class);
        Call<String> call = cr.update_rotate_view(
                rotate_view,
                user_id,
                mac
        );
        // enqueue returns at once; the outcome is handled only in onResponse or onFailure, which
        // Retrofit on Android delivers on the main thread.
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // The progress dialog is dismissed before any branch runs, so each outcome below
                // starts with it closed.
                pDialog.dismiss();
                // An HTTP error status shows its code and puts the radios back on the layout in effect.
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        Log.d(TAG, response.body() + "");
                        try {
                            JSONObject jobj = new JSONObject(response.body());
                            // Comparing as a string accepts both a number and a text value, for
                            // example {"success":1} gives "1" and matches; get throws
                            // JSONException when "success" is missing, which sends control to the
                            // catch below.
                            if ((jobj.get("success") + "").equals("1")) {
                                CRUD_txt crud_txt = new CRUD_txt(home_setting_set_screen.this);
                                // The new choice is stored on the device; the log that follows
                                // prints get_layout afterwards to show the layout id now in
                                // effect.
                                crud_txt.re_create_screen(rotate_view);
                                //ทดสอบ -----------------
                                Resolution r = new Resolution();
                                Log.d(TAG, r.get_layout(home_setting_set_screen.this) + "");
                                //จบการทดสอบ-------------

                                finish();
                            } else {
                                // The server declined the change, so its "text" field is shown;
                                // this local dialog hides the outer progress dialog, and the
                                // radios keep the tapped choice.
                                final SweetAlertDialog pDialog = new SweetAlertDialog(home_setting_set_screen.this, SweetAlertDialog.ERROR_TYPE);
                                pDialog.setTitleText("ข้อผิดพลาด")
                                        .setContentText(jobj.get("text") + "")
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
                            // Reached when the body is not valid JSON or lacks "success" or
                            // "text"; the exception text itself becomes the message.
                            final SweetAlertDialog pDialog = new SweetAlertDialog(home_setting_set_screen.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("ข้อผิดพลาด")
                                    .setContentText(e + "")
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
                        // A successful status with a null body still counts as an error.
                        final SweetAlertDialog pDialog = new SweetAlertDialog(home_setting_set_screen.this, SweetAlertDialog.ERROR_TYPE);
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
                    int layout_id = new Resolution().get_layout(home_setting_set_screen.this);
                    // With id 0, radio1 becomes checked and radio2 cleared; with id 1 the reverse;
                    // any other id clears both.
                    radio1.setChecked(layout_id == 0);
                    radio2.setChecked(layout_id == 1);
                    new SweetAlertDialog(home_setting_set_screen.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("ข้อผิดพลาด")
                            .setContentText("เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code())
                            .show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A failed connection or request shows this message, but unlike the HTTP error
                // branch it leaves the radios on the tapped choice; the progress dialog is
                // dismissed after the error dialog opens.
                new SweetAlertDialog(home_setting_set_screen.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .show();
                pDialog.dismiss();
            }
        });

    }


}
