/*
 * Computes the parking fee for a leaving car, shows it, and completes the exit either by printing
 * a receipt image or by reporting the exit to the server. onResume gets the entry and exit
 * date-times from shared preferences, from the server or from the device clock. It then hands them
 * to one of two calculators chosen by the stored carpark pattern: process_cal followed by
 * parking_cal, which handle free time, minute discounts and the per-unit, tiered, flat and
 * day/hour tariffs; or process_cal_kb, which uses per-hour price tables with allowances, coupons
 * and a lost-card fee. Both fill the views and text_pay and write carpark_* keys to preferences
 * before old_flow renders and prints a receipt or confirm posts the exit. process_cal_kb finishes
 * the exit on its own, while parking_cal waits for the confirm button it wires. Much of the state
 * is shared through fields and preferences, so a calculator has to run before old_flow or confirm.
 */
package com.quadetix.genone.pame;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.quadetix.genone.pame.model.CarparkStaticLumpsumModel;
import com.quadetix.genone.pame.model.Carpark_discountModel;
import com.quadetix.genone.pame.model.Carpark_dynamic_model;
import com.quadetix.genone.pame.model.Carpark_freeModel;
import com.quadetix.genone.pame.model.Carpark_lumpsumModel;
import com.quadetix.genone.pame.model.Carpark_staticModel;
import com.quadetix.genone.pame.print.CARPARK_Print_GooJprt_IposPrinter;
import com.quadetix.genone.pame.print.CARPARK_Print_GooJprt_MTP2;
import com.quadetix.genone.pame.print.CARPARK_Print_Imin;
import com.quadetix.genone.pame.print.CARPARK_Print_Sunmi;
import com.quadetix.genone.pame.print.CARPARK_Print_Sunmi_Cloud;
import com.quadetix.genone.pame.print.CARPARK_Print_Xprinter_USB_Printer001;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.math.RoundingMode;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Keeps the views, the values read from preferences and the intermediate results of a calculation
 * in fields, so the button listeners built in parking_cal and the later calls to old_flow and
 * confirm all see the same state. Each onResume overwrites most of these fields before it
 * recomputes the fee.
 */
public class Carpark extends AppCompatActivity {

    /**
     * The default shared preferences are the hand-off store. Ticket values are read from them, the
     * carpark_* results are written back, and each batch of writes is committed before the next
     * screen or request starts.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    private String page;
    EditText text_pay;
    TextView text_time_in,text_in_datetime,text_out_datetime,text_time,text_free,text_discount,text_time_cal,text_header;
    RelativeLayout btn_confirm,btn_discount;

    /**
     * Copies of preference values taken in onResume and again in the calculators. time_in_start
     * must be an HH:mm:ss clock time, because parking_cal appends it to the exit date and parses
     * the result with yyyy-MM-dd HH:mm:ss.
     */
    private String place_name,slot_number,time_in_on_off,time_in_start,carpark_type_cal;

    /**
     * confirm sends these four values with the exit record. Only process_cal_kb assigns them, so
     * on the process_cal path they keep the empty text given here.
     */
    private String carpark_standard_cal_type = "";
    private String carpark_monney_card_lost ="";
    private String carpark_coupon_name = "";
    private String carpark_standard_free = "";

    /**
     * iod_id names the ticket record on the server and the folder holding its images. in_date and
     * in_time hold the entry as dd-MM-yyyy and HH:mm:ss, and out_date and out_time hold the exit
     * in the same form. carpark_type picks the tariff in parking_cal: "0" is a rate per unit, "1"
     * is tiered rates, "2" is one flat amount and "3" is day and hour rates.
     */
    private String iod_id,place_id,in_date,in_time,out_date,out_time,discount,cpfd_id,carpark_type,carpark_profile_name;
    private String carpark_onoff,carpark_time_unit;

    /**
     * Storage roots obtained from CRUD_txt. PATH_QUADETIX_CARPARK holds one folder per ticket id
     * with out.jpg, plus the bill_carpark receipt folder. CARPARK_PATTERN "1" selects
     * process_cal_kb and "0" selects process_cal.
     */
    String ROOT_SD,CARPARK_PATTERN,PATH_QUADETIX_CARPARK;
    String TAG = "Carpark";

    /**
     * The exit time in several forms. OUT_DATE_SHOW keeps the dd-MM-yyyy text for display.
     * OUT_DATE is rebuilt as yyyy-MM-dd with 543 taken off the year, so 15-03-2567 gives
     * 2024-03-15. OUT_DATE_TIME adds the time and is parsed into date_out_from_device, and
     * OUT_DATE_TIME_SQL is read from preferences rather than derived.
     */
    String datetime_in_start,datetime_in_start_show,OUT_DATE_TIME,OUT_DATE,OUT_DATE_TIME_SQL,OUT_DATE_SHOW,OUT_TIME;
    Date date_out_from_device;
    /**
     * Tariff rows from the config file. parking_cal rebuilds each list from scratch and keeps only
     * the rows whose cpfd_id equals the stored cpfd_id. Only the first row of each list is used,
     * except the tiered list, which is walked in order.
     */
    ArrayList<Carpark_discountModel> carpark_discount;
    ArrayList<Carpark_freeModel> carpark_free;
    ArrayList<Carpark_staticModel> carpark_static;
    ArrayList<Carpark_dynamic_model> carpark_dynamic;
    ArrayList<Carpark_lumpsumModel> carpark_lumpsum;
    ArrayList<CarparkStaticLumpsumModel> carpark_static_lumpsum;
    String page_discount;

    /**
     * The unit word for the billed count, taken from Carpark_txt_config as the hour or the day
     * text. parking_cal resets it and sets it for types other than "3", and old_flow appends it to
     * the stored carpark_hour_text.
     */
    String parking_fee_time_text = "";

    /**
     * The error texts for a missing entry time and a missing exit time, shown by the dialogs in
     * onResume and load_datetime_by_iod_id.
     */
    String popup_error_indatetime = "ไม่พบเวลาเข้า";
    String popup_error_outdatetime = "ไม่พบเวลาออก";
    /**
     * Non-empty when the ticket was recorded offline. In that case the receipt shows it as the
     * system code, its folder holds out.jpg, and confirming writes a local exit record instead of
     * calling the server.
     */
    String offline_iod_id;

    /**
     * Reads the storage paths and inflates a layout. Views are looked up later in onResume, once
     * the content view has been set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CRUD_txt crudtxt  = new CRUD_txt(this);
        ROOT_SD = crudtxt.getRoot_sd();
        CARPARK_PATTERN = crudtxt.read_carpark_pattern();
        PATH_QUADETIX_CARPARK = crudtxt.getPath_Quadetix_carpark();

        // Resolution.get_layout picks the layout: 1 gives the landscape layout with a locked
        // landscape orientation, and 0 gives the portrait pair. No other result sets a content
        // view.
        Resolution r = new Resolution();
        r.getWidth();
        r.getHeight();
        int layout = r.get_layout(this);

        if(layout==1) {
            setContentView(R.layout.activity_carpark_l);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }else if(layout==0) {
            setContentView(R.layout.activity_carpark);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Runs on every return to the screen, including the return from the discount screen, so the
     * fee is recomputed each time from the current preferences. The order is fixed: views and
     * preferences are bound first, then the entry time is resolved locally or from the server,
     * then the exit time, and then one calculator runs.
     */
    @Override
    protected void onResume() {

        // The pattern is re-read on each resume, so the choice of calculator below follows the
        // current stored setting.
        CRUD_txt crudtxt  = new CRUD_txt(this);
        ROOT_SD = crudtxt.getRoot_sd();
        CARPARK_PATTERN = crudtxt.read_carpark_pattern();
        PATH_QUADETIX_CARPARK = crudtxt.getPath_Quadetix_carpark();

        // Both the arrow icon and its label call onBackPressed, which opens the profile screen
        // rather than simply closing this one.
        ImageView img_navigate_before = (ImageView) findViewById(R.id.img_navigate_before);
        img_navigate_before.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        TextView text_navigate_before = (TextView) findViewById(R.id.text_navigate_before);
        text_navigate_before.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        text_in_datetime = (TextView) findViewById(R.id.text_in_datetime);
        text_out_datetime = (TextView) findViewById(R.id.text_out_datetime);
        text_time_in = (TextView) findViewById(R.id.text_time_in);
        text_time = (TextView) findViewById(R.id.text_time);
        text_free = (TextView) findViewById(R.id.text_free);
        text_discount = (TextView) findViewById(R.id.text_discount);
        text_time_cal = (TextView) findViewById(R.id.text_time_cal);
        text_pay = (EditText) findViewById(R.id.text_pay);
        btn_confirm = (RelativeLayout) findViewById(R.id.btn_confirm);
        btn_discount = (RelativeLayout) findViewById(R.id.btn_discount);

        text_header = (TextView) findViewById(R.id.text_header);

        // editor is shared by every method that writes results. Each batch of writes ends with
        // commit, which stores the values synchronously before the next step reads them.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();

        place_name = prefs.getString("place_name", "");
        slot_number = prefs.getString("slot_number", "");
        offline_iod_id = prefs.getString("offline_iod_id", "");
        time_in_on_off = prefs.getString("time_in_on_off", "");
        cpfd_id = prefs.getString("cpfd_id", "");
        Log.d("pame123", "prefs cpfd_id " + cpfd_id);
        carpark_type = prefs.getString("carpark_type", "");
        carpark_time_unit = prefs.getString("carpark_time_unit", "");
        Log.d("pame123", "prefs carpark_time_unit " + carpark_time_unit);

        carpark_profile_name = prefs.getString("carpark_profile_name", "");

        // The header starts with the profile name. process_cal_kb replaces it with the item text
        // of the matched rule.
        text_header.setText("คำนวณค่าจอด (" + carpark_profile_name + ")");

        place_id = prefs.getString("place_id", "");
        iod_id = prefs.getString("iod_id", "");

        // The entry and exit parts come from preferences. An empty exit part means the device
        // clock is used below.
        in_date = prefs.getString("in_date", "");
        in_time = prefs.getString("in_time", "");
        out_date = prefs.getString("out_date", "");
        out_time = prefs.getString("out_time", "");

        Log.d("process_cal", "out_date = " + out_date);
        Log.d("process_cal", "out_time = " + out_time);

        // Without an entry date or time nothing can be computed. In offline mode the failure is
        // logged and the error dialog closes the screen. Online, the entry time is fetched by
        // iod_id and the calculation continues in the network callback.
        if (in_date.equals("") || in_time.equals("")) {
            String offline_mode = prefs.getString("offline_mode", "");
            if (offline_mode.equals("1")) {
                CRUD_txt crudTxt = new CRUD_txt(Carpark.this);
                crudTxt.create_indatetime_log("carpark");
                SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
                pDialog.setTitleText("ข้อผิดพลาด")
                        .setContentText(popup_error_indatetime)
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                pDialog.dismiss();
                                finish();
                            }
                        })
                        .setCancelable(false);
                pDialog.show();

            } else {
                load_datetime_by_iod_id();

            }
        } else {
            // find datetime out
            if (out_date.equals("") || out_time.equals("")) {

                // The exit is stamped from the device clock as dd-MM-yyyy HH:mm:ss. Characters 0
                // to 9 give the date and 11 onward give the time, so 05-01-2024 08:30:00 splits
                // into 05-01-2024 and 08:30:00. The calculators later take 543 off the year part
                // of this date.
                Calendar c = Calendar.getInstance();
                SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                String out_datetime = df.format(c.getTime());
                out_date = out_datetime.substring(0, 10);
                out_time = out_datetime.substring(11, out_datetime.length());
                // This dialog closes only itself. Unlike the entry-time error, it leaves the
                // activity open with no fee shown.
                if (out_date.equals("") || out_time.equals("")) {
                    CRUD_txt crudTxt = new CRUD_txt(Carpark.this);
                    crudTxt.create_indatetime_log("carpark");
                    SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
                    pDialog.setTitleText("ข้อผิดพลาด")
                            .setContentText(popup_error_outdatetime)
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    pDialog.dismiss();
                                }
                            })
                            .setCancelable(false);
                    pDialog.show();

                } else {
                    CRUD_txt crudtxt1 = new CRUD_txt(this);
                    crudtxt1.read_carpark_pattern();
                    // CARPARK_PATTERN here is the value read at the top of onResume. "1" runs the
                    // per-hour table calculation and "0" runs the free, discount and tariff
                    // calculation. Any other value runs neither, and the fields stay empty.
                    if (CARPARK_PATTERN.equals("1")) {
                        process_cal_kb(in_date, in_time, out_date, out_time);
                    } else if (CARPARK_PATTERN.equals("0")) {
                        process_cal(in_date, in_time, out_date, out_time);
                    }
                }
            } else {
                // A stored exit, such as the one load_datetime_by_iod_id saves, is used as it is,
                // so a later resume bills up to the same moment.
                CRUD_txt crudtxt1 = new CRUD_txt(this);
                crudtxt1.read_carpark_pattern();
                if (CARPARK_PATTERN.equals("1")) {
                    process_cal_kb(in_date, in_time, out_date, out_time);
                } else if (CARPARK_PATTERN.equals("0")) {
                    process_cal(in_date, in_time, out_date, out_time);
                }

            }

        }

        // super.onResume runs last, after the calculation or the network request has already been
        // started.
        super.onResume();
    }



    /**
     * Prepares the exit time and the discount and hands them to parking_cal, which does the
     * billing. It turns the shown exit date into yyyy-MM-dd, parses it into date_out_from_device,
     * reads the scheduled-entry settings and reads the discount minutes only when the
     * discount-page flag is set. out_date must have three dash-separated parts with a numeric
     * year, or the parse below throws.
     */
    private void process_cal(String in_date, String in_time, String out_date, String out_time) {

        String TAG_F = "process_cal";
        Log.d(TAG_F, "in_date = " + in_date);
        Log.d(TAG_F, "in_time = " + in_time);
        Log.d(TAG_F, "out_date = " + out_date);
        Log.d(TAG_F, "out_time = " + out_time);

        // show out datetime to user
        Log.d("OUT_OUT", "out_date : " + out_date);
        Log.d("OUT_OUT", "out_time : " + out_time);
        OUT_DATE_SHOW = out_date + " " + out_time;

        // Splitting 15-03-2567 on "-" gives [15, 03, 2567]. The year minus 543 and the parts in
        // reverse order give OUT_DATE 2024-03-15.
        List<String> list = Arrays.asList(out_date.split("-"));
        int y_list = Integer.parseInt(list.get(2)) - 543;
        OUT_DATE = y_list + "-" + list.get(1) + "-" + list.get(0);

        // OUT_DATE_TIME_SQL is taken from preferences as it is. It is the exit value sent to the
        // server and stored by old_flow, while the billing itself uses date_out_from_device.
        OUT_DATE_TIME_SQL = prefs.getString("OUT_DATE_TIME_SQL", "");
        OUT_DATE_TIME = OUT_DATE + " " + out_time;
        // A parse failure is only logged, which leaves date_out_from_device at whatever value it
        // already had. parking_cal reads that field for the exit seconds.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            date_out_from_device = sdf.parse(OUT_DATE_TIME);
        } catch (Exception e) {
            Log.d(TAG, "" + e);
        }
        Log.d("OUT_OUT", "out_date_time : " + OUT_DATE_TIME);

        // time_in_start and carpark_type_cal are read only in this method, so parking_cal depends
        // on it running first.
        place_name = prefs.getString("place_name", "");
        slot_number = prefs.getString("slot_number", "");
        offline_iod_id = prefs.getString("offline_iod_id", "");
        time_in_on_off = prefs.getString("time_in_on_off", "");
        // The scheduled-entry line is shown only when time_in_on_off is "1". In that mode
        // parking_cal bills from time_in_start on the exit date instead of from the recorded
        // entry.
        if (time_in_on_off.equals("1")) {
            text_time_in.setVisibility(View.VISIBLE);
        } else {
            text_time_in.setVisibility(View.GONE);
        }
        time_in_start = prefs.getString("time_in_start", "");
        carpark_type_cal = prefs.getString("carpark_type_cal", "");

        Log.d(TAG + "BBBBB", "time_in_on_off " + time_in_on_off);
        Log.d(TAG + "BBBBB", "time_in_start " + time_in_start);
        Log.d(TAG + "BBBBB", "carpark_type_cal " + carpark_type_cal);
        Log.d(TAG + "BBBBB", "offline_iod_id " + offline_iod_id);

        Log.d(TAG, "place_name " + place_name);
        Log.d(TAG, "slot_number " + slot_number);

        page = prefs.getString("page", "");
        Log.d("CARPARK", "PAGE " + page);
        // Without the discount-page flag the discount is 0 minutes. With the flag, the stored
        // discount must be integer text: an empty value makes parseInt below throw, and a literal
        // "0" makes the whole stay free in parking_cal.
        discount = "0";
        page_discount = prefs.getString("page_discount", "");
        if (page_discount.equals("page_discount")) {
            discount = prefs.getString("discount", "");
        }

        Log.d("parking_cal", "in_date : " + in_date);
        Log.d("parking_cal", "in_time : " + in_time);
        Log.d("parking_cal", "page_discount : " + page_discount);
        Log.d("parking_cal", "discount : " + discount);
        Log.d("parking_cal", "page : " + page);

        int discount_int = Integer.parseInt(discount);
        // page is passed on so that the discount button can send it back to the discount screen.
        Carpark.this.parking_cal(in_date, in_time, discount_int, page);
    }

    /**
     * Computes the fee from a per-hour price table in the config's carpark_standard_cal list and
     * then completes the exit at once, without waiting for the confirm button. The rule is matched
     * on fepro_id, fepl_id and cal_type from preferences. Allowances and an hour coupon shorten
     * the stay, hourly prices are summed in 24-hour blocks, and a lost-card fee, a money coupon
     * and the free flag adjust the total. With a printer MAC configured it prints through
     * old_flow; otherwise it stores the results and calls confirm, or writes the offline record.
     */
    private void process_cal_kb(String in_date,String in_time,String out_date,String out_time) {

        // Both buttons are disabled because this path finishes the exit by itself. Only
        // parking_cal attaches listeners to them.
        btn_confirm.setEnabled(false);
        btn_discount.setEnabled(false);
        String TAG_F = "process_cal_kb";
        Log.d(TAG_F, "in_date = " + in_date);
        Log.d(TAG_F, "in_time = " + in_time);
        Log.d(TAG_F, "out_date = " + out_date);
        Log.d(TAG_F, "out_time = " + out_time);
        // cal_type selects the rule, and when it is "0" it also selects a fixed total. card_lost
        // "1" adds the lost-card fee and carpark_free "1" makes the fee 0. Coupon type "0" takes
        // coupon_hour off the stay, and type "1" takes coupon_money off the total.
        String cal_type = prefs.getString("cal_type","");
        String card_lost = prefs.getString("card_lost","");

        String carpark_free = prefs.getString("carpark_free","");

        String carpark_discount_coupon_type_cal = prefs.getString("carpark_discount_coupon_type_cal","");
        String coupon_hour_str = prefs.getString("coupon_hour","0");
        String coupon_money_str = prefs.getString("coupon_money","0");

        // The coupon values default to "0" when absent. Stored text that is not an integer throws
        // here, outside the handlers of this method.
        int coupon_hour = Integer.parseInt(coupon_hour_str);
        int coupon_money = Integer.parseInt(coupon_money_str);

        Log.d(TAG_F, "cal_type = " + cal_type);
        Log.d(TAG_F, "card_lost = " + card_lost);
        Log.d(TAG_F, "carpark_free = " + carpark_free);
        Log.d(TAG_F, "carpark_discount_coupon_type_cal = " + carpark_discount_coupon_type_cal);
        Log.d(TAG_F, "coupon_hour = " + coupon_hour);
        Log.d(TAG_F, "coupon_money = " + coupon_money);


        // show out datetime to user
        OUT_DATE_SHOW = out_date + " " + out_time;

        List<String> list = Arrays.asList(out_date.split("-"));
        int y_list = Integer.parseInt(list.get(2)) - 543;
        OUT_DATE = y_list + "-" + list.get(1) + "-" + list.get(0);

        OUT_DATE_TIME_SQL = prefs.getString("OUT_DATE_TIME_SQL", "");
        OUT_DATE_TIME = OUT_DATE + " " + out_time;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            date_out_from_device = sdf.parse(OUT_DATE_TIME);
        } catch (Exception e) {
            Log.d(TAG, "" + e);
        }
        Log.d("OUT_OUT", "out_date_time : " + OUT_DATE_TIME);

        place_name = prefs.getString("place_name", "");
        slot_number = prefs.getString("slot_number", "");
        offline_iod_id = prefs.getString("offline_iod_id", "");

        // Timestamp.toString gives yyyy-mm-dd hh:mm:ss.fffffffff, so its first ten characters are
        // the exit date in ISO form.
        Timestamp ts = new Timestamp(date_out_from_device.getTime());
        Log.d(TAG_F,"Timestamp date_out_from_device " + ts);

        // Dropping the last three digits of the epoch milliseconds leaves whole seconds, so
        // 1710472830123 becomes 1710472830. in_second is built the same way, so x1 is a difference
        // in seconds.
        String secondTime = date_out_from_device.getTime() + "";
        String secondtime2 = secondTime.substring(0, (secondTime.length() - 3));
        Log.d(TAG_F,"Timestamp secondtime2 " + secondtime2);

        // The entry date goes through the same year conversion as the exit. For example,
        // 15-03-2567 with 09:00:00 gives 2024-03-15 09:00:00 for sdf.
        List<String> elephantList = Arrays.asList(in_date.split("-"));
        int y = Integer.parseInt(elephantList.get(2)) - 543;
        String new_indatetime = y + "-" + elephantList.get(1) + "-" + elephantList.get(0) + " " + in_time;
        String date_2 = ts.toString().substring(0,10);
        String date_time_in_start = date_2 + " " + time_in_start;

        Log.d(TAG_F,"new_indatetime " + new_indatetime);
        Log.d(TAG_F,"date today " + date_2);
        Log.d(TAG_F,"time_in_on_off " + time_in_on_off);
        Log.d(TAG_F,"date_time_in_start " + date_time_in_start);

        // pay keeps the last block's price between passes of the block loop. getPay returns it
        // unchanged when a block has 0 hours.
        int pay = 0;

        String fepro_id = "",fepl_id = "";
        // The prices and allowances stay 0 unless a rule matches. With carpark_free "1" and no
        // matching rule, the calculation still runs on these zeros.
        int hour1 = 0,hour2 = 0,hour3 = 0,hour4 = 0,hour5 = 0,hour6 = 0,hour7 = 0,hour8 = 0,hour9 = 0;
        int hour10 = 0,hour11 = 0,hour12 = 0,hour13 = 0,hour14 = 0,hour15 = 0,hour16 = 0,hour17 = 0,hour18 = 0;
        int hour19 = 0,hour20 = 0,hour21 = 0,hour22 = 0,hour23 = 0,hour24 = 0,hour25 = 0,hour25_on_off = 0;

        int delay_hour1 = 0,delay_hour2 = 0,delay_hour3 = 0,delay_hour4 = 0,delay_hour5 = 0,delay_hour6 = 0,delay_hour7 = 0,delay_hour8 = 0,delay_hour9 = 0;
        int delay_hour10 = 0,delay_hour11 = 0,delay_hour12 = 0,delay_hour13 = 0,delay_hour14 = 0,delay_hour15 = 0,delay_hour16 = 0,delay_hour17 = 0,delay_hour18 = 0;
        int delay_hour19 = 0,delay_hour20 = 0,delay_hour21 = 0,delay_hour22 = 0,delay_hour23 = 0,delay_hour24 = 0,delay_hour25 = 0;

        // The lost-card fee is added to the total as it is. It is set only when card_lost is "1"
        // and at least one carpark_standard_config row exists.
        int monney_card_lost = 0;
        int sum_pay_money = 0,sum_pay_type = 0;

        // Counts matching rules. When several rules match, each one overwrites the prices, so the
        // last match wins.
        int found_standard_cal = 0;
        try {

            try {

                // The rule keys default to "0" when they are absent from preferences.
                fepro_id = prefs.getString("fepro_id_carpark_kb", "0");
                fepl_id = prefs.getString("fepl_id_carpark_kb", "0");

                CRUD_txt crud_txt = new CRUD_txt(this);
                // read_config returns the config file text. Invalid JSON, a missing array or a
                // missing key throws into the handler below, which shows the exception and closes
                // the screen.
                String config = crud_txt.read_config();
                JSONObject jsonObject_txt = new JSONObject(config);
                Log.d(TAG_F, "" + jsonObject_txt);

                JSONArray result1 = jsonObject_txt.getJSONArray("carpark_standard_cal");
                Log.d(TAG_F, "result1 " + result1);

                // The lost-card amount comes from the first carpark_standard_config row. It is
                // also saved as monney_card_lost, which the receipt and the confirm fields read
                // back and onDestroy removes.
                JSONArray result_carpark_standard_config = jsonObject_txt.getJSONArray("carpark_standard_config");
                if((result_carpark_standard_config.length()>0)&&(card_lost.equals("1"))) {
                    monney_card_lost = Integer.parseInt(result_carpark_standard_config.getJSONObject(0).getString("carpark_card_lost_money") + "");
                    editor.putString("monney_card_lost", monney_card_lost + "").commit();
                }

                // All three ids are compared as text, so "1" and "01" do not match.
                for (int i = 0; i < result1.length(); i++) {

                    String _fepro_id = result1.getJSONObject(i).getString("fepro_id") + "";
                    String _fepl_id = result1.getJSONObject(i).getString("fepl_id") + "";
                    String _cal_type = result1.getJSONObject(i).getString("cal_type") + "";

                    if(fepro_id.equals(_fepro_id)) {
                        if(fepl_id.equals(_fepl_id)) {
                            if(cal_type.equals(_cal_type)) {

                                Log.d(TAG_F, "fepl_id = " + result1.getJSONObject(i).getString("fepl_id"));
                                found_standard_cal ++;

                                // The header now shows the item name of the matched rule.
                                text_header.setText("คำนวณค่าจอด (" + result1.getJSONObject(i).getString("item") + ")");

                                // hourN is the price of the Nth hour in a 24-hour block, and
                                // delay_hourN is the allowance for that hour. Every value must be
                                // integer text. One bad value throws into the handler below,
                                // which stops the calculation.
                                hour1 = Integer.parseInt("" + result1.getJSONObject(i).getString("hour1"));
                                hour2 = Integer.parseInt("" + result1.getJSONObject(i).getString("hour2"));
                                hour3 = Integer.parseInt(result1.getJSONObject(i).getString("hour3") + "");
                                hour4 = Integer.parseInt("" + result1.getJSONObject(i).getString("hour4"));
                                hour5 = Integer.parseInt("" + result1.getJSONObject(i).getString("hour5"));
                                hour6 = Integer.parseInt("" + result1.getJSONObject(i).getString("hour6"));
                                hour7 = Integer.parseInt("" + result1.getJSONObject(i).getString("hour7"));
                                hour8 = Integer.parseInt("" + result1.getJSONObject(i).getString("hour8"));
                                hour9 = Integer.parseInt("" + result1.getJSONObject(i).getString("hour9"));
                                hour10 = Integer.parseInt("" + result1.getJSONObject(i).getString("hour10"));
                                hour11 = Integer.parseInt("" + result1.getJSONObject(i).getString("hour11"));
                                hour12 = Integer.parseInt("" + result1.getJSONObject(i).getString("hour12"));
                                hour13 = Integer.parseInt("" + result1.getJSONObject(i).getString("hour13"));
                                hour14 = Integer.parseInt("" + result1.getJSONObject(i).getString("hour14"));
                                hour15 = Integer.parseInt("" + result1.getJSONObject(i).getString("hour15"));
                                hour16 = Integer.parseInt("" + result1.getJSONObject(i).getString("hour16"));
                                hour17 = Integer.parseInt("" + result1.getJSONObject(i).getString("hour17"));
                                hour18 = Integer.parseInt("" + result1.getJSONObject(i).getString("hour18"));
                                hour19 = Integer.parseInt("" + result1.getJSONObject(i).getString("hour19"));
                                hour20 = Integer.parseInt("" + result1.getJSONObject(i).getString("hour20"));
                                hour21 = Integer.parseInt("" + result1.getJSONObject(i).getString("hour21"));
                                hour22 = Integer.parseInt("" + result1.getJSONObject(i).getString("hour22"));
                                hour23 = Integer.parseInt("" + result1.getJSONObject(i).getString("hour23"));
                                hour24 = Integer.parseInt("" + result1.getJSONObject(i).getString("hour24"));
                                hour25 = Integer.parseInt("" + result1.getJSONObject(i).getString("hour25"));
                                // hour25_on_off 1 prices every block after the first 24 hours at
                                // hour25 per hour. 0 restarts the hourN table for each block. Any
                                // other value leaves pay at 0.
                                hour25_on_off = Integer.parseInt("" + result1.getJSONObject(i).getString("hour25_on_off"));

                                delay_hour1 = Integer.parseInt("" + result1.getJSONObject(i).getString("delay_hour1"));
                                delay_hour2 = Integer.parseInt("" + result1.getJSONObject(i).getString("delay_hour2"));
                                delay_hour3 = Integer.parseInt("" + result1.getJSONObject(i).getString("delay_hour3"));
                                delay_hour4 = Integer.parseInt("" + result1.getJSONObject(i).getString("delay_hour4"));
                                delay_hour5 = Integer.parseInt("" + result1.getJSONObject(i).getString("delay_hour5"));
                                delay_hour6 = Integer.parseInt("" + result1.getJSONObject(i).getString("delay_hour6"));
                                delay_hour7 = Integer.parseInt("" + result1.getJSONObject(i).getString("delay_hour7"));
                                delay_hour8 = Integer.parseInt("" + result1.getJSONObject(i).getString("delay_hour8"));
                                delay_hour9 = Integer.parseInt("" + result1.getJSONObject(i).getString("delay_hour9"));
                                delay_hour10 = Integer.parseInt("" + result1.getJSONObject(i).getString("delay_hour10"));
                                delay_hour11 = Integer.parseInt("" + result1.getJSONObject(i).getString("delay_hour11"));
                                delay_hour12 = Integer.parseInt("" + result1.getJSONObject(i).getString("delay_hour12"));
                                delay_hour13 = Integer.parseInt("" + result1.getJSONObject(i).getString("delay_hour13"));
                                delay_hour14 = Integer.parseInt("" + result1.getJSONObject(i).getString("delay_hour14"));
                                delay_hour15 = Integer.parseInt("" + result1.getJSONObject(i).getString("delay_hour15"));
                                delay_hour16 = Integer.parseInt("" + result1.getJSONObject(i).getString("delay_hour16"));
                                delay_hour17 = Integer.parseInt("" + result1.getJSONObject(i).getString("delay_hour17"));
                                delay_hour18 = Integer.parseInt("" + result1.getJSONObject(i).getString("delay_hour18"));
                                delay_hour19 = Integer.parseInt("" + result1.getJSONObject(i).getString("delay_hour19"));
                                delay_hour20 = Integer.parseInt("" + result1.getJSONObject(i).getString("delay_hour20"));
                                delay_hour21 = Integer.parseInt("" + result1.getJSONObject(i).getString("delay_hour21"));
                                delay_hour22 = Integer.parseInt("" + result1.getJSONObject(i).getString("delay_hour22"));
                                delay_hour23 = Integer.parseInt("" + result1.getJSONObject(i).getString("delay_hour23"));
                                delay_hour24 = Integer.parseInt("" + result1.getJSONObject(i).getString("delay_hour24"));
                                delay_hour25 = Integer.parseInt("" + result1.getJSONObject(i).getString("delay_hour25"));

                                // sum_pay_money and sum_pay_type define the fixed total, which is
                                // used only when cal_type is "0". Type 0 is one amount, and type 1
                                // is that amount per started day.
                                sum_pay_money = Integer.parseInt("" + result1.getJSONObject(i).getString("sum_pay_money"));
                                sum_pay_type = Integer.parseInt("" + result1.getJSONObject(i).getString("sum_pay_type"));

                            }
                        }
                    }

                }

            }catch (Exception e){

                // Any failure while reading or matching the rule stops the calculation. Confirming
                // the dialog closes the activity.
                SweetAlertDialog pDialog = new SweetAlertDialog(Carpark.this, SweetAlertDialog.ERROR_TYPE);
                pDialog.setTitleText("ข้อผิดพลาด")
                        .setContentText("" + e)
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                Carpark.this.finish();
                                pDialog.dismiss();
                            }
                        })
                        .setCancelable(false);
                pDialog.show();
                return;

            }

            // Having no matching rule stops only a paid exit. A free exit carries on with zero
            // prices because its total is forced to 0 later.
            if (found_standard_cal == 0) {
                if(carpark_free.equals("0")) {

                    String text_condition = prefs.getString("text_condition","");

                    SweetAlertDialog pDialog = new SweetAlertDialog(Carpark.this, SweetAlertDialog.ERROR_TYPE);
                    pDialog.setTitleText("ข้อผิดพลาด")
                            .setContentText("ไม่พบวิธีคิดเงินประเภท\n" + text_condition + "\n")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    Carpark.this.finish();
                                    pDialog.dismiss();
                                }
                            })
                            .setCancelable(false);
                    pDialog.show();
                    return;
                }
            }

            // A failure to parse the entry here jumps to the outermost handler, which only logs
            // it, so the screen keeps its empty fields.
            Date date1 = sdf.parse(new_indatetime);
            String secondTime_ = date1.getTime() + "";
            String secondtime2_ = secondTime_.substring(0, (secondTime_.length() - 3));
            Log.d(TAG_F, "secondtime2_ " + secondtime2_);

            Log.d(TAG_F, "date3.getTime() " + date_out_from_device.getTime());

            Log.d(TAG_F, "secondtime2 " + secondtime2 + "");
            Log.d(TAG_F, "ts.toString() " + ts.toString());
            Log.d(TAG_F, "ts.getNanos() " + ts.getNanos());

            //start date & time
            long out_second = Long.parseLong(secondtime2 + "");
            long in_second = Long.parseLong(secondtime2_ + "");

            // An entry later than the exit is only logged. x1 is then negative, and it is clamped
            // to 0 after the allowance step.
            if (in_second > out_second) {
                Log.d(TAG_F, "เวลาเข้ามากกว่าเวลาออก");
            }
            double x1, x;

            // x1 is the stay in seconds and carries every later step.
            x1 = out_second - in_second;
            x = (out_second - in_second) / 60;


            // find coupon
            if(carpark_discount_coupon_type_cal.equals("0")) {
                // This coupon form shortens the stay before the allowances are worked out, so it
                // also lowers the hour count used to look them up. coupon_hour times 60 is taken
                // off x1, which is in seconds.
                int coupon_second_str = coupon_hour * 60;
                x1 = x1 - coupon_second_str;
            }

            //cal delay
            int delay_sum = getDelay_sum(delay_hour25, hour25_on_off, delay_hour1,
                    delay_hour2, delay_hour3, delay_hour4, delay_hour5,
                    delay_hour6, delay_hour7, delay_hour8,
                    delay_hour9, delay_hour10, delay_hour11,
                    delay_hour12, delay_hour13, delay_hour14,
                    delay_hour15, delay_hour16, delay_hour17,
                    delay_hour18, delay_hour19, delay_hour20,
                    delay_hour21, delay_hour22, delay_hour23,
                    delay_hour24,x1);

            // delay_sum is multiplied by 60 before it is taken off x1, which is in seconds, so
            // each delay_hourN value counts as minutes. For example, allowances of 15 and 15 on a
            // 2-hour stay remove 30 minutes, which is 1800 seconds.
            int delay_sum_x_60 = delay_sum * 60;

            x1 = x1 - delay_sum_x_60;
            // The clamp keeps a stay that is shorter than its allowance, or negative, at 0 rather
            // than below it.
            if(x1<0) {
                x1 = 0;
            }

            Log.d(TAG_F, "delay_sum = " + delay_sum);

            // stay_minutes is the chargeable stay in fractional minutes, taken from rounded seconds. For
            // example, 5430 s gives 90.5.
            double stay_minutes = Math.round(x1) / 60.0;
            int m1 = 0;
            int m2 = 2;

            Log.d(TAG_F, "x1 " + x1);
            Log.d(TAG_F, "x " + x);
            Log.d(TAG_F, "stay_minutes " + stay_minutes);
            Log.d(TAG_F, "m1 " + m1);
            Log.d(TAG_F, "m2 " + m2);

            double m;
            double h;

            // m is the minutes past the last whole hour and h the whole hours. With stay_minutes 90.5, m is
            // 30.5 and h is 1.
            m = stay_minutes % 60;
            h = Math.floor(stay_minutes / 60);

            Log.d(TAG_F, "m " + m);
            Log.d(TAG_F, "h " + h);

            Log.d(TAG_F, "Math.ceil(m) " + Math.ceil(m));
            Log.d(TAG_F, "Math.floor(m) " + Math.floor(m));

            String h_m_show;
            // Carpark_txt_config supplies the hour word used in the displayed time.
            Carpark_txt_config carpark_txt_config = new Carpark_txt_config();
            // In the displayed time the minutes are rounded up. When rounding reaches 60 they
            // carry into the hour. With stay_minutes 119.4, m is 59.4 and its ceiling is 60, so the text
            // shows 2 hours and no minutes.
            if (m == 0) {
                h_m_show = ((int) Math.round(h)) + " " + carpark_txt_config.hour;
            } else {
                if (h == 0) {
                    h_m_show = ((int) Math.round(Math.ceil(m))) + " นาที";
                    double m_1 = Math.ceil(m);
                    if (m_1 == 60) {
                        h = h + 1;
                        h_m_show = ((int) Math.round(h)) + " " + carpark_txt_config.hour;
                    } else {
                        h_m_show = ((int) Math.round(m_1)) + " นาที";
                    }
                } else {
                    double m_1 = Math.ceil(m);
                    if (m_1 == 60) {
                        h = h + 1;
                        h_m_show = ((int) Math.round(h)) + " " + carpark_txt_config.hour;
                    } else {
                        h_m_show = ((int) Math.round(h)) + " " + carpark_txt_config.hour +
                                " " + ((int) Math.round(Math.ceil(m))) + " นาที";
                    }
                }
            }
            // The billed count rounds any started hour up, so 90.5 minutes gives 2 hours. loop is
            // the number of 24-hour blocks, so 50 hours gives 3 blocks.
            int hour = (int) Math.ceil(stay_minutes / 60);
            int finalhour = hour;
            int loop = (int) Math.ceil(hour / 24.0);
            Log.d(TAG_F,"hour " + hour);
            Log.d(TAG_F,"loop " + loop);

            Log.d(TAG_F,"hour2 = " + hour2);
            Log.d(TAG_F,"hour3 = " + hour3);

            // hour_show keeps the billed count for the display and for the per-day fixed total,
            // while hour_act is used up block by block.
            int hour_show = hour;
            int hour_act = hour;


            // A free exit bills 0 hours, so every block has 0 hours and getPay adds nothing.
            if(carpark_free.equals("1")) {
                hour_act = 0;
            }

            int pay_sum = 0;
            for(int i = 0; i < loop; i++) {

                // Each pass takes up to 24 hours from hour_act, so 50 hours is billed as 24, 24
                // and then 2.
                if(hour_act <= 24) {
                    hour = hour_act;
                }else {
                    hour = 24;
                    hour_act = hour_act - 24;
                }

                // With hour25_on_off 1, only the first block uses the cumulative table and later
                // blocks pay hour25 for each hour. For example, 30 hours costs hour1 to hour24
                // plus 6 times hour25. With 0, the 6 leftover hours cost hour1 to hour6 again.
                if(hour25_on_off == 1) {
                    if(i==0) {
                        pay = getPay(hour, pay, hour1, hour2, hour3,
                                hour4, hour5, hour6, hour7,
                                hour8, hour9, hour10,
                                hour11, hour12, hour13,
                                hour14, hour15, hour16,
                                hour17, hour18, hour19,
                                hour20, hour21, hour22,
                                hour23, hour24);
                    }else {
                        pay = hour * hour25;
                    }
                }else if(hour25_on_off == 0) {
                    pay =   getPay(hour, pay, hour1, hour2, hour3,
                            hour4, hour5, hour6, hour7,
                            hour8, hour9, hour10,
                            hour11, hour12, hour13,
                            hour14, hour15, hour16,
                            hour17, hour18, hour19,
                            hour20, hour21, hour22,
                            hour23,hour24);
                }
                pay_sum = pay_sum + pay;
            }

            // cal_type "0" replaces the table total with the fixed amount. With sum_pay_type 1, 30
            // billed hours are 2 started days, so the total is twice sum_pay_money.
            if(cal_type.equals("0")) {
                if(sum_pay_type == 0) {
                    pay_sum = sum_pay_money;
                }else if(sum_pay_type == 1) {
                    int per_day = (int) Math.ceil(hour_show / 24.0);
                    pay_sum = sum_pay_money * per_day;
                }
            }

            // The lost-card fee is added before the money coupon is taken off, so the coupon can
            // also reduce that fee. The coupon step clamps the total at 0.
            pay_sum = pay_sum + monney_card_lost;
            if(carpark_discount_coupon_type_cal.equals("1")) {
                pay_sum = pay_sum - coupon_money;
                if(pay_sum<0) {
                    pay_sum = 0;
                }
            }

            // The free flag is applied last, so it also cancels the lost-card fee and any fixed
            // total.
            if(carpark_free.equals("1")) {
                pay_sum = 0;
            }

            String in_datetime = in_date + " " + in_time;
            SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("dd-MM-yyyy");
            SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("HH:mm:ss");

            // The entry is shown as stored, in dd-MM-yyyy form, and the exit as OUT_DATE_SHOW.
            text_in_datetime.setText("เข้า : " + in_datetime);
            text_out_datetime.setText("ออก : " + OUT_DATE_SHOW);

            Log.d(TAG_F,"pay_sum " + pay_sum);
            String name_free = "";
            // This path has no minute discount, so the discount label stays blank and the free
            // label is hidden.
            text_discount.setText("ส่วนลด : ");
            text_discount.setVisibility(View.VISIBLE);

            String finalDiscount = this.discount + "";
            NumberFormat myFormat = NumberFormat.getInstance();
            myFormat.setGroupingUsed(true);

            // On this path the billed time is shown in hours as the full count, for example 50
            // hours.
            String text_show_parking_fee = hour_show + " ชั่วโมง";
            text_time_cal.setText("เวลาค่าจอดรถ : " + text_show_parking_fee);

            text_time.setText("เวลา : " + h_m_show);
            text_free.setVisibility(View.GONE);
            text_free.setText("ฟรี : " + name_free);

            text_pay.setText("");
            // text_pay shows the total with grouping separators in the default locale, for example
            // 1250 as 1,250 where commas group digits. old_flow removes commas before it parses
            // the value back.
            text_pay.setText(myFormat.format(pay_sum) + "");
            text_pay.setSelection(text_pay.getText().length());

            // These copies are passed on to old_flow and confirm. The single-element arrays let
            // old_flow replace an empty free or discount text with "-".
            String[] finalFree = {name_free};
            String finalH_m_show = h_m_show;
            String[] finalDiscount1 = {finalDiscount};
            int finalPay1 = pay_sum;
            String finalH_m_show1 = h_m_show;
            String finalName_free = name_free;
            Log.d(TAG_F, "h_m_show " + h_m_show);
            String discount_show = "-";
            String finalDiscount_show = discount_show;
            String finalText_show_parking_fee = text_show_parking_fee;

            // The home settings file names the printer. If read_home returns "error" or
            // "not_found", the method stops here with the fee shown but the exit not completed.
            CRUD_txt crudTxt = new CRUD_txt(Carpark.this);
            String config = crudTxt.read_home();
            if(config.equals("error")) {
                return;
            }
            if(config.equals("not_found")) {
                return;
            }

            try {

                // get throws JSONException for a missing key. That lands in the handler below,
                // which shows an error and closes the screen.
                JSONObject jsonObject_txt = new JSONObject(config);

                String printer_brand = jsonObject_txt.get("printer_brand") + "";
                String printer_mac = jsonObject_txt.get("printer_mac") + "";
                String model = jsonObject_txt.get("model") + "";

                String brand_name_show = jsonObject_txt.get("brand_name_show") + "";
                String model_show = jsonObject_txt.get("model_show") + "";

                Log.d(TAG, "text_printer_name: " + brand_name_show + " " +
                        model_show);
                Log.d(TAG, "printer_mac: " + printer_mac);

                int discount = 0;
                // finalHour is the full billed count (50 hours stays 50), the same as finalhour,
                // which is passed to old_flow. The stored carpark_hour and the server call use
                // finalHour.
                int finalHour = finalhour;
                // The exit is recorded with carpark_type "0", which replaces the type read from
                // preferences.
                carpark_type = "0";
                iod_id = prefs.getString("iod_id","");

                // The condition text, lost-card amount, coupon name and free label are kept in
                // fields for confirm and also stored in preferences.
                carpark_standard_cal_type = prefs.getString("text_condition","");

                if(carpark_free.equals("1")) {
                    carpark_standard_free = "ไม่คิดเงิน";
                    editor.putString("carpark_standard_free", "ไม่คิดเงิน");
                }else if(carpark_free.equals("0")) {
                    carpark_standard_free = "";
                    editor.putString("carpark_standard_free", "");
                }

                // The lost-card amount gets the currency suffix only when a value was stored, so
                // 200 becomes "200 บาท".
                carpark_monney_card_lost = prefs.getString("monney_card_lost","");
                if(!carpark_monney_card_lost.equals("")) {
                    carpark_monney_card_lost = carpark_monney_card_lost + " บาท";
                }else {
                    carpark_monney_card_lost = "";
                }

                carpark_coupon_name = prefs.getString("coupon_name","");


                editor.putString("carpark_standard_cal_type", carpark_standard_cal_type);
                editor.putString("carpark_monney_card_lost", carpark_monney_card_lost);
                editor.putString("carpark_coupon_name", carpark_coupon_name);

                editor.putString("carpark_hour_text", finalText_show_parking_fee);
                editor.commit();

                // A configured printer takes precedence: the receipt goes through old_flow and the
                // method returns before any server call.
                if(!printer_mac.equals("")) {
                    Log.d("check_2time", finalFree + ", " + finalDiscount1 + ", " + in_datetime + ", " +
                            OUT_DATE_TIME_SQL + ", " + finalH_m_show + ", " + finalDiscount_show + ", " + finalHour + ", " +
                            finalH_m_show1 + ", " + finalName_free + ", " + finalPay1 + ", " + discount + ", " + carpark_type
                            + ", " + date_out_from_device + ", " + printer_mac + ", " + finalText_show_parking_fee);
                    old_flow(finalFree,finalDiscount1,in_datetime,
                            OUT_DATE_TIME_SQL,finalH_m_show,finalDiscount_show,finalhour,
                            finalH_m_show1,finalName_free,finalPay1,discount,carpark_type,
                            date_out_from_device,printer_mac,finalText_show_parking_fee);
                    return;
                }

                // Without a printer, the results are stored under carpark_* keys before the exit
                // is reported, so they are in preferences whichever branch follows.
                editor.putString("carpark_place_id", place_id);
                editor.putString("carpark_iod_id", iod_id);
                editor.putString("carpark_in_datetime", in_datetime);
                editor.putString("carpark_out_datetime", OUT_DATE_TIME_SQL);
                editor.putString("carpark_h_m_show", finalH_m_show1 + "");
                editor.putString("carpark_free", finalName_free);
                editor.putString("carpark_hour", finalHour + "");
                editor.putString("carpark_cal_money", text_pay.getText().toString());
                editor.putString("carpark_pay", finalPay1 + "");
                editor.putString("carpark_discount", discount + "");

                editor.putString("carpark_carpark_type", carpark_type);
                editor.putString("carpark_carpark_profile_name", carpark_profile_name);

                editor.putString("date_out", OUT_DATE_TIME + "");
                editor.commit();

                // An empty offline_iod_id means the ticket exists on the server, so the exit is
                // posted there. Otherwise the exit is written locally, the slot is removed from
                // both the text list and the directory, and the app returns home.
                String offline_iod_id = prefs.getString("offline_iod_id", "");
                if (offline_iod_id.equals("")) {
                    confirm(place_id, iod_id, in_datetime, OUT_DATE_TIME_SQL, finalH_m_show1, finalName_free,
                            finalHour + "", finalText_show_parking_fee, text_pay.getText().toString() + "", finalPay1 + "",
                            discount + "", carpark_type, carpark_profile_name);
                    return;
                }

                CRUD_txt crudtxt = new CRUD_txt(Carpark.this);
                crudtxt.create_out_txt(OUT_DATE_TIME_SQL);
                crudTxt.delete_slot_from_txt(slot_number + "");
                crudTxt.delete_slot_from_dir(slot_number + "");
                crudtxt.BACK_TO_HOME();

            } catch (Exception e) {
                Log.d(TAG, e + "");
                show_alert("btn_confirm Exception " + e);
            }

        }catch (Exception e){
            Log.d(TAG_F,"e " + e);
        }
    }

    /**
     * Returns the total allowance in minutes for a stay of x1 seconds. It rounds the stay up to
     * whole hours, splits it into 24-hour blocks and, like the price loop, sums delay_hour1 to
     * delay_hourN for each block. When hour25_on_off is 1, blocks after the first use delay_hour25
     * per hour instead. For example, 26 hours with hour25_on_off 1 gives delay_hour1 to
     * delay_hour24 plus 2 times delay_hour25. A stay of zero or less gives no blocks and returns
     * 0.
     */
    private int getDelay_sum(int delay_hour25, int hour25_on_off, int delay_hour1, int delay_hour2, int delay_hour3, int delay_hour4, int delay_hour5, int delay_hour6, int delay_hour7, int delay_hour8, int delay_hour9, int delay_hour10, int delay_hour11, int delay_hour12, int delay_hour13, int delay_hour14, int delay_hour15, int delay_hour16, int delay_hour17, int delay_hour18, int delay_hour19, int delay_hour20, int delay_hour21, int delay_hour22, int delay_hour23, int delay_hour24, double x1) {

        String TAG_F = "getDelay_sum";
        int delay = 0;
        int delay_sum = 0;
        // 5430 seconds is 90.5 minutes, which rounds up to 2 hours and makes one block.
        double stay_minutes = Math.round(x1) / 60.0;
        int hour_before_round_up = (int) Math.ceil(stay_minutes / 60);
        int loop_delay = (int) Math.ceil(hour_before_round_up / 24.0);
        
        Log.d(TAG_F,"delay_hour25 = " + delay_hour25);
        Log.d(TAG_F,"x1 = " + x1);
        Log.d(TAG_F,"stay_minutes = " + stay_minutes);
        Log.d(TAG_F,"hour_before_round_up = " + hour_before_round_up);
        Log.d(TAG_F,"loop_delay = " + loop_delay);
        
        // hour_delay_act holds what is still to be split. hour_before_round_up is reused to hold
        // the hours of the current block.
        int hour_delay_act = hour_before_round_up;
        for(int i = 0; i < loop_delay; i++) {

            if(hour_delay_act <= 24) {
                hour_before_round_up = hour_delay_act;
            }else {
                hour_before_round_up = 24;
                hour_delay_act = hour_delay_act - 24;
            }
            
            // Any hour25_on_off value other than 0 or 1 leaves delay at 0, so no allowance is
            // given.
            if(hour25_on_off == 1) {
                if(i==0) {
                    delay = getDelay(delay_hour1, delay_hour2, delay_hour3, delay_hour4, delay_hour5,
                            delay_hour6, delay_hour7, delay_hour8, delay_hour9,
                            delay_hour10, delay_hour11, delay_hour12,
                            delay_hour13, delay_hour14, delay_hour15,
                            delay_hour16, delay_hour17, delay_hour18,
                            delay_hour19, delay_hour20, delay_hour21,
                            delay_hour22, delay_hour23, delay_hour24, delay, hour_before_round_up);
                }else {
                    delay = hour_before_round_up * delay_hour25;
                }
            }else if(hour25_on_off==0) {
                delay =   getDelay(delay_hour1, delay_hour2, delay_hour3, delay_hour4, delay_hour5,
                        delay_hour6, delay_hour7, delay_hour8, delay_hour9,
                        delay_hour10, delay_hour11, delay_hour12,
                        delay_hour13, delay_hour14, delay_hour15,
                        delay_hour16, delay_hour17, delay_hour18,
                        delay_hour19, delay_hour20, delay_hour21,
                        delay_hour22, delay_hour23, delay_hour24, delay, hour_before_round_up);
            }
            delay_sum = delay_sum + delay;
        }
        Log.d(TAG_F,"delay_sum = " + delay_sum);
        return delay_sum;
    }

    /**
     * Returns the sum of the first N delay_hourN values for N from 1 to 24, so N 3 gives
     * delay_hour1 + delay_hour2 + delay_hour3. For any other N, including 0, it returns the delay
     * argument unchanged. getDelay_sum passes the previous block's value as that argument.
     */
    private int getDelay(int delay_hour1, int delay_hour2, int delay_hour3, int delay_hour4, int delay_hour5,
                         int delay_hour6, int delay_hour7, int delay_hour8, int delay_hour9,
                         int delay_hour10, int delay_hour11, int delay_hour12,
                         int delay_hour13, int delay_hour14, int delay_hour15,
                         int delay_hour16, int delay_hour17, int delay_hour18,
                         int delay_hour19, int delay_hour20, int delay_hour21,
                         int delay_hour22, int delay_hour23, int delay_hour24,
                         int delay, double hour_before_round_up) {

        if (hour_before_round_up == 1) {
            delay = delay_hour1;
        } else if (hour_before_round_up == 2) {
            delay = delay_hour1 + delay_hour2;
        } else if (hour_before_round_up == 3) {
            delay = delay_hour1 + delay_hour2 + delay_hour3;
        } else if (hour_before_round_up == 4) {
            delay = delay_hour1 + delay_hour2 + delay_hour3 + delay_hour4;
        } else if (hour_before_round_up == 5) {
            delay = delay_hour1 + delay_hour2 + delay_hour3 + delay_hour4 + delay_hour5;
        } else if (hour_before_round_up == 6) {
            delay = delay_hour1 + delay_hour2 + delay_hour3 + delay_hour4 + delay_hour5 + delay_hour6;
        } else if (hour_before_round_up == 7) {
            delay = delay_hour1 + delay_hour2 + delay_hour3 + delay_hour4 + delay_hour5 + delay_hour6 + delay_hour7;
        } else if (hour_before_round_up == 8) {
            delay = delay_hour1 + delay_hour2 + delay_hour3 + delay_hour4 + delay_hour5 + delay_hour6 + delay_hour7 + delay_hour8;
        } else if (hour_before_round_up == 9) {
            delay = delay_hour1 + delay_hour2 + delay_hour3 + delay_hour4 + delay_hour5 + delay_hour6 + delay_hour7 + delay_hour8 + delay_hour9;
        } else if (hour_before_round_up == 10) {
            delay = delay_hour1 + delay_hour2 + delay_hour3 + delay_hour4 + delay_hour5 + delay_hour6 + delay_hour7 + delay_hour8 + delay_hour9 + delay_hour10;
        } else if (hour_before_round_up == 11) {
            delay = delay_hour1 + delay_hour2 + delay_hour3 + delay_hour4 + delay_hour5 + delay_hour6 + delay_hour7 + delay_hour8 + delay_hour9 + delay_hour10 + delay_hour11;
        } else if (hour_before_round_up == 12) {
            delay = delay_hour1 + delay_hour2 + delay_hour3 + delay_hour4 + delay_hour5 + delay_hour6 + delay_hour7 + delay_hour8 + delay_hour9 + delay_hour10 + delay_hour11 + delay_hour12;
        } else if (hour_before_round_up == 13) {
            delay = delay_hour1 + delay_hour2 + delay_hour3 + delay_hour4 + delay_hour5 + delay_hour6 + delay_hour7 + delay_hour8 + delay_hour9 + delay_hour10 + delay_hour11 + delay_hour12 + delay_hour13;
        } else if (hour_before_round_up == 14) {
            delay = delay_hour1 + delay_hour2 + delay_hour3 + delay_hour4 + delay_hour5 + delay_hour6 + delay_hour7 + delay_hour8 + delay_hour9 + delay_hour10 + delay_hour11 + delay_hour12 + delay_hour13 + delay_hour14;
        } else if (hour_before_round_up == 15) {
            delay = delay_hour1 + delay_hour2 + delay_hour3 + delay_hour4 + delay_hour5 + delay_hour6 + delay_hour7 + delay_hour8 + delay_hour9 + delay_hour10 + delay_hour11 + delay_hour12 + delay_hour13 + delay_hour14 + delay_hour15;
        } else if (hour_before_round_up == 16) {
            delay = delay_hour1 + delay_hour2 + delay_hour3 + delay_hour4 + delay_hour5 + delay_hour6 + delay_hour7 + delay_hour8 + delay_hour9 + delay_hour10 + delay_hour11 + delay_hour12 + delay_hour13 + delay_hour14 + delay_hour15 + delay_hour16;
        } else if (hour_before_round_up == 17) {
            delay = delay_hour1 + delay_hour2 + delay_hour3 + delay_hour4 + delay_hour5 + delay_hour6 + delay_hour7 + delay_hour8 + delay_hour9 + delay_hour10 + delay_hour11 + delay_hour12 + delay_hour13 + delay_hour14 + delay_hour15 + delay_hour16 + delay_hour17;
        } else if (hour_before_round_up == 18) {
            delay = delay_hour1 + delay_hour2 + delay_hour3 + delay_hour4 + delay_hour5 + delay_hour6 + delay_hour7 + delay_hour8 + delay_hour9 + delay_hour10 + delay_hour11 + delay_hour12 + delay_hour13 + delay_hour14 + delay_hour15 + delay_hour16 + delay_hour17 + delay_hour18;
        } else if (hour_before_round_up == 19) {
            delay = delay_hour1 + delay_hour2 + delay_hour3 + delay_hour4 + delay_hour5 + delay_hour6 + delay_hour7 + delay_hour8 + delay_hour9 + delay_hour10 + delay_hour11 + delay_hour12 + delay_hour13 + delay_hour14 + delay_hour15 + delay_hour16 + delay_hour17 + delay_hour18 + delay_hour19;
        } else if (hour_before_round_up == 20) {
            delay = delay_hour1 + delay_hour2 + delay_hour3 + delay_hour4 + delay_hour5 + delay_hour6 + delay_hour7 + delay_hour8 + delay_hour9 + delay_hour10 + delay_hour11 + delay_hour12 + delay_hour13 + delay_hour14 + delay_hour15 + delay_hour16 + delay_hour17 + delay_hour18 + delay_hour19 + delay_hour20;
        } else if (hour_before_round_up == 21) {
            delay = delay_hour1 + delay_hour2 + delay_hour3 + delay_hour4 + delay_hour5 + delay_hour6 + delay_hour7 + delay_hour8 + delay_hour9 + delay_hour10 + delay_hour11 + delay_hour12 + delay_hour13 + delay_hour14 + delay_hour15 + delay_hour16 + delay_hour17 + delay_hour18 + delay_hour19 + delay_hour20 + delay_hour21;
        } else if (hour_before_round_up == 22) {
            delay = delay_hour1 + delay_hour2 + delay_hour3 + delay_hour4 + delay_hour5 + delay_hour6 + delay_hour7 + delay_hour8 + delay_hour9 + delay_hour10 + delay_hour11 + delay_hour12 + delay_hour13 + delay_hour14 + delay_hour15 + delay_hour16 + delay_hour17 + delay_hour18 + delay_hour19 + delay_hour20 + delay_hour21 + delay_hour22;
        } else if (hour_before_round_up == 23) {
            delay = delay_hour1 + delay_hour2 + delay_hour3 + delay_hour4 + delay_hour5 + delay_hour6 + delay_hour7 + delay_hour8 + delay_hour9 + delay_hour10 + delay_hour11 + delay_hour12 + delay_hour13 + delay_hour14 + delay_hour15 + delay_hour16 + delay_hour17 + delay_hour18 + delay_hour19 + delay_hour20 + delay_hour21 + delay_hour22 + delay_hour23;
        } else if (hour_before_round_up == 24) {
            delay = delay_hour1 + delay_hour2 + delay_hour3 + delay_hour4 + delay_hour5 + delay_hour6 + delay_hour7 + delay_hour8 + delay_hour9 + delay_hour10 + delay_hour11 + delay_hour12 + delay_hour13 + delay_hour14 + delay_hour15 + delay_hour16 + delay_hour17 + delay_hour18 + delay_hour19 + delay_hour20 + delay_hour21 + delay_hour22 + delay_hour23 + delay_hour24;
        }



        // Reached with delay untouched when the count is outside 1 to 24.
        return delay;
    }

    /**
     * Returns the sum of the first N hourly prices for N from 1 to 24, so 3 hours at 20, 20 and 10
     * cost 50. For any other count, including the 0 of a free exit, it returns pay unchanged, and
     * process_cal_kb passes the previous block's price there.
     */
    private int getPay(int hour, int pay, int hour1, int hour2,
                       int hour3, int hour4, int hour5,
                       int hour6, int hour7, int hour8,
                       int hour9, int hour10, int hour11,
                       int hour12, int hour13, int hour14,
                       int hour15, int hour16, int hour17,
                       int hour18, int hour19, int hour20,
                       int hour21, int hour22, int hour23,
                       int hour24) {
        if(hour==1) {
            pay = hour1;
        }else if(hour==2) {
            pay = hour1 + hour2;
        }else if(hour==3) {
            pay = hour1 + hour2 + hour3;
        }else if(hour==4) {
            pay = hour1 + hour2 + hour3 + hour4;
        }else if(hour==5) {
            pay = hour1 + hour2 + hour3 + hour4 + hour5;
        }else if(hour==6) {
            pay = hour1 + hour2 + hour3 + hour4 + hour5 + hour6;
        }else if(hour==7) {
            pay = hour1 + hour2 + hour3 + hour4 + hour5 + hour6 + hour7;
        }else if(hour==8) {
            pay = hour1 + hour2 + hour3 + hour4 + hour5 + hour6 + hour7 + hour8;
        }else if(hour==9) {
            pay = hour1 + hour2 + hour3 + hour4 + hour5 + hour6 + hour7 + hour8 + hour9;
        }else if(hour==10) {
            pay = hour1 + hour2 + hour3 + hour4 + hour5 + hour6 + hour7 + hour8 + hour9 + hour10;
        }else if(hour==11) {
            pay = hour1 + hour2 + hour3 + hour4 + hour5 + hour6 + hour7 + hour8 + hour9 + hour10 + hour11;
        }else if(hour==12) {
            pay = hour1 + hour2 + hour3 + hour4 + hour5 + hour6 + hour7 + hour8 + hour9 + hour10 + hour11 + hour12;
        }else if(hour==13) {
            pay = hour1 + hour2 + hour3 + hour4 + hour5 + hour6 + hour7 + hour8 + hour9 + hour10 + hour11 + hour12 + hour13;
        }else if(hour==14) {
            pay = hour1 + hour2 + hour3 + hour4 + hour5 + hour6 + hour7 + hour8 + hour9 + hour10 + hour11 + hour12 + hour13 + hour14;
        }else if(hour==15) {
            pay = hour1 + hour2 + hour3 + hour4 + hour5 + hour6 + hour7 + hour8 + hour9 + hour10 + hour11 + hour12 + hour13 + hour14 + hour15;
        }else if(hour==16) {
            pay = hour1 + hour2 + hour3 + hour4 + hour5 + hour6 + hour7 + hour8 + hour9 + hour10 + hour11 + hour12 + hour13 + hour14 + hour15 + hour16;
        }else if(hour==17) {
            pay = hour1 + hour2 + hour3 + hour4 + hour5 + hour6 + hour7 + hour8 + hour9 + hour10 + hour11 + hour12 + hour13 + hour14 + hour15 + hour16 + hour17;
        }else if(hour==18) {
            pay = hour1 + hour2 + hour3 + hour4 + hour5 + hour6 + hour7 + hour8 + hour9 + hour10 + hour11 + hour12 + hour13 + hour14 + hour15 + hour16 + hour17 + hour18;
        }else if(hour==19) {
            pay = hour1 + hour2 + hour3 + hour4 + hour5 + hour6 + hour7 + hour8 + hour9 + hour10 + hour11 + hour12 + hour13 + hour14 + hour15 + hour16 + hour17 + hour18 + hour19;
        }else if(hour==20) {
            pay = hour1 + hour2 + hour3 + hour4 + hour5 + hour6 + hour7 + hour8 + hour9 + hour10 + hour11 + hour12 + hour13 + hour14 + hour15 + hour16 + hour17 + hour18 + hour19 + hour20;
        }else if(hour==21) {
            pay = hour1 + hour2 + hour3 + hour4 + hour5 + hour6 + hour7 + hour8 + hour9 + hour10 + hour11 + hour12 + hour13 + hour14 + hour15 + hour16 + hour17 + hour18 + hour19 + hour20 + hour21;
        }else if(hour==22) {
            pay = hour1 + hour2 + hour3 + hour4 + hour5 + hour6 + hour7 + hour8 + hour9 + hour10 + hour11 + hour12 + hour13 + hour14 + hour15 + hour16 + hour17 + hour18 + hour19 + hour20 + hour21 + hour22;
        }else if(hour==23) {
            pay = hour1 + hour2 + hour3 + hour4 + hour5 + hour6 + hour7 + hour8 + hour9 + hour10 + hour11 + hour12 + hour13 + hour14 + hour15 + hour16 + hour17 + hour18 + hour19 + hour20 + hour21 + hour22 + hour23;
        }else if(hour==24) {
            pay = hour1 + hour2 + hour3 + hour4 + hour5 + hour6 + hour7 + hour8 + hour9 + hour10 + hour11 + hour12 + hour13 + hour14 + hour15 + hour16 + hour17 + hour18 + hour19 + hour20 + hour21 + hour22 + hour23 + hour24;
        }
        
        // Reached with pay untouched when the count is outside 1 to 24.
        return pay;
    }

    /**
     * Fetches the entry time for iod_id from the server when none is stored, and continues the
     * calculation in the callback. in_datetime from the JSON reply is split into a date and a
     * time, saved to preferences and passed to process_cal together with a stored or freshly
     * stamped exit. The callback calls process_cal whatever CARPARK_PATTERN is. Failures show the
     * entry-time error or the HTTP code, and the screen stays open.
     */
    private void load_datetime_by_iod_id() {

        // The progress dialog cannot be cancelled. onResponse dismisses it before it handles the
        // result.
        SweetAlertDialog pDialog = new SweetAlertDialog(Carpark.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("กำลังประมวลผล...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();

        RetrofitManager retrofitManager = new RetrofitManager(this);
        Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface api = retrofit.create(ApiInterface.class);
        // enqueue runs the request in the background, and on Android Retrofit delivers the
        // callbacks on the main thread, so the views can be updated directly there.
        Call<String> call = api.load_datetime_by_iod_id(iod_id);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                pDialog.dismiss();
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        Log.d("PAME2233", response.body() + "");

                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            // A missing key throws JSONException and shows the entry-time error.
                            // An explicit JSON null becomes the text "null", so it is checked
                            // with isNull.
                            String in_datetime_ = jsonObject.get("in_datetime") + "";
                            Log.d("PAME2233", in_datetime_);
                            if (in_datetime_.equals("") || jsonObject.isNull("in_datetime")) {

                                CRUD_txt crudTxt = new CRUD_txt(Carpark.this);
                                crudTxt.create_indatetime_log("carpark");

                                SweetAlertDialog pDialog = new SweetAlertDialog(Carpark.this, SweetAlertDialog.ERROR_TYPE);
                                pDialog.setTitleText("ข้อผิดพลาด")
                                        .setContentText(popup_error_indatetime)
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                pDialog.dismiss();
                                            }
                                        })
                                        .setCancelable(false);
                                pDialog.show();
                            } else {

                                // in_datetime is expected as dd-MM-yyyy HH:mm:ss: characters 0 to
                                // 9 are the date and 11 onward the time. Text shorter than 11
                                // characters throws here.
                                in_date = in_datetime_.substring(0, 10);
                                in_time = in_datetime_.substring(11, in_datetime_.length());

                                // The exit is re-read from preferences. If it is absent it is
                                // stamped now and, unlike in onResume, stored together with the
                                // entry, so later resumes reuse both.
                                out_date = prefs.getString("out_date", "");
                                out_time = prefs.getString("out_time", "");

                                if (out_date.equals("") || out_time.equals("")) {

                                    Calendar c = Calendar.getInstance();
                                    SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                                    String out_datetime = df.format(c.getTime());
                                    out_date = out_datetime.substring(0, 10);
                                    out_time = out_datetime.substring(11, out_datetime.length());

                                    if (out_date.equals("") || out_time.equals("")) {
                                        CRUD_txt crudTxt = new CRUD_txt(Carpark.this);
                                        crudTxt.create_indatetime_log("carpark");

                                        SweetAlertDialog pDialog = new SweetAlertDialog(Carpark.this, SweetAlertDialog.ERROR_TYPE);
                                        pDialog.setTitleText("ข้อผิดพลาด")
                                                .setContentText(popup_error_outdatetime)
                                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                    @Override
                                                    public void onClick(SweetAlertDialog sDialog) {
                                                        pDialog.dismiss();
                                                    }
                                                })
                                                .setCancelable(false);
                                        pDialog.show();
                                    } else {

                                        // Both parts are committed before the calculation runs, so
                                        // a later resume takes the stored path in onResume.
                                        editor.putString("in_date", in_date);
                                        editor.putString("in_time", in_time);
                                        editor.putString("out_date", out_date);
                                        editor.putString("out_time", out_time);
                                        editor.commit();

                                        process_cal(in_date, in_time, out_date, out_time);

                                    }
                                } else {

                                    // Only the entry is stored here, because the exit was already
                                    // in preferences.
                                    editor.putString("in_date", in_date);
                                    editor.putString("in_time", in_time);
                                    editor.commit();

                                    process_cal(in_date, in_time, out_date, out_time);

                                }
                            }

                        } catch (JSONException e) {

                            // Malformed JSON or a missing in_datetime key shows the entry-time
                            // error. Only this dialog is closed, not the screen.
                            SweetAlertDialog pDialog = new SweetAlertDialog(Carpark.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("ข้อผิดพลาด")
                                    .setContentText(popup_error_indatetime)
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
                        // A successful reply with no body is treated as a missing entry time.
                        SweetAlertDialog pDialog = new SweetAlertDialog(Carpark.this, SweetAlertDialog.ERROR_TYPE);
                        pDialog.setTitleText("ข้อผิดพลาด")
                                .setContentText(popup_error_indatetime)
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
                    // An HTTP error status shows its code in the dialog.
                    SweetAlertDialog pDialog = new SweetAlertDialog(Carpark.this, SweetAlertDialog.ERROR_TYPE);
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

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A network failure shows the entry-time error rather than a connection message.
                SweetAlertDialog pDialog = new SweetAlertDialog(Carpark.this, SweetAlertDialog.ERROR_TYPE);
                pDialog.setTitleText("ข้อผิดพลาด")
                        .setContentText(popup_error_indatetime)
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                pDialog.dismiss();
                            }
                        })
                        .setCancelable(false);
                pDialog.show();
            }
        });

    }

    /**
     * Bills the stay for process_cal using the tariff rows that match cpfd_id. It measures the
     * stay in minutes from the entry, or from the scheduled start when time_in_on_off is "1", then
     * applies the free time and any minute discount. It converts what remains to hours or days and
     * prices it by carpark_type. Finally it fills the views, locks or unlocks the amount field,
     * and wires the confirm and discount buttons. discount is in minutes.
     */
    private void parking_cal(String indate, String intime, int discount, String page) {

        String TAG_F = "parking_cal";

        // Both files are read up front. When config is "error" or "not_found", the method does
        // nothing, which leaves the views empty and the buttons without listeners.
        CRUD_txt crudtxt = new CRUD_txt(this);
        String config = crudtxt.read_config();
        String home = crudtxt.read_home();

        if (config.equals("error")) {

        } else if (config.equals("not_found")) {

        } else {
            try {
                final JSONObject jsonObject_txt = new JSONObject(config);
                JSONObject json_home = new JSONObject(home);

                // carpark_free rows are the free-time rules. Their time field is read later as
                // whole minutes.
                JSONArray result3 = jsonObject_txt.getJSONArray("carpark_free");

                String printer_brand = json_home.get("printer_brand") + "";
                String printer_mac = json_home.get("printer_mac") + "";
                String model = json_home.get("model") + "";

                editor.putString("printer_mac",printer_mac);
                editor.putString("printer_brand",printer_brand);
                editor.putString("model",model);
                editor.commit();

                carpark_free = new ArrayList<Carpark_freeModel>();
                for (int i = 0; i < result3.length(); i++) {

                    String str_cpfd_id = result3.getJSONObject(i).getString("cpfd_id") + "";

                    if (str_cpfd_id.equals(cpfd_id)) {
                        carpark_free.add(new Carpark_freeModel(result3.getJSONObject(i).getString("cf_id") + "",
                                result3.getJSONObject(i).getString("place_id") + "",
                                result3.getJSONObject(i).getString("name_free") + "",
                                result3.getJSONObject(i).getString("time") + ""));
                    }
                }

                // The exit seconds are derived exactly as in process_cal_kb, from the epoch
                // milliseconds with the last three digits dropped.
                Timestamp ts = new Timestamp(date_out_from_device.getTime());
                Log.d(TAG_F,"Timestamp date_out_from_device " + ts);

                String secondTime = date_out_from_device.getTime() + "";
                String secondtime2 = secondTime.substring(0, (secondTime.length() - 3));
                Log.d(TAG_F,"Timestamp secondtime2 " + secondtime2);

                List<String> elephantList = Arrays.asList(indate.split("-"));
                int y = Integer.parseInt(elephantList.get(2)) - 543;
                String new_indatetime = y + "-" + elephantList.get(1) + "-" + elephantList.get(0) + " " + intime;
                // The scheduled start is placed on the exit's date. An exit on 2024-03-15 with
                // time_in_start 08:00:00 gives a start of 2024-03-15 08:00:00.
                String date_2 = ts.toString().substring(0,10);
                String date_time_in_start = date_2 + " " + time_in_start;

                Log.d(TAG_F,"new_indatetime " + new_indatetime);
                Log.d(TAG_F,"date today " + date_2);

                Log.d(TAG_F,"time_in_on_off " + time_in_on_off);
                Log.d(TAG_F,"date_time_in_start " + date_time_in_start);

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                String strDate = new_indatetime;
                Date date2 = sdf.parse(strDate);
                String secondTime_ = date2.getTime() + "";
                String secondtime2_ = secondTime_.substring(0, (secondTime_.length() - 3));

                // The start is parsed only in scheduled mode. time_in_start must then be HH:mm:ss,
                // or the parse throws to the handler at the end.
                String secondTime_4_ = "";
                if(time_in_on_off.equals("1")) {
                    Date date4 = sdf.parse(date_time_in_start);
                    String secondTime_4 = date4.getTime() + "";
                    secondTime_4_ = secondTime_4.substring(0, (secondTime_4.length() - 3));
                }

                Log.d(TAG_F, "secondtime2_ " + secondtime2_);

                Log.d(TAG_F, "date3.getTime() " + date_out_from_device.getTime());

                Log.d(TAG_F, "secondtime2 " + secondtime2 + "");
                Log.d(TAG_F, "ts.toString() " + ts.toString());
                Log.d(TAG_F, "ts.getNanos() " + ts.getNanos());

                //start date & time
                long out_second = Long.parseLong(secondtime2 + "");
                long in_second = Long.parseLong(secondtime2_ + "");
                long in_second_time_start = 0;
                if(time_in_on_off.equals("1")) {
                    in_second_time_start = Long.parseLong(secondTime_4_ + "");
                }

                if (in_second > out_second) {
                    Log.d(TAG_F, "เวลาเข้ามากกว่าเวลาออก");
                }
                double x1, x;

                // In scheduled mode the stay runs from the start time on the exit date, so an
                // entry on an earlier day is billed only from that start. An exit before the start
                // gives a negative stay that ends up clamped to 0.
                if(time_in_on_off.equals("1")) {
                    long in_second_time_start_ = Long.parseLong(in_second_time_start + "");
                    x1 = out_second  - in_second_time_start_;
                    x = (out_second  - in_second_time_start_) / 60;
                }else {
                    x1 = out_second  - in_second;
                    x = (out_second  - in_second) / 60;
                }

                // Minutes come from rounded seconds, so 9030 seconds is 150.5 minutes.
                double stay_minutes = Math.round(x1) / 60.0;
                int m1 = 0;
                int m2 = 2;

                Log.d(TAG_F, "x1 " + x1);
                Log.d(TAG_F, "x " + x);
                Log.d(TAG_F, "stay_minutes " + stay_minutes);
                Log.d(TAG_F, "m1 " + m1);
                Log.d(TAG_F, "m2 " + m2);

                double m;
                double h;

                m = stay_minutes % 60;
                h = Math.floor(stay_minutes / 60);

                Log.d(TAG_F, "m " + m);
                Log.d(TAG_F, "h " + h);

                Log.d(TAG_F, "Math.ceil(m) " + Math.ceil(m));
                Log.d(TAG_F, "Math.floor(m) " + Math.floor(m));

                // The displayed time uses the same rounding and carry as process_cal_kb. It is
                // taken before the free time or the discount is applied.
                Carpark_txt_config carpark_txt_config = new Carpark_txt_config();
                String h_m_show = "";
                if (m == 0) {
                    h_m_show = ((int) Math.round(h)) + " " + carpark_txt_config.hour;
                } else {
                    if (h == 0) {
                        h_m_show = ((int) Math.round(Math.ceil(m))) + " นาที";
                        double m_1 = Math.ceil(m);
                        if (m_1 == 60) {
                            h = h + 1;
                            h_m_show = ((int) Math.round(h)) + " " + carpark_txt_config.hour;
                        } else {
                            h_m_show = ((int) Math.round(m_1)) + " นาที";
                        }
                    } else {
                        double m_1 = Math.ceil(m);
                        if (m_1 == 60) {
                            h = h + 1;
                            h_m_show = ((int) Math.round(h)) + " " + carpark_txt_config.hour;
                        } else {
                            h_m_show = ((int) Math.round(h)) + " " + carpark_txt_config.hour +
                                    " " + ((int) Math.round(Math.ceil(m))) + " นาที";
                        }
                    }
                }

                Log.d(TAG_F, "h_m_show " + h_m_show);

                // free holds the name of the free rule for the screen and the receipt. It keeps
                // the default text when no rule matches.
                String status_free = "0";
                String free = "ไม่มีรายการฟรี";

                int time_free = 0;
               // allowance_minutes is the amount taken off the stay later. time_free is the free
               // rule's minutes, or 0 when no rule matches.
               int allowance_minutes = 0;
                int count_carpark_free = carpark_free.size();
                // Only the first matching free rule is used, and its time is in minutes. A stay
                // within the free time becomes 0. A longer stay keeps its full length here; the
                // free time is subtracted later through allowance_minutes.
                if(count_carpark_free>0) {
                    free = carpark_free.get(0).getName_free();
                    time_free = Integer.parseInt(carpark_free.get(0).getTime());

                    status_free = "1";
                    if (stay_minutes <= time_free) {
                        if(stay_minutes != 0) {
                            stay_minutes = 0;
                        }
                    }else {
                        status_free = "1";
                    }
                }


                String status_discount = "0";
                String discount_show = "-";
                // With the discount-page flag, the discount minutes and the free time compete and
                // the larger one becomes the allowance. A 60-minute discount with 30 free minutes
                // allows 60, not 90.
                if(page_discount.equals("page_discount")) {

                    String discountStr = discount + "";

                    // A discount of "0" means a full waiver, so the stay is zeroed before any
                    // tariff is applied.
                    if(discountStr.equals("0")) {
                        stay_minutes = 0;
                    }else {
                        if(discount>=time_free) {
                            allowance_minutes = discount;
                        }else if(time_free>discount) {
                            allowance_minutes = time_free;
                        }
                    }

                    // The discount label uses whole hours from 60 minutes upward with integer
                    // division, so 90 minutes shows as 1 hour.
                    if(discount>=60) {
                        discountStr = discount/60 + "";
                        discount_show = discountStr+"" + " " + carpark_txt_config.hour;
                    }else if(discount==0) {
                        discount_show = "ฟรีทั้งหมด";
                    }else {
                        discount_show = discount + " นาที";
                    }

                    status_discount = "1";

                }else {
                    // Without the discount flag, the free time alone is the allowance.
                    allowance_minutes = time_free;
                }

                // Type "3" always subtracts the allowance from the stay. For other types,
                // carpark_type_cal "0" is all-or-nothing: a stay within the allowance becomes 0,
                // and a longer stay is charged in full. "1" subtracts the allowance. With stay_minutes 150
                // and an allowance of 120, "0" charges 150 and "1" charges 30. Any other value
                // leaves stay_minutes unchanged.
                if (carpark_type.equals("3")) {
                    stay_minutes = stay_minutes - allowance_minutes;
                } else {
                    if (carpark_type_cal.equals("0")) {
                        if (!(stay_minutes > allowance_minutes)) {
                            stay_minutes = 0;
                        }
                    } else if (carpark_type_cal.equals("1")) {
                        stay_minutes = stay_minutes - allowance_minutes;
                    }
                }

                // The clamp also catches a negative stay from an exit before the entry or the
                // scheduled start.
                if(stay_minutes<0) {
                    stay_minutes = 0;
                }

                Log.d("pame123","carpark_time_unit " + carpark_time_unit);
                int pay = 0;
                String text_show_parking_fee = "";
                String text_show_carpark_static_lumpsum = "";
                // parking_fee_time_text is reset on each run, so the stored unit word matches this
                // calculation.
                parking_fee_time_text = "";
                int hour = 0;
                // Type "3" always counts hours, because its own branch splits them into days and
                // hours. For other types, carpark_time_unit "0" bills started hours and any other
                // value bills started days. For example, 1500 minutes is 25 hours and therefore 2
                // days.
                if (carpark_type.equals("3")) {
                    hour = (int) Math.ceil(stay_minutes / 60);
                } else {
                    if(carpark_time_unit.equals("0")) {
                        hour = (int) Math.ceil(stay_minutes / 60);
                        parking_fee_time_text = carpark_txt_config.hour;
                    }else {
                        Log.d("pame123","stay_minutes " + stay_minutes);
                        hour = (int) Math.ceil(stay_minutes / 60);
                        Log.d("pame123","hour " + hour);
                        double h24 = hour/24.0;
                        hour = (int) Math.ceil(hour/24.0);
                        Log.d("pame123","hour " + hour);
                        Log.d("pame123","h24 " + h24);
                        parking_fee_time_text = carpark_txt_config.day;
                    }
                }


                Log.d(TAG_F, "hour " + hour);
                Log.d(TAG_F, "carpark_type " + carpark_type);

                // Type "0" charges the first matching money_rate per billed unit, so 3 days at 100
                // cost 300. If no row matches, an alert reports the missing setup and closes the
                // screen.
                if (carpark_type.equals("0")) {
                    JSONArray result4 = jsonObject_txt.getJSONArray("carpark_static");
                    carpark_static = new ArrayList<Carpark_staticModel>();
                    for (int i = 0; i < result4.length(); i++) {

                        String str_cpfd_id = result4.getJSONObject(i).getString("cpfd_id") + "";

                        if (str_cpfd_id.equals(cpfd_id)) {
                            carpark_static.add(new Carpark_staticModel(result4.getJSONObject(i).getString("cs_id") + "",
                                    result4.getJSONObject(i).getString("place_id") + "",
                                    result4.getJSONObject(i).getString("money_rate") + ""));
                        }
                    }

                    int count_static = carpark_static.size();
                    if(count_static==0) {
                        String msg = "ท่านยังไม่ได้กำหนดค่า\nคำนวณที่จอดรถแบบคงที่";
                        show_alert(msg);
                        return;
                    }

                    int money_rate = Integer.parseInt(carpark_static.get(0).getMoney_rate());
                    pay = hour * money_rate;

                } else if (carpark_type.equals("1")) {
                    // Type "1" walks the tier rows in config order. Each row's time_cycle is in
                    // minutes and marks where its tier ends.
                    JSONArray result2 = jsonObject_txt.getJSONArray("carpark_dynamic");
                    carpark_dynamic = new ArrayList<Carpark_dynamic_model>();
                    for (int i = 0; i < result2.length(); i++) {
                        String str_cpfd_id = result2.getJSONObject(i).getString("cpfd_id") + "";

                        if (str_cpfd_id.equals(cpfd_id)) {
                            carpark_dynamic.add(new Carpark_dynamic_model(result2.getJSONObject(i).getString("cd_id") + "",
                                    result2.getJSONObject(i).getString("time_cycle") + "",
                                    result2.getJSONObject(i).getString("money_rate") + "",
                                    result2.getJSONObject(i).getString("level") + "",
                                    result2.getJSONObject(i).getString("time_cycle") + "",
                                    result2.getJSONObject(i).getString("money_rate") + ""));
                        }
                    }

                    int count_dynamic = carpark_dynamic.size();
                    if(count_dynamic==0) {
                        String msg = "ท่านยังไม่ได้กำหนดค่า\nคำนวณที่จอดรถแบบขั้นบันได";
                        show_alert(msg);
                        return;
                    }

                    // cash_hour is the number of hours still to price, and time_start is the end
                    // of the previous tier in hours. With tiers ending at 120 and 240 minutes
                    // priced 20 and 10, a 3-hour stay pays 2 times 20 plus 1 times 10, which is
                    // 50.
                    int cash_hour = hour;
                    int time_start = 0;
                    for (int i = 0; i < count_dynamic; i++) {
                        if(cash_hour>0) {
                            int time_cycle = Integer.parseInt(carpark_dynamic.get(i).getTime_cycle());
                            // Integer division turns minutes into whole hours, so a tier ending at
                            // 90 minutes ends at 1 hour.
                            time_cycle = time_cycle/60;
                            int money_rate = Integer.parseInt(carpark_dynamic.get(i).getMoney_rate());

                            int cal_hour = time_cycle - time_start;
                            // A tier charges the smaller of the remaining hours and its own width.
                            // A tier whose width is 0 takes all the remaining hours at its rate.
                            if (cash_hour <= cal_hour || cal_hour == 0) {
                                cal_hour = cash_hour;
                            }
                            time_start = time_cycle;
                            pay += cal_hour * money_rate;
                            cash_hour -= cal_hour;
                        }
                    }

                } else if (carpark_type.equals("2")) {
                    // Type "2" charges the first matching money_rate once for any stay of at least
                    // one billed unit, and nothing when the billable stay is 0.
                    JSONArray result5 = jsonObject_txt.getJSONArray("carpark_lumpsum");
                    carpark_lumpsum = new ArrayList<Carpark_lumpsumModel>();

                    for (int i = 0; i < result5.length(); i++) {
                        String str_cpfd_id = result5.getJSONObject(i).getString("cpfd_id") + "";

                        if (str_cpfd_id.equals(cpfd_id)) {
                            carpark_lumpsum.add(new Carpark_lumpsumModel(result5.getJSONObject(i).getString("cl_id") + "",
                                    result5.getJSONObject(i).getString("place_id") + "",
                                    result5.getJSONObject(i).getString("money_rate") + ""));
                        }
                    }

                    Log.d("CARPARK5", result5 + "");
                    Log.d("CARPARK5", "cpfd_id " + cpfd_id);

                    if(carpark_lumpsum.size()==0) {
                        String msg = "ท่านยังไม่ได้กำหนดค่า\nคำนวณที่จอดรถแบบเหมาจ่าย";
                        show_alert(msg);
                        return;
                    }

                    if (hour > 0) {
                        int money_rate = Integer.parseInt(carpark_lumpsum.get(0).getMoney_rate());
                        pay = money_rate;
                    }

                } else if (carpark_type.equals("3")) {
                    Log.d("pame123","carpark_type_3");
                    // Type "3" reads a day rate, an hour rate and condition_hour_to_day, which is
                    // the hour count at which the day rate replaces the hourly charge.
                    JSONArray result6 = jsonObject_txt.getJSONArray("carpark_static_lumpsum");
                    carpark_static_lumpsum = new ArrayList<CarparkStaticLumpsumModel>();

                    for (int i = 0; i < result6.length(); i++) {
                        String str_cpfd_id = result6.getJSONObject(i).getString("cpfd_id") + "";
                        Log.d("pame123","str_cpfd_id " + str_cpfd_id);

                        if (str_cpfd_id.equals(cpfd_id)) {
                            carpark_static_lumpsum.add(new CarparkStaticLumpsumModel(result6.getJSONObject(i).getString("csl_id") + "",
                                    result6.getJSONObject(i).getString("day_money_rate") + "",
                                    result6.getJSONObject(i).getString("hour_money_rate") + "",
                                    result6.getJSONObject(i).getString("condition_hour_to_day") + ""));
                        }
                    }

                    Log.d("CARPARK5", result6 + "");
                    Log.d("CARPARK5", "cpfd_id " + cpfd_id);

                    if(carpark_static_lumpsum.size()==0) {
                        String msg = "ท่านยังไม่ได้กำหนดค่า\nคำนวณที่จอดรถแบบเหมาจ่าย";
                        show_alert(msg);
                        return;
                    }

                    int day_money_rate = Integer.parseInt(carpark_static_lumpsum.get(0).getDay_money_rate());
                    int hour_money_rate = Integer.parseInt(carpark_static_lumpsum.get(0).getHour_money_rate());
                    int condition_hour_to_day = Integer.parseInt(carpark_static_lumpsum.get(0).getCondition_hour_to_day());

                    // remain_h times 60 is cut to two decimals, rounding down, before Math.ceil,
                    // so a tiny floating error just above a whole number does not add an extra
                    // hour.
                    DecimalFormat df = new DecimalFormat("0.00");
                    df.setRoundingMode(RoundingMode.DOWN);

                    double d_1;
                    double day_with_hour;
                    int day_amount = 0;
                    double remain;
                    double remain_h;
                    int remain_h_cal;
                    double remain_convert_h_to_minute;
                    double remain_h_minute;
                    int h_amount = 0;

                    // This is the mixed day/hour tariff. A stay of up to 24 hours becomes 1 day
                    // once it reaches condition_hour_to_day, and otherwise is charged per hour.
                    // Exactly 24 hours takes this branch as well.
                    // Above 24 hours, whole days are counted and the leftover hours are turned
                    // back into minutes. Free time is subtracted from those minutes, which are
                    // then rounded up to hours. If the result reaches the condition, it adds one
                    // more day. For example, 30 hours with condition 5 and no free time leaves 6
                    // hours, which gives 2 days. With condition 8 the same stay gives 1 day and 6
                    // hours.
                    if(hour>24) {
                        // hour/24.0 minus the whole days leaves a fraction that, times 24, is the
                        // leftover hours. For 30 hours, 1.25 minus 1 is 0.25, which gives 6 hours
                        // or 360 minutes.
                        d_1 = new Double((24));
                        day_with_hour = hour/d_1;
                        day_amount = hour/24;
                        remain = day_with_hour - day_amount;
                        remain_h = 24*remain;

                        remain_convert_h_to_minute = Double.parseDouble(df.format(remain_h*60));

                        // time_free is taken off the leftover minutes here. For example, 360
                        // minutes with 30 free minutes leaves 330, which rounds up to 6 hours.
                        remain_h_minute = remain_convert_h_to_minute - time_free;
                        remain_h_cal = 0;

                        if(remain_h_minute>0) {
                            remain_h_cal = (int) Math.ceil(remain_h_minute/60);
                        }
                        if(remain_h_cal >= condition_hour_to_day) {
                            day_amount = day_amount + 1;
                        }else {
                            h_amount = remain_h_cal;
                        }
                    }else {
                        if(hour >= condition_hour_to_day) {
                            day_amount = 1;
                        }else {
                            h_amount = hour;
                        }
                    }

                    // pay is day_money_rate per day plus hour_money_rate per leftover hour. The
                    // display text lists both counts with the day and hour words.
                    pay = (day_money_rate*day_amount) + (hour_money_rate*h_amount);
                    text_show_carpark_static_lumpsum = day_amount + " " + carpark_txt_config.day + " " +
                            h_amount + " " + carpark_txt_config.hour;
                }

                // Types "0" to "2" show the billed count with its unit word, and type "3" shows
                // its day and hour breakdown. Any other type leaves the text empty and pay at 0.
                if ((carpark_type.equals("0"))||
                        (carpark_type.equals("1"))||
                        (carpark_type.equals("2"))) {
                    text_show_parking_fee = hour + " " + parking_fee_time_text;
                }else {
                    if (carpark_type.equals("3")) {
                        text_show_parking_fee = text_show_carpark_static_lumpsum;
                    }
                }

                Log.d("CARPARK", "free " + free);
                Log.d("CARPARK", "hour " + hour);
                Log.d("CARPARK", "hour_text " + text_show_parking_fee);
                Log.d("CARPARK", "carpark_type " + carpark_type);
                Log.d("CARPARK", "pay " + pay);

                Log.d("CARPARK", "status_free " + status_free);
                Log.d("CARPARK", "status_discount " + status_discount);

                String in_datetime = in_date + " " + in_time;
                SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("dd-MM-yyyy");
                SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("HH:mm:ss");

                Log.d("CAR", "in_datetime " + in_datetime);
                Log.d("CAR", "out_datetime " + OUT_DATE_TIME);

                text_in_datetime.setText("เข้า : " + in_datetime);
                text_out_datetime.setText("ออก : " + OUT_DATE_SHOW);

                // The scheduled start is shown with 543 added back to its year when the year is
                // below 2563. OUT_DATE 2024-03-15 with 08:00:00 therefore shows as 15-03-2567
                // 08:00:00.
                if(time_in_on_off.equals("1")) {
                    List<String> list = Arrays.asList(OUT_DATE.split("-"));
                    int y_list = Integer.parseInt(list.get(0));
                    if(Integer.parseInt(list.get(0))<2563) {
                        y_list = Integer.parseInt(list.get(0)) + 543;
                    }
                    datetime_in_start_show = list.get(2) + "-" + list.get(1) + "-" + y_list + " " + time_in_start;
                    text_time_in.setText("เข้ากำหนด : " + datetime_in_start_show);
                }

                // The displayed time is the raw stay, while the billed time below reflects the
                // free time and the discount.
                text_time.setText("เวลา : " + h_m_show);
                text_free.setText("ฟรี : " + free);
                text_free.setVisibility(View.VISIBLE);
                text_discount.setText("ส่วนลด : " + discount_show);
                text_discount.setVisibility(View.VISIBLE);

                String finalDiscount = discount + "";
                NumberFormat myFormat = NumberFormat.getInstance();
                myFormat.setGroupingUsed(true);

                text_time_cal.setText("เวลาค่าจอดรถ : " + text_show_parking_fee);

                text_pay.setText("");
                text_pay.setText(myFormat.format(pay) + "");
                text_pay.setSelection(text_pay.getText().length());

                CRUD_txt crud_txt_ = new CRUD_txt(this);
                // Only "0" locks the amount field. Any other value lets the operator type a
                // different amount, and that typed text is what confirm sends as cal_money.
                String read_carpark_money_on_off = crud_txt_.read_carpark_money_on_off();
                if(read_carpark_money_on_off.equals("0")) {
                    text_pay.setEnabled(false);
                }else if(read_carpark_money_on_off.equals("1")) {
                    text_pay.setEnabled(true);
                }else {
                    text_pay.setEnabled(true);
                }

                // These copies are captured by the button listener. text_pay is the only value
                // that can still change before a click; everything else is fixed when the fee is
                // computed.
                String[] finalFree = {free};
                String finalH_m_show = h_m_show;
                String[] finalDiscount1 = {finalDiscount};
                int finalPay1 = pay;
                String finalH_m_show1 = h_m_show;
                String finalName_free = free;
                String finalDiscount_show = discount_show;
                int finalHour = hour;
                String finalText_show_parking_fee = text_show_parking_fee;
                // The listener is replaced on each calculation, so a resume after the discount
                // screen rewires it with the new figures.
                btn_confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // An empty amount is refused. Any other text is sent as typed and, on the
                        // printer path, must be integer text once commas are removed.
                        if(text_pay.getText().toString().equals("")) {

                            SweetAlertDialog pDialog = new SweetAlertDialog(Carpark.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("ข้อผิดพลาด")
                                    .setContentText("โปรดระบุจำนวนเงิน")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            pDialog.dismiss();
                                        }
                                    })
                                    .setCancelable(false);
                            pDialog.show();

                            return;
                        }

                        // The home file is read again at click time, so the printer choice follows
                        // the current file. When it is "error" or "not_found" the click does
                        // nothing.
                        CRUD_txt crudTxt = new CRUD_txt(Carpark.this);
                        String config = crudTxt.read_home();
                        if(config.equals("error")) {

                        }else if(config.equals("not_found")) {

                        }else {

                            try{

                                JSONObject jsonObject_txt = new JSONObject(config);

                                String printer_brand = jsonObject_txt.get("printer_brand") + "";
                                String printer_mac = jsonObject_txt.get("printer_mac") + "";
                                String model = jsonObject_txt.get("model") + "";

                                String brand_name_show = jsonObject_txt.get("brand_name_show") + "";
                                String model_show = jsonObject_txt.get("model_show") + "";

                                Log.d(TAG, "text_printer_name: " + brand_name_show + " " +
                                        model_show);
                                Log.d(TAG, "printer_mac: " + printer_mac);

                                // A configured printer MAC sends the exit through old_flow, which
                                // renders the receipt and starts printing. Otherwise the results
                                // are stored and the exit is reported directly.
                                if(!printer_mac.equals("")) {
                                    Log.d("PAME333", finalFree + ", " + finalDiscount1 + ", " + in_datetime + ", " +
                                            OUT_DATE_TIME_SQL + ", " + finalH_m_show + ", " + finalDiscount_show + ", " + finalHour + ", " +
                                            finalH_m_show1 + ", " + finalName_free + ", " + finalPay1 + ", " + discount + ", " +
                                            carpark_type + ", " + date_out_from_device + ", " + printer_mac + ", " + finalText_show_parking_fee);
                                    old_flow(finalFree,finalDiscount1,in_datetime,
                                            OUT_DATE_TIME_SQL,finalH_m_show,finalDiscount_show,finalHour,
                                            finalH_m_show1,finalName_free,finalPay1,discount,carpark_type,
                                            date_out_from_device,printer_mac,finalText_show_parking_fee);
                                }else {

                                    editor.putString("carpark_place_id", place_id);
                                    editor.putString("carpark_iod_id", iod_id);
                                    editor.putString("carpark_in_datetime", in_datetime);
                                    editor.putString("carpark_out_datetime", OUT_DATE_TIME_SQL);
                                    editor.putString("carpark_h_m_show", finalH_m_show1 + "");
                                    editor.putString("carpark_free", finalName_free);
                                    editor.putString("carpark_hour", finalHour + "");
                                    editor.putString("carpark_hour_text", finalText_show_parking_fee);
                                    editor.putString("carpark_cal_money", text_pay.getText().toString());
                                    editor.putString("carpark_pay", finalPay1 + "");
                                    editor.putString("carpark_discount", discount + "");

                                    editor.putString("carpark_carpark_type",carpark_type);
                                    editor.putString("carpark_carpark_profile_name",carpark_profile_name);

                                    editor.putString("date_out", OUT_DATE_TIME + "");
                                    editor.commit();

                                    // offline_iod_id is read again at click time. An empty value
                                    // means an online ticket, so the exit is posted with confirm.
                                    String offline_iod_id = prefs.getString("offline_iod_id", "");
                                    if (offline_iod_id.equals("")) {
                                        confirm(place_id, iod_id, in_datetime, OUT_DATE_TIME_SQL, finalH_m_show1, finalName_free,
                                                finalHour + "", finalText_show_parking_fee, text_pay.getText().toString(), finalPay1 + "", discount + "", carpark_type,
                                                carpark_profile_name);
                                    } else {

                                        // For an offline exit, the out record is written with
                                        // OUT_DATE_TIME_SQL, the slot is removed from both the
                                        // text list and the slot directory, and BACK_TO_HOME
                                        // leaves the screen.
                                        CRUD_txt crudtxt = new CRUD_txt(Carpark.this);
                                        crudtxt.create_out_txt(OUT_DATE_TIME_SQL);
                                        crudTxt.delete_slot_from_txt(slot_number + "");
                                        crudTxt.delete_slot_from_dir(slot_number + "");
                                        crudtxt.BACK_TO_HOME();
                                    }
                                }
                            }catch (Exception e) {
                                Log.d(TAG,e+"");
                                show_alert("btn_confirm Exception "+e);

                            }
                        }
                    }
                });

                // Opens the discount screen with the ticket and entry values. When the user comes
                // back, onResume runs the calculation again and process_cal reads page_discount
                // and discount from preferences.
                btn_discount.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(Carpark.this, Carpark_discount.class);
                        intent.putExtra("iod_id",iod_id);
                        intent.putExtra("in_date", in_date);
                        intent.putExtra("in_time", in_time);
                        intent.putExtra("page", page);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                });
            } catch (Exception e) {

                // Any failure while reading tariffs or parsing numbers is written to the log file
                // and shown in an alert that closes the screen.
                CRUD_txt crudtxt1 = new CRUD_txt(this);
                crudtxt1.create_log(e + "");

                show_alert(e + "");
            }
        }

    }

    /**
     * Posts the exit record to the server with update_out_carpark and acts on the reply. Besides
     * its parameters it sends the stored status and exit remark, plus the four fields that
     * process_cal_kb fills. On success it either frees the slot and uploads out.jpg, or returns to
     * HomeActivity. A refusal from the server shows the returned text, and a network failure falls
     * back to the offline record.
     */
    private void confirm(String place_id, String carpark_iod_id, String in_datetime, String out_datetime, String h_m_show, String free,
                         String hour, String hour_text, String cal_money, String pay, String discount, String carpark_type, String carpark_profile_name) {

        // text_remark_out and status come from preferences and are sent unchanged.
        String _text_remark_out = prefs.getString("text_remark_out","");
        String status = prefs.getString("status", "");

        Log.d("status_place_id", "status " + status + ", place_id " + place_id);

        // The progress dialog blocks input until a reply arrives. onResponse dismisses it first.
        SweetAlertDialog pDialog_load = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog_load.setTitleText("ยืนยันออก...");
        pDialog_load.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog_load.setCancelable(false);
        pDialog_load.show();

        RetrofitManager retrofitManager = new RetrofitManager(this);
        Retrofit retrofit = retrofitManager.getRetrofit();
        AndroidInfo androidInfo = new AndroidInfo(this);
        androidInfo.getAndroidId();
        ApiInterface api = retrofit.create(ApiInterface.class);
        Call<String> call = api.update_out_carpark(
                place_id, iod_id, in_datetime, out_datetime, h_m_show, free,
                hour, hour_text, cal_money, pay, discount, carpark_type, carpark_profile_name,
                status, carpark_standard_cal_type, carpark_monney_card_lost,
                carpark_coupon_name, carpark_standard_free,_text_remark_out);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                pDialog_load.dismiss();
                if (response.isSuccessful()) {
                    if (response.body() != null) {

                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            String success = jsonObject.get("success") + "";

                            // success "1" means the server accepted the exit. Any other value is
                            // shown with the server's text field.
                            if (success.equals("1")) {

                                new CRUD_txt(Carpark.this);

                                // The exit image is in the offline id's folder for offline tickets
                                // and in the iod_id folder otherwise. Whether it exists decides if
                                // an upload follows.
                                String offline_iod_id = prefs.getString("offline_iod_id", "");
                                String iod_id = prefs.getString("iod_id", "");
                                File file;
                                if (offline_iod_id.equals("")) {
                                    file = new File(PATH_QUADETIX_CARPARK + "/" + iod_id + "/out.jpg");
                                } else {
                                    file = new File(PATH_QUADETIX_CARPARK + "/" + offline_iod_id + "/out.jpg");
                                }

                                if (file.exists()) {

                                    slot_number = prefs.getString("slot_number", "");
                                    if (!slot_number.equals("")) {

                                        CRUD_txt crud_txt = new CRUD_txt(Carpark.this);
                                        // slot_type "0" frees the slot from the text list and "1"
                                        // frees it from the slot directory. An empty or other type
                                        // frees nothing.
                                        String slot_type = prefs.getString("slot_type", "");
                                        if (!slot_type.equals("")) {
                                            if (slot_type.equals("0")) {
                                                crud_txt.delete_slot_from_txt(slot_number + "");
                                            } else if (slot_type.equals("1")) {
                                                crud_txt.delete_slot_from_dir(slot_number + "");
                                            }
                                        }
                                    }

                                    // The upload's callback returns to HomeActivity, so this
                                    // branch does not start it.
                                    update_out_carpark_imageout(carpark_iod_id);

                                } else {

                                    // setFlags replaces the flag added just before, leaving
                                    // NEW_TASK and CLEAR_TASK, which start HomeActivity as the
                                    // only activity of a fresh task.
                                    Intent intent = new Intent(Carpark.this, HomeActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    intent.putExtra("Carpark", "Carpark");
                                    intent.putExtra("iod_id", iod_id);
                                    intent.putExtra("card_type", "0");
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

                                    finish();
                                }

                            } else {

                                // The server's refusal text is shown, and the screen stays open so
                                // the operator can try again.
                                SweetAlertDialog pDialog = new SweetAlertDialog(Carpark.this, SweetAlertDialog.ERROR_TYPE);
                                pDialog.setTitleText("ข้อผิดพลาด")
                                        .setContentText(jsonObject.get("text") + "")
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                pDialog.dismiss();
                                            }
                                        })
                                        .setCancelable(false);
                                pDialog.show();
                            }
                        } catch (JSONException e) {
                            SweetAlertDialog pDialog = new SweetAlertDialog(Carpark.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("ข้อผิดพลาด")
                                    .setContentText(e + "")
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

                        SweetAlertDialog pDialog = new SweetAlertDialog(Carpark.this, SweetAlertDialog.ERROR_TYPE);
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

                    SweetAlertDialog pDialog = new SweetAlertDialog(Carpark.this, SweetAlertDialog.ERROR_TYPE);
                    pDialog.setTitleText("ข้อผิดพลาด")
                            .setContentText("response not successful")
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

            @Override
            public void onFailure(Call<String> call, Throwable t) {

                // When the server cannot be reached, the exit is kept locally instead: the out
                // record is written, the slot is freed from both stores and the app returns home,
                // just as for an offline ticket.
                slot_number = prefs.getString("slot_number", "");
                CRUD_txt crudTxt = new CRUD_txt(Carpark.this);
                crudTxt.create_out_txt(OUT_DATE_TIME_SQL);
                crudTxt.delete_slot_from_txt(slot_number + "");
                crudTxt.delete_slot_from_dir(slot_number + "");
                crudTxt.BACK_TO_HOME();

            }
        });

    }

    /**
     * Clears the discount flag, the discount minutes and the lost-card amount so that the next
     * ticket starts without them. Each removal is committed at once.
     */
    @Override
    protected void onDestroy() {
        editor.remove("page_discount").commit();
        editor.remove("discount").commit();
        editor.remove("monney_card_lost").commit();
        super.onDestroy();
    }

    /**
     * Draws the receipt as a JPEG 410 pixels wide, stores the exit results in preferences and
     * hands printing to an activity chosen by printer brand. The logo sits at the top, followed by
     * a title, a rule and the wrapped receipt text, whose lines depend on CARPARK_PATTERN. The
     * image is saved as bill_carpark/<iod_id>.jpg, and the carpark_* keys are written and the
     * print activity started only after that file exists. Both calculators call this method when a
     * printer MAC is set.
     */
    private void old_flow(String[] finalFree, String[] finalDiscount1, String in_datetime,
                          String Out_datetime, String finalH_m_show, String finalDiscount_show, int hour, String finalH_m_show1,
                          String finalName_free, int finalPay1, int discount, String carpark_type,
                          Date date_out, String printer_mac, String text_show_parking_fee) {

        /*
            LOGO 1
            */

        String path_logo = ROOT_SD + "/Quadetix_logo/logo.jpg";
        int height_logo = 0;
        Bitmap bitmap_logo = null;

        // A stored logo file is used when it decodes. A file that does not decode triggers a toast
        // and, like a missing file, falls back to the bundled default logo. The logo's height
        // decides where everything below it is drawn.
        File file_logo = new File(path_logo);
        if (file_logo.exists()) {
            bitmap_logo = BitmapFactory.decodeFile(path_logo);
            if (bitmap_logo != null) {
                int h_logo = bitmap_logo.getHeight();
                height_logo = h_logo;
            } else {
                Toast.makeText(this, "เกิดปัญหากับโลโก้รูป กรุณาอัพโหลดโลโก้ใหม่", Toast.LENGTH_LONG).show();
                bitmap_logo = BitmapFactory.decodeResource(this.getResources(), R.drawable.logo_default);
                int h_logo = bitmap_logo.getHeight();
                height_logo = h_logo;
            }
        } else {
            bitmap_logo = BitmapFactory.decodeResource(this.getResources(), R.drawable.logo_default);
            int h_logo = bitmap_logo.getHeight();
            height_logo = h_logo;
        }

        Log.d(TAG, "SIZE height_logo " + height_logo);

        // myTextPaint draws the wrapped body and the rule. myTextPaint2 centres the title on its x
        // position.
        TextPaint myTextPaint = new TextPaint();
        myTextPaint.setAntiAlias(true);
        Config config_bill = new Config(this);
        myTextPaint.setTextSize(config_bill.get_font_bill_24());
        myTextPaint.setColor(Color.BLACK);

        TextPaint myTextPaint2 = new TextPaint();
        myTextPaint2.setAntiAlias(true);
        myTextPaint2.setTextSize(config_bill.get_font_bill());
        myTextPaint2.setColor(Color.BLACK);
        myTextPaint2.setTextAlign(Paint.Align.CENTER);

        Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
        float spacingMultiplier = 1.0f;
        float spacingAddition = 0.0f;
        boolean includePadding = false;

        // Empty free or discount texts are replaced with "-" inside the caller's arrays.
        if (finalFree[0].equals("")) {
            finalFree[0] = "-";
        }

        if (finalDiscount1[0].equals("")) {
            finalDiscount1[0] = "-";
        }


        // The body wraps at width - 40, which is 370 pixels, and is drawn from x 20, leaving a
        // margin of 20 pixels on each side.
        int width = 410;

        /*

            CONTENT 3

            */
        String system_code = "";
        // The system code is the offline id for offline tickets and iod_id otherwise.
        try {
            if(offline_iod_id.equals("")) {
                system_code = iod_id + "";
            }else {
                system_code = offline_iod_id + "";
            }
        }catch (Exception e) {

        }
        String text = "รหัสระบบ : " + system_code;
        text = text + "\nเข้า : " + in_datetime;
        text = text + "\nออก : " + OUT_DATE_SHOW;

        // The scheduled-entry line appears only in scheduled mode and uses the text that
        // parking_cal prepared.
        if(time_in_on_off.equals("1")) {
            text = text + "\nกำหนดเวลาเข้า : " + datetime_in_start_show;
        }
        text = text + "\nเวลา : " + finalH_m_show;

        // Pattern "1" receipts list the rule condition and a coupon. Pattern "0" receipts list the
        // free rule and the discount.
        if (CARPARK_PATTERN.equals("1")) {


            String text_condition = prefs.getString("text_condition","");
            if (text_condition.equals("")) {
                text_condition = "-";
            }
            text = text + "\nเงื่อนไข : " + text_condition;

            String coupon_hour = prefs.getString("coupon_hour","0");
            String coupon_money = prefs.getString("coupon_money","0");
            String coupon_name = prefs.getString("coupon_name","0");

            // A coupon line is printed only when exactly one of coupon_hour and coupon_money
            // differs from "0". When both are set, or both are "0", it is left out.
            if(!(coupon_hour.equals("0"))||(!coupon_money.equals("0"))) {
                if (!coupon_hour.equals("0")) {
                    if (coupon_money.equals("0")) {
                        // have value
                        text = text + "\nคูปอง : " + coupon_name;
                    }
                }else if(coupon_hour.equals("0")) {
                    if (!coupon_money.equals("0")) {
                        // have value
                        text = text + "\nคูปอง : " + coupon_name;
                    }
                }
            }

        } else if (CARPARK_PATTERN.equals("0")) {
            text = text + "\nฟรี : " + finalFree[0];
            text = text + "\nส่วนลด : " + finalDiscount_show;
        }

        text = text + "\nเวลาค่าจอดรถ : " + text_show_parking_fee;

        // The lost-card line uses the amount saved by process_cal_kb and appears only when
        // card_lost is "1".
        if (CARPARK_PATTERN.equals("1")) {

            String monney_card_lost = prefs.getString("monney_card_lost", "");
            String card_lost = prefs.getString("card_lost", "");

            if(card_lost.equals("1")) {
                text = text + "\nบัตรหาย : " + monney_card_lost + " บาท";
            }

        }

        // The amount field is read back without grouping commas and reformatted with US grouping,
        // so "1,250" becomes 1250 and then "1,250". Text that is not an integer throws here,
        // before the try below, so the caller's handler reports it.
        String text_pay_form = text_pay.getText().toString().replace(",", "");
        text = text + "\nยอดเงิน : " + NumberFormat.getNumberInstance(Locale.US).format(Integer.parseInt(text_pay_form)) + " บาท";


        // The stored form text is split on commas, and each piece is printed on its own line under
        // a divider and a heading.
        String text_form_event_data = prefs.getString("text_form_event_data", "");
        if (!text_form_event_data.equals("")) {

            text = text + "\n_________________________________";
            text = text + "\nข้อมูลผู้ติดต่อ";
            String[] field_comma = text_form_event_data.split(",");
            for (int i = 0; i < field_comma.length; i++) {
                text = text + "\n" + field_comma[i];
            }
        }
        // StaticLayout measures the wrapped text, so the bitmap height can be worked out before
        // anything is drawn.
        StaticLayout myStaticLayout = new StaticLayout(text, myTextPaint,
                width - 40, alignment, spacingMultiplier,
                spacingAddition, includePadding);
        float height_placename = myStaticLayout.getHeight();
        Log.d(TAG, "SIZE height_placename " + height_placename);


        int h;
        // The bundled i7 image supplies the bitmap config and is drawn at the top left as a layer
        // under the text.
        Bitmap bm = BitmapFactory.decodeResource(this.getResources(), R.drawable.i7);
        Bitmap.Config config = bm.getConfig();

        Config config_printer = new Config(this);
        String PrinterBrand = config_printer.getPrinterBrand(this);
        // The image height is the logo plus the text plus a bottom margin of 250 pixels for the
        // Sunmi inner printer and 160 for other brands. A 100-pixel logo with 400 pixels of text
        // gives 750 or 660.
        if(PrinterBrand.equals("Sunmi_InnerPrinter")) {
            h = height_logo + myStaticLayout.getHeight() + 250;
        }else {
            h = height_logo + myStaticLayout.getHeight() + 160;
        }

        Log.d(TAG, "SIZE h " + h);

        Bitmap newImage = Bitmap.createBitmap(width, h, config);

        Canvas c = new Canvas(newImage);
        c.drawColor(ContextCompat.getColor(this, R.color.WHITE));
        c.drawBitmap(bm, 0, 0, null);

        // centreX centres the logo horizontally, and xPos is the centre line for the title.
        int centreX = (c.getWidth() - bitmap_logo.getWidth()) / 2;
        int xPos = (c.getWidth() / 2);

        float rule_left = 5;
        float logo_top = 0;
        // The drawing order is the title 50 pixels below the logo's height, the rule at 60, the
        // logo itself from y 10, and then the body after translating to (20, logo height + 80).
        c.drawText("ใบเสร็จรับเงิน", xPos, height_logo + (50), myTextPaint2);
        c.drawLine(rule_left, height_logo + (60), width - 40, height_logo + (60), myTextPaint);
        c.drawBitmap(bitmap_logo, centreX, logo_top + 10, null);

        c.translate(20, height_logo + 20 + 60);

        myStaticLayout.draw(c);

        // mkdirs creates bill_carpark if it is missing. An earlier receipt for the same iod_id is
        // overwritten by the stream below.
        File folder_Quadetix_bill = new File(PATH_QUADETIX_CARPARK + "/bill_carpark");
        folder_Quadetix_bill.mkdirs();
        File f = new File(PATH_QUADETIX_CARPARK + "/bill_carpark/" + iod_id + ".jpg");
        try {
            f.createNewFile();
            // The JPEG is first encoded at quality 100 into memory and then written in one go. The
            // finally block closes the stream even when the write fails.
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            newImage.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            byte[] bitmapdata = bos.toByteArray();
            FileOutputStream fos = new FileOutputStream(f);

            try {
                fos.write(bitmapdata);
                fos.flush();
            } finally {
                fos.close();
            }

            // Results are stored only once the receipt file exists. carpark_hour_text is rebuilt
            // here from hour and parking_fee_time_text, which replaces any value stored earlier.
            if (f.exists()) {

                editor.putString("carpark_place_id", place_id);
                editor.putString("carpark_iod_id", iod_id);
                editor.putString("carpark_in_datetime", in_datetime);
                editor.putString("carpark_out_datetime", OUT_DATE_TIME_SQL);
                editor.putString("carpark_h_m_show", finalH_m_show1 + "");
                editor.putString("carpark_free", finalName_free);
                editor.putString("carpark_hour", hour + "");
                editor.putString("carpark_hour_text", hour + " " + parking_fee_time_text);
                editor.putString("carpark_cal_money", text_pay.getText().toString());
                editor.putString("carpark_pay", finalPay1 + "");
                editor.putString("carpark_discount", discount + "");

                editor.putString("carpark_carpark_type",carpark_type);
                editor.putString("carpark_carpark_profile_name",carpark_profile_name);

                // OUT_DATE_TIME_SQL is written back under its own key together with the results.
                editor.putString("OUT_DATE_TIME_SQL",OUT_DATE_TIME_SQL + "");

                editor.commit();

                // An empty MAC sends the operator to PrinterBTActivity, with go_to_showbill set to
                // "carpark".
                if (printer_mac.equals("")) {
                    Toast.makeText(this, "ยังไม่ได้ติดตั้งบลูทูธพิมพ์", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(this, PrinterBTActivity.class);
                    editor.putString("go_to_showbill", "carpark");
                    editor.commit();
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                } else {

                    String finalPrinterBrand = config_printer.getPrinterBrand(this);
                    Log.d("TESTPAME","finalPrinterBrand = "+finalPrinterBrand);

                    Intent intent;
                    // The print activity is chosen by the printer brand from Config. Goojprt_MTP-2
                    // and Xprinter_Printer001 share the same activity, and unknown brands fall
                    // back to the Sunmi one.
                    if(finalPrinterBrand.equals("Goojprt_IposPrinter")) {

                        intent = new Intent(Carpark.this, CARPARK_Print_GooJprt_IposPrinter.class);

                    }else if(finalPrinterBrand.equals("Sunmi_InnerPrinter")) {

                        intent = new Intent(Carpark.this, CARPARK_Print_Sunmi.class);

                    }else if(finalPrinterBrand.equals("Imin_InnerPrinter")) {

                        intent = new Intent(Carpark.this, CARPARK_Print_Imin.class);

                    }else if(PrinterBrand.equals("Sunmi_CloudPrint_0051")) {

                        intent = new Intent(Carpark.this, CARPARK_Print_Sunmi_Cloud.class);

                    }else if(finalPrinterBrand.equals("Goojprt_MTP-2")) {

                        intent = new Intent(Carpark.this, CARPARK_Print_GooJprt_MTP2.class);

                    }else if(finalPrinterBrand.equals("Xprinter_Printer001")) {

                        intent = new Intent(Carpark.this, CARPARK_Print_GooJprt_MTP2.class);

                    }else if(finalPrinterBrand.equals("Xprinter_USB-Printer001")) {

                        intent = new Intent(Carpark.this, CARPARK_Print_Xprinter_USB_Printer001.class);

                    }else {
                        // do the same with
                        // case: "Sunmi_InnerPrinter"
                        intent = new Intent(Carpark.this, CARPARK_Print_Sunmi.class);
                    }

                    // printer_mac and iod_id are stored in preferences, and the ticket, entry,
                    // place and slot values are also sent as extras.
                    editor.putString("printer_mac", printer_mac);
                    editor.putString("iod_id", iod_id);
                    editor.commit();

                    intent.putExtra("iod_id",iod_id);
                    intent.putExtra("in_date",in_date);
                    intent.putExtra("in_time",in_time);

                    intent.putExtra("place_name",place_name);
                    intent.putExtra("slot_number",slot_number);

                    // For the USB Xprinter, the print activity starts as the root of a new task
                    // and this screen finishes. Other brands leave this screen on the back stack.
                    if(finalPrinterBrand.equals("Xprinter_USB-Printer001")) {

                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TASK);

                    }

                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    if(finalPrinterBrand.equals("Xprinter_USB-Printer001")) {
                        finish();
                    }
                }
            }
        } catch (Exception e) {
            // Failures while writing the file or starting the print appear only as a toast, and
            // the screen stays open.
            Toast.makeText(this, e + "", Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Back returns to Carpark_load_profile_cal and closes this screen. finish runs before
     * super.onBackPressed, which also finishes the activity.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(Carpark.this, Carpark_load_profile_cal.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        finish();
        super.onBackPressed();
    }

    /**
     * Uploads the exit photo as a base64 JPEG inside a JSON text and returns to HomeActivity when
     * the server accepts it. The file is looked up under the offline id or the iod_id folder and
     * checked for JPEG type. A non-JPEG file sends empty image and name fields. Errors show a
     * dialog and keep the screen open.
     */
    private void update_out_carpark_imageout(final String carpark_iod_id) {

        String encodedImage = "";
        String finalFileName = "";
        File file2 = null;

        String offline_iod_id = prefs.getString("offline_iod_id", "");
        String iod_id = prefs.getString("iod_id", "");

        File file;
        if (offline_iod_id.equals("")) {
            file = new File(PATH_QUADETIX_CARPARK + "/" + iod_id + "/out.jpg");
        } else {
            file = new File(PATH_QUADETIX_CARPARK + "/" + offline_iod_id + "/out.jpg");
        }

        // getImgMimeType reads only the image header, so the type check does not decode the full
        // image.
        String mime_type = getImgMimeType(file);
        if (mime_type.equals("image/jpeg")) {

            file2 = file;
            // The image is decoded and re-encoded at quality 100, then turned into Base64 with
            // NO_WRAP so the text contains no line breaks inside the JSON.
            Bitmap bmp = BitmapFactory.decodeFile(PATH_QUADETIX_CARPARK + "/" + carpark_iod_id + "/" + file2.getName());
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
            byte[] byteArray = byteArrayOutputStream.toByteArray();
            encodedImage = Base64.encodeToString(byteArray, Base64.NO_WRAP);
            finalFileName = file2.getName();

        }

        Log.d(TAG, "image " + encodedImage);
        Log.d(TAG, "name " + finalFileName);

        // A failing put is ignored, so that field is left out of the object sent.
        JSONObject jsonObject = new JSONObject();
        try {

            jsonObject.put("image", encodedImage);
            jsonObject.put("name", finalFileName);
            jsonObject.put("iod_id", carpark_iod_id);

        } catch (JSONException e) {

        }


        SweetAlertDialog pDialog_load = new SweetAlertDialog(Carpark.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog_load.setTitleText("อัพโหลดรูป...");
        pDialog_load.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog_load.setCancelable(false);
        pDialog_load.show();

        RetrofitManager retrofitManager = new RetrofitManager(Carpark.this);
        Retrofit retrofit = retrofitManager.getRetrofit();

        AndroidInfo androidInfo = new AndroidInfo(Carpark.this);
        androidInfo.getAndroidId();

        ApiInterface api = retrofit.create(ApiInterface.class);
        // The whole JSON text is passed as one string parameter.
        Call<String> call = api.update_out_carpark_imageout("" + jsonObject);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                pDialog_load.dismiss();

                if (response.isSuccessful()) {
                    if (response.body() != null) {

                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            String success = jsonObject.get("success") + "";
                            // On success, the whole task is replaced by HomeActivity, with the
                            // ticket id and card_type "0" as extras.
                            if (success.equals("1")) {

                                Intent intent = new Intent(Carpark.this, HomeActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.putExtra("Carpark", "Carpark");
                                intent.putExtra("iod_id", carpark_iod_id);
                                intent.putExtra("card_type", "0");
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

                                finish();

                            } else {

                                SweetAlertDialog pDialog = new SweetAlertDialog(Carpark.this, SweetAlertDialog.ERROR_TYPE);
                                pDialog.setTitleText("ข้อผิดพลาด")
                                        .setContentText(jsonObject.get("text") + "")
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                pDialog.dismiss();
                                            }
                                        })
                                        .setCancelable(false);
                                pDialog.show();
                            }

                        } catch (JSONException e) {
                            SweetAlertDialog pDialog = new SweetAlertDialog(Carpark.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("ข้อผิดพลาด")
                                    .setContentText(e + "")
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

                        SweetAlertDialog pDialog = new SweetAlertDialog(Carpark.this, SweetAlertDialog.ERROR_TYPE);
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

                    SweetAlertDialog pDialog = new SweetAlertDialog(Carpark.this, SweetAlertDialog.ERROR_TYPE);
                    pDialog.setTitleText("ข้อผิดพลาด")
                            .setContentText("response not successful")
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

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A connection failure shows an error and dismisses the progress dialog, and the
                // screen stays open.
                new SweetAlertDialog(Carpark.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .show();
                pDialog_load.dismiss();
            }
        });

    }

    /**
     * Returns the MIME type that BitmapFactory detects from the image header, for example
     * "image/jpeg", without decoding the pixels. outMimeType is null when the type is unknown or
     * decoding fails.
     */
    public static String getImgMimeType(File imgFile) {
        BitmapFactory.Options options = new BitmapFactory.Options();

        // decode bounds only: no bitmap is returned, but the out* fields are filled
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(imgFile.getPath(), options);

        // After a bounds-only decode, outMimeType holds the detected type.
        String imgMimeType = options.outMimeType;

        return imgMimeType;
    }

    /**
     * Shows an error dialog that cannot be cancelled. Confirming it finishes the activity, so
     * every caller of show_alert ends the screen through it.
     */
    private void show_alert(String text) {

        SweetAlertDialog pDialog = new SweetAlertDialog(Carpark.this, SweetAlertDialog.ERROR_TYPE);
        pDialog.setTitleText("ข้อผิดพลาด")
                .setContentText(text + "")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        Carpark.this.finish();
                        pDialog.dismiss();
                    }
                })
                .setCancelable(false);
        pDialog.show();

    }
}
