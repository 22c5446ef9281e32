/*
 * Android screen where the user enters one money rate for a carpark and then either creates the
 * rate or edits an existing one on the server. onCreate sets the screen orientation and reads
 * place_id, cpfd_id and carpark_time_unit from the default shared preferences. It also reads the
 * "type" intent extra, which picks insert or update mode for the button label and the click
 * handler. The click handler rejects an empty field and otherwise calls insert_carpark_static or
 * update_carpark_static. Each of these sends one Retrofit request behind a progress dialog, then
 * reads the "success" and "text" keys of the JSON reply and shows a result dialog. Confirming a
 * success dialog closes the activity.
 */
package com.quadetix.genone.pame.menu_carpark;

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
import com.quadetix.genone.pame.Carpark_txt_config;
import com.quadetix.genone.pame.R;
import com.quadetix.genone.pame.Resolution;
import com.quadetix.genone.pame.RetrofitManager;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class CarparkStatic_manage extends AppCompatActivity {
    String TAG = "CarparkStatic_manage";
    RelativeLayout btn_next;
    EditText input_money_rate;
    TextView text_next,text_show,text_sub_title;
    /**
     * Default shared preferences; they supply the place, cpfd and time-unit values that the rest
     * of the screen sends or displays.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    /**
     * Mode taken from the "type" intent extra. Only "insert" and "update" set a button label or
     * send a request; any other value leaves the click handler doing nothing past its empty-field
     * check.
     */
    private String type;
    private String place_id;
    private String carpark_type;
    private String carpark_onoff;
    /**
     * Read from preferences and sent only by the insert request.
     */
    private String cpfd_id;
    /**
     * "1" selects the per-day subtitle. Any other value, including the empty default, selects the
     * per-hour subtitle.
     */
    private String carpark_time_unit;
    /**
     * Filled from the "cs_id" intent extra each time the button is clicked in update mode, and
     * sent only by the update request.
     */
    private String cs_id;
    /**
     * In update mode this is set from the "money_rate" intent extra and prefilled into the input
     * field.
     */
    private String money_rate;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carpark_static_manage);
        Resolution r = new Resolution();
        r.getWidth();
        r.getHeight();
        // get_layout returns an int: 1 forces landscape, 0 forces portrait, and any other value
        // leaves the orientation to the system.
        int layout = r.get_layout(this);
        if(layout == 1){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }else if( layout == 0){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // The back arrow image and the text beside it both call onBackPressed, so a tap on either
        // leaves the screen without sending anything.
        final ImageView imgNavigateBefore = (ImageView) findViewById(R.id.img_navigate_before);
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
        input_money_rate = (EditText) findViewById(R.id.input_money_rate);
        text_next = (TextView) findViewById(R.id.text_next);
        btn_next = (RelativeLayout)findViewById(R.id.btn_next);
        text_sub_title = (TextView)findViewById(R.id.text_sub_title);


        // Every read below uses "" as its default, so a missing key yields an empty string, never
        // null.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();
        place_id = prefs.getString("place_id", "");
        cpfd_id = prefs.getString("cpfd_id","");

        carpark_time_unit = prefs.getString("carpark_time_unit","");

        Carpark_txt_config  carpark_txt_config  = new Carpark_txt_config();
        String sub_title = "";
        // carpark_time_unit cannot be null here because of its "" default, so equals needs no null
        // check.
        if(carpark_time_unit.equals("1")){
            sub_title = "จำนวนเงินต่อ"+carpark_txt_config.day+" *";
        }else {
            sub_title = "จำนวนเงินต่อ"+carpark_txt_config.hour+" *";
        }
        text_sub_title.setText(sub_title);

        // The starting intent must carry a "type" extra; the equals calls below and in the click
        // handler need a non-null value.
        type = getIntent().getStringExtra("type");

        if(type.equals("insert")){
            text_next.setText("บันทึก");
            input_money_rate.setText("");
        }else if(type.equals("update")){
            text_next.setText("แก้ไข");
            // Update mode needs a non-null "money_rate" extra, because its length is read two
            // lines below.
            money_rate = getIntent().getStringExtra("money_rate");
            input_money_rate.setText(money_rate);
            int length = money_rate.length();
            // Puts the cursor after the prefilled text; for example "50" has length 2, so the
            // cursor lands at index 2, ready for editing.
            input_money_rate.setSelection(length);
        }


        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an exactly empty field is rejected. Spaces or non-numeric text pass through
                // and are sent as typed. Dialog type 1 is passed to show_popup.
                if(input_money_rate.getText().toString().equals("")){
                    show_popup("ข้อผิดพลาด","กรุณากรอกข้อมูล\nให้ครบถ้วน",1);
                }else{
                     if(type.equals("insert")){
                         // Sends the field text, not the money_rate field, as the new rate.
                         insert_carpark_static(place_id,input_money_rate.getText().toString(),cpfd_id);
                    }else if(type.equals("update")){
                        // Both extras are re-read at click time. The request still sends the
                        // edited field text, so the money_rate value read here is not what goes to
                        // the server.
                        cs_id = getIntent().getStringExtra("cs_id");
                        money_rate = getIntent().getStringExtra("money_rate");

                        update_carpark_static(place_id,cs_id,input_money_rate.getText().toString());
                    }


                }
            }
        });



    }



    /**
     * Shows a non-cancelable dialog of the given type. Its confirm button only dismisses it, so
     * the activity stays open and the input is kept.
     */
    private void show_popup(String title, String msg, int type_show){
        final SweetAlertDialog pDialog = new SweetAlertDialog(CarparkStatic_manage.this, type_show);
        pDialog.setTitleText(title)
                .setContentText(""+msg)
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        pDialog.dismiss();
                    }
                })
                .setCancelable(false);
        pDialog.show();
    }


    /**
     * Arguments go to the API in the order place_id, money_rate, cpfd_id.
     */
    private void insert_carpark_static(String place_id,String money_rate,String cpfd_id){
        final SweetAlertDialog pDialog = new SweetAlertDialog(CarparkStatic_manage.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("เพิ่มข้อมูล...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        // The progress dialog cannot be cancelled, which keeps the user from submitting again
        // while the request is pending. Both callbacks dismiss it first.
        pDialog.setCancelable(false);
        pDialog.show();

        // A new RetrofitManager and API proxy are built on each call; nothing is cached between
        // requests.
        RetrofitManager retrofitManager = new RetrofitManager(this);
        Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface api = retrofit.create(ApiInterface.class);
        Call<String> call = api.insert_carpark_static(place_id,money_rate,cpfd_id);

        // enqueue sends the request asynchronously. Exactly one of onResponse or onFailure then
        // replaces the progress dialog with a result dialog.
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                pDialog.dismiss();
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            // "success" is turned into a string before the comparison, so both a
                            // numeric 1 and the string "1" count as success; for example 1 becomes
                            // "1" and matches. A missing "success" or "text" key throws
                            // JSONException and goes to the catch below.
                            if((jsonObject.get("success")+"").equals("1")){
                                // This local pDialog shadows the progress dialog. Because it is
                                // final, the confirm listener can refer to this new dialog.
                                final SweetAlertDialog pDialog = new SweetAlertDialog(CarparkStatic_manage.this, SweetAlertDialog.SUCCESS_TYPE);
                                pDialog.setTitleText("แจ้งให้ทราบ")
                                        .setContentText(""+jsonObject.get("text"))
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                pDialog.dismiss();
                                                // Confirming success closes the screen and returns
                                                // to the activity that opened it.
                                                finish();
                                            }
                                        })
                                        .setCancelable(false);
                                pDialog.show();
                            }else{
                                final SweetAlertDialog pDialog = new SweetAlertDialog(CarparkStatic_manage.this, SweetAlertDialog.ERROR_TYPE);
                                pDialog.setTitleText("ข้อผิดพลาด")
                                        .setContentText(""+jsonObject.get("text"))
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                // A server-reported failure keeps the screen open,
                                                // so the user can change the value and try again.
                                                pDialog.dismiss();
                                            }
                                        })
                                        .setCancelable(false);
                                pDialog.show();
                            }
                        } catch (JSONException e) {
                            // A reply that is not valid JSON shows the exception text, and
                            // confirming it closes the screen.
                            final SweetAlertDialog pDialog = new SweetAlertDialog(CarparkStatic_manage.this, SweetAlertDialog.ERROR_TYPE);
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
                        // A successful status with a null body keeps the screen open after the
                        // dialog is dismissed.
                        final SweetAlertDialog pDialog = new SweetAlertDialog(CarparkStatic_manage.this, SweetAlertDialog.ERROR_TYPE);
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
                    // A non-2xx status shows the HTTP code; for example a 500 status appends
                    // "Server error 500". The screen stays open.
                    show_popup("ข้อผิดพลาด","เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code(),SweetAlertDialog.ERROR_TYPE);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

                // This pDialog is still the outer progress dialog, because the local declaration
                // on the next line only takes effect from that line on.
                pDialog.dismiss();
                final SweetAlertDialog pDialog = new SweetAlertDialog(CarparkStatic_manage.this, SweetAlertDialog.ERROR_TYPE);
                pDialog.setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                pDialog.dismiss();
                                // A connection failure closes the screen once the dialog is
                                // confirmed.
                                finish();
                            }
                        })
                        .setCancelable(false);
                pDialog.show();

                       }
        });
    }



    /**
     * Works like insert_carpark_static but sends place_id, cs_id and money_rate, with no cpfd_id.
     * The dialogs, their texts and the close-on-confirm rules are the same.
     */
    private void update_carpark_static(String place_id,String cs_id,String money_rate){
        final SweetAlertDialog pDialog = new SweetAlertDialog(CarparkStatic_manage.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("แก้ไขข้อมูล...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();

        RetrofitManager retrofitManager = new RetrofitManager(this);
        Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface api = retrofit.create(ApiInterface.class);
        // The argument order here is place_id, cs_id, money_rate, which differs from the insert
        // call.
        Call<String> call = api.update_carpark_static(place_id,cs_id,money_rate);

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                pDialog.dismiss();
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            // As with insert, both a numeric 1 and the string "1" count as
                            // success, and a missing key goes to the JSONException branch.
                            if((jsonObject.get("success")+"").equals("1")){
                                final SweetAlertDialog pDialog = new SweetAlertDialog(CarparkStatic_manage.this, SweetAlertDialog.SUCCESS_TYPE);
                                pDialog.setTitleText("แจ้งให้ทราบ")
                                        .setContentText(""+jsonObject.get("text"))
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                pDialog.dismiss();
                                                // Confirming a successful update closes the screen.
                                                finish();
                                            }
                                        })
                                        .setCancelable(false);
                                pDialog.show();
                            }else{
                                final SweetAlertDialog pDialog = new SweetAlertDialog(CarparkStatic_manage.this, SweetAlertDialog.ERROR_TYPE);
                                pDialog.setTitleText("ข้อผิดพลาด")
                                        .setContentText(""+jsonObject.get("text"))
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                // A rejected update keeps the screen open with the
                                                // typed value still in the field.
                                                pDialog.dismiss();
                                            }
                                        })
                                        .setCancelable(false);
                                pDialog.show();
                            }
                        } catch (JSONException e) {
                            final SweetAlertDialog pDialog = new SweetAlertDialog(CarparkStatic_manage.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("ข้อผิดพลาด")
                                    .setContentText(""+e)
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            pDialog.dismiss();
                                            // As in insert, invalid JSON closes the screen once
                                            // the dialog is confirmed.
                                            finish();
                                        }
                                    })
                                    .setCancelable(false);
                            pDialog.show();

                        }
                    } else {
                        final SweetAlertDialog pDialog = new SweetAlertDialog(CarparkStatic_manage.this, SweetAlertDialog.ERROR_TYPE);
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
                    // A non-2xx status is reported with its code and the screen stays open.
                    show_popup("ข้อผิดพลาด","เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code(),SweetAlertDialog.ERROR_TYPE);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

                // This dismisses the outer progress dialog; the shadowing dialog is declared on
                // the next line.
                pDialog.dismiss();
                final SweetAlertDialog pDialog = new SweetAlertDialog(CarparkStatic_manage.this, SweetAlertDialog.ERROR_TYPE);
                pDialog.setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                pDialog.dismiss();
                                // On a network failure, confirming the dialog closes the screen.
                                finish();
                            }
                        })
                        .setCancelable(false);
                pDialog.show();


            }
        });
    }


}
