package com.quadetix.genone.pame.print;

import android.annotation.SuppressLint;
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
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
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
import com.quadetix.genone.pame.myprinter.Global;
import com.quadetix.genone.pame.myprinter.WorkService;
import com.lvrenyang.io.IOCallBack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.channels.FileChannel;
import java.util.Collection;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class CARPARK_Print_Xprinter_USB_Printer001 extends AppCompatActivity {

    /**
     * Request code that onActivityResult checks to recognise an image picked for the bill preview;
     * only a result carrying this code, RESULT_OK and non-null data is handled.
     */
    private static final int RESULT_LOAD_IMAGE = 1;
    /**
     * Static, so one handler slot is shared by every instance of this activity. InitWorkService
     * replaces it on each run and onDestroy unregisters it from WorkService and sets it back to
     * null. The IO callbacks forward open and close events only while it is non-null.
     */
    private static Handler mHandler = null;
    /**
     * Displays the bill; its drawable is also the source bitmap that print, PrintTest and
     * create_file read back through a BitmapDrawable cast, so it must have been filled with
     * setImageBitmap before any of them runs.
     */
    ImageView imageBill;

    /**
     * Absolute path of the last JPEG that create_file wrote; it stays empty until a write succeeds
     * and is not cleared on a later failure.
     */
    String realPath = "";

    /**
     * Default SharedPreferences, opened in onCreate and reused by the exit and printing code; the
     * button2 listener and update_out_carpark reassign it to the same default preferences.
     */
    SharedPreferences prefs;
    /**
     * Created in onResume, so every user of it (the print_count resets in the dialogs, onDestroy
     * and MHandler's counter update) depends on onResume having run first.
     */
    SharedPreferences.Editor editor;

    /**
     * Base directories supplied by CRUD_txt. PATH_QUADETIX_CARPARK holds bill_carpark/<id>.jpg and
     * each entry's <id>/out.jpg; ROOT_SD is where create_temp_out puts Quadetix_temp_out.
     */
    String ROOT_SD, PATH_QUADETIX_CARPARK;
    /**
     * Read once in onCreate with "" as default. iod_id names the bill file and the out.jpg folder
     * used by create_temp_out; slot_number is read again from preferences right before each slot
     * release, overwriting this copy.
     */
    String iod_id,process,slot_number;
    String TAG = "CARPARK_Print_Xprinter_USB_Printer001";
    String link;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_print__goo_jprt__m_t_p2);

        // The storage paths are read here and again in onResume, so a change in CRUD_txt's answer
        // is picked up on the next resume.
        CRUD_txt crudTxt = new CRUD_txt(CARPARK_Print_Xprinter_USB_Printer001.this);
        ROOT_SD = crudTxt.getRoot_sd();
        PATH_QUADETIX_CARPARK = crudTxt.getPath_Quadetix_carpark();

        Resolution r = new Resolution();
        r.getWidth();
        r.getHeight();

        // get_layout chooses the orientation: 1 forces landscape, 0 forces portrait, and any other
        // value keeps whatever orientation the activity already had.
        int layout = r.get_layout(CARPARK_Print_Xprinter_USB_Printer001.this);
        if (layout == 1) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        else if (layout == 0) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        prefs = PreferenceManager.getDefaultSharedPreferences(CARPARK_Print_Xprinter_USB_Printer001.this);
        // With a missing key iod_id is "", which makes the bill path in onResume end in
        // "/bill_carpark/.jpg", so the file-exists check there decides whether the flow can go on.
        iod_id = prefs.getString("iod_id","");
        process = prefs.getString("process","");
        slot_number = prefs.getString("slot_number","");

        imageBill = (ImageView) findViewById(R.id.image_bill);
    }

    /**
     * Returns to HomeActivity as the root of a new task and then kills this app's process.
     * setFlags replaces the flag set built by addFlags, so the intent carries NEW_TASK and
     * CLEAR_TASK.
     */
    private void cancel() {
        Intent intent = new Intent(CARPARK_Print_Xprinter_USB_Printer001.this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        // The home intent has already been passed to startActivity, so the kill comes after the
        // navigation request has been issued.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Runs on each return to the foreground, so the bill load, the counter reset and the printer
     * setup repeat every time, not only on first launch.
     */
    @SuppressLint("ApplySharedPref")
    @Override
    protected void onResume() {

        // Paths are refreshed before building the bill path below, because they may differ from
        // the values read in onCreate.
        CRUD_txt crudTxt = new CRUD_txt(CARPARK_Print_Xprinter_USB_Printer001.this);
        ROOT_SD = crudTxt.getRoot_sd();
        PATH_QUADETIX_CARPARK = crudTxt.getPath_Quadetix_carpark();

        // The editor must exist before show_print_again's listeners or MHandler try to reset or
        // update print_count.
        editor = prefs.edit();



        // The bill image must be at PATH_QUADETIX_CARPARK/bill_carpark/<iod_id>.jpg. Without it,
        // the only way on is the error dialog, which cancels.
        String path_bill = PATH_QUADETIX_CARPARK+"/bill_carpark"+"/"+iod_id+".jpg";
        File file_bill = new File(path_bill);
        if (file_bill.exists()) {
            imageBill.setImageBitmap(BitmapFactory.decodeFile(path_bill));

            // Removing the key makes getInt in MHandler return its default 0, so the next
            // successful connection counts to 1 and prints once; commit writes synchronously, so
            // the reset is in place before any connection result is handled.
            editor.remove("print_count").commit();

            // InitWorkService runs asynchronously, so the reprint dialog opened on the next line
            // appears without waiting for the printer setup; the setup itself ends in
            // MSG_ALLTHREAD_READY, probe, a USB connection and the first print.
            new InitWorkService(CARPARK_Print_Xprinter_USB_Printer001.this).execute();
            show_print_again();
        }
        else {

            // Non-cancelable error dialog: back and outside taps are ignored, so the confirm
            // button, which calls cancel and ends the process, is the only way out.
            SweetAlertDialog pDialog = new SweetAlertDialog(CARPARK_Print_Xprinter_USB_Printer001.this, SweetAlertDialog.ERROR_TYPE);
            pDialog.setTitleText("ข้อผิดพลาด")
                    .setContentText("ไม่พบบิล\nโปรดยกเลิก"+"\n")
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
     * Looks for a USB printer by product name; when one is found it builds a non-cancelable dialog
     * with a reprint button, an exit-photo button and finish and cancel actions, otherwise it
     * shows not_found_printer_usb, which closes the activity. Every reprint calls this method
     * again, so a fresh dialog replaces the dismissed one.
     */
    private void show_print_again() {
        UsbManager mUsbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        // getDeviceList returns a snapshot of the devices attached at this moment; a printer
        // plugged in later is not seen until the method runs again.
        HashMap<String, UsbDevice> usbDevices = mUsbManager.getDeviceList();
        Collection<UsbDevice> ite = usbDevices.values();
        UsbDevice[] usbs = ite.toArray(new UsbDevice[0]);
        UsbDevice device = null;
        for (int i = 0; i < usbs.length; i++) {
        }
        // Matching lowercases the product name and checks for the substring "print" or the other
        // listed model name, so "USB Printer" matches as "usb printer". Devices reporting a null
        // product name are skipped, and when several match, the last one in the array wins because
        // the loop never stops early.
        for (int i = 0; i < usbs.length; i++) {
            if (usbs[i].getProductName() != null) {
                String product_name = usbs[i].getProductName().toLowerCase();
                if (product_name.contains("print") || product_name.contains("gp-58")) {
                    device = usbs[i];
                }
            }
        }

        if (device != null) {

            // The reprint button; its click listener is attached further down, after the dialog it
            // dismisses has been created.
            Button button = new Button(CARPARK_Print_Xprinter_USB_Printer001.this);
            button.setText("พิมพ์ใหม่");
            button.setTextSize(22);
            button.setTextColor(ContextCompat.getColor(CARPARK_Print_Xprinter_USB_Printer001.this, R.color.colorWhite));
            button.setBackgroundColor(ContextCompat.getColor(CARPARK_Print_Xprinter_USB_Printer001.this, R.color.colorOrange));

            // The exit-photo button. Its visibility comes from camera_out: "1" shows it, "0" hides
            // it, and any other value leaves the default visibility of a new Button, which is
            // visible.
            Button button2 = new Button(CARPARK_Print_Xprinter_USB_Printer001.this);
            CRUD_txt crud_txt = new CRUD_txt(CARPARK_Print_Xprinter_USB_Printer001.this);
            String camera_out = crud_txt.read_camera_out();
            if (camera_out.equals("1")) {
                button2.setVisibility(View.VISIBLE);
            } else if (camera_out.equals("0")) {
                button2.setVisibility(View.GONE);
            }
            button2.setText("ถ่ายรูปขาออก");
            button2.setTextSize(22);
            button2.setTextColor(ContextCompat.getColor(CARPARK_Print_Xprinter_USB_Printer001.this, R.color.colorWhite));
            button2.setBackgroundColor(ContextCompat.getColor(CARPARK_Print_Xprinter_USB_Printer001.this, R.color.colorNavy));
            // The 20 px top margin is applied to button2 only, to separate it from the reprint
            // button above it in the vertical container.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 20, 0, 0);
            button2.setLayoutParams(params);


            // Vertical container that stacks the reprint button over the exit-photo button as one
            // custom view for the dialog.
            LinearLayout layout = new LinearLayout(CARPARK_Print_Xprinter_USB_Printer001.this);
            layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.addView(button);
            layout.addView(button2);

            // Copied into a final local so the anonymous listeners below can use the device found
            // by the search.
            final UsbDevice finalDevice = device;
            // The confirm action ends the printing stage and starts recording the exit through
            // next; the cancel action opens a second question dialog instead of closing anything
            // directly.
            SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(CARPARK_Print_Xprinter_USB_Printer001.this, SweetAlertDialog.NORMAL_TYPE)
                    .setTitleText("ต้องการพิมพ์ใหม่หรือไม่?")
                    .setCustomView(button)
                    .setConfirmText("เสร็จ")
                    .setCustomView(layout)
                    .showCancelButton(true)
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {

                            sDialog.dismiss();
                            // Second dialog: its cancel action leaves the print screen unless
                            // carpark_pattern is "1", and its confirm action restarts printing
                            // exactly like the reprint button.
                            SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(CARPARK_Print_Xprinter_USB_Printer001.this, SweetAlertDialog.NORMAL_TYPE)
                                    .setTitleText("ยกเลิกการพิมพ์ ใช่ไหม?")
                                    .setCancelText("ยกเลิก")
                                    .setConfirmText("พิมพ์ใหม่")
                                    .showCancelButton(true)
                                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            sDialog.dismiss();
                                            CRUD_txt cRUD_txt = new CRUD_txt(
                                                    CARPARK_Print_Xprinter_USB_Printer001.this);
                                            // With carpark_pattern "1" the cancel action only
                                            // closes this dialog and the activity stays where it
                                            // is, with no dialog left open.
                                            String carpark_pattern = cRUD_txt.read_carpark_pattern();
                                            if (!carpark_pattern.equals("1")) {
                                                cRUD_txt.BACK_TO_HOME();
                                            }
                                        }
                                    })
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            // Reprint order: show a new prompt, clear the counter
                                            // so the coming connection prints once, then either
                                            // ask for USB permission or connect.
                                            sDialog.dismiss();
                                            show_print_again();

                                            editor.remove("print_count").commit();

                                            // A broadcast PendingIntent whose action is the app's
                                            // package name, with no flags, is what the permission
                                            // request reports back through.
                                            PendingIntent mPermissionIntent = PendingIntent.getBroadcast(CARPARK_Print_Xprinter_USB_Printer001.this, 0, new Intent(getApplicationInfo().packageName), 0);
                                            // Without permission only the request is made; no
                                            // connection is started in this branch, so nothing is
                                            // printed by this click.
                                            if (!mUsbManager.hasPermission(finalDevice)) {
                                                mUsbManager.requestPermission(finalDevice, mPermissionIntent);
                                            } else {
                                                Log.d(TAG,"WorkService "+WorkService.workThread);
                                                // connectUsb is issued on the shared work thread;
                                                // MHandler expects the outcome as
                                                // MSG_WORKTHREAD_SEND_CONNECTUSBRESULT, where a
                                                // count of 1 triggers PrintTest.
                                                WorkService.workThread.connectUsb(mUsbManager, finalDevice);
                                            }

                                        }
                                    });
                            sweetAlertDialog.setCanceledOnTouchOutside(false);
                            sweetAlertDialog.setCancelable(false);
                            sweetAlertDialog.show();

                        }
                    })
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.dismiss();
                            // Finishing the print step moves on to the exit record; nothing in
                            // this path prints again.
                            next();

                        }
                    });

            CRUD_txt cRUD_txt = new CRUD_txt(
                    CARPARK_Print_Xprinter_USB_Printer001.this);
            // The cancel button gets its label only when carpark_pattern is not "1", matching the
            // case in which cancelling leaves the print screen.
            String carpark_pattern = cRUD_txt.read_carpark_pattern();
            if (!carpark_pattern.equals("1")) {
                sweetAlertDialog.setCancelText("ยกเลิก");
            }
            // Both outside taps and the back key are disabled, so the operator has to pick one of
            // the dialog's actions.
            sweetAlertDialog.setCanceledOnTouchOutside(false);
            sweetAlertDialog.setCancelable(false);
            sweetAlertDialog.show();

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same order as the cancel dialog's reprint: new prompt, reset the counter,
                    // then permission or connect. This prompt is closed first.
                    sweetAlertDialog.dismiss();
                    show_print_again();

                    editor.remove("print_count").commit();

                    PendingIntent mPermissionIntent = PendingIntent.getBroadcast(CARPARK_Print_Xprinter_USB_Printer001.this, 0, new Intent(getApplicationInfo().packageName), 0);
                    if (!mUsbManager.hasPermission(finalDevice)) {
                        mUsbManager.requestPermission(finalDevice, mPermissionIntent);
                    } else {
                        Log.d(TAG,"WorkService "+WorkService.workThread);
                        WorkService.workThread.connectUsb(mUsbManager, finalDevice);
                    }

                }
            });

            // Opens the exit-photo capture screen chosen by cam_out in the home config, passing
            // along the entry data, and then ends this process.
            button2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Reassigns the activity's prefs and editor fields to freshly obtained default
                    // preferences before reading and writing below.
                    prefs = PreferenceManager.getDefaultSharedPreferences(CARPARK_Print_Xprinter_USB_Printer001.this);
                    editor = prefs.edit();

                    // This iod_id comes from the launching intent's extras, not from preferences
                    // like the field of the same name, and is null if the extra is absent.
                    String iod_id = getIntent().getStringExtra("iod_id");

                    String in_date = getIntent().getStringExtra("in_date");
                    String in_time = getIntent().getStringExtra("in_time");
                    String place_name = getIntent().getStringExtra("place_name");
                    // slot_number, in contrast, is taken from preferences, with "" when missing.
                    String slot_number = prefs.getString("slot_number", "");

                    Intent intent = null;

                    CRUD_txt crud_txt = new CRUD_txt(CARPARK_Print_Xprinter_USB_Printer001.this);
                    String config = crud_txt.read_home();

                    try {
                        JSONObject jsonObject_txt = new JSONObject(config);

                        // get(...) + "" turns a JSON number or string into text, so 0 and "0" both
                        // parse to 0. A missing key, non-numeric text or malformed config throws,
                        // the empty catch swallows it and intent stays null.
                        int cam_out = Integer.parseInt(jsonObject_txt.get("cam_out") + "");
                        String cam_out_product_name = jsonObject_txt.get("cam_out_product_name") + "";
                        // cam_out 0 selects PhotoOut, 1 selects PhotoOutUSB when a camera product
                        // name is configured, and any other number leaves intent null.
                        if (cam_out == 0) {
                            intent = new Intent(CARPARK_Print_Xprinter_USB_Printer001.this, PhotoOut.class);

                        } else if (cam_out == 1) {
                            // An empty camera product name only shows a toast; intent stays null,
                            // so the method returns below without navigating.
                            if (cam_out_product_name.equals("")) {
                                Toast.makeText(CARPARK_Print_Xprinter_USB_Printer001.this, "ไม่มีรายการกล้อง", Toast.LENGTH_SHORT).show();
                            } else {
                                // The camera name is committed synchronously under
                                // cam_out_product_name before the USB photo screen is started.
                                editor.putString("cam_out_product_name", cam_out_product_name);
                                editor.commit();
                                intent = new Intent(CARPARK_Print_Xprinter_USB_Printer001.this, PhotoOutUSB.class);
                            }
                        }
                    } catch (Exception e) {
                    }

                    // no camera screen could be chosen
                    if (intent == null) {
                        return;
                    }

                    // Each extra is forwarded as read, including nulls for absent intent extras.
                    intent.putExtra("in_date", in_date);
                    intent.putExtra("in_time", in_time);
                    intent.putExtra("place_name", place_name);
                    intent.putExtra("slot_number", slot_number);
                    intent.putExtra("iod_id", iod_id);
                    // card_park_bill is passed with its own name as the value, so the receiver can
                    // test for its presence.
                    intent.putExtra("card_park_bill", "card_park_bill");
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    // The process is killed right after the next screen is requested, so no code
                    // of this activity runs after this point.
                    android.os.Process.killProcess(android.os.Process.myPid());


                }
            });


        } else {
            not_found_printer_usb();

        }
    }

    /**
     * Builds the same print bundle as PrintTest: the bill bitmap under parce1, paper width 384
     * under intpara1 and 0 under intpara2, handed to the work thread as CMD_POS_PRINTPICTURE.
     */
    private void print() {

        Log.d(TAG,"print()");

        // The cast requires the ImageView's drawable to be a BitmapDrawable, which holds after
        // setImageBitmap.
        Bitmap mBitmap =  ((BitmapDrawable) imageBill.getDrawable()).getBitmap();

        int nPaperWidth;
        nPaperWidth = 384;



        if (mBitmap != null) {

            android.os.Process.killProcess(android.os.Process.myPid());
            Toast.makeText(this, "killProcess", Toast.LENGTH_SHORT).show();

            if (WorkService.workThread.isConnected()) {
                Log.d(TAG,"print WorkService.workThread.isConnected");
                Bundle data = new Bundle();
                data.putParcelable("parce1", mBitmap);
                data.putInt("intpara1", nPaperWidth);
                data.putInt("intpara2", 0);
                WorkService.workThread.handleCmd(Global.CMD_POS_PRINTPICTURE, data);
                show_print_again();

            }
            else{
                Log.d(TAG,"else print WorkService.workThread.isConnected");
                    Toast.makeText(this, "ทำการเชื่อมต่ออุปกรณ์", Toast.LENGTH_SHORT).show();

                    Goojprt_MTP_2();

                        //เรียกใช้อีกครั้ง
                        if (WorkService.workThread.isConnected()){
                            Bundle data = new Bundle();
                            data.putParcelable("parce1", mBitmap);
                            data.putInt("intpara1", nPaperWidth);
                            data.putInt("intpara2", 0);
                            WorkService.workThread.handleCmd(Global.CMD_POS_PRINTPICTURE, data);
                        }


            }
        }

    }

    //เลือกรูป
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles the result of an image pick for the bill preview; other request codes, a
        // cancelled pick or missing data are ignored.
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK
                && null != data) {
            // The chosen content Uri is resolved to a file path through the MediaStore DATA column
            // of the first row of the query.
            Uri selectedImage = data.getData();
            String[] filePathColumn = { MediaStore.Images.Media.DATA };

            Cursor cursor = getContentResolver().query(selectedImage,
                    filePathColumn, null, null, null);
            cursor.moveToFirst();

            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String picturePath = cursor.getString(columnIndex);
            cursor.close();

            // String picturePath contains the path of selected Image
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // A bounds-only decode fills outWidth and outHeight without allocating pixels, so the
            // size can be checked before the real decode.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(picturePath, opts);
            opts.inJustDecodeBounds = false;

            // Integer division picks the sample size: a width of 3000 gives 3000 / 1200 = 2, and
            // 2399 gives 1. Widths of 1200 or less leave inSampleSize at its default.
            if (opts.outWidth > 1200) {
                opts.inSampleSize = opts.outWidth / 1200;
            }
            Bitmap bmp = BitmapFactory.decodeFile(picturePath, opts);
            // An image that cannot be decoded returns null and leaves the current bill image
            // unchanged.
            if (bmp != null) {
                imageBill.setImageBitmap(bmp);
            }



        }


    }

    /**
     * Static, so the activity is passed in explicitly. Shows a non-cancelable error dialog with
     * the given text that only its confirm button dismisses.
     */
    private static void popup_error(
            CARPARK_Print_Xprinter_USB_Printer001 carpark_printTest,
            String s) {
        SweetAlertDialog pDialog = new SweetAlertDialog(carpark_printTest, SweetAlertDialog.ERROR_TYPE);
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
        // Unregisters the shared handler so WorkService stops delivering messages to this
        // instance, and clears print_count. Both happen only when mHandler is non-null, so a
        // destroy with no registered handler leaves the counter as it was.
        super.onDestroy();

        if (mHandler != null)
        {
            WorkService.delHandler(mHandler);
            mHandler = null;

            editor.remove("print_count").commit();
        }

    }

    /**
     * Delegates straight to print.
     */
    private void click_print() {
        print();

    }

    /**
     * Writes the bill bitmap as a JPEG at quality 100 into a saved_images_1 directory and returns
     * the file name. realPath is set only when the write succeeds, while the name is returned even
     * when writing failed.
     */
    private String create_file() {

        Bitmap bitmap = ((BitmapDrawable) imageBill.getDrawable()).getBitmap();

        Log.d("ShowBillActivty", "bitmap : " + bitmap);

        String root = "";
        // Before Android Q the directory is under the public Pictures folder; on Q and later root
        // stays "", so the directory path becomes "/saved_images_1".
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
            root = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES).toString();
        }

        File myDir = new File(root + "/saved_images_1");
        Log.d("ShowBillActivty", "" + myDir);
        // mkdirs creates any missing parent folders and returns false when the directory already
        // exists, which is not treated as an error.
        myDir.mkdirs();
        Random generator = new Random();
        int n = 100;
        // The name joins a random number from 0 to 99 with the current time in milliseconds, so n
        // 7 and a time of 123456 give "Image-7123456.jpg". A same-named file is deleted before
        // writing, so a collision overwrites it.
        n = generator.nextInt(n);
        String fname = "Image-" + n + System.currentTimeMillis() + ".jpg";
        File file = new File(myDir, fname);

        if (file.exists())
            file.delete();


        try {
            FileOutputStream out = new FileOutputStream(file);
            Log.d("ShowBillActivty", "out " + out);

            // Quality 100 keeps the most detail but gives the largest file; the stream is flushed
            // and closed only on the success path.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();

            realPath = myDir + "/" + fname;

        } catch (Exception e) {
            Log.d(TAG, "click_print error "+e);

        }
        return fname;
    }

    /**
     * Restarts printer setup by running InitWorkService again for this activity.
     */
    private void Goojprt_MTP_2() {

        new InitWorkService(CARPARK_Print_Xprinter_USB_Printer001.this).execute();

    }

    /**
     * Another entry point that simply runs print.
     */
    private void Goojprt_MTP_2_click_print_agian() {
        print();

    }

    /**
     * Decodes only the header to report the format without loading pixels, returning for example
     * "image/jpeg" for a JPEG; when the file cannot be decoded, outMimeType stays null.
     */
    public static String getImgMimeType(File img){
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(img.getPath(), options);
        return options.outMimeType;
    }

    /**
     * Entry for the dialog's confirm action; all exit recording starts from here.
     */
    private void next() {
        update_out_carpark();
    }

    /**
     * Gathers the exit fields from default preferences, each "" when missing, then picks the path.
     * An empty offline_iod_id sends them to the server through confirm; any other value goes
     * straight to create_temp_out with no network call.
     */
    private void update_out_carpark() {
        prefs = PreferenceManager.getDefaultSharedPreferences(CARPARK_Print_Xprinter_USB_Printer001.this);

        String place_id = prefs.getString("carpark_place_id","");
        String carpark_iod_id = prefs.getString("carpark_iod_id","");
        String in_datetime = prefs.getString("carpark_in_datetime","");
        String out_datetime = prefs.getString("OUT_DATE_TIME_SQL","");
        String h_m_show = prefs.getString("carpark_h_m_show","");
        String free = prefs.getString("carpark_free","");
        String hour = prefs.getString("carpark_hour","");
        String hour_text = prefs.getString("carpark_hour_text","");
        String cal_money = prefs.getString("carpark_cal_money","");
        String pay = prefs.getString("carpark_pay","");
        String discount = prefs.getString("carpark_discount","");
        String carpark_type = prefs.getString("carpark_carpark_type","");
        String carpark_profile_name = prefs.getString("carpark_carpark_profile_name","");
        // Several parameters come from keys with other names: text_condition feeds the calculation
        // type, carpark_monney_card_lost the lost-card amount, and carpark_coupon_name the coupon.
        String carpark_standard_cal_type = prefs.getString("text_condition","");
        String carpark_standard_card_lost = prefs.getString("carpark_monney_card_lost","");
        String carpark_standrad_coupon = prefs.getString("carpark_coupon_name","");
        String carpark_standard_free = prefs.getString("carpark_standard_free","");

        Log.d(TAG,"place_id "+place_id);
        Log.d(TAG,"carpark_iod_id "+carpark_iod_id);
        Log.d(TAG,"in_datetime "+in_datetime);
        Log.d(TAG,"out_datetime "+out_datetime);
        Log.d(TAG,"h_m_show "+h_m_show);
        Log.d(TAG,"free "+free);
        Log.d(TAG,"hour "+hour);
        Log.d(TAG,"hour_text "+hour_text);
        Log.d(TAG,"cal_money "+cal_money);
        Log.d(TAG,"pay "+pay);
        Log.d(TAG,"discount "+discount);
        Log.d(TAG,"carpark_type "+carpark_type);

        String offline_iod_id = prefs.getString("offline_iod_id","");
        if (offline_iod_id.equals("")){
            // The argument order must match confirm's parameter list, which in turn places them,
            // with status and text_remark_out added, into ApiInterface.update_out_carpark in its
            // own order.
            confirm(place_id, carpark_iod_id, in_datetime, out_datetime, h_m_show, free, hour, hour_text, cal_money, pay, discount, carpark_type, carpark_profile_name,carpark_standard_cal_type,carpark_standard_card_lost,carpark_standrad_coupon,carpark_standard_free);
        }
        else{
            create_temp_out();

        }
    }

    /**
     * Posts the exit record to the server under a non-cancelable progress dialog. status and
     * text_remark_out are read from preferences here and added to the request.
     */
    private void confirm(String place_id,String carpark_iod_id,String in_datetime,String out_datetime,String h_m_show,String free,String hour,String hour_text,String cal_money,String pay,String discount,String carpark_type,String carpark_profile_name,String carpark_standard_cal,String carpark_standard_card_lost,String carpark_standrad_coupon,String carpark_standard_free) {
        String text_remark_out = prefs.getString("text_remark_out","");
        String status = prefs.getString("status","");

        Log.d("status_place_id","status "+status+", place_id "+place_id);

        final SweetAlertDialog pDialog = new SweetAlertDialog(CARPARK_Print_Xprinter_USB_Printer001.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("ยืนยันออก...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();


        RetrofitManager retrofitManager = new RetrofitManager(CARPARK_Print_Xprinter_USB_Printer001.this);
        Retrofit retrofit = retrofitManager.getRetrofit();
        AndroidInfo androidInfo = new AndroidInfo(CARPARK_Print_Xprinter_USB_Printer001.this);
        androidInfo.getAndroidId();
        final ApiInterface api = retrofit.create(ApiInterface.class);
        // Argument order matters: status is inserted after carpark_profile_name and
        // text_remark_out goes last; a mismatch with ApiInterface would send values under the
        // wrong fields.
        Call<String> call = api.update_out_carpark(place_id,carpark_iod_id,in_datetime,out_datetime,h_m_show,free,hour,hour_text,cal_money,pay,discount,carpark_type,carpark_profile_name,status,carpark_standard_cal,carpark_standard_card_lost,carpark_standrad_coupon,carpark_standard_free,text_remark_out);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // The progress dialog is closed first in every response branch, so each result
                // leaves at most one dialog showing.
                pDialog.dismiss();
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            // get("success") + "" turns both a number 1 and a string "1" into "1";
                            // a value such as true or "ok" falls to the error branch showing the
                            // server's text field.
                            String success = jsonObject.get("success") + "";
                            // On success the slot is released, and the exit photo is uploaded
                            // only when out.jpg exists for the entry. Without a photo the flow
                            // goes straight home with the Carpark extras and card_type "0".
                            if (success.equals("1")) {

                                // A set offline_iod_id takes precedence for the out.jpg folder;
                                // the local iod_id is re-read from preferences and shadows the
                                // field.
                                String offline_iod_id = prefs.getString("offline_iod_id","");
                                String iod_id = prefs.getString("iod_id","");

                                File file;
                                if (offline_iod_id.equals("")){
                                    file = new File(PATH_QUADETIX_CARPARK + "/"+iod_id+"/out.jpg");
                                }
                                else{
                                    file = new File(PATH_QUADETIX_CARPARK + "/"+offline_iod_id+"/out.jpg");
                                }
                                slot_number = prefs.getString("slot_number","");
                                // The slot is released from both the text record and its directory
                                // only when slot_number is not empty.
                                if (!slot_number.equals("")){

                                    CRUD_txt c = new CRUD_txt(CARPARK_Print_Xprinter_USB_Printer001.this);
                                    prefs.getString("slot_type","");
                                    c.delete_slot_from_txt( ""+slot_number );
                                    c.delete_slot_from_dir( ""+slot_number );

                                }
                                if (file.exists()) {

                                        // When an exit photo exists, the home screen is reached
                                        // only after the upload succeeds.
                                        update_out_carpark_imageout(carpark_iod_id);
                                }
                                else{
                                    // Without a photo the flow opens HomeActivity as a new task
                                    // and finishes this activity.
                                    Intent intent = new Intent(CARPARK_Print_Xprinter_USB_Printer001.this, HomeActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    intent.putExtra("Carpark", "Carpark");
                                    intent.putExtra("iod_id", iod_id);
                                    intent.putExtra("card_type", "0");
                                    CARPARK_Print_Xprinter_USB_Printer001.this.startActivity(intent);
                                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                    finish();

                                }

                            }
                            else {
                                // Shows the server's text field. If that field is missing, get
                                // throws a JSONException, which the catch below reports with the
                                // exception text instead.
                                SweetAlertDialog pDialog = new SweetAlertDialog(CARPARK_Print_Xprinter_USB_Printer001.this, SweetAlertDialog.ERROR_TYPE);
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
                            SweetAlertDialog pDialog = new SweetAlertDialog(CARPARK_Print_Xprinter_USB_Printer001.this, SweetAlertDialog.ERROR_TYPE);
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
                        // A successful HTTP status with no body is reported as an empty response
                        // and the activity stays open, so the operator can confirm again.
                        SweetAlertDialog pDialog = new SweetAlertDialog(CARPARK_Print_Xprinter_USB_Printer001.this, SweetAlertDialog.ERROR_TYPE);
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

                    // Non-2xx HTTP statuses end here; unlike a transport failure, they do not fall
                    // back to the offline record.
                    SweetAlertDialog pDialog = new SweetAlertDialog(CARPARK_Print_Xprinter_USB_Printer001.this, SweetAlertDialog.ERROR_TYPE);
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
                // Any transport failure, such as no network or a timeout, falls back to the
                // offline record, so the exit is still completed locally and the screen goes home.
                create_temp_out();


            }
        });
    }

    /**
     * Offline exit, in this order: copy the entry's out.jpg to
     * ROOT_SD/Quadetix_temp_out/<id>/out.jpg, write the out record with OUT_DATE_TIME_SQL, release
     * the slot, then call BACK_TO_HOME. A failed copy is only logged and the later steps still
     * run. A missing out.jpg is skipped by copyFile.
     */
    private void create_temp_out() {

        // The folder id follows the same rule as confirm: offline_iod_id when set, else the iod_id
        // field read in onCreate.
        String offline_iod_id = prefs.getString("offline_iod_id","");
        final String root_sd = ROOT_SD;

        File sourceFile;
        File destFile;

        if (offline_iod_id.equals("")){
            sourceFile = new File(PATH_QUADETIX_CARPARK + "/"+iod_id+"/out.jpg");
            destFile = new File(root_sd + "/Quadetix_temp_out/" + iod_id + "/out.jpg");

        }
        else{
            sourceFile = new File(PATH_QUADETIX_CARPARK + "/"+offline_iod_id+"/out.jpg");
            destFile = new File(root_sd + "/Quadetix_temp_out/" + offline_iod_id + "/out.jpg");
        }

        try {
            // A copy error is only logged; if out.jpg is missing, copyFile returns without doing
            // anything and nothing is logged.
            copyFile(sourceFile, destFile);
        } catch (IOException e) {
            Log.d(TAG,""+e);
        }

        CRUD_txt c = new CRUD_txt(CARPARK_Print_Xprinter_USB_Printer001.this);

        // With the key missing, "" is what create_out_txt receives as the exit time.
        String OUT_DATE_TIME_SQL = prefs.getString("OUT_DATE_TIME_SQL","");
        c.create_out_txt( OUT_DATE_TIME_SQL );

        slot_number = prefs.getString("slot_number","");

        // Unlike the online path there is no emptiness check here, so an empty slot_number is
        // passed on as "".
        c.delete_slot_from_txt( ""+slot_number );
        c.delete_slot_from_dir( ""+slot_number );

        c.BACK_TO_HOME();

    }

    /**
     * Copies only when the source exists and otherwise returns silently. Missing parent folders
     * are created, and FileOutputStream truncates an existing target, so the copy overwrites it.
     * transferFrom copies source.size() bytes starting at position 0, so a 0-byte source gives an
     * empty target. The finally block closes both channels even when the transfer throws, and an
     * IOException reaches the caller.
     */
    public static void copyFile(File sourceFile, File destFile) throws IOException {
        if(sourceFile.exists()) {
            if (!destFile.getParentFile().exists()) {
                destFile.getParentFile().mkdirs();
            }
            if(!destFile.exists()) {
                destFile.createNewFile();
            }

            FileChannel source = null;
            FileChannel destination = null;

            try {
                source = new FileInputStream(sourceFile).getChannel();
                destination = new FileOutputStream(destFile).getChannel();
                destination.transferFrom(source, 0, source.size());
            } finally {
                if(source != null) {
                    source.close();
                }
                if(destination != null) {
                    destination.close();
                }
            }
        }
    }

    /**
     * Uploads the exit photo as base64 inside a JSON body and opens home on success. The folder id
     * is chosen the same way as in confirm.
     */
    @SuppressLint("ApplySharedPref")
    private void update_out_carpark_imageout(final String carpark_iod_id) {

        String image = "";
        String name = "";
        String offline_iod_id = prefs.getString("offline_iod_id","");
        String iod_id = prefs.getString("iod_id","");

        File file;
        if (offline_iod_id.equals("")){
            file = new File(PATH_QUADETIX_CARPARK + "/"+iod_id+"/out.jpg");
        }
        else{
            file = new File(PATH_QUADETIX_CARPARK + "/"+offline_iod_id+"/out.jpg");
        }

        // Only a JPEG is encoded; for any other format image and name stay "" and the request
        // still goes out, carrying just the iod_id.
        if (getImgMimeType(file).equals("image/jpeg")){
            Bitmap bmp = BitmapFactory.decodeFile(file.getPath());
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // The photo is decoded and re-encoded at quality 100 rather than sent as its raw
            // bytes; NO_WRAP keeps the base64 text on a single line inside the JSON string.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
            String encoded = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.NO_WRAP);

            image = encoded;
            name = file.getName();

        }


        Log.d(TAG,"image "+image);
        Log.d(TAG,"name "+name);

        JSONObject jsonObject = new JSONObject();
        try {
            // put only throws for a null key or a non-finite number, neither of which can occur
            // here, so the empty catch is not expected to run.
            jsonObject.put("image",image);
            jsonObject.put("name",name);
            // The server id is the carpark_iod_id parameter, not the folder id used to find the
            // file.
            jsonObject.put("iod_id",carpark_iod_id);

        } catch (JSONException e) {
        }



        final SweetAlertDialog pDialog = new SweetAlertDialog(CARPARK_Print_Xprinter_USB_Printer001.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("อัพโหลดรูป...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();


        RetrofitManager retrofitManager = new RetrofitManager(CARPARK_Print_Xprinter_USB_Printer001.this);
        Retrofit retrofit = retrofitManager.getRetrofit();
        AndroidInfo androidInfo = new AndroidInfo(CARPARK_Print_Xprinter_USB_Printer001.this);
        androidInfo.getAndroidId();
        final ApiInterface api = retrofit.create(ApiInterface.class);
        // The whole JSON object is sent as one string, built by concatenating it with "".
        Call<String> call = api.update_out_carpark_imageout(jsonObject+"");
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                pDialog.dismiss();
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            String success = jsonObject.get("success") + "";
                            // Same success test as confirm: 1 or "1" both compare equal to "1". On
                            // success home opens as a new task with the Carpark, iod_id and
                            // card_type "0" extras.
                            if (success.equals("1")) {

                                Intent intent = new Intent(CARPARK_Print_Xprinter_USB_Printer001.this, HomeActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.putExtra("Carpark", "Carpark");
                                intent.putExtra("iod_id", carpark_iod_id);
                                intent.putExtra("card_type", "0");
                                CARPARK_Print_Xprinter_USB_Printer001.this.startActivity(intent);
                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

                            }
                            else {
                                SweetAlertDialog pDialog = new SweetAlertDialog(CARPARK_Print_Xprinter_USB_Printer001.this, SweetAlertDialog.ERROR_TYPE);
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
                            SweetAlertDialog pDialog = new SweetAlertDialog(CARPARK_Print_Xprinter_USB_Printer001.this, SweetAlertDialog.ERROR_TYPE);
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
                        SweetAlertDialog pDialog = new SweetAlertDialog(CARPARK_Print_Xprinter_USB_Printer001.this, SweetAlertDialog.ERROR_TYPE);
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

                    SweetAlertDialog pDialog = new SweetAlertDialog(CARPARK_Print_Xprinter_USB_Printer001.this, SweetAlertDialog.ERROR_TYPE);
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
                // A transport failure only shows a server-unreachable dialog and keeps the
                // activity; there is no offline fallback here, unlike confirm.
                SweetAlertDialog errorDialog = new SweetAlertDialog(CARPARK_Print_Xprinter_USB_Printer001.this, SweetAlertDialog.ERROR_TYPE);
                errorDialog.setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .show();
                pDialog.dismiss();

            }
        });
    }

    /**
     * Runs on MSG_ALLTHREAD_READY. It repeats show_print_again's device search, then either asks
     * for USB permission or connects on the work thread; with no matching device it shows the
     * dialog that closes the activity.
     */
    private void probe()
    {
        Log.d(TAG,"probe");
        UsbManager mUsbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> usbDevices = mUsbManager.getDeviceList();
        Collection<UsbDevice> ite = usbDevices.values();
        UsbDevice[] usbs = ite.toArray(new UsbDevice[0]);
        UsbDevice device = null;
        for (int i = 0; i < usbs.length; i++) {
        }
        for (int i = 0; i < usbs.length; i++) {
            if (usbs[i].getProductName() != null)
            {
                String product_name = usbs[i].getProductName().toLowerCase();
                if (product_name.contains("print") || product_name.contains("gp-58"))
                {
                    device = usbs[i];
                }
            }
        }

        if (device != null) {
            // Same permission rule as the reprint path: without permission only the request is
            // made, and connectUsb is called only when permission is already held.
            PendingIntent mPermissionIntent = PendingIntent.getBroadcast(this, 0, new Intent(this.getApplicationInfo().packageName), 0);
            if(!mUsbManager.hasPermission(device))
            {
                mUsbManager.requestPermission(device, mPermissionIntent);
            }
            else
            {
                Log.d(TAG,"WorkService "+WorkService.workThread);
                WorkService.workThread.connectUsb(mUsbManager, device);
            }
        } else {
            not_found_printer_usb();

        }	}

    /**
     * Non-cancelable error dialog; its close button dismisses it and finishes this activity.
     */
    private void not_found_printer_usb() {
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(CARPARK_Print_Xprinter_USB_Printer001.this, SweetAlertDialog.ERROR_TYPE)
                .setTitleText("ไม่พบ USB Printer")
                .setConfirmText("ปิด")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                    public void onClick(SweetAlertDialog sDialog) {
                    sDialog.dismiss();
                    finish();
                }
            });
        sweetAlertDialog.setCanceledOnTouchOutside(false);
        sweetAlertDialog.setCancelable(false);
        sweetAlertDialog.show();
    }

    /**
     * Prepares the printer link: doInBackground replaces WorkService's static IO callback, and
     * onPostExecute, on the main thread, registers a new MHandler and then either starts
     * WorkService or signals that the work thread is ready.
     */
    private class InitWorkService extends AsyncTask<String, String, String> {

        private CARPARK_Print_Xprinter_USB_Printer001 activity;

        public InitWorkService(CARPARK_Print_Xprinter_USB_Printer001 issueNewCard) {
            activity = issueNewCard;
        }

        @Override
        protected void onPreExecute() {
            Log.d(TAG,"onPreExecute");
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            try{
                // The static callback is replaced on every run, so the most recent one is in use.
                // It posts message codes 100034 and 100035 on open and close, but only while
                // mHandler is set when the event arrives.
                WorkService.cb = new IOCallBack() {
                    @Override
                    public void OnOpen() {
                        Log.d(TAG,"InitWorkService OnOpen");
                        if (mHandler != null)
                        {
                            Message msg = mHandler.obtainMessage(100034);
                            mHandler.sendMessage(msg);
                        }
                    }

                    @Override
                    public void OnClose() {
                        Log.d(TAG,"InitWorkService OnClose");
                        if (mHandler != null)
                        {
                            Message msg = mHandler.obtainMessage(100035);
                            mHandler.sendMessage(msg);
                        }
                    }
                };

            }catch (Exception e){
                Log.d(TAG,"error "+e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            try{
                Log.d(TAG,"InitWorkService onPostExecute");
                try
                {
                    Log.d(TAG,"InitWorkService onPostExecute try");
                    // Removing the previous handler first keeps repeated runs from leaving several
                    // of this activity's handlers registered with WorkService.
                    if (mHandler != null) {
                        WorkService.delHandler(mHandler);
                    }
                    // Created on the main thread, so the handler's messages are processed on the
                    // main looper, where touching views is allowed.
                    mHandler = new MHandler(CARPARK_Print_Xprinter_USB_Printer001.this);
                    WorkService.addHandler(mHandler);

                    // When no work thread exists yet, WorkService is only started and no ready
                    // message is sent from here; otherwise MSG_ALLTHREAD_READY is posted right
                    // away.
                    if (null == WorkService.workThread)
                    {
                        Log.d(TAG,"InitWorkService onPostExecute null == WorkService.workThread");

                        try
                        {
                            //Starting Service
                            Intent intent = new Intent(CARPARK_Print_Xprinter_USB_Printer001.this, WorkService.class);
                            startService(intent);
                            Log.d(TAG,"WorkService class");

                        } catch (Exception e)
                        {
                            Log.d(TAG,"error "+e);
                        }
                    } else
                    {
                        Log.d(TAG,"InitWorkService onPostExecute null != WorkService.workThread");
                        Message msg = mHandler.obtainMessage(Global.MSG_ALLTHREAD_READY);
                        Log.d(TAG,"msg "+msg);
                        boolean result = mHandler.sendMessage(msg);
                        Log.d(TAG,"result "+result);
                    }
                } catch (Exception e)
                {
                    Log.d(TAG,"error "+e);
                }

            }catch (Exception e){
                Log.d(TAG,"error "+e);
            }

        }

    }

    /**
     * Static nested class holding the activity through a WeakReference, so a queued message does
     * not keep the activity strongly reachable.
     */
    public static class MHandler extends Handler {
        String TAG = "CARPARK_Print_Xprinter_USB_Printer001";
        Boolean isConnected = false;
        WeakReference<CARPARK_Print_Xprinter_USB_Printer001> mActivity;
        SharedPreferences prefs;
        SharedPreferences.Editor editor;

        MHandler(CARPARK_Print_Xprinter_USB_Printer001 activity) {
            mActivity = new WeakReference<CARPARK_Print_Xprinter_USB_Printer001>(activity);
        }

        boolean getIsConnected() {
            return isConnected;
        }

        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG,"handleMessage msg"+msg);
            CARPARK_Print_Xprinter_USB_Printer001 theActivity = mActivity.get();
            switch (msg.what) {
                case Global.MSG_WORKTHREAD_SEND_CONNECTUSBRESULT:
                    // The counter lives in the activity's preferences and is written through the
                    // activity's editor, which onResume creates.
                    int print_count = theActivity.prefs.getInt("print_count",0);
                    Log.d("PrintTest", "MSG_WORKTHREAD_SEND_CONNECTUSBRESULT");
                    int result = msg.arg1;
                    Log.v(TAG, "Connect Result: " + result);
                    // arg1 equal to 1 means success; any other result leaves the counter unchanged
                    // and prints nothing.
                    if (1 == result) {
                        print_count += 1;
                        // After a reset the first success turns 0 into 1 and prints; a second
                        // success before the next reset turns 1 into 2, so duplicate connection
                        // results do not print the bill twice.
                        theActivity.editor.putInt("print_count",print_count).commit();
                        Log.d(TAG,"print_count "+print_count);

                        // print only on the first successful connection
                        if (print_count == 1){
                            PrintTest(theActivity,"MSG_WORKTHREAD_SEND_CONNECTUSBRESULT");
                        }
                    }
                    break;
                // Sent by InitWorkService when a work thread already exists. probe then finds the
                // printer and connects, and the outcome comes back as
                // MSG_WORKTHREAD_SEND_CONNECTUSBRESULT.
                case Global.MSG_ALLTHREAD_READY:
                    Log.d(TAG,"MSG_ALLTHREAD_READY");
                    // probe finds the printer and connects; the result returns as the
                    // connect-result message handled above.
                    theActivity.probe();

                    break;
                default:
                    break;
            }
        }

        /**
         * Sends the bill bitmap to the work thread as command CMD_POS_PRINTPICTURE, with paper
         * width 384 in intpara1 and 0 in intpara2. It does nothing when the work thread is not
         * connected. imageBill must hold a bitmap set through setImageBitmap, which is what makes
         * the BitmapDrawable cast valid.
         */
        void PrintTest(CARPARK_Print_Xprinter_USB_Printer001 theActivity,String index) {
            // The bill view is looked up again through the activity, because this static class has
            // no field for it.
            ImageView imageBill = theActivity.findViewById(R.id.image_bill);
            Bitmap mBitmap = ((BitmapDrawable) imageBill.getDrawable()).getBitmap();

            int nPaperWidth;
            nPaperWidth = 384;


            if (mBitmap != null) {

                if (WorkService.workThread.isConnected()) {
                    Log.d(theActivity.TAG, "print WorkService.workThread.isConnected, "+index);

                    Bundle data = new Bundle();
                    data.putParcelable("parce1", mBitmap);
                    data.putInt("intpara1", nPaperWidth);
                    data.putInt("intpara2", 0);
                    WorkService.workThread.handleCmd(Global.CMD_POS_PRINTPICTURE, data);

                }
            }

        }
    }

}
