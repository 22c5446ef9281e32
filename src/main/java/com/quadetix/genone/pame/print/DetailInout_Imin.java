/*
 * Shows the bill image stored as <carpark path>/bill/<iod_id>.jpg and prints it on the iMin
 * printer through PrinterHelper, with iod_id read from the default preferences. Printing goes only
 * through messages: onCreate and show_print_again post PRINTER_BITMAP, and PictureHandler prints
 * one copy per message. It counts printCount down and reposts after intervalTime seconds until the
 * run ends. The first onResume that finds the bill opens a reprint dialog whose buttons start a
 * new run, ask before cancelling, or return to DetailInoutActivity and finish this screen. The
 * dialogs, the handler and printBitmap share bitmap, printCount and pictureHandler.
 */
package com.quadetix.genone.pame.print;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

import com.quadetix.genone.pame.CRUD_txt;
import com.quadetix.genone.pame.DetailInoutActivity;
import com.quadetix.genone.pame.R;
import com.quadetix.genone.pame.Resolution;
import com.imin.printer.INeoPrinterCallback;
import com.imin.printer.PrinterHelper;

import java.io.File;

public class DetailInout_Imin extends AppCompatActivity {

    SharedPreferences prefs;
    String TAG = "Print_Sunmi";
    String ROOT_SD,PATH_QUADETIX_CARPARK;
    String iod_id,process,link;
    ImageView imageBill;
    PictureHandler pictureHandler;
    private Bitmap bitmap;
    /**
     * The message code that PictureHandler acts on; any other message is only logged.
     */
    private static final int PRINTER_BITMAP = 100;//打印图片
    /**
     * Copies per print run; printCount is refilled from this value when a run finishes.
     */
    public int count = 1;       //打印份数
    /**
     * Delay in seconds between the copies of one run; with 0 the next message is posted with no
     * delay.
     */
    public int intervalTime = 0;//打印间隔时间

    /**
     * Alignment passed to printBitmapWithAlign for every copy.
     */
    private int mAlignment = 0; //默认为左边

    /**
     * Copies still to print in the current run; it starts at 1, and only the message that finds it
     * at zero sets it back to count.
     */
    public int printCount = 1;//打印份数

    String realPath = "";

    /**
     * The reprint dialog shown most recently; show_print_again dismisses it before opening a new
     * one, so reprint presses replace the dialog instead of stacking copies.
     */
    private SweetAlertDialog printAgainDialog;
    /**
     * Set by the first onResume that finds the bill, so later resumes neither print again nor
     * reopen the dialog; while the bill is missing it stays false, and each resume shows the error
     * dialog again.
     */
    private boolean billShown = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_inout_imin);

        CRUD_txt crud_txt = new CRUD_txt(this);
        ROOT_SD = crud_txt.getRoot_sd();
        PATH_QUADETIX_CARPARK = crud_txt.getPath_Quadetix_carpark();

        final Resolution resolution = new Resolution();

        int mode;

        resolution.getWidth();
        resolution.getHeight();
        // get_layout chooses the orientation: 1 locks landscape, 0 locks portrait, and any other
        // value leaves the orientation as the system sets it.
        mode = resolution.get_layout(this);
        if(mode  == 1)	//resolution คือ แนวนอน
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            //portLand 1 คือ แนวนอน portLand 0 คือ แนวตั้ง
        }
        else if(mode == 0)
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }


        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // iod_id names the bill file; it is read only here, so onResume reuses this value.
        iod_id = prefs.getString("iod_id", "");
        process = prefs.getString("process", "");

        imageBill = (ImageView) findViewById(R.id.image_bill);

        // The printer service is set up before any PRINTER_BITMAP message can reach printBitmap.
        // It is bound to the application, as in HomeActivity, so this screen leaks no connection
        // and leaves the shared service bound for the next print screen.
        PrinterHelper.getInstance().initPrinterService(getApplicationContext());//初始化打印机服务

        // For iod_id 42 the path is <PATH_QUADETIX_CARPARK>/bill/42.jpg; onResume builds the same
        // path.
        String path_bill = PATH_QUADETIX_CARPARK + "/bill/"+iod_id+".jpg";

        File file = new File(path_bill);
        boolean exist = file.exists();
        // pictureHandler is created only inside this branch, and show_print_again, reached from
        // onResume, depends on it.
        if(exist) {
            imageBill.setImageBitmap(BitmapFactory.decodeFile(path_bill));


            // The bitmap is read back from the ImageView, so the printer gets exactly the decoded
            // image on screen.
            bitmap = ((BitmapDrawable)imageBill.getDrawable()).getBitmap();


            // Bound to the current thread's looper, here the main one, so printing and its delays
            // run on the UI thread between dialog events.
            pictureHandler = new PictureHandler(Looper.myLooper());

            // Clearing first leaves a single pending print message.
            pictureHandler.removeMessages(PRINTER_BITMAP);
            pictureHandler.sendEmptyMessage(PRINTER_BITMAP);

        }
    }


    /**
     * Runs on every return to the foreground. The first time, it reloads the bill, starts a new
     * print run and shows the reprint dialog. Later returns leave the open dialog as it is.
     */
    @Override
    public void onResume() {
        // The storage paths are read again on every resume, but iod_id keeps the value it got in
        // onCreate.
        CRUD_txt crud_txt = new CRUD_txt(this);
        ROOT_SD = crud_txt.getRoot_sd();
        PATH_QUADETIX_CARPARK = crud_txt.getPath_Quadetix_carpark();
        String path_bill = PATH_QUADETIX_CARPARK + "/bill/"+iod_id+".jpg";
        File file = new File(path_bill);
        boolean exist = file.exists();
        if(exist && !billShown){
            billShown = true;
            imageBill.setImageBitmap(BitmapFactory.decodeFile(path_bill));
            // Queues a new print run and opens the reprint dialog.
            show_print_again();
        }
        else if (!billShown){

            // A non-cancelable error whose only button leaves through cancel().
            SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(DetailInout_Imin.this, SweetAlertDialog.ERROR_TYPE);
            sweetAlertDialog.setTitleText("ข้อผิดพลาด")
                    .setContentText("ไม่พบบิล\nโปรดยกเลิก\n")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {


                            cancel();

                            sweetAlertDialog.dismiss();
                        }
                    })
                    .setCancelable(false);
            sweetAlertDialog.show();
        }

        super.onResume();
    }

    /**
     * Returns to DetailInoutActivity and closes this screen; the confirm buttons in
     * show_print_again repeat these steps inline.
     */
    public void cancel() {

        Intent i = new Intent(this, DetailInoutActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // setFlags overwrites the flag added on the line above, so the intent carries NEW_TASK and
        // CLEAR_TOP; CLEAR_TOP brings an existing DetailInoutActivity to the top and removes the
        // activities above it.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        // finish takes this screen off the back stack, so Back does not return to the printed
        // bill.
        finish();

    }

    /**
     * Starts a print run of the displayed bill and replaces any open reprint dialog with a new
     * one.
     */
    public void show_print_again(){

        // Refreshes bitmap from the ImageView before the handler's printBitmap reads it.
        bitmap = ((BitmapDrawable)imageBill.getDrawable()).getBitmap();

        // Queued PRINTER_BITMAP messages are dropped first, so a run still waiting to start is
        // replaced rather than doubled; copies that have already printed stay printed.
        pictureHandler.removeMessages(PRINTER_BITMAP);
        pictureHandler.sendEmptyMessage(PRINTER_BITMAP);


        // A custom view inside the dialog that starts another print run.
        Button button = new Button(DetailInout_Imin.this);
        button.setText("พิมพ์ใหม่");
        button.setTextSize(22);
        button.setTextColor( ContextCompat.getColor(DetailInout_Imin.this, R.color.colorWhite));
        button.setBackgroundColor( ContextCompat.getColor(DetailInout_Imin.this, R.color.colorOrange));

        if (printAgainDialog != null && printAgainDialog.isShowing()) {
            printAgainDialog.dismiss();
        }

        // The cancel button only asks for confirmation; the confirm button returns to
        // DetailInoutActivity.
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(DetailInout_Imin.this, SweetAlertDialog.NORMAL_TYPE)
                .setTitleText("ต้องการพิมพ์ใหม่หรือไม่?")
                .setCancelText("ยกเลิก")
                .setConfirmText("เสร็จ")
                .setCustomView(button)
                .showCancelButton(true)
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();

                        // The confirmation step: its cancel button leaves for DetailInoutActivity,
                        // and its confirm button prints again and reopens the reprint dialog.
                        SweetAlertDialog cancelDialog = new SweetAlertDialog(DetailInout_Imin.this, SweetAlertDialog.NORMAL_TYPE)
                                .setTitleText("ยกเลิกการพิมพ์ ใช่ไหม?")
                                .setCancelText("ยกเลิก")
                                .setConfirmText("พิมพ์ใหม่")
                                .showCancelButton(true)
                                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {

                                        sweetAlertDialog.dismiss();
                                        Intent i = new Intent(DetailInout_Imin.this , DetailInoutActivity.class);
                                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(i);
                                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                        finish();

                                    }
                                })
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.dismiss();
                                        // The reprint dialog was dismissed above, so this call
                                        // opens a fresh one and queues a new run.
                                        show_print_again();

                                    }
                                });
                        cancelDialog.setCanceledOnTouchOutside(false);
                        cancelDialog.setCancelable(false);
                        cancelDialog.show();
                    }
                })
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {

                        sweetAlertDialog.dismiss();
                        Intent i = new Intent(DetailInout_Imin.this , DetailInoutActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        finish();

                    }
                });
        // Neither Back nor a touch outside closes the dialog, so its buttons are the only way out.
        sweetAlertDialog.setCanceledOnTouchOutside(false);
        sweetAlertDialog.setCancelable(false);
        sweetAlertDialog.show();
        // Kept so that the next show_print_again call can dismiss this dialog.
        printAgainDialog = sweetAlertDialog;

        // The listener is attached after show; a press calls show_print_again, which closes this
        // dialog through printAgainDialog.
        button.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v)

            {

                show_print_again();

            }

        });

    }


    /**
     * Shows a non-cancelable error dialog with the given text on the given screen; its button only
     * dismisses it.
     */
    public static void popup_error(DetailInout_Imin detailInout_imin, String text_       ){

        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(detailInout_imin, SweetAlertDialog.ERROR_TYPE);
        sweetAlertDialog.setTitleText("ข้อผิดพลาด")
                .setContentText(text_)
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {

                        sweetAlertDialog.dismiss();
                    }
                })
                .setCancelable(false);
        sweetAlertDialog.show();
    }


    /**
     * Carries out one print run as a chain of PRINTER_BITMAP messages. With printCount and count
     * both 2 and intervalTime 3, the first message prints and leaves 1. The message 3 s later
     * prints and leaves 0. The message at 6 s prints nothing and sets printCount back to 2.
     */
    class PictureHandler extends Handler {

        public PictureHandler(Looper myLooper) {
            super(myLooper);
        }

        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "handleMessage: " + msg.what + ", printCount= " + printCount);
            switch (msg.what) {
                case PRINTER_BITMAP:

                    // Each message prints one copy and posts the next; the message that finds no
                    // copies left ends the chain.
                    if(printCount > 0){
                        printBitmap();
                        printCount--;
                        // The 1000L makes the product a long, so the seconds convert to
                        // milliseconds without int overflow.
                        pictureHandler.sendEmptyMessageDelayed(PRINTER_BITMAP, intervalTime * 1000L);
                    }
                    else{
                        // A finished run restores printCount, so the next run again prints count
                        // copies.
                        printCount = count;
                    }


                    break;
            }

        }
    };

    /**
     * Sends one copy: the bitmap with mAlignment, then a paper feed and a partial cut. The
     * callback at most logs, so a print result does not stop the run or change printCount.
     */
    public void printBitmap() {

        PrinterHelper.getInstance().printBitmapWithAlign(bitmap, mAlignment, new INeoPrinterCallback() {
            @Override
            public void onPrintResult(int i, String s) throws RemoteException {

            }

            @Override
            public void onRaiseException(int i, String s) throws RemoteException {

            }

            @Override
            public void onReturnString(String s) throws RemoteException {
                Log.d(TAG, "  onReturnString ====>    " + s);
            }

            @Override
            public void onRunResult(boolean b) throws RemoteException {
                Log.d(TAG, " printBitmapWithAlign    onRunResult ====>    " + b);
            }

        });


        // The feed and cut follow every image, so each copy ends with its own feed and cut.
        PrinterHelper.getInstance().printAndFeedPaper(100);
        PrinterHelper.getInstance().partialCut();
    }
}
