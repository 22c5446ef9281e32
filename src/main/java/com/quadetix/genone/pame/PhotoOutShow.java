/*
 * Runs the exit screen for a parked vehicle. It reads the entry record from shared preferences and
 * intent extras, shows the exit photo stored under PATH_QUADETIX_CARPARK, and lets the operator
 * edit the exit date, time and a remark. Confirm takes one of three paths: a fee-bearing carpark
 * update when a card_park_bill extra is present, a local save when offline_mode is "1", or
 * otherwise a ping followed by an online exit update. After either online update succeeds, the
 * exit photo is uploaded as Base64 JSON, the slot is freed and the home screen opens; a transport
 * failure of either update falls back to the local save. Preferences and the home config text read
 * through CRUD_txt are the state these steps share, while cancel reopens a camera page and back
 * returns to a list page.
 */
package com.quadetix.genone.pame;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.quadetix.genone.pame.camera_usb.PhotoOutUSB;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Everything is driven from onCreate's listeners and the Retrofit callbacks; no work happens in
 * onResume, so values read from preferences are fixed at creation unless a method reloads them.
 */
public class PhotoOutShow extends AppCompatActivity {

    TextView text_show_offline_mode,text_remark_out;
    ImageView image_card;
    Button btn_carpark,btn_edit_date_out,btn_edit_time_out,btn_remark_out;
    /**
     * Entry-record values copied from preferences in onCreate and forwarded as extras by the
     * carpark, cancel and back handlers. card_park_bill is the only one taken from the launching
     * intent, and whether it is null decides which update confirm sends.
     */
    String place_id, card_park_bill, in_date, in_time, place_name, slot_number, carpark_onoff, iod_id;
    String TAG = "PhotoOutShow";
    /**
     * Filled from CRUD_txt in onCreate before any view work. Every photo path in this class is
     * built as PATH_QUADETIX_CARPARK/<id>/out.jpg, and the local-save path copies it under
     * ROOT_SD.
     */
    String ROOT_SD,PATH_QUADETIX_CARPARK;
    SharedPreferences prefs ;
    /**
     * Each write below uses commit, which writes synchronously, so a later read of the same key on
     * this thread sees the new value.
     */
    SharedPreferences.Editor editor;
    RelativeLayout btn_cancel,btn_confirm;
    /**
     * Static, so these two fields refer to the views of the most recently created instance of this
     * screen.
     */
    static TextView text_in_date,text_in_time;
    TextView text_place_name,text_slot_number;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // CRUD_txt is the source of the storage root and the carpark data directory; they must be
        // set before the photo path and the save helpers use them.
        CRUD_txt crudTxt = new CRUD_txt(this);
        ROOT_SD = crudTxt.getRoot_sd();
        PATH_QUADETIX_CARPARK = crudTxt.getPath_Quadetix_carpark();

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();
        Resolution resolution = new Resolution();
        resolution.getWidth();
        resolution.getHeight();
        // get_layout decides the layout: 1 loads the landscape layout and locks landscape, 0 loads
        // the portrait layout and locks portrait. All findViewById calls below depend on one of
        // these having run.
        int orientation = resolution.get_layout(this);
        if(orientation==1){
            setContentView(R.layout.activity_photo_out_show_l);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }else if(orientation==0){
            setContentView(R.layout.activity_photo_out_show);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        Log.d("PhotoOutShowOffline","PhotoOutShow");

        // Both the arrow icon and its label route through the onBackPressed override, so the back
        // target is chosen in one place.
        ImageView imgNavigateBefore = (ImageView) findViewById(R.id.img_navigate_before);
        imgNavigateBefore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotoOutShow.this.onBackPressed();
            }
        });

        TextView textNavigateBefore = (TextView) findViewById(R.id.text_navigate_before);
        textNavigateBefore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotoOutShow.this.onBackPressed();
            }
        });

        text_remark_out = (TextView) findViewById(R.id.text_remark_out);
        btn_remark_out = (Button) findViewById(R.id.btn_remark_out);

        image_card = (ImageView) findViewById(R.id.image_card);
        text_in_date = (TextView)findViewById(R.id.text_in_date);
        text_in_time = (TextView) findViewById(R.id.text_in_time);
        text_place_name = (TextView)findViewById(R.id.text_place_name);
        text_slot_number = (TextView) findViewById(R.id.text_slot_number);
        text_show_offline_mode = (TextView)findViewById(R.id.text_show_offline_mode);

        // The remark lives in preferences under text_remark_out. It is restored here, overwritten
        // by the remark dialog, and read again by both update calls, so the sent remark is
        // whatever was last confirmed.
        String remarkText = prefs.getString("text_remark_out","");
        text_remark_out.setText(remarkText);

        String activemode_offline = prefs.getString("offline_mode","");
        // The offline banner is shown only for the exact string "1"; an empty or missing value
        // hides it.
        if(activemode_offline.equals("1")) {
            text_show_offline_mode.setVisibility(View.VISIBLE);
        }else{
            text_show_offline_mode.setVisibility(View.GONE);
        }

        CRUD_txt crudRemark = new CRUD_txt(this);
        // The remark button is shown for "1" and hidden for "0"; any other value leaves the
        // visibility set in the layout.
        String out_remark_on_off = crudRemark.read_out_remark_on_off();
        if(out_remark_on_off.equals("1")){
            btn_remark_out.setVisibility(View.VISIBLE);
        }else if(out_remark_on_off.equals("0")){
            btn_remark_out.setVisibility(View.GONE);
        }

        btn_carpark         = (Button)findViewById(R.id.btn_carpark);
        btn_cancel          = (RelativeLayout) findViewById(R.id.btn_cancel);
        btn_confirm         = (RelativeLayout) findViewById(R.id.btn_confirm);
        btn_edit_date_out   = (Button)            findViewById(R.id.btn_edit_date_out);
        btn_edit_time_out   = (Button)            findViewById(R.id.btn_edit_time_out);
        // Previously saved exit date and time. When both are empty the current clock fills the
        // buttons; otherwise both buttons show the saved strings as stored.
        String out_date     = prefs.getString("out_date","");
        String out_time     = prefs.getString("out_time","");


        Calendar calendar = Calendar.getInstance();
        calendar.get(Calendar.YEAR);
        // The displayed year is the calendar year plus 543. The date picker and the confirm
        // handler subtract 543 again, so the offset must stay the same in all three places.
        int yy_show = calendar.get(Calendar.YEAR) + 543;
        // Calendar.MONTH is zero-based, so 1 is added; for example the third month gives 2 + 1 =
        // 3, padded below to "03".
        int mm     = calendar.get(Calendar.MONTH) + 1;
        int dd     = calendar.get(Calendar.DAY_OF_MONTH);
        int hh     = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        if(out_date.equals("") && out_time.equals("")) {
            String mm_st, dd_st, hh_st, minute_st;
            // Each field is padded to two digits so the text always splits into fixed parts, e.g.
            // hour 9 and minute 5 become "09" and "05".
            if (mm < 10) {
                mm_st = "0" + mm;
            } else {
                mm_st = mm + "";
            }
            if (dd < 10) {
                dd_st = "0" + dd;
            } else {
                dd_st = dd + "";
            }
            if (hh < 10) {
                hh_st = "0" + hh;
            } else {
                hh_st = hh + "";
            }
            if (minute < 10) {
                minute_st = "0" + minute;
            } else {
                minute_st = minute + "";
            }
            // Date text is dd-MM-year and time text is HH:mm:00, with seconds always 00. The
            // picker handlers and confirm parse these exact shapes by splitting on "-" and ":".
            btn_edit_date_out.setText(dd_st + "-" + mm_st + "-" + yy_show);
            btn_edit_time_out.setText(hh_st + ":" + minute_st + ":00");
        }else{
            btn_edit_date_out.setText(out_date);
            btn_edit_time_out.setText(out_time);
        }

        btn_remark_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String remark_out = text_remark_out.getText().toString();
                // The editor is prefilled with the remark currently on screen and the cursor is
                // placed at its end.
                final EditText editText = new EditText(PhotoOutShow.this);
                editText.setHeight(250);
                editText.setText(remark_out);
                editText.setSelection(remark_out.length());
                final SweetAlertDialog remarkDialog = new SweetAlertDialog(PhotoOutShow.this,SweetAlertDialog.NORMAL_TYPE);
                remarkDialog.setTitleText("ระบุหมายเหตุ")
                        .setConfirmText("ตกลง")
                        .setCancelText("ยกเลิก")
                        .setCustomView(editText)
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                // Confirm copies the text to the label and to preferences
                                // together, so the screen and the value sent by the update calls
                                // agree.
                                String item = editText.getText().toString();
                                text_remark_out.setText(item);

                                editor.putString("text_remark_out",item);
                                editor.commit();

                                remarkDialog.dismiss();
                            }
                        })
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                remarkDialog.dismiss();
                            }
                        })
                        .show();
            }
        });

        btn_edit_date_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button text is parsed back into picker values. Part 2 is the display year,
                // so 543 is subtracted; part 1 is a 1-based month, so 1 is subtracted for
                // DatePickerDialog. For example "07-03-Y" opens at day 7, month index 2 and year Y
                // minus 543.
                String date_out = btn_edit_date_out.getText().toString();
                List<String> list = Arrays.asList(date_out.split("-"));
                int yy_list = Integer.parseInt(list.get(2))-543;
                int mm_list = Integer.parseInt(list.get(1))-1;
                int dd_list = Integer.parseInt(list.get(0));
                final DatePickerDialog picker = new DatePickerDialog(PhotoOutShow.this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar,new DatePickerDialog.OnDateSetListener() {
                    // Receives a 1-based month and rebuilds the same dd-MM-year text as onCreate,
                    // re-adding 543 to the year.
                    public void populateSetDate(int year, int month, int day) {
                        String mm;
                        if (month < 10) {
                            mm = "0" + month;
                        } else {
                            mm = month + "";
                        }
                        String dd = day < 10 ? "0" + day : "" + day;
                        int yy_show = year + 543;
                        btn_edit_date_out.setText(dd + "-" + mm + "-" + yy_show);
                    }

                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // DatePicker reports a zero-based month; adding 1 here keeps
                        // populateSetDate working in 1-based months like the rest of the screen.
                        populateSetDate(year, month+1, dayOfMonth);
                    }
                }, yy_list, mm_list, dd_list);
                // Clears the dialog window background so only the Holo dialog content is drawn.
                picker .getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                picker.show();
            }
        });

        btn_edit_time_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the hour and minute parts are parsed; the seconds part is ignored. For
                // example "09:05:00" opens the picker at 9 and 5.
                String time_out = btn_edit_time_out.getText().toString();
                List<String> list_2 = Arrays.asList(time_out.split(":"));
                int h_list = Integer.parseInt(list_2.get(0));
                int m_list = Integer.parseInt(list_2.get(1));
                // The final true argument selects 24-hour mode, which matches the HH format used
                // by the button text.
                TimePickerDialog picker = new TimePickerDialog(PhotoOutShow.this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar,new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker tp, int sHour, int sMinute) {
                        String sHour_str,sMinute_str;
                        if (sHour < 10) {
                            sHour_str = "0" + sHour;
                        } else {
                            sHour_str = "" + sHour;
                        }
                        if (sMinute < 10) {
                            sMinute_str = "0" + sMinute;
                        } else {
                            sMinute_str = "" + sMinute;
                        }
                        // Seconds are always written as 00, so the time text keeps three
                        // colon-separated parts for the confirm handler.
                        btn_edit_time_out.setText(sHour_str+":"+sMinute_str+":00");
                    }
                }, h_list,m_list, true);
                picker .getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                picker.show();
            }
        });
        // Reapplies the saved date and time after the listeners are attached; the text matches
        // what was set earlier in this method.
        if(!(out_date.equals("") && out_time.equals(""))) {
            btn_edit_date_out.setText(out_date);
            btn_edit_time_out.setText(out_time);
        }

        // The entry record is read from preferences here; the carpark page, cancel and back
        // handlers forward these fields as extras.
        carpark_onoff           = prefs.getString("carpark_onoff","");
        place_id                = prefs.getString("place_id","");
        iod_id                  = prefs.getString("iod_id","");
        in_date                 = prefs.getString("in_date","");
        in_time                 = prefs.getString("in_time","");
        place_name              = prefs.getString("place_name","");
        slot_number             = prefs.getString("slot_number","");
        // Null when the screen was not opened with a card_park_bill extra; the confirm handler
        // checks the intent again rather than this field.
        card_park_bill          = getIntent().getStringExtra("card_park_bill");
        // The photo bytes from the launching intent are only passed on to the carpark calculation
        // page; the photo shown here is read from disk below.
        final byte[] byteArray  = getIntent().getByteArrayExtra("image_link");

        text_in_date.setText("วันที่เข้า : "+in_date +" "+in_time);
        text_place_name.setText("สถานที่ : "+place_name);

        Log.d(TAG, "carpark_onoff " + carpark_onoff);
        Log.d(TAG, "place_id "      + place_id);
        Log.d("LOG_IOD","iod_id "     + iod_id);
        Log.d(TAG, "iod_id "      + iod_id);
        Log.d(TAG, "in_date "       + in_date);
        Log.d(TAG, "in_time "       + in_time);
        Log.d(TAG, "place_name "    + place_name);
        Log.d(TAG, "slot_number "    + slot_number);
        // The slot label is hidden when there is no meaningful slot: "0", an empty string, or the
        // text "NULL" or "null".
        if(slot_number.equals("0") || slot_number.equals(null) || slot_number.equals("NULL") || slot_number.equals("null") || slot_number.equals("")) {
            text_slot_number.setVisibility(View.GONE);
        }else{
            text_slot_number.setText("หมายเลข : "+slot_number);
        }

        CRUD_txt crud = new CRUD_txt(this);
        // read_home returns the sentinel strings "error" or "not_found" instead of JSON. In those
        // cases the date, time and carpark buttons keep their layout state and no carpark listener
        // is attached.
        String config = crud.read_home();
        if(config.equals("error") || config.equals("not_found")){

        }else {
            try {
                JSONObject jsonObject_txt = new JSONObject(config);
                // This carpark_onoff is read from the home config and is the one that controls the
                // buttons; the field of the same name read from preferences is only logged.
                String carpark_onoff = "" + jsonObject_txt.get("carpark_onoff");
                String carpark_carpark_pattern = new StringBuilder().append(jsonObject_txt.get("carpark_pattern")).append("").toString();

                // With carpark mode off ("0"), the operator may edit the exit date and time and
                // the carpark button is hidden. With any other value the date and time are locked
                // to their current text.
                if(carpark_onoff.equals("0")){
                    btn_edit_date_out.setEnabled(true);
                    btn_edit_time_out.setEnabled(true);
                    btn_carpark.setVisibility(View.GONE);
                }else{
                    btn_edit_date_out.setEnabled(false);
                    btn_edit_time_out.setEnabled(false);
                    // Pattern "0" shows the carpark button and "1" hides it; other values leave
                    // its layout visibility.
                    if(carpark_carpark_pattern.equals("0")){
                        btn_carpark.setVisibility(View.VISIBLE);

                    }else if(carpark_carpark_pattern.equals("1")){

                        btn_carpark.setVisibility(View.GONE);
                    }

                    // The listener is attached whenever carpark mode is on, even when pattern "1"
                    // hides the button.
                    btn_carpark.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the fee calculation page with the entry record, the photo
                            // bytes and two marker extras that identify this screen as the caller.
                            Intent intent_carpark = new Intent(PhotoOutShow.this, Carpark_load_profile_cal.class);
                            intent_carpark.putExtra("in_date",in_date);
                            intent_carpark.putExtra("in_time",in_time);
                            intent_carpark.putExtra("iod_id",iod_id);
                            intent_carpark.putExtra("place_name",place_name);
                            intent_carpark.putExtra("slot_number",slot_number);
                            intent_carpark.putExtra("page","page_carpark");
                            intent_carpark.putExtra("PhotoOutShow","PhotoOutShow");
                            intent_carpark.putExtra("image_link",byteArray);
                            startActivity(intent_carpark);
                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        }
                    });
                }
            } catch (Exception e) {
                Log.d(TAG, "" + e);
            }
        }

        // The photo shown comes from the offline_iod_id folder when that key is non-empty, else
        // from the iod_id folder. The save and upload methods always build their paths from
        // iod_id.
        String offline_iod_id = prefs.getString("offline_iod_id","");
        String iod_id = prefs.getString("iod_id","");
        String path_image;
        if(offline_iod_id.equals("")){
            path_image = PATH_QUADETIX_CARPARK+"/"+iod_id+"/out.jpg";
        }else{
            path_image = PATH_QUADETIX_CARPARK+"/"+offline_iod_id+"/out.jpg";
        }

        File file_image = new File(path_image);
        Log.d(TAG,"path_image "+path_image);
        // When the file is missing, the image view keeps its layout default and no error is shown.
        if(file_image.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(path_image);
            image_card.setImageBitmap(bitmap);
        }

        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm converts the display text into a "year-MM-dd HH:mm:ss" string. For
                // example "07-03-Y" with "09:05:00" becomes "(Y-543)-03-07 09:05:00".
                String out_date_text = btn_edit_date_out.getText().toString();
                String out_time_text = btn_edit_time_out.getText().toString();

                List<String> list = Arrays.asList(out_date_text.split("-"));
                int y_list = Integer.parseInt(list.get(2))-543;
                String OUT_DATE = y_list+"-"+list.get(1)+"-"+list.get(0);
                String OUT_DATE_TIME_SQL = OUT_DATE + " " + out_time_text;
                // A card_park_bill extra sends the fee-bearing carpark update whatever the offline
                // setting is; only without it do offline_mode and the ping decide.
                if(getIntent().getStringExtra("card_park_bill")!=null) {
                    update_out_carpark(OUT_DATE_TIME_SQL);
                }else{
                    if(prefs.getString("offline_mode","").equals("1")){
                        // Offline mode skips the network entirely and saves the exit locally.
                        OUT_OFFLINE_no_slot(iod_id,OUT_DATE_TIME_SQL);
                    }else {
                        // Any HTTP response to the ping, including an error status, counts as
                        // reachable and leads to the online update; only a transport failure falls
                        // back to the local save.
                        Ping ping = new Ping(PhotoOutShow.this);
                        Call<String> call_ping = ping.getApi().btn_in();
                        call_ping.enqueue(new Callback<String>() {
                            @Override
                            public void onResponse(Call<String> call, Response<String> response) {
                                update_out_datetime(iod_id, OUT_DATE_TIME_SQL);
                            }

                            @Override
                            public void onFailure(Call<String> call, Throwable t) {
                                OUT_OFFLINE_no_slot(iod_id, OUT_DATE_TIME_SQL);
                            }
                        });
                    }
                }
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel reopens a camera page chosen by cam_out in the home config: 0 opens
                // PhotoOut and 1 opens PhotoOutUSB. Any other value or a config error leaves
                // intent null.
                String TAG_F = "btn_cancel";
                Intent intent = null;

                CRUD_txt crud_txt = new CRUD_txt(PhotoOutShow.this);
                String config = crud_txt.read_home();
                try {
                    JSONObject jsonObject_txt   = new JSONObject(config);
                    int cam_out                 = Integer.parseInt("" + jsonObject_txt.get("cam_out"));
                    String cam_out_product_name = "" + jsonObject_txt.get("cam_out_product_name");
                    String cam_out_port         = "" + jsonObject_txt.get("cam_out_port");
                    if (cam_out == 0) {
                        intent = new Intent(PhotoOutShow.this, PhotoOut.class);
                    } else if (cam_out == 1) {
                        // An empty product name only shows a toast, and intent stays null, so the
                        // screen stays open.
                        if (cam_out_product_name.equals("")) {
                            Toast.makeText(PhotoOutShow.this, "ไม่มีรายการกล้อง", Toast.LENGTH_SHORT).show();
                        } else {
                            // The USB camera settings are saved to preferences before PhotoOutUSB
                            // starts, so that screen can read them on creation.
                            editor.putString("cam_out_product_name", cam_out_product_name);
                            editor.putString("cam_out_port", cam_out_port);
                            editor.commit();
                            intent = new Intent(PhotoOutShow.this, PhotoOutUSB.class);
                        }
                    }
                } catch (Exception e) {
                    Log.d(TAG_F, "" + e);
                }
                // No camera page could be chosen
                if (intent == null) {
                    return;
                }
                // The entry record travels as extras so the camera page can come back here with
                // the same vehicle.
                intent.putExtra("card_park_bill",card_park_bill);
                intent.putExtra("in_date",in_date);
                intent.putExtra("in_time",in_time);
                intent.putExtra("place_name",place_name);
                intent.putExtra("slot_number",slot_number);
                intent.putExtra("iod_id",iod_id);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                // This screen finishes so the camera page replaces it rather than stacking on top
                // of it.
                finish();
            }
        });

    }

    @Override
    public void onBackPressed() {
        // page_click_photo_out names the list screen to return to; an empty or unknown value falls
        // back to ShowINOUTdataActivity.
        String page = prefs.getString("page_click_photo_out","");
        Intent intent;
        if(page.equals("ShowINOUT_OFFLINEActivity")) {
            intent = new Intent(this, ShowINOUT_OFFLINEActivity.class);
        }else if(page.equals("ShowINOUTdataActivity")){
            intent = new Intent(this, ShowINOUTdataActivity.class);
        }else{
            intent = new Intent(this, ShowINOUTdataActivity.class);
        }
        // The same entry fields as the other handlers are passed so the list page can reopen this
        // vehicle.
        intent.putExtra("iod_id",iod_id);
        intent.putExtra("in_date",in_date);
        intent.putExtra("in_time",in_time);
        intent.putExtra("place_name",place_name);
        intent.putExtra("slot_number",slot_number);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        // The screen finishes itself after starting the chosen list page, and the superclass back
        // handling then runs.
        finish();
        super.onBackPressed();
    }

    /**
     * Saves the exit locally. It copies out.jpg to Quadetix_temp_out/<iod_id>, writes the out
     * record, frees the slot in both the config text and the slot directory, and then goes home.
     */
    private void OUT_OFFLINE_no_slot(String iod_id,String OUT_DATE_TIME_SQL) {

        // The source folder is taken from the parameter, which the callers fill from iod_id, not
        // from offline_iod_id.
        File sourceFile = new File(PATH_QUADETIX_CARPARK+"/"+iod_id+"/out.jpg");
        File destFile   = new File(ROOT_SD+"/Quadetix_temp_out/"+iod_id+"/out.jpg");

        try {
            // copyFile does nothing when the source is missing, and an IOException is only logged,
            // so the out record and slot release below still run without a photo copy.
            copyFile(sourceFile,destFile);
        } catch (IOException e) {
            Log.d(TAG,""+e);
        }

        CRUD_txt crud = new CRUD_txt(this);
        // The exit time string in "year-MM-dd HH:mm:ss" form is handed to CRUD_txt to write the
        // local out record.
        crud.create_out_txt(OUT_DATE_TIME_SQL);


        // The slot is read again from preferences, replacing the field, so the slot freed is the
        // one stored most recently.
        slot_number = prefs.getString("slot_number","");

        // Unlike the online path, which frees the slot in one place chosen by slot_type, this
        // frees it in both the config text and the slot directory.
        crud.delete_slot_from_txt(""+slot_number);
        crud.delete_slot_from_dir(""+slot_number);
        crud.BACK_TO_HOME();
    }

    /**
     * Sends the exit time with status, place_id and the remark, all read from preferences at call
     * time. The progress dialog cannot be cancelled, so the operator cannot trigger a second
     * submit while the call is pending.
     */
    private void update_out_datetime(final String iod_id, final String OUT_DATE_TIME_SQL) {
        String remarkText = prefs.getString("text_remark_out","");
        String status = prefs.getString("status","");
        String place_id = prefs.getString("place_id","");
        Log.d("status_place_id","status "+status +", place_id "+place_id);
        final SweetAlertDialog pDialog = new SweetAlertDialog(PhotoOutShow.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("กำลังบันทึก...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();

        RetrofitManager retrofitManager     = new RetrofitManager(this);
        Retrofit retrofit                   = retrofitManager.getRetrofit();
        ApiInterface api                    = retrofit.create(ApiInterface.class);
        final Call<String> call             = api.update_out_datetime(iod_id, OUT_DATE_TIME_SQL,status,place_id, remarkText);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, final Response<String> response) {
                pDialog.dismiss();
                // An unsuccessful HTTP status shows the server error code.
                if (response.isSuccessful()) {
                    if (response.body()!=null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            // equals(1) compares against an Integer, so this branch is taken only
                            // when the server returns a JSON number 1; a string "1" leads to the
                            // error dialog.
                            if (jsonObject.get("success").equals(1)) {
                                // The photo upload starts only after the exit time has been
                                // accepted by the server.
                                update_out_carpark_imageout(iod_id);
                            }else{
                                final SweetAlertDialog errorDialog = new SweetAlertDialog(PhotoOutShow.this,SweetAlertDialog.ERROR_TYPE);
                                errorDialog.setTitleText("ข้อผิดพลาด")
                                        .setContentText("โปรดลองอีกครั้ง")
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                errorDialog.dismiss();
                                            }
                                        })
                                        .setCancelable(false);
                                errorDialog.show();
                            }
                        }catch (JSONException err) {
                            // A body that is not valid JSON shows the parser's message in the
                            // error dialog.
                            final SweetAlertDialog errorDialog = new SweetAlertDialog(PhotoOutShow.this, SweetAlertDialog.ERROR_TYPE);
                            errorDialog.setTitleText("ข้อผิดพลาด")
                                    .setContentText(err + "")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            errorDialog.dismiss();
                                        }
                                    })
                                    .setCancelable(false);
                            errorDialog.show();
                        }
                    }else{
                        final SweetAlertDialog errorDialog = new SweetAlertDialog(PhotoOutShow.this,SweetAlertDialog.ERROR_TYPE);
                        errorDialog.setTitleText("ข้อผิดพลาด")
                                .setContentText("Returned empty response")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        errorDialog.dismiss();
                                    }
                                })
                                .setCancelable(false);
                        errorDialog.show();
                    }
                }else{
                    final SweetAlertDialog errorDialog = new SweetAlertDialog(PhotoOutShow.this, SweetAlertDialog.ERROR_TYPE);
                    errorDialog.setTitleText("ข้อผิดพลาด")
                            .setContentText("เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code())
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    errorDialog.dismiss();
                                }
                            })
                            .setCancelable(false);
                    errorDialog.show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                pDialog.dismiss();
                // A transport failure saves the exit locally, the same way as offline mode; an
                // HTTP error status only shows a dialog and saves nothing.
                OUT_OFFLINE_no_slot(iod_id,OUT_DATE_TIME_SQL);
            }

        });
    }

    /**
     * With inJustDecodeBounds set, BitmapFactory reads only the header, so no pixels are
     * allocated. The result is null when the file is missing or its format is not recognised.
     */
    public static String getImgMimeType(File imgFile){
        String imgMimeType = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        //Returns null, sizes are in the options variable
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imgFile.getPath(), options);
        //The MIME type is also decoded (if possible)
        imgMimeType = options.outMimeType;
        return imgMimeType;
    }

    /**
     * Sends the fee-bearing exit using values stored under carpark_* preference keys, plus the
     * shared status and remark. As with update_out_datetime, success chains into the photo upload.
     */
    private void update_out_carpark(final String OUT_DATE_TIME_SQL) {
        String TAG = "update_out_carpark";
        String status        = prefs.getString("status","");

        // This logs the place_id field read in onCreate; the request sends the carpark_place_id
        // value read just below.
        Log.d("status_place_id","status "+status +", place_id "+place_id);
        prefs               = PreferenceManager.getDefaultSharedPreferences(this);
        // This local place_id shadows the field, so the request carries the carpark_place_id
        // value.
        String place_id     = prefs.getString("carpark_place_id","");
        String carpark_iod_id = prefs.getString("carpark_iod_id","");
        String in_datetime  = prefs.getString("carpark_in_datetime","");
        String h_m_show     = prefs.getString("carpark_h_m_show","");
        String free         = prefs.getString("carpark_free","");
        String hour         = prefs.getString("carpark_hour","");
        String hour_text    = prefs.getString("carpark_hour_text","");
        String cal_money    = prefs.getString("carpark_cal_money","");
        String pay          = prefs.getString("carpark_pay","");
        String discount     = prefs.getString("carpark_discount","");
        String carpark_type = prefs.getString("carpark_carpark_type","");
        String carpark_profile_name = prefs.getString("carpark_carpark_profile_name","");
        String carpark_standard_cal_type = prefs.getString("carpark_standard_cal_type","");
        String carpark_standard_cal_free = prefs.getString("carpark_standard_cal_free","");
        String carpark_standard_card_lost = prefs.getString("carpark_monney_card_lost","");
        String carpark_standrad_coupon = prefs.getString("carpark_coupon_name","");
        String remarkText = prefs.getString("text_remark_out","");

        Log.d(TAG,"place_id "+place_id);
        Log.d(TAG,"carpark_iod_id "+carpark_iod_id);
        Log.d(TAG,"in_datetime "+in_datetime);
        Log.d(TAG,"OUT_DATE_TIME_SQL "+OUT_DATE_TIME_SQL);
        Log.d(TAG,"h_m_show "+h_m_show);
        Log.d(TAG,"free "+free);
        Log.d(TAG,"hour "+hour);
        Log.d(TAG,"hour_text "+hour_text);
        Log.d(TAG,"cal_money "+cal_money);
        Log.d(TAG,"pay "+pay);
        Log.d(TAG,"discount "+discount);
        Log.d(TAG,"carpark_type "+carpark_type);
        Log.d(TAG,"carpark_profile_name "+carpark_profile_name);

        final SweetAlertDialog pDialog = new SweetAlertDialog(PhotoOutShow.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("ยืนยันออก...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();

        RetrofitManager retrofitManager     = new RetrofitManager(this);
        Retrofit retrofit                   = retrofitManager.getRetrofit();
        AndroidInfo androidInfo             = new AndroidInfo(this);
        androidInfo.getAndroidId();
        final ApiInterface api                    = retrofit.create(ApiInterface.class);
        // iod_id here is the field read from preferences in onCreate; carpark_iod_id is only
        // logged. The arguments are positional, so their order must match the ApiInterface
        // declaration.
        final Call<String> call             = api.update_out_carpark(place_id,
                                                                     iod_id,
                                                                     in_datetime,
                                                                     OUT_DATE_TIME_SQL,
                                                                     h_m_show,
                                                                     free,
                                                                     hour,
                                                                     hour_text,
                                                                     cal_money,
                                                                     pay,
                                                                     discount,
                                                                     carpark_type,
                                                                     carpark_profile_name,
                                                                     status,
                                                                    carpark_standard_cal_type,
                                                                    carpark_standard_card_lost,
                                                                    carpark_standrad_coupon,
                                                                    carpark_standard_cal_free,
                                                                    remarkText);

        // Copied into a final local so the anonymous callback can log under this method's tag.
        final String TAG_Final   = TAG;

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, final Response<String> response) {
                pDialog.dismiss();
                if (response.isSuccessful()) {
                    if (response.body()!=null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            // The success value is turned into text first, so both a JSON number 1
                            // and a string "1" pass this test.
                            String result = jsonObject.get("success")+"";
                            if (result.equals("1")) {
                                update_out_carpark_imageout(iod_id);
                            }else{
                                final SweetAlertDialog errorDialog = new SweetAlertDialog(PhotoOutShow.this,SweetAlertDialog.ERROR_TYPE);
                                errorDialog.setTitleText("ข้อผิดพลาด")
                                        .setContentText(""+jsonObject.get("text"))
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                errorDialog.dismiss();
                                            }
                                        })
                                        .setCancelable(false);
                                errorDialog.show();
                            }
                        }catch (JSONException e) {
                            final SweetAlertDialog errorDialog = new SweetAlertDialog(PhotoOutShow.this,SweetAlertDialog.ERROR_TYPE);
                            errorDialog.setTitleText("ข้อผิดพลาด")
                                       .setContentText(e+"")
                                       .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                errorDialog.dismiss();
                                            }
                                        })
                                       .setCancelable(false);
                            errorDialog.show();
                        }
                    }else{
                        final SweetAlertDialog errorDialog = new SweetAlertDialog(PhotoOutShow.this,SweetAlertDialog.ERROR_TYPE);
                        errorDialog.setTitleText("ข้อผิดพลาด")
                                    .setContentText("Returned empty response")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            errorDialog.dismiss();
                                        }
                                    })
                                   .setCancelable(false);
                        errorDialog.show();
                    }
                }else{
                    final SweetAlertDialog errorDialog = new SweetAlertDialog(PhotoOutShow.this,SweetAlertDialog.ERROR_TYPE);
                    errorDialog.setTitleText("ข้อผิดพลาด")
                            .setContentText("response not successful")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    errorDialog.dismiss();
                                }
                            })
                            .setCancelable(false);
                    errorDialog.show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A transport failure runs the same steps as OUT_OFFLINE_no_slot inline: copy the
                // photo, write the out record, free the slot in both stores and go home.
                pDialog.dismiss();
                File sourceFile = new File(PATH_QUADETIX_CARPARK+"/"+iod_id+"/out.jpg");
                File destFile   = new File(ROOT_SD+"/Quadetix_temp_out/"+iod_id+"/out.jpg");

                try {
                    copyFile(sourceFile,destFile);
                } catch (IOException e) {
                    Log.d(TAG_Final,""+e);
                }

                CRUD_txt crud = new CRUD_txt(PhotoOutShow.this);
                crud.create_out_txt(OUT_DATE_TIME_SQL);

                slot_number = prefs.getString("slot_number","");
                crud.delete_slot_from_txt(""+slot_number);
                crud.delete_slot_from_dir(""+slot_number);

                crud.BACK_TO_HOME();

            }


        });
    }

    /**
     * Does nothing when the source does not exist. Otherwise it creates missing parent folders,
     * and FileOutputStream truncates any existing file, so the destination ends up as an exact
     * copy.
     */
    public static void copyFile(File sourceFile, File destFile) throws IOException {
        if(sourceFile.exists()) {
            if (!destFile.getParentFile().exists())
                destFile.getParentFile().mkdirs();

            if (!destFile.exists()) {
                destFile.createNewFile();
            }

            FileChannel source = null;
            FileChannel destination = null;

            try {
                source = new FileInputStream(sourceFile).getChannel();
                destination = new FileOutputStream(destFile).getChannel();
                // transferFrom copies source.size() bytes starting at position 0 of the
                // destination; both channels are closed in finally even if the copy throws.
                destination.transferFrom(source, 0, source.size());
            } finally {
                if (source != null) {
                    source.close();
                }
                if (destination != null) {
                    destination.close();
                }
            }
        }
    }

    /**
     * Uploads the exit photo as JSON with image, name and iod_id. A photo that is not detected as
     * JPEG, including a missing file, is sent with an empty image and empty name.
     */
    private void update_out_carpark_imageout(final String iod_id) {
        String image="";
        String name="";
        File image_path = new File(PATH_QUADETIX_CARPARK+"/"+iod_id+"/out.jpg");
        String mime_type = getImgMimeType(image_path);
        if("image/jpeg".equals(mime_type)){
            // This path is the same file as image_path. The decoded bitmap is re-encoded at
            // quality 100, so the uploaded bytes are a fresh JPEG rather than the file's original
            // bytes.
            Bitmap bmp = BitmapFactory.decodeFile(PATH_QUADETIX_CARPARK+"/"+iod_id+"/"+image_path.getName());
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
            // NO_WRAP keeps the Base64 text on one line, with no line breaks inside the JSON
            // string value.
            image = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.NO_WRAP);
            name  = image_path.getName();
        }
        Log.d(TAG,"image "+image);
        Log.d(TAG,"name "+name);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("image",image);
            jsonObject.put("name",name);
            jsonObject.put("iod_id",iod_id);
        } catch (JSONException ignored) {}

        final SweetAlertDialog pDialog = new SweetAlertDialog(PhotoOutShow.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("อัพโหลดรูป...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();

        RetrofitManager retrofitManager     = new RetrofitManager(this);
        Retrofit retrofit                   = retrofitManager.getRetrofit();
        AndroidInfo androidInfo             = new AndroidInfo(this);
        androidInfo.getAndroidId();
        final ApiInterface api                    = retrofit.create(ApiInterface.class);
        // The whole JSON object is sent as a single string argument.
        Call<String> call             = api.update_out_carpark_imageout(""+jsonObject);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                pDialog.dismiss();
                if (response.isSuccessful()) {
                    if(response.body()!=null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            Log.d(TAG, "" + jsonObject);
                            String success = "" + jsonObject.get("success");
                            if (success.equals("1")) {

                                // slot_type decides how the slot is freed: "0" removes it from the
                                // home config text and "1" deletes its data folder. An empty or
                                // other value frees nothing.
                                String SLOT = prefs.getString("slot_type","");

                                if(!SLOT.equals("")) {
                                    if (SLOT.equals("0")) {
                                        // The slot number comes from the launching intent's extra,
                                        // not from preferences as in the local-save path.
                                        delete_slot_from_txt("" + getIntent().getStringExtra("slot_number"));
                                    } else if (SLOT.equals("1")) {
                                        delete_slot_from_dir("" + getIntent().getStringExtra("slot_number"));
                                    }
                                }

                                final Intent intent = new Intent(PhotoOutShow.this,HomeActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                // setFlags replaces the flag added above, so the intent carries
                                // NEW_TASK and CLEAR_TASK. Home starts in a fresh task and the
                                // existing back stack is dropped.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.putExtra("Carpark","Carpark");
                                intent.putExtra("iod_id",iod_id);
                                intent.putExtra("card_type","0");
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                finish();
                            }else{
                                final SweetAlertDialog errorDialog = new SweetAlertDialog(PhotoOutShow.this,SweetAlertDialog.ERROR_TYPE);
                                errorDialog.setTitleText("ข้อผิดพลาด")
                                        .setContentText(""+jsonObject.get("text"))
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                errorDialog.dismiss();
                                            }
                                        })
                                        .setCancelable(false);
                                errorDialog.show();
                            }
                        } catch (JSONException e) {
                            final SweetAlertDialog errorDialog = new SweetAlertDialog(PhotoOutShow.this,SweetAlertDialog.ERROR_TYPE);
                            errorDialog.setTitleText("ข้อผิดพลาด")
                                    .setContentText(""+e)
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            errorDialog.dismiss();
                                        }
                                    })
                                    .setCancelable(false);
                            errorDialog.show();
                        }
                    }else{
                        final SweetAlertDialog errorDialog = new SweetAlertDialog(PhotoOutShow.this,SweetAlertDialog.ERROR_TYPE);
                        errorDialog.setTitleText("ข้อผิดพลาด")
                                .setContentText("Returned empty response")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        errorDialog.dismiss();
                                    }
                                })
                                .setCancelable(false);
                        errorDialog.show();
                    }
                }else{
                    final SweetAlertDialog errorDialog = new SweetAlertDialog(PhotoOutShow.this,SweetAlertDialog.ERROR_TYPE);
                    errorDialog.setTitleText("ข้อผิดพลาด")
                            .setContentText("response not successful")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    errorDialog.dismiss();
                                }
                            })
                            .setCancelable(false);
                    errorDialog.show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // The exit time was already accepted at this point; a failed upload only shows a
                // retry message and is not retried automatically.
                pDialog.dismiss();
                final SweetAlertDialog errorDialog = new SweetAlertDialog(PhotoOutShow.this,SweetAlertDialog.ERROR_TYPE);
                errorDialog.setTitleText("ข้อผิดพลาด")
                        .setContentText("โปรดลองอีกครั้ง")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                errorDialog.dismiss();
                            }
                        })
                        .setCancelable(false);
                errorDialog.show();
            }
        });
    }

    /**
     * Deletes the slot's data directory under Quadetix_slot_data. Errors are only logged.
     */
    private void delete_slot_from_dir(String slot_number) {
        // An empty slot number is skipped, so the path never points at the whole
        // Quadetix_slot_data directory.
        if(!slot_number.equals("")) {
            final String root_sd = ROOT_SD;
            final File dir_delete = new File(root_sd + "/Quadetix_slot_data/" + slot_number);

            try {
                if (dir_delete.isDirectory()) {
                    // FileUtils.deleteDirectory removes the folder and everything inside it; a
                    // non-directory path is left alone.
                    FileUtils.deleteDirectory(dir_delete);
                }
            } catch (Exception e) {
                Log.d(TAG, "" + e);
            }
        }
    }

    /**
     * Removes one entry, matched by slot_number, from the load_slot_number array in the home
     * config text and writes the whole config back. A missing config leaves everything unchanged.
     */
    private void delete_slot_from_txt(String slot_number) {
        CRUD_txt crud = new CRUD_txt(this);
        String json_str = crud.read_home();
        if(json_str.equals("error") || json_str.equals("not_found")) {

        }else {
            JSONObject jsonObject = null;
            int index_del = -1;
            try {
                jsonObject = new JSONObject(json_str);
                JSONArray result = jsonObject.getJSONArray("load_slot_number");
                Log.d(TAG, "" + result);
                // The loop keeps the last matching index, so when the same slot number appears
                // twice only the last entry is removed.
                for (int i = 0; i < result.length(); i++) {
                    String x = "" + result.getJSONObject(i).getString("slot_number");
                    if (x.equals(slot_number)) {
                        index_del = i;
                    }
                }
                if (index_del >= 0) {
                    result.remove(index_del);
                }
                jsonObject.put("load_slot_number", result);
                Log.d(TAG, "" + jsonObject);
                // The file is rewritten even when no entry matched, with the same content apart
                // from formatting of the JSON text.
                crud.create_file_home("" + jsonObject);

            } catch (Exception ignored) {
            }
        }
    }
}
