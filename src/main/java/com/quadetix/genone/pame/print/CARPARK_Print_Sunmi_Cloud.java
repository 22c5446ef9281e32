/*
 * Prints a saved car-park bill image on a Sunmi Bluetooth printer, then lets the operator reprint
 * it, take an exit photo, or confirm the vehicle's exit. Each onResume reloads the storage roots
 * and calls show_print_again, which loads the bill into imageBill and connects to the first
 * Bluetooth printer found. Once connected it prints and opens a dialog whose confirm button starts
 * next → update_out_carpark. That step either posts the exit to the server through confirm or,
 * when an offline id is stored, goes straight to create_temp_out. After a successful post the slot
 * is released and the exit photo is uploaded by update_out_carpark_imageout when it exists.
 * Default SharedPreferences carry every exit value between these steps, and PATH_QUADETIX_CARPARK
 * must be set before any file path is built.
 */
package com.quadetix.genone.pame.print;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.quadetix.genone.pame.AndroidInfo;
import com.quadetix.genone.pame.ApiInterface;
import com.quadetix.genone.pame.CRUD_txt;
import com.quadetix.genone.pame.HomeActivity;
import com.quadetix.genone.pame.PhotoOut;
import com.quadetix.genone.pame.R;
import com.quadetix.genone.pame.Resolution;
import com.quadetix.genone.pame.RetrofitManager;
import com.quadetix.genone.pame.camera_usb.PhotoOutUSB;
import com.sunmi.externalprinterlibrary.api.ConnectCallback;
import com.sunmi.externalprinterlibrary.api.PrinterException;
import com.sunmi.externalprinterlibrary.api.SunmiPrinter;
import com.sunmi.externalprinterlibrary.api.SunmiPrinterApi;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class CARPARK_Print_Sunmi_Cloud  extends AppCompatActivity {
    /**
     * iod_id is read from the "iod_id" preference only in onCreate, so show_print_again and
     * create_temp_out use the value from when the activity was created, even if the preference
     * changes later.
     */
    String iod_id,process;
    /**
     * Set from the "slot_number" preference just before a slot is released in confirm and
     * create_temp_out; the camera button handler reads its own local copy instead.
     */
    String slot_number;
    String realPath = "";
    /**
     * Storage roots from CRUD_txt, set in onCreate and again in each onResume; every bill, photo
     * and temp path in this activity is built from them.
     */
    String ROOT_SD,PATH_QUADETIX_CARPARK;
    /**
     * Reassigned to the default preferences in several handlers; editor is only obtained in the
     * exit-camera button handler.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    String link;
    /**
     * The bill is decoded into this view and then read back from its drawable, and that bitmap is
     * the one sent to the printer.
     */
    ImageView imageBill;
    String TAG = "CARPARK_Print_Sunmi";
    /**
     * Only sets up the screen and reads iod_id; printing is left to onResume, which always follows
     * onCreate in the activity lifecycle.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_c_a_r_p_a_r_k__print__sunmi);

        CRUD_txt crud_txt = new CRUD_txt(this);
        ROOT_SD = crud_txt.getRoot_sd();
        PATH_QUADETIX_CARPARK = crud_txt.getPath_Quadetix_carpark();

        Resolution resolution = new Resolution();
        resolution.getWidth();
        resolution.getHeight();
        // get_layout 1 forces landscape and 0 forces portrait; any other value leaves the
        // orientation to the system.
        int _layout = resolution.get_layout(this);
        if (_layout == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (_layout == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        prefs = PreferenceManager.getDefaultSharedPreferences(CARPARK_Print_Sunmi_Cloud.this);
        iod_id = prefs.getString("iod_id", "");
        process = prefs.getString("process", "");
        // imageBill must be bound here because onResume, which runs after onCreate, calls
        // show_print_again, and that uses this view at once.
        imageBill = (ImageView) findViewById(R.id.image_bill);
    }

    /**
     * Returns to HomeActivity in a fresh task. setFlags replaces the flag set from addFlags, so
     * the final flags are NEW_TASK|CLEAR_TASK; the task, including this activity, is cleared.
     * finish() closes this activity as well.
     */
    private void cancel() {

        Intent intent = new Intent(this,HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        finish();
    }
    @Override
    protected void onResume() {
        CRUD_txt crud_txt = new CRUD_txt(this);
        ROOT_SD = crud_txt.getRoot_sd();
        PATH_QUADETIX_CARPARK = crud_txt.getPath_Quadetix_carpark();

        // Printing starts on every resume, so coming back from the Bluetooth setting screen or the
        // camera screen prints again. The paths are reloaded first because show_print_again builds
        // the bill path from PATH_QUADETIX_CARPARK.
        show_print_again();
        super.onResume();
    }

    /**
     * Closes the printer connection when the activity goes away; a PrinterException from the
     * library is rethrown as an unchecked exception.
     */
    @Override
    protected void onDestroy() {
        try {
            SunmiPrinterApi.getInstance().disconnectPrinter(this);
        } catch (PrinterException e) {
            throw new RuntimeException(e);
        }
        super.onDestroy();
    }

    /**
     * Prints the saved bill image for iod_id to the first Sunmi Bluetooth printer found. The bill
     * path is PATH_QUADETIX_CARPARK + "/bill_carpark/" + iod_id + ".jpg". For iod_id "123" that is
     * ".../bill_carpark/123.jpg". A missing file shows an error dialog instead, and no device
     * found opens the Bluetooth setting screen.
     */
    private void show_print_again() {
        String path_bill = PATH_QUADETIX_CARPARK +"/bill_carpark/"+iod_id+".jpg";
        File imgFile = new  File(path_bill);
        if (imgFile.exists()) {

            Bitmap yourBitmap = BitmapFactory.decodeFile(path_bill);
            // The decoded bitmap goes through the ImageView and is read back as mBitmap. The
            // connect callback captures mBitmap, so a reprint prints the same image.
            imageBill.setImageBitmap(yourBitmap);
            Drawable drawable = imageBill.getDrawable();
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            Bitmap mBitmap = bitmapDrawable.getBitmap();
            // Returns the addresses of Sunmi Bluetooth printers that were found; an empty list
            // sends the operator to the Bluetooth setting screen in the else branch below.
            List<String> macList =  SunmiPrinterApi.getInstance().findBleDevice(CARPARK_Print_Sunmi_Cloud.this);
            if (macList.size() > 0){
                // Only the first address is used, so with several printers the list order decides
                // which one prints.
                String mac = macList.get(0);
                Log.d(TAG,macList.get(0));
                try {
                    // A failure to select the printer is only logged; the connect attempt below
                    // still runs.
                    SunmiPrinterApi.getInstance().setPrinter(SunmiPrinter.SunmiBlueToothPrinter, mac);
                } catch (PrinterException e1) {
                    Log.d(TAG,"e1 = "+e1);
                    e1.printStackTrace();
                }
                try {
                    // The connection is asynchronous. Printing happens in onConnect, and a failed
                    // search leads to onUnfound. Both of those paths can call show_print_again
                    // again, which restarts this sequence.
                    SunmiPrinterApi.getInstance().connectPrinter(CARPARK_Print_Sunmi_Cloud.this, new ConnectCallback() {
                        @Override
                        public void onFound() {
                            Log.d(TAG,"onFound");
                        }

                        @Override
                        public void onUnfound() {
                            Log.d(TAG,"onUnfound");
                            SweetAlertDialog og = new SweetAlertDialog(CARPARK_Print_Sunmi_Cloud.this, SweetAlertDialog.NORMAL_TYPE).
                                    setTitleText("กรุณาตรวจสอบเครื่องพิมพ์?")
                                    .setCancelText("ยกเลิก")
                                    .setConfirmText("พิมพ์ใหม่")
                                    .showCancelButton(true)
                                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            sDialog.dismiss();
                                            finish();
                                        }
                                    })
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            sDialog.dismiss();
                                            try {
                                                // The connection is closed before the retry so the
                                                // next connectPrinter call in show_print_again
                                                // starts from a disconnected printer.
                                                SunmiPrinterApi.getInstance().disconnectPrinter(CARPARK_Print_Sunmi_Cloud.this);
                                            } catch (PrinterException e) {
                                                throw new RuntimeException(e);
                                            }
                                            show_print_again();
                                        }
                                    });
                            // Touching outside or pressing back cannot close the dialog, so the
                            // operator must pick one of its two buttons.
                            og.setCanceledOnTouchOutside(false);
                            og.setCancelable(false);
                            og.show();
                        }

                        @Override
                        public void onConnect() {
                            Log.d(TAG,"onConnect");
                            try {
                                // printerInit is called before printBitmap so each print,
                                // including each reprint, starts from the printer's initial state.
                                SunmiPrinterApi.getInstance().printerInit();
                                SunmiPrinterApi.getInstance().printBitmap(mBitmap, 0);

                                Button btn_print_rept_again = new Button(CARPARK_Print_Sunmi_Cloud.this);
                                btn_print_rept_again.setText("พิมพ์ใหม่");
                                btn_print_rept_again.setTextSize(22);
                                btn_print_rept_again.setTextColor(ContextCompat.getColor(CARPARK_Print_Sunmi_Cloud.this, R.color.colorWhite));
                                btn_print_rept_again.setBackgroundColor(ContextCompat.getColor(CARPARK_Print_Sunmi_Cloud.this, R.color.colorOrange));

                                Button btn_print_rept_again_camera = new Button(CARPARK_Print_Sunmi_Cloud.this);
                                CRUD_txt crud_txt = new CRUD_txt(CARPARK_Print_Sunmi_Cloud.this);
                                // read_camera_out "1" shows the exit-photo button and "0" hides it
                                // with GONE. Any other value keeps the default visibility of a new
                                // View, which is VISIBLE.
                                String sta_camera = crud_txt.read_camera_out();
                                if(sta_camera.equals("1")){
                                    btn_print_rept_again_camera.setVisibility(View.VISIBLE);
                                }else if(sta_camera.equals("0")){
                                    btn_print_rept_again_camera.setVisibility(View.GONE);
                                }
                                btn_print_rept_again_camera.setText("ถ่ายรูปขาออก");
                                btn_print_rept_again_camera.setTextSize(22);
                                btn_print_rept_again_camera.setTextColor(ContextCompat.getColor(CARPARK_Print_Sunmi_Cloud.this, R.color.colorWhite));
                                btn_print_rept_again_camera.setBackgroundColor(ContextCompat.getColor(CARPARK_Print_Sunmi_Cloud.this, R.color.colorNavy));
                                LinearLayout.LayoutParams lytp = new LinearLayout.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT
                                );
                                // setMargins takes pixels, so the 20 is a top gap in pixels
                                // between the two buttons, not dp.
                                lytp.setMargins(0,20,0,0);
                                btn_print_rept_again_camera.setLayoutParams(lytp);

                                // A vertical container holding both buttons, used as the dialog's
                                // custom view.
                                LinearLayout hintContainer = new LinearLayout(CARPARK_Print_Sunmi_Cloud.this);
                                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT
                                );
                                hintContainer.setLayoutParams(lp);
                                hintContainer.setOrientation(LinearLayout.VERTICAL);
                                hintContainer.addView(btn_print_rept_again);
                                hintContainer.addView(btn_print_rept_again_camera);

                                SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(CARPARK_Print_Sunmi_Cloud.this, SweetAlertDialog.NORMAL_TYPE)
                                        .setTitleText("ต้องการพิมพ์ใหม่หรือไม่?")
                                        .setConfirmText("เสร็จ")
                                        .setCustomView(hintContainer)
                                        .showCancelButton(true)
                                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                // For carpark pattern "1" this handler does nothing.
                                                // For any other value it returns home through
                                                // BACK_TO_HOME.
                                                CRUD_txt crud_txt = new CRUD_txt(CARPARK_Print_Sunmi_Cloud.this);
                                                String status_carpark_pattern = crud_txt.read_carpark_pattern();
                                                if (status_carpark_pattern.equals("1")) {
                                                } else {
                                                    crud_txt.BACK_TO_HOME();
                                                }

                                            }
                                        })
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                sDialog.dismiss();
                                                next();
                                            }
                                        });
                                CRUD_txt crud_txt2 = new CRUD_txt(CARPARK_Print_Sunmi_Cloud.this);
                                String status_carpark_pattern2 = crud_txt2.read_carpark_pattern();
                                // A cancel caption is set only when the carpark pattern is not
                                // "1", which matches the cancel handler above, where only that
                                // case acts.
                                if (status_carpark_pattern2.equals("1")) {
                                } else {
                                    sweetAlertDialog.setCancelText("ยกเลิก");
                                }
                                // Outside touches and back presses cannot close the dialog, so it
                                // ends through its buttons or the reprint button.
                                sweetAlertDialog.setCanceledOnTouchOutside(false);
                                sweetAlertDialog.setCancelable(false);
                                sweetAlertDialog.show();

                                // The listeners are attached after show(); this works because the
                                // dialog only reads the button references when they are clicked.
                                // Reprint dismisses the dialog, disconnects, and runs
                                // show_print_again from the beginning.
                                btn_print_rept_again.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        sweetAlertDialog.dismiss();
                                        try {
                                            SunmiPrinterApi.getInstance().disconnectPrinter(CARPARK_Print_Sunmi_Cloud.this);
                                        } catch (PrinterException e) {
                                            throw new RuntimeException(e);
                                        }
                                        show_print_again();
                                    }
                                });
                                // Opens the exit-photo screen. Date, time, place and id come from
                                // the Intent that started this activity, and the slot comes from
                                // preferences. The JSON from read_home decides the screen: cam_out
                                // 0 opens PhotoOut, and 1 opens PhotoOutUSB only when a camera
                                // product name is set.
                                btn_print_rept_again_camera.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        prefs = PreferenceManager.getDefaultSharedPreferences(CARPARK_Print_Sunmi_Cloud.this);
                                        editor = prefs.edit();
                                        // This id comes from the starting Intent's extras, not
                                        // from the iod_id field that was read from preferences.
                                        String _iod_id = getIntent().getStringExtra("iod_id");
                                        String in_date = getIntent().getStringExtra("in_date");
                                        String in_time = getIntent().getStringExtra("in_time");
                                        String place_name = getIntent().getStringExtra("place_name");
                                        String slot_number = prefs.getString("slot_number", "");
                                        Intent intent = null;
                                        CRUD_txt crud_txt = new CRUD_txt(CARPARK_Print_Sunmi_Cloud.this);
                                        String home = crud_txt.read_home();
                                        JSONObject jsonObject_txt = null;
                                        try {
                                            jsonObject_txt = new JSONObject(home);
                                            // cam_out is turned into a string before parsing, so
                                            // numeric and string JSON values both work. A missing
                                            // key or a non-number throws, the empty catch swallows
                                            // it, and intent stays null.
                                            int cam_out = Integer.parseInt(jsonObject_txt.get("cam_out") + "");
                                            String cam_out_product_name = jsonObject_txt.get("cam_out_product_name") + "";
                                            if (cam_out == 0) {
                                                intent = new Intent(CARPARK_Print_Sunmi_Cloud.this, PhotoOut.class);
                                            } else if (cam_out == 1) {
                                                if (cam_out_product_name.equals("")) {
                                                    Toast.makeText(CARPARK_Print_Sunmi_Cloud.this, "ไม่มีรายการกล้อง", Toast.LENGTH_SHORT).show();
                                                } else {
                                                    editor.putString("cam_out_product_name", cam_out_product_name);
                                                    // commit writes synchronously, so the product name
                                                    // is stored before PhotoOutUSB starts.
                                                    editor.commit();
                                                    intent = new Intent(CARPARK_Print_Sunmi_Cloud.this, PhotoOutUSB.class);
                                                }

                                            }

                                        } catch (Exception e) {

                                        }
                                        // no camera screen was chosen
                                        if (intent == null) {
                                            return;
                                        }
                                        intent.putExtra("in_date", in_date);
                                        intent.putExtra("in_time", in_time);
                                        intent.putExtra("place_name", place_name);
                                        intent.putExtra("slot_number", slot_number);
                                        intent.putExtra("iod_id", _iod_id);
                                        // Forwarded extras; "card_park_bill" is passed under a key
                                        // of the same name.
                                        intent.putExtra("card_park_bill", "card_park_bill");
                                        startActivity(intent);
                                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

                                    }
                                });

                            } catch (Exception e) {
                                // Any exception while printing or building the dialog is logged,
                                // and the check-printer dialog offers a reprint or a way out.
                                Log.d(TAG,"e1 "+e);
                                onUnfound();
                            }
                        }

                        @Override
                        public void onDisconnect() {
                            Log.d(TAG,"onDisconnect");
                        }
                    });
                } catch (PrinterException e2) {
                    // If connectPrinter throws, the error is only logged and the operator sees no
                    // dialog.
                    Log.d(TAG,"e2 = "+e2);
                    e2.printStackTrace();
                }
            }else{
                // The activity is not finished here, so it stays on the back stack behind the
                // setting screen.
                Intent intent = new Intent(CARPARK_Print_Sunmi_Cloud.this, TEST_Print_Sunmi_Cloud_POPUP_BT_SETTING.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                Log.d(TAG,"macList.size() = "+macList.size());
            }

        } else {
            // Shown when the bill image file does not exist. The only button calls cancel(), which
            // clears the task and returns home, and the dialog cannot be cancelled any other way.
            SweetAlertDialog pDialog = new SweetAlertDialog(CARPARK_Print_Sunmi_Cloud.this, SweetAlertDialog.ERROR_TYPE);
            pDialog.setTitleText("ข้อผิดพลาด")
                    .setContentText("ไม่พบบิล\nโปรดยกเลิก\n")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog2) {
                            cancel();
                            pDialog.dismiss();
                        }
                    })
                    .setCancelable(false);
            pDialog.show();
        }

    }

    private void next() {
        update_out_carpark();
    }

    /**
     * Gathers every exit value from default preferences and routes the exit. The local iod_id
     * shadows the field and comes from "carpark_iod_id". A few parameters use keys outside the
     * carpark_ prefix: OUT_DATE_TIME_SQL, text_condition, carpark_monney_card_lost and
     * carpark_coupon_name.
     */
    private void update_out_carpark() {
        prefs = PreferenceManager.getDefaultSharedPreferences(CARPARK_Print_Sunmi_Cloud.this);
        String place_id = prefs.getString("carpark_place_id", "");
        String iod_id = prefs.getString("carpark_iod_id", "");
        String in_datetime = prefs.getString("carpark_in_datetime", "");
        String out_datetime = prefs.getString("OUT_DATE_TIME_SQL", "");
        String h_m_show = prefs.getString("carpark_h_m_show", "");
        String free = prefs.getString("carpark_free", "");
        String hour = prefs.getString("carpark_hour", "");
        String hour_text = prefs.getString("carpark_hour_text", "");
        String cal_money = prefs.getString("carpark_cal_money", "");
        String pay = prefs.getString("carpark_pay", "");
        String discount = prefs.getString("carpark_discount", "");
        String carpark_type = prefs.getString("carpark_carpark_type", "");
        String carpark_profile_name = prefs.getString("carpark_carpark_profile_name", "");
        // The calculation type passed on comes from the "text_condition" key, not from a carpark_
        // key.
        String carpark_standard_cal_type = prefs.getString("text_condition", "");
        String carpark_standard_free = prefs.getString("carpark_standard_free", "");
        String carpark_standard_card_lost = prefs.getString("carpark_monney_card_lost", "");
        String carpark_standrad_coupon = prefs.getString("carpark_coupon_name", "");
        Log.d(TAG, "place_id " + place_id);
        Log.d(TAG, "carpark_iod_id " + iod_id);
        Log.d(TAG, "in_datetime " + in_datetime);
        Log.d(TAG, "out_datetime " + out_datetime);
        Log.d(TAG, "h_m_show " + h_m_show);
        Log.d(TAG, "free " + free);
        Log.d(TAG, "hour " + hour);
        Log.d(TAG, "hour_text " + hour_text);
        Log.d(TAG, "cal_money " + cal_money);
        Log.d(TAG, "pay " + pay);
        Log.d(TAG, "discount " + discount);
        Log.d(TAG, "carpark_type " + carpark_type);

        // An empty offline_iod_id means the exit is posted to the server. Any stored offline id
        // skips the network and records the exit locally through create_temp_out.
        String offline_iod_id = prefs.getString("offline_iod_id", "");
        if (offline_iod_id.equals("")) {
            // carpark_standard_free is passed last, after the card-lost and coupon values, to
            // match the parameter order of confirm.
            confirm(place_id, iod_id, in_datetime, out_datetime, h_m_show, free, hour, hour_text, cal_money, pay, discount, carpark_type, carpark_profile_name, carpark_standard_cal_type, carpark_standard_card_lost, carpark_standrad_coupon, carpark_standard_free);
        } else {
            create_temp_out();
        }
    }

    /**
     * Posts the exit record and waits for the reply behind a progress dialog. A success of "1"
     * releases the slot, then either uploads the exit photo or goes home. Any other success value
     * shows the server's text and stays on screen. Bad JSON, an empty body or a non-2xx status
     * show an error dialog, and a transport failure falls back to create_temp_out.
     */
    private void confirm(String place_id, String carpark_iod_id, String in_datetime, String out_datetime, String h_m_show, String free, String hour, String hour_text, String cal_money, String pay, String discount, String carpark_type, String carpark_profile_name, String carpark_standard_cal, String carpark_standard_card_lost, String carpark_standrad_coupon, String carpark_standard_free) {

        // Both values come from preferences and are sent alongside the exit record; status is also
        // logged with place_id.
        String text_remark_out = prefs.getString("text_remark_out", "");

        String status = prefs.getString("status", "");
        Log.d("status_place_id", "status " + status + ", " + "place_id " + place_id);

        SweetAlertDialog pDialog = new SweetAlertDialog(CARPARK_Print_Sunmi_Cloud.this, SweetAlertDialog.PROGRESS_TYPE).
                setTitleText("ยืนยันออก...");

        Log.d(TAG, "out_datetime " + out_datetime);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        // The progress dialog can't be cancelled; it stays up until the response callback
        // dismisses it.
        pDialog.setCancelable(false);
        pDialog.show();


        RetrofitManager rm = new RetrofitManager(CARPARK_Print_Sunmi_Cloud.this);
        Retrofit retrofit = rm.getRetrofit();
        AndroidInfo faInfo = new AndroidInfo(CARPARK_Print_Sunmi_Cloud.this);
        faInfo.getAndroidId();
        ApiInterface apiInterface = retrofit.create(ApiInterface.class);
        // The argument order must match ApiInterface.update_out_carpark: status goes between
        // profile name and calculation type, and text_remark_out goes last.
        Call<String> call = apiInterface.update_out_carpark(place_id, carpark_iod_id, in_datetime, out_datetime, h_m_show, free, hour, hour_text, cal_money, pay, discount, carpark_type, carpark_profile_name, status, carpark_standard_cal, carpark_standard_card_lost, carpark_standrad_coupon, carpark_standard_free, text_remark_out);
        // enqueue runs the request in the background; on Android, Retrofit delivers these
        // callbacks on the main thread, so the dialogs and activity starts in them are allowed.
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                pDialog.dismiss();
                Log.d(TAG, response.body() + "");
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            // The body must be a JSON object. success is turned into a string, so
                            // a numeric 1 and a string "1" both pass the check below.
                            JSONObject jsonObject = new JSONObject(response.body());
                            String success = "" + jsonObject.get("success");
                            if (success.equals("1")) {
                                // confirm is only reached when offline_iod_id was empty. Unless
                                // the preference changed in the meantime, the photo path therefore
                                // uses the "iod_id" preference, e.g.
                                // <PATH_QUADETIX_CARPARK>/123/out.jpg for id "123".
                                String offline_iod_id = prefs.getString("offline_iod_id", "");
                                String iod_id = prefs.getString("iod_id", "");
                                File imgFile = null;
                                if (offline_iod_id.equals("")) {
                                    imgFile = new File(PATH_QUADETIX_CARPARK + "/" + iod_id + "/out.jpg");
                                } else {
                                    imgFile = new File(PATH_QUADETIX_CARPARK + "/" + offline_iod_id + "/out.jpg");
                                }

                                // If the exit photo exists, the slot is released and the photo is
                                // uploaded before going home. Without a photo the slot is released
                                // and the app goes home at once with the same extras the upload
                                // step would send.
                                slot_number = prefs.getString("slot_number", "");
                                // The slot is released from both the text file and the slot
                                // directory, and only when a slot number is stored.
                                if (!slot_number.equals("")) {

                                    CRUD_txt crud_txt = new CRUD_txt(CARPARK_Print_Sunmi_Cloud.this);
                                    prefs.getString("slot_type", "");
                                    crud_txt.delete_slot_from_txt("" + slot_number);
                                    crud_txt.delete_slot_from_dir("" + slot_number);

                                }
                                if (imgFile.exists()) {

                                    // The upload names the record by carpark_iod_id, while the
                                    // photo file was found through the "iod_id" preference.
                                    update_out_carpark_imageout(carpark_iod_id);

                                } else {
                                    // Goes home with Carpark, iod_id and card_type "0" as extras.
                                    // These are the same extras the upload step sends after a
                                    // successful upload.
                                    Intent intent = new Intent(CARPARK_Print_Sunmi_Cloud.this, HomeActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    intent.putExtra("Carpark", "Carpark");
                                    intent.putExtra("iod_id", iod_id);
                                    intent.putExtra("card_type", "0");
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                    finish();
                                }


                            } else {

                                // The server answered but not with success "1". Its "text" field
                                // is shown and the activity stays open, and nothing about the slot
                                // or photo changes.
                                SweetAlertDialog pDialog2 = new SweetAlertDialog(CARPARK_Print_Sunmi_Cloud.this, SweetAlertDialog.ERROR_TYPE);
                                pDialog2.setTitleText("ข้อผิดพลาด")
                                        .setContentText(jsonObject.get("text") + "")
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sweetAlertDialog2) {
                                                pDialog2.dismiss();
                                            }
                                        })
                                        .setCancelable(false);
                                pDialog2.show();
                            }

                        } catch (JSONException e) {
                            // The body was not a JSON object, or it had no "success" key; the
                            // exception text itself is shown as the message.
                            SweetAlertDialog pDialog2 = new SweetAlertDialog(CARPARK_Print_Sunmi_Cloud.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog2.setTitleText("ข้อผิดพลาด")
                                    .setContentText(e + "")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog2) {
                                            pDialog2.dismiss();
                                        }
                                    })
                                    .setCancelable(false);
                            pDialog2.show();
                        }
                    } else {
                        SweetAlertDialog pDialog2 = new SweetAlertDialog(CARPARK_Print_Sunmi_Cloud.this, SweetAlertDialog.ERROR_TYPE);
                        pDialog2.setTitleText("ข้อผิดพลาด")
                                .setContentText("Returned empty response")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog2) {
                                        pDialog2.dismiss();
                                    }
                                })
                                .setCancelable(false);
                        pDialog2.show();
                    }
                } else {
                    SweetAlertDialog pDialog2 = new SweetAlertDialog(CARPARK_Print_Sunmi_Cloud.this, SweetAlertDialog.ERROR_TYPE);
                    pDialog2.setTitleText("ข้อผิดพลาด")
                            .setContentText("response not successful")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog2) {
                                    pDialog2.dismiss();
                                }
                            })
                            .setCancelable(false);
                    pDialog2.show();
                }

            }


            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Any failure to get a response, such as no connection or a timeout, falls back to
                // recording the exit locally, just like the offline-id path.
                create_temp_out();
            }
        });
    }

    /**
     * Records the exit locally. It copies <PATH_QUADETIX_CARPARK>/<id>/out.jpg to
     * <ROOT_SD>/Quadetix_temp_out/<id>/out.jpg, writes the exit time, releases the slot and
     * returns home. <id> is offline_iod_id when stored, otherwise iod_id. For id "123" the copy
     * goes to .../Quadetix_temp_out/123/out.jpg.
     */
    private void create_temp_out() {
        String offline_iod_id = prefs.getString("offline_iod_id", "");

        File sourceLocation = null;
        File targetLocation = null;
        String root_sd = ROOT_SD;
        if (offline_iod_id.equals("")) {
            // The fallback uses the iod_id field read in onCreate, not the "carpark_iod_id" value
            // that confirm sends to the server.
            sourceLocation = new File(PATH_QUADETIX_CARPARK + "/" + iod_id + "/out.jpg");
            targetLocation = new File(root_sd + "/Quadetix_temp_out/" + iod_id + "/out.jpg");
        } else {
            sourceLocation = new File(PATH_QUADETIX_CARPARK + "/" + offline_iod_id + "/out.jpg");
            targetLocation = new File(root_sd + "/Quadetix_temp_out/" + offline_iod_id + "/out.jpg");
        }
        try {
            // A failed copy, for example when there is no exit photo, is only logged; the exit
            // time, slot release and return home still happen.
            CARPARK_Print_GooJprt_IposPrinter.copyFile(sourceLocation, targetLocation);
        } catch (IOException e) {
            Log.d(TAG, "" + e);
        }


        CRUD_txt crud_txt = new CRUD_txt(CARPARK_Print_Sunmi_Cloud.this);
        String out_datetime = prefs.getString("OUT_DATE_TIME_SQL", "");
        // The stored exit time from OUT_DATE_TIME_SQL is written locally, the same value confirm
        // would have posted as out_datetime.
        crud_txt.create_out_txt(out_datetime);

        slot_number = prefs.getString("slot_number", "");
        // Unlike confirm, this step releases the slot without first checking that slot_number is
        // non-empty.
        crud_txt.delete_slot_from_txt("" + slot_number);
        crud_txt.delete_slot_from_dir("" + slot_number);

        crud_txt.BACK_TO_HOME();
    }

    /**
     * Uploads the exit photo as JSON holding the image, its file name and the record id. Success
     * "1" goes home with _iod_id in the extras. A server error, bad JSON, an empty body or a
     * non-2xx status show an error dialog and stay on screen. A transport failure shows a
     * no-connection dialog; the exit itself was already confirmed by confirm at that point.
     */
    private void update_out_carpark_imageout(String _iod_id) {

        String name = "";
        String encodImage = "";
        String offline_iod_id = prefs.getString("offline_iod_id", "");
        String iod_id = prefs.getString("iod_id", "");
        File imgFile = null;
        if (offline_iod_id.equals("")) {
            imgFile = new File(PATH_QUADETIX_CARPARK + "/" + iod_id + "/out.jpg");
        } else {
            imgFile = new File(PATH_QUADETIX_CARPARK + "/" + offline_iod_id + "/out.jpg");
        }
        // Only a file reported as image/jpeg is encoded; otherwise image and name stay empty
        // strings and are still sent.
        String mime = CARPARK_Print_GooJprt_IposPrinter.getImgMimeType(imgFile);
        if (mime.equals("image/jpeg")) {
            Bitmap bmp = BitmapFactory.decodeFile(imgFile.getPath());
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // The photo is decoded and re-encoded at quality 100, so the uploaded bytes are a new
            // JPEG encoding rather than the file's original bytes.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            byte[] b = bos.toByteArray();
            // NO_WRAP keeps the Base64 text free of line breaks, so it fits into a single JSON
            // string value.
            encodImage = Base64.encodeToString(b, Base64.NO_WRAP);

            // The file is always named out.jpg by the paths above, so name is "out.jpg" whenever
            // an image is sent.
            name = imgFile.getName();
        }
        Log.d(TAG, "image " + encodImage);
        Log.d(TAG, "name " + name);

        JSONObject jsonObject_ = new JSONObject();
        try {
            jsonObject_.put("image", encodImage);
            jsonObject_.put("name", name);
            jsonObject_.put("iod_id", _iod_id);
        } catch (JSONException e) {

        }

        SweetAlertDialog pDialog = new SweetAlertDialog(CARPARK_Print_Sunmi_Cloud.this, SweetAlertDialog.PROGRESS_TYPE).
                setTitleText("อัพโหลดรูป...");

        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();


        RetrofitManager rm = new RetrofitManager(CARPARK_Print_Sunmi_Cloud.this);
        Retrofit retrofit = rm.getRetrofit();
        AndroidInfo faInfo = new AndroidInfo(CARPARK_Print_Sunmi_Cloud.this);
        faInfo.getAndroidId();
        ApiInterface apiInterface = retrofit.create(ApiInterface.class);
        // The JSON object is sent as its compact text form, built by toString through string
        // concatenation.
        Call<String> call = apiInterface.update_out_carpark_imageout(jsonObject_ + "");
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                pDialog.dismiss();
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            String success = "" + jsonObject.get("success");
                            if (success.equals("1")) {


                                Intent intent = new Intent(CARPARK_Print_Sunmi_Cloud.this, HomeActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.putExtra("Carpark", "Carpark");
                                intent.putExtra("iod_id", _iod_id);
                                intent.putExtra("card_type", "0");
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                finish();

                            } else {
                                SweetAlertDialog pDialog2 = new SweetAlertDialog(CARPARK_Print_Sunmi_Cloud.this, SweetAlertDialog.ERROR_TYPE);
                                pDialog2.setTitleText("ข้อผิดพลาด")
                                        .setContentText(jsonObject.get("text") + "")
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sweetAlertDialog2) {
                                                pDialog2.dismiss();
                                            }
                                        })
                                        .setCancelable(false);
                                pDialog2.show();
                            }
                        } catch (JSONException e) {
                            SweetAlertDialog pDialog2 = new SweetAlertDialog(CARPARK_Print_Sunmi_Cloud.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog2.setTitleText("ข้อผิดพลาด")
                                    .setContentText(e + "")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog2) {
                                            pDialog2.dismiss();
                                        }
                                    })
                                    .setCancelable(false);
                            pDialog2.show();
                        }
                    } else {
                        SweetAlertDialog pDialog2 = new SweetAlertDialog(CARPARK_Print_Sunmi_Cloud.this, SweetAlertDialog.ERROR_TYPE);
                        pDialog2.setTitleText("ข้อผิดพลาด")
                                .setContentText("Returned empty response")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog2) {
                                        pDialog2.dismiss();
                                    }
                                })
                                .setCancelable(false);
                        pDialog2.show();
                    }
                } else {
                    SweetAlertDialog pDialog2 = new SweetAlertDialog(CARPARK_Print_Sunmi_Cloud.this, SweetAlertDialog.ERROR_TYPE);
                    pDialog2.setTitleText("ข้อผิดพลาด")
                            .setContentText("response not successful")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog2) {
                                    pDialog2.dismiss();
                                }
                            })
                            .setCancelable(false);
                    pDialog2.show();
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // The no-connection dialog has no listener and the activity stays open. The exit
                // record and slot release were already done in confirm, so only the photo upload
                // is missing.
                SweetAlertDialog og = new SweetAlertDialog(CARPARK_Print_Sunmi_Cloud.this, SweetAlertDialog.ERROR_TYPE);
                og.setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .show();
                pDialog.dismiss();

            }
        });
    }
}
