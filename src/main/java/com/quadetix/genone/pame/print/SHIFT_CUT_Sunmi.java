/*
 * Shows a shift-cut bill image, prints it on the Sunmi printer and then asks whether to print
 * again; confirming posts the stored shift totals to the server and returns home on success.
 * onCreate sets the orientation, starts the printer helper and loads the bill image. Each onResume
 * calls show_print_again, which prints and opens the reprint dialog. The dialog's confirm button
 * leads through next to update_print_add, whose Retrofit callback clears the cpsc_id and sum
 * preferences only when the server reports success. The activity's methods share the default
 * SharedPreferences, the bill ImageView and the current reprint dialog.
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
import com.quadetix.genone.pame.PhotoOut;
import com.quadetix.genone.pame.R;
import com.quadetix.genone.pame.Resolution;
import com.quadetix.genone.pame.RetrofitManager;
import com.quadetix.genone.pame.camera_usb.PhotoOutUSB;
import com.quadetix.genone.pame.lib.sunmiprinter.utils.SunmiPrintHelper;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class SHIFT_CUT_Sunmi extends AppCompatActivity {
    /**
     * Holds the decoded bill; show_print_again prints the bitmap it reads back from this view's
     * drawable.
     */
    ImageView imageBill;
    String realPath = "";

    //*** Root Sdcard ***//
    String ROOT_SD;

    //*** path folder ***//
    String PATH_QUADETIX_CARPARK;

    /**
     * Default preferences supply cpsc_id, sum and slot_number; the editor writes
     * cam_out_product_name and removes cpsc_id and sum after a successful update.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    String link;
    String TAG = "SHIFT_CUT_Sunmi";

    /**
     * The reprint dialog currently on screen, or null before the first one; onResume checks it so
     * that returning to this screen with the dialog open does not print again.
     */
    SweetAlertDialog reprintDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print_shift_cut);

        //***** ROOT SDCARD ****//
        CRUD_txt crudTxt = new CRUD_txt(this);
        ROOT_SD = crudTxt.getRoot_sd();

        //*** path folder ****//
        PATH_QUADETIX_CARPARK = crudTxt.getPath_Quadetix_carpark();

        Resolution r = new Resolution();
        r.getWidth();
        r.getHeight();
        // A layout value of 1 forces landscape and 0 forces portrait; any other value leaves the
        // requested orientation unchanged.
        int layout = r.get_layout(this);
        if (layout == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (layout == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();

        imageBill = (ImageView) findViewById(R.id.image_bill);
        // The printer is set up here, before onResume first reaches printBitmap.
        SunmiPrintHelper.getInstance().initPrinter();

        //****** READ PATH IMAGES  ****//
        CRUD_txt crud_txt = new CRUD_txt(this);
        String Path_Quadetix_bill = crud_txt.getPath_Quadetix_shift_cut();

        // The bill is always read from the fixed name bill.jpg in the shift-cut folder. It is
        // printed by show_print_again in onResume, which also reports a missing bill.
        String path_bill = Path_Quadetix_bill + "/bill.jpg";
        File file_bill = new File(path_bill);
        if (file_bill.exists()) {
            // If the file is missing, the view keeps whatever the layout gave it.
            imageBill.setImageBitmap(BitmapFactory.decodeFile(path_bill));
        }


    }

    /**
     * onResume always runs after onCreate, so on a fresh start the bill is printed here. While the
     * reprint dialog is open, a return to this screen does nothing.
     */
    @Override
    protected void onResume() {
        //***** ROOT SDCARD ****//
        CRUD_txt crudTxt = new CRUD_txt(this);
        ROOT_SD = crudTxt.getRoot_sd();

        //*** path folder ****//
        PATH_QUADETIX_CARPARK = crudTxt.getPath_Quadetix_carpark();

        // On the first resume reprintDialog is null, so the bill is printed.
        if (reprintDialog == null || !reprintDialog.isShowing()) {
            show_print_again();
        }

        super.onResume();
    }

    /**
     * Prints the bill if present, then shows a reprint dialog. A missing bill shows only the
     * error dialog.
     */
    private void show_print_again() {
        CRUD_txt crud_txt = new CRUD_txt(this);
        String Path_Quadetix_bill = crud_txt.getPath_Quadetix_shift_cut();

        String path_bill = Path_Quadetix_bill + "/bill.jpg";
        File file_bill = new File(path_bill);
        if (file_bill.exists()) {
            imageBill.setImageBitmap(BitmapFactory.decodeFile(path_bill));
            // setImageBitmap stores the bitmap as a BitmapDrawable, which makes this cast hold for
            // the drawable just set.
            Bitmap mBitmap = ((BitmapDrawable) imageBill.getDrawable()).getBitmap();
            // A copy is printed on every call, so each press of the reprint button prints one more
            // copy.
            SunmiPrintHelper.getInstance().printBitmap(mBitmap, 0);
        } else {
            // The error dialog cannot be cancelled, so its confirm button, which returns home, is
            // the only way out.
            SweetAlertDialog pDialog = new SweetAlertDialog(SHIFT_CUT_Sunmi.this, SweetAlertDialog.ERROR_TYPE);
            pDialog.setTitleText("ข้อผิดพลาด")
                    .setContentText("ไม่พบบิล\nโปรดกลับหลัก\n")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            //*** back to home ***//
                            CRUD_txt crud_txt = new CRUD_txt(SHIFT_CUT_Sunmi.this);
                            crud_txt.BACK_TO_HOME();
                            pDialog.dismiss();
                        }
                    })
                    .setCancelable(false);
            pDialog.show();
            // Returning here skips the reprint dialog, so update_print_add is never reached
            // without a bill file.
            return;
        }

        // Each call builds a fresh button and dialog. Pressing the button dismisses the current
        // dialog and calls this method again.
        Button button = new Button(this);
        // This button is the only view placed in the dialog's custom layout; it is the reprint
        // action, while the dialog's own confirm button moves on.
        button.setText("พิมพ์ใหม่");
        button.setTextSize(22);
        button.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
        button.setBackgroundColor(ContextCompat.getColor(this, R.color.colorOrange));

        Button button2 = new Button(this);
        new CRUD_txt(this);

        android.widget.LinearLayout linearLayout = new android.widget.LinearLayout(this);
        android.widget.LinearLayout.LayoutParams layoutParams = new android.widget.LinearLayout.LayoutParams(
                android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
                android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setOrientation(android.widget.LinearLayout.VERTICAL);
        linearLayout.addView(button);

        // Confirming dismisses the dialog and starts the server update through next.
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(SHIFT_CUT_Sunmi.this, SweetAlertDialog.NORMAL_TYPE)
                .setTitleText("ต้องการพิมพ์ใหม่หรือไม่?")
                .setConfirmText("ยืนยัน")
                .setCustomView(linearLayout)
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismiss();
                        next();
                    }
                });

        // Neither an outside tap nor the back key closes the dialog, so the user must either
        // reprint or confirm.
        sweetAlertDialog.setCanceledOnTouchOutside(false);
        sweetAlertDialog.setCancelable(false);
        // Stored before show so that onResume sees it as showing while it is on screen.
        reprintDialog = sweetAlertDialog;
        sweetAlertDialog.show();

        // Reprinting dismisses this dialog and recurses, so the field is replaced by the new
        // dialog and the old one is not reused.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sweetAlertDialog.dismiss();
                show_print_again();
            }
        });
        // Opens the exit-photo screen, passing the entry data received in this activity's intent
        // together with the stored slot number.
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //iod_id
                String iod_id = getIntent().getStringExtra("iod_id");
                String in_date = getIntent().getStringExtra("in_date");
                String in_time = getIntent().getStringExtra("in_time");
                String place_name = getIntent().getStringExtra("place_name");
                // Falls back to an empty string when no slot number is stored.
                String slot_number = prefs.getString("slot_number", "");

                Intent _intent = null;
                //**** Read Home ***//
                CRUD_txt crud_txt = new CRUD_txt(SHIFT_CUT_Sunmi.this);
                // The home config is parsed as JSON; cam_out selects the camera screen.
                String config = crud_txt.read_home();

                try {
                    JSONObject jsonObject_txt = new JSONObject(config);
                    // Appending "" lets cam_out be a JSON number or a string: both 1 and "1" parse
                    // to 1.
                    int cam_out = Integer.parseInt(jsonObject_txt.get("cam_out") + "");
                    String cam_out_product_name = jsonObject_txt.get("cam_out_product_name") + "";
                    // With cam_out 0 the intent targets PhotoOut; with 1 it targets PhotoOutUSB
                    // only when a product name is present, otherwise a toast is shown and no
                    // intent is made.
                    if (cam_out == 0) {
                        _intent = new Intent(SHIFT_CUT_Sunmi.this, PhotoOut.class);
                    } else if (cam_out == 1) {
                        if (cam_out_product_name.equals("")){
                            Toast.makeText(SHIFT_CUT_Sunmi.this, "ไม่มีรายการกล้อง", Toast.LENGTH_SHORT).show();
                        }else {
                            // The product name is committed to the default preferences before
                            // PhotoOutUSB is started.
                            editor.putString("cam_out_product_name", cam_out_product_name);
                            editor.commit();
                            _intent = new Intent(SHIFT_CUT_Sunmi.this, PhotoOutUSB.class);
                        }

                    }

                } catch (Exception e) {
                }

                _intent.putExtra("in_date", in_date);
                _intent.putExtra("in_time", in_time);
                _intent.putExtra("place_name", place_name);
                _intent.putExtra("slot_number", slot_number);
                _intent.putExtra("iod_id", iod_id);
                _intent.putExtra("card_park_bill", "card_park_bill");
                startActivity(_intent);
                // Slides the new screen in from the right.
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
    }

    /**
     * Reached only from the reprint dialog's confirm button.
     */
    private void next() {
        update_print_add();
    }

    private void update_print_add() {
        // Both values are sent as stored, or as empty strings when missing.
        String cpsc_id = prefs.getString("cpsc_id", "");
        String sum = prefs.getString("sum", "");
        final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("กำลังอัพเดทข้อมูล...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        try {
            // The progress dialog is shown only while the activity is not finishing.
            if (!isFinishing()) {
                pDialog.show();
            }
        } catch (Exception e) {
        }

        RetrofitManager retrofitManager = new RetrofitManager(this);
        Retrofit retrofit = retrofitManager.getRetrofit();

        ApiInterface api = retrofit.create(ApiInterface.class);
        // enqueue runs the request off the main thread; on Android, Retrofit delivers the
        // callbacks on the main thread, so they can touch dialogs directly.
        Call<String> call = api.update_print_add(cpsc_id, sum);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // The progress dialog is closed first, whatever the outcome.
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }

                // The keys are removed only after the server reports success, so a later call
                // still sends the stored values.

                // A non-2xx status closes the progress dialog and shows the server error.
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            String json = response.body();
                            JSONObject jsonObject = new JSONObject(json);
                            // get returns the JSON value, and equals matches only the string "1":
                            // {"success":"1"} succeeds, while {"success":1} gives an Integer and
                            // takes the error branch. A missing key throws JSONException.
                            if (jsonObject.get("success").equals("1")) {
                                editor.remove("cpsc_id");
                                editor.remove("sum");
                                editor.commit();
                                //*** back to home ***//
                                CRUD_txt crud_txt = new CRUD_txt(SHIFT_CUT_Sunmi.this);
                                // After the keys are cleared, the app goes home and the shift-cut
                                // flow ends.
                                crud_txt.BACK_TO_HOME();
                            } else {
                                // This error dialog shadows the outer progress dialog. The reprint
                                // dialog was already dismissed, so the bill is printed and the
                                // dialog rebuilt only on a later onResume.
                                final SweetAlertDialog pDialog = new SweetAlertDialog(SHIFT_CUT_Sunmi.this, SweetAlertDialog.ERROR_TYPE);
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
                            // Unparsable JSON or a missing success key is reported with the
                            // exception's text.
                            final SweetAlertDialog pDialog = new SweetAlertDialog(SHIFT_CUT_Sunmi.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("ข้อผิดพลาด")
                                    .setContentText("" + err)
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
                        // A 2xx response with a null body is reported as an empty response, and
                        // the stored keys are kept.
                        final SweetAlertDialog pDialog = new SweetAlertDialog(SHIFT_CUT_Sunmi.this, SweetAlertDialog.ERROR_TYPE);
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
                    new SweetAlertDialog(SHIFT_CUT_Sunmi.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("ข้อผิดพลาด")
                            .setContentText("เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code())
                            .show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Network failures leave cpsc_id and sum in preferences, so a later attempt sends
                // the same values.
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }

                new SweetAlertDialog(SHIFT_CUT_Sunmi.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .show();
            }
        });
    }
}
