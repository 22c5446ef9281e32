/*
 * Shows the shift-cut bill image saved as bill.jpg, prints it on a Bluetooth receipt printer
 * through the shared WorkService work thread, and then reports the print to the server. onResume
 * loads the bill and calls Goojprt_MTP_2, which checks the Bluetooth adapter and runs
 * InitWorkService. Its onPostExecute registers a new MHandler with WorkService and either starts
 * the service or posts MSG_ALLTHREAD_READY. MHandler prints through click_print once a connection
 * exists, or connects to the MAC saved as printer_mac and retries failed connects using the
 * connect_round preference. After printing, a reprint prompt lets the user print again or confirm,
 * which calls update_print_add and goes home on success; the static mHandler field is shared by
 * the activity, the AsyncTask and the handler.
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
import android.provider.Settings;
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
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

public class SHIFT_CUT_GooJprt_MTP2 extends AppCompatActivity {
    private static final int RESULT_LOAD_IMAGE = 1;
    ImageView imageBill;
    /**
     * Set by create_file to the full path of the JPEG it wrote; it stays empty until a write
     * succeeds.
     */
    String realPath = "";
    String PATH_QUADETIX_CARPARK;
    String ROOT_SD;

    /**
     * Static, so it outlives one activity instance. InitWorkService replaces it with each new
     * MHandler, the IOCallBack reads it when the work thread reports open or close, and MHandler
     * sets it back to null after detaching.
     */
    private static Handler mHandler = null;
    String TAG = "SHIFT_CUT_GooJprt_MTP2";

    SharedPreferences.Editor editor;
    SharedPreferences prefs;

    String link ;

    /**
     * Holds the prompt last built by show_print_again; onResume checks it so that a resume while
     * that prompt is showing does not start another connect.
     */
    SweetAlertDialog reprintDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print__goo_jprt__m_t_p2);


        CRUD_txt crudTxt = new CRUD_txt(this);
        ROOT_SD = crudTxt.getRoot_sd();
        PATH_QUADETIX_CARPARK = crudTxt.getPath_Quadetix_carpark();


        // get_layout decides the orientation: 1 forces landscape, 0 forces portrait, and any other
        // value leaves the orientation to the system.
        Resolution r = new Resolution();
        int width = r.getWidth();
        int height = r.getHeight();
        int layout = r.get_layout(this);
        if(layout == 1){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        }else  if (layout == 0){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }


        // prefs and editor are reused by update_print_add and the button handlers, so later
        // removals and commits go through this same editor.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();

        imageBill = (ImageView) findViewById(R.id.image_bill);
    }

    @Override
    protected void onResume() {

        CRUD_txt crudTxt = new CRUD_txt(this);
        ROOT_SD = crudTxt.getRoot_sd();
        PATH_QUADETIX_CARPARK = crudTxt.getPath_Quadetix_carpark();

        String PATH_QRCODE = ROOT_SD;
        CRUD_txt crud_txt = new CRUD_txt(this);
        // The bill is read from the shift-cut folder as bill.jpg; without it the screen cannot
        // print and only offers a way back home.
        String PATH_BILL = crud_txt.getPath_Quadetix_shift_cut() + "/bill.jpg";
        final File file_bill = new File(PATH_BILL);

        // This runs on every resume. Coming back from the Bluetooth settings screen or from
        // another activity starts a new connect attempt as long as the bill file exists and the
        // reprint dialog is not showing.
        if (file_bill.exists()) {
            // Decoding on every resume means a replaced bill.jpg is always shown fresh before the
            // connect starts.
            imageBill.setImageBitmap(BitmapFactory.decodeFile(PATH_BILL));
            if (reprintDialog == null || !reprintDialog.isShowing()) {
                Goojprt_MTP_2();
            }
        } else {
            // The dialog is not cancelable, so its confirm button is the only way out, and that
            // button sends the user home.
            final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
            pDialog.setTitleText("ข้อผิดพลาด")
                    .setContentText("ไม่พบบิล\nโปรดกลับหลัก" + "\n")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            CRUD_txt cRUD_txt = new CRUD_txt(SHIFT_CUT_GooJprt_MTP2.this);
                            cRUD_txt.BACK_TO_HOME();
                            pDialog.dismiss();

                        }
                    })
                    .setCancelable(false);
            pDialog.show();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // workThread is static in WorkService and does not exist until the service has been
        // started, hence the null check before disconnecting Bluetooth.
        if (WorkService.workThread != null) {
            WorkService.workThread.disconnectBt();
        }
        super.onDestroy();
    }

    /**
     * Prints the bitmap currently shown in imageBill, so the output is whatever onResume or
     * onActivityResult last loaded. When the work thread is connected it queues
     * CMD_POS_PRINTPICTURE and opens the reprint prompt; otherwise it starts a new connect
     * attempt.
     */
    private void print() {
                Log.d(TAG, "print()");

        // The drawable must be a BitmapDrawable; setImageBitmap in onResume and onActivityResult
        // sets one.
        Bitmap mBitmap = ((BitmapDrawable) imageBill.getDrawable()).getBitmap();
        int nPaperWidth = 384;
        if (mBitmap != null) {

            if (WorkService.workThread.isConnected()) {
                Log.d(TAG, "print WorkService.workThread.isConnected");
                Bundle data = new Bundle();
                data.putParcelable("parce1", mBitmap);
                data.putInt("intpara1", nPaperWidth);
                data.putInt("intpara2", 0);
                WorkService.workThread.handleCmd(Global.CMD_POS_PRINTPICTURE, data);
                show_print_again();
            } else {
                Log.d(TAG, "else print WorkService.workThread.isConnected");
                Toast.makeText(this, "ทำการเชื่อมต่ออุปกรณ์", Toast.LENGTH_SHORT).show();
                // Goojprt_MTP_2 only launches an AsyncTask, and its onPostExecute runs on the main
                // thread after this method returns, so the check below sees the state from before
                // that attempt; a print after a fresh connect arrives later through MHandler
                // calling click_print.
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Handles an image picked under RESULT_LOAD_IMAGE and shows it as the bill in place of
        // bill.jpg.
        if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && null != data) {


            Uri selectedImage = data.getData();
            // The DATA column yields a file path for the chosen image, which
            // BitmapFactory.decodeFile needs.
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
            cursor.moveToFirst();

            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String picturePath = cursor.getString(columnIndex);
            cursor.close();

            // The first decode reads only the size; the second decodes with a sample size so wide
            // images shrink. For a 3000-pixel-wide image, 3000 / 1200 = 2 and the result is about
            // 1500 wide; at 1200 or less, or at 2000 (2000 / 1200 = 1), the image decodes at full
            // size.
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            Bitmap myBitmap = BitmapFactory.decodeFile(picturePath, opts);
            opts.inJustDecodeBounds = false;
            if (opts.outWidth > 1200) {
                opts.inSampleSize = opts.outWidth / 1200;
            }
            final Bitmap cropPic = BitmapFactory.decodeFile(picturePath, opts);

            // decodeFile returns null when the file cannot be decoded, in which case the current
            // image stays.
            if (cropPic != null) {
                imageBill.setImageBitmap(cropPic);

            }

        }

    }

    /**
     * Builds the non-cancelable prompt shown after a print job is queued. Its custom view holds
     * the reprint button, which prints again; the confirm button dismisses it and calls next,
     * which reports the print to the server.
     */
    private void show_print_again() {

        Button button = new Button(SHIFT_CUT_GooJprt_MTP2.this);
        button.setText("พิมพ์ใหม่");
        button.setTextSize(22);
        button.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
        button.setBackgroundColor(ContextCompat.getColor(this, R.color.colorOrange));

        Button button2 = new Button(SHIFT_CUT_GooJprt_MTP2.this);

        new CRUD_txt(this);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        LinearLayout ll2 = new LinearLayout(this);
        ll2.setLayoutParams(params);
        ll2.setOrientation(LinearLayout.VERTICAL);
        ll2.addView(button);

        final SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE)
                .setTitleText("ต้องการพิมพ์ใหม่หรือไม่?")
                .setCustomView(button)
                .setConfirmText("ยืนยัน")
                .setCustomView(ll2)
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {

                        sDialog.dismiss();
                        next();
                    }
                });

        // Touching outside and pressing back are both disabled, so the user must either reprint or
        // confirm.
        sweetAlertDialog.setCanceledOnTouchOutside(false);
        sweetAlertDialog.setCancelable(false);
        reprintDialog = sweetAlertDialog;

        // show is skipped while the activity is finishing, and any exception from show is caught
        // so that the print path does not crash.
        try {
            if (!isFinishing()) {
                sweetAlertDialog.show();
            }
        } catch (Exception e) {
        }

        // Reprint closes the dialog and calls print() again, which opens a new reprint dialog
        // when the thread is connected.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sweetAlertDialog.dismiss();
                print();
            }
        });
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = null;
                String iod_id = SHIFT_CUT_GooJprt_MTP2.this.getIntent().getStringExtra("iod_id");
                String in_date = SHIFT_CUT_GooJprt_MTP2.this.getIntent().getStringExtra("in_date");
                String in_time = SHIFT_CUT_GooJprt_MTP2.this.getIntent().getStringExtra("in_time");
                String place_name = SHIFT_CUT_GooJprt_MTP2.this.getIntent().getStringExtra("place_name");

                String slot_number = prefs.getString("slot_number", "");

                CRUD_txt crud_txt = new CRUD_txt(SHIFT_CUT_GooJprt_MTP2.this);
                String string_home = crud_txt.read_home();
                try {

                    final JSONObject jsonObject_txt = new JSONObject(string_home);
                    // Appending an empty string lets cam_out parse whether the JSON holds a number
                    // or a string; a non-numeric value or a missing key throws into the catch
                    // below.
                    int cam_out = Integer.parseInt(jsonObject_txt.get("cam_out") + "");
                    String cam_out_product_name = jsonObject_txt.get("cam_out_product_name") + "";

                    // cam_out 0 opens PhotoOut; cam_out 1 saves cam_out_product_name to
                    // preferences and opens PhotoOutUSB, unless that name is empty, in which case
                    // only a toast is shown.
                    if (cam_out == 0) {
                        intent = new Intent(SHIFT_CUT_GooJprt_MTP2.this, PhotoOut.class);
                    } else if (cam_out == 1) {
                        if (cam_out_product_name.equals("")) {
                            Toast.makeText(SHIFT_CUT_GooJprt_MTP2.this, "ไม่มีรายการกล้อง", Toast.LENGTH_SHORT).show();
                        } else {
                            prefs = PreferenceManager.getDefaultSharedPreferences(SHIFT_CUT_GooJprt_MTP2.this);
                            editor = prefs.edit();
                            editor.putString("cam_out_product_name", cam_out_product_name);
                            editor.commit();
                            intent = new Intent(SHIFT_CUT_GooJprt_MTP2.this, PhotoOutUSB.class);

                        }
                    }

                } catch (Exception e) {

                }

                // The parking details come from this activity's launch intent and slot_number
                // comes from preferences, and all of them are passed on unchanged.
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
     * Static helper that shows a non-cancelable error dialog with the given text; its confirm
     * button only dismisses it.
     */
    private static void popup_error(final SHIFT_CUT_GooJprt_MTP2 context, String s) {
        final SweetAlertDialog pDialog = new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE);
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

    private void click_print() {
        print();
    }

    /**
     * Saves the bill bitmap as a JPEG at quality 100 in a saved_images_1 folder and returns the
     * file name. realPath is set only when the write succeeds, but the name is returned either
     * way. Below Android Q the folder sits under the public Pictures directory; from Q on, root
     * stays empty, so the path is /saved_images_1.
     */
    private String create_file() {

        Bitmap bitmap = ((BitmapDrawable) imageBill.getDrawable()).getBitmap();
        Log.d("ShowBillActivty", "bitmap : " + bitmap);

        String root = "";
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            root = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES).toString();
        }

        File myDir = new File(root + "/saved_images_1");
        Log.d("ShowBillActivty", "" + myDir);

        myDir.mkdirs();
        // The name joins a random number from 0 to 99 with the current time in milliseconds. For
        // example, n = 42 gives Image-42, then the millisecond count, then .jpg, so repeated saves
        // rarely clash, and any clashing file is deleted first.
        Random generator = new Random();
        int n = 100;
        n = generator.nextInt(n);
        String fname = "Image-" + n + System.currentTimeMillis() + ".jpg";
        final File file = new File(myDir, fname);
        if (file.exists()) file.delete();
        try {
            FileOutputStream out = new FileOutputStream(file);
            Log.d("ShowBillActivty", "out " + out);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            realPath = myDir + "/" + fname;

        } catch (Exception e) {
            Log.d(TAG, "click_print error " + e);
        }

        return fname;
    }

    /**
     * Checks Bluetooth before connecting. With no adapter it shows an error that closes the
     * activity, with a disabled adapter it shows an error whose confirm opens the system Bluetooth
     * settings, and with an enabled adapter it runs InitWorkService. Returning from settings
     * triggers onResume, which calls this again.
     */
    private void Goojprt_MTP_2() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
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
        } else {
            if (!mBluetoothAdapter.isEnabled()) {
                final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
                pDialog.setTitleText("ข้อผิดพลาด")
                        .setContentText("คุณยังไม่ได้เปิดบลูทูธ")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {

                                pDialog.dismiss();

                                Intent intentOpenBluetoothSettings = new Intent();
                                intentOpenBluetoothSettings.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);

                                startActivity(intentOpenBluetoothSettings);

                            }
                        })
                        .setCancelable(false);
                pDialog.show();
            } else {

                // Each call builds a new InitWorkService, and in its onPostExecute a new MHandler
                // with its own progress dialog.
                AsyncTask page = new SHIFT_CUT_GooJprt_MTP2.InitWorkService(this).execute();
                Log.d(TAG, "Print_GooJprt_MTP2");
                Log.d(TAG, "Object " + page);
            }
        }
    }

    /**
     * Runs the same adapter checks as Goojprt_MTP_2, but when Bluetooth is on it calls print
     * directly instead of going through InitWorkService and MHandler.
     */
    private void Goojprt_MTP_2_click_print_agian() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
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



        } else {
            if (!mBluetoothAdapter.isEnabled()) {
                final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
                pDialog.setTitleText("ข้อผิดพลาด")
                        .setContentText("คุณยังไม่ได้เปิดบลูทูธ")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {

                                pDialog.dismiss();

                                Intent intentOpenBluetoothSettings = new Intent();
                                intentOpenBluetoothSettings.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);

                                startActivity(intentOpenBluetoothSettings);
                            }
                        })
                        .setCancelable(false);
                pDialog.show();

            } else {

                if (mBluetoothAdapter == null) {
                    final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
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

                } else {
                    if (!mBluetoothAdapter.isEnabled()) {
                        final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
                        pDialog.setTitleText("ข้อผิดพลาด")
                                .setContentText("คุณยังไม่ได้เปิดบลูทูธ")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {

                                        pDialog.dismiss();

                                        Intent intentOpenBluetoothSettings = new Intent();
                                        intentOpenBluetoothSettings.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);

                                        startActivity(intentOpenBluetoothSettings);
                                    }
                                })
                                .setCancelable(false);

                        pDialog.show();
                    } else {
                        print();
                    }
                }
            }
        }
    }

    /**
     * Decodes only the header, so no pixels are loaded; outMimeType is null when the file cannot
     * be decoded.
     */
    public static String getImgMimeType(File imgFile) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(imgFile.getPath(), options);
        return options.outMimeType;
    }

    /**
     * Reached from the confirm button of the reprint prompt.
     */
    private void next() {
        update_print_add();
    }

    /**
     * Reports the finished print with the cpsc_id and sum saved in preferences, each an empty
     * string if absent. A non-cancelable progress dialog stays up until the Retrofit callback,
     * which runs on the main thread, dismisses it.
     */
    private void update_print_add() {

        String cpsc_id = prefs.getString("cpsc_id", "");
        String sum = prefs.getString("sum","");

        final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("กำลังอัพเดทข้อมูล...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        try {
            if (!isFinishing()) {
                pDialog.show();
            }
        } catch (Exception e) {
        }

        RetrofitManager retrofitManager = new RetrofitManager(SHIFT_CUT_GooJprt_MTP2.this);
        Retrofit retrofit = retrofitManager.getRetrofit();
        final ApiInterface api = retrofit.create(ApiInterface.class);


        Call<String> call = api.update_print_add(cpsc_id,sum);
        call.enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                // cpsc_id and sum are removed only when the server reports success. Failed
                // statuses, error bodies and onFailure leave them in place.
                if (response.isSuccessful()) {

                    if (response.body() != null) {

                        try {
                            // Only a string "1" under success counts: a numeric 1 parses as an
                            // Integer, which is not equal to the string, and a missing key throws
                            // JSONException into the catch below.
                            JSONObject jsonObject = new JSONObject(response.body());

                            if (jsonObject.get("success").equals("1")) {
                                editor.remove("cpsc_id");
                                editor.remove("sum");
                                editor.commit();
                                // The success path goes home; every other outcome shows an error
                                // dialog and leaves the user on this screen.
                                CRUD_txt crud_txt = new CRUD_txt(SHIFT_CUT_GooJprt_MTP2.this);
                                crud_txt.BACK_TO_HOME();

                            } else {
                                // This pDialog shadows the progress dialog captured above, which
                                // was already dismissed at the top of onResponse.
                                final SweetAlertDialog pDialog = new SweetAlertDialog(SHIFT_CUT_GooJprt_MTP2.this, SweetAlertDialog.ERROR_TYPE);
                                pDialog.setTitleText("ข้อผิดพลาด").setContentText("โปรดลองอีกครั้ง").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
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

                            final SweetAlertDialog pDialog = new SweetAlertDialog(SHIFT_CUT_GooJprt_MTP2.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("ข้อผิดพลาด").setContentText(err + "").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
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

                        final SweetAlertDialog pDialog = new SweetAlertDialog(SHIFT_CUT_GooJprt_MTP2.this, SweetAlertDialog.ERROR_TYPE);
                        pDialog.setTitleText("ข้อผิดพลาด").setContentText("Returned empty response").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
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
                    // For non-2xx responses the HTTP status code is shown in the message.
                    new SweetAlertDialog(SHIFT_CUT_GooJprt_MTP2.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("ข้อผิดพลาด")
                            .setContentText("เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code())
                            .show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                new SweetAlertDialog(SHIFT_CUT_GooJprt_MTP2.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .show();
            }
        });

    }

    /**
     * Installs WorkService.cb on a background thread, then, back on the main thread, creates and
     * registers the MHandler that drives the connect and the print.
     */
    private class InitWorkService extends AsyncTask<String, String, String> {

        private SHIFT_CUT_GooJprt_MTP2 activity;

        public InitWorkService(SHIFT_CUT_GooJprt_MTP2 activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d(TAG, "InitWorkService onPreExecute");
        }

        @Override
        protected String doInBackground(String... args) {
            try {
                Log.d(TAG, "InitWorkService doInBackground");
                // The callback forwards socket open and close events to whichever handler mHandler
                // holds at that moment, and does nothing while it is null.
                WorkService.cb = new IOCallBack() {
                    @Override
                    public void OnOpen() {

                        Log.d(TAG, "InitWorkService OnOpen");
                        if (null != mHandler) {
                            Log.d(TAG, "InitWorkService null != mHandler OnOpen");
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
                            Message msg = mHandler.obtainMessage(100035);
                            Log.d(TAG, "msg = " + msg);
                            mHandler.sendMessage(msg);
                            Log.d(TAG, "mHandler = " + mHandler);
                        }
                    }
                };


            } catch (Exception e) {
                Toast.makeText(activity, e + "", Toast.LENGTH_LONG).show();
                Log.d(TAG, "error " + e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            Log.d(TAG, "InitWorkService onPostExecute");

            try {
                Log.d(TAG, "InitWorkService onPostExecute try");
                // MHandler's constructor shows a ProgressDialog, so it has to be built here on the
                // main thread rather than in doInBackground.
                mHandler = new SHIFT_CUT_GooJprt_MTP2.MHandler(activity);
                WorkService.addHandler(mHandler);
                // With no work thread yet, the service is started. Otherwise message
                // MSG_ALLTHREAD_READY is posted to this handler so it can print or connect.
                if (null == WorkService.workThread) {
                    Log.d(TAG, "InitWorkService onPostExecute null == WorkService.workThread");
                    try {
                        Intent intent = new Intent(SHIFT_CUT_GooJprt_MTP2.this, WorkService.class);
                        activity.startService(intent);
                        Log.d(TAG, "WorkService class");
                    } catch (Exception e) {
                        Log.d(TAG, "error " + e);
                    }
                } else {
                    Log.d(TAG, "InitWorkService onPostExecute null != WorkService.workThread");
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
     * Receives WorkService results for one connect attempt. It holds the activity weakly so that a
     * pending message does not keep a destroyed activity alive, and it detaches itself from
     * WorkService once it has printed or has handed the retry to a new handler.
     */
    public static class MHandler extends Handler {

        WeakReference<SHIFT_CUT_GooJprt_MTP2> mActivity;
        String TAG = "Print_GooJprt_MTP2";

        private ProgressDialog dialog;
        /**
         * Set true on a successful connect and whenever MSG_ALLTHREAD_READY is handled;
         * getIsConnected exposes it.
         */
        Boolean isConnected = false;
        SharedPreferences prefs;
        SharedPreferences.Editor editor;

        MHandler(SHIFT_CUT_GooJprt_MTP2 activity) {
            mActivity = new WeakReference<>(activity);

            // Every new handler shows its own "connecting to printer" dialog, which stays up until
            // a MSG_WORKTHREAD_SEND_CONNECTBTRESULT or MSG_ALLTHREAD_READY result dismisses it.
            dialog = new ProgressDialog(activity);
            dialog.setMessage("เชื่อมต่อเครื่องพิมพ์");
            dialog.show();
        }

        boolean getIsConnected() {
            return isConnected;
        }

        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "handleMessage msg" + msg);
            SHIFT_CUT_GooJprt_MTP2 theActivity = mActivity.get();

            switch (msg.what) {

                // bluetooth connect result
                case Global.MSG_WORKTHREAD_SEND_CONNECTBTRESULT:

                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }

                    prefs = PreferenceManager.getDefaultSharedPreferences(theActivity);
                    editor = prefs.edit();

                    // arg1 equal to 1 means the connect succeeded; any other value counts as a
                    // failure.
                    int result = msg.arg1;
                    if (result == 1) {

                        Log.d(TAG, "MSG_WORKTHREAD_SEND_CONNECTBTRESULT result " + result);

                        isConnected = true;
                        theActivity.click_print();
                        // mHandler is the outer static field, which here holds the latest
                        // registered handler.
                        WorkService.delHandler(mHandler);                       //detach handler from service
                        mHandler = null;

                        // Clearing connect_round resets the retry count, so the next failure
                        // starts counting from zero.
                        editor.remove("connect_round").commit();
                        editor.remove("link").commit();
                        editor.remove("go_to_showbill").commit();
                        editor.commit();

                    } else {
                        /// on fail
                        prefs = PreferenceManager.getDefaultSharedPreferences(theActivity);
                        editor = prefs.edit();

                        String iod_id = prefs.getString("iod_id", "");
                        // The retry count is stored as a string. Tracing failures: 0 becomes 1 and
                        // retries, 1 becomes 2 and retries, and at 2 the prompt below is shown, so
                        // each round allows at most two automatic retries.
                        String connect_round = prefs.getString("connect_round", "0");

                        int connect_round_int = Integer.parseInt(connect_round);
                        if (connect_round_int < 2) {

                            editor.remove("connect_round").commit();

                            connect_round_int = connect_round_int + 1;
                            editor.putString("connect_round", "" + connect_round_int);
                            editor.commit();
                            Log.d(TAG, "connect_round " + connect_round);

                            isConnected = false;                                        //set connect false to connect again
                            WorkService.delHandler(mHandler);                       //detach handler from service
                            mHandler = null;

                            // Goojprt_MTP_2 builds a fresh InitWorkService and MHandler, with a
                            // new progress dialog, for the retry.
                            theActivity.Goojprt_MTP_2();

                        } else {
                            /// show error pop up: back to home or retry

                            final SweetAlertDialog pDialog2 = new SweetAlertDialog(theActivity, SweetAlertDialog.NORMAL_TYPE)
                                    .setTitleText("กรุณาตรวจสอบเครื่องพิมพ์?")
                                    .setCancelText("ยกเลิก")
                                    .setConfirmText("พิมพ์ใหม่")
                                    .showCancelButton(true)
                                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {

                                            // Cancel goes home and leaves connect_round at 2, so
                                            // until a successful connect clears it, the next
                                            // failure shows this prompt again without retrying.
                                            CRUD_txt cRUD_txt = new CRUD_txt(theActivity);
                                            cRUD_txt.BACK_TO_HOME();

                                        }
                                    })
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            sDialog.dismiss();

                                            // Retrying resets the counter to 0, which allows two
                                            // more automatic retries before this prompt returns.
                                            editor.remove("connect_round").commit();
                                            editor.putString("connect_round", "0");
                                            editor.commit();

                                            // Detaches this instance itself before the new attempt
                                            // registers its own handler.
                                            WorkService.delHandler(MHandler.this);
                                            mHandler = null;
                                            theActivity.Goojprt_MTP_2();

                                        }
                                    });

                            pDialog2.setCanceledOnTouchOutside(false);
                            pDialog2.setCancelable(false);


                            try {
                                if (!theActivity.isFinishing()) {
                                    pDialog2.show();
                                }
                            } catch (Exception e) {
                            }

                        }
                    }


                    break;

                case Global.CMD_POS_PRINTPICTURERESULT:

                    int readBufferSize = msg.arg1;

                    break;

                // work thread exists: print if connected, otherwise connect to the saved printer
                case Global.MSG_ALLTHREAD_READY:

                    prefs = PreferenceManager.getDefaultSharedPreferences(theActivity);
                    editor = prefs.edit();
                    String printer_mac = prefs.getString("printer_mac", "");
                    Log.d(TAG, "printer_mac " + printer_mac);

                    // This runs only when the work thread already existed, so workThread is not
                    // null here. If the thread is already connected, it prints at once; otherwise
                    // it connects to the MAC saved under printer_mac, and the result comes back as
                    // message MSG_WORKTHREAD_SEND_CONNECTBTRESULT.
                    if (WorkService.workThread.isConnected()) {
                        Log.d(TAG, "WorkService.workThread.isConnected()");
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }

                        theActivity.click_print();
                        // After this detach, later work-thread messages no longer reach this
                        // handler; in the connect branch below it stays registered so it can
                        // receive the connect result.
                        WorkService.delHandler(this);                       //detach handler from service
                        mHandler = null;

                    } else {
                        Log.d(TAG, "WorkService.workThread.isConnected else");
                        WorkService.workThread.connectBt(printer_mac);
                    }
                    isConnected = true;

                    break;
            }
        }

        /**
         * Starts HomeActivity with FLAG_ACTIVITY_CLEAR_TOP, which closes the activities above an
         * existing home instance, and uses the same slide animation as the other screen changes.
         */
        private void update_cancel(SweetAlertDialog sDialog, SHIFT_CUT_GooJprt_MTP2 theActivity, String iod_id) {
            Intent intent = new Intent(theActivity, HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            theActivity.startActivity(intent);
            theActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }

    }
}
