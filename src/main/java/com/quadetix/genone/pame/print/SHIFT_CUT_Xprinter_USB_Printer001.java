/*
 * Shows a shift-cut bill image from storage, prints it on a USB receipt printer through the shared
 * WorkService, and then reports the print to a server. On each resume, if the bill file exists, it
 * loads the image and clears the print counter. It then runs InitWorkService, which registers a
 * fresh MHandler with WorkService and either starts the service or posts MSG_ALLTHREAD_READY. The
 * handler answers that message by probing USB devices for a printer and connecting, and it prints
 * automatically only on the first successful connection after the counter is cleared. A reprint
 * dialog lets the user connect again to reprint, or confirm, which sends the session id and sum to
 * the server.
 */
package com.quadetix.genone.pame.print;

import android.app.PendingIntent;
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
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.quadetix.genone.pame.ApiInterface;
import com.quadetix.genone.pame.CRUD_txt;
import com.quadetix.genone.pame.HomeActivity;
import com.quadetix.genone.pame.PhotoOut;
import com.quadetix.genone.pame.R;
import com.quadetix.genone.pame.Resolution;
import com.quadetix.genone.pame.RetrofitManager;
import com.quadetix.genone.pame.camera_usb.PhotoOutUSB;
import com.quadetix.genone.pame.myprinter.Global;
import com.quadetix.genone.pame.myprinter.WorkService;
import com.lvrenyang.io.IOCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Activity that owns the bill image view and the preferences shared with MHandler; the handler
 * reaches them through a weak reference rather than holding the activity directly.
 */
public class SHIFT_CUT_Xprinter_USB_Printer001 extends AppCompatActivity {

    /**
     * Request code checked in onActivityResult; only a result returned with this code, RESULT_OK
     * and non-null data replaces the bill image.
     */
    private static final int RESULT_LOAD_IMAGE = 1;
    /**
     * Static, so the IOCallBack installed on WorkService always forwards to whichever handler is
     * current; each InitWorkService run replaces it, and onDestroy unregisters it and sets it back
     * to null.
     */
    private static Handler mHandler = null;
    /**
     * Set by create_file only after the JPEG has been written and closed; it keeps its previous
     * value if writing fails.
     */
    String realPath = "";
    String TAG = "SHIFT_CUT_Xprinter_USB";
    ImageView imageBill;
    SharedPreferences prefs;
    /**
     * Commits are synchronous; the editor is recreated in onResume and in the camera button
     * handler, and MHandler writes print_count through it.
     */
    SharedPreferences.Editor editor;
    String PATH_QUADETIX_CARPARK;
    String ROOT_SD;
    String link;
    private SweetAlertDialog printAgainDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print__goo_jprt__m_t_p2);

        CRUD_txt crudTxt = new CRUD_txt(SHIFT_CUT_Xprinter_USB_Printer001.this);
        ROOT_SD = crudTxt.getRoot_sd();
        PATH_QUADETIX_CARPARK = crudTxt.getPath_Quadetix_carpark();

        Resolution r = new Resolution();
        r.getWidth();
        r.getHeight();
        // A layout value of 1 forces landscape and 0 forces portrait; any other value leaves the
        // orientation the system chooses.
        int layout = r.get_layout(SHIFT_CUT_Xprinter_USB_Printer001.this);
        if(layout == 1){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }else if(layout == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        }

        // Default preferences hold print_count, cpsc_id, sum and slot_number; MHandler reads and
        // writes print_count through this same field on the activity.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();

        imageBill = (ImageView) findViewById(R.id.image_bill);
    } // end onCreate

    private void cancel(){
        android.os.Process.killProcess(android.os.Process.myPid());

        Intent iswipe = new Intent(this, HomeActivity.class);
        iswipe.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        iswipe.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(iswipe);

        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    protected void onResume() {

        // A fresh editor is taken on every resume before print_count is removed below.
        editor = prefs.edit();

        CRUD_txt crudTxt = new CRUD_txt(SHIFT_CUT_Xprinter_USB_Printer001.this);
        ROOT_SD = crudTxt.getRoot_sd();

        CRUD_txt crud_txt = new CRUD_txt(SHIFT_CUT_Xprinter_USB_Printer001.this);
        // The bill is always read from bill.jpg in the shift-cut directory; if the file is absent,
        // no printing is set up and only the error dialog is shown.
        String path_bill = crud_txt.getPath_Quadetix_shift_cut() + "/bill.jpg";
        File f = new File(path_bill);
        if(f.exists()) {
            Bitmap myBitmap = BitmapFactory.decodeFile(path_bill);
            imageBill.setImageBitmap(myBitmap);

            // Clearing the counter before the service is set up makes the next successful USB
            // connect count as 1, which is the only count that triggers the automatic print in
            // MHandler.
            editor.remove("print_count").commit();

            // Runs asynchronously, so show_print_again below runs without waiting for the handler
            // to be registered.
            new InitWorkService(SHIFT_CUT_Xprinter_USB_Printer001.this).execute();

            show_print_again();
        }else {

            // The dialog cannot be cancelled, so its confirm button, which returns to the home
            // screen, is the only way out.
            final SweetAlertDialog pDialog = new SweetAlertDialog(SHIFT_CUT_Xprinter_USB_Printer001.this, SweetAlertDialog.ERROR_TYPE);
            pDialog.setTitleText("ข้อผิดพลาด")
                    .setContentText("ไม่พบบิล\n" +
                            "โปรดกลับหลัก\n")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            CRUD_txt crud_txt = new CRUD_txt(SHIFT_CUT_Xprinter_USB_Printer001.this);
                            crud_txt.BACK_TO_HOME();
                            pDialog.dismiss();

                        }
                    })
                    .setCancelable(false);
            pDialog.show();
        }

        super.onResume();
    }

    /**
     * Finds an attached USB printer and either shows the reprint dialog with its buttons or shows
     * the printer-not-found dialog.
     */
    private void show_print_again(){
        UsbManager mUsbManager = (UsbManager) getSystemService(USB_SERVICE);

        HashMap<String, UsbDevice> usbDevices = mUsbManager.getDeviceList();
        Collection<UsbDevice> ite = usbDevices.values();
        UsbDevice[] usbs = ite.toArray(new UsbDevice[0]);

        UsbDevice device = null;

        for (int i = 0; i < usbs.length; i++) {}

        // Scans every attached device; when several match, the last match in the map's iteration
        // order wins, and devices reporting a null product name are skipped.
        for (int i = 0; i < usbs.length; i++) {
            if(usbs[i].getProductName() != null){
                String n = usbs[i].getProductName().toLowerCase();
                // Matching is case-insensitive because the name is lower-cased first; for example,
                // a product name of "Thermal Printer" becomes "thermal printer", contains "print",
                // and is chosen.
                if(n.contains("print") || n.contains("gp-58")){
                    device = usbs[i];
                }
            }
        }


        if(device != null){ // พบ printer

            final Button button = new Button(this);
            button.setText("พิมพ์ใหม่");
            button.setTextSize(22);
            button.setTextColor(ContextCompat.getColor(this,R.color.colorWhite));
            button.setBackgroundColor(ContextCompat.getColor(this,R.color.colorOrange));


            final Button button2 = new Button(this);
            // อ่านค่า
            CRUD_txt crud_txt = new CRUD_txt(SHIFT_CUT_Xprinter_USB_Printer001.this);
            // The camera_out setting decides visibility: "1" shows the exit-photo button and "0"
            // hides it, while any other value leaves the default visibility of a new view.
            String camera_out = crud_txt.read_camera_out();
            if(camera_out.equals("1")){
                button2.setVisibility(View.VISIBLE);
            }else if(camera_out.equals("0")){
                button2.setVisibility(View.GONE);
            }


            button2.setText("ถ่ายรูปขาออก");
            button2.setTextSize(22);
            button2.setTextColor(ContextCompat.getColor(this,R.color.colorWhite));
            button2.setBackgroundColor(ContextCompat.getColor(this,R.color.colorNavy));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Adds a 20-pixel top margin to the camera button.
            params.setMargins(0, 20, 0, 0);
            button2.setLayoutParams(params);

            LinearLayout ll = new LinearLayout(this);
            ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            ll.setOrientation(LinearLayout.VERTICAL);
            // The vertical layout holds the reprint button and is passed to the dialog as its
            // custom view.
            ll.addView(button);

            SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE)
                    .setTitleText("ต้องการพิมพ์ใหม่หรือไม่?")
                    .setCustomView(button)
                    .setConfirmText("ยืนยัน")
                    .setCustomView(ll)
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.dismiss();
                            next();
                        }
                    });

            // Neither an outside touch nor the back key closes this dialog, so the user has to
            // press either reprint or confirm.
            pDialog.setCanceledOnTouchOutside(false);
            pDialog.setCancelable(false);
            // Any earlier reprint dialog is dismissed before this one replaces it, because
            // pressing reprint calls this method again and would otherwise stack dialogs.
            if (null != printAgainDialog) {
                printAgainDialog.dismiss();
            }
            printAgainDialog = pDialog;
            pDialog.show();


            // Final copy so the anonymous click listener can capture the device that was found.
            final UsbDevice finalDevice = device;
            button.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    // Reopens a fresh reprint dialog and clears print_count, so the next
                    // successful connect result counts as 1 and MHandler prints the bill again.
                    pDialog.dismiss();
                    show_print_again();
                    editor.remove("print_count").commit();

                    // Broadcast intent whose action is the package name, passed to the USB
                    // permission request.
                    PendingIntent mPermissionIntent = PendingIntent.getBroadcast(SHIFT_CUT_Xprinter_USB_Printer001.this,
                            0, new Intent(getApplicationInfo().packageName), 0);

                    // A connection is attempted only when permission is already held; otherwise
                    // the system permission prompt is shown instead. A successful connectUsb
                    // reaches MHandler as MSG_WORKTHREAD_SEND_CONNECTUSBRESULT.
                    if (!mUsbManager.hasPermission(finalDevice)) {
                        mUsbManager.requestPermission(finalDevice, mPermissionIntent);
                    } else {
                        Log.d(TAG, "WorkService " + WorkService.workThread);
                        WorkService.workThread.connectUsb(mUsbManager, finalDevice);
                    }

                }
            });


            button2.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    // intent เปิดกล้อง
                    String iod_id = getIntent().getStringExtra("iod_id");
                    String in_date = getIntent().getStringExtra("in_date");
                    String in_time = getIntent().getStringExtra("in_time");
                    String place_name = getIntent().getStringExtra("place_name");
                    String slot_number = prefs.getString("slot_number", "");


                    Intent intent = null;

                    CRUD_txt crud_txt = new CRUD_txt(SHIFT_CUT_Xprinter_USB_Printer001.this);
                    // The home config is JSON: cam_out 0 opens PhotoOut; cam_out 1 opens
                    // PhotoOutUSB only when cam_out_product_name is non-empty and shows a toast
                    // otherwise. Any parse error is swallowed and leaves intent null.
                    String config = crud_txt.read_home();
                    try{
                        JSONObject jsonObject_txt = new JSONObject(config);
                        // Converting the value to a string first means both JSON 1 and "1" parse
                        // to 1, while a non-numeric value throws NumberFormatException, which the
                        // empty catch absorbs.
                        int cam_out = Integer.parseInt(jsonObject_txt.get("cam_out") + "");
                        String cam_out_product_name = jsonObject_txt.get("cam_out_product_name") + "";

                        if(cam_out == 0){
                            intent = new Intent(SHIFT_CUT_Xprinter_USB_Printer001.this, PhotoOut.class);
                        }else if(cam_out == 1){
                            if(cam_out_product_name.equals("")){
                                Toast.makeText(SHIFT_CUT_Xprinter_USB_Printer001.this, "ไม่มีรายการกล้อง", Toast.LENGTH_SHORT).show();
                            }else {
                                // pop up กล้อง USB
                                // save เอาไว้checkกล้อง
                                prefs = PreferenceManager.getDefaultSharedPreferences(SHIFT_CUT_Xprinter_USB_Printer001.this);
                                editor = prefs.edit();
                                // The chosen USB camera name is saved to preferences before
                                // PhotoOutUSB opens.
                                editor.putString("cam_out_product_name", cam_out_product_name);
                                editor.commit();


                                intent = new Intent(SHIFT_CUT_Xprinter_USB_Printer001.this, PhotoOutUSB.class);
                            }
                        }
                    } catch (Exception error) {

                    }

                    // no camera screen to open
                    if (intent == null) {
                        // When no camera screen was chosen, the click does nothing further.
                        return;
                    }

                    // The ticket extras are forwarded unchanged, with an added card_park_bill
                    // marker extra.
                    intent.putExtra("in_date", in_date);
                    intent.putExtra("in_time", in_time);
                    intent.putExtra("place_name", place_name);
                    intent.putExtra("slot_number", slot_number);
                    intent.putExtra("iod_id", iod_id);
                    intent.putExtra("card_park_bill", "card_park_bill");
                    startActivity(intent);

                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            });


        }else { // ไม่พบ printer
            // No matching USB device, so the dialog whose close button finishes this activity is
            // shown.
            not_found_printer_usb();
        }

    } // end show_print_again()

    /**
     * Takes the bitmap from the bill view; the cast requires the view's drawable to be a
     * BitmapDrawable.
     */
    private void print() {
        Log.d(TAG, "print()");

        Bitmap bitmap = ((BitmapDrawable) imageBill.getDrawable()).getBitmap();
        int nPaperWidth = 384;
        if (bitmap != null) {

            android.os.Process.killProcess(android.os.Process.myPid());
            Toast.makeText(this, "killProcess", Toast.LENGTH_SHORT).show();

            // When already connected, it sends the picture command and reopens the reprint dialog;
            // otherwise it reruns the service setup and sends the command only if the connection
            // check that follows succeeds.
            if(WorkService.workThread.isConnected() == true){
                Log.d(TAG, "print WorkService.workThread.isConnected");
                Bundle data = new Bundle();
                // WorkService reads these keys for CMD_POS_PRINTPICTURE: the bitmap goes as
                // parce1, the width value 384 as intpara1, and 0 as intpara2.
                data.putParcelable("parce1", bitmap);
                data.putInt("intpara1", (nPaperWidth));
                data.putInt("intpara2", 0);
                // ESC/POS print bitmap command
                WorkService.workThread.handleCmd(Global.CMD_POS_PRINTPICTURE, data);
                show_print_again();

            }else {
                Log.d(TAG, "else print WorkService.workThread.isConnected");
                Toast.makeText(this, "ทำการเชื่อมต่ออุปกรณ์", Toast.LENGTH_SHORT).show();

                Goojprt_MTP_2();

                if(WorkService.workThread.isConnected() == true){
                    Bundle data = new Bundle();
                    data.putParcelable("parce1", bitmap);
                    data.putInt("intpara1", (nPaperWidth));
                    data.putInt("intpara2", 0);
                    WorkService.workThread.handleCmd(Global.CMD_POS_PRINTPICTURE, data);
                }

            } // end else


        }

    } // end print()

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && null != data) {
            Uri selectedImage = data.getData();
            // Resolves the picked image's file path from the MediaStore DATA column of the
            // returned URI.
            String[] filePathColumn = {MediaStore.Images.Media.DATA};

            Cursor cursor = getContentResolver().query(selectedImage,
                    filePathColumn, null, null, null);
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String picturePath = cursor.getString(columnIndex);
            cursor.close();

            BitmapFactory.Options opts = new BitmapFactory.Options();
            // A bounds-only decode reads the image size without allocating pixels, so the sample
            // size can be chosen before the real decode.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(picturePath, opts);
            opts.inJustDecodeBounds = false;
            // Integer division sets the sample size: a width of 3000 gives 3000 / 1200 = 2,
            // decoding at about half size, while a width of 2399 gives 1 and no reduction; widths
            // of 1200 or less are decoded at full size.
            if (opts.outWidth > 1200) {
                opts.inSampleSize = opts.outWidth / 1200;
            }

            Bitmap bitmap = BitmapFactory.decodeFile(picturePath, opts);

            // A failed decode leaves the current bill image in place.
            if (null != bitmap) {
                imageBill.setImageBitmap(bitmap);
            }
        }
    }


    /**
     * Static error popup bound to the given activity; its confirm button only dismisses it, and it
     * cannot be cancelled otherwise.
     */
    private static void popup_error(final SHIFT_CUT_Xprinter_USB_Printer001 context, String text){
        final SweetAlertDialog pDialog = new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE);
        pDialog.setTitleText("ข้อผิดพลาด")
                .setContentText(text)
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        pDialog.dismiss();
                    }
                })
                .setCancelable(false);
        pDialog.show();
    } // end popup_error

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the handler so WorkService stops sending messages meant for this activity;
        // print_count is cleared only when a handler was registered.
        if(null != mHandler)
        {
            WorkService.delHandler(mHandler);
            mHandler = null;
            editor.remove("print_count").commit();
        }

    }



    /**
     * Thin wrapper that delegates to print().
     */
    private void click_print() {
        print();
    } // end click_print

    /**
     * Saves the bill bitmap as a JPEG at quality 100 in a saved_images_1 directory, under the
     * public Pictures directory before Android Q, and returns the generated file name.
     */
    private String create_file() {

        Bitmap bitmap = ((BitmapDrawable) imageBill.getDrawable()).getBitmap();

        Log.d("ShowBillActivty", "bitmap : " + bitmap);

        String root;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            root = "";
        }else {
            root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
        }

        FileOutputStream out = null;
        File myDir = new File(root + "/saved_images_1");
        Log.d("ShowBillActivty", myDir + "");
        myDir.mkdirs();
        // The name joins a random value from 0 to 99 with the current milliseconds; for example,
        // 42 and 123456 give "Image-42123456.jpg", so repeated saves rarely collide, and any
        // existing file with that name is deleted first.
        Random generator = new Random();
        int n = 100;
        n = generator.nextInt(n);
        String fname = "Image-" + n + System.currentTimeMillis() + ".jpg";
        File file = new File(myDir, fname);
        if (file.exists())
            file.delete();
        try {
            out = new FileOutputStream(file);
            Log.d("ShowBillActivty", "out " + out);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();

            realPath = myDir + "/" + fname;

        } catch (Exception e) {
            // Write errors are only logged; the name is still returned, but realPath is not
            // updated.
            Log.d(TAG, "click_print error " + e);
        }

        return fname;
    } // end create_file

    /**
     * Runs the service setup task again, which replaces the handler and ends in a new probe and
     * connect.
     */
    private void Goojprt_MTP_2() {
        new InitWorkService(SHIFT_CUT_Xprinter_USB_Printer001.this).execute();

    } // end Goojprt_MTP_2


    /**
     * Thin wrapper that delegates to print().
     */
    private void Goojprt_MTP_2_click_print_agian() {


        print();

    } // end Goojprt_MTP_2_click_print_agian

    /**
     * Decodes bounds only, so it returns the decoder's MIME type without loading pixels, or null
     * when the file cannot be decoded.
     */
    public static String getImgMimeType(File imgFile) {
        String imgMimeType = null;
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imgFile.getPath(), opt);
        imgMimeType = opt.outMimeType;
        return imgMimeType;
    }

    /**
     * Runs when the reprint dialog is confirmed; it sends the print update to the server.
     */
    private void next() {
        update_print_add();
    }

    /**
     * Sends cpsc_id and sum from preferences to the update_print_add endpoint, with an empty
     * string when either is missing, and shows a progress dialog while the call is pending.
     */
    private void update_print_add() {
        String cpsc_id = prefs.getString("cpsc_id", "");
        String sum = prefs.getString("sum","");

        final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("กำลังอัพเดทข้อมูล...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);

        try {
            // The progress dialog is shown only while the activity is not finishing, and any
            // exception from showing it is ignored so the request still goes out.
            if (!isFinishing())
                pDialog.show();
        }catch (Exception e){

        }

        RetrofitManager retrofitManager = new RetrofitManager(SHIFT_CUT_Xprinter_USB_Printer001.this);
        Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface api = retrofit.create(ApiInterface.class);
        Call<String> call;
        call = api.update_print_add(cpsc_id, sum);

        // The request runs asynchronously; Retrofit on Android delivers both callbacks on the main
        // thread, so they can touch dialogs directly.
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Every response, whatever its status, first closes the progress dialog.
                if(null != pDialog && pDialog.isShowing()){
                    pDialog.dismiss();
                }


                // The session id and sum are removed only once the server reports success; every
                // other outcome keeps them.

                // A non-successful HTTP status shows the server error after the progress dialog
                // is dismissed above.
                if (response.isSuccessful())
                {
                    if(null != response.body()) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            // The match is on the string "1": a body of {"success":"1"} succeeds,
                            // while {"success":1} gives an Integer that does not equal "1" and
                            // shows the retry dialog; a missing key throws JSONException and shows
                            // the parse error.
                            if(jsonObject.get("success").equals("1")){
                                editor.remove("cpsc_id");
                                editor.remove("sum");
                                editor.commit();
                                // The session keys are cleared before the app returns to the home
                                // screen, so a later update does not resend them.
                                new CRUD_txt(SHIFT_CUT_Xprinter_USB_Printer001.this).BACK_TO_HOME();
                            }else {
                                // This local dialog shadows the progress dialog of the same name,
                                // so the confirm listener dismisses only this error dialog.
                                final SweetAlertDialog pDialog = new SweetAlertDialog(SHIFT_CUT_Xprinter_USB_Printer001.this, SweetAlertDialog.ERROR_TYPE);
                                pDialog.setTitleText("ข้อผิดพลาด")
                                        .setContentText("โปรดลองอีกครั้ง")
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                if(null != pDialog && pDialog.isShowing()){
                                                    pDialog.dismiss();
                                                }
                                            }
                                        })
                                        .setCancelable(false);
                                pDialog.show();
                            }
                        }catch (JSONException err){
                            // The parse error's text is shown as the dialog content.
                            final SweetAlertDialog pDialog = new SweetAlertDialog(SHIFT_CUT_Xprinter_USB_Printer001.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("ข้อผิดพลาด")
                                    .setContentText("" + err)
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            if(null != pDialog && pDialog.isShowing()){
                                                pDialog.dismiss();
                                            }
                                        }
                                    })
                                    .setCancelable(false);
                            pDialog.show();
                        }

                    } else {
                        // A successful status with a null body is reported separately from a parse
                        // failure.
                        final SweetAlertDialog pDialog = new SweetAlertDialog(SHIFT_CUT_Xprinter_USB_Printer001.this, SweetAlertDialog.ERROR_TYPE);
                        pDialog.setTitleText("ข้อผิดพลาด")
                                .setContentText("Returned empty response")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        if(null != pDialog && pDialog.isShowing()){
                                            pDialog.dismiss();
                                        }


                                    }
                                })
                                .setCancelable(false);
                        pDialog.show();
                    }
                } else {
                    // Shows the HTTP status code, for example "Server error 500".
                    new SweetAlertDialog(SHIFT_CUT_Xprinter_USB_Printer001.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("ข้อผิดพลาด")
                            .setContentText("เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code())
                            .show();
                }
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Network failures, such as no connection or a timeout, close the progress dialog
                // and show a connection error; the preferences stay unchanged.
                if(null != pDialog && pDialog.isShowing()){
                    pDialog.dismiss();
                }

                new SweetAlertDialog(SHIFT_CUT_Xprinter_USB_Printer001.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .show();
            }
        });
    }

    /**
     * Called from MHandler once all threads report ready; it uses the same product-name match as
     * show_print_again, then either connects through the work thread or asks for USB permission.
     */
    private void probe(){
        Log.d(TAG, "probe");
        UsbManager mUsbManager = (UsbManager) getSystemService(USB_SERVICE);
        HashMap<String, UsbDevice> usbDevices = mUsbManager.getDeviceList();
        Collection<UsbDevice> ite = usbDevices.values();
        UsbDevice[]usbs = ite.toArray(new UsbDevice[0]);

        UsbDevice device = null;

        for (int i = 0; i < usbs.length; i++) {}

        for (int i = 0; i < usbs.length; i++) {
            if(usbs[i].getProductName() != null){
                String n = usbs[i].getProductName().toLowerCase();
                if(n.contains("print") || n.contains("gp-58")){
                    device = usbs[i];
                }
            }
        }

        if(device != null){ // พบ printer
            PendingIntent mPermissionIntent = PendingIntent.getBroadcast(SHIFT_CUT_Xprinter_USB_Printer001.this, 0,
                    new Intent(getApplicationInfo().packageName), 0);

            if (!mUsbManager.hasPermission(device)) {
                mUsbManager.requestPermission(device, mPermissionIntent);
            } else {
                Log.d(TAG, "WorkService " + WorkService.workThread);
                // The result of this connection arrives at MHandler as
                // MSG_WORKTHREAD_SEND_CONNECTUSBRESULT.
                WorkService.workThread.connectUsb(mUsbManager, device);
            }
        }else { // ไม่พบ printer
            not_found_printer_usb();
        }
    } // end probe

    /**
     * Printer-not-found dialog; closing it finishes this activity, and an outside touch or the
     * back key cannot dismiss it.
     */
    private void not_found_printer_usb(){
        final SweetAlertDialog pDialog = new SweetAlertDialog(SHIFT_CUT_Xprinter_USB_Printer001.this, SweetAlertDialog.ERROR_TYPE)
                .setTitleText("ไม่พบ USB Printer")
                .setConfirmText("ปิด")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismiss();
                        finish();
                    }
                });

        pDialog.setCanceledOnTouchOutside(false);
        pDialog.setCancelable(false);
        pDialog.show();


    }

    /**
     * Receives WorkService messages on behalf of the activity through a weak reference, so a
     * registered handler does not by itself keep a destroyed activity in memory.
     */
    public static class MHandler extends Handler {
        WeakReference<SHIFT_CUT_Xprinter_USB_Printer001> mActivity;
        String TAG = "CARPARK_Print_Xprinter_USB_Printer001";
        Boolean isConnected = false;
        SharedPreferences prefs;
        SharedPreferences.Editor editor;

        MHandler(SHIFT_CUT_Xprinter_USB_Printer001 activity) {
            mActivity = new WeakReference<SHIFT_CUT_Xprinter_USB_Printer001>(activity);
        }

        /**
         * Returns the isConnected field, which starts as false.
         */
        boolean getIsConnected()
        {
            return isConnected;
        }

        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "handleMessage msg" + msg);
            SHIFT_CUT_Xprinter_USB_Printer001 theActivity = mActivity.get();

            switch (msg.what) {
                case Global.MSG_ALLTHREAD_READY: {

                    Log.d(TAG, "MSG_ALLTHREAD_READY");

                    // Ready message: it starts the USB probe, which leads to the connect and then
                    // the automatic print.
                    theActivity.probe();

                }
                break;

                case Global.MSG_WORKTHREAD_SEND_CONNECTUSBRESULT:
                    // The counter lives in the activity's preferences, so it survives repeated
                    // connect results until onResume, the reprint button or onDestroy removes it.
                    int print_count = theActivity.prefs.getInt("print_count", 0);
                    Log.d("PrintTest", "MSG_WORKTHREAD_SEND_CONNECTUSBRESULT");
                    int result = msg.arg1;
                    Log.v(TAG, "Connect Result: " + result);//0 fail 1success
                    // Per the log comment, 1 means success; for example, after a reset the first
                    // success moves 0 to 1 and prints, while a second success without a reset
                    // gives 2 and prints nothing. This allows one automatic print per reset.
                    if (1 == result) {
                        print_count++;
                        theActivity.editor.putInt("print_count", print_count).commit();
                        Log.d(TAG, "print_count " + print_count);
                        if(print_count == 1){
                            PrintTest(theActivity,"MSG_WORKTHREAD_SEND_CONNECTUSBRESULT");
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        /**
         * Looks up the bill view again by id and sends the picture command only when it has a
         * bitmap and the work thread is connected; index is used only in the log.
         */
        void PrintTest(SHIFT_CUT_Xprinter_USB_Printer001 theActivity, String index){

            ImageView imageBill = (ImageView) theActivity.findViewById(R.id.image_bill);
            Bitmap bitmap = ((BitmapDrawable) imageBill.getDrawable()).getBitmap();
            int nPaperWidth = 384;

            if (bitmap != null  && WorkService.workThread.isConnected() == true) {

                Log.d(TAG, "print WorkService.workThread.isConnected, " + index);
                Bundle data = new Bundle();
                data.putParcelable("parce1", bitmap);
                data.putInt("intpara1", (nPaperWidth));
                data.putInt("intpara2", 0);
                // ESC/POS print bitmap command
                WorkService.workThread.handleCmd(Global.CMD_POS_PRINTPICTURE, data);

            }

        }


    } // end MHandler


    /**
     * Sets up printing: the background step installs the IO callback, and the main-thread step
     * replaces the registered handler and triggers the ready flow.
     */
    private class InitWorkService extends AsyncTask<String, String, String> {

        private SHIFT_CUT_Xprinter_USB_Printer001 activity;

        public InitWorkService(SHIFT_CUT_Xprinter_USB_Printer001 activity) {
            this.activity = activity;
        }
        @Override
        protected void onPreExecute() {
            Log.d(TAG, "onPreExecute");
            super.onPreExecute();

        }
        @Override
        protected String doInBackground(String... args) {
            try{

                // The callback forwards open and close events as messages 100034 and 100035 to the
                // current static handler, and it drops them when no handler is registered.
                WorkService.cb = new IOCallBack() {

                    @Override
                    public void OnOpen() {
                        Log.d(TAG, "InitWorkService OnOpen");

                        if (mHandler != null) {
                            Message msg = mHandler.obtainMessage(100034);
                            mHandler.sendMessage(msg);
                        }

                    }

                    @Override
                    public void OnClose() {
                        Log.d(TAG, "InitWorkService OnClose");

                        if (mHandler != null) {
                            Message msg = mHandler.obtainMessage(100035);
                            mHandler.sendMessage(msg);
                        }
                    }
                };

            }catch (Exception e) {
                Log.d(TAG, "error " + e);
            }

            return null;
        } // end doInBackground

        @Override
        protected void onPostExecute(String file_url) {
            Log.d(TAG, "InitWorkService onPostExecute");

            try{
                Log.d(TAG, "InitWorkService onPostExecute try");

                // The old handler is removed before the new one is added, so WorkService does not
                // deliver each message to two handlers.
                if (null != mHandler) {
                    WorkService.delHandler(mHandler);
                }
                // The handler is built on the outer activity instance; the activity passed to this
                // task's constructor is only stored.
                mHandler = new MHandler(SHIFT_CUT_Xprinter_USB_Printer001.this);
                WorkService.addHandler(mHandler);

                // When the work thread does not exist yet, the service is started instead of
                // posting the ready message here.
                if (null == WorkService.workThread)
                {
                    Log.d(TAG, "InitWorkService onPostExecute null == WorkService.workThread");
                    try{
                        Intent intent = new Intent(SHIFT_CUT_Xprinter_USB_Printer001.this, WorkService.class);
                        startService(intent);
                        Log.d(TAG, "WorkService class");

                    }catch (Exception e){
                        Log.d(TAG, "error " + e);
                    }


                }
                else
                {
                    Log.d(TAG, "InitWorkService onPostExecute null != WorkService.workThread");
                    // MSG_ALLTHREAD_READY
                    Message message = mHandler.obtainMessage(Global.MSG_ALLTHREAD_READY);
                    Log.d(TAG, "msg " + message);
                    boolean result = mHandler.sendMessage(message);
                    Log.d(TAG, "result " + result);

                }

            }catch (Exception e){
                Log.d(TAG, "error " + e);
            }


        } // end onPostExecute

    } // end InitWorkService

}
