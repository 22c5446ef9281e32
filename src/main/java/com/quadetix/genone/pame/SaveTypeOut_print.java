/*
 * An Android screen that confirms an exit ("out") record. For an online record it shows the stored
 * entry date and time; for an offline one it shows the current time with a Buddhist Era year. On
 * confirm it saves the exit time to shared preferences. It then either hands off to CRUD_txt with
 * code "99" or rewrites the offline record's form_data.txt under
 * ROOT_SD/Quadetix_temp_in/<offline_iod_id>. A record counts as offline when the offline_iod_id
 * preference is non-empty, and that test picks the branch in onCreate, in the confirm handler and
 * in cancel. Cancelling either calls CRUD_txt with code "98" or deletes the offline folder and
 * returns to HomeActivity.
 */
package com.quadetix.genone.pame;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.quadetix.genone.pame.process_in.SuccessPage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * ROOT_SD and the place_id, iod_id and offline_iod_id preference values are loaded in onCreate and
 * then read by the click handlers and create_txt. create_txt may also assign offline_iod_id and
 * write it back to preferences.
 */
public class SaveTypeOut_print extends AppCompatActivity {

    String TAG = "SaveTypeOut_print";
    /**
     * date and time are filled only in the offline branch of onCreate, with the on-screen date
     * (Buddhist Era year) and clock time; ROOT_SD is the base of every temp folder path built
     * here.
     */
    String date,time,ROOT_SD,PATH_QUADETIX_CARPARK,place_id;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    RelativeLayout btn_confirm;
    ImageView imgNavigateBefore;
    TextView text_in_date,text_in_time,textNavigateBefore;
    /**
     * A non-empty offline_iod_id marks the record as offline and is also the name of its folder
     * under Quadetix_temp_in.
     */
    String iod_id,offline_iod_id,print,printer_brand,printer_mac;


    public SaveTypeOut_print() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ROOT_SD comes from CRUD_txt, so this activity and CRUD_txt agree on where the temp
        // folders live.
        CRUD_txt crud_txt_adapter = new CRUD_txt(SaveTypeOut_print.this);
        ROOT_SD = crud_txt_adapter.getRoot_sd();
        PATH_QUADETIX_CARPARK = crud_txt_adapter.getPath_Quadetix_carpark();


        Resolution resolution = new Resolution();
        int deviceWidth = resolution.getWidth();
        int deviceHeight = resolution.getHeight();


        // A screenSize of 1 selects the landscape layout and 0 the portrait one; the layout must
        // be set before the findViewById calls below can find the views.
        int screenSize = resolution.get_layout(SaveTypeOut_print.this);

        if (screenSize == 1)
        {                                           // Landscape layout
            setContentView(R.layout.activity_save_type_out_print_l);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        else if (screenSize == 0)
        {                                     // Portrait layout
            setContentView(R.layout.activity_save_type_out_print);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }




        // The editor is kept in a field because both the confirm handler and create_txt write
        // through it, each ending with a synchronous commit().
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();
        place_id = prefs.getString("place_id", "");
        iod_id = prefs.getString("iod_id", "");
        offline_iod_id = prefs.getString("offline_iod_id", "");

        text_in_date = (TextView) findViewById(R.id.text_in_date);
        text_in_time = (TextView) findViewById(R.id.text_in_time);
        imgNavigateBefore = (ImageView) findViewById(R.id.img_navigate_before);
        textNavigateBefore = (TextView) findViewById(R.id.text_navigate_before);


        // The arrow icon and the text beside it both lead to the same cancel path.
        imgNavigateBefore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        textNavigateBefore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        // date_out is captured once, when the screen is created, so the offline display and the
        // out_datetime saved on confirm both use this moment rather than the time of the tap.
        Date date_out = new Date();

        if (offline_iod_id.equals(""))
        {
            // in_datetime needs at least 19 characters or substring throws. For a value shaped
            // "yyyy-MM-dd HH:mm:ss", substring(0,10) keeps the date and substring(11,19) skips the
            // space and keeps the time. The empty default would throw here.
            String in_datetime = prefs.getString("in_datetime", "");
            String in_date = in_datetime.substring(0,10);
            String in_time = in_datetime.substring(11,19);

            text_in_date.setText("" + in_date);
            text_in_time.setText("" + in_time);
        }
        else
        {
            String DATE_FORMAT_2  = "dd-MM-yyyy";
            String DATE_FORMAT_3  = "HH:mm:ss";
            SimpleDateFormat sdf1 = new SimpleDateFormat(DATE_FORMAT_2);
            SimpleDateFormat sdf2 = new SimpleDateFormat(DATE_FORMAT_3);

            // Formatting as dd-MM-yyyy and splitting on "-" yields [day, month, year], so index 2
            // is the year text parsed on the next line.
            List<String> elephantList_out  = Arrays.asList(sdf1.format(date_out).split("-"));

            // Year shown in the Buddhist Era
            int y_out = Integer.parseInt(elephantList_out.get(2)) + 543;
            String in_datetime = elephantList_out.get(0)+"-"+elephantList_out.get(1)+"-"+y_out+" "+ sdf2.format(date_out);
            time  = "" + sdf2.format(date_out);
            // The shown date keeps day-month order with the converted year, so a year part Y is
            // displayed as Y + 543 while day and month are unchanged.
            date  = "" + elephantList_out.get(0)+"-"+elephantList_out.get(1)+"-"+y_out;

            text_in_date.setText("" + date);
            text_in_time.setText("" + time);

        }




        btn_confirm = (RelativeLayout) findViewById(R.id.btn_confirm);

        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // out_datetime is saved in yyyy-MM-dd HH:mm:ss with the Gregorian year, unlike the
                // Buddhist Era year shown on screen.
                SimpleDateFormat sdf_out = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String out_datetime = sdf_out.format(date_out);

                // This preference is written on every confirm, in both the online and offline
                // branches, before either branch runs.
                editor.putString("out_datetime", out_datetime);
                editor.commit();

                if (offline_iod_id.equals(""))
                {
                    CRUD_txt crud_txt_adapter = new CRUD_txt(SaveTypeOut_print.this);
                    // CRUD_txt receives "99" here, while cancel passes "98" for the same online
                    // case.
                    crud_txt_adapter.create_txt_data("99");
                }
                else
                {
                    StringBuilder text = new StringBuilder();

                    // This is the same folder that create_txt writes back into and that
                    // cancel_offline deletes.
                    String root_sd = ROOT_SD + "/Quadetix_temp_in/" + offline_iod_id;
                    File file =new File(root_sd, "form_data.txt");

                    // If the file is missing or unreadable, text stays empty, the JSONObject
                    // constructor below throws, and the tap ends with an error dialog.
                    try (BufferedReader br = new BufferedReader(new FileReader(file))) {
                        String line;

                        // readLine strips line endings, so '\n' is added back after each line; the
                        // JSON parser ignores that whitespace.
                        while ((line = br.readLine()) != null) {
                            text.append(line);
                            text.append('\n');
                        }
                    }
                    catch (IOException e)
                    {
                        Log.d(TAG,"e "+e.toString());
                    }

                    Log.d(TAG,"text.toString() "+text.toString());

                    try
                    {
                        JSONObject jsonObject_txt = new JSONObject(text.toString());
                        // JSONObject.put replaces an existing key, so confirming the same record
                        // again overwrites these two fields instead of adding duplicates.
                        jsonObject_txt.put("offline_iod_id", offline_iod_id);
                        jsonObject_txt.put("out_datetime", out_datetime);

                        // The file is removed, then create_txt rewrites the same
                        // Quadetix_temp_in/<offline_iod_id>/form_data.txt, now with offline_iod_id
                        // and out_datetime added.
                        file.delete();

                        create_txt(""+jsonObject_txt);
                    }
                    catch (Exception e)
                    {
                        // Reached mainly when parsing fails, for example on empty text. Parsing
                        // runs before file.delete, so on this path the original form_data.txt is
                        // left in place.
                        Log.d(TAG, ""+e);

                        // With setCancelable(false), only the confirm button closes this dialog,
                        // and the user stays on this screen.
                        final SweetAlertDialog pDialog = new SweetAlertDialog(SaveTypeOut_print.this, SweetAlertDialog.ERROR_TYPE);
                        pDialog.setTitleText("ข้อผิดพลาด")
                                .setContentText(""+e)
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener()
                                {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        pDialog.dismiss();
                                    }
                                })
                                .setCancelable(false);

                        pDialog.show();
                    }
                }
            }
        });
    }

    /**
     * offline_iod_id is read again from preferences here instead of from the field. The local
     * variable shadows the field, so this reflects whatever id was last committed.
     */
    private void cancel()
    {
        String offline_iod_id = prefs.getString("offline_iod_id", "");

        if (offline_iod_id.equals(""))
        {
            CRUD_txt crud_txt_adapter = new CRUD_txt(SaveTypeOut_print.this);
            crud_txt_adapter.create_txt_data("98");
        }
        else
        {
            cancel_offline(offline_iod_id);
        }
    }

    /**
     * FileUtils.deleteDirectory from Commons IO removes the record folder and everything in it. If
     * the folder does not exist, deletion is skipped. Navigation home happens whether deletion
     * succeeds or throws.
     */
    private void cancel_offline(String offline_iod_id)
    {
        File dir_delete = new File(ROOT_SD + "/Quadetix_temp_in/" + offline_iod_id);

        try
        {
            if (dir_delete.isDirectory())
            {
                FileUtils.deleteDirectory(dir_delete);
            }

            BACK_TO_HOME();
        }
        catch (Exception e)
        {
            Log.d(TAG, "" + e);

            BACK_TO_HOME();
        }
    }

    private void cancel_server()
    {
        final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("กำลังยกเลิก...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();

        RetrofitManager retrofitManager = new RetrofitManager(SaveTypeOut_print.this);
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
                            if (jsonObject.get("success").equals(1)) {
                                Intent intent = new Intent(SaveTypeOut_print.this, PhotoCancel.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                            } else if (jsonObject.get("success").equals(0)) {
                                BACK_TO_HOME();
                            }
                        } catch (JSONException err) {
                            final SweetAlertDialog pDialog = new SweetAlertDialog(SaveTypeOut_print.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("ข้อผิดพลาด")
                                    .setContentText(""+err)
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener()
                                    {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            pDialog.dismiss();
                                        }
                                    })
                                    .setCancelable(false);

                            pDialog.show();
                        }
                    } else {
                        final SweetAlertDialog pDialog = new SweetAlertDialog(SaveTypeOut_print.this, SweetAlertDialog.ERROR_TYPE);
                        pDialog.setTitleText("ข้อผิดพลาด")
                                .setContentText("Returned empty response")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener()
                                {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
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
                pDialog.dismiss();
                BACK_TO_HOME();
            }
        });
    }

    /**
     * setFlags replaces the flags added on the previous line, so the intent carries only NEW_TASK
     * and CLEAR_TASK. Together these clear the task so HomeActivity starts as its root, and
     * finish() closes this screen.
     */
    private void BACK_TO_HOME() {
        Intent intent = new Intent(SaveTypeOut_print.this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        finish();
    }

    /**
     * Builds the exit record for an offline entry with empty iod_id, offline_mode "1" and
     * slot_number "0", then writes it to Quadetix_temp_out/<offline_iod_id>/form_data.txt.
     */
    private void create_out_txt_offline_iod_id(String offline_iod_id,String out_datetime)
    {
        try
        {
            JSONObject jsonObject = new JSONObject();
            try
            {
                jsonObject.put("iod_id","");
                jsonObject.put("out_datetime", out_datetime);
                jsonObject.put("offline_mode","1");
                jsonObject.put("offline_iod_id",offline_iod_id);
                jsonObject.put("slot_number","0");
            }
            catch (JSONException e)
            {
                Log.d(TAG,""+e);
            }

//            ********************
//            *** create Path ***
//            ********************
            String root_sd = ROOT_SD;
            File file = new File(root_sd, "Quadetix_temp_out");
            if (!file.exists())
            {
                file.mkdir();
            }



            File file_Offline_iod_id = new File(root_sd + "/Quadetix_temp_out", offline_iod_id);
            if (!file_Offline_iod_id.exists())
            {
                file_Offline_iod_id.mkdir();
            }

            try
            {
                File gpxfile = new File(file_Offline_iod_id, "form_data.txt");
                FileWriter writer = new FileWriter(gpxfile);
                writer.append(""+jsonObject);
                writer.flush();
                writer.close();

                if (gpxfile.exists())
                {
                    Intent intent = new Intent(SaveTypeOut_print.this, SuccessPage.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    finish();
                }
            }
            catch (Exception e)
            {
                Log.d(TAG,""+e);
            }
        }
        catch (Exception e)
        {
            Log.d(TAG,""+e);
        }
    }

    /**
     * Writes json as form_data.txt in ROOT_SD/Quadetix_temp_in/<offline_iod_id>, creating folders
     * as needed. It opens SuccessPage if the file exists after writing; failures show an error
     * dialog and leave this screen open.
     */
    private void create_txt(String json)
    {
        try
        {
//            ********************
//            *** create Path ***
//            ********************
            String root_sd = ROOT_SD;
            File file = new File(root_sd, "Quadetix_temp_in");
            if (!file.exists())
            {
                file.mkdir();
            }


            // When no offline id exists yet, it builds one as "0" + place_id + epoch milliseconds.
            // For example, place_id "12" and millis 1000 give "0121000". The id is saved to
            // preferences as well as to the field, so cancel finds the same folder.
            if (offline_iod_id.equals(""))
            {
                offline_iod_id = "0"+place_id+String.valueOf(Calendar.getInstance().getTimeInMillis());

                Log.d(TAG,"place_id+String.valueOf(Calendar.getInstance().getTimeInMillis()) "+offline_iod_id);

                editor.putString("offline_iod_id",""+offline_iod_id);
                editor.commit();
            }

            Log.d(TAG,"file_Offline_iod_id "+offline_iod_id);

            // An id of exactly four characters only triggers a toast. Execution continues, and the
            // folder is still created with that name.
            if (offline_iod_id.length() == 4)
            {
                Toast.makeText(SaveTypeOut_print.this,"offline_iod_id ไม่ถูกต้อง", Toast.LENGTH_SHORT).show();
            }

            // mkdir creates a single level, so it relies on ROOT_SD/Quadetix_temp_in existing,
            // which the step above ensures.
            File file_Offline_iod_id = new File(root_sd + "/Quadetix_temp_in", offline_iod_id);
            Log.d("move_image","Form Offline iod_id = "+offline_iod_id);
            if (!file_Offline_iod_id.exists())
            {
                file_Offline_iod_id.mkdir();
            }

            try
            {
                File gpxfile = new File(file_Offline_iod_id, "form_data.txt");
                // FileWriter(File) truncates an existing file, so the content written here
                // replaces whatever form_data.txt held before.
                FileWriter writer = new FileWriter(gpxfile);
                writer.append(json);
                writer.flush();
                writer.close();

                // On success, SuccessPage starts with CLEAR_TOP and this activity finishes, so
                // Back does not return to this confirm screen.
                if (gpxfile.exists())
                {
                    Intent intent = new Intent(SaveTypeOut_print.this, SuccessPage.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    finish();
                }
                else
                {
                    // If the file is missing after a write that raised no exception, an error
                    // dialog is shown and the user stays on this screen.
                    final SweetAlertDialog pDialog = new SweetAlertDialog(SaveTypeOut_print.this, SweetAlertDialog.ERROR_TYPE);
                    pDialog.setTitleText("ข้อผิดพลาด")
                            .setContentText("ไม่พบไฟล์")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener()
                            {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    pDialog.dismiss();
                                }
                            })
                            .setCancelable(false);

                    pDialog.show();
                }
            }
            catch (Exception e)
            {

                // Catches write failures. mkdir results are not checked, so a folder that could
                // not be created surfaces here as an exception from FileWriter, and its message is
                // shown in the dialog.
                final SweetAlertDialog pDialog = new SweetAlertDialog(SaveTypeOut_print.this, SweetAlertDialog.ERROR_TYPE);
                pDialog.setTitleText("ข้อผิดพลาด")
                        .setContentText(""+e)
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener()
                        {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                pDialog.dismiss();
                            }
                        })
                        .setCancelable(false);

                pDialog.show();
            }
        }
        catch (Exception e)
        {

            // Catches failures during path setup and id generation, before any write is attempted,
            // and shows the exception text the same way.
            final SweetAlertDialog pDialog = new SweetAlertDialog(SaveTypeOut_print.this, SweetAlertDialog.ERROR_TYPE);
            pDialog.setTitleText("ข้อผิดพลาด")
                    .setContentText(""+e)
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener()
                    {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            pDialog.dismiss();
                        }
                    })
                    .setCancelable(false);

            pDialog.show();
        }
    }
}
