/*
 * Shows the bill image stored as <carpark path>/bill/<iod_id>.jpg and prints it through
 * SunmiPrintHelper, with iod_id read from the default preferences. onCreate only sets up the
 * printer and displays the image. Printing starts in the first onResume that finds the bill, which
 * calls show_print_again. Each call prints one copy at once and opens a new reprint dialog whose
 * buttons print again, ask before cancelling, or return to DetailInoutActivity and finish this
 * screen. When the bill is missing, an error dialog offers only the way back.
 */
package com.quadetix.genone.pame.print;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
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
import com.quadetix.genone.pame.lib.sunmiprinter.utils.SunmiPrintHelper;

import java.io.File;

public class DetailInout_Sunmi extends AppCompatActivity {

    SharedPreferences prefs;
    String TAG = "Print_Sunmi";
    String ROOT_SD,PATH_QUADETIX_CARPARK;
    String realPath = "";
    String iod_id,process,link;
    ImageView imageBill;
    /**
     * Set by the first onResume that finds the bill, so later resumes do not print again; while
     * the bill is missing it stays false, and each resume shows the error dialog.
     */
    private boolean billShown = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print__sunmi);

        CRUD_txt crud_txt = new CRUD_txt(this);
        ROOT_SD = crud_txt.getRoot_sd();
        PATH_QUADETIX_CARPARK = crud_txt.getPath_Quadetix_carpark();

        final Resolution resolution = new Resolution();

        int mode;

        resolution.getWidth();
        resolution.getHeight();
        // get_layout chooses the orientation: 1 locks landscape, 0 locks portrait, and any other
        // value leaves the orientation unchanged.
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

        // The printer is set up before onResume, the first place that prints.
        SunmiPrintHelper.getInstance().initPrinter();

        // For iod_id 42 the path is <PATH_QUADETIX_CARPARK>/bill/42.jpg, the same path that
        // onResume checks.
        String path_bill = PATH_QUADETIX_CARPARK + "/bill/"+iod_id+".jpg";

        File file = new File(path_bill);
        boolean exist = file.exists();
        // The bill is shown only when the file exists. Otherwise onResume shows the error dialog.
        // onResume, which always follows, prints it.
        if(exist) {
            imageBill.setImageBitmap(BitmapFactory.decodeFile(path_bill));
        }
    }


    /**
     * Runs after onCreate and on every return to the foreground. When the bill exists, the first
     * run prints through show_print_again and shows the reprint dialog. Later runs leave the open
     * dialog as it is.
     */
    @Override
    public void onResume() {
        // The paths are read again on each resume; iod_id keeps its value from onCreate.
        CRUD_txt crud_txt = new CRUD_txt(this);
        ROOT_SD = crud_txt.getRoot_sd();
        PATH_QUADETIX_CARPARK = crud_txt.getPath_Quadetix_carpark();
        String path_bill = PATH_QUADETIX_CARPARK + "/bill/"+iod_id+".jpg";
        File file = new File(path_bill);
        boolean exist = file.exists();
        if(exist && !billShown){
            billShown = true;
            imageBill.setImageBitmap(BitmapFactory.decodeFile(path_bill));
            show_print_again();
        }
        else if (!billShown){

            // A non-cancelable error whose only button leaves through cancel().
            SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(DetailInout_Sunmi.this, SweetAlertDialog.ERROR_TYPE);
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
     * Returns to DetailInoutActivity and closes this screen; setFlags below replaces the added
     * flag, leaving NEW_TASK and CLEAR_TOP.
     */
    public void cancel() {

        Intent i = new Intent(this, DetailInoutActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        finish();

    }

    /**
     * Prints immediately and then opens a new reprint dialog. A call from the button closes the
     * current dialog first.
     */
    private void show_print_again(){

        // Reads the bitmap the ImageView shows; onResume sets it just before the first call.
        Bitmap mBitmap = ((BitmapDrawable)imageBill.getDrawable()).getBitmap();
        // Printing is a direct call here, so each show_print_again call prints exactly one copy
        // before its dialog appears.
        SunmiPrintHelper.getInstance().printBitmap(mBitmap, 0);

        // The reprint button, placed inside the dialog as its custom view.
        Button button = new Button(DetailInout_Sunmi.this);
        button.setText("พิมพ์ใหม่");
        button.setTextSize(22);
        button.setTextColor( ContextCompat.getColor(DetailInout_Sunmi.this, R.color.colorWhite));
        button.setBackgroundColor( ContextCompat.getColor(DetailInout_Sunmi.this, R.color.colorOrange));

        // Cancel opens a confirmation dialog; confirm returns to DetailInoutActivity and finishes
        // this screen.
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(DetailInout_Sunmi.this, SweetAlertDialog.NORMAL_TYPE)
                .setTitleText("ต้องการพิมพ์ใหม่หรือไม่?")
                .setCancelText("ยกเลิก")
                .setConfirmText("เสร็จ")
                .setCustomView(button)
                .showCancelButton(true)
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();

                        // The confirmation step: cancel leaves for DetailInoutActivity, and
                        // confirm prints one more copy and reopens the reprint dialog.
                        SweetAlertDialog cancelDialog = new SweetAlertDialog(DetailInout_Sunmi.this, SweetAlertDialog.NORMAL_TYPE)
                                .setTitleText("ยกเลิกการพิมพ์ ใช่ไหม?")
                                .setCancelText("ยกเลิก")
                                .setConfirmText("พิมพ์ใหม่")
                                .showCancelButton(true)
                                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {

                                        sweetAlertDialog.dismiss();
                                        Intent i = new Intent(DetailInout_Sunmi.this , DetailInoutActivity.class);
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
                        Intent i = new Intent(DetailInout_Sunmi.this , DetailInoutActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        finish();

                    }
                });
        // Only the dialog's buttons can close it; Back and a touch outside do not.
        sweetAlertDialog.setCanceledOnTouchOutside(false);
        sweetAlertDialog.setCancelable(false);
        sweetAlertDialog.show();

        // The listener captures this dialog, so a press closes it before show_print_again prints
        // and opens the next one.
        button.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v)

            {

                sweetAlertDialog.dismiss();
                show_print_again();

            }

        });

    }


    /**
     * Shows a non-cancelable error dialog with the given text on the given screen; its button only
     * dismisses it.
     */
    public static void popup_error(DetailInout_Sunmi detailInout_sunmi, String text_       ){

        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(detailInout_sunmi, SweetAlertDialog.ERROR_TYPE);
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
}
