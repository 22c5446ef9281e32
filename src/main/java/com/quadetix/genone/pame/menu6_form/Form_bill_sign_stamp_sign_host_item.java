/*
 * Lets the user view and change a place's sign-stamp mode and a text value by talking to the
 * server through Retrofit. The mode is one of three codes, picked with three radio buttons.
 * onCreate reads the place id from the default shared preferences, wires the views, and calls
 * load_sign_stamp, whose asynchronous callback fills the text field and checks the matching radio
 * button. The save button checks that the text is not empty, turns the checked radio into the code
 * "0", "1" or "2" and passes it to update_sign_stamp, which sends the change and closes the screen
 * once the user confirms success. Both network methods block the screen with a non-cancelable
 * progress dialog and report failures through SweetAlert dialogs.
 */
package com.quadetix.genone.pame.menu6_form;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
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

/**
 * The Retrofit callbacks write straight into the view fields below, so those fields must be bound
 * in onCreate before load_sign_stamp is called.
 */
public class Form_bill_sign_stamp_sign_host_item extends AppCompatActivity {

    /**
     * Default shared preferences, read once in onCreate to get place_id.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    /**
     * Place identifier stored under the key "place_id". It is an empty string if nothing was
     * stored, and it is passed as-is to both server calls.
     */
    public String place_id;
    /**
     * Code of the checked radio button, set by the save handler: "0" for radio1, "1" for radio2,
     * "2" for radio3. It is only reassigned when one of them is checked, so with none checked it
     * keeps its previous value, which is null before the first assignment.
     */
    public String sign_stamp;
    /**
     * Log tag used when update_sign_stamp logs the raw response body.
     */
    String TAG = "Sign_stamp";

    /**
     * The three choices are kept exclusive by their own click listeners, each of which unchecks
     * the other two.
     */
    RadioButton radio1,radio2,radio3;
    TextView edit_sign_host_item;
    /**
     * Every setVisibility call in this class sets btn_manage to GONE, so it stays hidden on this
     * screen.
     */
    RelativeLayout btn_save,btn_manage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_stamp);
        Resolution reso = new Resolution();
        /// Check layout mode ///
        int layout=reso.get_layout(Form_bill_sign_stamp_sign_host_item.this);
        // get_layout decides the orientation: 1 locks landscape, 0 locks portrait, and any other
        // value leaves the requested orientation unchanged.
        if(layout==1){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }else if(layout==0){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        /// Back Button ///
        ImageView back = (ImageView)findViewById(R.id.img_navigate_before);
        // Both the arrow icon and its label run the normal back navigation, so leaving this way
        // sends nothing to the server.
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
        TextView text_back = (TextView)findViewById(R.id.text_navigate_before);
        text_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
        /// Back Button ///

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();
        place_id = prefs.getString("place_id", "");

        radio1 = (RadioButton)findViewById(R.id.radio1);
        radio2 = (RadioButton)findViewById(R.id.radio2);
        radio3 = (RadioButton)findViewById(R.id.radio3);

        edit_sign_host_item = (TextView)findViewById(R.id.edit_sign_host_item);

        btn_save = (RelativeLayout)findViewById(R.id.btn_save);
        btn_manage = (RelativeLayout)findViewById(R.id.btn_manage);
        btn_manage.setVisibility(View.GONE);

        // Clicking a radio button clears the other two by hand, which keeps at most one choice
        // selected; each handler also re-hides btn_manage.
        radio1.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                radio2.setChecked(false);
                radio3.setChecked(false);
                btn_manage.setVisibility(View.GONE);
            }
        });

        radio2.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                radio1.setChecked(false);
                radio3.setChecked(false);
                btn_manage.setVisibility(View.GONE);
            }
        });

        radio3.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                radio1.setChecked(false);
                radio2.setChecked(false);
                btn_manage.setVisibility(View.GONE);
            }
        });

        // Called after every view is bound because the response callback writes into
        // edit_sign_host_item, the radio buttons and btn_manage.
        load_sign_stamp(place_id);

        btn_save.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String sign_host_item = edit_sign_host_item.getText().toString();
                // Only the text is validated. An empty string shows an error and nothing is sent.
                // Text made only of spaces passes because it is not trimmed.
                if(sign_host_item.equals("")){
                    SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(Form_bill_sign_stamp_sign_host_item.this, SweetAlertDialog.ERROR_TYPE);
                    sweetAlertDialog.setTitleText("ข้อผิดพลาด")
                            .setContentText("กรุณากรอกข้อมูลให้ครบ")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismiss();
                                }
                            })
                            .setCancelable(false);
                    sweetAlertDialog.show();
                }else{
                    // Maps the checked button to its code; for example, radio2 checked gives "1".
                    // load_sign_stamp applies the same mapping in reverse.
                    if(radio1.isChecked()){
                        sign_stamp = "0";
                    }else if(radio2.isChecked()){
                        sign_stamp = "1";
                    }else if(radio3.isChecked()){
                        sign_stamp = "2";
                    }
                    // The result is handled asynchronously; this handler returns before the server
                    // answers.
                    update_sign_stamp(place_id,sign_stamp,sign_host_item);
                }
            }
        });
    }

    /**
     * Fetches the stored mode and text for place_id and shows them in the views. The progress
     * dialog shown here stays up until onResponse or onFailure dismisses it.
     */
    private void load_sign_stamp(final String place_id) {
        final SweetAlertDialog show = new SweetAlertDialog(Form_bill_sign_stamp_sign_host_item.this, SweetAlertDialog.PROGRESS_TYPE);
        show.setTitleText("โหลดข้อมูล...");
        show.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        show.setCancelable(false);
        show.show();

        // A new RetrofitManager and service proxy are built for each call rather than kept in a
        // field.
        RetrofitManager retrofitManager1 = new RetrofitManager(Form_bill_sign_stamp_sign_host_item.this);
        ApiInterface apiInterface1 = retrofitManager1.getRetrofit().create(ApiInterface.class);
        Call<String> call1 = apiInterface1.load_sign_stamp(place_id);
        call1.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response1) {
                // The progress dialog is dismissed before any check, so it never stays stuck, even
                // when a non-2xx reply returns.
                show.dismiss();

                // An HTTP error shows its status code, for example "Server error 500", and
                // returns, leaving the fields as the layout set them.
                if (!response1.isSuccessful()) {
                    SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(Form_bill_sign_stamp_sign_host_item.this, SweetAlertDialog.ERROR_TYPE);
                    sweetAlertDialog.setTitleText("ข้อผิดพลาด")
                            .setContentText("เซิร์ฟเวอร์ขัดข้อง \n Server error " + response1.code())
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismiss();
                                }
                            })
                            .setCancelable(false);
                    sweetAlertDialog.show();
                    return;
                }else{
                    if(response1.body()!=null){
                        try {
                            // The body must be a single JSON object holding both keys. get throws
                            // JSONException for a missing key or a body that is not an object, and
                            // the exception text is shown in an error dialog.
                            JSONObject object = new JSONObject(response1.body());
                            // Concatenating with "" turns any JSON value into text, so a numeric 0
                            // becomes "0" and a JSON null becomes "null", which would then appear
                            // in the text field.
                            String sign_stamp = "" + object.get("sign_stamp");
                            String sign_host_item = "" + object.get("sign_host_item");

                            edit_sign_host_item.setText(sign_host_item);

                            // Only the codes "0", "1" and "2" select a button; any other value
                            // leaves all three radio buttons as they were.
                            if(sign_stamp.equals("0")){
                                btn_manage.setVisibility(View.GONE);
                                radio1.setChecked(true);
                                radio2.setChecked(false);
                                radio3.setChecked(false);
                            }else if(sign_stamp.equals("1")){
                                btn_manage.setVisibility(View.GONE);
                                radio1.setChecked(false);
                                radio2.setChecked(true);
                                radio3.setChecked(false);
                            }else if(sign_stamp.equals("2")){
                                btn_manage.setVisibility(View.GONE);
                                radio1.setChecked(false);
                                radio2.setChecked(false);
                                radio3.setChecked(true);
                            }
                        } catch (JSONException e) {
                            SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(Form_bill_sign_stamp_sign_host_item.this, SweetAlertDialog.ERROR_TYPE);
                            sweetAlertDialog.setTitleText("ข้อผิดพลาด")
                                    .setContentText(""+e)
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            sDialog.dismiss();
                                        }
                                    })
                                    .setCancelable(false);
                            sweetAlertDialog.show();
                        }
                    }else{
                        // A success status with no body gets its own message, separate from parse
                        // errors.
                        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(Form_bill_sign_stamp_sign_host_item.this, SweetAlertDialog.ERROR_TYPE);
                        sweetAlertDialog.setTitleText("ข้อผิดพลาด")
                                .setContentText("Returned empty response")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        sDialog.dismiss();
                                    }
                                })
                                .setCancelable(false);
                        sweetAlertDialog.show();
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Unlike the other error dialogs, this one has no confirm listener and keeps the
                // default cancelable setting. The progress dialog is dismissed only after this
                // dialog is shown.
                SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(Form_bill_sign_stamp_sign_host_item.this, SweetAlertDialog.ERROR_TYPE);
                sweetAlertDialog.setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .show();
                show.dismiss();
            }
        });
    }

    /**
     * Sends the chosen code and text for place_id to the server and reports the outcome.
     * Confirming a success, a parse error or a connection failure closes the screen. Confirming an
     * HTTP error, a refused update or an empty body leaves the form open for another try.
     */
    public void update_sign_stamp(final String place_id, final String sign_stamp,final String sign_host_item){
        final SweetAlertDialog show = new SweetAlertDialog(Form_bill_sign_stamp_sign_host_item.this, SweetAlertDialog.PROGRESS_TYPE);
        show.setTitleText("อัพเดทรายการ...");
        show.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        show.setCancelable(false);
        show.show();

        RetrofitManager retrofitManager = new RetrofitManager(Form_bill_sign_stamp_sign_host_item.this);
        ApiInterface apiInterface = retrofitManager.getRetrofit().create(ApiInterface.class);
        Call<String> call = apiInterface.update_sign_stamp(place_id,sign_stamp,sign_host_item);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response1) {
                show.dismiss();
                // The raw body is logged before the status check, so failed responses are logged
                // as well; Retrofit returns a null body for a non-2xx reply, so those log "null".
                Log.d(TAG,""+response1.body());
                if (!response1.isSuccessful()) {
                    SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(Form_bill_sign_stamp_sign_host_item.this, SweetAlertDialog.ERROR_TYPE);
                    sweetAlertDialog.setTitleText("ข้อผิดพลาด")
                            .setContentText("เซิร์ฟเวอร์ขัดข้อง \n Server error " + response1.code())
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismiss();
                                }
                            })
                            .setCancelable(false);
                    sweetAlertDialog.show();
                    return;
                }else{
                    if(response1.body()!=null){
                        try {
                            JSONObject object = new JSONObject(response1.body());
                            // get returns the raw JSON value and equals compares it with the
                            // String "1", so only a JSON string "1" counts as success; a numeric 1
                            // is parsed as a number and takes the error branch. A missing
                            // "success" key throws JSONException.
                            if(object.get("success").equals("1")){
                                SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(Form_bill_sign_stamp_sign_host_item.this, SweetAlertDialog.SUCCESS_TYPE)
                                        .setTitleText("บันทึกสำเร็จ")
                                        .setConfirmText("ตกลง")
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                sDialog.dismiss();
                                                // The activity is closed only after the user
                                                // confirms, which returns to the previous screen.
                                                finish();
                                            }
                                        });
                                sweetAlertDialog.show();
                            }else{
                                SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(Form_bill_sign_stamp_sign_host_item.this, SweetAlertDialog.ERROR_TYPE);
                                sweetAlertDialog.setTitleText("ข้อผิดพลาด")
                                        .setContentText(""+object.get("text"))
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                sDialog.dismiss();
                                            }
                                        })
                                        .setCancelable(false);
                                sweetAlertDialog.show();
                            }
                        } catch (JSONException e) {
                            SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(Form_bill_sign_stamp_sign_host_item.this, SweetAlertDialog.ERROR_TYPE);
                            sweetAlertDialog.setTitleText("ข้อผิดพลาด")
                                    .setContentText(""+e)
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            sDialog.dismiss();
                                            // A response that cannot be parsed also closes the
                                            // form once confirmed, unlike the empty-body case
                                            // below.
                                            finish();
                                        }
                                    })
                                    .setCancelable(false);
                            sweetAlertDialog.show();
                        }
                    }else{
                        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(Form_bill_sign_stamp_sign_host_item.this, SweetAlertDialog.ERROR_TYPE);
                        sweetAlertDialog.setTitleText("ข้อผิดพลาด")
                                .setContentText("Returned empty response")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        sDialog.dismiss();
                                    }
                                })
                                .setCancelable(false);
                        sweetAlertDialog.show();
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // The progress dialog is dismissed before the error is shown, and confirming the
                // error closes the form.
                show.dismiss();
                SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(Form_bill_sign_stamp_sign_host_item.this, SweetAlertDialog.ERROR_TYPE);
                sweetAlertDialog.setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismiss();
                                finish();
                            }
                        })
                        .setCancelable(false);
                sweetAlertDialog.show();
            }
        });
    }
}
