/*
 * Loads the saved alarm time, selected group id and item list for the place id held in default
 * shared preferences. It lets the user change the time in a 24-hour dialog and pick an item from a
 * spinner, then posts both back to the server. Each network call builds its own Retrofit
 * ApiInterface, shows a progress dialog while it runs, and shows an error dialog on a failed,
 * empty, non-2xx or unparsable reply. A saved reply with success "1" leads, once confirmed, to an
 * AlarmReceiver broadcast scheduled at the next occurrence of the chosen time, and then the screen
 * closes.
 */
package com.quadetix.genone.pame.menu_noti;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.quadetix.genone.pame.ApiInterface;
import com.quadetix.genone.pame.R;
import com.quadetix.genone.pame.Resolution;
import com.quadetix.genone.pame.RetrofitManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Screen where the user picks an alarm time and an item for the current place, saves both to the
 * server and then schedules a local alarm for the next occurrence of that time.
 */
public class TimePicker extends AppCompatActivity {
    /**
     * Given a click listener only inside the successful load callback, so until the list has
     * loaded, tapping it does nothing.
     */
    RelativeLayout btn_next;
    Button btn_select_time,
            buttonNoCustomTimePicker,
            buttonFullCustomTimePicker,
            buttonTimeRange,
            buttonTimeInterval,
            buttonPreselectedTime,
            buttonViewModelCallback;

    /**
     * Holds the time as "HH:mm". It is both the dialog's starting value and the value sent on
     * save, so its text must keep that colon form for the parse in the select-time listener.
     */
    TextView text_time;
    /**
     * Spinner positions line up one-to-one with the label and fepl id lists built in load_clock,
     * and position 0 is the placeholder.
     */
    Spinner dropdown;
    ArrayAdapter<String> adapter;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    /**
     * Re-read from preferences on each resume, and an empty string when no place id has been
     * stored.
     */
    private String place_id;
    String TAG = "TimePicker";

    /**
     * Only sets the content view and the orientation; views and listeners are bound in onResume. A
     * get_layout value of 1 forces landscape, 0 forces portrait, and any other value leaves the
     * orientation unchanged.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_picker);

        Resolution r = new Resolution();
        r.getWidth();
        r.getHeight();

        int layout = r.get_layout(this);
        if (layout == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        }
        else if (layout == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        }

    }


    /**
     * Binds views and listeners and starts load_clock every time the screen resumes, so returning
     * to it fetches the server values again and overwrites any unsaved time or selection.
     */
    @Override
    protected void onResume() {
        ImageView imgNavigateBefore = findViewById(R.id.img_navigate_before);
        imgNavigateBefore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        TextView textNavigateBefore = findViewById(R.id.text_navigate_before);
        textNavigateBefore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        btn_select_time = (Button) findViewById(R.id.btn_select_time);
        btn_next = (RelativeLayout) findViewById(R.id.btn_next);
        text_time = (TextView) findViewById(R.id.text_time);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();
        place_id = prefs.getString("place_id", "");

        // The dropdown field is assigned just below, before the reply can be handled, because
        // Retrofit on Android delivers callbacks later on the main thread, after this method
        // returns.
        load_clock();

        dropdown = findViewById(R.id.spinner1);

        btn_select_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Splits the current text to open the dialog at the shown time; for example
                // "07:05" gives hour 7 and minute 5. Text without a colon or with non-numeric
                // parts throws here.
                List<String> list_2 = Arrays.asList(text_time.getText().toString().split(":"));
                int h_list = Integer.parseInt(list_2.get(0));
                int m_list = Integer.parseInt(list_2.get(1));

                // The final true selects 24-hour mode, which matches the HH format written back
                // into text_time.
                TimePickerDialog picker = new TimePickerDialog(TimePicker.this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(android.widget.TimePicker tp, int sHour, int sMinute) {
                        String sHour_str,sMinute_str;
                        // Zero-pads both parts so each keeps two digits: 7 and 5 become "07:05",
                        // while 14 and 30 stay "14:30".
                        if(sHour<10){
                            sHour_str = "0"+sHour;
                        }else{
                            sHour_str = ""+sHour;
                        }
                        if(sMinute<10){
                            sMinute_str = "0"+sMinute;
                        }else{
                            sMinute_str = ""+sMinute;
                        }
                        text_time.setText(sHour_str + ":" + sMinute_str);
                    }
                }, h_list, m_list, true);

                // A transparent window background leaves only the Holo dialog's own frame visible.
                picker.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                picker.show();
            }
        });


        super.onResume();
    }



    /**
     * Fetches the place's stored time, group id and items, fills the time text and the spinner,
     * and only then wires btn_next. It reads place_id from preferences again into a local that
     * shadows the field.
     */
    private void load_clock(){
        String place_id = prefs.getString("place_id", "");

        SweetAlertDialog pDialog = new SweetAlertDialog( this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("โหลดข้อมูล...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.show();

        RetrofitManager retrofitManager = new RetrofitManager(this);
        Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface api = retrofit.create(ApiInterface.class);

        Call<String> call = api.load_clock(place_id);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // The progress dialog is dismissed first in both callbacks, whatever the outcome.
                pDialog.dismiss();

                // A non-2xx response shows its code, and btn_next stays unwired.
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(response.body());
                            Log.d(TAG,""+jsonObject);
                            // Two parallel lists: itemArr holds the labels shown in the spinner
                            // and fepl_idList the matching ids at the same index.
                            List<String> itemArr = new ArrayList<String>();
                            List<String> fepl_idList = new ArrayList<String>();

                            // One-element arrays let the spinner listener store the current choice
                            // where the btn_next listener can read it, since locals captured by
                            // anonymous classes must be effectively final and cannot be
                            // reassigned.
                            String[] item = new String[1];
                            String[] dd_id_type = new String[1];

                            // getJSONArray and get throw JSONException when a key is missing,
                            // which lands in the catch below and leaves btn_next unwired.
                            // Concatenating with "" turns a JSON null into the text "null".
                            JSONArray result = jsonObject.getJSONArray("form_event_place_list");
                            String clock_alarm_time="" + jsonObject.get("clock_alarm_time");
                            String clock_alarm_group="" + jsonObject.get("clock_alarm_group");

                            // The placeholder label at index 0 is paired with id "0"; btn_next
                            // refuses to save while that label is the chosen item.
                            itemArr.add("เลือกรายการ");
                            fepl_idList.add("0");


                            for (int i = 0; i < result.length(); i++) {
                                itemArr.add("" + result.getJSONObject(i).getString("item"));
                                fepl_idList.add("" + result.getJSONObject(i).getString("fepl_id"));

                            }
                            // The server's time string becomes the picker's starting point, so it
                            // must be in "HH:mm" form for the select-time parse to work.
                            text_time.setText(clock_alarm_time);

                            adapter = new ArrayAdapter<String>(TimePicker.this, android.R.layout.simple_spinner_dropdown_item, itemArr);
                            dropdown.setAdapter(adapter);

                            // Selects the entry whose id equals clock_alarm_group. With duplicate
                            // ids the last match wins, and with no match the placeholder at 0
                            // stays selected. Example: ids ["0","12","15"] with group "15" selects
                            // position 2.
                            for (int i = 0; i < fepl_idList.size(); i++) {
                                if(fepl_idList.get(i).equals(clock_alarm_group)){
                                    dropdown.setSelection(i);
                                }
                            }

                            // Keeps item[0] and dd_id_type[0] in step with the spinner, using the
                            // same position to index both lists.
                            dropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                    item[0] = itemArr.get(i);
                                    dd_id_type[0] = ""+fepl_idList.get(i);
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> adapterView) {

                                }
                            });


                            btn_next.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {

                                    // The raw text is sent, so the server receives the same
                                    // "HH:mm" string that is parsed later for the alarm.
                                    String time = text_time.getText().toString();

                                    // Saving needs a non-empty time and a non-placeholder label.
                                    // Otherwise an error dialog appears that closes only through
                                    // its confirm button, because it is not cancelable.
                                    if(!time.equals("") && !item[0].equals("เลือกรายการ")){
                                        update_clock(place_id,dd_id_type[0],time);
                                    }else{
                                        SweetAlertDialog pDialog = new SweetAlertDialog(TimePicker.this, SweetAlertDialog.ERROR_TYPE);
                                        pDialog.setTitleText("ข้อผิดพลาด").setContentText("กรุณาเลือกหรือกรอกข้อมูล").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                pDialog.dismiss();
                                            }
                                        }).setCancelable(false);
                                        pDialog.show();

                                    }
                                }
                            });


                        } catch (JSONException e) {
                            // A parse failure or missing key shows the exception text itself as
                            // the dialog content.
                            SweetAlertDialog pDialog = new SweetAlertDialog(TimePicker.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("ข้อผิดพลาด").setContentText("" + e).show();
                            pDialog.setCanceledOnTouchOutside(false);
                            pDialog.setCancelable(false);
                            pDialog.show();
                        }

                    } else {
                        SweetAlertDialog pDialog = new SweetAlertDialog(TimePicker.this, SweetAlertDialog.ERROR_TYPE);
                        pDialog.setTitleText("ข้อผิดพลาด").setContentText("response is empty").show();
                        pDialog.setCanceledOnTouchOutside(false);
                        pDialog.setCancelable(false);
                        pDialog.show();
                    }
                } else {
                    SweetAlertDialog pDialog = new SweetAlertDialog(TimePicker.this, SweetAlertDialog.ERROR_TYPE);
                    pDialog.setTitleText("ข้อผิดพลาด").setContentText("เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code()).show();
                    pDialog.setCanceledOnTouchOutside(false);
                    pDialog.setCancelable(false);
                    pDialog.show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // pDialog here still names the progress dialog, because the local of the same name
                // is declared only on the next line.
                pDialog.dismiss();
                SweetAlertDialog pDialog = new SweetAlertDialog(TimePicker.this, SweetAlertDialog.ERROR_TYPE);
                pDialog.setTitleText("ข้อผิดพลาด").setContentText("ไม่สามารถติดต่อเซิรฟเวอร์ได้").show();
                pDialog.setCanceledOnTouchOutside(false);
                pDialog.setCancelable(false);
                pDialog.show();
            }

        });
    }

    /**
     * Posts the place id, the selected fepl id s and the "HH:mm" time. A success value of "1"
     * shows a confirm dialog whose button schedules the alarm and finishes the screen, and "0"
     * shows the server's text field. Any other value only dismisses the progress dialog.
     */
    private void update_clock(String place_id,String s,String time){
        SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("กำลังบันทึก...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.show();

        RetrofitManager retrofitManager = new RetrofitManager(this);
        Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface api = retrofit.create(ApiInterface.class);

        Call<String> call = api.update_clock(place_id, s, time);

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                pDialog.dismiss();
                if(response.isSuccessful()) {
                    if (response.body() != null) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(response.body());
                            // Concatenation turns both a numeric 1 and a string "1" into "1", so
                            // either JSON form passes the check.
                            String success= ""+jsonObject.get("success");
                            if(success.equals("1")) {
                                SweetAlertDialog pDialog = new SweetAlertDialog(TimePicker.this, SweetAlertDialog.SUCCESS_TYPE)
                                        .setTitleText("บันทึกสำเร็จ")
                                        .setConfirmText("ตกลง")
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                sDialog.dismiss();

                                                // Builds today's date plus the chosen time. For
                                                // example, "07:05" becomes "<today> 07:05:00". A
                                                // time already past today is moved to the same time
                                                // tomorrow.
                                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                                // Formatting here and parsing below both use the
                                                // device's default time zone, so the built date-time
                                                // means local wall-clock time.
                                                Date date_now = new Date();
                                                String date = sdf.format(date_now);

                                                SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                                String sDate1="" + date +" "+ time +":00";
                                                try {
                                                    Date date1=formatter1.parse(sDate1);
                                                    long timeMilli = date1.getTime();
                                                    // Example: at 20:00, a chosen "07:05" parses to
                                                    // today at 07:05, which is earlier, so one
                                                    // INTERVAL_DAY (86,400,000 ms) is added to give
                                                    // tomorrow at 07:05. A chosen "21:00" stays today.
                                                    if (timeMilli < System.currentTimeMillis()) {
                                                        timeMilli += AlarmManager.INTERVAL_DAY;
                                                    }
                                                    Log.d(TAG,"timeMilli "+timeMilli);

                                                    // The extras "alarm on" and sound_choice 0 travel to
                                                    // AlarmReceiver when the broadcast fires.
                                                    Intent my_intent = new Intent(TimePicker.this, AlarmReceiver.class);

                                                    my_intent.putExtra("extra", "alarm on");
                                                    my_intent.putExtra("sound_choice",0);

                                                    // Request code 0 with FLAG_UPDATE_CURRENT yields the
                                                    // same PendingIntent on each save, so a new save
                                                    // replaces any earlier alarm set through it instead
                                                    // of adding another.
                                                    PendingIntent pending_intent = PendingIntent.getBroadcast(TimePicker.this, 0, my_intent, PendingIntent.FLAG_UPDATE_CURRENT);
                                                    AlarmManager alarm_manager = (AlarmManager) getSystemService(ALARM_SERVICE);
                                                    // RTC_WAKEUP treats timeMilli as wall-clock time and
                                                    // wakes the device when it fires. set fires once,
                                                    // and no repeat is scheduled here.
                                                    alarm_manager.set(AlarmManager.RTC_WAKEUP, timeMilli,pending_intent);
                                                    // The screen closes only after scheduling. If the
                                                    // parse throws, the exception is just logged and the
                                                    // screen stays open with no alarm set.
                                                    TimePicker.this.finish();
                                                }
                                                catch (Exception e) {
                                                    Log.d(TAG,""+e);
                                                }

                                            }
                                        });
                                pDialog.setCanceledOnTouchOutside(false);
                                pDialog.setCancelable(false);
                                pDialog.show();
                            }else if(success.equals("0")){
                                // The server's text field, converted the same way as success,
                                // becomes the error dialog's content.
                                String text= ""+jsonObject.get("text");
                                SweetAlertDialog pDialog = new SweetAlertDialog(TimePicker.this, SweetAlertDialog.ERROR_TYPE);
                                pDialog.setTitleText("ข้อผิดพลาด").setContentText("" + text).show();
                                pDialog.setCanceledOnTouchOutside(false);
                                pDialog.setCancelable(false);
                                pDialog.show();
                            }
                        } catch (JSONException e) {
                            SweetAlertDialog pDialog = new SweetAlertDialog(TimePicker.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("ข้อผิดพลาด").setContentText("" + e).show();
                            pDialog.setCanceledOnTouchOutside(false);
                            pDialog.setCancelable(false);
                            pDialog.show();
                        }

                    } else {
                        SweetAlertDialog pDialog = new SweetAlertDialog(TimePicker.this, SweetAlertDialog.ERROR_TYPE);
                        pDialog.setTitleText("ข้อผิดพลาด").setContentText("response is empty").show();
                        pDialog.setCanceledOnTouchOutside(false);
                        pDialog.setCancelable(false);
                        pDialog.show();
                    }
                } else {
                    SweetAlertDialog pDialog = new SweetAlertDialog(TimePicker.this, SweetAlertDialog.ERROR_TYPE);
                    pDialog.setTitleText("ข้อผิดพลาด").setContentText("เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code()).show();
                    pDialog.setCanceledOnTouchOutside(false);
                    pDialog.setCancelable(false);
                    pDialog.show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

                // Runs before the new local dialog below exists, so it closes the saving progress
                // dialog.
                pDialog.dismiss();
                SweetAlertDialog pDialog = new SweetAlertDialog(TimePicker.this, SweetAlertDialog.ERROR_TYPE);
                pDialog.setTitleText("ข้อผิดพลาด").setContentText("ไม่สามารถติดต่อเซิรฟเวอร์ได้").show();
                pDialog.setCanceledOnTouchOutside(false);
                pDialog.setCancelable(false);
                pDialog.show();
            }

        });
    }



}
