/*
 * Lets the user add a new tier of dynamic parking rates or edit an existing one, then sends it to
 * the server. Setup values come from two places: default SharedPreferences give place_id, cpfd_id
 * and the time unit, and the launching Intent gives the row being edited and the mode. onCreate
 * sets the labels and field visibility from the unit and the level, and pre-fills the inputs in
 * update mode. The button listener checks the inputs and calls either insert_carpark_dynamic or
 * update_carpark_dynamic. Each of these sends an asynchronous Retrofit request and reports the
 * JSON reply in SweetAlert dialogs; a confirmed success closes the screen.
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

/**
 * onCreate fills every field below once, and the click listener and the two request methods only
 * read them, so the mode and limits stay fixed while the activity is alive.
 */
public class CarparkDynamic_manage extends AppCompatActivity {

    String TAG = "CarparkDynamic_manage";

    /**
     * Gives cpfd_id, carpark_time_unit and place_id. Each is read with a default of "" when the
     * key is missing.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    RelativeLayout btn_next;
    TextView text_title,text_next;
    TextView text_time,text_time_money;
    /**
     * Comes from preferences and is passed unchanged as the last argument of both the insert and
     * the update API calls.
     */
    String cpfd_id;
    EditText input_time_cycle,input_money_rate;
    String place_id;
    private String cd_id;
    /**
     * The value "1" selects the carpark_txt_config.day wording for the labels; any other value,
     * including "", selects carpark_txt_config.hour.
     */
    String carpark_time_unit;
    /**
     * time_cycle is the row's current cycle value, shown in the label or pre-filled.
     * time_cycle_next is the cycle of the following tier and is the upper bound when a level-1 row
     * is edited; "" means there is no following tier.
     */
    private String time_cycle,time_cycle_next;
    private String money_rate;
    /**
     * Either "0" or "1" in the branches below. It decides the label text, whether the cycle input
     * is shown, and which update check runs. It is also sent to the server as-is.
     */
    private String level;
    /**
     * Either "insert" or "update". It sets the button and title text and chooses the validation
     * and API call on click.
     */
    private String type;
    /**
     * The lower bound for a new tier's cycle. An insert is refused unless the entered value is
     * strictly greater than this.
     */
    private String max_level1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carpark_dynamic_manage);

        //ตรวจสอบขนาดหน้าจอ
        Resolution resolution = new Resolution();
        resolution.getWidth();
        resolution.getHeight();
        // Only 1 (landscape) and 0 (portrait) change the orientation. Any other value leaves the
        // orientation to the system.
        int new_layout = resolution.get_layout(CarparkDynamic_manage.this);

        if(new_layout==1){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        else if(new_layout==0){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // -------------------------------------------------------------------------------------------------------------------------
        // เรียกใช้งาน SharedPreferences ผ่าน PreferenceManager
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // เรียกใช้งาน Shared Preferences
        editor = prefs.edit();

        // ----------------------------------------------------------------------------------------------------------------
        // img_navigate_before
        ImageView img_navigate_before = (ImageView) findViewById(R.id.img_navigate_before);
        img_navigate_before.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the arrow icon and its text label go through the overridden onBackPressed,
                // so both close the screen the same way.
                onBackPressed();
            }
        });

        // text_navigate_before
        TextView text_navigate_before = (TextView) findViewById(R.id.text_navigate_before);
        text_navigate_before.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // -------------------------------------------------------------------------------------------------------------------------
        // ประกาศตัวแปร Menu
        btn_next = (RelativeLayout) findViewById(R.id.btn_next);
        text_next = (TextView) findViewById(R.id.text_next);
        text_title = (TextView) findViewById(R.id.text_title);
        text_time = (TextView) findViewById(R.id.text_time);
        text_time_money = (TextView) findViewById(R.id.text_time_money);
        input_time_cycle = (EditText) findViewById(R.id.input_time_cycle);
        input_money_rate = (EditText) findViewById(R.id.input_money_rate);

        // -------------------------------------------------------------------------------------------------------------------------
        cpfd_id = prefs.getString("cpfd_id", "");
        carpark_time_unit = prefs.getString("carpark_time_unit","");
        Carpark_txt_config carpark_txt_config = new Carpark_txt_config();
        place_id = prefs.getString("place_id","");

        // Intent extras describe the row and the mode. They are read here only and kept in fields
        // for the click listener.
        cd_id = getIntent().getStringExtra("cd_id");
        time_cycle = getIntent().getStringExtra("time_cycle");
        money_rate = getIntent().getStringExtra("money_rate");
        level = getIntent().getStringExtra("level");
        max_level1 = getIntent().getStringExtra("max_level1");
        time_cycle_next = getIntent().getStringExtra("time_cycle_next");
        type = getIntent().getStringExtra("type");


        // Example: unit "1", level "0", time_cycle "5" gives the label "มากกว่า 5 " plus the day
        // word, and the cycle input is hidden. A level-0 row shows its cycle as fixed text instead
        // of letting the user edit it.
        if(carpark_time_unit.equals("1")){
            if(level.equals("0")){
                String txt_time_cycle = "มากกว่า "+time_cycle+" "+carpark_txt_config.day;
                text_time.setText(txt_time_cycle);
                input_time_cycle.setVisibility(View.GONE);
            }else if(level.equals("1")){
                // A level-1 row shows only the unit word with an asterisk as the label and makes
                // the cycle input editable.
                String level_1 = ""+carpark_txt_config.day+" *";
                text_time.setText(level_1);
                input_time_cycle.setVisibility(View.VISIBLE);
            }
            // The money-rate label depends only on the unit, not on the level.
            String txt_time_money = "จำนวนเงินต่อ"+carpark_txt_config.day+" *";
            text_time_money.setText(txt_time_money);
        }else{
            if(level.equals("0")){
                String txt_time_cycle = "มากกว่า "+time_cycle+" "+carpark_txt_config.hour;
                text_time.setText(txt_time_cycle);
                input_time_cycle.setVisibility(View.GONE);
            }else if(level.equals("1")){
                String level_1 = ""+carpark_txt_config.hour+" *";
                text_time.setText(level_1);
                input_time_cycle.setVisibility(View.VISIBLE);
            }
            String txt_time_money = "จำนวนเงินต่อ"+carpark_txt_config.hour+" *";
            text_time_money.setText(txt_time_money);
        }
        // Insert mode leaves both inputs empty. Only update mode copies the existing values into
        // them.
        if(type.equals("insert")){
            text_next.setText("บันทึก");
            text_title.setText("เพิ่มรายการ");
        }else if(type.equals("update")){
            // Pre-filling happens even when the cycle input is hidden for level 0. The hidden
            // field then still holds the original cycle, and that is what gets submitted.
            input_time_cycle.setText(""+time_cycle);
            input_money_rate.setText(""+money_rate);

            // วาง cursor ไว้ท้ายข้อความ
            input_time_cycle.setSelection(time_cycle.length());
            input_money_rate.setSelection(money_rate.length());

            text_next.setText("แก้ไข");
            text_title.setText("แก้ไขข้อมูล");
        }

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The text is read at click time, so the latest edits are validated and sent.
                String n_time_cycle = input_time_cycle.getText().toString();
                String n_money_rate = input_money_rate.getText().toString();

                // The empty check includes the cycle field even when it is hidden. In update mode
                // it holds the pre-filled value, so a level-0 edit in practice only needs a money
                // rate.
                if(n_time_cycle.equals("") || n_money_rate.equals("")){
                    show_popup("ข้อผิดพลาด","กรุณากรอกข้อมูล\nให้ครบถ้วน",SweetAlertDialog.ERROR_TYPE);
                }else{
                    if(type.equals("insert")){
                        // ตรวจสอบต้องมากกว่า max_level1 ใน level 1
                        int new_time_cycle = Integer.parseInt(n_time_cycle);
                        int max_level_1 = Integer.parseInt(max_level1);
                        if(new_time_cycle <= max_level_1){
                            String data_text = "" +
                                    "จำนวนชั่วโมงต้องมากกว่า "+max_level_1+" ชั่วโมง\n\n";
                            show_popup("ข้อผิดพลาด","กรุณาบันทึกข้อมูลให้ถูกต้อง\n"+data_text,SweetAlertDialog.ERROR_TYPE);
                        }else{
                            // The parsed int is turned back into text, so leading zeros are
                            // removed, for example "007" is sent as "7". The money rate is sent
                            // exactly as typed.
                            insert_carpark_dynamic(place_id,new_time_cycle+"",n_money_rate,level,cpfd_id);
                        }
                    }else if(type.equals("update")){
                        // level 1
                        if(level.equals("1")){
                            // ไม่มี Level ถัดไป
                            if(time_cycle_next.equals("")){
                                // When there is no following tier, a level-1 edit has no upper
                                // bound and is sent straight away.
                                update_carpark_dynamic(place_id,cd_id,n_time_cycle,n_money_rate,level,cpfd_id);
                            }else{
                                // ตรวจสอบ ต้องน้อยกว่า time_cycle_next
                                int new_time_cycle = Integer.parseInt(n_time_cycle);
                                // Example: time_cycle_next "8". Entering 8 is refused because 8 >=
                                // 8, and entering 7 is sent, which keeps the tiers in increasing
                                // cycle order.
                                int next_time_cycle = Integer.parseInt(time_cycle_next);

                                if(new_time_cycle >= next_time_cycle){
                                    show_popup("ข้อผิดพลาด","แก้ไขข้อมูลต้อง\nต้องน้อยกกว่าค่าถัดไป",SweetAlertDialog.ERROR_TYPE);
                                }else{
                                    update_carpark_dynamic(place_id,cd_id,n_time_cycle,n_money_rate,level,cpfd_id);
                                }
                            }
                        }else if(level.equals("0")){
                            // A level-0 edit skips the range checks, and its cycle is the hidden
                            // pre-filled value, so in practice only the money rate changes.
                            update_carpark_dynamic(place_id,cd_id,n_time_cycle,n_money_rate,level,cpfd_id);
                        }
                    }
                }
            }
        });
    }

    /**
     * Shows a blocking progress dialog, sends the edited row with its cd_id through
     * ApiInterface.update_carpark_dynamic, and handles the reply in the callback. The method
     * returns as soon as the call is queued; the result only reaches the user through dialogs.
     */
    private void update_carpark_dynamic(String place_id,String cd_id, String time_cycle_level, String money_rate_level, String level, String cpfd_id) {
        // ----------------------------------------------------------------------------------------------------------------
        // แสดง loading
        SweetAlertDialog pDialog = new SweetAlertDialog(CarparkDynamic_manage.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("แก้ไขข้อมูล...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();
        // -------------------------------------------------------------------------------------------------------------------------

        RetrofitManager retrofitManager = new RetrofitManager(CarparkDynamic_manage.this);
        Retrofit retrofit = retrofitManager.getRetrofit();

        // Create call on Retrofit using ApiInterface
        ApiInterface api = retrofit.create(ApiInterface.class);
        // enqueue runs the request in the background, and Retrofit on Android delivers onResponse
        // or onFailure on the main thread, so the callbacks can build dialogs directly.
        Call<String> call = api.update_carpark_dynamic(place_id,cd_id,time_cycle_level,money_rate_level,level,cpfd_id);
        // -------------------------------------------------------------------------------------------------------------------------

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                // Stop loading
                pDialog.dismiss();

                // When the HTTP status is not successful, an error message with the status code is
                // shown and the screen stays open.
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            // Prefixing "" turns the value into text, so a numeric 1 or a string
                            // "1" in the JSON both count as success. A missing "success" or "text"
                            // key makes get throw JSONException and leads to the catch below.
                            if (("" + jsonObject.get("success")).equals("1")) {

                                SweetAlertDialog pDialog = new SweetAlertDialog(CarparkDynamic_manage.this, SweetAlertDialog.SUCCESS_TYPE);
                                pDialog.setTitleText("แจ้งให้ทราบ")
                                        .setContentText("" + jsonObject.get("text"))
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                pDialog.dismiss();
                                                // Closing the screen after a confirmed success
                                                // returns the user to the previous screen.
                                                finish();
                                            }
                                        })
                                        .setCancelable(false);
                                pDialog.show();

                            } else {
                                // แสดง alert เมื่อเกิดข้อผิดพลาด
                                SweetAlertDialog pDialog = new SweetAlertDialog(CarparkDynamic_manage.this, SweetAlertDialog.ERROR_TYPE);
                                pDialog.setTitleText("ข้อผิดพลาด")
                                        .setContentText("" + jsonObject.get("text"))
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                // A rejection reported by the server only closes the
                                                // dialog. The screen stays open with the entered
                                                // values so the user can correct them.
                                                pDialog.dismiss();
                                            }
                                        })
                                        .setCancelable(false);
                                pDialog.show();
                            }

                        } catch (JSONException e) {
                            // แสดง alert เมื่อเกิดข้อผิดพลาด
                            SweetAlertDialog pDialog = new SweetAlertDialog(CarparkDynamic_manage.this, SweetAlertDialog.ERROR_TYPE);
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
                    } else {
                        // แสดง alert เมื่อเกิดข้อผิดพลาด
                        SweetAlertDialog pDialog = new SweetAlertDialog(CarparkDynamic_manage.this, SweetAlertDialog.ERROR_TYPE);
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
                // Stop loading
                pDialog.dismiss();
                // แสดง alert เมื่อเกิดข้อผิดพลาด
                SweetAlertDialog pDialog = new SweetAlertDialog(CarparkDynamic_manage.this, SweetAlertDialog.ERROR_TYPE);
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
     * Follows the same dialog and reply handling as update_carpark_dynamic. It sends no cd_id and
     * calls ApiInterface.insert_carpark_dynamic instead.
     */
    private void insert_carpark_dynamic(String place_id, String time_cycle_level, String money_rate_level, String level, String cpfd_id) {

        // แสดง loading
        SweetAlertDialog pDialog = new SweetAlertDialog(CarparkDynamic_manage.this, SweetAlertDialog.PROGRESS_TYPE);
        // The progress title differs from the update flow so the user can tell which action is
        // running.
        pDialog.setTitleText("เพิ่มข้อมูล...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();
        // -------------------------------------------------------------------------------------------------------------------------

        RetrofitManager retrofitManager = new RetrofitManager(CarparkDynamic_manage.this);
        Retrofit retrofit = retrofitManager.getRetrofit();

        // Create call on Retrofit using ApiInterface
        ApiInterface api = retrofit.create(ApiInterface.class);
        // The argument order must match ApiInterface.insert_carpark_dynamic: place, cycle, rate,
        // level, cpfd_id.
        Call<String> call = api.insert_carpark_dynamic(place_id,time_cycle_level,money_rate_level,level,cpfd_id);
        // -------------------------------------------------------------------------------------------------------------------------

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                // Stop loading
                pDialog.dismiss();

                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            // As in the update flow, a numeric or text 1 both count as success,
                            // and a missing key ends in the JSONException branch.
                            if (("" + jsonObject.get("success")).equals("1")) {

                                SweetAlertDialog pDialog = new SweetAlertDialog(CarparkDynamic_manage.this, SweetAlertDialog.SUCCESS_TYPE);
                                pDialog.setTitleText("แจ้งให้ทราบ")
                                        .setContentText("" + jsonObject.get("text"))
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                pDialog.dismiss();
                                                // A successful insert closes the screen once the
                                                // user confirms.
                                                finish();
                                            }
                                        })
                                        .setCancelable(false);
                                pDialog.show();

                            } else {
                                // แสดง alert เมื่อเกิดข้อผิดพลาด
                                SweetAlertDialog pDialog = new SweetAlertDialog(CarparkDynamic_manage.this, SweetAlertDialog.ERROR_TYPE);
                                pDialog.setTitleText("ข้อผิดพลาด")
                                        .setContentText("" + jsonObject.get("text"))
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                // A rejected insert keeps the screen and its inputs
                                                // so the values can be changed and sent again.
                                                pDialog.dismiss();
                                            }
                                        })
                                        .setCancelable(false);
                                pDialog.show();
                            }

                        } catch (JSONException e) {
                            // แสดง alert เมื่อเกิดข้อผิดพลาด
                            SweetAlertDialog pDialog = new SweetAlertDialog(CarparkDynamic_manage.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("ข้อผิดพลาด")
                                    .setContentText("" + e)
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            pDialog.dismiss();
                                            // Unreadable JSON closes the screen after
                                            // confirmation, the same as in the update flow.
                                            finish();
                                        }
                                    })
                                    .setCancelable(false);
                            pDialog.show();
                        }
                    } else {
                        // แสดง alert เมื่อเกิดข้อผิดพลาด
                        SweetAlertDialog pDialog = new SweetAlertDialog(CarparkDynamic_manage.this, SweetAlertDialog.ERROR_TYPE);
                        pDialog.setTitleText("ข้อผิดพลาด")
                                .setContentText("Returned empty response")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        // A null body with a success status only closes the
                                        // dialog.
                                        pDialog.dismiss();
                                    }
                                })
                                .setCancelable(false);
                        pDialog.show();
                    }
                } else {
                    // A non-2xx status shows the code through show_popup, whose confirm only
                    // closes the dialog, so the screen stays open.
                    show_popup("ข้อผิดพลาด", "เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code(), SweetAlertDialog.ERROR_TYPE);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Stop loading
                pDialog.dismiss();
                // แสดง alert เมื่อเกิดข้อผิดพลาด
                SweetAlertDialog pDialog = new SweetAlertDialog(CarparkDynamic_manage.this, SweetAlertDialog.ERROR_TYPE);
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
     * Shows a generic dialog of the given SweetAlertDialog type. Its confirm only closes the
     * dialog, never the activity, and setCancelable(false) makes the user confirm it. Validation
     * errors and HTTP status errors both use it.
     */
    private void show_popup(String sub_title,String txt_text,int type_show) {
        SweetAlertDialog pDialog = new SweetAlertDialog(CarparkDynamic_manage.this, type_show);
        pDialog.setTitleText(sub_title)
                .setContentText(""+txt_text)
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        pDialog.dismiss();
                    }
                })
                .setCancelable(false);
        pDialog.show();
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }
}
