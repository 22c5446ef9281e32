/*
 * Shows the car park rate made of day_money_rate, hour_money_rate and condition_hour_to_day for
 * the place_id and cpfd_id held in default shared preferences, and sends the user to
 * CarparkStaticLumpsum_manage to add or edit it. onCreate inflates the layout and sets
 * orientation. onResume binds the views, reads the stored keys and calls
 * load_list_carpark_static_lumpsum, so the data is fetched again whenever the activity resumes,
 * including on return from the manage screen. The asynchronous response sets text_show and decides
 * whether the add button inserts a new record or updates the returned one. Any error ends in a
 * dialog that cannot be cancelled and whose confirmation finishes the activity.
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

public class CarparkStaticLumpsum extends AppCompatActivity {
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    /**
     * Tag for the debug log of the raw response body. It is not the class name.
     */
    String TAG = "CarparkLumpsum";

    // SET TEXT
    TextView text_title;
    ImageView img_add;
    TextView text_add , text_show ;

    // layout
    RelativeLayout btn_add;

    // global
    private String place_id;
    private String carpark_type ;
    private String carpark_onoff ;
    private String cpfd_id ;
    //_________________________________________________
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carpark_static_lumpsum);

        // set orientation
        Resolution r = new Resolution();
        r.getWidth();
        r.getHeight();
        // Resolution's result picks the orientation: 0 requests portrait, 1 requests landscape,
        // and other values make no orientation request.
        int layout = r.get_layout(this);
        if (layout == 0) {
            // set orientation portrait
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (layout == 1) {
            // set orientation landscape
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

    }

    //_________________________________________________
    @Override
    protected void onResume() {

        // navigate
        ImageView imgNavigateBefore = findViewById(R.id.img_navigate_before);
        // The back arrow and its text both call onBackPressed. They are re-bound on every resume,
        // and each call replaces the earlier listener.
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

        // set field
        img_add = (ImageView) findViewById(R.id.img_add);
        // Views are bound before the load starts, because the response callback writes to
        // text_show, img_add, text_add and btn_add.
        text_add = (TextView) findViewById(R.id.text_add);
        text_show = (TextView) findViewById(R.id.text_show);
        text_title = (TextView) findViewById(R.id.text_title);
        btn_add = (RelativeLayout) findViewById(R.id.btn_add);

        // Default app preferences, so place_id, cpfd_id and title reflect whatever was last stored
        // under those keys.
        prefs = PreferenceManager.getDefaultSharedPreferences(CarparkStaticLumpsum.this);
        editor = prefs.edit();

        // Absent keys become empty strings and are still sent to the server; no request is
        // skipped.
        place_id = prefs.getString("place_id", "");
        cpfd_id = prefs.getString("cpfd_id", "");
        String title = prefs.getString("title", "");


        text_title.setText(title);

        // set udf
        load_list_carpark_static_lumpsum(place_id, cpfd_id);

        super.onResume();

    }


    //_________________________________________________
    private void load_list_carpark_static_lumpsum(String place_id, String cpfd_id) {
        //showing a dialog till we get the error or success response.
        final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("โหลดข้อมูล...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        // The progress dialog cannot be cancelled, which keeps the user from interacting until the
        // call ends. Both callbacks dismiss it first.
        pDialog.setCancelable(false);
        pDialog.show();

        // init api
        RetrofitManager retrofitManager = new RetrofitManager(CarparkStaticLumpsum.this);
        // A fresh RetrofitManager and ApiInterface proxy are created per load. The body comes back
        // as a plain String and is parsed below.
        Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface api = retrofit.create(ApiInterface.class);
        Call<String> call = api.load_list_carpark_static_lumpsum(place_id, cpfd_id);

        // The request runs in the background, and Retrofit on Android posts these callbacks to the
        // main thread, so the views can be changed here directly.
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // hide the progress dialog
                pDialog.dismiss();

                // Only 2xx codes count as successful. Anything else, such as 404, goes to the
                // server-error dialog showing that code.
                if (response.isSuccessful()) {

                    if (response.body() != null) {

                        // Logs the raw body at debug level before parsing, so a malformed payload
                        // can be inspected even when parsing fails below.
                        Log.d(TAG, ""+response.body()) ;


                        // success
                        try {

                            // get throws JSONException for any missing key, which sends the flow
                            // to the exception dialog instead of updating the screen.
                            JSONObject jsonObject = new JSONObject(response.body().toString());
                            // String concatenation turns 1 and "1" into the same "1". A JSON null
                            // becomes "null" and falls to the failure branch.
                            String success = "" + jsonObject.get("success");

                            if (success.equals("1")) {

                                String count = "" + jsonObject.get("count");
                                // A count of 0 leaves the button in add mode with an insert
                                // intent. A count of 1 switches it to edit mode. Other counts
                                // change nothing, keeping whatever the button showed and did
                                // before.
                                if (count.equals("0")) {

                                    text_show.setText("" + jsonObject.get("text"));
                                    btn_add.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent setIntent = new Intent(CarparkStaticLumpsum.this, CarparkStaticLumpsum_manage.class);
                                            setIntent.putExtra("type", "insert");
                                            startActivity(setIntent);
                                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                        }
                                    });


                                } else if (count.equals("1")) {

                                    // All four keys must be present. A missing one throws before
                                    // text_show or the button is touched, so the previous text and
                                    // label remain and the exception dialog appears instead.
                                    String csl_id  = ""+jsonObject.get("csl_id");
                                    String day_money_rate = ""+jsonObject.get("day_money_rate") ;
                                    String hour_money_rate = ""+jsonObject.get("hour_money_rate") ;
                                    String condition_hour_to_day = ""+jsonObject.get("condition_hour_to_day");

                                    text_show.setText("" + jsonObject.get("text"));
                                    // Hiding the icon and relabelling the button marks that a rate
                                    // already exists and will be edited rather than added.
                                    img_add.setVisibility(View.GONE);
                                    text_add.setText("แก้ไข");
                                    btn_add.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent setIntent = new Intent(CarparkStaticLumpsum.this, CarparkStaticLumpsum_manage.class);
                                            // Extras carry the values as strings exactly as the
                                            // server sent them; for example, a numeric 50 arrives
                                            // as "50".
                                            setIntent.putExtra("csl_id", csl_id);
                                            setIntent.putExtra("day_money_rate", day_money_rate);
                                            setIntent.putExtra("hour_money_rate", hour_money_rate);
                                            setIntent.putExtra("condition_hour_to_day", condition_hour_to_day);

                                            // The type extra tells the manage screen to update;
                                            // the insert intent above sends only this extra with
                                            // "insert".
                                            setIntent.putExtra("type", "update");
                                            startActivity(setIntent);
                                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                        }
                                    });


                                } // if

                            } else {
                                // failed
                                SweetAlertDialog pDialog = new SweetAlertDialog(CarparkStaticLumpsum.this, SweetAlertDialog.ERROR_TYPE);
                                // Shadows the progress dialog. The confirm listener's dismiss
                                // targets this error dialog, and since it cannot be cancelled,
                                // confirming, and thus finishing the activity, is the only way
                                // out.
                                pDialog.setTitleText("ข้อผิดพลาด")
                                        .setContentText("" + jsonObject.get("text"))
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                // close page
                                                finish();
                                                pDialog.dismiss();
                                            }
                                        }).setCancelable(false);
                                pDialog.show();

                            }

                        } catch (JSONException e) {
                            // The parse error text itself, from the exception's toString, is shown
                            // as the dialog message.
                            SweetAlertDialog pDialog = new SweetAlertDialog(CarparkStaticLumpsum.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("ข้อผิดพลาด")
                                    .setContentText("" + e)
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            // close page
                                            finish();
                                            pDialog.dismiss();
                                        }
                                    }).setCancelable(false);
                            pDialog.show();
                        }


                    } else {
                        // Reached when the status is 2xx but no body was returned, such as 204.
                        SweetAlertDialog pDialog = new SweetAlertDialog(CarparkStaticLumpsum.this, SweetAlertDialog.ERROR_TYPE);
                        pDialog.setTitleText("ข้อผิดพลาด")
                                .setContentText("Returned empty response")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        // close page
                                        finish();
                                        pDialog.dismiss();
                                    }
                                }).setCancelable(false);
                        pDialog.show();
                    }


                } else {
                    // Reached when the server answers with an HTTP error status.
                    SweetAlertDialog pDialog = new SweetAlertDialog(CarparkStaticLumpsum.this, SweetAlertDialog.ERROR_TYPE);
                    // The status code is appended after a line break, for example giving a second
                    // line of "Server error 500".
                    pDialog.setTitleText("ข้อผิดพลาด")
                            .setContentText("เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code())
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    // close page
                                    finish();
                                    pDialog.dismiss();
                                }
                            }).setCancelable(false);
                    pDialog.show();
                }
            }

            // Runs when no HTTP response is received, such as on no connection or a timeout. The
            // Throwable is not logged or displayed.
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // hide the progress dialog
                pDialog.dismiss();
                // The dismiss above refers to the progress dialog from the enclosing method,
                // because this same-named local only takes effect from its own declaration.
                SweetAlertDialog pDialog = new SweetAlertDialog(CarparkStaticLumpsum.this, SweetAlertDialog.ERROR_TYPE);
                pDialog.setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                // close page
                                finish();
                                pDialog.dismiss();
                            }
                        }).setCancelable(false);
                pDialog.show();
            }
        });
    }
    //_________________________________________________
}
