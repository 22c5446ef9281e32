/*
 * Shows and edits a two-choice setting for the car park record whose cpfd_id is kept in the
 * default shared preferences. onCreate reads place_id and cpfd_id, wires the back controls and the
 * two radio buttons, then calls load_carpark_type_cal to fetch the stored value and check the
 * matching button. Each radio click records "1" or "0" and immediately calls
 * update_carpark_type_cal, which sends the value with place_id and, if the server rejects it,
 * reloads the stored value so the buttons fall back to the server state. Both network calls run
 * through Retrofit and show a blocking progress dialog until their callback runs.
 */
package com.quadetix.genone.pame.menu_carpark;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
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

public class carpark_type_cal extends AppCompatActivity {
    String TAG="carpark_type_cal";
    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    /**
     * place_id and cpfd_id are copied from preferences; carpark_type_cal_2 keeps the last value a
     * radio click sent, "1" for radio1 and "0" for radio2.
     */
    String place_id,cpfd_id,carpark_type_cal_2;

    LinearLayout content2;
    RadioButton radio1,radio2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carpark_type_cal);

        Resolution c=new Resolution();
        c.getWidth();
        c.getHeight();
        // The result of get_layout picks the orientation: 1 forces landscape, 0 forces portrait,
        // and any other value leaves the requested orientation unchanged.
        int layout=c.get_layout(this);
        if(layout==1){
            setRequestedOrientation (SCREEN_ORIENTATION_LANDSCAPE);
        } else if(layout==0){
            setRequestedOrientation (SCREEN_ORIENTATION_PORTRAIT);
        }
        // Missing keys fall back to the empty default, so requests go out with blank ids rather
        // than failing here.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();

        /** Get Session */
        place_id = prefs.getString("place_id", "");
        cpfd_id = prefs.getString("cpfd_id", "");

        /** TOP MENU */
        ImageView imgNavigateBefore = (ImageView)findViewById(R.id.img_navigate_before);
        // The back arrow and its text label both behave like the system back button.
        imgNavigateBefore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        TextView textNavigateBefore = (TextView)findViewById(R.id.text_navigate_before);
        textNavigateBefore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        radio1=(RadioButton)findViewById(R.id.radio1);
        radio2=(RadioButton)findViewById(R.id.radio2);

        radio1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons are set explicitly so only one shows as checked; the update is sent
                // on every click, including a click on the button that was already checked.
                radio1.setChecked(true);
                radio2.setChecked(false);
                carpark_type_cal_2="1";
                // The radios change before the server answers; a rejection later reloads the
                // stored value to undo this change.
                update_carpark_type_cal(cpfd_id,carpark_type_cal_2);
            }
        });

        radio2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radio1.setChecked(false);
                radio2.setChecked(true);
                carpark_type_cal_2="0";

                update_carpark_type_cal(cpfd_id,carpark_type_cal_2);
            }
        });

        // Runs after the listeners are attached, but setChecked does not invoke click listeners,
        // so loading the value only sets check state and never sends an update.
        load_carpark_type_cal(cpfd_id);
    }


    /**
     * Fetches the stored value for cpfd_id and checks radio1 for "1" or radio2 for "0"; every
     * error path reports in a dialog and leaves the radios unchanged.
     */
    private void load_carpark_type_cal(String cpfd_id) {
        final SweetAlertDialog pDialog = new SweetAlertDialog(carpark_type_cal.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("โหลดข้อมูล...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        // Not cancelable, so the user cannot interact with the screen until a callback dismisses
        // it.
        pDialog.show();

        RetrofitManager retrofitManager = new RetrofitManager(carpark_type_cal.this);
        Retrofit retrofit = retrofitManager.getRetrofit();

        ApiInterface api = retrofit.create(ApiInterface.class);

        Call<String> call = api.load_carpark_type_cal(cpfd_id);
        // enqueue runs the request in the background and Retrofit on Android delivers onResponse
        // or onFailure on the main thread, so the views can be changed directly in the callbacks.
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Dismissed first so every branch below starts with the progress dialog gone.
                pDialog.dismiss();
                Log.d(TAG,""+response.body());

                // For a non-success HTTP status, the server error code is shown.
                if (response.isSuccessful()) {

                    if (response.body() != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            // Concatenating with an empty string turns either a JSON number or a
                            // JSON string into text, so 0 and "0" both compare equal to "0"; get
                            // throws JSONException when the key is missing, which lands in the
                            // catch below.
                            String carpark_type_cal1=""+jsonObject.get("carpark_type_cal");
                            // Any value other than "0" or "1" leaves both radio buttons as they
                            // were.
                            if(carpark_type_cal1.equals("0")){
                                radio1.setChecked(false);
                                radio2.setChecked(true);
                            }else if(carpark_type_cal1.equals("1")){
                                radio1.setChecked(true);
                                radio2.setChecked(false);
                            }

                        } catch (JSONException e) {
                            // This local pDialog shadows the progress dialog, so the confirm
                            // listener dismisses the error dialog itself.
                            final SweetAlertDialog pDialog = new SweetAlertDialog(carpark_type_cal.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("ข้อผิดพลาด").setContentText(""+e).setConfirmClickListener(
                                    new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            pDialog.dismiss();
                                        }
                                    }).setCancelable(false);
                            pDialog.show();
                        }
                    } else {
                        final SweetAlertDialog pDialog = new SweetAlertDialog(carpark_type_cal.this, SweetAlertDialog.ERROR_TYPE);
                        pDialog.setTitleText("ข้อผิดพลาด").setContentText("Returned empty response").setConfirmClickListener(
                                new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        pDialog.dismiss();
                                    }
                                }).setCancelable(false);
                        pDialog.show();
                    }
                } else {
                    // Unlike the update path, this error has no confirm handler and does not close
                    // the screen.
                    new SweetAlertDialog(carpark_type_cal.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("ข้อผิดพลาด")
                            .setContentText("เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code())
                            .show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                new SweetAlertDialog(carpark_type_cal.this, SweetAlertDialog.ERROR_TYPE).setTitleText("ข้อผิดพลาด").setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection").show();
                pDialog.dismiss();
            }
        });
    }

    /**
     * Sends the chosen type for cpfd_id together with place_id. On success the same radio state is
     * applied again. A rejection shows the server's "text" field, and confirming it loads the
     * stored type again.
     */
    private void update_carpark_type_cal(String cpfd_id,String carpark_type_cal1) {
        final SweetAlertDialog pDialog = new SweetAlertDialog(carpark_type_cal.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("อัพเดทรายการ...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();

        RetrofitManager retrofitManager = new RetrofitManager(carpark_type_cal.this);
        Retrofit retrofit = retrofitManager.getRetrofit();
        // place_id is read again from preferences on every update instead of relying on the value
        // read in onCreate.
        place_id = prefs.getString("place_id", "");

        ApiInterface api = retrofit.create(ApiInterface.class);

        Call<String> call = api.update_carpark_type_cal(cpfd_id,carpark_type_cal1,place_id);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                pDialog.dismiss();
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            // A success value of 1, numeric or string, counts as accepted; any
                            // other value is treated as a rejection.
                            String success=""+jsonObject.get("success");
                            if(success.equals("1")){
                                // Reapplies the state the click already set, so the buttons match
                                // the value that was sent.
                                if(carpark_type_cal1.equals("0")){
                                    radio1.setChecked(false);
                                    radio2.setChecked(true);
                                }else if(carpark_type_cal1.equals("1")){
                                    radio1.setChecked(true);
                                    radio2.setChecked(false);
                                }

                            }else{
                                SweetAlertDialog pDialog = new SweetAlertDialog(carpark_type_cal.this, SweetAlertDialog.ERROR_TYPE);
                                // get("text") throws if the rejection has no text field, which
                                // falls through to the JSON error dialog that closes the screen.
                                pDialog.setTitleText("ข้อผิดพลาด").setContentText(""+jsonObject.get("text")).setConfirmClickListener(
                                        new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                pDialog.dismiss();
                                                // Reloading restores the server's stored value,
                                                // undoing the change the click made to the radios.
                                                load_carpark_type_cal(cpfd_id);
                                            }
                                        }).setCancelable(false);
                                pDialog.show();
                            }

                        } catch (JSONException e) {
                            final SweetAlertDialog pDialog = new SweetAlertDialog(carpark_type_cal.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("ข้อผิดพลาด").setContentText(""+e).setConfirmClickListener(
                                    new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            pDialog.dismiss();
                                            // A reply that is not valid JSON closes the activity
                                            // once the error is confirmed.
                                            finish();
                                        }
                                    }).setCancelable(false);
                            pDialog.show();
                        }
                    } else {
                        final SweetAlertDialog pDialog = new SweetAlertDialog(carpark_type_cal.this, SweetAlertDialog.ERROR_TYPE);
                        pDialog.setTitleText("ข้อผิดพลาด").setContentText("Returned empty response").setConfirmClickListener(
                                new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        // An empty body only closes the dialog, so the radios keep
                                        // the value the click set even though the server did not
                                        // confirm it.
                                        pDialog.dismiss();
                                    }
                                }).setCancelable(false);
                        pDialog.show();
                    }
                } else {
                    final SweetAlertDialog pDialog = new SweetAlertDialog(carpark_type_cal.this, SweetAlertDialog.ERROR_TYPE);
                    pDialog.setTitleText("ข้อผิดพลาด").setContentText("เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code()).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            pDialog.dismiss();
                            // An HTTP error status ends the activity once the user confirms.
                            finish();
                        }
                    }).setCancelable(false);
                    pDialog.show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Dismisses the progress dialog; here the name still refers to the outer dialog,
                // because the local declared on the next line only comes into scope after its
                // declaration.
                pDialog.dismiss();
                final SweetAlertDialog pDialog = new SweetAlertDialog(carpark_type_cal.this, SweetAlertDialog.ERROR_TYPE);
                pDialog.setTitleText("ข้อผิดพลาด").setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection").setConfirmClickListener(
                        new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                pDialog.dismiss();
                                finish();
                            }
                        }).setCancelable(false);
                pDialog.show();
            }
        });
    }
}
