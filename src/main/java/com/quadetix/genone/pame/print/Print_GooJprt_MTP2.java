/*
 * Shows a stored bill image and prints it with width 384 on a Bluetooth printer through the shared
 * WorkService work thread, then moves the user on to the next screen. onResume loads the bill JPEG
 * and calls Goojprt_MTP_2, which checks Bluetooth, runs InitWorkService to install the IO callback
 * and a static MHandler, and posts a one-second navigation runnable. MHandler prints at once when
 * the work thread is connected, or connects to the saved printer_mac and retries twice through the
 * connect_round preference before asking the user. Each successful send opens a reprint prompt
 * that can print again, continue with next(), or send update_cancel for iod_id, which opens
 * PhotoCancel when the server answers success 1. Default SharedPreferences carry iod_id, process
 * and the retry and navigation keys between these steps.
 */
package com.quadetix.genone.pame.print;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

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
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Instance fields hold the bill identifiers read in onCreate, while mHandler is static, so an
 * MHandler created by any instance replaces it for all instances.
 */
public class Print_GooJprt_MTP2 extends AppCompatActivity {
    /**
     * Holds the decoded bill; print() and create_file() read its drawable back as a
     * BitmapDrawable, so it must have been set through setImageBitmap before either runs.
     */
    ImageView imageBill;
    /**
     * iod_id is sent with every update_cancel request and names the bill file; process selects the
     * next screen in next(). Both are read once in onCreate and are empty when the preference is
     * missing.
     */
    String iod_id,process;
    SharedPreferences prefs;
    /**
     * Last InitWorkService started by Goojprt_MTP_2; within this class it is read only for a log
     * line.
     */
    AsyncTask task;
    /**
     * Set true by MHandler just before an automatic reconnect; Goojprt_MTP_2 reads and clears it
     * so that retry does not post another navigation runnable.
     */
    private boolean connectRetry = false;
    /**
     * Last reprint prompt; onResume checks it so that coming back to the activity while the prompt
     * is visible does not start a new connect and print.
     */
    SweetAlertDialog reprintDialog;

    /**
     * realPath is filled by create_file only after a complete write; offline_iod_id, when
     * non-empty, names the bill file in place of iod_id.
     */
    String ROOT_SD,PATH_QUADETIX_CARPARK,realPath= "",link,offline_iod_id;

    /**
     * Request code that onActivityResult compares against before reading a picked image.
     */
    private static final int RESULT_LOAD_IMAGE = 1;

    String TAG = "Print_GooJprt_MTP2";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print__goo_jprt__m_t_p2);

        // CRUD_txt supplies the storage root and the carpark folder that onResume uses to find
        // bill files.
        CRUD_txt crud_t = new CRUD_txt(this);

        ROOT_SD = crud_t.getRoot_sd() ;
        PATH_QUADETIX_CARPARK = crud_t.getPath_Quadetix_carpark() ;

        Resolution r = new Resolution();

        r.getWidth();
        r.getHeight();

        int layout = r.get_layout(Print_GooJprt_MTP2.this);

        // get_layout returns 1 for landscape and 0 for portrait here; any other value leaves the
        // requested orientation unchanged.
        if(layout == 1){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        else if(layout == 0){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // These values are read once per creation; later changes to these keys are not seen by
        // this instance, since onResume does not read them again.
        prefs = PreferenceManager.getDefaultSharedPreferences(Print_GooJprt_MTP2.this);
        iod_id = prefs.getString("iod_id","");
        process = prefs.getString("process","");
        offline_iod_id = prefs.getString("offline_iod_id","");

        imageBill = findViewById(R.id.image_bill);

    }

    @Override
    protected void onResume() {

        // The paths are read again on each resume, while the ids keep the values read in onCreate.
        CRUD_txt crud_t = new CRUD_txt(this);

        ROOT_SD = crud_t.getRoot_sd() ;
        PATH_QUADETIX_CARPARK = crud_t.getPath_Quadetix_carpark() ;


        File imgFile = null ;

        // A non-empty offline_iod_id takes priority over iod_id when choosing the bill file under
        // PATH_QUADETIX_CARPARK/bill.
        if(offline_iod_id.equals("")){
            // Example: with iod_id "42" and no offline id, the file looked up is
            // PATH_QUADETIX_CARPARK/bill/42.jpg.
            imgFile = new File(PATH_QUADETIX_CARPARK+"/bill/"+iod_id+".jpg");
        }else{
            imgFile = new File(PATH_QUADETIX_CARPARK+"/bill/"+offline_iod_id+".jpg");
        }

        // Both checks are needed, because a directory with that name passes exists() but not
        // isFile().
        if(imgFile.exists() && imgFile.isFile()) {

            Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getPath());
            imageBill.setImageBitmap(myBitmap);

            // This runs on every resume while the bill file exists and the reprint dialog is not
            // showing. Returning from Bluetooth settings therefore starts the connect and print
            // sequence again.
            if (reprintDialog == null || !reprintDialog.isShowing()) {
                Goojprt_MTP_2();
            }

        }else{

            // Without a bill there is nothing to print; the dialog cannot be dismissed by back or
            // touch, so its confirm button, which reports a cancel for iod_id, is the only way
            // out.
            SweetAlertDialog pDialog = new SweetAlertDialog(Print_GooJprt_MTP2.this, SweetAlertDialog.ERROR_TYPE);
            pDialog.setTitleText("ข้อผิดพลาด")
                    .setContentText("ไม่พบบิล\nโปรดยกเลิก\n")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {

                            // cancel() shows its own progress dialog before this error dialog is
                            // dismissed.
                            cancel();

                            if (pDialog != null && pDialog.isShowing()) {
                                pDialog.dismiss();
                            }
                        }
                    })
                    .setCancelable(false);
            pDialog.show();
        }

        super.onResume();
    }

    @Override
    protected void onDestroy() {

        // workThread is static and shared, so this asks the work thread to drop the Bluetooth link
        // used by every screen that goes through WorkService.
        WorkService.workThread.disconnectBt();
        super.onDestroy();
    }

    /**
     * Sends update_cancel for iod_id and, when the server answers success 1, opens PhotoCancel;
     * success 0, a bad body, a non-2xx code and a network failure each end in an error dialog.
     */
    private void cancel(){

        // The progress dialog is closed in both callbacks, before any result dialog or navigation.
        final SweetAlertDialog pDialog = new SweetAlertDialog(Print_GooJprt_MTP2.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("กำลังยกเลิก...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();

        RetrofitManager rm = new RetrofitManager(this);
        Retrofit retrofit = rm.getRetrofit();

        ApiInterface api = retrofit.create(ApiInterface.class);
        Call<String> call = null;

        // Retrofit runs the request off the main thread and, on Android, delivers onResponse and
        // onFailure on the main thread, so the dialogs below can be shown directly.
        call = api.update_cancel(iod_id);

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call,
                                   Response<String> response) {

                if(pDialog != null && pDialog.isShowing()){
                    pDialog.dismiss();
                }

                // A non-2xx response closes the progress dialog and shows the server error.
                if (response.isSuccessful()) {

                    if (response.body() != null) {

                        try {

                            JSONObject jsonObject = new JSONObject(response.body());

                            // get() returns an Integer for a JSON number such as 1, and equals(1)
                            // holds only for that boxed type; a string "1" or 1.0 matches neither
                            // branch, and a missing key throws JSONException into the catch below.
                            if (jsonObject.get("success").equals(1)) {

                                Intent intent = new Intent(Print_GooJprt_MTP2.this, PhotoCancel.class);
                                // CLEAR_TOP finishes the activities above an existing PhotoCancel
                                // in the task instead of stacking another copy.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

                            } else if (jsonObject.get("success").equals(0)) {

                                // This local shadows the progress dialog, so the listener closes
                                // the error dialog itself.
                                final SweetAlertDialog pDialog = new SweetAlertDialog(Print_GooJprt_MTP2.this, SweetAlertDialog.ERROR_TYPE);
                                pDialog.setTitleText("ข้อผิดพลาด")
                                        .setContentText("" + jsonObject.get("text"))
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {

                                                if (pDialog != null && pDialog.isShowing()) {
                                                    pDialog.dismiss();
                                                }
                                            }
                                        })
                                        .setCancelable(false);
                                pDialog.show();
                            }

                        } catch (JSONException err) {
                            final SweetAlertDialog pDialog = new SweetAlertDialog(Print_GooJprt_MTP2.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("ข้อผิดพลาด")
                                    .setContentText("" + err)
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {

                                            if (pDialog != null && pDialog.isShowing()) {
                                                pDialog.dismiss();
                                            }
                                        }
                                    })
                                    .setCancelable(false);
                            pDialog.show();
                        }

                    } else {

                        final SweetAlertDialog pDialog = new SweetAlertDialog(Print_GooJprt_MTP2.this, SweetAlertDialog.ERROR_TYPE);
                        pDialog.setTitleText("ข้อผิดพลาด")
                                .setContentText("Returned empty response")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {

                                        if (pDialog != null && pDialog.isShowing()) {
                                            pDialog.dismiss();
                                        }
                                    }
                                })
                                .setCancelable(false);
                        pDialog.show();
                    }
                } else {
                    popup_error(Print_GooJprt_MTP2.this, "เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code());
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

                new SweetAlertDialog(Print_GooJprt_MTP2.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .show();

                // The connection-error dialog is shown first and the progress dialog closed after
                // it.
                if(pDialog != null && pDialog.isShowing()){
                    pDialog.dismiss();
                }
            }
        });
    }

    /**
     * Sends the bill bitmap to the printer when the shared work thread is connected and then opens
     * the reprint prompt; otherwise it starts a connection. Called from click_print, the reprint
     * button and Goojprt_MTP_2_click_print_agian.
     */
    private void print(){

        Log.d(TAG, "print()");

        // The cast assumes the view holds a BitmapDrawable, which setImageBitmap in onResume or
        // onActivityResult provides.
        Bitmap mBitmap = ((BitmapDrawable) imageBill.getDrawable()).getBitmap();

        if(mBitmap != null){
            // 384 is passed as the print width and 0 as the alignment of CMD_POS_PRINTPICTURE; how
            // they are applied lies with the work thread.
            int printwidth = 384;
            int align = 0;

            // The reprint prompt is opened only on this branch; on the reconnect branch it appears
            // once the later click_print reaches this branch.
            if (WorkService.workThread.isConnected()) {

                Log.d("PAME33333", "print WorkService.workThread.isConnected");

                Bundle data = new Bundle();
                // Command CMD_POS_PRINTPICTURE reads the bitmap from "parce1", the width from
                // "intpara1" and the alignment from "intpara2". These key names must match what the
                // work thread expects.
                data.putParcelable("parce1", mBitmap);
                data.putInt("intpara1", printwidth);
                data.putInt("intpara2", align);

                // print bitmap command
                WorkService.workThread.handleCmd(Global.CMD_POS_PRINTPICTURE, data);

                // Each successful send opens a new prompt, so pressing reprint repeats the send
                // and then the prompt.
                show_print_again();

            } else {

                Log.d("PAME33333", "else print WorkService.workThread.isConnected");
                Toast.makeText(this, "ทำการเชื่อมต่ออุปกรณ์", Toast.LENGTH_SHORT).show();

                // The connection starts asynchronously, so the check below sends only if the link
                // is already open. Otherwise printing happens through click_print once MHandler
                // receives a successful MSG_WORKTHREAD_SEND_CONNECTBTRESULT.
                Goojprt_MTP_2();

                // connectRetry is false whenever print() runs, so the Goojprt_MTP_2 call above
                // also posts the one-second navigation runnable.
                if (WorkService.workThread.isConnected()) {

                    Bundle data = new Bundle();
                    data.putParcelable("parce1", mBitmap);
                    data.putInt("intpara1", printwidth);
                    data.putInt("intpara2", align);

                    WorkService.workThread.handleCmd(Global.CMD_POS_PRINTPICTURE, data);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_LOAD_IMAGE with RESULT_OK and a non-null intent is handled; the picked image
        // replaces the bill in the view but not the file on disk.
        if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK
                && null != data) {

            Uri selectedImage = data.getData();
            // The MediaStore DATA column holds a filesystem path, which decodeFile needs.
            String[] filePathColumn = { MediaStore.Images.Media.DATA };

            Cursor cursor = getContentResolver().query(selectedImage,
                    filePathColumn, null, null, null);
            // Only the first row is read, and the cursor is closed before any decoding.
            cursor.moveToFirst();

            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String picturePath = cursor.getString(columnIndex);
            cursor.close();

            BitmapFactory.Options o = new BitmapFactory.Options();
            // First pass fills outWidth and outHeight without allocating pixels.
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(picturePath, o);

            o.inJustDecodeBounds = false;
            // Example: 3000 pixels wide gives inSampleSize 3000/1200 = 2, decoding at 1500 wide;
            // integer division gives 1 for anything up to 2399, so no reduction.
            if (o.outWidth > 1200) {
                o.inSampleSize = o.outWidth / 1200;
            }

            Bitmap bitmap = BitmapFactory.decodeFile(picturePath, o);

            // A failed decode leaves the current bill image in place.
            if (bitmap != null) {
                imageBill.setImageBitmap(bitmap);
            }

        }
    }

    /**
     * The custom button closes this prompt and reprints. "Done" continues with next(). The
     * cancel button asks a second time before cancel_print() reports the cancel.
     */
    private void show_print_again(){

        // The reprint button is a plain Button set as the dialog's custom view; its click listener
        // is attached after show, at the end of this method.
        Button button = new Button(this);
        button.setText("พิมพ์ใหม่");
        button.setTextSize(22);
        button.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
        button.setBackgroundColor(ContextCompat.getColor(this, R.color.colorOrange));

        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(Print_GooJprt_MTP2.this, SweetAlertDialog.NORMAL_TYPE)
                .setTitleText("ต้องการพิมพ์ใหม่หรือไม่?")
                .setCancelText("ยกเลิก")
                .setConfirmText("เสร็จ")
                .setCustomView(button)
                .showCancelButton(true)
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {

                        if(sDialog != null && sDialog.isShowing()){
                            sDialog.dismiss();
                        }

                        // Second prompt: its cancel reports the cancel through cancel_print, while
                        // its confirm goes through the Bluetooth checks before printing again.
                        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(Print_GooJprt_MTP2.this, SweetAlertDialog.NORMAL_TYPE)
                                .setTitleText("ยกเลิกการพิมพ์ ใช่ไหม?")
                                .setCancelText("ยกเลิก")
                                .setConfirmText("พิมพ์ใหม่")
                                .showCancelButton(true)
                                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {

                                        if(sDialog != null && sDialog.isShowing()){
                                            sDialog.dismiss();
                                        }

                                        cancel_print();
                                    }
                                })
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {

                                        if(sDialog != null && sDialog.isShowing()){
                                            sDialog.dismiss();
                                        }

                                        Goojprt_MTP_2_click_print_agian();
                                    }
                                });
                        // Touch-outside and back are both disabled, so the user must pick one of
                        // the buttons.
                        sweetAlertDialog.setCanceledOnTouchOutside(false);
                        sweetAlertDialog.setCancelable(false);
                        // show is skipped while the activity is finishing, and any exception from
                        // show is ignored.
                        try {
                            if(!isFinishing()){
                                sweetAlertDialog.show();
                            }
                        }catch (Exception e){}

                    }
                })
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {

                        if(sDialog != null && sDialog.isShowing()){
                            sDialog.dismiss();
                        }

                        // next() starts the following screen without finishing this activity.
                        next();
                    }
                });
        sweetAlertDialog.setCanceledOnTouchOutside(false);
        sweetAlertDialog.setCancelable(false);
        // Stored so onResume can tell whether this prompt is still visible.
        reprintDialog = sweetAlertDialog;
        try {
            if(!isFinishing()){
                sweetAlertDialog.show();
            }
        }catch (Exception e){}

        // The dialog variable is effectively final, which lets this anonymous listener capture it.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Dismissed first so that print() can open a fresh prompt after a successful send.
                sweetAlertDialog.dismiss();
                print();
            }
        });
    }

    /**
     * Maps process to the next screen: "2" opens FormSlotNumberActivity, "3" to "5" open
     * TypeCardActivity, and "6" to "9" and every other value, empty included, open SuccessPage.
     */
    private void next(){
        if(process.equals("2")){
            Intent intent = new Intent(this, FormSlotNumberActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
        else if(process.equals("3")){
            Intent intent = new Intent(this, TypeCardActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
        else if(process.equals("4")){
            Intent intent = new Intent(this, TypeCardActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
        else if(process.equals("5")){
            Intent intent = new Intent(this, TypeCardActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
        else if(process.equals("6")){
            Intent intent = new Intent(this, SuccessPage.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
        else if(process.equals("7")){
            Intent intent = new Intent(this, SuccessPage.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
        else if(process.equals("8")){
            Intent intent = new Intent(this, SuccessPage.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
        else if(process.equals("9")){
            Intent intent = new Intent(this, SuccessPage.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
        else{
            Intent intent = new Intent(this, SuccessPage.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    /**
     * Same server call as cancel(), reached from the cancel confirmation of the reprint prompt; it
     * also logs the parsed JSON and sends each error message through popup_error.
     */
    private void cancel_print(){
        final SweetAlertDialog pDialog = new SweetAlertDialog(Print_GooJprt_MTP2.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("กำลังยกเลิก...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();

        RetrofitManager rm = new RetrofitManager(this);
        Retrofit retrofit = rm.getRetrofit();

        ApiInterface api = retrofit.create(ApiInterface.class);
        Call<String> call = null;

        call = api.update_cancel(iod_id);

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call,
                                   Response<String> response) {

                if(pDialog != null && pDialog.isShowing()){
                    pDialog.dismiss();
                }

                if (response.isSuccessful()) {

                    if (response.body() != null) {

                        try {

                            JSONObject jsonObject = new JSONObject(response.body());

                            Log.d(TAG, "" + jsonObject);

                            // As in cancel(), only a JSON integer 1 or 0 selects a branch; any
                            // other value closes the progress dialog and shows nothing more.
                            if (jsonObject.get("success").equals(1)) {

                                Intent intent = new Intent(Print_GooJprt_MTP2.this, PhotoCancel.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

                            } else if (jsonObject.get("success").equals(0)) {

                                popup_error(Print_GooJprt_MTP2.this, "" + jsonObject.get("text"));
                            }

                        } catch (JSONException err) {
                            popup_error(Print_GooJprt_MTP2.this, "" + err);
                        }

                    } else {

                        popup_error(Print_GooJprt_MTP2.this, "Returned empty response");
                    }
                } else {
                    popup_error(Print_GooJprt_MTP2.this, "เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code());
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

                new SweetAlertDialog(Print_GooJprt_MTP2.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .show();

                if(pDialog != null && pDialog.isShowing()){
                    pDialog.dismiss();
                }
            }
        });
    }

    /**
     * Static so MHandler, a static nested class, can call it with the activity it holds; the error
     * dialog can be closed only by its confirm button.
     */
    private static void popup_error(final Print_GooJprt_MTP2 context, String s){

        final SweetAlertDialog pDialog = new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE);
        pDialog.setTitleText("ข้อผิดพลาด")
                .setContentText(s)
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {

                        if (pDialog != null && pDialog.isShowing()) {
                            pDialog.dismiss();
                        }
                    }
                })
                .setCancelable(false);
        pDialog.show();

        return;
    }

    /**
     * Entry point that MHandler uses once the work thread is ready or a connection succeeds; it
     * passes straight to print().
     */
    private void click_print(){

        print();
    }

    /**
     * Writes the displayed bill to a new JPEG at quality 100 and returns its file name; realPath
     * changes only when the write completes.
     */
    private String create_file(){

        Bitmap bitmap = ((BitmapDrawable) imageBill.getDrawable()).getBitmap();

        Log.d("ShowBillActivty", "bitmap : " + bitmap);

        String root = "";

        // Below Android 10 the public Pictures directory is used; from Android 10 on root stays
        // empty, so myDir becomes the absolute path /saved_images_1.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
            root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
        }

        File myDir = new File(root + "/saved_images_1");

        Log.d("ShowBillActivty", "" + myDir);

        // If the directory cannot be made, FileOutputStream throws, and the catch below logs it
        // and leaves realPath unchanged.
        myDir.mkdirs();

        Random generator = new Random();
        int n = 100;
        // nextInt(100) yields 0 to 99; with n = 7 and a currentTimeMillis of 12345 the name would
        // be Image-712345.jpg.
        n = generator.nextInt(n);

        String fname = "Image-"+ n + System.currentTimeMillis() +".jpg";

        File file = new File (myDir, fname);
        if (file.exists ()) file.delete ();

        try {
            FileOutputStream out = new FileOutputStream(file);

            Log.d("ShowBillActivty", "out " + out);

            // Quality 100 is the highest JPEG setting, and compress writes the whole image before
            // flush and close.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();

            realPath = myDir + "/"+fname;

        } catch (Exception e) {

            Log.d(TAG, "click_print error "+e);

        }
        // The name is returned whether or not the write succeeded; realPath is the only sign of
        // success.
        return fname;
    }

    /**
     * Checks Bluetooth, runs InitWorkService to register MHandler and start the connect-or-print
     * step, and, unless this is an automatic retry, posts a runnable that leaves this screen one
     * second later.
     */
    private void Goojprt_MTP_2(){
        // Read and cleared before any check, so the flag applies to this one call even when a
        // check below returns early.
        final boolean retry = connectRetry;
        connectRetry = false;
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
                .getDefaultAdapter();
        // No adapter means the device has no Bluetooth; confirming the dialog finishes the
        // activity.
        if (mBluetoothAdapter == null) {

            final SweetAlertDialog pDialog = new SweetAlertDialog(Print_GooJprt_MTP2.this, SweetAlertDialog.ERROR_TYPE);
            pDialog.setTitleText("ข้อผิดพลาด")
                    .setContentText("อุปกรณ์ของคุณไม่รองรับบลูทูธ")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            if (pDialog != null && pDialog.isShowing()) {
                                pDialog.dismiss();
                            }

                            finish();
                        }
                    })
                    .setCancelable(false);
            pDialog.show();

            return;
        } else if (mBluetoothAdapter != null) {
            // Adapter switched off: confirming opens the system Bluetooth settings, and on return
            // onResume calls this method again.
            if (!mBluetoothAdapter.isEnabled()) {
                final SweetAlertDialog pDialog = new SweetAlertDialog(Print_GooJprt_MTP2.this, SweetAlertDialog.ERROR_TYPE);
                pDialog.setTitleText("ข้อผิดพลาด")
                        .setContentText("คุณยังไม่ได้เปิดบลูทูธ")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {

                                if (pDialog != null && pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }

                                Intent intentOpenBluetoothSettings = new Intent();
                                intentOpenBluetoothSettings
                                        .setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
                                startActivity(intentOpenBluetoothSettings);
                            }
                        })
                        .setCancelable(false);
                pDialog.show();

                return;
            }
        }

        // execute() runs doInBackground off the main thread and onPostExecute on it; the
        // navigation runnable below is posted without waiting for either.
        task = new InitWorkService(this).execute();

        CRUD_txt crud_t = new CRUD_txt(this);

        crud_t.read_one_page();

        // Shadows the prefs field; the runnable below uses this instance and its editor.
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        final SharedPreferences.Editor editor = prefs.edit();

        // Read now, before the delay, so the runnable acts on the value as it was at this call,
        // while page_set_btn_print_header is read only when the runnable runs.
        final String set_btn_print_header = prefs.getString("set_btn_print_header", "");

        // Bound to the main looper so the runnable can start activities and write preferences on
        // the UI thread.
        Handler handler = new Handler(Looper.getMainLooper());

        // after a short delay, go back to the page that requested the print or continue the flow
        if (!retry) handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                String page_set_btn_print_header = prefs.getString("page_set_btn_print_header", "");

                // This branch needs the stored value to equal its own key name; the key is removed
                // so a later call continues through next() instead.
                if(set_btn_print_header.equals("set_btn_print_header")){

                    editor.remove("set_btn_print_header").commit();

                    Intent intent = null;

                    // The recognised page names are SuccessPage, ShowCard, FormSlotNumberActivity
                    // and TypeCardActivity.
                    if(page_set_btn_print_header.equals("SuccessPage")){
                        intent = new Intent(Print_GooJprt_MTP2.this, SuccessPage.class);
                    }
                    else if(page_set_btn_print_header.equals("ShowCard")){
                        intent = new Intent(Print_GooJprt_MTP2.this, ShowCard.class);
                    }
                    else if(page_set_btn_print_header.equals("FormSlotNumberActivity")){
                        intent = new Intent(Print_GooJprt_MTP2.this, FormSlotNumberActivity.class);
                    }
                    else if(page_set_btn_print_header.equals("TypeCardActivity")){
                        intent = new Intent(Print_GooJprt_MTP2.this, TypeCardActivity.class);
                    }
                    // commit writes synchronously, so the key is gone before the next activity
                    // starts.
                    editor.remove("page_set_btn_print_header").commit();
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

                }else{

                    // Stored with commit before next() starts the following screen.
                    editor.putString("show_btn_print_header", "1").commit();

                    next();
                }

            }
        }, 1000);

        Log.d(TAG, "Print_GooJprt_MTP2");
        Log.d(TAG, "Object " + task);
    }

    /**
     * Reprint path from the cancel-confirmation prompt: it checks Bluetooth as Goojprt_MTP_2 does
     * but calls print() directly, without running InitWorkService or posting the navigation
     * runnable.
     */
    private void Goojprt_MTP_2_click_print_agian(){

        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
                .getDefaultAdapter();
        if (mBluetoothAdapter == null) {

            final SweetAlertDialog pDialog = new SweetAlertDialog(Print_GooJprt_MTP2.this, SweetAlertDialog.ERROR_TYPE);
            pDialog.setTitleText("ข้อผิดพลาด")
                    .setContentText("อุปกรณ์ของคุณไม่รองรับบลูทูธ")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            if (pDialog != null && pDialog.isShowing()) {
                                pDialog.dismiss();
                            }

                            finish();
                        }
                    })
                    .setCancelable(false);
            pDialog.show();

            return;
        } else if (mBluetoothAdapter != null) {
            if (!mBluetoothAdapter.isEnabled()) {
                final SweetAlertDialog pDialog = new SweetAlertDialog(Print_GooJprt_MTP2.this, SweetAlertDialog.ERROR_TYPE);
                pDialog.setTitleText("ข้อผิดพลาด")
                        .setContentText("คุณยังไม่ได้เปิดบลูทูธ")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {

                                if (pDialog != null && pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }

                                Intent intentOpenBluetoothSettings = new Intent();
                                intentOpenBluetoothSettings
                                        .setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
                                startActivity(intentOpenBluetoothSettings);
                            }
                        })
                        .setCancelable(false);
                pDialog.show();

                return;
            }
        }

        // Reached only with a non-null, enabled adapter, so neither check here is true and control
        // always ends in print().
        if (mBluetoothAdapter == null) {

            final SweetAlertDialog pDialog = new SweetAlertDialog(Print_GooJprt_MTP2.this, SweetAlertDialog.ERROR_TYPE);
            pDialog.setTitleText("ข้อผิดพลาด")
                    .setContentText("อุปกรณ์ของคุณไม่รองรับบลูทูธ")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            if (pDialog != null && pDialog.isShowing()) {
                                pDialog.dismiss();
                            }

                            finish();
                        }
                    })
                    .setCancelable(false);
            pDialog.show();

            return;

        } else if (!mBluetoothAdapter.isEnabled()) {

            final SweetAlertDialog pDialog = new SweetAlertDialog(Print_GooJprt_MTP2.this, SweetAlertDialog.ERROR_TYPE);
            pDialog.setTitleText("ข้อผิดพลาด")
                    .setContentText("คุณยังไม่ได้เปิดบลูทูธ")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {

                            if (pDialog != null && pDialog.isShowing()) {
                                pDialog.dismiss();
                            }

                            Intent intentOpenBluetoothSettings = new Intent();
                            intentOpenBluetoothSettings
                                    .setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
                            startActivity(intentOpenBluetoothSettings);
                        }
                    })
                    .setCancelable(false);
            pDialog.show();

            return;

        } else {

            // print() sends at once if the work thread is still connected, and otherwise
            // reconnects through Goojprt_MTP_2.
            print();
        }
    }

    /**
     * Installs WorkService.cb in the background, then on the main thread creates and registers a
     * new MHandler and either starts WorkService or posts MSG_ALLTHREAD_READY to that handler.
     */
    private class InitWorkService extends AsyncTask<String, String, String> {

        private Print_GooJprt_MTP2 activity;

        public InitWorkService(Print_GooJprt_MTP2 activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d(TAG, "InitWorkService onPreExecute");
        }

        @Override
        protected String doInBackground(String... f_url) {

            try {

                Log.d("PAME33333", "InitWorkService doInBackground");

                // The callback is stored statically on WorkService and reads mHandler when a
                // connection opens or closes, so it reaches whichever handler is current then, or
                // none when mHandler is null.
                WorkService.cb = new IOCallBack() {

                    @Override
                    public void OnOpen() {
                        Log.d(TAG, "InitWorkService OnOpen");

                        if (null != mHandler) {

                            Log.d(TAG, "InitWorkService null != mHandler OnOpen");

                            // Code 100034 goes to the current handler on open; handleMessage acts
                            // on it only if it equals one of its case constants.
                            Message msg = mHandler.obtainMessage(100034);

                            Log.d(TAG, "msg = " + msg);

                            mHandler.sendMessage(msg);

                            Log.d(TAG, "mHandler = " + mHandler);
                        }
                    }

                    @Override
                    public void OnClose() {
                        Log.d(TAG, "InitWorkService OnClose");

                        if (null != mHandler) {

                            Log.d(TAG, "InitWorkService null != mHandler OnClose");

                            // Close posts code 100035 in the same way as open.
                            Message msg = mHandler.obtainMessage(100035);

                            Log.d(TAG, "msg = " + msg);

                            mHandler.sendMessage(msg);

                            Log.d(TAG, "mHandler = " + mHandler);
                        }
                    }
                };

            } catch (Exception e) {
                Toast.makeText(Print_GooJprt_MTP2.this, "" + e, Toast.LENGTH_LONG).show();
                Log.d(TAG, "error " + e);
            }

            // onPostExecute receives this null as file_url and does not read it.
            return null;
        }

        @SuppressWarnings("deprecation")
        @Override
        protected void onPostExecute(String file_url) {
            Log.d("PAME33333", "InitWorkService onPostExecute");

            try {

                Log.d(TAG, "InitWorkService onPostExecute try");

                // The MHandler constructor shows a progress dialog, so each run of this task opens
                // one; it is closed when MSG_ALLTHREAD_READY finds a connection, or on a connect
                // result while the activity is not finishing.
                mHandler = new MHandler(Print_GooJprt_MTP2.this);

                WorkService.addHandler(mHandler);

                // With no work thread yet, this only starts WorkService. The MSG_ALLTHREAD_READY
                // connect-or-print message is sent only when the work thread already exists.
                if (null == WorkService.workThread) {

                    Log.d("PAME33333", "InitWorkService onPostExecute null == WorkService.workThread");

                    try {
                        Intent intent = new Intent(Print_GooJprt_MTP2.this, WorkService.class);

                        startService(intent);

                        Log.d("PAME33333", "WorkService class");
                    } catch (Exception e) {
                        Log.d("PAME33333", "error "+e);
                    }
                } else {

                    Log.d("PAME33333", "InitWorkService onPostExecute null != WorkService.workThread");

                    // ask the handler to connect to the saved printer
                    Message msg = mHandler.obtainMessage(Global.MSG_ALLTHREAD_READY);

                    Log.d("PAME33333", "msg "+msg);

                    boolean result = mHandler.sendMessage(msg);

                    Log.d("PAME33333", "result "+result);

                }

            } catch (Exception e) {
                Log.d(TAG, "error " + e);
            }

        }
    }

    /**
     * Static so the static MHandler and the IO callback can reach it; each InitWorkService
     * replaces it, and it is set to null after a connect success or before an automatic retry.
     */
    private static Handler mHandler = null;

    /**
     * Holds the activity weakly. MSG_ALLTHREAD_READY prints if the shared work thread is already
     * connected, otherwise it starts connectBt with the saved printer_mac.
     * MSG_WORKTHREAD_SEND_CONNECTBTRESULT carries the connect result in arg1, where 1 means
     * connected. CMD_POS_PRINTPICTURERESULT is only logged.
     */
    public static class MHandler extends Handler {

        /**
         * Assigned when MSG_ALLTHREAD_READY or a failed connect result is handled; null until one
         * of them runs on this handler.
         */
        SharedPreferences prefs;
        SharedPreferences.Editor editor;

        String TAG = "Print_GooJprt_MTP2";

        WeakReference<Print_GooJprt_MTP2> mActivity;
        /**
         * Created and shown in the constructor, so constructing MHandler needs an activity that
         * can show a dialog.
         */
        private ProgressDialog dialog ;

        /**
         * Set true once MSG_ALLTHREAD_READY is handled, whether already connected or only
         * connecting, and on a connect success; set false before an automatic retry.
         */
        Boolean isConnected = false;

        MHandler(Print_GooJprt_MTP2 activity) {
            Log.d("PAME33333", "เชื่อมต่อเครื่องพิมพ์");
            mActivity = new WeakReference<Print_GooJprt_MTP2>(activity);
            dialog = new ProgressDialog(activity);
            dialog.setMessage("เชื่อมต่อเครื่องพิมพ์");
            dialog.show();
        }

        boolean getIsConnected(){
            return isConnected;
        }

        @Override
        public void handleMessage(Message msg) {

            Log.d("PAME33333", "handleMessage msg"+msg);

            // The weak reference keeps the static handler from holding the activity alive.
            Print_GooJprt_MTP2 theActivity = mActivity.get();

            switch (msg.what) {
                case Global.MSG_ALLTHREAD_READY:

                    prefs= PreferenceManager.getDefaultSharedPreferences(theActivity);
                    editor = prefs.edit();

                    // Empty when no printer has been saved, in which case connectBt receives the
                    // empty string.
                    String printer_mac = prefs.getString("printer_mac", "");

                    Log.d(TAG, "printer_mac "+printer_mac);

                    // Already connected: close the progress dialog and print now; this branch
                    // neither removes the handler nor clears mHandler.
                    if (WorkService.workThread.isConnected()) {

                        Log.d("PAME33333", "WorkService.workThread.isConnected()");

                        if(dialog != null && dialog.isShowing()){
                            dialog.dismiss();
                        }

                        theActivity.click_print();

                    } else {

                        Log.d("PAME33333", "WorkService.workThread.isConnected else");

                        WorkService.workThread.connectBt(printer_mac);
                    }

                    this.isConnected = true;

                    break;

                // bluetooth connect result
                case Global.MSG_WORKTHREAD_SEND_CONNECTBTRESULT:

                    // The progress dialog is closed only while the activity is not finishing.
                    if(!theActivity.isFinishing()) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }

                    // arg1 is 1 on a successful connection; any other value takes the retry path.
                    int result = msg.arg1;

                    if (result == 1) {
                        Log.d("PAME33333", "MSG_WORKTHREAD_SEND_CONNECTBTRESULT result " + result);
                        this.isConnected = true;

                        theActivity.click_print();

                        // Removal uses the static field, which refers to this handler unless
                        // another InitWorkService has replaced it in the meantime.
                        WorkService.delHandler(mHandler);

                        mHandler = null;

                        // The success branch writes through the editor assigned when
                        // MSG_ALLTHREAD_READY or a failed MSG_WORKTHREAD_SEND_CONNECTBTRESULT was
                        // handled earlier on this same handler. The editor is not fetched again
                        // here.
                        editor.remove("connect_round").commit();
                        // link and go_to_showbill are cleared together with the retry count once a
                        // connection succeeds.
                        editor.remove("link").commit();
                        editor.remove("go_to_showbill").commit();

                        editor.commit();

                    } else {

                        Log.d("PAME33333", "else result == 1");

                        prefs= PreferenceManager.getDefaultSharedPreferences(theActivity);
                        editor = prefs.edit();

                        // Read from preferences into a final local so the cancel listener below
                        // can capture it.
                        final String iod_id = prefs.getString("iod_id", "");
                        // connect_round defaults to "0"; this code writes it only as a decimal
                        // string such as "1", which parseInt accepts.
                        final String connect_round= prefs.getString("connect_round", "0");

                        int connect_round_int = Integer.parseInt(connect_round);

                        // Trace: the first failure reads 0 and stores 1, the second reads 1 and
                        // stores 2, both retrying automatically; the third reads 2 and shows the
                        // prompt, so three attempts run before the user is asked.
                        if(connect_round_int < 2){

                            editor.remove("connect_round").commit();

                            connect_round_int = connect_round_int+1;

                            editor.putString("connect_round",connect_round_int+"");

                            editor.commit();

                            Log.d(TAG, "connect_round "+connect_round);

                            this.isConnected = false;

                            WorkService.delHandler(mHandler);

                            // The static handler is cleared before Goojprt_MTP_2 runs again, so
                            // the next InitWorkService builds a fresh MHandler with its own
                            // progress dialog. That retry does not schedule another 1000 ms
                            // navigation runnable.
                            mHandler = null;

                            theActivity.connectRetry = true;
                            theActivity.Goojprt_MTP_2();

                        }else{

                            // After the automatic retries the user chooses: cancel reports the
                            // cancel for the stored iod_id, while confirm resets the count and
                            // starts over.
                            SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(theActivity, SweetAlertDialog.NORMAL_TYPE)
                                    .setTitleText("กรุณาตรวจสอบเครื่องพิมพ์?")
                                    .setCancelText("ยกเลิก")
                                    .setConfirmText("พิมพ์ใหม่")
                                    .showCancelButton(true)
                                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {

                                            update_cancel(sDialog,theActivity,iod_id);
                                        }
                                    })
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            if (sDialog != null && sDialog.isShowing()){
                                                sDialog.dismiss();
                                            }

                                            // connect_round goes back to "0" so later failures
                                            // again get two automatic retries; Goojprt_MTP_2 then
                                            // runs with connectRetry false and posts the
                                            // navigation runnable anew.
                                            editor.remove("connect_round").commit();
                                            editor.putString("connect_round","0");
                                            editor.commit();

                                            theActivity.Goojprt_MTP_2();
                                        }
                                    });
                            sweetAlertDialog.setCanceledOnTouchOutside(false);
                            sweetAlertDialog.setCancelable(false);
                            try {
                                if(!theActivity.isFinishing()){
                                    sweetAlertDialog.show();
                                }
                            }catch (Exception e){}

                        }
                    }

                    break;

                // The print result in arg1 is read into ret, but only the arrival of the message
                // is logged.
                case Global.CMD_POS_PRINTPICTURERESULT:

                    int ret = msg.arg1;

                    Log.d("PAME33333", "CMD_POS_PRINTPICTURERESULT");

                    break;
                default:
                    break;
            }
        }

        /**
         * Same cancel request as cancel_print, run from the static handler with the weakly held
         * activity passed in as context and for navigation; it closes the prompt that called it
         * first.
         */
        private void update_cancel(SweetAlertDialog sDialog, Print_GooJprt_MTP2 theActivity, String iod_id){

            if(sDialog != null && sDialog.isShowing()){
                sDialog.dismiss();
            }

            final SweetAlertDialog pDialog = new SweetAlertDialog(theActivity, SweetAlertDialog.PROGRESS_TYPE);
            pDialog.setTitleText("กำลังยกเลิก...");
            pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
            pDialog.setCancelable(false);
            pDialog.show();

            RetrofitManager rm = new RetrofitManager(theActivity);
            Retrofit retrofit = rm.getRetrofit();

            ApiInterface api = retrofit.create(ApiInterface.class);
            Call<String> call = null;

            call = api.update_cancel(iod_id);

            call.enqueue(new retrofit2.Callback<String>() {
                @Override
                public void onResponse(Call<String> call,
                                       Response<String> response) {

                    if(pDialog != null && pDialog.isShowing()){
                        pDialog.dismiss();
                    }

                    if (response.isSuccessful()) {

                        if (response.body() != null) {

                            try {

                                JSONObject jsonObject = new JSONObject(response.body());

                                Log.d(TAG, "" + jsonObject);

                                // As elsewhere, only a JSON integer 1 or 0 selects a branch.
                                if (jsonObject.get("success").equals(1)) {

                                    Intent intent = new Intent(theActivity, PhotoCancel.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    theActivity.startActivity(intent);
                                    theActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

                                } else if (jsonObject.get("success").equals(0)) {

                                    popup_error(theActivity, "" + jsonObject.get("text"));
                                }

                            } catch (JSONException err) {
                                // This local shadows the progress dialog, so the listener closes
                                // the error dialog itself.
                                final SweetAlertDialog pDialog = new SweetAlertDialog(theActivity, SweetAlertDialog.ERROR_TYPE);
                                pDialog.setTitleText("ข้อผิดพลาด")
                                        .setContentText("" + err)
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {

                                                if (pDialog != null && pDialog.isShowing()) {
                                                    pDialog.dismiss();
                                                }
                                            }
                                        })
                                        .setCancelable(false);
                                pDialog.show();
                            }

                        } else {

                            popup_error(theActivity, "Returned empty response");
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

                    if(pDialog != null && pDialog.isShowing()){
                        pDialog.dismiss();
                    }
                }
            });
        }
    }
}
