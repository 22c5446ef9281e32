/*
 * Lets the user create or edit a lump-sum parking rate, made of a day rate, an hour rate and an
 * hour-to-day condition, and sends it to the server. onCreate reads a mode string from the
 * launching Intent: "insert" starts with empty fields, while "update" fills them from Intent
 * extras and also keeps the record id. The place id and cpfd_id come from the default
 * SharedPreferences. Pressing the next button checks that all three fields are filled, then passes
 * their text to the insert or update request. Each request shows a blocking progress dialog,
 * enqueues a Retrofit call and reports the JSON reply in a dialog; only some outcomes close the
 * screen.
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
import com.quadetix.genone.pame.R;
import com.quadetix.genone.pame.Resolution;
import com.quadetix.genone.pame.RetrofitManager;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * onCreate fills the fields below, and the button handler and request methods read them later; the
 * rate values stay as the typed strings and are never parsed as numbers here.
 */
public class CarparkStaticLumpsum_manage extends AppCompatActivity {

    String TAG = "CarparkLumpsumStatic_manage";

    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    EditText input_day_money_rate,input_hour_money_rate,input_condition_hour_to_day;
    TextView text_show,text_next;
    RelativeLayout btn_next;

    private String place_id,cpfd_id;
    private String day_money_rate,hour_money_rate,condition_hour_to_day;
    /**
     * type selects the mode for both setup and the button handler; csl_id is set only in update
     * mode.
     */
    private String type,csl_id;

    private String carpark_type,carpark_onoff;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_carpark_static_lumpsum_manage);

        // The layout code from get_layout picks the orientation: 1 forces landscape, 0 forces
        // portrait, and any other value leaves the orientation unchanged. The results of getWidth
        // and getHeight are not used here.
        Resolution r = new Resolution();
        r.getWidth();
        r.getHeight();
        int lay = r.get_layout(this);
        if (lay == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (lay == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // The back arrow image and its text label both call onBackPressed, so either one leaves
        // the screen without sending anything.
        ImageView img_navigate_before = (ImageView)findViewById(R.id.img_navigate_before);
        img_navigate_before.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        TextView text_navigate_before = (TextView)findViewById(R.id.text_navigate_before);
        text_navigate_before.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        input_day_money_rate = (EditText)findViewById(R.id.input_day_money_rate);
        input_hour_money_rate = (EditText)findViewById(R.id.input_hour_money_rate);
        input_condition_hour_to_day = (EditText)findViewById(R.id.input_condition_hour_to_day);

        text_next = (TextView)findViewById(R.id.text_next);
        btn_next = (RelativeLayout) findViewById(R.id.btn_next);

        // place_id and cpfd_id fall back to empty strings when their keys are absent, and those
        // strings are then sent in the requests unchanged.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();
        place_id = prefs.getString("place_id","");
        cpfd_id = prefs.getString("cpfd_id","");

        // The launching Intent must supply type, since the equals calls below and in the button
        // handler are made on it. A value other than the two known modes leaves the fields empty
        // and makes the button do nothing once validation passes.
        type = getIntent().getStringExtra("type");

        if(type.equals("insert")){
            text_next.setText("บันทึก");

            input_day_money_rate.setText("");
            input_hour_money_rate.setText("");
            input_condition_hour_to_day.setText("");

        }else if(type.equals("update")){
            text_next.setText("แก้ไข");

            // In update mode all four extras must be present, because the length() calls that
            // place the cursor are made on each pre-filled value.
            csl_id = getIntent().getStringExtra("csl_id");
            day_money_rate = getIntent().getStringExtra("day_money_rate");
            hour_money_rate = getIntent().getStringExtra("hour_money_rate");
            condition_hour_to_day = getIntent().getStringExtra("condition_hour_to_day");

            input_day_money_rate.setText(day_money_rate);
            // The cursor goes after the last character, so for example "50" puts it at position 2.
            input_day_money_rate.setSelection(day_money_rate.length());

            input_hour_money_rate.setText(hour_money_rate);
            input_hour_money_rate.setSelection(hour_money_rate.length());

            input_condition_hour_to_day.setText(condition_hour_to_day);
            input_condition_hour_to_day.setSelection(condition_hour_to_day.length());

        }


        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Validation rejects only text that is exactly empty. A field holding just a space
                // passes, and nothing here checks that the values are numeric.
                if(input_day_money_rate.getText().toString().equals("") || input_hour_money_rate.getText().toString().equals("") || input_condition_hour_to_day.getText().toString().equals("")){

                    show_popup("ข้อผิดพลาด","กรุณากรอกข้อมูล\nให้ครบถ้วน",1);

                }else{
                    // These locals shadow the fields of the same name, so the edited text is what
                    // gets sent, and the field values taken from the Intent stay as they were.
                    String day_money_rate = input_day_money_rate.getText().toString();
                    String hour_money_rate = input_hour_money_rate.getText().toString();
                    String condition_hour_to_day = input_condition_hour_to_day.getText().toString();

                    if(type.equals("insert")){
                        insert_carpark_static_lumpsum(place_id, day_money_rate, hour_money_rate, condition_hour_to_day,cpfd_id);
                    }else if(type.equals("update")){

                        // Re-reads the same csl_id extra loaded in onCreate, so the update targets
                        // the record the screen was opened with.
                        csl_id = getIntent().getStringExtra("csl_id");
                        update_carpark_static_lumpsum(place_id, csl_id, day_money_rate, hour_money_rate, condition_hour_to_day);
                    }
                }

            }
        });

    }

    /**
     * Sends the edited rates for record csl_id. The argument order differs from the insert call:
     * csl_id comes second and cpfd_id is not sent.
     */
    private void update_carpark_static_lumpsum(String place_id, final String csl_id, String day_money_rate, String hour_money_rate, String condition_hour_to_day) {

        final SweetAlertDialog pDialog;
        pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("แก้ไขข้อมูล...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        // Not cancelable, so the user cannot act again while the request is in flight. It closes
        // when the call returns or fails.
        pDialog.setCancelable(false);
        pDialog.show();

        RetrofitManager retrofitManager = new RetrofitManager(this);
        Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface api = retrofit.create(ApiInterface.class);
        Call<String> call;

        // enqueue returns at once and runs the call asynchronously, so the progress dialog stays
        // up until one of the two callbacks dismisses it.
        call = api.update_carpark_static_lumpsum(place_id, csl_id, day_money_rate, hour_money_rate, condition_hour_to_day);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                // The progress dialog is dismissed before any branch, so it never stays open under
                // the result dialog.
                pDialog.dismiss();

                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            final JSONObject jsonObject = new JSONObject(response.body());

                            // success is turned into a string before the comparison, so both a
                            // numeric 1 and the string "1" match; for example
                            // {"success":1,"text":"Saved"} gives "1". A missing success or text
                            // key throws JSONException, which the catch below handles.
                            if((jsonObject.get("success") + "").equals("1")){

                                final SweetAlertDialog pDialog;
                                pDialog = new SweetAlertDialog(CarparkStaticLumpsum_manage.this, SweetAlertDialog.SUCCESS_TYPE);
                                pDialog.setTitleText("แจ้งให้ทราบ")
                                        .setContentText("" + jsonObject.get("text"))
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {

                                                pDialog.dismiss();
                                                // After the user confirms success the activity
                                                // finishes and control returns to the screen that
                                                // launched it.
                                                finish();

                                            }
                                        }).setCancelable(false);
                                pDialog.show();

                            }else{

                                final SweetAlertDialog pDialog;
                                pDialog = new SweetAlertDialog(CarparkStaticLumpsum_manage.this, SweetAlertDialog.ERROR_TYPE);
                                pDialog.setTitleText("ข้อผิดพลาด")
                                        .setContentText("" + jsonObject.get("text"))
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                // A failure reported by the server only closes the
                                                // dialog, so the form keeps its input and can be
                                                // corrected and sent again.
                                                pDialog.dismiss();
                                            }
                                        }).setCancelable(false);
                                pDialog.show();

                            }

                        } catch (JSONException e) {
                            // A body that is not valid JSON, or lacks a key, shows the exception
                            // text, and on confirm the screen finishes, unlike the
                            // reported-failure branch above.
                            final SweetAlertDialog pDialog;
                            pDialog = new SweetAlertDialog(CarparkStaticLumpsum_manage.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("ข้อผิดพลาด")
                                    .setContentText("" + e)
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
                    }else {

                        // A successful status with a null body shows a fixed message and leaves
                        // the screen open.
                        final SweetAlertDialog pDialog;
                        pDialog= new SweetAlertDialog(CarparkStaticLumpsum_manage.this, SweetAlertDialog.ERROR_TYPE);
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
                    // A status outside 2xx shows the HTTP code at the end of the message, for
                    // example 500, and leaves the form open.
                    show_popup("ข้อผิดพลาด", "เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code(), SweetAlertDialog.ERROR_TYPE);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

                // This dismisses the progress dialog captured from the enclosing method; the
                // pDialog declared on the next line only comes into scope after this statement.
                pDialog.dismiss();
                final SweetAlertDialog pDialog;
                pDialog = new SweetAlertDialog(CarparkStaticLumpsum_manage.this, SweetAlertDialog.ERROR_TYPE);
                pDialog.setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {

                                pDialog.dismiss();
                                // A failure to reach the server or to read the reply finishes the
                                // screen once the user confirms.
                                finish();
                            }
                        })
                        .setCancelable(false);
                pDialog.show();
            }
        });

    }

    /**
     * Uses the same dialog and reply handling as the update method, branch for branch, but sends
     * cpfd_id last and no record id.
     */
    private void insert_carpark_static_lumpsum(String place_id, final String day_money_rate, final String hour_money_rate, final String condition_hour_to_day, String cpfd_id) {

        final SweetAlertDialog pDialog;
        pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("เพิ่มข้อมูล...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();

        RetrofitManager retrofitManager = new RetrofitManager(this);
        Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface api = retrofit.create(ApiInterface.class);
        Call<String> call;

        // The argument order must match the ApiInterface declaration: place, day rate, hour rate,
        // condition, then cpfd_id.
        call = api.insert_carpark_static_lumpsum(place_id, day_money_rate, hour_money_rate, condition_hour_to_day, cpfd_id);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                pDialog.dismiss();

                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {

                            final JSONObject jsonObject = new JSONObject(response.body());

                            // The same string comparison as in the update reply, so a numeric or
                            // string 1 counts as success.
                            if((jsonObject.get("success") + "").equals("1")){

                                final SweetAlertDialog pDialog;
                                pDialog = new SweetAlertDialog(CarparkStaticLumpsum_manage.this, SweetAlertDialog.SUCCESS_TYPE);
                                pDialog.setTitleText("แจ้งให้ทราบ")
                                        .setContentText("" + jsonObject.get("text"))
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {

                                                pDialog.dismiss();
                                                finish();

                                            }
                                        }).setCancelable(false);
                                pDialog.show();

                            }else{

                                // As in the update method, a failure reported by the server keeps
                                // the form open for another try.
                                final SweetAlertDialog pDialog;
                                pDialog = new SweetAlertDialog(CarparkStaticLumpsum_manage.this, SweetAlertDialog.ERROR_TYPE);
                                pDialog.setTitleText("ข้อผิดพลาด")
                                        .setContentText("" + jsonObject.get("text"))
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                pDialog.dismiss();
                                            }
                                        }).setCancelable(false);
                                pDialog.show();

                            }

                        } catch (JSONException e) {
                            // A JSON error here also finishes the screen on confirm, so the form's
                            // input is lost.
                            final SweetAlertDialog pDialog;
                            pDialog = new SweetAlertDialog(CarparkStaticLumpsum_manage.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("ข้อผิดพลาด")
                                    .setContentText("" + e)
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
                    }else {

                        final SweetAlertDialog pDialog;
                        pDialog= new SweetAlertDialog(CarparkStaticLumpsum_manage.this, SweetAlertDialog.ERROR_TYPE);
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
                    show_popup("ข้อผิดพลาด", "เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code(), SweetAlertDialog.ERROR_TYPE);
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

                // As in the update callback, this refers to the outer progress dialog, because the
                // local below is not yet in scope.
                pDialog.dismiss();
                final SweetAlertDialog pDialog;
                pDialog = new SweetAlertDialog(CarparkStaticLumpsum_manage.this, SweetAlertDialog.ERROR_TYPE);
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

    /**
     * type_popup is passed straight to SweetAlertDialog as its alert type. Callers pass 1
     * together with an error title.
     */
    private void show_popup(String title_popup,String msg_popup,int type_popup){
        // Confirming this dialog only closes it; unlike some result dialogs, it never finishes the
        // activity.
        final SweetAlertDialog pDialog;
        pDialog = new SweetAlertDialog(this, type_popup);
        pDialog.setTitleText(title_popup)
                .setContentText("" + msg_popup)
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
