/*
 * Shows the lump-sum car park rate for the place_id and cpfd_id kept in default shared
 * preferences, and opens CarparkLumpsum_manage to add or edit that rate. Each onResume binds the
 * views, reads place_id, cpfd_id and title from preferences, and calls load_list_carpark_lumpsum.
 * That method sends the request through RetrofitManager and ApiInterface while a modal progress
 * dialog is shown. The JSON reply's count decides whether the add button starts an insert or an
 * update, and every error path shows a dialog whose confirm closes this activity. Because the load
 * runs on every resume, coming back from the manage screen refetches the server's current value.
 */
package com.quadetix.genone.pame.menu_carpark;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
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

public class CarparkLumpsum extends AppCompatActivity {

    //-------- declare object ----------------//
    String TAG = "CarparkLumpsum";

    /**
     * Copied from preferences in onResume and passed unchanged to the load request. Both hold
     * empty strings when their keys are absent.
     */
    private String place_id, cpfd_id;
    private String carpark_onoff, carpark_type;


    /**
     * These are bound in onResume, not onCreate. The load callback writes to them, so binding has
     * to happen before load_list_carpark_lumpsum is called.
     */
    ImageView img_add;
    TextView text_add, text_show, text_title;
    RelativeLayout btn_add;

    //-------- SharedPreferences -------------//
    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carpark_lumpsum);

        // get_layout picks the orientation: 1 locks landscape and 0 locks portrait. Any other
        // value leaves the orientation request unchanged.
        Resolution r1 = new Resolution();
        r1.getWidth();
        r1.getHeight();
        int layout = r1.get_layout(CarparkLumpsum.this);
        if (layout == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (layout == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected void onResume() {

        // The back arrow and its label both run onBackPressed, so either one returns to the
        // previous screen. These listeners are attached again on every resume.
        ImageView imgNavigateBefore = findViewById(R.id.img_navigate_before);
        imgNavigateBefore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        TextView textNavigateBefore = findViewById(R.id.text_navigate_before);
        textNavigateBefore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        img_add = findViewById(R.id.img_add);
        text_add = findViewById(R.id.text_add);
        text_show = findViewById(R.id.text_show);
        text_title = findViewById(R.id.text_title);
        btn_add = findViewById(R.id.btn_add);

        // Keys are read with an empty-string default, so a missing place_id or cpfd_id is sent to
        // the server as an empty value, not null.
        prefs = PreferenceManager.getDefaultSharedPreferences(CarparkLumpsum.this);
        editor = prefs.edit();

        place_id = prefs.getString("place_id", "");
        cpfd_id = prefs.getString("cpfd_id", "");
        String title = prefs.getString("title", "");
        text_title.setText(title);

        // Called on every resume, so the shown rate is fetched again after CarparkLumpsum_manage
        // finishes and this screen returns to the front.
        load_list_carpark_lumpsum(place_id, cpfd_id);

        super.onResume();
    }

    //-------- load_list_carpark_lumpsum-------------//
    private void load_list_carpark_lumpsum(String place_id, String cpfd_id) {

        //-------------------- loading ------------------------------------------//
        final SweetAlertDialog pDialog = new SweetAlertDialog(CarparkLumpsum.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("โหลดข้อมูล...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        // The progress dialog is not cancelable, so the screen is blocked until the request
        // returns. Every response and failure path dismisses it before showing anything else.
        pDialog.setCancelable(false);
        pDialog.show();
        //-----------------------------------------------------------------------//

        RetrofitManager retrofitManager = new RetrofitManager(CarparkLumpsum.this);
        Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface api = retrofit.create(ApiInterface.class);
        // enqueue runs the request in the background and returns at once. Retrofit on Android
        // delivers the callback later on the main thread, which is why the callback can touch
        // views directly.
        final Call<String> call = api.load_list_carpark_lumpsum(place_id,cpfd_id);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                pDialog.dismiss();

                // Three cases show an error before any JSON is read: a non-2xx status, a null
                // body, and a network failure in onFailure. All of them finish the activity on
                // confirm.
                if(response.isSuccessful()){
                    if (response.body() != null) {
                        Log.d(TAG, "" + response.body());

                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            // Appending "" turns the value into text, so a numeric 1 and a string
                            // "1" both count as success. A missing key makes get throw
                            // JSONException, which lands in the catch below.
                            String success = jsonObject.get("success")+"";
                            if(success.equals("1")){
                                String count = jsonObject.get("count")+"";
                                // A count of 0 shows the server's text and makes the button open
                                // the manage screen with type insert. A count of 1 also supplies
                                // cl_id and money_rate for an update. Any other count shows
                                // nothing and attaches no new button listener.
                                if(count.equals("0")){

                                    String text = jsonObject.get("text")+"";
                                    text_show.setText(text);

                                    btn_add.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(CarparkLumpsum.this, CarparkLumpsum_manage.class);
                                            intent.putExtra("type", "insert");
                                            startActivity(intent);
                                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                        }
                                    });

                                }
                                else if(count.equals("1")){

                                    // Read from this response and captured by the click listener,
                                    // so the manage screen receives the values the server just
                                    // returned.
                                    String cl_id = jsonObject.get("cl_id")+"";
                                    String money_rate = jsonObject.get("money_rate")+"";

                                    String text = jsonObject.get("text")+"";
                                    text_show.setText(text);

                                    // Hides the add icon and relabels the button, switching the
                                    // screen from adding a rate to editing the existing one.
                                    img_add.setVisibility(View.GONE);
                                    text_add.setText("แก้ไข");
                                    btn_add.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(CarparkLumpsum.this, CarparkLumpsum_manage.class);
                                            intent.putExtra("cl_id", cl_id);
                                            intent.putExtra("money_rate", money_rate);
                                            intent.putExtra("type", "update");
                                            startActivity(intent);
                                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                        }
                                    });

                                }

                            } else {
                                //------------ popup alert error ---------------------------//
                                final SweetAlertDialog pDialog = new SweetAlertDialog(CarparkLumpsum.this, SweetAlertDialog.ERROR_TYPE);
                                // A success value other than 1 shows the server's own text.
                                // Confirming closes this screen as well as the dialog.
                                pDialog.setTitleText("ข้อผิดพลาด")
                                        .setContentText(jsonObject.get("text")+"")
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                finish();
                                                pDialog.dismiss();
                                            }
                                        })
                                        .setCancelable(false);
                                pDialog.show();
                                //-------------------------------------------------------//
                            }
                        }
                        catch (JSONException e) {
                            //---------- alert error json null-------------//
                            final SweetAlertDialog pDialog = new SweetAlertDialog(CarparkLumpsum.this, SweetAlertDialog.ERROR_TYPE);
                            // Reached when the body is not valid JSON or a read key is missing.
                            // The exception text becomes the message, and confirming closes the
                            // screen.
                            pDialog.setTitleText("ข้อผิดพลาด")
                                    .setContentText(e+"")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            finish();
                                            pDialog.dismiss();
                                        }
                                    })
                                    .setCancelable(false);
                            pDialog.show();
                            //------------------------------------------------//
                        }
                    }
                    else{
                        //---------- alert error json null-------------//
                        final SweetAlertDialog pDialog = new SweetAlertDialog(CarparkLumpsum.this, SweetAlertDialog.ERROR_TYPE);
                        // A successful status with a null body gets a fixed message, and
                        // confirming closes the screen.
                        pDialog.setTitleText("ข้อผิดพลาด")
                                .setContentText("Returned empty response")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        finish();
                                        pDialog.dismiss();
                                    }
                                })
                                .setCancelable(false);
                        pDialog.show();
                        //------------------------------------------------//
                    }
                }
                else{
                    //---------- alert error http status-------------//
                    final SweetAlertDialog pDialog = new SweetAlertDialog(CarparkLumpsum.this, SweetAlertDialog.ERROR_TYPE);
                    // response.code() is the HTTP status, so a 500 reply ends the message with
                    // "Server error 500".
                    pDialog.setTitleText("ข้อผิดพลาด")
                            .setContentText("เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code())
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    finish();
                                    pDialog.dismiss();
                                }
                            })
                            .setCancelable(false);
                    pDialog.show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

                // This pDialog is still the progress dialog, because the local of the same name
                // below is only in scope after its declaration. Inside the confirm listener the
                // name refers to the new error dialog instead.
                pDialog.dismiss();

                //-------- alert error server no connection ------------//
                final SweetAlertDialog pDialog = new SweetAlertDialog(CarparkLumpsum.this, SweetAlertDialog.ERROR_TYPE);
                pDialog.setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                finish();
                                pDialog.dismiss();
                            }
                        })
                        .setCancelable(false);
                pDialog.show();
                //---------------------------------------------------//
            }
        });
    }
}
