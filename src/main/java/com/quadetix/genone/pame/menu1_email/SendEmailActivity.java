/*
 * Lets the user choose a start date and moves on to SendEmail_2Activity with it. The picker button
 * opens a material date dialog that writes a zero-padded dd/MM/yyyy string into a disabled text
 * field. A watcher on that field parses the string and fills a second disabled field with the date
 * seven days later. Confirm forwards the first field's text as the "textdate" extra, but only when
 * it is not empty. A platform DatePickerDialog path, built by getCalender with the current moment
 * as its upper limit, stores a yyyy-MM-dd copy of the chosen date in textDateSaveDB.
 */
package com.quadetix.genone.pame.menu1_email;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.quadetix.genone.pame.R;
import com.quadetix.genone.pame.Resolution;
import com.shagi.materialdatepicker.date.DatePickerFragmentDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SendEmailActivity extends AppCompatActivity {
    ImageButton btnDate;
    EditText editTextDate;
    EditText editTextDate2;
    /**
     * Holds the last date chosen through the platform dialog and seeds that dialog's initial year,
     * month and day.
     */
    Calendar myCalendar;
    /**
     * Database-style yyyy-MM-dd form of the date set by the platform dialog listener; it stays
     * empty until that listener runs.
     */
    String textDateSaveDB = "";
    String TAG = "SendEmailActivity";
    RelativeLayout btn_confirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_email);
        Resolution r = new Resolution();
        r.getWidth();
        r.getHeight();
        int layout = r.get_layout(this);
        if(layout==1){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }else if(layout==0){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        ImageView imgNavigateBefore = (ImageView) findViewById(R.id.img_navigate_before);
        imgNavigateBefore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        TextView textNavigateBefore = (TextView) findViewById(R.id.text_navigate_before);
        textNavigateBefore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        myCalendar = Calendar.getInstance();
        btnDate = (ImageButton) findViewById(R.id.btn_date);
        editTextDate = (EditText) findViewById(R.id.edittext_date);
        // Both date fields are disabled, so text reaches them only through the pickers and the
        // watcher, never by typing.
        editTextDate.setEnabled(false);
        editTextDate2 = (EditText) findViewById(R.id.edittext_date2);
        editTextDate2.setEnabled(false);

        editTextDate.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the whole field rather than the changed slice, because setText replaces
                // everything at once.
                String textdate = editTextDate.getText().toString();
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                Calendar c = Calendar.getInstance();
                try {
                    // If parsing fails, c keeps the current time, so the second field shows today
                    // plus seven days instead of staying blank.
                    c.setTime(sdf.parse(textdate));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Calendar.add rolls over month and year ends; day 28 of a 31-day month becomes
                // day 4 of the next month.
                c.add(Calendar.DATE, 7); // number of days to add
                String newDate = sdf.format(c.getTime());
                editTextDate2.setText( ""+newDate );
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        btn_confirm = (RelativeLayout) findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm does nothing until a date has been picked, because the field starts
                // empty and cannot be typed into.
                if( !editTextDate.getText().toString().equals("") ){
                    Intent intent = new Intent(SendEmailActivity.this,SendEmail_2Activity.class);
                    intent.putExtra("textdate",editTextDate.getText().toString());
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }

            }
        });

        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DATE, dayOfMonth);

                String myFormat = "dd/MM/yyyy";
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat);
                // A trailing space is appended after the date; the watcher still parses it,
                // because SimpleDateFormat.parse stops reading after the pattern is matched.
                editTextDate.setText( sdf.format(myCalendar.getTime())+" "  );

                String myFormatDB = "yyyy-MM-dd";
                SimpleDateFormat sdfDB = new SimpleDateFormat(myFormatDB);
                textDateSaveDB = sdfDB.format(myCalendar.getTime());

            }

        };


        btnDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This material picker writes only the display field; textDateSaveDB and
                // myCalendar stay as they were.
                DatePickerFragmentDialog d = DatePickerFragmentDialog.newInstance(new DatePickerFragmentDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerFragmentDialog view, int year, int monthOfYear, int dayOfMonth){
                        //Handle date selection
                        monthOfYear = monthOfYear+1;
                        String month = "";
                        if(monthOfYear<10){
                            month = "0"+monthOfYear;
                        }else{
                            month = ""+monthOfYear;
                        }
                        String day = "";
                        if(dayOfMonth<10){
                            day = "0"+ dayOfMonth;
                        }else{
                            day = ""+dayOfMonth;
                        }
                        String date = day+"/"+month+"/"+year;
                        // Setting the text fires the watcher, which fills the second field with
                        // the date a week later.
                        editTextDate.setText( ""+date );
                    }
                });
                d.show(getSupportFragmentManager(), "tag");
            }

        });

    }

    /**
     * Opens the platform date dialog at the date held in myCalendar, with the latest pickable date
     * capped at the current moment.
     */
    private void getCalender(DatePickerDialog.OnDateSetListener date) {
        DatePickerDialog dpDialog = new DatePickerDialog(this, date,
                myCalendar .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                myCalendar.get(Calendar.DAY_OF_MONTH));

        long now = System.currentTimeMillis();
        SimpleDateFormat sdf1 = new SimpleDateFormat("dd:MM:yyyy:HH:mm:ss");

        Date now1 = Calendar.getInstance().getTime();
        String DATE_FORMAT_NOW = "dd/MM/yyyy HH:mm:ss";
        // The current time is formatted and parsed back at second precision, so any milliseconds
        // are dropped before it becomes the maximum date.
        String date_now = new SimpleDateFormat(DATE_FORMAT_NOW).format(now1);

        String myDate = date_now;
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        // If parsing fails, the value stays 0 and the maximum date falls to the epoch.
        long timeInMilliseconds = 0;
        try {
            Date mDate = sdf.parse(myDate);
            timeInMilliseconds = mDate.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        try {
            dpDialog.getDatePicker().setMaxDate(timeInMilliseconds); // timeInMilliseconds 이  max 날짜이다.
            dpDialog.show();

            // Buttons exist only after show(), so they are recolored afterwards; any exception in
            // this block is swallowed and the dialog may stay unstyled.
            dpDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.RED);
            dpDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.RED);
        } catch (Exception e) {
        }
    }
}
