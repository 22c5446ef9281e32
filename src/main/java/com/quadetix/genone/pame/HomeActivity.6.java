package com.quadetix.genone.pame;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;
import com.quadetix.genone.pame.process_in.Form;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Home screen. It begins an in/out record and routes to the entry screen chosen by the stored
 * process code, either through the server or offline.
 */
public class HomeActivity extends AppCompatActivity {
    String TAG = "HomeActivity";
    protected BackgroundApp mMyApp;
    SharedPreferences.Editor editor;
    /**
     * Both insert_io_process() and offline_iod_id() fill these from the home JSON. A later read
     * overwrites an earlier one.
     */
    String place_name, place_id, print, point_amount, time, date, process, printer_mac, printer_brand;
    /**
     * Reset before each recount, so a parse that fails after the reset leaves 0.
     */
    int count_keep = 0;


    /**
     * Starts an in/out record. It loads the home JSON into fields and preferences, checks the
     * balance, and asks the server for an iod id. It then stores the server's times and opens the
     * screen chosen by process. A network failure or an empty iod_id switches to offline_iod_id().
     */
    private void insert_io_process() {
        CRUD_txt crud_t = new CRUD_txt(HomeActivity.this);
        String jsonFileString = crud_t.read_home();
        // read_home() reports failure with the strings "error" and "not_found". In either case
        // this method does nothing and shows nothing.
        if (!jsonFileString.equals("error") && !jsonFileString.equals("not_found")) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(jsonFileString);
                place_name = jsonObject.get("place_name") + "";
                point_amount = jsonObject.get("point_amount") + "";
                time = jsonObject.get("time") + "";
                date = jsonObject.get("date") + "";
                print = jsonObject.get("print") + "";
                process = jsonObject.get("process") + "";
                printer_mac = jsonObject.get("printer_mac") + "";
                printer_brand = jsonObject.get("printer_brand") + "";
                count_keep = 0;
                // count_keep is the stored value plus get_length_Quadetix_keep_data(). For
                // example, a stored "3" and a result of 2 give 5.
                count_keep = Integer.parseInt("" + jsonObject.get("count_keep")) + get_length_Quadetix_keep_data();
                editor.putString("process", "" + jsonObject.get("process"));
                editor.putString("print", "" + jsonObject.get("print"));
                editor.putString("printer_mac", "" + jsonObject.get("printer_mac"));
                editor.putString("printer_brand", "" + jsonObject.get("printer_brand"));
                editor.putString("model", "" + jsonObject.get("model"));
                editor.putString("place_name", place_name);
                // commit() writes synchronously, so these values are stored before the request
                // starts.
                editor.commit();
            } catch (JSONException err) {

            }
            // An empty point_amount only shows a toast, and no request is sent.
            if ("".equals(point_amount)) {
                Toast.makeText(mMyApp, "point_amount is empty", Toast.LENGTH_SHORT).show();
            } else {

                // Thousands separators are stripped before parsing, so "1,250" becomes 1250. Any
                // other non-digit, such as a decimal point, makes parseInt throw
                // NumberFormatException.
                String str = point_amount.replaceAll(",", "");
                int point_amount_cal = Integer.parseInt(str);
                // A zero or negative balance stops here with a non-cancelable error dialog, and no
                // request is sent.
                if (point_amount_cal <= 0) {
                    SweetAlertDialog pDialog = new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.ERROR_TYPE);
                    pDialog.setTitleText("ข้อผิดพลาด")
                            .setContentText("ยอดคงเหลือ\nของท่านไม่เพียงพอ")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    pDialog.dismiss();
                                }
                            })
                            .setCancelable(false);
                    pDialog.show();
                } else {
                    SweetAlertDialog pDialog = new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.PROGRESS_TYPE);
                    pDialog.setTitleText("กำลังประมวลผล...");
                    pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                    pDialog.setCancelable(false);
                    pDialog.show();

                    Call<String> in_out_data_insert;

                    RetrofitManager rm = new RetrofitManager(HomeActivity.this);
                    Retrofit retrofit = rm.getRetrofit_in_process();
                    ApiInterface apiservice = retrofit.create(ApiInterface.class);

                    // device_name stays empty in two cases: the home JSON failed to parse, leaving
                    // jsonObject null, or the "device_name" key is absent. Both exceptions are
                    // swallowed.
                    String device_name = "";
                    try {
                        device_name = "" + jsonObject.get("device_name");
                    } catch (Exception e) { }
                    // place_id is not read from the home JSON. Whatever the field holds is sent.
                    in_out_data_insert = apiservice.in_out_data_insert(place_id, print, device_name);
                    in_out_data_insert.enqueue(new Callback<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            Log.d("max_iod", "" + response.body());
                            // The progress dialog closes on every response before the body is
                            // inspected. A non-2xx status ends here with no message.
                            pDialog.dismiss();
                            if (response.isSuccessful()) {
                                if (response.body() != null) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(response.body());
                                        Log.d(TAG, "" + jsonObject);
                                        // org.json returns an unquoted 1 as an Integer, so only
                                        // that matches. A quoted "1" fails both this test and the
                                        // test for 0, and nothing further happens: no dialog and
                                        // no screen change.
                                        if (jsonObject.get("success").equals(1)) {
                                            String in_datetime = "" + jsonObject.get("in_datetime");
                                            String iod_id = "" + jsonObject.get("iod_id");
                                            if (iod_id.equals("")) {
                                                // A successful response with an empty iod_id is
                                                // handled like a network failure: the flow switches
                                                // to a local offline id.
                                                offline_iod_id();
                                            } else {

                                            String in_date = "" + jsonObject.get("in_date");
                                            String in_time = "" + jsonObject.get("in_time");
                                                // There is an id but no in_datetime. Nothing is
                                                // stored and no screen opens; only a log entry is
                                                // written.
                                                if (in_datetime.equals("")){
                                                    CRUD_txt crud_t = new CRUD_txt(HomeActivity.this);
                                                    crud_t.create_indatetime_log( "home");
                                                }else {
                                            editor.putString("iod_id", iod_id);
                                            // Clearing offline_iod_id here, and clearing iod_id in
                                            // offline_iod_id(), means each path leaves only its
                                            // own id set.
                                            editor.putString("offline_iod_id", "");
                                            editor.putString("process", process);
                                            editor.putString("in_datetime", in_datetime);
                                            editor.putString("in_date_lost", in_date);
                                            editor.putString("in_time_lost", in_time);

                                            editor.commit();
                                            CRUD_txt crud_t = new CRUD_txt(HomeActivity.this);
                                            String onepage = crud_t.read_one_page();
                                            Intent intent = null;
                                            // Only print mode "5" carries next_slot_number. It is
                                            // committed before startActivity below.
                                            if (print.equals("5")) {
                                                String next_slot_number = "" + jsonObject.get("next_slot_number");
                                                editor.remove("next_slot_number");
                                                editor.putString("next_slot_number", next_slot_number);
                                                // Committed separately because the commit above has
                                                // already run.
                                                editor.commit();
                                            }
                                            // Routing rules. "1" opens TypeCardActivity. "4", "6"
                                            // and "7" open FormSlotNumberActivity. "0", "2", "3",
                                            // "5", "8" and "9" open OnePageActivity when
                                            // read_one_page() returns "1", and Form otherwise. Any
                                            // other value leaves intent null.
                                            if (process.equals("1")) {
                                                intent = new Intent(HomeActivity.this, TypeCardActivity.class);
                                            } else if (process.equals("0")) {
                                                if (onepage.equals("1")) {
                                                    intent = new Intent(HomeActivity.this, OnePageActivity.class);
                                                } else {
                                                    intent = new Intent(HomeActivity.this, Form.class);
                                                }
                                            } else if (process.equals("2")) {
                                                if (onepage.equals("1")) {
                                                    intent = new Intent(HomeActivity.this, OnePageActivity.class);
                                                } else {
                                                    intent = new Intent(HomeActivity.this, Form.class);
                                                }
                                            } else if (process.equals("3")) {
                                                if (onepage.equals("1")) {
                                                    intent = new Intent(HomeActivity.this, OnePageActivity.class);
                                                } else {
                                                    intent = new Intent(HomeActivity.this, Form.class);
                                                }
                                            } else if (process.equals("4")) {
                                                intent = new Intent(HomeActivity.this, FormSlotNumberActivity.class);
                                            } else if (process.equals("5")) {
                                                if (onepage.equals("1")) {
                                                    intent = new Intent(HomeActivity.this, OnePageActivity.class);
                                                } else {
                                                    intent = new Intent(HomeActivity.this, Form.class);
                                                }
                                            } else if (process.equals("6")) {
                                                intent = new Intent(HomeActivity.this, FormSlotNumberActivity.class);
                                            } else if (process.equals("7")) {
                                                intent = new Intent(HomeActivity.this, FormSlotNumberActivity.class);
                                            } else if (process.equals("8")) {
                                                if (onepage.equals("1")) {
                                                    intent = new Intent(HomeActivity.this, OnePageActivity.class);
                                                } else {
                                                    intent = new Intent(HomeActivity.this, Form.class);
                                                }
                                            } else if (process.equals("9")) {
                                                if (onepage.equals("1")) {
                                                    intent = new Intent(HomeActivity.this, OnePageActivity.class);
                                                } else {
                                                    intent = new Intent(HomeActivity.this, Form.class);
                                                }
                                            }
                                                    // A process value outside the table reaches here and
                                                    // only shows a toast. The activity stays on screen.
                                                    if (intent == null) {
                                                        Toast.makeText(HomeActivity.this, "ไม่พบ process", Toast.LENGTH_SHORT).show();
                                                    } else {
                                                        startActivity(intent);
                                                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                                    }
                                            }

                                        }
                                        } else if (jsonObject.get("success").equals(0)){
                                            // A success value of 0 shows the server's "text"
                                            // value. Any success value other than 0 or 1 shows
                                            // nothing.
                                            SweetAlertDialog pDialog = new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.ERROR_TYPE);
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
                                        // A malformed body or a missing "success" key lands here,
                                        // and the exception text is shown in the dialog.
                                        SweetAlertDialog pDialog = new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.ERROR_TYPE);
                                        pDialog.setTitleText("ข้อผิดพลาด")
                                                .setContentText(err + " 123456789")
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
                                    // A successful status with a null body shows an error.
                                    // Confirming it closes this activity.
                                    SweetAlertDialog pDialog = new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.ERROR_TYPE);
                                    pDialog.setTitleText("ข้อผิดพลาด")
                                            .setContentText("Returned empty response")
                                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetAlertDialog sDialog) {
                                                    finish();
                                                    pDialog.dismiss();
                                                }
                                            })
                                            .setCancelable(false);
                                    pDialog.show();
                                }

                            }
                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable t) {
                            // A network failure does not show an error. The flow continues offline
                            // with a local id and the local time.
                            offline_iod_id();
                            pDialog.dismiss();
                        }
                    });


                }
            }


        }

    }

    /**
     * Offline fallback. It re-reads the home JSON and stores a local id in offline_iod_id with
     * iod_id cleared. It records the local time as in_datetime and its date and time parts as
     * in_date_lost and in_time_lost. Then it opens the screen for process.
     */
    private void offline_iod_id() {
        Log.d("offline_iod_id", "offline_iod_id");
        // Local id: "0" + place id + current time in milliseconds
        String offline_iod_id = "0" + place_id + String.valueOf(Calendar.getInstance().getTimeInMillis());

        CRUD_txt crud_t = new CRUD_txt(HomeActivity.this);
        String jsonFileString = crud_t.read_home();
        // The same failure strings as in insert_io_process(). On either one, no id is stored and
        // no screen opens.
        if (!jsonFileString.equals("error") && !jsonFileString.equals("not_found")) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(jsonFileString);
                place_name = jsonObject.get("place_name") + "";
                point_amount = jsonObject.get("point_amount") + "";
                time = jsonObject.get("time") + "";
                date = jsonObject.get("date") + "";
                print = jsonObject.get("print") + "";
                process = jsonObject.get("process") + "";
                printer_mac = jsonObject.get("printer_mac") + "";
                printer_brand = jsonObject.get("printer_brand") + "";
                count_keep = 0;
                count_keep = Integer.parseInt("" + jsonObject.get("count_keep")) + get_length_Quadetix_keep_data();
                editor.putString("process", "" + jsonObject.get("process"));
                editor.putString("print", "" + jsonObject.get("print"));
                editor.putString("printer_mac", "" + jsonObject.get("printer_mac"));
                editor.putString("printer_brand", "" + jsonObject.get("printer_brand"));
                editor.putString("model", "" + jsonObject.get("model"));
                editor.putString("place_name", place_name);
                // Cleared here so that only the offline id is set after this path.
                editor.putString("iod_id", "");
                editor.putString("offline_iod_id", "" + offline_iod_id);
                editor.commit();
                Log.d("offline_iod_id", "jsonObject.get(process) " +  jsonObject.get("process"));
                Calendar c = Calendar.getInstance();
                System.out.println("Current dateTime => " + c.getTime());

                // Local device time in the default time zone and locale stands in for the server's
                // in_datetime.
                SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                String formattedDate = df.format(c.getTime());
                if (formattedDate.equals("")){
                    CRUD_txt crud_t2 = new CRUD_txt(HomeActivity.this);
                    crud_t2.create_indatetime_log( "home");
                }else {
                    String in_date = "";
                    String in_time = "";
                    try {
                         in_date = formattedDate.substring(0, 10);
                         // The pattern is fixed width. Chars 0-9 are "dd-MM-yyyy", char 10 is the
                         // space, and "HH:mm:ss" starts at char 11, so in_date is 10 chars and
                         // in_time is 8.
                         in_time = formattedDate.substring(11, formattedDate.length());
                        editor.putString("in_date_lost", in_date);
                        editor.putString("in_time_lost", in_time);
                        editor.commit();
                    } catch (Exception e) {
                        CRUD_txt crud_t2 = new CRUD_txt(HomeActivity.this);
                        crud_t2.create_indatetime_log( "offline indatetime");
                    }

                    Log.d("offline_iod_id", "in_date " + in_date );
                    Log.d("offline_iod_id", "in_time " + in_time );
                    Log.d("offline_iod_id", "in_date size " + in_date.length() );
                    Log.d("offline_iod_id", "in_time size " + in_time.length() );

                    // This local process hides the field of the same name. Routing uses the value
                    // just re-read from the home file.
                    String process = jsonObject.get("process") + "";
                    CRUD_txt crud_t2 = new CRUD_txt(HomeActivity.this);
                    String onepage = crud_t2.read_one_page();
                    // Routes the same way as the online path, except that an unmatched process
                    // value does nothing here: no toast and no screen change.
                    if (process.equals("1")) {
                            Intent intent = new Intent(HomeActivity.this, TypeCardActivity.class);
                        try {
                            editor.putString("process", "" + jsonObject.get("process"));
                            editor.putString("in_datetime", formattedDate);
                            editor.commit();
                        } catch (Exception err){
                            Log.d("offline_iod_id", ""+err);

                        }
                            startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

                        } else if (process.equals("0")) {
                        Log.d("offline_iod_id", "else if");

                            Intent intent;
                            if (onepage.equals("1")) {
                                intent = new Intent(HomeActivity.this, OnePageActivity.class);
                            } else {
                                intent = new Intent(HomeActivity.this, Form.class);
                            }
                        try {
                            editor.putString("process", "" + jsonObject.get("process"));
                            editor.putString("in_datetime", formattedDate);
                            editor.commit();
                        } catch (Exception err){
                            Log.d("offline_iod_id", ""+err);

                        }
                            startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

                        } else if (process.equals("2")) {
                            Intent intent;
                            if (onepage.equals("1")) {
                                intent = new Intent(HomeActivity.this, OnePageActivity.class);
                            } else {
                                intent = new Intent(HomeActivity.this, Form.class);
                            }
                        try {
                            editor.putString("process", "" + jsonObject.get("process"));
                            editor.putString("in_datetime", formattedDate);
                            editor.commit();
                        } catch (Exception err){
                            Log.d("offline_iod_id", ""+err);

                        }
                            startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

                        } else if (process.equals("3")) {
                            Intent intent;
                            if (onepage.equals("1")) {
                                intent = new Intent(HomeActivity.this, OnePageActivity.class);
                            } else {
                                intent = new Intent(HomeActivity.this, Form.class);
                            }
                        try {
                            editor.putString("process", "" + jsonObject.get("process"));
                            editor.putString("in_datetime", formattedDate);
                            editor.commit();
                        } catch (Exception err){
                            Log.d("offline_iod_id", ""+err);

                        }
                            startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

                        } else if (process.equals("4")) {
                            Intent intent = new Intent(HomeActivity.this, FormSlotNumberActivity.class);
                        try {
                            editor.putString("process", "" + jsonObject.get("process"));
                            editor.putString("in_datetime", formattedDate);
                            editor.commit();
                        } catch (Exception err){
                            Log.d("offline_iod_id", ""+err);

                        }
                            startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

                        } else if (process.equals("5")) {
                            Intent intent;
                            if (onepage.equals("1")) {
                                intent = new Intent(HomeActivity.this, OnePageActivity.class);
                            } else {
                                intent = new Intent(HomeActivity.this, Form.class);
                            }
                        try {
                            editor.putString("process", "" + jsonObject.get("process"));
                            editor.putString("in_datetime", formattedDate);
                            editor.commit();
                        } catch (Exception err){
                            Log.d("offline_iod_id", ""+err);

                        }
                            startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

                        } else if (process.equals("6")) {
                            Intent intent = new Intent(HomeActivity.this, FormSlotNumberActivity.class);
                        try {
                            editor.putString("process", "" + jsonObject.get("process"));
                            editor.putString("in_datetime", formattedDate);
                            editor.commit();
                        } catch (Exception err){
                            Log.d("offline_iod_id", ""+err);

                        }
                            startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

                        } else if (process.equals("7")) {
                            Intent intent = new Intent(HomeActivity.this, FormSlotNumberActivity.class);
                        try {
                            editor.putString("process", "" + jsonObject.get("process"));
                            editor.putString("in_datetime", formattedDate);
                            editor.commit();
                        } catch (Exception err){
                            Log.d("offline_iod_id", ""+err);

                        }
                            startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

                        } else if (process.equals("8")) {
                            Intent intent;
                            if (onepage.equals("1")) {
                                intent = new Intent(HomeActivity.this, OnePageActivity.class);
                            } else {
                                intent = new Intent(HomeActivity.this, Form.class);
                            }
                        try {
                            editor.putString("process", "" + jsonObject.get("process"));
                            editor.putString("in_datetime", formattedDate);
                            editor.commit();
                        } catch (Exception err){
                            Log.d("offline_iod_id", ""+err);

                        }
                            startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

                        } else if (process.equals("9")) {
                            Intent intent;
                            if (onepage.equals("1")) {
                                intent = new Intent(HomeActivity.this, OnePageActivity.class);
                            } else {
                                intent = new Intent(HomeActivity.this, Form.class);
                            }
                        try {
                            editor.putString("process", "" + jsonObject.get("process"));
                            editor.putString("in_datetime", formattedDate);
                            editor.commit();
                        } catch (Exception err){
                            Log.d("offline_iod_id", ""+err);

                        }
                            startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

            }
                }

            } catch (JSONException err) {
                // Only logs. Any putString calls made before the failure were not committed; they
                // stay pending in editor and are written by its next commit().
                Log.d("offline_iod_id", ""+err);
            }
        }
    }
}
