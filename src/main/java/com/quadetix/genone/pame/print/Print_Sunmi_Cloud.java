/*
 * Prints a saved bill image on the first Sunmi Bluetooth printer found, then moves the kiosk flow
 * to its next screen, or lets the user reprint or cancel the visit. onCreate reads the visit ids
 * and the process code from the default SharedPreferences. onResume loads the bill JPEG into
 * imageBill and, when printPending is set, calls show_print_again. In that method the printer is
 * chosen and connected; onConnect prints the bitmap, schedules the one-time automatic move guarded
 * by movePending, and opens the reprint dialog. cancel and cancel_print post update_cancel for
 * iod_id and open PhotoCancel on success 1, and onDestroy disconnects the printer.
 */
package com.quadetix.genone.pame.print;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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
import com.quadetix.genone.pame.FormSlotNumberActivity;
import com.quadetix.genone.pame.PhotoCancel;
import com.quadetix.genone.pame.R;
import com.quadetix.genone.pame.Resolution;
import com.quadetix.genone.pame.RetrofitManager;
import com.quadetix.genone.pame.ShowCard;
import com.quadetix.genone.pame.TypeCardActivity;
import com.quadetix.genone.pame.process_in.SuccessPage;
import com.sunmi.externalprinterlibrary.api.PrinterException;
import com.sunmi.externalprinterlibrary.api.SunmiPrinter;
import com.sunmi.externalprinterlibrary.api.SunmiPrinterApi;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * One screen instance keeps the visit ids, the bill image view and two one-shot flags; the printer
 * callbacks and dialogs below all read and change these fields.
 */
public class Print_Sunmi_Cloud extends AppCompatActivity {
    String TAG = "Print_Sunmi_cloud5";
    SharedPreferences prefs;
    /**
     * Visit id read once in onCreate. It is always the id sent to update_cancel, and it names the
     * bill file only when offline_iod_id is empty.
     */
    String iod_id;
    /**
     * When not empty, this id names the bill file in place of iod_id, but cancelling still sends
     * iod_id.
     */
    String offline_iod_id;
    /**
     * Process code read once in onCreate; next() maps it to the following screen.
     */
    String process;
    String    ROOT_SD;
    String PATH_QUADETIX_CARPARK;

    String link;
    ImageView imageBill;

    String realPath = "";
    /**
     * Arms one automatic print in onResume. It is cleared before show_print_again runs, so a later
     * resume does not print again. It is set back to true only when no Bluetooth device was found.
     */
    boolean printPending = true;
    /**
     * Stays true until the first successful connect. After that, reprints no longer schedule the
     * automatic move to the next screen.
     */
    boolean movePending = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print_sunmi_cloud);

        // CRUD_txt supplies the storage root and the car park folder, and the bill path is built
        // from that folder.
        CRUD_txt c = new CRUD_txt(this);
        ROOT_SD = c.getRoot_sd();
        PATH_QUADETIX_CARPARK = c.getPath_Quadetix_carpark();

        /** กำหนดการหมุนหน้าจอตาม layout ของ Resolution **/
        Resolution resolution = new Resolution();
        resolution.getWidth();
        resolution.getHeight();
        // A layout of 1 forces landscape and 0 forces portrait. Any other value leaves the
        // orientation as the system decides.
        int layout = resolution.get_layout(this);
        if (layout == 1){
            this.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }else if(layout == 0){
            this.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // These preferences are read only here, so changes made while the activity is alive are
        // not seen until it is created again.
        prefs = PreferenceManager.getDefaultSharedPreferences(Print_Sunmi_Cloud.this);
        iod_id = prefs.getString("iod_id", "");
        offline_iod_id = prefs.getString("offline_iod_id", "");
        process = prefs.getString("process", "");

        // The bill bitmap put here in onResume is the one show_print_again reads back and sends to
        // the printer, so it must be set before printing.
        imageBill = (ImageView) findViewById(R.id.image_bill);
    }

    @Override
    protected void onResume() {
        // Paths are read again on each resume, in step with onCreate.
        CRUD_txt c = new CRUD_txt(this);
        ROOT_SD = c.getRoot_sd();
        PATH_QUADETIX_CARPARK = c.getPath_Quadetix_carpark();
        File imgFile;
        // Example: offline_iod_id "" and iod_id "123" give the file
        // PATH_QUADETIX_CARPARK/bill/123.jpg. If offline_iod_id is "77", the file is
        // .../bill/77.jpg.
        if (offline_iod_id.equals("")){
            imgFile = new File(PATH_QUADETIX_CARPARK+"/bill/"+ iod_id + ".jpg");
        }else{
            imgFile = new File(PATH_QUADETIX_CARPARK+"/bill/"+ offline_iod_id + ".jpg");
        }
        // Printing starts only when the bill image exists. Otherwise the user can only cancel the
        // visit. It runs on first launch and again after coming back from the Bluetooth setting
        // screen, which re-arms it before that screen is opened.
        if (imgFile.exists() && imgFile.isFile()){
            // The decoded bitmap is shown on screen and is also the exact image that gets printed.
            Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getPath());
            imageBill.setImageBitmap(myBitmap);
            if (printPending) {
                printPending = false;
                show_print_again();
            }
        }else{
            // This dialog cannot be dismissed by back or by touching outside, so its confirm
            // button, which starts cancel(), is the only way on.
            SweetAlertDialog pDialog;
            pDialog = new SweetAlertDialog(Print_Sunmi_Cloud.this, SweetAlertDialog.ERROR_TYPE);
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
    /** ฟังค์ชั่น ยกเลิก **/
    private void cancel() {

        // The progress dialog cannot be cancelled and is dismissed in both onResponse and
        // onFailure, so it blocks input until the request ends.
        SweetAlertDialog pDialog = new SweetAlertDialog(Print_Sunmi_Cloud.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("กำลังยกเลิก...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();


        RetrofitManager retrofitManager = new RetrofitManager(Print_Sunmi_Cloud.this);
        Retrofit retrofit = retrofitManager.getRetrofit();

        /* Create handle for the RetrofitInstance interface*/
        ApiInterface service = retrofit.create(ApiInterface.class);

        // iod_id is sent even when the bill file was named by offline_iod_id.
        Call<String> call = service.update_cancel(iod_id);
        call.enqueue(new Callback<String>() {

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                pDialog.dismiss();
                // A non-2xx response shows its code as the error.
                if (response.isSuccessful()) {
                    String responseString = response.body();

                    if (responseString != null) {
                        try {
                            JSONObject obj = new JSONObject(responseString);
                            // With org.json, a JSON number 1 comes back as Integer 1 and matches
                            // here. A string "1", or any value other than 1 or 0, matches neither
                            // branch and shows nothing. A missing "success" key throws
                            // JSONException and falls into the error dialog below.
                            if (obj.get("success").equals(1)){
                                Intent intent = new Intent(Print_Sunmi_Cloud.this,PhotoCancel.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  // clear activities above the target
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                            } else if (obj.get("success").equals(0)){
                                // This local dialog shadows the progress dialog, which is already
                                // dismissed. It shows the server's "text" field, and its confirm
                                // button only closes it, so the user stays on this screen.
                                SweetAlertDialog pDialog;
                                pDialog = new SweetAlertDialog(Print_Sunmi_Cloud.this, SweetAlertDialog.ERROR_TYPE);
                                pDialog.setTitleText("ข้อผิดพลาด")
                                        .setContentText(""+obj.get("text"))
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                pDialog.dismiss();
                                            }
                                        }).setCancelable(false);
                                pDialog.show();
                            }
                        } catch (JSONException err){
                            SweetAlertDialog pDialog;
                            pDialog = new SweetAlertDialog(Print_Sunmi_Cloud.this, SweetAlertDialog.ERROR_TYPE);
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
                    } else {
                        SweetAlertDialog pDialog;
                        pDialog = new SweetAlertDialog(Print_Sunmi_Cloud.this, SweetAlertDialog.ERROR_TYPE);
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
                    // Non-2xx responses use the default confirm button, which only closes the
                    // dialog.
                    new SweetAlertDialog(Print_Sunmi_Cloud.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("ข้อผิดพลาด")
                            .setContentText("เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code())
                            .show();
                }
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                new SweetAlertDialog(Print_Sunmi_Cloud.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .show();

                // The progress dialog is dismissed after the error dialog is shown, so the error
                // dialog is left on screen.
                pDialog.dismiss();
            }
        });
    }
    /** ฟังค์ชั่น ไปหน้าถัดไปตาม process **/
    private void next() {
        // Process "2" opens FormSlotNumberActivity, and "3", "4" and "5" open TypeCardActivity.
        // Every other value, including "" and "6" to "9", opens SuccessPage. This activity is not
        // finished, so it stays on the back stack.
        if (process.equals("2")) {
            Intent intent = new Intent(this, FormSlotNumberActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }else if (process.equals("3")){
            Intent intent = new Intent(this, TypeCardActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }else if (process.equals("4")){

            Intent intent = new Intent(this, TypeCardActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }else if (process.equals("5")){
            Intent intent = new Intent(this, TypeCardActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }else if (process.equals("6") || process.equals("7") || process.equals("8") || process.equals("9")){
            Intent intent = new Intent(this, SuccessPage.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }else{
            Intent intent = new Intent(this, SuccessPage.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }
    /**
     * Sends the same update_cancel request as cancel(), reached from the reprint dialog's cancel
     * confirmation. It logs the parsed response and reports every error through popup_error.
     */
    private void cancel_print() {
        SweetAlertDialog pDialog = new SweetAlertDialog(Print_Sunmi_Cloud.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("กำลังยกเลิก...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();

        RetrofitManager retrofitManager = new RetrofitManager(Print_Sunmi_Cloud.this);
        Retrofit retrofit = retrofitManager.getRetrofit();

        /* Create handle for the RetrofitInstance interface*/
        ApiInterface service = retrofit.create(ApiInterface.class);

        Call<String> call = service.update_cancel(iod_id);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                pDialog.dismiss();
                if (response.isSuccessful()) {
                    String responseString = response.body();
                    if (responseString != null) {
                        try {
                            JSONObject obj = new JSONObject(responseString);
                            Log.d(TAG,""+obj);
                            if (obj.get("success").equals(1)){
                                Intent intent = new Intent(Print_Sunmi_Cloud.this,PhotoCancel.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  // clear activities above the target
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                            } else if (obj.get("success").equals(0)){
                                // A success of 0 keeps the user on this screen with the server's
                                // message.
                                popup_error(Print_Sunmi_Cloud.this,""+obj.get("text"));
                            }
                        } catch (JSONException err){
                            popup_error(Print_Sunmi_Cloud.this,""+err);
                        }
                    } else {
                        popup_error(Print_Sunmi_Cloud.this,"Returned empty response");
                    }
                } else {
                    popup_error(Print_Sunmi_Cloud.this, "เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code());
                }
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                new SweetAlertDialog(Print_Sunmi_Cloud.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .show();

                pDialog.dismiss();
            }
        });
    }
    /**
     * Static so it can be called with the activity from inside anonymous callbacks. The error
     * dialog cannot be cancelled, and its confirm button only closes it.
     */
    private static void popup_error(Print_Sunmi_Cloud v, String msg) {
        SweetAlertDialog pDialog;
        pDialog = new SweetAlertDialog(v, SweetAlertDialog.ERROR_TYPE);
        pDialog.setTitleText("ข้อผิดพลาด")
                .setContentText(msg)
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        pDialog.dismiss();
                    }
                }).setCancelable(false);
        pDialog.show();
    }
    /**
     * Entry for every print attempt: onResume, the reprint button, and the retry dialogs after a
     * missing printer or a connect error. The bitmap is taken from imageBill each time, so the
     * view must still hold the decoded bill.
     */
    private void show_print_again() {
        Bitmap mBitmap;
        mBitmap = ((BitmapDrawable) imageBill.getDrawable()).getBitmap();

        /* เอา Mac address ของ บลุทูท */
        List<String> macs = SunmiPrinterApi.getInstance().findBleDevice(this);
        if (macs.size() > 0){
            Log.d(TAG,macs.get(0));
            try {
                // A failure to select the printer is only logged; connectPrinter is still
                // attempted.
                SunmiPrinterApi.getInstance().setPrinter(SunmiPrinter.SunmiBlueToothPrinter, macs.get(0));
            } catch (PrinterException e) {
                Log.d(TAG,"e1 = "+e);
                e.printStackTrace();
            }
            try {
                // Only one of these callbacks leads on. onUnfound offers a retry or leaves, and
                // onConnect prints and opens the reprint dialog. onFound and onDisconnect only
                // log.
                SunmiPrinterApi.getInstance().connectPrinter(Print_Sunmi_Cloud.this, new com.sunmi.externalprinterlibrary.api.ConnectCallback() {
                    @Override
                    public void onFound() {
                        Log.d(TAG,"onFound");
                    }
                    @Override
                    public void onUnfound() {
                        Log.d(TAG,"onUnfound");
                        // Retry dialog for a printer that was not found. Cancel finishes this
                        // activity, and confirm calls show_print_again again, which runs the
                        // device search again.
                        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(Print_Sunmi_Cloud.this, SweetAlertDialog.NORMAL_TYPE)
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
                        Log.d(TAG,"onConnect");
                        try {
                            // The printer is initialised before each bitmap is printed, on every
                            // attempt, including reprints.
                            SunmiPrinterApi.getInstance().printerInit();
                            /** ภาพ **/
                            SunmiPrinterApi.getInstance().printBitmap(mBitmap, 0);

                            CRUD_txt c = new CRUD_txt(Print_Sunmi_Cloud.this);
                            c.read_one_page();
                            SharedPreferences prefs;
                            prefs = PreferenceManager.getDefaultSharedPreferences(Print_Sunmi_Cloud.this);
                            SharedPreferences.Editor editor = prefs.edit();
                            // This flag is read now, at connect time. The target page name is read
                            // later, inside the delayed task.
                            String set_btn_print_header = prefs.getString("set_btn_print_header", "");
                            Handler handler = new Handler(Looper.getMainLooper());
                            // Only the first print moves on by itself, as in Print_Sunmi and
                            // Print_Imin. A reprint stays on the reprint dialog until "done".
                            boolean move = movePending;
                            // Cleared before scheduling, so a reprint that connects again skips
                            // this block even if the first move has not run yet.
                            movePending = false;
                            // The move runs 500 ms later on the main looper, while the reprint
                            // dialog shown below is already open.
                            if (move) handler.postDelayed(new Runnable() {
                                public void run() {
                                    String page_set_btn_print_header = prefs.getString("page_set_btn_print_header", "");

                                    // When the flag equals "set_btn_print_header", the saved page
                                    // name picks the screen to open. For example, "ShowCard" opens
                                    // ShowCard. Both keys are removed with commit, so the next
                                    // print goes through next() instead.
                                    if (set_btn_print_header.equals("set_btn_print_header")) {
                                        editor.remove("set_btn_print_header").commit();
                                        Intent intent = null;
                                        if (page_set_btn_print_header.equals("SuccessPage")) {
                                            intent = new Intent(Print_Sunmi_Cloud.this, SuccessPage.class);
                                        } else if (page_set_btn_print_header.equals("ShowCard")) {
                                            intent = new Intent(Print_Sunmi_Cloud.this, ShowCard.class);
                                        } else if (page_set_btn_print_header.equals("FormSlotNumberActivity")) {
                                            intent = new Intent(Print_Sunmi_Cloud.this, FormSlotNumberActivity.class);
                                        } else if (page_set_btn_print_header.equals("TypeCardActivity")) {
                                            intent = new Intent(Print_Sunmi_Cloud.this, TypeCardActivity.class);
                                        }
                                        editor.remove("page_set_btn_print_header").commit();
                                        startActivity(intent);

                                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                    }else{
                                        // On the normal path, show_btn_print_header is set to "1"
                                        // and next() chooses the screen from process.
                                        editor.putString("show_btn_print_header", "1").commit();
                                        next();
                                    }
                                }
                            }, 500);

                            /** ปุ่ม พิมพ์ใหม่ **/
                            Button button = new Button(Print_Sunmi_Cloud.this);
                            button.setText("พิมพ์ใหม่");
                            button.setTextSize(22.0f);
                            button.setTextColor(ContextCompat.getColor(Print_Sunmi_Cloud.this, R.color.colorWhite));
                            button.setBackgroundColor(ContextCompat.getColor(Print_Sunmi_Cloud.this, R.color.colorOrange));

                            // Confirm ("done") closes the dialog and calls next(). Cancel opens a
                            // second dialog that asks whether to cancel printing: its cancel runs
                            // cancel_print, and its confirm reprints.
                            SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(Print_Sunmi_Cloud.this, SweetAlertDialog.NORMAL_TYPE)
                                    .setTitleText("ต้องการพิมพ์ใหม่หรือไม่?")
                                    .setCancelText("ยกเลิก")
                                    .setConfirmText("เสร็จ")
                                    .setCustomView(button)
                                    .showCancelButton(true)
                                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            sDialog.dismiss();
                                            SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(Print_Sunmi_Cloud.this, SweetAlertDialog.NORMAL_TYPE)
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
                                                    })
                                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                        @Override
                                                        public void onClick(SweetAlertDialog sDialog) {
                                                            sDialog.dismiss();
                                                            try {
                                                                // The current connection is closed before
                                                                // show_print_again connects again. A failure here is
                                                                // only logged and the reprint still starts.
                                                                SunmiPrinterApi.getInstance().disconnectPrinter(Print_Sunmi_Cloud.this);
                                                            } catch (PrinterException e) {
                                                                Log.d(TAG, "e4 = "+e);
                                                            }
                                                            show_print_again();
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
                                            next();
                                        }
                                    });
                            sweetAlertDialog.setCanceledOnTouchOutside(false);
                            sweetAlertDialog.setCancelable(false);
                            sweetAlertDialog.show();
                            // Same reprint path as the confirmation dialog: close the dialog,
                            // disconnect, and print again.
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    sweetAlertDialog.dismiss();
                                    try {
                                        SunmiPrinterApi.getInstance().disconnectPrinter(Print_Sunmi_Cloud.this);
                                    } catch (PrinterException e) {
                                        Log.d(TAG, "e4 = "+e);
                                    }
                                    show_print_again();
                                }
                            });
                        } catch (Exception e){
                            // Any exception while printing or building the dialogs is shown as
                            // text. If printerInit or printBitmap throws, movePending has not been
                            // cleared yet, so a later successful print still moves on by itself.
                            Log.d(TAG, "e1 "+e);
                            popup_error(Print_Sunmi_Cloud.this, ""+e);
                        }
                    }
                    @Override
                    public void onDisconnect() {
                        Log.d(TAG,"onDisconnect");
                    }
                });
            } catch (PrinterException e) {
                Log.d(TAG,"e2 = "+e);
                e.printStackTrace();
                // connectPrinter threw before any callback ran. The error text is shown, and
                // confirm retries through show_print_again.
                new SweetAlertDialog(Print_Sunmi_Cloud.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("ข้อผิดพลาด")
                        .setContentText(""+e)
                        .setConfirmText("พิมพ์ใหม่")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismiss();
                                show_print_again();
                            }
                        }).show();
            }
        }else{
            // No Bluetooth device was found. Printing is armed again so that the resume after the
            // setting screen starts a new print.
            printPending = true;
            Intent intent = new Intent(this, TEST_Print_Sunmi_Cloud_POPUP_BT_SETTING.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            Log.d(TAG,"macs.size() = "+macs.size());
        }
    }
    @Override
    protected void onDestroy(){
        try {
            // The printer is disconnected when the activity is destroyed. Any exception, including
            // one from a printer that was never connected, is only logged.
            SunmiPrinterApi.getInstance().disconnectPrinter(Print_Sunmi_Cloud.this);
        } catch (Exception e) {
            Log.d(TAG,"e3 = "+e);
        }
        super.onDestroy();
    }
}
