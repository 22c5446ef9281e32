/*
 * Shows the shift-cut bill image stored as bill.jpg, prints it on the iMin printer, and asks
 * whether to reprint or confirm. Printing goes through PictureHandler. A PRINTER_BITMAP message
 * makes it call printBitmap while printCount is above zero, re-posting itself every intervalTime
 * seconds, and then it resets printCount from count. show_print_again, run from onResume, loads
 * the file, starts that print run and shows the reprint dialog. Confirming calls update_print_add,
 * which sends the saved cpsc_id and sum to the server and, on success, clears them from
 * preferences and returns home. The printer service is bound in onCreate, which runs before
 * onResume starts any print.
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
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.quadetix.genone.pame.ApiInterface;
import com.quadetix.genone.pame.CRUD_txt;
import com.quadetix.genone.pame.PhotoOut;
import com.quadetix.genone.pame.R;
import com.quadetix.genone.pame.Resolution;
import com.quadetix.genone.pame.RetrofitManager;
import com.quadetix.genone.pame.camera_usb.PhotoOutUSB;
import com.imin.printer.INeoPrinterCallback;
import com.imin.printer.PrinterHelper;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Holds the preferences editor, the bitmap and the print-run counters that the dialogs, the
 * handler and the network callback share.
 */
public class SHIFT_CUT_Imin extends AppCompatActivity {

    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    String TAG = "SHIFT_CUT_Imin";

    /**
     * Number of prints per run. PictureHandler copies it back into printCount once a run ends, so
     * with the default 1 each PRINTER_BITMAP request prints once.
     */
    public int count = 1;
    /**
     * Seconds between prints in one run. It is multiplied by 1000 for the handler delay, so 0
     * re-posts at once.
     */
    public int intervalTime = 0;
    /**
     * Message code that PictureHandler treats as a print request; it ignores any other code.
     */
    private final static int PRINTER_BITMAP = 100;
    /**
     * Alignment passed to printBitmapWithAlign; nothing here changes it from 0.
     */
    private int mAlignment = 0;
    /**
     * Prints left in the current run. It drops by one per print and is reset from count when it
     * reaches zero.
     */
    public int printCount = 1;
    PictureHandler pictureHandler;
    /**
     * Reprint dialog now on screen, kept so the next call of show_print_again can dismiss it
     * before showing another.
     */
    SweetAlertDialog printAgainDialog;

    /**
     * Image handed to the printer, taken from the ImageView drawable after bill.jpg is loaded into
     * it.
     */
    private Bitmap bitmap;

    ImageView imageBill;
    String link;
    String realPath="";

    //Quadetix
    String ROOT_SD  ;
    String PATH_QUADETIX_CARPARK ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shift_cut_imin);

        CRUD_txt crudTxt = new CRUD_txt(this);
        ROOT_SD = crudTxt.getRoot_sd();
        PATH_QUADETIX_CARPARK = crudTxt.getPath_Quadetix_carpark();

        Resolution resolution = new Resolution();
        resolution.getWidth();
        resolution.getHeight();

        // get_layout chooses the orientation: 1 forces landscape, 0 forces portrait, and any other
        // value leaves the orientation unchanged.
        int layout = resolution.get_layout(this);
        if (layout == 1) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (layout == 0) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // The same default preferences hold cpsc_id, sum and slot_number, which the network
        // callback and the camera button read or write.
        prefs = PreferenceManager.getDefaultSharedPreferences(SHIFT_CUT_Imin.this);
        editor = prefs.edit();

        imageBill = findViewById(R.id.image_bill);

        try {
            // Binds the printer service, which must happen before printBitmap sends any job. Any
            // exception in this block is only logged, so the screen still opens.
            PrinterHelper.getInstance().initPrinterService(this);
            CRUD_txt crud_txt = new CRUD_txt(this);
            // The bill image is bill.jpg in the shift-cut folder; show_print_again checks the same
            // path.
            String PATH_img = crud_txt.getPath_Quadetix_shift_cut()+"/bill.jpg";
            File file = new File(PATH_img);

            if (file.exists())
            {
                Bitmap bitmap_file = BitmapFactory.decodeFile(PATH_img);
                imageBill.setImageBitmap(bitmap_file);
                bitmap = ((BitmapDrawable) imageBill.getDrawable()).getBitmap();
                pictureHandler.removeMessages(PRINTER_BITMAP);
                pictureHandler.sendEmptyMessage(PRINTER_BITMAP);
            }

        } catch (Exception e) {
            Log.d(TAG, "" + e);
        }


    }

    /**
     * Reloads the paths and calls show_print_again before super.onResume. Each time the activity
     * comes to the front, including right after onCreate, the bill is loaded and printed and the
     * reprint dialog shown.
     */
    @Override
    public void onResume() {
        CRUD_txt crudTxt = new CRUD_txt(this);
        ROOT_SD = crudTxt.getRoot_sd();
        PATH_QUADETIX_CARPARK = crudTxt.getPath_Quadetix_carpark();

        //Show รูป ใหม่
        show_print_again();
        super.onResume();
    }


    /**
     * If bill.jpg exists, this shows it and prints it, then shows the reprint dialog. If not, it
     * shows only an error whose only way out is going home.
     */
    public void show_print_again(){

        CRUD_txt crud_txt = new CRUD_txt(this);
        String PATH_img = crud_txt.getPath_Quadetix_shift_cut()+"/bill.jpg";
        File file = new File(PATH_img);

        if (file.exists())
        {
            Bitmap bitmap_file = BitmapFactory.decodeFile(PATH_img);
            imageBill.setImageBitmap(bitmap_file);
            bitmap = ((BitmapDrawable) imageBill.getDrawable()).getBitmap();

            //ทำการพิมพ์ ----------------
            PictureHandler pictureHandler_ = new PictureHandler(Looper.myLooper());
            pictureHandler = pictureHandler_;
            // Clearing pending PRINTER_BITMAP messages on this handler before sending leaves one
            // request queued. That request starts a run of printCount prints.
            pictureHandler.removeMessages(PRINTER_BITMAP);
            pictureHandler.sendEmptyMessage(PRINTER_BITMAP);

        }else{
            //แจ้งผู้ใช้ว่าไม่พบบิล
            SweetAlertDialog pDialog = new SweetAlertDialog(this,
                    SweetAlertDialog.ERROR_TYPE);
            pDialog.setTitleText("ข้อผิดพลาด")
                    .setContentText("ไม่พบบิล\nโปรดกลับหลัก\n")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {

                            CRUD_txt crudTxt = new CRUD_txt(SHIFT_CUT_Imin.this);
                            crudTxt.BACK_TO_HOME();
                            sweetAlertDialog.dismiss();

                        }
                    })
                    .setCancelable(false);
            pDialog.show();
            // Returns here so no reprint dialog appears when there is no bill.
            return;
        }

        //ปุ่มปริ้นอีกครั้ง
        final Button btn_print_new = new Button(SHIFT_CUT_Imin.this);
        btn_print_new.setText("พิมพ์ใหม่");
        btn_print_new.setTextSize(22);
        btn_print_new.setTextColor(ContextCompat.getColor(SHIFT_CUT_Imin.this,R.color.colorWhite));
        btn_print_new.setBackgroundColor(ContextCompat.getColor(SHIFT_CUT_Imin.this, R.color.colorOrange));

        //ปุ่มถ่ายรูป
        final Button btn_cam_again = new Button(SHIFT_CUT_Imin.this);
        CRUD_txt crudTxt = new CRUD_txt(SHIFT_CUT_Imin.this);


        // Vertical container set as the dialog's custom view, holding the reprint button.
        final LinearLayout ll = new LinearLayout(this);
        ll.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.addView(btn_print_new);

        // A reprint tap calls this method again, so the dialog from the previous call is closed
        // first and dialogs do not stack.
        if (printAgainDialog != null && printAgainDialog.isShowing()) {
            printAgainDialog.dismiss();
        }
        // Confirm closes the dialog and moves on to the server update through next(). Outside taps
        // and back are disabled, so only confirm or reprint leaves it.
        SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE)
                .setTitleText("ต้องการพิมพ์ใหม่หรือไม่?")
                .setConfirmText("ยืนยัน")
                .setCustomView(ll)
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
        printAgainDialog = pDialog;

        // Reprinting reruns the whole method: it reloads bill.jpg, starts another print run and
        // replaces this dialog.
        btn_print_new.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //นำ activity บิลออกมาใหม่
                show_print_again();
            }
        });

        btn_cam_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These extras come from the intent that started this activity and are passed on
                // unchanged. slot_number comes from preferences and is empty if missing.
                String iod_id = getIntent().getStringExtra("iod_id");
                String in_date = getIntent().getStringExtra("in_date");
                String in_time = getIntent().getStringExtra("in_time");
                String place_name = getIntent().getStringExtra("place_name");
                String slot_number = prefs.getString("slot_number", "");
                Intent intent = null;

                CRUD_txt crud_txt = new CRUD_txt(SHIFT_CUT_Imin.this);
                String config ;
                config = crud_txt.read_config();
                try{

                    JSONObject json = new JSONObject(config);
                    // cam_out picks the camera screen. 0 opens PhotoOut; 1 opens PhotoOutUSB after
                    // saving cam_out_product_name to preferences, or shows a toast if that name is
                    // empty. Config parsing errors are swallowed.
                    int CAM = Integer.parseInt(json.get("cam_out")+"");
                    String cam_out_product_name = json.get("cam_out_product_name")+"";

                    if (CAM == 0){
                        intent = new Intent(SHIFT_CUT_Imin.this, PhotoOut.class);
                    }else if (CAM == 1){
                        if (cam_out_product_name.equals("")){
                            Toast.makeText(SHIFT_CUT_Imin.this, "ไม่มีรายการกล้อง", Toast.LENGTH_SHORT).show();
                        }else {
                            editor.putString("cam_out_product_name", cam_out_product_name);
                            editor.commit();

                            intent = new Intent(SHIFT_CUT_Imin.this, PhotoOutUSB.class);
                        }
                    }
                }catch (Exception e){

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
     * Runs when the reprint dialog is confirmed and only delegates to update_print_add.
     */
    public void next() {

        update_print_add();

    }

    /**
     * Sends cpsc_id and sum from preferences (empty strings if absent) through
     * ApiInterface.update_print_add, and Retrofit runs the result callbacks on the main thread.
     * Both callbacks dismiss the progress dialog. Every failure path leaves both keys in
     * preferences, so confirming again resends the same values.
     */
    private void update_print_add() {

        final String cpsc_id = prefs.getString("cpsc_id", "");
        final String sum = prefs.getString("sum", "");
        final SweetAlertDialog pDialog = new SweetAlertDialog(SHIFT_CUT_Imin.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("กำลังอัพเดทข้อมูล...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);

        try {

            // Showing a dialog on a finishing activity can throw, so the show is skipped in that
            // case and any exception is ignored. The request is sent either way.
            if (!SHIFT_CUT_Imin.this.isFinishing()) {
                pDialog.show();
            }

        } catch (Exception e) {

        }

        RetrofitManager retrofitManager = new RetrofitManager(SHIFT_CUT_Imin.this);

        Retrofit retrofit = retrofitManager.getRetrofit();

        ApiInterface apiInterface = retrofit.create(ApiInterface.class);

        Call<String> call = apiInterface.update_print_add(cpsc_id, sum);

        call.enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                // Both keys are removed only when success is "1"; otherwise they are kept.
                // A non-2xx response shows the server error code.
                if (response.isSuccessful()) {

                    if (response.body() != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            // get returns the stored JSON value, so only the string "1" matches. A
                            // numeric 1 arrives as an Integer and leads to the retry dialog. A
                            // missing key throws JSONException and shows its message below.
                            if (jsonObject.get("success").equals("1")) {

                                // Both keys are removed and committed before BACK_TO_HOME, so a
                                // later update cannot resend these values.
                                editor.remove("cpsc_id");
                                editor.remove("sum");
                                editor.commit();
                                CRUD_txt crudTxt = new CRUD_txt(SHIFT_CUT_Imin.this);
                                crudTxt.BACK_TO_HOME();

                            } else {
                                // This local dialog shadows the progress dialog, so the listener
                                // below dismisses this error dialog itself.
                                SweetAlertDialog pDialog = new SweetAlertDialog(SHIFT_CUT_Imin.this,
                                        SweetAlertDialog.ERROR_TYPE);
                                pDialog.setTitleText("ข้อผิดพลาด")
                                        .setContentText("โปรดลองอีกครั้ง")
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
                            SweetAlertDialog pDialog = new SweetAlertDialog(SHIFT_CUT_Imin.this,
                                    SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("ข้อผิดพลาด")
                                    .setContentText(err + "")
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
                        SweetAlertDialog pDialog = new SweetAlertDialog(SHIFT_CUT_Imin.this,
                                SweetAlertDialog.ERROR_TYPE);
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
                    new SweetAlertDialog(SHIFT_CUT_Imin.this, SweetAlertDialog.ERROR_TYPE)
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

                // Called when no response arrives, such as on a network error, so the message says
                // the server could not be reached.
                new SweetAlertDialog(SHIFT_CUT_Imin.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .show();
            }
        });
    }

    /**
     * Queues the bitmap with mAlignment, then feeds 100 and makes a partial cut, so each call
     * yields one separated bill. The callbacks only log results, and error callbacks do nothing,
     * so a failed print does not change printCount.
     */
    public void printBitmap() {
        PrinterHelper.getInstance().printBitmapWithAlign(bitmap,  mAlignment,new INeoPrinterCallback() {
            @Override
            public void onPrintResult(int code, String msg) throws RemoteException {

            }

            @Override
            public void onRaiseException(int code, String msg) throws RemoteException {

            }

            @Override
            public void onRunResult(boolean isSuccess) throws RemoteException {
                Log.d(TAG, " printBitmapWithAlign    onRunResult ====>    " + isSuccess);
            }

            @Override
            public void onReturnString(String result) throws RemoteException {
                Log.d(TAG, "  onReturnString ====>    " + result);
            }
        });
        PrinterHelper.getInstance().printAndFeedPaper(100);
        PrinterHelper.getInstance().partialCut();
    }

    /**
     * Runs a print run on the looper it was built with. Trace with printCount 1 and count 1: the
     * first message prints, drops printCount to 0 and re-posts after intervalTime*1000 ms (0 by
     * default). The second message sees 0 and resets printCount to 1, ready for the next request.
     * Once printCount has been reset to 3 from count 3, a run prints three times, intervalTime
     * seconds apart.
     */
    class PictureHandler extends Handler {
        public PictureHandler(Looper looper) {
            super(looper);
        }
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "handleMessage: " + msg.what + ", printCount= " + printCount);
            switch (msg.what) {
                case PRINTER_BITMAP:
                    if (printCount > 0) {

                        printBitmap();

                        printCount--;
                        // Re-posts through the field rather than through this handler, so a
                        // handler that show_print_again has replaced hands the rest of its run to
                        // the newest one.
                        pictureHandler.sendEmptyMessageDelayed(PRINTER_BITMAP, intervalTime * 1000L);
                    } else {
                        // The extra message after the last print restores the counter; without it
                        // the next request would print nothing.
                        printCount = count;
                    }
                    break;

                default:
                    break;
            }
        }
    }

}
