/*
 * Shows a saved bill image and prints it on the device's receipt printer, then lets the operator
 * reprint, continue or cancel the transaction. onCreate loads the bill file named after the stored
 * id and queues a print through PictureHandler; onResume, the first time it finds the file, shows
 * the reprint dialog and then moves on to the next page after a short delay. PictureHandler,
 * show_print_again and printBitmap share mBitmap, printCount and count, so mBitmap must be set
 * before a PRINTER_BITMAP message is handled. cancel and cancel_print send the same cancel request
 * to the server and open PhotoCancel when it succeeds.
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
import android.os.Message;
import android.os.RemoteException;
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
import com.imin.printer.INeoPrinterCallback;
import com.imin.printer.PrinterHelper;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class Print_Imin extends AppCompatActivity {
    String TAG = Print_Imin.class.getSimpleName();
    String ROOT_SD, PATH_QUADETIX_CARPARK, iod_id, offline_iod_id, process, link;

    ImageView imageBill;

    private Bitmap mBitmap;
    PictureHandler pictureHandler;
    /**
     * Number of copies per print run; printCount is reset to this value once a run finishes.
     */
    public int count = 1;
    /**
     * Delay in seconds between copies of one run; 0 means the next message is due at once.
     */
    public int intervalTime = 0;

    /**
     * Message code that PictureHandler handles as one print step.
     */
    private static final int PRINTER_BITMAP = 100;
    private int mAlignment = 0;
    /**
     * Copies still to print in the run in progress; PictureHandler counts it down to 0.
     */
    public int printCount = 1;
    SharedPreferences prefs;
    String realPath = "";
    /**
     * Set the first time onResume finds and shows the bill, so later resumes neither reprint nor
     * navigate again.
     */
    private boolean billShown = false;

    // Prints the bill printCount times, intervalTime seconds apart, then resets the counter
    class PictureHandler extends Handler {

        public PictureHandler(Looper mainLooper) {
            super(mainLooper);
        }

        /**
         * With count 1 and intervalTime 0, the first message prints once and drops printCount to
         * 0, and the follow-up message finds 0 and restores printCount to 1, so each run ends
         * ready to print count copies again.
         */
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "handleMessage: " + msg.what + ", printCount= " + printCount);
            switch (msg.what) {
                case PRINTER_BITMAP:
                    if (printCount > 0) {
                        printBitmap();
                        printCount--;
                        // The multiplication is done in long so that a large intervalTime cannot
                        // overflow int before the delay reaches the handler.
                        pictureHandler.sendEmptyMessageDelayed(PRINTER_BITMAP, intervalTime * 1000L);
                    } else {
                        // Restoring printCount here ends the run, because no further message is
                        // sent from this branch.
                        printCount = count;
                    }
                    break;

            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print__imin);
        CRUD_txt crud_txt = new CRUD_txt(this);
        ROOT_SD = crud_txt.getRoot_sd();
        PATH_QUADETIX_CARPARK = crud_txt.getPath_Quadetix_carpark();

        Resolution resolution = new Resolution();
        resolution.getWidth();
        resolution.getHeight();

        // A layout type of 1 forces landscape and 0 forces portrait; any other value leaves the
        // orientation as it is.
        int type = resolution.get_layout(this);
        if (type == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        } else if (type == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Both ids default to an empty string when absent, which is what the offline check below
        // relies on.
        iod_id = prefs.getString("iod_id", "");
        offline_iod_id = prefs.getString("offline_iod_id", "");
        process = prefs.getString("process", "");

        imageBill = (ImageView) findViewById(R.id.image_bill);
        PrinterHelper.getInstance().initPrinterService(Print_Imin.this);

        File imgFile;
        // A non-empty offline_iod_id takes precedence over iod_id; with offline_iod_id empty and
        // iod_id "42" the bill is read from PATH_QUADETIX_CARPARK/bill/42.jpg.
        if (offline_iod_id.equals("")) {
            imgFile = new File(PATH_QUADETIX_CARPARK + "/bill/" + iod_id + ".jpg");

        } else {
            imgFile = new File(PATH_QUADETIX_CARPARK + "/bill/" + offline_iod_id + ".jpg");

        }

        // The printer service is initialised again with the application context, and any exception
        // is only logged so the activity still opens.
        try {
            PrinterHelper.getInstance().initPrinterService(getApplicationContext());
        } catch (Exception e) {
            Log.d(TAG, "" + e);
        }
        // The bitmap and PictureHandler are created only when the bill file exists;
        // show_print_again later depends on both.
        if (imgFile.exists() && imgFile.isFile()) {
            Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getPath());
            imageBill.setImageBitmap(myBitmap);

            // The bitmap is read back from the ImageView because setImageBitmap wraps it in a
            // BitmapDrawable, so printBitmap prints exactly the image on screen.
            mBitmap = ((BitmapDrawable) imageBill.getDrawable()).getBitmap();

            // The handler is bound to the looper of the thread running onCreate, so print steps
            // run on that thread.
            pictureHandler = new PictureHandler(Looper.myLooper());
            // Any pending print step is dropped first so only one run is queued; onResume does the
            // same, so the message queued here is replaced there and the first visit prints a
            // single run.
            pictureHandler.removeMessages(PRINTER_BITMAP);
            pictureHandler.sendEmptyMessage(PRINTER_BITMAP);

        }


    }

    @Override
    public void onResume() {
        // The folder path is read again on each resume, but the ids are the ones read in onCreate.
        CRUD_txt crud_txt = new CRUD_txt(this);
        ROOT_SD = crud_txt.getRoot_sd();
        PATH_QUADETIX_CARPARK = crud_txt.getPath_Quadetix_carpark();
        File imgFile;
        if (offline_iod_id.equals("")) {
            imgFile = new File(PATH_QUADETIX_CARPARK + "/bill/" + iod_id + ".jpg");

        } else {
            imgFile = new File(PATH_QUADETIX_CARPARK + "/bill/" + offline_iod_id + ".jpg");

        }

        // Only the first resume that finds the bill does the work below; once billShown is true,
        // neither branch runs.
        if (imgFile.exists() && imgFile.isFile() && !billShown) {
            billShown = true;
            Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getPath());
            imageBill.setImageBitmap(myBitmap);
            // Starts a new print run and shows the reprint dialog before the delayed page switch
            // below is posted.
            show_print_again();
            CRUD_txt db = new CRUD_txt(this);
            db.read_one_page();
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            final SharedPreferences.Editor edit = prefs.edit();
            prefs.getString("set_btn_print_header", "");
            // Half a second later the activity moves on by itself, whether or not the dialog has
            // been answered: to the page named in page_set_btn_print_header if it is one of the
            // four known names, otherwise along the process route in next().
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {

                    final String num_page = prefs.getString("page_set_btn_print_header", "");
                    // Each name in this test has a matching branch below, so intent is set
                    // whenever this block runs.
                    if (num_page.equals("SuccessPage") || num_page.equals("ShowCard") || num_page.equals("FormSlotNumberActivity") || num_page.equals("TypeCardActivity")) {
                        // Both header keys are removed with commit, which writes synchronously, so
                        // the next page sees them already cleared.
                        edit.remove("set_btn_print_header").commit();

                        Intent intent = null;
                        if (num_page.equals("SuccessPage")) {
                            intent = new Intent(Print_Imin.this, SuccessPage.class);
                        } else if (num_page.equals("ShowCard")) {
                            intent = new Intent(Print_Imin.this, ShowCard.class);
                        } else if (num_page.equals("FormSlotNumberActivity")) {
                            intent = new Intent(Print_Imin.this, FormSlotNumberActivity.class);
                        } else if (num_page.equals("TypeCardActivity")) {
                            intent = new Intent(Print_Imin.this, TypeCardActivity.class);
                        }
                        edit.remove("page_set_btn_print_header").commit();
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    } else {
                        // For an unknown or empty page name, a flag value of "1" is stored before
                        // continuing along the default route.
                        edit.putString("show_btn_print_header", "1").commit();
                        next();
                    }
                }
            }, 500);


        } else if (!billShown) {
            SweetAlertDialog pDialog = new SweetAlertDialog(Print_Imin.this, SweetAlertDialog.ERROR_TYPE);
            pDialog.setTitleText("ข้อผิดพลาด")
                    .setContentText("ไม่พบบิล\nโปรดยกเลิก\n")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            cancel();
                            sDialog.dismiss();
                        }
                    })
                    .setCancelable(false);
            pDialog.show();
        }
        // super.onResume is called only after the checks above.
        super.onResume();
    }

    /**
     * Shows a progress dialog, sends update_cancel for iod_id in the background, and reports the
     * result in dialogs built inline.
     */
    public void cancel() {

        // The progress dialog cannot be dismissed by the user, so every callback path below
        // dismisses it itself.
        final SweetAlertDialog pDialog = new SweetAlertDialog(Print_Imin.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("กำลังยกเลิก...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();

        RetrofitManager retrofitManager = new RetrofitManager(this);
        ApiInterface apiInterface = retrofitManager.getRetrofit().create(ApiInterface.class);

        retrofit2.Call<String> call = apiInterface.update_cancel(iod_id);

        call.enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(retrofit2.Call<String> call, Response<String> response) {
                pDialog.dismiss();
                // On a non-2xx status the progress dialog is closed and the server error is
                // shown.
                if (!response.isSuccessful()) {
                    popup_error(Print_Imin.this, "เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code());
                    return;
                }
                if (response.body() != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body());
                        // org.json parses a numeric success value as an Integer, so only a JSON
                        // number 1 or 0 matches these tests; any other value closes the progress
                        // dialog and shows nothing more.
                        if (jsonObject.get("success").equals(1)) {
                            Intent intent = new Intent(Print_Imin.this, PhotoCancel.class);
                            // FLAG_ACTIVITY_CLEAR_TOP brings back an existing PhotoCancel and
                            // closes the activities above it in the task instead of stacking a
                            // second copy.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        } else if (jsonObject.get("success").equals(0)) {
                            SweetAlertDialog pDialog = new SweetAlertDialog(Print_Imin.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("ข้อผิดพลาด")
                                    .setContentText("" + jsonObject.get("text"))
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            sDialog.dismiss();
                                        }
                                    })
                                    .setCancelable(false);
                            pDialog.show();
                        }
                    } catch (JSONException e) {
                        SweetAlertDialog pDialog = new SweetAlertDialog(Print_Imin.this, SweetAlertDialog.ERROR_TYPE);
                        pDialog.setTitleText("ข้อผิดพลาด")
                                .setContentText("" + e)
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
                    SweetAlertDialog pDialog = new SweetAlertDialog(Print_Imin.this, SweetAlertDialog.ERROR_TYPE);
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
            }

            @Override
            public void onFailure(retrofit2.Call<String> call, Throwable t) {
                // On a network failure the error dialog is shown first and the progress dialog is
                // closed afterwards.
                new SweetAlertDialog(Print_Imin.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .show();
                pDialog.dismiss();
            }
        });
    }

    /**
     * Restarts a print run and asks whether to reprint; mBitmap is refreshed from the ImageView,
     * so onResume must have set the bill image and onCreate must have created pictureHandler
     * before this is called.
     */
    public void show_print_again() {
        mBitmap = ((BitmapDrawable) imageBill.getDrawable()).getBitmap();
        // Removing pending steps first keeps a new request from interleaving with a run already in
        // progress.
        pictureHandler.removeMessages(PRINTER_BITMAP);
        pictureHandler.sendEmptyMessage(PRINTER_BITMAP);

        // The button is built in code and placed in the dialog as its custom view; its click
        // listener is attached after the dialog exists so it can close that dialog.
        final Button btn_print = new Button(this);
        btn_print.setText("พิมพ์ใหม่");
        btn_print.setTextSize(22);

        btn_print.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
        btn_print.setBackgroundColor(ContextCompat.getColor(this, R.color.colorOrange));
        SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE)
                .setTitleText("ต้องการพิมพ์ใหม่หรือไม่?")
                .setCancelText("ยกเลิก")
                .setConfirmText("เสร็จ")
                .setCustomView(btn_print)
                .showCancelButton(true)
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismiss();
                        final SweetAlertDialog pDialog = new SweetAlertDialog(Print_Imin.this, SweetAlertDialog.NORMAL_TYPE)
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
                                        show_print_again();
                                    }
                                });
                        pDialog.setCanceledOnTouchOutside(false);
                        pDialog.setCancelable(false);
                        pDialog.show();
                    }
                })
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismiss();
                        next();
                    }
                });
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.setCancelable(false);
        pDialog.show();
        // Pressing the custom button closes this dialog and calls show_print_again again, which
        // prints a new run and opens a new dialog.
        btn_print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pDialog.dismiss();
                show_print_again();
            }
        });

    }

    /**
     * Picks the next page from the process value read in onCreate: "2" goes to
     * FormSlotNumberActivity, "3" to "5" go to TypeCardActivity, and all other values, including
     * "6" to "9" and an empty string, go to SuccessPage. This activity is not finished, so it
     * stays in the back stack.
     */
    public void next() {
        Intent intent;

        if (process.equals("2")) {
            intent = new Intent(Print_Imin.this, FormSlotNumberActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } else if (process.equals("3")) {
            intent = new Intent(Print_Imin.this, TypeCardActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } else if (process.equals("4")) {
            intent = new Intent(Print_Imin.this, TypeCardActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } else if (process.equals("5")) {
            intent = new Intent(Print_Imin.this, TypeCardActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } else if (process.equals("6") || process.equals("7") || process.equals("8") || process.equals("9")) {
            intent = new Intent(Print_Imin.this, SuccessPage.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } else {
            intent = new Intent(Print_Imin.this, SuccessPage.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

        }


    }

    /**
     * Sends the same update_cancel request as cancel, but logs the parsed reply and reports every
     * error through popup_error.
     */
    public void cancel_print() {

        final SweetAlertDialog pDialog = new SweetAlertDialog(Print_Imin.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("กำลังยกเลิก...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();

        RetrofitManager retrofitManager = new RetrofitManager(this);
        ApiInterface apiInterface = retrofitManager.getRetrofit().create(ApiInterface.class);

        retrofit2.Call<String> call = apiInterface.update_cancel(iod_id);

        call.enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(retrofit2.Call<String> call, Response<String> response) {
                pDialog.dismiss();
                if (!response.isSuccessful()) {
                    popup_error(Print_Imin.this, "เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code());
                    return;
                }
                if (response.body() != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body());
                        Log.d(TAG, "" + jsonObject);
                        // As in cancel, success must be a JSON number; a value other than 1 or 0
                        // closes the progress dialog without any further message.
                        if (jsonObject.get("success").equals(1)) {
                            Intent intent = new Intent(Print_Imin.this, PhotoCancel.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        } else if (jsonObject.get("success").equals(0)) {
                            popup_error(Print_Imin.this, "" + jsonObject.get("text"));
                        }
                    } catch (JSONException e) {
                        // Parse errors and missing keys are reported with the exception text as
                        // the dialog content.
                        popup_error(Print_Imin.this, "" + e);
                    }

                } else {
                    popup_error(Print_Imin.this, "Returned empty response");
                }
            }

            @Override
            public void onFailure(retrofit2.Call<String> call, Throwable t) {
                new SweetAlertDialog(Print_Imin.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .show();
                pDialog.dismiss();
            }
        });
    }

    /**
     * Shows a non-cancelable error dialog with a fixed title and the given content, closed only by
     * its confirm button; being static, it takes the activity it is shown on as a parameter.
     */
    private static void popup_error(final Print_Imin myActivity, String content) {
        final SweetAlertDialog pDialog = new SweetAlertDialog(myActivity, SweetAlertDialog.ERROR_TYPE);
        pDialog.setTitleText("ข้อผิดพลาด").setContentText(content)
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
     * Sends mBitmap to the printer with alignment mAlignment, which this class leaves at 0; the
     * callbacks only log, so a failed print does not stop the run.
     */
    public void printBitmap() {
        PrinterHelper.getInstance().printBitmapWithAlign(mBitmap, mAlignment, new INeoPrinterCallback() {
            @Override
            public void onPrintResult(int code, String msg) throws RemoteException {

            }

            @Override
            public void onReturnString(String result) throws RemoteException {
                Log.d(TAG, "  onReturnString ====>    " + result);
            }

            @Override
            public void onRaiseException(int code, String msg) throws RemoteException {

            }

            @Override
            public void onRunResult(boolean isSuccess) throws RemoteException {
                Log.d(TAG, " printBitmapWithAlign    onRunResult ====>    " + isSuccess);
            }
        });
        // Paper feed and partial cut are requested right after the print request, without waiting
        // for any of the callbacks above.
        PrinterHelper.getInstance().printAndFeedPaper(100);
        PrinterHelper.getInstance().partialCut();
    }
}
