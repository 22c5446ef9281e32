/*
 * Edits the fee charged for a lost parking card and saves it to the server. On creation, the
 * activity locks its orientation from the device layout check, prefills the input from the
 * carpark_card_lost_money preference and puts the cursor after that text. Pressing next rejects an
 * empty field with an error dialog. Otherwise it sends the value under the config key
 * card_lost_money for the stored place_id, behind a blocking progress dialog. The server's text
 * appears in a success or error dialog, and confirming either one closes the activity. Parse,
 * empty-body, HTTP and connection problems show error dialogs that leave the activity open.
 */
package com.quadetix.genone.pame.menu_carpark.kb_carpark;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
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

public class Carpark_card_lost_money extends AppCompatActivity {
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    EditText input_lost_money;
    RelativeLayout btn_next;
    String place_id,carpark_card_lost_money;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carpark_card_lost_money);

        //set orientation
        Resolution cal_res = new Resolution();
        int device_width = cal_res.getWidth();
        int device_height = cal_res.getHeight();
        int insize = cal_res.get_layout(Carpark_card_lost_money.this);
        // A result of 1 forces landscape and 0 forces portrait. Any other value leaves the
        // requested orientation unchanged.
        if(insize==1){//landscape
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        else if(insize==0){//portrait
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // The back arrow image and its text label both call onBackPressed, so either one leaves
        // the screen.
        ImageView img_navigate_before = (ImageView) findViewById(R.id.img_navigate_before);
        img_navigate_before.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        TextView text_navigate_before = (TextView) findViewById(R.id.text_navigate_before);
        text_navigate_before.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();
        place_id = prefs.getString("place_id","");
        // A missing preference reads as an empty string, which leaves the field empty and puts the
        // cursor at position 0.
        carpark_card_lost_money = prefs.getString("carpark_card_lost_money","");

        input_lost_money = (EditText)findViewById(R.id.input_lost_money);
        btn_next = (RelativeLayout)findViewById(R.id.btn_next);

        input_lost_money.setText(carpark_card_lost_money);
        // The cursor goes after the prefilled text. For example, a stored "50" has length 2, so
        // typing continues at the end.
        int position = carpark_card_lost_money.length();
        input_lost_money.setSelection(position);

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String lost_money = input_lost_money.getText().toString();
                // Only an exactly empty string is rejected here. Spaces or any other text are sent
                // to the server without further local checks.
                if(lost_money.equals("")){
                    final SweetAlertDialog pDialog = new SweetAlertDialog(Carpark_card_lost_money.this, SweetAlertDialog.ERROR_TYPE);
                    pDialog.setTitleText("ข้อผิดพลาด")
                            .setContentText("กรุณากรอกข้อมูล\nให้ครบถ้วน")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    pDialog.dismiss();
                                }
                            }).setCancelable(false);
                    pDialog.show();
                }else{
                    // The first argument names the standard config entry to change. place_id comes
                    // from the preferences read earlier in onCreate.
                    update_carpark_standard_config("card_lost_money",place_id,lost_money);
                }
            }
        });
    }

    /**
     * Sends new_value for the config entry named by double_who at place_id and reports the outcome
     * in dialogs. From this screen, the third API argument is always an empty string.
     */
    private void update_carpark_standard_config(String double_who, String place_id, String new_value) {
        final SweetAlertDialog pDialog = new SweetAlertDialog(Carpark_card_lost_money.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("แก้ข้อมูล...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        // The dialog cannot be cancelled, so the user cannot act until onResponse or onFailure
        // dismisses it.
        pDialog.setCancelable(false);
        pDialog.show();

        //add retrofit
        RetrofitManager manager = new RetrofitManager(this);
        Retrofit mRetrofit = manager.getRetrofit();

        ApiInterface mApi = mRetrofit.create(ApiInterface.class);
        Call<String> call = mApi.update_carpark_standard_config(double_who,place_id,"",new_value);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // The progress dialog is dismissed first, so it never stays on screen, whichever
                // branch follows.
                pDialog.dismiss();
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            // Appending "" makes a numeric 1 and a string "1" compare alike. A
                            // missing success key throws JSONException and lands in the catch
                            // below, and any value other than "1" or "0" shows nothing.
                            String success = jsonObject.get("success") + "";
                            if (success.equals("1")) {
                                // This local dialog shadows the dismissed progress dialog.
                                // Confirming it shows the server text has been seen and finishes
                                // this activity.
                                final SweetAlertDialog pDialog = new SweetAlertDialog(Carpark_card_lost_money.this, SweetAlertDialog.SUCCESS_TYPE);
                                pDialog.setTitleText("แจ้งให้ทราบ")
                                        .setContentText(jsonObject.get("text") + "")
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                pDialog.dismiss();
                                                finish();
                                            }
                                        }).setCancelable(false);
                                pDialog.show();
                            } else if (success.equals("0")) {
                                // A failure reported by the server also finishes the activity on
                                // confirm, so a retry needs the screen to be opened again.
                                String text = jsonObject.get("text") + "";
                                final SweetAlertDialog pDialog = new SweetAlertDialog(Carpark_card_lost_money.this, SweetAlertDialog.ERROR_TYPE);
                                pDialog.setTitleText("ข้อผิดพลาด")
                                        .setContentText(text)
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                pDialog.dismiss();
                                                finish();
                                            }
                                        }).setCancelable(false);
                                pDialog.show();
                            }
                        } catch (JSONException e) {
                            // A JSON parse error shows the exception text and keeps the screen
                            // open, so the value can be submitted again.
                            final SweetAlertDialog pDialog = new SweetAlertDialog(Carpark_card_lost_money.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("ข้อผิดพลาด")
                                    .setContentText(e+"")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            pDialog.dismiss();
                                        }
                                    }).setCancelable(false);
                            pDialog.show();
                        }
                    }else{
                        // A successful status with a null body gets its own message. The activity
                        // stays open.
                        final SweetAlertDialog pDialog = new SweetAlertDialog(Carpark_card_lost_money.this, SweetAlertDialog.ERROR_TYPE);
                        pDialog.setTitleText("ข้อผิดพลาด")
                                .setContentText("Returned empty response")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        pDialog.dismiss();
                                    }
                                }).setCancelable(false);
                        pDialog.show();
                    }
                } else {
                    // A non-2xx reply shows the HTTP status code. This dialog has no confirm
                    // listener, so the activity stays open.
                    new SweetAlertDialog(Carpark_card_lost_money.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("ข้อผิดพลาด")
                            .setContentText("เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code())
                            .show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                new SweetAlertDialog(Carpark_card_lost_money.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้"+" \n "+"Server no connection")
                        .show();
                // The progress dialog is dismissed only after the connection error dialog has been
                // shown.
                pDialog.dismiss();
            }
        });
    }
}
