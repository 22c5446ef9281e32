/*
 * Runs app start-up from a splash screen to the first working screen. onCreate picks the
 * orientation and a permission list for the SDK level, then load fills the bar and, three seconds
 * later, runs either an in-app update check or checkPermissions. Once all permissions are granted,
 * storage is prepared and initialize clears saved session keys and reads the stored config.
 * load(android_id, imei) then pings the server, and check_mac routes to the user page, the home
 * page or Login. A network failure falls back to ping_check_mac_f, and prefs and editor exist only
 * after initialize.
 */
package com.quadetix.genone.pame;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.quadetix.genone.pame.update.File_update;
import com.quadetix.genone.pame.util.InternetConnection;
import com.imin.printer.PrinterHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * The routing methods end by starting the next activity and calling finish. The error dialogs
 * cannot be cancelled, and their confirm button calls finish, so the splash does not stay behind
 * the next screen.
 */
public class SplashActivity extends AppCompatActivity {
    /**
     * Default shared preferences, null until initialize assigns them. to_home_page and the offline
     * branch of ping_check_mac_f may only run after initialize, and every path that reaches them
     * does so.
     */
    SharedPreferences prefs;
    /**
     * Shared editor created in initialize. to_user_page and ping_check_mac_f reuse it, while
     * to_home_page and the offline home branch replace it with a fresh prefs.edit() before
     * writing.
     */
    SharedPreferences.Editor editor;
    ProgressBar progress_bar;
    TextView text_view;
    ImageView image_logo;

    Handler handler = new Handler();
    /**
     * Permissions that checkPermissions checks and passes on to the result handler. The list
     * starts empty, and onCreate always replaces it before load runs. Because it is static, every
     * instance shares the most recent choice.
     */
    private static String[] REQUIRED_SDK_PERMISSIONS;
    static {
        REQUIRED_SDK_PERMISSIONS = new String[]{};

    }
    /**
     * Request code matched in onRequestPermissionsResult. checkPermissions uses it both for the
     * real system request and for the direct all-granted call.
     */
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 1;
    /**
     * Request code for the immediate update flow. onActivityResult restarts load when this request
     * comes back with anything other than RESULT_OK.
     */
    private static final int RC_APP_UPDATE = 11;
    private AppUpdateManager mAppUpdateManager;
    /**
     * Set by copyFileOrDirectory when any copy step throws. The migration resets it first and
     * deletes the legacy folders only while it stays false.
     */
    private boolean copyFailed = false;

    String TAG = "SplashActivity";

    /**
     * Each state update whose status is DOWNLOADING shows a new install snackbar. onStop
     * unregisters this listener whenever mAppUpdateManager exists.
     */
    private InstallStateUpdatedListener installStateUpdatedListener = new InstallStateUpdatedListener() {
        @Override
        public void onStateUpdate(@NonNull InstallState installState) {
            if (installState.installStatus() == InstallStatus.DOWNLOADING){
                showCompleteUpdate();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        Resolution resolution = new Resolution();

        resolution.getWidth();
        resolution.getHeight();

        // A get_layout result of 1 locks landscape and 0 locks portrait. Any other value leaves
        // the orientation as it was.
        int layout = resolution.get_layout(SplashActivity.this);


        if (layout == 1)
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        else if(layout == 0)
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }


        // Brand, manufacturer and model are only logged and affect nothing else.
        String BRAND = Build.BRAND;
        String manufacturer = Build.MANUFACTURER;
        String MODEL = Build.MODEL;

        Log.d(TAG, "BRAND = " + BRAND);
        Log.d(TAG, "MODEL = " + MODEL);
        Log.d(TAG, "MANUFACTURER = " + manufacturer);

        // API 33 and above request no storage permission here. API 31 and 32 take the second
        // branch; every level below 31 gets the last list without the
        // Bluetooth permissions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            REQUIRED_SDK_PERMISSIONS = new String[]{Manifest.permission.CAMERA,
                    Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.BLUETOOTH_CONNECT,
                    Manifest.permission.READ_PHONE_STATE
            };
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            REQUIRED_SDK_PERMISSIONS = new String[]{Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.BLUETOOTH_CONNECT,
                    Manifest.permission.READ_PHONE_STATE
            };
        }
        else
            {
            REQUIRED_SDK_PERMISSIONS = new String[]{Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,

                    Manifest.permission.READ_PHONE_STATE
            };
        }

        // The permission list above must already be set at this point, because the delayed step
        // started by load may call checkPermissions.
        load();
    }

    private void load()
    {
        Log.d("TAG_Ping", "load");

        // doWork runs synchronously before the delay is posted, so the bar already reads 100 %
        // when the three-second wait begins.
        doWork();

        Handler handler = new Handler();
        // The Runnable runs on the main thread about 3000 ms later. When File_update.UPDATE is not
        // "1", the Play update check is skipped and permissions are checked straight away.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(File_update.UPDATE.equals("1")){
                    Log.d("TAG_Ping", "checkForUpdates");
                    checkForUpdates();
                }else{
                    Log.d("TAG_Ping", "checkPermissions");
                    checkPermissions();
                }

            }
        }, 3000);

    }



    @Override
    protected void onResume() {
        super.onResume();
    }

    private void doWork(){
        // Binds the progress views and hides the logo when File_update.UPDATE is "1". The loop
        // sets all 101 values, 0 to 100, on the calling thread in one pass, so only the final 100
        // % is seen. An exception from a set call shows as a short toast and the loop continues.
        progress_bar = (ProgressBar)findViewById(R.id.progress_bar);
        text_view = (TextView)findViewById(R.id.text_view);
        image_logo = (ImageView)findViewById(R.id.image_logo);
        if(File_update.UPDATE.equals("1")){
            image_logo.setVisibility(View.GONE);
        }else{
            image_logo.setVisibility(View.VISIBLE);
        }

        for(int progress=0;progress<=100;progress++){
            try {
                progress_bar.setProgress(progress);
                text_view.setText(progress + " %");
            }catch(Exception e){
                Toast.makeText(SplashActivity.this, ""+e, Toast.LENGTH_SHORT).show();
            }

        }
    }
    private void startApp() {


    }
    /**
     * True only when isGooglePlayServicesAvailable returns SUCCESS. Any other result code, such as
     * a missing or disabled service, counts as unavailable.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability gApi = GoogleApiAvailability.getInstance();
        int resultCode = gApi.isGooglePlayServicesAvailable(this);
        return (resultCode == ConnectionResult.SUCCESS);

    }

    /**
     * No network, no Play services, no allowed immediate update or a failed update-info task each
     * continue with checkPermissions. Only an available IMMEDIATE update starts the Play flow, and
     * its result comes back in onActivityResult under RC_APP_UPDATE.
     */
    private void checkForUpdates() {

        InternetConnection internetConnection = new InternetConnection();

        boolean isConnection = internetConnection.isConnected(SplashActivity.this);

        if (isConnection)
        {
            if(!checkPlayServices())
            {
                // Without Play services the update check is skipped after a toast, and start-up
                // carries on with the permission check.
                Toast.makeText(SplashActivity.this, "อุปกรณ์ไม่รองรับ Google Play Service", Toast.LENGTH_SHORT).show();
                checkPermissions();
            }
            else
            {
                // The manager is kept in the field so that onStop can unregister the listener and
                // the snackbar action can call completeUpdate.
                mAppUpdateManager = AppUpdateManagerFactory.create(getApplicationContext());

                Task<AppUpdateInfo> appUpdateInfoTask = mAppUpdateManager.getAppUpdateInfo();
                Log.d(TAG, "upd_1:"+mAppUpdateManager.getAppUpdateInfo());
                Log.d("TAG_Ping", "appUpdateInfoTask");
                appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> {
                    Log.d("TAG_Ping", "addOnSuccessListener");
                    Log.d(TAG, "upd_2:"+appUpdateInfo.updateAvailability());
                    Log.d(TAG, "upd_3:"+appUpdateInfo.availableVersionCode());

                    // Both conditions must hold. An update can be available yet not allowed as
                    // IMMEDIATE, and in that case start-up continues normally with the permission
                    // check.
                    if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                        try {
                            // Hands control to the Play update screen. Its outcome comes back
                            // through onActivityResult with RC_APP_UPDATE, not through this
                            // listener.
                            mAppUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, SplashActivity.this, RC_APP_UPDATE);
                        } catch (IntentSender.SendIntentException e) {
                            e.printStackTrace();
                        }
                    }else{
                        checkPermissions();
                    }
                });

                appUpdateInfoTask.addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.d("TAG_Ping", "addOnFailureListener");
                        checkPermissions();
                    }
                });
            }
        }
        else
        {
            checkPermissions();
        }
    }


    /**
     * Shows an indefinite snackbar on the content root. Its Install action calls completeUpdate on
     * the manager created in checkForUpdates, so that method must have run first.
     */
    private void showCompleteUpdate() {
        Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), "New app is ready!", Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("Install", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAppUpdateManager.completeUpdate();
            }
        });
        snackbar.show();

    }
    /**
     * Asks the server through ApiInterface.check_mac how this device is registered, then routes on
     * the JSON reply. mac and tokenKey are sent as given, but the device identifier is worked out
     * again here, and the imei parameter is only logged.
     */
    private void check_mac(final String mac, final String tokenKey, String imei)
    {
        final SweetAlertDialog pDialog = new SweetAlertDialog(SplashActivity.this,
                SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("ตรวจสอบรหัสเครื่อง...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);

        // Dialogs are shown only while the activity is not finishing, and any exception from show
        // is swallowed, so a dialog that cannot attach never stops the flow. The same guard
        // appears at every dialog below.
        try {
            if (!isFinishing()) {
                pDialog.show();
            }
        }catch (Exception e){

        }


        // RetrofitManager builds the client. The ApiInterface proxy is created from it below, and
        // the call runs asynchronously, with Retrofit posting the callbacks to the main thread.
        RetrofitManager retrofitManager = new RetrofitManager(SplashActivity.this);

        Retrofit client = retrofitManager.getRetrofit();

        AndroidInfo androidInfo = new AndroidInfo(SplashActivity.this);

        String _imei = "";

        // From API 29 (Q) the Settings.Secure ANDROID_ID is sent instead of the IMEI. If either
        // lookup throws, the exception is logged and the identifier keeps its initial value.
        try {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                _imei = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            }else{
                _imei = androidInfo.getDeviceIMEI();
            }
        }catch (Exception e){
            Log.d(TAG+"555",e.toString());
        }


        ApiInterface api = client.create(ApiInterface.class);
        Log.d("check_mac", "mac "+mac);
        Log.d("check_mac", "tokenKey "+tokenKey);
        Log.d("check_mac", "imei "+imei);

        Call<String> call = api.check_mac(mac,tokenKey,_imei);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                // The progress dialog is dismissed on every HTTP response before the body is
                // looked at.
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                Log.d("check_mac", ""+response.body());
                if(response.isSuccessful())
                {
                    if(response.body() != null)
                    {
                        // result success
                        try {
                            // A body that is not a JSON object throws JSONException, and so does a
                            // reply without versionapp. Both end in the catch below, which shows
                            // the raw text.
                            JSONObject jsonObject = new JSONObject(response.body());

                            // update version check

                            String versionapp = ""+jsonObject.get("versionapp");

                            String version_name = null;
                            try {
                                version_name = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }

                            // For example, installed versionName 2.0.1 against versionapp 2.0.2
                            // with UPDATE "1" shows the store dialog and routes nowhere. Equal
                            // versions, or any UPDATE other than "1", fall through to routing.
                            if(!version_name.equals(versionapp) && File_update.UPDATE.equals("1"))
                            {
                                SweetAlertDialog pDialog = new SweetAlertDialog(SplashActivity.this,
                                        SweetAlertDialog.NORMAL_TYPE);
                                pDialog.setTitleText("แจ้งให้ทราบ")
                                        .setContentText("ระบบต้องการอัพเดท"+"\n"+"เวอร์ชั่นล่าสุด"+
                                                "\n\nกรุณากด 'OK'")
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                // Confirming closes the splash and opens the app's
                                                // store page through an ACTION_VIEW intent.
                                                finish();

                                                startActivity(new Intent(Intent.ACTION_VIEW,
                                                        Uri.parse("https://play.google.com/store/apps/details?id=com.quadetix.genone.pame")));

                                                Intent i = new Intent(SplashActivity.this, HomeActivity.class);

                                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                i.putExtra("EXIT", true);
                                            }
                                        })
                                        .setCancelable(false);
                                pDialog.show();
                            }
                            else {

                                // get returns the parsed JSON value, and equals(1) matches only an
                                // Integer. A string "1" therefore falls through to Login, while a
                                // missing is_found key throws into the error dialog below.
                                if (jsonObject.get("is_found").equals(1)) {
                                    // page user
                                    to_user_page(jsonObject);
                                } else if (jsonObject.get("is_found").equals(2)) {

                                    // page home
                                    to_home_page(jsonObject);
                                } else {
                                    // Any other is_found value opens Login with a slide transition
                                    // and closes the splash.
                                    Intent intent = new Intent(SplashActivity.this, Login.class);

                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);

                                    overridePendingTransition(R.anim.slide_in_right,
                                            R.anim.slide_out_left);

                                    finish();
                                }
                            }
                        } catch (JSONException err) {

                            // Only the first 120 characters of a body that cannot be parsed are
                            // shown. For example, a 500-character HTML error page is cut to its
                            // first 120 characters.
                            String text = ""+response.body();

                            if(text.length() > 120)
                            {
                                text = text.substring(0, 120);
                            }

                            final SweetAlertDialog pDialog = new SweetAlertDialog(SplashActivity.this,
                                    SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("ข้อผิดพลาด")
                                    .setContentText(""+text)
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            finish();

                                            if (pDialog != null && pDialog.isShowing()) {
                                                pDialog.dismiss();
                                            }
                                        }
                                    })
                                    .setCancelable(false);

                            try {
                                if (!isFinishing()){
                                    pDialog.show();
                                }
                            }catch (Exception e){

                            }
                        }
                    }else{
                        final SweetAlertDialog pDialog = new SweetAlertDialog(SplashActivity.this,
                                SweetAlertDialog.ERROR_TYPE);
                        pDialog.setTitleText("ข้อผิดพลาด")
                                .setContentText("Returned empty response")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        finish();

                                        if (pDialog != null && pDialog.isShowing()) {
                                            pDialog.dismiss();
                                        }
                                    }
                                })
                                .setCancelable(false);

                        try {
                            if (!isFinishing()){
                                pDialog.show();
                            }
                        }catch (Exception e){

                        }
                    }
                }else{
                    // A non-2xx HTTP status lands here, not in onFailure, and only the code is
                    // shown, for example "response.code() = 404".
                    final SweetAlertDialog pDialog = new SweetAlertDialog(SplashActivity.this,
                            SweetAlertDialog.ERROR_TYPE);
                    pDialog.setTitleText("ข้อผิดพลาด")
                            .setContentText("response.code() = "+response.code())
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    finish();

                                    if (pDialog != null && pDialog.isShowing()) {
                                        pDialog.dismiss();
                                    }
                                }
                            })
                            .setCancelable(false);
                    try {
                        if (!isFinishing()){
                            pDialog.show();
                        }
                    }catch (Exception e){

                    }
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.d(TAG, ""+t);

                // Transport-level failures, such as a timeout or an unreachable host, switch to
                // offline mode instead of showing an error.
                ping_check_mac_f();

            }
        });

    }
    /**
     * Shows the reply's "text" field in an error dialog that closes the app. get throws
     * JSONException when the field is missing, and that exception goes to the caller.
     */
    private void getConnectionError(JSONObject jsonObject) throws JSONException {
        final SweetAlertDialog pDialog = new SweetAlertDialog(SplashActivity.this,
                SweetAlertDialog.ERROR_TYPE);
        pDialog.setTitleText("ข้อผิดพลาด")
                .setContentText(""+jsonObject.get("text"))
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        finish();

                        if (pDialog != null && pDialog.isShowing()) {
                            pDialog.dismiss();
                        }
                    }
                })
                .setCancelable(false);
        try {
            if (!isFinishing()){
                pDialog.show();
            }
        }catch (Exception e){

        }
    }

    /**
     * Records the place_id from the reply and opens HomeActivity. prefs must already be set by
     * initialize, because a fresh editor is taken from it.
     */
    private void to_home_page(JSONObject jsonObject) throws JSONException {

        String place_id = ""+jsonObject.get("place_id");

        editor = prefs.edit();

        // The old place_id is removed and committed first. The new values are then written and
        // saved by a second commit.
        editor.remove("place_id").commit();

        editor.putString("place_id", ""+place_id);

        // type_security is stored as the literal text "type_security", not as a value from the
        // reply. The offline branch of ping_check_mac_f writes the same literal.
        editor.putString("type_security", "type_security");

        editor.commit();

        Intent intent = new Intent(SplashActivity.this, HomeActivity.class);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        overridePendingTransition(R.anim.slide_in_right,
                R.anim.slide_out_left);

        finish();
    }
    /**
     * Saves user_id through the editor created in initialize and opens DetailUserActivity. A reply
     * without user_id throws JSONException, which check_mac turns into the raw-body error dialog.
     */
    private void to_user_page(JSONObject jsonObject) throws JSONException {

        String user_id = ""+jsonObject.get("user_id");

        editor.putString("user_id", ""+user_id).commit();

        Intent intent = new Intent(SplashActivity.this, DetailUserActivity.class);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        overridePendingTransition(R.anim.slide_in_right,
                R.anim.slide_out_left);

        finish();
    }

    @Override
    protected void onDestroy() {

        Log.d(TAG, "onDestroy");
        super.onDestroy();

    }

    /**
     * Fallback for when the server cannot be reached. It marks offline_mode, then opens
     * HomeActivity from the stored config when that config names a type_security and a place_id,
     * with no server reply involved.
     */
    private void ping_check_mac_f(){

        Log.d("KKK", "ping_check_mac_f");

        // offline_mode is committed before the config is read, so it stays "1" even when the
        // config turns out unusable and a dialog closes the app.
        editor.putString("offline_mode", "1");
        editor.commit();

        //----offline mode----

        CRUD_txt crud_txt = new CRUD_txt(SplashActivity.this);

        // read_home yields either the marker "error", the marker "not_found", or the stored JSON
        // text. Both markers end in the same no-server dialog, shown by different code.
        String config = crud_txt.read_home();

        Log.d(TAG,"config "+config);

        String type_security = "";

        if(!config.equals("error")){

            // With no stored config there is nothing to open offline, so this dialog's confirm
            // button closes the app.
            if(config.equals("not_found")){

                // popup "no connection"
                final SweetAlertDialog pDialog = new SweetAlertDialog(SplashActivity.this,
                        SweetAlertDialog.ERROR_TYPE);
                pDialog.setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {

                                finish();

                                if (pDialog != null && pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }

                            }
                        })
                        .setCancelable(false);

                try {
                    if (!isFinishing()){
                        pDialog.show();
                    }
                }catch (Exception e){

                }
            }else{
                try{

                    JSONObject jsonObject_txt = new JSONObject(config);

                    Log.d(TAG, ""+jsonObject_txt);

                    // A missing type_security or place_id throws and ends in the catch below, which
                    // logs it and shows the no-connection dialog.
                    type_security = ""+jsonObject_txt.get("type_security");
                    String place_id = ""+jsonObject_txt.get("place_id");

                    Log.d("type_security", ""+type_security);

                    // get turns a JSON null into the text "null", so only a literal empty string
                    // reaches this branch. For example, {"type_security":"","place_id":"7"} shows
                    // the dialog, while {"type_security":"guard","place_id":"7"} saves place_id
                    // "7" and opens HomeActivity.
                    if(type_security.equals("")) {

                        //---case not success---

                        // popup "no connection"
                        final SweetAlertDialog pDialog = new SweetAlertDialog(SplashActivity.this,
                                SweetAlertDialog.ERROR_TYPE);
                        pDialog.setTitleText("ข้อผิดพลาด")
                                .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {

                                        finish();

                                        if (pDialog != null && pDialog.isShowing()) {
                                            pDialog.dismiss();
                                        }

                                    }
                                })
                                .setCancelable(false);

                        try {
                            if (!isFinishing()){
                                pDialog.show();
                            }
                        }catch (Exception e){

                        }

                    }else {

                        // Same writes as to_home_page: the stored place_id replaces the old one,
                        // and type_security gets its literal marker.
                        editor = prefs.edit();

                        editor.remove("place_id").commit();

                        editor.putString("place_id", ""+place_id);

                        editor.putString("type_security", "type_security");

                        editor.commit();

                        Intent intent = new Intent(SplashActivity.this, HomeActivity.class);

                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);

                        overridePendingTransition(R.anim.slide_in_right,
                                R.anim.slide_out_left);

                        finish();
                    }

                }catch(Exception e){
                    Log.d(TAG, "eeee "+e);
                    showNoServerDialog();

                    return;
                }
            }

        }else{
            showNoServerDialog();
        }

    }

    /**
     * Error dialog used when the stored config is missing or cannot be read. Confirming finishes
     * the activity and then dismisses the dialog.
     */
    private void showNoServerDialog() {
        final SweetAlertDialog pDialog = new SweetAlertDialog(SplashActivity.this,
                SweetAlertDialog.ERROR_TYPE);
        pDialog.setTitleText("ข้อผิดพลาด")
                .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                .setConfirmClickListener(sDialog -> {
                    finish();
                    sDialog.dismiss();
                })
                .setCancelable(false);
        try {
            if (!isFinishing()){
                pDialog.show();
            }
        }catch (Exception e){

        }
    }
    /**
     * Collects the permissions from REQUIRED_SDK_PERMISSIONS that are not yet granted. Either way,
     * start-up continues in onRequestPermissionsResult: with the system's reply when something is
     * missing, or directly with an all-granted result.
     */
    protected void checkPermissions() {
        final List<String> missingPermissions = new ArrayList<String>();

        for (final String permission : REQUIRED_SDK_PERMISSIONS)
        {

            final int result = ContextCompat.checkSelfPermission(this, permission);

            if (result != PackageManager.PERMISSION_GRANTED)
            {

                missingPermissions.add(permission);

            }

        }

        if (!missingPermissions.isEmpty()) {

            // Request all missing permissions
            final String[] permissions = missingPermissions
                    .toArray(new String[missingPermissions.size()]);

            // Only the missing permissions are requested, so the arrays in the later callback
            // cover that subset, not the whole list.
            ActivityCompat.requestPermissions(this, permissions,
                    REQUEST_CODE_ASK_PERMISSIONS);
        } else {
            // One PERMISSION_GRANTED per required permission lets the handler take its normal path
            // with no system dialog. With an empty list the arrays are empty, and the loop there
            // does nothing.
            final int[] grantResults = new int[REQUIRED_SDK_PERMISSIONS.length];

            Arrays.fill(grantResults, PackageManager.PERMISSION_GRANTED);

            onRequestPermissionsResult(REQUEST_CODE_ASK_PERMISSIONS,
                    REQUIRED_SDK_PERMISSIONS, grantResults);
        }
    }



    /**
     * Stops the app at the first denied permission. Otherwise it prepares storage and reaches
     * initialize, either at once or after the migration timer.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS:

                // Scans from the last entry down. The first denial found shows a toast naming the
                // permission and finishes, so none of the setup below runs. Empty arrays pass
                // straight through.
                for (int index = permissions.length - 1; index >= 0; --index) {

                    if (grantResults[index] != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(
                                SplashActivity.this,
                                "Required permission '" + permissions[index]
                                        + "' not granted, exiting",
                                Toast.LENGTH_LONG).show();

                        finish();
                        return;

                    }

                }


                // CRUD_txt supplies the app's root folder and its carpark subfolder, and mkdirs
                // creates each one when it does not exist.
                CRUD_txt crud_txt_1 = new CRUD_txt(SplashActivity.this);

                /*------------------------------ Create Class Folder ---------------------------------*/
                File Quadetix_dir = new File(crud_txt_1.getRoot_sd());
                if (!Quadetix_dir.exists()) {
                    Quadetix_dir.mkdirs();
                }
                File Quadetix_dir_Path_Quadetix_carpark = new File(crud_txt_1.getPath_Quadetix_carpark());
                if (!Quadetix_dir_Path_Quadetix_carpark.exists()) {
                    Quadetix_dir_Path_Quadetix_carpark.mkdirs();
                }
                /*------------------------------------------------------------------------------------*/

                String string_logo_Path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + File.separator + "Quadetix_logo";
                String string_photo_place = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + File.separator + "Quadetix_qr_place";

                // camera folder on memory card
                String string_Path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + File.separator + "Quadetix";

                File file_dir = new File(string_Path);

                // The legacy data folders sit directly under the external storage root. Each name
                // below is appended to that root to form a full path.
                String root_sd = Environment.getExternalStorageDirectory().toString();

                String OLD_STRING_PART = "/Quadetix_in";
                String OLD_STRING_PART3 = "/Quadetix_temp_in";
                String OLD_STRING_PART4 = "/Quadetix_temp_out";
                String OLD_STRING_PART5 = "/Quadetix_slot_data";
                String OLD_STRING_PART6 = "/Quadetix_keep_data";
                String OLD_STRING_PART7 = "/Quadetix_config";

                OLD_STRING_PART = root_sd + OLD_STRING_PART;
                OLD_STRING_PART3 = root_sd + OLD_STRING_PART3;
                OLD_STRING_PART4 = root_sd + OLD_STRING_PART4;
                OLD_STRING_PART5 = root_sd + OLD_STRING_PART5;
                OLD_STRING_PART6 = root_sd + OLD_STRING_PART6;
                OLD_STRING_PART7 = root_sd + OLD_STRING_PART7;

                File path1 = new File(OLD_STRING_PART);
                File path3 = new File(OLD_STRING_PART3);
                File path4 = new File(OLD_STRING_PART4);
                File path5 = new File(OLD_STRING_PART5);
                File path6 = new File(OLD_STRING_PART6);
                File path7 = new File(OLD_STRING_PART7);
                File path8 = new File(string_logo_Path);
                File path9 = new File(string_photo_place);

                // Counts how many legacy folders exist. A count above zero adds the five-second
                // progress timer before initialize.
                int count = 0;

                // DCIM/Quadetix is deleted on every pass through here, on every SDK level.
                CRUD_txt.deleteDir(file_dir);

                // From API 30 (R) on, no migration is attempted and initialization starts at once.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                {
                    initialize();

                }else {

                    // Reset so that a failure from an earlier pass on this same instance does not
                    // block the deletion below.
                    copyFailed = false;
                    // move the old data folders into the app folder
                    if (path1.isDirectory()) {
                        count++;

                        // Each existing folder is copied under the app root and keeps its own
                        // name. Folders that do not exist are skipped and not counted.
                        copyFileOrDirectory(OLD_STRING_PART, Quadetix_dir.getPath());
                    }
                    if (path3.isDirectory()) {
                        count++;

                        copyFileOrDirectory(OLD_STRING_PART3, Quadetix_dir.getPath());
                    }
                    if (path4.isDirectory()) {
                        count++;

                        copyFileOrDirectory(OLD_STRING_PART4, Quadetix_dir.getPath());
                    }
                    if (path5.isDirectory()) {
                        count++;

                        copyFileOrDirectory(OLD_STRING_PART5, Quadetix_dir.getPath());
                    }
                    if (path6.isDirectory()) {
                        count++;

                        copyFileOrDirectory(OLD_STRING_PART6, Quadetix_dir.getPath());
                    }
                    if (path7.isDirectory()) {
                        count++;

                        copyFileOrDirectory(OLD_STRING_PART7, Quadetix_dir.getPath());
                    }
                    if (path8.isDirectory()) {
                        count++;

                        copyFileOrDirectory(string_logo_Path, Quadetix_dir.getPath());
                    }
                    if (path9.isDirectory()) {
                        count++;

                        copyFileOrDirectory(string_photo_place, Quadetix_dir.getPath());
                    }

                    // The originals are deleted only when no copy step failed. A single failure
                    // keeps all eight source folders in place.
                    if (!copyFailed) {
                        CRUD_txt.deleteDir(path1);
                        CRUD_txt.deleteDir(path3);
                        CRUD_txt.deleteDir(path4);
                        CRUD_txt.deleteDir(path5);
                        CRUD_txt.deleteDir(path6);
                        CRUD_txt.deleteDir(path7);
                        CRUD_txt.deleteDir(path8);
                        CRUD_txt.deleteDir(path9);
                    }

                    progress_bar = findViewById(R.id.progress_bar);
                    text_view = findViewById(R.id.text_view);
                    final int[] counter = {0};

                    // The timer only paces the bar. Copying has already finished synchronously
                    // above, so initialize is just delayed by about five seconds.
                    if (count > 0) {

                        Toast.makeText(SplashActivity.this, "กำลังย้ายข้อมูล", Toast.LENGTH_SHORT).show();

                        //Progress bar
                        progress_bar.setProgress(counter[0]);

                        new CountDownTimer(5000, 1000) {

                            @Override
                            public void onTick(long millisUntilFinished) {
                                Log.v("Log_tag", "Tick of Progress" + counter[0] + millisUntilFinished);
                                // Each tick adds 20 points (counter * 100 / 5), so the third tick
                                // gives 60 %. The number of ticks is not exact, so onFinish forces
                                // 100 %.
                                counter[0]++;
                                // progress bar values updates as timer goes on
                                progress_bar.setProgress((int) (counter[0] * 100 / (5000 / 1000)));

                            }

                            @Override
                            public void onFinish() {
                                // timer function after its complete
                                counter[0]++;
                                progress_bar.setProgress(100);
                                // With legacy data present, initialize runs only from here, after
                                // the timer ends.
                                initialize();

                            }
                        }.start();
                    } else {

                        initialize();
                    }
                }
                break;
        }
    }

    /**
     * Prepares a fresh session. It starts the printer service, clears the saved session keys, then
     * uses the stored config to decide whether to ping first or go straight to load(android_id,
     * imei).
     */
    private void initialize() {


        /*******************************************************************/

        /***
         * initialize utils function
         *
         */

        try {
            // Printer start-up errors are only logged, so devices without that service still
            // continue.
            PrinterHelper.getInstance().initPrinterService(getApplicationContext());
        }catch(Exception e){
            Log.d(TAG, ""+e);
        }

        /******************************************************************/

        //remove
        prefs = PreferenceManager.getDefaultSharedPreferences(SplashActivity.this);
        // prefs and editor are assigned here for the first time, and every later step that writes
        // preferences uses them.
        editor = prefs.edit();

        // Each key is removed and committed one at a time, so no value from an earlier session
        // survives into this one.
        editor.remove("place_id").commit();
        editor.remove("place_name").commit();
        editor.remove("text_welcome").commit();
        editor.remove("text_welcome2").commit();
        editor.remove("type_security").commit();
        editor.remove("user_id").commit();

        editor.remove("fepro_id").commit();
        editor.remove("tab").commit();
        editor.remove("package").commit();

        editor.remove("type").commit();
        editor.remove("place_encode").commit();
        editor.remove("model").commit();
        editor.remove("printer_brand").commit();
        editor.remove("obj_na").commit();
        editor.remove("carpark_onoff").commit();
        editor.remove("carpark_type").commit();
        editor.remove("json_z_car_brand").commit();
        editor.remove("carpark_place_id").commit();

        editor.remove("carpark_iod_id").commit();
        editor.remove("carpark_in_datetime").commit();
        editor.remove("carpark_out_datetime").commit();
        editor.remove("carpark_h_m_show").commit();
        editor.remove("carpark_free").commit();
        editor.remove("carpark_hour").commit();
        editor.remove("carpark_hour_text").commit();
        editor.remove("carpark_cal_money").commit();
        editor.remove("carpark_pay").commit();
        editor.remove("carpark_discount").commit();
        editor.remove("carpark_carpark_type").commit();

        editor.remove("temp_offline_iod_id").commit();
        editor.remove("date_out").commit();
        editor.remove("in_date_show").commit();
        editor.remove("in_time").commit();
        editor.remove("in_datetime").commit();
        editor.remove("iod_id").commit();
        editor.remove("offline_iod_id").commit();
        editor.remove("slot_number").commit();
        editor.remove("form_data").commit();
        editor.remove("slot_type").commit();

        editor.remove("in_date").commit();
        editor.remove("in_date_str").commit();

        editor.remove("printer_mac_print_test").commit();
        editor.remove("page").commit();
        editor.remove("search_item").commit();
        editor.remove("cpfd_id").commit();
        editor.remove("carpark_type").commit();
        editor.remove("carpark_profile_name").commit();
        editor.remove("status").commit();

        editor.remove("device_name").commit();
        editor.remove("print_remark").commit();
        editor.remove("page_out").commit();

        editor.remove("page_discount").commit();
        editor.remove("discount").commit();
        editor.remove("out_date").commit();
        editor.remove("out_time").commit();
        editor.remove("keep").commit();

        editor.remove("page_system_code").commit();
        editor.remove("page").commit();
        editor.remove("page_click_photo_out").commit();
        editor.remove("print_count").commit();
        editor.remove("process").commit();
        editor.remove("print").commit();
        editor.remove("printer_mac").commit();
        editor.remove("text_form_event_data").commit();
        editor.remove("title").commit();
        editor.remove("header_global2").commit();
        editor.remove("carpark_vehicle_type").commit();

        editor.remove("fepro_id").commit();
        editor.remove("fepl_item").commit();
        editor.remove("name_surname_form").commit();
        editor.remove("text_remark_out").commit();
        editor.remove("cpsc_id").commit();

        editor.remove("set_btn_print_header").commit();
        editor.remove("next_slot_number").commit();
        editor.remove("show_btn_print_header").commit();
        editor.remove("page_set_btn_print_header").commit();
        editor.remove("car_no_slot_number").commit();
        editor.remove("onepage_path_image").commit();
        editor.remove("page_slot_out").commit();

        editor.remove("AddDevice_4_device_name").commit();

        editor.remove("type_company").commit();
        editor.remove("json_form").commit();


        /***
         * Test baseConversion
         */
        String imei = "";
        AndroidInfo androidInfo = new AndroidInfo(SplashActivity.this);

        // The Android ID becomes the mac argument of check_mac. The imei passed with it is the
        // variable declared just above.
        String android_id = androidInfo.getAndroidId();

        String base10 = "";

        // Logs the base-16 forms of 0 to 99 and "1a" converted back to base 10. The results are
        // only logged and feed nothing else.
        for ( int i = 0; i < 100; i++ ){
            String base01 = "" + i;

            Log.d(TAG, "i = "+i+" base16 = "+CRUD_txt.baseConversion(base01,10,16));
        }

        base10 = CRUD_txt.baseConversion("1a",16,10);


        Log.d(TAG,"1a base10 = "+base10);



        //---Ping---

        // chk connection

        InternetConnection internetConnection = new InternetConnection();
        // Connectivity is sampled once here and used only when the stored config has a non-empty
        // user_id.
        boolean isConnection = internetConnection.isConnected(SplashActivity.this);

        // read saved config

        CRUD_txt crud_txt = new CRUD_txt(SplashActivity.this);

        String config = crud_txt.read_home();

        Log.d(TAG,"config "+config);

        // With no readable stored config, the server check runs directly.
        if(config.equals("error"))
        {
            load(android_id, imei);
        }
        else if(config.equals("not_found"))
        {
            load(android_id, imei);
        }
        else
        {

            try {
                JSONObject jsonObject_txt = new JSONObject(config);

                // A config without user_id makes get throw, and the catch at the end sends that
                // case to load as well.
                String user_id = "" + jsonObject_txt.get("user_id");

                Log.d(TAG, "user_id " + user_id);

                // With an empty user_id, a reachable server leads to load, which pings once more
                // before check_mac. An unreachable server leads to offline mode.
                if(user_id.equals("")){

                    //---Popup data loading---

                    final SweetAlertDialog popup_check_internet = new SweetAlertDialog(SplashActivity.this,
                            SweetAlertDialog.PROGRESS_TYPE);
                    popup_check_internet.setTitleText("ตรวจสอบอินเตอร์เน็ต...");
                    popup_check_internet.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                    popup_check_internet.setCancelable(false);

                    try {
                        if (!isFinishing()) {
                            popup_check_internet.show();
                        }
                    } catch (Exception e) {

                    }

                    //---end Popup data loading---

                    Ping ping = new Ping(SplashActivity.this);

                    Call<String> call_ping = ping.getApi().btn_in();

                    Log.d(TAG, "call_ping " + call_ping);

                    call_ping.enqueue(new Callback<String>() {
                        @Override
                        public void onResponse(Call<String> call,
                                               Response<String> response) {
                            Log.d(TAG, "onResponse");
                            Log.d(TAG, "" + response.body());

                            if (popup_check_internet != null && popup_check_internet.isShowing()) {
                                popup_check_internet.dismiss();
                            }

                            load(android_id, imei);

                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable t) {
                            if (popup_check_internet != null && popup_check_internet.isShowing()) {
                                popup_check_internet.dismiss();
                            }

                            //---case not success---
                            ping_check_mac_f();
                        }
                    });

                }else {

                    // A stored user_id with no connection ends the app through the no-internet
                    // dialog, not through offline mode.
                    if(isConnection)
                    {

                        load(android_id, imei);

                    }else{// case not connection

                        // popup "no connection"
                        final SweetAlertDialog pDialog = new SweetAlertDialog(SplashActivity.this,
                                SweetAlertDialog.ERROR_TYPE);
                        pDialog.setTitleText("ข้อผิดพลาด")
                                .setContentText("กรุณาตรวจสอบการเชื่อมต่ออินเทอร์เน็ต \n No internet connection.")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {

                                        finish();

                                    }
                                })
                                .setCancelable(false);

                        try {
                            if (!isFinishing()) {
                                pDialog.show();
                            }
                        } catch (Exception e) {

                        }
                    }
                }


            } catch (Exception ee) {

                // Any parsing or lookup error falls back to the online check.
                Log.d(TAG, "ee " + ee);

                load(android_id, imei);

                return;
            }

        }

    }
    /**
     * Pings the server with btn_in while a progress dialog is shown. Any HTTP reply, successful or
     * not, continues to check_mac, and only a transport failure switches to ping_check_mac_f.
     */
    private void load(final String android_id, final String imei){
        Log.d("KKK", "load");

        //---Popup data loading---

        final SweetAlertDialog popup_check_internet = new SweetAlertDialog(SplashActivity.this,
                SweetAlertDialog.PROGRESS_TYPE);
        popup_check_internet.setTitleText("ตรวจสอบอินเตอร์เน็ต...");
        popup_check_internet.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        popup_check_internet.setCancelable(false);

        try {
            if (!isFinishing()){
                popup_check_internet.show();
            }
        }catch (Exception e){

        }

        //---end Popup data loading---

        Ping ping = new Ping(SplashActivity.this);

        Call<String> call_ping = ping.getApi().btn_in();

        Log.d(TAG,"call_ping "+call_ping);

        call_ping.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call,
                                   Response<String> response) {
                Log.d(TAG, "onResponse");
                Log.d(TAG, "" + response.body());

                if (popup_check_internet != null && popup_check_internet.isShowing()) {
                    popup_check_internet.dismiss();
                }

                String tokenKey =  "";

                Log.d(TAG, "tokenKey " + tokenKey);

                // check_mac receives the Android ID as mac and the imei from initialize, and
                // tokenKey is sent as set above.
                check_mac(android_id, tokenKey, imei);

            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.d("KKK", "onResponse");
                Log.d("KKK", "call " + call);

                Log.d("KKK", "t " + t);


                if (popup_check_internet != null && popup_check_internet.isShowing()) {
                    popup_check_internet.dismiss();
                }

                //---case not success---
                ping_check_mac_f();
            }
        });
    }


    /**
     * Unregisters the install listener when the update manager exists. The manager stays null when
     * checkForUpdates never got as far as Play services.
     */
    @Override
    protected void onStop() {
        if (mAppUpdateManager != null){
            mAppUpdateManager.unregisterListener(installStateUpdatedListener);
        }
        super.onStop();
    }

    /**
     * When the immediate update flow returns anything but RESULT_OK, load runs again, so the bar
     * refills and the delayed update or permission step repeats. Other request codes only reach
     * the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode == RC_APP_UPDATE){
            if (resultCode != RESULT_OK){
                load();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Copies a file, or a whole tree by recursing per child, into dstDir. Any exception, including
     * a null list from an unreadable folder, is caught at that level, logged and recorded in
     * copyFailed. Each child's exception is caught inside its own call, so the loop still attempts
     * the remaining siblings.
     */
    public void copyFileOrDirectory(String srcDir, String dstDir) {

        try {
            File src = new File(srcDir);
            // The copy keeps the source's own name under dstDir. For example,
            // <root>/Quadetix_in/a.txt becomes <Quadetix_dir>/Quadetix_in/a.txt.
            File dst = new File(dstDir, src.getName());

            if (src.isDirectory()) {

                // Children are copied into dst, so the tree shape is kept. An empty source folder
                // creates nothing at the destination, because only copyFile makes directories.
                String files[] = src.list();
                int filesLength = files.length;
                for (int i = 0; i < filesLength; i++) {
                    String src1 = (new File(src, files[i]).getPath());
                    String dst1 = dst.getPath();
                    copyFileOrDirectory(src1, dst1);

                }
            }
            else {
                copyFile(src, dst);
            }
        }
        catch (Exception e){
            Log.d("create_txt_file",""+e);
            copyFailed = true;
        }

    }

    /**
     * Copies one file with FileChannel.transferFrom and shows a progress dialog while it runs. The
     * parent folders and target file are created first, and FileOutputStream then truncates any
     * existing target, so the copy overwrites it.
     */
    public void copyFile(File sourceFile, File destFile) throws IOException {

        final SweetAlertDialog pDialog = new SweetAlertDialog(SplashActivity.this,
                SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("ย้ายข้อมูล...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);

        try {
            if (!isFinishing()){
                pDialog.show();
            }
        }catch (Exception e){

        }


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
            destination.transferFrom(source, 0, source.size());
        }

        finally {
            // The dialog is dismissed and the channels are closed even when opening or copying
            // throws. The IOException still reaches copyFileOrDirectory, which sets copyFailed.
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }

            if (source != null) {
                source.close();
            }

            if (destination != null) {
                destination.close();
            }
        }
    }

}
