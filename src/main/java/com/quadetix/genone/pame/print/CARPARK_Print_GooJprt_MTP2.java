/*
 * Shows a parking bill image from local storage, prints it on a Bluetooth receipt printer through
 * WorkService, and then records the car's exit with the server. On resume the bill JPEG is loaded
 * into imageBill, and Goojprt_MTP_2 checks Bluetooth and runs InitWorkService. That task registers
 * a fresh MHandler in the static mHandler field and either starts WorkService or posts
 * MSG_ALLTHREAD_READY to it. MHandler connects to the MAC stored under printer_mac, retries failed
 * connections using the connect_round preference, and calls click_print once the link is up. After
 * printing, show_print_again offers a reprint, a camera step or confirmation. Confirmation sends
 * the exit fields held in SharedPreferences through Retrofit, uploads out.jpg when it exists, and
 * falls back to create_temp_out when the request gets no response or an offline id is set.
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
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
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
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class CARPARK_Print_GooJprt_MTP2 extends AppCompatActivity {
    /**
     * Storage roots returned by CRUD_txt, read in onCreate and again in onResume, and used to
     * build the bill, exit-photo and temp-out paths.
     */
    String ROOT_SD;
    String PATH_QUADETIX_CARPARK;
    /**
     * Request code that onActivityResult matches for an image picked through MediaStore.
     */
    private static final int RESULT_LOAD_IMAGE = 1;
    /**
     * Holds the bill as a bitmap. print and create_file cast its drawable to BitmapDrawable, so it
     * must be filled with setImageBitmap first, as onResume and onActivityResult do.
     */
    ImageView imageBill;
    /**
     * Read from default SharedPreferences once in onCreate. iod_id names the bill file and the
     * exit folder, while slot_number is read from preferences again before slots are freed.
     */
    String iod_id,process,slot_number;
    /**
     * Absolute path of the last JPEG written by create_file; it stays empty until a write
     * succeeds.
     */
    String realPath="";
    String TAG="Print_GooJprt_MTP2";
    /**
     * Static, so it outlives one activity instance. It holds the MHandler registered with
     * WorkService: InitWorkService replaces it, MHandler clears it after a connect result, and
     * onDestroy clears it.
     */
    private static Handler mHandler = null;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    String link;
    /**
     * Applies the orientation chosen by Resolution.get_layout: 1 forces landscape, 0 forces
     * portrait, and any other value leaves the requested orientation as it is. Loading the bill
     * and starting printer work are left to onResume, which runs after this.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print__goo_jprt__m_t_p2);

        /** check path */
        CRUD_txt crudTxt = new CRUD_txt(CARPARK_Print_GooJprt_MTP2.this);
        ROOT_SD = crudTxt.getRoot_sd();
        PATH_QUADETIX_CARPARK = crudTxt.getPath_Quadetix_carpark();


        /**check orientation*/
        Resolution resolution = new Resolution();
        int width = resolution.getWidth();
        int height= resolution.getHeight();
        int orientation =resolution.get_layout(CARPARK_Print_GooJprt_MTP2.this);
        if (orientation==1){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }else if (orientation==0){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
          }

        prefs = PreferenceManager.getDefaultSharedPreferences(CARPARK_Print_GooJprt_MTP2.this);
        iod_id = prefs.getString("iod_id","");
        process = prefs.getString("process","");
        slot_number = prefs.getString("slot_number", "");

        imageBill = (ImageView)findViewById(R.id.image_bill);

    }
    /**
     * Returns to HomeActivity as the only activity. setFlags overwrites the CLEAR_TOP flag added
     * just before it with NEW_TASK and CLEAR_TASK, so the whole task is cleared, and this screen
     * is finished.
     */
    private void cancel() {
        Intent intent = new Intent(CARPARK_Print_GooJprt_MTP2.this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        finish();
    }
    /**
     * Runs on first start and on every return to this screen, for example back from Bluetooth
     * settings or from the camera activity, so the bill is reloaded and the printer check repeats
     * each time. With iod_id "A1" the bill is read from PATH_QUADETIX_CARPARK/bill_carpark/A1.jpg.
     */
    @Override
    protected void onResume() {


        /** check path */
        CRUD_txt crudTxt = new CRUD_txt(CARPARK_Print_GooJprt_MTP2.this);
        ROOT_SD = crudTxt.getRoot_sd();
        PATH_QUADETIX_CARPARK = crudTxt.getPath_Quadetix_carpark();
        String path_folder = ROOT_SD;
        String path_bill = PATH_QUADETIX_CARPARK+"/bill_carpark/"+iod_id+".jpg";
        File file_bill = new File(path_bill);
        // Without the bill file nothing can be printed. The dialog's confirm calls cancel, and
        // setCancelable(false) keeps the back key from closing the dialog.
        if (file_bill.exists()){
            imageBill.setImageBitmap(BitmapFactory.decodeFile(path_bill));
            Goojprt_MTP_2();
        }else {
            SweetAlertDialog pDialog = new SweetAlertDialog(CARPARK_Print_GooJprt_MTP2.this, SweetAlertDialog.ERROR_TYPE);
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
     * mHandler is static, so clearing it here also stops the IOCallBack installed by
     * InitWorkService from posting to this destroyed screen, because that callback checks the
     * field for null on each event.
     */
    @Override
    protected void onDestroy() {
        // Closes the printer's Bluetooth link, if the service has started, when this screen is destroyed.
        if (null != mHandler) {
            WorkService.delHandler(mHandler);
            mHandler = null;
        }
        if (null != WorkService.workThread)
            WorkService.workThread.disconnectBt();
        super.onDestroy();
    }

    /**
     * Sends the bill bitmap to the printer with intpara1 384 and intpara2 0. When the link is
     * already up, it prints and opens show_print_again. Otherwise it calls Goojprt_MTP_2, which at
     * most queues InitWorkService. The isConnected check that follows therefore sees the link as
     * it stands at that moment. A later successful connect prints through MHandler calling
     * click_print.
     */
    private void print() {
        Log.d(TAG,"print()");
        Bitmap mBitmap;
        Drawable drawable =imageBill.getDrawable();
        // The cast relies on imageBill having been filled through setImageBitmap; any other kind
        // of drawable would fail here.
        mBitmap = ((BitmapDrawable) drawable).getBitmap();
        int nPaperWidth = 384;
        if (null != mBitmap)
        {
            if (WorkService.workThread.isConnected()) {
                Log.d(TAG,"print WorkService.workThread.isConnected");
                // The same bundle is built in both branches; keep the keys, values and command
                // CMD_POS_PRINTPICTURE in step.
                Bundle data = new Bundle();
                data.putParcelable("parce1", mBitmap);
                data.putInt("intpara1", nPaperWidth);
                data.putInt("intpara2", 0);
                // print picture
                WorkService.workThread.handleCmd(Global.CMD_POS_PRINTPICTURE, data);
                show_print_again();
            }else {
                Log.d(TAG,"else print WorkService.workThread.isConnected");
                Toast.makeText(CARPARK_Print_GooJprt_MTP2.this, "ทำการเชื่อมต่ออุปกรณ์", Toast.LENGTH_SHORT).show();
                Goojprt_MTP_2();

                if (WorkService.workThread.isConnected()) {
                    Bundle data = new Bundle();
                    data.putParcelable("parce1", mBitmap);
                    data.putInt("intpara1", nPaperWidth);
                    data.putInt("intpara2", 0);
                    WorkService.workThread.handleCmd(Global.CMD_POS_PRINTPICTURE, data);
                }
            }
        }
    }

    /**
     * Loads a picked gallery image into imageBill and scales it down when it is wider than 1200
     * pixels. A first pass with inJustDecodeBounds reads only the size. inSampleSize is then
     * outWidth/1200, so a 3000-pixel width gives 2 and decodes to about 1500 pixels. BitmapFactory
     * rounds other values down to a power of two, so 4000/1200=3 decodes as 2.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick or an empty result leaves imageBill unchanged, and a failed decode
        // below also keeps the current bill.
        if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && data != null) {
            Uri selectedImage = data.getData();
            String[] filePathColumn = { MediaStore.Images.Media.DATA };

            Cursor cursor = getContentResolver().query(selectedImage,
                    filePathColumn, null, null, null);
            // Only the first row is read, and its DATA column supplies the file path that
            // decodeFile needs.
            cursor.moveToFirst();

            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String picturePath = cursor.getString(columnIndex);
            cursor.close();
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(picturePath, opts);
            opts.inJustDecodeBounds=false;

            // Widths of 1200 or less keep the default sample size of 1, so the image is decoded at
            // full size.
            if(opts.outWidth>1200){
                opts.inSampleSize=opts.outWidth/1200;
            }

            Bitmap bitmap = BitmapFactory.decodeFile(picturePath, opts);
            if (bitmap != null){
                imageBill.setImageBitmap(bitmap);
            }
        }
    }


    /**
     * Builds the post-print dialog with a reprint button, an optional camera button and a confirm
     * button. Confirm runs next, which records the exit. Reprint goes back through print. The
     * camera button starts PhotoOut or PhotoOutUSB for this car. The cancel label and the cancel
     * action to home apply only when read_carpark_pattern is not "1".
     */
    private void show_print_again() {
        //print abother
        Button buttonPrintAbother = new Button(CARPARK_Print_GooJprt_MTP2.this);
        buttonPrintAbother.setText("พิมพ์ใหม่");
        buttonPrintAbother.setTextSize(22);
        buttonPrintAbother.setTextColor(ContextCompat.getColor(CARPARK_Print_GooJprt_MTP2.this, R.color.colorWhite));
        buttonPrintAbother.setBackgroundColor(ContextCompat.getColor(CARPARK_Print_GooJprt_MTP2.this, R.color.colorOrange));

        Button buttonCameraOut = new Button(CARPARK_Print_GooJprt_MTP2.this);
        CRUD_txt c = new CRUD_txt(CARPARK_Print_GooJprt_MTP2.this);
        String camera_out = c.read_camera_out();
        // read_camera_out "1" shows the camera button and "0" hides it. Any other value keeps a
        // new Button's default visibility, which is visible.
        if (camera_out.equals("1")){
            buttonCameraOut.setVisibility(View.VISIBLE);
        }else if (camera_out.equals("0")){
            buttonCameraOut.setVisibility(View.GONE);
        }
        buttonCameraOut.setText("ถ่ายรูปขาออก");
        buttonCameraOut.setTextSize(22);
        buttonCameraOut.setTextColor(ContextCompat.getColor(CARPARK_Print_GooJprt_MTP2.this, R.color.colorWhite));
        buttonCameraOut.setBackgroundColor(ContextCompat.getColor(CARPARK_Print_GooJprt_MTP2.this, R.color.colorNavy));
        // The top margin of 20 separates the camera button from the reprint button in the vertical
        // layout.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 20, 0, 0);
        buttonCameraOut.setLayoutParams(params);

        LinearLayout layout = new LinearLayout(CARPARK_Print_GooJprt_MTP2.this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(layoutParams);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(buttonPrintAbother);
        layout.addView(buttonCameraOut);

         SweetAlertDialog sweetAlertDialog= new SweetAlertDialog(CARPARK_Print_GooJprt_MTP2.this, SweetAlertDialog.NORMAL_TYPE)
                .setTitleText("ต้องการพิมพ์ใหม่หรือไม่?").setCustomView(buttonPrintAbother).setConfirmText("เสร็จ").setCustomView(layout)
                .showCancelButton(true)
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        //  back to start_park
                        CRUD_txt crud_txt = new CRUD_txt(CARPARK_Print_GooJprt_MTP2.this);
                        String pattern = crud_txt.read_carpark_pattern();
                        if (pattern.equals("1")) {

                        }else {
                            crud_txt.BACK_TO_HOME();
                        }
                    }
                })
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismiss();
                        //   confirm
                        next();
                    }
                });
        CRUD_txt crudPattern = new CRUD_txt(CARPARK_Print_GooJprt_MTP2.this);
        String pattern = crudPattern.read_carpark_pattern();
        // The cancel label is set only when the pattern is not "1", which matches the listener
        // above, since that listener acts only in the same case.
        if (pattern.equals("1")){

        }else {
            sweetAlertDialog.setCancelText("ยกเลิก");
        }
        sweetAlertDialog.setCanceledOnTouchOutside(false);
        sweetAlertDialog.setCancelable(false);
        // The dialog is skipped when the activity is finishing, and any exception from show is
        // swallowed, so a closing screen does not break this method or the listeners set below.
        try {
            if(!isFinishing())
                sweetAlertDialog.show();
        }catch (Exception e){

        }

        // A reprint closes this dialog and goes through print(), which shows it again when the
        // printer is connected.
        buttonPrintAbother.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sweetAlertDialog.dismiss();
                print();
            }
        });
        buttonCameraOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This click takes iod_id, the dates and place_name from the Intent that started
                // this activity, and slot_number from preferences. The local iod_id hides the
                // field read in onCreate.
                prefs = PreferenceManager.getDefaultSharedPreferences(CARPARK_Print_GooJprt_MTP2.this);
                editor = prefs.edit();

                Intent intent = null;

                String iod_id = getIntent().getStringExtra("iod_id");
                String in_date = getIntent().getStringExtra("in_date");
                String in_time = getIntent().getStringExtra("in_time");
                String place_name = getIntent().getStringExtra("place_name");
                String slot_number = prefs.getString("slot_number","");

                CRUD_txt crud_txt = new CRUD_txt(CARPARK_Print_GooJprt_MTP2.this);
                String config = crud_txt.read_home();

                // cam_out 0 opens PhotoOut. cam_out 1 stores the camera product name in
                // preferences and opens PhotoOutUSB, or shows a toast when that name is empty. A
                // missing key, a non-numeric cam_out or any other value leaves intent null, and
                // the click ends at the null check.
                try {
                    JSONObject jsonObject_txt = new JSONObject(config);
                    int cam_out = Integer.parseInt(jsonObject_txt.get("cam_out")+"");
                    String cam_out_product_name = jsonObject_txt.get("cam_out_product_name")+"";
                    if (cam_out == 0) {
                        intent = new Intent(CARPARK_Print_GooJprt_MTP2.this, PhotoOut.class);
                    } else if (cam_out == 1) {
                        if (cam_out_product_name.equals("")) {
                            Toast.makeText(CARPARK_Print_GooJprt_MTP2.this, "ไม่มีรายการกล้อง", Toast.LENGTH_SHORT).show();
                        } else {
                            editor.putString("cam_out_product_name",cam_out_product_name);
                            editor.commit();
                            intent = new Intent(CARPARK_Print_GooJprt_MTP2.this, PhotoOutUSB.class);
                        }
                    }
                }catch (Exception e){

                }
                if (intent == null) {
                    return;
                }
                intent.putExtra("in_date", in_date);
                intent.putExtra("in_time", in_time);
                intent.putExtra("place_name", place_name);
                intent.putExtra("slot_number", slot_number);
                intent.putExtra("iod_id", iod_id);
                intent.putExtra("card_park_bill", "card_park_bill");
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
    }
    /**
     * Asks the server through update_cancel to cancel iod_id, under a progress dialog that both
     * callbacks dismiss. success is compared with equals against the Integers 1 and 0, so only
     * numeric JSON values match. A string "1" matches neither branch and leaves the screen as it
     * was once the dialog closes.
     */
    private void cancel_print() {
        SweetAlertDialog pDialog = new SweetAlertDialog(CARPARK_Print_GooJprt_MTP2.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("กำลังยกเลิก...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();

        RetrofitManager retrofitManager = new RetrofitManager(CARPARK_Print_GooJprt_MTP2.this);
        Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface api = retrofit.create(ApiInterface.class);
        Call<String> call = api.update_cancel(iod_id);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                pDialog.dismiss();
                // A non-2xx response dismisses the progress dialog and shows the server error.
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            Log.d(TAG,jsonObject+"");

                            if (jsonObject.get("success").equals(1)) {

                                // CLEAR_TOP alone drops activities above an existing HomeActivity
                                // in the task. Unlike cancel, the task itself is not cleared, and
                                // this activity is not finished here.
                                Intent intent = new Intent(CARPARK_Print_GooJprt_MTP2.this, HomeActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

                            }else if (jsonObject.get("success").equals(0)) {
                                popup_error(CARPARK_Print_GooJprt_MTP2.this,jsonObject.get("text")+"");
                            }
                        } catch (JSONException err) {
                            popup_error(CARPARK_Print_GooJprt_MTP2.this,err+"");
                        }
                    } else {
                        popup_error(CARPARK_Print_GooJprt_MTP2.this,"Returned empty response");
                    }
                } else {
                    popup_error(CARPARK_Print_GooJprt_MTP2.this,"เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code());
                }
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                new SweetAlertDialog(CARPARK_Print_GooJprt_MTP2.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .show();
                pDialog.dismiss();
            }
        });
    }
    /**
     * Static, so callbacks can show an error with only the activity passed in.
     * setCancelable(false) means the confirm button is the way to close it.
     */
    private static void popup_error(CARPARK_Print_GooJprt_MTP2 context, String err) {
        final SweetAlertDialog pDialog = new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE);
        pDialog.setTitleText("ข้อผิดพลาด")
                .setContentText(err)
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        pDialog.dismiss();
                    }
                }).setCancelable(false);
        pDialog.show();
    }
    /**
     * MHandler calls this once the printer link is confirmed, and it goes straight to print, which
     * also opens the reprint dialog when the link is up.
     */
    private void click_print() {
        print();
    }
    /**
     * Writes the bill bitmap as a quality-100 JPEG into a saved_images_1 folder and returns the
     * file name, setting realPath only when the write succeeds. Below Android Q the folder sits in
     * the public Pictures directory. From Q on, root is empty, so the folder path becomes the
     * absolute /saved_images_1.
     */
    private String create_file() {
        Bitmap bitmap;
        Drawable drawable =imageBill.getDrawable();
        bitmap = ((BitmapDrawable) drawable).getBitmap();
        Log.d("ShowBillActivty","bitmap : "+bitmap);

        String root = "";
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
            root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
        }else {

            root = "";
        }
        File myDir = new File( root + "/saved_images_1");
        Log.d("ShowBillActivty",""+myDir);
        myDir.mkdirs();
        Random generator = new Random();
        int n = 100;
        n = generator.nextInt(n);
        // The name joins a random number from 0 to 99 with the current milliseconds, so n=7 gives
        // Image-7 followed by the millisecond count and .jpg.
        String fname = "Image-" + n + System.currentTimeMillis() + ".jpg";
        File file = new File( myDir, fname);
        // A clash needs the same random number within the same millisecond, and in that case the
        // old file is removed before writing.
        if (file.exists()) {
            file.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream( file);
            Log.d("ShowBillActivty","out "+out);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            realPath = myDir+"/"+ fname;
        } catch (Exception e) {
            Log.d(TAG,"click_print error "+e);
        }
        return fname;
    }

    /**
     * Prepares WorkService before printing. doInBackground installs the IOCallBack that forwards
     * open and close events to the current mHandler. onPostExecute, on the main thread, registers
     * a new MHandler and either starts WorkService or posts MSG_ALLTHREAD_READY to it. Each
     * Goojprt_MTP_2 call that passes the Bluetooth checks runs a new instance.
     */
    private class InitWorkService extends AsyncTask<String, String, String> {
        private CARPARK_Print_GooJprt_MTP2 activity;
        public InitWorkService(CARPARK_Print_GooJprt_MTP2 activity) {
            this.activity = activity;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d(TAG,"InitWorkService onPreExecute");
        }

        @Override
        protected String doInBackground(String... args) {
            try {
                Log.d(TAG,"InitWorkService doInBackground");
                // The callback reads the static mHandler at the time of each event, so it reaches
                // whichever handler is registered then and sends nothing while the field is null.
                WorkService.cb = new IOCallBack() {
                    @Override
                    public void OnOpen() {
                        Log.d(TAG,"InitWorkService OnOpen");
                        if (null != mHandler) {
                            Log.d(TAG,"InitWorkService null != mHandler OnOpen");
                            Message msg = mHandler.obtainMessage(100034);
                            Log.d(TAG,"msg = " + msg);
                            mHandler.sendMessage(msg);
                            Log.d(TAG,"mHandler = " +  mHandler);
                        }
                    }

                    @Override
                    public void OnClose() {
                        Log.d(TAG,"InitWorkService OnClose");
                        if (null != mHandler)
                        {
                            Log.d(TAG,"InitWorkService null != mHandler OnClose");
                            Message msg = mHandler.obtainMessage(100035);
                            Log.d(TAG,"msg = " + msg);
                            mHandler.sendMessage(msg);
                            Log.d(TAG,"mHandler = " +  mHandler);
                        }
                    }
                };
            }catch (Exception e){
                Toast.makeText(CARPARK_Print_GooJprt_MTP2.this,e+"",Toast.LENGTH_LONG).show();
                Log.d(TAG,"error "+e);
            }
            return null;
        }
        @Override
        protected void onPostExecute(String file_url) {
            Log.d(TAG,"InitWorkService onPostExecute");
            try {
                Log.d(TAG,"InitWorkService onPostExecute try");
                //check Mhandler
                if (null != mHandler) WorkService.delHandler(mHandler);
                mHandler = new MHandler(CARPARK_Print_GooJprt_MTP2.this);
                WorkService.addHandler(mHandler);
                // When the service still has to be started, nothing is posted from here, and the
                // new handler waits for messages from WorkService. Otherwise MSG_ALLTHREAD_READY is
                // posted to this handler to check the link and print.
                if (null == WorkService.workThread) {
                    Log.d(TAG,"InitWorkService onPostExecute null == WorkService.workThread");
                    try {
                        Intent intent = new Intent(CARPARK_Print_GooJprt_MTP2.this, WorkService.class);
                        startService(intent);
                        Log.d(TAG,"WorkService class");
                    }catch (Exception e){
                        Log.d(TAG,"error "+e);
                    }
                }
                else {
                    Log.d(TAG,"InitWorkService onPostExecute null != WorkService.workThread");
                    Message msg = mHandler.obtainMessage(Global.MSG_ALLTHREAD_READY);
                    Log.d(TAG,"msg "+msg);
                    boolean result = mHandler.sendMessage(msg);
                    Log.d(TAG,"result "+result);
                }
            }catch (Exception e) {
                Log.d(TAG,"error "+e);
            }
        }
    }
    /**
     * Receives WorkService messages on the main thread. Case MSG_WORKTHREAD_SEND_CONNECTBTRESULT
     * carries a connect result in arg1, where 1 means success. Case MSG_ALLTHREAD_READY checks the
     * link, then prints or starts connectBt.
     */
    public static class MHandler extends Handler
    {
        String  TAG = "Print_GooJprt_MTP2";
        /**
         * Weak reference, so this static handler does not keep the activity alive. handleMessage
         * reads it with get on each message.
         */
        WeakReference<CARPARK_Print_GooJprt_MTP2> mActivity;
        /**
         * Connecting dialog shown from the constructor. It is dismissed when a connect result
         * arrives, or when MSG_ALLTHREAD_READY finds the link already up.
         */
        private ProgressDialog dialog;
        /**
         * Set true after a successful connect and whenever MSG_ALLTHREAD_READY is handled,
         * including when connectBt has only been started. Set false before an automatic retry.
         * getIsConnected returns it.
         */
        Boolean isConnected = false;
        SharedPreferences prefs;
        SharedPreferences.Editor editor;
        MHandler(CARPARK_Print_GooJprt_MTP2 activity) {
            mActivity = new WeakReference<CARPARK_Print_GooJprt_MTP2>(activity);

            dialog = new ProgressDialog(activity);
            dialog.setMessage("เชื่อมต่อเครื่องพิมพ์");
            dialog.show();
        }

        boolean getIsConnected(){
            return isConnected;
        }

        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG,"handleMessage msg"+msg);
            CARPARK_Print_GooJprt_MTP2 theActivity = mActivity.get();
            switch (msg.what) {


                // bluetooth connect result
                case Global.MSG_WORKTHREAD_SEND_CONNECTBTRESULT:
                    // The dialog is dismissed for both outcomes, because a retry shows its own
                    // dialog through the new MHandler that Goojprt_MTP_2 creates.
                    int iState = msg.arg1;
                    // 1 success

                    if (dialog.isShowing()) dialog.dismiss();
                    if (iState == 1){
                        Log.d(TAG,"MSG_WORKTHREAD_SEND_CONNECTBTRESULT result "+iState);
                        isConnected =  true;

                        // call click
                        theActivity.click_print();

                        // mHandler here is the activity's static field. After printing, this
                        // handler unregisters itself. The retry counter, link and go_to_showbill
                        // are then removed, so a later failed connection starts counting from 0.
                        WorkService.delHandler(mHandler);
                        mHandler = null;
                        // editor is assigned here as well, so this branch does not depend on an
                        // earlier message on this same handler.
                        editor = (prefs = PreferenceManager.getDefaultSharedPreferences(theActivity)).edit();
                        editor.remove("connect_round").commit();
                        editor.remove("link").commit();
                        editor.remove("go_to_showbill").commit();
                        editor.commit();
                    }else {

                        prefs = PreferenceManager.getDefaultSharedPreferences(theActivity);

                        editor = prefs.edit();
                        String iod_id = prefs.getString("iod_id", "");

                        // connect_round counts retries in preferences, starting from "0" when
                        // absent. Trace: the first failure finds 0 and stores 1, and the second
                        // finds 1 and stores 2; each of these calls Goojprt_MTP_2 again. The third
                        // failure finds 2 and shows the dialog below, so the user is asked after
                        // three failed attempts.
                        String connect_round = prefs.getString("connect_round","0");
                        int val = Integer.parseInt(connect_round);
                        if (val<2){
                            editor.remove("connect_round").commit();
                            String connect_round_int = String.valueOf(val+1);
                            editor.putString("connect_round",connect_round_int);
                            editor.commit();
                            Log.d(TAG,"connect_round "+connect_round);
                            isConnected = false;

                            // This handler unregisters before the retry, because Goojprt_MTP_2
                            // registers a new MHandler with its own progress dialog.
                            WorkService.delHandler(mHandler);
                            mHandler = null;
                            theActivity.Goojprt_MTP_2();


                        }else {
                            // Cancel leaves through theActivity.cancel to a cleared home task.
                            // Confirm resets connect_round to "0", so a failing manual retry gets
                            // two more automatic retries before this dialog returns.
                            SweetAlertDialog sweetAlertDialog= new SweetAlertDialog(theActivity, SweetAlertDialog.NORMAL_TYPE).setTitleText("กรุณาตรวจสอบเครื่องพิมพ์?")
                                    .setCancelText("ยกเลิก").setConfirmText("พิมพ์ใหม่")
                                    .showCancelButton(true)
                                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(final SweetAlertDialog sweetAlertDialog) {
                                            theActivity.cancel();
                                        }

                                    })
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            sDialog.dismiss();
                                            editor.remove("connect_round").commit();
                                            editor.putString("connect_round","0");
                                            editor.commit();
                                            theActivity.Goojprt_MTP_2();

                                        }
                                    });
                            sweetAlertDialog.setCanceledOnTouchOutside(false);
                            sweetAlertDialog.setCancelable(false);
                            try {
                                if(!theActivity.isFinishing())
                                    sweetAlertDialog.show();
                            }catch (Exception e){

                            }
                        }

                    }
                    break;

                case Global.CMD_POS_PRINTPICTURERESULT:
                    int arg1 = msg.arg1;
                    break;

                // onPostExecute posts this when WorkService already has a work thread. If the link
                // is up, it prints at once. Otherwise connectBt starts a connection to the MAC
                // stored under printer_mac, passed on even when empty, and the outcome returns as
                // MSG_WORKTHREAD_SEND_CONNECTBTRESULT while the dialog is still showing.
                case Global.MSG_ALLTHREAD_READY:
                    prefs = PreferenceManager.getDefaultSharedPreferences(theActivity);

                    editor = prefs.edit();
                    String printer_mac = prefs.getString("printer_mac","");
                    Log.d(TAG,"printer_mac "+printer_mac);
                    if (WorkService.workThread.isConnected()) {
                        Log.d(TAG,"WorkService.workThread.isConnected()");
                        // 连接
                        if (dialog.isShowing()) dialog.dismiss();
                        // call click
                        theActivity.click_print();
                    }else {
                        Log.d(TAG,"WorkService.workThread.isConnected else");
                        // 断开
                        WorkService.workThread.connectBt(printer_mac);
                    }
                    isConnected = true;
                    break;

                default:

                    break;
            }
        }

        /**
         * Opens HomeActivity over the given activity with CLEAR_TOP and the slide animation.
         */
        private void update_cancel(final SweetAlertDialog sDialog, CARPARK_Print_GooJprt_MTP2 theActivity, String iod_id) {
                                                    Intent intent = new Intent(theActivity, HomeActivity.class);
                                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    theActivity.startActivity(intent);
                                                    theActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

                    }
    }
    /**
     * Checks Bluetooth before any printer work. With no adapter, the screen finishes after the
     * error. With Bluetooth off, the user is sent to system Bluetooth settings, and onResume calls
     * this method again on the way back. Only when Bluetooth is on does it run InitWorkService,
     * and printing then follows through MHandler.
     */
    private void Goojprt_MTP_2() {

        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            SweetAlertDialog pDialog = new SweetAlertDialog(CARPARK_Print_GooJprt_MTP2.this, SweetAlertDialog.ERROR_TYPE);
            pDialog.setTitleText("ข้อผิดพลาด")
                    .setContentText("อุปกรณ์ของคุณไม่รองรับบลูทูธ")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            pDialog.dismiss();
                            finish();
                        }
                    }).setCancelable(false);
            pDialog.show();
        } else if (!mBluetoothAdapter.isEnabled()) {
            SweetAlertDialog pDialog = new SweetAlertDialog(CARPARK_Print_GooJprt_MTP2.this, SweetAlertDialog.ERROR_TYPE);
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
                    }).setCancelable(false);
            pDialog.show();
        } else {
            AsyncTask task = new InitWorkService(CARPARK_Print_GooJprt_MTP2.this).execute();
            Log.d(TAG,"Print_GooJprt_MTP2");
            Log.d(TAG,"Object "+task);
        }
    }
    /**
     * Makes the same Bluetooth checks as Goojprt_MTP_2, but when Bluetooth is on it calls print
     * directly without InitWorkService, so it relies on WorkService.workThread already existing.
     */
    private void Goojprt_MTP_2_click_print_agian() {

        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            SweetAlertDialog pDialog = new SweetAlertDialog(CARPARK_Print_GooJprt_MTP2.this, SweetAlertDialog.ERROR_TYPE);
            pDialog.setTitleText("ข้อผิดพลาด")
                    .setContentText("อุปกรณ์ของคุณไม่รองรับบลูทูธ")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            pDialog.dismiss();
                            finish();
                        }
                    }).setCancelable(false);
            pDialog.show();
        } else if (!mBluetoothAdapter.isEnabled()) {
            SweetAlertDialog pDialog = new SweetAlertDialog(CARPARK_Print_GooJprt_MTP2.this, SweetAlertDialog.ERROR_TYPE);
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
                    }).setCancelable(false);
            pDialog.show();
        } else if (mBluetoothAdapter == null) {
            SweetAlertDialog pDialog = new SweetAlertDialog(CARPARK_Print_GooJprt_MTP2.this, SweetAlertDialog.ERROR_TYPE);
            pDialog.setTitleText("ข้อผิดพลาด")
                    .setContentText("อุปกรณ์ของคุณไม่รองรับบลูทูธ")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            pDialog.dismiss();
                            finish();
                        }
                    }).setCancelable(false);
            pDialog.show();
        } else if (!mBluetoothAdapter.isEnabled()) {
            SweetAlertDialog pDialog = new SweetAlertDialog(CARPARK_Print_GooJprt_MTP2.this, SweetAlertDialog.ERROR_TYPE);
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
                    }).setCancelable(false);
            pDialog.show();
        } else {
            print();
        }
    }
    /**
     * Reads only the image header through inJustDecodeBounds, so no pixel memory is allocated.
     * outMimeType is the decoder's type string, such as image/jpeg, and BitmapFactory leaves it
     * null when the file cannot be decoded.
     */
    public static String getImgMimeType(File imgFile) {
        String imgMimeType;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imgFile.getPath(),options);

        imgMimeType = options.outMimeType;
        return imgMimeType;
    }
    /**
     * Reached from the confirm button of the post-print dialog.
     */
    private void next() {
            update_out_carpark();
    }
    /**
     * Gathers the exit values from preferences and sends them with confirm. When offline_iod_id is
     * set, the exit goes straight to create_temp_out with no request. Some keys differ from the
     * variable names: the calculation type comes from text_condition, the lost-card amount from
     * carpark_monney_card_lost, and the coupon from carpark_coupon_name.
     */
    private void update_out_carpark() {
        prefs = PreferenceManager.getDefaultSharedPreferences(CARPARK_Print_GooJprt_MTP2.this);
        String place_id = prefs.getString("carpark_place_id","");
        String carpark_iod_id= prefs.getString("carpark_iod_id","");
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
        String carpark_standard_cal_type = prefs.getString("text_condition","");
        String carpark_standard_free = prefs.getString("carpark_standard_free","");
        String carpark_standard_card_lost = prefs.getString("carpark_monney_card_lost","");
        String carpark_standrad_coupon = prefs.getString("carpark_coupon_name","");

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
        if (offline_iod_id.equals("")) {
            // The last four arguments are passed as calculation type, lost card, coupon, free.
            // That is the order of confirm's parameters, not the order in which the values were
            // read.
            confirm(place_id, carpark_iod_id, in_datetime, out_datetime, h_m_show, free, hour, hour_text, cal_money, pay, discount, carpark_type, carpark_profile_name, carpark_standard_cal_type, carpark_standard_card_lost, carpark_standrad_coupon, carpark_standard_free);
        }else {
            create_temp_out();
        }
    }

    /**
     * Sends the exit through update_out_carpark and handles the reply. success is turned into a
     * string before the compare, so 1 and "1" both count; it frees the slot and then either
     * uploads out.jpg or goes home. A request with no response falls back to create_temp_out. An
     * HTTP error or any other success value only shows an error, and the user stays here.
     */
    private void confirm(final String place_id, final String carpark_iod_id, String in_datetime, String out_datetime, String h_m_show, String free, String hour, String hour_text, String cal_money, String pay, String discount, String carpark_type, String carpark_profile_name, String carpark_standard_cal, String carpark_standard_card_lost, String carpark_standrad_coupon, String carpark_standard_free) {
        final String _text_remark_out = prefs.getString("text_remark_out","");
        final String status = prefs.getString("status","");
        Log.d("status_place_id","status "+status+", place_id "+place_id);
        SweetAlertDialog pDialog = new SweetAlertDialog(CARPARK_Print_GooJprt_MTP2.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("ยืนยันออก...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();

        RetrofitManager retrofitManager = new RetrofitManager(CARPARK_Print_GooJprt_MTP2.this);
        Retrofit retrofit = retrofitManager.getRetrofit();
        final AndroidInfo androidInfo = new AndroidInfo(CARPARK_Print_GooJprt_MTP2.this);
        String android_id = androidInfo.getAndroidId();
        ApiInterface api = retrofit.create(ApiInterface.class);
        // Arguments are positional, so their order must match ApiInterface.update_out_carpark.
        // status sits between the profile name and the standard fields, and the remark goes last.
        Call<String> call = api.update_out_carpark(place_id,carpark_iod_id,in_datetime,out_datetime,h_m_show,free,hour,hour_text,cal_money,pay,discount,carpark_type,carpark_profile_name,status,carpark_standard_cal,carpark_standard_card_lost,carpark_standrad_coupon,carpark_standard_free,_text_remark_out);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                pDialog.dismiss();
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            if ((jsonObject.get("success")+"").equals("1")){

                                String offline_iod_id = prefs.getString("offline_iod_id","");
                                File file= null;

                                // iod_id and offline_iod_id are read again from preferences when
                                // the reply arrives, so the photo path follows the values current
                                // then.
                                String iod_id = prefs.getString("iod_id","");
                                if (offline_iod_id.equals("")){
                                    file = new File(PATH_QUADETIX_CARPARK+"/"+iod_id+"/out.jpg");
                                }else {
                                    file = new File(PATH_QUADETIX_CARPARK + "/" + offline_iod_id + "/out.jpg");
                                }

                                // The slot is freed either way. The exit photo is uploaded only
                                // when out.jpg exists; without it the user goes home.
                                slot_number = prefs.getString("slot_number","");
                                if (!slot_number.equals("")){

                                    CRUD_txt crud = new CRUD_txt(CARPARK_Print_GooJprt_MTP2.this);
                                    String slot_type = prefs.getString("slot_type","");
                                    crud.delete_slot_from_txt(""+slot_number);
                                    crud.delete_slot_from_dir(""+slot_number);
                                }
                                if (file.exists()){
                                    update_out_carpark_imageout(carpark_iod_id);
                                }else {
                                    // Home opens as a fresh task with Carpark, the preference
                                    // iod_id and card_type 0 as extras, while the upload path
                                    // below passes carpark_iod_id instead.
                                    Intent intent = new Intent(CARPARK_Print_GooJprt_MTP2.this, HomeActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    intent.putExtra("Carpark", "Carpark");
                                    intent.putExtra("iod_id", iod_id);
                                    intent.putExtra("card_type", "0");
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                    finish();
                                }

                            }else {
                                final SweetAlertDialog pDialog = new SweetAlertDialog(CARPARK_Print_GooJprt_MTP2.this, SweetAlertDialog.ERROR_TYPE);
                                pDialog.setTitleText("ข้อผิดพลาด")
                                        .setContentText(jsonObject.get("text")+"")
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                pDialog.dismiss();
                                            }
                                        }).setCancelable(false);
                                pDialog.show();

                            }
                        } catch (JSONException err) {
                            final SweetAlertDialog pDialog = new SweetAlertDialog(CARPARK_Print_GooJprt_MTP2.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("ข้อผิดพลาด")
                                    .setContentText(err+"")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            pDialog.dismiss();
                                        }
                                    }).setCancelable(false);
                            pDialog.show();

                        }
                    } else {
                        final SweetAlertDialog pDialog = new SweetAlertDialog(CARPARK_Print_GooJprt_MTP2.this, SweetAlertDialog.ERROR_TYPE);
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
                    final SweetAlertDialog pDialog = new SweetAlertDialog(CARPARK_Print_GooJprt_MTP2.this, SweetAlertDialog.ERROR_TYPE);
                    pDialog.setTitleText("ข้อผิดพลาด")
                            .setContentText("response not successful")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    pDialog.dismiss();
                                }
                            }).setCancelable(false);
                    pDialog.show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // With no response at all, create_temp_out keeps the exit on the device, frees the
                // slot and goes home.
                pDialog.dismiss();
                create_temp_out();
            }
        });
    }

    /**
     * Stores the exit locally when it cannot be sent. The photo is copied into
     * Quadetix_temp_out/<id>/out.jpg, the exit time is written by create_out_txt, and the slot is
     * freed before going home.
     */
    private void create_temp_out(){

        // The online case uses the iod_id field read in onCreate, and the offline case uses
        // offline_iod_id. With iod_id "A1" the photo is copied from
        // PATH_QUADETIX_CARPARK/A1/out.jpg to ROOT_SD/Quadetix_temp_out/A1/out.jpg.
        String offline_iod_id = prefs.getString("offline_iod_id","");
        File sourceLocation = null;
        File targetLocation = null;
        String ROOT_SD = this.ROOT_SD;
        if (offline_iod_id.equals("")) {
            sourceLocation = new File(PATH_QUADETIX_CARPARK+"/" + iod_id + "/out.jpg");
            targetLocation = new File(ROOT_SD + "/Quadetix_temp_out/" + iod_id + "/out.jpg");
        }else {
            sourceLocation = new File(PATH_QUADETIX_CARPARK + "/" + offline_iod_id + "/out.jpg");
            targetLocation = new File(ROOT_SD + "/Quadetix_temp_out/" + offline_iod_id + "/out.jpg");
        }
        // copyFile returns without writing when the source is missing, and an IOException is only
        // logged. The exit time is therefore saved and the slot freed whether or not a photo was
        // kept.
        try {
            copyFile(sourceLocation, targetLocation);
        } catch (IOException e) {
            Log.d(TAG,""+e);
        }
        CRUD_txt c = new CRUD_txt(CARPARK_Print_GooJprt_MTP2.this);
        String OUT_DATE_TIME_SQL = prefs.getString("OUT_DATE_TIME_SQL","");
        c.create_out_txt(OUT_DATE_TIME_SQL);
        // delete slot number
        slot_number = prefs.getString("slot_number","");
        c.delete_slot_from_txt(""+slot_number);
        c.delete_slot_from_dir(""+slot_number);


        c.BACK_TO_HOME();
    }

    /**
     * Copies sourceFile over destFile through FileChannel.transferFrom, creating missing parent
     * folders first, and does nothing when the source is missing. Opening the FileOutputStream
     * truncates an existing destination, so a shorter new file leaves no old bytes behind. Both
     * channels are closed in finally; a stream that fails to open leaves its channel null, so that
     * close is skipped.
     */
    public static void copyFile(File sourceFile, File destFile) throws IOException {
        if(sourceFile.exists()) {
            // create the parent directories
            if(!destFile.getParentFile().exists())
                destFile.getParentFile().mkdirs();

            if(!destFile.exists()) {
                destFile.createNewFile();
            }

            FileChannel source = null;
            FileChannel destination = null;

            try {
                source = new FileInputStream(sourceFile).getChannel();
                destination = new FileOutputStream(destFile).getChannel();

                destination.transferFrom(source, 0, source.size());
            }
            finally {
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
     * Uploads the exit photo as base64 inside a JSON string holding image, name and iod_id, then
     * goes home on success. The photo is decoded and re-encoded at quality 100 rather than sent as
     * its file bytes, and NO_WRAP keeps the base64 on one line. For any other MIME type, image and
     * name stay empty and the request is still sent.
     */
    private void update_out_carpark_imageout(final String carpark_iod_id) {

        String image = "";
        String name = "";

        String offline_iod_id = prefs.getString("offline_iod_id","");
        File file = null;

        String iod_id = prefs.getString("iod_id","");
        if (offline_iod_id.equals("")){
            file = new File(PATH_QUADETIX_CARPARK+"/"+iod_id+"/out.jpg");
        }else {
            file = new File(PATH_QUADETIX_CARPARK + "/" + offline_iod_id + "/out.jpg");
        }

        String type = getImgMimeType(file);
        if (type.equals("image/jpeg")){
            // The MIME check and the decode both use the file under iod_id, or the offline id.
            Bitmap bmp = BitmapFactory.decodeFile(file.getPath());
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
            String encoded = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.NO_WRAP);

            image = encoded;
            name = file.getName();
        }
        Log.d(TAG,"image "+image);
        Log.d(TAG,"name "+name);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("image",image);
            jsonObject.put("name",name);
            jsonObject.put("iod_id",carpark_iod_id);
        } catch (JSONException e) {

        }

        SweetAlertDialog pDialog = new SweetAlertDialog(CARPARK_Print_GooJprt_MTP2.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("อัพโหลดรูป...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();

        RetrofitManager retrofitManager = new RetrofitManager(CARPARK_Print_GooJprt_MTP2.this);
        Retrofit retrofit = retrofitManager.getRetrofit();
        final AndroidInfo androidInfo = new AndroidInfo(CARPARK_Print_GooJprt_MTP2.this);
        String android_id = androidInfo.getAndroidId();
        ApiInterface api = retrofit.create(ApiInterface.class);
        Call<String> call = api.update_out_carpark_imageout(""+jsonObject);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                pDialog.dismiss();
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            // As in confirm, success is compared as a string, so 1 and "1" both
                            // count. The home extras carry carpark_iod_id rather than the
                            // preference iod_id.
                            if ((jsonObject.get("success") + "").equals("1")) {
                                Intent intent = new Intent(CARPARK_Print_GooJprt_MTP2.this, HomeActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.putExtra("Carpark", "Carpark");
                                intent.putExtra("iod_id", carpark_iod_id);
                                intent.putExtra("card_type", "0");
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                finish();
                            } else {
                                final SweetAlertDialog pDialog = new SweetAlertDialog(CARPARK_Print_GooJprt_MTP2.this, SweetAlertDialog.ERROR_TYPE);
                                pDialog.setTitleText("ข้อผิดพลาด")
                                        .setContentText(jsonObject.get("text") + "")
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                pDialog.dismiss();
                                            }
                                        }).setCancelable(false);
                                pDialog.show();
                            }
                        } catch (JSONException err) {
                            final SweetAlertDialog pDialog = new SweetAlertDialog(CARPARK_Print_GooJprt_MTP2.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("ข้อผิดพลาด")
                                    .setContentText(err + "")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            pDialog.dismiss();
                                        }
                                    }).setCancelable(false);
                            pDialog.show();
                        }
                    }else {
                        final SweetAlertDialog pDialog = new SweetAlertDialog(CARPARK_Print_GooJprt_MTP2.this, SweetAlertDialog.ERROR_TYPE);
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

                }else {
                    final SweetAlertDialog pDialog = new SweetAlertDialog(CARPARK_Print_GooJprt_MTP2.this, SweetAlertDialog.ERROR_TYPE);
                    pDialog.setTitleText("ข้อผิดพลาด")
                            .setContentText("response not successful")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    pDialog.dismiss();
                                }
                            }).setCancelable(false);
                    pDialog.show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A failed upload only shows the error. Unlike confirm there is no local fallback,
                // and the user stays on this screen although the exit was already recorded by
                // confirm.
                new SweetAlertDialog(CARPARK_Print_GooJprt_MTP2.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .show();
                pDialog.dismiss();
            }
        });
    }

}
