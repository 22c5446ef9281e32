package com.quadetix.genone.pame;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;
import com.quadetix.genone.pame.Service.RingtonePlayingService;
import com.quadetix.genone.pame.update.File_update;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class HomeActivity extends AppCompatActivity {
    String TAG = "HomeActivity";
    private boolean mHasPermission;
    private String android_id,type_security;
    Button btn_clock_alerm,btn_count_out, btn_count_in, btn_count_active, btn_count_more_than_24h,btn_sos,btn_upload_temp,btn_keep,button_carpark_shift_cut;
    String  place_id;
    String  place_name, point_amount, time,print,process,printer_mac,printer_brand;
    TextView text_date, text_time,text_place_name;
    TextView text_point_amount;
    LinearLayout  tab1_detail;
    ImageView  img_print;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    String ROOT_SD ;

    private File file;
    int count_keep = 0;

    /**
     * These are the permissions that checkPermission checks and requests.
     */
    private final String[] PERMISSIONS = {
            Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE
    };



    private void update_database_file_config(String update_form) {
        String user_id = prefs.getString("user_id", "");
        AndroidInfo a = new AndroidInfo(HomeActivity.this);
        String android_id = a.getAndroidId();
        new CRUD_txt(getApplicationContext());
        RetrofitManager retrofitManager = new RetrofitManager(getApplicationContext());
        Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface api = retrofit.create(ApiInterface.class);
        Call<String> call = api.update_fill_update_device(user_id,android_id);

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                if (response.isSuccessful() && response.body() != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body());
                        // Success must be the string "1". A numeric 1 in the JSON is an Integer
                        // and does not equal "1", and a missing key throws JSONException, which is
                        // caught with no message.
                        if (jsonObject.get("success").equals("1")) {


                            // A form value of "1" always reloads the department config. Otherwise
                            // the config is reloaded only when the department file is missing, and
                            // if the file exists the server's text is shown instead.
                            if (update_form.equals("1")){
                                load_config_department();
                            }
                            else{


                                CRUD_txt crud_txt = new CRUD_txt(HomeActivity.this);
                                boolean check_file = crud_txt.check_not_found_file_department();
                                if (check_file){
                                    load_config_department();
                                }else {
                                    String text = "" + jsonObject.get("text");
                                    SweetAlertDialog successDialog = new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.SUCCESS_TYPE);
                                    successDialog.setTitleText("แจ้งให้ทราบ")
                                            .setContentText(text)
                                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetAlertDialog sDialog) {
                                                    successDialog.dismiss();
                                                }
                                            })
                                            .setCancelable(false);
                                    successDialog.show();
                                }

                            }
                        }
                    } catch (JSONException e) {
                    }
                }

            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable th) {

            }
        });

    }

    //load_home
    public void do_after_load_home(JSONObject jsonObject) throws JSONException {
        // The local ids are added to the server object before create_txt stores it, so the saved
        // home file carries place_id, android_id, type_security and user_id.
        jsonObject.put("place_id", place_id);
        jsonObject.put("android_id", android_id);
        type_security = prefs.getString("type_security", "");
        String user_id = prefs.getString("user_id", "");
        jsonObject.put("type_security", type_security);
        jsonObject.put("user_id", user_id);

        JSONArray result = jsonObject.getJSONArray("load_slot_number");
        // The slot numbers are joined with a trailing comma, for example A1 and A2 give "A1,A2,",
        // and the last comma is cut below to give "A1,A2".
        String slotnumber = "";
        for (int i = 0; i < result.length(); i++) {
            slotnumber = slotnumber + result.getJSONObject(i).getString("slot_number") + ",";
        }

        // This guard is needed because an empty array leaves slotnumber as "", and substring(0,
        // -1) would throw StringIndexOutOfBoundsException.
        if (result.length() > 0) {
            slotnumber = slotnumber.substring(0, slotnumber.length() - 1);
        }

        // Building the string with "" + turns any JSON type into text, and JSON null becomes
        // "null". A missing key throws JSONException and stops the whole screen update.
        String device_name = "" + jsonObject.get("device_name");

        // Only "1" turns the button into the shift-cut action, and every other value makes it open
        // the device popup. Both branches leave the button visible.
        String carpark_onoff = "" + jsonObject.get("carpark_onoff");
        if (carpark_onoff.equals("1")){
            button_carpark_shift_cut.setText("ตัดรอบ");
            button_carpark_shift_cut.setVisibility(View.VISIBLE);
            button_carpark_shift_cut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    update_carpark_shift_cut();
                }
            });
        }else{
            button_carpark_shift_cut.setText("อุปกรณ์");
            button_carpark_shift_cut.setVisibility(View.VISIBLE);
            button_carpark_shift_cut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popup_device(device_name);

                }
            });
        }

        String clock_alarm_time = "" + jsonObject.get("clock_alarm_time");
        String clock_alarm_status = "" + jsonObject.get("clock_alarm_status");
        String clock_alarm = "" + jsonObject.get("clock_alarm");
        String search_item = "" + jsonObject.get("search_item");
        Log.d(TAG, slotnumber);

        // The clock alarm is scheduled only for users with a non-empty type_security, and the
        // button is hidden for everyone else.
        if (!type_security.equals("")){
            set_clock_alerm(clock_alarm_time,clock_alarm);
        }else{
            btn_clock_alerm.setVisibility(View.GONE);
        }



        create_txt("" + jsonObject);
        CRUD_txt crud_txt = new CRUD_txt(this);
        crud_txt.download_logo();


        // The alarm button appears only when both clock_alarm and clock_alarm_status differ from
        // "0" and type_security is set.
        if (!clock_alarm.equals("0")&&!clock_alarm_status.equals("0")) {
            //check access_clock_alarm
            if (!type_security.equals("")){
                btn_clock_alerm.setVisibility(View.VISIBLE);
            }else{
                btn_clock_alerm.setVisibility(View.GONE);
            }

            btn_clock_alerm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d("update_clock_alarm","update_clock_alarm_status");
                    update_clock_alarm_status(place_id,search_item);

                }
            });

        }else {
            btn_clock_alerm.setVisibility(View.GONE);
        }


        place_name = "" + jsonObject.get("place_name");
        point_amount = "" + jsonObject.get("point_amount");
        time = "" + jsonObject.get("time");
        String date = "" + jsonObject.get("date");
        print = "" + jsonObject.get("print");
        process = "" + jsonObject.get("process");
        printer_mac = "" + jsonObject.get("printer_mac");
        printer_brand = "" + jsonObject.get("printer_brand");

        Log.d("printer_brand5555","printer_mac " + printer_mac);
        Log.d("printer_brand5555","printer_brand " + printer_brand);
        // An empty printer_brand shows the print-off icon, and any other value, including "null",
        // shows print-on.
        if (printer_brand.equals("")){
            img_print.setImageResource(R.drawable.ic_print_off);
        }else{
            img_print.setImageResource(R.drawable.ic_print_on);
        }

        count_keep = 0;
        // The kept count is the server's count_keep plus the local keep records, for example 3 + 2
        // = 5. Integer.parseInt throws NumberFormatException, not JSONException, when count_keep
        // is not an integer, and that aborts the rest of this method.
        count_keep = Integer.parseInt("" + jsonObject.get("count_keep")) + get_length_Quadetix_keep_data();


        editor.putString("process", "" + jsonObject.get("process"));
        editor.putString("print", "" + jsonObject.get("print"));
        editor.putString("printer_mac", "" + jsonObject.get("printer_mac"));
        editor.putString("printer_brand", "" + jsonObject.get("printer_brand"));
        editor.putString("model", ""  + jsonObject.get("model"));
        editor.putString("place_name", place_name);


        text_point_amount.setText("จำนวน : " + point_amount + " Point");
        text_date.setText("วันที่ : " + date + " " + time);
        text_time.setText("เวลา : " + time);
        text_place_name.setText("สถานที่ : " + place_name);
        btn_count_in.setText("เข้า (" + jsonObject.get("count_in") + ")");
        btn_count_out.setText("ออก (" + jsonObject.get("count_out") + ")");
        btn_count_active.setText("ยังอยู่ (" + jsonObject.get("count_active") + ")");
        btn_count_more_than_24h.setText("ข้ามวัน (" + jsonObject.get("count_more_than_24h") + ")");
        tab1_detail.setVisibility(View.VISIBLE);

        String sos_on_off = crud_txt.read_sos_on_off();
        // SOS is shown only when File_update.UPDATE is "0" and the stored SOS flag is "1".
        if (File_update.UPDATE.equals("0")&&sos_on_off.equals("1")){
            btn_sos.setVisibility(View.VISIBLE);
        }else{
            btn_sos.setVisibility(View.GONE);
        }

        List<String> slot_number = new ArrayList<>();
        JSONArray result2 = jsonObject.getJSONArray("load_slot_number");
        for (int i = 0; i < result2.length(); i++) {
            slot_number.add(""+result2.getJSONObject(i).getString("slot_number"));
        }

        // For process 2 to 5 the kept count is replaced with the value from
        // get_length_Quadetix_keep_data_2. The label is set even when the button is hidden, so it
        // always shows the latest count.
        if (process.equals("2")||process.equals("3")||process.equals("4")||process.equals("5")){
            count_keep = get_length_Quadetix_keep_data_2();
            if (count_keep>0){
                btn_keep.setVisibility(View.VISIBLE);
                btn_keep.setText("รายการเก็บ (" + count_keep + ")");

            }else{
                btn_keep.setVisibility(View.GONE);
                btn_keep.setText("รายการเก็บ (" + count_keep + ")");
            }


        }else{
            btn_keep.setVisibility(View.GONE);
            btn_keep.setText("รายการเก็บ (" + count_keep + ")");
        }

        // These steps run last, after the stored JSON and labels have been refreshed.
        show_hide_btn_upload_temp();
        session_slot_number(slot_number);
        StringExtraPlaceSucess();
        delete_bill_carpark();
    }





    private void popup_device(String device_name){
        // If the package lookup fails, versionName stays null, so the dialog reads "VERSION null".
        String versionName = null;
        try {
            versionName = this.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            Toast.makeText(this, "VERSION " + versionName, Toast.LENGTH_SHORT).show();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(this, "e " + e, Toast.LENGTH_SHORT).show();

        }

        SweetAlertDialog pDialog = new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.NORMAL_TYPE);

        pDialog.setTitleText("อุปกรณ์")
                .setContentText(device_name+"\n\nVERSION "+versionName)
                .setConfirmText("ปิด")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        pDialog.dismiss();
                    }
                })
                .setCancelable(false);
        pDialog.show();
    }


    private void update_clock_alarm_status(String place_id,String search_item){
        Log.d("update_clock_alarm","place_id " + place_id);
        Log.d("update_clock_alarm","search_item " + search_item);
        // This dialog is not cancelable and is closed only by one of the two callbacks below.
        SweetAlertDialog pDialog_2 = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog_2.setTitleText("Update ข้อมูล...");
        pDialog_2.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog_2.setCancelable(false);
        pDialog_2.show();

        RetrofitManager retrofitManager = new RetrofitManager(this);
        Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface api = retrofit.create(ApiInterface.class);
        Call<String> call = api.update_clock_alarm_status(place_id);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                // The progress dialog is dismissed first so it never covers the result. An
                // unsuccessful HTTP status only closes it and shows nothing else.
                pDialog_2.dismiss();
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {

                            JSONObject jsonObject = new JSONObject(response.body());
                            Log.d("update_clock_alarm","" + jsonObject);

                            if (jsonObject.get("success").equals("1")) {
                                editor.putString("search_item", search_item);
                                // commit writes synchronously, so search_item is stored before the
                                // list screen starts.
                                editor.commit();
                                Intent go_list_in_out = new Intent(HomeActivity.this, ListInOutActivity.class);
                                go_list_in_out.putExtra("place_id", place_id);
                                go_list_in_out.putExtra("type", "active");
                                startActivity(go_list_in_out);
                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                            }else {
                                SweetAlertDialog pDialog_1 = new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.ERROR_TYPE);
                                pDialog_1.setTitleText("ข้อผิดพลาด")
                                        .setContentText("" + jsonObject.get("text"))
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                pDialog_1.dismiss();
                                            }
                                        })
                                        .setCancelable(false);
                                pDialog_1.show();
                            }



                        } catch (JSONException err) {
                            SweetAlertDialog pDialog_1 = new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog_1.setTitleText("ข้อผิดพลาด")
                                    .setContentText("" + err)
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            pDialog_1.dismiss();
                                        }
                                    })
                                    .setCancelable(false);
                            pDialog_1.show();
                        }
                    } else {
                        // Handle null response here
                        SweetAlertDialog pDialog_1 = new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.ERROR_TYPE);
                        pDialog_1.setTitleText("ข้อผิดพลาด")
                                .setContentText("Returned empty response")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        pDialog_1.dismiss();
                                    }
                                })
                                .setCancelable(false);
                        pDialog_1.show();
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable th) {
                // Inside the anonymous Callback, this refers to the callback, so the activity is
                // fetched through get_context_home() to build the dialog.
                new SweetAlertDialog(get_context_home(), SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .show();
                pDialog_2.dismiss();
            }
        });

    }

    /**
     * Gives anonymous inner classes a reference to this activity as a Context.
     */
    public Context get_context_home() {
        return this;
    }



    /**
     * Builds today's date as yyyy-MM-dd joined with clock_alarm_time, which must match HH:mm:ss,
     * for example "08:30:00". If parsing fails, the error is logged and no alarm is set.
     */
    private void set_clock_alerm(String clock_alarm_time,String clock_alarm){
        Log.d("set_clock_alerm","clock_alarm_time " + clock_alarm_time);

        Date date_now = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String date = sdf.format(date_now);
        SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String sDate1 = date+" "+clock_alarm_time;
        try {
            Date date1 = formatter1.parse(sDate1);

           long timeMilli = (date1.getTime()/1000);

            Intent startIntent = new Intent(this, RingtonePlayingService.class);
            PendingIntent pintent = PendingIntent.getService(this, 0, startIntent, 0);
            AlarmManager alarm = (AlarmManager) getSystemService(ALARM_SERVICE);
            // The interval 3*60*1000 is 180000 ms, or three minutes. The same service Intent and
            // request code 0 are used on every call, so each call replaces the earlier repeating
            // alarm instead of adding another.
            alarm.setRepeating(AlarmManager.RTC_WAKEUP, timeMilli, 3*60*1000, pintent);
        } catch (Exception  e) {
            Log.d("set_clock_alerm",""+e);
        }

    }

    /**
     * Offline mode always hides the upload button. Otherwise the button shows only when temp
     * records, in or out, are pending.
     */
    public void show_hide_btn_upload_temp(){
        int size = get_length_Quadetix_temp()+ get_length_Quadetix_temp_out();
        String offline_mode = prefs.getString("offline_mode", "");
        Log.d("btn_offline_mode","offline_mode " + offline_mode);
        Log.d("btn_offline_mode","size " + size);
        if ( offline_mode.equals("1")){
            btn_upload_temp.setVisibility(View.GONE);
        }else{
            if (size>0){
                btn_upload_temp.setVisibility(View.VISIBLE);
            }else{
                btn_upload_temp.setVisibility(View.GONE);
            }
        }
    }


    private void create_txt(String json){
        CRUD_txt crud_txt = new CRUD_txt(this);
        crud_txt.create_file_home("" + json);
    }

    /**
     * Collects the names of subdirectories under Quadetix_slot_data into a comma list, each new
     * name put in front, for example dirs A then B give "B,A,". The result is only logged.
     */
    private void create_slot_number_offline(){
        String text_slot = "";
        String directoryName = ROOT_SD+"/Quadetix_slot_data";
        File directory = new File(directoryName);

        if(directory.isDirectory()){
            File[] fList = directory.listFiles();
            if(fList != null)
                for (File file : fList)
                {
                    if (!file.isFile() && file.isDirectory())
                    {
                        text_slot = file.getName()+ ","+text_slot;
                    }
                }
        }

        Log.d(TAG, "text.toString() " + text_slot);


    }
    /**
     * Runs only when the launching Intent has a "Carpark" extra. If iod_id is absent, "" + turns
     * it into the text "null". The reply changes no state here.
     */
    private void delete_bill_carpark(){
        if ( getIntent().getStringExtra("Carpark")!=null){
            RetrofitManager retrofitManager = new RetrofitManager(HomeActivity.this);
            Retrofit retrofit = retrofitManager.getRetrofit();
            ApiInterface api = retrofit.create(ApiInterface.class);
            Call<String> call = api.delete_bill_carpark("" + getIntent().getStringExtra("iod_id"));

            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                    if (response.isSuccessful() && response.body() != null) {
                        try {

                            JSONObject jsonObject = new JSONObject(response.body());
                            jsonObject.get("success").equals("1");
                        } catch (JSONException e) {

                        }
                    }

                }

                @Override
                public void onFailure(@NonNull Call<String> call, @NonNull Throwable th) {

                }
            });
        }
    }


    @Override
    public void onBackPressed() {
        // Back navigation is disabled on the home screen.
    }

    // دالة التحقق من صلاحيات التطبيق والصلاحيات الإضافية
    private void checkPermission() {
        // Permissions are requested with request code 1 in both branches, whether or not a
        // rationale applies.
        String[] notGrandedPermisions = getNotGrantedPermissions(this, PERMISSIONS);
        if (notGrandedPermisions.length != 0) {
            mHasPermission = false;

            if (shouldShowRequestPermissionRationale(this, notGrandedPermisions)) {
                ActivityCompat.requestPermissions(this, notGrandedPermisions, 1);
            } else {
                ActivityCompat.requestPermissions(this, notGrandedPermisions, 1);
            }
        } else {
            mHasPermission = true;
        }
    }

    // search for not Granded Permisions
    public static String[] getNotGrantedPermissions(Context context, String[] permissions) {
        List<String> notGrandedpermissions = new ArrayList<>();
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) notGrandedpermissions.add(permission);
        }
        return notGrandedpermissions.toArray(new String[notGrandedpermissions.size()]);
    }

    // should show request permission rationale or not. this function for when 'never show again' check
    public static boolean shouldShowRequestPermissionRationale(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stores the list as Status_size plus Status_0 to Status_(n-1). Only indexes below the new
     * size are rewritten, so entries left from a longer earlier list stay in place, and readers
     * must stop at Status_size. Returns the result of the synchronous commit.
     */
    public boolean session_slot_number(List<String> slot_number){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor mEdit1 = sp.edit();

        mEdit1.putInt("Status_size", slot_number.size());

        for (int i = 0; i < slot_number.size(); i++) {
            mEdit1.remove("Status_" + i);
            mEdit1.putString("Status_" + i, slot_number.get(i));
        }

        return  mEdit1.commit();
    }
}
