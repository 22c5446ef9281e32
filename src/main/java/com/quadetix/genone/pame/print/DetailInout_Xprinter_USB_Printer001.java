/*
 * Shows the saved bill image for the current iod_id and prints it on an attached USB printer
 * through the shared WorkService. On resume, if the bill file exists, the activity clears
 * print_count, runs InitWorkService, and opens the reprint dialog. InitWorkService registers a
 * fresh MHandler and either starts WorkService or posts MSG_ALLTHREAD_READY to the handler. The
 * handler then calls probe(), which finds the printer and either asks for USB permission or
 * connects. The connect result increments print_count in the default SharedPreferences, and the
 * bill is printed only when the count reaches 1. If the bill file is missing, the user can only
 * cancel, which sends update_cancel(iod_id) to the server and opens PhotoCancel when the server
 * reports success 1.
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
import com.quadetix.genone.pame.DetailInoutActivity;
import com.quadetix.genone.pame.PhotoCancel;
import com.quadetix.genone.pame.R;
import com.quadetix.genone.pame.Resolution;
import com.quadetix.genone.pame.RetrofitManager;
import com.quadetix.genone.pame.myprinter.Global;
import com.quadetix.genone.pame.myprinter.WorkService;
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

/**
 * State shared between lifecycle callbacks and dialog listeners lives in these fields; print_count
 * in the default SharedPreferences is also read and written by MHandler, so both sides must use
 * the same preference store.
 */
public class DetailInout_Xprinter_USB_Printer001 extends AppCompatActivity {
    /**
     * prefs is set in onCreate and editor in onResume, so the dialog listeners and onDestroy rely
     * on onResume having run before they call editor.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    /**
     * Both are read once in onCreate from the default preferences, with an empty string as the
     * default; iod_id names the bill file and is sent with the cancel request.
     */
    String iod_id,process;
    /**
     * Static, so one handler is shared by every instance of this activity; InitWorkService
     * replaces it, the IOCallBack reads it from the background thread, and onDestroy unregisters
     * and clears it.
     */
    private static Handler mHandler = null;
    /**
     * Request code that onActivityResult compares against before it reads a picked image.
     */
    private static final int RESULT_LOAD_IMAGE = 1;
    ImageView imageBill;
    String realPath = "";
    String TAG = "Print_Xprinter_USB_Printer001";
    public Boolean isRequestPermission = false;
    String link;

    /**
     * Base folders from CRUD_txt; both are read again in onResume so the bill path is rebuilt on
     * every resume.
     */
    String ROOT_SD;
    String PATH_QUADETIX_CARPARK;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print__goo_jprt__m_t_p2);

        CRUD_txt crud = new CRUD_txt(this);
        ROOT_SD = crud.getRoot_sd();
        PATH_QUADETIX_CARPARK = crud.getPath_Quadetix_carpark();

        // get_layout returns 1 for landscape and 0 for portrait; any other value leaves the
        // requested orientation unchanged.
        Resolution res = new Resolution();
        res.getWidth();
        res.getHeight();
        int layout = res.get_layout(this);
        if(layout == 1){ //landscape
            this.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }else if(layout == 0){ //portrait
            this.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        iod_id = prefs.getString("iod_id", "");
        process = prefs.getString("process", "");

        imageBill = (ImageView) findViewById(R.id.image_bill);
        //load bill
        String path_bill = PATH_QUADETIX_CARPARK + "/bill/" + iod_id + ".jpg";
        File file=new File(path_bill);
        // The image is decoded only when the file exists; a missing bill is reported in onResume,
        // not here.
        if(file.exists()) {
            imageBill.setImageBitmap(BitmapFactory.decodeFile(path_bill));
            //ดึงค่า ของ bitmap
            Bitmap bkBitmap = ((BitmapDrawable) imageBill.getDrawable()).getBitmap();
        }

    }

    /**
     * Runs on each return to the screen, so the bill is reloaded and the print setup repeats every
     * time the activity resumes.
     */
    @Override
    protected void onResume() {
        CRUD_txt crud = new CRUD_txt(this);
        ROOT_SD = crud.getRoot_sd();
        PATH_QUADETIX_CARPARK = crud.getPath_Quadetix_carpark();

        // The editor is created here because the dialog listeners and onDestroy commit through it
        // after this point.
        editor = prefs.edit();
        //load the saved bill image
        final String path_bill = PATH_QUADETIX_CARPARK + "/bill/" + iod_id + ".jpg";
        File file_bill=new File(path_bill);
        if(file_bill.exists()) {

            imageBill.setImageBitmap(BitmapFactory.decodeFile(path_bill));

            // Clearing the counter first means the next connect result raises it from 0 to 1,
            // which is the only value that triggers a print in MHandler.
            editor.remove("print_count").commit();

            // Runs asynchronously; the actual connection starts only once MHandler receives
            // MSG_ALLTHREAD_READY, while the dialog below is shown right away.
            new InitWorkService(this).execute();

            show_print_again();

        }else{
            // Without a bill, printing is impossible; this dialog cannot be dismissed by back or
            // outside touch, and its only button calls cancel(), which notifies the server.
            final SweetAlertDialog pDialog = new SweetAlertDialog(DetailInout_Xprinter_USB_Printer001.this,SweetAlertDialog.ERROR_TYPE);
            pDialog.setTitleText("ข้อผิดพลาด")
                    .setContentText("ไม่พบบิล\nโปรดยกเลิก\n")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            cancel();
                            pDialog.dismiss();
                        }
                    }).setCancelable(false);
            pDialog.show();
        }
        super.onResume();
    }

    /**
     * Looks up the printer among attached USB devices. If one is found, it shows a dialog with a
     * custom reprint button, a done button that moves on, and a cancel button that asks for
     * confirmation; if none is found, it shows the not-found dialog.
     */
    private void show_print_again(){
        final UsbManager mUsbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        //check printer
        HashMap<String, UsbDevice> usbDevices = mUsbManager.getDeviceList();
        Collection<UsbDevice> ite = usbDevices.values();
        UsbDevice[] usbs = ite.toArray(new UsbDevice[0]);
        UsbDevice device = null;

        for (int i = 0; i < usbs.length; i++) {
        }

        //find a USB printer by its product name
        for (int i = 0; i < usbs.length; i++) {
            // Devices without a product name are skipped. The name is lowercased so matching
            // ignores case: "POS Printer" becomes "pos printer", which contains "print".
            if (usbs[i].getProductName() != null) {
                String product_name = usbs[i].getProductName().toLowerCase();
                // No break follows a match, so if several devices match, the last one in the array
                // is used.
                if (product_name.contains("print") || product_name.contains("gp-58")) {
                    device = usbs[i];
                }
            }
        }
        if(device!=null) {
            //show again
            Button text_view = new Button(this);
            text_view.setText("พิมพ์ใหม่");
            text_view.setTextSize(22);
            text_view.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
            text_view.setBackgroundColor(ContextCompat.getColor(this, R.color.colorOrange));
            // A final copy is needed so the anonymous listeners below can use the chosen device.
            final UsbDevice finalDevice1 = device;
            // The done button goes to next(); the cancel button closes this dialog and opens a
            // second one that asks whether to stop printing or reprint.
            SweetAlertDialog sweet = new SweetAlertDialog(DetailInout_Xprinter_USB_Printer001.this, SweetAlertDialog.NORMAL_TYPE)
                    .setTitleText("ต้องการพิมพ์ใหม่หรือไม่?")
                    .setCancelText("ยกเลิก")
                    .setConfirmText("เสร็จ")
                    .setCustomView(text_view)
                    .showCancelButton(true)
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(final SweetAlertDialog sDialog) {
                            sDialog.dismiss();
                            // In the second dialog, its cancel button leaves via cancel_print(),
                            // and its confirm button runs the same reprint steps as the custom
                            // button.
                            SweetAlertDialog sweet2 = new SweetAlertDialog(DetailInout_Xprinter_USB_Printer001.this, SweetAlertDialog.NORMAL_TYPE)
                                    .setTitleText("ยกเลิกการพิมพ์ ใช่ไหม?")
                                    .setCancelText("ยกเลิก")
                                    .setConfirmText("พิมพ์ใหม่")
                                    .showCancelButton(true)
                                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(final SweetAlertDialog sDialog) {
                                            sDialog.dismiss();
                                            cancel_print();
                                        }
                                    })
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(final SweetAlertDialog sDialog) {
                                            sDialog.dismiss();

                                            // The reprint dialog is opened again before
                                            // reconnecting, so after this print the user can
                                            // reprint once more or finish.
                                            show_print_again();

                                            // Resetting print_count lets the coming connect result
                                            // count 1 again and trigger another print.
                                            editor.remove("print_count").commit();

                                            // The broadcast intent's action is the package name.
                                            // Without permission, requestPermission shows the
                                            // system prompt and no connection is made here. With
                                            // permission, connectUsb runs, and its result arrives
                                            // at MHandler as MSG_WORKTHREAD_SEND_CONNECTUSBRESULT.
                                            PendingIntent mPermissionIntent = PendingIntent.getBroadcast(DetailInout_Xprinter_USB_Printer001.this, 0, new Intent(getApplicationInfo().packageName), 0);
                                            if (!mUsbManager.hasPermission(finalDevice1)) {
                                                mUsbManager.requestPermission(finalDevice1, mPermissionIntent);
                                            } else {
                                                Log.d(TAG, "WorkService " + WorkService.workThread);
                                                WorkService.workThread.connectUsb(mUsbManager, finalDevice1);
                                            }
                                        }
                                    });
                            sweet2.setCanceledOnTouchOutside(false);
                            sweet2.setCancelable(false);
                            sweet2.show();


                        }
                    })
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(final SweetAlertDialog sDialog) {
                            sDialog.dismiss();
                            next();
                        }
                    });
            sweet.setCanceledOnTouchOutside(false);
            sweet.setCancelable(false);
            sweet.show();


            // The listener is attached after show(); clicking the custom button closes the main
            // dialog and repeats the reprint steps used by the second dialog's confirm button.
            text_view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    sweet.dismiss();
                    show_print_again();

                    editor.remove("print_count").commit();

                    PendingIntent mPermissionIntent = PendingIntent.getBroadcast(DetailInout_Xprinter_USB_Printer001.this, 0, new Intent(getApplicationInfo().packageName), 0);
                    if (!mUsbManager.hasPermission(finalDevice1)) {
                        mUsbManager.requestPermission(finalDevice1, mPermissionIntent);
                    } else {
                        Log.d(TAG, "WorkService " + WorkService.workThread);
                        WorkService.workThread.connectUsb(mUsbManager, finalDevice1);
                    }
                }
            });
        }else{
            not_found_printer_usb();
        }
    }
    /**
     * Opens DetailInoutActivity with a slide animation; this activity is not finished, so it stays
     * on the back stack.
     */
    private void next(){
        Intent myIntent = new Intent(DetailInout_Xprinter_USB_Printer001.this, DetailInoutActivity.class);
        startActivity(myIntent);
        overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
    }
    /**
     * Shows a non-cancelable progress dialog and sends update_cancel(iod_id) asynchronously. The
     * response body is parsed as JSON, and its "success" value decides between opening PhotoCancel
     * and showing the server's "text" message.
     */
    private void cancel(){
        final SweetAlertDialog pDialog = new SweetAlertDialog(DetailInout_Xprinter_USB_Printer001.this,SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("กำลังยกเลิก...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();
        RetrofitManager retrofitManager=new RetrofitManager(DetailInout_Xprinter_USB_Printer001.this);
        Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface api = retrofit.create(ApiInterface.class);
        Call<String> call = api.update_cancel(iod_id);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                pDialog.dismiss();
                // A non-2xx HTTP response closes the progress dialog and shows the server error.
                if (response.isSuccessful()) {
                    if(response.body() !=null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            // equals(1) compares with an Integer, so only a JSON number 1 matches,
                            // and likewise 0 for the error branch. Any other value closes the
                            // progress dialog and shows nothing more. A missing "success" key
                            // makes get() throw JSONException, which the catch below displays.
                            if(jsonObject.get("success").equals(1)) {
                                Intent myIntent = new Intent(DetailInout_Xprinter_USB_Printer001.this, PhotoCancel.class);
                                // CLEAR_TOP removes any activities above an existing PhotoCancel
                                // in the task before it is shown.
                                myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(myIntent);
                                overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
                            }else if(jsonObject.get("success").equals(0)){
                                final SweetAlertDialog pDialog = new SweetAlertDialog(DetailInout_Xprinter_USB_Printer001.this,SweetAlertDialog.ERROR_TYPE);
                                pDialog.setTitleText("ข้อผิดพลาด")
                                        .setContentText(""+jsonObject.get("text"))
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                pDialog.dismiss();
                                            }
                                        }).setCancelable(false);
                                pDialog.show();
                            }
                        } catch (JSONException err) {
                            final SweetAlertDialog pDialog = new SweetAlertDialog(DetailInout_Xprinter_USB_Printer001.this,SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("ข้อผิดพลาด")
                                    .setContentText(""+err)
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            pDialog.dismiss();
                                        }
                                    }).setCancelable(false);
                            pDialog.show();
                        }
                    }else{
                        final SweetAlertDialog pDialog = new SweetAlertDialog(DetailInout_Xprinter_USB_Printer001.this,SweetAlertDialog.ERROR_TYPE);
                        pDialog.setTitleText("ข้อผิดพลาด")
                                .setContentText("Returned empty response")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        pDialog.dismiss();
                                    }
                                }).setCancelable(false);
                        pDialog.show();
                    }
                } else {
                    popup_error(DetailInout_Xprinter_USB_Printer001.this, "เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code());
                }
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Network or conversion failure: the error dialog is shown before the progress
                // dialog is closed, and it has no confirm listener of its own.
                new SweetAlertDialog(DetailInout_Xprinter_USB_Printer001.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .show();
                pDialog.dismiss();
            }
        });
    }
    /**
     * Leaves printing without contacting the server, returning to DetailInoutActivity just as
     * next() does.
     */
    private void cancel_print(){
        Intent myIntent = new Intent(DetailInout_Xprinter_USB_Printer001.this, DetailInoutActivity.class);
        startActivity(myIntent);
        overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
    }


    /**
     * Static so that the nested MHandler can also use it with the activity it holds. It shows a
     * non-cancelable error dialog whose button only closes it.
     */
    private static void popup_error(final DetailInout_Xprinter_USB_Printer001 context,String text){
        final SweetAlertDialog pDialog = new SweetAlertDialog(context,SweetAlertDialog.ERROR_TYPE);
        pDialog.setTitleText("ข้อผิดพลาด")
                .setContentText(text)
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        pDialog.dismiss();
                    }
                }).setCancelable(false);
        pDialog.show();
    }


    /**
     * Unregistering the handler stops WorkService from delivering messages to it after the screen
     * is gone; print_count is cleared only in that case.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mHandler != null) {
            WorkService.delHandler(mHandler);
            mHandler = null;

            editor.remove("print_count").commit();
        }

    }

    /**
     * A picked image replaces the displayed bill. Because PrintTest takes its bitmap from
     * image_bill, the picked image is what a later print sends.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && null != data) {
            Uri selectedImage = data.getData();
            String[] filePathColumn = { MediaStore.Images.Media.DATA };

            // The MediaStore DATA column supplies a file path, so the image can be decoded from a
            // file the same way as the saved bill.
            Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String picturePath = cursor.getString(columnIndex);
            cursor.close();

            //read the size first, then scale down wide images
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // The first decode reads only the dimensions into opts, without allocating pixels; the
            // second decode uses them.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(picturePath, opts);
            opts.inJustDecodeBounds = false;
            // Integer division sets the sample factor. For example, 3000 px wide gives 3000/1200 =
            // 2, about 1500 px after decoding; widths up to 2399 give 1, which means no reduction.
            if (opts.outWidth > 1200) {
                opts.inSampleSize = opts.outWidth / 1200;
            }
            Bitmap bitmap1 = BitmapFactory.decodeFile(picturePath, opts);
            if (bitmap1 != null) {
                imageBill.setImageBitmap(bitmap1);
            }
        }
    }


    /**
     * Receives WorkService messages on the main thread, because it is created in onPostExecute. It
     * keeps only a weak reference to the activity, so the static handler does not keep a destroyed
     * screen alive.
     */
    public static class MHandler extends Handler {
        WeakReference<DetailInout_Xprinter_USB_Printer001> mActivity;

        String TAG = "Print_Xprinter_USB_Printer001";
        Boolean isConnected = false;
        SharedPreferences prefs;
        SharedPreferences.Editor editor;

        MHandler(DetailInout_Xprinter_USB_Printer001 activity) {
            mActivity = new WeakReference<DetailInout_Xprinter_USB_Printer001>(activity);
        }

        boolean getIsConnected() {
            return isConnected;
        }

        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "handleMessage msg" + msg);
            DetailInout_Xprinter_USB_Printer001 theActivity = mActivity.get();
            switch (msg.what) {
                case Global.MSG_ALLTHREAD_READY: { // all threads ready
                    Log.d(TAG, "MSG_ALLTHREAD_READY");
                    theActivity.probe();
                }
                break;
                case Global.MSG_WORKTHREAD_SEND_CONNECTUSBRESULT: { // USB connect result
                    prefs = PreferenceManager.getDefaultSharedPreferences(theActivity);
                    editor = prefs.edit();
                    // Read from the same default preferences the activity resets, so a reset there
                    // makes the next result count 1.
                    int print_count = prefs.getInt("print_count", 0);
                    Log.d("PrintTest", "MSG_WORKTHREAD_SEND_CONNECTUSBRESULT");
                    int result = msg.arg1;
                    Log.v(TAG, "Connect Result: " + result);
                    // Both branches do the same thing: any connect result increments the counter,
                    // and only the first one after a reset calls PrintTest. For example, results
                    // arriving at 0 and then 1 print once, at count 1. PrintTest itself skips
                    // printing when the work thread is not connected.
                    if (1 == result) {
                        print_count++;
                        editor.putInt("print_count",print_count).commit();
                        Log.d(TAG, "print_count " + print_count);
                        if(print_count == 1) {
                            PrintTest(theActivity,"MSG_WORKTHREAD_SEND_CONNECTUSBRESULT");
                        }
                    } else {
                        print_count++;
                        editor.putInt("print_count",print_count).commit();
                        Log.d(TAG, "print_count " + print_count);
                        if(print_count == 1) {
                            PrintTest(theActivity,"MSG_WORKTHREAD_SEND_CONNECTUSBRESULT");
                        }
                    }
                }
                break;
            }
        }

        /**
         * Takes the bitmap shown in image_bill and hands it to the work thread as a print-picture
         * command in a Bundle, with cx under "intpara1" and 0 under "intpara2".
         */
        void PrintTest(DetailInout_Xprinter_USB_Printer001 theActivity,String index) {
            ImageView ImageBill = (ImageView) theActivity.findViewById(R.id.image_bill);
            // The cast assumes image_bill holds a BitmapDrawable, which setImageBitmap in onResume
            // or onActivityResult provides.
            Bitmap mBitmap = ((BitmapDrawable) ImageBill.getDrawable()).getBitmap();
            Log.d(TAG, "พิมพ์ Print_Xprinter_USB_Printer001");
            int cx = 384;

            // The command is sent only with a bitmap and an open connection; otherwise nothing is
            // queued and there is no retry.
            if (mBitmap != null && WorkService.workThread.isConnected()) {
                Log.d(TAG, "print WorkService.workThread.isConnected, " + index);
                Bundle data = new Bundle();
                data.putParcelable("parce1", mBitmap);
                data.putInt("intpara1", cx);
                data.putInt("intpara2", 0);

                // write bitmap command
                WorkService.workThread.handleCmd(Global.CMD_POS_PRINTPICTURE, data);
            }

        }
        /**
         * Performs the same server cancel as the activity's cancel(), using the given activity for
         * dialogs and navigation after first closing the calling dialog.
         */
        private void update_cancel(SweetAlertDialog sDialog,DetailInout_Xprinter_USB_Printer001 theActivity,String iod_id){
            sDialog.dismiss();

            final SweetAlertDialog pDialog = new SweetAlertDialog(theActivity,SweetAlertDialog.PROGRESS_TYPE);
            pDialog.setTitleText("กำลังยกเลิก...");
            pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
            pDialog.setCancelable(false);
            pDialog.show();
            RetrofitManager retrofitManager=new RetrofitManager(theActivity);
            Retrofit retrofit = retrofitManager.getRetrofit();
            ApiInterface api = retrofit.create(ApiInterface.class);
            Call<String> call = api.update_cancel(iod_id);
            call.enqueue(new retrofit2.Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    pDialog.dismiss();
                    if (response.isSuccessful()) {
                        if(response.body() !=null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response.body());
                                Log.d(TAG, "" + jsonObject);
                                // As in cancel(), only a numeric 1 or 0 in "success" leads to an
                                // action; any other value just closes the progress dialog.
                                if(jsonObject.get("success").equals(1)) {
                                    Intent myIntent = new Intent(theActivity, PhotoCancel.class);
                                    myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    theActivity.startActivity(myIntent);
                                    theActivity.overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
                                }else if(jsonObject.get("success").equals(0)) {
                                    popup_error(theActivity,""+jsonObject.get("text"));
                                }
                            } catch (JSONException err) {
                                final SweetAlertDialog pDialog = new SweetAlertDialog(theActivity,SweetAlertDialog.ERROR_TYPE);
                                pDialog.setTitleText("ข้อผิดพลาด")
                                        .setContentText(""+err)
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                pDialog.dismiss();
                                            }
                                        }).setCancelable(false);
                                pDialog.show();
                            }
                        }else{
                            popup_error(theActivity,"Returned empty response");
                        }
                    } else {
                        popup_error(theActivity, "เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code());
                    }
                }
                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    new SweetAlertDialog(theActivity, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("ข้อผิดพลาด")
                            .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                            .show();
                    pDialog.dismiss();
                }
            });
        }

    }

    /**
     * Called from MHandler on MSG_ALLTHREAD_READY. It uses the same product-name match as
     * show_print_again, so both pick the same device, and if several devices match, the last one
     * is used.
     */
    private void probe() {
        Log.d(TAG, "probe");
        final UsbManager mUsbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        //check printer
        HashMap<String, UsbDevice> usbDevices = mUsbManager.getDeviceList();
        Collection<UsbDevice> ite = usbDevices.values();
        UsbDevice[] usbs = ite.toArray(new UsbDevice[0]);
        UsbDevice device = null;

        for (int i = 0; i < usbs.length; i++) {
        }

        //find a USB printer by its product name
        for (int i = 0; i < usbs.length; i++) {
            if (usbs[i].getProductName() != null) {
                String product_name = usbs[i].getProductName().toLowerCase();
                if (product_name.contains("print") || product_name.contains("gp-58")) {
                    device = usbs[i];
                }
            }
        }
        if(device!=null) {
            // Without permission, only the system prompt is shown and nothing connects here. With
            // permission, connectUsb reports its result back to MHandler.
            PendingIntent mPermissionIntent = PendingIntent.getBroadcast(this, 0, new Intent(getApplicationInfo().packageName), 0);
            if (!mUsbManager.hasPermission(device)) {
                mUsbManager.requestPermission(device, mPermissionIntent);
            } else {
                Log.d(TAG, "WorkService " + WorkService.workThread);
                WorkService.workThread.connectUsb(mUsbManager, device);
            }
        }else{
            // Reached when no attached device's lowercased product name contains "print" or
            // "gp-58".
            not_found_printer_usb();
        }
    }


    /**
     * Non-cancelable error dialog whose close button finishes this activity.
     */
    private void not_found_printer_usb(){
        SweetAlertDialog sweet = new SweetAlertDialog(DetailInout_Xprinter_USB_Printer001.this, SweetAlertDialog.ERROR_TYPE)
                .setTitleText("ไม่พบ USB Printer")
                .setConfirmText("ปิด")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(final SweetAlertDialog sDialog) {
                        sDialog.dismiss();
                        finish();
                    }
                });
        sweet.setCanceledOnTouchOutside(false);
        sweet.setCancelable(false);
        sweet.show();
    }

    /**
     * Two-step setup: the background step installs the WorkService IO callback, and onPostExecute,
     * on the main thread, registers the handler and starts or signals the work service.
     */
    private class InitWorkService extends AsyncTask<String, String, String> {
        private DetailInout_Xprinter_USB_Printer001 activity;
        public InitWorkService(DetailInout_Xprinter_USB_Printer001 activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            Log.d(TAG, "onPreExecute");
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... f_url) {
            try {

                // The callback posts message codes 100034 on open and 100035 on close, but only
                // while a handler is registered; with no handler, the events are only logged.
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
                Log.d(TAG,"error "+e);
            }
            return null;
        }

        /**
         * After completing background task
         * **/
        @Override
        protected void onPostExecute(String file_url) {
            Log.d(TAG, "InitWorkService onPostExecute");
            try {
                Log.d(TAG, "InitWorkService onPostExecute try");
                // The handler must be created and registered before the ready message is posted.
                // Otherwise the MSG_ALLTHREAD_READY message would have no receiver.
                if (mHandler != null) {
                    WorkService.delHandler(mHandler);
                }
                // Created here on the main thread, so messages are handled on the UI thread where
                // probe() and the dialogs run.
                mHandler = new MHandler(DetailInout_Xprinter_USB_Printer001.this);
                WorkService.addHandler(mHandler);
                if (null == WorkService.workThread) {
                    Log.d(TAG, "InitWorkService onPostExecute null == WorkService.workThread");
                    //Start Service
                    try {
                        Intent intent = new Intent(DetailInout_Xprinter_USB_Printer001.this, WorkService.class);
                        startService(intent);
                        Log.d(TAG, "WorkService class");
                    }catch (Exception e){
                        Log.d(TAG,"error "+e);
                    }
                }else{
                    Log.d(TAG, "InitWorkService onPostExecute null != WorkService.workThread");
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
