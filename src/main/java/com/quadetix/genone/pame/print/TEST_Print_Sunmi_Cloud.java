/*
 * Prints the bill image to a Sunmi Bluetooth printer and can register that printer's details with
 * the server. Each time the activity resumes it reloads the preferences editor and calls
 * show_print_again. That method either opens the Bluetooth-settings popup activity when no device
 * is returned, or selects and connects to the first returned address. Its connect callback prints
 * the bitmap and offers reprint, close, or a custom button that calls add_device_print.
 * add_device_print posts the intent's printer details through Retrofit. On success it stores them
 * in shared preferences and the CRUD_txt home config, then restarts the task at PrinterBTActivity;
 * onDestroy disconnects the printer.
 */
package com.quadetix.genone.pame.print;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.quadetix.genone.pame.ApiInterface;
import com.quadetix.genone.pame.CRUD_txt;
import com.quadetix.genone.pame.PrinterBTActivity;
import com.quadetix.genone.pame.R;
import com.quadetix.genone.pame.Resolution;
import com.quadetix.genone.pame.RetrofitManager;
import com.sunmi.externalprinterlibrary.api.ConnectCallback;
import com.sunmi.externalprinterlibrary.api.PrinterException;
import com.sunmi.externalprinterlibrary.api.SunmiPrinter;
import com.sunmi.externalprinterlibrary.api.SunmiPrinterApi;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class TEST_Print_Sunmi_Cloud extends AppCompatActivity {

    /**
     * Log tag for every Log.d call in this activity.
     */
    String TAG = "TEST_Print_Sunmi_Cloud555";
    /**
     * Assigned in onResume, not onCreate; add_device_print writes through editor, so it relies on
     * at least one onResume having run before its response arrives.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    BluetoothAdapter mBluetoothAdapter;

    Button btnConnect;
    Button btnDisconnect;
    /**
     * Holds the bill to print; show_print_again casts its drawable to BitmapDrawable, so the image
     * set on it must be a bitmap and not null.
     */
    ImageView imageBill;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_print_sunmi_cloud);

        Resolution r = new Resolution();
        r.getWidth();
        r.getHeight();
        // A layout of 1 forces landscape and 0 forces portrait; any other value leaves the default
        // orientation untouched.
        int layout = r.get_layout(TEST_Print_Sunmi_Cloud.this);

        if (layout == 1) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (layout == 0) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Looked up here so that imageBill is ready before the first onResume reads its drawable.
        imageBill = findViewById(R.id.image_bill);
    }

    @Override
    protected void onResume() {
        prefs = PreferenceManager.getDefaultSharedPreferences(TEST_Print_Sunmi_Cloud.this);
        editor = prefs.edit();
        // Runs on every resume, so coming back from the Bluetooth settings screen starts a fresh
        // scan and connect attempt.
        show_print_again();
        super.onResume();
    }

    //Check BT Connection or Print Again
    private void show_print_again() {
        //Get bitmap from Imageview
        Bitmap mBitmap = ((BitmapDrawable) imageBill.getDrawable()).getBitmap();

        // Only the first returned address is used; any further entries are ignored.
        List<String> macList = SunmiPrinterApi.getInstance().findBleDevice(TEST_Print_Sunmi_Cloud.this);

        // An empty list skips all printer calls and opens the popup activity instead.
        if (macList.size() > 0) {
            Log.d(TAG, macList.get(0));
            try {
                // A failure here is only logged; connectPrinter below is still attempted with
                // whatever printer the library currently holds.
                SunmiPrinterApi.getInstance().setPrinter(SunmiPrinter.SunmiBlueToothPrinter, macList.get(0));
            } catch (PrinterException e1) {
                Log.d(TAG, "e1 = " + e1);
                e1.printStackTrace();
            }
            try {
                // Connection results arrive later through the callback methods, so this method
                // returns before anything prints.
                SunmiPrinterApi.getInstance().connectPrinter(TEST_Print_Sunmi_Cloud.this, new ConnectCallback() {

                    @Override
                    public void onFound() {
                        Log.d(TAG, "onFound");
                    }

                    @Override
                    public void onUnfound() {
                        Log.d(TAG, "onUnfound");
                        // Cancel closes the activity and confirm calls show_print_again again for
                        // a new scan; lines below block back-press and outside-touch dismissal so
                        // one of the two must be chosen.
                        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(TEST_Print_Sunmi_Cloud.this, SweetAlertDialog.NORMAL_TYPE)
                                .setTitleText("กรุณาตรวจสอบเครื่องพิมพ์?")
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
                                        show_print_again();
                                    }
                                });

                        sweetAlertDialog.setCanceledOnTouchOutside(false);
                        sweetAlertDialog.setCancelable(false);
                        sweetAlertDialog.show();
                    }

                    @Override
                    public void onConnect() {
                        Log.d(TAG, "onConnect");
                        try {
                            // printerInit is called before each printBitmap, and it is repeated on
                            // every reconnect because each reprint goes through a new connection.
                            SunmiPrinterApi.getInstance().printerInit();
                            SunmiPrinterApi.getInstance().printBitmap(mBitmap, 0);

                            // Extra button placed inside the dialog as its custom view; its click
                            // listener is attached after show (see below) and calls
                            // add_device_print while this dialog stays open.
                            Button mScanButton = new Button(TEST_Print_Sunmi_Cloud.this);
                            mScanButton.setText("ยืนยัน");
                            mScanButton.setTextSize(22);
                            mScanButton.setTextColor(ContextCompat.getColor(TEST_Print_Sunmi_Cloud.this,R.color.colorWhite));
                            mScanButton.setBackgroundColor(ContextCompat.getColor(TEST_Print_Sunmi_Cloud.this,R.color.colorOrange));

                            SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(TEST_Print_Sunmi_Cloud.this, SweetAlertDialog.NORMAL_TYPE)
                                    .setTitleText("เลือกเครื่องพิมพ์?")
                                    .setCancelText("ปิด")
                                    .setConfirmText("พิมพ์")
                                    .setCustomView(mScanButton)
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
                                            // Disconnecting first and then calling
                                            // show_print_again makes each print press run the
                                            // whole find, connect and print sequence again. If
                                            // disconnect throws, an error dialog appears and no
                                            // reprint starts.
                                            try {
                                                SunmiPrinterApi.getInstance().disconnectPrinter(TEST_Print_Sunmi_Cloud.this);
                                                show_print_again();
                                            } catch (PrinterException e) {
                                                Log.d(TAG, "e = " + e);
                                                new SweetAlertDialog(TEST_Print_Sunmi_Cloud.this, SweetAlertDialog.ERROR_TYPE)
                                                        .setTitleText("ข้อผิดพลาด")
                                                        .setContentText("" + e).show();
                                            }
                                        }
                                    });

                            sweetAlertDialog.setCanceledOnTouchOutside(false);
                            sweetAlertDialog.setCancelable(false);
                            sweetAlertDialog.show();

                            mScanButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    add_device_print();
                                }
                            });
                        } catch (Exception e1) {
                            Log.d(TAG, "e1 " + e1);
                        }
                    }

                    @Override
                    public void onDisconnect() {
                        Log.d(TAG, "onDisconnect");
                    }
                });
            } catch (PrinterException e2) {
                Log.d(TAG, "e2 = " + e2);
                e2.printStackTrace();
            }
        } else {
            // Opened on top of this activity, which stays in the back stack and runs
            // show_print_again again when it resumes.
            Intent intent = new Intent(TEST_Print_Sunmi_Cloud.this, TEST_Print_Sunmi_Cloud_POPUP_BT_SETTING.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            Log.d(TAG, "macList.size() = " + macList.size());
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // Catches any Exception so that super.onDestroy is always reached.
            SunmiPrinterApi.getInstance().disconnectPrinter(TEST_Print_Sunmi_Cloud.this);
        } catch (Exception e3) {
            Log.d(TAG, "e3 = " + e3);
        }
        super.onDestroy();
    }

    //Add / Change Device for Server Printer
    private void add_device_print() {
        // All six values come from the launching intent's extras; a missing extra is read as null
        // and passed to the API call as null.
        String brand_name = getIntent().getStringExtra("brand_name");
        String model = getIntent().getStringExtra("model");
        String device_mac = getIntent().getStringExtra("device_mac");
        String printer_mac = getIntent().getStringExtra("printer_mac");
        String brand_name_show = getIntent().getStringExtra("brand_name_show");
        String model_show = getIntent().getStringExtra("model_show");

        // Non-cancelable progress dialog; onResponse and onFailure both dismiss it before showing
        // anything else.
        SweetAlertDialog pDialog = new SweetAlertDialog(TEST_Print_Sunmi_Cloud.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("กำลังบันทึก...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();

        RetrofitManager retrofitManager = new RetrofitManager(TEST_Print_Sunmi_Cloud.this);

        Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface api = retrofit.create(ApiInterface.class);
        // The response type is a raw String, so the body is parsed into JSON by hand below.
        Call<String> call = api.add_device_print(brand_name, model, device_mac, printer_mac, brand_name_show, model_show);

        // Asynchronous; Retrofit on Android delivers these callbacks on the main thread, which
        // lets them show dialogs and start activities directly.
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                pDialog.dismiss();

                // For a non-2xx status, the progress dialog closes and the server error is shown.
                if (response.isSuccessful()) {
                    // A 2xx status with a null body shows the "response is empty" error.
                    if (response.body() != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            Log.d(TAG, "" + jsonObject);

                            // Only the string "1" counts as success; any other value shows the
                            // server's "text" field. A missing "success" or "text" key throws
                            // JSONException, which is handled by the catch below.
                            if (jsonObject.get("success").equals("1")) {

                                // commit writes synchronously, so the new printer values are
                                // stored before navigation starts.
                                editor.putString("printer_mac", printer_mac);
                                editor.putString("printer_brand", brand_name);
                                editor.putString("model", model);
                                editor.commit();

                                CRUD_txt c = new CRUD_txt(TEST_Print_Sunmi_Cloud.this);
                                String config = c.read_home();
                                // If read_home returns "error" or "not_found", the preferences are
                                // still saved, but the config is left unchanged and this screen
                                // stays open without any message.
                                if (!config.equals("error") && !config.equals("not_found")) {
                                    try {
                                        // Existing config fields are kept; only the five printer
                                        // keys are added or overwritten, and then the whole object
                                        // is written back.
                                        JSONObject jsonObject_txt = new JSONObject(config);
                                        jsonObject_txt.put("printer_brand", brand_name);
                                        jsonObject_txt.put("printer_mac", printer_mac);
                                        jsonObject_txt.put("model", model);
                                        jsonObject_txt.put("brand_name_show", brand_name_show);
                                        jsonObject_txt.put("model_show", model_show);
                                        create_txt("" + jsonObject_txt);

                                    } catch (Exception e) {
                                        Log.d(TAG, "" + e);
                                    }

                                    // Starts PrinterBTActivity in a cleared task and finishes this
                                    // one, so back does not return to this print screen.
                                    Intent intent = new Intent(TEST_Print_Sunmi_Cloud.this, PrinterBTActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                    finish();
                                }

                            } else {
                                SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(TEST_Print_Sunmi_Cloud.this, SweetAlertDialog.ERROR_TYPE);
                                sweetAlertDialog.setTitleText("ข้อผิดพลาด")
                                        .setContentText("" + jsonObject.get("text")).show();
                                sweetAlertDialog.setCanceledOnTouchOutside(false);
                                sweetAlertDialog.setCancelable(false);
                                sweetAlertDialog.show();
                            }

                        } catch (JSONException e) {
                            SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(TEST_Print_Sunmi_Cloud.this, SweetAlertDialog.ERROR_TYPE);
                            sweetAlertDialog.setTitleText("ข้อผิดพลาด")
                                    .setContentText("" + e).show();
                            sweetAlertDialog.setCanceledOnTouchOutside(false);
                            sweetAlertDialog.setCancelable(false);
                            sweetAlertDialog.show();
                        }
                    } else {
                        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(TEST_Print_Sunmi_Cloud.this, SweetAlertDialog.ERROR_TYPE);
                        sweetAlertDialog.setTitleText("ข้อผิดพลาด")
                                .setContentText("response is empty").show();
                        sweetAlertDialog.setCanceledOnTouchOutside(false);
                        sweetAlertDialog.setCancelable(false);
                        sweetAlertDialog.show();
                    }
                } else {
                    SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(TEST_Print_Sunmi_Cloud.this, SweetAlertDialog.ERROR_TYPE);
                    sweetAlertDialog.setTitleText("ข้อผิดพลาด")
                            .setContentText("เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code()).show();
                    sweetAlertDialog.setCanceledOnTouchOutside(false);
                    sweetAlertDialog.setCancelable(false);
                    sweetAlertDialog.show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                pDialog.dismiss();

                SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(TEST_Print_Sunmi_Cloud.this, SweetAlertDialog.ERROR_TYPE);
                sweetAlertDialog.setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection").show();
                sweetAlertDialog.setCanceledOnTouchOutside(false);
                sweetAlertDialog.setCancelable(false);
                sweetAlertDialog.show();

            }
        });

    }

    //creat txt data
    private void create_txt(String json) {
        CRUD_txt c = new CRUD_txt(TEST_Print_Sunmi_Cloud.this);
        c.create_file_home(json);
    }

}
