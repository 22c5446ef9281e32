/*
 * Shows the printer saved for this device, lets the user remove it, and routes the user on to a
 * print screen or back. Each time the screen resumes, it reads the home JSON through CRUD_txt. It
 * then shows either the empty card (content) or the printer card (content2) and copies the printer
 * fields into default shared preferences. The go_to_showbill and page_detail_inout preference
 * values, read in onCreate, choose which buttons appear and where onBackPressed goes. The brand
 * string from Config picks the print activity class. Deleting and cancelling call the server
 * through Retrofit and report each outcome in a SweetAlertDialog.
 */
package com.quadetix.genone.pame;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.quadetix.genone.pame.print.CARPARK_Print_GooJprt_IposPrinter;
import com.quadetix.genone.pame.print.CARPARK_Print_GooJprt_MTP2;
import com.quadetix.genone.pame.print.CARPARK_Print_Imin;
import com.quadetix.genone.pame.print.CARPARK_Print_Sunmi;
import com.quadetix.genone.pame.print.CARPARK_Print_Xprinter_USB_Printer001;
import com.quadetix.genone.pame.print.DetailInout_GooJprt_IposPrinter;
import com.quadetix.genone.pame.print.DetailInout_GooJprt_MTP2;
import com.quadetix.genone.pame.print.DetailInout_Imin;
import com.quadetix.genone.pame.print.DetailInout_Sunmi;
import com.quadetix.genone.pame.print.DetailInout_Xprinter_USB_Printer001;
import com.quadetix.genone.pame.print.Print_GooJprt_IposPrinter;
import com.quadetix.genone.pame.print.Print_GooJprt_MTP2;
import com.quadetix.genone.pame.print.Print_Imin;
import com.quadetix.genone.pame.print.Print_Sunmi;
import com.quadetix.genone.pame.print.Print_Sunmi_Cloud;
import com.quadetix.genone.pame.print.Print_Xprinter_USB_Printer001;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class PrinterBTActivity extends AppCompatActivity {

    /**
     * prefs and editor are set once in onCreate and shared by onResume, cancel, onBackPressed and
     * the Retrofit callbacks. Every write through editor ends in a commit.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    Button btn_back_print;
    String TAG = "PrinterBTActivity";
    RelativeLayout btn_print;
    CardView content;
    LinearLayout content2;
    /**
     * device_mac holds the Settings.Secure ANDROID_ID, not a hardware address, and is the key sent
     * to the server when deleting. go_to_showbill keeps the value read in onCreate, while
     * onBackPressed reads its own fresh copy.
     */
    private String device_mac,go_to_showbill;
    TextView text_printer_name;
    /**
     * Read only once in onCreate and then reused by onBackPressed, so a change to this preference
     * after the screen is created is not seen here.
     */
    String page_detail_inout;
    ImageView item_delete;
    ImageView imgNavigateBefore;
    TextView textNavigateBefore;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // get_layout is expected to return 1 for the landscape layout and 0 for the portrait one.
        // Any other value sets no content view, so both layouts must define every view id looked
        // up below.
        Resolution r = new Resolution();
        int resultLAyout = r.get_layout(PrinterBTActivity.this);
        r.getWidth();
        r.getHeight();
        if (resultLAyout == 1) {
            setContentView(R.layout.activity_printer_b_t_l);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (resultLAyout == 0) {
            setContentView(R.layout.activity_printer_b_t);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // By default both the arrow and its label go through onBackPressed. The go_to_showbill and
        // page_detail_inout branches below may replace these listeners.
        imgNavigateBefore = (ImageView) findViewById(R.id.img_navigate_before);
        imgNavigateBefore.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });

        textNavigateBefore = (TextView) findViewById(R.id.text_navigate_before);
        textNavigateBefore.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();
        // ANDROID_ID stays the same for this app on this device, so the server can match the saved
        // printer to the device across launches.
        device_mac = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        text_printer_name = (TextView) findViewById(R.id.text_printer_name);

        content = (CardView) findViewById(R.id.content);
        content2 = (LinearLayout) findViewById(R.id.content2);
        // Both cards start hidden and only onResume chooses one. If the home file can't be read or
        // lacks a key, both stay hidden.
        content.setVisibility(View.GONE);
        content2.setVisibility(View.GONE);
        item_delete = (ImageView) findViewById(R.id.item_delete);
        btn_back_print = (Button) findViewById(R.id.btn_back_print);

        // Both values default to an empty string, so a missing key falls through to the last else
        // branch. go_to_showbill is tested first, so page_detail_inout only counts when
        // go_to_showbill matches neither of its two values.
        go_to_showbill = prefs.getString("go_to_showbill", "");
        page_detail_inout = prefs.getString("page_detail_inout", "");
        if (go_to_showbill.equals("go_to_showbill")) {
            btn_back_print.setVisibility(View.VISIBLE);

            // Setting a new listener replaces the onBackPressed one from above, so tapping the
            // arrow now runs cancel(). The system back key still goes through onBackPressed.
            imgNavigateBefore.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    cancel();
                }
            });

            textNavigateBefore.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    cancel();
                }
            });
            // The label text is changed only in this mode, to match the cancel action now bound to
            // it.
            textNavigateBefore.setText("ยกเลิก");


        } else if (go_to_showbill.equals("car_park")) {
            // In this mode the arrow and label are hidden, so the print button is the only
            // on-screen way forward. The system back key still runs onBackPressed.
            btn_back_print.setVisibility(View.VISIBLE);

            imgNavigateBefore.setVisibility(View.GONE);
            textNavigateBefore.setVisibility(View.GONE);


        } else if (page_detail_inout.equals("page_detail_inout")) {
            btn_back_print.setVisibility(View.VISIBLE);

            // Here the arrow simply closes this screen with finish(), skipping the brand-based
            // routing in onBackPressed.
            imgNavigateBefore.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    finish();
                }
            });

            textNavigateBefore.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    finish();
                }
            });
            textNavigateBefore.setText("ย้อนกลับ");


        } else {
            // When neither flag matches, the screen acts as a plain settings page with no button
            // to go on to printing.
            btn_back_print.setVisibility(View.GONE);
        }

        // Opens the PrinterBrand screen to pick a printer. finish() takes this screen off the back
        // stack, so back from the picker doesn't return here.
        btn_print = (RelativeLayout) findViewById(R.id.btn_print);
        btn_print.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(PrinterBTActivity.this, PrinterBrand.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                finish();
            }
        });

        btn_back_print.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Config config_printer = new Config(PrinterBTActivity.this);
                // This local String holds the brand name and has nothing to do with the
                // PrinterBrand activity class used in the print button listener.
                String PrinterBrand = config_printer.getPrinterBrand(PrinterBTActivity.this);
                Intent intent;

                // The brand names are matched exactly, including case and punctuation. For
                // example, "Goojprt_MTP-2" maps to Print_GooJprt_MTP2.
                if (PrinterBrand.equals("Goojprt_IposPrinter")) {
                    intent = new Intent(PrinterBTActivity.this, Print_GooJprt_IposPrinter.class);
                } else if (PrinterBrand.equals("Goojprt_MTP-2")) {
                    intent = new Intent(PrinterBTActivity.this, Print_GooJprt_MTP2.class);
                } else if (PrinterBrand.equals("Sunmi_InnerPrinter")) {
                    intent = new Intent(PrinterBTActivity.this, Print_Sunmi.class);
                } else if (PrinterBrand.equals("Imin_InnerPrinter")) {
                    intent = new Intent(PrinterBTActivity.this, Print_Imin.class);
                } else if (PrinterBrand.equals("Xprinter_Printer001")) {
                    // "Xprinter_Printer001" shares Print_GooJprt_MTP2 with "Goojprt_MTP-2" rather
                    // than having its own class.
                    intent = new Intent(PrinterBTActivity.this, Print_GooJprt_MTP2.class);
                } else if (PrinterBrand.equals("Xprinter_USB-Printer001")) {
                    intent = new Intent(PrinterBTActivity.this, Print_Xprinter_USB_Printer001.class);
                }
                else if (PrinterBrand.equals("Sunmi_CloudPrint_0051")) {
                    intent = new Intent(PrinterBTActivity.this, Print_Sunmi_Cloud.class);
                } else {
                    // Any other brand, including an empty string, falls back to Print_Sunmi, so
                    // this button always starts some print screen.
                    intent = new Intent(PrinterBTActivity.this, Print_Sunmi.class);
                }


                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                // finish() runs after startActivity, so this screen leaves the back stack and the
                // transition plays between the two.
                finish();

            }
        });

        // Deleting is two-step: the dialog only calls delete_device_print when the user confirms,
        // and the cancel button just closes it.
        item_delete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                SweetAlertDialog sDialog = new SweetAlertDialog(PrinterBTActivity.this, SweetAlertDialog.NORMAL_TYPE)
                        .setTitleText("แจ้งเตือน")
                        .setContentText("คุณต้องการลบข้อมูล ?")
                        .setCancelText("ยกเลิก")
                        .setConfirmText("ดำเนินต่อ")
                        .showCancelButton(true)
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismiss();

                            }
                        })
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                // Passes the ANDROID_ID field. The confirm dialog closes at once
                                // while the request runs behind its own progress dialog.
                                delete_device_print(device_mac);
                                sDialog.dismiss();


                            }
                        });
                // Outside touches won't close the dialog, so the user has to choose one of its two
                // buttons.
                sDialog.setCanceledOnTouchOutside(false);
                sDialog.show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Runs on every return to this screen, for example after picking a printer elsewhere, so the
     * cards reflect the current home file.
     */
    @Override
    protected void onResume() {

        CRUD_txt crud_txt = new CRUD_txt(PrinterBTActivity.this);
        String res_home = crud_txt.read_home();
        // read_home signals trouble with the strings "error" and "not_found". In either case
        // nothing below runs and the views keep their state.
        if (!res_home.equals("error") && !res_home.equals("not_found")) {

            try {

                JSONObject jsonObject_txt = new JSONObject(res_home);
                // JSONObject.get throws when a key is absent, so a file missing any of the five
                // keys lands in the catch below, with neither the cards nor the prefs updated. A
                // JSON null becomes the text "null" through the string concatenation.
                String printer_brand = "" + jsonObject_txt.get("printer_brand");
                String printer_mac = "" + jsonObject_txt.get("printer_mac");
                String model = "" + jsonObject_txt.get("model");
                String brand_name_show = "" + jsonObject_txt.get("brand_name_show");
                String model_show = "" + jsonObject_txt.get("model_show");


                Log.d(TAG, "text_printer_name: " + brand_name_show + " " + model_show + "");
                Log.d(TAG, "printer_mac: " + printer_mac);

                // An empty printer_mac means no printer is saved, and delete_device_print writes
                // exactly that. For example, {"printer_mac":"",...} shows the empty card.
                if (!printer_mac.equals("")) {
                    content.setVisibility(View.GONE);
                    content2.setVisibility(View.VISIBLE);
                    // The printer name shown is brand_name_show and model_show joined by one
                    // space, for example "Sunmi V2".
                    text_printer_name.setText(brand_name_show + " " + model_show);

                    // The three printer fields are copied into default preferences. commit()
                    // writes them synchronously on the main thread before the method goes on.
                    editor.putString("printer_mac", printer_mac);
                    editor.putString("printer_brand", printer_brand);
                    editor.putString("model", model);
                    editor.commit();
                } else {
                    content.setVisibility(View.VISIBLE);
                    content2.setVisibility(View.GONE);
                }
            } catch (Exception err) {
                // Parse failures are only logged, and no dialog is shown to the user.
                Log.d(TAG, "" + err);
            }
        }

        // super.onResume is called only after the home file has been read and the cards updated.
        super.onResume();
    }

    /**
     * Sends the cancel request for the current record and moves to PhotoCancel on success. The
     * progress dialog can't be dismissed by the user and stays until a callback closes it.
     */
    private void cancel() {
        final SweetAlertDialog pDialog = new SweetAlertDialog(PrinterBTActivity.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("กำลังยกเลิก...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();

        RetrofitManager retrofitManager = new RetrofitManager(PrinterBTActivity.this);
        Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface api = retrofit.create(ApiInterface.class);
        // iod_id defaults to an empty string when the key is missing and is sent as is, with no
        // check before the call.
        String iod_id = prefs.getString("iod_id", "");

        Call<String> call = api.update_cancel(iod_id);
        // enqueue runs the request off the main thread. Retrofit on Android delivers onResponse
        // and onFailure on the main thread, so the dialogs can be shown directly.
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // The progress dialog closes before the status is checked. A non-2xx response
                // shows the server error.
                pDialog.dismiss();

                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            // equals(1) compares with an Integer, which matches the number 1 as
                            // org.json parses it. A string "1" or any other value takes neither
                            // branch, and the user sees no further dialog.
                            if (jsonObject.get("success").equals(1)) {
                                Intent intent = new Intent(PrinterBTActivity.this, PhotoCancel.class);
                                // CLEAR_TOP brings back an existing PhotoCancel from the stack if
                                // present. This screen doesn't call finish() here.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                            } else if (jsonObject.get("success").equals(0)) {
                                // With success 0, the server's own text field is shown to the
                                // user, and the dialog stays until they confirm.
                                SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(PrinterBTActivity.this, SweetAlertDialog.ERROR_TYPE);
                                sweetAlertDialog.setTitleText("ข้อผิดพลาด")
                                        .setContentText("" + jsonObject.get("text"))
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                sweetAlertDialog.dismiss();
                                            }
                                        })
                                        .setCancelable(false);
                                sweetAlertDialog.show();
                            }

                        } catch (JSONException err) {
                            // A body that isn't valid JSON shows the parser's exception text in a
                            // dialog the user must confirm.
                            SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(PrinterBTActivity.this, SweetAlertDialog.ERROR_TYPE);
                            sweetAlertDialog.setTitleText("ข้อผิดพลาด")
                                    .setContentText("" + err)
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            sweetAlertDialog.dismiss();
                                        }
                                    })
                                    .setCancelable(false);
                            sweetAlertDialog.show();

                        }

                    } else {
                        // A 2xx response with a null body is reported as an empty response.
                        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(PrinterBTActivity.this, SweetAlertDialog.ERROR_TYPE);
                        sweetAlertDialog.setTitleText("ข้อผิดพลาด")
                                .setContentText("Returned empty response")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        sweetAlertDialog.dismiss();
                                    }
                                })
                                .setCancelable(false);
                        sweetAlertDialog.show();
                    }

                } else {
                    new SweetAlertDialog(PrinterBTActivity.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("ข้อผิดพลาด")
                            .setContentText("เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code())
                            .show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // The network error dialog is shown before the progress dialog is closed, so the
                // two briefly overlap.
                new SweetAlertDialog(PrinterBTActivity.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .show();

                pDialog.dismiss();
            }
        });


    }

    /**
     * Asks the server for the printer saved under the given device id. When count is above zero it
     * shows the printer card and stores the returned mac_printer, brand_name and model in
     * preferences, and when count is zero it shows the empty card.
     */
    private void load_list_printer(String device_mac) {

        RetrofitManager retrofitManager = new RetrofitManager(PrinterBTActivity.this);
        Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface api = retrofit.create(ApiInterface.class);
        Call<String> call = api.load_list_printer(device_mac);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {

                    if (response.body() != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            Log.d(TAG, "" + jsonObject);
                            // count is read through its string form, so both 2 and "2" parse to 2.
                            // A negative count matches neither branch and leaves the views
                            // unchanged.
                            int count = Integer.parseInt("" + jsonObject.get("count"));
                            if (count > 0) {
                                content.setVisibility(View.GONE);
                                content2.setVisibility(View.VISIBLE);
                                text_printer_name.setText(jsonObject.get("brand_name") + " " + jsonObject.get("model"));

                                // The server field names differ from the home file: mac_printer
                                // and brand_name are stored under printer_mac and printer_brand.
                                editor.putString("printer_mac", "" + jsonObject.get("mac_printer"));
                                editor.putString("printer_brand", "" + jsonObject.get("brand_name"));
                                editor.putString("model", "" + jsonObject.get("model"));
                                editor.commit();
                            } else if (count == 0) {
                                content.setVisibility(View.VISIBLE);
                                content2.setVisibility(View.GONE);
                            }

                        } catch (JSONException e) {

                            // A JSON parse failure shows its exception text in a dialog that
                            // neither outside touches nor back can close.
                            SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(PrinterBTActivity.this, SweetAlertDialog.ERROR_TYPE);
                            sweetAlertDialog.setTitleText("ข้อผิดพลาด")
                                    .setContentText("" + e)
                                    .show();
                            sweetAlertDialog.setCanceledOnTouchOutside(false);
                            sweetAlertDialog.setCancelable(false);
                            sweetAlertDialog.show();
                        }
                    } else {
                        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(PrinterBTActivity.this, SweetAlertDialog.ERROR_TYPE);
                        sweetAlertDialog.setTitleText("ข้อผิดพลาด")
                                .setContentText("response is empty")
                                .show();
                        sweetAlertDialog.setCanceledOnTouchOutside(false);
                        sweetAlertDialog.setCancelable(false);
                        sweetAlertDialog.show();
                    }

                } else {
                    // A non-2xx status shows the HTTP code, for example "Server error 500".
                    SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(PrinterBTActivity.this, SweetAlertDialog.ERROR_TYPE);
                    sweetAlertDialog.setTitleText("ข้อผิดพลาด")
                            .setContentText("เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code())
                            .show();
                    sweetAlertDialog.setCanceledOnTouchOutside(false);
                    sweetAlertDialog.setCancelable(false);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

                // Network failures show a fixed message, and as in the other error paths the
                // dialog can only be closed with its button.
                SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(PrinterBTActivity.this, SweetAlertDialog.ERROR_TYPE);
                sweetAlertDialog.setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิรฟเวอร์ได้")
                        .show();
                sweetAlertDialog.setCanceledOnTouchOutside(false);
                sweetAlertDialog.setCancelable(false);
                sweetAlertDialog.show();
            }
        });
    }


    /**
     * Routes back to the screen this one was opened from, picking the class by the go_to_showbill
     * mode and then by the printer brand. It falls back to HomeActivity when no mode is set.
     */
    @Override
    public void onBackPressed() {
        String TAG_F = "onBackPressed";
        Config config_printer = new Config(PrinterBTActivity.this);
        String PrinterBrand = config_printer.getPrinterBrand(PrinterBTActivity.this);

        Log.d(TAG_F, "PrinterBrand " + PrinterBrand);

        // Read fresh here rather than using the field, so a value changed since onCreate is
        // honoured.
        String go_to_showbill = prefs.getString("go_to_showbill", "");

        // Only five brands are routed in each mode. Others, for example "Sunmi_CloudPrint_0051" or
        // "Xprinter_Printer001", start nothing and leave only super.onBackPressed to close the
        // screen.
        if (go_to_showbill.equals("go_to_showbill")) {
            if (PrinterBrand.equals("Goojprt_IposPrinter")) {

                Intent intent = new Intent(PrinterBTActivity.this, Print_GooJprt_IposPrinter.class);
                // setFlags overwrites the CLEAR_TOP just added, so the intent carries only
                // NEW_TASK and CLEAR_TASK. That combination empties the task and makes the print
                // screen its root.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                finish();
            } else if (PrinterBrand.equals("Goojprt_MTP-2")) {

                Intent intent = new Intent(PrinterBTActivity.this, Print_GooJprt_MTP2.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                finish();
            } else if (PrinterBrand.equals("Sunmi_InnerPrinter")) {

                Intent intent = new Intent(PrinterBTActivity.this, Print_Sunmi.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                finish();
            } else if (PrinterBrand.equals("Imin_InnerPrinter")) {

                Intent intent = new Intent(PrinterBTActivity.this, Print_Imin.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                finish();
            } else if (PrinterBrand.equals("Xprinter_USB-Printer001")) {

                Intent intent = new Intent(PrinterBTActivity.this, Print_Xprinter_USB_Printer001.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                finish();
            }

        } else if (go_to_showbill.equals("carpark")) {
            // In this mode the same five brands map to the CARPARK_ print activities, with
            // identical flags and transition.
            if (PrinterBrand.equals("Goojprt_IposPrinter")) {

                Intent intent = new Intent(PrinterBTActivity.this, CARPARK_Print_GooJprt_IposPrinter.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                finish();
            } else if (PrinterBrand.equals("Goojprt_MTP-2")) {

                Intent intent = new Intent(PrinterBTActivity.this, CARPARK_Print_GooJprt_MTP2.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                finish();
            } else if (PrinterBrand.equals("Sunmi_InnerPrinter")) {

                Intent intent = new Intent(PrinterBTActivity.this, CARPARK_Print_Sunmi.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                finish();
            } else if (PrinterBrand.equals("Imin_InnerPrinter")) {

                Intent intent = new Intent(PrinterBTActivity.this, CARPARK_Print_Imin.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                finish();
            } else if (PrinterBrand.equals("Xprinter_USB-Printer001")) {

                Intent intent = new Intent(PrinterBTActivity.this, CARPARK_Print_Xprinter_USB_Printer001.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                finish();
            }
        } else if (page_detail_inout.equals("page_detail_inout")) {
            // Reached only when go_to_showbill matched neither earlier value. The same five brands
            // then map to the DetailInout_ activities.
            if (PrinterBrand.equals("Goojprt_IposPrinter")) {

                Intent intent = new Intent(PrinterBTActivity.this, DetailInout_GooJprt_IposPrinter.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                finish();
            } else if (PrinterBrand.equals("Goojprt_MTP-2")) {

                Intent intent = new Intent(PrinterBTActivity.this, DetailInout_GooJprt_MTP2.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                finish();
            } else if (PrinterBrand.equals("Sunmi_InnerPrinter")) {

                Intent intent = new Intent(PrinterBTActivity.this, DetailInout_Sunmi.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                finish();
            } else if (PrinterBrand.equals("Imin_InnerPrinter")) {

                Intent intent = new Intent(PrinterBTActivity.this, DetailInout_Imin.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                finish();
            } else if (PrinterBrand.equals("Xprinter_USB-Printer001")) {

                Intent intent = new Intent(PrinterBTActivity.this, DetailInout_Xprinter_USB_Printer001.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                finish();
            }
        } else {
            // With no mode set, back returns to HomeActivity as the root of a cleared task.
            Intent intent = new Intent(PrinterBTActivity.this, HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            finish();
        }


        // For the USB Xprinter brand, the app ends its own process right after the navigation
        // above has been requested.
        if (PrinterBrand.equals("Xprinter_USB-Printer001")){
            android.os.Process.killProcess(android.os.Process.myPid());
            Log.d(TAG_F,"killProcess");
        }


        // In the routed cases finish() has already run, and for unmatched brands this call is what
        // closes the screen.
        super.onBackPressed();
    }

    /**
     * Deletes the saved printer for this device on the server. When the server reports success, it
     * shows the empty card and blanks the printer fields in the home file.
     */
    private void delete_device_print(String device_mac) {

        final SweetAlertDialog pDialog = new SweetAlertDialog(PrinterBTActivity.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("กำลังลบ...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();


        RetrofitManager retrofitManager = new RetrofitManager(PrinterBTActivity.this);
        Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface api = retrofit.create(ApiInterface.class);
        Call<String> call = api.delete_device_print(device_mac);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // The progress dialog closes as soon as any response arrives, so none of the error
                // branches below needs to dismiss it.
                pDialog.dismiss();
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            Log.d(TAG, "" + jsonObject);
                            // Here success is compared with the string "1", unlike cancel, which
                            // compares with the number 1. A numeric 1 in the JSON doesn't match
                            // this test, so nothing changes and no message is shown.
                            if (jsonObject.get("success").equals("1")) {
                                content.setVisibility(View.VISIBLE);
                                content2.setVisibility(View.GONE);

                                CRUD_txt crud_txt = new CRUD_txt(PrinterBTActivity.this);
                                String res_home = crud_txt.read_home();
                                if (!res_home.equals("error") && !res_home.equals("not_found")) {
                                    try {

                                        JSONObject jsonObject_txt = new JSONObject(res_home);
                                        // Only printer_brand, printer_mac and model are blanked.
                                        // brand_name_show and model_show keep their old values,
                                        // and the shared-preference copies are left as they were.
                                        jsonObject_txt.put("printer_brand", "");
                                        jsonObject_txt.put("printer_mac", "");
                                        jsonObject_txt.put("model", "");


                                        // The rewritten JSON replaces the home file, so the next
                                        // onResume finds an empty printer_mac and shows the empty
                                        // card.
                                        create_txt("" + jsonObject_txt);
                                    } catch (Exception err) {
                                        Log.d(TAG, "" + err);
                                    }
                                }
                            }

                        } catch (JSONException e) {

                            SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(PrinterBTActivity.this, SweetAlertDialog.ERROR_TYPE);
                            sweetAlertDialog.setTitleText("ข้อผิดพลาด")
                                    .setContentText("" + e)
                                    .show();
                            sweetAlertDialog.setCanceledOnTouchOutside(false);
                            sweetAlertDialog.setCancelable(false);
                            sweetAlertDialog.show();
                        }
                    } else {
                        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(PrinterBTActivity.this, SweetAlertDialog.ERROR_TYPE);
                        sweetAlertDialog.setTitleText("ข้อผิดพลาด")
                                .setContentText("response is empty")
                                .show();
                        sweetAlertDialog.setCanceledOnTouchOutside(false);
                        sweetAlertDialog.setCancelable(false);
                        sweetAlertDialog.show();
                    }

                } else {
                    // A non-2xx status reports the HTTP code, and the home file and views are left
                    // untouched.
                    SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(PrinterBTActivity.this, SweetAlertDialog.ERROR_TYPE);
                    sweetAlertDialog.setTitleText("ข้อผิดพลาด")
                            .setContentText("เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code())
                            .show();
                    sweetAlertDialog.setCanceledOnTouchOutside(false);
                    sweetAlertDialog.setCancelable(false);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

                // On network failure the printer stays saved both on the server and in the home
                // file.
                pDialog.dismiss();
                SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(PrinterBTActivity.this, SweetAlertDialog.ERROR_TYPE);
                sweetAlertDialog.setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิรฟเวอร์ได้")
                        .show();
                sweetAlertDialog.setCanceledOnTouchOutside(false);
                sweetAlertDialog.setCancelable(false);
                sweetAlertDialog.show();
            }
        });
    }

    /**
     * Writes the whole home JSON string back through CRUD_txt.create_file_home, the file that
     * read_home later reads.
     */
    private void create_txt(String home) {
        CRUD_txt crud_txt = new CRUD_txt(PrinterBTActivity.this);
        crud_txt.create_file_home(home);
    }
}
