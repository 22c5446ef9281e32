/*
 * Prints a stored bill image on a Bluetooth receipt printer, then lets the user reprint, finish,
 * or cancel the order on the server. onResume loads the JPEG named after the saved order id into
 * the ImageView. Unless a print has already been sent, it calls Goojprt_MTP_2, which checks the
 * Bluetooth adapter and runs InitWorkService. That task installs the WorkService open/close
 * callback, swaps in a fresh MHandler on the main thread, and either starts WorkService or posts
 * MSG_ALLTHREAD_READY. MHandler connects to the MAC saved under "printer_mac", retries failed
 * connects with a counter kept in shared preferences, and calls back into print(), which sends the
 * bitmap to the work thread and opens the reprint prompt. The static mHandler field is shared by
 * the activity, the task and every MHandler instance, and each step replaces or clears it.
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
import com.quadetix.genone.pame.DetailInoutActivity;
import com.quadetix.genone.pame.PhotoCancel;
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

public class DetailInout_GooJprt_MTP2 extends AppCompatActivity {
    String TAG = "Print_GooJprt_MTP2";
    /**
     * The one current connection handler. It is static so that the static MHandler class and the
     * IOCallBack stored in WorkService.cb can reach it. InitWorkService.onPostExecute replaces it,
     * and a connect result or a retry sets it to null.
     */
    private static Handler mHandler = null;
    String PATH_QUADETIX_CARPARK,ROOT_SD;
    /**
     * iod_id names both the bill file looked up in onResume and the order sent to update_cancel.
     * It is read once in onCreate, so a later change to that preference is not seen while this
     * screen lives.
     */
    String iod_id,process,link;
    ImageView imageBill;
    /**
     * Request code matched in onActivityResult; results with any other code are ignored there.
     */
    private static final int RESULT_LOAD_IMAGE = 1;
    SharedPreferences prefs;
    String realPath = "";
    /**
     * Becomes true once a print command has been handed to the work thread, so coming back to the
     * screen after printing does not connect and print again. Nothing in this class sets it back
     * to false.
     */
    private boolean bill_printed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print__goo_jprt__m_t_p2);
        // CRUD_txt supplies the storage root and the app folder path; onResume reads them again
        // before it builds the bill path.
        CRUD_txt crudTxt = new CRUD_txt(this);
        ROOT_SD = crudTxt.getRoot_sd();
        PATH_QUADETIX_CARPARK = crudTxt.getPath_Quadetix_carpark();

        Resolution r = new Resolution();
        r.getWidth();
        r.getHeight();
        int layout = r.get_layout(this);
        // get_layout chooses the orientation: 1 forces landscape, 0 forces portrait, and any other
        // value leaves the orientation unchanged.
        if (layout == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (layout == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Missing keys give empty strings. An empty iod_id makes onResume look for a file named
        // ".jpg" and sends an empty id to the cancel call.
        iod_id = prefs.getString("iod_id", "");
        process = prefs.getString("process", "");
        imageBill = (ImageView) findViewById(R.id.image_bill);
    }

    @Override
    protected void onResume() {
        // The paths are read again on each resume, not only in onCreate, so the bill path below is
        // built from the values current at this moment.
        CRUD_txt crudTxt = new CRUD_txt(this);
        ROOT_SD = crudTxt.getRoot_sd();
        PATH_QUADETIX_CARPARK = crudTxt.getPath_Quadetix_carpark();

        // The bill image is looked up by order id. For iod_id "A12" the path is
        // PATH_QUADETIX_CARPARK + "/bill/A12.jpg". An empty iod_id gives ".../bill/.jpg".
        String path_bill = PATH_QUADETIX_CARPARK + "/bill/"+iod_id+".jpg";
        File file_bill = new File(path_bill);
        // This runs on every resume until the bill has been printed, including the return from the
        // Bluetooth settings screen. That lets the connection be retried after the user turns
        // Bluetooth on.
        if (file_bill.exists()) {
            // print() and the reprint path read the bitmap back from this ImageView, so they
            // depend on this call having set one from a readable file.
            imageBill.setImageBitmap(BitmapFactory.decodeFile(path_bill));
            if (!bill_printed) {
                Goojprt_MTP_2();
            }
        } else {
            // With no bill file, this dialog cannot be dismissed by back or outside taps. Its
            // confirm button is the only way out, and it cancels the order on the server through
            // cancel().
            SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
            pDialog.setTitleText("ข้อผิดพลาด").
                    setContentText("ไม่พบบิล\nโปรดยกเลิก\n").
                    setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            cancel();
                            if (null != pDialog && pDialog.isShowing()) {
                                // cancel() has already shown its own progress dialog by the time
                                // this one is dismissed.
                                pDialog.dismiss();
                            }
                        }
                    }).setCancelable(false);
            pDialog.show();
        }

        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The work thread is static and can outlive this activity. Only its Bluetooth link is
        // closed here, and only when the thread exists.
        if (WorkService.workThread != null) {
            WorkService.workThread.disconnectBt();
        }
        super.onDestroy();
    }

    /**
     * Reports the order as cancelled through update_cancel(iod_id). A non-cancelable progress
     * dialog stays up until Retrofit calls back on the main thread.
     */
    private void cancel(){
        final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("กำลังยกเลิก...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();
        RetrofitManager retrofitManager = new RetrofitManager(this);
        Retrofit retrofit = retrofitManager.getRetrofit();

        ApiInterface api = retrofit.create(ApiInterface.class);
        Call<String> call = api.update_cancel(iod_id);
        call.enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (null != pDialog && pDialog.isShowing()) {
                    // The progress dialog closes first for every HTTP outcome, before the status
                    // or body is examined.
                    pDialog.dismiss();
                }
                // For a non-2xx HTTP status the progress dialog is closed and the server error is
                // shown.
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            // org.json parses a bare number such as 1 as an Integer, so equals(1)
                            // matches "success":1. A value of any other number or type, including
                            // the string "1", matches neither branch, and nothing further is
                            // shown.
                            if (jsonObject.get("success").equals(1)) {
                                // If a PhotoCancel instance is already in the task, CLEAR_TOP
                                // closes the activities above it, this one included. Otherwise a
                                // new PhotoCancel starts on top. This activity is not finished
                                // explicitly.
                                Intent intent = new Intent(DetailInout_GooJprt_MTP2.this, PhotoCancel.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                            } else if (jsonObject.get("success").equals(0)) {
                                SweetAlertDialog pDialog = new SweetAlertDialog(DetailInout_GooJprt_MTP2.this, SweetAlertDialog.ERROR_TYPE);
                                pDialog.setTitleText("ข้อผิดพลาด").
                                        setContentText( "" + jsonObject.get("text")).
                                        setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                if (null != pDialog && pDialog.isShowing()) {
                                                    pDialog.dismiss();
                                                }
                                            }
                                        }).setCancelable(false);
                                pDialog.show();
                            }
                        } catch (JSONException err) {
                            // A body that is not valid JSON, or that lacks a "success" key, lands
                            // here and the exception text is shown.
                            SweetAlertDialog pDialog = new SweetAlertDialog(DetailInout_GooJprt_MTP2.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("ข้อผิดพลาด").
                                    setContentText( "" + err).
                                    setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            if (null != pDialog && pDialog.isShowing()) {
                                                pDialog.dismiss();
                                            }
                                        }
                                    }).setCancelable(false);
                            pDialog.show();
                        }
                    } else {
                        SweetAlertDialog pDialog = new SweetAlertDialog(DetailInout_GooJprt_MTP2.this, SweetAlertDialog.ERROR_TYPE);
                        pDialog.setTitleText("ข้อผิดพลาด").
                                setContentText( "Returned empty response").
                                setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        if (null != pDialog && pDialog.isShowing()) {
                                            pDialog.dismiss();
                                        }
                                    }
                                }).setCancelable(false);
                        pDialog.show();
                    }
                } else {
                    popup_error(DetailInout_GooJprt_MTP2.this, "เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code());
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A network failure or a failed conversion ends here. This error dialog sets no
                // confirm listener and is not made non-cancelable, unlike the others in this
                // method.
                new SweetAlertDialog(DetailInout_GooJprt_MTP2.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("ข้อผิดพลาด")
                        .setContentText( "ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .show();
                if (null != pDialog && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            }
        });
    }

    /**
     * Sends the bitmap currently shown in imageBill to the printer as a picture command. The
     * drawable must be a BitmapDrawable, which holds after setImageBitmap in onResume or
     * onActivityResult.
     */
    private void print() {
        Log.d(TAG, "print()");
        Bitmap mBitmap = ((BitmapDrawable) imageBill.getDrawable()).getBitmap();

        // The bitmap goes under "parce1", this width under "intpara1" and 0 under "intpara2".
        // These are the parameters the CMD_POS_PRINTPICTURE command receives.
        int nPaperWidth = 384;
        if (mBitmap != null) {
            // WorkService.workThread is dereferenced without a null check. print() is reached only
            // after the work thread has reported a connect result or has handled
            // MSG_ALLTHREAD_READY.
            if (WorkService.workThread.isConnected()) {
                Log.d(TAG, "print WorkService.workThread.isConnected");
                Bundle data = new Bundle();
                data.putParcelable("parce1", mBitmap);
                data.putInt("intpara1", nPaperWidth);
                data.putInt("intpara2", 0);
                // print bitmap command
                WorkService.workThread.handleCmd(Global.CMD_POS_PRINTPICTURE, data);
                bill_printed = true;
                show_print_again();
            } else {
                Log.d(TAG, "else print WorkService.workThread.isConnected");
                Toast.makeText(this, "ทำการเชื่อมต่ออุปกรณ์", Toast.LENGTH_SHORT).show();
                // Goojprt_MTP_2 starts the asynchronous connect chain. If it connects, MHandler
                // calls click_print and so runs print() again. The check after it sends only if
                // the thread already reports a connection at this moment, and unlike the branch
                // above it opens no reprint prompt.
                Goojprt_MTP_2();

                if (WorkService.workThread.isConnected()) {
                    Bundle data = new Bundle();

                    data.putParcelable("parce1", mBitmap);
                    data.putInt("intpara1", nPaperWidth);
                    data.putInt("intpara2", 0);
                    WorkService.workThread.handleCmd(Global.CMD_POS_PRINTPICTURE, data);
                    bill_printed = true;
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful pick that carries data and this request code is handled; everything
        // else stops after the superclass call.
        if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && null != data) {
            Uri selectedImage = data.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};

            // The MediaStore DATA column yields a file path that BitmapFactory can open directly.
            Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
            cursor.moveToFirst();

            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String picturePath = cursor.getString(columnIndex);
            cursor.close();
            // read only the image bounds first to pick a sample size
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(picturePath, options);
            options.inJustDecodeBounds = false;
            // The sample size uses integer division. A 3000-pixel-wide image gives 3000 / 1200 = 2
            // and decodes at about 1500 pixels wide. Widths from 1201 to 2399 give 1 and decode at
            // full size.
            if (options.outWidth > 1200) {
                options.inSampleSize = options.outWidth / 1200;
            }
            final Bitmap bitmap1 = BitmapFactory.decodeFile(picturePath, options);
            // If decoding fails, the bill image already shown stays in place.
            if (bitmap1 != null) {
                imageBill.setImageBitmap(bitmap1);
            }
        }
    }

    /**
     * Shows the reprint prompt. The custom button closes it and prints again, "finish" goes
     * to next(), and cancel asks for confirmation before leaving.
     */
    private void show_print_again() {
        // The reprint button is a plain view placed in the dialog through setCustomView, beside
        // the dialog's own confirm and cancel buttons.
        Button button = new Button(this);
        button.setText("พิมพ์ใหม่");
        button.setTextSize(22);
        button.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
        button.setBackgroundColor(ContextCompat.getColor(this, R.color.colorOrange));
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE).
                setTitleText("ต้องการพิมพ์ใหม่หรือไม่?").
                setCancelText("ยกเลิก").
                setConfirmText("เสร็จ").
                setCustomView(button).
                showCancelButton(true).
                setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(final SweetAlertDialog sDialog) {
                        // Cancel closes this prompt and asks a second question. Its cancel button
                        // leaves through cancel_print. Its confirm button goes through
                        // Goojprt_MTP_2_click_print_agian, which checks Bluetooth before printing.
                        if (sDialog != null && sDialog.isShowing()) {
                            sDialog.dismiss();
                        }
                        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(DetailInout_GooJprt_MTP2.this, SweetAlertDialog.NORMAL_TYPE).
                                setTitleText("ยกเลิกการพิมพ์ ใช่ไหม?").
                                setCancelText("ยกเลิก").
                                setConfirmText("พิมพ์ใหม่").
                                showCancelButton(true).
                                setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        if (sDialog != null && sDialog.isShowing()) {
                                            sDialog.dismiss();
                                        }
                                        cancel_print();
                                    }
                                }).
                                setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        if (sDialog != null && sDialog.isShowing()) {
                                            sDialog.dismiss();
                                        }
                                        Goojprt_MTP_2_click_print_agian();
                                    }
                                });
                        // Outside taps and the back key are ignored, so the user must pick one of
                        // the buttons.
                        sweetAlertDialog.setCanceledOnTouchOutside(false);
                        sweetAlertDialog.setCancelable(false);
                        try {
                            // No dialog is shown for a finishing activity, and any exception
                            // thrown by show() is caught and ignored.
                            if (!DetailInout_GooJprt_MTP2.this.isFinishing()) {
                                sweetAlertDialog.show();
                            }
                        } catch (Exception e) {

                        }
                    }
                }).
                setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        if (sDialog != null && sDialog.isShowing()) {
                            sDialog.dismiss();
                        }
                        next();
                    }
                });
        // The same no-outside-tap, no-back rule applies to the first prompt.
        sweetAlertDialog.setCanceledOnTouchOutside(false);
        sweetAlertDialog.setCancelable(false);
        try {
            if (!DetailInout_GooJprt_MTP2.this.isFinishing()) {
                sweetAlertDialog.show();
            }
        } catch (Exception e) {

        }

        // The listener is attached after show(). The button only needs it before the user taps it.
        // A tap closes this prompt; print() shows a new one.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sweetAlertDialog.dismiss();
                print();
            }
        });
    }

    /**
     * Returns to DetailInoutActivity in a new task. setFlags overwrites the CLEAR_TOP added just
     * before, so the intent carries only NEW_TASK and CLEAR_TASK, which clears the existing task
     * before the new activity starts. finish() then ends this screen.
     */
    private void next() {
        Intent intent = new Intent(DetailInout_GooJprt_MTP2.this, DetailInoutActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        finish();
    }

    /**
     * Follows the same route as next(): DetailInoutActivity in a fresh task. Nothing is sent to
     * the server here, unlike cancel().
     */
    private void cancel_print() {
        Intent intent = new Intent(DetailInout_GooJprt_MTP2.this, DetailInoutActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        finish();
    }



    /**
     * Static, so MHandler, which reaches the activity only through its weak reference, can show
     * server errors too. The dialog is non-cancelable, and its confirm button only dismisses it.
     */
    private static void popup_error(final DetailInout_GooJprt_MTP2 context, String error){
        SweetAlertDialog pDialog = new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE);
        pDialog.setTitleText("ข้อผิดพลาด").
                setContentText( error).
                setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        if (null != pDialog && pDialog.isShowing()) {
                            pDialog.dismiss();
                        }
                    }
                }).setCancelable(false);
        pDialog.show();
    }

    /**
     * Used by MHandler once a connection is ready. It goes straight to print(), without the
     * Bluetooth checks in Goojprt_MTP_2.
     */
    private void click_print() {
        print();

    }

    private String create_file() {
        Bitmap bitmap = ((BitmapDrawable) imageBill.getDrawable()).getBitmap();
        Log.d("ShowBillActivty", "bitmap : " + bitmap);


        String root = "";
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
        }

        File myDir = new File(root + "/saved_images_1");
        Log.d("ShowBillActivty", "" + myDir);
        myDir.mkdirs();
        Random generator = new Random();
        int n = 100;
        n = generator.nextInt(n);
        String fname = "Image-" + n + System.currentTimeMillis() + ".jpg";
        final File file = new File(myDir, fname);

        if (file.exists())
            file.delete();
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
     * Starts a connect-and-print cycle. With no adapter, an error dialog's button closes the
     * activity. With the adapter off, the button opens the system Bluetooth settings. With it on,
     * InitWorkService runs. It is called from onResume, from print() when disconnected, and from
     * MHandler on retries.
     */
    private void Goojprt_MTP_2() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
            pDialog.setTitleText("ข้อผิดพลาด").
                    setContentText( "อุปกรณ์ของคุณไม่รองรับบลูทูธ").
                    setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            if (null != pDialog && pDialog.isShowing()) {
                                pDialog.dismiss();
                            }
                            finish();
                        }
                    }).setCancelable(false);
            pDialog.show();
        } else if (!mBluetoothAdapter.isEnabled()) {
            SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
            pDialog.setTitleText("ข้อผิดพลาด").
                    setContentText( "คุณยังไม่ได้เปิดบลูทูธ").
                    setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            if (null != pDialog && pDialog.isShowing()) {
                                pDialog.dismiss();
                            }
                            Intent intentOpenBluetoothSettings = new Intent();
                            intentOpenBluetoothSettings.setAction(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
                            // Going to the settings screen pauses this activity. On return,
                            // onResume calls this method again as long as nothing has printed.
                            startActivity(intentOpenBluetoothSettings);
                        }
                    }).setCancelable(false);
            pDialog.show();
        } else {
            // execute() returns at once; the cycle continues in onPostExecute on the main thread.
            InitWorkService asyncTask =(InitWorkService) new InitWorkService(this).execute();
            Log.d(TAG, "Print_GooJprt_MTP2");
            Log.d(TAG, "Object " + asyncTask);
        }
    }

    /**
     * Reprint path from the cancel confirmation. With Bluetooth on, it calls print() directly,
     * which reuses the current link or falls back to Goojprt_MTP_2.
     */
    private void Goojprt_MTP_2_click_print_agian() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
            pDialog.setTitleText("ข้อผิดพลาด").
                    setContentText( "อุปกรณ์ของคุณไม่รองรับบลูทูธ").
                    setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            if (null != pDialog && pDialog.isShowing()) {
                                pDialog.dismiss();
                            }
                            finish();
                        }
                    }).setCancelable(false);
            pDialog.show();
        } else if (!mBluetoothAdapter.isEnabled()) {
            SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
            pDialog.setTitleText("ข้อผิดพลาด").
                    setContentText( "คุณยังไม่ได้เปิดบลูทูธ").
                    setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            if (null != pDialog && pDialog.isShowing()) {
                                pDialog.dismiss();
                            }
                            Intent intentOpenBluetoothSettings = new Intent();
                            intentOpenBluetoothSettings.setAction(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
                            startActivity(intentOpenBluetoothSettings);
                        }
                    }).setCancelable(false);
            pDialog.show();
        } else if (mBluetoothAdapter == null) {
            SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
            pDialog.setTitleText("ข้อผิดพลาด").
                    setContentText( "อุปกรณ์ของคุณไม่รองรับบลูทูธ").
                    setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            if (null != pDialog && pDialog.isShowing()) {
                                pDialog.dismiss();
                            }
                            finish();
                        }
                    }).setCancelable(false);
            pDialog.show();
        } else if (!mBluetoothAdapter.isEnabled()) {
            SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
            pDialog.setTitleText("ข้อผิดพลาด").
                    setContentText( "คุณยังไม่ได้เปิดบลูทูธ").
                    setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            if (null != pDialog && pDialog.isShowing()) {
                                pDialog.dismiss();
                            }
                            Intent intentOpenBluetoothSettings = new Intent();
                            intentOpenBluetoothSettings.setAction( android.provider.Settings.ACTION_BLUETOOTH_SETTINGS );
                            startActivity( intentOpenBluetoothSettings );
                        }
                    } ).setCancelable( false);
            pDialog.show();
        } else {
            print();
        }
    }

    /**
     * Setup split across threads. doInBackground only installs the IO callback. onPostExecute,
     * which AsyncTask runs after it on the main thread, creates the handler and triggers the
     * connection, so the callback is in place before WorkService is started from here.
     */
    private class InitWorkService extends AsyncTask<String, String, String> {
        private DetailInout_GooJprt_MTP2 activity;

        public InitWorkService(DetailInout_GooJprt_MTP2 activity){
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d(TAG, "InitWorkService onPreExecute");
        }

        protected String doInBackground(String... args) {
            try {
                Log.d(TAG, "InitWorkService doInBackground");

                // The callback reads the static mHandler each time it fires. Open and close events
                // therefore go to whichever MHandler is current then and are dropped while the
                // field is null. The codes 100034 and 100035 are passed on as they stand.
                WorkService.cb = new IOCallBack() {

                    @Override
                    public void OnOpen() {

                        Log.d(TAG, "InitWorkService OnOpen");

                        if (null != mHandler) {
                            Log.d(TAG, "InitWorkService null != mHandler OnOpen");
                            Message msg = mHandler.obtainMessage(100034);
                            Log.d(TAG, "msg = " + msg);

                            mHandler.sendMessage(msg);
                            Log.d(TAG, "mHandler = " + String.valueOf(mHandler));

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
                            Log.d(TAG, "mHandler = " + String.valueOf(mHandler));
                        }
                    }
                };
            } catch (Exception err) {
                Toast.makeText(DetailInout_GooJprt_MTP2.this, "" + err, Toast.LENGTH_LONG).show();
                Log.d(TAG, "error " + err);
            }
            return null;
        }

        protected void onPostExecute(String file_url) {
            Log.d(TAG, "InitWorkService onPostExecute");

            try {
                Log.d(TAG, "InitWorkService onPostExecute try");

                // onPostExecute runs on the main thread, so the handler binds to the main looper.
                // Its constructor shows a ProgressDialog, which also needs the UI thread. Every
                // call to Goojprt_MTP_2() that gets this far creates a new handler and a new
                // dialog. The previous handler is removed first, so they do not pile up.
                if (null != mHandler) WorkService.delHandler(mHandler);
                mHandler = new MHandler( DetailInout_GooJprt_MTP2.this);

                // Registering puts the handler where the work thread's messages reach it;
                // delHandler takes it off again after a connect result or a retry.
                WorkService.addHandler(mHandler);

                // With no work thread yet, only the service is started and no message is sent from
                // here. With an existing thread, MSG_ALLTHREAD_READY is posted to the new handler
                // so that it connects or prints.
                if (null == WorkService.workThread) {

                    Log.d(TAG, "InitWorkService onPostExecute null == WorkService.workThread");

                    try {
                        Intent intent = new Intent(DetailInout_GooJprt_MTP2.this, WorkService.class);
                        DetailInout_GooJprt_MTP2.this.startService(intent);
                        Log.d(TAG, "WorkService class");
                    } catch (Exception err) {
                        Log.d(TAG, "error " + err);
                    }

                } else {
                    Log.d(TAG, "InitWorkService onPostExecute null != WorkService.workThread");
                    // The message targets the handler just created, so its MSG_ALLTHREAD_READY
                    // case runs on the main looper after onPostExecute returns.
                    Message msg = mHandler.obtainMessage(Global.MSG_ALLTHREAD_READY);

                    Log.d(TAG, "msg " + msg);
                    boolean result = mHandler.sendMessage(msg);
                    Log.d(TAG, "result " + result);
                }
            } catch (Exception err) {
                Log.d(TAG, "error " + err);
            }

        }
    }

    /**
     * Receives work-thread messages on the main thread and drives the connect, retry and print
     * steps. Each instance owns the progress dialog it showed when it was built.
     */
    public static class MHandler extends Handler {
        String TAG = "Print_GooJprt_MTP2";

        SharedPreferences prefs;
        SharedPreferences.Editor editor;
        /**
         * This becomes true after a successful connect or once MSG_ALLTHREAD_READY has been
         * handled. A failed connect sets it back to false.
         */
        Boolean isConnected = false;

        /**
         * Dismissed in the connect-result case and in MSG_ALLTHREAD_READY when a link already
         * exists.
         */
        private ProgressDialog dialog;
        WeakReference<DetailInout_GooJprt_MTP2> mActivity;

        boolean getIsConnected() {
            return this.isConnected;
        }

        /**
         * The activity is held weakly. The progress dialog is shown as soon as the handler is
         * created, and it is dismissed on a connect result or on an existing connection in
         * MSG_ALLTHREAD_READY.
         */
        MHandler(DetailInout_GooJprt_MTP2 activity) {
            this.mActivity = new WeakReference<>(activity);
            // The dialog needs a live activity context, so an MHandler has to be built on the main
            // thread while the activity is showing.
            this.dialog = new ProgressDialog(activity);

            dialog.setMessage("เชื่อมต่อเครื่องพิมพ์");
            dialog.show();
        }

        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "handleMessage msg" + msg);
            final DetailInout_GooJprt_MTP2 theActivity = this.mActivity.get();

            switch (msg.what) {
                // bluetooth connect result
                case Global.MSG_WORKTHREAD_SEND_CONNECTBTRESULT: {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }

                    // Only 1 counts as connected; any other value goes to the retry branch.
                    int nConnectResult = msg.arg1;
                    if (nConnectResult == 1) {
                        Log.d(TAG, "MSG_WORKTHREAD_SEND_CONNECTBTRESULT result " + nConnectResult);

                        isConnected = true;
                        // Printing starts before the handler is unregistered. Clearing the static
                        // field means the next InitWorkService run finds nothing to remove.
                        theActivity.click_print();
                        WorkService.delHandler(mHandler);
                        mHandler = null;
                        // editor is assigned here as well, so this branch does not depend on an
                        // earlier message on this same handler instance.
                        editor = (prefs = PreferenceManager.getDefaultSharedPreferences(theActivity)).edit();
                        // The retry counter is cleared so a later failure sequence starts again
                        // from zero. The "link" and "go_to_showbill" keys are removed with it,
                        // each removal committed on its own.
                        editor.remove("connect_round").commit();
                        editor.remove("link").commit();
                        editor.remove("go_to_showbill").commit();
                        editor.commit();
                    } else {
                        // prefs and editor are assigned here, in the success branch above and in
                        // case MSG_ALLTHREAD_READY.
                        editor = (prefs = PreferenceManager.getDefaultSharedPreferences(theActivity)).edit();
                        String iod_id = prefs.getString("iod_id", "");
                        String connect_round = prefs.getString("connect_round", "0");
                        // The counter is stored as a string, and a missing key reads as "0". A
                        // stored value that is not a number makes parseInt throw inside
                        // handleMessage.
                        int connect_round_int = Integer.parseInt(connect_round);

                        // retry the connection up to two times before asking the user
                        if (connect_round_int < 2) {

                            // Trace: the first failure reads "0" and stores "1", the second reads
                            // "1" and stores "2", and the third reads "2" and falls through to the
                            // dialog. Three connect attempts therefore run before the user is
                            // asked.
                            editor.remove("connect_round").commit();
                            editor.putString("connect_round", "" + (connect_round_int + 1));
                            editor.commit();
                            Log.d(TAG, "connect_round " + connect_round);
                            isConnected = false;
                            // The handler unregisters itself before Goojprt_MTP_2 runs; that call
                            // later builds a new MHandler with its own progress dialog.
                            WorkService.delHandler(mHandler);
                            mHandler = null;
                            theActivity.Goojprt_MTP_2();
                        } else {
                            // After the retries, the user chooses. Cancel reports the cancellation
                            // through update_cancel. Reprint resets the counter to "0" and
                            // restarts the whole cycle, giving three more attempts. This handler
                            // stays registered until the next InitWorkService run removes it.
                            SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(theActivity, SweetAlertDialog.NORMAL_TYPE).
                                    setTitleText("กรุณาตรวจสอบเครื่องพิมพ์?").
                                    setCancelText("ยกเลิก").
                                    setConfirmText("พิมพ์ใหม่").
                                    showCancelButton(true).
                                    setCancelClickListener(
                                            new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetAlertDialog sDialog) {
                                                    update_cancel(sDialog, theActivity, iod_id);
                                                }
                                            }).
                                    setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            if (sDialog != null && sDialog.isShowing()) {
                                                sDialog.dismiss();
                                            }
                                            editor.remove("connect_round").commit();
                                            editor.putString("connect_round", "0");
                                            editor.commit();
                                            theActivity.Goojprt_MTP_2();
                                        }
                                    });
                            sweetAlertDialog.setCanceledOnTouchOutside(false);
                            sweetAlertDialog.setCancelable(false);
                            try {
                                if (!theActivity.isFinishing()) {
                                    sweetAlertDialog.show();
                                }
                            } catch (Exception e) {

                            }
                        }
                    }
                    break;
                }
                case Global.CMD_POS_PRINTPICTURERESULT: {
                    int arg1 = msg.arg1;
                    break;
                }
                // work thread already running: connect or print directly
                case Global.MSG_ALLTHREAD_READY: {
                    editor = (prefs = PreferenceManager.getDefaultSharedPreferences(theActivity)).edit();
                    // A missing key gives an empty string, which is what connectBt then receives.
                    String printer_mac = prefs.getString("printer_mac", "");

                    Log.d(TAG, "printer_mac " + printer_mac);

                    // Already connected means print at once. Otherwise connectBt is asked to
                    // connect to the saved MAC address, and the outcome comes back as message
                    // MSG_WORKTHREAD_SEND_CONNECTBTRESULT.
                    if (WorkService.workThread.isConnected()) {
                        Log.d(TAG, "WorkService.workThread.isConnected()");
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }

                        theActivity.click_print();
                    } else {
                        Log.d(TAG, "WorkService.workThread.isConnected else");
                        WorkService.workThread.connectBt(printer_mac);
                    }
                    isConnected = true;
                    break;
                }
                default:
                    break;
            }
        }

        /**
         * The same server cancellation as the activity's cancel(), run from the handler with the
         * activity passed in. It first closes the prompt that led here, then keeps a progress
         * dialog up until the call returns.
         */
        private void update_cancel(SweetAlertDialog sDialog, final DetailInout_GooJprt_MTP2 theActivity, String iod_id){
            if (sDialog != null && sDialog.isShowing()) {
                sDialog.dismiss();
            }

            final SweetAlertDialog pDialog = new SweetAlertDialog(theActivity, SweetAlertDialog.PROGRESS_TYPE);
            pDialog.setTitleText("กำลังยกเลิก...");
            pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
            pDialog.setCancelable(false);
            pDialog.show();
            RetrofitManager retrofitManager = new RetrofitManager(theActivity);
            Retrofit retrofit = retrofitManager.getRetrofit();

            ApiInterface api = retrofit.create(ApiInterface.class);
            Call<String> call = api.update_cancel(iod_id);
            call.enqueue(new retrofit2.Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (null != pDialog && pDialog.isShowing()) {
                        pDialog.dismiss();
                    }
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response.body());
                                Log.d(TAG,""+jsonObject);
                                // Success 1 opens PhotoCancel with CLEAR_TOP, and 0 shows the
                                // server's "text" field through popup_error. Any other value shows
                                // nothing beyond the closed progress dialog.
                                if (jsonObject.get("success").equals(1)) {
                                    Intent intent = new Intent(theActivity, PhotoCancel.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    theActivity.startActivity(intent);
                                    theActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

                                } else if (jsonObject.get("success").equals(0)) {
                                    popup_error(theActivity, "" + jsonObject.get("text"));

                                }
                            } catch (JSONException err) {
                                // A body that is not valid JSON, or that has no "success" key,
                                // shows the exception text here.
                                SweetAlertDialog pDialog = new SweetAlertDialog(theActivity, SweetAlertDialog.ERROR_TYPE);
                                pDialog.setTitleText("ข้อผิดพลาด").
                                        setContentText( "" + err).
                                        setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                if (null != pDialog && pDialog.isShowing()) {
                                                    pDialog.dismiss();
                                                }
                                            }
                                        }).setCancelable(false);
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
                    // On a connection failure the error dialog appears first, then the progress
                    // dialog is closed.
                    new SweetAlertDialog(theActivity, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("ข้อผิดพลาด")
                            .setContentText( "ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                            .show();
                    if (null != pDialog && pDialog.isShowing()) {
                        pDialog.dismiss();
                    }
                }
            });
        }
    }
}
