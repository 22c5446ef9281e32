/*
 * Finds an attached USB printer, connects to it through the shared WorkService worker, prints the
 * bill image once per session and can register the printer with the server. onResume clears the
 * "print_count" preference, starts InitWorkService and shows the printer dialog. InitWorkService
 * installs the IO callback and registers a fresh MHandler with WorkService; if the work thread
 * already exists it posts MSG_ALLTHREAD_READY, which makes the handler call probe() to request USB
 * permission or connect. Connect results come back to MHandler, which prints the bitmap only when
 * the stored count first reaches 1. The dialog's custom button calls add_device_print, which posts
 * the launch intent's extras to the server and, on success, saves the printer into preferences and
 * the home config before opening PrinterBTActivity.
 */
package com.quadetix.genone.pame.print;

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

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.quadetix.genone.pame.ApiInterface;
import com.quadetix.genone.pame.CRUD_txt;
import com.quadetix.genone.pame.PrinterBTActivity;
import com.quadetix.genone.pame.R;
import com.quadetix.genone.pame.Resolution;
import com.quadetix.genone.pame.RetrofitManager;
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

public class TEST_Print_USB_Xprinter  extends AppCompatActivity {

    /**
     * Source of the printed bitmap; PrintTest looks the view up again by id instead of reading
     * this field.
     */
    ImageView imageBill;
    /**
     * Static so the IO callback, InitWorkService and onDestroy all reach the handler currently
     * registered with WorkService; it is replaced on each resume and cleared on destroy.
     */
    private static Handler mHandler = null;
    private SweetAlertDialog printDialog;
    /**
     * Assigned only in onResume, so they are null until the first resume; add_device_print and
     * onDestroy use them.
     */
    SharedPreferences prefs ;
    SharedPreferences.Editor editor ;

    public Boolean isRequestPermission = false;
    String TAG = "TEST_Print_USB_Xprinter";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.test_print_xprinter);

        // get_layout picks the orientation: 1 forces landscape, 0 forces portrait, and any other
        // value leaves it unchanged.
        Resolution r = new Resolution();
        int width = r.getWidth();
        int hight = r.getHeight();
        int layout = r.get_layout(this);
        if(layout == 1){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }else  if(layout == 0){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }



        imageBill = findViewById(R.id.image_bill);

    }


    @Override
    protected void onResume() {
        // Removing "print_count" on each resume lets the next successful USB connect count from 0
        // and print again.
        prefs = PreferenceManager.getDefaultSharedPreferences(TEST_Print_USB_Xprinter.this);
        editor = prefs.edit();
        editor.remove("print_count").commit();
        new InitWorkService(TEST_Print_USB_Xprinter.this).execute();

        // Only builds a new dialog when none is showing, so repeated resumes do not stack dialogs.
        if (printDialog == null || !printDialog.isShowing()) {
            show_print_again();
        }
        super.onResume();
    }
    /**
     * Picks a printer from the attached USB devices and shows a non-cancelable chooser dialog, or
     * the not-found dialog when none matches; either dialog can finish the activity.
     */
    private void show_print_again(){
        UsbManager mUsbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> usbDevices = mUsbManager.getDeviceList();
        Collection<UsbDevice> ite = usbDevices.values();
        UsbDevice[] usbs = ite.toArray(new UsbDevice[0]);
        UsbDevice device = null;
        Log.d(TAG, "usbs.length = " + usbs.length);
        for(int i = 0; i < usbs.length; i++){
            Log.d(TAG, "getVendorId " + i + " : " + usbs[i].getVendorId());
            Log.d(TAG, "getProductName " + i + " : " + usbs[i].getProductName());
            Log.d(TAG, "getDeviceName " + i + " : " + usbs[i].getDeviceName());
            Log.d(TAG, "getManufacturerName " + i + " : " + usbs[i].getManufacturerName());
        }
        // the last device whose product name looks like a printer is used
        for(int i = 0; i < usbs.length; i++){
            // Devices without a product name are skipped because toLowerCase would throw on null.
            if(usbs[i].getProductName() == null){
            }else{
                String product_name = usbs[i].getProductName().toLowerCase();
                if(product_name.contains("print") || product_name.contains("gp-58")){
                    device = usbs[i];
                }
            }

        }
        if(device != null){
            // Custom body button; its click listener is attached after the dialog is shown and
            // runs add_device_print.
            Button button = new Button(this);
            button.setText("ยืนยัน");
            button.setTextSize(22);
            button.setTextColor(ContextCompat.getColor(this,R.color.colorWhite));
            button.setBackgroundColor(ContextCompat.getColor(this, R.color.colorOrange));

            // Effectively-final copy so the anonymous confirm listener can capture the chosen
            // device.
            UsbDevice finalDevice = device;
            SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE)
                    .setTitleText("เลือกเครื่องพิมพ์?")
                    .setCancelText("ปิด")
                    .setConfirmText("พิมพ์")
                    .setCustomView(button)
                    .showCancelButton(true)
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog  sDialog) {
                            sDialog.dismiss();
                            finish();
                        }
                    })
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog  sDialog) {
                            // Dismisses this dialog, then show_print_again opens a fresh one,
                            // which also replaces printDialog; the count reset makes the next
                            // successful connect print.
                            sDialog.dismiss();
                            show_print_again();
                            editor.remove("print_count").commit();

                            // The broadcast's action is the package name; request code 0 and flags
                            // 0.
                            PendingIntent mPermissionIntent = PendingIntent.getBroadcast(TEST_Print_USB_Xprinter.this, 0, new Intent(TEST_Print_USB_Xprinter.this.getApplicationInfo().packageName), 0);
                            // Without permission the click only requests it and no connection is
                            // made here; with permission the work thread connects and its result
                            // arrives in MHandler.
                            if(!mUsbManager.hasPermission(finalDevice)){
                                mUsbManager.requestPermission(finalDevice, mPermissionIntent);
                            }else{
                                Log.d(TAG, "WorkService " + WorkService.workThread);

                                WorkService.workThread.connectUsb(mUsbManager, finalDevice);

                            }

                        }
                    });
            // The dialog can be left only through its buttons, not by touching outside or pressing
            // back.
            sweetAlertDialog.setCanceledOnTouchOutside(false);
            sweetAlertDialog.setCancelable(false);
            sweetAlertDialog.show();
            // Kept so onResume can tell whether a dialog is already showing.
            printDialog = sweetAlertDialog;
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TEST_Print_USB_Xprinter.this.add_device_print();
                }
            });

        }
        else{
            not_found_printer_usb();
        }
    }
    /**
     * Reads six string extras from the launching intent, any of which may be null, and sends them
     * to the server while a non-cancelable progress dialog is shown. Retrofit on Android delivers
     * the callback on the main thread, so the dialogs and preference writes below run on the UI
     * thread.
     */
    private void add_device_print() {
        String brand_name = getIntent().getStringExtra("brand_name");
        String model = getIntent().getStringExtra("model");
        String device_mac = getIntent().getStringExtra("device_mac");
        String printer_mac = getIntent().getStringExtra("printer_mac");
        String brand_name_show = getIntent().getStringExtra("brand_name_show");
        String model_show = getIntent().getStringExtra("model_show");

        final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("กำลังบันทึก...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();
        RetrofitManager retrofitManager = new RetrofitManager(this);
        final Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface api = retrofit.create(ApiInterface.class);
        Call<String> call = api.add_device_print(brand_name, model,device_mac,printer_mac,brand_name_show,model_show);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                pDialog.dismiss();
                // Each failure path ends in an error dialog: a non-2xx status with its code, an
                // empty body, unparsable JSON, or a "success" value other than "1" with the
                // server's "text".
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            Log.d(TAG,""+jsonObject);

                            // Only the string "1" passes: {"success":"1"} continues, while
                            // {"success":1} gives an Integer that is not equal and falls to the
                            // error branch; a missing key throws JSONException into the catch
                            // below.
                            if(jsonObject.get("success").equals("1")){
                                // The printer is stored in preferences whenever the server accepts
                                // it, even if the home config below is missing.
                                editor.putString("printer_mac", printer_mac);
                                editor.putString("printer_brand", brand_name);
                                editor.putString("model", model);
                                editor.commit();
                                CRUD_txt c = new CRUD_txt(TEST_Print_USB_Xprinter.this);
                                String config = c.read_home();
                                // read_home returns "error" or "not_found" when there is no usable
                                // config; in that case nothing more happens and the activity stays
                                // open.
                                if(config.equals("error") || config.equals("not_found")){
                                }else{
                                    // Merges the five printer fields into the existing config and
                                    // rewrites it; a parse failure is only logged, and navigation
                                    // still proceeds.
                                    try{
                                        JSONObject jsonObject_txt = new JSONObject(config);
                                        jsonObject_txt.put("printer_brand", brand_name);
                                        jsonObject_txt.put("printer_mac", printer_mac);
                                        jsonObject_txt.put("model", model);
                                        jsonObject_txt.put("brand_name_show", brand_name_show);
                                        jsonObject_txt.put("model_show", model_show);

                                        create_txt(""+jsonObject_txt);

                                    }catch (Exception e){
                                        Log.d(TAG, ""+e);
                                    }


                                    final Intent intent;
                                    intent = new Intent(TEST_Print_USB_Xprinter.this, PrinterBTActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    // setFlags replaces the CLEAR_TOP flag added above, so the
                                    // final flags are NEW_TASK and CLEAR_TASK, making
                                    // PrinterBTActivity the root of a new task.
                                    intent.setFlags(
                                            Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                    // Finishing after the transition call keeps this activity out
                                    // of the back stack.
                                    finish();
                                }
                            }else{
                                SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(TEST_Print_USB_Xprinter.this, SweetAlertDialog.ERROR_TYPE);
                                sweetAlertDialog.setTitleText("ข้อผิดพลาด")
                                        .setContentText(""+jsonObject.get("text"))
                                        .show();
                                sweetAlertDialog.setCanceledOnTouchOutside(false);
                                sweetAlertDialog.setCancelable(false);
                                sweetAlertDialog.show();
                            }


                        } catch (JSONException e) {
                            SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(TEST_Print_USB_Xprinter.this, SweetAlertDialog.ERROR_TYPE);
                            sweetAlertDialog.setTitleText("ข้อผิดพลาด")
                                    .setContentText(""+e)
                                    .show();
                            sweetAlertDialog.setCanceledOnTouchOutside(false);
                            sweetAlertDialog.setCancelable(false);
                            sweetAlertDialog.show();
                        }
                    } else {
                        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(TEST_Print_USB_Xprinter.this, SweetAlertDialog.ERROR_TYPE);
                        sweetAlertDialog.setTitleText("ข้อผิดพลาด")
                                .setContentText("response is empty")
                                .show();
                        sweetAlertDialog.setCanceledOnTouchOutside(false);
                        sweetAlertDialog.setCancelable(false);
                        sweetAlertDialog.show();



                    }
                } else {
                    SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(TEST_Print_USB_Xprinter.this, SweetAlertDialog.ERROR_TYPE);
                    sweetAlertDialog.setTitleText("ข้อผิดพลาด")
                            .setContentText("เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code())
                            .show();
                    sweetAlertDialog.setCanceledOnTouchOutside(false);
                    sweetAlertDialog.setCancelable(false);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Reached when no HTTP response arrived at all.
                pDialog.dismiss();
                SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(TEST_Print_USB_Xprinter.this, SweetAlertDialog.ERROR_TYPE);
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
     * Overwrites the home config file with the given JSON text via CRUD_txt.
     */
    private void create_txt(String json) {
        CRUD_txt c = new CRUD_txt(this);
        c.create_file_home(json);
    }

    /**
     * Holds the activity weakly so queued WorkService messages do not keep a destroyed activity
     * alive; once it has been collected, messages are ignored.
     */
    static class MHandler extends Handler {

        WeakReference<TEST_Print_USB_Xprinter> mActivity;
        /**
         * Reassigned on every connect-result message from the activity's default preferences.
         */
        SharedPreferences prefs ;
        SharedPreferences.Editor editor ;

        String TAG = "TEST_Print_USB_Xprinter";


        MHandler(TEST_Print_USB_Xprinter activity) {
            mActivity = new WeakReference<TEST_Print_USB_Xprinter>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            TEST_Print_USB_Xprinter theActivity = mActivity.get();
            if (theActivity == null) {
                return;
            }

            switch (msg.what) {
                // MSG_ALLTHREAD_READY
                case Global.MSG_ALLTHREAD_READY:
                    Log.d(TAG,"MSG_ALLTHREAD_READY");
                    theActivity.probe();
                    break;
                // MSG_WORKTHREAD_SEND_CONNECTUSBRESULT
                case Global.MSG_WORKTHREAD_SEND_CONNECTUSBRESULT:
                    prefs = PreferenceManager.getDefaultSharedPreferences(theActivity);
                    editor = prefs.edit();
                    // Defaults to 0 when the key was removed by onResume, the confirm button or
                    // onDestroy.
                    int print_count = prefs.getInt("print_count",0);

                    Log.d("PrintTest", "MSG_WORKTHREAD_SEND_CONNECTUSBRESULT");
                    {
                        int result = msg.arg1;
                        Log.v(TAG, "Connect Result: " + result);
                        // arg1 of 1 is the success value checked here; any other result is only
                        // logged.
                        if (1 == result) {

                            // print only on the first successful connection
                            print_count++;
                            editor.putInt("print_count",print_count).commit();
                            Log.d(TAG, "print_count "+print_count);
                            if(print_count == 1){
                                PrintTest (theActivity, "MSG_WORKTHREAD_SEND_CONNECTUSBRESULT");
                            }
                        }

                    }
                    break;

                default:
                    break;
            }
        }

        /**
         * Sends the bill image to the work thread as a picture print command; index is used only
         * in the log. The drawable must be a BitmapDrawable or the cast throws.
         */
        void PrintTest(TEST_Print_USB_Xprinter theActivity, String index){
            ImageView imageBill = theActivity.findViewById(R.id.image_bill);
            Bitmap mBitmap = ((BitmapDrawable)imageBill.getDrawable()).getBitmap();
            // Passed as intpara1 with intpara2 set to 0, under the Bundle keys this command reads.
            int nPaperWidth = 384;
            Log.d(TAG,"พิมพ์ TEST_Print_USB_Xprinter");
            if (mBitmap != null) {
                // Nothing is printed if the worker has disconnected since the result message was
                // sent.
                if (WorkService.workThread.isConnected()) {
                    Log.d(TAG,"print WorkService.workThread.isConnected, "+index);
                    Bundle data = new Bundle();
                    data.putParcelable("parce1", mBitmap);
                    data.putInt("intpara1", nPaperWidth);
                    data.putInt("intpara2", 0);
                    // print bitmap image command
                    WorkService.workThread.handleCmd(Global.CMD_POS_PRINTPICTURE, data);
                }

            }
        }
    }

    /**
     * Unregisters the handler so WorkService stops delivering to it, and clears the count; this
     * runs only while a handler is registered.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != mHandler) {
            WorkService.delHandler(mHandler);
            mHandler = null;
            editor.remove("print_count").commit();
            Log.d(TAG, "onDestroy mHandler = " + mHandler);
        }
    }

    /**
     * Same device selection as show_print_again but without the chooser dialog: it requests
     * permission or connects directly, and shows the not-found dialog when no printer matches.
     */
    private void probe() {
        Log.d(TAG,"probe");
        UsbManager mUsbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> usbDevices = mUsbManager.getDeviceList();
        Collection<UsbDevice> ite = usbDevices.values();
        UsbDevice[] usbs = ite.toArray(new UsbDevice[0]);
        UsbDevice device = null;
        for(int i = 0; i < usbs.length; i++){
        }
        for(int i = 0; i < usbs.length; i++){
            if(usbs[i].getProductName() == null){
            }else{
                String product_name = usbs[i].getProductName().toLowerCase();
                if(product_name.contains("print") || product_name.contains("gp-58")){
                    device = usbs[i];
                }
            }

        }
        if(device != null){
            PendingIntent mPermissionIntent = PendingIntent.getBroadcast(this, 0, new Intent(this.getApplicationInfo().packageName), 0);
            if(!mUsbManager.hasPermission(device)){
                mUsbManager.requestPermission(device, mPermissionIntent);
            }else{
                Log.d(TAG, "WorkService " + WorkService.workThread);

                WorkService.workThread.connectUsb(mUsbManager, device);

            }
        }
        else{
            not_found_printer_usb();
        }
    }
    /**
     * Error dialog whose only exit is its button, which closes the activity.
     */
    private void not_found_printer_usb(){
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                .setTitleText("ไม่พบ USB Printer")
                .setConfirmText("ปิด")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog  sDialog) {
                        sDialog.dismiss();
                        finish();
                    }
                });
        sweetAlertDialog.setCanceledOnTouchOutside(false);
        sweetAlertDialog.setCancelable(false);
        sweetAlertDialog.show();
    }

    /**
     * Installs the IO callback off the main thread, then swaps and registers the handler on the
     * main thread in onPostExecute.
     */
    private class InitWorkService extends AsyncTask<String, String, String>  {
        private TEST_Print_USB_Xprinter activity;
        public InitWorkService(TEST_Print_USB_Xprinter activity) {
            this.activity = activity;
        }
        @Override
        protected void onPreExecute() {
            Log.d(TAG, "onPreExecute");
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... args) {
            try {
                // The callbacks read the static mHandler when an event fires, so they reach
                // whichever handler is current and skip sending after onDestroy has cleared it.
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
                Log.d(TAG, "error " +e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            Log.d(TAG, "InitWorkService onPostExecute");
            try{

                Log.d(TAG, "InitWorkService onPostExecute try");
                // Removing the previous handler before adding a new one keeps each resume from
                // leaving duplicate handlers registered.
                if (null != mHandler) {
                    WorkService.delHandler(mHandler);
                }
                mHandler = new MHandler(TEST_Print_USB_Xprinter.this);
                WorkService.addHandler(mHandler);

                // When the worker is not running yet, the service is started and no ready message
                // is posted from this branch.
                if (null == WorkService.workThread) {
                    Log.d(TAG,"InitWorkService onPostExecute null == WorkService.workThread");
                    try{
                        Intent intent = new Intent(TEST_Print_USB_Xprinter.this, WorkService.class);
                        startService(intent);
                        Log.d(TAG,"WorkService class");
                    }catch (Exception e){
                        Log.d(TAG,"error "+e);
                    }

                } else {
                    Log.d(TAG,"InitWorkService onPostExecute null != WorkService.workThread");
                    // With the worker already running, the handler is told it is ready so probe
                    // runs through MHandler on the main thread.
                    Message msg = mHandler.obtainMessage(Global.MSG_ALLTHREAD_READY);
                    Log.d(TAG,"msg "+msg);
                    boolean result = mHandler.sendMessage(msg);
                    Log.d(TAG,"result "+result);

                }
            }catch (Exception e){
                Log.d(TAG,"error "+e);
            }
        }
    }
}
