package com.quadetix.genone.pame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.zxing.BarcodeFormat;
import com.quadetix.genone.pame.adapter.NumberAdapter;
import com.quadetix.genone.pame.nfc.CheckCardCallbackV2Wrapper;
import com.zenlevex.util.LogUtil;
import com.quadetix.genone.pame.nfc.utils.Utility;
import com.quadetix.genone.pame.print.Print_GooJprt_IposPrinter;
import com.quadetix.genone.pame.print.Print_GooJprt_MTP2;
import com.quadetix.genone.pame.print.Print_Imin;
import com.quadetix.genone.pame.print.Print_Sunmi;
import com.quadetix.genone.pame.print.Print_Sunmi_Cloud;
import com.quadetix.genone.pame.print.Print_Xprinter_USB_Printer001;
import com.quadetix.genone.pame.process_in.Form;
import com.quadetix.genone.pame.process_in.SuccessPage;
import com.sunmi.pay.hardware.aidl.AidlConstants;
import com.sunmi.pay.hardware.aidlv2.readcard.CheckCardCallbackV2;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class FormSlotNumberActivity extends AppCompatActivity{

    /**
     * The application object, cast in onResume; it holds a current-activity reference that
     * onResume points at this screen and clearReferences releases on destroy.
     */
    protected BackgroundApp mMyApp;
    /**
     * Both come from the default SharedPreferences; initialData and load_slot_number_next fetch
     * them again, but every write through editor lands in the same store that the other screens
     * read.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    RelativeLayout btn_next;
    TextView slot_number_next;
    private NumberAdapter adapter;
    GridView gridView;
    Button tab_1, tab_2, tab1, tab2, tab3, tab4, tab1_1, tab2_1, tab3_1, tab4_1;
    LinearLayout t1, t2;
    /**
     * Numbers already taken. The same list instance is handed to NumberAdapter, so a number added
     * later, as update_slot_offline does, is blocked in the grid without rebuilding the adapter.
     */
    List < String > sKey;
    String TAG = "TestGridNumberActivity";
    /**
     * The 25 numbers of the page now shown. Tab handlers clear and refill this list in place and
     * the adapter holds the same instance, so a tapped grid position is looked up directly in this
     * list.
     */
    ArrayList< String > numberList = new ArrayList < > ();
    /**
     * The number chosen so far; grid taps, the car number field, the automatic number and card
     * reads all write it, and it is copied to the "slot_number" preference before routing.
     * initialData preloads it from that preference, so a stored value already counts as a choice
     * for btn_next.
     */
    String slot_number = "";
    /**
     * Copies of preference values filled by initialData; load_iod_id and load_datetime_by_iod_id
     * overwrite iod_id and the in_ values when the server replies, and create_bill_android reads
     * these fields, not the preferences.
     */
    String place_id, place_name, iod_id, offline_iod_id,process, print, printer_mac, data, form_data, in_datetime, in_date, in_time;
    TextView text_navigate_before, text_title;
    ImageView img_navigate_before;
    /**
     * Form fields rebuilt from the "form_data" preference; create_bill_android prints one or two
     * lines per entry and matches dd_id_type_2 against the vehicle-type lists.
     */
    ArrayList < FormDataModel > formDataModelList;
    LinearLayout content_slot_number, content_car_number, content_slot_number_next, content_nfc;
    /**
     * Generic message passed to popup_cancel by most server and parse failures.
     */
    String popup_error = "เกิดข้อผิดพลาด\nกรุณาเริ่มใหม่";
    /**
     * Storage roots from CRUD_txt, reloaded in onCreate and onResume; bill images go under
     * PATH_QUADETIX_CARPARK/bill and offline records under ROOT_SD/Quadetix_temp_in.
     */
    String ROOT_SD,PATH_QUADETIX_CARPARK;
    /**
     * Created while the activity is constructed on the main thread, so it posts to the main
     * looper; card results reach the UI through it, and onDestroy drops its pending posts.
     */
    private final Handler mHandler = new Handler();

    /**
     * Refreshes the storage paths and registers this activity as the application's current one
     * each time the screen comes to the front.
     */
    @Override
    protected void onResume() {
        CRUD_txt crud_txt = new CRUD_txt(this);
        ROOT_SD = crud_txt.getRoot_sd();
        PATH_QUADETIX_CARPARK = crud_txt.getPath_Quadetix_carpark();
        // The cast requires the application class to be BackgroundApp; any other class throws
        // ClassCastException here.
        mMyApp = (BackgroundApp) this.getApplicationContext();
        mMyApp.setCurrentActivity(this);
        super.onResume();
    }

    private void clearReferences(){
        // Clears the reference only when it still points here, so a newer activity that registered
        // itself in its own onResume is left in place.
        Activity currActivity = mMyApp.getCurrentActivity();
        if (this.equals(currActivity))
            mMyApp.setCurrentActivity(null);
    }

    /**
     * Shows the print button only when a bill image for the current record already exists and the
     * "show_btn_print_header" preference is "1", and wires the button to reopen the printer flow.
     */
    private void set_btn_print_header() {
        Log.d("set_btn_print_header", "set_btn_print_header");
        Button btn_print = findViewById(R.id.btn_print);
        // The offline id takes precedence: the file is named after offline_iod_id when it is
        // non-empty and after iod_id otherwise, the same rule create_bill_android uses when it
        // saves the bill.
        String offline_iod_id = prefs.getString("offline_iod_id", "");
        String iod_id = prefs.getString("iod_id", "");

        CRUD_txt crud_txt = new CRUD_txt(this);
        crud_txt.getRoot_sd();
        String onepage = crud_txt.read_one_page();
        String PATH_QUADETIX_CARPARK = crud_txt.getPath_Quadetix_carpark();
        File f;
        if(offline_iod_id.equals("")){
           f = new File(PATH_QUADETIX_CARPARK + "/bill/" + iod_id + ".jpg");
        }else{
           f = new File(PATH_QUADETIX_CARPARK + "/bill/" + offline_iod_id + ".jpg");
        }

        Log.d("set_btn_print_header", "f.getPath() = " + f.getPath());
        Log.d("set_btn_print_header", "onepage = " + onepage);
        if(f.exists() && f.isFile()){
            String show_btn_print_header = prefs.getString("show_btn_print_header", "");
            Log.d("set_btn_print_header", "f.exists()");
            Log.d("set_btn_print_header", "show_btn_print_header = " + show_btn_print_header);
            if(show_btn_print_header.equals("1")){
            btn_print.setVisibility(View.VISIBLE);
            } else {
                btn_print.setVisibility(View.GONE);
            }

        }else{
            Log.d("set_btn_print_header", "else f.exists()");
            btn_print.setVisibility(View.GONE);
        }

        // Captured so the anonymous listener can pass the activity as a Context.
        FormSlotNumberActivity activity = this;

        btn_print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Read at click time rather than at setup, so values changed by other screens
                // after onCreate are honoured.
                String process = prefs.getString("process","");
                String print = prefs.getString("print","");
                String printer_mac = prefs.getString("printer_mac", "");

                Config config_printer = new Config(activity);
                String PrinterBrand = config_printer.getPrinterBrand(activity);

                // With print "1" and process "0" the click does nothing; any other combination
                // continues to a printer.
                if (!print.equals("1") || !process.equals("0")) {

                    // These keys are left for the printer screens to read; commit writes them
                    // synchronously before the next activity starts.
                    editor.putString("set_btn_print_header","set_btn_print_header");
                    editor.putString("page_set_btn_print_header","FormSlotNumberActivity");
                    editor.commit();

                    // An empty printer_mac sends the operator to Bluetooth printer setup with the
                    // "go_to_showbill" marker set instead of printing.
                    if (printer_mac.equals("")) {

                        Toast.makeText(activity, "ยังไม่ได้ติดตั้งบลูทูธพิมพ์", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(activity, PrinterBTActivity.class);

                        editor.putString("go_to_showbill","go_to_showbill");
                        editor.commit();

                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    } else {
                        Intent intent;
                        // Maps the brand string from Config to a print activity.
                        // "Xprinter_Printer001" shares Print_GooJprt_MTP2, and any unlisted or
                        // empty brand falls back to Print_Sunmi.
                        if (PrinterBrand.equals("Goojprt_IposPrinter")) {
                            intent = new Intent(activity, Print_GooJprt_IposPrinter.class);
                        } else if (PrinterBrand.equals("Goojprt_MTP-2")) {
                            intent = new Intent(activity, Print_GooJprt_MTP2.class);
                        } else if (PrinterBrand.equals("Sunmi_InnerPrinter")) {
                            intent = new Intent(activity, Print_Sunmi.class);
                        } else if (PrinterBrand.equals("Imin_InnerPrinter")) {
                            intent = new Intent(activity, Print_Imin.class);
                        } else if (PrinterBrand.equals("Xprinter_Printer001")) {
                            intent = new Intent(activity, Print_GooJprt_MTP2.class);
                        } else if (PrinterBrand.equals("Xprinter_USB-Printer001")) {
                            intent = new Intent(activity, Print_Xprinter_USB_Printer001.class);
                        } else if (PrinterBrand.equals("Sunmi_CloudPrint_0051")) {
                            intent = new Intent(activity, Print_Sunmi_Cloud.class);
                        } else {
                            intent = new Intent(activity, Print_Sunmi.class);
                        }
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                }
            }
        });

    }

    /**
     * Builds the screen for the mode named by read_print(), loads the record and the taken
     * numbers, and wires the grid, tabs, text fields and next button.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If Resolution.get_layout returns neither 1 nor 0, this portrait layout stays and no
        // orientation is locked.
        setContentView(R.layout.activity_test_grid_number);
        prefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        editor = prefs.edit();

        CRUD_txt crud_txt = new CRUD_txt(this);
        ROOT_SD = crud_txt.getRoot_sd();
        PATH_QUADETIX_CARPARK = crud_txt.getPath_Quadetix_carpark();

        //get resolution
        Resolution r = new Resolution();
        int rl_id = r.get_layout(this);
        r.getWidth();
        r.getHeight();

        // 1 selects the landscape layout and locks landscape; 0 reloads the portrait layout and
        // locks portrait. Every findViewById below reads from whichever layout was set last.
        if (rl_id == 1) {
            setContentView(R.layout.activity_test_grid_number_l); //Landscape mode
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (rl_id == 0) {
            setContentView(R.layout.activity_test_grid_number);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        img_navigate_before = findViewById(R.id.img_navigate_before);
        text_navigate_before = findViewById(R.id.text_navigate_before);
        // Both back controls cancel the whole record through cancel(), not just this screen.
        img_navigate_before.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FormSlotNumberActivity.this.cancel();
            }
        });
        text_navigate_before.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FormSlotNumberActivity.this.cancel();
            }
        });

        text_title = findViewById(R.id.text_title);
        btn_next = findViewById(R.id.btn_next);

        content_slot_number = findViewById(R.id.content_slot_number);
        content_car_number = findViewById(R.id.content_car_number);
        content_slot_number_next = findViewById(R.id.content_slot_number_next);
        content_nfc = findViewById(R.id.content_nfc);

        edit_nfc = findViewById(R.id.edit_nfc);

        edit_hip = findViewById(R.id.edit_hip);

        // The listener runs on every key event, down and up alike, and acts once edit_hip holds
        // exactly 10 characters; the field is then cleared so the next input starts from empty.
        edit_hip.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (edit_hip.getText().length()  == 10 ) {
                    String _slot_number = edit_hip.getText().toString();
                    // Parsing through BigInteger drops leading zeros, e.g. "0001234567" becomes
                    // "1234567"; a 10-digit value such as 9999999999 is beyond int range, which
                    // BigInteger handles.
                    BigInteger result = new BigInteger(_slot_number);
                    slot_number = "" + result;
                    edit_nfc.setText(edit_hip.getText().toString());
                    edit_nfc.setSelection(slot_number.length());
                    // The old key is removed and committed before the new value is put; the same
                    // pattern repeats wherever slot_number is stored in this class.
                    editor.remove("slot_number").commit();
                    editor.putString("slot_number", slot_number);
                    editor.commit();

                    edit_hip.setText("");
                    do_after_update_slot_number();
                }

                return false;
            }
        });

        edit_car_number = findViewById(R.id.edit_car_number);

        // Keeps the car number to five characters: on any key event with more than five, the last
        // character is dropped and an error dialog is shown, e.g. "123456" becomes "12345".
        edit_car_number.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey( View v,  int keyCode, KeyEvent event) {

                if (edit_car_number.getText().length() > 5) {
                    final String text = edit_car_number.getText().toString();
                    // setText resets the cursor, so setSelection puts it back at the new end,
                    // position 5 after trimming a six-character entry.
                    edit_car_number.setText(text.substring(0,text.length()-1));
                    edit_car_number.setSelection(text.length()-1);

                    SweetAlertDialog pDialog = new SweetAlertDialog(FormSlotNumberActivity.this, SweetAlertDialog.ERROR_TYPE);
                    pDialog.setTitleText("ข้อผิดพลาด")
                            .setContentText("ระบุตัวเลขได้ไม่เกิน 5 หลัก")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    pDialog.dismiss();
                                }
                            })
                            .setCancelable(false);
                    pDialog.show();
                }
                // Returning false leaves the event unconsumed, so the EditText still processes the
                // key itself.
                return false;
            }
        });

        slot_number_next = findViewById(R.id.slot_number_next);

        CRUD_txt c = new CRUD_txt(this);
        // The mode is read from the CRUD_txt config here; initialData later overwrites print from
        // preferences, and btn_next reads the config again at click time.
        print = c.read_print();

        // Mode "4": free-typed car number. The soft keyboard is forced open and only the car
        // number panel is shown.
        if (print.equals("4")) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

            text_title.setText("ทะเบียนรถ - หมายเลขกำหนดเอง");

            content_slot_number.setVisibility(View.GONE);
            content_car_number.setVisibility(View.VISIBLE);
            content_slot_number_next.setVisibility(View.GONE);
            content_nfc.setVisibility(View.GONE);

        } else if (print.equals("5")) {
            // Mode "5": automatic number. The next button is hidden because the flow continues by
            // itself once a number is known.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            btn_next.setVisibility(View.GONE);

            text_title.setText("หมายเลขเข้า - ออก อัตโนมัติ");

            content_slot_number.setVisibility(View.GONE);
            content_car_number.setVisibility(View.GONE);
            content_slot_number_next.setVisibility(View.VISIBLE);
            content_nfc.setVisibility(View.GONE);




                // A one-element array so the Runnable below can both read and update the value,
                // which an anonymous class cannot do with a plain local variable.
                final String[] next_slot_number = {prefs.getString("next_slot_number", "")};
                slot_number_next.setText(next_slot_number[0]);


                // The Runnable runs 500 ms later, after onCreate has returned, so initialData has
                // already set offline_iod_id and sKey has been filled; run() depends on both.
                Handler handler_1 = new Handler(Looper.getMainLooper());
                handler_1.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Online with no stored next number asks the server; a stored
                        // "next_slot_number" is used at once without a request.
                        if (offline_iod_id.equals("")) {//online
                            if (next_slot_number[0].equals("")) {
                                load_slot_number_next();
                            } else {
                                slot_number = next_slot_number[0];
                                editor.remove("slot_number").commit();
                                editor.putString("slot_number", "" + next_slot_number[0]);
                                editor.commit();

                                do_after_update_slot_number();
                            }
                        } else {//offline
                            // Offline: the next number is the highest taken entry plus one, e.g. a
                            // highest entry of "41" gives "42"; an empty list gives "1". Entries
                            // that do not parse as an int are skipped.
                            if (sKey.size() > 0) {
                                int _slot_number = 0;
                                for (String item : sKey) {
                                    try {
                                        _slot_number = Math.max(_slot_number, Integer.parseInt(item));
                                    } catch (NumberFormatException e) {
                                        Log.d(TAG, "" + e);
                                    }
                                }
                                _slot_number++;
                                slot_number = "" + _slot_number;
                            } else {
                                slot_number = "1";
                            }
                            // The computed number is shown as well as stored, e.g. "42" appears in
                            // slot_number_next before routing moves on.
                            slot_number_next.setText(slot_number);

                            next_slot_number[0] = slot_number;
                            editor.remove("slot_number").commit();
                            editor.putString("slot_number", "" + next_slot_number[0]);
                            editor.commit();

                            do_after_update_slot_number();
                        }
                    }
                }, 500);

        } else if (print.equals("6")) {
            // Mode "6": card read. edit_nfc only displays the number and is disabled; edit_hip
            // gets focus so typed input reaches its key listener.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            text_title.setText("บัตร NFC / บัตร RFID");

            content_slot_number.setVisibility(View.GONE);
            content_car_number.setVisibility(View.GONE);
            content_slot_number_next.setVisibility(View.GONE);
            content_nfc.setVisibility(View.VISIBLE);
            btn_next.setVisibility(View.GONE);

            edit_nfc.setEnabled(false);

            edit_hip.setCursorVisible(true);
            edit_hip.requestFocus();
            edit_hip.setText("");
            edit_hip.setSelection(0);

            // The Sunmi card reader is used only when a service for this action exists in that
            // package; otherwise nothing is bound and input arrives through edit_hip alone.
            String mPackage = "com.sunmi.pay.hardware_v3";
            try {
                Intent intent = new Intent("sunmi.intent.action.PAY_HARDWARE");
                intent.setPackage(mPackage);

                PackageManager pkgManager = getPackageManager();
                List<ResolveInfo> infos = pkgManager.queryIntentServices(intent, 0);
                if (infos != null && !infos.isEmpty()) {
                    // After a successful bind the first checkCard runs 1000 ms later; a false
                    // result starts no card check.
                    Boolean result = BackgroundApp.app.bindPaySDKService();
                    if(result){
                        edit_nfc.setEnabled(false);
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                checkCard();
                            }
                        }, 1000);


                    }

                }
            } catch (Exception e) {
                // Any failure while querying or binding is shown as a toast with the exception
                // text and the screen stays open.
                Toast.makeText(FormSlotNumberActivity.this, "" + e, Toast.LENGTH_SHORT).show();
            }

        } else {
            // Any other print value shows the number grid with the keyboard hidden.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            text_title.setText("ช่องเสียบบัตร - หมายเลข");

            content_slot_number.setVisibility(View.VISIBLE);
            content_car_number.setVisibility(View.GONE);
            content_slot_number_next.setVisibility(View.GONE);
            content_nfc.setVisibility(View.GONE);
        }

        // Loads the record fields from preferences; it runs before the mode-5 Runnable fires,
        // which reads offline_iod_id.
        initialData();

        //========================================================================
        sKey = new ArrayList < > ();
        // Taken numbers are the slot_number entries of config_home's "load_slot_number_home" array
        // plus the names of subdirectories of Quadetix_slot_data. Duplicates are kept; the
        // contains() checks below are unaffected by them.
        sKey.clear();

        // Subdirectory names in this folder count as taken numbers.
        String directoryName = ROOT_SD + "/Quadetix_slot_data";
        CRUD_txt c_home = new CRUD_txt(this);
        String json_str = c_home.read_home();//read config_home.txt
        // read_home() reports failure with the strings "error" and "not_found"; in those cases
        // only the folder names below supply taken numbers.
        if(!json_str.equals("error") && !json_str.equals("not_found")){
            try {
                JSONObject jsonObject = new JSONObject(json_str);
                JSONArray result = jsonObject.getJSONArray("load_slot_number_home");
                Log.d("getGridviewSlot","" + result);
                for (int i = 0; i < result.length(); i++) {
                    String slot_number = result.getJSONObject(i).getString("slot_number");
                    sKey.add("" + slot_number);
                }
            } catch (JSONException e) {
                Log.d(TAG,"" + e);

            }
        }

        File directory = new File(directoryName);
        if (directory.isDirectory()) {
            File[] fList = directory.listFiles();
            if (fList != null) {

                for (File file: fList) {
                    // Only subdirectories count; plain files in the folder are ignored.
                    if (!file.isFile() && file.isDirectory()) {
                        sKey.add(file.getName());
                    }
                }
            }
        }
        // Reloaded after initialData, so print now holds the preference value rather than the
        // config value read above.
        iod_id = prefs.getString("iod_id", "");
        process = prefs.getString("process", "");
        print = prefs.getString("print", "");

        // Relies on prefs and editor assigned at the top of onCreate.
        set_btn_print_header();
        //========================================================================

        t1 = findViewById(R.id.t1);
        t2 = findViewById(R.id.t2);
        tab_1 = findViewById(R.id.tab_1);
        tab_2 = findViewById(R.id.tab_2);

        tab1 = findViewById(R.id.tab1);
        tab2 = findViewById(R.id.tab2);
        tab3 = findViewById(R.id.tab3);
        tab4 = findViewById(R.id.tab4);

        tab1_1 = findViewById(R.id.tab1_1);
        tab2_1 = findViewById(R.id.tab2_1);
        tab3_1 = findViewById(R.id.tab3_1);
        tab4_1 = findViewById(R.id.tab4_1);

        btn_next = findViewById(R.id.btn_next);

        gridView = findViewById(R.id.grid_number);

        // The two group tabs switch between 1 to 100 and 101 to 200; each resets its group to its
        // first page of 25 and clears the grid highlight.
        tab_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                t1.setVisibility(View.VISIBLE);
                t2.setVisibility(View.GONE);

                tab_1.setBackgroundColor(getResources().getColor(R.color.colorYellowDark));
                tab_2.setBackgroundColor(getResources().getColor(R.color.colorWhite));

                tab1.setBackgroundColor(getResources().getColor(R.color.colorYellowDark));
                tab2.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                tab3.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                tab4.setBackgroundColor(getResources().getColor(R.color.colorWhite));

                // The list is refilled in place so the adapter sees it, and setuncheck drops the
                // highlight because the same position now holds a different number.
                numberList.clear();
                for (int i = 1; i <= 25; i++) {
                    numberList.add("" + i);
                }
                adapter.setuncheck();
                adapter.notifyDataSetChanged();
                gridView.setAdapter(adapter);
            }
        });

        tab_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                t1.setVisibility(View.GONE);
                t2.setVisibility(View.VISIBLE);

                tab_1.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                tab_2.setBackgroundColor(getResources().getColor(R.color.colorYellowDark));

                tab1_1.setBackgroundColor(getResources().getColor(R.color.colorYellowDark));
                tab2_1.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                tab3_1.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                tab4_1.setBackgroundColor(getResources().getColor(R.color.colorWhite));

                numberList.clear();
                for (int i = 101; i <= 125; i++) {
                    numberList.add("" + i);
                }
                adapter.setuncheck();
                adapter.notifyDataSetChanged();
                gridView.setAdapter(adapter);
            }
        });

        // The grid opens on page 1 to 25, filled before the adapter is attached.
        for (int i = 1; i <= 25; i++) {
            numberList.add("" + i);
        }

        Log.d(TAG, "" + sKey);

        // Set again here as well as in initialData; the mode-5 Runnable and create_bill_android
        // read this field.
        offline_iod_id = prefs.getString("offline_iod_id", "");
        Log.d(TAG, "offline_iod_id " + offline_iod_id);

        // The adapter receives the same numberList and sKey instances, so in-place changes to
        // either reach it; the cast holds because sKey is created as an ArrayList above.
        adapter = new NumberAdapter(numberList, this, (ArrayList < String > ) sKey);

        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView < ?> parent, View v, int position, long id) {

                // Taps on taken numbers are ignored. A free number is highlighted, becomes
                // slot_number and is shown in a toast; nothing is stored until btn_next is
                // pressed.
                if (!sKey.contains(numberList.get(position))) {
                    adapter.setcheck();
                    adapter.setPosition(position);
                    adapter.notifyDataSetChanged();

                    slot_number = numberList.get(position);
                    Toast.makeText(FormSlotNumberActivity.this, "" + numberList.get(position), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Pages of the first group: tab1 to tab4 show 1-25, 26-50, 51-75 and 76-100. Each handler
        // marks its own tab, refills numberList and clears the highlight, while slot_number keeps
        // any earlier pick.
        tab1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tab1.setBackgroundColor(getResources().getColor(R.color.colorYellowDark));
                tab2.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                tab3.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                tab4.setBackgroundColor(getResources().getColor(R.color.colorWhite));

                numberList.clear();
                for (int i = 1; i <= 25; i++) {
                    numberList.add("" + i);
                }
                adapter.setuncheck();
                adapter.notifyDataSetChanged();
                gridView.setAdapter(adapter);

            }
        });

        tab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tab1.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                tab2.setBackgroundColor(getResources().getColor(R.color.colorYellowDark));
                tab3.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                tab4.setBackgroundColor(getResources().getColor(R.color.colorWhite));

                numberList.clear();
                for (int i = 26; i <= 50; i++) {
                    numberList.add("" + i);
                }
                adapter.setuncheck();
                adapter.notifyDataSetChanged();
                gridView.setAdapter(adapter);
            }
        });

        tab3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tab1.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                tab2.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                tab3.setBackgroundColor(getResources().getColor(R.color.colorYellowDark));
                tab4.setBackgroundColor(getResources().getColor(R.color.colorWhite));

                numberList.clear();
                for (int i = 51; i <= 75; i++) {
                    numberList.add("" + i);
                }
                adapter.setuncheck();
                adapter.notifyDataSetChanged();
                gridView.setAdapter(adapter);
            }
        });

        tab4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tab1.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                tab2.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                tab3.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                tab4.setBackgroundColor(getResources().getColor(R.color.colorYellowDark));

                numberList.clear();
                for (int i = 76; i <= 100; i++) {
                    numberList.add("" + i);
                }
                adapter.setuncheck();
                adapter.notifyDataSetChanged();
                gridView.setAdapter(adapter);
            }
        });

        // Pages of the second group: tab1_1 to tab4_1 show 101-125, 126-150, 151-175 and 176-200,
        // with the same highlight and reset steps as the first group.
        tab1_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tab1_1.setBackgroundColor(getResources().getColor(R.color.colorYellowDark));
                tab2_1.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                tab3_1.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                tab4_1.setBackgroundColor(getResources().getColor(R.color.colorWhite));

                numberList.clear();
                for (int i = 101; i <= 125; i++) {
                    numberList.add("" + i);
                }
                adapter.setuncheck();
                adapter.notifyDataSetChanged();
                gridView.setAdapter(adapter);

            }
        });

        tab2_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tab1_1.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                tab2_1.setBackgroundColor(getResources().getColor(R.color.colorYellowDark));
                tab3_1.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                tab4_1.setBackgroundColor(getResources().getColor(R.color.colorWhite));

                numberList.clear();
                for (int i = 126; i <= 150; i++) {
                    numberList.add("" + i);
                }
                adapter.setuncheck();
                adapter.notifyDataSetChanged();
                gridView.setAdapter(adapter);
            }
        });

        tab3_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tab1_1.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                tab2_1.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                tab3_1.setBackgroundColor(getResources().getColor(R.color.colorYellowDark));
                tab4_1.setBackgroundColor(getResources().getColor(R.color.colorWhite));

                numberList.clear();
                for (int i = 151; i <= 175; i++) {
                    numberList.add("" + i);
                }
                adapter.setuncheck();
                adapter.notifyDataSetChanged();
                gridView.setAdapter(adapter);
            }
        });

        tab4_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tab1_1.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                tab2_1.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                tab3_1.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                tab4_1.setBackgroundColor(getResources().getColor(R.color.colorYellowDark));

                numberList.clear();
                for (int i = 176; i <= 200; i++) {
                    numberList.add("" + i);
                }
                adapter.setuncheck();
                adapter.notifyDataSetChanged();
                gridView.setAdapter(adapter);
            }
        });

        // Confirms the choice. In mode "4" the car number field supplies slot_number and is also
        // saved under "car_no_slot_number"; in other modes the grid pick or a preloaded value is
        // used.
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CRUD_txt c_print = new CRUD_txt(FormSlotNumberActivity.this);
                // Reads the mode from the config again at click time, replacing the preference
                // value loaded by initialData.
                print = c_print.read_print();

                if (print.equals("4")) {
                    // A second guard on the five-character limit; when it trips, the dialog shows
                    // and nothing is stored.
                    if (edit_car_number.getText().length() > 5) {
                        SweetAlertDialog pDialog = new SweetAlertDialog(FormSlotNumberActivity.this, SweetAlertDialog.ERROR_TYPE);
                        pDialog.setTitleText("ข้อผิดพลาด")
                                .setContentText("ระบุตัวเลขได้ไม่เกิน 5 หลัก")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        pDialog.dismiss();
                                    }
                                })
                                .setCancelable(false);
                        pDialog.show();
                        return;
                    } else {
                        slot_number = edit_car_number.getText().toString();
                        editor.putString("car_no_slot_number",slot_number).commit();
                    }

                }
                // An empty choice shows an error dialog and stays on the screen; in mode "4" an
                // empty car number field also ends here.
                if (slot_number.equals("")) {
                    SweetAlertDialog pDialog = new SweetAlertDialog(FormSlotNumberActivity.this, SweetAlertDialog.ERROR_TYPE);
                    pDialog.setTitleText("ข้อผิดพลาด")
                            .setContentText("กรุณากดเลือกหมายเลข")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    pDialog.dismiss();
                                }
                            })
                            .setCancelable(false);
                    pDialog.show();
                } else {

                    btn_next.setBackgroundColor(ContextCompat.getColor(FormSlotNumberActivity.this, R.color.grey_10));

                    editor.remove("slot_number").commit();
                    editor.putString("slot_number", "" + slot_number);
                    editor.commit();

                    do_after_update_slot_number();

                }

            }
        });

    }//end oncreate

    /**
     * Asks the server for the next automatic number for the stored place_id. On a parsed reply the
     * number is shown, stored under both "next_slot_number" and "slot_number", and the flow
     * continues. Parse errors and failed requests end in the cancel dialog.
     */
    private void load_slot_number_next(){
        final String TAG_F = "load_slot_number_next";

        RetrofitManager retrofitManager = new RetrofitManager(getApplicationContext());
        Retrofit retrofit = retrofitManager.getRetrofit();
        // Reloads prefs and editor from the application context; they address the same default
        // preferences as the fields set in onCreate.
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = prefs.edit();

        String place_id = prefs.getString("place_id","");

        final ApiInterface api = retrofit.create(ApiInterface.class);
        Call<String> call = api.load_slot_number_next(place_id);
        // enqueue runs the request in the background, and Retrofit on Android delivers the
        // callbacks on the main thread, so the views can be updated inside onResponse.
        call.enqueue(new Callback<String>() {

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if(response.isSuccessful()) {
                    if (response.body() != null) {

                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            // get followed by string concatenation accepts a number or a string,
                            // e.g. 42 and "42" both become "42"; a missing key throws and ends in
                            // the catch.
                            String next_slot_number = "" + jsonObject.get("next_slot_number");

                            slot_number = next_slot_number;
                            slot_number_next.setText(next_slot_number);
                            // Kept under "next_slot_number" so a later pass in mode 5 reuses it
                            // without a request, and under "slot_number" for the next screens.
                            editor.remove("next_slot_number");
                            editor.putString("next_slot_number", next_slot_number);
                            editor.commit();

                            editor.remove("slot_number").commit();
                            editor.putString("slot_number", "" + next_slot_number);
                            editor.commit();

                            do_after_update_slot_number();

                        } catch (Exception e) {
                            Log.d(TAG_F,"" + e);
                            popup_cancel(popup_error);
                        }


                    }else{
                        popup_cancel(popup_error);
                    }
                }else{
                    popup_cancel(popup_error);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                popup_cancel(popup_error);
            }
        });
    }

   /**
    * Assigned in onCreate; edit_hip takes raw input, edit_nfc shows the resulting number and
    * edit_car_number holds the mode-4 entry.
    */
   EditText edit_car_number, edit_nfc, edit_hip;

    /**
     * Loads the record values from the default preferences into fields and rebuilds
     * formDataModelList from the "form_data" JSON.
     */
    private void initialData(){
        prefs = PreferenceManager.getDefaultSharedPreferences(FormSlotNumberActivity.this);
        editor = prefs.edit();

        form_data = prefs.getString("form_data","");
        Log.d(TAG,"" + form_data);

        offline_iod_id = prefs.getString("offline_iod_id", "");
        place_id = prefs.getString("place_id","");
        iod_id = prefs.getString("iod_id","");
        place_name = prefs.getString("place_name","");
        process = prefs.getString("process", "");
        print = prefs.getString("print", "");
        slot_number = prefs.getString("slot_number", "");
        printer_mac = prefs.getString("printer_mac", "");
        data = prefs.getString("form_data","");
        in_datetime = prefs.getString("in_datetime","");
        // The date and time parts live under the "_lost" keys, which load_iod_id,
        // load_datetime_by_iod_id and the offline time dialog also write.
        in_date = prefs.getString("in_date_lost","");
        in_time = prefs.getString("in_time_lost","");

        formDataModelList = new ArrayList<>();
// An empty "form_data" leaves formDataModelList empty, so the bill carries no form lines.
if(!data.equals("")){

    try {
                JSONObject jsonObject = new JSONObject(data);

                // form_data is a flat object: "listsize" gives the count and each field sits under
                // an indexed key, e.g. with listsize "2" the reads are itemList_2[0] and
                // itemList_2[1], and likewise for the other five names.
                int size = Integer.parseInt("" + jsonObject.getString("listsize"));

                for (int i = 0; i < size; i++) {

                    Log.d("TTTTT","header : " + jsonObject.get("headerList_2[" + i + "]"));

                    // Arguments go in the order item, fepl_id, dd_id_type_2, order, header, type;
                    // concatenation with "" turns JSON numbers into text and a JSON null into
                    // "null".
                    formDataModelList.add(new FormDataModel(
                            "" + jsonObject.get("itemList_2[" + i + "]"),
                            "" + jsonObject.get("fepl_idList_2[" + i + "]"),
                            "" + jsonObject.get("dd_id_type_2[" + i + "]"),
                            "" + jsonObject.get("orderList_2[" + i + "]"),
                            "" + jsonObject.get("headerList_2[" + i + "]"),
                            "" + jsonObject.get("typeList_2[" + i + "]")));

             }
            } catch (Exception e) {
        // A missing key or a bad count is logged through create_log and cancels the record via
        // popup_cancel; entries read before the failure remain in the list.
        CRUD_txt crud_txt = new CRUD_txt(this);
        crud_txt.create_log("" + e);

        popup_cancel("" + e);
    }
}

}

    /**
     * Makes sure the record has an id and an entry time before the bill is drawn; a missing time
     * or id is fetched or asked for, and create_bill_android runs once both are present.
     */
    private void check_before_create_bill(){
        CRUD_txt c = new CRUD_txt(this);
        // Having both an online and an offline id at once is logged and cancels the record.
        if(!iod_id.equals("") && !offline_iod_id.equals("")){
            c.create_log("iod_id และ offline_iod_id มีค่าทั้งคู่");
            popup_cancel(popup_error);
            return;
        }


        // Without an entry time: an online id fetches the time from the server, an offline id
        // opens the offline time dialog, and no id at all requests a new id, whose reply also
        // carries a time.
        if(in_datetime.equals("")){

            if(!iod_id.equals("") && offline_iod_id.equals("")){
                load_datetime_by_iod_id(); //online

            }
            else if(iod_id.equals("") && !offline_iod_id.equals("")) {
                // With an offline id and no entry time, popup_indatetime_offline lets the operator
                // stamp the current time or restart.
                Calendar c_indatetime_showbill = Calendar.getInstance();
                SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                if (in_datetime.equals("")) {
                    popup_indatetime_offline();
                } else {
                    in_datetime = df.format(c_indatetime_showbill.getTime());
                    in_date = in_datetime.substring(0, 10);
                    in_time = in_datetime.substring(11, in_datetime.length());
                    editor.putString("in_datetime", in_datetime);
                    editor.putString("in_date_lost", in_date);
                    editor.putString("in_time_lost", in_time);
                    editor.commit();

                    create_bill_android();
                }
            }
            else if(iod_id.equals("") && offline_iod_id.equals("")) {
                load_iod_id();

            }
        }else{
            // With an entry time: no id at all still requests one from the server; otherwise the
            // bill is drawn straight away.
            if(iod_id.equals("") && offline_iod_id.equals("")){
                load_iod_id();
            } else {
                create_bill_android();
            }
        }

    }

    /**
     * Routes on the "process" value: "2", "7" and "8" open TypeCardActivity, "3" and "9" build the
     * bill, "4" and "6" open OnePageActivity when read_one_page() is "1" and Form otherwise, and
     * any other value builds the bill when print is "3" or opens SuccessPage.
     */
    private void do_after_update_slot_number(){
            if (process.equals("2")) {
                Intent intent = new Intent(FormSlotNumberActivity.this, TypeCardActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                // finish() removes this screen, so going back from the next one does not return to
                // number selection.
                finish();
            } else if (process.equals("3")) {
                check_before_create_bill();
            } else if (process.equals("4")) {

                CRUD_txt crud_t = new CRUD_txt(this);
                String onepage = crud_t.read_one_page();

                Intent intent = null;

                if(onepage.equals("1")){
                    intent = new Intent(FormSlotNumberActivity.this, OnePageActivity.class);
                }else{
                    intent = new Intent(FormSlotNumberActivity.this, Form.class);
                }

                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                finish();
            } else if (process.equals("6")) {

                CRUD_txt crud_t = new CRUD_txt(this);
                String onepage = crud_t.read_one_page();

                Intent intent = null;

                if(onepage.equals("1")){
                    intent = new Intent(FormSlotNumberActivity.this, OnePageActivity.class);
                }else{
                    intent = new Intent(FormSlotNumberActivity.this, Form.class);
                }

                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                finish();
            } else if (process.equals("7")) {
                Intent intent = new Intent(FormSlotNumberActivity.this, TypeCardActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                finish();
            } else if (process.equals("8")) {
                Intent intent = new Intent(FormSlotNumberActivity.this, TypeCardActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                finish();
            } else if (process.equals("9")) {
                check_before_create_bill();
            } else {
                if (print.equals("3")) {
                    check_before_create_bill();
                } else {
                    Intent intent = new Intent(FormSlotNumberActivity.this, SuccessPage.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    finish();
                }
            }
        }

    /**
     * Requests a new iod_id for place_id; success stores the id and entry time and draws the bill,
     * every other outcome cancels the record.
     */
    private void load_iod_id(){

        // The progress dialog cannot be cancelled, and both callbacks dismiss it before anything
        // else.
        SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("กำลังประมวลผล...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();

        RetrofitManager retrofitManager = new RetrofitManager(this);
        Retrofit retrofit = retrofitManager.getRetrofit();
        final ApiInterface api = retrofit.create(ApiInterface.class);
        Call<String> call = api.load_iod_id(place_id);
        call.enqueue(new Callback<String>() {

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                pDialog.dismiss();
                if(response.isSuccessful()){
                    if(response.body()!=null){
                        Log.d("PAME2233",""+response.body());
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            String success = "" + jsonObject.get("success");
                            // Only a "success" value of "1" is accepted; the value is stringified
                            // first, so a numeric 1 passes as well.
                            if(success.equals("1")) {

                                // The fields are overwritten as well as the preferences because
                                // create_bill_android reads the fields.
                                iod_id = "" + jsonObject.get("iod_id");
                                in_datetime = "" + jsonObject.get("in_datetime");
                                in_date = "" + jsonObject.get("in_date");
                                in_time = "" + jsonObject.get("in_time");

                                editor.putString("iod_id", "" + iod_id);
                                editor.putString("in_datetime", "" + in_datetime);
                                editor.putString("in_date_lost", "" + in_date);
                                editor.putString("in_time_lost", "" + in_time);
                                editor.commit();
                                CRUD_txt c = new CRUD_txt(FormSlotNumberActivity.this);
                                c.create_log("ขอ iod_id อีกครั้งสำเร็จ");

                                create_bill_android();

                            }else{
                                popup_cancel(popup_error);
                            }
                        } catch (JSONException e) {
                            popup_cancel(popup_error);
                        }
                    }else{
                        popup_cancel(popup_error);
                    }
                }else{
                    popup_cancel(popup_error);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                pDialog.dismiss();
                popup_cancel(popup_error);
            }
        });
    }

    /**
     * Shown when the server returns an empty entry time for an online id; its one button logs
     * through create_indatetime_log("form") and cancels the record.
     */
    public void popup_indatetime_online() {

        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(FormSlotNumberActivity.this, SweetAlertDialog.ERROR_TYPE)
                .setTitleText("แจ้งเตือน")
                .setContentText("ระบบพบปัญหา\n(online)\nกรุณาเริ่มทำงานใหม่")
                .setConfirmText("เริ่มทำงานใหม่")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismiss();
                        CRUD_txt c = new CRUD_txt(FormSlotNumberActivity.this);
                        c.create_indatetime_log("form");

                        cancel();
                    }
                });
        // Touching outside does not close the dialog, so the operator has to press its button.
        sweetAlertDialog.setCanceledOnTouchOutside(false);
        sweetAlertDialog.show();
    }

    /**
     * Gives two ways out when an offline record has no entry time: the cancel button stamps the
     * current device time and continues to the bill, the confirm button logs and cancels the
     * record.
     */
    public void popup_indatetime_offline() {

        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(FormSlotNumberActivity.this, SweetAlertDialog.ERROR_TYPE)
                .setTitleText("แจ้งเตือน")
                .setContentText("ระบบพบปัญหา\n(offline)\nกรุณาเริ่มทำงานใหม่")
                .setCancelText("แก้ไขข้อมูล")
                .setConfirmText("เริ่มทำงานใหม่")
                .showCancelButton(true)
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismiss();
                        Calendar c = Calendar.getInstance();
                        // The pattern dd-MM-yyyy HH:mm:ss yields 19 characters; positions 0 to 9
                        // hold the date and position 11 onward the time, skipping the space at 10.
                        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                        String in_datetime = df.format(c.getTime());

                        if (in_datetime.equals("")) {
                            SweetAlertDialog sweetAlertDialog2 = new SweetAlertDialog(FormSlotNumberActivity.this, SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText("ข้อมูลเวลาไม่ถูกต้อง\nกรุณาเริ่มทำงานใหม่")
                                    .setContentText("วันที่เวลา : " + in_datetime)
                                    .setConfirmText("เริ่มทำงานใหม่")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            CRUD_txt c = new CRUD_txt(FormSlotNumberActivity.this);
                                            c.create_indatetime_log("form");

                                            cancel();
                                        }
                                    });
                            sweetAlertDialog2.setCanceledOnTouchOutside(false);
                            sweetAlertDialog2.show();
                        } else {

                            in_date = in_datetime.substring(0, 10);
                            in_time = in_datetime.substring(11, in_datetime.length());

                            // Written under the same keys load_iod_id uses, so later reads of the
                            // record see the stamped time.
                            editor.putString("in_datetime", in_datetime);
                            editor.putString("in_date_lost", in_date);
                            editor.putString("in_time_lost", in_time);
                            editor.commit();

                            create_bill_android();
                        }

                    }
                })
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismiss();
                        CRUD_txt c = new CRUD_txt(FormSlotNumberActivity.this);
                        c.create_indatetime_log("form");

                        cancel();
                    }
                });
        sweetAlertDialog.setCanceledOnTouchOutside(false);
        sweetAlertDialog.show();
    }

    /**
     * Fetches the entry time for an existing online iod_id; an empty time opens
     * popup_indatetime_online, and any parse or request failure cancels.
     */
    private void load_datetime_by_iod_id(){

        SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("กำลังประมวลผล...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();

        RetrofitManager retrofitManager = new RetrofitManager(this);
        Retrofit retrofit = retrofitManager.getRetrofit();
        final ApiInterface api = retrofit.create(ApiInterface.class);
        Call<String> call = api.load_datetime_by_iod_id(iod_id);
        call.enqueue(new Callback<String>() {

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                pDialog.dismiss();
                if(response.isSuccessful()){
                    if(response.body()!=null){
                        Log.d("PAME2233",""+response.body());
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            // A missing key throws and cancels; keys that are present are stored
                            // even when empty, before the empty check below.
                            in_datetime = "" + jsonObject.get("in_datetime");
                            in_date = "" + jsonObject.get("in_date");
                            in_time = "" + jsonObject.get("in_time");

                            editor.putString("in_datetime", "" + in_datetime);
                            editor.putString("in_date_lost", "" + in_date);
                            editor.putString("in_time_lost", "" + in_time);
                            editor.commit();

                            Log.d("PAME2233",in_datetime);
                            if(in_datetime.equals("")){
                                popup_indatetime_online();

                            }else{
                                CRUD_txt c = new CRUD_txt(FormSlotNumberActivity.this);
                                c.create_log("ขอ in_datetime อีกครั้งสำเร็จ");
                                create_bill_android();
                            }


                        } catch (JSONException e) {
                            popup_cancel(popup_error);
                        }
                    }else{
                        popup_cancel(popup_error);
                    }
                }else{
                    popup_cancel(popup_error);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                pDialog.dismiss();
                popup_cancel(popup_error);
            }
        });
    }

    /**
     * Renders the entry bill as a 410 px wide JPEG under PATH_QUADETIX_CARPARK/bill, named after
     * offline_iod_id when set and iod_id otherwise. Logo, header, optional QR code, text and tail
     * images are stacked top to bottom, and the result goes to the print activity for the
     * configured brand.
     */
    private void create_bill_android(){

        // These stay empty unless config_home parses and supplies the key, which leaves that part
        // off the bill.
        String print_remark_onoff = "" ;
        String print_remark = "" ;
        String guard_sign_on_off = "" ;
        String visitor_sign_on_off = "" ;
        String device_name_print_on_off = "" ;
        // carpark_vehicle_type and carpark_fepl_id feed the QR payload; carpark_fepl_id is looked
        // up from the form data below.
        String carpark_vehicle_type="";
        String carpark_fepl_id="";
        String sign_stamp = "";
        CRUD_txt c_ = new CRUD_txt(this);
        String config_home_str = c_.read_home();
        if(!config_home_str.equals("error") && !config_home_str.equals("not_found")){
            try {
                // Keys are read one after another, so a missing key throws and leaves it and every
                // later key at its empty default, e.g. without "sign_stamp" the vehicle type and
                // device-name switch stay empty as well.
                JSONObject jsonObject = new JSONObject(config_home_str);
                print_remark_onoff = "" + jsonObject.get("print_remark_onoff");
                guard_sign_on_off = "" + jsonObject.get("guard_sign_on_off");
                visitor_sign_on_off = "" + jsonObject.get("visitor_sign_on_off");
                print_remark = "" + jsonObject.get("print_remark");
                print_remark.length();

                sign_stamp = "" + jsonObject.get("sign_stamp");

                carpark_vehicle_type = "" + jsonObject.get("carpark_vehicle_type");
                device_name_print_on_off = "" + jsonObject.get("device_name_print_on_off");

                // A JSON null stringifies to "null", which is turned back into empty here so the
                // vehicle lookup and the QR payload skip it.
                if(carpark_vehicle_type.equals("null")){
                    carpark_vehicle_type = "";
                }

            } catch (JSONException e) {
                Log.d(TAG,"" + e);
            }
        }
        try {
            // json_form holds four option lists; an entry whose fepro_id equals the vehicle type
            // names an fepl_id, which counts only if some form field's dd_id_type_2 equals it.
            // Lists are scanned in the order 4, 2, 5, 9 and a later match overwrites an earlier
            // one.
            String json_form = prefs.getString("json_form", "");

            JSONObject jsonFormObject = new JSONObject(json_form);
            // Its result is not kept, but a missing "form_event_place" array throws here and skips
            // every list below.
            jsonFormObject.getJSONArray("form_event_place");
            JSONArray list_type4Array = jsonFormObject.getJSONArray("form_event_place_list_type4");
            JSONArray list_type2Array = jsonFormObject.getJSONArray("form_event_place_list_type2");
            JSONArray list_type5Array = jsonFormObject.getJSONArray("form_event_place_list_type5");
            JSONArray list_type9Array = jsonFormObject.getJSONArray("form_event_place_list_type9");

            for (int i = 0; i < list_type4Array.length(); i++) {
                String fepro_id = list_type4Array.getJSONObject(i).getString("fepro_id");
                if(carpark_vehicle_type.equals(fepro_id)){
                    String fepl_id = list_type4Array.getJSONObject(i).getString("fepl_id");
                    for(int j = 0; j < formDataModelList.size(); j++){
                        String _fepl_id = formDataModelList.get(j).getDd_id_type_2();
                        if(fepl_id.equals(_fepl_id)){
                            carpark_fepl_id = _fepl_id;
                        }
                    }

                }
            }
            for (int i = 0; i < list_type2Array.length(); i++) {
                String fepro_id = list_type2Array.getJSONObject(i).getString("fepro_id");
                if(carpark_vehicle_type.equals(fepro_id)){
                    String fepl_id = list_type2Array.getJSONObject(i).getString("fepl_id");
                    for(int j = 0; j < formDataModelList.size(); j++){
                        String _fepl_id = formDataModelList.get(j).getDd_id_type_2();
                        if(fepl_id.equals(_fepl_id)){
                            carpark_fepl_id = _fepl_id;
                        }
                    }

                }
            }
            for (int i = 0; i < list_type5Array.length(); i++) {
                String fepro_id = list_type5Array.getJSONObject(i).getString("fepro_id");
                if(carpark_vehicle_type.equals(fepro_id)){
                    String fepl_id = list_type5Array.getJSONObject(i).getString("fepl_id");
                    for(int j = 0; j < formDataModelList.size(); j++){
                        String _fepl_id = formDataModelList.get(j).getDd_id_type_2();
                        if(fepl_id.equals(_fepl_id)){
                            carpark_fepl_id = _fepl_id;
                        }
                    }

                }
            }

            for (int i = 0; i < list_type9Array.length(); i++) {
                String fepro_id = list_type9Array.getJSONObject(i).getString("fepro_id");
                if(carpark_vehicle_type.equals(fepro_id)){
                    String fepl_id = list_type9Array.getJSONObject(i).getString("fepl_id");
                    for(int j = 0; j < formDataModelList.size(); j++){
                        String _fepl_id = formDataModelList.get(j).getDd_id_type_2();
                        if(fepl_id.equals(_fepl_id)){
                            carpark_fepl_id = _fepl_id;
                        }
                    }

                }
            }

        } catch (JSONException e) {
            Log.d(TAG, "" + e);
        }

        // The shown entry time: online records use in_date and in_time as stored, offline records
        // get their year adjusted first.
        String in_datetime_show = "";
        if(offline_iod_id.equals("")){
            in_datetime_show = in_date + " " + in_time;
        }else{
            // in_date is split on '-' and the third part is the year; a year below 2563 gets 543
            // added and any other year is kept, e.g. a year of 2000 becomes 2543 while 2570 stays
            // 2570.
            List<String> dateList = Arrays.asList(in_date.split("-"));

            int year_thai = 0;
            year_thai = Integer.parseInt(dateList.get(2));
            if(Integer.parseInt(dateList.get(2)) < 2563){
                year_thai = Integer.parseInt(dateList.get(2)) + 543;
            }else{
                year_thai = Integer.parseInt(dateList.get(2));
            }
            String in_date_show = dateList.get(0) + "-" + dateList.get(1) + "-" + year_thai ;
            in_datetime_show = in_date_show + " " + in_time;
        }

           String text = "";

        // The bill text opens with the record id; offline records get an indented banner line and
        // a blank line before it.
        if(offline_iod_id.equals("")){
            text += "รหัสระบบ : " + iod_id + "\n";
        }else{

            text = "               ออฟไลน์โหมด" + "\n\n";

            text += "รหัสระบบ : " + offline_iod_id + "\n";
        }

        //ออกบัตร
        if(slot_number.equals("") || slot_number.equals("0")){
            // A slot number of "" or "0" prints only the entry-time line; any other value adds a
            // number line before it.
            text += "เข้า : " + in_datetime_show + "\n";
        }else{
            text += "หมายเลข : " + slot_number + "\n" +
                    "เข้า : " + in_datetime_show + "\n";
        }
        // One or two lines per form field by type: "3" prints the header with a fixed marker when
        // the item is non-empty, "7" replaces '#' with spaces, "8" splits into two labelled lines,
        // and other types print header : item.
        for (int i = 0; i < formDataModelList.size(); i++) {

            if(formDataModelList.get(i).getTypeList_2().equals("3")){

                if(formDataModelList.get(i).getItemList_2().equals("")){
                    text += formDataModelList.get(i).getHeaderList_2() + " : " + "\n";
                }else{
                    text += formDataModelList.get(i).getHeaderList_2() + " : " + "มีรูป" + "\n";
                }

            }else if(formDataModelList.get(i).getTypeList_2().equals("7")){
                String x = formDataModelList.get(i).getItemList_2();

                text += formDataModelList.get(i).getHeaderList_2() + " : " +
                        x.replace('#', ' ') + "\n";

            }else if(formDataModelList.get(i).getTypeList_2().equals("8")){

                String x = formDataModelList.get(i).getItemList_2();
                Log.d("PAMEx", "x = " + x);
                    String header = formDataModelList.get(i).getHeaderList_2();
                Log.d("PAMEx", "header = " + header);
                    // A type "8" header holds two labels joined by '-' and the item two values
                    // joined by '#', e.g. header "A-B" with item "x#y" prints "A : x" and "B : y";
                    // split with -1 keeps an empty trailing part, so "x#" gives "x" and "".
                    List<String> textArr = Arrays.asList(header.split("-"));

                if(x.equals("")) {
                    text += textArr.get(0) + " : " + "\n";
                    text += textArr.get(1) + " : " + "\n";
                }else {
                    String[] array = x.split("#", -1);
                    text += textArr.get(0) + " : " + array[0] + "\n";
                    text += textArr.get(1) + " : " + array[1] + "\n";
                }
            }else{
                text += formDataModelList.get(i).getHeaderList_2() + " : " +
                        formDataModelList.get(i).getItemList_2() + "\n";
            }
        }

        CRUD_txt c_mkdir = new CRUD_txt(this);
        String ROOT_SD = c_mkdir.getRoot_sd();

        CRUD_txt crud_txt = new CRUD_txt(this);
        String qr_print_on_off = crud_txt.read_qr_print_on_off();
        // The QR image is regenerated only when read_qr_print_on_off() is "1" and removed
        // otherwise; the block below uses qrcode.jpg whenever the file exists.
        if(qr_print_on_off.equals("1")){
            create_qrcode(carpark_vehicle_type, carpark_fepl_id);
        }else{
            new File(PATH_QUADETIX_CARPARK + "/bill/qrcode.jpg").delete();
        }
        String path_qrcode = PATH_QUADETIX_CARPARK + "/bill/qrcode.jpg";
        Bitmap bitmap_qrcode = null;
        int height_qrcode = 0;
        File f2 = new File(path_qrcode);
        // Heights start at 0, so an absent image adds no space to the bill.
        if (f2.exists()) {
            bitmap_qrcode  =  BitmapFactory.decodeFile(path_qrcode);
            height_qrcode = bitmap_qrcode.getHeight();
        }
        String path_logo = ROOT_SD + "/Quadetix_logo/logo.jpg";
        Bitmap bitmap_logo = null;
        int height_logo = 0;
        File f_logo = new File(path_logo);
        // A logo file that exists but fails to decode brings a toast and the bundled logo_default;
        // a missing file uses logo_default without a toast, so bitmap_logo is assigned in both
        // cases.
        if (f_logo.exists()) {
            bitmap_logo  =  BitmapFactory.decodeFile(path_logo);
            if (bitmap_logo != null) {
                height_logo = bitmap_logo.getHeight();
            } else {
                Toast.makeText(this, "เกิดปัญหากับโลโก้รูป กรุณาอัพโหลดโลโก้ใหม่", Toast.LENGTH_LONG).show();
                bitmap_logo = BitmapFactory.decodeResource(getResources(), R.drawable.logo_default);
                height_logo = bitmap_logo.getHeight();
            }
        }else{
            bitmap_logo = BitmapFactory.decodeResource(getResources(), R.drawable.logo_default);
            height_logo = bitmap_logo.getHeight();
        }

        // The sign-stamp image is rebuilt for every bill; the other tail images are deleted first
        // and recreated only when their switch is "1", so a part switched off since an earlier
        // bill does not reappear.
        create_sign_stamp_img(sign_stamp);
        new File(PATH_QUADETIX_CARPARK + "/bill/remark.jpg").delete();
        new File(PATH_QUADETIX_CARPARK + "/bill/guard_sign.jpg").delete();
        new File(PATH_QUADETIX_CARPARK + "/bill/visitor_sign.jpg").delete();
        new File(PATH_QUADETIX_CARPARK + "/bill/device_name_print.jpg").delete();

        // The remark image gets a fixed first line ahead of print_remark.
        if(print_remark_onoff.equals("1")){
            create_remark_img("หมายเหตุ\n" + print_remark);
        }
        if(guard_sign_on_off.equals("1")){
            create_guard_sign_img();
        }
        if(visitor_sign_on_off.equals("1")){
            create_visitor_sign_img();
        }
        if(device_name_print_on_off.equals("1")){
            create_device_name_print_img();
        }
        String path_remark = PATH_QUADETIX_CARPARK + "/bill/remark.jpg";
        Bitmap bitmap_remark = null;
        int height_remark = 0;
        File f_remark = new File(path_remark);
        if (f_remark.exists()) {
            bitmap_remark  =  BitmapFactory.decodeFile(path_remark);
            height_remark = bitmap_remark.getHeight();
        }

        String path_sign = PATH_QUADETIX_CARPARK + "/bill/sign_stamp.jpg";
        Bitmap bitmap_sign = null;
        int height_sign = 0;
        File f_sign = new File(path_sign);
        if (f_sign.exists()) {
            bitmap_sign  =  BitmapFactory.decodeFile(path_sign);
            height_sign = bitmap_sign.getHeight();
        }

        String path_guard_sign = PATH_QUADETIX_CARPARK + "/bill/guard_sign.jpg";
        Bitmap bitmap_guard_sign = null;
        int height_guard_sign = 0;
        File f_guard_sign = new File(path_guard_sign);
        if (f_guard_sign.exists()) {
            bitmap_guard_sign  =  BitmapFactory.decodeFile(path_guard_sign);
            height_guard_sign = bitmap_guard_sign.getHeight();
        }

        String path_visitor_sign = PATH_QUADETIX_CARPARK + "/bill/visitor_sign.jpg";
        Bitmap bitmap_visitor_sign = null;
        int height_visitor_sign = 0;
        File f_visitor_sign = new File(path_visitor_sign);
        if (f_visitor_sign.exists()) {
            bitmap_visitor_sign  =  BitmapFactory.decodeFile(path_visitor_sign);
            height_visitor_sign = bitmap_visitor_sign.getHeight();
        }

        String path_device_name_print = PATH_QUADETIX_CARPARK + "/bill/device_name_print.jpg";
        Bitmap bitmap_device_name_print = null;
        int height_device_name_print = 0;
        File f_device_name_print = new File(path_device_name_print);
        if (f_device_name_print.exists()) {
            bitmap_device_name_print  =  BitmapFactory.decodeFile(path_device_name_print);
            height_device_name_print = bitmap_device_name_print.getHeight();
        }

        Log.d(TAG, "SIZE height_logo " + height_logo);
        Log.d(TAG, "SIZE height_qrcode " + height_qrcode);

        // myTextPaint lays out the body text at get_font_bill_24(); myTextPaint2 draws the centred
        // header line at get_font_bill().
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
        float spacingMultiplier = 1;
        float spacingAddition = 0;
        boolean includePadding = false;

        int w;

        // The bill is 410 px wide and the text wraps at 370, leaving room for the 20 px left
        // offset used when the text is drawn.
        int width = 410;

        //============================================================================

        if (f2.exists()) {
            w = width - 40;
        } else {
            // Without a QR image a leading blank line is added to the text.
            text = " \n" + text;
            w = width - 40;
        }

        // Laying the text out first gives its height, which sizes the bitmap before anything is
        // drawn.
        StaticLayout myStaticLayout = new StaticLayout(text, myTextPaint, w, alignment, spacingMultiplier, spacingAddition, includePadding);
        float height_placename = myStaticLayout.getHeight();

        Log.d(TAG, "SIZE height_placename " + height_placename);

        // Drawable i6 is drawn at the top-left as the background and supplies the Bitmap.Config
        // for every new image.
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.i6);
        Bitmap.Config config = bm.getConfig();

        int height_fed = 0;

        Config config_printer = new Config(this);
        String PrinterBrand = config_printer.getPrinterBrand(this);
        int h = 0;
        // Extra space below the parts depends on the printer brand: 230 px for Sunmi_InnerPrinter,
        // 130 for Goojprt_MTP-2, 80 for Goojprt_IposPrinter and 150 otherwise. E.g. logo 100, QR
        // 350 and text 300 give h = 980 on Sunmi_InnerPrinter or 900 on an unlisted brand.
        if (PrinterBrand.equals("Sunmi_InnerPrinter")) {
            h = (int)(height_logo + height_qrcode + height_placename + height_fed) + 30 + 10 + 20 + 20 + 150;
        } else if (PrinterBrand.equals("Goojprt_MTP-2")) {
            h = (int)(height_logo + height_qrcode + height_placename + height_fed) + 30 + 10 + 20 + 70;
        } else if (PrinterBrand.equals("Goojprt_IposPrinter")) {
            h = (int)(height_logo + height_qrcode + height_placename + height_fed) + 30 + 10 + 20 + 20;
        } else {
            h = (int)(height_logo + height_qrcode + height_placename + height_fed) + 30 + 10 + 20 + 90;
        }

        Log.d(TAG, "SIZE h " + h);

        // Tail image heights are added on top of h, so the final height is h plus the remark, sign
        // stamp, guard, visitor and device-name heights.
        Bitmap newImage = Bitmap.createBitmap(width, h + height_remark + height_sign + height_guard_sign + height_visitor_sign + height_device_name_print, config);
        Canvas c = new Canvas(newImage);
        c.drawBitmap(bm, 0, 0, null);
        // Parts are centred by (canvas width - image width) / 2 with small fixed nudges, e.g. a
        // 200 px logo gives 105 and is drawn at x 100, y 20.
        int centreX = (c.getWidth() - bitmap_logo.getWidth()) / 2;
        c.drawBitmap(bitmap_logo, centreX - 5, 20, null);

        int xPos = (c.getWidth() / 2);
        String slip_header_online = "";
        CRUD_txt crud_slip_header = new CRUD_txt(this);
        slip_header_online = crud_slip_header.read_slip_header();
        // read_slip_header() returning the string "null" means no custom header, so the place name
        // is printed instead; the baseline sits 50 px below the logo height.
        if (slip_header_online.equals("null")) {
            c.drawText(place_name, xPos - 10, height_logo + 20 + height_fed + 20 + 10, myTextPaint2);
        } else {
            c.drawText(slip_header_online, xPos - 10, height_logo + 20 + height_fed + 20 + 10, myTextPaint2);
        }

        // The QR image starts 60 px below the logo height, under the header line.
        if (f2.exists()) {
            int centre = (c.getWidth() - bitmap_qrcode.getWidth()) / 2;
            c.drawBitmap(bitmap_qrcode, centre - 10, height_logo + 20 + height_fed + 20 + 20, null);
        }

        // Tail images start 20 px below the sum of logo, QR and text heights, e.g. 100 + 350 + 300
        // + 20 = 770, and each drawn image moves the next one down by its height plus 10.
        float start_tail_position = height_logo + height_qrcode + height_placename + height_fed + 20;

        CRUD_txt c_tail_order = new CRUD_txt(this);

        // Each tail_order_ value names a position 1 to 4. Four passes follow, one per position;
        // each pass draws the first part, checked in the order sign stamp, remark, visitor sign,
        // guard sign, whose value matches and whose file exists, so of two parts sharing a
        // position only the first is tried.
        String tail_order_sign_stamp = c_tail_order.tail_order_sign_stamp();
        String tail_order_print_remark = c_tail_order.tail_order_print_remark();
        String tail_order_visitor_sign = c_tail_order.tail_order_visitor_sign();
        String tail_order_guard_sign = c_tail_order.tail_order_guard_sign();

        if(tail_order_sign_stamp.equals("1")){
            if (f_sign.exists()) {
                int centre = (c.getWidth() - bitmap_sign.getWidth()) / 2;
                c.drawBitmap(bitmap_sign, centre + 8, start_tail_position, null);
                start_tail_position = start_tail_position  + height_sign + 10;
            }

        }else if(tail_order_print_remark.equals("1")){
            if(f_remark.exists()) {
                int centre = (c.getWidth() - bitmap_remark.getWidth()) / 2;
                c.drawBitmap(bitmap_remark, centre + 8, start_tail_position , null);
                start_tail_position = start_tail_position  + height_remark + 10;
            }

        }else if(tail_order_visitor_sign.equals("1")){

            if(f_visitor_sign.exists()) {
                int centre = (c.getWidth() - bitmap_visitor_sign.getWidth()) / 2;
                c.drawBitmap(bitmap_visitor_sign, centre + 8, start_tail_position , null);
                start_tail_position = start_tail_position  + height_visitor_sign + 10;
            }

        }else if(tail_order_guard_sign.equals("1")){

            if(f_guard_sign.exists()) {
                int centre = (c.getWidth() - bitmap_guard_sign.getWidth()) / 2;
                c.drawBitmap(bitmap_guard_sign, centre + 8, start_tail_position, null);
                start_tail_position = start_tail_position  + height_guard_sign + 10;
            }

        }

        ////////////////////

        if(tail_order_sign_stamp.equals("2")){
           if (f_sign.exists()) {
               int centre = (c.getWidth() - bitmap_sign.getWidth()) / 2;
               c.drawBitmap(bitmap_sign, centre + 8, start_tail_position, null);
              start_tail_position = start_tail_position  + height_sign + 10;
           }

       }else if(tail_order_print_remark.equals("2")){
           if(f_remark.exists()) {
               int centre = (c.getWidth() - bitmap_remark.getWidth()) / 2;
               c.drawBitmap(bitmap_remark, centre + 8, start_tail_position , null);
              start_tail_position = start_tail_position  + height_remark + 10;
           }

       }else if(tail_order_visitor_sign.equals("2")){

           if(f_visitor_sign.exists()) {
               int centre = (c.getWidth() - bitmap_visitor_sign.getWidth()) / 2;
               c.drawBitmap(bitmap_visitor_sign, centre + 8, start_tail_position , null);
               start_tail_position = start_tail_position  + height_visitor_sign + 10;
           }

       }else if(tail_order_guard_sign.equals("2")){

           if(f_guard_sign.exists()) {
               int centre = (c.getWidth() - bitmap_guard_sign.getWidth()) / 2;
               c.drawBitmap(bitmap_guard_sign, centre + 8, start_tail_position, null);
              start_tail_position = start_tail_position  + height_guard_sign + 10;
           }

       }

        ////////////////////

        if(tail_order_sign_stamp.equals("3")){
           if (f_sign.exists()) {
               int centre = (c.getWidth() - bitmap_sign.getWidth()) / 2;
               c.drawBitmap(bitmap_sign, centre + 8, start_tail_position, null);
               start_tail_position = start_tail_position  + height_sign + 10;
           }

       }else if(tail_order_print_remark.equals("3")){
           if(f_remark.exists()) {
               int centre = (c.getWidth() - bitmap_remark.getWidth()) / 2;
               c.drawBitmap(bitmap_remark, centre + 8, start_tail_position , null);
               start_tail_position = start_tail_position  + height_remark + 10;
           }

       }else if(tail_order_visitor_sign.equals("3")){

           if(f_visitor_sign.exists()) {
               int centre = (c.getWidth() - bitmap_visitor_sign.getWidth()) / 2;
               c.drawBitmap(bitmap_visitor_sign, centre + 8, start_tail_position , null);
               start_tail_position = start_tail_position  + height_visitor_sign + 10;
           }

       }else if(tail_order_guard_sign.equals("3")){

           if(f_guard_sign.exists()) {
               int centre = (c.getWidth() - bitmap_guard_sign.getWidth()) / 2;
               c.drawBitmap(bitmap_guard_sign, centre + 8, start_tail_position, null);
               start_tail_position = start_tail_position  + height_guard_sign + 10;
           }

       }

        ////////////////////

        if(tail_order_sign_stamp.equals("4")){
           if (f_sign.exists()) {
                 int centre = (c.getWidth() - bitmap_sign.getWidth()) / 2;
                c.drawBitmap(bitmap_sign, centre + 8, start_tail_position, null);
                start_tail_position = start_tail_position  + height_sign + 10;
            }

       }else if(tail_order_print_remark.equals("4")){
           if(f_remark.exists()) {
                 int centre = (c.getWidth() - bitmap_remark.getWidth()) / 2;
                c.drawBitmap(bitmap_remark, centre + 8, start_tail_position , null);
                start_tail_position = start_tail_position  + height_remark + 10;
            }

       }else if(tail_order_visitor_sign.equals("4")){

           if(f_visitor_sign.exists()) {
                 int centre = (c.getWidth() - bitmap_visitor_sign.getWidth()) / 2;
                c.drawBitmap(bitmap_visitor_sign, centre + 8, start_tail_position , null);
                start_tail_position = start_tail_position  + height_visitor_sign + 10;
            }

       }else if(tail_order_guard_sign.equals("4")){

           if(f_guard_sign.exists()) {
                 int centre = (c.getWidth() - bitmap_guard_sign.getWidth()) / 2;
                c.drawBitmap(bitmap_guard_sign, centre + 8, start_tail_position, null);
                start_tail_position = start_tail_position  + height_guard_sign + 10;
            }

       }

        // The device-name image, when present, follows the ordered parts regardless of the tail
        // settings.
        if (f_device_name_print.exists()) {
           int centre = (c.getWidth() - bitmap_device_name_print.getWidth()) / 2;
           c.drawBitmap(bitmap_device_name_print, centre + 8, start_tail_position, null);
           start_tail_position = start_tail_position  + height_guard_sign + 10;

       }

        // The translation sets the text origin at x 20 and y equal to logo height plus QR height
        // plus 40 (20 - 20 + 20 + 20), e.g. 490 for a 100 px logo and a 350 px QR.
        c.translate(20, height_logo + 20 + height_fed - 20 + height_qrcode + 20 + 20);

        int postition = height_logo + 20 + height_fed - 20 + height_qrcode + 20 + 20;
        Log.d(TAG, "SIZE postition " + postition);
        myStaticLayout.draw(c);

        //********************************************************************************************************

        File f;
        // Same naming rule as set_btn_print_header, which looks for this file to decide whether to
        // show its button.
        if(offline_iod_id.equals("")){
            f = new File(PATH_QUADETIX_CARPARK + "/bill/" + iod_id + ".jpg");
        }else{
            f = new File(PATH_QUADETIX_CARPARK + "/bill/" + offline_iod_id + ".jpg");
        }

        try {

            // createNewFile does nothing when the file exists; the FileOutputStream then replaces
            // the old contents.
            f.createNewFile();

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // Quality 100 asks the JPEG encoder for its least lossy output.
            newImage.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            byte[] bitmapdata = bos.toByteArray();
            //write the bytes in file
            FileOutputStream fos = new FileOutputStream(f);
            fos.write(bitmapdata);
            fos.flush();
            fos.close();

            if (f.exists() && f.isFile()) {

                // Print "1" with process "0" stops after saving the image; print "1" with another
                // process and any other print value continue to the printer the same way.
                if(print.equals("1")){
                    if(process.equals("0")){

                    }else{
                        // An empty printer_mac sends the operator to Bluetooth setup with the
                        // "go_to_showbill" marker, otherwise the brand's print activity opens;
                        // this screen stays open in both cases.
                        String printer_mac = prefs.getString("printer_mac", "");
                        if (printer_mac.equals("")) {
                            Toast.makeText(this, "ยังไม่ได้ติดตั้งบลูทูธพิมพ์", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(FormSlotNumberActivity.this, PrinterBTActivity.class);

                            editor.putString("go_to_showbill","go_to_showbill");
                            editor.commit();

                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        } else {
                            Intent intent;
                            if (PrinterBrand.equals("Goojprt_IposPrinter")) {
                                intent = new Intent(FormSlotNumberActivity.this, Print_GooJprt_IposPrinter.class);
                            } else if (PrinterBrand.equals("Goojprt_MTP-2")) {
                                intent = new Intent(FormSlotNumberActivity.this, Print_GooJprt_MTP2.class);
                            } else if (PrinterBrand.equals("Sunmi_InnerPrinter")) {
                                intent = new Intent(FormSlotNumberActivity.this, Print_Sunmi.class);
                            } else if (PrinterBrand.equals("Imin_InnerPrinter")) {
                                intent = new Intent(FormSlotNumberActivity.this, Print_Imin.class);
                            } else if (PrinterBrand.equals("Xprinter_Printer001")) {
                                intent = new Intent(FormSlotNumberActivity.this, Print_GooJprt_MTP2.class);
                            } else if (PrinterBrand.equals("Xprinter_USB-Printer001")) {
                                intent = new Intent(FormSlotNumberActivity.this, Print_Xprinter_USB_Printer001.class);
                            } else if (PrinterBrand.equals("Sunmi_CloudPrint_0051")) {
                                intent = new Intent(FormSlotNumberActivity.this, Print_Sunmi_Cloud.class);
                            } else {
                                intent = new Intent(FormSlotNumberActivity.this, Print_Sunmi.class);
                            }
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        }
                    }

                }else{
                    String printer_mac = prefs.getString("printer_mac", "");
                    if (printer_mac.equals("")) {
                        Toast.makeText(this, "ยังไม่ได้ติดตั้งบลูทูธพิมพ์", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(FormSlotNumberActivity.this, PrinterBTActivity.class);
                        editor.putString("go_to_showbill","go_to_showbill");
                        editor.commit();
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    } else {
                        Intent intent;
                        if (PrinterBrand.equals("Goojprt_IposPrinter")) {
                            intent = new Intent(FormSlotNumberActivity.this, Print_GooJprt_IposPrinter.class);
                        } else if (PrinterBrand.equals("Goojprt_MTP-2")) {
                            intent = new Intent(FormSlotNumberActivity.this, Print_GooJprt_MTP2.class);
                        } else if (PrinterBrand.equals("Sunmi_InnerPrinter")) {
                            intent = new Intent(FormSlotNumberActivity.this, Print_Sunmi.class);
                        } else if (PrinterBrand.equals("Imin_InnerPrinter")) {
                            intent = new Intent(FormSlotNumberActivity.this, Print_Imin.class);
                        } else if (PrinterBrand.equals("Xprinter_Printer001")) {
                            intent = new Intent(FormSlotNumberActivity.this, Print_GooJprt_MTP2.class);
                        } else if (PrinterBrand.equals("Xprinter_USB-Printer001")) {
                            intent = new Intent(FormSlotNumberActivity.this, Print_Xprinter_USB_Printer001.class);
                        } else if (PrinterBrand.equals("Sunmi_CloudPrint_0051")) {
                            intent = new Intent(FormSlotNumberActivity.this, Print_Sunmi_Cloud.class);
                        } else {
                            intent = new Intent(FormSlotNumberActivity.this, Print_Sunmi.class);
                        }
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                }
            } else {
                // Reached when the file is not there after writing; the record is cancelled
                // through popup_cancel.
                popup_cancel("ไม่พบบิล\nโปรดยกเลิก");
            }

            //******************************************************************
        } catch (IOException e) {

            // Write failures show the exception text in the cancel dialog.
            popup_cancel(e + "\nโปรดยกเลิก\n\n");
        }

    }

    /**
     * Error dialog that back and outside touches cannot close; its button cancels the whole record
     * through cancel() and then dismisses itself.
     */
    private void popup_cancel(String text){

        SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
        pDialog.setTitleText("ข้อผิดพลาด")
                .setContentText(text)
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        cancel();
                        pDialog.dismiss();
                    }
                })
                .setCancelable(false);
        pDialog.show();
    }

    /**
     * Renders a signature line and a label chosen by sign_stamp "0", "1" or "2" to bill/sign.jpg,
     * 410 px wide and as tall as the text plus 10 px; any other value gives empty text.
     */
    private void create_sign_img(String sign_stamp){

        // mkdirs creates missing parent folders and does nothing when they already exist.
        File folder_Quadetix = new File(PATH_QUADETIX_CARPARK);
         folder_Quadetix.mkdirs();
       File folder_Quadetix_bill = new File(PATH_QUADETIX_CARPARK + "/bill");
        folder_Quadetix_bill.mkdirs();

        Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
        float spacingMultiplier = 1;
        float spacingAddition = 0;
        boolean includePadding = false;

        int width = 410;

          TextPaint myTextPaint = new TextPaint();
        myTextPaint.setAntiAlias(true);

        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.i6);
        Bitmap.Config config = bm.getConfig();

        String text_sign;
        Config config_bill = new Config(this);
        text_sign = "";

        if(sign_stamp.equals("0")){
           text_sign = "\n\n_________________________________\n         ลายเซ็น/ตราประทับ";
        }else if(sign_stamp.equals("1")){
            text_sign = "\n\n_________________________________\n                  ลายเซ็น";
        }else if(sign_stamp.equals("2")){
            text_sign = "\n\n_________________________________\n                 ตราประทับ";
        }

        myTextPaint.setTextSize(config_bill.get_font_bill_24());

        myTextPaint.setColor(Color.BLACK);

        StaticLayout myStaticLayout = new StaticLayout(text_sign, myTextPaint, width-40, alignment, spacingMultiplier, spacingAddition, includePadding);
        float height_sign = myStaticLayout.getHeight();

        // The height is the laid-out text height truncated to int plus a 10 px margin.
        Bitmap newImage = Bitmap.createBitmap(width, (int)height_sign + 10, config);
        Canvas c = new Canvas(newImage);
        c.drawBitmap(bm, 0, 0, null);
        // The text is shifted 5 px right of the image edge.
        c.translate(5, 0);
        myStaticLayout.draw(c);

        //********************************************************************************************************

        File f = new File(PATH_QUADETIX_CARPARK + "/bill", "sign.jpg");

        try {

            f.createNewFile();

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            newImage.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            byte[] bitmapdata = bos.toByteArray();
            //write the bytes in file
            FileOutputStream fos = new FileOutputStream(f);
            fos.write(bitmapdata);
            fos.flush();
            fos.close();

        } catch (Exception e) {

            Log.d("sign_img",""+e);

        }

    }

    /**
     * Renders like create_sign_img but centred and with the read_sign_host_item() line appended,
     * to bill/sign_stamp.jpg, which create_bill_android reads; values other than "0", "1" or "2"
     * give empty text.
     */
    private void create_sign_stamp_img(String sign_stamp){

        File folder_Quadetix = new File(PATH_QUADETIX_CARPARK);
        folder_Quadetix.mkdirs();
        File folder_Quadetix_bill = new File(PATH_QUADETIX_CARPARK + "/bill");
        folder_Quadetix_bill.mkdirs();

        Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
        float spacingMultiplier = 1;
        float spacingAddition = 0;
        boolean includePadding = false;

        int width = 410;

        TextPaint myTextPaint = new TextPaint();
        myTextPaint.setAntiAlias(true);

        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.i6);
        Bitmap.Config config = bm.getConfig();

        String text_sign;
        Config config_bill = new Config(this);
        text_sign = "";

        CRUD_txt c = new CRUD_txt(this);
        String sign_host_item = c.read_sign_host_item();

        if(sign_stamp.equals("0")){
            text_sign = "\n\n_________________________________\n" + "ลายเซ็น/ตราประทับ" + "\n" + sign_host_item;
        }else if(sign_stamp.equals("1")){
            text_sign = "\n\n_________________________________\n" + "ลายเซ็น" + "\n" + sign_host_item;
        }else if(sign_stamp.equals("2")){
            text_sign = "\n\n_________________________________\n" + "ตราประทับ" + "\n" + sign_host_item;
        }

        myTextPaint.setTextSize(config_bill.get_font_bill_24());

        myTextPaint.setColor(Color.BLACK);

        StaticLayout myStaticLayout = new StaticLayout(text_sign, myTextPaint, width-40, alignment, spacingMultiplier, spacingAddition, includePadding);
        float height_sign = myStaticLayout.getHeight();

        Bitmap newImage = Bitmap.createBitmap(width, (int)height_sign + 10, config);
        Canvas c1 = new Canvas(newImage);
        c1.drawBitmap(bm, 0, 0, null);
        c1.translate(5, 0);
        myStaticLayout.draw(c1);

        //********************************************************************************************************

        File f = new File(PATH_QUADETIX_CARPARK + "/bill", "sign_stamp.jpg");

        try {

            f.createNewFile();

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            newImage.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            byte[] bitmapdata = bos.toByteArray();
            //write the bytes in file
            FileOutputStream fos = new FileOutputStream(f);
            fos.write(bitmapdata);
            fos.flush();
            fos.close();

        } catch (Exception e) {

            // A failed write is only logged; create_bill_android then uses whatever sign_stamp.jpg
            // is already on disk, or none.
            Log.d("sign_img",""+e);

        }

    }

    /**
     * Renders a blank signature line above the read_guard_sign_item() text, centred, to
     * bill/guard_sign.jpg.
     */
    private void create_guard_sign_img(){

        File folder_Quadetix = new File(PATH_QUADETIX_CARPARK);
        folder_Quadetix.mkdirs();
        File folder_Quadetix_bill = new File(PATH_QUADETIX_CARPARK + "/bill");
        folder_Quadetix_bill.mkdirs();

        Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
        float spacingMultiplier = 1;
        float spacingAddition = 0;
        boolean includePadding = false;

        int width = 410;

        TextPaint myTextPaint = new TextPaint();
        myTextPaint.setAntiAlias(true);

        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.i6);
        Bitmap.Config config = bm.getConfig();

        Config config_bill = new Config(this);
         CRUD_txt c = new CRUD_txt(this);
        String guard_sign_item = c.read_guard_sign_item();

        String text_sign = "\n\n_________________________________\n" + guard_sign_item;

        myTextPaint.setTextSize(config_bill.get_font_bill_24());

        myTextPaint.setColor(Color.BLACK);

        StaticLayout myStaticLayout = new StaticLayout(text_sign, myTextPaint, width-40, alignment, spacingMultiplier, spacingAddition, includePadding);
        float height_sign = myStaticLayout.getHeight();

        Bitmap newImage = Bitmap.createBitmap(width, (int)height_sign + 10, config);
        Canvas c1 = new Canvas(newImage);
        c1.drawBitmap(bm, 0, 0, null);
        c1.translate(5, 0);
        myStaticLayout.draw(c1);

        //********************************************************************************************************

        File f = new File(PATH_QUADETIX_CARPARK + "/bill", "guard_sign.jpg");

        try {

            f.createNewFile();

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            newImage.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            byte[] bitmapdata = bos.toByteArray();
            //write the bytes in file
            FileOutputStream fos = new FileOutputStream(f);
            fos.write(bitmapdata);
            fos.flush();
            fos.close();

        } catch (Exception e) {

            Log.d("guard_sign",""+e);

        }

    }

    /**
     * Renders a blank signature line above the read_visitor_sign_item() text, centred, to
     * bill/visitor_sign.jpg.
     */
    private void create_visitor_sign_img(){

        File folder_Quadetix = new File(PATH_QUADETIX_CARPARK);
        folder_Quadetix.mkdirs();
         File folder_Quadetix_bill = new File(PATH_QUADETIX_CARPARK + "/bill");
        folder_Quadetix_bill.mkdirs();

        Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
        float spacingMultiplier = 1;
        float spacingAddition = 0;
        boolean includePadding = false;

        int width = 410;

        TextPaint myTextPaint = new TextPaint();
        myTextPaint.setAntiAlias(true);

        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.i6);
        Bitmap.Config config = bm.getConfig();

        Config config_bill = new Config(this);
        CRUD_txt c = new CRUD_txt(this);
        String visitor_sign_item = c.read_visitor_sign_item();

        String text_sign = "\n\n_________________________________\n" + visitor_sign_item;

        myTextPaint.setTextSize(config_bill.get_font_bill_24());

        myTextPaint.setColor(Color.BLACK);

        StaticLayout myStaticLayout = new StaticLayout(text_sign, myTextPaint, width-40, alignment, spacingMultiplier, spacingAddition, includePadding);
        float height_sign = myStaticLayout.getHeight();

        Bitmap newImage = Bitmap.createBitmap(width, (int)height_sign + 10, config);
        Canvas c2 = new Canvas(newImage);
        c2.drawBitmap(bm, 0, 0, null);
        c2.translate(5, 0);
        myStaticLayout.draw(c2);

        //********************************************************************************************************

        File f = new File(PATH_QUADETIX_CARPARK + "/bill", "visitor_sign.jpg");

        try {

            f.createNewFile();

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            newImage.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            byte[] bitmapdata = bos.toByteArray();
            //write the bytes in file
            FileOutputStream fos = new FileOutputStream(f);
            fos.write(bitmapdata);
            fos.flush();
            fos.close();

        } catch (Exception e) {

            Log.d("sign_img",""+e);

        }

    }

    /**
     * Renders the remark text left-aligned to bill/remark.jpg; the image height follows the
     * wrapped text.
     */
    private void create_remark_img(String remark){

        File folder_Quadetix = new File(PATH_QUADETIX_CARPARK);
       folder_Quadetix.mkdirs();
         File folder_Quadetix_bill = new File(PATH_QUADETIX_CARPARK + "/bill");
        folder_Quadetix_bill.mkdirs();

        Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
        float spacingMultiplier = 1;
        float spacingAddition = 0;
        boolean includePadding = false;

        int width = 410;

        TextPaint myTextPaint = new TextPaint();
        myTextPaint.setAntiAlias(true);

        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.i6);
        Bitmap.Config config = bm.getConfig();

        Config config_bill = new Config(this);
        // The length is counted on the full text, including the prefix added by
        // create_bill_android; 201 characters or more switch to get_font_remark_more_than_200(),
        // 200 or fewer keep the normal bill font.
        int size = remark.length();
        if(size > 200){
            myTextPaint.setTextSize(config_bill.get_font_remark_more_than_200());
        }else{
            myTextPaint.setTextSize(config_bill.get_font_bill_24());
        }
        myTextPaint.setColor(Color.BLACK);

        StaticLayout myStaticLayout = new StaticLayout(remark, myTextPaint, width-40, alignment, spacingMultiplier, spacingAddition, includePadding);
        float height_remark = myStaticLayout.getHeight();

        Bitmap newImage = Bitmap.createBitmap(width, (int)height_remark + 10, config);
        Canvas c3 = new Canvas(newImage);
        c3.drawBitmap(bm, 0, 0, null);
        c3.translate(5, 0);
        myStaticLayout.draw(c3);

        //********************************************************************************************************

        File f = new File(PATH_QUADETIX_CARPARK + "/bill", "remark.jpg");

        try {

            f.createNewFile();

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            newImage.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            byte[] bitmapdata = bos.toByteArray();
            //write the bytes in file
            FileOutputStream fos = new FileOutputStream(f);
            fos.write(bitmapdata);
            fos.flush();
            fos.close();

        } catch (Exception e) {

            Log.d("remark_img",""+e);

        }

    }

    /**
     * Renders a label line and CRUD_txt.device_name(), centred, to bill/device_name_print.jpg.
     */
    private void create_device_name_print_img(){

        File folder_Quadetix = new File(PATH_QUADETIX_CARPARK);
         folder_Quadetix.mkdirs();
         File folder_Quadetix_bill = new File(PATH_QUADETIX_CARPARK + "/bill");
        folder_Quadetix_bill.mkdirs();

        Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
        float spacingMultiplier = 1;
        float spacingAddition = 0;
        boolean includePadding = false;

        int width = 410;

        TextPaint myTextPaint = new TextPaint();
        myTextPaint.setAntiAlias(true);

        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.i6);
        Bitmap.Config config = bm.getConfig();

        Config config_bill = new Config(this);

        CRUD_txt c = new CRUD_txt(this);
        c.read_visitor_sign_item();

        myTextPaint.setTextSize(config_bill.get_font_bill_24());

        myTextPaint.setColor(Color.BLACK);

        CRUD_txt crud_txt = new CRUD_txt(this);
        // The text starts with a newline, leaving a blank line above the label.
        String text = "\nชื่ออุปกรณ์\n" + crud_txt.device_name();

        StaticLayout myStaticLayout = new StaticLayout(text, myTextPaint, width-40, alignment, spacingMultiplier, spacingAddition, includePadding);
        float height_device_name_print = myStaticLayout.getHeight();

        Bitmap newImage = Bitmap.createBitmap(width, (int)height_device_name_print + 10, config);
        Canvas c4 = new Canvas(newImage);
        c4.drawBitmap(bm, 0, 0, null);
        c4.translate(5, 0);
        myStaticLayout.draw(c4);

        //********************************************************************************************************

        File f = new File(PATH_QUADETIX_CARPARK + "/bill", "device_name_print.jpg");

        try {

            f.createNewFile();

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            newImage.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            byte[] bitmapdata = bos.toByteArray();
            //write the bytes in file
            FileOutputStream fos = new FileOutputStream(f);
            fos.write(bitmapdata);
            fos.flush();
            fos.close();

        } catch (Exception e) {

            Log.d("device_name_print",""+e);

        }

    }

    /**
     * Encodes the record as a QR code saved to bill/qrcode.jpg; the payload holds iod_id,
     * offline_iod_id and the entry time with '*' between date and time, plus fepro_id and fepl_id
     * when both are non-empty.
     */
    private void create_qrcode(String fepro_id, String fepl_id){

        String in_date_show = "";
        if(offline_iod_id.equals("")){
            in_date_show = in_date + "*" + in_time;
        }else{
            List<String> dateList = Arrays.asList(in_date.split("-"));
            int year_show = 0;
            year_show = Integer.parseInt(dateList.get(2));
            // Offline years get the same adjustment as the bill text, so the QR time and the
            // printed time agree.
            if(Integer.parseInt(dateList.get(2)) < 2563){
                year_show = Integer.parseInt(dateList.get(2)) + 543;
            }else{
                year_show = Integer.parseInt(dateList.get(2));
            }
            in_date_show = dateList.get(0) + "-" + dateList.get(1) + "-" + year_show;
            in_date_show = in_date_show + "*" + in_time;
        }

        try {
            String jsonString = "";
            // E.g. fepro_id "3" with an empty fepl_id leaves both keys out of the payload.
            if(!fepro_id.equals("") && !fepl_id.equals("")){//typeของรถ
                jsonString = new JSONObject().put("iod_id", iod_id).put("offline_iod_id", offline_iod_id).put("in_datetime", in_date_show).put("fepro_id",fepro_id).put("fepl_id",fepl_id).toString();
            }else{
                jsonString = new JSONObject().put("iod_id", iod_id).put("offline_iod_id", offline_iod_id).put("in_datetime", in_date_show).toString();
            }

            // The fourth argument names the ZXing QR format, and 350 is passed as the dimension.
            QRCodeEncoder qrCodeEncoder = new QRCodeEncoder(jsonString, null, "TEXT_TYPE", BarcodeFormat.QR_CODE.toString(), 350);

            File folder_Quadetix = new File(PATH_QUADETIX_CARPARK);
            folder_Quadetix.mkdirs();
            File folder_Quadetix_bill = new File(PATH_QUADETIX_CARPARK + "/bill");
            folder_Quadetix_bill.mkdirs();

            Bitmap bitmap = qrCodeEncoder.encodeAsBitmap();

            File f = new File(PATH_QUADETIX_CARPARK + "/bill", "qrcode.jpg");

            f.createNewFile();

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            byte[] bitmapdata = bos.toByteArray();
            //write the bytes in file
            FileOutputStream fos = new FileOutputStream(f);
            fos.write(bitmapdata);
            fos.flush();
            fos.close();

        } catch (Exception e) {

            // The dialog's button cancels the record; create_bill_android continues once this
            // method returns.
            SweetAlertDialog pDialog = new SweetAlertDialog(FormSlotNumberActivity.this, SweetAlertDialog.ERROR_TYPE);
            pDialog.setTitleText("ข้อผิดพลาด")
                    .setContentText("สร้าง QR CODE\nไม่สำเร็จ\nโปรดยกเลิก\n")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            cancel();
                            pDialog.dismiss();
                        }
                    })
                    .setCancelable(false);
            pDialog.show();
        }

    }

    /**
     * Ends the record: online records pass code "98" to CRUD_txt.create_txt_data, offline records
     * delete their temp folder and return home. offline_iod_id is re-read from preferences here
     * rather than taken from the field.
     */
    private void cancel(){
        String offline_iod_id = prefs.getString("offline_iod_id", "");
        if (offline_iod_id.equals("")) {
            CRUD_txt crud_txt = new  CRUD_txt(FormSlotNumberActivity.this);
            crud_txt.create_txt_data("98");//ยกเลิก เข้าบริการ

        }else{
            cancel_offline(offline_iod_id);
        }
    }

    /**
     * Deletes Quadetix_temp_in/<offline_iod_id> if present and goes home whether or not the
     * deletion succeeds.
     */
    private void cancel_offline(String offline_iod_id){

    // The offline record's working folder; when it is absent the delete is skipped.
    File dir_delete = new File(ROOT_SD + "/Quadetix_temp_in/" + offline_iod_id);

    try {
        if(dir_delete.isDirectory()){
            // deleteDirectory removes the folder with its contents; an exception is logged and
            // home still opens.
            FileUtils.deleteDirectory(dir_delete);
        }
        BACK_TO_HOME();
    } catch ( Exception e ) {
        Log.d(TAG,"" + e);
        BACK_TO_HOME();
    }


}

    /**
     * Opens HomeActivity as the root of a new task and finishes this screen.
     */
    private void BACK_TO_HOME(){
        Intent intent = new Intent(FormSlotNumberActivity.this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // setFlags replaces the flag added on the line before, so the intent carries NEW_TASK and
        // CLEAR_TASK, which clear the existing task stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        finish();
    }

    /**
     * Variant that takes the ids as arguments and the entry time from the "in_datetime"
     * preference, and adds place_name and the place_id field to the payload.
     */
    private void create_qrcode(String iod_id, String offline_iod_id, String root_sd){

        String place_name = prefs.getString("place_name", "");
        String in_datetime = prefs.getString("in_datetime", "");

        // Needs in_datetime of at least 11 characters in dd-MM-yyyy HH:mm:ss form; a shorter value
        // throws StringIndexOutOfBoundsException here, outside the try.
        String in_date = in_datetime.substring(0, 10);
        String in_time = in_datetime.substring(11, in_datetime.length());
        String in_date_show = "";
        if(offline_iod_id.equals("")){
            in_date_show = in_date + "*" + in_time;
        }else{
            List<String> dateList = Arrays.asList(in_date.split("-"));

            int year_thai = 0;
            year_thai = Integer.parseInt(dateList.get(2));
            if(Integer.parseInt(dateList.get(2)) < 2563){
                year_thai = Integer.parseInt(dateList.get(2)) + 543;
            }else{
                year_thai = Integer.parseInt(dateList.get(2));
            }
            String in_date_show_ = dateList.get(0) + "-" + dateList.get(1) + "-" + year_thai ;
            in_date_show = in_date_show_ + "*" + in_time;
        }

        File f_qr;
        try {

            String jsonString = new JSONObject().put("iod_id", iod_id).put("offline_iod_id", offline_iod_id).put("in_datetime", in_date_show).put("place_name", place_name).put("place_id", place_id).toString();

            QRCodeEncoder qrCodeEncoder = new QRCodeEncoder(jsonString, null, "TEXT_TYPE", BarcodeFormat.QR_CODE.toString(), 350);

            File folder_Quadetix = new File(PATH_QUADETIX_CARPARK);
            folder_Quadetix.mkdirs();
            File folder_Quadetix_bill = new File(PATH_QUADETIX_CARPARK + "/bill");
            folder_Quadetix_bill.mkdirs();

            Bitmap bitmap = qrCodeEncoder.encodeAsBitmap();

            f_qr = new File(PATH_QUADETIX_CARPARK + "/bill", "qrcode.jpg");

            f_qr.createNewFile();

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            byte[] bitmapdata = bos.toByteArray();
            //write the bytes in file
            FileOutputStream fos = new FileOutputStream(f_qr);
            fos.write(bitmapdata);
            fos.flush();
            fos.close();

        } catch (Exception e) {

            SweetAlertDialog pDialog = new SweetAlertDialog(FormSlotNumberActivity.this, SweetAlertDialog.ERROR_TYPE);
            pDialog.setTitleText("ข้อผิดพลาด")
                    .setContentText("สร้าง QR CODE\nไม่สำเร็จ\nโปรดยกเลิก\n")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            cancel();
                            pDialog.dismiss();
                        }
                    })
                    .setCancelable(false);
            pDialog.show();
        }

    }

    /**
     * Writes the chosen number into the offline record file, marks it taken in sKey so the grid
     * blocks it, and continues the flow.
     */
    private void update_slot_offline() {

        insert_slot_to_form_txt(offline_iod_id, slot_number);

        sKey.add(slot_number);

        do_after_update_slot_number();
    }

    /**
     * Copies sourceFile to destFile through file channels, creating missing parent folders; an
     * existing destFile is rewritten from position 0.
     */
    public static void copyFile(File sourceFile, File destFile) throws IOException {
        if(!destFile.getParentFile().exists()) destFile.getParentFile().mkdirs();
        if(!destFile.exists()) destFile.createNewFile();

        FileChannel source = null;
        FileChannel destination = null;

        try {
            source = new FileInputStream(sourceFile).getChannel();
            destination = new FileOutputStream(destFile).getChannel();
            // transferFrom copies up to source.size() bytes into the destination starting at
            // position 0.
            destination.transferFrom(source, 0, source.size());
        } finally {
            // Both channels are closed in finally, also when the transfer throws.
            if(source != null) {
                source.close();
            }
            if(destination != null) {
                destination.close();
            }
        }
    }

    /**
     * Reads Quadetix_temp_in/<id>/form_data.txt, sets or replaces its "slot_number" key and writes
     * it back. A missing or unparseable file is logged and nothing is written.
     */
    private void insert_slot_to_form_txt(String offline_iod_id, String slot_number){
        String root_sd = ROOT_SD + "/Quadetix_temp_in/" + offline_iod_id;
        File file = new File(root_sd, "form_data.txt");
        StringBuilder text = new StringBuilder();
        // Lines are joined with '\n' and try-with-resources closes the reader; a read failure
        // leaves text empty or partial, and the JSON parse below then fails and is logged.
        try (BufferedReader br = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = br.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
        } catch (IOException e) {
            Log.d(TAG,"e " + e.toString());
        }
        Log.d(TAG,"text.toString() " + text.toString());
        try {
            JSONObject jsonObject_txt = new JSONObject(text.toString());
            // put replaces an existing "slot_number" value and leaves every other key unchanged.
            jsonObject_txt.put("slot_number", slot_number);

            re_create_form_data("" + jsonObject_txt);
        } catch (Exception e) {
            Log.d(TAG,"" + e);
        }
    }

    /**
     * Writes json as the whole content of form_data.txt in the folder named by the offline_iod_id
     * field.
     */
    private void re_create_form_data(String json){

        String root_sd = ROOT_SD;
        File file_Offline_iod_id = new File(root_sd + "/Quadetix_temp_in", offline_iod_id);

        Log.d("move_image", "Form Offline iod_id = " + offline_iod_id);

        if (!file_Offline_iod_id.exists()) {
            // mkdir creates only the last folder level, so Quadetix_temp_in has to exist already.
            file_Offline_iod_id.mkdir();
        }

        try {
            File gpxfile = new File(file_Offline_iod_id, "form_data.txt");
            // FileWriter without append mode truncates the file, so the old content is replaced.
            FileWriter writer = new FileWriter(gpxfile);
            writer.append(json);
            writer.flush();
            writer.close();

        } catch (Exception e) {
            Log.d(TAG,"" + e);
        }

    }


    /**
     * Loads taken numbers stored as "Status_size" plus "Status_0" to "Status_<size-1>" into sKey,
     * replacing its content, then removes those entries.
     */
    public void load_slot_session(Context mContext){
        prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        editor = prefs.edit();

        SharedPreferences mSharedPreference1 = PreferenceManager.getDefaultSharedPreferences(mContext);
        sKey.clear();
        // A missing "Status_size" reads as 0, leaving sKey empty after the clear.
        int size = mSharedPreference1.getInt("Status_size", 0);
        for (int i = 0; i < size; i++)
        {
            sKey.add(mSharedPreference1.getString("Status_" + i, null));
        }
        editor.remove("Status_size");
        for (int i = 0; i < size; i++)
        {
            editor.remove("Status_" + i).commit();
        }
    }

    @Override
    protected void onDestroy() {

        // The card reader is started only in print mode "6", so it is stopped only then; pending
        // handler posts are dropped first so no queued re-check runs after destroy.
        if (new CRUD_txt(this).read_print().equals("6")) {
            mHandler.removeCallbacksAndMessages(null);
            cancelCheckCard();
        }

        clearReferences();

        super.onDestroy();
    }

    /**
     * Start and end timestamps keyed "start_<name>" and "end_<name>"; insertion order keeps
     * showSpendTime's log in start order.
     */
    private final Map < String, Long > timeMap = new LinkedHashMap < > ();
    /**
     * Asks the Sunmi card reader to look for NFC or IC cards, delivering results to
     * mCheckCardCallback with 60 passed as the timeout; exceptions are logged.
     */
    private void checkCard() {

        try {
            // Card types are bit flags, so OR-ing them requests both kinds in one call.
            int cardType = AidlConstants.CardType.NFC.getValue()
                    | AidlConstants.CardType.IC.getValue();
            addStartTimeWithClear("checkCard()");
            Log.d("NFC333","mCheckCardCallback = " + mCheckCardCallback);
            Log.d("NFC333","cardType = " + cardType);
            Log.d("NFC333","BackgroundApp.app.readCardOptV2 = " + BackgroundApp.app.readCardOptV2);
            BackgroundApp.app.readCardOptV2.checkCard(cardType, mCheckCardCallback, 60);
        } catch (Exception e) {
            Log.d("NFC333","e = " + e);
            e.printStackTrace();
        }
    }

    /**
     * Handles one card callback. An RF card's uuid becomes the slot number and continues the flow;
     * every result, errors included, schedules checkCard again after 500 ms while the activity is
     * not finishing.
     */
    private void handleResult(int type, Bundle info) {
        // Callbacks can arrive after finish(); returning here ends the read-and-recheck loop.
        if (isFinishing()) {
            return;
        }
        // The callback arrives on a binder thread; posting moves view and preference work onto the
        // main looper.
        mHandler.post(() -> {

            if (type == 1) { // RFCard
                String uuid = info.getString("uuid");
                if(uuid != null && !uuid.equals("")){

                    // A decimal uuid is used as is; any other, such as one containing hex letters,
                    // goes through CRUD_txt.baseConversion with bases 16 and 10.
                    boolean is_numeric = isNumeric(uuid);
                    if(!is_numeric){
                        String _uuid = CRUD_txt.baseConversion(uuid, 16, 10);

                        slot_number = _uuid;
                    }else{
                        slot_number = uuid;
                    }

                    edit_nfc.setText(slot_number);
                    edit_nfc.setSelection(slot_number.length());

                    editor.remove("slot_number").commit();
                    editor.putString("slot_number", slot_number);
                    editor.commit();

                    do_after_update_slot_number();
                }

            }
            // When do_after_update_slot_number has called finish(), isFinishing() is true and no
            // new check is scheduled; routes that stay here, such as process "3", keep reading
            // cards.
            if (!this.isFinishing()) {
                mHandler.postDelayed(() -> checkCard(), 500);
            }
        });
    }

    /**
     * Matches an optional minus, digits and an optional fraction: "123" and "-1.5" match, while
     * "1A", "1." and "" do not.
     */
    public static boolean isNumeric(String str)
    {
        return str.matches("-?\\d+(\\.\\d+)?");
    }

    /**
     * elapsedRealtime is monotonic, so wall-clock changes do not skew the measured span.
     */
    protected void addStartTime(String key) {
        timeMap.put("start_" + key, SystemClock.elapsedRealtime());
    }

    /**
     * Clears all earlier marks first, so showSpendTime reports only the latest checkCard.
     */
    protected void addStartTimeWithClear(String key) {
        timeMap.clear();
        timeMap.put("start_" + key, SystemClock.elapsedRealtime());
    }

    protected void addEndTime(String key) {
        timeMap.put("end_" + key, SystemClock.elapsedRealtime());
    }

    /**
     * Logs end minus start in ms for each name that has both marks, e.g. start 1000 and end 1250
     * log 250; names missing either mark are skipped.
     */
    protected void showSpendTime() {
        for (String key : timeMap.keySet()) {
            if (!key.startsWith("start_")) {
                continue;
            }
            key = key.substring("start_".length());
            Long startValue = timeMap.get("start_" + key);
            Long endValue = timeMap.get("end_" + key);
            if (startValue == null || endValue == null) {
                continue;
            }
            LogUtil.e(TAG, key + ", spend time(ms):" + (endValue - startValue));
        }
    }

    /**
     * Powers off the NFC card and cancels the pending check; errors are logged.
     */
    private void cancelCheckCard() {
        try {
            BackgroundApp.app.readCardOptV2.cardOff(AidlConstants.CardType.NFC.getValue());
            BackgroundApp.app.readCardOptV2.cancelCheckCard();
        } catch (Exception e) {
          Log.d("NFC333",""+e);
        }
    }

    /**
     * Concatenates the decimal code of each ASCII byte into one number, e.g. "AB" gives "65" +
     * "66" = 6566; characters outside ASCII are encoded as '?' (63) by getBytes.
     */
    public BigInteger stringToBigInteger(String string) {
        byte[] asciiCharacters = string.getBytes(StandardCharsets.US_ASCII);
        StringBuilder asciiString = new StringBuilder();
        for (byte asciiCharacter : asciiCharacters) {
            asciiString.append(Byte.toString(asciiCharacter));
        }
        BigInteger bigInteger = new BigInteger(asciiString.toString());
        return bigInteger;
    }

    /**
     * Each callback records the end time and logs; IC and RF results and errors go to
     * handleResult, which schedules the next check, while a magnetic card result only logs.
     */
    private final CheckCardCallbackV2 mCheckCardCallback = new CheckCardCallbackV2Wrapper() {

        @Override
        public void findMagCard(Bundle info) throws RemoteException {
            addEndTime("checkCard()");
            LogUtil.e("SDKTestDemo", "findMagCard:" + Utility.bundle2String(info));
            showSpendTime();
        }

        @Override
        public void findICCardEx(Bundle info) throws RemoteException {
            addEndTime("checkCard()");
            LogUtil.e("SDKTestDemo", "findICCard:" + Utility.bundle2String(info));
            // IC results pass type 0, which handleResult does not turn into a number, so only the
            // next check is scheduled.
            handleResult(0, info);
            showSpendTime();
        }

        @Override
        public void findRFCardEx(Bundle info) throws RemoteException {
            addEndTime("checkCard()");
            LogUtil.e("SDKTestDemo", "findRFCard:" + Utility.bundle2String(info));
            handleResult(1, info);
            showSpendTime();
        }

        @Override
        public void onErrorEx(Bundle info) throws RemoteException {
            addEndTime("checkCard()");
            int code = info.getInt("code");
            String msg = info.getString("message");
            String error = "onError:" + msg + " -- " + code;
            LogUtil.e("SDKTestDemo", error);
            // -1 matches no card branch in handleResult, so an error only schedules the next
            // check.
            handleResult(-1, info);
            showSpendTime();
        }
    };

}
