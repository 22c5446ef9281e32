/*
 * Loads a bill image into an ImageView and prints it as a picture on a Bluetooth printer through
 * the WorkService work thread, then offers to print again or to save the printer for this device
 * on the server. Each resume checks the Bluetooth adapter, and when Bluetooth is on it runs
 * InitWorkService, which installs an IOCallBack, registers a fresh static MHandler and either
 * starts WorkService or posts MSG_ALLTHREAD_READY to that handler. MHandler turns a successful
 * connect into a print through click_print, and on a failed connect retries through Goojprt_MTP_2
 * while the "connect_round" preference counts attempts. The static mHandler is shared by the
 * activity, the handler and the callback, and onDestroy unregisters it and disconnects Bluetooth.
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
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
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
import com.quadetix.genone.pame.HomeActivity;
import com.quadetix.genone.pame.PrinterBTActivity;
import com.quadetix.genone.pame.R;
import com.quadetix.genone.pame.Resolution;
import com.quadetix.genone.pame.RetrofitManager;
import com.quadetix.genone.pame.myprinter.Global;
import com.quadetix.genone.pame.myprinter.WorkService;
import com.lvrenyang.io.IOCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

public class TEST_Print_GooJprt_MTP2 extends AppCompatActivity {
    /**
     * Shared by every instance of this activity and by the IOCallBack installed in
     * InitWorkService. It holds the MHandler currently registered with WorkService and is null
     * when none is registered. onPostExecute replaces it, and MHandler sets it back to null after
     * a successful connect or before a retry.
     */
    private static Handler mHandler = null;
    SharedPreferences prefs;
    String link;
    /**
     * Request code that onActivityResult requires before it treats a result as a picked image.
     */
    private static final int RESULT_LOAD_IMAGE = 1;
    /**
     * Set by create_file only after the JPEG has been written, as the directory path plus "/" plus
     * the file name.
     */
    String realPath = "";
    String TAG = "TEST_Print_GooJprt_MTP2";
    /**
     * Created in onResume. The add_device_print callback writes the saved printer through it, so
     * that callback depends on onResume having run first.
     */
    SharedPreferences.Editor editor;
    ImageView imageBill;
    /**
     * Picks the screen orientation from the value Resolution.get_layout returns: 1 forces
     * landscape, 0 forces portrait, and any other value leaves the orientation as it is.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_print_xprinter);
        Resolution r = new Resolution();
        r.getWidth();
        r.getHeight();
        int layout = r.get_layout(this);
        if (layout == 1) {
            setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        else if (layout == 0) {
            setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Source of every print and of create_file. Both cast its drawable to BitmapDrawable, so
        // the view must hold a bitmap drawable when they run.
        imageBill = (ImageView)findViewById(R.id.image_bill);
    }

    /**
     * Returns to HomeActivity and finishes this screen. setFlags overwrites the CLEAR_TOP flag
     * added just before, so the intent carries only NEW_TASK and CLEAR_TASK, which clear the task
     * before HomeActivity starts.
     */
    private void cancel(){
        Intent intent = new Intent(this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        finish();
    }
    /**
     * A connection attempt starts on every resume. This includes returning from the Bluetooth
     * settings screen opened by Goojprt_MTP_2, so turning Bluetooth on there leads straight to a
     * new attempt. The editor must exist before that attempt, because its callbacks write through
     * it.
     */
    protected void onResume(){
        editor=(prefs = PreferenceManager.getDefaultSharedPreferences(TEST_Print_GooJprt_MTP2.this)).edit();
        Goojprt_MTP_2();
        super.onResume();
    }

    /**
     * The progress dialog is dismissed before the handler is unregistered so that no window stays
     * attached to the destroyed activity. The cast is valid because mHandler is only ever assigned
     * an MHandler.
     */
    protected void onDestroy(){
        if (mHandler != null) {
            ((MHandler) mHandler).dialog.dismiss();
            WorkService.delHandler(mHandler);
            mHandler = null;
        }
        if (WorkService.workThread != null) {
            WorkService.workThread.disconnectBt();
        }
        super.onDestroy();
    }

    /**
     * Sends the image as a CMD_POS_PRINTPICTURE command, with the bitmap under "parce1", the paper
     * width of 384 under "intpara1" and 0 under "intpara2". When the thread is connected it also
     * shows the print-again dialog.
     */
    private void print(){
        Log.d(TAG,"print()");
        Bitmap mBitmap = ((BitmapDrawable)imageBill.getDrawable()).getBitmap();
        int nPaperWidth = 384;
        // Stops when the drawable has no bitmap, so nothing is sent and no dialog appears.
        if (mBitmap == null) {
            return;
        }
        if (WorkService.workThread.isConnected()) {
            Log.d(TAG,"print WorkService.workThread.isConnected");
            Bundle data = new Bundle();
            data.putParcelable("parce1", mBitmap);
            data.putInt("intpara1", nPaperWidth);
            data.putInt("intpara2", 0);
            WorkService.workThread.handleCmd(Global.CMD_POS_PRINTPICTURE, data);
            show_print_again();
        }else{
            Log.d(TAG,"else print WorkService.workThread.isConnected");
            Toast.makeText(TEST_Print_GooJprt_MTP2.this, "ทำการเชื่อมต่ออุปกรณ์", Toast.LENGTH_SHORT).show();
            // Goojprt_MTP_2 only starts an AsyncTask and returns, so the connect result arrives
            // later in MHandler, which calls click_print and so print again. The check below
            // prints only if the thread already became connected in the meantime, and that path
            // shows no print-again dialog.
            Goojprt_MTP_2();
            if (WorkService.workThread.isConnected()) {
                Bundle data = new Bundle();
                data.putParcelable("parce1", mBitmap);
                data.putInt("intpara1", nPaperWidth);
                data.putInt("intpara2", 0);
                WorkService.workThread.handleCmd(
                        Global.CMD_POS_PRINTPICTURE, data);
            }
        }
    }

    /**
     * Accepts only a successful result for RESULT_LOAD_IMAGE that carries data. It resolves the
     * content Uri to a file path through the MediaStore DATA column, then decodes the file
     * downscaled to roughly 1200 pixels wide or less.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

            if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && null != data) {
                Uri selectedImage = data.getData();
                String[] filePathColumn = { MediaStore.Images.Media.DATA };
                Cursor cursor = getContentResolver().query(selectedImage,
                        filePathColumn, null, null, null);
                // The path is read from the first row only.
                cursor.moveToFirst();

                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                String picturePath = cursor.getString(columnIndex);
                cursor.close();
                Bitmap bitmap = null;
                final BitmapFactory.Options opts = new BitmapFactory.Options();
                // A bounds-only decode fills outWidth and outHeight without allocating pixels, so
                // the sample size can be chosen before the real decode.
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(picturePath, opts);
                opts.inJustDecodeBounds = false;
                // Integer division picks the factor. For example, a width of 3000 gives 3000 /
                // 1200 = 2 and decodes at about 1500 wide, while a width of 2000 gives 1 and no
                // reduction. Widths of 1200 or less keep the default, which decodes at full size.
                if(opts.outWidth > 1200){
                    opts.inSampleSize = opts.outWidth / 1200;
                }
                bitmap = BitmapFactory.decodeFile(picturePath, opts);
                // A failed decode leaves the image that was shown before.
                if (bitmap != null) {
                    imageBill.setImageBitmap(bitmap);
                }
            }

    }

    /**
     * Shows a dialog after a print with three choices: close finishes the activity, confirm prints
     * the same image again, and the custom orange button saves the printer through
     * add_device_print. The dialog cannot be cancelled by tapping outside or pressing back, so the
     * user has to pick one.
     */
    private void show_print_again(){
        Button cancel_btn = new Button(this);
        cancel_btn.setText("ยืนยัน");
        cancel_btn.setTextSize(22);
        cancel_btn.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
        cancel_btn.setBackgroundColor(ContextCompat.getColor(this, R.color.colorOrange));
        SweetAlertDialog sDialog = new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE)
                .setTitleText("เลือกเครื่องพิมพ์?")
                .setCancelText("ปิด")
                .setConfirmText("พิมพ์")
                .setCustomView(cancel_btn)
                .showCancelButton(true)
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                        finish();
                    }
                })
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                        print();
                    }
                });
        sDialog.setCanceledOnTouchOutside(false);
        sDialog.setCancelable(false);

        // Showing a dialog on a finishing activity can throw, so the show is guarded by
        // isFinishing and any exception is ignored.
        try {
            if(!isFinishing()) {
                sDialog.show();
            }
        }catch (Exception e){

        }

        // The listener is attached after show(). This still works because it is set on the same
        // Button object the dialog holds as its custom view.
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                add_device_print();
            }
        });
    }

    /**
     * Static helper that shows an error dialog on the given activity, with the text as its
     * content. Confirming it only dismisses it.
     */
    private static void popup_error(TEST_Print_GooJprt_MTP2 activity, String text){
        SweetAlertDialog pDialog = new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE);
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
    }

    /**
     * Entry point used by MHandler after a successful connect or when the thread is already
     * connected.
     */
    private void click_print(){
          print();
    }
    /**
     * Writes the current bitmap as a JPEG at quality 100 and returns the file name. The name is
     * returned even when the write fails, but realPath is set only on success.
     */
    private String create_file() {
        Bitmap bitmap = ((BitmapDrawable)imageBill.getDrawable()).getBitmap();
        Log.d("ShowBillActivty","bitmap : "+bitmap);
        String root = "";
        // Before Android Q the folder sits under the public Pictures directory. From Q on, root
        // stays empty, so the folder path becomes "/saved_images_1".
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            root = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES).toString();
        }
        File myDir = new File(root + "/saved_images_1");
        Log.d("ShowBillActivty",""+myDir);
        myDir.mkdirs();
        Random generator = new Random();
        int n = 100;
        n = generator.nextInt(n);
        // The name joins a random number from 0 to 99 with the current time in milliseconds. For
        // example, n = 42 gives "Image-42" followed by the millisecond digits and ".jpg".
        String fname = "Image-" + n + System.currentTimeMillis() +".jpg";
        File file = new File(myDir, fname);
        // An existing file with the same name is replaced.
        if (file.exists()) file.delete();
        try {
            FileOutputStream out = new FileOutputStream(file);
            Log.d("ShowBillActivty","out "+out);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            realPath = myDir+"/"+fname;
        } catch (Exception e) {
            Log.d(TAG,"click_print error "+e);
        }
        return fname;
    }

    /**
     * Runs one connection attempt. With no Bluetooth adapter, confirming the error finishes the
     * activity. With Bluetooth off, confirming opens the system Bluetooth settings, and onResume
     * tries again on return. Only when Bluetooth is on does InitWorkService run, and its outcome
     * reaches MHandler later.
     */
    private void Goojprt_MTP_2(){
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
            pDialog.setTitleText("ข้อผิดพลาด")
                    .setContentText("อุปกรณ์ของคุณไม่รองรับบลูทูธ")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            pDialog.dismiss();
                            finish();
                        }
                    })
                    .setCancelable(false);
            pDialog.show();
        } else if (!mBluetoothAdapter.isEnabled()) {
            SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
            pDialog.setTitleText("ข้อผิดพลาด")
                    .setContentText("คุณยังไม่ได้เปิดบลูทูธ")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            pDialog.dismiss();
                            Intent intentOpenBluetoothSettings = new Intent();
                            intentOpenBluetoothSettings.setAction(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
                            startActivity(intentOpenBluetoothSettings);
                        }
                    })
                    .setCancelable(false);
            pDialog.show();
        } else {
            AsyncTask<String, String, String> InitWorkService = new InitWorkService(TEST_Print_GooJprt_MTP2.this).execute();
            Log.d(TAG,"Print_GooJprt_MTP2");
            Log.d(TAG,"Object "+InitWorkService);
        }
    }

    /**
     * Checks Bluetooth the same way, but once it is on it calls print directly instead of running
     * InitWorkService. print's own isConnected check then decides whether a new connection is
     * started.
     */
    private void Goojprt_MTP_2_click_print_agian() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
            pDialog.setTitleText("ข้อผิดพลาด")
                    .setContentText("อุปกรณ์ของคุณไม่รองรับบลูทูธ")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            pDialog.dismiss();
                            finish();
                        }
                    })
                    .setCancelable(false);
            pDialog.show();
        } else if (!mBluetoothAdapter.isEnabled()) {
            SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
            pDialog.setTitleText("ข้อผิดพลาด")
                    .setContentText("คุณยังไม่ได้เปิดบลูทูธ")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            pDialog.dismiss();
                            Intent intentOpenBluetoothSettings = new Intent();
                            intentOpenBluetoothSettings.setAction(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
                            startActivity(intentOpenBluetoothSettings);
                        }
                    })
                    .setCancelable(false);
            pDialog.show();
        } else if (mBluetoothAdapter == null) {
            SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
            pDialog.setTitleText("ข้อผิดพลาด")
                    .setContentText("อุปกรณ์ของคุณไม่รองรับบลูทูธ")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            pDialog.dismiss();
                            finish();
                        }
                    })
                    .setCancelable(false);
            pDialog.show();
        } else if (!mBluetoothAdapter.isEnabled()) {
            SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
            pDialog.setTitleText("ข้อผิดพลาด")
                    .setContentText("คุณยังไม่ได้เปิดบลูทูธ")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            pDialog.dismiss();
                            Intent intentOpenBluetoothSettings = new Intent();
                            intentOpenBluetoothSettings.setAction(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
                            startActivity(intentOpenBluetoothSettings);
                        }
                    })
                    .setCancelable(false);
            pDialog.show();
        } else{
            print();
        }
    }

    /**
     * Registers the printer named in the launching intent's six extras with the server, behind a
     * progress dialog that cannot be cancelled. When the server reports success, the printer is
     * stored in the preferences and in the home config file, and then PrinterBTActivity is opened.
     */
    private void add_device_print(){
        String brand_name = getIntent().getStringExtra("brand_name");
        String model = getIntent().getStringExtra("model");
        String device_mac = getIntent().getStringExtra("device_mac");
        String printer_mac = getIntent().getStringExtra("printer_mac");
        String brand_name_show = getIntent().getStringExtra("brand_name_show");
        String model_show = getIntent().getStringExtra("model_show");
        SweetAlertDialog pDialog = new SweetAlertDialog(TEST_Print_GooJprt_MTP2.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("กำลังบันทึก...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();
        RetrofitManager retrofitManager = new RetrofitManager(TEST_Print_GooJprt_MTP2.this);
        Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface api = retrofit.create(ApiInterface.class);
        retrofit2.Call<String> req = api.add_device_print(brand_name, model, device_mac,
                                            printer_mac, brand_name_show, model_show);
        // The progress dialog is dismissed in both onResponse and onFailure. A non-successful HTTP
        // status shows its code as the error.
        req.enqueue(new retrofit2.Callback<String>() {
            // The body is parsed as JSON. Any JSONException, including a missing "success" key, is
            // shown as an error dialog with the exception text.
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                pDialog.dismiss();
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(response.body());
                            Log.d(TAG,""+jsonObject);
                            // Success requires "success" to be the string "1". jsonObject.get
                            // returns a JSON number as a numeric object, which never equals the
                            // string.
                            if(jsonObject.get("success").equals("1")){
                                // These preference keys are written only after the server
                                // confirms. commit() writes them synchronously before the config
                                // file is updated.
                                editor.putString("printer_mac", printer_mac);
                                editor.putString("printer_brand", brand_name);
                                editor.putString("model", model);
                                editor.commit();
                                CRUD_txt c = new CRUD_txt(TEST_Print_GooJprt_MTP2.this);
                                String config = c.read_home();
                                // The navigation to PrinterBTActivity happens only when read_home
                                // returned a config rather than "error" or "not_found". Otherwise
                                // the preferences are saved and the activity stays open.
                                if(!config.equals("error") && !config.equals("not_found")){
                                    try{
                                        JSONObject json;
                                        try {
                                            json = new JSONObject(config);
                                            json.put("printer_brand", brand_name);
                                            json.put("printer_mac", printer_mac);
                                            json.put("model", model);
                                            json.put("brand_name_show", brand_name_show);
                                            json.put("model_show", model_show);
                                            // The updated config, holding the brand, MAC, model
                                            // and the two display names, is written back with
                                            // create_txt.
                                            create_txt(""+json);
                                        } catch (JSONException e) {
                                            Log.d(TAG,""+e);
                                        }
                                    } catch (Exception e){
                                        Log.d(TAG,""+e);
                                    }
                                    Intent intent = new Intent(TEST_Print_GooJprt_MTP2.this, PrinterBTActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                    finish();
                                }
                            }else{
                                // On a server-side refusal, the server's "text" value is shown as
                                // the error content.
                                SweetAlertDialog pDialog = new SweetAlertDialog(TEST_Print_GooJprt_MTP2.this, SweetAlertDialog.ERROR_TYPE);
                                pDialog.setTitleText("ข้อผิดพลาด")
                                        .setContentText(jsonObject.get("text")+"").show();
                                pDialog.setCanceledOnTouchOutside(false);
                                pDialog.setCancelable(false);
                                pDialog.show();
                            }
                        } catch (JSONException e) {
                            SweetAlertDialog pDialog = new SweetAlertDialog(TEST_Print_GooJprt_MTP2.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("ข้อผิดพลาด")
                                    .setContentText(e+"").show();
                            pDialog.setCanceledOnTouchOutside(false);
                            pDialog.setCancelable(false);
                            pDialog.show();
                        }

                    }else{
                        SweetAlertDialog pDialog = new SweetAlertDialog(TEST_Print_GooJprt_MTP2.this, SweetAlertDialog.ERROR_TYPE);
                        pDialog.setTitleText("ข้อผิดพลาด")
                                .setContentText("response is empty").show();
                        pDialog.setCanceledOnTouchOutside(false);
                        pDialog.setCancelable(false);
                        pDialog.show();
                    }
                } else {
                    SweetAlertDialog pDialog = new SweetAlertDialog(TEST_Print_GooJprt_MTP2.this, SweetAlertDialog.ERROR_TYPE);
                    pDialog.setTitleText("ข้อผิดพลาด")
                            .setContentText("เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code()).show();
                    pDialog.setCanceledOnTouchOutside(false);
                    pDialog.setCancelable(false);
                    pDialog.show();
                }
            }

            // The first line dismisses the progress dialog. The local declared on the next line
            // hides it only from that point on.
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                pDialog.dismiss();
                SweetAlertDialog pDialog = new SweetAlertDialog(TEST_Print_GooJprt_MTP2.this, SweetAlertDialog.ERROR_TYPE);
                pDialog.setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection").show();
                pDialog.setCanceledOnTouchOutside(false);
                pDialog.setCancelable(false);
                pDialog.show();
            }
        });
    }



    /**
     * Receives the work-thread results for one connection attempt. Each instance shows its own
     * progress dialog from the constructor until a connect result arrives or case
     * MSG_ALLTHREAD_READY finds the thread already connected.
     */
    public static class MHandler extends Handler {
        /**
         * Handler-side preferences and editor, reloaded from theActivity in the retry and ready
         * branches.
         */
        SharedPreferences prefs;
        String TAG = "Print_GooJprt_MTP2";
        /**
         * A weak reference, so a queued message or the static mHandler does not keep a destroyed
         * activity in memory. handleMessage reads it once per message.
         */
        WeakReference<TEST_Print_GooJprt_MTP2> mActivity;
        /**
         * Set true after a successful connect, and also in MSG_ALLTHREAD_READY whether or not that
         * connect has succeeded yet. getIsConnected reports it.
         */
        Boolean isConnected = false;
        SharedPreferences.Editor editor;
        private ProgressDialog dialog;
        /**
         * Must run on a thread with a Looper that can show dialogs. InitWorkService builds it in
         * onPostExecute, which runs on the main thread. The progress dialog appears as soon as the
         * handler exists.
         */
        MHandler(TEST_Print_GooJprt_MTP2 activity) {
            mActivity = new WeakReference<TEST_Print_GooJprt_MTP2>(activity);
            dialog = new ProgressDialog(activity);
            dialog.setMessage("เชื่อมต่อเครื่องพิมพ์");
            dialog.show();
            editor=(prefs = PreferenceManager.getDefaultSharedPreferences(activity)).edit();
        }
        boolean getIsConnected(){
            return isConnected;
        }
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "handleMessage msg" + msg);
            int what = msg.what;
            TEST_Print_GooJprt_MTP2 theActivity = mActivity.get();
            int result;
            switch (what) {
                // arg1 carries the connect result, and only 1 counts as success.
                case Global.MSG_WORKTHREAD_SEND_CONNECTBTRESULT:
                    if ( dialog.isShowing() ) {
                        dialog.dismiss();
                    }
                    result = msg.arg1;
                    if(result==1){
                        Log.d(TAG,"MSG_WORKTHREAD_SEND_CONNECTBTRESULT result "+result);
                        isConnected = true;
                        // Printing comes first, then clean-up. The static mHandler is cleared only
                        // if it is still this instance, since a newer attempt may already have
                        // replaced it. Removing "connect_round" makes the next failure count from
                        // 0 again.
                        theActivity.click_print();
                        WorkService.delHandler(this);
                        if (mHandler == this) mHandler = null;
                        editor.remove("connect_round").commit();
                        editor.remove("link").commit();
                        editor.commit();
                    }else{
                        // retry the connection up to two more times before asking the user
                        editor=(prefs = PreferenceManager.getDefaultSharedPreferences(theActivity)).edit();
                        // The counter is stored as a string. Failure one reads "0" and stores "1",
                        // failure two reads "1" and stores "2", and both retry. Failure three
                        // reads "2" and shows the dialog below, so three attempts are made before
                        // the user is asked.
                        String connect_round = prefs.getString("connect_round","0");
                        int connect_round_int = Integer.parseInt(connect_round);
                        if(connect_round_int<2){
                            editor.remove("connect_round").commit();
                            connect_round_int = connect_round_int+1;
                            editor.putString("connect_round", connect_round_int+"");
                            editor.commit();
                            Log.d(TAG,"connect_round "+connect_round);
                            isConnected=false;
                            // The current static handler is unregistered before Goojprt_MTP_2,
                            // because InitWorkService will register a new one for the retry.
                            WorkService.delHandler(mHandler);
                            mHandler = null;
                            theActivity.Goojprt_MTP_2();
                        }else{
                            // Cancel leaves through cancel() to HomeActivity. "Print again" resets
                            // the counter to "0", so the user gets another three attempts.
                            SweetAlertDialog sDialog = new SweetAlertDialog(theActivity, SweetAlertDialog.NORMAL_TYPE)
                                    .setTitleText("กรุณาตรวจสอบเครื่องพิมพ์?")
                                    .setCancelText("ยกเลิก")
                                    .setConfirmText("พิมพ์ใหม่")
                                    .showCancelButton(true)
                                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            theActivity.cancel();
                                        }
                                    })
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            sDialog.dismiss();
                                            editor.remove("connect_round").commit();
                                            editor.putString("connect_round", "0");
                                            editor.commit();
                                            theActivity.Goojprt_MTP_2();
                                        }
                                    });
                            sDialog.setCanceledOnTouchOutside(false);
                            sDialog.setCancelable(false);

                            try {
                                if(!theActivity.isFinishing()) {
                                    sDialog.show();
                                }
                            }catch (Exception e){

                            }
                        }
                    }
                    break;
                // The picture print result is read from arg1, but nothing else happens with it.
                case Global.CMD_POS_PRINTPICTURERESULT:
                    result = msg.arg1;
                    break;
                case Global.MSG_ALLTHREAD_READY: {
                    // work thread already running: print if connected, otherwise connect to the saved printer
                    editor= (prefs = PreferenceManager.getDefaultSharedPreferences(theActivity)).edit();
                    // The MAC comes from the "printer_mac_print_test" key, which is not the
                    // "printer_mac" key add_device_print writes, and it falls back to an empty
                    // string.
                    String printer_mac = prefs.getString("printer_mac_print_test","");
                    Log.d(TAG,"printer_mac "+printer_mac);
                    if (WorkService.workThread.isConnected()) {
                        Log.d(TAG,"WorkService.workThread.isConnected()");
                        if ( dialog.isShowing() ) {
                            dialog.dismiss();
                        }
                        theActivity.click_print();
                    } else {
                        Log.d(TAG,"WorkService.workThread.isConnected else");
                        // The outcome of this connect returns as
                        // MSG_WORKTHREAD_SEND_CONNECTBTRESULT, which then prints or retries. The
                        // progress dialog stays up until then.
                        WorkService.workThread.connectBt(printer_mac);
                    }
                    isConnected = true;
                }
                break;
            }
        }

        /**
         * Opens HomeActivity with CLEAR_TOP and the slide transition, without finishing
         * theActivity or touching the dialog.
         */
        private void update_cancel(SweetAlertDialog sDialog, TEST_Print_GooJprt_MTP2 theActivity,String iod_id){
            Intent intent = new Intent(theActivity, HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            theActivity.startActivity(intent);
            theActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }

    }

    /**
     * Installs the IOCallBack, then registers a new MHandler and either starts WorkService or asks
     * the running thread through case MSG_ALLTHREAD_READY.
     */
    private class InitWorkService extends AsyncTask<String, String, String> {
        private TEST_Print_GooJprt_MTP2 activity;

        public InitWorkService(TEST_Print_GooJprt_MTP2 myActivity){
            this.activity = myActivity;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d(TAG,"InitWorkService onPreExecute");

        }

        /**
         * Only replaces WorkService.cb, so OnOpen and OnClose from the IO layer become messages
         * 100034 and 100035 on whichever handler is current when they fire.
         */
        @Override
        protected String doInBackground(String... f_url) {
            try{
                Log.d(TAG,"InitWorkService doInBackground");
                WorkService.cb = new IOCallBack(){
                    @Override
                    public void OnOpen() {
                        Log.d(TAG,"InitWorkService OnOpen");
                        // Guarded because the static mHandler is null between an unregister and
                        // the next registration.
                        if (null != mHandler) {
                            Log.d(TAG,"InitWorkService null != mHandler OnOpen");
                            Message msg = mHandler.obtainMessage(100034);
                            Log.d(TAG,"msg = "+msg);
                            mHandler.sendMessage(msg);
                            Log.d(TAG,"mHandler = "+String.valueOf(mHandler));

                        }

                    }

                    @Override
                    public void OnClose() {
                        Log.d(TAG,"InitWorkService OnClose");
                        if (null != mHandler) {
                            Log.d(TAG,"InitWorkService null != mHandler OnClose");
                            Message msg = mHandler.obtainMessage(100035);
                            Log.d(TAG,"msg = "+msg);
                            mHandler.sendMessage(msg);
                            Log.d(TAG,"mHandler = "+String.valueOf(mHandler));
                        }

                    }
                };
            } catch (Exception e) {
                Toast.makeText(TEST_Print_GooJprt_MTP2.this, ""+e, Toast.LENGTH_LONG).show();
                Log.d(TAG,"error "+e);
            }
            return null;
        }

        /**
         * Runs on the main thread, which is why MHandler and its progress dialog are created here
         * rather than in doInBackground.
         */
        @Override
        protected void onPostExecute(String file_url) {
            Log.d(TAG,"InitWorkService onPostExecute");
            try {
                Log.d(TAG,"InitWorkService onPostExecute try");
                // The handler is registered before the service starts, so results the service
                // posts reach it. Because mHandler is static, any earlier handler is unregistered
                // and replaced here.
                if (mHandler != null) {
                    ((MHandler) mHandler).dialog.dismiss();
                    WorkService.delHandler(mHandler);
                }
                mHandler = new MHandler(TEST_Print_GooJprt_MTP2.this);
                WorkService.addHandler(mHandler);
                // With no work thread yet, starting WorkService is the path taken. When the thread
                // already exists, the request is posted back to this handler and handled as case
                // MSG_ALLTHREAD_READY.
                if (null == WorkService.workThread) {
                    Log.d(TAG,"InitWorkService onPostExecute null == WorkService.workThread");
                    try{
                        Intent intent = new Intent(TEST_Print_GooJprt_MTP2.this, WorkService.class);
                        startService(intent);
                        Log.d(TAG,"WorkService class");
                    }catch (Exception e){
                        Log.d(TAG,"error "+e);
                    }
                } else {
                    Log.d(TAG,"InitWorkService onPostExecute null != WorkService.workThread");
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

    /**
     * Hands the JSON string to CRUD_txt.create_file_home, the file that add_device_print reads
     * through read_home.
     */
    private void create_txt(String json) {
        CRUD_txt c = new CRUD_txt(this);
        c.create_file_home(json);
    }
}
