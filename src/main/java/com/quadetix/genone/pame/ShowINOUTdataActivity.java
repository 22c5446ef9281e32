/*
 * Shows one parking or entry record just before the vehicle checks out, then saves its out time.
 * The record comes from the server, the local home config or a per-slot form file, depending on
 * slot_type, offline_mode and a ping result. Each loading path stores a mode in flow_click, and
 * the confirm handler uses it to choose between a server update and a local pending-out file that
 * also deletes the slot. When the built-in fee calculator is switched on, confirm sends the user
 * to the fee screens instead. State passes through the default SharedPreferences, and all view and
 * listener setup happens in onResume, which must run before any other method here.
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

import androidx.annotation.NonNull;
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
import com.quadetix.genone.pame.model.Carpark_discountModel;
import com.quadetix.genone.pame.model.Carpark_dynamic_model;
import com.quadetix.genone.pame.model.Carpark_freeModel;
import com.quadetix.genone.pame.model.Carpark_staticModel;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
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

/**
 * Activity whose views, listeners and prefs handles are all rebuilt in each onResume. Several
 * helpers later replace listeners set there, so the confirm button's behaviour depends on which
 * load path finished last.
 */
public class ShowINOUTdataActivity extends AppCompatActivity {

    /**
     * Read from CRUD_txt in onCreate and again in onResume. The kb layouts and the built-in
     * calculator path are used only when this is "1" and read_carpark_on_off() is also "1".
     */
    String CARPARK_PATTERN = "0";
    /**
     * ROOT_SD is the base for the slot form file path built in onResume. The other path is read in
     * onCreate but not used by the methods shown.
     */
    String ROOT_SD = "", PATH_QUADETIX_CARPARK = "";
    /**
     * Assigned only in onResume. onBackPressed, every loader and every click handler reads through
     * this field.
     */
    SharedPreferences prefs;
    /**
     * One shared editor. Values put through it are written at its next commit, even a commit made
     * by a different method.
     */
    SharedPreferences.Editor editor;
    /**
     * Static, so every instance of this activity shares the view. The instance that ran onResume
     * last holds it, and setUI writes the entry date into it.
     */
    static TextView text_in_date;
    /**
     * Looked up in onResume and written only by setUI, which puts the entry time here on its own.
     * The other loaders put date and time together into text_in_date.
     */
    static TextView text_in_time;
    TextView text_place_name;
    TextView text_slot_number;
    TextView text_remark_out;
    TextView text_form_event_data;
    TextView text_show_offline_mode;
    ImageView image_card;
    RelativeLayout btn_cancel, btn_confirm;
    Button btn_carpark, btn_photo_out, btn_edit_date_out, btn_edit_time_out, btn_remark_out;

    /**
     * Record id copied from prefs in onResume and read again from prefs by the confirm handler
     * before it is sent to the update calls.
     */
    String iod_id;
    private String from_home_page;

    /**
     * Sent with slot_number and iod_id when the record is loaded by slot.
     */
    private String place_id;
    /**
     * Chooses the loading path in onResume: "0" for a slot record, "1" for a slot form file, ""
     * for a record loaded only by iod_id.
     */
    private String slot_type;
    /**
     * Slot number from prefs. Some paths re-read the prefs value instead of this field before they
     * delete the slot.
     */
    private String slot_number;

    /**
     * Identity-card lines. onResume hides them, and the loaders show them only when the loaded
     * record carries an id_number.
     */
    TextView text_scan_p_id, text_id_number, text_name_surname, text_birth_show, text_address, text_issue_start_show, text_issue_end_show;

    //carpark kb
    private String carpark_onoff;
    ArrayList<Carpark_staticModel> carpark_static;
    ArrayList<Carpark_dynamic_model> carpark_dynamic;
    ArrayList<Carpark_discountModel> carpark_discount;
    ArrayList<Carpark_freeModel> carpark_free;

    /**
     * Containers for the lost-card switch, the free-parking switch and the coupon list. load_ui_kb
     * shows or hides each one from the standard config row.
     */
    LinearLayout content_card_lost_on_off, content_free_on_off, content_discount_coupon_on_off;
    /**
     * The lost-card switch rebuilds the calculation-type list. The free switch only sets
     * carpark_free_Str, which is checked at confirm.
     */
    SwitchCompat
            switch_card_lost,
            switch_carpark_free;
    /**
     * "1" while the lost-card switch is on. setListCalType receives it, and the confirm handler
     * copies it into prefs under card_lost.
     */
    String card_lost = "0";
    /**
     * "1" while the free-parking switch is on. With cal_type empty, only this value lets confirm
     * go on to the Carpark screen.
     */
    String carpark_free_Str = "0";
    /**
     * Coupon mode from the config row. "0" builds coupons from csdch_id and time, "1" from
     * csdcm_id and money. The value is copied to prefs at confirm.
     */
    String carpark_discount_coupon_type_cal = "0";
    /**
     * These three flags default to "1", so their sections stay visible when the config has no
     * standard config row.
     */
    String carpark_discount_coupon_on_off = "1";
    String carpark_card_lost_on_off = "1";
    String carpark_free_on_off = "1";

    /**
     * Together with the fields below, overwritten from the matched calculation row each time
     * setListCalType builds the buttons for a card that is not lost.
     */
    String sum_pay_on_off = "1";
    String sum_pay_money = "0";
    String cal_type3_on_off = "1";
    String cal_type3_name = "";
    String cal_type4_on_off = "1";
    String cal_type4_name = "";
    String cal_type5_on_off = "1";
    String cal_type5_name = "";

    /**
     * The coupon adapter is rebuilt on each load_ui_kb. couponList is cleared and refilled first,
     * so entries do not pile up across resumes.
     */
    CouponAdapter adapter;
    ArrayList<CarparkStandardDiscountCouponModel> couponList = new ArrayList<CarparkStandardDiscountCouponModel>();
    /**
     * calTypeList and standardCal are cleared at the top of setListCalType, because that method
     * runs again whenever the lost-card switch is toggled.
     */
    CalTypeAdapter adapterCalTypeList;
    ArrayList<CalTypeBtnModel> calTypeList = new ArrayList<CalTypeBtnModel>();
    ArrayList<CarparkStandardCalModel> standardCal = new ArrayList<CarparkStandardCalModel>();
    /**
     * Up to ten buttons for the record's extra images. show_image_btn shows the first N of them
     * and binds each one to its list index.
     */
    Button
            btn_image_1,
            btn_image_2,
            btn_image_3,
            btn_image_4,
            btn_image_5,
            btn_image_6,
            btn_image_7,
            btn_image_8,
            btn_image_9,
            btn_image_10;
    /**
     * Label of the matching form-event-place item from getItemFepl. It appears in the
     * calculator-setup error dialogs, and stays "" until load_ui_kb has run once.
     */
    String fepl_item = "";

    String TAG = "ShowINOUTdataActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // onCreate only picks the layout. Every view lookup and listener waits for onResume, which
        // needs this content view to be in place.
        super.onCreate(savedInstanceState);

        // The root path, the carpark pattern and the carpark path are read once per creation.
        // onResume re-reads only the pattern.
        CRUD_txt crud_txt = new CRUD_txt(this);
        ROOT_SD             = crud_txt.getRoot_sd();
        CARPARK_PATTERN     = crud_txt.read_carpark_pattern();
        PATH_QUADETIX_CARPARK = crud_txt.getPath_Quadetix_carpark();

        Resolution resolution = new Resolution();
        // Only 0 and 1 are handled below. For any other value no content view is set, and the view
        // lookups in onResume find nothing.
        int layout = resolution.get_layout(this);
        int width = resolution.getWidth();
        int height = resolution.getHeight();

        CRUD_txt c_1 = new CRUD_txt(this);
        // Both flags must be "1" to load the kb layouts. Those layouts must hold the calculator
        // views that load_ui_kb and setListCalType look up (coupon_btn_view, cal_type_btn_view,
        // the switches).
        if(c_1.read_carpark_on_off().equals("1") && CARPARK_PATTERN.equals("1")){
            if (layout == 1) { //layout 1 = ใหญ่
                setContentView(R.layout.activity_show_in_out_data_kb_l);
                // The large layout is locked to landscape and the small one to portrait, so a
                // rotation does not switch between the two layouts.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else if (layout == 0) { //layout 0 = เล็ก
                setContentView(R.layout.activity_show_in_out_data_kb);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else {
            // Without the built-in calculator, the plain in/out layouts are used with the same
            // orientation rule.
            if (layout == 1) { //layout 1 = ใหญ่
                setContentView(R.layout.activity_show_inoutdata_l);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else if (layout == 0) { //layout 0 = เล็ก
                setContentView(R.layout.activity_show_inoutdata);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    @Override
    public void onBackPressed() {

        // Other screens leave a marker in prefs whose value equals its own key, and that marker
        // selects where back goes. A missing marker reads as "" and falls through.
        String page_system_code = prefs.getString("page_system_code", "");
        String page_slot_out = prefs.getString("page_slot_out", "");

        // page_system_code is checked first. If both markers are set, the SystemCode screen wins
        // and page_slot_out stays stored for a later back press.
        if(page_system_code.equals("page_system_code")){

            // The marker is removed before navigating, so the next back press from this screen
            // does not return to the same place again.
            editor.remove("page_system_code");
            editor.commit();

            Intent intent = new Intent(this, SystemCode.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            finish();

        } else if(page_slot_out.equals("page_slot_out")){

            editor.remove("page_slot_out");
            editor.commit();

            Intent intent = new Intent(this, SlotOutActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            finish();

        } else {

            // With no marker, CRUD_txt.BACK_TO_HOME decides where to go.
            CRUD_txt c = new CRUD_txt(this);
            c.BACK_TO_HOME();
        }

        // The default back handling runs after every branch, so this activity also closes in the
        // branches that already called finish().
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        // prefs and editor are created here before anything else, because every listener and
        // loader below reads or writes through them.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();

        CRUD_txt crudtxt = new CRUD_txt(this);
        // Re-read on each resume, so a pattern changed on another screen takes effect when the
        // user returns.
        CARPARK_PATTERN     = crudtxt.read_carpark_pattern();
        // Leftover event text and calculator ids from an earlier visit are dropped. setListCalType
        // writes the two ids again only when it finds a matching calculation row.
        editor.remove("text_form_event_data").commit();
        editor.remove("fepro_id_carpark_kb").commit();
        editor.remove("fepl_id_carpark_kb").commit();

        // Both back controls call onBackPressed, so the prefs markers decide the destination in
        // the same way as the system back key.
        ImageView img_navigate_before = findViewById(R.id.img_navigate_before);
        img_navigate_before.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        TextView text_navigate_before = findViewById(R.id.text_navigate_before);
        text_navigate_before.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        image_card = findViewById(R.id.image_card);
        text_in_date = findViewById(R.id.text_in_date);
        text_in_time = findViewById(R.id.text_in_time);
        text_place_name = findViewById(R.id.text_place_name);
        text_slot_number = findViewById(R.id.text_slot_number);
        text_remark_out = findViewById(R.id.text_remark_out);
        text_show_offline_mode = findViewById(R.id.text_show_offline_mode);

        text_form_event_data = findViewById(R.id.text_form_event_data);
        //ใช้กับ event
        btn_carpark = findViewById(R.id.btn_carpark);
        //ใช้กับ เครื่องคิดราคา
        btn_photo_out = findViewById(R.id.btn_photo_out);

        btn_remark_out = findViewById(R.id.btn_remark_out);

        CRUD_txt crud_txt_ = new CRUD_txt(this);
        // The flags are "1" to show and "0" to hide the photo-out and remark buttons. Any other
        // value leaves the visibility set in the layout.
        String camera_out = crud_txt_.read_camera_out();
        String out_remark_on_off = crud_txt_.read_out_remark_on_off();

        if(camera_out.equals("1")){
            btn_photo_out.setVisibility(View.VISIBLE);
        } else if(camera_out.equals("0")){
            btn_photo_out.setVisibility(View.GONE);
        }

        if(out_remark_on_off.equals("1")){
            btn_remark_out.setVisibility(View.VISIBLE);
        } else if(out_remark_on_off.equals("0")){
            btn_remark_out.setVisibility(View.GONE);
        }

        btn_cancel = findViewById(R.id.btn_cancel);
        btn_confirm = findViewById(R.id.btn_confirm);

        btn_edit_date_out = findViewById(R.id.btn_edit_date_out);
        btn_edit_time_out = findViewById(R.id.btn_edit_time_out);

        text_scan_p_id = findViewById(R.id.text_scan_p_id);
        text_id_number = findViewById(R.id.text_id_number);
        text_name_surname = findViewById(R.id.text_name_surname);
        text_birth_show = findViewById(R.id.text_birth_show);
        text_address = findViewById(R.id.text_address);
        text_issue_start_show = findViewById(R.id.text_issue_start_show);
        text_issue_end_show = findViewById(R.id.text_issue_end_show);

        //ใช้ในเครื่องคิดราคา
        content_card_lost_on_off = findViewById(R.id.content_card_lost_on_off);
        switch_card_lost = findViewById(R.id.switch_card_lost);
        content_free_on_off = findViewById(R.id.content_free_on_off);
        switch_carpark_free = findViewById(R.id.switch_carpark_free);
        content_discount_coupon_on_off = findViewById(R.id.content_discount_coupon_on_off);

        // The ID-card details start hidden. load_in_out_data and TEST_load_in_out_data_by_slot
        // show them only when the record's id_number is neither "" nor "null".
        text_id_number.setVisibility(View.GONE);
        text_name_surname.setVisibility(View.GONE);
        text_birth_show.setVisibility(View.GONE);
        text_address.setVisibility(View.GONE);
        text_issue_start_show.setVisibility(View.GONE);
        text_issue_end_show.setVisibility(View.GONE);

        // The remark is restored from prefs, so text entered earlier survives leaving and
        // returning. The update calls send this same prefs value as the out remark.
        String _text_remark_out = prefs.getString("text_remark_out", "");
        text_remark_out.setText(_text_remark_out);

        String carpark_fepro_id = prefs.getString("carpark_fepro_id", "");
        String carpark_fepl_id = prefs.getString("carpark_fepl_id", "");

        String out_date = prefs.getString("out_date", "");
        String out_time = prefs.getString("out_time", "");

        // The out date and time default to now. For example, 2024-03-05 14:07:09 shows as
        // "05-03-2567" and "14:07:09", because 543 is added to the year.
        Calendar calendar = Calendar.getInstance();
        calendar.get(Calendar.YEAR);
        int yy_show = calendar.get(Calendar.YEAR) + 543;
        int mm = calendar.get(Calendar.MONTH) + 1;
        int dd = calendar.get(Calendar.DAY_OF_MONTH);

        int h = calendar.get(Calendar.HOUR_OF_DAY);
        int m = calendar.get(Calendar.MINUTE);
        int s = calendar.get(Calendar.SECOND);

        // Zero-pads month, day, hour, minute and second to two digits, so the button texts keep
        // the fixed "dd-mm-yyyy" and "hh:mm:ss" shapes that later split() calls rely on.
        String month_st = mm < 10 ? "0" + mm : "" + mm;
        String day_st = dd < 10 ? "0" + dd : "" + dd;

        String hour_st = h < 10 ? "0" + h : "" + h;
        String minute_st = m < 10 ? "0" + m : "" + m;
        String second_st = s < 10 ? "0" + s : "" + s;

        // The button texts are the only store of the chosen out date and time. The pickers parse
        // them back, and each confirm path turns them into OUT_DATE_TIME_SQL.
        btn_edit_date_out.setText(day_st+"-"+month_st+"-"+yy_show);
        btn_edit_time_out.setText(hour_st+":"+minute_st+":"+second_st);

        // Opens a dialog holding an EditText pre-filled with the current remark, with the cursor
        // at the end. Cancel discards the edit.
        btn_remark_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String remark_out = text_remark_out.getText().toString();

                EditText editText = new EditText(ShowINOUTdataActivity.this);
                editText.setHeight(250);
                editText.setText(remark_out);
                editText.setSelection(remark_out.length());

                SweetAlertDialog s = new SweetAlertDialog(ShowINOUTdataActivity.this, SweetAlertDialog.NORMAL_TYPE);
                s.setTitleText("ระบุหมายเหตุ").setConfirmText("ตกลง").setCancelText("ยกเลิก").setCustomView(editText)
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {

                                // On confirm the text goes to both the view and prefs under
                                // text_remark_out, which update_out_datetime and update_slot_out
                                // read when they send the out time.
                                String item = editText.getText().toString();
                                text_remark_out.setText(item);
                                editor.putString("text_remark_out", item);
                                editor.commit();

                                s.dismiss();
                            }
                        })
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                s.dismiss();
                            }
                        }).show();
            }
        });

        // The picker starts from the date now shown on the button, not from today, so reopening it
        // keeps the user's last choice.
        btn_edit_date_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //แยก yyyy mm dd
                List<String> list = Arrays.asList(btn_edit_date_out.getText().toString().split("-"));

                // Undoes the +543 shift and makes the month 0-based for DatePickerDialog. For
                // example, "05-03-2567" gives year 2024, month 2 and day 5.
                int yy_list = Integer.parseInt(list.get(2)) - 543;

                int mm_list = Integer.parseInt(list.get(1)) - 1;
                int dd_list = Integer.parseInt(list.get(0));

                DatePickerDialog picker = new DatePickerDialog(ShowINOUTdataActivity.this,
                        android.R.style.Theme_Holo_Light_Dialog_NoActionBar, new DatePickerDialog.OnDateSetListener() {

                    // Pads the day and month to two digits and adds 543 to the year, keeping the
                    // text in the form the parsers above expect.
                    void populateSetDate(int year, int month, int day) {
                        String month_str = month < 10 ? "0" + month : "" + month;
                        String day_str = day < 10 ? "0" + day : "" + day;
                        btn_edit_date_out.setText(day_str+"-"+month_str+"-"+(year + 543));
                    }

                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // DatePickerDialog reports a 0-based month, so it is raised by one before
                        // populateSetDate pads and shifts it.
                        populateSetDate(year, month+1, dayOfMonth);
                    }
                }, yy_list, mm_list, dd_list);

                // A transparent window background lets the Holo dialog theme draw without the
                // default window frame behind it.
                picker.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                picker.show();
            }
        });

        btn_edit_time_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only hour and minute are read back, so any seconds on the button are dropped.
                // Picking 15:30 writes "15:30:00".
                List<String> list_2 = Arrays.asList(btn_edit_time_out.getText().toString().split(":"));

                int h_list = Integer.parseInt(list_2.get(0));
                int m_list = Integer.parseInt(list_2.get(1));

                // The final true makes the picker use a 24-hour clock, which matches the
                // HOUR_OF_DAY value written at startup.
                TimePickerDialog picker = new TimePickerDialog(ShowINOUTdataActivity.this,
                        android.R.style.Theme_Holo_Light_Dialog_NoActionBar, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker tp, int sHour, int sMinute) {
                        String sHour_str = sHour < 10 ? "0" + sHour : "" + sHour;
                        String sMinute_str = sMinute < 10 ? "0" + sMinute : "" + sMinute;
                        btn_edit_time_out.setText(sHour_str + ":" + sMinute_str + ":00");
                    }
                }, h_list, m_list, true);

                picker.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                picker.show();
            }
        });

        /**
         * เซ็ตเวลาถ้าเป็น event
         * */
        CRUD_txt crud_txt = new CRUD_txt(this);

        // read_home returns JSON or one of the sentinels "error" and "not_found". On a sentinel
        // the date and time buttons keep their layout state, and btn_carpark its visibility.
        String json_str = crud_txt.read_home();
        if(!json_str.equals("error") && !json_str.equals("not_found")){
            try {
                JSONObject jsonObject_txt = new JSONObject(json_str.toString());
                String carpark_onoff = jsonObject_txt.get("carpark_onoff") + "";
                // With carpark_onoff "0" the user may edit the out date and time and the carpark
                // button is hidden. Any other value locks both to the current time and shows the
                // carpark button.
                if(carpark_onoff.equals("0")){
                    btn_edit_date_out.setEnabled(true);
                    btn_edit_time_out.setEnabled(true);

                    btn_carpark.setVisibility(View.GONE);
                } else {
                    btn_edit_date_out.setEnabled(false);
                    btn_edit_time_out.setEnabled(false);

                    btn_carpark.setVisibility(View.VISIBLE);
                }

            } catch (JSONException err) {
                Log.d(TAG, err+"");
            }
        }

        // Cancel returns to HomeActivity with CLEAR_TOP and does not call finish() itself.
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ShowINOUTdataActivity.this, HomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        // ดึง ค่า place_id
        place_id = prefs.getString("place_id", "");
        // These ids come from prefs and must have been stored before this screen opens. A missing
        // key becomes "", which for slot_type selects the no-slot branch below.
        carpark_onoff = prefs.getString("carpark_onoff", "");
        slot_type = prefs.getString("slot_type", "");
        // ดึง ค่า slot_number
        slot_number = prefs.getString("slot_number", "");
        iod_id = prefs.getString("iod_id", "");

        // Holds the load mode in a one-element array so the async callbacks can write to it. 0
        // means loaded online by slot, 1 loaded offline from the home config, 2 from the slot form
        // file, 3 online by iod_id. It stays 0 until a callback sets it.
        final int[] flow_click = {0};

        Log.d(TAG, "slot_type " + slot_type);
        Log.d(TAG, "iod_id " + iod_id);

        // offline_mode "1" shows the offline banner. The slot_type branches below also read it to
        // skip the network.
        String offline_mode = prefs.getString("offline_mode", "");
        if(offline_mode.equals("1")){
            text_show_offline_mode.setVisibility(View.VISIBLE);
        } else {
            text_show_offline_mode.setVisibility(View.GONE);
        }

        // For a type "0" slot, offline mode loads straight from the local home config. Otherwise a
        // ping decides between the server load and the local fallback.
        if(slot_type.equals("0")){

            if(offline_mode.equals("1")){

                flow_click[0] = 1;
                Log.d(TAG, "flow_click[0] " + flow_click[0]);

                load_slot_data_config(slot_number);
            } else {
                // The btn_in call is only a reachability check. The body is ignored, and any HTTP
                // response counts as online because onResponse also fires for error codes.
                Ping ping = new Ping(this);
                Call<String> call_ping = ping.getApi().btn_in();
                call_ping.enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {

                        flow_click[0] = 0;
                        Log.d(TAG, "flow_click[0] " + flow_click[0]);

                        TEST_load_in_out_data_by_slot(slot_number, place_id, iod_id);
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {

                        flow_click[0] = 1;
                        Log.d(TAG, "flow_click[0] " + flow_click[0]);

                        load_slot_data_config(slot_number);

                    }
                }); // end call ping

            }

        } else if(slot_type.equals("1")) {

            // The slot's form file is kept under ROOT_SD at
            // /Quadetix_slot_data/<slot_number>/form_data.txt.
            String root_sd = ROOT_SD;
            String file_dir = root_sd + "/Quadetix_slot_data/"+slot_number+"/form_data.txt";

            File file = new File(file_dir);
            CRUD_txt c = new CRUD_txt(this);
            // read_txt returns the file text or the sentinel "not_found" or "error". On a sentinel
            // the screen keeps its placeholders, but flow_click still becomes 2.
            String txt = c.read_txt(file);
            Log.d(TAG, "txt " + txt);
            if(!txt.equals("not_found") && !txt.equals("error")){

                try {

                    JSONObject jsonObject = new JSONObject(txt);

                    Log.d(TAG, ""+jsonObject);
                    Log.d(TAG, "in_datetime " + jsonObject.get("in_datetime"));
                    Log.d(TAG, "slot_number " + slot_number);

                    String place_name = prefs.getString("place_name", "");
                    Log.d(TAG, "place_name " + place_name);

                    // The stored in_datetime is cut at fixed positions: the first 10 characters
                    // are the date in day-month-year order and everything from index 11 is the
                    // time. For example, "05-03-2024 14:07:09" gives date "05-03-2024" and time
                    // "14:07:09".
                    String in_datetime = "" + jsonObject.get("in_datetime");
                    //ทดสอบแยกวันที่ เวลา
                    String in_date = in_datetime.substring(0, 10);
                    String in_time = in_datetime.substring(11, in_datetime.length());

                    List<String> dateList = Arrays.asList(in_date.split("-"));
                    int year = Integer.parseInt(dateList.get(2));
                    // A year below 2563 is taken as unshifted and gets +543, so 2024 becomes 2567
                    // and the date shows as "05-03-2567". A year of 2563 or more is kept as it is.
                    if(Integer.parseInt(dateList.get(2)) < 2563){
                        year = Integer.parseInt(dateList.get(2)) + 543;
                    }

                    String in_date_show = dateList.get(0)+"-"+dateList.get(1)+"-"+year;

                    // The form file carries no photo link, so the card image always shows the
                    // placeholder on this path.
                    image_card.setImageDrawable(getResources().getDrawable(R.drawable.image_placeholder));

                    text_in_date.setText("วันที่เข้า : "+ in_date_show +" "+in_time);
                    text_place_name.setText("สถานที่ : "+place_name);
                    text_slot_number.setText("หมายเลข : " + slot_number);

                    // offline_iod_id is kept in prefs because the event-data fetch and the confirm
                    // paths read it from there instead of from the file.
                    String offline_iod_id = jsonObject.get("offline_iod_id")+"";

                    editor.putString("offline_iod_id", offline_iod_id + "");
                    editor.putString("in_date", in_date_show + "");
                    editor.putString("in_time", in_time + "");
                    editor.putString("place_name", place_name + "");
                    editor.commit();

                } catch (Exception e){
                    Log.d(TAG, e+"");
                }
            }

            // Set after the try, so confirm takes the local pending-out path even when the file
            // was missing or failed to parse.
            flow_click[0] = 2;
            Log.d(TAG, "flow_click[0] " + flow_click[0]);

        } else if(slot_type.equals("")){

            // A record without a slot is loaded from the server only when online. In offline mode,
            // or when the ping fails, nothing is loaded and flow_click stays 0.
            String offline_mode1 = prefs.getString("offline_mode", "");
            if(offline_mode1.equals("1")){

                text_show_offline_mode.setVisibility(View.VISIBLE);
            } else {
                Ping ping = new Ping(this);
                Call<String> call_ping = ping.getApi().btn_in();
                call_ping.enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {

                        text_show_offline_mode.setVisibility(View.GONE);

                        // Mode 3 makes confirm ping again before it saves, because this record was
                        // loaded by iod_id rather than by slot.
                        flow_click[0] = 3;
                        String offline_iod_id = prefs.getString("offline_iod_id", "");

                        load_in_out_data(iod_id, offline_iod_id);
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        text_show_offline_mode.setVisibility(View.VISIBLE);
                    }
                }); // end call ping

            }

        }

        // Re-reads the home config at click time, so the carpark_onoff value used here can differ
        // from the one that set up the buttons in onResume.
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                CRUD_txt crud_txt2 = new CRUD_txt(ShowINOUTdataActivity.this);
                String json_str = crud_txt2.read_home();
                if(!json_str.equals("error") && !json_str.equals("not_found")){
                    try {
                        JSONObject jsonObject_txt = new JSONObject(json_str.toString());
                        String carpark_onoff = jsonObject_txt.get("carpark_onoff") + "";
                        if(carpark_onoff.equals("0")){

                            // The out date and time always come from the button texts, whether or
                            // not they were editable.
                            String out_date_text = btn_edit_date_out.getText().toString(); //dd-mm-yyyy
                            String out_time_text = btn_edit_time_out.getText().toString(); //hh:ii:ss
                            //แยก yyyy mm dd
                            List<String> list = Arrays.asList(out_date_text.split("-"));
                            // Turns "dd-mm-yyyy" back into "yyyy-mm-dd" by removing the 543 shift.
                            // "05-03-2567" with "14:07:09" gives "2024-03-05 14:07:09".
                            String OUT_DATE = Integer.parseInt(list.get(2))-543 + "-" + list.get(1) + "-" + list.get(0);
                            String OUT_DATE_TIME_SQL = OUT_DATE + " " + out_time_text;
                            // The display forms and the SQL form are stored together, so later
                            // screens can show one and send the other.
                            editor.putString("out_date", out_date_text);
                            editor.putString("out_time", out_time_text);
                            editor.putString("OUT_DATE_TIME_SQL", OUT_DATE_TIME_SQL);
                            editor.commit();

                            String now = out_date_text+" "+out_time_text;

                            String offline_iod_id = prefs.getString("offline_iod_id", "");
                            iod_id = prefs.getString("iod_id", "");
                            Log.d(TAG, "offline_iod_id " + offline_iod_id);
                            Log.d(TAG, "iod_id " + iod_id);
                            Log.d(TAG, "slot_number " + slot_number);

                            // print and process come from the home config. If the read or parse
                            // fails they stay null.
                            String print = null, process = null;
                            CRUD_txt crud_txt = new CRUD_txt(ShowINOUTdataActivity.this);
                            try {
                                JSONObject jsonObject = new JSONObject(crud_txt.read_home());
                                print = jsonObject.get("print") + "";
                                process = jsonObject.get("process") + "";
                            } catch (Exception e){

                            }

                            // && binds tighter than ||. The direct update runs for process "0" or
                            // "1" with print "0" or "3", and for process "5" whatever print is.
                            // Every other combination is routed by flow_click.
                            if(process.equals("0") && (print.equals("0") || print.equals("3"))
                                    || process.equals("1") && (print.equals("0") || print.equals("3"))
                                    || process.equals("5")){
                                update_out_datetime(iod_id, OUT_DATE_TIME_SQL);
                            } else {

                                // Mode 0 saves through the slot endpoint online. Modes 1 and 2
                                // write a pending out file, delete the slot locally and go home
                                // without contacting the server.
                                if(flow_click[0] == 0){
                                    update_slot_out(iod_id, OUT_DATE_TIME_SQL);
                                } else if(flow_click[0] == 1) {
                                    CRUD_txt c = new CRUD_txt(ShowINOUTdataActivity.this);
                                    c.create_out_txt(OUT_DATE_TIME_SQL);

                                    // The slot to delete is taken from prefs rather than from the
                                    // slot_number field.
                                    slot_number = prefs.getString("slot_number", "");
                                    c.delete_slot_from_txt(slot_number + "");
                                    c.delete_slot_from_dir(slot_number + "");
                                    c.BACK_TO_HOME();
                                } else if(flow_click[0] == 2){
                                    Log.d(TAG, "offline_iod_id " + offline_iod_id);
                                    CRUD_txt c = new CRUD_txt(ShowINOUTdataActivity.this);
                                    c.create_out_txt(OUT_DATE_TIME_SQL);

                                    slot_number = prefs.getString("slot_number", "");
                                    c.delete_slot_from_txt(slot_number + "");
                                    c.delete_slot_from_dir(slot_number + "");
                                    c.BACK_TO_HOME();
                                } else if(flow_click[0] == 3){

                                    // Mode 3 with offline mode on writes the pending out file at
                                    // once. Otherwise a fresh ping decides between the server
                                    // update and the local fallback.
                                    String offline_mode = prefs.getString("offline_mode", "");
                                    if(offline_mode.equals("1")){

                                        ping_f_update_out_qr(iod_id, OUT_DATE_TIME_SQL);
                                    } else {
                                        Ping ping = new Ping(ShowINOUTdataActivity.this);
                                        Call<String> call_ping = ping.getApi().btn_in();
                                        call_ping.enqueue(new Callback<String>() {
                                            @Override
                                            public void onResponse(Call<String> call, Response<String> response) {
                                                // Ping ใช้งานได้
                                                update_out_datetime(iod_id, OUT_DATE_TIME_SQL);
                                            }

                                            @Override
                                            public void onFailure(Call<String> call, Throwable t) {
                                                // Ping ใช้งานไม่ได้
                                                ping_f_update_out_qr(iod_id, OUT_DATE_TIME_SQL);
                                            }
                                        }); // end call ping

                                    }
                                }
                            }
                        } else {

                            // With the built-in calculator on, confirm only checks the choices and
                            // opens the Carpark screen. Otherwise it fetches the event form data
                            // and moves on to the profile calculation screen.
                            CRUD_txt c_1 = new CRUD_txt(ShowINOUTdataActivity.this);
                            String carpark_on_off = c_1.read_carpark_on_off();
                            if(carpark_on_off.equals("1") && CARPARK_PATTERN.equals("1")){

                                /**ชำระเงิน**/
                                String out_date_text = btn_edit_date_out.getText().toString(); //dd-mm-yyyy
                                String out_time_text = btn_edit_time_out.getText().toString(); //hh:ii:ss
                                //แยก yyyy mm dd
                                List<String> list = Arrays.asList(out_date_text.split("-"));
                                String OUT_DATE = Integer.parseInt(list.get(2))-543 + "-" + list.get(1) + "-" + list.get(0);
                                String OUT_DATE_TIME_SQL = OUT_DATE + " " + out_time_text;
                                // Stores the out time in both forms, plus page_out naming this
                                // screen, before leaving for the fee screens.
                                editor.putString("out_date", out_date_text);
                                editor.putString("out_time", out_time_text);
                                editor.putString("OUT_DATE_TIME_SQL", OUT_DATE_TIME_SQL);
                                editor.putString("page_out", "ShowINOUTdataActivity");
                                editor.commit();

                                String TAG = "click_to_carpark";

                                // Copies the switch-driven fields into prefs and reads them back
                                // into locals of the same names. Inside this block those locals
                                // shadow the fields.
                                editor.putString("carpark_discount_coupon_type_cal", carpark_discount_coupon_type_cal).commit();
                                editor.putString("card_lost", card_lost).commit();
                                editor.putString("carpark_free", carpark_free_Str).commit();

                                // cal_type is removed in load_ui_kb, and setListCalType sets it to
                                // "2" for a lost card. An empty value means no calculation type
                                // has been picked.
                                String cal_type = prefs.getString("cal_type", ""); //"" ไม่ได้เลือก
                                String card_lost = prefs.getString("card_lost", "");
                                String carpark_free = prefs.getString("carpark_free", "");
                                String carpark_discount_coupon_type_cal = prefs.getString("carpark_discount_coupon_type_cal", "");
                                String coupon_hour = prefs.getString("coupon_hour", "0");
                                String coupon_money = prefs.getString("coupon_money", "0");

                                Log.d(TAG, "cal_type = " + cal_type);
                                Log.d(TAG, "card_lost = " + card_lost);
                                Log.d(TAG, "carpark_free = " + carpark_free);
                                Log.d(TAG, "carpark_discount_coupon_type_cal = " + carpark_discount_coupon_type_cal);
                                Log.d(TAG, "coupon_hour = " + coupon_hour);
                                Log.d(TAG, "coupon_money = " + coupon_money);

                                // cal_type, carpark_free ต้องเลือกอย่างใดอย่างหนึ่ง
                                // card_lost, carpark_discount_coupon_type_cal ไม่ต้องเลือก

                                if(
                                        cal_type.equals("") &&
                                        carpark_free_Str.equals("0")
                                ){
                                    // With cal_type "" and the free switch off, an error dialog
                                    // appears and the user stays here. With cal_type "2", or with
                                    // the free switch on, the Carpark screen opens.
                                    SweetAlertDialog pDialog = new SweetAlertDialog(ShowINOUTdataActivity.this, SweetAlertDialog.ERROR_TYPE);
                                    pDialog
                                            .setTitleText("ข้อผิดพลาด")
                                            .setContentText("กรุณาเลือกวิธีคิดเงิน")
                                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetAlertDialog sDialog) {
                                                    if (pDialog != null && pDialog.isShowing()) {
                                                        pDialog.dismiss();
                                                    }
                                                }
                                            })
                                            .setCancelable(false);
                                    pDialog.show();
                                } else {
                                    Intent intent = new Intent(ShowINOUTdataActivity.this, Carpark.class);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                }

                            } else {

                                // Clears the pass_* keys and any earlier event text before
                                // fetching, so the next screen cannot pick up values from a
                                // previous record.
                                editor.remove("pass_iod_id");
                                editor.remove("pass_slot_number");
                                editor.remove("pass_status");
                                editor.remove("text_form_event_data");
                                editor.commit();

                                load_form_event_data_by_iod_id();
                            }
                        }

                    } catch (JSONException err) {
                        Log.d(TAG, err+"");
                    }
                }

            }
        });

        // Saves the chosen out time and opens the photo-out screen matching the configured camera.
        btn_photo_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                editor.remove("pass_iod_id");
                editor.remove("pass_slot_number");
                editor.remove("pass_status");
                editor.commit();

                String out_date_text = btn_edit_date_out.getText().toString(); //dd-mm-yyyy
                String out_time_text = btn_edit_time_out.getText().toString(); //hh:ii:ss
                //แยก yyyy mm dd
                List<String> list = Arrays.asList(out_date_text.split("-"));
                // Same date conversion as in confirm. The out time is stored before the camera
                // screen opens so that screen can read it from prefs.
                String OUT_DATE = Integer.parseInt(list.get(2))-543 + "-" + list.get(1) + "-" + list.get(0);
                String OUT_DATE_TIME_SQL = OUT_DATE + " " + out_time_text;
                editor.putString("out_date", out_date_text);
                editor.putString("out_time", out_time_text);
                editor.putString("OUT_DATE_TIME_SQL", OUT_DATE_TIME_SQL);
                editor.putString("page_out", "ShowINOUTdataActivity");
                editor.commit();

                // ถ่ายรูปขาออก
                Intent intent = null;
                //แยก กล้อง
                CRUD_txt crud_txt = new CRUD_txt(ShowINOUTdataActivity.this);
                String config = crud_txt.read_home();
                try {
                    JSONObject jsonObject_txt = new JSONObject(config);
                    // cam_out 0 opens PhotoOut. cam_out 1 opens PhotoOutUSB, but only when a
                    // camera product name is configured, which is also stored in prefs; otherwise
                    // a toast is shown. A missing key or a non-numeric value throws, the catch
                    // skips it and nothing opens.
                    int cam_out = Integer.parseInt(jsonObject_txt.get("cam_out")+"");
                    String cam_out_product_name = jsonObject_txt.get("cam_out_product_name")+"";

                    // Records this screen under page_click_photo_out before the camera screen
                    // starts.
                    editor.remove("page_click_photo_out").commit();
                    editor.putString("page_click_photo_out", "ShowINOUTdataActivity");
                    editor.commit();

                    if(cam_out == 0){
                        intent = new Intent(ShowINOUTdataActivity.this, PhotoOut.class);
                    } else if(cam_out == 1){
                        if(cam_out_product_name.equals("")){
                            Toast.makeText(ShowINOUTdataActivity.this, "ไม่มีรายการกล้อง", Toast.LENGTH_SHORT).show();
                        } else {
                            editor.putString("cam_out_product_name", cam_out_product_name);
                            editor.commit();
                            intent = new Intent(ShowINOUTdataActivity.this, PhotoOutUSB.class);
                        }
                    }

                } catch (Exception e){

                }

                // no camera page was chosen
                if (intent != null) {
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            }
        });

        //ใช้กับ ถ้าเป็น event
        btn_carpark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same start as the non-calculator confirm path: clear the pass_* keys and the
                // event text, then fetch the form data for the current record.
                editor.remove("pass_iod_id");
                editor.remove("pass_slot_number");
                editor.remove("pass_status");
                editor.remove("text_form_event_data");
                editor.commit();

                load_form_event_data_by_iod_id();
            }
        });

/**สำหรับ เครื่องคิดราคา สำเร็จรูป**/
        CRUD_txt c_1 = new CRUD_txt(this);
        // Calculator setup runs last in onResume, after the record load has started. It needs both
        // carpark ids in prefs.
        String carpark_on_off = c_1.read_carpark_on_off();
        if(carpark_on_off.equals("1") && CARPARK_PATTERN.equals("1")){
            String fepro_id = prefs.getString("carpark_fepro_id", "");
            String fepl_id = prefs.getString("carpark_fepl_id", "");

            // When either id is missing, a non-cancelable error closes the screen on confirm.
            // fepl_item in its message is still the value from an earlier load_ui_kb, or "".
            if(!fepro_id.equals("") && !fepl_id.equals("")){
                load_ui_kb(fepro_id, fepl_id);
            } else {
                SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
                pDialog
                        .setTitleText("ข้อผิดพลาด")
                        .setContentText("กรุณาตั้งค่าคำนวณค่าจอดรถ\n"+fepl_item+"\n")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {

                                // finish() runs before the dismiss, so the activity closes even
                                // though the dialog is still open.
                                finish();

                                if (pDialog != null && pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                            }
                        })
                        .setCancelable(false);
                pDialog.show();
            }

        }
/**end สำหรับ เครื่องคิดราคา สำเร็จรูป**/
        super.onResume();
    }

    /**
     * Builds the built-in calculator: it looks up the item label, clears earlier choices from
     * prefs, hides the event and photo buttons, reads the standard config, fills the
     * calculation-type and coupon lists, then binds the coupon adapter.
     */
    public void load_ui_kb(String fepro_id, String fepl_id){

        fepl_item = getItemFepl(fepro_id, fepl_id);

        // Removing the last visit's cal_type, card_lost, coupon values and condition text makes
        // the confirm check start from "nothing chosen".
        editor.remove("cal_type");
        editor.remove("card_lost");
        editor.remove("carpark_free");
        editor.remove("carpark_discount_coupon_type_cal");
        editor.remove("coupon_hour");
        editor.remove("coupon_money");

        editor.remove("carpark_discount_coupon_on_off");
        editor.remove("text_condition");
        editor.commit();

        // In calculator mode the event and photo-out buttons are hidden, whatever onResume set
        // before.
        btn_carpark.setVisibility(View.GONE);
        btn_photo_out.setVisibility(View.GONE);

        CRUD_txt c = new CRUD_txt(this);
        String data_cal = c.read_carpark_standard_cal();
        String data_config = c.read_carpark_standard_config();
        String data_discount_coupon = c.read_carpark_standard_discount_coupon();

        try {

            // The config JSON must contain all three arrays. If any is missing, the catch skips
            // everything after it, including the switch listeners and the coupon list, but the
            // coupon adapter is still bound with whatever couponList holds.
            JSONObject jsonObject_txt = new JSONObject(c.read_config());
            JSONArray result_carpark_standard_discount_coupon = jsonObject_txt.getJSONArray("carpark_standard_discount_coupon");
            JSONArray result_carpark_standard_config = jsonObject_txt.getJSONArray("carpark_standard_config");
            JSONArray result_carpark_standard_cal = jsonObject_txt.getJSONArray("carpark_standard_cal");

            // Only the first standard config row is read. With no rows, the coupon mode stays as
            // it was and the three sections stay visible.
            if(result_carpark_standard_config.length() > 0){
                carpark_discount_coupon_type_cal = "" + result_carpark_standard_config.getJSONObject(0).getString("carpark_discount_coupon_type_cal");
                carpark_discount_coupon_on_off = "" + result_carpark_standard_config.getJSONObject(0).getString("carpark_discount_coupon_on_off");
                carpark_card_lost_on_off = "" + result_carpark_standard_config.getJSONObject(0).getString("carpark_card_lost_on_off");
                carpark_free_on_off = "" + result_carpark_standard_config.getJSONObject(0).getString("carpark_free_on_off");
            }

            /**set list**/
            setListCalType(fepro_id, fepl_id, calTypeList, standardCal, result_carpark_standard_cal, card_lost);
            // Toggling the lost-card switch clears any chosen cal_type and condition text, then
            // rebuilds the buttons. With the card lost, only the no-stamp option remains, and it
            // is pre-selected.
            switch_card_lost.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    editor.remove("cal_type").commit();
                    editor.remove("text_condition").commit();

                    if(switch_card_lost.isChecked()){
                        card_lost = "1";

                        setListCalType(fepro_id, fepl_id, calTypeList, standardCal, result_carpark_standard_cal, card_lost);
                    } else {
                        card_lost = "0";

                        setListCalType(fepro_id, fepl_id, calTypeList, standardCal, result_carpark_standard_cal, card_lost);
                    }
                }
            });

            switch_carpark_free.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The free switch only changes the field. Its value reaches prefs when confirm
                    // copies it under carpark_free.
                    if(switch_carpark_free.isChecked()){
                        carpark_free_Str = "1";

                    } else {
                        carpark_free_Str = "0";
                    }
                }
            });

            // "1" shows and "0" hides each optional section. Any other value leaves the visibility
            // from the layout.
            if(carpark_card_lost_on_off.equals("1")){
                content_card_lost_on_off.setVisibility(View.VISIBLE);
            } else if(carpark_card_lost_on_off.equals("0")){
                content_card_lost_on_off.setVisibility(View.GONE);
            }

            if(carpark_free_on_off.equals("1")){
                content_free_on_off.setVisibility(View.VISIBLE);
            } else if(carpark_free_on_off.equals("0")){
                content_free_on_off.setVisibility(View.GONE);
            }

            if(carpark_discount_coupon_on_off.equals("1")){
                content_discount_coupon_on_off.setVisibility(View.VISIBLE);
            } else if(carpark_discount_coupon_on_off.equals("0")){
                content_discount_coupon_on_off.setVisibility(View.GONE);
            }

            // Each coupon row is mapped by coupon mode: mode "0" fills the id from csdch_id and
            // the time, with money "0"; mode "1" fills it from csdcm_id and the money, with time
            // "0". Any other mode adds no coupons.
            couponList.clear();
            for(int i = 0; i < result_carpark_standard_discount_coupon.length(); i++){

                if(carpark_discount_coupon_type_cal.equals("0")){
                    couponList.add(new CarparkStandardDiscountCouponModel(""
                            + result_carpark_standard_discount_coupon.getJSONObject(i).getString("csdch_id"), ""
                            + result_carpark_standard_discount_coupon.getJSONObject(i).getString("name"), ""
                            + result_carpark_standard_discount_coupon.getJSONObject(i).getString("time"), "0", ""
                            + result_carpark_standard_discount_coupon.getJSONObject(i).getString("order_show")));
                } else if(carpark_discount_coupon_type_cal.equals("1")){

                    couponList.add(new CarparkStandardDiscountCouponModel(""
                            + result_carpark_standard_discount_coupon.getJSONObject(i).getString("csdcm_id"), ""
                            + result_carpark_standard_discount_coupon.getJSONObject(i).getString("name"), "0", ""
                            + result_carpark_standard_discount_coupon.getJSONObject(i).getString("money"), ""
                            + result_carpark_standard_discount_coupon.getJSONObject(i).getString("order_show")));
                }

            }

        } catch (Exception err) {
        Log.d("ShowInOutData_kb", "" + err);
        }

        // The coupons appear as a horizontal row in coupon_btn_view, which only the kb layouts are
        // expected to contain.
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.coupon_btn_view);
        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(horizontalLayoutManager);
        adapter = new CouponAdapter(this, couponList);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Keeps the calculation rows whose fepro_id and fepl_id both match, then builds the choice
     * buttons from the last match. With no match it shows an error that closes the screen.
     */
    private void setListCalType(String fepro_id, String fepl_id, ArrayList<CalTypeBtnModel> calTypeList, ArrayList<CarparkStandardCalModel> standardCal, JSONArray result_carpark_standard_cal, String card_lost) {

        try {

            // Both lists are cleared first because this runs again on every lost-card toggle, and
            // the adapter is rebuilt from calTypeList each time.
            standardCal.clear();
            calTypeList.clear();
            int od = 0;
            for (int i = 0; i < result_carpark_standard_cal.length(); i++) {

                String _fepro_id = "" + result_carpark_standard_cal.getJSONObject(i).getString("fepro_id");
                String _fepl_id = "" + result_carpark_standard_cal.getJSONObject(i).getString("fepl_id");

                Log.d("JJJJJ", "fepl_id, _fepl_id = " + fepl_id + ", " + _fepl_id);

                if (_fepro_id.equals(fepro_id)) {
                    if (_fepl_id.equals(fepl_id)) {

                        // The matched ids go into prefs. onResume removes them, so their presence
                        // after this call shows that a match was found.
                        editor.putString("fepro_id_carpark_kb", _fepro_id);
                        editor.putString("fepl_id_carpark_kb", _fepl_id);
                        editor.commit();

                        // od ends as the index of the last matching row. If several rows match,
                        // the buttons use that last one, while standardCal holds all of them.
                        od = i;
                        standardCal.add(new CarparkStandardCalModel(
                                "" + result_carpark_standard_cal.getJSONObject(i).getString("csc_id"),
                                "" + result_carpark_standard_cal.getJSONObject(i).getString("fepro_id"),
                                "" + result_carpark_standard_cal.getJSONObject(i).getString("fepl_id"),
                                "" + result_carpark_standard_cal.getJSONObject(i).getString("item"),
                                "" + result_carpark_standard_cal.getJSONObject(i).getString("cal_type"),
                                "" + result_carpark_standard_cal.getJSONObject(i).getString("sum_pay_on_off"),
                                "" + result_carpark_standard_cal.getJSONObject(i).getString("sum_pay_money"),
                                "" + result_carpark_standard_cal.getJSONObject(i).getString("sum_pay_type"),
                                "" + result_carpark_standard_cal.getJSONObject(i).getString("cal_type3_on_off"),
                                "" + result_carpark_standard_cal.getJSONObject(i).getString("cal_type3_name"),
                                "" + result_carpark_standard_cal.getJSONObject(i).getString("cal_type4_on_off"),
                                "" + result_carpark_standard_cal.getJSONObject(i).getString("cal_type4_name"),
                                "" + result_carpark_standard_cal.getJSONObject(i).getString("cal_type5_on_off"),
                                "" + result_carpark_standard_cal.getJSONObject(i).getString("cal_type5_name"),
                                "" + result_carpark_standard_cal.getJSONObject(i).getString("hour1"),
                                "" + result_carpark_standard_cal.getJSONObject(i).getString("hour2"),
                                "" + result_carpark_standard_cal.getJSONObject(i).getString("hour3"),
                                "" + result_carpark_standard_cal.getJSONObject(i).getString("hour4"),
                                "" + result_carpark_standard_cal.getJSONObject(i).getString("hour5"),
                                "" + result_carpark_standard_cal.getJSONObject(i).getString("hour6"),
                                "" + result_carpark_standard_cal.getJSONObject(i).getString("hour7"),
                                "" + result_carpark_standard_cal.getJSONObject(i).getString("hour8"),
                                "" + result_carpark_standard_cal.getJSONObject(i).getString("hour9"),
                                "" + result_carpark_standard_cal.getJSONObject(i).getString("hour10"),
                                "" + result_carpark_standard_cal.getJSONObject(i).getString("hour11"),
                                "" + result_carpark_standard_cal.getJSONObject(i).getString("hour12"),
                                "" + result_carpark_standard_cal.getJSONObject(i).getString("hour13"),
                                "" + result_carpark_standard_cal.getJSONObject(i).getString("hour14"),
                                "" + result_carpark_standard_cal.getJSONObject(i).getString("hour15"),
                                "" + result_carpark_standard_cal.getJSONObject(i).getString("hour16"),
                                "" + result_carpark_standard_cal.getJSONObject(i).getString("hour17"),
                                "" + result_carpark_standard_cal.getJSONObject(i).getString("hour18"),
                                "" + result_carpark_standard_cal.getJSONObject(i).getString("hour19"),
                                "" + result_carpark_standard_cal.getJSONObject(i).getString("hour20"),
                                "" + result_carpark_standard_cal.getJSONObject(i).getString("hour21"),
                                "" + result_carpark_standard_cal.getJSONObject(i).getString("hour22"),
                                "" + result_carpark_standard_cal.getJSONObject(i).getString("hour23"),
                                "" + result_carpark_standard_cal.getJSONObject(i).getString("hour24"),
                                "" + result_carpark_standard_cal.getJSONObject(i).getString("hour25"),
                                "" + result_carpark_standard_cal.getJSONObject(i).getString("hour25_on_off"),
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
            }

            // An empty standardCal means no row matched. The error dialog's confirm finishes the
            // activity, and the return skips binding the adapter.
            if(standardCal.size() > 0){
                /**set สถานะ card_lost**/
                if(!card_lost.equals("1")){

                    calTypeList.add(new CalTypeBtnModel(
                            "" + result_carpark_standard_cal.getJSONObject(od).getString("csc_id"),
                            "มีตราประทับ",
                            "1",
                            result_carpark_standard_cal.getJSONObject(od).getString("sum_pay_type") + ""
                    ));

                    calTypeList.add(new CalTypeBtnModel(
                            "" + result_carpark_standard_cal.getJSONObject(od).getString("csc_id"),
                            "ไม่มีตราประทับ",
                            "2",
                            "" + result_carpark_standard_cal.getJSONObject(od).getString("sum_pay_type")
                    ));

                    // The on_off fields and names are updated here as a side effect, so they
                    // reflect the last matched row.
                    sum_pay_on_off = "" + result_carpark_standard_cal.getJSONObject(od).getString("sum_pay_on_off");
                    if (sum_pay_on_off.equals("1")) {
                        calTypeList.add(new CalTypeBtnModel(
                                "" + result_carpark_standard_cal.getJSONObject(od).getString("csc_id"),
                                "เหมาจ่าย", // sumMoney
                                "0", // type
                                "" + result_carpark_standard_cal.getJSONObject(od).getString("sum_pay_type")
                        ));
                    }

                    cal_type3_on_off = "" + result_carpark_standard_cal.getJSONObject(od).getString("cal_type3_on_off");
                    if (cal_type3_on_off.equals("1")) {
                        calTypeList.add(new CalTypeBtnModel(
                                "" + result_carpark_standard_cal.getJSONObject(od).getString("csc_id"),
                                "" + result_carpark_standard_cal.getJSONObject(od).getString("cal_type3_name"),
                                "3",
                                "" + result_carpark_standard_cal.getJSONObject(od).getString("sum_pay_type")
                        ));
                    }

                    cal_type4_on_off = "" + result_carpark_standard_cal.getJSONObject(od).getString("cal_type4_on_off");
                    if (cal_type4_on_off.equals("1")) {
                        calTypeList.add(new CalTypeBtnModel(
                                "" + result_carpark_standard_cal.getJSONObject(od).getString("csc_id"),
                                "" + result_carpark_standard_cal.getJSONObject(od).getString("cal_type4_name"),
                                "4",
                                "" + result_carpark_standard_cal.getJSONObject(od).getString("sum_pay_type")
                        ));
                    }

                    cal_type5_on_off = "" + result_carpark_standard_cal.getJSONObject(od).getString("cal_type5_on_off");
                    if (cal_type5_on_off.equals("1")) {
                        calTypeList.add(new CalTypeBtnModel(
                                "" + result_carpark_standard_cal.getJSONObject(od).getString("csc_id"),
                                "" + result_carpark_standard_cal.getJSONObject(od).getString("cal_type5_name"),
                                "5",
                                "" + result_carpark_standard_cal.getJSONObject(od).getString("sum_pay_type")
                        ));
                    }

                } else {

                    // For a lost card only the no-stamp option is offered. It is also stored as
                    // the chosen cal_type, so confirm passes the empty-choice check without a tap.
                    calTypeList.add(new CalTypeBtnModel(
                            "" + result_carpark_standard_cal.getJSONObject(od).getString("csc_id"),
                            "ไม่มีตราประทับ",
                            "2",
                            "" + result_carpark_standard_cal.getJSONObject(od).getString("sum_pay_type")
                    ));
                    editor.putString("text_condition", "ไม่มีตราประทับ");
                    editor.putString("cal_type", "2");
                    editor.commit();

                }
            } else {
                final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
                pDialog
                        .setTitleText("ข้อผิดพลาด")
                        .setContentText("กรุณาตั้งค่าคำนวณค่าจอดรถ\n"+fepl_item+"\n")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {

                                finish();

                                if (pDialog != null && pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                            }
                        })
                        .setCancelable(false);
                pDialog.show();
                return;
            }

            RecyclerView recyclerViewCalTypeList = (RecyclerView) findViewById(R.id.cal_type_btn_view);
            LinearLayoutManager horizontalLayoutManagerCalTypeList = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            recyclerViewCalTypeList.setLayoutManager(horizontalLayoutManagerCalTypeList);
            // The adapter receives card_lost along with the list, so it can treat the single
            // lost-card option differently.
            adapterCalTypeList = new CalTypeAdapter(this, calTypeList, card_lost);
            recyclerViewCalTypeList.setAdapter(adapterCalTypeList);

        } catch (Exception err) {
            // A missing key in the matched row throws, is logged here, and leaves the lists partly
            // filled with the old adapter in place.
            Log.d("TAG_SUM_PAY", err + "");
        }

    }

    /**
     * Fetches the event form text for the current record, then goes to the profile calculation
     * screen. A server-side failure shows its message and stays here; a network failure moves on
     * without the text.
     */
    private void load_form_event_data_by_iod_id() {

        // Both ids are read from prefs, not from the iod_id field, so the values written by
        // load_in_out_data are the ones sent.
        String iod_id = prefs.getString("iod_id", "");
        String offline_iod_id = prefs.getString("offline_iod_id", "");

        Log.d("load_form_event_data", "iod_id " + iod_id);
        Log.d("offline_iod_id", "offline_iod_id " + offline_iod_id);
        final SweetAlertDialog pDialog = new SweetAlertDialog(ShowINOUTdataActivity.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("โหลดข้อมูลผู้ติดต่อ...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);

        try {
            // The progress dialog is shown only while the activity is not finishing. Any window
            // error from show() is swallowed so the request still starts.
            if (!ShowINOUTdataActivity.this.isFinishing()) {
                pDialog.show();
            }
        }catch (Exception e){
        }

        //connect
        RetrofitManager retrofitManager = new RetrofitManager(this);
        Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface api = retrofit.create(ApiInterface.class);
        // Both ids are sent, so a record created offline can be matched by its offline id.
        Call<String> call = api.load_form_event_data_by_iod_id(iod_id, offline_iod_id);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull final Response<String> response) {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }

                Log.d("load_form_event_data", response.body()+"");

                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            //pasing jason
                            JSONObject jsonObject = new JSONObject(response.body());
                            // success must be the JSON string "1". A numeric 1 would parse to an
                            // Integer and would not equal the String.
                            if (jsonObject.get("success").equals("1")) {
                               // The text is committed before btn_carpark_click starts the next
                               // screen, which can then read it from prefs.
                               editor.putString("text_form_event_data", jsonObject.get("text")+"");
                               editor.commit();

                               btn_carpark_click();

                            } else {
                                final SweetAlertDialog pDialog = new SweetAlertDialog(ShowINOUTdataActivity.this, SweetAlertDialog.ERROR_TYPE);
                                pDialog
                                        .setTitleText("ข้อผิดพลาด")
                                        .setContentText(jsonObject.get("text") + "")
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                if (pDialog != null && pDialog.isShowing()) {
                                                    pDialog.dismiss();
                                                }
                                            }
                                        })
                                        .setCancelable(false);
                                pDialog.show();
                            }

                        } catch (JSONException err) {

                            final SweetAlertDialog pDialog = new SweetAlertDialog(ShowINOUTdataActivity.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog
                                    .setTitleText("ข้อผิดพลาด")
                                    .setContentText(err + "")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            if (pDialog != null && pDialog.isShowing()) {
                                                pDialog.dismiss();
                                            }
                                        }
                                    })
                                    .setCancelable(false);
                            pDialog.show();
                        }
                    } else {
                        final SweetAlertDialog pDialog = new SweetAlertDialog(ShowINOUTdataActivity.this, SweetAlertDialog.ERROR_TYPE);
                        pDialog
                                .setTitleText("ข้อผิดพลาด")
                                .setContentText("Returned empty response")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        if (pDialog != null && pDialog.isShowing()) {
                                            pDialog.dismiss();
                                        }
                                    }
                                })
                                .setCancelable(false);
                        pDialog.show();
                    }
                } else {
                    final SweetAlertDialog pDialog = new SweetAlertDialog(ShowINOUTdataActivity.this, SweetAlertDialog.ERROR_TYPE);
                    pDialog
                            .setTitleText("ข้อผิดพลาด")
                            .setContentText("เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code())
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    if (pDialog != null && pDialog.isShowing()) {
                                        pDialog.dismiss();
                                    }
                                }
                            })
                            .setCancelable(false);
                    pDialog.show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }

                // On a network failure the flow continues without event text. The key was removed
                // before this call, so the next screen finds none.
                btn_carpark_click();
            }
        });
    }

    /**
     * Converts the out date from the button into "yyyy-mm-dd", stores the out time in both forms
     * and page_out, and opens the profile calculation screen.
     */
    private void btn_carpark_click() {

                        String out_date_text = btn_edit_date_out.getText().toString(); //dd-mm-yyyy
                        String out_time_text = btn_edit_time_out.getText().toString(); //hh:ii:ss
                        //แยก yyyy mm dd
                        List<String> list = Arrays.asList(out_date_text.split("-"));
                        String OUT_DATE = Integer.parseInt(list.get(2)) - 543 + "-" + list.get(1) + "-" + list.get(0);
                        String OUT_DATE_TIME_SQL = OUT_DATE + " " + out_time_text;
                        editor.putString("out_date", out_date_text);
                        editor.putString("out_time", out_time_text);
                        editor.putString("OUT_DATE_TIME_SQL", OUT_DATE_TIME_SQL);
                        editor.putString("page_out", "ShowINOUTdataActivity");
                        editor.commit();

                        Intent intent = new Intent(ShowINOUTdataActivity.this, Carpark_load_profile_cal.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Offline lookup of a slot's entry time in the home config's load_slot_number array. Every
     * entry whose slot_number matches updates the screen and prefs, so the last match wins. Any
     * exception is swallowed, leaving the screen unchanged.
     */
    private void load_slot_data_config(String slot_number) {

        CRUD_txt c = new CRUD_txt(this);
        String json_str = c.read_home();
        if(!json_str.equals("error")){
            if(!json_str.equals("not_found")){
                try {
                    JSONObject jsonObject = new JSONObject(json_str);

                    JSONArray result = jsonObject.getJSONArray("load_slot_number");
                    Log.d("load_slot_number", "" + result);

                    for(int i = 0; i < result.length(); i++){
                        String x = "" + result.getJSONObject(i).getString("slot_number");
                        if(x.equals(slot_number)){

                            String in_datetime = "" + result.getJSONObject(i).getString("in_datetime");
                            //ทดสอบแยกวันที่ เวลา
                            String in_date = in_datetime.substring(0, 10);
                            String in_time = in_datetime.substring(11, in_datetime.length());

                            List<String> dateList = Arrays.asList(in_date.split("-"));
                            int year = Integer.parseInt(dateList.get(0));
                            if(Integer.parseInt(dateList.get(0)) < 2563){
                                year = Integer.parseInt(dateList.get(0)) + 543;
                            }

                            String in_date_str = dateList.get(2)+"-"+dateList.get(1)+"-"+year;

                            // No photo link is stored in the config, so setUI shows the
                            // placeholder.
                            setUI(in_date_str, in_time, "");

                            editor.putString("in_date", in_date_str + "");
                            editor.putString("in_time", in_time + "");
                            editor.commit();
                        }
                    }

                } catch (Exception e){

                }
            }
        }
    }

    /**
     * Sends the out time with the status, place and remark from prefs. On success it removes the
     * local slot when the server names one and goes home. A network failure falls back to the
     * local pending-out file.
     */
    private void update_out_datetime(String iod_id, String OUT_DATE_TIME){

        String TAG = "update_out_datetime";

        String _text_remark_out = prefs.getString("text_remark_out", "");

        String status = prefs.getString("status", "");
        String  place_id = prefs.getString("place_id", "");
        Log.d("status_place_id", "status "+status+", place_id "+place_id);

        final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("กำลังบันทึก...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);

        try {
            if (!this.isFinishing()) {
                pDialog.show();
            }
        }catch (Exception e){
        }

        //connect
        RetrofitManager retrofitManager = new RetrofitManager(this);
        Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface api = retrofit.create(ApiInterface.class);
        // Status, place and remark are read from prefs at call time, so the values loaded by
        // load_in_out_data are the ones sent.
        Call<String> call = api.update_out_datetime(iod_id, OUT_DATE_TIME, status, place_id, _text_remark_out);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull final Response<String> response) {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }

                // The pass_* keys are cleared on any server response, before the body is checked.
                editor.remove("pass_iod_id");
                editor.remove("pass_slot_number");
                editor.remove("pass_status");
                editor.commit();

                Log.d(TAG, response.body()+"");

                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            //pasing jason
                            JSONObject jsonObject = new JSONObject(response.body());
                            // success is compared with the Integer 1, so the JSON must carry a
                            // number. A string "1" would take the retry-error branch.
                            if (jsonObject.get("success").equals(1)) {

                                /**ลบ slot**/
                                String result_slot_number = "" +  jsonObject.get("slot_number");
                                // When the server returns slot_number "0", the local slot files
                                // are left in place. Otherwise the slot named in prefs is deleted,
                                // not the one in the response.
                                if(!result_slot_number.equals("0")){
                                    CRUD_txt c = new CRUD_txt(ShowINOUTdataActivity.this);
                                    String slot_number = prefs.getString("slot_number", "");
                                    c.delete_slot_from_txt(slot_number + "");
                                    c.delete_slot_from_dir(slot_number + "");
                                }

                                Intent intent = new Intent(ShowINOUTdataActivity.this, HomeActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                finish();

                            } else {
                                final SweetAlertDialog pDialog = new SweetAlertDialog(ShowINOUTdataActivity.this, SweetAlertDialog.ERROR_TYPE);
                                pDialog
                                        .setTitleText("ข้อผิดพลาด")
                                        .setContentText("โปรดลองอีกครั้ง")
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                if (pDialog != null && pDialog.isShowing()) {
                                                    pDialog.dismiss();
                                                }
                                            }
                                        })
                                        .setCancelable(false);
                                pDialog.show();
                            }

                        } catch (JSONException err) {

                            final SweetAlertDialog pDialog = new SweetAlertDialog(ShowINOUTdataActivity.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog
                                    .setTitleText("ข้อผิดพลาด")
                                    .setContentText(err + "")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            if (pDialog != null && pDialog.isShowing()) {
                                                pDialog.dismiss();
                                            }
                                        }
                                    })
                                    .setCancelable(false);
                            pDialog.show();
                        }
                    } else {
                        final SweetAlertDialog pDialog = new SweetAlertDialog(ShowINOUTdataActivity.this, SweetAlertDialog.ERROR_TYPE);
                        pDialog
                                .setTitleText("ข้อผิดพลาด")
                                .setContentText("Returned empty response")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        if (pDialog != null && pDialog.isShowing()) {
                                            pDialog.dismiss();
                                        }
                                    }
                                })
                                .setCancelable(false);
                        pDialog.show();
                    }
                } else {
                    final SweetAlertDialog pDialog = new SweetAlertDialog(ShowINOUTdataActivity.this, SweetAlertDialog.ERROR_TYPE);
                    pDialog
                            .setTitleText("ข้อผิดพลาด")
                            .setContentText("เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code())
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    if (pDialog != null && pDialog.isShowing()) {
                                        pDialog.dismiss();
                                    }
                                }
                            })
                            .setCancelable(false);
                    pDialog.show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }

                // A network failure writes the pending-out file and clears the slot, so the
                // checkout is kept locally.
                ping_f_update_out_qr(iod_id, OUT_DATE_TIME);
            }
        });
    }

    /**
     * Local fallback for a checkout: writes OUT_DATE_TIME to the pending-out file, deletes the
     * slot from the slot list and its directory, then returns home. The iod_id argument is not
     * included in the file written here.
     */
    private void ping_f_update_out_qr(String iod_id, String OUT_DATE_TIME){

        // สร้างไฟล์อัพเดทเวลา ออกค้าง

        CRUD_txt c = new CRUD_txt(this);
        c.create_out_txt(OUT_DATE_TIME);

        /** ลบ ข้อมูลใน จอ และ สล๊อต **/
        slot_number = prefs.getString("slot_number", "");
        c.delete_slot_from_txt(slot_number + "");
        c.delete_slot_from_dir(slot_number + "");
        c.BACK_TO_HOME();
    }

    /**
     * Loads a record by iod_id and offline id, fills the screen, stores the server values in
     * prefs, and rebinds the carpark and photo buttons. On a network failure it instead rebinds
     * confirm to the local pending-out path.
     */
    private void load_in_out_data(String iod_id, String offline_iod_id) {

        final SweetAlertDialog pDialog = new SweetAlertDialog(ShowINOUTdataActivity.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("โหลดข้อมูล...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);

        try {
            if (!ShowINOUTdataActivity.this.isFinishing()) {
                pDialog.show();
            }
        }catch (Exception e){
        }

        //connect
        RetrofitManager retrofitManager = new RetrofitManager(this);
        Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface api = retrofit.create(ApiInterface.class);
        Call<String> call = api.load_in_out_data(iod_id, offline_iod_id);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull final Response<String> response) {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }

                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            //pasing jason
                            JSONObject jsonObject = new JSONObject(response.body());

                            // Only the first in_out_data element is used. An empty array throws
                            // JSONException, which shows the error dialog.
                            JSONArray result = jsonObject.getJSONArray("in_out_data");

                            String date = result.getJSONObject(0).getString("in_date");
                            String time = result.getJSONObject(0).getString("in_time");
                            String image_link = result.getJSONObject(0).getString("link");
                            String place_name = result.getJSONObject(0).getString("place_name");
                            String slot_number = result.getJSONObject(0).getString("slot_number");
                            String status = result.getJSONObject(0).getString("status");
                            String iod_id = result.getJSONObject(0).getString("iod_id");

                            String scan_p_id = result.getJSONObject(0).getString("scan_p_id");
                            String id_number = result.getJSONObject(0).getString("id_number");
                            String name_surname = result.getJSONObject(0).getString("name_surname");
                            String birth = result.getJSONObject(0).getString("birth");
                            String address = result.getJSONObject(0).getString("address");
                            String issue_start = result.getJSONObject(0).getString("issue_start");
                            String issue_end = result.getJSONObject(0).getString("issue_end");
                            String scan_name_surname = result.getJSONObject(0).getString("scan_name_surname");

                            String str_fed = jsonObject.get("str_fed")+"";
                            String list_image = jsonObject.get("list_image")+"";

                            String  text_fed = "";
                            try {
                                // The comma-separated form data becomes a header line followed by
                                // one line per item. For "a,b" the text is "\n<header>\na\nb", and
                                // substring(1) below drops the leading newline.
                                String[] array = str_fed.split(",");
                                text_fed = text_fed + "\n" + "ข้อมูลผู้ติดต่อ";

                                for (int i = 0; i < array.length; i++){
                                    text_fed = text_fed + "\n" + array[i];
                                }
                            } catch (java.lang.Exception e){

                            }

                            if(text_fed.equals("")){
                                text_form_event_data.setVisibility(View.GONE);
                            } else {
                                text_fed = text_fed.substring(1);

                                text_form_event_data.setVisibility(View.VISIBLE);
                                text_form_event_data.setText(text_fed);
                            }

                            Log.d("text_fed", "text_fed1");
                            Log.d("text_fed", text_fed);
                            Log.d("text_fed", "list_image");
                            Log.d("text_fed", list_image);

                            // list_image is a comma-separated list that decides how many image
                            // buttons appear.
                            show_image_btn(list_image);

                            // These prefs values, including slot_number and iod_id, are the ones
                            // confirm, the update calls and the event fetch read back later.
                            editor.putString("in_date", date+"");
                            editor.putString("in_time", time+"");
                            editor.putString("place_name", place_name+"");
                            editor.putString("slot_number", slot_number+"");
                            editor.putString("status", status+"");
                            editor.putString("iod_id", iod_id+"");
                            editor.commit();

                            Log.d("scan_p_id", scan_p_id);

                            // scan_p_id "0" hides the scan line. Any other value shows it.
                            if(!scan_p_id.equals("0")){
                                text_scan_p_id.setVisibility(View.VISIBLE);
                            } else {
                                text_scan_p_id.setVisibility(View.GONE);
                            }

                            text_in_date.setText("วันที่เข้า : " + date + " " + time);
                            text_place_name.setText("สถานที่ : " + place_name);

                            // A slot number of "0", "NULL", "null" or "" hides the slot line.
                            if(slot_number.equals("0") || slot_number.equals(null) || slot_number.equals("NULL") || slot_number.equals("null") || slot_number.equals("")){
                                text_slot_number.setVisibility(View.GONE);
                            } else {
                                text_slot_number.setText("หมายเลข : " + slot_number + "");
                            }

                            // The values are appended to the views' current text first. The branch
                            // below replaces that text when an id number exists, and hides those
                            // views otherwise.
                            text_id_number.setText(text_id_number.getText() + id_number);
                            text_name_surname.setText(text_name_surname.getText() + name_surname);
                            text_birth_show.setText(text_birth_show.getText() + birth);
                            text_address.setText(text_address.getText() + address);
                            text_issue_start_show.setText(text_issue_start_show.getText() + issue_start);
                            text_issue_end_show.setText(text_issue_end_show.getText() + issue_end);

                            if(!id_number.equals("") && !id_number.equals("null")){

                                text_id_number.setVisibility(View.VISIBLE);
                                text_name_surname.setVisibility(View.VISIBLE);
                                text_birth_show.setVisibility(View.VISIBLE);
                                text_address.setVisibility(View.VISIBLE);
                                text_issue_start_show.setVisibility(View.VISIBLE);
                                text_issue_end_show.setVisibility(View.VISIBLE);

                                try {

                                    // Each date is taken as "yyyy-mm-dd..." and rewritten as
                                    // "dd-mm-(yyyy+543)". For example, "1990-07-15" becomes
                                    // "15-07-2533". If one date fails, later ones keep their raw
                                    // form while earlier ones stay converted.
                                    int birth_year = Integer.parseInt(birth.substring(0, 4)) + 543;
                                    birth = birth.substring(8, 10)+"-"+birth.substring(5, 7)+"-"+birth_year;

                                    int issue_start_year = Integer.parseInt(issue_start.substring(0, 4)) + 543;
                                    issue_start = issue_start.substring(8, 10)+"-"+issue_start.substring(5, 7)+"-"+issue_start_year;

                                    int issue_end_year = Integer.parseInt(issue_end.substring(0, 4)) + 543;
                                    issue_end = issue_end.substring(8, 10)+"-"+issue_end.substring(5, 7)+"-"+issue_end_year;

                                } catch (java.lang.Exception e){

                                }

                                text_id_number.setText("เลขบัตรประชาชน : "+id_number);
                                text_name_surname.setText("ชื่อ นามสกุล : "+name_surname);
                                text_birth_show.setText("วันเดือนปีเกิด : "+birth);
                                text_address.setText("ที่อยู่ : "+address);
                                text_issue_start_show.setText("วันออกบัตร : "+issue_start);
                                text_issue_end_show.setText("วันบัตรหมดอายุ : "+issue_end);

                            } else {

                                text_id_number.setVisibility(View.GONE);
                                text_name_surname.setVisibility(View.GONE);
                                text_birth_show.setVisibility(View.GONE);
                                text_address.setVisibility(View.GONE);
                                text_issue_start_show.setVisibility(View.GONE);
                                text_issue_end_show.setVisibility(View.GONE);

                                // Without an id number, only the name line returns, under a
                                // different label.
                                if(!name_surname.equals("") && !name_surname.equals("null")){
                                    text_name_surname.setVisibility(View.VISIBLE);
                                    text_name_surname.setText("ข้อมูลหลักฐาน : " + name_surname);
                                }
                            }

                            CRUD_txt crud_txt = new CRUD_txt(ShowINOUTdataActivity.this);

                            String json_str = crud_txt.read_home();
                            if(!json_str.equals("error") && !json_str.equals("not_found")){
                                try {

                                    // Rebinds the carpark button to the same action set in
                                    // onResume, now that the record's ids are in prefs.
                                    btn_carpark.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {

                                            editor.remove("pass_iod_id");
                                            editor.remove("pass_slot_number");
                                            editor.remove("pass_status");
                                            editor.remove("text_form_event_data");
                                            editor.commit();

                                            load_form_event_data_by_iod_id();
                                        }
                                    });

                                } catch (java.lang.Exception err) {
                                    Log.d(TAG, err+"");
                                }
                            }

                            // Same photo-out action as in onResume, except that it does not write
                            // page_click_photo_out.
                            btn_photo_out.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    editor.remove("pass_iod_id");
                                    editor.remove("pass_slot_number");
                                    editor.remove("pass_status");
                                    editor.commit();

                                    String out_date_text = btn_edit_date_out.getText().toString(); //dd-mm-yyyy
                                    String out_time_text = btn_edit_time_out.getText().toString(); //hh:ii:ss
                                    //แยก yyyy mm dd
                                    List<String> list = Arrays.asList(out_date_text.split("-"));
                                    String OUT_DATE = Integer.parseInt(list.get(2))-543 + "-" + list.get(1) + "-" + list.get(0);
                                    String OUT_DATE_TIME_SQL = OUT_DATE + " " + out_time_text;
                                    editor.putString("out_date", out_date_text);
                                    editor.putString("out_time", out_time_text);
                                    editor.putString("OUT_DATE_TIME_SQL", OUT_DATE_TIME_SQL);
                                    editor.putString("page_out", "ShowINOUTdataActivity");
                                    editor.commit();

                                    // ถ่ายรูปขาออก
                                    Intent intent = null;
                                    //แยก กล้อง
                                    CRUD_txt crud_txt = new CRUD_txt(ShowINOUTdataActivity.this);
                                    String config = crud_txt.read_home();
                                    try {
                                        JSONObject jsonObject_txt = new JSONObject(config);
                                        int cam_out = Integer.parseInt(jsonObject_txt.get("cam_out")+"");
                                        String cam_out_product_name = jsonObject_txt.get("cam_out_product_name")+"";

                                        if(cam_out == 0){
                                            intent = new Intent(ShowINOUTdataActivity.this, PhotoOut.class);
                                        } else if(cam_out == 1){
                                            if(cam_out_product_name.equals("")){
                                                Toast.makeText(ShowINOUTdataActivity.this, "ไม่มีรายการกล้อง", Toast.LENGTH_SHORT).show();
                                            } else {
                                                editor.putString("cam_out_product_name", cam_out_product_name);
                                                editor.commit();
                                                intent = new Intent(ShowINOUTdataActivity.this, PhotoOutUSB.class);
                                            }
                                        }

                                    } catch (java.lang.Exception e){

                                    }

                                    // no camera page was chosen
                                    if (intent != null) {
                                        startActivity(intent);
                                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                    }

                                }
                            });

                            // Picasso skips both the memory and the network cache, so the card
                            // photo is fetched fresh each time. A load error puts the placeholder
                            // back.
                            Picasso
                                    .get()
                                    .load(image_link)
                                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                                    .networkPolicy(NetworkPolicy.NO_CACHE)
                                    .into(image_card, new com.squareup.picasso.Callback() {
                                        @Override
                                        public void onSuccess() {

                                        }

                                        @Override
                                        public void onError(Exception e) {
                                            Log.d(TAG, e+"");

                                            image_card.setImageDrawable(getResources().getDrawable(R.drawable.image_placeholder));

                                        }
                                    });

                            // Tapping the card photo opens PhotoZoom with the remote link and an
                            // empty path.
                            image_card.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(ShowINOUTdataActivity.this, PhotoZoom.class);
                                    intent.putExtra("card", image_link);
                                    intent.putExtra("path", "");
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                }
                            });

                            // ทุกอย่างสำเร็จ
                            CRUD_txt c_1 = new CRUD_txt(ShowINOUTdataActivity.this);
                            String carpark_on_off = c_1.read_carpark_on_off();
                            if(carpark_on_off.equals("1") && CARPARK_PATTERN.equals("1")){

                                // The event text is put but not committed here. It is written at
                                // the next commit on the shared editor.
                                String text = jsonObject.get("text")+"";
                                editor.putString("text_form_event_data", text+"");

                                String carpark_fepro_id = prefs.getString("carpark_fepro_id", "");
                                String carpark_fepl_id = prefs.getString("carpark_fepl_id", "");

                            }

                        } catch (JSONException err) {

                            final SweetAlertDialog pDialog = new SweetAlertDialog(ShowINOUTdataActivity.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog
                                    .setTitleText("ข้อผิดพลาด")
                                    .setContentText(err + "")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            if (pDialog != null && pDialog.isShowing()) {
                                                pDialog.dismiss();
                                            }
                                        }
                                    })
                                    .setCancelable(false);
                            pDialog.show();
                        }
                    } else {
                        final SweetAlertDialog pDialog = new SweetAlertDialog(ShowINOUTdataActivity.this, SweetAlertDialog.ERROR_TYPE);
                        pDialog
                                .setTitleText("ข้อผิดพลาด")
                                .setContentText("Returned empty response")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        if (pDialog != null && pDialog.isShowing()) {
                                            pDialog.dismiss();
                                        }
                                    }
                                })
                                .setCancelable(false);
                        pDialog.show();
                    }
                } else {
                    final SweetAlertDialog pDialog = new SweetAlertDialog(ShowINOUTdataActivity.this, SweetAlertDialog.ERROR_TYPE);
                    pDialog
                            .setTitleText("ข้อผิดพลาด")
                            .setContentText("เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code())
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    if (pDialog != null && pDialog.isShowing()) {
                                        pDialog.dismiss();
                                    }
                                }
                            })
                            .setCancelable(false);
                    pDialog.show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }

                // The carpark check and the id reads here have no effect on the steps that follow.
                CRUD_txt c_1 = new CRUD_txt(ShowINOUTdataActivity.this);
                String carpark_on_off = c_1.read_carpark_on_off();
                if(carpark_on_off.equals("1") && CARPARK_PATTERN.equals("1")){

                    String carpark_fepro_id = prefs.getString("carpark_fepro_id", "");
                    String carpark_fepl_id = prefs.getString("carpark_fepl_id", "");

                }

                // Replaces the confirm handler. With carpark_onoff "0" it writes the pending-out
                // file and deletes the slot using the slot_number field; otherwise it fetches the
                // event data. The flow_click and process rules are not used in this replacement.
                btn_confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        CRUD_txt crud_txt = new CRUD_txt(ShowINOUTdataActivity.this);
                        String json_str = crud_txt.read_home();
                        if(!json_str.equals("error") && !json_str.equals("not_found")){
                            try {
                                JSONObject jsonObject_txt = new JSONObject(json_str.toString());
                                String carpark_onoff = jsonObject_txt.get("carpark_onoff") + "";
                                if(carpark_onoff.equals("0")){

                                    String out_date_text = btn_edit_date_out.getText().toString(); //dd-mm-yyyy
                                    String out_time_text = btn_edit_time_out.getText().toString(); //hh:ii:ss
                                    //แยก yyyy mm dd
                                    List<String> list = Arrays.asList(out_date_text.split("-"));
                                    String OUT_DATE = Integer.parseInt(list.get(2))-543 + "-" + list.get(1) + "-" + list.get(0);
                                    String OUT_DATE_TIME_SQL = OUT_DATE + " " + out_time_text;
                                    editor.putString("out_date", out_date_text);
                                    editor.putString("out_time", out_time_text);
                                    editor.putString("OUT_DATE_TIME_SQL", OUT_DATE_TIME_SQL);
                                    editor.commit();

                                    String now = out_date_text+" "+out_time_text;

                                    CRUD_txt c = new CRUD_txt(ShowINOUTdataActivity.this);
                                    c.create_out_txt(OUT_DATE_TIME_SQL);

                                    c.delete_slot_from_txt(slot_number + "");
                                    c.delete_slot_from_dir(slot_number + "");
                                    c.BACK_TO_HOME();

                                } else {

                                    editor.remove("pass_iod_id");
                                    editor.remove("pass_slot_number");
                                    editor.remove("pass_status");
                                    editor.remove("text_form_event_data");
                                    editor.commit();

                                    load_form_event_data_by_iod_id();

                                }

                            } catch (JSONException err) {
                                Log.d(TAG, err+"");
                            }
                        }

                    }
                });
            }
        });

    }

    /**
     * Loads a record by slot, place and iod_id and fills the screen like load_in_out_data, but it
     * does not store slot_number or iod_id and does not rebind the buttons. Server errors are only
     * logged; a network failure falls back to the local config and rebinds confirm.
     */
    private void TEST_load_in_out_data_by_slot(final String slot_number, String place_id, String iod_id) {

        final SweetAlertDialog pDialog = new SweetAlertDialog(ShowINOUTdataActivity.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("โหลดข้อมูล...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);

        try {
            if (!ShowINOUTdataActivity.this.isFinishing()) {
                pDialog.show();
            }
        }catch (Exception e){
        }

        //connect
        RetrofitManager retrofitManager = new RetrofitManager(this);
        Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface api = retrofit.create(ApiInterface.class);
        // The three values come from prefs through onResume's fields. The slot_number parameter is
        // final so the failure callback can use it.
        Call<String> call = api.load_in_out_data_by_slot(slot_number, place_id, iod_id);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull final Response<String> response) {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }

                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            //pasing jason
                            JSONObject jsonObject = new JSONObject(response.body());

                            JSONArray result = jsonObject.getJSONArray("in_out_data");

                            String date = result.getJSONObject(0).getString("in_date");
                            String time = result.getJSONObject(0).getString("in_time");
                            String image_link = result.getJSONObject(0).getString("link");
                            String place_name = result.getJSONObject(0).getString("place_name");
                            String slot_number = result.getJSONObject(0).getString("slot_number");
                            String status = result.getJSONObject(0).getString("status");

                            String id_number = result.getJSONObject(0).getString("id_number");
                            String name_surname = result.getJSONObject(0).getString("name_surname");
                            String birth = result.getJSONObject(0).getString("birth");
                            String address = result.getJSONObject(0).getString("address");
                            String issue_start = result.getJSONObject(0).getString("issue_start");
                            String issue_end = result.getJSONObject(0).getString("issue_end");
                            String scan_name_surname = result.getJSONObject(0).getString("scan_name_surname");
                            String scan_p_id = result.getJSONObject(0).getString("scan_p_id");

                            String str_fed = jsonObject.get("str_fed")+"";
                            String list_image = jsonObject.get("list_image")+"";

                            String  text_fed = "";
                            try {
                                String[] array = str_fed.split(",");
                                text_fed = text_fed + "\n" + "ข้อมูลผู้ติดต่อ";

                                for (int i = 0; i < array.length; i++){
                                    text_fed = text_fed + "\n" + array[i];
                                }
                            } catch (java.lang.Exception e){

                            }

                            if(text_fed.equals("")){
                                text_form_event_data.setVisibility(View.GONE);
                            } else {
                                text_fed = text_fed.substring(1);

                                text_form_event_data.setVisibility(View.VISIBLE);
                                text_form_event_data.setText(text_fed);
                            }

                            Log.d("text_fed", "text_fed2");
                            Log.d("text_fed", text_fed);
                            Log.d("text_fed", "list_image");
                            Log.d("text_fed", list_image);

                            // Shows one image button per comma-separated entry, up to ten.
                            show_image_btn(list_image);

                            Log.d("scan_p_id", scan_p_id);

                            if(!scan_p_id.equals("0")){
                                text_scan_p_id.setVisibility(View.VISIBLE);
                            } else {
                                text_scan_p_id.setVisibility(View.GONE);
                            }

                            // Date and time share one line here, while setUI writes the time to
                            // its own view.
                            text_in_date.setText("วันที่เข้า : "+date + " " + time);
                            text_place_name.setText("สถานที่ : "+place_name);
                            text_slot_number.setText("หมายเลข : "+ slot_number);

                            if(!id_number.equals("") && !id_number.equals("null")){

                                text_id_number.setVisibility(View.VISIBLE);
                                text_name_surname.setVisibility(View.VISIBLE);
                                text_birth_show.setVisibility(View.VISIBLE);
                                text_address.setVisibility(View.VISIBLE);
                                text_issue_start_show.setVisibility(View.VISIBLE);
                                text_issue_end_show.setVisibility(View.VISIBLE);

                                try {

                                    int birth_year = Integer.parseInt(birth.substring(0, 4)) + 543;
                                    birth = birth.substring(8, 10)+"-"+birth.substring(5, 7)+"-"+birth_year;

                                    int issue_start_year = Integer.parseInt(issue_start.substring(0, 4)) + 543;
                                    issue_start = issue_start.substring(8, 10)+"-"+issue_start.substring(5, 7)+"-"+issue_start_year;

                                    int issue_end_year = Integer.parseInt(issue_end.substring(0, 4)) + 543;
                                    issue_end = issue_end.substring(8, 10)+"-"+issue_end.substring(5, 7)+"-"+issue_end_year;

                                } catch (java.lang.Exception e){

                                }

                                text_id_number.setText("เลขบัตรประชาชน : " + id_number);
                                text_name_surname.setText("ชื่อ นามสกุล : " + name_surname);
                                text_birth_show.setText("วันเดือนปีเกิด : " + birth);
                                text_address.setText("ที่อยู่ : " + address);
                                text_issue_start_show.setText("วันออกบัตร : " + issue_start);
                                text_issue_end_show.setText("วันบัตรหมดอายุ : " + issue_end);

                            } else {

                                text_id_number.setVisibility(View.GONE);
                                text_name_surname.setVisibility(View.GONE);
                                text_birth_show.setVisibility(View.GONE);
                                text_address.setVisibility(View.GONE);
                                text_issue_start_show.setVisibility(View.GONE);
                                text_issue_end_show.setVisibility(View.GONE);

                                if(!name_surname.equals("") && !name_surname.equals("null")){
                                    text_name_surname.setVisibility(View.VISIBLE);
                                    text_name_surname.setText("ข้อมูลหลักฐาน : " + name_surname);
                                }
                            }

                            // A response came back, so the offline banner is hidden even if it was
                            // shown earlier.
                            text_show_offline_mode.setVisibility(View.GONE);


                            Picasso
                                    .get()
                                    .load(image_link)
                                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                                    .networkPolicy(NetworkPolicy.NO_CACHE)
                                    .into(image_card, new com.squareup.picasso.Callback() {
                                        @Override
                                        public void onSuccess() {

                                        }

                                        @Override
                                        public void onError(Exception e) {
                                            Log.d(TAG, e+"");

                                            image_card.setImageDrawable(getResources().getDrawable(R.drawable.image_placeholder));

                                        }
                                    });

                            // ทุกอย่างสำเร็จ
                            CRUD_txt c_1 = new CRUD_txt(ShowINOUTdataActivity.this);
                            String carpark_on_off = c_1.read_carpark_on_off();
                            if(carpark_on_off.equals("1") && CARPARK_PATTERN.equals("1")){

                                String text = jsonObject.get("text")+"";
                                // Put without commit. It is written by the commit a few lines
                                // below.
                                editor.putString("text_form_event_data", text+"");
                                Log.d("text_fed", text);

                                String carpark_fepro_id = prefs.getString("carpark_fepro_id", "");
                                String carpark_fepl_id = prefs.getString("carpark_fepl_id", "");
                            }

                            // Entry date, time, place and status are stored for the later screens.
                            // The server's slot_number is not stored on this path.
                            editor.putString("in_date", date+"");
                            editor.putString("in_time", time+"");
                            editor.putString("place_name", place_name+"");
                            editor.putString("status", status+"");
                            editor.commit();

                        } catch (java.lang.Exception err) {
                            Log.d(TAG, err+"");
                        }
                    } else {
                        Log.d(TAG, "response.body() == null");
                    }
                } else {
                    Log.d(TAG, "else response.isSuccessful()");
                }
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }

                CRUD_txt c_1 = new CRUD_txt(ShowINOUTdataActivity.this);
                String carpark_on_off = c_1.read_carpark_on_off();
                if(carpark_on_off.equals("1") && CARPARK_PATTERN.equals("1")){

                    String carpark_fepro_id = prefs.getString("carpark_fepro_id", "");
                    String carpark_fepl_id = prefs.getString("carpark_fepl_id", "");
                }

                // The local config fills the screen when the server cannot be reached.
                load_slot_data_config(slot_number);

                // Replaces the confirm handler. It skips flow_click and the process rules, but
                // keeps the calculator check for when carpark_onoff is not "0".
                btn_confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {


                        CRUD_txt crud_txt = new CRUD_txt(ShowINOUTdataActivity.this);
                        String json_str = crud_txt.read_home();
                        if(!json_str.equals("error") && !json_str.equals("not_found")){
                            try {
                                JSONObject jsonObject = new JSONObject(json_str);

                                String carpark_onoff = jsonObject.get("carpark_onoff") + "";
                                if(carpark_onoff.equals("0")){

                                    String out_date_text = btn_edit_date_out.getText().toString(); //dd-mm-yyyy
                                    String out_time_text = btn_edit_time_out.getText().toString(); //hh:ii:ss
                                    //แยก yyyy mm dd
                                    List<String> list = Arrays.asList(out_date_text.split("-"));
                                    String OUT_DATE = Integer.parseInt(list.get(2))-543 + "-" + list.get(1) + "-" + list.get(0);
                                    String OUT_DATE_TIME_SQL = OUT_DATE + " " + out_time_text;
                                    editor.putString("out_date", out_date_text);
                                    editor.putString("out_time", out_time_text);
                                    editor.putString("OUT_DATE_TIME_SQL", OUT_DATE_TIME_SQL);
                                    editor.commit();

                                    String now = out_date_text+" "+out_time_text;

                                    CRUD_txt c = new CRUD_txt(ShowINOUTdataActivity.this);
                                    c.create_out_txt(OUT_DATE_TIME_SQL);

                                    // The slot deleted is the final parameter captured from the
                                    // request, not the prefs value.
                                    c.delete_slot_from_txt(slot_number + "");
                                    c.delete_slot_from_dir(slot_number + "");
                                    c.BACK_TO_HOME();

                                } else {

                                    // หากตั้งค่า คำนวนเข้า app ดำเนินการ

                                    CRUD_txt c_1 = new CRUD_txt(ShowINOUTdataActivity.this);
                                    String carpark_on_off = c_1.read_carpark_on_off();
                                    if(carpark_on_off.equals("1") && CARPARK_PATTERN.equals("1")){

                                        /**ชำระเงิน**/
                                        String out_date_text = btn_edit_date_out.getText().toString(); //dd-mm-yyyy
                                        String out_time_text = btn_edit_time_out.getText().toString(); //hh:ii:ss
                                        //แยก yyyy mm dd
                                        List<String> list = Arrays.asList(out_date_text.split("-"));
                                        // Same conversion as elsewhere. "05-03-2567" with
                                        // "14:07:09" gives "2024-03-05 14:07:09".
                                        String OUT_DATE = Integer.parseInt(list.get(2))-543 + "-" + list.get(1) + "-" + list.get(0);
                                        String OUT_DATE_TIME_SQL = OUT_DATE + " " + out_time_text;
                                        editor.putString("out_date", out_date_text);
                                        editor.putString("out_time", out_time_text);
                                        editor.putString("OUT_DATE_TIME_SQL", OUT_DATE_TIME_SQL);
                                        editor.putString("page_out", "ShowINOUTdataActivity");
                                        editor.commit();

                                        String TAG = "click_to_carpark";

                                        editor.putString("carpark_discount_coupon_type_cal", carpark_discount_coupon_type_cal).commit();
                                        editor.putString("card_lost", card_lost).commit();
                                        editor.putString("carpark_free", carpark_free_Str).commit();

                                        String cal_type = prefs.getString("cal_type", ""); //"" ไม่ได้เลือก
                                        String card_lost = prefs.getString("card_lost", "");
                                        String carpark_free = prefs.getString("carpark_free", "");
                                        String carpark_discount_coupon_type_cal = prefs.getString("carpark_discount_coupon_type_cal", "");
                                        String coupon_hour = prefs.getString("coupon_hour", "0");
                                        String coupon_money = prefs.getString("coupon_money", "0");

                                        Log.d(TAG, "cal_type = " + cal_type);
                                        Log.d(TAG, "card_lost = " + card_lost);
                                        Log.d(TAG, "carpark_free = " + carpark_free);
                                        Log.d(TAG, "carpark_discount_coupon_type_cal = " + carpark_discount_coupon_type_cal);
                                        Log.d(TAG, "coupon_hour = " + coupon_hour);
                                        Log.d(TAG, "coupon_money = " + coupon_money);

                                        // cal_type, carpark_free ต้องเลือกอย่างใดอย่างหนึ่ง
                                        // card_lost, carpark_discount_coupon_type_cal ไม่ต้องเลือก

                                        if(
                                                cal_type.equals("") &&
                                                        carpark_free_Str.equals("0")
                                        ){
                                            // Same check as the onResume confirm handler: a
                                            // calculation type or the free switch is needed before
                                            // the Carpark screen opens.
                                            SweetAlertDialog pDialog = new SweetAlertDialog(ShowINOUTdataActivity.this, SweetAlertDialog.ERROR_TYPE);
                                            pDialog
                                                    .setTitleText("ข้อผิดพลาด")
                                                    .setContentText("กรุณาเลือกวิธีคิดเงิน")
                                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                        @Override
                                                        public void onClick(SweetAlertDialog sDialog) {
                                                            if (pDialog != null && pDialog.isShowing()) {
                                                                pDialog.dismiss();
                                                            }
                                                        }
                                                    })
                                                    .setCancelable(false);
                                            pDialog.show();
                                        } else {
                                            Intent intent = new Intent(ShowINOUTdataActivity.this, Carpark.class);
                                            startActivity(intent);
                                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                        }

                                    } else {

                                        editor.remove("pass_iod_id");
                                        editor.remove("pass_slot_number");
                                        editor.remove("pass_status");
                                        editor.remove("text_form_event_data");
                                        editor.commit();

                                        load_form_event_data_by_iod_id();

                                    }

                                }

                            } catch (JSONException err) {
                                Log.d(TAG, err+"");
                            }
                        }

                    }
                });
            }
        });

    }

    /**
     * Saves the out time through the slot endpoint. On success it deletes the slot named in prefs
     * and restarts HomeActivity in a new task with the record id. A network failure falls back to
     * the local pending-out file.
     */
    private void update_slot_out(final String iod_id, String OUT_DATE_TIME){

        String _text_remark_out = prefs.getString("text_remark_out", "");

        String status = prefs.getString("status", "");
        String  place_id = prefs.getString("place_id", "");
        Log.d("status_place_id", "status "+status+", place_id "+place_id);

        final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("กำลังบันทึก...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);

        try {
            if (!this.isFinishing()) {
                pDialog.show();
            }
        }catch (Exception e){

        }

        //connect
        RetrofitManager retrofitManager = new RetrofitManager(this);
        Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface api = retrofit.create(ApiInterface.class);
        Call<String> call = api.update_out_datetime_slot(iod_id, OUT_DATE_TIME, status, place_id, _text_remark_out);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull final Response<String> response) {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }

                editor.remove("pass_iod_id");
                editor.remove("pass_slot_number");
                editor.remove("pass_status");
                editor.commit();

                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            //pasing jason
                            JSONObject jsonObject = new JSONObject(response.body());
                            // As in update_out_datetime, success must be the number 1 and not the
                            // string "1".
                            if (jsonObject.get("success").equals(1)) {
                                //ถ้าการ update out success

                                // remove slot
                                String slot_number = prefs.getString("slot_number", "");
                                CRUD_txt c = new CRUD_txt(ShowINOUTdataActivity.this);
                                c.delete_slot_from_txt(slot_number + "");
                                c.delete_slot_from_dir(slot_number + "");

                                Intent intent = new Intent(ShowINOUTdataActivity.this, HomeActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                // setFlags replaces the CLEAR_TOP flag added on the line before,
                                // so only NEW_TASK and CLEAR_TASK apply. HomeActivity starts as
                                // the only activity in its task.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                // The record id is passed to HomeActivity as an extra.
                                intent.putExtra("iod_id",iod_id);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                finish();

                            } else {
                                final SweetAlertDialog pDialog = new SweetAlertDialog(ShowINOUTdataActivity.this, SweetAlertDialog.ERROR_TYPE);
                                pDialog
                                        .setTitleText("ข้อผิดพลาด")
                                        .setContentText("โปรดลองอีกครั้ง")
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                if (pDialog != null && pDialog.isShowing()) {
                                                    pDialog.dismiss();
                                                }
                                            }
                                        })
                                        .setCancelable(false);
                                pDialog.show();
                            }

                        } catch (JSONException err) {

                            final SweetAlertDialog pDialog = new SweetAlertDialog(ShowINOUTdataActivity.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog
                                    .setTitleText("ข้อผิดพลาด")
                                    .setContentText(err + "")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            if (pDialog != null && pDialog.isShowing()) {
                                                pDialog.dismiss();
                                            }
                                        }
                                    })
                                    .setCancelable(false);
                            pDialog.show();
                        }
                    } else {
                        final SweetAlertDialog pDialog = new SweetAlertDialog(ShowINOUTdataActivity.this, SweetAlertDialog.ERROR_TYPE);
                        pDialog
                                .setTitleText("ข้อผิดพลาด")
                                .setContentText("Returned empty response")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        if (pDialog != null && pDialog.isShowing()) {
                                            pDialog.dismiss();
                                        }
                                    }
                                })
                                .setCancelable(false);
                        pDialog.show();
                    }
                } else {
                    final SweetAlertDialog pDialog = new SweetAlertDialog(ShowINOUTdataActivity.this, SweetAlertDialog.ERROR_TYPE);
                    pDialog
                            .setTitleText("ข้อผิดพลาด")
                            .setContentText("เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code())
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    if (pDialog != null && pDialog.isShowing()) {
                                        pDialog.dismiss();
                                    }
                                }
                            })
                            .setCancelable(false);
                    pDialog.show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }

                // A network failure keeps the checkout locally through the pending-out file.
                out_offline_slot_iod_id(iod_id, OUT_DATE_TIME);
            }
        });
    }

    /**
     * Same local fallback as ping_f_update_out_qr. The pending file gets the chosen OUT_DATE_TIME
     * that was passed in, not the current time formatted above.
     */
    private void out_offline_slot_iod_id(String iod_id, String OUT_DATE_TIME){

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date_out = new Date();
        String out_date = sdf.format(date_out);

        Log.d(TAG, "สร้างไฟล์ out txt");
        // สร้างไฟล์อัพเดทเวลา ออกค้าง
        CRUD_txt c = new CRUD_txt(this);
        // The file is written before the slot is deleted and before BACK_TO_HOME, so the out time
        // is saved before the screen leaves.
        c.create_out_txt(OUT_DATE_TIME);

        /** ลบ ข้อมูลใน จอ และ สล๊อต **/
        slot_number = prefs.getString("slot_number", "");
        c.delete_slot_from_txt(slot_number + "");
        c.delete_slot_from_dir(slot_number + "");
        c.BACK_TO_HOME();
    }

    /**
     * Fills the entry lines from already formatted date and time strings. Place and slot come from
     * prefs, and an empty image link shows the placeholder.
     */
    private void setUI(String date, String time, String image_link) {

        text_in_date.setText("วันที่เข้า : " + date);
        text_in_time.setText("เวลาเข้า : " + time);

        String place_name = prefs.getString("place_name", "");
        String slot_number = prefs.getString("slot_number", "");
        text_place_name.setText("สถานที่ : " + place_name);

        // Same hide rule as the loaders: "0", "NULL", "null" or "" hides the slot line.
        if(slot_number.equals("0") || slot_number.equals(null) || slot_number.equals("NULL") || slot_number.equals("null") || slot_number.equals("")){
            text_slot_number.setVisibility(View.GONE);
        } else {
            text_slot_number.setText("หมายเลข : " + slot_number + "");
        }

        if(image_link.equals("")){
            image_card.setImageDrawable(getResources().getDrawable(R.drawable.image_placeholder));
        } else {
            // The card view is made visible before loading, and a load error falls back to the
            // placeholder.
            image_card.setVisibility(View.VISIBLE);
            Picasso
                    .get()
                    .load(image_link)
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .networkPolicy(NetworkPolicy.NO_CACHE)
                    .into(image_card, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError(Exception e) {
                            image_card.setImageDrawable(getResources().getDrawable(R.drawable.image_placeholder));
                        }
                    });
        }

    }

    /**
     * Looks up the "item" label for a fepro_id and fepl_id pair across four form-event-place
     * lists, in the order type4, type2, type5, type9. Later lists overwrite earlier matches, so
     * the last match wins. It returns "" when nothing matches or when any of the five arrays is
     * missing.
     */
    private String getItemFepl(String _fepro_id, String _fepl_id) {

        String ItemFepl = "";

        try {

            CRUD_txt c = new CRUD_txt(this);
            String config = c.read_config();
            JSONObject jsonFormObject = new JSONObject(config);
            // All five arrays are fetched before any search, so one missing array returns "" even
            // if another list holds a match.
            JSONArray form_event_place = jsonFormObject.getJSONArray("form_event_place");
            JSONArray list_type4Array = jsonFormObject.getJSONArray("form_event_place_list_type4");
            JSONArray list_type2Array = jsonFormObject.getJSONArray("form_event_place_list_type2");
            JSONArray list_type5Array = jsonFormObject.getJSONArray("form_event_place_list_type5");
            JSONArray list_type9Array = jsonFormObject.getJSONArray("form_event_place_list_type9");

            for (int i = 0; i < list_type4Array.length(); i++) {

                String fepro_id = list_type4Array.getJSONObject(i).getString("fepro_id");
                String fepl_id = list_type4Array.getJSONObject(i).getString("fepl_id");

                if (_fepro_id.equals(fepro_id)) {
                    if (_fepl_id.equals(fepl_id)) {
                        ItemFepl = list_type4Array.getJSONObject(i).getString("item");
                    }
                }
            }

            for (int i = 0; i < list_type2Array.length(); i++) {

                String fepro_id = list_type2Array.getJSONObject(i).getString("fepro_id");
                String fepl_id = list_type2Array.getJSONObject(i).getString("fepl_id");

                if (_fepro_id.equals(fepro_id)) {
                    if (_fepl_id.equals(fepl_id)) {
                        ItemFepl = list_type2Array.getJSONObject(i).getString("item");
                    }
                }
            }

            for (int i = 0; i < list_type5Array.length(); i++) {

                String fepro_id = list_type5Array.getJSONObject(i).getString("fepro_id");
                String fepl_id = list_type5Array.getJSONObject(i).getString("fepl_id");

                if (_fepro_id.equals(fepro_id)) {
                    if (_fepl_id.equals(fepl_id)) {
                        ItemFepl = list_type5Array.getJSONObject(i).getString("item");
                    }
                }
            }

            for (int i = 0; i < list_type9Array.length(); i++) {

                String fepro_id = list_type9Array.getJSONObject(i).getString("fepro_id");
                String fepl_id = list_type9Array.getJSONObject(i).getString("fepl_id");

                if (_fepro_id.equals(fepro_id)) {
                    if (_fepl_id.equals(fepl_id)) {
                        ItemFepl = list_type9Array.getJSONObject(i).getString("item");
                    }
                }
            }

            return ItemFepl;

        } catch (JSONException err) {
            Log.d(TAG, err + "");
        }

        return ItemFepl;
    }

    /**
     * Shows one image button for each comma-separated image and binds each button to open the
     * image at its index. An empty string shows none, and a list longer than ten matches no
     * branch, so no button is made visible.
     */
    public void show_image_btn(String image){

        btn_image_1     = findViewById(R.id.btn_image_1);
        btn_image_2     = findViewById(R.id.btn_image_2);
        btn_image_3     = findViewById(R.id.btn_image_3);
        btn_image_4     = findViewById(R.id.btn_image_4);
        btn_image_5     = findViewById(R.id.btn_image_5);
        btn_image_6     = findViewById(R.id.btn_image_6);
        btn_image_7     = findViewById(R.id.btn_image_7);
        btn_image_8     = findViewById(R.id.btn_image_8);
        btn_image_9     = findViewById(R.id.btn_image_9);
        btn_image_10    = findViewById(R.id.btn_image_10);

        // ดึงจำนวน รูปลง btn
        if (!image.equals("")) {
            // For example, "a.jpg,b.jpg" shows buttons 1 and 2. The list is final so the click
            // listeners can capture it.
            final List<String> image_list = Arrays.asList(image.split(","));

            Log.d("text_fed", image_list.size()+"");

            // Buttons are only ever made visible here, never hidden, so any other visibility comes
            // from the layout.
            if(image_list.size() == 1){
                btn_image_1.setVisibility(View.VISIBLE);
            } else if(image_list.size() == 2){
                btn_image_1.setVisibility(View.VISIBLE);
                btn_image_2.setVisibility(View.VISIBLE);
            } else if(image_list.size() == 3){
                btn_image_1.setVisibility(View.VISIBLE);
                btn_image_2.setVisibility(View.VISIBLE);
                btn_image_3.setVisibility(View.VISIBLE);
            } else if(image_list.size() == 4){
                btn_image_1.setVisibility(View.VISIBLE);
                btn_image_2.setVisibility(View.VISIBLE);
                btn_image_3.setVisibility(View.VISIBLE);
                btn_image_4.setVisibility(View.VISIBLE);
            } else if(image_list.size() == 5){
                btn_image_1.setVisibility(View.VISIBLE);
                btn_image_2.setVisibility(View.VISIBLE);
                btn_image_3.setVisibility(View.VISIBLE);
                btn_image_4.setVisibility(View.VISIBLE);
                btn_image_5.setVisibility(View.VISIBLE);
            } else if(image_list.size() == 6){
                btn_image_1.setVisibility(View.VISIBLE);
                btn_image_2.setVisibility(View.VISIBLE);
                btn_image_3.setVisibility(View.VISIBLE);
                btn_image_4.setVisibility(View.VISIBLE);
                btn_image_5.setVisibility(View.VISIBLE);
                btn_image_6.setVisibility(View.VISIBLE);
            } else if(image_list.size() == 7){
                btn_image_1.setVisibility(View.VISIBLE);
                btn_image_2.setVisibility(View.VISIBLE);
                btn_image_3.setVisibility(View.VISIBLE);
                btn_image_4.setVisibility(View.VISIBLE);
                btn_image_5.setVisibility(View.VISIBLE);
                btn_image_6.setVisibility(View.VISIBLE);
                btn_image_7.setVisibility(View.VISIBLE);
            } else if(image_list.size() == 8){
                btn_image_1.setVisibility(View.VISIBLE);
                btn_image_2.setVisibility(View.VISIBLE);
                btn_image_3.setVisibility(View.VISIBLE);
                btn_image_4.setVisibility(View.VISIBLE);
                btn_image_5.setVisibility(View.VISIBLE);
                btn_image_6.setVisibility(View.VISIBLE);
                btn_image_7.setVisibility(View.VISIBLE);
                btn_image_8.setVisibility(View.VISIBLE);
            } else if(image_list.size() == 9){
                btn_image_1.setVisibility(View.VISIBLE);
                btn_image_2.setVisibility(View.VISIBLE);
                btn_image_3.setVisibility(View.VISIBLE);
                btn_image_4.setVisibility(View.VISIBLE);
                btn_image_5.setVisibility(View.VISIBLE);
                btn_image_6.setVisibility(View.VISIBLE);
                btn_image_7.setVisibility(View.VISIBLE);
                btn_image_8.setVisibility(View.VISIBLE);
                btn_image_9.setVisibility(View.VISIBLE);
            } else if(image_list.size() == 10){
                btn_image_1.setVisibility(View.VISIBLE);
                btn_image_2.setVisibility(View.VISIBLE);
                btn_image_3.setVisibility(View.VISIBLE);
                btn_image_4.setVisibility(View.VISIBLE);
                btn_image_5.setVisibility(View.VISIBLE);
                btn_image_6.setVisibility(View.VISIBLE);
                btn_image_7.setVisibility(View.VISIBLE);
                btn_image_8.setVisibility(View.VISIBLE);
                btn_image_9.setVisibility(View.VISIBLE);
                btn_image_10.setVisibility(View.VISIBLE);
            }

            // All ten listeners are attached whatever the count. Button N opens
            // image_list.get(N-1).
            btn_image_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    zoom(image_list.get(0));
                }
            });

            btn_image_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    zoom(image_list.get(1));
                }
            });

            btn_image_3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    zoom(image_list.get(2));
                }
            });

            btn_image_4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    zoom(image_list.get(3));
                }
            });

            btn_image_5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    zoom(image_list.get(4));
                }
            });

            btn_image_6.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    zoom(image_list.get(5));
                }
            });

            btn_image_7.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    zoom(image_list.get(6));
                }
            });

            btn_image_8.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    zoom(image_list.get(7));
                }
            });

            btn_image_9.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    zoom(image_list.get(8));
                }
            });

            btn_image_10.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    zoom(image_list.get(9));
                }
            });

        }

    }

    /**
     * Opens the image viewer with the tapped image reference under "card" and an empty "path".
     */
    private void zoom(String card) {

        Intent intent = new Intent(ShowINOUTdataActivity.this, ShowINOUTdata_image_fed.class);
        intent.putExtra("card", card);
        intent.putExtra("path", "");
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

}
