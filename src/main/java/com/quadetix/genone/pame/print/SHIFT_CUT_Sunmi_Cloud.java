/*
 * Prints a saved shift-cut bill image on a Bluetooth printer through the Sunmi external printer
 * API, then reports the print to the server and returns home. onResume starts show_print_again,
 * which loads bill.jpg into imageBill, sets the first BLE device found as the printer and connects
 * to it. The connect callback prints the bitmap and then offers two choices: reprint, or confirm.
 * Each reprint or retry path disconnects first and then calls show_print_again again, so every
 * attempt starts with a new scan and a new connection. Confirming runs update_print_add, which
 * posts cpsc_id and sum from the default SharedPreferences and clears them only when the server
 * reports success.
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
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.quadetix.genone.pame.ApiInterface;
import com.quadetix.genone.pame.CRUD_txt;
import com.quadetix.genone.pame.HomeActivity;
import com.quadetix.genone.pame.R;
import com.quadetix.genone.pame.Resolution;
import com.quadetix.genone.pame.RetrofitManager;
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

public class SHIFT_CUT_Sunmi_Cloud extends AppCompatActivity {
    String ROOT_SD;
    String PATH_QUADETIX_CARPARK;
    String realPath = "";
    ImageView imageBill;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    String link;
    String TAG = "CARPARK_Print_Sunmi";
    /**
     * Starts true so the first onResume prints. It is cleared before each run so that later
     * resumes do not print again. It is set again only when no device is found, so the return from
     * the Bluetooth settings screen retries.
     */
    boolean printPending = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_c_a_r_p_a_r_k__print__sunmi);

        CRUD_txt crudTxt = new CRUD_txt(this);

        ROOT_SD = crudTxt.getRoot_sd();
        PATH_QUADETIX_CARPARK = crudTxt.getPath_Quadetix_carpark();

        Resolution r = new Resolution();
        r.getWidth();
        r.getHeight();
        // A get_layout result of 1 forces landscape and 0 forces portrait. Any other value leaves
        // the orientation to the system.
        int layout = r.get_layout(this);
        //0 portrait   //1 landscape
        if (layout == 1) {
            //LANDSCAPE
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        } else if (layout == 0) {
            //PORTRAIT
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        }
        // The same prefs and editor are used later by update_print_add, which reads the shift keys
        // and removes them through this editor.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();

        // imageBill is both the on-screen preview and the source of the bitmap sent to the
        // printer.
        imageBill = (ImageView)findViewById(R.id.image_bill);

    }

    private void cancel() {
        Intent redirect = new Intent(this, HomeActivity.class);
        redirect.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // With NEW_TASK and CLEAR_TASK set, HomeActivity becomes the root of a new task, and
        // finish() then closes this screen.
        redirect.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(redirect);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        finish();
    }

    @Override
    protected void onResume() {
        // The paths are read again on every resume, not only in onCreate.
        CRUD_txt crudTxt = new CRUD_txt(this);
        ROOT_SD = crudTxt.getRoot_sd();
        PATH_QUADETIX_CARPARK = crudTxt.getPath_Quadetix_carpark();

        // The print flow runs on first launch and again after coming back from the Bluetooth
        // settings screen, which re-arms it before that screen is opened.
        if (printPending) {
            printPending = false;
            show_print_again();
        }

        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // disconnect printer
        try {
            // Releases the printer connection when the screen is destroyed. A PrinterException is
            // rethrown as an unchecked exception here, whereas the retry handlers only log it.
            SunmiPrinterApi.getInstance().disconnectPrinter(this);
        } catch (PrinterException e) {
            throw new RuntimeException(e);
        }

        super.onDestroy();
    }

    private void show_print_again() {
        CRUD_txt crud_txt = new CRUD_txt(this);
        // The bill always has the fixed name bill.jpg inside the shift-cut folder. If the file is
        // missing, the error branch at the end of this method runs instead of printing.
        String path_bill = crud_txt.getPath_Quadetix_shift_cut() + "/bill.jpg";
        File file_bill = new File(path_bill);
        if (file_bill.exists()) {

            imageBill.setImageBitmap(BitmapFactory.decodeFile(path_bill));
            // The bitmap is read back from the ImageView's drawable. ImageView.setImageBitmap
            // wraps the bitmap in a BitmapDrawable, which is what makes this cast hold.
            BitmapDrawable drawable = (BitmapDrawable) imageBill.getDrawable();
            final Bitmap mBitmap = drawable.getBitmap();

            // Find printer
            List<String> macList = SunmiPrinterApi.getInstance().findBleDevice(this);
            // Only the first address is used: with two printers in range, the one at index 0 is
            // chosen.
            if (macList.size() > 0) {
                Log.d(TAG, macList.get(0));
                try {
                    // A failure here is only logged, and the connection attempt below still goes
                    // ahead.
                    SunmiPrinterApi.getInstance().setPrinter(SunmiPrinter.SunmiBlueToothPrinter, macList.get(0));
                } catch (PrinterException e1) {
                    Log.d(TAG, "e1 = " + e1);
                    e1.printStackTrace();
                }
                // connect printer
                try {
                    // Connecting is asynchronous, and the result arrives through the callbacks
                    // below. A PrinterException thrown by the call itself goes to the e2 handler.
                    SunmiPrinterApi.getInstance().connectPrinter(this, new com.sunmi.externalprinterlibrary.api.ConnectCallback() {
                        @Override
                        public void onFound() {
                            Log.d(TAG, "onFound");
                        }

                        @Override
                        public void onUnfound() {
                            Log.d(TAG, "onUnfound");

                            // The dialog cannot be cancelled, so its single button is the only way
                            // forward. That button disconnects and restarts the whole flow,
                            // including a new BLE scan.
                            SweetAlertDialog sweetAlertDialog2 = new SweetAlertDialog(SHIFT_CUT_Sunmi_Cloud.this, SweetAlertDialog.NORMAL_TYPE)
                                    .setTitleText("กรุณาตรวจสอบเครื่องพิมพ์?")
                                    .setConfirmText("พิมพ์ใหม่")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            sDialog.dismiss();
                                            // disconnect printer
                                            try {
                                                SunmiPrinterApi.getInstance().disconnectPrinter(SHIFT_CUT_Sunmi_Cloud.this);
                                            } catch (PrinterException e) {
                                                Log.d(TAG, "e = " + e);
                                            }

                                            show_print_again();
                                        }
                                    });
                            sweetAlertDialog2.setCanceledOnTouchOutside(false);
                            sweetAlertDialog2.setCancelable(false);
                            sweetAlertDialog2.show();

                        }

                        @Override
                        public void onConnect() {
                            Log.d(TAG, "onConnect");
                            try {
                                // Initialize printer, clear cache
                                SunmiPrinterApi.getInstance().printerInit();
                                // print image
                                SunmiPrinterApi.getInstance().printBitmap(mBitmap, 0);

                                // set custom view
                                Button button = new Button(SHIFT_CUT_Sunmi_Cloud.this);
                                // The button inside the custom view is the reprint path. The
                                // dialog's confirm button is the acceptance path that leads to the
                                // server update.
                                button.setText("พิมพ์ใหม่");
                                button.setTextSize(22);
                                button.setTextColor(ContextCompat.getColor(SHIFT_CUT_Sunmi_Cloud.this, R.color.colorWhite));
                                button.setBackgroundColor(ContextCompat.getColor(SHIFT_CUT_Sunmi_Cloud.this, R.color.colorOrange));
                                LinearLayout layout = new LinearLayout(SHIFT_CUT_Sunmi_Cloud.this);
                                layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                layout.setOrientation(LinearLayout.VERTICAL);
                                layout.addView(button);

                                SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(SHIFT_CUT_Sunmi_Cloud.this, SweetAlertDialog.NORMAL_TYPE)
                                        .setTitleText("ต้องการพิมพ์ใหม่หรือไม่?")
                                        .setConfirmText("ยืนยัน")
                                        .setCustomView(layout)
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                sDialog.dismiss();
                                                // Accepting the print goes through next() to
                                                // update_print_add. This path does not disconnect
                                                // the printer.
                                                next();
                                            }
                                        });
                                sweetAlertDialog.setCanceledOnTouchOutside(false);
                                sweetAlertDialog.setCancelable(false);
                                sweetAlertDialog.show();

                                // The listener is attached after the dialog is built because it
                                // has to reference sweetAlertDialog in order to dismiss it.
                                button.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // A reprint dismisses the dialog, drops the connection and
                                        // runs the full flow again, so the same bill.jpg is
                                        // printed again.
                                        sweetAlertDialog.dismiss();
                                        // disconnect printer
                                        try {
                                            SunmiPrinterApi.getInstance().disconnectPrinter(SHIFT_CUT_Sunmi_Cloud.this);
                                        } catch (PrinterException e) {
                                            Log.d(TAG, "e = " + e);
                                        }

                                        show_print_again();
                                    }
                                });
                            } catch (Exception e1) {
                                // Any failure during init, print or dialog setup is logged and a
                                // retry dialog is shown.
                                Log.d(TAG, "e1 " + e1);
                                show_print_error();
                            }
                        }

                        @Override
                        public void onDisconnect() {
                            Log.d(TAG, "onDisconnect");
                        }
                    });
                } catch (PrinterException e2) {
                    Log.d(TAG, "e2 = " + e2);
                    e2.printStackTrace();
                    // This covers a synchronous failure from connectPrinter. It offers the same
                    // disconnect-and-retry path as a failure inside onConnect.
                    show_print_error();
                }

            } else {
                // The flag is set before the settings screen opens, so the onResume that follows
                // the user's return triggers a new scan and print.
                printPending = true;
                Intent redirect = new Intent(this, TEST_Print_Sunmi_Cloud_POPUP_BT_SETTING.class);
                startActivity(redirect);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                Log.d(TAG, "macList.size() = " + macList.size());
            }

        } else {
            // With no bill file, the only exit is back to the home screen, and nothing is printed
            // or sent to the server.
            final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
            pDialog.setTitleText("ข้อผิดพลาด")
                    .setContentText("ไม่พบบิล\nโปรดกลับหลัก\n")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            CRUD_txt crud_txt = new CRUD_txt(SHIFT_CUT_Sunmi_Cloud.this);
                            crud_txt.BACK_TO_HOME();
                            pDialog.dismiss();
                        }
                    }).
                    setCancelable(false);
            pDialog.show();
        }
    }

    /**
     * This is the single step taken after the user confirms the print: it hands off to the server
     * update.
     */
    private void next() {
        update_print_add();
    }

    /**
     * This is shared by the connectPrinter failure and any exception in onConnect. Its only button
     * disconnects and restarts show_print_again, and the dialog cannot be cancelled or dismissed
     * by touching outside.
     */
    private void show_print_error() {
        SweetAlertDialog errorDialog = new SweetAlertDialog(SHIFT_CUT_Sunmi_Cloud.this, SweetAlertDialog.ERROR_TYPE)
                .setTitleText("กรุณาตรวจสอบเครื่องพิมพ์?")
                .setConfirmText("พิมพ์ใหม่")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismiss();
                        try {
                            SunmiPrinterApi.getInstance().disconnectPrinter(SHIFT_CUT_Sunmi_Cloud.this);
                        } catch (PrinterException e) {
                            Log.d(TAG, "e = " + e);
                        }
                        show_print_again();
                    }
                });
        errorDialog.setCanceledOnTouchOutside(false);
        errorDialog.setCancelable(false);
        errorDialog.show();
    }

    private void update_print_add() {
        // A missing key yields an empty string, and that empty value is still sent in the request.
        String cpsc_id = prefs.getString("cpsc_id", "");
        String sum = prefs.getString("sum", "");

        final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("กำลังอัพเดทข้อมูล...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        try {
            // The progress dialog is shown only while the activity is not finishing. Any exception
            // from show() is swallowed so that the request is still made.
            if (!isFinishing()){
                pDialog.show();
            }
        } catch (Exception ex){
        }

        // ใช้ Retrofit สร้าง object
        RetrofitManager retrofitManager = new RetrofitManager(this);
        Retrofit retrofit = retrofitManager.getRetrofit();
        // สร้าง object สำหรับเรียกใช้ method ใน API
        ApiInterface api = retrofit.create(ApiInterface.class);
        Call<String> call = api.update_print_add(cpsc_id, sum);
        // enqueue runs the request off the main thread. On Android, Retrofit delivers onResponse
        // and onFailure back on the main thread, where the dialogs are shown.
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }

                // For a non-2xx status the progress dialog is closed and the server error is shown.
                if (response.isSuccessful())
                {
                    if (response.body() != null)
                    {
                        try {
                            // The body must be a JSON object string. If it is not, or if the
                            // "success" key is missing, a JSONException is thrown and handled in
                            // the catch branch below.
                            JSONObject jsonObject = new JSONObject(response.body());

                            // get returns an Object, and equals("1") matches only the string "1".
                            // For example, {"success":"1"} takes this branch, while {"success":1}
                            // yields an Integer and goes to the error dialog.
                            if (jsonObject.get("success").equals("1")) {
                                // Both shift keys are removed only once the server confirms the
                                // print. commit() writes synchronously.
                                editor.remove("cpsc_id");
                                editor.remove("sum");
                                editor.commit();
                                CRUD_txt crud_txt = new CRUD_txt(SHIFT_CUT_Sunmi_Cloud.this);
                                crud_txt.BACK_TO_HOME();
                            } else {
                                // When the server does not confirm, cpsc_id and sum stay in
                                // preferences and the user stays on this screen.
                                SweetAlertDialog pDialog1 = new SweetAlertDialog(SHIFT_CUT_Sunmi_Cloud.this, SweetAlertDialog.ERROR_TYPE);
                                pDialog1.setTitleText("ข้อผิดพลาด")
                                        .setContentText("โปรดลองอีกครั้ง")
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                if (pDialog1 != null && pDialog1.isShowing()) {
                                                    pDialog1.dismiss();
                                                }
                                            }
                                        }).
                                        setCancelable(false);
                                pDialog1.show();
                            }
                        } catch (JSONException err) {
                            // A body that cannot be parsed shows the exception text as the dialog
                            // content.
                            SweetAlertDialog pDialog1 = new SweetAlertDialog(SHIFT_CUT_Sunmi_Cloud.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog1.setTitleText("ข้อผิดพลาด")
                                    .setContentText(err + "")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            if (pDialog1 != null && pDialog1.isShowing()) {
                                                pDialog1.dismiss();
                                            }
                                        }
                                    }).
                                    setCancelable(false);
                            pDialog1.show();
                        }
                    }
                    else {
                        // The call succeeded with a 2xx status but had no body. The shift keys are
                        // kept.
                        SweetAlertDialog pDialog1 = new SweetAlertDialog(SHIFT_CUT_Sunmi_Cloud.this, SweetAlertDialog.ERROR_TYPE);
                        pDialog1.setTitleText("ข้อผิดพลาด")
                                .setContentText("Returned empty response")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        if (pDialog1 != null && pDialog1.isShowing()) {
                                            pDialog1.dismiss();
                                        }
                                    }
                                }).
                                setCancelable(false);
                        pDialog1.show();
                    }
                }
                else {
                    // Unlike the dialogs above, this one keeps the library's default cancel
                    // behaviour and has no click handler. The shift keys stay stored.
                    new SweetAlertDialog(SHIFT_CUT_Sunmi_Cloud.this, SweetAlertDialog.ERROR_TYPE)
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

                // A network failure or an unconverted response lands here. The progress dialog is
                // closed, and the stored shift keys are left in place.
                new SweetAlertDialog(SHIFT_CUT_Sunmi_Cloud.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .show();
            }
        });
    }
}
