/*
 * Network work here is steered by the offline_mode preference: each home load removes it when the
 * server answers with a 2xx status, and sets it to "1" when the call itself fails.
 * upload_quadetix_in_pre does nothing while that key is set. A successful load_home_up_slot starts
 * the visit queue and the log upload, stores the reply through CRUD_txt, and pulls the config and
 * department files when the reply flags them. Replies to the queue's text and photo stages trigger
 * load_home_after_ping_T before the queue moves on. All calls are asynchronous, so callbacks read
 * the shared prefs, editor and mCurrentActivity fields as they are when the reply arrives.
 */
package com.quadetix.genone.pame;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;
import cat.ereza.customactivityoncrash.config.CaocConfig;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.quadetix.genone.pame.lib.sunmiprinter.utils.SunmiPrintHelper;
import com.quadetix.genone.pame.nfc.utils.Utility;
import com.quadetix.genone.pame.update.File_update;
import com.sunmi.pay.hardware.aidlv2.emv.EMVOptV2;
import com.sunmi.pay.hardware.aidlv2.etc.ETCOptV2;
import com.sunmi.pay.hardware.aidlv2.pinpad.PinPadOptV2;
import com.sunmi.pay.hardware.aidlv2.print.PrinterOptV2;
import com.sunmi.pay.hardware.aidlv2.readcard.ReadCardOptV2;
import com.sunmi.pay.hardware.aidlv2.security.SecurityOptV2;
import com.sunmi.pay.hardware.aidlv2.system.BasicOptV2;
import com.sunmi.pay.hardware.aidlv2.tax.TaxOptV2;
import com.sunmi.peripheral.printer.SunmiPrinterService;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.io.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;

import rd.nalib.NA;

import retrofit2.Retrofit;

import sunmi.paylib.SunmiPayKernel;

/**
 * Application subclass that lives as long as the process. It holds the process-wide instance in
 * app and keeps the screen that activities report through setCurrentActivity. It also runs the
 * background work: an hourly speed check, the queue of visit folders under ROOT_SD/Quadetix_in,
 * log upload, the home and config downloads, and the pay SDK binding.
 */
public class BackgroundApp extends Application {

    /**
     * Log tag for most of this class and for the nested CustomEventListener. It is static, so that
     * static nested class can reach it without an instance.
     */
    private static final String TAG = "SampleCrashingApp";

    //------------------------------------------------------------------------------------------------------
    private Activity mCurrentActivity = null;
    /**
     * alarm_manager and pendingIntent are only stored and returned through the setters and getters
     * below. Nothing in this class schedules work with them, so whatever a screen passes in stays
     * until another call replaces it.
     */
    AlarmManager alarm_manager;
    PendingIntent pendingIntent;
    /**
     * Set at the start of onCreate and null before that. This static reference lets code that
     * holds no Context reach the running instance and its background methods.
     */
    public static BackgroundApp app;
    /**
     * Both point at the default SharedPreferences. Several load methods reassign them, and their
     * callbacks use whichever editor the field holds when the reply arrives. Every such editor
     * belongs to the same default preferences file, so commits land in one place.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    /**
     * Filled from CRUD_txt in onCreate. Every queue and log path below is built from ROOT_SD; for
     * example, visit 15 lives at ROOT_SD + "/Quadetix_in/15".
     */
    String ROOT_SD,PATH_QUADETIX_CARPARK;
    /**
     * Speed-probe state shared between downloadInfo and its OkHttp callback. If a second probe
     * starts before the first reply, it overwrites startTime, and the first reply is then timed
     * from the later start.
     */
    private long startTime;
    private long endTime;
    private long fileSize;

    private int POOR_BANDWIDTH = 20;
    private int AVERAGE_BANDWIDTH = 550;
    private int GOOD_BANDWIDTH = 2000;

    /**
     * Process-wide slots that any screen can fill and read through the static accessors below.
     * Each stays null until its setter is called and keeps its last value for the life of the
     * process. Because image is static, the Bitmap it holds stays in memory until it is replaced.
     */
    public static NA NALibs;
    public static String data,text_error;
    public static Bitmap image;

    public static NA getNALibs(){
        return BackgroundApp.NALibs;
    }
    public static void setNALibs(NA NALibs){
        BackgroundApp.NALibs=NALibs;
    }
    public static String getData(){
        return BackgroundApp.data;
    }
    public static void setData(String data){
        BackgroundApp.data=data;
    }
    public static Bitmap getImage(){
        return BackgroundApp.image;
    }
    public static void setImage(Bitmap image){
        BackgroundApp.image=image;
    }
    public static String getText_error(){
        return BackgroundApp.text_error;
    }
    public static void setText_error(String text_error){
        BackgroundApp.text_error=text_error;
    }

    /**
     * Tag used by the visit-queue upload path, so the queue's log lines can be filtered apart from
     * the general TAG output.
     */
    String TAG_TEST_UPLOAD_TEXT = "UPLOAD_TEXT";
    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before any other setup, so static callers can reach the instance through app as
        // soon as onCreate starts.
        app = this;
        Log.d("pame123","onCreate");
        // A one-element array is used because the anonymous TimerTask can capture only effectively
        // final locals but must still increment the count. For example, the run at time zero sees
        // 0 and only increments it to 1; the run one hour later sees 1 and starts a probe.
        final int[] counter = {0};

        //initializing Timer
        timerNetSpeed = new Timer();

        //Execute task every 3,600,000 milliseconds (1 hour), skipping the first run
        timerNetSpeed.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run()
            {
                Log.d(TAG, "" + counter[0]);
                if(counter[0]>0){
                    // The probe runs only while HomeActivity is the recorded screen. If another
                    // screen, or none, is recorded when the timer fires, that hour is skipped;
                    // nothing retries until the next tick.
                    if(mCurrentActivity!=null) {
                        // The simple class name is compared before the cast below, so only a class
                        // actually named HomeActivity passes. That keeps the cast from throwing
                        // ClassCastException.
                        if(mCurrentActivity.getClass().getSimpleName().equals("HomeActivity")) {
                            final HomeActivity activity = (HomeActivity) mCurrentActivity;
                            // TimerTask.run executes on the Timer's own background thread.
                            // runOnUiThread moves downloadInfo onto that screen's main thread; the
                            // network work itself is still asynchronous, through OkHttp's enqueue.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    downloadInfo(activity);
                                }
                            });
                        }
                    }
                }
                counter[0]++;
            }
        }, 0, 3600000);//no delay at start, 3600000 milliseconds between tasks


        // ROOT_SD and PATH_QUADETIX_CARPARK are read once here. Every queue and log path in this
        // class is built from ROOT_SD, so those methods work only after onCreate has reached this
        // point.
        CRUD_txt CRUD_txt = new CRUD_txt(this );
        ROOT_SD = CRUD_txt.getRoot_sd();
        PATH_QUADETIX_CARPARK = CRUD_txt.getPath_Quadetix_carpark();
        //---------------------------------------------------------------------------------------------------------------------
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = prefs.edit();

        //ini printer sunmi
        SunmiPrintHelper.getInstance().initSunmiPrinterService(this);
        SunmiPrintHelper.getInstance().initPrinter();

        // Installs the crash handler from the CustomActivityOnCrash library. An uncaught exception
        // then opens CustomErrorActivity instead of the default system crash dialog.
        CaocConfig.Builder.create()
                .errorActivity(CustomErrorActivity.class)
                .apply();

    }

    /**
     * Returns whatever screen was last passed to setCurrentActivity, possibly a finishing one or
     * null. The dialog code therefore checks isFinishing and wraps that check in a catch.
     */
    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }
    /**
     * Screens report themselves here; the field is only ever replaced. Callbacks compare its
     * simple class name to "HomeActivity" before they touch the UI.
     */
    public void setCurrentActivity(Activity mCurrentActivity) {
        this.mCurrentActivity = mCurrentActivity;
    }

    public AlarmManager getAlarm_manager() {
        return alarm_manager;
    }
    public void setAlarm_manager(AlarmManager alarm_manager) {
        this.alarm_manager = alarm_manager;
    }
    public PendingIntent getPendingIntent() {
        return pendingIntent;
    }
    public void setPendingIntent(PendingIntent pendingIntent) {
        this.pendingIntent = pendingIntent;
    }
    Timer timerNetSpeed;
    /**
     * Returns true only if a non-null context yields a ConnectivityManager, that manager reports
     * an active network, and that network says it is connected. A null context, a missing manager
     * or no active network all give false.
     */
    public static boolean isConnected(Context context) {
        boolean connected = false;
        if (context != null) {
            ConnectivityManager connMgr = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connMgr != null) {
                NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                connected = networkInfo != null && networkInfo.isConnected();
            }
        }
        return connected;

    }
    /**
     * Measures throughput by downloading a small image from a public Google URL and timing it. If
     * the result is below 4.00, it shows an alert on the given HomeActivity. The download and the
     * timing run on OkHttp's callback thread; only the dialog goes back to the UI thread.
     */
    public void downloadInfo(final HomeActivity activity) {

            Log.d(TAG, "downloadInfo");
            // A new OkHttpClient is built for each probe, so no connection is reused from an
            // earlier probe and connection setup counts toward the measured time.
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder()
                    .url("https://www.google.com/images/branding/googlelogo/1x/googlelogo_color_272x92dp.png")
                    .build();

            // The clock starts before enqueue, so dispatcher wait, DNS, connection and TLS setup
            // are all included in the measured duration.
            startTime = System.currentTimeMillis();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.d(TAG, "downloadInfo: iN failure");
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // For a non-2xx status the body is closed and an IOException is thrown. That
                    // ends this callback before endTime or fileSize is set, so no speed is logged
                    // and no alert is shown for that probe.
                    if (!response.isSuccessful()) {
                        response.close();
                        throw new IOException("Unexpected code " + response);
                    }
                    Headers responseHeaders = response.headers();
                    for (int i = 0, size = responseHeaders.size(); i < size; i++) {

                    }

                    InputStream input = response.body().byteStream();

                    try {

                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        byte[] buffer = new byte[1024];

                        int bytesRead;

                        // The whole body is read into memory in 1024-byte chunks until read
                        // returns -1. The byte total, not the content, is what the speed figure
                        // needs.
                        while ((bytesRead = input.read(buffer)) != -1) {

                            bos.write(buffer, 0, bytesRead);

                        }

                        byte[] bytesResult = bos.toByteArray();
                        // fileSize is the byte count read, taken from the output stream's size. It
                        // is a field rather than a local, so the computation below reads the last
                        // value written.
                        fileSize = bos.size();//dataSize
                    } finally {

                        input.close();

                    }

                    endTime = System.currentTimeMillis();
                    double timeTakenMills = Math.floor(endTime - startTime);  // time taken in milliseconds
                    double timeTakenInSecs = timeTakenMills / 1000;  // divide by 1000 to get time in seconds

                    int kilobytePerSec = (int) Math.round(1024 / timeTakenInSecs);
                    DecimalFormat df = new DecimalFormat("0.00");
                    df.setRoundingMode(RoundingMode.UP);
                    // The speed figure is bytes divided by milliseconds, formatted to two decimals
                    // with rounding away from zero, then parsed back. For example, 13,504 bytes
                    // over 2,000 ms gives 6.752, which formats to "6.76" and parses to 6.76.
                    double mbSpeed = Double.parseDouble(df.format(fileSize / timeTakenMills));
                    // 0.00 - 4.00  = poor : แจ้งว่ามีปัญหา

                    if(mbSpeed<4) {
                        // OkHttp runs this callback on a background thread. The dialog must be
                        // created and shown on the UI thread of the captured HomeActivity, so it
                        // is posted there.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The check looks at the currently recorded screen, not the
                                    // captured activity. If that field is null, the resulting
                                    // exception is swallowed by the catch and no dialog appears.
                                    if (!getCurrentActivity().isFinishing()) {
                                        new SweetAlertDialog(activity, SweetAlertDialog.NORMAL_TYPE)
                                                .setTitleText("แจ้งให้ทราบ")
                                                .setContentText("ความเร็วอินเตอร์เน็ต\n" +
                                                        "น้อยกว่ามาตรฐาน\n" +
                                                        "กรุณาตรวจสอบอินเตอร์เน็ต")
                                                .show();
                                    }
                                } catch (Exception e) {

                                }
                            }
                        });
                    }

                    Log.d(TAG, "Download Speed: "+mbSpeed);

                }


            });
    }

    /**
     * Asks the server for the next slot number of the stored place_id and stores it as the string
     * preference next_slot_number. A failed call, an error status or an unparsable body leaves the
     * previous value untouched.
     */
    public void load_slot_number_next() {
        String TAG_F = "load_slot_number_next";
        RetrofitManager retrofitManager = new RetrofitManager(getApplicationContext());
        Retrofit retrofit = retrofitManager.getRetrofit();

        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = prefs.edit();
        // place_id defaults to an empty string when it has never been saved, and it is sent as is
        // in that case.
        String place_id = prefs.getString("place_id", "");

        ApiInterface apiInterface= retrofit.create(ApiInterface.class);
        retrofit2.Call<String> call = apiInterface.load_slot_number_next(place_id);
        call.enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(retrofit2.Call<String> call, retrofit2.Response<String> response) {

                if (response.isSuccessful() && response.body() != null) {

                    try{
                        JSONObject jsonObject;
                        jsonObject = new JSONObject(response.body());
                        // Prefixing with an empty string turns any JSON value into text, so a
                        // numeric 7 is stored as "7". A missing key makes get throw a
                        // JSONException, which the catch below logs.
                        String next_slot_number = ""+jsonObject.get("next_slot_number");
                        // remove and putString are batched in one editor and applied by a single
                        // synchronous commit, so the key ends up holding the new value.
                        editor.remove("next_slot_number");
                        editor.putString("next_slot_number", next_slot_number);
                        editor.commit();

                    }catch (Exception e){
                        Log.d(TAG_F,""+e);
                    }

                }
            }

            @Override
            public void onFailure(retrofit2.Call<String> call, Throwable t) {
            }
        });
    }

    /**
     * Sends at most one queued visit folder per call. Each subfolder of ROOT_SD/Quadetix_in is one
     * visit, named by its numeric iod_id and holding form_data.txt and .jpg photos. The upload
     * callbacks call this method again, through backend_fail or directly, so the queue drains one
     * folder per round trip.
     */
    public void upload_quadetix_in_pre(){
        // The queue is sent only while offline_mode is absent or empty. A home load that fails
        // sets it to "1", and the next successful home load removes it again.
        String offline_mode = prefs.getString("offline_mode", "");
        Log.d(TAG_TEST_UPLOAD_TEXT, "offline_mode "+offline_mode);
        if(offline_mode.equals("")) {

            long  up_pre_startTime = System.currentTimeMillis()/1000;
            Log.d(TAG , "startTime "+up_pre_startTime);

            String directoryName = ROOT_SD + "/Quadetix_in";
            Log.d(TAG, directoryName);
            File directory = new File(directoryName);

            List<File> fileList = new ArrayList<File>();
            // listFiles returns null when Quadetix_in is missing or unreadable. Both null and
            // empty listings skip the whole upload, and in that case no callback continues the
            // queue.
            File[] fList = directory.listFiles();
            if (fList != null) {
                for (int i=0; i<fList.length;i++){
                    Log.d(TAG, fList[i].getPath());
                }
            }
            List<File> folderList = new ArrayList<File>();
            List<String> folderNameList = new ArrayList<String>();
            if (fList != null && fList.length != 0) {
                Log.d(TAG, "fList " + fList.length);
                // Loose files directly under Quadetix_in are not visits; they are deleted before
                // the folders are counted.
                for (File file : fList) {
                    if (file.isFile()) {
                            file.delete();
                            Log.d(TAG_TEST_UPLOAD_TEXT, 	"ลบไฟล์ "+file.getName());

                    }
                }
                int count_folder = 0;
                for (File file : fList) {
                    if (file.isDirectory()) {//folder
                        count_folder++;
                    }
                }
                Log.d(TAG_TEST_UPLOAD_TEXT, 	"count_folder = "+count_folder);
                // With three or more visit folders, the one with the smallest number is dropped
                // before any upload. For example, folders 12, 15 and 20 lead to 12 being deleted,
                // and 15 and 20 remain queued.
                if(count_folder>=3){

                    List<Integer> list_iod_id = new ArrayList<>();
                    for (File file : fList) {
                        if (file.isDirectory()) {//folder
                            // Folder names are parsed as decimal integers here, so every folder in
                            // Quadetix_in is expected to be named by its numeric iod_id.
                            int a = Integer.parseInt(file.getName());
                            list_iod_id.add(a);

                            Log.d(TAG_TEST_UPLOAD_TEXT, 	"folder name = "+file.getName());
                        }
                    }

                    if(list_iod_id.size()!=0) {
                        int min = list_iod_id.get(0);
                        for (int m : list_iod_id) {
                            min = min < m ? min : m;
                        }


                        // A folder named 0 is never removed by this rule. For example, folders 0,
                        // 4 and 9 give a minimum of 0, so none of them is deleted.
                        if(min!=0){
                            String folder_delete_min_iod_id = directoryName + "/" + min;

                            Log.d(TAG_TEST_UPLOAD_TEXT, 	"folder_delete_min_iod_id = "+folder_delete_min_iod_id);
                            File folder_delete_min = new File(folder_delete_min_iod_id);
                            if (folder_delete_min.isDirectory()) {
                                //folder
                                try{
                                    Log.d(TAG_TEST_UPLOAD_TEXT, 	"ลบโฟลเดอร์ "+folder_delete_min);
                                    FileUtils.deleteDirectory(folder_delete_min);
                                }catch (IOException e){
                                    Log.d(TAG_TEST_UPLOAD_TEXT, 	"e = "+e);
                                }
                            }
                        }
                        Log.d(TAG_TEST_UPLOAD_TEXT, 	"min = "+min);
                    }
                }

                // fList is the listing taken before the deletions above. Loose files and the
                // dropped folder no longer exist, so both isFile and isDirectory now return false
                // for them and they fall out of both lists.
                for (File file : fList) {
                    if (file.isFile()) {
                        fileList.add(file);
                    } else if (file.isDirectory()) {
                        String folderPath = (file.getAbsolutePath());
                        String replace_string = (directory.getAbsolutePath()+"/");
                        int index_1 = folderPath.indexOf(replace_string);
                        // Strips the parent path; for example, "/sdcard/Quadetix_in/15" becomes
                        // "15".
                        String folder_name = folderPath.substring(0, index_1) + folderPath.substring(index_1 + replace_string.length(), folderPath.length());
                        folderNameList.add(folder_name);


                        folderList.add(file);
                        Log.d(TAG, "" + file.getAbsolutePath());
                        File[] list = file.listFiles();
                        int length = list.length;
                    }
                }

                // At most one folder is handled per call: zero when none is left, otherwise only
                // the first one listed. File.listFiles guarantees no order, so which visit goes
                // first depends on the filesystem.
                int loop;
                if(folderList.size()<=1){
                    loop = folderList.size();
                } else {
                    loop = 1;
                }
                Log.d(TAG_TEST_UPLOAD_TEXT, 	"loop "+loop);
                for (int k= 0; k<loop;k++) {
                    Log.d(TAG, folderList.get(k).getPath());
                    File[] list = folderList.get(k).listFiles();

                    int length_photo = 0;
                    int found_card = 0;
                    // First pass over the folder: it counts every .jpg, and separately counts a
                    // photo named after the folder itself, such as 15.jpg inside folder 15.
                    for (int j = 0; j < list.length; j++) {
                        String type_file = list[j].getName().substring(list[j].getName().length()-4);
                        if(type_file.equals(".jpg")) {
                            length_photo++;
                        }
                        Log.d(TAG_TEST_UPLOAD_TEXT, 	"list[j].getName() "+list[j].getName()+", folderList.get(k).getName()+jpg : "+folderList.get(k).getName()+".jpg");
                        if(list[j].getName().equals(folderList.get(k).getName()+".jpg")){
                            found_card++;
                        }
                    }
                    Log.d(TAG_TEST_UPLOAD_TEXT, 	"length_photo "+length_photo);

                    // The payload is built up across the loop below. Which keys it gets depends on
                    // the upload_success flag, which is read only when form_data.txt is reached in
                    // the listing.
                    JSONObject jsonObject = new JSONObject();
                    List<File> files = new ArrayList<>();
                    String upload_success = "";
                    Log.d("DEL_PAME", 	"folderList.get("+k+") = "+folderList.get(k));
                    for(int j = 0; j < list.length; j++){
                        String type_file = list[j].getName().substring(list[j].getName().length()-4);
                        if (list[j].getName().equals("form_data.txt")) {
                            // readLine drops line breaks, so a multi-line form_data.txt is joined
                            // into one string. JSON allows no raw line breaks inside strings, so
                            // valid JSON still parses after the join.
                            StringBuilder text = new StringBuilder();
                            String sCurrentLine;
                            BufferedReader bufferedReader = null;
                            try {
                                bufferedReader = new BufferedReader(new FileReader(list[j]));
                                while ((sCurrentLine = bufferedReader.readLine()) != null) {
                                    text.append(sCurrentLine);
                                }
                                bufferedReader.close();
                            } catch (IOException e) {
                                try{
                                    Log.d(TAG_TEST_UPLOAD_TEXT, 	"ลบโฟลเดอร์ upload_success ว่าง");
                                    FileUtils.deleteDirectory(folderList.get(k));
                                } catch (IOException ex) {
                                    Log.d(TAG_TEST_UPLOAD_TEXT, 	"e = "+ex);
                                }
                            } finally {
                                if (bufferedReader != null) {
                                    try { bufferedReader.close(); } catch (IOException ignored) { }
                                }
                            }

                            JSONObject jsonObject_txt = null;
                            Log.d(TAG_TEST_UPLOAD_TEXT, 	"form_data.txt "+text.toString());
                            try {
                                jsonObject_txt = new JSONObject(text.toString());
                                Log.d(TAG_TEST_UPLOAD_TEXT, 	"upload_success upload_quadetix_in_pre data txt "+upload_success);
                                // The iod_id comes from the form data, not from the folder name.
                                // Server replies later use it to find and delete the folder.
                                String iod_id = jsonObject_txt.get("iod_id") + "";

                                CRUD_txt CRUD_txt = new CRUD_txt(getApplicationContext());
                                // The stored flag picks the stage. For example, "0" sends the raw
                                // form text, "1" sends the photos tagged with iod_id, and any
                                // other value deletes the folder.
                                upload_success = CRUD_txt.read_upload_success(iod_id);
                                String crop_auto = CRUD_txt.read_crop_auto(iod_id);

                                if(upload_success.equals("1")){
                                    Log.d(TAG, "iod_id " + iod_id);
                                    jsonObject.put("iod_id", iod_id);
                                    jsonObject.put("crop_auto", crop_auto);
                                    // length_photo always equals the number of image[i] entries
                                    // added below, because both count the same .jpg files in this
                                    // folder.
                                    jsonObject.put("length_photo", length_photo);
                                }else if(upload_success.equals("0")){
                                        // The text stage sends only the raw form text under the
                                        // key data, with no iod_id key and no photos.
                                        jsonObject.put("data", text.toString());
                                }else{//error
                                    // Any flag value other than "0" or "1" removes the visit
                                    // folder. upload_success keeps that value, so nothing is sent
                                    // for this visit.
                                    try{
                                        Log.d(TAG_TEST_UPLOAD_TEXT, 	"ลบโฟลเดอร์ upload_success ว่าง");
                                        FileUtils.deleteDirectory(folderList.get(k));
                                    } catch (IOException e) {
                                        Log.d(TAG_TEST_UPLOAD_TEXT, 	"e = "+e);
                                    }
                                }

                            } catch (JSONException err) {
                                try{
                                    Log.d(TAG_TEST_UPLOAD_TEXT, 	"ลบโฟลเดอร์ upload_success ว่าง");
                                    FileUtils.deleteDirectory(folderList.get(k));
                                } catch (IOException e) {
                                    Log.d(TAG_TEST_UPLOAD_TEXT, 	"e = "+e);
                                }
                            }
                        }
                        Log.d(TAG_TEST_UPLOAD_TEXT, 	"before set bitmap "+jsonObject);
                        // Photos are collected whatever the flag says, but they are only encoded
                        // and attached when upload_success is "1".
                        if (type_file.equals(".jpg")) {
                            files.add(list[j]);
                        }
                        Log.d(TAG_TEST_UPLOAD_TEXT, 	folderList.get(k).getPath());

                    }
                    Log.d(TAG_TEST_UPLOAD_TEXT, 	"upload_success upload_quadetix_in_pre data txt2 "+upload_success);

                    if(upload_success.equals("1")){
                        for (int i = 0; i < files.size(); i++) {

                            Log.d(TAG_TEST_UPLOAD_TEXT, 	files.get(i).getName());
                            Log.d(TAG_TEST_UPLOAD_TEXT, 	"list[j].getName() "+files.get(i).getName());

                            // MAX_SIZE is passed as the JPEG quality on the 0 to 100 scale of
                            // Bitmap.compress; it is not a byte or pixel size.
                            final int MAX_SIZE = 90;
                            String image_str = "";
                            try {
                                // decodeFile returns null for a file it cannot decode. image_str
                                // then stays empty, but the name and the empty image entry are
                                // still added to the payload.
                                Bitmap bm = BitmapFactory.decodeFile(files.get(i).getPath());
                                if(bm != null) {
                                    final ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                    bm.compress(Bitmap.CompressFormat.JPEG, MAX_SIZE, stream);

                                    new Image();
                                    Image.scaleBitmap(bm);

                                    byte[] image_byte = stream.toByteArray();
                                    // NO_WRAP leaves out line breaks, so the Base64 text is one
                                    // unbroken JSON string value.
                                    image_str = Base64.encodeToString(image_byte, Base64.NO_WRAP);
                                }
                            }catch (Exception e){
                                Log.d(TAG_TEST_UPLOAD_TEXT, 	e +" jsonObject_");
                            }


                            try {
                                // Keys are indexed in file order. For example, two photos give
                                // name[0], image[0], name[1] and image[1], and length_photo is 2.
                                jsonObject.put("name[" + i + "]", files.get(i).getName());
                                jsonObject.put("image[" + i + "]", image_str);
                                Log.d(TAG_TEST_UPLOAD_TEXT, 	"name["+i+"] "+files.get(i).getName());
                                Log.d(TAG_TEST_UPLOAD_TEXT, 	"image["+i+"] "+image_str);
                            } catch (Exception e) {
                                Log.d(TAG_TEST_UPLOAD_TEXT, 	e +" jsonObject_");
                            }
                        }
                    }

                    Log.d("pame123", "" + jsonObject);
                    Log.d("pame123", "upload_success *** " + upload_success);
                    // If the folder had no form_data.txt, upload_success is still empty and
                    // nothing is sent. No callback then continues the queue, so the folder waits
                    // until upload_quadetix_in_pre is called again, for example after the next
                    // successful load_home_up_slot.
                    if(upload_success.equals("0")){
                        upload_quadetix_in_form_txt(jsonObject);
                    } else if(upload_success.equals("1")){
                        upload_quadetix_in_form_pic_with_load_home(jsonObject);
                    }
                }
            }
        }
    }

    /**
     * Text stage of the queue. It posts the form JSON, and on a success reply either sends the
     * same visit round again or deletes its folder and moves on to the next one.
     */
    private void upload_quadetix_in_form_txt(JSONObject jsonObject) {
        String TAG_F = "quadetix_in_form_txt";

        Log.d(TAG, "อับโหลด quadetix in");

        final long start = System.currentTimeMillis();
        Log.d("timeUsing", "" + start);

        RetrofitManager retrofitManager = new RetrofitManager(getApplicationContext());
        Retrofit retrofit = retrofitManager.getRetrofit();

        Log.d("timeUsing", "API upload_quadetix_in_form_txt");
        ApiInterface apiInterface = retrofit.create(ApiInterface.class);
        // The payload is sent as its JSON text, using the string form of the JSONObject.
        retrofit2.Call<String> call = apiInterface.upload_quadetix_in_form_txt(""+jsonObject);
        call.enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(retrofit2.Call<String> call, retrofit2.Response<String> response) {
                long finish = System.currentTimeMillis();
                Log.d("timeUsing", "" + finish);
                // The elapsed time is only logged, in seconds; it does not affect the flow.
                double timeElapsed = (finish - start);
                double minutes = (timeElapsed / 1000);
                Log.d("timeUsing", "" + minutes);

                if (response.isSuccessful()) {
                    if(response.body() != null) {
                        Log.d(TAG_F, response.body() );
                        // The home refresh is started for any 2xx reply with a body, before that
                        // body is parsed and even when success is "0".
                        load_home_after_ping_T();
                        Log.d(TAG, "" + response.body());
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            String text = jsonObject.get("text") + "";
                            String iod_id = jsonObject.get("iod_id") + "";

                            // get returns the raw JSON value, so only a JSON string "1" equals
                            // "1"; a numeric 1 comes back as an Integer and does not match. A
                            // missing key throws, and the empty catch below drops the reply,
                            // leaving the folder in place and not continuing the queue.
                            if (jsonObject.get("success").equals("1")) {
                                CRUD_txt CRUD_txt = new CRUD_txt(getApplicationContext());
                                // The visit status is read before the flag is rewritten below, and
                                // it decides whether the folder is kept.
                                String status = CRUD_txt.read_status(iod_id);
                                Log.d(TAG, 	"status " + status);
                                // The flag is rewritten here, before either branch below;
                                // upload_quadetix_in_pre reads it back to choose what to send.
                                CRUD_txt.re_create_upload_success(iod_id);
                                String upload_success = CRUD_txt.read_upload_success(iod_id);
                                Log.d(TAG, 	"upload_success " + upload_success);
                                // For status 99 or 77 the folder is kept and the queue runs again
                                // at once. The same visit is then picked up again, and it goes to
                                // the photo stage if its flag now reads "1".
                                if(status.equals("99")||status.equals("77")){
                                    upload_quadetix_in_pre();
                                }else {
                                    try {
                                        // folder_quadetix_in rejects an iod_id that would point
                                        // outside Quadetix_in. That IOException is logged, and in
                                        // that case the queue is not continued.
                                        File iod_id_del = folder_quadetix_in(iod_id);
                                        FileUtils.deleteDirectory(iod_id_del);
                                        // After the folder is deleted, the queue moves on to the
                                        // next visit if any entry is left in Quadetix_in.
                                        backend_fail(TAG_F);
                                    } catch (Exception e) {
                                        Log.d(TAG, "" + e);
                                    }
                                }
                            } else if (jsonObject.get("success").equals("0")) {
                                // success "0" is only logged. The folder stays, and nothing here
                                // continues the queue.
                                Log.d(TAG, "" + text);
                            }
                        } catch (Exception e) {
                        }
                    }else{
                        Log.d(TAG, "response.body() == null");
                    }
                } else {
                    Log.d(TAG, "else response.isSuccessful()");
                }
            }

            @Override
            public void onFailure(retrofit2.Call<String> call, Throwable t) {
                long finish = System.currentTimeMillis();
                Log.d(TAG, "" + finish);
                long timeElapsed = (finish - start);
                long minutes = (timeElapsed / 1000);
                Log.d(TAG, minutes + " fail" );
                Log.d(TAG, ""+t);
                Log.d(TAG, "onFailure");
                // A failed call starts another pass at once, with no delay, as long as Quadetix_in
                // has entries, so the same visit is retried right away.
                backend_fail(TAG_F);
            }
        });
    }

    /**
     * Posts the photo-stage payload to the same endpoint as
     * upload_quadetix_in_form_pic_with_load_home, but it does not refresh the home data. On a
     * success reply it deletes the visit folder and continues the queue.
     */
    private void upload_quadetix_in_form_pic(JSONObject jsonObject) {
        RetrofitManager retrofitManager = new RetrofitManager(getApplicationContext());
        Retrofit retrofit = retrofitManager.getRetrofit();
        Log.d(TAG, "API upload_quadetix_in_form_pic");
        ApiInterface apiInterface = retrofit.create(ApiInterface.class);
        retrofit2.Call<String> call = apiInterface.upload_quadetix_in_form_pic(""+jsonObject);
        call.enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(retrofit2.Call<String> call, retrofit2.Response<String> response) {
                if (response.isSuccessful()) {
                    if(response.body() != null) {
                        Log.d(TAG, "" + response.body());
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            String text = jsonObject.get("text") + "";
                            String iod_id = jsonObject.get("iod_id") + "";
                            if (jsonObject.get("success").equals("1")) {
                                try {
                                    File iod_id_del = folder_quadetix_in(iod_id);
                                    FileUtils.deleteDirectory(iod_id_del);
                                    // The class TAG is passed, though backend_fail uses its
                                    // argument only as a name and not in its logic.
                                    backend_fail(TAG);
                                } catch (Exception e) {
                                    Log.d(TAG, "" + e);
                                }
                            } else if (jsonObject.get("success").equals("0")) {
                                Log.d(TAG, "" + text);
                            }
                        } catch (Exception e) {
                        }
                    }else{
                        Log.d(TAG, "response.body() == null");
                    }
                } else {
                    Log.d(TAG, "else response.isSuccessful()");
                }
            }

            @Override
            public void onFailure(retrofit2.Call<String> call, Throwable t) {
                Log.d(TAG, "onFailure");
                backend_fail(TAG);
            }
        });
    }

    /**
     * Photo stage used by upload_quadetix_in_pre. The home screen is refreshed on every response,
     * successful or not, before the reply is read.
     */
    private void upload_quadetix_in_form_pic_with_load_home(JSONObject jsonObject) {

        Log.d(TAG_TEST_UPLOAD_TEXT, "อับโหลด quadetix in pic");
        RetrofitManager retrofitManager = new RetrofitManager(getApplicationContext());
        Retrofit retrofit = retrofitManager.getRetrofit();
        Log.d(TAG_TEST_UPLOAD_TEXT, "API upload_quadetix_in_form_pic_with_load_home");

        ApiInterface apiInterface = retrofit.create(ApiInterface.class);
        // The same upload_quadetix_in_form_pic endpoint is used here, so the server sees no
        // difference between the two photo-stage methods.
        retrofit2.Call<String> call = apiInterface.upload_quadetix_in_form_pic(""+jsonObject);
        call.enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(retrofit2.Call<String> call, retrofit2.Response<String> response) {
                load_home_after_ping_T();
                if (response.isSuccessful()) {
                    if(response.body() != null) {
                        Log.d("Site_upload_pic", "" + response.body());
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            String text = jsonObject.get("text") + "";
                            String iod_id = jsonObject.get("iod_id") + "";
                            // On success "1" the visit is finished and its folder removed.
                            // folder_quadetix_in refuses any iod_id that resolves outside
                            // Quadetix_in, and such a refusal is only logged.
                            if (jsonObject.get("success").equals("1")) {
                                try {
                                    File iod_id_del = folder_quadetix_in(iod_id);
                                    FileUtils.deleteDirectory(iod_id_del);
                                    backend_fail(TAG);
                                } catch (Exception e) {
                                    Log.d("Site_upload_pic", "" + e);
                                }
                            } else if (jsonObject.get("success").equals("0")) {
                                Log.d("Site_upload_pic", "" + text);
                            }
                        } catch (Exception e) {
                            Log.d("Site_upload_pic", "" + e);
                        }
                    }else{
                        Log.d("Site_upload_pic", "response.body() == null");
                    }
                } else {
                    Log.d("Site_upload_pic", "else response.isSuccessful()");
                }
            }
            @Override
            public void onFailure(retrofit2.Call<String> call, Throwable t) {
                // On failure a short toast is shown through the application context, and then the
                // queue is retried at once.
                Toast.makeText(BackgroundApp.this, "", Toast.LENGTH_SHORT).show();
                Log.d("Site_upload_pic", "" + t.getMessage());
                backend_fail(TAG);

            }
        });
    }

    /**
     * Sends a visit in a single call through the upload_quadetix_in endpoint. On a success reply
     * it rewrites the upload flag, deletes the folder and continues the queue.
     */
    private void old_flow_upload_quadetix_in(JSONObject jsonObject) {
        // This local TAG hides the class field, so logs here and the name passed to backend_fail
        // read "upload_quadetix_in".
        String TAG = "upload_quadetix_in";
        RetrofitManager retrofitManager = new RetrofitManager(getApplicationContext());
        Retrofit retrofit = retrofitManager.getRetrofit();
        Log.d(TAG, "API old_flow_upload_quadetix_in");
        ApiInterface apiInterface = retrofit.create(ApiInterface.class);
        retrofit2.Call<String> call = apiInterface.upload_quadetix_in(""+jsonObject);
        call.enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(retrofit2.Call<String> call, retrofit2.Response<String> response) {
                // As in the photo stage, the home refresh starts on every response, before the
                // status or body is checked.
                load_home_after_ping_T();
                if (response.isSuccessful()) {
                    if(response.body() != null) {
                        Log.d(TAG, "" + response.body());
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            String text = jsonObject.get("text") + "";
                            String iod_id = jsonObject.get("iod_id") + "";
                            if (jsonObject.get("success").equals("1")) {
                                CRUD_txt CRUD_txt = new CRUD_txt(getApplicationContext());
                                CRUD_txt.re_create_upload_success(iod_id);
                                try {
                                    File iod_id_del = folder_quadetix_in(iod_id);
                                    FileUtils.deleteDirectory(iod_id_del);
                                    backend_fail(TAG);
                                } catch (Exception e) {
                                    Log.d(TAG, "" + e);
                                }
                            } else if (jsonObject.get("success").equals("0")) {
                                Log.d(TAG, "" + text);
                            }
                        } catch (Exception e) {
                        }
                    }else{
                        Log.d(TAG, "response.body() == null");
                    }
                } else {
                    Log.d(TAG, "else response.isSuccessful()");
                }
            }
            @Override
            public void onFailure(retrofit2.Call<String> call, Throwable t) {
                Log.d(TAG, "onFailure");
                backend_fail(TAG);
            }
        });
    }

    /**
     * Resolves an iod_id taken from a server reply to its visit folder. Both paths are
     * canonicalised, so ".." parts and symbolic links are resolved before the check. For example,
     * "15" gives ROOT_SD/Quadetix_in/15, while "../log" resolves outside and throws IOException.
     * The trailing separator in the check also rejects a sibling such as Quadetix_in2.
     */
    private File folder_quadetix_in(String iod_id) throws IOException {
        // Canonicalising can itself throw an IOException, which reaches the caller just like the
        // outside-path case. An empty iod_id resolves to base itself, which fails the separator
        // check and throws.
        File base = new File(ROOT_SD + "/Quadetix_in").getCanonicalFile();
        File folder = new File(base, iod_id).getCanonicalFile();
        if (!folder.getPath().startsWith(base.getPath() + File.separator)) {
            throw new IOException("iod_id outside Quadetix_in: " + iod_id);
        }
        return folder;
    }

    /**
     * This is the queue's continuation, called after successful uploads as well as failed ones.
     * Any entry left in Quadetix_in, whether a loose file or a folder, starts another pass of
     * upload_quadetix_in_pre.
     */
    private void backend_fail(String TAG_F){

        // retry the upload while folders are left in Quadetix_in
        String directoryName = ROOT_SD+"/Quadetix_in";
        File directory = new File(directoryName);
        File[] fList = directory.listFiles();
        if (fList != null) {
            for (int i=0; i<fList.length;i++){
                Log.d(TAG, fList[i].getPath());
            }
        }

        // Loose files count too; the next pass deletes them. A missing or empty Quadetix_in ends
        // the chain here.
        if (fList != null && fList.length != 0) {
            upload_quadetix_in_pre();
        }
    }

    /**
     * Sends every .txt file found directly in ROOT_SD/log and deletes everything else in that
     * folder. If the log path is a plain file it is deleted, and if it is missing nothing happens.
     */
    public void upload_log_pre(){
        String directoryName = ROOT_SD+"/log";
        Log.d(TAG, directoryName);
        File directory = new File(directoryName);
        if(directory.isDirectory()) {//โฟลเดอร์
            File[] fList = directory.listFiles();
            if (fList != null) {
                for (int i = 0; i < fList.length; i++) {
                    try {
                        // A name shorter than four characters makes substring throw; the catch
                        // below then deletes that entry like any other non-.txt file.
                        String type_file = fList[i].getName().substring(fList[i].getName().length() - 4);
                        if (type_file.equals(".txt")) {
                            // Each log file is enqueued as its own request, so all of them are in
                            // flight together, with no wait between them.
                            upload_log(fList[i]);
                        } else {
                            fList[i].delete();
                        }
                    } catch (Exception e) {
                        fList[i].delete();
                    }
                }
            }
        }else{
            if(directory.isFile()) {//ไฟล์
                directory.delete();
            }
        }
    }

    /**
     * Uploads one log file as a multipart request, then deletes it whatever the outcome. Each call
     * therefore gives a log exactly one attempt.
     */
    private void upload_log(final File file) {

        // the file part also carries the file name; a text field sends the name again
        RequestBody requestFile = RequestBody.create(MediaType.parse("*/*"), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestFile);
        RequestBody description = RequestBody.create(MediaType.parse("text/plain"), file.getName());
        RetrofitManager retrofitManager = new RetrofitManager(getApplicationContext());
        Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface apiInterface = retrofit.create(ApiInterface.class);
        retrofit2.Call<String> call = apiInterface.uploadLogFile(body,description);
        call.enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(retrofit2.Call<String> call, retrofit2.Response<String> response) {
                // The file is deleted on any response, including error statuses, not only on
                // success.
                file.delete();
            }
            @Override
            public void onFailure(retrofit2.Call<String> call, Throwable t) {
                file.delete();
            }
        });
    }

    /**
     * Loads the home data, reporting the session pass_ values, then drives the queue, the log
     * upload and the config refresh. It returns the result array at once, before the reply, so the
     * caller sees two empty strings; the callback fills the same array later.
     */
    public String[] load_home_up_slot() {
        String[] result  = {"",""};

        String TAG_F = "load_home_up_slot";
        //get time android
        Date date_now = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        // Device clock time with seconds forced to zero, using the default time zone. For example,
        // 14:05 becomes "14:05:00".
        String time_android = sdf.format(date_now)+":00";

        CRUD_txt CRUD_txt = new CRUD_txt(getApplicationContext());
        String temp_in = CRUD_txt.get_temp_in();
        Log.d(TAG_F, "temp_in "+temp_in);

        RetrofitManager retrofitManager = new RetrofitManager(getApplicationContext());
        Retrofit retrofit = retrofitManager.getRetrofit();
        AndroidInfo androidInfo = new AndroidInfo(getApplicationContext());
        String android_id = androidInfo.getAndroidId();
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        editor = prefs.edit();
        String place_id = prefs.getString("place_id", "");

        //get session iod_id
        String iod_id = prefs.getString("pass_iod_id", "");
        // The session values default to an empty iod_id and status, and to slot number "0", when
        // no pass is stored.
        String slot_number = prefs.getString("pass_slot_number", "0");
        String status = prefs.getString("pass_status", "");
        Log.d("session_iod", "session iod_id "+iod_id);
        Log.d("session_iod", "session slot_number "+slot_number);
        Log.d("session_iod", "session status "+status);

        Log.d(TAG_F, "API load_home_up_slot");
        ApiInterface apiInterface = retrofit.create(ApiInterface.class);
        retrofit2.Call<String> call = apiInterface.load_home(place_id,android_id,temp_in,time_android,iod_id,slot_number,status);
        // place_id is copied into a final local so the callback can compare it with the stored
        // config's place_id.
        final String finalPlace_id = place_id;
        call.enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(retrofit2.Call<String> call, retrofit2.Response<String> response) {
                Log.d(TAG_F, "response.code " + response.code());
                if (response.isSuccessful()) {
                    Log.d(TAG_F, "response.body " + response.body() );
                    // Cleared before the body is checked and before upload_quadetix_in_pre runs
                    // below, because that method does nothing while offline_mode is set.
                    editor.remove("offline_mode").commit();
                    if(response.body() != null) {
                        // The queue and the log upload start as soon as a body exists, before it
                        // is parsed, so they run even if that body is not valid JSON.
                        upload_quadetix_in_pre();
                        upload_log_pre();
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            CRUD_txt CRUD_txt = new CRUD_txt(getApplicationContext());
                            // The older home copy is renamed before the new one is written. It is
                            // deleted only once check_format_file_config accepts the new file;
                            // otherwise load_home_again fetches the data once more.
                            CRUD_txt.rename_file_config_home2();
                            CRUD_txt.create_file_home("" + jsonObject);


                            if(CRUD_txt.check_format_file_config()){
                                CRUD_txt.delete_file_config_home2();
                            }else{
                                //ไฟล์ไม่สมบุรณ์ อ่านรอบใหม่
                                load_home_again();
                            }

                            // Both flags are read as strings. A missing key throws a
                            // JSONException, so result becomes "0" and the config and screen steps
                            // are skipped, but the home file is already written by then.
                            String update_form = jsonObject.get("update_form") + "";
                            String update_device = jsonObject.get("update_device") + "";
                            Log.d("LOAD_CONFIG", "load_home_up_slot");
                            Log.d("LOAD_CONFIG", "place_id = "+ finalPlace_id);
                            Log.d("LOAD_CONFIG", "read_place_id = "+ CRUD_txt.read_place_id_config());
                            // If the stored config belongs to another place, the config and
                            // department files are removed before the reload checks below.
                            if(!(finalPlace_id.equals(CRUD_txt.read_place_id_config()))) {
                                CRUD_txt.delete_config();
                                CRUD_txt.delete_department();
                            }
                            // Cases: form and device both "1" loads the config only, and the
                            // department follows through update_database_file_config. Form "1"
                            // alone loads the department, and the config only if its file is
                            // missing. Device "1" alone loads the config, and the department only
                            // if missing. With neither, each file is loaded only if missing.
                            if(update_form.equals("1")&&update_device.equals("1")){
                                load_config(update_form);
                            }
                            else{
                                if(update_form.equals("1")) {
                                    load_config_department();
                                }else {
                                    boolean check_file = CRUD_txt.check_not_found_file_department();
                                    if (check_file) {
                                        load_config_department();
                                    }
                                }
                                if(update_device.equals("1")){
                                    load_config(update_form);
                                }else{
                                    boolean check_file = CRUD_txt.check_not_found_file_config();
                                    if (check_file) {
                                        load_config(update_form);
                                    }
                                }
                            }

                            // The result is filled before the screen update, so a later exception
                            // in the UI code does not change it.
                            result[0] = "1";
                            result[1] = ""+jsonObject;
                            if (mCurrentActivity != null) {
                                Log.d(TAG, "mCurrentActivity.getClass().getSimpleName() "+mCurrentActivity.getClass().getSimpleName());
                                // The UI part runs only while HomeActivity is the recorded screen;
                                // any other screen gets the stored data and no update.
                                if (mCurrentActivity.getClass().getSimpleName().equals("HomeActivity")) {
                                    final HomeActivity activity = (HomeActivity) mCurrentActivity;
                                    String success_playstore_update = "" + jsonObject.get("success_playstore_update");
                                    // "0" means the server refuses this install. The dialog cannot
                                    // be cancelled, and confirming it restarts SplashActivity with
                                    // EXIT set and the task cleared.
                                    if (success_playstore_update.equals("0")) {
                                        //แจ้งอัพเดทแอพ
                                        final SweetAlertDialog pDialog;
                                        pDialog = new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE);
                                        pDialog.setTitleText("ข้อผิดพลาด")
                                                .setContentText(""+jsonObject.get("text_playstore_update"))
                                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                    @Override
                                                    public void onClick(SweetAlertDialog sDialog) {
                                                        if (pDialog != null && pDialog.isShowing()) {
                                                            pDialog.dismiss();
                                                        }
                                                        Intent intent = new Intent(activity, SplashActivity.class);
                                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                        intent.putExtra("EXIT", true);
                                                        // startActivity here belongs to the Application,
                                                        // which is not an Activity. Starting an activity
                                                        // from such a context requires
                                                        // FLAG_ACTIVITY_NEW_TASK, which is added above.
                                                        startActivity(intent);
                                                    }
                                                })
                                                .setCancelable(false);
                                        try{
                                            // The dialog is shown only if the recorded screen is
                                            // not finishing. A null screen throws, the exception
                                            // is swallowed, and the dialog is not shown.
                                            if (!getCurrentActivity().isFinishing()) {
                                                pDialog.show();
                                            }
                                        } catch (Exception e){
                                        }
                                    }
                                    else if(success_playstore_update.equals("1")){
                                        String versionapp = "" + jsonObject.get("versionapp");
                                        String versionName = null;
                                        try {
                                            versionName = (getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
                                        } catch (PackageManager.NameNotFoundException e) {
                                            e.printStackTrace();
                                        }
                                        // The installed versionName is compared with versionapp
                                        // from the reply as plain strings. For example, "1.4"
                                        // against "1.5" differs, and the update path below is
                                        // taken.
                                        if (!versionName.equals(versionapp)) {
                                            // With UPDATE set to "1", a version mismatch prompts
                                            // for an update. With any other value the screen is
                                            // updated as if the versions matched.
                                            if (File_update.UPDATE.equals("1")) {
                                                SweetAlertDialog pDialog = new SweetAlertDialog(activity, SweetAlertDialog.NORMAL_TYPE);
                                                pDialog.setTitleText("แจ้งให้ทราบ")
                                                        .setContentText("ระบบต้องการอัพเดท\n" +
                                                                "เวอร์ชั่นล่าสุด\n\n" +
                                                                "กรุณากด 'OK'")
                                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                            @Override
                                                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                                // Confirming opens the store listing for this
                                                                // package; the new-task flag is needed because this
                                                                // runs from the Application context.
                                                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.quadetix.genone.pame"));
                                                                browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                                startActivity(browserIntent);

                                                                Intent i = new Intent(activity, DetailUserActivity.class);
                                                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                                i.putExtra("EXIT", true);

                                                            }
                                                        })
                                                        .setCancelable(false);
                                                pDialog.show();
                                            } else {//update.equals("0")
                                                // Passes the parsed reply to the screen, then lets
                                                // the screen re-evaluate its upload button.
                                                activity.do_after_load_home(jsonObject);
                                                activity.show_hide_btn_upload_temp();
                                            }
                                        } else {
                                            activity.do_after_load_home(jsonObject);
                                            activity.show_hide_btn_upload_temp();
                                        }
                                    }
                                }
                            } else {
                                Log.d(TAG, "mCurrentActivity is null");
                            }

                        } catch (JSONException err) {
                            // The parse error text is returned in result[1], so a caller that kept
                            // the array can read the reason.
                            result[0] = "0";
                            result[1] = ""+err;
                        }
                    }else{
                        Log.d(TAG, "response.body() is null");

                        result[0] = "0";
                        result[1] = "response.body() is null";
                    }
                } else {
                    Log.d(TAG, "else response.isSuccessful()");

                    result[0] = "0";
                    result[1] = "else response.isSuccessful()";

                }
            }

            @Override
            public void onFailure(retrofit2.Call<String> call, Throwable t) {

                // Marks the device offline. This holds back upload_quadetix_in_pre until a later
                // home load succeeds and removes the key again; the other home loads do the same.
                editor.putString("offline_mode", "1").commit();
                if (mCurrentActivity != null) {
                    Log.d(TAG, "mCurrentActivity.getClass().getSimpleName() "+mCurrentActivity.getClass().getSimpleName());
                    if (mCurrentActivity.getClass().getSimpleName().equals("HomeActivity")) {
                        final HomeActivity activity = (HomeActivity) mCurrentActivity;
                        // Only the button refresh runs after a failure; the home data already on
                        // screen is left as is.
                        activity.show_hide_btn_upload_temp();
                    }
                }
                Log.d(TAG, "onFailure");
                result[0] = "0";
                result[1] = "onFailure";
            }
        });
        return result;
    }

    /**
     * Second home load used when the stored home file fails its format check. Session fields are
     * sent empty, and only the department file is considered. A bad file here calls
     * rename_file_config_home instead of reloading, so this step does not repeat itself.
     */
    public String[] load_home_again() {
        String[] result  = {"",""};

        String TAG_F = "file_config";

        Date date_now = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        String time_android = sdf.format(date_now)+":00";

        CRUD_txt CRUD_txt = new CRUD_txt(getApplicationContext());
        String temp_in = CRUD_txt.get_temp_in();
        Log.d(TAG_F, "temp_in "+temp_in);
        RetrofitManager retrofitManager = new RetrofitManager(getApplicationContext());
        Retrofit retrofit = retrofitManager.getRetrofit();
        AndroidInfo androidInfo = new AndroidInfo(getApplicationContext());
        String android_id = androidInfo.getAndroidId();
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        editor = prefs.edit();
        String place_id = prefs.getString("place_id", "");

        Log.d(TAG_F, "API load_home_again");
        ApiInterface apiInterface = retrofit.create(ApiInterface.class);
        // The three session values are sent as empty strings, so this load reports no pass in
        // progress.
        retrofit2.Call<String> call = apiInterface.load_home(place_id,android_id,temp_in,time_android, "","","");
        call.enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(retrofit2.Call<String> call, retrofit2.Response<String> response) {
                Log.d(TAG_F, "response.code " + response.code());
                if (response.isSuccessful()) {
                    Log.d(TAG_F, "response.body " + response.body() );
                    editor.remove("offline_mode").commit();
                    if(response.body() != null) {
                        Log.d(TAG, ""+response.body());
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            CRUD_txt CRUD_txt = new CRUD_txt(getApplicationContext());
                            // The new home file is written without renaming the previous copy
                            // first, unlike the other two home loads.
                            CRUD_txt.create_file_home("" + jsonObject);

                            if(CRUD_txt.check_format_file_config()){
                                CRUD_txt.delete_file_config_home2();
                            }else{
                                // If the new file fails the format check, this rename runs and no
                                // further reload is started from here.
                                CRUD_txt.rename_file_config_home();
                            }

                            // Only the department file is refreshed here; the config file and the
                            // place_id comparison are left to load_home_up_slot.
                            String update_form = jsonObject.get("update_form") + "";
                            if(update_form.equals("1")) {
                                load_config_department();
                            }else {
                                boolean check_file = CRUD_txt.check_not_found_file_department();
                                if (check_file) {
                                    load_config_department();
                                }
                            }

                            result[0] = "1";
                            result[1] = ""+jsonObject;
                            if (mCurrentActivity != null) {
                                Log.d(TAG, "mCurrentActivity.getClass().getSimpleName() "+mCurrentActivity.getClass().getSimpleName());
                                if (mCurrentActivity.getClass().getSimpleName().equals("HomeActivity")) {
                                    final HomeActivity activity = (HomeActivity) mCurrentActivity;
                                    String success_playstore_update = "" + jsonObject.get("success_playstore_update");
                                    if (success_playstore_update.equals("0")) {
                                        //แจ้งอัพเดทแอพ
                                        final SweetAlertDialog pDialog;
                                        pDialog = new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE);
                                        pDialog.setTitleText("ข้อผิดพลาด")
                                                .setContentText(""+jsonObject.get("text_playstore_update"))
                                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                    @Override
                                                    public void onClick(SweetAlertDialog sDialog) {
                                                        if (pDialog != null && pDialog.isShowing()) {
                                                            pDialog.dismiss();
                                                        }
                                                        Intent intent = new Intent(activity, SplashActivity.class);
                                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                        intent.putExtra("EXIT", true);
                                                        startActivity(intent);
                                                    }
                                                })
                                                .setCancelable(false);
                                        try{
                                            if (!getCurrentActivity().isFinishing()) {
                                                pDialog.show();
                                            }
                                        } catch (Exception e){
                                        }
                                    }
                                    else if(success_playstore_update.equals("1")){
                                        String versionapp = "" + jsonObject.get("versionapp");
                                        String versionName = null;
                                        try {
                                            versionName = (getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
                                        } catch (PackageManager.NameNotFoundException e) {
                                            e.printStackTrace();
                                        }
                                        if (!versionName.equals(versionapp)) {
                                            if (File_update.UPDATE.equals("1")) {
                                                SweetAlertDialog pDialog = new SweetAlertDialog(activity, SweetAlertDialog.NORMAL_TYPE);
                                                pDialog.setTitleText("แจ้งให้ทราบ")
                                                        .setContentText("ระบบต้องการอัพเดท\n" +
                                                                "เวอร์ชั่นล่าสุด\n\n" +
                                                                "กรุณากด 'OK'")
                                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                            @Override
                                                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.quadetix.genone.pame"));
                                                                browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                                startActivity(browserIntent);

                                                                Intent i = new Intent(activity, DetailUserActivity.class);
                                                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                                i.putExtra("EXIT", true);

                                                            }
                                                        })
                                                        .setCancelable(false);
                                                pDialog.show();
                                            } else {//update.equals("0")
                                                activity.do_after_load_home(jsonObject);
                                                activity.show_hide_btn_upload_temp();
                                            }
                                        } else {
                                            activity.do_after_load_home(jsonObject);
                                            activity.show_hide_btn_upload_temp();
                                        }
                                    }
                                }
                            } else {
                                Log.d(TAG, "mCurrentActivity is null");
                            }

                        } catch (JSONException err) {
                            Log.d(TAG, ""+err);
                            result[0] = "0";
                            result[1] = ""+err;
                        }
                    }else{
                        Log.d(TAG, "response.body() is null");

                        result[0] = "0";
                        result[1] = "response.body() is null";
                    }
                } else {
                    Log.d(TAG, "else response.isSuccessful()");

                    result[0] = "0";
                    result[1] = "else response.isSuccessful()";

                }
            }

            @Override
            public void onFailure(retrofit2.Call<String> call, Throwable t) {

                editor.putString("offline_mode", "1").commit();
                if (mCurrentActivity != null) {
                    Log.d(TAG, "mCurrentActivity.getClass().getSimpleName() "+mCurrentActivity.getClass().getSimpleName());
                    if (mCurrentActivity.getClass().getSimpleName().equals("HomeActivity")) {
                        final HomeActivity activity = (HomeActivity) mCurrentActivity;
                        activity.show_hide_btn_upload_temp();
                    }
                }
                Log.d(TAG, "onFailure");
                result[0] = "0";
                result[1] = "onFailure";
            }
        });
        return result;
    }

    /**
     * Home refresh started by the queue's upload replies. Session fields are sent empty, the queue
     * and the log upload are not started, and only the department file is considered, so the
     * refresh cannot start new uploads itself.
     */
    public String[] load_home_after_ping_T() {
        String[] result  = {"",""};

        String TAG_F = "load_home_after_ping_T";

        Date date_now = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        String time_android = sdf.format(date_now)+":00";

        CRUD_txt CRUD_txt = new CRUD_txt(getApplicationContext());
        String temp_in = CRUD_txt.get_temp_in();
        Log.d(TAG_F, "temp_in "+temp_in);
        RetrofitManager retrofitManager = new RetrofitManager(getApplicationContext());
        Retrofit retrofit = retrofitManager.getRetrofit();
        AndroidInfo androidInfo = new AndroidInfo(getApplicationContext());
        String android_id = androidInfo.getAndroidId();
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        editor = prefs.edit();
        String place_id = prefs.getString("place_id", "");

        Log.d(TAG_F, "API load_home_after_ping_T");
        ApiInterface apiInterface = retrofit.create(ApiInterface.class);
        // Like load_home_again, this load sends empty iod_id, slot number and status.
        retrofit2.Call<String> call = apiInterface.load_home(place_id,android_id,temp_in,time_android, "","","");
        call.enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(retrofit2.Call<String> call, retrofit2.Response<String> response) {
                Log.d(TAG_F, "response.code " + response.code());
                if (response.isSuccessful()) {
                    Log.d(TAG_F, "response.body " + response.body() );
                    editor.remove("offline_mode").commit();
                    if(response.body() != null) {
                        Log.d(TAG, ""+response.body());
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            CRUD_txt CRUD_txt = new CRUD_txt(getApplicationContext());
                            // The rename, write and format check follow the same order as in
                            // load_home_up_slot, so a rejected file falls back to load_home_again.
                            CRUD_txt.rename_file_config_home2();
                            CRUD_txt.create_file_home("" + jsonObject);

                            if(CRUD_txt.check_format_file_config()){
                                CRUD_txt.delete_file_config_home2();
                            }else{
                                //ไฟล์ไม่สมบุรณ์ อ่านรอบใหม่
                                load_home_again();
                            }

                            String update_form = jsonObject.get("update_form") + "";
                            // The department file is reloaded when the form flag is "1", or when
                            // its file is missing.
                            if(update_form.equals("1")) {
                                load_config_department();
                            }else {
                                boolean check_file = CRUD_txt.check_not_found_file_department();
                                if (check_file) {
                                    load_config_department();
                                }
                            }

                            result[0] = "1";
                            result[1] = ""+jsonObject;
                            if (mCurrentActivity != null) {
                                Log.d(TAG, "mCurrentActivity.getClass().getSimpleName() "+mCurrentActivity.getClass().getSimpleName());
                                if (mCurrentActivity.getClass().getSimpleName().equals("HomeActivity")) {
                                    final HomeActivity activity = (HomeActivity) mCurrentActivity;
                                    String success_playstore_update = "" + jsonObject.get("success_playstore_update");
                                    if (success_playstore_update.equals("0")) {
                                        //แจ้งอัพเดทแอพ
                                        final SweetAlertDialog pDialog;
                                        pDialog = new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE);
                                        pDialog.setTitleText("ข้อผิดพลาด")
                                                .setContentText(""+jsonObject.get("text_playstore_update"))
                                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                    @Override
                                                    public void onClick(SweetAlertDialog sDialog) {
                                                        if (pDialog != null && pDialog.isShowing()) {
                                                            pDialog.dismiss();
                                                        }
                                                        Intent intent = new Intent(activity, SplashActivity.class);
                                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                        intent.putExtra("EXIT", true);
                                                        startActivity(intent);
                                                    }
                                                })
                                                .setCancelable(false);
                                        try{
                                            if (!getCurrentActivity().isFinishing()) {
                                                pDialog.show();
                                            }
                                        } catch (Exception e){
                                        }
                                    }
                                    else if(success_playstore_update.equals("1")){
                                        String versionapp = "" + jsonObject.get("versionapp");
                                        String versionName = null;
                                        try {
                                            versionName = (getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
                                        } catch (PackageManager.NameNotFoundException e) {
                                            e.printStackTrace();
                                        }
                                        if (!versionName.equals(versionapp)) {
                                            if (File_update.UPDATE.equals("1")) {
                                                SweetAlertDialog pDialog = new SweetAlertDialog(activity, SweetAlertDialog.NORMAL_TYPE);
                                                pDialog.setTitleText("แจ้งให้ทราบ")
                                                        .setContentText("ระบบต้องการอัพเดท\n" +
                                                                "เวอร์ชั่นล่าสุด\n\n" +
                                                                "กรุณากด 'OK'")
                                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                            @Override
                                                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.quadetix.genone.pame"));
                                                                browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                                startActivity(browserIntent);

                                                                Intent i = new Intent(activity, DetailUserActivity.class);
                                                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                                i.putExtra("EXIT", true);

                                                            }
                                                        })
                                                        .setCancelable(false);
                                                pDialog.show();
                                            } else {//update.equals("0")
                                                activity.do_after_load_home(jsonObject);
                                                activity.show_hide_btn_upload_temp();
                                            }
                                        } else {
                                            activity.do_after_load_home(jsonObject);
                                            activity.show_hide_btn_upload_temp();
                                        }
                                    }
                                }
                            } else {
                                Log.d(TAG, "mCurrentActivity is null");
                            }

                        } catch (JSONException err) {
                            Log.d(TAG, ""+err);
                            result[0] = "0";
                            result[1] = ""+err;
                        }
                    }else{
                        Log.d(TAG, "response.body() is null");

                        result[0] = "0";
                        result[1] = "response.body() is null";
                    }
                } else {
                    Log.d(TAG, "else response.isSuccessful()");

                    result[0] = "0";
                    result[1] = "else response.isSuccessful()";

                }
            }

            @Override
            public void onFailure(retrofit2.Call<String> call, Throwable t) {

                editor.putString("offline_mode", "1").commit();
                if (mCurrentActivity != null) {
                    Log.d(TAG, "mCurrentActivity.getClass().getSimpleName() "+mCurrentActivity.getClass().getSimpleName());
                    if (mCurrentActivity.getClass().getSimpleName().equals("HomeActivity")) {
                        final HomeActivity activity = (HomeActivity) mCurrentActivity;
                        activity.show_hide_btn_upload_temp();
                    }
                }
                Log.d(TAG, "onFailure");
                result[0] = "0";
                result[1] = "onFailure";
            }
        });
        return result;
    }

    /**
     * Downloads the department data for the stored place_id and writes it to the department file.
     * Once CRUD_txt accepts that file, it reports back through update_database. Failures and
     * unparsable replies are dropped without a retry.
     */
    private void load_config_department() {

        // This reads the prefs field set in onCreate; it is not reassigned here.
        final String place_id = prefs.getString("place_id", "");
        CRUD_txt CRUD_txt = new CRUD_txt(getApplicationContext());
        RetrofitManager retrofitManager = new RetrofitManager(getApplicationContext());
        Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface apiInterface= retrofit.create(ApiInterface.class);
        retrofit2.Call<String> call = apiInterface.load_department(place_id);
        call.enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(retrofit2.Call<String> call, retrofit2.Response<String> response) {

                if (response.isSuccessful() && response.body() != null) {

                    try{
                        JSONObject jsonObject;
                        jsonObject = new JSONObject(response.body());
                        CRUD_txt CRUD_txt = new CRUD_txt(BackgroundApp.this);
                        CRUD_txt.create_file_department("" + jsonObject);

                        // The server is told only after check_file_department accepts the written
                        // file; a rejected file is neither reported nor fetched again.
                        boolean check_file = CRUD_txt.check_file_department();
                        if(check_file){
                            update_database();
                        }
                    }catch (JSONException e){
                    }
                }
            }

            @Override
            public void onFailure(retrofit2.Call<String> call, Throwable t) {
            }
        });
    }
    /**
     * Downloads the config for the stored place_id, writes it, and after a successful check
     * reports back through update_database_file_config. update_form is passed along so that step
     * can decide whether the department file also needs a reload.
     */
    private void load_config(final String update_form) {

        final String place_id = prefs.getString("place_id", "");
        CRUD_txt CRUD_txt = new CRUD_txt(getApplicationContext());
        RetrofitManager retrofitManager = new RetrofitManager(getApplicationContext());
        Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface apiInterface= retrofit.create(ApiInterface.class);
        retrofit2.Call<String> call = apiInterface.load_config(place_id);
        call.enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(retrofit2.Call<String> call, retrofit2.Response<String> response) {

                if (response.isSuccessful() && response.body() != null) {

                    try{
                        JSONObject jsonObject;
                        jsonObject = new JSONObject(response.body());
                        CRUD_txt CRUD_txt = new CRUD_txt(BackgroundApp.this);
                        CRUD_txt.create_config("" + jsonObject);

                        // As with departments, the server is told only after check_file_config
                        // accepts the written file.
                        boolean check_file = CRUD_txt.check_file_config();
                        if(check_file){
                            update_database_file_config(update_form);
                        }

                    }catch (JSONException e){
                    }
                }
            }

            @Override
            public void onFailure(retrofit2.Call<String> call, Throwable t) {

            }
        });
    }

    /**
     * Reports the department update for the stored user_id and this device's Android ID. The reply
     * is parsed, but a success value triggers nothing further.
     */
    private void update_database() {
        String user_id = prefs.getString("user_id", "");
        AndroidInfo androidInfo = new AndroidInfo(this);
        String android_id = androidInfo.getAndroidId();

        CRUD_txt CRUD_txt = new CRUD_txt(getApplicationContext());

        RetrofitManager retrofitManager = new RetrofitManager(getApplicationContext());
        Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface apiInterface= retrofit.create(ApiInterface.class);
        retrofit2.Call<String> call = apiInterface.update_fill_update_form(user_id,android_id);
        call.enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(retrofit2.Call<String> call, retrofit2.Response<String> response) {
                if (response.isSuccessful() && response.body() != null) {

                    try{
                        JSONObject jsonObject;
                        jsonObject = new JSONObject(response.body());

                        if(jsonObject.get("success").equals("1")){

                        }
                    }catch (JSONException e){
                    }

                }
            }

            @Override
            public void onFailure(retrofit2.Call<String> call, Throwable t) {

            }
        });
    }

    /**
     * Reports the config update for the stored user_id and this device's Android ID. On success
     * "1" it goes on to the department file, which is how the department is loaded when both flags
     * were set.
     */
    private void update_database_file_config(final String update_form) {
        String user_id = prefs.getString("user_id", "");
        AndroidInfo androidInfo = new AndroidInfo(this);
        String android_id = androidInfo.getAndroidId();

        CRUD_txt CRUD_txt = new CRUD_txt(getApplicationContext());

        RetrofitManager retrofitManager = new RetrofitManager(getApplicationContext());
        Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface apiInterface= retrofit.create(ApiInterface.class);
        retrofit2.Call<String> call = apiInterface.update_fill_update_device(user_id,android_id);
        call.enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(retrofit2.Call<String> call, retrofit2.Response<String> response) {
                if (response.isSuccessful() && response.body() != null) {

                    try{
                        JSONObject jsonObject;
                        jsonObject = new JSONObject(response.body());

                        if(jsonObject.get("success").equals("1")){
                            // Form flag "1" forces the department reload; otherwise the department
                            // is reloaded only if its file is missing.
                            if(update_form.equals("1")) {
                                load_config_department();
                            } else{
                                CRUD_txt CRUD_txt = new CRUD_txt(BackgroundApp.this);
                                boolean check_file = CRUD_txt.check_not_found_file_department();
                                if (check_file) {
                                    load_config_department();
                                }
                            }
                        }
                    }catch (JSONException e){
                    }

                }
            }

            @Override
            public void onFailure(retrofit2.Call<String> call, Throwable t) {

            }
        });
    }

    /**
     * Logs each crash-screen event from the CustomActivityOnCrash library under TAG: the error
     * screen opening, and the user restarting or closing the app from it.
     */
    private static class CustomEventListener implements CustomActivityOnCrash.EventListener {
        @Override
        public void onLaunchErrorActivity() {
            Log.i(TAG, "onLaunchErrorActivity()");
        }

        @Override
        public void onRestartAppFromErrorActivity() {
            Log.i(TAG, "onRestartAppFromErrorActivity()");
        }

        @Override
        public void onCloseAppFromErrorActivity() {
            Log.i(TAG, "onCloseAppFromErrorActivity()");
        }
    }

    //--------------------------------------------------------------------------------------------------

    public SunmiPrinterService sunmiPrinterService;

    /**
     * Handles from the Sunmi pay SDK. All are null until onConnectPaySDK fills them and become
     * null again on disconnect, so callers must check for null before use.
     */
    public BasicOptV2 basicOptV2;
    public EMVOptV2 emvOptV2;
    public PinPadOptV2 pinPadOptV2;
    public ReadCardOptV2 readCardOptV2;
    public SecurityOptV2 securityOptV2;
    public TaxOptV2 taxOptV2;
    public ETCOptV2 etcOptV2;


    /**
     * True only between a connect callback and the next disconnect callback.
     */
    private boolean connectPaySDK;
    public PrinterOptV2 printerOptV2;
    /**
     * Binds this process to the Sunmi pay SDK. The value from initPaySDK is returned at once,
     * while the option handles are filled only later, when onConnectPaySDK runs.
     */
    public boolean bindPaySDKService() {
        boolean result = false;
        SunmiPayKernel payKernel = SunmiPayKernel.getInstance();
        result =   payKernel.initPaySDK(this, new SunmiPayKernel.ConnectCallback() {

            @Override
            public void onConnectPaySDK() {
                Log.d("NFC333", "bindPaySDKService onConnectPaySDK");
                // Each handle is copied from the kernel singleton, so every screen reads the same
                // instances through this Application.
                emvOptV2 = payKernel.mEMVOptV2;
                basicOptV2 = payKernel.mBasicOptV2;
                pinPadOptV2 = payKernel.mPinPadOptV2;
                readCardOptV2 = payKernel.mReadCardOptV2;
                securityOptV2 = payKernel.mSecurityOptV2;
                taxOptV2 = payKernel.mTaxOptV2;
                etcOptV2 = payKernel.mETCOptV2;
                printerOptV2 = payKernel.mPrinterOptV2;
                connectPaySDK = true;
            }
            @Override
            public void onDisconnectPaySDK() {
                Log.d("NFC333", "onDisconnectPaySDK");
                connectPaySDK = false;
                // Every handle is cleared together with the flag, and a toast with
                // R.string.connect_fail is shown, so nothing keeps using a handle from the lost
                // connection.
                emvOptV2 = null;
                basicOptV2 = null;
                pinPadOptV2 = null;
                readCardOptV2 = null;
                securityOptV2 = null;
                taxOptV2 = null;
                etcOptV2 = null;
                printerOptV2 = null;
                Utility.showToast(R.string.connect_fail);
            }
        });
        return result;
    }
}
