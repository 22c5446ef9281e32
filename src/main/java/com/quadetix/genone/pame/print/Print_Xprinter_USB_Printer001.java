/*
 * Shows a saved bill image, finds a USB printer among the attached devices, connects to it through
 * WorkService's work thread and prints the bill bitmap, then leads the user on to the next screen
 * or cancels the transaction on the server. Each onResume starts InitWorkService, which installs
 * WorkService.cb and registers a fresh MHandler; if the work thread already exists it posts
 * MSG_ALLTHREAD_READY, and MHandler answers by calling probe(). probe() calls connectUsb, and the
 * connect result comes back to MHandler, which calls PrintTest. The shared preference
 * "print_count" lets only the first connect result after a reset start a print; onResume, the
 * reprint actions and onDestroy clear it. Alongside this, show_print_again offers reprint, finish
 * and cancel dialogs, and probe() moves to another screen 3000 ms after connecting.
 */
package com.quadetix.genone.pame.print;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.quadetix.genone.pame.ApiInterface;
import com.quadetix.genone.pame.CRUD_txt;
import com.quadetix.genone.pame.FormSlotNumberActivity;
import com.quadetix.genone.pame.PhotoCancel;
import com.quadetix.genone.pame.R;
import com.quadetix.genone.pame.Resolution;
import com.quadetix.genone.pame.RetrofitManager;
import com.quadetix.genone.pame.ShowCard;
import com.quadetix.genone.pame.TypeCardActivity;
import com.quadetix.genone.pame.myprinter.Global;
import com.quadetix.genone.pame.myprinter.WorkService;
import com.quadetix.genone.pame.process_in.SuccessPage;
import com.lvrenyang.io.IOCallBack;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class Print_Xprinter_USB_Printer001 extends AppCompatActivity {

    /**
     * PATH_QUADETIX_CARPARK is the base directory for bill images. iod_id or offline_iod_id names
     * the bill file, process chooses the screen next() opens, and iod_id is the value the cancel
     * calls send to the server.
     */
    String PATH_QUADETIX_CARPARK, ROOT_SD, link, iod_id, offline_iod_id, process;
    ImageView imageBill;
    String realPath = "";
    /**
     * onActivityResult acts only on this request code, and only when the result is RESULT_OK with
     * non-null data.
     */
    private static final int RESULT_LOAD_IMAGE = 1;
    String TAG = "Print_Xprinter_USB_Printer001";
    /**
     * Static, so one handler is shared by every instance in the process. InitWorkService replaces
     * and re-registers it, onDestroy unregisters it, and the WorkService.cb callbacks read it each
     * time they fire.
     */
    private static Handler mHandler = null;
    SharedPreferences prefs;
    /**
     * Assigned in onResume. The reprint listeners in show_print_again and onDestroy use it to
     * clear "print_count", so they depend on onResume having run.
     */
    SharedPreferences.Editor editor;

    public Boolean isRequestPermission = false;
    /**
     * Holds the reprint dialog now on screen, so each new call to show_print_again can dismiss the
     * old one before showing its replacement.
     */
    private SweetAlertDialog printAgainDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print__goo_jprt__m_t_p2);
        CRUD_txt crudTxt = new CRUD_txt(Print_Xprinter_USB_Printer001.this);
        ROOT_SD = crudTxt.getRoot_sd();
        PATH_QUADETIX_CARPARK = crudTxt.getPath_Quadetix_carpark();

        Resolution r = new Resolution();
        r.getWidth();
        r.getHeight();
        // A layout of 1 forces landscape and 0 forces portrait; any other value leaves the
        // orientation as declared.
        int layout = r.get_layout(Print_Xprinter_USB_Printer001.this);
        if (layout == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (layout == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        prefs = PreferenceManager.getDefaultSharedPreferences(Print_Xprinter_USB_Printer001.this);

        iod_id = prefs.getString("iod_id", "");
        offline_iod_id = prefs.getString("offline_iod_id", "");
        process = prefs.getString("process", "");

        imageBill = (ImageView) findViewById(R.id.image_bill);

        // A non-empty offline_iod_id takes priority: the bill is read from
        // <base>/bill/<offline_iod_id>.jpg, and otherwise from <base>/bill/<iod_id>.jpg.
        File f;
        if (offline_iod_id.equals("")) {
            f = new File(PATH_QUADETIX_CARPARK + "/bill/" + iod_id + ".jpg");
        } else {
            f = new File(PATH_QUADETIX_CARPARK + "/bill/" + offline_iod_id + ".jpg");
        }

        if (f.exists()) {
            if (f.isFile()) {
                // The decoded bill is kept in image_bill because PrintTest later reads the bitmap
                // to print back from this view, not from the file.
                imageBill.setImageBitmap(BitmapFactory.decodeFile(f.getPath()));

                ((BitmapDrawable) imageBill.getDrawable()).getBitmap();
            }
        }
    }

    @Override
    protected void onResume() {
        // onResume works out the same bill path again and decodes the file again. prefs and the ID
        // fields come from onCreate, which runs first.
        CRUD_txt crudTxt = new CRUD_txt(Print_Xprinter_USB_Printer001.this);
        ROOT_SD = crudTxt.getRoot_sd();
        PATH_QUADETIX_CARPARK = crudTxt.getPath_Quadetix_carpark();

        editor = prefs.edit();

        File f;
        if (offline_iod_id.equals("")) {
            f = new File(PATH_QUADETIX_CARPARK + "/bill/" + iod_id + ".jpg");
        } else {
            f = new File(PATH_QUADETIX_CARPARK + "/bill/" + offline_iod_id + ".jpg");
        }

        if (f.exists() && f.isFile()) {
            imageBill.setImageBitmap(BitmapFactory.decodeFile(f.getPath()));

            // Resetting the counter makes the next connect result reported to MHandler start
            // exactly one print.
            editor.remove("print_count").commit();

            // Starts the chain that installs the IO callback and the handler and, once the work
            // thread exists, leads through MSG_ALLTHREAD_READY to probe() and the print.
            InitWorkService startApp = new InitWorkService(Print_Xprinter_USB_Printer001.this);
            startApp.execute();

            // The reprint dialog is shown at once, while the background connection and print are
            // still under way.
            show_print_again();
        } else {
            // With no bill file there is nothing to print, so the only exit this dialog offers is
            // cancel(), which reports the cancellation to the server.
            SweetAlertDialog pDialog = new SweetAlertDialog(Print_Xprinter_USB_Printer001.this, SweetAlertDialog.ERROR_TYPE);
            pDialog.setTitleText("ข้อผิดพลาด")
                    .setContentText("ไม่พบบิล\nโปรดยกเลิก\n")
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

        super.onResume();
    }

    /**
     * doInBackground only replaces the static WorkService.cb; onPostExecute runs on the main
     * thread and does the handler registration and the service start.
     */
    private class InitWorkService extends AsyncTask<String, String, String> {

        private Print_Xprinter_USB_Printer001 activity;

        public InitWorkService(Print_Xprinter_USB_Printer001 activity) {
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
                // The callback reads the static mHandler each time it fires rather than capturing
                // a handler, so open and close events (messages 100034 and 100035) reach whichever
                // handler was registered most recently, and nothing is posted while it is null.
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
                Log.d(TAG, "error " + e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            Log.d(TAG, "InitWorkService onPostExecute");
            try {
                Log.d(TAG, "InitWorkService onPostExecute try");

                // A new handler is made and registered on every onResume, replacing the previous one.
                if (null != mHandler) {
                    WorkService.delHandler(mHandler);
                }
                mHandler = new MHandler(Print_Xprinter_USB_Printer001.this);
                WorkService.addHandler(mHandler);

                // Only when the work thread already exists is MSG_ALLTHREAD_READY posted from here,
                // and MHandler answers that by calling probe().
                if (null == WorkService.workThread) {
                    Log.d(TAG, "InitWorkService onPostExecute null == WorkService.workThread");

                    try {
                        Intent intent = new Intent(Print_Xprinter_USB_Printer001.this, WorkService.class);
                        // Taken only when no work thread exists yet; in that case this method
                        // posts nothing to the handler itself.
                        startService(intent);    //Start WorkService

                        Log.d(TAG, "WorkService class");
                    } catch (Exception e) {
                        Log.d(TAG, "error " + e);
                    }

                } else {
                    Log.d(TAG, "InitWorkService onPostExecute null != WorkService.workThread");

                    // all threads ready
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

    /**
     * Static and holding the activity only through a WeakReference, so messages queued in
     * WorkService do not keep a finished activity alive. prefs and editor are fetched again for
     * each connect-result message.
     */
    public static class MHandler extends Handler {

        WeakReference<Print_Xprinter_USB_Printer001> mActivity;
        SharedPreferences prefs;
        SharedPreferences.Editor editor;

        String TAG = "Print_Xprinter_USB_Printer001";
        Boolean isConnected = false;

        MHandler(Print_Xprinter_USB_Printer001 activity) {
            mActivity = new WeakReference<Print_Xprinter_USB_Printer001>(activity);
        }

        boolean getIsConnected() {
            return isConnected;
        }

        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "handleMessage msg" + msg);
            Print_Xprinter_USB_Printer001 theActivity = mActivity.get();

            switch (msg.what) {

                // USB connect result
                case Global.MSG_WORKTHREAD_SEND_CONNECTUSBRESULT: {
                    // "print_count" is stored in preferences, so the count survives across handler
                    // instances until something removes the key.
                    prefs = PreferenceManager.getDefaultSharedPreferences(theActivity);
                    editor = prefs.edit();
                    int print_count = prefs.getInt("print_count", 0);
                    Log.d("PrintTest", "MSG_WORKTHREAD_SEND_CONNECTUSBRESULT");
                    int result = msg.arg1;
                    Log.v(TAG, "Connect Result: " + result);
                    // A result of 1 and any other result take the same path. The counter is
                    // incremented, and PrintTest runs only when the counter reaches 1. For
                    // example, a stored 0 becomes 1 and prints, while a second report turns 1 into
                    // 2 and prints nothing. PrintTest itself sends nothing unless the work thread
                    // says it is connected.
                    if (1 == result) {

                        print_count += 1;
                        editor.putInt("print_count", print_count).commit();
                        Log.d(TAG, "print_count " + print_count);

                        if (print_count == 1) {
                            PrintTest(theActivity, "MSG_WORKTHREAD_SEND_CONNECTUSBRESULT");
                        }
                    } else {

                        print_count += 1;
                        editor.putInt("print_count", print_count).commit();
                        Log.d(TAG, "print_count " + print_count);

                        if (print_count == 1) {
                            PrintTest(theActivity, "MSG_WORKTHREAD_SEND_CONNECTUSBRESULT");
                        }
                    }
                }
                break;

                // all threads ready
                case Global.MSG_ALLTHREAD_READY: {
                    Log.d(TAG, "MSG_ALLTHREAD_READY");
                    // This is the only route in this file by which probe() runs, so connecting to
                    // the printer depends on MSG_ALLTHREAD_READY arriving.
                    theActivity.probe();
                }
                break;
            }
        }

        /**
         * Reads the bitmap back from image_bill, so whatever image is on screen is what gets
         * printed. index is used only in the log.
         */
        void PrintTest(Print_Xprinter_USB_Printer001 activity, String index) {
            Bitmap mBitmap;

            ImageView image = (ImageView) activity.findViewById(R.id.image_bill);
            mBitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();

            Log.d(TAG, "พิมพ์ Print_Xprinter_USB_Printer001");

            int nPaperWidth = 384;

            // Both a bitmap and a connected work thread are required. If either is missing,
            // nothing is sent and the user gets no message from this method.
            if (null != mBitmap && WorkService.workThread.isConnected()) {
                Log.d(TAG, "print WorkService.workThread.isConnected, " + index);
                Bundle data = new Bundle();

                data.putParcelable("parce1", mBitmap);
                data.putInt("intpara1", nPaperWidth);
                // The three bundle keys and command CMD_POS_PRINTPICTURE go to
                // WorkService.workThread.handleCmd as they are. Width 384 goes under intpara1.
                data.putInt("intpara2", 0);
                // print bitmap command
                WorkService.workThread.handleCmd(Global.CMD_POS_PRINTPICTURE, data);
            }
        }

        /**
         * Sends the same update_cancel request as cancel_print, but takes the activity as a
         * parameter so it can run from this static class. The incoming dialog is closed before the
         * progress dialog appears.
         */
        private void update_cancel(SweetAlertDialog sDialog, Print_Xprinter_USB_Printer001 activity, String iod_id) {
            sDialog.dismiss();

            SweetAlertDialog pDialog = new SweetAlertDialog(activity, SweetAlertDialog.PROGRESS_TYPE);
            pDialog.setTitleText("กำลังยกเลิก...");
            pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
            pDialog.setCancelable(false);
            pDialog.show();

            RetrofitManager retrofitManager = new RetrofitManager(activity);
            Retrofit retrofit = retrofitManager.getRetrofit();
            ApiInterface api = retrofit.create(ApiInterface.class);
            Call<String> call = api.update_cancel(iod_id);
            call.enqueue(new retrofit2.Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    pDialog.dismiss();

                    // A non-2xx response closes the progress dialog and shows the server error.
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response.body());
                                Log.d(TAG, "" + jsonObject);
                                // The check is for the Integer 1 (then 0). A "success" value held
                                // as a JSON string such as "1" matches neither branch, so nothing
                                // happens. A missing "success" key raises JSONException, which is
                                // shown in the error dialog below.
                                if (jsonObject.get("success").equals(1)) {
                                    Intent intent = new Intent(activity, PhotoCancel.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    activity.startActivity(intent);
                                    activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                } else if (jsonObject.get("success").equals(0)) {
                                    popup_error(activity, "" + jsonObject.get("text"));
                                }
                            } catch (JSONException err) {
                                SweetAlertDialog pDialog = new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE);
                                pDialog.setTitleText("ข้อผิดพลาด")
                                        .setContentText("" + err)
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
                            popup_error(activity, "Returned empty response");
                        }
                    } else {
                        popup_error(activity, "เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code());
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("ข้อผิดพลาด")
                            .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้" + " \n Server no connection")
                            .show();
                    pDialog.dismiss();
                }
            });
        }
    }

    /**
     * Finds the printer and shows the dialog that lets the user finish, reprint or cancel. It
     * calls itself again from the reprint actions to rebuild the dialog.
     */
    private void show_print_again() {
        UsbManager mUsbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> list = mUsbManager.getDeviceList();
        Collection<UsbDevice> ite = list.values();
        UsbDevice[] usbs = ite.toArray(new UsbDevice[0]);

        UsbDevice device = null;
        // Only logs the vendor ID and the names of every attached device; the choice of device is
        // made in the next loop.
        for (int i = 0; i < usbs.length; i++) {
            Log.d(TAG, "getVendorId " + i + " : " + usbs[i].getVendorId());
            Log.d(TAG, "getProductName " + i + " : " + usbs[i].getProductName());
            Log.d(TAG, "getDeviceName " + i + " : " + usbs[i].getDeviceName());
            Log.d(TAG, "getManufacturerName " + i + " : " + usbs[i].getManufacturerName());
        }

        // The match ignores case and looks for "print" or "gp-58" in the product name; devices
        // with no product name are skipped. For example, "USB Printer P" becomes "usb printer p"
        // and matches. When several devices match, the last one in the list wins.
        for (int i = 0; i < usbs.length; i++) {
            if (null != usbs[i].getProductName()) {
                String product_name = usbs[i].getProductName().toLowerCase();
                if (product_name.contains("print") || product_name.contains("gp-58")) {
                    device = usbs[i];
                }
            }
        }

        if (null != device) {
            Button button = new Button(this);
            button.setText("พิมพ์ใหม่");
            button.setTextSize(22);
            button.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
            button.setBackgroundColor(ContextCompat.getColor(Print_Xprinter_USB_Printer001.this, R.color.colorOrange));

            // An effectively final copy of device, so the anonymous listeners below can use it.
            UsbDevice finalDevice1 = device;
            // The confirm button finishes the flow through next(). The cancel button opens a
            // second confirmation, whose cancel calls cancel_print and whose confirm reprints the
            // same way as the custom button.
            SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(Print_Xprinter_USB_Printer001.this, SweetAlertDialog.NORMAL_TYPE)
                    .setTitleText("ต้องการพิมพ์ใหม่หรือไม่?")
                    .setCancelText("ยกเลิก")
                    .setConfirmText("เสร็จ")
                    .setCustomView(button)
                    .showCancelButton(true)
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.dismiss();

                            SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(Print_Xprinter_USB_Printer001.this, SweetAlertDialog.NORMAL_TYPE)
                                    .setTitleText("ยกเลิกการพิมพ์ ใช่ไหม?")
                                    .setCancelText("ยกเลิก")
                                    .setConfirmText("พิมพ์ใหม่")
                                    .showCancelButton(true)
                                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            sDialog.dismiss();
                                            cancel_print();
                                        }
                                    }).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    // Reprinting rebuilds the reprint dialog, which dismisses the
                                    // previous one through printAgainDialog. It also clears
                                    // "print_count" so the next connect result prints once, then
                                    // either requests USB permission or connects.
                                    sDialog.dismiss();
                                    show_print_again();
                                    editor.remove("print_count").commit();

                                    // When permission is missing, only the request is made; this
                                    // listener does not connect in that case.
                                    PendingIntent mPermissionIntent = PendingIntent.getBroadcast(Print_Xprinter_USB_Printer001.this, 0, new Intent(getApplicationInfo().packageName), 0);
                                    if (!mUsbManager.hasPermission(finalDevice1)) {
                                        mUsbManager.requestPermission(finalDevice1, mPermissionIntent);
                                    } else {
                                        Log.d(TAG, "WorkService " + WorkService.workThread);
                                        WorkService.workThread.connectUsb(mUsbManager, finalDevice1);
                                    }
                                }
                            });
                            sweetAlertDialog.setCanceledOnTouchOutside(false); // คลิกรอบๆข้างเพื่อปิด
                            sweetAlertDialog.setCancelable(false); // ปิดฟังค์ชั่น back
                            sweetAlertDialog.show();
                        }
                    })
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.dismiss();
                            next();
                        }
                    });
            sweetAlertDialog.setCanceledOnTouchOutside(false); // คลิกรอบๆข้างเพื่อปิด
            sweetAlertDialog.setCancelable(false); // ปิดฟังค์ชั่น back
            // Ensures at most one reprint dialog tracked here is on screen, since show_print_again
            // can run several times.
            if (null != printAgainDialog) {
                printAgainDialog.dismiss();
            }
            printAgainDialog = sweetAlertDialog;
            sweetAlertDialog.show();


            // The custom button repeats the reprint steps of the confirmation dialog's confirm
            // action without first asking for confirmation.
            button.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    show_print_again();
                    editor.remove("print_count").commit();

                    PendingIntent mPermissionIntent = PendingIntent.getBroadcast(Print_Xprinter_USB_Printer001.this, 0, new Intent(getApplicationInfo().packageName), 0);
                    if (!mUsbManager.hasPermission(finalDevice1)) {
                        mUsbManager.requestPermission(finalDevice1, mPermissionIntent);
                    } else {
                        Log.d(TAG, "WorkService " + WorkService.workThread);
                        WorkService.workThread.connectUsb(mUsbManager, finalDevice1);
                    }

                }
            });
        } else {
            not_found_printer_usb();
        }
    }

    /**
     * A process of "2" opens FormSlotNumberActivity; "3", "4" and "5" open TypeCardActivity; every
     * other value, including "6" to "9" and an empty string, opens SuccessPage. This activity is
     * not finished here.
     */
    private void next() {
        if (process.equals("2")) {
            Intent intent = new Intent(Print_Xprinter_USB_Printer001.this, FormSlotNumberActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } else if (process.equals("3")) {
            Intent intent = new Intent(Print_Xprinter_USB_Printer001.this, TypeCardActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } else if (process.equals("4")) {
            Intent intent = new Intent(Print_Xprinter_USB_Printer001.this, TypeCardActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } else if (process.equals("5")) {
            Intent intent = new Intent(Print_Xprinter_USB_Printer001.this, TypeCardActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } else if (process.equals("6") || process.equals("7") || process.equals("8") || process.equals("9")) {
            Intent intent = new Intent(Print_Xprinter_USB_Printer001.this, SuccessPage.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } else {
            Intent intent = new Intent(Print_Xprinter_USB_Printer001.this, SuccessPage.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    /**
     * Reached from the missing-bill dialog. It always sends iod_id, even when the bill path was
     * built from offline_iod_id.
     */
    private void cancel() {
        SweetAlertDialog pDialog = new SweetAlertDialog(Print_Xprinter_USB_Printer001.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("กำลังยกเลิก...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();

        RetrofitManager retrofitManager = new RetrofitManager(Print_Xprinter_USB_Printer001.this);
        Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface api = retrofit.create(ApiInterface.class);
        Call<String> call = api.update_cancel(iod_id);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                pDialog.dismiss();

                // A non-2xx response closes the progress dialog and shows the server error.
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            // Success is the Integer 1, which opens PhotoCancel with
                            // FLAG_ACTIVITY_CLEAR_TOP. The Integer 0 shows the server's "text"
                            // field, and any other value does nothing.
                            if (jsonObject.get("success").equals(1)) {
                                Intent intent = new Intent(Print_Xprinter_USB_Printer001.this, PhotoCancel.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                            } else if (jsonObject.get("success").equals(0)) {
                                SweetAlertDialog pDialog = new SweetAlertDialog(Print_Xprinter_USB_Printer001.this, SweetAlertDialog.ERROR_TYPE);
                                pDialog.setTitleText("ข้อผิดพลาด")
                                        .setContentText("" + jsonObject.get("text"))
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                pDialog.dismiss();
                                            }
                                        })
                                        .setCancelable(false);
                                pDialog.show();
                            }
                        } catch (JSONException err) {
                            SweetAlertDialog pDialog = new SweetAlertDialog(Print_Xprinter_USB_Printer001.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("ข้อผิดพลาด")
                                    .setContentText("" + err)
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
                        SweetAlertDialog pDialog = new SweetAlertDialog(Print_Xprinter_USB_Printer001.this, SweetAlertDialog.ERROR_TYPE);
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
                    popup_error(Print_Xprinter_USB_Printer001.this, "เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code());
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                new SweetAlertDialog(Print_Xprinter_USB_Printer001.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้" + " \n Server no connection")
                        .show();
                pDialog.dismiss();
            }
        });
    }

    /**
     * Same request and branches as cancel(), with every error reported through popup_error. It is
     * reached from the cancel confirmation in show_print_again.
     */
    private void cancel_print() {
        SweetAlertDialog pDialog = new SweetAlertDialog(Print_Xprinter_USB_Printer001.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("กำลังยกเลิก...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();

        RetrofitManager retrofitManager = new RetrofitManager(Print_Xprinter_USB_Printer001.this);
        Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface api = retrofit.create(ApiInterface.class);
        Call<String> call = api.update_cancel(iod_id);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                pDialog.dismiss();

                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            Log.d(TAG, "" + jsonObject);
                            if (jsonObject.get("success").equals(1)) {
                                Intent intent = new Intent(Print_Xprinter_USB_Printer001.this, PhotoCancel.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                            } else if (jsonObject.get("success").equals(0)) {
                                popup_error(Print_Xprinter_USB_Printer001.this, "" + jsonObject.get("text"));
                            }
                        } catch (JSONException err) {
                            popup_error(Print_Xprinter_USB_Printer001.this, "" + err);
                        }
                    } else {
                        popup_error(Print_Xprinter_USB_Printer001.this, "Returned empty response");
                    }
                } else {
                    popup_error(Print_Xprinter_USB_Printer001.this, "เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code());
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                new SweetAlertDialog(Print_Xprinter_USB_Printer001.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้" + " \n Server no connection")
                        .show();
                pDialog.dismiss();
            }
        });
    }

    /**
     * Static so that MHandler.update_cancel can use it too; the activity serves as the dialog's
     * context.
     */
    private static void popup_error(Print_Xprinter_USB_Printer001 context, String s) {
        SweetAlertDialog pDialog = new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE);
        pDialog.setTitleText("ข้อผิดพลาด")
                .setContentText(s)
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
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering and clearing the static handler stops WorkService callbacks from reaching
        // this activity. "print_count" is cleared only when a handler was still registered.
        if (null != mHandler) {
            WorkService.delHandler(mHandler);
            mHandler = null;
            editor.remove("print_count").commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Resolves the picked image's file path through the MediaStore DATA column, taking the
        // first row of the query.
        if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && null != data) {
            Uri selectedImage = data.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};

            Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
            cursor.moveToFirst();

            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String picturePath = cursor.getString(columnIndex);
            cursor.close();

            // The first decode reads only the image size, so the second decode can choose a sample
            // size before any pixels are loaded.
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            Bitmap bitmap = BitmapFactory.decodeFile(picturePath, opts);
            opts.inJustDecodeBounds = false;
            if (opts.outWidth > 1200) {
                // Integer division sets the scale. For example, a width of 2500 gives 2500 / 1200
                // = 2, so the image decodes at roughly 1250 pixels wide, while a width of 1300
                // gives 1 and no reduction.
                opts.inSampleSize = opts.outWidth / 1200;
            }
            bitmap = BitmapFactory.decodeFile(picturePath, opts);

            if (null != bitmap) {
                imageBill.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Called when MSG_ALLTHREAD_READY is handled. It finds the printer the same way as
     * show_print_again, connects when permission is already granted, then leaves after a delay.
     */
    private void probe() {
        Log.d(TAG, "probe");

        // Uses the same device selection as show_print_again: a case-insensitive match on "print"
        // or "gp-58", with the last match winning.
        UsbManager mUsbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> list = mUsbManager.getDeviceList();
        Collection<UsbDevice> ite = list.values();
        UsbDevice[] usbs = ite.toArray(new UsbDevice[0]);

        UsbDevice device = null;
        for (int i = 0; i < usbs.length; i++) {
        }

        for (int i = 0; i < usbs.length; i++) {
            if (null != usbs[i].getProductName()) {
                String product_name = usbs[i].getProductName().toLowerCase();

                if (product_name.contains("print") || product_name.contains("gp-58")) {
                    device = usbs[i];
                }
            }
        }

        if (null != device) {
            PendingIntent mPermissionIntent = PendingIntent.getBroadcast(this, 0, new Intent(getApplicationInfo().packageName), 0);
            // Without permission, probe() only requests it. In that case it neither connects nor
            // schedules the navigation below.
            if (!mUsbManager.hasPermission(device)) {
                mUsbManager.requestPermission(device, mPermissionIntent);
            } else {
                Log.d(TAG, "WorkService " + WorkService.workThread);
                // connectUsb starts the connection; the print happens later, when the work thread
                // reports the result to MHandler and PrintTest runs.
                WorkService.workThread.connectUsb(mUsbManager, device);

                new CRUD_txt(Print_Xprinter_USB_Printer001.this);
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Print_Xprinter_USB_Printer001.this);
                final SharedPreferences.Editor editor = prefs.edit();

                // This flag is read now, before the delay, while page_set_btn_print_header is read
                // only when the delayed task runs.
                final String set_btn_print_header = prefs.getString("set_btn_print_header", "");

                Log.d("set_btn_print_header", "set_btn_print_header = " + set_btn_print_header);

                Handler handler = new Handler(Looper.getMainLooper());
                // After 3000 ms, if the flag equals "set_btn_print_header", both preference keys
                // are removed and the screen named in page_set_btn_print_header is opened
                // (SuccessPage, ShowCard, FormSlotNumberActivity or TypeCardActivity). Otherwise
                // "show_btn_print_header" is set to "1" and next() chooses the screen from
                // process.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        final String page_set_btn_print_header = prefs.getString("page_set_btn_print_header", "");

                        if (set_btn_print_header.equals("set_btn_print_header")) {
                            editor.remove("set_btn_print_header").commit();

                            Intent intent = null;
                            if (page_set_btn_print_header.equals("SuccessPage")) {
                                intent = new Intent(Print_Xprinter_USB_Printer001.this, SuccessPage.class);
                            } else if (page_set_btn_print_header.equals("ShowCard")) {
                                intent = new Intent(Print_Xprinter_USB_Printer001.this, ShowCard.class);
                            } else if (page_set_btn_print_header.equals("FormSlotNumberActivity")) {
                                intent = new Intent(Print_Xprinter_USB_Printer001.this, FormSlotNumberActivity.class);
                            } else if (page_set_btn_print_header.equals("TypeCardActivity")) {
                                intent = new Intent(Print_Xprinter_USB_Printer001.this, TypeCardActivity.class);
                            }

                            editor.remove("page_set_btn_print_header").commit();
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        } else {
                            editor.putString("show_btn_print_header", "1").commit();
                            next();
                        }
                    }
                }, 3000);
            }
        } else {

            // Reached when no attached device's product name matches.
            not_found_printer_usb();
        }

    }

    /**
     * The only button dismisses the dialog and finishes the activity. Back and outside touches are
     * disabled, so closing this dialog always leaves the screen.
     */
    private void not_found_printer_usb() {

        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(Print_Xprinter_USB_Printer001.this, SweetAlertDialog.ERROR_TYPE)
                .setTitleText("ไม่พบ USB Printer")
                .setConfirmText("ปิด")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismiss();
                        finish();
                    }
                });

        sweetAlertDialog.setCanceledOnTouchOutside(false); // คลิกรอบๆข้างเพื่อปิด
        sweetAlertDialog.setCancelable(false); // ปิดฟังค์ชั่น back
        sweetAlertDialog.show();
    }
}
