/*
 * Finds an attached USB printer, connects to it through WorkService's worker thread, and prints
 * the bitmap shown in image_bill; a button inside the printer dialog can also register the printer
 * with the server. Each onResume clears the stored print_count, runs InitWorkService to install IO
 * callbacks and register a fresh MHandler, and shows the printer dialog. MHandler ties the steps
 * together: MSG_ALLTHREAD_READY triggers probe, which requests USB permission or connects, and
 * each successful connect result raises print_count, so only the first success after a reset
 * prints. The static mHandler is shared by the activity, the IO callbacks and WorkService, and
 * onDestroy unregisters it.
 */
package com.quadetix.genone.pame;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.quadetix.genone.pame.myprinter.Global;
import com.quadetix.genone.pame.myprinter.WorkService;
import com.lvrenyang.io.IOCallBack;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class Print_USB extends AppCompatActivity {
    String TAG = "TEST_Print_USB_Xprinter";
    /**
     * Static so the IOCallBack installed in WorkService.cb reads whichever handler is current when
     * the port opens or closes; each InitWorkService run replaces it.
     */
    private static Handler mHandler = null;
    /**
     * prefs and editor are assigned in onResume; MHandler and add_device_print use them, so they
     * rely on onResume having run first.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    ImageView imageBill;
    public Boolean isRequestPermission = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_print_xprinter);
        // Only the orientation depends on get_layout here: 1 locks landscape, 0 portrait, and the
        // same layout is used either way.
        Resolution dm = new Resolution();
        int width = dm.getWidth();
        int height = dm.getHeight();
        int int_resolution = dm.get_layout(this);
        if (int_resolution == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        } else if (int_resolution == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        }

        imageBill = (ImageView) findViewById(R.id.image_bill);
    }


    @Override
    protected void onResume() {
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();
        // Removing print_count makes the next successful connect count as 1 and print; commit
        // writes synchronously, so the handler never reads a stale count.
        editor.remove("print_count").commit();
        // InitWorkService finishes asynchronously, so show_print_again runs before the new handler
        // is registered; its dialog waits for a button press, by which time the handler is
        // normally in place.
        new InitWorkService(this).execute();
        show_print_again();
        super.onResume();
    }

    /**
     * Scans attached USB devices for a printer and, if one is found, shows a dialog whose Print
     * button requests permission or connects, whose Close button ends the activity, and whose
     * custom button registers the printer with the server.
     */
    private void show_print_again() {

        UsbManager mUsbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> usbDevices = mUsbManager.getDeviceList();
        Collection<UsbDevice> deviceValues = usbDevices.values();

        UsbDevice[] usbs = deviceValues.toArray(new UsbDevice[0]);
        UsbDevice device = null;
        for (int i = 0; i < usbs.length; i++) {

        }
        // Matching is case-insensitive on the product name containing "print" or "gp-58". Devices
        // with no product name are skipped, and with several matches the last one in the map's
        // iteration order wins.
        for (int i = 0; i < usbs.length; i++) {
            if (usbs[i].getProductName() != null) {
                String product_name = usbs[i].getProductName().toLowerCase();
                if (product_name.contains("print") || product_name.contains("gp-58")) {
                    device = usbs[i];
                }

            }
        }

        if (device != null) {


            // This button is placed inside the dialog as its custom view; its click handler, set
            // after show, calls add_device_print.
            Button button = new Button(Print_USB.this);
            button.setText("ยืนยัน");
            button.setTextSize(22);
            button.setTextColor(ContextCompat.getColor(Print_USB.this, R.color.colorWhite));
            button.setBackgroundColor(ContextCompat.getColor(Print_USB.this, R.color.colorOrange));

            // Copied into an effectively final local so the anonymous confirm listener can use it.
            UsbDevice finalDevice = device;
            SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(Print_USB.this, SweetAlertDialog.NORMAL_TYPE)
                    .setTitleText("เลือกเครื่องพิมพ์?")
                    .setCancelText("ปิด")
                    .setConfirmText("พิมพ์")
                    .setCustomView(button)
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
                            // The confirm path dismisses this dialog, shows a fresh one through
                            // show_print_again, and clears print_count again so that the connect
                            // result it causes prints once.
                            sDialog.dismiss();
                            show_print_again();
                            editor.remove("print_count").commit();
                            // The broadcast action is the app's package name. When permission is
                            // missing, this branch only asks for it and does not connect; the
                            // connect happens on a later Print press or probe run, once
                            // hasPermission is true.
                            PendingIntent mPermissionIntent = PendingIntent.getBroadcast(Print_USB.this, 0, new Intent(getApplicationInfo().packageName), 0);
                            if (!mUsbManager.hasPermission(finalDevice)) {
                                mUsbManager.requestPermission(finalDevice, mPermissionIntent);
                            } else {
                                Log.d(TAG, "WorkService " + WorkService.workThread);
                                // The outcome comes back to MHandler as
                                // MSG_WORKTHREAD_SEND_CONNECTUSBRESULT, where arg1 equal to 1
                                // means success.
                                WorkService.workThread.connectUsb(mUsbManager, finalDevice);
                            }


                        }
                    });
            // Neither an outside touch nor back closes the dialog, so the user has to pick one of
            // its buttons.
            sweetAlertDialog.setCanceledOnTouchOutside(false);
            sweetAlertDialog.setCancelable(false);
            sweetAlertDialog.show();

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    add_device_print();
                }
            });
        } else {
            Toast.makeText(this, "ไม่พบ USB Printer", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads six string extras from the launching intent, null for any extra that is absent, and
     * sends them to the add_device_print endpoint. On success it saves the printer fields to
     * preferences and to the home file, then opens PrinterBTActivity.
     */
    private void add_device_print() {
        String brand_name = getIntent().getStringExtra("brand_name");
        String model = getIntent().getStringExtra("model");
        String device_mac = getIntent().getStringExtra("device_mac");
        String printer_mac = getIntent().getStringExtra("printer_mac");
        String brand_name_show = getIntent().getStringExtra("brand_name_show");
        String model_show = getIntent().getStringExtra("model_show");


        // The progress dialog cannot be cancelled and is dismissed first in both onResponse and
        // onFailure, so it never stays open after the call ends.
        SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("กำลังบันทึก...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();

        RetrofitManager retrofitManager = new RetrofitManager(this);
        Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface api = retrofit.create(ApiInterface.class);
        Call<String> call = api.add_device_print(brand_name,model,device_mac,printer_mac,brand_name_show,model_show);
        // enqueue returns at once; Retrofit delivers the callbacks on the Android main thread,
        // which is why they can touch dialogs directly.
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                pDialog.dismiss();
                // For a non-successful HTTP status, the progress dialog closes and the server error
                // is shown.
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            Log.d(TAG, "" + jsonObject);

                            // The value is compared with the string "1": a JSON number 1 parses as
                            // an Integer, is not equal, and takes the error branch. A missing
                            // "success" key throws JSONException, which the catch below turns into
                            // an error dialog.
                            if (jsonObject.get("success").equals("1")) {

                                // Preferences are updated before the home file, so they hold the
                                // new printer even when the file step is skipped.
                                editor.putString("printer_mac", printer_mac);
                                editor.putString("printer_brand", brand_name);
                                editor.putString("model", model);
                                editor.commit();

                                CRUD_txt c = new CRUD_txt(Print_USB.this);
                                String data = c.read_home();
                                // When read_home returns "error" or "not_found", nothing further
                                // happens: the file is not written and the screen stays put, with
                                // the progress dialog already gone.
                                if (data.equals("error") || data.equals("not_found")) {

                                } else {
                                    try {

                                        // Merges the printer fields into the existing home JSON
                                        // and rewrites it through create_txt. A parse or write
                                        // failure is only logged, and navigation below still
                                        // happens.
                                        JSONObject jsonObject_txt = new JSONObject(data);

                                        jsonObject_txt.put("printer_brand", brand_name);
                                        jsonObject_txt.put("printer_mac", printer_mac);
                                        jsonObject_txt.put("model", model);
                                        jsonObject_txt.put("brand_name_show", brand_name_show);
                                        jsonObject_txt.put("model_show", model_show);

                                        create_txt("" + jsonObject_txt);


                                    } catch (Exception e) {
                                        Log.d(TAG, "" + e);
                                    }

                                    Intent intent = new Intent(Print_USB.this, PrinterBTActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    // As elsewhere, setFlags drops the CLEAR_TOP added just
                                    // before, leaving PrinterBTActivity alone in a new task.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                    finish();

                                }

                            } else {


                                SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(Print_USB.this, SweetAlertDialog.ERROR_TYPE);
                                // The message comes from the response's "text" key; if that key is
                                // missing, get throws JSONException and the catch below shows the
                                // exception instead.
                                sweetAlertDialog.setTitleText("ข้อผิดพลาด")
                                        .setContentText("" + jsonObject.get("text"))
                                        .show();
                                sweetAlertDialog.setCanceledOnTouchOutside(false);
                                sweetAlertDialog.setCancelable(false);
                                sweetAlertDialog.show();


                            }


                        } catch (JSONException e) {


                            SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(Print_USB.this, SweetAlertDialog.ERROR_TYPE);
                            sweetAlertDialog.setTitleText("ข้อผิดพลาด")
                                    .setContentText("" + e)
                                    .show();
                            sweetAlertDialog.setCanceledOnTouchOutside(false);
                            sweetAlertDialog.setCancelable(false);
                            sweetAlertDialog.show();

                        }

                    } else {

                        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(Print_USB.this, SweetAlertDialog.ERROR_TYPE);
                        sweetAlertDialog.setTitleText("ข้อผิดพลาด")
                                .setContentText("response is empty")
                                .show();
                        sweetAlertDialog.setCanceledOnTouchOutside(false);
                        sweetAlertDialog.setCancelable(false);
                        sweetAlertDialog.show();

                    }
                } else {
                    SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(Print_USB.this, SweetAlertDialog.ERROR_TYPE);
                    sweetAlertDialog.setTitleText("ข้อผิดพลาด")
                            .setContentText("เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code())
                            .show();
                    sweetAlertDialog.setCanceledOnTouchOutside(false);
                    sweetAlertDialog.setCancelable(false);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                pDialog.dismiss();

                SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(Print_USB.this, SweetAlertDialog.ERROR_TYPE);
                sweetAlertDialog.setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .show();
                sweetAlertDialog.setCanceledOnTouchOutside(false);
                sweetAlertDialog.setCancelable(false);
                sweetAlertDialog.show();

            }
        });

    }


    /**
     * Passes the JSON string to CRUD_txt.create_file_home, which stores it in the file that
     * read_home reads.
     */
    private void create_txt(String data) {
        CRUD_txt c = new CRUD_txt(this);
        c.create_file_home(data);

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the handler stops WorkService from posting to this activity. Nulling the static
        // field makes the IO callbacks skip sending until a new handler is registered.
        if (mHandler != null) {
            WorkService.delHandler(mHandler);
            mHandler = null;
        }
    }


    /**
     * Same scan as show_print_again, without a dialog. It requests permission or connects directly
     * and runs when the handler gets MSG_ALLTHREAD_READY.
     */
    private void probe() {
        Log.d(TAG, "probe");
        UsbManager mUsbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> usbDevices = mUsbManager.getDeviceList();
        Collection<UsbDevice> deviceValues = usbDevices.values();

        UsbDevice[] usbs = deviceValues.toArray(new UsbDevice[0]);
        UsbDevice device = null;
        for (int i = 0; i < usbs.length; i++) {

        }
        for (int i = 0; i < usbs.length; i++) {
            if (usbs[i].getProductName() != null) {
                String product_name = usbs[i].getProductName().toLowerCase();
                if (product_name.contains("print") || product_name.contains("gp-58")) {
                    device = usbs[i];
                }

            }
        }

        if (device != null) {
            // Unlike the dialog's Print button, this path leaves print_count alone, so a connect
            // started here prints only while the count is still 0, as it is right after onResume.
            PendingIntent mPermissionIntent = PendingIntent.getBroadcast(this, 0, new Intent(getApplicationInfo().packageName), 0);
            if (!mUsbManager.hasPermission(device)) {
                mUsbManager.requestPermission(device, mPermissionIntent);
            } else {
                Log.d(TAG, "WorkService " + WorkService.workThread);
                WorkService.workThread.connectUsb(mUsbManager, device);
            }
        } else {
            Toast.makeText(this, "ไม่พบ USB Printer", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Holds the activity through a WeakReference so queued messages do not keep a destroyed
     * activity alive; a message arriving after it is collected is dropped.
     */
    static class MHandler extends Handler {

        String TAG = "TEST_Print_USB_Xprinter";
        WeakReference<Print_USB> mActivity;

        MHandler(Print_USB activity) {
            mActivity = new WeakReference<Print_USB>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            Print_USB theActivity = mActivity.get();
            if (theActivity == null) {
                return;
            }
            switch (msg.what) {
                // USB connect result
                case Global.MSG_WORKTHREAD_SEND_CONNECTUSBRESULT:
                    // The count is read from the shared preferences that onResume and the Print
                    // button reset.
                    int print_count = theActivity.prefs.getInt("print_count", 0);
                    Log.d("PrintTest", "MSG_WORKTHREAD_SEND_CONNECTUSBRESULT");
                    int result = msg.arg1;
                    Toast.makeText(theActivity, (1 == result) ? Global.toast_success : Global.toast_fail, Toast.LENGTH_SHORT).show();
                    Log.v(TAG, "Connect Result: " + result);
                    if (1 == result) {
                        print_count++;
                        theActivity.editor.putInt("print_count", print_count).commit();
                        Log.d(TAG, "print_count " + print_count);
                        // Right after a reset, the first success takes the count from 0 to 1 and
                        // prints; a second success makes it 2 and prints nothing until the count
                        // is cleared again.
                        if (print_count == 1) {
                            PrintTest(theActivity, "MSG_WORKTHREAD_SEND_CONNECTUSBRESULT");
                        }
                    }
                    break;


                // all threads ready
                case Global.MSG_ALLTHREAD_READY:
                    Log.d(TAG, "MSG_ALLTHREAD_READY");

                    // probe repeats the device scan without a dialog, so a ready worker thread
                    // connects, or asks for permission, automatically.
                    theActivity.probe();
                    break;
                default:
                    break;
            }
        }

        /**
         * Sends the image_bill bitmap with command CMD_POS_PRINTPICTURE, and only while workThread is connected.
         * The drawable must be a BitmapDrawable for the cast.
         */
        void PrintTest(Print_USB theActivity, String type) {

            // Looked up through the activity passed in, because this static class cannot reach the
            // imageBill field.
            ImageView imageBill = theActivity.findViewById(R.id.image_bill);
            //Get Bitmap From your Image View
            Bitmap mBitmap = ((BitmapDrawable) imageBill.getDrawable()).getBitmap();

            // Sent as intpara1 in the command bundle, with intpara2 set to 0 and the bitmap under
            // parce1.
            int nPaperWidth = 384;

            if (mBitmap != null) {
                // When the worker thread is not connected, nothing is sent and no message is
                // shown.
                if (WorkService.workThread.isConnected()) {
                    Log.d(TAG, "print WorkService.workThread.isConnected, " + type);
                    Bundle data = new Bundle();
                    data.putParcelable("parce1", mBitmap);
                    data.putInt("intpara1", nPaperWidth);
                    data.putInt("intpara2", 0);
                    // print picture command
                    WorkService.workThread.handleCmd(Global.CMD_POS_PRINTPICTURE, data);
                }
            }
        }
    }

    /**
     * Installs the IO callbacks in the background, then registers the handler on the main thread.
     * It either starts WorkService or, if it is already running, posts MSG_ALLTHREAD_READY so probe runs.
     */
    private class InitWorkService extends AsyncTask<String, String, String> {
        /**
         * Used only for the toast in onPreExecute; the other steps use the outer Print_USB.this.
         */
        private Print_USB activity;

        public InitWorkService(Print_USB activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            Toast.makeText(activity, "onPreExecute", Toast.LENGTH_SHORT).show();
            Log.d(TAG, "onPreExecute");
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            try {
                // The callbacks read the static mHandler each time they fire, so open and close
                // events go to whichever handler is current then, not the one present at install
                // time.
                WorkService.cb = new IOCallBack() {
                    @Override
                    public void OnOpen() {
                        Log.d(TAG, "InitWorkService OnOpen");
                        if (null != mHandler) {
                            Message msg = mHandler.obtainMessage(100034);
                            mHandler.sendMessage(msg);
                        }
                    }

                    @Override
                    public void OnClose() {
                        Log.d(TAG, "InitWorkService OnClose");
                        if (null != mHandler) {
                            Message msg = mHandler.obtainMessage(100035);
                            mHandler.sendMessage(msg);
                        }
                    }
                };
            } catch (Exception e) {
                Toast.makeText(Print_USB.this, "" + e, Toast.LENGTH_LONG).show();
                Log.d(TAG, "error " + e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            Log.d(TAG, "InitWorkService onPostExecute");
            try {
                Log.d(TAG, "InitWorkService onPostExecute try");
                // Removing the old handler first keeps WorkService from holding two handlers of
                // this activity when onResume runs again.
                if (mHandler != null) {
                    WorkService.delHandler(mHandler);
                }
                // The new handler points at this activity instance and replaces the static field
                // that the IO callbacks and onDestroy use.
                mHandler = new MHandler(Print_USB.this);
                WorkService.addHandler(mHandler);

                if (null == WorkService.workThread) {
                    Log.d(TAG, "InitWorkService onPostExecute null == WorkService.workThread");
                    try {
                        Intent intent = new Intent(Print_USB.this, WorkService.class);
                        startService(intent);
                        Log.d(TAG, "WorkService class");
                    } catch (Exception e) {
                        Log.d(TAG, "error " + e);
                    }
                } else {
                    Log.d(TAG, "InitWorkService onPostExecute null != WorkService.workThread");
                    // Because the worker thread already exists, the ready message is posted here
                    // so probe runs without waiting for the service.
                    Message msg = mHandler.obtainMessage(Global.MSG_ALLTHREAD_READY);
                    Log.d(TAG, "msg " + msg);
                    boolean result = mHandler.sendMessage(msg);
                    Log.d(TAG, "result " + result);
                }
            } catch (Exception e) {
                Log.d(TAG, "error " + e);
            }
        }
    }

}
