/*
 * Shows the exit details of a parking record and lets the user confirm or go back to the camera.
 * onCreate reads the entry date, time, place, slot number and exit remark from the default
 * SharedPreferences. It shows the exit date and time on two buttons, using Buddhist-era years
 * (Gregorian + 543); the buttons open date and time pickers, and the remark button opens a dialog.
 * It also shows the record's out.jpg photo. Confirm copies that photo to a temp folder, converts
 * the button date back to a Gregorian "yyyy-MM-dd HH:mm:ss" string, saves it through CRUD_txt,
 * removes the slot and returns home. Cancel reads the home JSON to choose which camera screen to
 * reopen.
 */
package com.quadetix.genone.pame;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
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

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class PhotoOutShowOffline extends AppCompatActivity {

    String TAG = "PhotoOutShowOffline";
    /**
     * Set in onCreate from CRUD_txt; with PATH_QUADETIX_CARPARK it roots the photo paths used when
     * showing and confirming.
     */
    String ROOT_SD ;
    String PATH_QUADETIX_CARPARK;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    RelativeLayout btn_cancel, btn_confirm;

    TextView text_slot_number,text_place_name,text_remark_out;
    /**
     * Filled from preferences in onCreate; slot_number is read again when confirming, so a later
     * preference change is what gets deleted.
     */
    String slot_number,place_name,in_date;
    String in_time;
    String in_datetime;
    Button btn_carpark;

    static TextView text_in_date, text_in_time;
    Button btn_edit_date_out, btn_edit_time_out, btn_remark_out;
    ImageView image_card;

    /**
     * Builds the whole screen. It binds the listeners, fills views from preferences and picks the
     * photo; all later behaviour runs from the listeners set here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CRUD_txt crud = new CRUD_txt(this);
        ROOT_SD= crud.getRoot_sd();
        PATH_QUADETIX_CARPARK= crud.getPath_Quadetix_carpark();

        Resolution rs = new Resolution();
        rs.getWidth();
        rs.getHeight();
        // A value of 1 selects the landscape layout and 0 the portrait one; each findViewById
        // below expects its view to exist in the layout that was set.
        int layout = rs.get_layout(PhotoOutShowOffline.this);
        if(layout == 1) {

            setContentView(R.layout.activity_photo_out_show_offline_l);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        }else if(layout==0){

            setContentView(R.layout.activity_photo_out_show_offline);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        }

        Log.d(TAG, "onCreate");
        Log.d(TAG, "PhotoOutShowOffline");

        // The prefs and editor fields are shared with the remark and cancel listeners, which write
        // through this editor.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();

        ImageView imgNavigateBefore = (ImageView) findViewById(R.id.img_navigate_before);
        imgNavigateBefore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        TextView textNavigateBefore = (TextView) findViewById(R.id.text_navigate_before);
        textNavigateBefore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        text_remark_out = (TextView)findViewById(R.id.text_remark_out);
        btn_remark_out = (Button)findViewById(R.id.btn_remark_out);
        image_card = (ImageView)findViewById(R.id.image_card);
        btn_carpark = (Button)findViewById(R.id.btn_carpark);

        btn_cancel = (RelativeLayout) findViewById(R.id.btn_cancel);
        btn_confirm = (RelativeLayout) findViewById(R.id.btn_confirm);
        text_in_date = (TextView) findViewById(R.id.text_in_date);
        text_in_time = (TextView) findViewById(R.id.text_in_time);

        text_slot_number = (TextView) findViewById(R.id.text_slot_number);

        // The default "0" also means no slot, so the label is hidden.
        slot_number          = prefs.getString("slot_number","0");
        if(slot_number.equals("0")){
            text_slot_number.setVisibility(View.GONE);
        }else{
            text_slot_number.setVisibility(View.VISIBLE);
        }
        CRUD_txt crud_txt = new CRUD_txt(PhotoOutShowOffline.this);
        String out_remark_on_off = crud_txt.read_out_remark_on_off();
        // "1" shows the remark button and "0" hides it; any other value leaves the visibility
        // given by the layout.
        if(out_remark_on_off.equals("1")) {
            btn_remark_out.setVisibility(View.VISIBLE);
        }else if (out_remark_on_off.equals("0")){
            btn_remark_out.setVisibility(View.GONE);
        }
        // The remark is restored from preferences, so a remark typed earlier reappears when the
        // screen is reopened.
        String text_remark_out_val    = prefs.getString("text_remark_out","");
        text_remark_out.setText(text_remark_out_val);
        text_slot_number.setText("หมายเลข : " + slot_number);
        btn_edit_date_out = (Button) findViewById(R.id.btn_edit_date_out);
        btn_edit_time_out = (Button) findViewById(R.id.btn_edit_time_out);

        String out_date          = prefs.getString("out_date","");
        String out_time          = prefs.getString("out_time","");
        final Calendar cal = Calendar.getInstance();
        cal.get(Calendar.YEAR);
        // Buddhist-era year, e.g. 2020 becomes 2563; the picker handlers subtract 543 again.
        int yy_show = cal.get(Calendar.YEAR) + 543;
        int mm = cal.get(Calendar.MONTH) + 1;
        int dd = cal.get(Calendar.DAY_OF_MONTH);
        int h = cal.get(Calendar.HOUR_OF_DAY);
        int m = cal.get(Calendar.MINUTE);

        // Defaults to the current moment only when both saved values are empty. At 9:07 on 5 March
        // 2020 the date button reads "05-03-2563" and the time button "09:07:00". Otherwise both
        // saved strings are shown as they are, even if one of them is empty.
        if(out_date.equals("") && out_time.equals("")){
            String month_st,day_st,hour_st,minute_st;
            if(mm < 10){ month_st = "0"+mm; }else{ month_st = ""+mm; }
            if(dd < 10){ day_st = "0"+dd; }else{ day_st = ""+dd; }
            if(h < 10){ hour_st = "0"+h; }else{ hour_st = ""+h; }
            if(m < 10){ minute_st = "0"+m; }else{ minute_st = ""+m; }

            btn_edit_date_out.setText(day_st + "-" + month_st + "-" + yy_show);

            btn_edit_time_out.setText(hour_st +":"+ minute_st + ":00" );

        }else{

            btn_edit_date_out.setText(out_date);
            btn_edit_time_out.setText(out_time);

        }


        // Opens an edit dialog prefilled with the current remark. Confirm writes it to both the
        // label and preferences; cancel discards the edit.
        btn_remark_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String remark_out = text_remark_out.getText().toString();
                final EditText editText =new EditText(PhotoOutShowOffline.this);
                editText.setHeight(250);
                editText.setText(remark_out);
                // Places the cursor after the existing text so typing appends to it.
                editText.setSelection(remark_out.length());
                final SweetAlertDialog s = new SweetAlertDialog(PhotoOutShowOffline.this, SweetAlertDialog.NORMAL_TYPE);
                s.setTitleText("ระบุหมายเหตุ")
                        .setConfirmText("ตกลง")
                        .setCancelText("ยกเลิก")
                        .setCustomView(editText)
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {

                                String item = editText.getText().toString();

                                text_remark_out.setText(item);
                                editor.putString("text_remark_out",item);
                                // commit writes synchronously, so the remark is stored before the
                                // dialog closes.
                                editor.commit();
                                s.dismiss();
                            }
                        }).
                        setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                s.dismiss();
                            }
                        })
                        .show();

            }
        });

        btn_edit_date_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The button text must be day-month-year with three dash-separated numeric parts;
                // this is the same form the defaults and the picker write.
                List<String> items_top_up = Arrays.asList(btn_edit_date_out.getText().toString().split("-"));

                // Converts back for the picker: "05-03-2563" gives year 2020, month 2 (zero-based
                // March) and day 5.
                int yy_list     = Integer.parseInt(items_top_up.get(2)) - 543;
                int mm_list     = Integer.parseInt(items_top_up.get(1)) - 1;
                int dd_list     = Integer.parseInt(items_top_up.get(0));

                DatePickerDialog picker =new DatePickerDialog(PhotoOutShowOffline.this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar, new DatePickerDialog.OnDateSetListener() {

                    // Expects a one-based month. Day and month are zero-padded, so 5 March 2020
                    // shows as "05-03-2563".
                    public void populateSetDate(int year, int month, int day) {

                        String month_str;

                        // Zero-padding keeps the text parseable by the split at the top of this
                        // listener the next time the button is tapped.
                        if(month < 10){ month_str = "0"+month; }else{ month_str = ""+month; }
                        String day_str = day < 10 ? "0"+day : ""+day;

                        final int year_DE = year + 543;
                        btn_edit_date_out.setText(day_str + "-" + month_str + "-" + year_DE);

                    }

                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day_month) {

                        // DatePicker reports zero-based months, so adding 1 matches what
                        // populateSetDate expects.
                        populateSetDate(year, month+1,day_month);

                    }
                },yy_list, mm_list, dd_list);
                // Clears the window background so only the Holo dialog content is drawn.
                picker.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                picker.show();

            }
        });

        btn_edit_time_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Expects "HH:mm:ss"; only the hour and minute seed the picker, and the seconds
                // part is ignored.
                List<String> items_top_up = Arrays.asList(btn_edit_time_out.getText().toString().split(":"));

                int h_list     = Integer.parseInt(items_top_up.get(0));
                int m_list     = Integer.parseInt(items_top_up.get(1));

                // The final true puts the picker in 24-hour mode, matching the HOUR_OF_DAY values
                // used for the defaults.
                TimePickerDialog picker =new TimePickerDialog(PhotoOutShowOffline.this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker tp, int sHour, int sMinute) {

                        String sHour_str,sMinute_str;

                        if(sHour < 10){ sHour_str = "0"+sHour; }else{ sHour_str = ""+sHour; }
                        if(sMinute < 10){ sMinute_str = "0"+sMinute; }else{ sMinute_str = ""+sMinute; }

                        // Seconds are always written as ":00", since the picker has no seconds
                        // field.
                        btn_edit_time_out.setText(sHour_str + ":" + sMinute_str + ":00");
                    }
                }, h_list, m_list, true);
                picker.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                picker.show();

            }
        });

        if(!out_date.equals("") || !out_time.equals("")){
            btn_edit_date_out.setText(out_date);
            btn_edit_time_out.setText(out_time);
        }

        text_place_name = (TextView) findViewById(R.id.text_place_name);

        // Entry data saved by an earlier screen; each value is empty when absent.
        in_date          = prefs.getString("in_date","");
        in_time          = prefs.getString("in_time","");
        place_name          = prefs.getString("place_name","");
        slot_number          = prefs.getString("slot_number","");

        in_datetime = in_date + " " + in_time;
        Log.d(TAG, "in_datetime " + in_datetime);
        Log.d(TAG, "place_name " + place_name);

        // With no saved date or time the joined string is a single space, which trims to empty and
        // skips the split.
        if(in_datetime.trim().equals("") || in_datetime.equals(null)){



        }else{
            // The first ten characters are taken as the date, so in_date must be exactly ten
            // characters, e.g. "05-03-2020 09:07:00" splits into "05-03-2020" and "09:07:00".
            in_date  = in_datetime.substring(0, 10);//ตัดวันออกมา
            in_time = in_datetime.substring(11, in_datetime.length());
        }

        String in_date_str = in_date;
        if (!in_date.equals("")) {
            // Years below 2563 are treated as Gregorian and shifted, so 2020 shows as 2563; years
            // of 2563 or more are shown unchanged.
            List<String> items_date = Arrays.asList(in_date.split("-"));
            int year = Integer.parseInt(items_date.get(2));
            if (Integer.parseInt(items_date.get(2)) < 2563) {
                year = Integer.parseInt(items_date.get(2)) + 543;
            }

            in_date_str = items_date.get(0) + "-" + items_date.get(1) + "-" + year;
        }

        text_in_date.setText("วันที่ : " + in_date_str + " " + in_time);
        text_place_name.setText("สถานที่ : " + place_name);

        CRUD_txt crud_txt_1 = new CRUD_txt(PhotoOutShowOffline.this);
        // read_home returns the profile JSON text, or "error" or "not_found" when it is
        // unavailable.
        String profile_id = crud_txt_1.read_home();

        if(profile_id.equals("error") || profile_id.equals("not_found")) {


        }else{

            try {

                JSONObject jsonObject_txt = new JSONObject(profile_id);
                // "0" keeps manual editing of the exit time and hides the carpark button. Any
                // other value locks both buttons and shows a button that opens
                // Carpark_load_profile_cal. Bad JSON or a missing key is only logged, leaving the
                // layout's defaults in place.
                String carpark_onoff = ""+jsonObject_txt.get("carpark_onoff");
                if(carpark_onoff.equals("0")){
                    btn_edit_date_out.setEnabled(true);
                    btn_edit_time_out.setEnabled(true);
                    btn_carpark.setVisibility(View.GONE);
                }else{
                    btn_edit_date_out.setEnabled(false);
                    btn_edit_time_out.setEnabled(false);
                    btn_carpark.setVisibility(View.VISIBLE);
                    btn_carpark.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            final Intent intent = new Intent(PhotoOutShowOffline.this,Carpark_load_profile_cal.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

                        }
                    });
                }



            }catch (Exception e){
                Log.d(TAG, ""+e);
            }

        }

        String offline_iod_id = prefs.getString("offline_iod_id", "");
        String iod_id          = prefs.getString("iod_id","");

        String path_image ;
        // The photo folder is named by offline_iod_id when it is set, and by iod_id otherwise.
        if(offline_iod_id.equals("")){
            path_image = PATH_QUADETIX_CARPARK + "/" + iod_id + "/" + "out.jpg";
        }else{
            path_image = PATH_QUADETIX_CARPARK + "/" + offline_iod_id + "/" + "out.jpg";
        }

        File file_image = new File(path_image);
        Log.d(TAG, "path_image " + path_image);

        // When there is no photo, the image view is hidden instead of showing an empty frame.
        if(file_image.exists()){
            Log.d(TAG, "มีไฟล์รูป" );
            Bitmap bitmap1 = BitmapFactory.decodeFile(path_image);
            Log.d(TAG, "bitmap1 " + bitmap1);
            image_card.setImageBitmap(bitmap1);
        }else{
            image_card.setVisibility(View.GONE);
        }

        // Finalises the exit: copies the photo, saves the exit time, frees the slot and goes home,
        // in that order.
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String iod_id = getIntent().getStringExtra("iod_id");
                String offline_iod_id = prefs.getString("offline_iod_id", "");
                Log.d(TAG,"iod_id " + iod_id);
                Log.d(TAG,"offline_iod_id " + offline_iod_id);

                // Reloads prefs and creates a fresh editor before reading the slot number below.
                prefs = PreferenceManager.getDefaultSharedPreferences(PhotoOutShowOffline.this);
                editor = prefs.edit();

                // copy the exit photo into the Quadetix_temp_out folder
                File sourceFile = new File(PATH_QUADETIX_CARPARK + "/" + offline_iod_id + "/" + "out.jpg");
                // The destination mirrors the source folder name under Quadetix_temp_out.
                File destFile = new File(ROOT_SD + "/Quadetix_temp_out" + "/" + offline_iod_id + "/" + "out.jpg");
                try {
                    // copyFile does nothing when the source is missing. A copy error is only
                    // logged, and the exit is still saved.
                    copyFile(sourceFile, destFile);
                } catch (IOException e) {
                    Log.d(TAG, "" + e);
                }

                String out_date_text    =   btn_edit_date_out.getText().toString();
                String out_time_text    =   btn_edit_time_out.getText().toString();

                // Turns the buttons back into a Gregorian timestamp: "05-03-2563" with "09:07:00"
                // gives "2020-03-05 09:07:00".
                List<String> out_date_list = Arrays.asList(out_date_text.split("-"));
                int y_list     = Integer.parseInt(out_date_list.get(2)) - 543;

                String OUT_DATE  =  y_list + "-" + out_date_list.get(1) + "-" + out_date_list.get(0);
                String OUT_DATE_TIME_SQL   = OUT_DATE + " " + out_time_text;//Time_Out

                //--------- SAVE DATE-TIME --------------------------------------------------------//
                CRUD_txt crud_txt = new CRUD_txt(PhotoOutShowOffline.this);
                // create_out_txt is given the exit timestamp built above.
                crud_txt.create_out_txt(OUT_DATE_TIME_SQL);

                //ลบหมายเลขที่จอด------------------------------------------------------------------//
                slot_number          = prefs.getString("slot_number", "");
                // The slot is removed from both the text store and its directory, keyed by the
                // slot number in preferences.
                crud_txt.delete_slot_from_txt("" + slot_number);
                crud_txt.delete_slot_from_dir("" + slot_number);

                crud_txt.BACK_TO_HOME();

            }
        });


        // Reopens the exit camera chosen by the home JSON. cam_out 0 opens PhotoOut. cam_out 1
        // opens PhotoOutUSB after storing its product name and port in preferences, or shows a
        // toast when no product name is set.
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = null;
                String iod_id = getIntent().getStringExtra("iod_id");
                // Unlike confirm, which reads preferences, this takes offline_iod_id from the
                // launching intent and forwards it.
                String offline_iod_id = getIntent().getStringExtra("offline_iod_id");

                CRUD_txt crud = new CRUD_txt(PhotoOutShowOffline.this);
                String home_data = crud.read_home();

                try {

                    // Bad JSON, a missing key or a non-numeric cam_out is swallowed, leaving
                    // intent null.
                    JSONObject jsonObject = new JSONObject(home_data);

                    int cam_out = Integer.parseInt("" +jsonObject.get("cam_out"));
                    String cam_out_product_name = ""+ jsonObject.get("cam_out_product_name");
                    String cam_out_port = ""+ jsonObject.get("cam_out_port");

                    if(cam_out == 0){
                        intent = new Intent(PhotoOutShowOffline.this, PhotoOut.class);
                    }else if(cam_out == 1){
                        if(cam_out_product_name.equals("")){

                            Toast.makeText(PhotoOutShowOffline.this,"ไม่มีรายการกล้อง",Toast.LENGTH_SHORT).show();

                        }else {

                            editor.putString("cam_out_product_name", cam_out_product_name);
                            editor.putString("cam_out_port", cam_out_port);
                            editor.commit();

                            intent = new Intent(PhotoOutShowOffline.this, PhotoOutUSB.class);

                        }

                    }


                } catch (Exception e) {}

                // no camera screen to go to
                if (intent == null) {
                    // This covers other cam_out values, the toast case and any parse failure; in
                    // each of them the user stays on this screen.
                    return;
                }

                intent.putExtra("offline_iod_id",offline_iod_id);
                intent.putExtra("iod_id",iod_id);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                // finish removes this screen, so going back from the camera screen does not return
                // here.
                finish();

            }
        });

    }

    /**
     * Decodes only the image header, so no pixels are allocated. options.outMimeType is set from
     * the file header, or is null when the file cannot be decoded.
     */
    static public String getImgMimeType(final File img) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(img.getPath(), options);
        return options.outMimeType;
    }

    /**
     * Copies a file using {@link FileChannel}.
     **/
    public static void copyFile(File sourceFile, File destFile) throws IOException {
        // Missing source files are skipped silently. Parent directories are created as needed, and
        // the destination is overwritten, because FileOutputStream truncates an existing file.
        if (sourceFile.exists()) {
            if (!destFile.getParentFile().exists()) {
                destFile.getParentFile().mkdirs();
            }
            if (!destFile.exists()) {
                destFile.createNewFile();
            }
            FileChannel source = null;
            FileChannel destination = null;
            try {
                source = new FileInputStream(sourceFile).getChannel();
                destination = new FileOutputStream(destFile).getChannel();
                // Copies from position 0 for the full source size in one call.
                destination.transferFrom(source, 0, source.size());
            } finally {
                // Both channels are closed in finally, so an IOException from the transfer still
                // releases them before it propagates.
                if (source != null) {
                    source.close();
                }
                if (destination != null) {
                    destination.close();
                }

            }
        }
    }


}
