/*
 * Closes out a vehicle's entry record: it shows the stored place, slot and in time from default
 * SharedPreferences, lets the operator set an out date and time, then records the exit or hands
 * over to a fee screen. onCreate picks a layout from the carpark flags and wires the buttons; in
 * the kb layout it calls load_ui_kb, which reads the home JSON config and builds the
 * calculation-type and coupon rows through setListCalType. With fees off, confirm sends the out
 * time through update_out_datetime or writes it locally through ping_f_update_out_qr. With fees on
 * it saves the choices to preferences for the next screen.
 */
package com.quadetix.genone.pame;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.quadetix.genone.pame.adapter.CalTypeAdapter;
import com.quadetix.genone.pame.adapter.CouponAdapter;
import com.quadetix.genone.pame.camera_usb.PhotoOutUSB;
import com.quadetix.genone.pame.model.CalTypeBtnModel;
import com.quadetix.genone.pame.model.CarparkStandardCalModel;
import com.quadetix.genone.pame.model.CarparkStandardDiscountCouponModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ShowINOUT_OFFLINEActivity extends AppCompatActivity {
    String TAG                                   = "ShowINOUT_OFFLINEActivity";
    RelativeLayout btn_cancel, btn_confirm;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    Button  btn_photo_out,btn_remark_out,btn_edit_date_out,btn_edit_time_out;
    Button btn_carpark;
    TextView text_place_name,text_slot_number;
    TextView text_name_surname,text_id_number,text_birth_show,text_address,text_issue_start_show,text_issue_end_show;
    TextView text_remark_out;
    /**
     * Static, so every instance of this activity shares these two references; each onCreate
     * rebinds them to the views of its own layout.
     */
    static TextView text_in_date,text_in_time;
    String iod_id,offline_iod_id;
    /**
     * Entry date and time read from preferences in onCreate; both stay "" when the keys are
     * absent, so the in-date label then shows only its prefix.
     */
    String in_date="",in_time="";
    String in_date_str,in_datetime,place_name,slot_number;
    /**
     * Holds "0" or "1". The card-lost switch flips it and passes it to setListCalType, and the kb
     * confirm path writes it to preferences under card_lost.
     */
    String card_lost="0";
    /**
     * Holds "0" or "1" from the free-parking switch. Confirm in kb mode refuses to continue while
     * this is "0" and no cal_type has been stored.
     */
    String carpark_free_Str="0";
    /**
     * Overwritten from the first carpark_standard_config entry in load_ui_kb. "0" builds
     * hour-based coupons and "1" builds money-based coupons; any other value adds no coupons at
     * all.
     */
    String carpark_discount_coupon_type_cal="0";
    LinearLayout content_discount_coupon_on_off,content_card_lost_on_off,content_free_on_off;
    /**
     * These flags default to "1", so their sections stay visible unless the config sets "0". A
     * value other than "0" or "1" leaves the visibility the layout already gives.
     */
    String carpark_discount_coupon_on_off="1",carpark_card_lost_on_off="1",carpark_free_on_off="1";
    SwitchCompat switch_card_lost,switch_carpark_free;
    /**
     * The *_on_off values are overwritten in setListCalType from the matched config entry. Only
     * the exact value "1" adds the matching calculation button.
     */
    String sum_pay_on_off = "1", sum_pay_money = "0";
    String cal_type3_on_off = "1", cal_type3_name = "";
    String cal_type4_on_off = "1", cal_type4_name = "";
    String cal_type5_on_off = "1", cal_type5_name = "";
    /**
     * Filled by load_ui_kb, which appends to this list without clearing it first, and then handed
     * to CouponAdapter.
     */
    ArrayList<CarparkStandardDiscountCouponModel> couponList = new ArrayList<>();
    CouponAdapter adapter;
    /**
     * calTypeList and standardCal are passed into setListCalType, which clears both and refills
     * them on every call.
     */
    ArrayList<CalTypeBtnModel> calTypeList = new ArrayList<>();
    CalTypeAdapter adapterCalTypeList;
    ArrayList<CarparkStandardCalModel> standardCal = new ArrayList<>();

    TextView text_show_offline_mode;
    String ROOT_SD;

    String CARPARK_PATTERN, PATH_QUADETIX_CARPARK;
    /**
     * Item label of the chosen place, from getItemFepl. It is "" when no list matches, and it
     * appears in the error dialog when no fee config exists for the place.
     */
    String fepl_item = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CRUD_txt crudTxt = new CRUD_txt(this);
        ROOT_SD = crudTxt.getRoot_sd();


        // A layout value of 1 selects the landscape variant of the chosen layout and locks
        // landscape orientation; 0 selects the portrait variant and locks portrait.
        Resolution r = new Resolution();
        int layout = r.get_layout(this);
        r.getWidth();
        r.getHeight();

        CARPARK_PATTERN = crudTxt.read_carpark_pattern();
        PATH_QUADETIX_CARPARK  = crudTxt.getPath_Quadetix_carpark();
        CRUD_txt c_1 = new CRUD_txt(this);
        // The kb layout is used only when this file flag and CARPARK_PATTERN are both "1". The
        // same test decides whether load_ui_kb runs at the end of onCreate and which path confirm
        // takes.
        String carpark_on_off = c_1.read_carpark_on_off();
        //create kb version
        if(carpark_on_off.equals("1") && CARPARK_PATTERN.equals("1")) {
            if (layout == 1) {
                setContentView(R.layout.activity_show_in_out_data_kb_l);
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else if (layout == 0) {
                setContentView(R.layout.activity_show_in_out_data_kb);
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            // Only the kb layouts are looked up for the offline-mode label, and it is made visible
            // there.
            text_show_offline_mode = findViewById(R.id.text_show_offline_mode);
            text_show_offline_mode.setVisibility(View.VISIBLE);
        }
        else {
            if (layout == 1) {
                setContentView(R.layout.activity_show_i_n_o_u_t__o_f_f_l_i_n_e_l);
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else if (layout == 0) {
                setContentView(R.layout.activity_show_i_n_o_u_t__o_f_f_l_i_n_e);
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        prefs = PreferenceManager.getDefaultSharedPreferences(ShowINOUT_OFFLINEActivity.this);
        editor = prefs.edit();
        CRUD_txt crudtxt = new CRUD_txt(this);
        CARPARK_PATTERN = crudtxt.read_carpark_pattern();
        //remove some keys
        editor.remove("text_form_event_data").commit();
        editor.remove("fepro_id_carpark_kb").commit();
        editor.remove("fepl_id_carpark_kb").commit();

        text_in_date   = (TextView) findViewById(R.id.text_in_date);
        text_in_time   = (TextView) findViewById(R.id.text_in_time);
        text_place_name = (TextView) findViewById(R.id.text_place_name);
        text_slot_number= (TextView) findViewById(R.id.text_slot_number);

        btn_remark_out        = (Button)findViewById(R.id.btn_remark_out);

        text_remark_out = (TextView) findViewById(R.id.text_remark_out);
        //kb
        content_card_lost_on_off         = (LinearLayout) findViewById(R.id.content_card_lost_on_off);
        switch_card_lost                 = (SwitchCompat) findViewById(R.id.switch_card_lost);

        content_free_on_off              = (LinearLayout)findViewById(R.id.content_free_on_off);
        switch_carpark_free              = (SwitchCompat) findViewById(R.id.switch_carpark_free);

        content_discount_coupon_on_off   = (LinearLayout)findViewById(R.id.content_discount_coupon_on_off);

        // The remark saved by the remark dialog is restored here, so it survives leaving and
        // reopening the screen. update_out_datetime later sends the same key to the server.
        String _text_remark_out = prefs.getString("text_remark_out","");
        text_remark_out.setText(_text_remark_out);

        // iod_id is the entry's record id and offline_iod_id the id of a record created offline.
        // Confirm chooses between server and local storage depending on which of them, or
        // temp_offline_iod_id, is empty.
        iod_id           = prefs.getString("iod_id","");
        offline_iod_id   = prefs.getString("offline_iod_id","");
        String process   = prefs.getString("process","");
        Log.d(TAG,"iod_id "+iod_id);
        Log.d(TAG,"offline_iod_id "+offline_iod_id);
        Log.d(TAG,"Welcome ShowINOUT_OFFLINEActivity");
        Log.d(TAG,"process "+process);

        prefs.getString("carpark_fepro_id","");
        prefs.getString("carpark_fepl_id","");

        in_date   = prefs.getString("in_date","");
        in_time   = prefs.getString("in_time","");
        place_name= prefs.getString("place_name","");
        // slot_number defaults to "0", and that value hides the slot label. The label text is set
        // either way.
        slot_number= prefs.getString("slot_number","0");

        if(slot_number.equals("0")){
            text_slot_number.setVisibility(View.GONE);
        }
        else{
            text_slot_number.setVisibility(View.VISIBLE);
        }
        text_slot_number.setText("หมายเลข : "+slot_number);
        text_in_date.setText("วันที่เข้า : "+in_date+" "+in_time);

        btn_edit_date_out       = (Button)findViewById(R.id.btn_edit_date_out);
        btn_edit_time_out       = (Button)findViewById(R.id.btn_edit_time_out);
        prefs.getString("out_date","");
        prefs.getString("out_time","");
        // The out date and time start at the current moment. For example, 7 January 2024 at
        // 09:05:03 shows as "07-01-2567" and "09:05:03": the year is shifted by 543 into the
        // Buddhist Era for display, and every parser below subtracts 543 again.
        Calendar calendar = Calendar.getInstance();
        calendar.get(Calendar.YEAR);
        int yy_show = calendar.get(Calendar.YEAR)+543;
        int mm = calendar.get(Calendar.MONTH) + 1;
        int dd = calendar.get(Calendar.DAY_OF_MONTH);
        int h = calendar.get(Calendar.HOUR_OF_DAY);
        int m = calendar.get(Calendar.MINUTE);
        int s = calendar.get(Calendar.SECOND);

        String s1=mm<10?"0"+mm:""+mm;
        String day_st=dd<10?"0"+dd:""+dd;
        String hour_st=h<10?"0"+h:""+h;
        String minute_st=m<10?"0"+m:""+m;
        String second_st=s<10?"0"+s:""+s;
        btn_edit_date_out.setText(day_st+"-"+s1+"-"+yy_show);
        btn_edit_time_out.setText(hour_st+":"+minute_st+":"+second_st);

        btn_edit_date_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // replace removes the out-date label prefix if the text carries it, leaving
                // dd-MM-yyyy. For "05-03-2567" the split gives y 2024, m 2 (the picker expects a
                // zero-based month) and d 5, and these seed the picker.
                String _date = btn_edit_date_out.getText().toString();
                _date = _date.replace("วันที่ออก : ","");

                List<String> list    = Arrays.asList(_date.split("-"));
                int y = Integer.parseInt(list.get(2))-543;
                int m = Integer.parseInt(list.get(1))-1;
                int d = Integer.parseInt(list.get(0));
                DatePickerDialog picker = new DatePickerDialog(ShowINOUT_OFFLINEActivity.this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar, new DatePickerDialog.OnDateSetListener() {
                    public void populateSetDate(int year, int month, int day) {
                        // Day and month are zero-padded here, so 5 March 2024 reads "05-03-2567",
                        // and the split on "-" still yields three parts.
                        String monthStr = month < 10 ? "0" + month : "" + month;
                        String dayStr = day < 10 ? "0" + day : "" + day;
                        int y_to_show = year + 543;
                        btn_edit_date_out.setText(dayStr + "-" + monthStr + "-" + (y_to_show));
                    }

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // DatePickerDialog reports a zero-based month, so 1 is added before the
                        // display string is built.
                        populateSetDate(year, monthOfYear + 1, dayOfMonth);
                    }
                }, y, m, d);
                picker.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                picker.show();
            }
        });
        btn_edit_time_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the hour and minute fields seed the picker, and the seconds are ignored. A
                // pick rewrites the label with its prefix and seconds fixed at "00": picking 15:07
                // gives the prefix followed by "15:07:00". The final true argument selects 24-hour
                // mode.
                String _time = btn_edit_time_out.getText().toString();
                _time = _time.replace("เวลาออก : ","");

                List<String> list_2    = Arrays.asList(_time.split(":"));
                int h_ = Integer.parseInt(list_2.get(0));
                int m_ = Integer.parseInt(list_2.get(1));
                TimePickerDialog picker = new TimePickerDialog(ShowINOUT_OFFLINEActivity.this,android.R.style.Theme_Holo_Light_Dialog_NoActionBar,  new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker tp, int sHour, int sMinute) {
                        String sHour_zero  = sHour<10?"0"+sHour:""+sHour;
                        String sMinute_zero = sMinute<10?"0"+sMinute:""+sMinute;
                        btn_edit_time_out.setText("เวลาออก : "+sHour_zero+":"+sMinute_zero+":00");
                    }
                }, h_, m_, true);
                picker.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                picker.show();
            }
        });


        text_place_name.setText("สถานที่ : "+place_name);
        Log.d(TAG,"iod_id "+iod_id);
        Log.d(TAG,"offline_iod_id "+offline_iod_id);
        ImageView imgNavigateBefore = findViewById(R.id.img_navigate_before);
        // Both the back arrow image and the back text route to onBackPressed, so they behave
        // exactly like the system back key.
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

        btn_carpark     = (Button)findViewById(R.id.btn_carpark);
        btn_photo_out   = (Button)findViewById(R.id.btn_photo_out);


        CRUD_txt crud_txt_       = new CRUD_txt(this);
        // Both flags come from a local config file. "1" shows the button and "0" hides it; any
        // other value leaves the layout default.
        String camera_out = crud_txt_.read_camera_out();
        String out_remark_on_off = crud_txt_.read_out_remark_on_off();

        if(camera_out.equals("1")){btn_photo_out.setVisibility(View.VISIBLE);}
        else if(camera_out.equals("0")){btn_photo_out.setVisibility(View.GONE);}

        if(out_remark_on_off.equals("1")){btn_remark_out.setVisibility(View.VISIBLE);}
        else if(out_remark_on_off.equals("0")){btn_remark_out.setVisibility(View.GONE);}


        btn_photo_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = null;
                CRUD_txt crud_txt = new CRUD_txt(ShowINOUT_OFFLINEActivity.this);
                String config = crud_txt.read_home();

                try{
                    // cam_out 0 opens the built-in PhotoOut screen. cam_out 1 opens PhotoOutUSB,
                    // but only when a product name is configured, and the name and port are first
                    // stored in preferences for that screen. Any other value, or a parse error
                    // swallowed by the catch, leaves intent null.
                    JSONObject jsonObject_txt = new JSONObject(config);

                    final int cam_out                  = Integer.parseInt(jsonObject_txt.get("cam_out")+"");
                    final String cam_out_product_name  = jsonObject_txt.get("cam_out_product_name")+"";
                    final String cam_out_port          = jsonObject_txt.get("cam_out_port")+"";

                    // Records this screen's name under page_click_photo_out before any camera
                    // screen is chosen.
                    editor.remove("page_click_photo_out").commit();
                    editor.putString("page_click_photo_out","ShowINOUT_OFFLINEActivity");
                    editor.commit();


                    if(cam_out==0){
                        intent = new Intent(ShowINOUT_OFFLINEActivity.this, PhotoOut.class);
                    } else if(cam_out==1){
                        if(cam_out_product_name.equals("")){
                            Toast.makeText(ShowINOUT_OFFLINEActivity.this,"ไม่มีรายการกล้อง",Toast.LENGTH_SHORT).show();
                        }
                        else{
                            editor.putString("cam_out_product_name",cam_out_product_name);
                            editor.putString("cam_out_port",cam_out_port);
                            editor.commit();

                            intent = new Intent(ShowINOUT_OFFLINEActivity.this, PhotoOutUSB.class);
                        }
                    }


                }catch (Exception e){
                }

                // no camera screen could be chosen
                if (intent == null) {
                    return;
                }

                intent.putExtra("iod_id", iod_id);
                String out_date_text    = btn_edit_date_out.getText().toString();
                String out_time_text    = btn_edit_time_out.getText().toString();
                String out_date = out_date_text.replace("วันที่ออก : ","");
                String out_time = out_time_text.replace("เวลาออก : ","");


                // The picked date is turned back into SQL order. For "05-03-2567" and "14:30:00"
                // the result is "2024-03-05 14:30:00": the Buddhist year drops by 543, while month
                // and day keep their zero padding.
                List<String> list    = Arrays.asList(out_date.split("-"));
                int y = Integer.parseInt(list.get(2))-543;
                String m = list.get(1);
                String d = list.get(0);
                String OUT_DATE =""+y+"-"+m+"-"+d;
                String OUT_DATE_TIME_SQL = OUT_DATE+" "+out_time;

                // The out values are saved before the camera screen starts, so that screen can
                // read them. offline_iod_id is removed and then put again, so the key holds this
                // screen's current value.
                editor.putString("out_date", out_date);
                editor.putString("out_time", out_time);
                editor.putString("OUT_DATE_TIME_SQL", OUT_DATE_TIME_SQL);
                editor.putString("page_out", "ShowINOUTdataActivity");
                editor.remove("offline_iod_id");
                editor.putString("offline_iod_id", offline_iod_id);
                editor.commit();


                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        }); //end btn_photo_out
        //btn remark out
        btn_remark_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The remark dialog edits a copy of the current remark, with the cursor placed at
                // its end. Cancel only dismisses the dialog and leaves the remark unchanged.
                String remark_out = text_remark_out.getText().toString();

                final EditText editText = new EditText(ShowINOUT_OFFLINEActivity.this);
                editText.setHeight(250);

                editText.setText(remark_out);
                editText.setSelection(remark_out.length());

                final SweetAlertDialog s = new SweetAlertDialog(ShowINOUT_OFFLINEActivity.this, SweetAlertDialog.NORMAL_TYPE);


                s.setTitleText("ระบุหมายเหตุ")
                        .setConfirmText("ตกลง")
                        .setCancelText("ยกเลิก")
                        .setCustomView(editText)
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                // Confirm writes the text both to the visible label and to
                                // text_remark_out. The next onCreate and update_out_datetime both
                                // read that preference key.
                                String item = editText.getText().toString();
                                text_remark_out.setText(item);
                                editor.putString("text_remark_out",item);
                                editor.commit();
                                s.dismiss();
                            }
                        })
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                s.dismiss();
                            }
                        })
                        .show();
            }
        });
        btn_cancel  = (RelativeLayout)findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // FLAG_ACTIVITY_CLEAR_TOP brings an existing HomeActivity forward and closes the
                // activities stacked above it, this one included.
                Intent intent = new Intent(ShowINOUT_OFFLINEActivity.this, HomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
        btn_confirm = (RelativeLayout)findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CRUD_txt crud_txt2 = new CRUD_txt(ShowINOUT_OFFLINEActivity.this);
                // read_home returns the strings "error" or "not_found" instead of JSON when the
                // config cannot be read. In both cases confirm does nothing.
                String json_str = crud_txt2.read_home();
                if(json_str.equals("error")){ }
                else if(json_str.equals("not_found")){ }
                else{
                    try{
                        JSONObject jsonObject_txt = new JSONObject(json_str.toString());
                        // carpark_onoff comes from the home JSON config, which is a different
                        // source from the carpark_on_off file flag used to choose the layout.
                        String carpark_onoff = jsonObject_txt.get("carpark_onoff")+"";
                        if(carpark_onoff.equals("0")){
                            String out_date_text    = btn_edit_date_out.getText().toString();
                            String out_time_text    = btn_edit_time_out.getText().toString();
                            String out_date = out_date_text.replace("วันที่ออก : ","");
                            String out_time = out_time_text.replace("เวลาออก : ","");


                            // This is the same conversion as in the photo handler: dd-MM-yyyy in
                            // Buddhist Era becomes yyyy-MM-dd followed by the out time, and it is
                            // stored as OUT_DATE_TIME_SQL.
                            List<String> list    = Arrays.asList(out_date.split("-"));
                            int y = Integer.parseInt(list.get(2))-543;
                            String m = list.get(1);
                            String d = list.get(0);
                            String OUT_DATE =""+y+"-"+m+"-"+d;
                            String OUT_DATE_TIME_SQL = OUT_DATE+" "+out_time;

                            editor.putString("out_date", out_date);
                            editor.putString("out_time", out_time);
                            editor.putString("OUT_DATE_TIME_SQL", OUT_DATE_TIME_SQL);
                            editor.commit();
                            String out_date_time = out_date + " " + out_time;

                            // Checked in this order: a non-empty temp_offline_iod_id always goes
                            // to local storage. Otherwise an empty offline_iod_id sends iod_id to
                            // the server, and any other offline id is also stored locally.
                            String temp_offline_iod_id   = prefs.getString("temp_offline_iod_id","");

                            if(!temp_offline_iod_id.equals("")){
                                Log.d("CRUD_delete_slot", "!temp_offline_iod_id.equals()");
                                ping_f_update_out_qr(offline_iod_id,OUT_DATE_TIME_SQL);
                            }
                            else if(offline_iod_id.equals("")){
                                Log.d("CRUD_delete_slot", "offline_iod_id.equals()");
                                update_out_datetime(iod_id,OUT_DATE_TIME_SQL);
                            }
                            else{
                                Log.d("CRUD_delete_slot", "else{}");
                                ping_f_update_out_qr(offline_iod_id,OUT_DATE_TIME_SQL);
                            }
                        }
                        else{
                            String out_date_text    = btn_edit_date_out.getText().toString();
                            String out_time_text    = btn_edit_time_out.getText().toString();
                            String out_date = out_date_text.replace("วันที่ออก : ","");
                            String out_time = out_time_text.replace("เวลาออก : ","");


                            List<String> list    = Arrays.asList(out_date.split("-"));
                            int y = Integer.parseInt(list.get(2))-543;
                            String m = list.get(1);
                            String d = list.get(0);
                            String OUT_DATE =""+y+"-"+m+"-"+d;
                            String OUT_DATE_TIME_SQL = OUT_DATE+" "+out_time;


                            editor.putString("out_date", out_date);
                            editor.putString("out_time", out_time);
                            editor.putString("OUT_DATE_TIME_SQL", OUT_DATE_TIME_SQL);
                            editor.putString("page_out", "ShowINOUT_OFFLINEActivity");
                            editor.commit();

                            CRUD_txt c_1 = new CRUD_txt(ShowINOUT_OFFLINEActivity.this);
                            String carpark_on_off = c_1.read_carpark_on_off();
                            // The kb path saves the switch states and the coupon calculation type
                            // before moving to the Carpark screen.
                            if(carpark_on_off.equals("1") && CARPARK_PATTERN.equals("1")) {
                                //click_to_carpark: save the carpark keys here
                                String TAG = "click_to_carpark";

                                // The fields are written first, then read back into locals that
                                // shadow the fields and TAG. Apart from cal_type, the locals are
                                // only logged, so they reflect the switches at the moment of the
                                // click.
                                editor.putString("carpark_discount_coupon_type_cal", carpark_discount_coupon_type_cal).commit();
                                editor.putString("card_lost", card_lost).commit();
                                editor.putString("carpark_free", carpark_free_Str).commit();

                                String cal_type         = prefs.getString("cal_type","");
                                String card_lost        = prefs.getString("card_lost","");
                                String carpark_free     = prefs.getString("carpark_free","");
                                String carpark_discount_coupon_type_cal  = prefs.getString("carpark_discount_coupon_type_cal","");
                                String coupon_hour      = prefs.getString("coupon_hour","0");
                                String coupon_money     = prefs.getString("coupon_money","0");

                                Log.d(TAG, "cal_type = " + cal_type);
                                Log.d(TAG, "card_lost = " + card_lost);
                                Log.d(TAG, "carpark_free = " + carpark_free);
                                Log.d(TAG, "carpark_discount_coupon_type_cal = " + carpark_discount_coupon_type_cal);
                                Log.d(TAG, "coupon_hour = " + coupon_hour);
                                Log.d(TAG, "coupon_money = " + coupon_money);

                                // A calculation type is required unless free parking is on. With
                                // card lost on, setListCalType has already stored cal_type "2", so
                                // this check passes.
                                if (cal_type.equals("") && carpark_free_Str.equals("0")) {
                                    final SweetAlertDialog pDialog = new SweetAlertDialog(ShowINOUT_OFFLINEActivity.this, SweetAlertDialog.ERROR_TYPE);
                                    pDialog.setTitleText("ข้อผิดพลาด")
                                            .setContentText("กรุณาเลือกวิธีคิดเงิน")
                                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetAlertDialog sDialog) {
                                                    pDialog.dismiss();
                                                }
                                            })
                                            .setCancelable(false);
                                    pDialog.show();
                                } else {
                                    Intent intent = new Intent(ShowINOUT_OFFLINEActivity.this, Carpark.class);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                }

                            } //end if carpark_on_off
                            else{
                                // Outside kb mode the fee step opens Carpark_load_profile_cal,
                                // which reads the out values saved just above.
                                Intent intent = new Intent(ShowINOUT_OFFLINEActivity.this, Carpark_load_profile_cal.class);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                            }
                        }
                    }catch (JSONException e){
                        Log.d(TAG, ""+e);
                    }
                }

            }
        });


        //check btn_carpark
        CRUD_txt c = new CRUD_txt(this);

        // The home config decides, once in onCreate, whether the out time can be edited and
        // whether the carpark button is shown.
        String config = c.read_home();
        if(config.equals("error")){

        }
        else if(config.equals("not_found")){

        }
        else{
            try{
                JSONObject jsonObject_txt = new JSONObject(config);
                String carpark_onoff = jsonObject_txt.get("carpark_onoff")+"";

                // With fees off, the operator may edit the out date and time. Otherwise both stay
                // locked at the moment the screen opened, and the carpark button opens the fee
                // screen.
                if(carpark_onoff.equals("0")){
                    btn_edit_date_out.setEnabled(true);
                    btn_edit_time_out.setEnabled(true);
                    btn_carpark.setVisibility(View.GONE);
                }
                else{
                    btn_edit_date_out.setEnabled(false);
                    btn_edit_time_out.setEnabled(false);
                    btn_carpark.setVisibility(View.VISIBLE);
                    btn_carpark.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The carpark button saves the same out values as confirm and sets
                            // page_out to this screen before opening Carpark_load_profile_cal.
                            String out_date_text    = btn_edit_date_out.getText().toString();
                            String out_time_text    = btn_edit_time_out.getText().toString();
                            String out_date = out_date_text.replace("วันที่ออก : ","");
                            String out_time = out_time_text.replace("เวลาออก : ","");

                            List<String> list    = Arrays.asList(out_date.split("-"));
                            int y = Integer.parseInt(list.get(2))-543;
                            String m = list.get(1);
                            String d = list.get(0);
                            String OUT_DATE =""+y+"-"+m+"-"+d;
                            String OUT_DATE_TIME_SQL = OUT_DATE+" "+out_time;

                            editor.putString("out_date", out_date);
                            editor.putString("out_time", out_time);
                            editor.putString("OUT_DATE_TIME_SQL", OUT_DATE_TIME_SQL);
                            editor.putString("page_out", "ShowINOUT_OFFLINEActivity");
                            editor.commit();

                            Intent intent = new Intent(ShowINOUT_OFFLINEActivity.this, Carpark_load_profile_cal.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        }
                    });
                }
            }catch (Exception e){
                Log.d(TAG,"e "+e.toString());
            }
        }

        // kb mode needs both carpark_fepro_id and carpark_fepl_id. If either is empty, a dialog
        // that cannot be cancelled is shown, and confirming it finishes the activity without
        // building the kb rows.
        if(carpark_on_off.equals("1") && CARPARK_PATTERN.equals("1")) {
            String fepro_id = prefs.getString("carpark_fepro_id", "");
            String fepl_id = prefs.getString("carpark_fepl_id", "");
            if (!fepro_id.equals("") && !fepl_id.equals("")) {
                load_ui_kb(fepro_id, fepl_id);
            } else {
                final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
                pDialog.setTitleText("ข้อผิดพลาด")
                        .setContentText("fepro_id หรือ fepl_id มีค่าว่าง\n")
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
        }//from carpark_on_off
    }



    /**
     * Builds the kb controls for one place identified by fepro_id and fepl_id: it clears earlier
     * fee choices, applies the config flags, builds the calculation buttons, wires both switches
     * and fills the coupon row.
     */
    public void load_ui_kb(final String fepro_id, final String fepl_id){
        // getItemFepl runs first because setListCalType puts fepl_item into its error message when
        // no fee config matches the place.
        fepl_item = getItemFepl(fepro_id,fepl_id);
        // The fee choices stored by a previous visit are removed in one batch and committed, so
        // this screen starts with no cal_type and no coupon.
        editor.remove("cal_type");
        editor.remove("card_lost");
        editor.remove("carpark_free");
        editor.remove("carpark_discount_coupon_type_cal");
        editor.remove("coupon_hour");
        editor.remove("coupon_money");
        editor.remove("carpark_discount_coupon_on_off");
        editor.remove("text_condition");
        editor.commit();
        // This runs after onCreate has set the visibility of both buttons, so in kb mode it hides
        // them regardless of the config.
        btn_carpark.setVisibility(View.GONE);
        btn_photo_out.setVisibility(View.GONE);


        CRUD_txt c = new CRUD_txt(this);
        c.read_carpark_standard_cal();
        c.read_carpark_standard_config();
        c.read_carpark_standard_discount_coupon();


        try{
            // All three arrays must exist in the home config. If any is missing, the flags,
            // switches and coupons are all skipped by the catch, but the coupon RecyclerView is
            // still set up with whatever couponList holds.
            JSONObject jsonObject_txt                = new JSONObject(c.read_home());
            final JSONArray result_coupon            = jsonObject_txt.getJSONArray("carpark_standard_discount_coupon");
            JSONArray result_carpark_standard_config = jsonObject_txt.getJSONArray("carpark_standard_config");
            final JSONArray result_carpark_standard_cal = jsonObject_txt.getJSONArray("carpark_standard_cal");


            // Only the first config entry is used. An empty array keeps the field defaults: "0"
            // for the coupon type and "1" for every section flag.
            if(result_carpark_standard_config.length()>0){
                carpark_discount_coupon_type_cal   = ""+result_carpark_standard_config.getJSONObject(0).getString("carpark_discount_coupon_type_cal");
                carpark_discount_coupon_on_off     = ""+result_carpark_standard_config.getJSONObject(0).getString("carpark_discount_coupon_on_off");
                carpark_card_lost_on_off           = ""+result_carpark_standard_config.getJSONObject(0).getString("carpark_card_lost_on_off");
                carpark_free_on_off                = ""+result_carpark_standard_config.getJSONObject(0).getString("carpark_free_on_off");
            }

            // The first build uses the card_lost field, which starts at "0", so the full button
            // set appears.
            setListCalType(fepro_id, fepl_id, calTypeList, standardCal, result_carpark_standard_cal, card_lost);


            //for Card Lost
            switch_card_lost.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // cal_type is cleared first so that a choice made from the previous button set
                    // does not remain. When the switch is turned on, setListCalType stores "2"
                    // again.
                    editor.remove("cal_type").commit();
                    if (switch_card_lost.isChecked()) {
                        card_lost = "1";
                        setListCalType(fepro_id, fepl_id, calTypeList, standardCal, result_carpark_standard_cal, card_lost);
                    } else {
                        card_lost = "0";
                        setListCalType(fepro_id, fepl_id, calTypeList, standardCal, result_carpark_standard_cal, card_lost);
                    }
                }
            });

            //for free carpark
            switch_carpark_free.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The free-parking switch only updates the field. The value reaches
                    // preferences when confirm is pressed in kb mode.
                    if (switch_carpark_free.isChecked()) {
                        carpark_free_Str = "1";
                    } else {
                        carpark_free_Str = "0";
                    }
                }
            });


            if(carpark_card_lost_on_off.equals("1")){
                content_card_lost_on_off.setVisibility(View.VISIBLE);
            }
            else if(carpark_card_lost_on_off.equals("0")){
                content_card_lost_on_off.setVisibility(View.GONE);
            }
            if(carpark_free_on_off.equals("1")){
                content_free_on_off.setVisibility(View.VISIBLE);
            }
            else if(carpark_free_on_off.equals("0")){
                content_free_on_off.setVisibility(View.GONE);
            }

            if(carpark_discount_coupon_on_off.equals("1")){
                content_discount_coupon_on_off.setVisibility(View.VISIBLE);
            }
            else if(carpark_discount_coupon_on_off.equals("0")){
                content_discount_coupon_on_off.setVisibility(View.GONE);
            }

            int i;


            // Each coupon becomes one model. With type "0", an entry with csdch_id "7", name "A",
            // time "2" and order_show "1" gives ("7", "A", "2", "0", "1"); with type "1", the id
            // comes from csdcm_id, time is "0" and money is taken from the entry.
            for(i=0;i<result_coupon.length();i++){

                if(carpark_discount_coupon_type_cal.equals("0")) {
                    couponList.add(new CarparkStandardDiscountCouponModel(""+result_coupon.getJSONObject(i).getString("csdch_id"),
                            ""+result_coupon.getJSONObject(i).getString("name"),
                            ""+result_coupon.getJSONObject(i).getString("time"),
                            "0",
                            ""+result_coupon.getJSONObject(i).getString("order_show")));
                }
                else if(carpark_discount_coupon_type_cal.equals("1")) {
                    couponList.add(new CarparkStandardDiscountCouponModel(""+result_coupon.getJSONObject(i).getString("csdcm_id"),
                            ""+result_coupon.getJSONObject(i).getString("name"),
                            "0",
                            ""+result_coupon.getJSONObject(i).getString("money"),
                            ""+result_coupon.getJSONObject(i).getString("order_show")));
                }
            }

        }catch (Exception e){
            Log.d("ShowInOutData_kb",""+e);
        }

        // The coupon buttons scroll horizontally in one row, with their order given by couponList.
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.coupon_btn_view);
        RecyclerView.LayoutManager horizontalLayoutManagaer = new LinearLayoutManager(ShowINOUT_OFFLINEActivity.this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(horizontalLayoutManagaer);
        adapter = new CouponAdapter(this, couponList);
        recyclerView.setAdapter(adapter);

    }

    /**
     * Rebuilds the calculation-type buttons for one place. It keeps the fee config entries whose
     * fepro_id and fepl_id match, then adds buttons according to card_lost and the matched entry's
     * flags, and installs a new CalTypeAdapter each time.
     */
    private void setListCalType(String fepro_id, String fepl_id, ArrayList<CalTypeBtnModel> calTypeList
            , ArrayList<CarparkStandardCalModel> standardCal, JSONArray result_carpark_standard_cal
            , String card_lost)
    {
        int i;
        int index_found = 0;
        try {

            // Both lists are cleared at the start, so repeated calls from the card-lost switch
            // never add duplicate buttons.
            standardCal.clear();

            calTypeList.clear();
            for (i = 0; i < result_carpark_standard_cal.length(); i++) {
                String _fepro_id = ""+result_carpark_standard_cal.getJSONObject(i).getString("fepro_id");
                String _fepl_id  = ""+result_carpark_standard_cal.getJSONObject(i).getString("fepl_id");
                Log.d("JJJJJ","fepl_id, _fepl_id = "+ fepl_id+", "+_fepl_id);
                // The place ids are saved to the preferences for the kb path. index_found ends at
                // the last matching entry, and that entry alone supplies every button below.
                if (_fepro_id.equals(fepro_id) && _fepl_id.equals(fepl_id)) {

                    editor.putString("fepro_id_carpark_kb", _fepro_id);
                    editor.putString("fepl_id_carpark_kb", _fepl_id);
                    editor.commit();
                    index_found = i;
                    standardCal.add(new CarparkStandardCalModel(""+result_carpark_standard_cal.getJSONObject(i).getString("csc_id"),
                            ""+result_carpark_standard_cal.getJSONObject(i).getString("fepro_id"),
                            ""+result_carpark_standard_cal.getJSONObject(i).getString("fepl_id"),
                            ""+result_carpark_standard_cal.getJSONObject(i).getString("item"),
                            ""+result_carpark_standard_cal.getJSONObject(i).getString("cal_type"),
                            ""+result_carpark_standard_cal.getJSONObject(i).getString("sum_pay_on_off"),
                            ""+result_carpark_standard_cal.getJSONObject(i).getString("sum_pay_money"),
                            ""+result_carpark_standard_cal.getJSONObject(i).getString("sum_pay_type"),
                            ""+result_carpark_standard_cal.getJSONObject(i).getString("cal_type3_on_off"),
                            ""+result_carpark_standard_cal.getJSONObject(i).getString("cal_type3_name"),
                            ""+result_carpark_standard_cal.getJSONObject(i).getString("cal_type4_on_off"),
                            ""+result_carpark_standard_cal.getJSONObject(i).getString("cal_type4_name"),
                            ""+result_carpark_standard_cal.getJSONObject(i).getString("cal_type5_on_off"),
                            ""+result_carpark_standard_cal.getJSONObject(i).getString("cal_type5_name"),
                            ""+result_carpark_standard_cal.getJSONObject(i).getString("hour1"),
                            ""+result_carpark_standard_cal.getJSONObject(i).getString("hour2"),
                            ""+result_carpark_standard_cal.getJSONObject(i).getString("hour3"),
                            ""+result_carpark_standard_cal.getJSONObject(i).getString("hour4"),
                            ""+result_carpark_standard_cal.getJSONObject(i).getString("hour5"),
                            ""+result_carpark_standard_cal.getJSONObject(i).getString("hour6"),
                            ""+result_carpark_standard_cal.getJSONObject(i).getString("hour7"),
                            ""+result_carpark_standard_cal.getJSONObject(i).getString("hour8"),
                            ""+result_carpark_standard_cal.getJSONObject(i).getString("hour9"),
                            ""+result_carpark_standard_cal.getJSONObject(i).getString("hour10"),
                            ""+result_carpark_standard_cal.getJSONObject(i).getString("hour11"),
                            ""+result_carpark_standard_cal.getJSONObject(i).getString("hour12"),
                            ""+result_carpark_standard_cal.getJSONObject(i).getString("hour13"),
                            ""+result_carpark_standard_cal.getJSONObject(i).getString("hour14"),
                            ""+result_carpark_standard_cal.getJSONObject(i).getString("hour15"),
                            ""+result_carpark_standard_cal.getJSONObject(i).getString("hour16"),
                            ""+result_carpark_standard_cal.getJSONObject(i).getString("hour17"),
                            ""+result_carpark_standard_cal.getJSONObject(i).getString("hour18"),
                            ""+result_carpark_standard_cal.getJSONObject(i).getString("hour19"),
                            ""+result_carpark_standard_cal.getJSONObject(i).getString("hour20"),
                            ""+result_carpark_standard_cal.getJSONObject(i).getString("hour21"),
                            ""+result_carpark_standard_cal.getJSONObject(i).getString("hour22"),
                            ""+result_carpark_standard_cal.getJSONObject(i).getString("hour23"),
                            ""+result_carpark_standard_cal.getJSONObject(i).getString("hour24"),
                            ""+result_carpark_standard_cal.getJSONObject(i).getString("hour25"),
                            ""+result_carpark_standard_cal.getJSONObject(i).getString("hour25_on_off"),
                            "" + result_carpark_standard_cal.getJSONObject(i).getString("delay_hour1"),
                            "" + result_carpark_standard_cal.getJSONObject(i).getString("delay_hour2"),
                            "" + result_carpark_standard_cal.getJSONObject(i).getString("delay_hour3"),
                            "" + result_carpark_standard_cal.getJSONObject(i).getString("delay_hour4"),
                            "" + result_carpark_standard_cal.getJSONObject(i).getString("delay_hour5"),
                            "" + result_carpark_standard_cal.getJSONObject(i).getString("delay_hour6"),
                            "" + result_carpark_standard_cal.getJSONObject(i).getString("delay_hour7"),
                            "" + result_carpark_standard_cal.getJSONObject(i).getString("delay_hour8"),
                            "" + result_carpark_standard_cal.getJSONObject(i).getString("delay_hour9"),
                            "" + result_carpark_standard_cal.getJSONObject(i).getString("delay_hour10"),
                            "" + result_carpark_standard_cal.getJSONObject(i).getString("delay_hour11"),
                            "" + result_carpark_standard_cal.getJSONObject(i).getString("delay_hour12"),
                            "" + result_carpark_standard_cal.getJSONObject(i).getString("delay_hour13"),
                            "" + result_carpark_standard_cal.getJSONObject(i).getString("delay_hour14"),
                            "" + result_carpark_standard_cal.getJSONObject(i).getString("delay_hour15"),
                            "" + result_carpark_standard_cal.getJSONObject(i).getString("delay_hour16"),
                            "" + result_carpark_standard_cal.getJSONObject(i).getString("delay_hour17"),
                            "" + result_carpark_standard_cal.getJSONObject(i).getString("delay_hour18"),
                            "" + result_carpark_standard_cal.getJSONObject(i).getString("delay_hour19"),
                            "" + result_carpark_standard_cal.getJSONObject(i).getString("delay_hour20"),
                            "" + result_carpark_standard_cal.getJSONObject(i).getString("delay_hour21"),
                            "" + result_carpark_standard_cal.getJSONObject(i).getString("delay_hour22"),
                            "" + result_carpark_standard_cal.getJSONObject(i).getString("delay_hour23"),
                            "" + result_carpark_standard_cal.getJSONObject(i).getString("delay_hour24"),
                            "" + result_carpark_standard_cal.getJSONObject(i).getString("delay_hour25")));
                }

            }

            // If no entry matches, the dialog that cannot be cancelled finishes the activity when
            // confirmed. The return skips the button row, so the row keeps no buttons from the
            // cleared list.
            if(standardCal.size()>0){
            }
            else{
                final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
                pDialog.setTitleText("ข้อผิดพลาด")
                        .setContentText("กรุณาตั้งค่าคำนวณค่าจอดรถ\n"+fepl_item+"\n")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                finish();
                                pDialog.dismiss();
                            }
                        })
                        .setCancelable(false);
                pDialog.show();
                return;
            }

            // With card lost on, only type "2" is offered, and it is stored at once as cal_type
            // with its text_condition. Otherwise types "1" and "2" always appear, followed by "0",
            // "3", "4" and "5" when their flags are "1". For example, flags of sum 1, type3 0 and
            // type4 1 give buttons 1, 2, 0 and 4.
            if (card_lost.equals("1")) {
                calTypeList.add(new CalTypeBtnModel(
                        "" + result_carpark_standard_cal.getJSONObject(index_found).getString("csc_id"),
                        "ไม่มีตราประทับ",
                        "2",
                        ""+result_carpark_standard_cal.getJSONObject(index_found).getString("sum_pay_type")
                ));
                editor.putString("text_condition", "ไม่มีตราประทับ");
                editor.putString("cal_type", "2");
                editor.commit();

            } else {
                calTypeList.add(new CalTypeBtnModel(
                        ""+result_carpark_standard_cal.getJSONObject(index_found).getString("csc_id"),
                        "มีตราประทับ",
                        "1",
                        ""+result_carpark_standard_cal.getJSONObject(index_found).getString("sum_pay_type")
                ));
                calTypeList.add(new CalTypeBtnModel(
                        ""+result_carpark_standard_cal.getJSONObject(index_found).getString("csc_id"),
                        "ไม่มีตราประทับ",
                        "2",
                        ""+result_carpark_standard_cal.getJSONObject(index_found).getString("sum_pay_type")
                ));

                sum_pay_on_off    = ""+result_carpark_standard_cal.getJSONObject(index_found).getString("sum_pay_on_off");
                if (sum_pay_on_off.equals("1")) {
                    calTypeList.add(new CalTypeBtnModel(
                            ""+result_carpark_standard_cal.getJSONObject(index_found).getString("csc_id"),
                            "เหมาจ่าย",
                            "0",
                            ""+result_carpark_standard_cal.getJSONObject(index_found).getString("sum_pay_type")
                    ));
                }

                cal_type3_on_off    = ""+result_carpark_standard_cal.getJSONObject(index_found).getString("cal_type3_on_off");
                if (cal_type3_on_off.equals("1")) {
                    calTypeList.add(new CalTypeBtnModel(
                            ""+result_carpark_standard_cal.getJSONObject(index_found).getString("csc_id"),
                            ""+result_carpark_standard_cal.getJSONObject(index_found).getString("cal_type3_name"),
                            "3",
                            ""+result_carpark_standard_cal.getJSONObject(index_found).getString("sum_pay_type")
                    ));
                }

                cal_type4_on_off    = ""+result_carpark_standard_cal.getJSONObject(index_found).getString("cal_type4_on_off");
                if (cal_type4_on_off.equals("1")) {
                    calTypeList.add(new CalTypeBtnModel(
                            ""+result_carpark_standard_cal.getJSONObject(index_found).getString("csc_id"),
                            ""+result_carpark_standard_cal.getJSONObject(index_found).getString("cal_type4_name"),
                            "4",
                            ""+result_carpark_standard_cal.getJSONObject(index_found).getString("sum_pay_type")
                    ));
                }

                cal_type5_on_off    = ""+result_carpark_standard_cal.getJSONObject(index_found).getString("cal_type5_on_off");
                if (cal_type5_on_off.equals("1")) {
                    calTypeList.add(new CalTypeBtnModel(
                            ""+result_carpark_standard_cal.getJSONObject(index_found).getString("csc_id"),
                            ""+result_carpark_standard_cal.getJSONObject(index_found).getString("cal_type5_name"),
                            "5",
                            ""+result_carpark_standard_cal.getJSONObject(index_found).getString("sum_pay_type")
                    ));
                }
            }

            // The adapter also receives card_lost, so it is recreated with the current switch
            // state each time.
            RecyclerView recyclerViewCalTypeList = (RecyclerView) findViewById(R.id.cal_type_btn_view);
            RecyclerView.LayoutManager horizontalLayoutManagerCalTypeList = new LinearLayoutManager(ShowINOUT_OFFLINEActivity.this, LinearLayoutManager.HORIZONTAL, false);
            recyclerViewCalTypeList.setLayoutManager(horizontalLayoutManagerCalTypeList);
            adapterCalTypeList = new CalTypeAdapter(ShowINOUT_OFFLINEActivity.this, calTypeList, card_lost);
            recyclerViewCalTypeList.setAdapter(adapterCalTypeList);
        }catch (Exception e){

        }
    }

    /**
     * Records the exit locally instead of on the server: the out file is written with the given
     * time, the stored slot is deleted, and BACK_TO_HOME is called.
     */
    private void ping_f_update_out_qr(String offline_iod_id, String OUT_DATE_TIME){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date_out= new Date();
        sdf.format(date_out);
        Log.d(TAG, "สร้างไฟล์ out txt");
        CRUD_txt c = new CRUD_txt(this);
        // The slot number is read from preferences, with "" as the default, after the out file has
        // been written. The same number is then passed to both delete calls.
        c.create_out_txt(OUT_DATE_TIME);

        String slot_number = prefs.getString("slot_number","");
        c.delete_slot_from_txt(""+slot_number);
        c.delete_slot_from_dir(""+slot_number);


        //back to home
        c.BACK_TO_HOME();

    }

    /**
     * Sends the out time to the server together with iod_id, status, place_id and the saved
     * remark. A success response goes home, any other response shows an error, and a network
     * failure falls back to the local record.
     */
    private void update_out_datetime(final String iod_id, final String OUT_DATE_TIME){
        // status and place_id default to "" when absent and are sent as they are.
        String _text_remark_out = prefs.getString("text_remark_out","");
        String status = prefs.getString("status","");
        String place_id = prefs.getString("place_id","");

        Log.d("status_place_id", "status "+ status+", place_id "+place_id);
        // The progress dialog cannot be cancelled. It is dismissed at the start of both onResponse
        // and onFailure, so it stays up until the call ends.
        final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("กำลังบันทึก...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();

        RetrofitManager retrofitManager   = new RetrofitManager(this);
        Retrofit retrofit  = retrofitManager.getRetrofit();
        ApiInterface api      = retrofit.create(ApiInterface.class);


        // enqueue runs the request in the background. On Android, Retrofit delivers the callbacks
        // on the main thread, which lets them touch views and start activities.
        Call<String> call = api.update_out_datetime(iod_id,
                OUT_DATE_TIME,
                status,
                place_id,
                _text_remark_out);

        // 3. คิวรี่ เพื่อส่ง Parameters ไปยัง web api
        call.enqueue(new Callback<String>() {

            // 4. เช็คผลลัพธ์ว่าอะไร
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                pDialog.dismiss();

                // 4.1 ถ้า Attempt เข้าถึง web api สำเร็จ
                if(response.isSuccessful()) {
                    if(response.body() != null){
                        try {
                            // 4.1.1 ดึงเนื้อหาของ JSON Response
                            JSONObject jsonObject = new JSONObject(response.body());

                            // The check passes only when success parses as the integer 1. A string
                            // "1" or any other value shows the retry dialog instead.
                            if(jsonObject.get("success").equals(1)) {
                                Intent intent = new Intent(ShowINOUT_OFFLINEActivity.this, HomeActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                finish();
                            }
                            else {
                                // This dialog shadows the progress dialog of the same name, so
                                // dismissing it leaves the progress dialog alone; that one was
                                // already dismissed above.
                                final SweetAlertDialog pDialog = new SweetAlertDialog(ShowINOUT_OFFLINEActivity.this, SweetAlertDialog.ERROR_TYPE);
                                pDialog.setTitleText("ข้อผิดพลาด")
                                        .setContentText("โปรดลองอีกครั้ง")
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
                        //กรณีที่เหตุขัดข้อง Exception อะไรบางอย่าง
                        catch (JSONException err){
                            final SweetAlertDialog pDialog = new SweetAlertDialog(ShowINOUT_OFFLINEActivity.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("ข้อผิดพลาด")
                                    .setContentText(err+"")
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
                    else{
                        // A successful HTTP status with a null body is treated as an error, not as
                        // success.
                        final SweetAlertDialog pDialog = new SweetAlertDialog(ShowINOUT_OFFLINEActivity.this, SweetAlertDialog.ERROR_TYPE);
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
                    // A non-2xx status shows the HTTP code, and the record stays open so the
                    // operator can confirm again.
                    final SweetAlertDialog pDialog = new SweetAlertDialog(ShowINOUT_OFFLINEActivity.this, SweetAlertDialog.ERROR_TYPE);
                    pDialog.setTitleText("ข้อผิดพลาด")
                            .setContentText("เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code())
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

            // 4.2 ถ้า Attempt เข้าถึง web api ไม่สำเร็จ
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // On network failure the exit is stored locally with the same steps as
                // ping_f_update_out_qr, so the screen still closes the record and returns home.
                pDialog.dismiss();

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date_out= new Date();
                sdf.format(date_out);
                Log.d(TAG, "สร้างไฟล์ out txt");
                CRUD_txt c = new CRUD_txt(ShowINOUT_OFFLINEActivity.this);
                c.create_out_txt(OUT_DATE_TIME);

                String slot_number = prefs.getString("slot_number","");
                c.delete_slot_from_txt(""+slot_number);

                c.delete_slot_from_dir(""+slot_number);

                //back to home
                c.BACK_TO_HOME();



            }
        }); //end queue
    }

    /**
     * Looks up the item label for a place in four place lists of the home config and returns ""
     * when none matches.
     */
    private String getItemFepl(String _fepro_id, String _fepl_id){
        String ItemFepl      = "";
        String item       = "";
        try{
            CRUD_txt c = new CRUD_txt(this);
            String config = c.read_home();
            JSONObject jsonFormObject     = new JSONObject(config);

            //get all json array
            jsonFormObject.getJSONArray("form_event_place");
            // All five arrays, including the one read above and never used, must be present; a
            // missing array throws before any scanning starts.
            JSONArray list_type4Array     = jsonFormObject.getJSONArray("form_event_place_list_type4");
            JSONArray list_type2Array     = jsonFormObject.getJSONArray("form_event_place_list_type2");
            JSONArray list_type5Array     = jsonFormObject.getJSONArray("form_event_place_list_type5");
            JSONArray list_type9Array     = jsonFormObject.getJSONArray("form_event_place_list_type9");



            // The lists are scanned in the order type4, type2, type5, type9 without stopping at a
            // match. The last match found wins, so a match in type9 replaces one found in type4.
            for(int h=0;h<list_type4Array.length();h++){
                String fepro_id   = list_type4Array.getJSONObject(h).getString("fepro_id");
                String fepl_id    = list_type4Array.getJSONObject(h).getString("fepl_id");

                if(_fepro_id.equals(fepro_id) && _fepl_id.equals(fepl_id)) {
                    item              = list_type4Array.getJSONObject(h).getString("item");
                    ItemFepl              = item;
                }
            }


            for(int i=0;i<list_type2Array.length();i++){
                String fepro_id   = list_type2Array.getJSONObject(i).getString("fepro_id");
                String fepl_id    = list_type2Array.getJSONObject(i).getString("fepl_id");

                if(_fepro_id.equals(fepro_id) && _fepl_id.equals(fepl_id)) {
                    item              = list_type2Array.getJSONObject(i).getString("item");
                    ItemFepl              = item;
                }
            }


            for(int i=0;i<list_type5Array.length();i++){
                String fepro_id   = list_type5Array.getJSONObject(i).getString("fepro_id");
                String fepl_id    = list_type5Array.getJSONObject(i).getString("fepl_id");

                if(_fepro_id.equals(fepro_id) && _fepl_id.equals(fepl_id)) {
                    item              = list_type5Array.getJSONObject(i).getString("item");
                    ItemFepl              = item;
                }
            }


            for(int i=0;i<list_type9Array.length();i++){
                String fepro_id   = list_type9Array.getJSONObject(i).getString("fepro_id");
                String fepl_id    = list_type9Array.getJSONObject(i).getString("fepl_id");

                if(_fepro_id.equals(fepro_id) && _fepl_id.equals(fepl_id)) {
                    item              = list_type9Array.getJSONObject(i).getString("item");
                    ItemFepl              = item;
                }
            }


        }catch (JSONException e){
            // A JSONException ends the scan early, and the method returns whatever label had been
            // found up to that point.
            Log.d(TAG, ""+e);
        }
        // The result is "" when no list holds the pair or the config cannot be parsed.
        return ItemFepl;
    }

}
