/*
 * Loads the stored bill image for the current record, prints it on a Sunmi printer, then either
 * moves the flow on or cancels the record on the server. onCreate reads iod_id, offline_iod_id and
 * process from default shared preferences, picks the bill JPG in the bill folder and shows it if
 * present. onResume, guarded by billShown, prints that image through show_print_again and
 * schedules navigation 500 ms later. The reprint popups can print again, call next() to pick a
 * screen from process, or call cancel_print(). When no bill exists, the only way on is cancel();
 * both cancel methods post update_cancel and open PhotoCancel on success.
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
import com.quadetix.genone.pame.lib.sunmiprinter.utils.SunmiPrintHelper;
import com.quadetix.genone.pame.process_in.SuccessPage;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class Print_Sunmi extends AppCompatActivity {

    /**
     * Holds the decoded bill, and show_print_again reads its drawable back as the bitmap to print,
     * so a bitmap must be set on it before any print call.
     */
    ImageView imageBill;
    SharedPreferences prefs;
    /**
     * The ids and process are read once in onCreate; offline_iod_id only chooses which bill file
     * is loaded, while both cancel requests send iod_id.
     */
    String iod_id, offline_iod_id, process, ROOT_SD, PATH_QUADETIX_CARPARK, realPath = "";
    String link;
    String TAG = "Print_Sunmi";
    /**
     * Set the first time onResume finds the bill file, so later resumes neither print nor show the
     * missing-bill error. While the file is missing it stays false, so every resume shows that
     * error again.
     */
    private boolean billShown = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print__sunmi);

        //Find Path Root External Storage (Sdcard)
        CRUD_txt crudTxt = new CRUD_txt(this);
        ROOT_SD = crudTxt.getRoot_sd();
        // PATH_QUADETIX_CARPARK is the base of the bill folder used to build the file path below.
        PATH_QUADETIX_CARPARK = crudTxt.getPath_Quadetix_carpark();

        //ตรวจสอบ แนวจอ
        Resolution r = new Resolution();
        r.getWidth();
        r.getHeight();
        // get_layout returning 1 requests landscape and 0 requests portrait; any other value
        // leaves the orientation unrequested.
        int layout = r.get_layout(this);
        if (layout == 1){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }else if (layout == 0){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // These keys are read only here, so changes to them after onCreate are not seen by this
        // activity instance, including by the delayed navigation and cancel requests.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        iod_id = prefs.getString("iod_id", "");
        offline_iod_id = prefs.getString("offline_iod_id", "");
        process = prefs.getString("process", "");

        imageBill = findViewById(R.id.image_bill);

        /**
         * init Printer for sunmi
         */
        SunmiPrintHelper.getInstance().initPrinter();




        File filepath;
        // A non-empty offline_iod_id takes priority over iod_id. For example, offline_iod_id "A12"
        // gives PATH_QUADETIX_CARPARK + "/bill/A12.jpg", whatever iod_id holds.
        if(offline_iod_id.equals("")){
            filepath  = new File(PATH_QUADETIX_CARPARK + "/bill/"+iod_id+".jpg");
        }else{
            filepath  = new File(PATH_QUADETIX_CARPARK + "/bill/"+offline_iod_id+".jpg");
        }

        // The bill is shown only when the file exists. Otherwise the image stays empty and
        // onResume reports the missing bill. onResume, which always follows, prints it.
        if (filepath.exists() && filepath.isFile()) {
            Bitmap myBitmap = BitmapFactory.decodeFile(filepath.getPath());
            imageBill.setImageBitmap(myBitmap);
        }
    }

    @Override
    protected void onResume() {
        //Find Path Root External Storage (Sdcard)
        CRUD_txt crudTxt = new CRUD_txt(this);
        ROOT_SD = crudTxt.getRoot_sd();
        // The path is rebuilt from the ids read in onCreate instead of being kept from there; both
        // methods must build it the same way to find the same file.
        PATH_QUADETIX_CARPARK = crudTxt.getPath_Quadetix_carpark();


        File filepath;
        if(offline_iod_id.equals("")){
            filepath  = new File(PATH_QUADETIX_CARPARK + "/bill/"+iod_id+".jpg");
        }else{
            filepath  = new File(PATH_QUADETIX_CARPARK + "/bill/"+offline_iod_id+".jpg");
        }


        // A missing bill file skips printing and navigation and offers only cancellation of the
        // bill. Once shown, the bill is not printed again on a later resume.
        if (filepath.exists() && filepath.isFile() && !billShown) {
            // The flag is set before printing, so a resume that follows the screens opened below
            // does not print the bill a second time.
            billShown = true;
            Bitmap myBitmap = BitmapFactory.decodeFile(filepath.getPath());
            // show_print_again reads this drawable, so the bitmap has to be set before it is
            // called.
            imageBill.setImageBitmap(myBitmap);

            /**
             * show popup for print again
             */
            show_print_again();



            CRUD_txt crud_t = new CRUD_txt(this);
            crud_t.read_one_page();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            final SharedPreferences.Editor editor = prefs.edit();

            // Read once now and captured by the runnable, while page_set_btn_print_header is read
            // only when the runnable runs.
            String set_btn_print_header = prefs.getString("set_btn_print_header", "");

            /**
             * run next page after finish print.
             */
            Handler handler = new Handler(Looper.getMainLooper());
            // The runnable fires 500 ms after the first print whatever the user does in the
            // reprint popup, so navigation does not wait for its buttons.
            handler.postDelayed(new Runnable() {
                public void run() {
                    //run on thread
                    String page_set_btn_print_header = prefs.getString("page_set_btn_print_header", "");
                    // When the flag holds "set_btn_print_header", the stored page name chooses the
                    // screen to return to: SuccessPage, ShowCard, FormSlotNumberActivity or
                    // TypeCardActivity. Both keys are removed with commit, so a later run with the
                    // flag absent takes the process-based path.
                    if (set_btn_print_header.equals("set_btn_print_header")) {
                        editor.remove("set_btn_print_header").commit();
                        Intent lastIntent = null;
                        if (page_set_btn_print_header.equals("SuccessPage")) {
                            lastIntent = new Intent(Print_Sunmi.this, SuccessPage.class);
                        } else if (page_set_btn_print_header.equals("ShowCard")) {
                            lastIntent = new Intent(Print_Sunmi.this, ShowCard.class);
                        } else if (page_set_btn_print_header.equals("FormSlotNumberActivity")) {
                            lastIntent = new Intent(Print_Sunmi.this, FormSlotNumberActivity.class);
                        } else if (page_set_btn_print_header.equals("TypeCardActivity")) {
                            lastIntent = new Intent(Print_Sunmi.this, TypeCardActivity.class);
                        }
                        editor.remove("page_set_btn_print_header").commit();
                        startActivity(lastIntent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    } else {
                        // Without the flag, show_btn_print_header is committed as "1"
                        // synchronously before next() chooses the screen from process.
                        editor.putString("show_btn_print_header", "1").commit();
                        next();
                    }
                }
            }, 500);

        } else if (!billShown) {
            // Reached only while the bill file is missing and nothing has been printed; the popup
            // cannot be cancelled, so its confirm button, which runs cancel(), is the only way on.
            final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
            pDialog.setTitleText("ข้อผิดพลาด")
                    .setContentText("ไม่พบบิล\nโปรดยกเลิก\n")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            // cancel() shows its own progress popup before this error popup is
                            // dismissed.
                            cancel();
                            pDialog.dismiss();
                        }
                    })
                    .setCancelable(false);

            pDialog.show();
        }
        super.onResume();
    }
    /**
     * Asks the server to cancel the record for iod_id. The progress popup is dismissed on every
     * response or failure. A JSON body whose success is the number 1 opens PhotoCancel; the number
     * 0 shows the server's text; any other value, or success sent as a string such as "1", matches
     * neither branch and leaves the screen with no popup.
     */
    private void cancel() {
        final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("กำลังยกเลิก...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();

        //API Calling
        RetrofitManager retrofitManager = new RetrofitManager(this);
        Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface api = retrofit.create(ApiInterface.class);

        // enqueue runs the request off the main thread, and Retrofit on Android delivers the
        // callbacks on the main thread, so the popups and startActivity calls below run there.
        Call<String> call = api.update_cancel(iod_id);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                pDialog.dismiss();
                // A non-2xx response dismisses the progress popup and shows the server error.
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            // A missing success or text key makes get throw JSONException, which
                            // ends in the catch popup below, as does a body that is not a JSON
                            // object.
                            JSONObject jsonObject = new JSONObject(response.body());
                            // equals compares against Integer 1, so success must arrive as a JSON
                            // integer to match.
                            if (jsonObject.get("success").equals(1)) {
                                //Launch intent
                                Intent intent = new Intent(Print_Sunmi.this, PhotoCancel.class);
                                // CLEAR_TOP removes activities above an existing PhotoCancel in
                                // the task, if there is one, instead of stacking a second copy.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                            } else if (jsonObject.get("success").equals(0)) {
                                // This local pDialog shadows the progress popup, which was already
                                // dismissed above; its listener dismisses only this error popup.
                                final SweetAlertDialog pDialog = new SweetAlertDialog(Print_Sunmi.this, SweetAlertDialog.ERROR_TYPE);
                                pDialog.setTitleText("ข้อผิดพลาด")
                                        .setContentText("" + jsonObject.get("text"))
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                pDialog.dismiss();
                                            }
                                        })
                                        .setCancelable(false);
                                pDialog.show();
                            }
                        } catch (JSONException err) {
                            final SweetAlertDialog pDialog = new SweetAlertDialog(Print_Sunmi.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("ข้อผิดพลาด")
                                    .setContentText("" + err)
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
                        final SweetAlertDialog pDialog = new SweetAlertDialog(Print_Sunmi.this, SweetAlertDialog.ERROR_TYPE);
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
                } else {
                    // response.code() adds the HTTP status to the message, for example 500 for a
                    // server failure.
                    popup_error(Print_Sunmi.this, "เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code());
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A network or conversion failure shows an error popup with no confirm listener,
                // then dismisses the progress popup.
                new SweetAlertDialog(Print_Sunmi.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .show();
                pDialog.dismiss();
            }
        });
    }


    /**
     * Each call sends one print job and opens a new popup. Pressing the custom reprint button
     * dismisses the current popup and calls this again.
     */
    private void show_print_again() {

        /**
         * Prints the bill and shows a popup asking whether to print again.
         * "Done" runs "next()"; "Cancel" asks for confirmation and then
         * runs "cancel_print()" or prints again.
         */

        /**
         * print image by sunmi
         */
        Bitmap mBitmap = ((BitmapDrawable) imageBill.getDrawable()).getBitmap();
        // The cast holds because setImageBitmap wraps the bitmap in a BitmapDrawable, and onResume
        // sets it just before the first call; every call prints the same bitmap in full.
        SunmiPrintHelper.getInstance().printBitmap(mBitmap, 0);

        /**
         * -----------Popup ถามความต้องการพิมพ์ใหม่-----------
         */
        final Button button = new Button(this);
        button.setText("พิมพ์ใหม่");
        button.setTextSize(22);
        button.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
        button.setBackgroundColor(ContextCompat.getColor(this, R.color.colorOrange));

        final SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE)
                .setTitleText("ต้องการพิมพ์ใหม่หรือไม่?")
                .setCancelText("ยกเลิก")
                .setConfirmText("เสร็จ")
                .setCustomView(button)
                .showCancelButton(true)
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismiss();

                        // This confirmation popup replaces the first; its buttons decide between
                        // cancel_print(), which cancels the record on the server, and another
                        // print.
                        final SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(Print_Sunmi.this, SweetAlertDialog.NORMAL_TYPE)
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
                        sweetAlertDialog.setCanceledOnTouchOutside(false);
                        sweetAlertDialog.setCancelable(false);
                        sweetAlertDialog.show();

                    }
                })
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismiss();
                        next();
                    }
                });
        // Both popups ignore back presses and outside taps, so only their buttons can close them.
        sweetAlertDialog.setCanceledOnTouchOutside(false);
        sweetAlertDialog.setCancelable(false);
        sweetAlertDialog.show();
        // The listener is attached after show(); the dialog it dismisses is the one built in this
        // call, so a reprint closes only the current popup before opening a new one.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sweetAlertDialog.dismiss();
                show_print_again();
            }
        });
    }

    /**
     * Maps process to the next screen: "2" opens FormSlotNumberActivity, "3", "4" and "5" open
     * TypeCardActivity, and every other value, including "6" to "9" and the empty default, opens
     * SuccessPage. No intent flags are added and this activity is not finished here.
     */
    private void next() {
        /**
         * -----------go to next pages-----------
         */
        if (process.equals("2")) {
            Intent intent = new Intent(this, FormSlotNumberActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } else if (process.equals("3")) {
            Intent intent = new Intent(this, TypeCardActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } else if (process.equals("4")) {
            Intent intent = new Intent(this, TypeCardActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } else if (process.equals("5")) {
            Intent intent = new Intent(this, TypeCardActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } else if (process.equals("6") || process.equals("7") || process.equals("8") || process.equals("9")) {
            Intent intent = new Intent(this, SuccessPage.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } else {
            Intent intent = new Intent(this, SuccessPage.class);

            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }
    /**
     * Sends the same update_cancel request for iod_id as cancel(), reached from the cancel button
     * of the reprint confirmation popup. It logs the parsed JSON and sends every error through
     * popup_error; as in cancel(), a success value other than the integers 1 or 0 shows nothing.
     */
    private void cancel_print() {
        final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("กำลังยกเลิก...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();

        //API Calling
        RetrofitManager retrofitManager = new RetrofitManager(this);
        Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface api = retrofit.create(ApiInterface.class);

        Call<String> call = api.update_cancel(iod_id);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                pDialog.dismiss();
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            // Logs the whole parsed response at debug level under TAG before
                            // success is checked.
                            Log.d(TAG, ""+jsonObject);
                            if (jsonObject.get("success").equals(1)) {
                                //Launch intent
                                Intent intent = new Intent(Print_Sunmi.this, PhotoCancel.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                            } else if (jsonObject.get("success").equals(0)) {
                                // A missing text key throws here and is shown by the catch below
                                // instead.
                                popup_error(Print_Sunmi.this, ""+jsonObject.get("text"));
                            }
                        } catch (JSONException err) {
                            popup_error(Print_Sunmi.this, ""+err);
                        }
                    } else {
                        popup_error(Print_Sunmi.this, "Returned empty response");
                    }
                } else {
                    popup_error(Print_Sunmi.this, "เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code());
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                new SweetAlertDialog(Print_Sunmi.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .show();
                pDialog.dismiss();
            }
        });
    }
    /**
     * Shows a non-cancelable error popup with message s whose confirm button only dismisses it;
     * being static, it takes the activity explicitly so the Retrofit callbacks can pass
     * Print_Sunmi.this.
     */
    private static void popup_error(final Print_Sunmi context, String s) {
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
}
