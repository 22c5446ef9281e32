/*
 * Lets the user view and change a carpark record's time-in value. onResume reads the record id and
 * place id from default shared preferences and calls load_time_in, which fetches the stored time
 * and puts it in text_time. Only after that fetch parses does the Next button get a click handler.
 * That handler checks the text and passes it to update_carpark_time_in, which posts it together
 * with place_id. The time picker writes into the same text_time view, so text_time is both the
 * display and the value submitted.
 */
package com.quadetix.genone.pame.menu_carpark;

import android.app.TimePickerDialog;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.quadetix.genone.pame.ApiInterface;
import com.quadetix.genone.pame.R;
import com.quadetix.genone.pame.Resolution;
import com.quadetix.genone.pame.RetrofitManager;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class carpark_set_time_in extends AppCompatActivity {

    /**
     * Read from prefs in onResume and read again just before each update, so the update always
     * sends the value stored at submit time; defaults to "".
     */
    private String place_id;
    RelativeLayout btn_next;
    /**
     * Holds the time as "HH:mm" text, either from the server or from the picker; an empty string
     * means no time is chosen and blocks submission.
     */
    TextView text_time;
    Button btn_select_time;
    /**
     * Assigned in onResume; load_time_in and update_carpark_time_in read from it, so they can only
     * run after onResume has set it.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    Button buttonPreselectedTime, buttonViewModelCallback, buttonTimeRange, buttonTimeInterval, buttonFullCustomTimePicker, buttonNoCustomTimePicker;

    String TAG = "TimePicker";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_time_in);
        Resolution r = new Resolution();
        r.getWidth();
        r.getHeight();
        // get_layout returns an orientation code: 1 forces landscape, 0 forces portrait, and any
        // other value leaves the requested orientation unchanged.
        int orientation = r.get_layout(this);
        if (orientation==1) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if(orientation==0) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected void onResume() {
        // All wiring happens in onResume, so each return to this screen rebinds the listeners and
        // refetches from the server, replacing any time picked but not yet submitted.
        ImageView imgNavigateBefore = findViewById(R.id.img_navigate_before);
        imgNavigateBefore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        TextView textNavigateBefore = findViewById(R.id.text_navigate_before);
        textNavigateBefore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        btn_select_time = findViewById(R.id.btn_select_time);
        btn_next = findViewById(R.id.btn_next);
        text_time = findViewById(R.id.text_time);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();
        // Missing key gives "", which is then sent unchanged with the update request.
        place_id = prefs.getString("place_id","");

        // Runs the asynchronous fetch; text_time and the Next handler are filled in later by its
        // callback, not before onResume returns.
        load_time_in();

        btn_select_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens at the current device hour and minute, with the final true
                // argument selecting 24-hour mode.
                final Calendar c = Calendar.getInstance();
                int hour = c.get(Calendar.HOUR_OF_DAY);
                int minutes = c.get(Calendar.MINUTE);

                // Time Picker Dialogเรียกเวลา
                TimePickerDialog picker = new TimePickerDialog(carpark_set_time_in.this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar,new TimePickerDialog.OnTimeSetListener()
                {
                    String sHour;
                    String sMinute;
                    @Override
                    public void onTimeSet(TimePicker tp, int selectHour, int selectMinutes)
                    {
                        // Pads single digits so the text is always two digits each side, e.g. hour
                        // 9 and minute 5 give "09:05", while 14 and 30 give "14:30".
                        if(selectHour<10) sHour = "0"+selectHour; else sHour = ""+selectHour;
                        if(selectMinutes<10) sMinute = "0"+selectMinutes; else sMinute = ""+selectMinutes;
                        text_time.setText(sHour+":"+sMinute);
                    }
                }, hour, minutes, true);
                // Makes the dialog window background transparent so only the Holo dialog content
                // is drawn.
                picker.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                picker.show();
            }
        });

        // The superclass call comes after the view wiring here; the views were already bound by
        // setContentView in onCreate.
        super.onResume();
    }

    /**
     * Reads cpfd_id (default "") and shows a progress dialog, then enqueues the request; Retrofit
     * on Android delivers the callbacks on the main thread, so they can touch views directly. This
     * call attaches the Next handler only on the parsed-success path; on every other path the call
     * attaches no handler.
     */
    private void load_time_in() {
        String cpfd_id = prefs.getString("cpfd_id","");
        SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("โหลดข้อมูล...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.show();

        // A new RetrofitManager and API proxy are built on every load; nothing is cached between
        // calls.
        RetrofitManager retrofitManager = new RetrofitManager(this);
        Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface api = retrofit.create(ApiInterface.class);
        Call<String> call = api.load_time_in(cpfd_id);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Closing the progress dialog first, on every response, keeps it from staying on
                // screen under the result or error dialog.
                pDialog.dismiss();
                // For a non-2xx status, the progress dialog is closed and the server error is
                // shown.
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            // A missing "time_in_start" key throws JSONException and is handled by
                            // the catch below. A JSON null becomes empty text.
                            Object time_in_start = jsonObject.get("time_in_start");
                            // A number such as 830 becomes "830" and a string "08:30" stays as is;
                            // the value is shown without reformatting.
                            String clock_alarm_time = JSONObject.NULL.equals(time_in_start) ? "" : ""+time_in_start;
                            text_time.setText(clock_alarm_time);

                            // The handler captures the cpfd_id read at the start of this load, so
                            // later changes to that preference do not affect what is updated.
                            btn_next.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    String time = text_time.getText().toString();
                                    // Empty text means the server sent null and the user has not
                                    // picked a time since.
                                    if(time.equals("")) {
                                        SweetAlertDialog pDialog = new SweetAlertDialog(carpark_set_time_in.this, SweetAlertDialog.ERROR_TYPE);
                                        pDialog.setTitleText("ข้อผิดพลาด")
                                                .setContentText("กรุณาเลือกหรือกรอกข้อมูล")
                                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                    @Override
                                                    public void onClick(SweetAlertDialog sDialog) {
                                                        pDialog.dismiss();
                                                    }
                                                }).setCancelable(false);
                                        pDialog.show();
                                    } else {
                                        // Submits the text exactly as shown, whether it came from
                                        // the server or the picker.
                                        update_carpark_time_in(cpfd_id, time);
                                    }
                                }
                            });

                        } catch (JSONException e) {
                            // Reached when the body is not a JSON object or lacks "time_in_start";
                            // the exception text is shown as the message and no Next handler is
                            // attached.
                            SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(carpark_set_time_in.this, SweetAlertDialog.ERROR_TYPE);
                            sweetAlertDialog.setTitleText("ข้อผิดพลาด")
                                    .setContentText(e+"")
                                    .show();
                            sweetAlertDialog.setCanceledOnTouchOutside(false);
                            sweetAlertDialog.setCancelable(false);
                            sweetAlertDialog.show();
                        }
                    } else {
                        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(carpark_set_time_in.this, SweetAlertDialog.ERROR_TYPE);
                        sweetAlertDialog.setTitleText("ข้อผิดพลาด")
                                .setContentText("response is empty")
                                .show();
                        sweetAlertDialog.setCanceledOnTouchOutside(false);
                        sweetAlertDialog.setCancelable(false);
                        sweetAlertDialog.show();
                    }
                } else {
                    // Unlike the update path, this error does not close the screen, so the user
                    // stays without a working Next handler from this load.
                    SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(carpark_set_time_in.this, SweetAlertDialog.ERROR_TYPE);
                    sweetAlertDialog.setTitleText("ข้อผิดพลาด")
                            .setContentText("เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code())
                            .show();
                    sweetAlertDialog.setCanceledOnTouchOutside(false);
                    sweetAlertDialog.setCancelable(false);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Called when no HTTP response was obtained, such as a network failure; the screen
                // stays open.
                pDialog.dismiss();
                SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(carpark_set_time_in.this, SweetAlertDialog.ERROR_TYPE);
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
     * Sends the chosen time and then reports the outcome. Only a success reply, an HTTP error or
     * a connection failure closes the screen. A reply with success other than "1", or an empty
     * body, keeps the screen open so the user can try again.
     */
    private void update_carpark_time_in(String cpfd_id, String time_in) {
        // Made non-cancelable so the user cannot dismiss it and act again while the update is in
        // flight.
        SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("อัพเดทรายการ...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();

        RetrofitManager retrofitManager = new RetrofitManager(this);
        Retrofit retrofit = retrofitManager.getRetrofit();

        // Re-read here so the request carries the current preference, not the value cached at
        // resume.
        place_id = prefs.getString("place_id","");

        ApiInterface api = retrofit.create(ApiInterface.class);
        Call<String> call = api.update_carpark_time_in(cpfd_id, time_in, place_id);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                pDialog.dismiss();
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            // Compares as text, so a JSON number 1 or a string "1" both count as
                            // success, while 1.0 becomes "1.0" and does not. A missing "success"
                            // key throws and goes to the catch.
                            if((jsonObject.get("success")+"").equals("1")) {
                                SweetAlertDialog pDialog = new SweetAlertDialog(carpark_set_time_in.this, SweetAlertDialog.SUCCESS_TYPE);
                                pDialog.setTitleText("แจ้งให้ทราบ")
                                        .setContentText(jsonObject.get("text")+"")
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                pDialog.dismiss();
                                                finish();
                                            }
                                        }).setCancelable(false);
                                pDialog.show();
                            } else {
                                SweetAlertDialog pDialog = new SweetAlertDialog(carpark_set_time_in.this, SweetAlertDialog.ERROR_TYPE);
                                pDialog.setTitleText("ข้อผิดพลาด")
                                        .setContentText(jsonObject.get("text")+"")
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                pDialog.dismiss();
                                            }
                                        }).setCancelable(false);
                                pDialog.show();
                            }
                        } catch (JSONException e) {
                            // A reply that is not valid JSON, or lacks "success" or "text", also
                            // closes the screen after the user confirms.
                            SweetAlertDialog pDialog = new SweetAlertDialog(carpark_set_time_in.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("ข้อผิดพลาด")
                                    .setContentText(e+"")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            pDialog.dismiss();
                                            finish();
                                        }
                                    }).setCancelable(false);
                            pDialog.show();
                        }
                    } else {
                        SweetAlertDialog pDialog = new SweetAlertDialog(carpark_set_time_in.this, SweetAlertDialog.ERROR_TYPE);
                        pDialog.setTitleText("ข้อผิดพลาด")
                                .setContentText("Returned empty response")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        pDialog.dismiss();
                                    }
                                }).setCancelable(false);
                        pDialog.show();
                    }
                } else {
                    // An HTTP error status closes the screen once the user confirms, so the chosen
                    // time is lost.
                    SweetAlertDialog errorDialog = new SweetAlertDialog(carpark_set_time_in.this, SweetAlertDialog.ERROR_TYPE);
                    errorDialog.setTitleText("ข้อผิดพลาด")
                            .setContentText("เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code())
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    errorDialog.dismiss();
                                    finish();
                                }
                            }).setCancelable(false);
                    errorDialog.show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                pDialog.dismiss();
                // A connection failure likewise finishes the activity when the user confirms.
                SweetAlertDialog errorDialog = new SweetAlertDialog(carpark_set_time_in.this, SweetAlertDialog.ERROR_TYPE);
                errorDialog.setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                errorDialog.dismiss();
                                finish();
                            }
                        }).setCancelable(false);
                errorDialog.show();
            }
        });
    }
}
