/*
 * Shows a saved bill image for the record whose id is stored in shared preferences, then prints it
 * on a Bluetooth printer found through SunmiPrinterApi. Each time the screen resumes it looks for
 * the bill JPEG. If the file exists it decodes the file into the ImageView and calls
 * show_print_again, which reads the bitmap back from that view, selects the first device found,
 * connects and prints once the connection is made. Every reprint choice first disconnects and then
 * calls show_print_again again, so each retry is a fresh connect. The exit choices start
 * DetailInoutActivity in a cleared task and finish this screen.
 */
package com.quadetix.genone.pame.print;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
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
import com.sunmi.externalprinterlibrary.api.ConnectCallback;
import com.sunmi.externalprinterlibrary.api.PrinterException;
import com.sunmi.externalprinterlibrary.api.SunmiPrinter;
import com.sunmi.externalprinterlibrary.api.SunmiPrinterApi;

import java.io.File;
import java.util.List;

public class DetailInout_Sunmi_Cloud extends AppCompatActivity {

    /**
     * Log tag shared by every Log.d call in this activity, including the ones inside the printer
     * callbacks.
     */
    String TAG = "Print_Sunmi_Cloud";
    String link;
    String realPath = "";

    SharedPreferences prefs;
    /**
     * Both are read once in onCreate from the default shared preferences, and iod_id names the
     * bill file that onResume looks for.
     */
    String process, iod_id;

    /**
     * Storage paths taken from CRUD_txt; onResume fetches them again, so the bill lookup always
     * uses fresh values.
     */
    String ROOT_SD, PATH_QUADETIX_CARPARK;

    /**
     * Holds the decoded bill, and show_print_again takes the bitmap to print from this view rather
     * than from the file.
     */
    ImageView imageBill;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print__sunmi);

        CRUD_txt crudTxt = new CRUD_txt(DetailInout_Sunmi_Cloud.this);
        ROOT_SD = crudTxt.getRoot_sd();
        PATH_QUADETIX_CARPARK = crudTxt.getPath_Quadetix_carpark();

        Resolution resolution = new Resolution();
        resolution.getWidth();
        resolution.getHeight();
        // A layout value of 1 forces landscape and 0 forces portrait; any other value leaves the
        // orientation to the system.
        int layout = resolution.get_layout(DetailInout_Sunmi_Cloud.this);
        if (layout == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (layout == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        prefs = PreferenceManager.getDefaultSharedPreferences(DetailInout_Sunmi_Cloud.this);

        // Both keys fall back to an empty string when they are absent.
        iod_id = prefs.getString("iod_id", "");
        process = prefs.getString("process", "");

        imageBill = findViewById(R.id.image_bill);
    }

    @Override
    public void onResume() {
        CRUD_txt crudTxt = new CRUD_txt(DetailInout_Sunmi_Cloud.this);
        ROOT_SD = crudTxt.getRoot_sd();
        PATH_QUADETIX_CARPARK = crudTxt.getPath_Quadetix_carpark();

        // For example, a carpark path of /x and an iod_id of 42 give /x/bill/42.jpg.
        String path_bill = PATH_QUADETIX_CARPARK + "/bill/" + iod_id + ".jpg";
        File file = new File(path_bill);
        if(file.exists()){
            // The image is set with setImageBitmap before show_print_again runs, which is what
            // lets that method cast the drawable to BitmapDrawable.
            Bitmap bitmap = BitmapFactory.decodeFile(path_bill);
            imageBill.setImageBitmap(bitmap);
            // This runs on every resume where the file exists, so coming back from the Bluetooth
            // settings screen starts a new print attempt.
            show_print_again();
        } else {
            // When the bill is missing, a non-cancelable error dialog appears, and its only button
            // leaves through cancel().
            SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(DetailInout_Sunmi_Cloud.this, SweetAlertDialog.ERROR_TYPE);
            sweetAlertDialog
                    .setTitleText("ข้อผิดพลาด")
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

        // The superclass call comes last, after the image lookup and any printing or dialog have
        // already started.
        super.onResume();
    }

    /**
     * Returns to DetailInoutActivity and closes this screen.
     */
    public void cancel() {
        Intent intent = new Intent(DetailInout_Sunmi_Cloud.this, DetailInoutActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // setFlags overwrites the CLEAR_TOP flag added on the line before, so the intent carries
        // only CLEAR_TASK and NEW_TASK, and the task is rebuilt with DetailInoutActivity as its
        // root.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        finish();
    }

    /**
     * Picks a printer, connects, and prints the displayed bill from the onConnect callback. Every
     * follow-up choice either leaves the screen or disconnects and calls this method again.
     */
    private void show_print_again() {
        // The cast depends on imageBill holding a BitmapDrawable, which onResume guarantees before
        // it calls this method.
        Bitmap mBitmap = ((BitmapDrawable) imageBill.getDrawable()).getBitmap();

        List<String> macList = SunmiPrinterApi.getInstance().findBleDevice(DetailInout_Sunmi_Cloud.this); // 获取可连接打印的蓝牙列表 /Get a list of Bluetooth printers that can be connected
        // Only the first device in the list is used, even when several are returned.
        if (macList.size() > 0) {
            Log.d(TAG, macList.get(0));
            // If setPrinter fails, the exception is only logged and the code still goes on to
            // connectPrinter.
            try {
                SunmiPrinterApi.getInstance().setPrinter(SunmiPrinter.SunmiBlueToothPrinter, macList.get((0))); // Set the connected Bluetooth printer
            } catch (PrinterException e1) {
                Log.d(TAG, "e1 = " + e1);
                e1.printStackTrace();
            }
            try {
                // The print happens inside these callbacks, not when connectPrinter returns.
                SunmiPrinterApi.getInstance().connectPrinter(DetailInout_Sunmi_Cloud.this, new ConnectCallback() {

                    @Override
                    public void onFound() {
                        Log.d(TAG, "onFound");
                    }

                    @Override
                    public void onUnfound() {
                        Log.d(TAG, "onUnfound");

                        // When no printer is found, a dialog offers two choices. Cancel finishes
                        // this activity, which drops back to whatever is below it on the stack.
                        // Retry disconnects and calls show_print_again.
                        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(DetailInout_Sunmi_Cloud.this, SweetAlertDialog.NORMAL_TYPE)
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
                                        try {
                                            // Disconnecting before the retry means the next
                                            // connectPrinter starts from an unconnected state.
                                            SunmiPrinterApi.getInstance().disconnectPrinter(DetailInout_Sunmi_Cloud.this);
                                        } catch (PrinterException e) {
                                            throw new RuntimeException(e);
                                        }
                                        show_print_again();
                                    }
                                });
                        // Together with setCancelable(false) on the next line, this forces the
                        // user to pick a button; neither an outside tap nor the back key closes
                        // the dialog.
                        sweetAlertDialog.setCanceledOnTouchOutside(false);
                        sweetAlertDialog.setCancelable(false);
                        sweetAlertDialog.show();

                    }

                    @SuppressLint("ClickableViewAccessibility")
                    @Override
                    public void onConnect() {
                        Log.d(TAG, "onConnect");

                        try {
                            // printerInit is called before every printBitmap, so each connection
                            // starts printing from a fresh initialisation.
                            SunmiPrinterApi.getInstance().printerInit();
                            SunmiPrinterApi.getInstance().printBitmap(mBitmap, 0);

                            // This reprint button is built in code and placed in the dialog as a
                            // custom view. Its click listener is attached only after the dialog
                            // exists, because the listener has to dismiss that dialog.
                            Button button = new Button(DetailInout_Sunmi_Cloud.this);
                            button.setText("พิมพ์ใหม่");
                            button.setTextSize(22);
                            button.setTextColor(ContextCompat.getColor(DetailInout_Sunmi_Cloud.this, R.color.colorWhite));
                            button.setBackgroundColor(ContextCompat.getColor(DetailInout_Sunmi_Cloud.this, R.color.colorOrange));

                            // The confirm button ends the flow by returning to
                            // DetailInoutActivity. The cancel button does not leave the screen; it
                            // opens a second dialog to confirm the cancel.
                            SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(DetailInout_Sunmi_Cloud.this, SweetAlertDialog.NORMAL_TYPE)
                                    .setTitleText("ต้องการพิมพ์ใหม่หรือไม่?")
                                    .setCancelText("ยกเลิก")
                                    .setConfirmText("เสร็จ")
                                    .setCustomView(button)
                                    .showCancelButton(true)
                                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            sDialog.dismiss();

                                            // In this second dialog, cancel returns to
                                            // DetailInoutActivity in a cleared task, and confirm
                                            // disconnects and prints again.
                                            SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(DetailInout_Sunmi_Cloud.this, SweetAlertDialog.NORMAL_TYPE)
                                                    .setTitleText("ยกเลิกการพิมพ์ ใช่ไหม?")
                                                    .setCancelText("ยกเลิก")
                                                    .setConfirmText("พิมพ์ใหม่")
                                                    .showCancelButton(true)
                                                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                        @Override
                                                        public void onClick(SweetAlertDialog sDialog) {
                                                            sDialog.dismiss();

                                                            Intent intent = new Intent(DetailInout_Sunmi_Cloud.this, DetailInoutActivity.class);
                                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                            // As in cancel(), setFlags replaces the CLEAR_TOP
                                                            // flag added just before it.
                                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
                                                            startActivity(intent);
                                                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                                            finish();

                                                        }
                                                    })
                                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                        @Override
                                                        public void onClick(SweetAlertDialog sDialog) {
                                                            sDialog.dismiss();
                                                            try {
                                                                SunmiPrinterApi.getInstance().disconnectPrinter(DetailInout_Sunmi_Cloud.this);
                                                            } catch (PrinterException e) {
                                                                throw new RuntimeException(e);
                                                            }
                                                            show_print_again();
                                                        }
                                                    });
                                            // Like the other dialogs in this flow, this one can
                                            // only be closed through its buttons.
                                            sweetAlertDialog.setCanceledOnTouchOutside(false);
                                            sweetAlertDialog.setCancelable(false);
                                            sweetAlertDialog.show();

                                        }
                                    })
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            sDialog.dismiss();

                                            Intent intent = new Intent(DetailInout_Sunmi_Cloud.this, DetailInoutActivity.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            // The same cleared-task return that cancel() performs,
                                            // written out inline.
                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(intent);
                                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                            finish();
                                        }
                                    });
                            sweetAlertDialog.setCanceledOnTouchOutside(false);
                            sweetAlertDialog.setCancelable(false);
                            sweetAlertDialog.show();

                            // The listener refers to sweetAlertDialog, so it can only be attached
                            // after that local variable is assigned. A tap dismisses the dialog,
                            // disconnects and starts a new print.
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    sweetAlertDialog.dismiss();
                                    try {
                                        SunmiPrinterApi.getInstance().disconnectPrinter(DetailInout_Sunmi_Cloud.this);

                                        show_print_again();

                                    } catch (PrinterException e) {
                                        throw new RuntimeException(e);
                                    }

                                }
                            });

                        } catch (Exception e) {
                            Log.d(TAG, "e1 " + e);
                            SweetAlertDialog errorDialog = new SweetAlertDialog(DetailInout_Sunmi_Cloud.this, SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText("ข้อผิดพลาด")
                                    .setCancelText("ยกเลิก")
                                    .setConfirmText("พิมพ์ใหม่")
                                    .showCancelButton(true)
                                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            sDialog.dismiss();
                                            cancel();
                                        }
                                    })
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            sDialog.dismiss();
                                            try {
                                                SunmiPrinterApi.getInstance().disconnectPrinter(DetailInout_Sunmi_Cloud.this);
                                            } catch (PrinterException pe) {
                                                throw new RuntimeException(pe);
                                            }
                                            show_print_again();
                                        }
                                    });
                            // Along with setCancelable(false) on the next line, this keeps the
                            // error dialog open until one of its buttons is pressed.
                            errorDialog.setCanceledOnTouchOutside(false);
                            errorDialog.setCancelable(false);
                            errorDialog.show();
                        }
                    }

                    // A disconnect only gets logged; the dialogs that are already showing stay on
                    // screen.
                    @Override
                    public void onDisconnect() {
                        Log.d(TAG, "onDisconnect");
                    }

                });
            } catch (PrinterException e2) {
                Log.d(TAG, "e2 = " + e2);
                e2.printStackTrace();
            }
        } else {
            // With no device found, the Bluetooth settings popup activity opens on top, and this
            // activity is not finished. When the user comes back, onResume runs and tries again.
            Intent intent = new Intent(DetailInout_Sunmi_Cloud.this, TEST_Print_Sunmi_Cloud_POPUP_BT_SETTING.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

            // This log line only ever reports a size of 0, because it sits in the branch where the
            // list is empty.
            Log.d(TAG, "macList.size() = " + macList.size());
        }
    }

    /**
     * Static helper that shows a non-cancelable error dialog with the given message on the given
     * activity. Its button only dismisses the dialog and does not navigate anywhere.
     */
    public static void popup_error(DetailInout_Sunmi_Cloud activity, String message) {
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE);
        sweetAlertDialog
                .setTitleText("ข้อผิดพลาด")
                .setContentText(message)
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
     * The printer is disconnected whenever this activity is destroyed, which includes every exit
     * path above that calls finish().
     */
    @Override
    protected void onDestroy() {
        try {
            SunmiPrinterApi.getInstance().disconnectPrinter(DetailInout_Sunmi_Cloud.this);
        } catch (PrinterException e) {
            throw new RuntimeException(e);
        }
        super.onDestroy();

    }

}
