/*
 * Runs the home screen from which entries and exits are started, with an offline mode when the
 * server cannot be reached. On each resume, checkForUpdates can run a Play in-app update query,
 * and then after_check_update sets the layout, creates the working folders under ROOT_SD, binds
 * the views and shows the last saved home data. A ping then picks a path. load_home_after_ping_T
 * fetches fresh home data, saves it and refreshes counters and buttons, while
 * load_home_after_ping_F marks the app offline and builds the slot grid from stored data and
 * folders. Records made offline wait in folders such as Quadetix_temp_in and Quadetix_temp_out,
 * are uploaded at most three per run, and each folder is deleted only for the server replies that
 * accept it. State shared between methods lives in the prefs and editor pair, whose keys such as
 * offline_mode, process and print decide which screen each button opens.
 */
package com.quadetix.genone.pame;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import cn.pedant.SweetAlert.SweetAlertDialog;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.imin.printer.PrinterHelper;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import okhttp3.OkHttpClient;
import org.apache.commons.io.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import androidx.core.content.ContextCompat;
import com.quadetix.genone.pame.home_settings.Home_Setting;
import java.io.BufferedReader;
import java.io.FileReader;
import android.preference.PreferenceManager;
import com.quadetix.genone.pame.process_in.Form;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TableRow;
import androidx.core.content.res.ResourcesCompat;
import com.quadetix.genone.pame.update.File_update;
import org.json.JSONArray;
import android.widget.AdapterView;
import com.quadetix.genone.pame.adapter.SlotAdapterTest;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.pm.PackageManager;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import com.quadetix.genone.pame.Service.RingtonePlayingService;
import android.content.IntentSender;
import android.os.Build;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.quadetix.genone.pame.util.InternetConnection;
import android.app.ProgressDialog;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.text.Layout;
import android.text.TextPaint;
import com.quadetix.genone.pame.print.SHIFT_CUT_GooJprt_IposPrinter;
import com.quadetix.genone.pame.print.SHIFT_CUT_GooJprt_MTP2;
import com.quadetix.genone.pame.print.SHIFT_CUT_Imin;
import com.quadetix.genone.pame.print.SHIFT_CUT_Sunmi;
import com.quadetix.genone.pame.print.SHIFT_CUT_Sunmi_Cloud;
import com.quadetix.genone.pame.print.SHIFT_CUT_Xprinter_USB_Printer001;
import java.io.FileOutputStream;






/**
 * Nothing visible is built in onCreate. onResume runs checkForUpdates, which reaches
 * after_check_update unless an immediate Play update flow starts. There call_onresume sets the
 * layout and init_ui and click_ui bind the views. Most fields below stay null until that first
 * pass, so any method that touches a view or ROOT_SD must not run before it.
 */
public class HomeActivity extends AppCompatActivity {
    /**
     * Static connectivity probe that reads only system state. It returns true only when the
     * context is non-null, the connectivity service exists, an active network exists and that
     * network reports itself connected. Any missing piece yields false rather than an exception.
     */
    public static boolean isConnected(Context context) {
        if (context != null) {
            ConnectivityManager
                    connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connMgr != null) {
                NetworkInfo networkInfo = connMgr
                        .getActiveNetworkInfo();
                return networkInfo != null && networkInfo.isConnected();
            }
        }
        return false;
    }
    /**
     * Log tag for most messages. Several methods use a local TAG_F instead, so their log lines can
     * be filtered apart from these.
     */
    String TAG = "HomeActivity";
     LinearLayout bar;
    RelativeLayout btn_IN;
     TextView text_place_name;
     TextView text_date;
     TextView text_time;
     TextView text_exit;
     /**
      * The folder StringExtraPlaceSucess examined last: the subfolder of PATH_QUADETIX_CARPARK
      * named by the iod_id intent extra.
      */
     private File file;

    /**
     * Base folder for per-record photos, read from CRUD_txt in call_onresume. deletePhoto and
     * StringExtraPlaceSucess build paths from it, so it must be set before either of them runs.
     */
    String PATH_QUADETIX_CARPARK;
    /**
     * Storage root on which every Quadetix_* path is built, set in call_onresume. Until then it is
     * null, and string concatenation would put the literal text "null" at the start of each path.
     */
    String ROOT_SD;
    /**
     * Device identifier from AndroidInfo, refreshed in after_check_update, update_database and
     * load_home_after_ping_T. It goes out with the load_home request, is written into the saved
     * home JSON by do_after_load_home, and is the first argument of delete_device on logout.
     */
    private String android_id;
    RelativeLayout btn_OUT;
    Button btn_clock_alerm;
    Button btn_count_active;
    Button btn_count_in;
    Button btn_count_more_than_24h;
    Button btn_count_out;
    Button btn_keep;
    Button btn_sos;
    Button btn_upload_temp;
    Button button_carpark_shift_cut;
    LinearLayout content_offline_mode;
    String count_active;
    String count_in;
    String count_more_than_24h;
    String count_out;
    private long fileSize;
    GridView gridView;
    ImageView img_refresh;
    ImageView img_refresh_offline;
    ImageView img_setting;
    LinearLayout layout_home;
    /**
     * Rows for the per-type table on tab 2. load_in_out_data_type rebuilds them on every call and
     * passes them to setTable.
     */
    ArrayList<ListType4CountModel> listType4Count;
    LinearLayout loading_btn_IN;
    ImageView logo;
    private TableLayout mTableLayout;
    String point_amount;
    String printer_brand;
    Button tab1;
    LinearLayout tab1_detail;
    Button tab2;
    LinearLayout tab2_detail;
    TextView text_warn_slot;
    /**
     * Number of kept records, checked against the limit of 20 in BTN_IN. insert_io_process and
     * offline_iod_id set it to the stored count plus the folder count. do_after_load_home does the
     * same and may then replace it. load_home_background sets 0, or the _2 count for process 2 to
     * 5, and load_home_after_ping_F always takes the _2 count. Whichever ran last decides whether
     * entry is blocked.
     */
    int count_keep = 0;
    /**
     * Result of the commit in deleteSession. init_ui hides loading_btn_IN only when that commit
     * reported success.
     */
    Boolean isRemoveSession = false;
    private final OkHttpClient nclient = new OkHttpClient();
    private int POOR_BANDWIDTH = 20;
    private int AVERAGE_BANDWIDTH = 550;
    private int GOOD_BANDWIDTH = 2000;
    boolean userDataMustDelete = false;
    /**
     * Passed by reference to SlotAdapterTest each time the grid is built. This class creates the
     * list but adds no entries to it.
     */
    List<Integer> itemDupicate = new ArrayList<>();
    /**
     * Backing list for the slot grid. getGridviewSlot clears and refills it, and the adapter gets
     * this same list object. The grid's click handler reads it by position, so sorting before
     * setAdapter keeps the clicked position and the stored entry matched.
     */
    List<SlotModel> slotModelArrayList = new ArrayList<>();

    /**
     * Only logs. No layout exists yet: the content view, the view fields and the listeners are
     * created later on the onResume path, so nothing here may touch a view field.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("PAME2233", "onCreate");

    }

    private long endTime;

    private long startTime;

    String place_name;
    String place_id;
    String date;
    String time;
    String process;
    String printer_mac;
    String model;

    ImageView img_print;
    String print;
    Timer timerNetSpeed;


    TextView text_point_amount;

    /**
     * Default shared preferences, created in deleteSession during onStart and again in
     * after_check_update. Screen state that must outlive a single call is kept here, such as
     * offline_mode, process, print and the chosen slot.
     */
    SharedPreferences prefs;
    /**
     * One editor shared by the whole class. A put stays pending until a commit on this same editor
     * writes it, so a commit in one method also saves values that another method put earlier.
     */
    SharedPreferences.Editor editor;
    private List<String> myList;
    /**
     * Application object, cast to BackgroundApp in call_onresume. It registers this activity as
     * the current one and, after a good ping, receives the calls to load_home_up_slot and
     * upload_quadetix_in_pre.
     */
    protected BackgroundApp mMyApp;

    /**
     * Prepares each pass of after_check_update: it loads the two storage paths, chooses the layout
     * and orientation, keeps the application object and starts the printer service. setContentView
     * runs again on every resume and replaces every view, so view lookups must come after this
     * method.
     */
    private void call_onresume() {

        CRUD_txt crud_txt = new CRUD_txt(this);

        ROOT_SD = crud_txt.getRoot_sd();

        PATH_QUADETIX_CARPARK = crud_txt.getPath_Quadetix_carpark();

        Resolution r = new Resolution();

        int layout = r.get_layout(this);

        r.getWidth();

        r.getHeight();

        // Resolution.get_layout chooses the layout. 1 gives the landscape layout and locks
        // landscape, and 0 gives the portrait layout and locks portrait. Any other value sets
        // neither, so the content view from an earlier pass stays in place.
        if (layout == 1) {

            setContentView(R.layout.activity_home_l);

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (layout == 0) {

            setContentView(R.layout.activity_home);

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // The cast requires the application class to be BackgroundApp. Any other application
        // object throws ClassCastException here.
        mMyApp = (BackgroundApp) this.getApplicationContext();

        try {

            // Starts the printer helper's service on the application context. An exception is only
            // logged, so a device without that service still reaches the home screen.
            PrinterHelper.getInstance().initPrinterService(getApplicationContext());



        }catch (Exception e){

            Log.d(TAG, ""+e);

        }

    }

    /**
     * Unregisters this activity from BackgroundApp only while it is still the registered one. A
     * newer activity that has already registered itself keeps its entry.
     */
    private void clearReferences() {
        if (mMyApp.getCurrentActivity() != null) {
            Activity currActivity = mMyApp.getCurrentActivity();
            if (this.equals(currActivity)) {
                mMyApp.setCurrentActivity(null);
            }
        }
    }

    /**
     * deleteSession runs before super.onStart, so stale per-transaction keys are gone before the
     * resume path runs. It also creates prefs and editor, giving them values before any later
     * lifecycle step reads them.
     */
    @Override
    protected void onStart() {

        Log.d("PAME2233", "onStart");

        deleteSession();

        super.onStart();
    }

    @Override
    protected void onPause() {

        super.onPause();
    }


    @Override
    protected void onDestroy() {


        // The timer is cancelled only when a reference exists, so onDestroy does not throw when no
        // timer was ever created.
        if (this.timerNetSpeed != null) {

            this.timerNetSpeed.cancel();
        }

        super.onDestroy();
    }


    /**
     * Empties the app cache directory, and removes the directory itself, through deleteDir.
     * after_check_update calls this on every resume, and any exception is printed and swallowed,
     * so a cache that cannot be removed never stops the screen from loading.
     */
    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Depth-first recursive delete. Children go first and the directory last, because File.delete
     * removes only empty folders. The first failed child stops the walk and returns false, leaving
     * later siblings and the parent in place. For a dir holding a.txt and sub/b.txt, a.txt and sub
     * (after its b.txt) go in listing order, then dir. A plain file is deleted directly. null, or
     * a path that is neither a file nor a directory, returns false.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++)
            {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success)
                {
                    return false;
                }
            }
            return dir.delete();
        } else if(dir!= null && dir.isFile())
        {
            return dir.delete();
        } else {
            return false;
        }
    }

    /**
     * Request code for the immediate update flow. onActivityResult matches on it to decide whether
     * to ask again.
     */
    private static final int RC_APP_UPDATE = 11;
    /**
     * Created anew on each checkForUpdates call made while UPDATE is "1" and a connection exists.
     * Otherwise it is left null.
     */
    private AppUpdateManager mAppUpdateManager;
    /**
     * All setup sits behind checkForUpdates. The screen is therefore rebuilt on every resume, and
     * while the Play query runs the rebuild waits for its answer.
     */
    @Override
    protected void onResume() {

        checkForUpdates();

        Log.d("PAME2233", "onResume");

        super.onResume();
    }

    /**
     * Request code passed with the permission request in checkPermission.
     */
    private static final int PERMISSIONS_REQ_CODE = 1;
    /**
     * Set by checkPermission. It is true only when every entry of PERMISSIONS was already granted
     * at the time of the check.
     */
    private boolean mHasPermission;

    /**
     * Permissions checked in checkPermission. after_check_update calls checkPermission only below
     * API 33.
     */
    private final String[] PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Canonical paths resolve "..", "." and symlinks before comparing. Appending the separator
     * stops a sibling such as Quadetix_in2 from passing as inside Quadetix_in. The base folder
     * itself returns false, because its path lacks the trailing separator.
     */
    private static boolean isInsideFolder(File base, File target) throws IOException {

        String basePath = base.getCanonicalPath();

        String targetPath = target.getCanonicalPath();

        return targetPath.startsWith(basePath + File.separator);
    }

    /**
     * Creates a single folder level with mkdir, so the parent path must already exist. An existing
     * folder is left as it is, and a failed mkdir is not reported.
     */
    private void create_folder(String path) {

        File Quadetix_temp_in_dir = new File(path);

        if (!Quadetix_temp_in_dir.exists()) {

            Quadetix_temp_in_dir.mkdir();

        }
    }

    /**
     * Uploads one record from Quadetix_in as a JSON string under a progress dialog that cannot be
     * cancelled. On success "1" the folder named by the returned iod_id is removed. On success "0"
     * the server text is shown as a toast.
     */
    private void upload_quadetix_in(JSONObject jsonObject, int loopK, int loop) {

        String TAG_F = "upload_quadetix_in";

        SweetAlertDialog pDialog = new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.PROGRESS_TYPE);

        pDialog.setTitleText("อัพโหลดข้อมูล...");

        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));

        pDialog.setCancelable(false);

        pDialog.show();

        RetrofitManager retrofitManager = new RetrofitManager(HomeActivity.this);

        Retrofit retrofit = retrofitManager.getRetrofit();

        ApiInterface api = retrofit.create(ApiInterface.class);

        Call<String> call = api.upload_quadetix_in("" + jsonObject);

        call.enqueue(new Callback<String>() {

            @Override

            public void onResponse(Call<String> call, Response<String> response) {

                // The dialog closes on any HTTP response before the body is examined, so every
                // branch below runs with the screen unblocked.
                pDialog.dismiss();

                if (response.isSuccessful()) {

                    if (response.body() != null) {

                        Log.d(TAG_F, "" + response.body());

                        try {

                            JSONObject jsonObject = new JSONObject(response.body());

                            // Concatenating with "" turns whatever type get returns into a String.
                            // A missing key throws JSONException, and the catch below also skips
                            // the reload.
                            String text = "" + jsonObject.get("text");

                            String iod_id = "" + jsonObject.get("iod_id");

                            // success is compared with the String "1", so only a quoted value
                            // matches. A bare JSON number arrives as an Integer and takes neither
                            // branch, but the reload below still runs.
                            if (jsonObject.get("success").equals("1")) {

                                try {

                                    String root_sd = ROOT_SD;

                                    String path_del = root_sd + "/Quadetix_in/" + iod_id;

                                    File iod_id_del = new File(path_del);

                                    // iod_id comes from the server response. An id such as "../x"
                                    // resolves outside Quadetix_in, so it is logged and nothing is
                                    // deleted.
                                    if (isInsideFolder(new File(root_sd + "/Quadetix_in"), iod_id_del)) {

                                        FileUtils.deleteDirectory(iod_id_del);

                                    } else {

                                        Log.d(TAG_F, "iod_id outside Quadetix_in: " + iod_id);

                                    }

                                } catch (Exception e) {

                                    Log.d(TAG_F, "" + e);

                                }

                            } else if (jsonObject.get("success").equals("0")) {

                                Toast.makeText(HomeActivity.this, text, Toast.LENGTH_SHORT).show();

                            }

                            // Reloads the home data after both success branches and after any
                            // other success value. Only a parse error above skips it.
                            load_home_after_ping_T();

                        } catch (Exception e) {

                        }

                    } else {

                        Log.d(TAG_F, "response.body() == null");

                    }

                } else {

                    Log.d(TAG_F, "else response.isSuccessful()");

                }

            }

            @Override

            public void onFailure(Call<String> call, Throwable t) {

                Log.d(TAG_F, "onFailure");

                pDialog.dismiss();

            }

        });

    }

    /**
     * Deletes every subfolder of Quadetix_in that lacks form_data.txt. Plain files at the top
     * level are left alone. A missing folder lists as null, so nothing happens.
     */
    private void clear_no_form_data() {

        String TAG_F = "clear_no_form_data";

        String directoryName = ROOT_SD + "/Quadetix_in";

        Log.d(TAG_F, directoryName);

        File directory = new File(directoryName);

        // get all the files from a directory

        File[] fList = directory.listFiles();

        if (fList != null) {

            for (File file : fList) {

                // Only directories are examined. A folder that holds form_data.txt is kept
                // whatever else it contains.
                if (!file.isFile() && file.isDirectory()) {

                    File file_form_data = new File(file.getPath() + "/form_data.txt");

                    Log.d(TAG_F, file.getPath() + "/form_data.txt");

                    if (file_form_data.exists() == false) {

                        try {

                            // FileUtils.deleteDirectory removes the folder and everything inside
                            // it. A failure is logged and the loop moves on to the next folder.
                            FileUtils.deleteDirectory(file);

                        } catch (Exception e) {

                            Log.d(TAG_F, "" + e);

                        }

                    }

                }

            }

        }

    }

    /**
     * Counts the direct subdirectories of Quadetix_temp_in, whatever they contain. A missing
     * folder lists as null and gives 0. show_hide_btn_upload_temp adds this to the temp-out count,
     * and the upload button uses it to decide which queue goes first.
     */
    private int get_length_Quadetix_temp() {

        int length_Quadetix_temp_in = 0;

        String directoryName = ROOT_SD + "/Quadetix_temp_in";

        File directory = new File(directoryName);

        // get all the files from a directory

        File[] fList = directory.listFiles();

        if (fList != null) {

            for (File file : fList) {

                if (!file.isFile() && file.isDirectory()) {

                    length_Quadetix_temp_in++;

                }

            }

        }

        return length_Quadetix_temp_in;

    }

    /**
     * Counts subfolders of Quadetix_keep_data that hold a keep_data.txt. A subfolder without that
     * file is not counted, and a missing parent folder gives 0.
     */
    private int get_length_Quadetix_keep_data() {

        // This local count_keep hides the field of the same name, so the method never changes the
        // field.
        int count_keep = 0;

        String directoryName = ROOT_SD + "/Quadetix_keep_data";

        File directory = new File(directoryName);

        // get all the files from a directory

        File[] fList = directory.listFiles();

        if (fList != null) {

            for (File file : fList) {

                if (!file.isFile() && file.isDirectory()) {

                    File file_keep_data = new File(file.getPath() + "/keep_data.txt");

                    if (file_keep_data.exists()) {

                        count_keep++;

                    }

                }

            }

        }

        return count_keep;

    }

    /**
     * Same folder count as get_length_Quadetix_keep_data, plus the count_keep stored in the home
     * data. For example, two qualifying folders and a stored "3" give 5. If the home data cannot
     * be read or parsed, or has no count_keep, the stored part counts as 0 and only the folder
     * count is returned.
     */
    public int get_length_Quadetix_keep_data_2() {

        int count_keep = 0;

        String directoryName = ROOT_SD + "/Quadetix_keep_data";

        File directory = new File(directoryName);

        // get all the files from a directory

        File[] fList = directory.listFiles();

        if (fList != null) {

            for (File file : fList) {

                if (!file.isFile() && file.isDirectory()) {

                    File file_keep_data = new File(file.getPath() + "/keep_data.txt");

                    if (file_keep_data.exists()) {

                        count_keep++;

                    }

                }

            }

        }

        JSONObject jsonObject = null;

        int count_keep_private = 0;

        try {

            CRUD_txt crud_txt = new CRUD_txt(this);

            String json = crud_txt.read_home();

            jsonObject = new JSONObject(json);

            count_keep_private = Integer.parseInt("" + jsonObject.get("count_keep"));

        } catch (Exception e) {

        }

        return count_keep + count_keep_private;

    }

    /**
     * Counts every direct subdirectory of Quadetix_temp_out. Unlike the keep count, it does not
     * look for any file inside. A missing folder gives 0.
     */
    private int get_length_Quadetix_temp_out() {

        int length_Quadetix_temp_out = 0;

        String directoryName = ROOT_SD + "/Quadetix_temp_out";

        File directory = new File(directoryName);

        // get all the files from a directory

        File[] fList = directory.listFiles();

        if (fList != null) {

            for (File file : fList) {

                if (!file.isFile() && file.isDirectory()) {

                    length_Quadetix_temp_out++;

                }

            }

        }

        return length_Quadetix_temp_out;

    }


    /**
     * Read from prefs by getSession and do_after_load_home. An empty value makes the exit button
     * return to DetailUserActivity. A non-empty value turns it into a logout through delete_device
     * and enables the clock-alarm features.
     */
    private String type_security;

    /**
     * Needs prefs to be set, which after_check_update does just before the call. click_ui calls
     * equals on type_security, so getSession must run before click_ui.
     */
    private void getSession() {

        type_security = prefs.getString("type_security", "");

        place_id = prefs.getString("place_id", "");

    }

    /**
     * inJustDecodeBounds makes decodeFile read only the image header, so no pixel memory is
     * allocated. outMimeType stays null when the file is not a decodable image.
     */
    public static String getImgMimeType(File imgFile) {

        BitmapFactory.Options options = new BitmapFactory.Options();

        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(imgFile.getPath(), options);

        return options.outMimeType;
    }

    /**
     * Retries the photo upload for the record named by the iod_id intent extra. connect_round caps
     * the passes: it starts at "0", each pass raises it, and at 2 the method does nothing. A
     * server that keeps answering success 0 therefore gets at most two uploads. deleteSession
     * removes connect_round in onStart, so the count starts again on each visit to this screen.
     */
    private void StringExtraPlaceSucess() {

        String connect_round = prefs.getString("connect_round", "0");

        // parseInt needs a numeric string, and only numbers are written under this key here,
        // starting from the default "0". For example, "0" becomes 1 for the first pass and "1"
        // becomes 2 for the retry.
        int connect_round_int = Integer.parseInt(connect_round);

        if (connect_round_int < 2) {

            // The old value is removed and committed before the new one is put. This commit also
            // writes any other edits still pending on the shared editor.
            editor.remove("connect_round").commit();

            connect_round_int ++;

            editor.putString("connect_round", ""+connect_round_int);

            editor.commit();

            String PlaceSucess = prefs.getString("PlaceSucess", "");

            // The flag is removed before the upload starts. It is set again before the retry on
            // success 0, so the retry uploads the photos again.
            if (PlaceSucess.equals("PlaceSucess")) {

                editor.remove("PlaceSucess").commit();

                SweetAlertDialog pDialog = new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.PROGRESS_TYPE);

                pDialog.setTitleText("กำลังอัพโหลดข้อมูล\nกรุณารอสักครู่\n");

                pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));

                pDialog.setCancelable(false);

                pDialog.show();

                RetrofitManager retrofitManager = new RetrofitManager(HomeActivity.this);

                Retrofit retrofit = retrofitManager.getRetrofit();

                ApiInterface api = retrofit.create(ApiInterface.class);

                myList = new ArrayList<String>();

                String root = ROOT_SD;

                // The folder is PATH_QUADETIX_CARPARK plus the iod_id extra. Without that extra
                // the folder name becomes the text "null", the folder does not exist and listFiles
                // returns null. The two isDirectory checks below then keep list from being read.
                file = new File(PATH_QUADETIX_CARPARK + "/" + getIntent().getStringExtra("iod_id"));

                final File[] list = file.listFiles();

                JSONObject jsonObject = new JSONObject();

                try {

                    if (file.isDirectory()) {

                        // length_photo counts every entry in the folder, images or not. Only JPEG
                        // entries get image and name keys below.
                        jsonObject.put("length_photo", list.length + "");

                    }

                    jsonObject.put("iod_id", "" + getIntent().getStringExtra("iod_id"));

                    jsonObject.put("card_type", "" + getIntent().getStringExtra("card_type"));

                    jsonObject.put("process", "" + getIntent().getStringExtra("process"));

                } catch (JSONException exception) {

                }

                if (file.isDirectory()) {

                    for (int i = 0; i < list.length; i++) {

                        // files that are not images have no mime type
                        if ("image/jpeg".equals(getImgMimeType(list[i]))) {

                            String encoded = "";

                            try {

                                // The path is rebuilt from the extra and the entry name rather
                                // than taken from list[i], but both point to the same file.
                                Bitmap bmp = BitmapFactory.decodeFile(PATH_QUADETIX_CARPARK + "/" + getIntent().getStringExtra("iod_id") + "/" + list[i].getName());

                                if (bmp != null) {

                                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

                                    // Only the photo named after the iod_id itself is enlarged,
                                    // and only when it is narrower than 720 px. scaleBitmap
                                    // doubles both sides, so a 360 px wide photo is uploaded at
                                    // 720 px.
                                    if (bmp.getWidth() < 720 && list[i].getName().equals(getIntent().getStringExtra("iod_id") + ".jpg")) {

                                        bmp = scaleBitmap(bmp);

                                    }

                                    // Re-encodes at quality 100, so the upload is a fresh JPEG of
                                    // the decoded pixels, not the original file bytes.
                                    bmp.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);

                                    byte[] image = byteArrayOutputStream.toByteArray();

                                    // NO_WRAP keeps the Base64 text on one line, so it fits into
                                    // the JSON as a single string value.
                                    encoded = Base64.encodeToString(image, Base64.NO_WRAP);

                                }

                            } catch (Exception e) {


                            }

                            // The key index is the entry's position in the whole folder listing,
                            // so numbers can skip. For a listing a.txt, b.jpg the image goes into
                            // image[1] and name[1]. A failed decode still writes the name, with an
                            // empty image string.
                            try {

                                jsonObject.put("image[" + i + "]", encoded);

                                jsonObject.put("name[" + i + "]", list[i].getName());

                            } catch (JSONException e) {

                            }

                        }

                    }

                }

                // The whole payload, photos included, goes out as one JSON string built by
                // concatenation.
                Call<String> call = api.water_mark("" + jsonObject);

                call.enqueue(new Callback<String>() {

                    @Override

                    public void onResponse(Call<String> call, Response<String> response) {

                        if (response.isSuccessful()) {

                            if (response.body() != null) {

                                pDialog.dismiss();

                                try {

                                    JSONObject jsonObject = new JSONObject(response.body());

                                    // Here success is compared with Integer 1 and 0, so the server
                                    // must send a bare number. A quoted value takes neither branch
                                    // and leaves the photos in place.
                                    if (jsonObject.get("success").equals(1)) {

                                        // A confirmed upload removes the whole photo base folder,
                                        // not only this record's subfolder.
                                        deletePhoto();

                                    } else if (jsonObject.get("success").equals(0)) {

                                        // Puts back the flag that was removed at the start, then
                                        // calls this method again. connect_round decides whether
                                        // that second pass uploads or ends without doing anything.
                                        editor.putString("PlaceSucess", "PlaceSucess").commit();

                                        StringExtraPlaceSucess();

                                    }

                                } catch (JSONException e) {
                                }

                            } else {

                                pDialog.dismiss();

                            }

                        } else {

                            pDialog.dismiss();

                        }

                    }

                    @Override

                    public void onFailure(Call<String> call, Throwable t) {

                        pDialog.dismiss();

                    }

                });

            } else {

                // With no pending flag, the photo folder is simply cleared. This branch still
                // counts as a pass in connect_round.
                editor.remove("PlaceSucess").commit();

                deletePhoto();

            }

        }
    }

    /**
     * Opens the exit screen chosen by the stored process and print values. process 2, 3 or 4 opens
     * SlotOutActivity and process 5 opens QRscanActivity. Otherwise print 1 opens QRscanActivity,
     * print 2 opens ShowOutType2, and any other print value opens SlotOutActivity. When read_home
     * returns "error" or "not_found", nothing opens.
     */
    private void btn_out_skip() {
        String config_home = "";
        String process_local ="";
        String print_local = "";
        CRUD_txt c = new CRUD_txt(HomeActivity.this);
        config_home = c.read_home();
        if(!config_home.equals("error") && !config_home.equals("not_found")) {
            try {
                JSONObject jsonObject_txt = new JSONObject(config_home);
                // If the JSON is malformed or lacks a key, the catch leaves process_local and
                // print_local as "", and routing falls through to SlotOutActivity.
                process_local = "" + jsonObject_txt.get("process");
                print_local = "" + jsonObject_txt.get("print");
                Log.d("GGGGG", process_local + " process");
                Log.d("GGGGG", print_local + " print");
            } catch (JSONException e) {
                Log.d("GGGGG", "" + e);
            }
            if (process_local.equals("2") || process_local.equals("3") || process_local.equals("4")){
                Intent intent = new Intent(HomeActivity.this, SlotOutActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            } else if (process_local.equals("5")){
                Intent intent = new Intent(HomeActivity.this, QRscanActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            } else {
                if(print_local.equals("1")) {
                    Intent intent = new Intent(HomeActivity.this, QRscanActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                } else if(print_local.equals("2")) {
                    Intent intent = new Intent(HomeActivity.this, ShowOutType2.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                } else if(print_local.equals("0")) {
                    Intent intent = new Intent(HomeActivity.this, SlotOutActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                } else if(print_local.equals("3")||print_local.equals("4")||print_local.equals("5")||print_local.equals("6")) {
                    Intent intent = new Intent(HomeActivity.this, SlotOutActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                } else {
                    Intent intent = new Intent(HomeActivity.this, SlotOutActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            }
        }
    }

    /**
     * Binds each button to its action. It must run after init_ui, which fills the view fields, and
     * after getSession, because the exit button's behaviour depends on type_security.
     */
    private void click_ui(){
        btn_keep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copies print, printer MAC and process from CRUD_txt into prefs and commits them
                // before KeepListActivity starts.
                CRUD_txt crud_txt = new CRUD_txt(HomeActivity.this);
                editor.putString("print", crud_txt.read_print());
                editor.putString("printer_mac", crud_txt.read_printer_mac());
                editor.putString("process", crud_txt.read_process());
                editor.commit();
                Intent intent = new Intent(HomeActivity.this, KeepListActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        img_print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HomeActivity.this, PrinterBTActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        img_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Refresh goes through load_home, which pings first and then picks the online or
                // offline load.
                load_home();
            }
        });

        tab1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tab 1 turns grey and tab 2 black to mark the active tab before the counts are
                // fetched. load_in_out_data_now keeps the panel hidden until the data arrives.
                tab1.setBackgroundColor(ContextCompat.getColor(HomeActivity.this, R.color.grey_60));
                tab2.setBackgroundColor(ContextCompat.getColor(HomeActivity.this, R.color.colorBlack));
                tab1_detail.setVisibility(View.VISIBLE);
                tab2_detail.setVisibility(View.GONE);
                load_in_out_data_now();
            }
        });

        tab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tab1.setBackgroundColor(ContextCompat.getColor(HomeActivity.this, R.color.colorBlack));
                tab2.setBackgroundColor(ContextCompat.getColor(HomeActivity.this, R.color.grey_60));
                tab1_detail.setVisibility(View.GONE);
                tab2_detail.setVisibility(View.VISIBLE);
                // Stretching is set before load_in_out_data_type fills the table, so the four
                // columns share the width.
                mTableLayout.setStretchAllColumns(true);
                load_in_out_data_type();
            }
        });

        btn_count_in.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HomeActivity.this, ListInOutActivity.class);
                // The list screen gets its filter from the prefs keys place_id and type rather
                // than from intent extras. The four count buttons write "in", "out", "active" and
                // "24h", and each commits before startActivity.
                editor.putString("place_id", place_id);
                editor.putString("type","in");
                editor.commit();
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        btn_count_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HomeActivity.this, ListInOutActivity.class);
                editor.putString("place_id", place_id);
                editor.putString("type","out");
                editor.commit();
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        btn_count_active.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HomeActivity.this, ListInOutActivity.class);
                editor.putString("place_id", place_id);
                editor.putString("type","active");
                editor.commit();
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        btn_count_more_than_24h.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HomeActivity.this, ListInOutActivity.class);
                editor.putString("place_id", place_id);
                editor.putString("type","24h");
                editor.commit();
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        // <<<<< BTN OUT >>>>>
        btn_OUT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The exit button goes straight to btn_out_skip, which routes on the stored
                // settings with no network check.
                btn_out_skip();
            }
        });


        // <<<<< BTN IN >>>>>
        btn_IN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The grey background shows the press. BTN_IN then checks the kept-record limit
                // before any network call.
                btn_IN.setBackgroundColor(ContextCompat.getColor(HomeActivity.this, R.color.grey_10));
                BTN_IN();
            }
        });

        // A non-empty type_security turns the exit label into a logout that needs a confirmation
        // and then a place code. An empty one returns to DetailUserActivity and closes this
        // screen.
        if (!type_security.equals("")) {
            text_exit.setText("ออกจากระบบ");
            text_exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.NORMAL_TYPE)
                            .setTitleText("แจ้งเตือน")
                            .setContentText("คุณต้องการออกจากระบบ ?")
                            .setCancelText("ยกเลิก")
                            .setConfirmText("ดำเนินต่อ")
                            .showCancelButton(true)
                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismiss();
                                }
                            })
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    final EditText editText = new EditText(HomeActivity.this);
                                    final SweetAlertDialog s = new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.NORMAL_TYPE);
                                    s.setTitleText("ระบุรหัสสถานที่")
                                            .setConfirmText("ตกลง")
                                            .setCancelText("ยกเลิก")
                                            .setCustomView(editText)
                                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetAlertDialog sDialog) {
                                                    // An empty place code shows an error and leaves the
                                                    // input dialog open, so the user can type it again.
                                                    if (editText.getText().toString().equals("")) {
                                                        new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.ERROR_TYPE)
                                                                .setTitleText("ข้อผิดพลาด")
                                                                .setContentText("โปรดระบุข้อมูล")
                                                                .show();
                                                    } else {
                                                        String place_code = editText.getText().toString();
                                                        // android_id is passed as the first argument of
                                                        // delete_device together with the typed place code.
                                                        // The input dialog closes right after the request is
                                                        // queued.
                                                        delete_device(android_id, place_code);
                                                        s.dismiss();
                                                    }
                                                }
                                            })
                                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                    s.dismiss();
                                                }
                                            })
                                            .show();
                                    // The first confirmation closes only after the input dialog is
                                    // already showing.
                                    sDialog.dismiss();
                                }
                            });
                    // Touching outside does not close the first confirmation, so only its two
                    // buttons end it.
                    sweetAlertDialog.setCanceledOnTouchOutside(false);
                    sweetAlertDialog.show();
                }
            });
        } else {
            text_exit.setText("ออก");
            text_exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(HomeActivity.this, DetailUserActivity.class);
                    // CLEAR_TOP together with finish removes this screen from the back stack.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    finish();
                }
            });
        }

        img_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HomeActivity.this, Home_Setting.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
    }

    /**
     * Exit flow with a connection check. A stored offline_mode of "1" skips the ping and routes at
     * once. Otherwise a good ping leads to upload_temp_out_offline, and a failed one stores
     * offline_mode "1" and routes through btn_out_skip.
     */
    private void old_btnOUT() {
        SweetAlertDialog pDialog = new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("ตรวจสอบอินเตอร์เน็ต...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();
        if(prefs.getString("offline_mode","").equals("1")) {
            pDialog.dismiss();
            btn_out_skip();
        } else {
            Ping ping = new Ping(HomeActivity.this);
            Call<String> call_ping = ping.getApi().btn_in();
            call_ping.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    pDialog.dismiss();
                    // Any HTTP response counts as reachable here, error statuses included, because
                    // only onFailure marks the app offline.
                    upload_temp_out_offline();
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    pDialog.dismiss();
                    editor.putString("offline_mode", "1");
                    editor.commit();
                    btn_out_skip();
                }
            });
        }
    }


    /**
     * Before the exit screen opens, offers to upload pending exit records from Quadetix_temp_out.
     * When the folder has entries the user chooses: skip routes with the same rules as
     * btn_out_skip, and upload sends up to three entries through insert_temp_out. With no entries,
     * or no folder, routing happens at once.
     */
    private void upload_temp_out_offline() {
        CRUD_txt crud_txt = new CRUD_txt(this);
        String read_json = crud_txt.read_home();
        if (!read_json.equals("error") && !read_json.equals("not_found")) {
            String process = null;
            String print = null;
            try {
                JSONObject jsonObject_txt = new JSONObject(read_json);
                process = jsonObject_txt.get("process") + "";
                print = jsonObject_txt.get("print") + "";
                Log.d("GGGGG", process + " process");
                Log.d("GGGGG", print + " print");
            } catch (JSONException e) {
                Log.d("GGGGG", e + "");
            }

            // Final copies, so the dialog listeners, which run later, can read them.
            final String finalProcess = process;
            final String finalPrint = print;

            final String directoryName = ROOT_SD + "/Quadetix_temp_out";
            Log.d(TAG, directoryName);
            final File directory = new File(directoryName);
            if (directory.isDirectory()) {

                final List<File> files = new ArrayList<>();
                final File[] fList = directory.listFiles();
                for (int i = 0; i < fList.length; i++) {
                    Log.d("KISS",fList[i].getPath());
                }
                final List<File> folderList = new ArrayList<>();
                final List<String> dir = new ArrayList<>();
                if (fList != null) {
                    Log.d(TAG, "fList " + fList.length);


                    // The user is asked only when the folder has entries. The dialog cannot be
                    // closed by touching outside it.
                    if (fList.length > 0) {
                        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.NORMAL_TYPE)
                                .setTitleText("แจ้งให้ทราบ")
                                .setContentText("ระบบต้องการอัพโหลดข้อมูล\nกรุณากด 'อัพโหลด'\nหรือ 'ข้าม' หากท่านไม่พร้อม")
                                .setCancelText("ข้าม")
                                .setConfirmText("อัพโหลด")
                                .showCancelButton(true)
                                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        sDialog.dismiss();
                                        if (finalProcess.equals("2") || finalProcess.equals("3") || finalProcess.equals("4")) {

                                            Intent intent = new Intent(HomeActivity.this, SlotOutActivity.class);
                                            startActivity(intent);
                                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                        } else if (finalProcess.equals("5")) {

                                            Intent intent = new Intent(HomeActivity.this, QRscanActivity.class);
                                            startActivity(intent);
                                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                        } else if (finalPrint.equals("1")) {

                                            Intent intent = new Intent(HomeActivity.this, QRscanActivity.class);
                                            startActivity(intent);
                                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                        } else if (finalPrint.equals("2")) {

                                            Intent intent = new Intent(HomeActivity.this, ShowOutType2.class);
                                            startActivity(intent);
                                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                        } else if (finalPrint.equals("0")) {

                                            Intent intent = new Intent(HomeActivity.this, SlotOutActivity.class);
                                            startActivity(intent);
                                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                        } else if (finalPrint.equals("3") || finalPrint.equals("4") || finalPrint.equals("5") || finalPrint.equals("6")) {
                                            Intent intent = new Intent(HomeActivity.this, SlotOutActivity.class);
                                            startActivity(intent);
                                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                        } else {
                                            Intent intent = new Intent(HomeActivity.this, SlotOutActivity.class);
                                            startActivity(intent);
                                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                        }
                                    }
                                })
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        sDialog.dismiss();


                                        // folderList and dir collect the folders and their bare
                                        // names. The upload loop below indexes fList directly, so
                                        // the upload order is the listing order.
                                        for (File file : fList) {
                                            if (file.isFile()) {


                                                files.add(file);
                                            } else if (file.isDirectory()) {

                                                // Removes the parent path and its slash, leaving the
                                                // folder name: "/sd/Quadetix_temp_out/abc" gives
                                                // "abc".
                                                String str = file.getAbsolutePath();
                                                int ind = str.indexOf(directory.getAbsolutePath() + "/");
                                                String strNew = (str.substring(0, ind) + str.substring(ind + (directory.getAbsolutePath() + "/").length(), str.length()));
                                                dir.add(strNew);
                                                folderList.add(file);
                                                Log.d(TAG, file.getAbsolutePath() + "");
                                                File[] files1 = file.listFiles();
                                                int length = files1.length;
                                            }
                                        }

                                        // at most three folders are uploaded per run
                                        int loop;
                                        // The limit counts every entry of fList, plain files
                                        // included, and each chosen entry is read as a folder.
                                        if (fList.length <= 3) {
                                            loop = fList.length;
                                        } else {
                                            loop = 3;
                                        }
                                        Log.d("KISS", "loop " + loop);
                                        for (int i=0;i <loop;i++) {
                                            // form_data.txt is read line by line and joined
                                            // without newlines. A missing file leaves the text
                                            // empty, and the JSON parse below then fails.
                                            File file = new File(fList[i].getPath() + "/" + "form_data.txt");
                                            File file_image = new File(fList[i].getPath() + "/" + "out.jpg");
                                            StringBuilder text = new StringBuilder();
                                            try (BufferedReader br = new BufferedReader(new FileReader(file))) {
                                                String line;

                                                while ((line = br.readLine()) != null) {
                                                    text.append(line);
                                                }
                                            }
                                            catch (IOException e) {
                                            }

                                            String image_encoded = "";
                                            String image_name = "";
                                            // out.jpg is optional. When it is absent or cannot be
                                            // decoded, the record goes out with empty
                                            // image_encoded and image_name.
                                            if (file_image.exists()) {
                                                try {
                                                    Bitmap bitmap = BitmapFactory.decodeFile(file_image.getPath());
                                                    if (bitmap != null) {
                                                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                                                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);

                                                        byte[] imageBytes = out.toByteArray();
                                                        image_encoded = Base64.encodeToString(imageBytes, Base64.NO_WRAP);
                                                        image_name =("out.jpg");
                                                    }
                                                } catch (Exception e) {
                                                    image_encoded = "";
                                                    image_name = "";
                                                }
                                            } else {
                                                image_encoded = "";
                                                image_name = "";
                                            }

                                            Log.d("KISS","form_data.txt " + text.toString());

                                            JSONObject jsonObjectSent = new JSONObject();
                                            try {
                                                JSONObject jsonObject = new JSONObject(text.toString());
                                                String iod_id = jsonObject.get("iod_id") + "";
                                                String out_datetime = jsonObject.get("out_datetime") + "";

                                                String offline_mode = jsonObject.get("offline_mode") + "";

                                                String slot_number = jsonObject.get("slot_number") + "";
                                                Log.d("KISS","slot_number " + slot_number + "");
                                                String offline_iod_id = "";
                                                // offline_iod_id is read only for records created
                                                // offline (offline_mode "1"). Other records send it
                                                // as an empty string.
                                                if (offline_mode.equals("1")) {
                                                    offline_iod_id = "" + jsonObject.get("offline_iod_id");
                                                }

                                                String h_m_show = "";
                                                String free = "";
                                                String hour = "";
                                                String hour_text = "";
                                                String cal_money = "";
                                                String pay = "";
                                                String discount = "";
                                                String carpark_type = "";
                                                String carpark_profile_name = "";
                                                String carpark_standard_cal_type = "";
                                                String carpark_standard_free = "";
                                                String carpark_standard_card_lost = "";
                                                String carpark_standrad_coupon = "";
                                                String out_remark = "";

                                                String search = "cal_money";
                                                // Whether the fee fields are read depends on a
                                                // case-insensitive search for the text cal_money
                                                // anywhere in the raw file, not on a parsed key.
                                                // When it is found, all nine fields must exist, or
                                                // the exception skips this record.
                                                if (text.toString().toLowerCase().indexOf(search.toLowerCase()) != -1) {
                                                    h_m_show = "" + jsonObject.get("h_m_show");
                                                    free = "" + jsonObject.get("free");
                                                    hour = "" + jsonObject.get("hour");
                                                    hour_text = "" + jsonObject.get("hour_text");
                                                    cal_money = "" + jsonObject.get("cal_money");
                                                    pay = "" + jsonObject.get("pay");
                                                    discount = "" + jsonObject.get("discount");
                                                    carpark_type = "" + jsonObject.get("carpark_type");
                                                    carpark_profile_name = "" + jsonObject.get("carpark_profile_name");

                                                    // The four standard fields share one try, so the
                                                    // first missing one stops the rest. For example, if
                                                    // only carpark_standard_card_lost is absent,
                                                    // cal_type and free are kept while card_lost and
                                                    // coupon stay empty.
                                                    try {
                                                        carpark_standard_cal_type = "" + jsonObject.get("carpark_standard_cal_type");
                                                        carpark_standard_free = "" + jsonObject.get("carpark_standard_free");
                                                        carpark_standard_card_lost = "" + jsonObject.get("carpark_standard_card_lost");
                                                        carpark_standrad_coupon = "" + jsonObject.get("carpark_standrad_coupon");
                                                    } catch (Exception e) {

                                                    }
                                                }

                                                // out_remark is optional, and an absent key leaves
                                                // it empty.
                                                try {
                                                    out_remark = jsonObject.get("out_remark") + "";
                                                } catch (Exception e) {

                                                }


                                                // place_id comes from the current session, not from
                                                // the stored record.
                                                jsonObjectSent.put("place_id", place_id);
                                                jsonObjectSent.put("iod_id", iod_id);

                                                jsonObjectSent.put("out_datetime", out_datetime);

                                                jsonObjectSent.put("h_m_show", h_m_show);
                                                jsonObjectSent.put("free", free);
                                                jsonObjectSent.put("hour", hour);
                                                jsonObjectSent.put("hour_text", hour_text);
                                                jsonObjectSent.put("cal_money", cal_money);
                                                jsonObjectSent.put("pay", pay);
                                                jsonObjectSent.put("discount", discount);
                                                jsonObjectSent.put("offline_mode", offline_mode);
                                                jsonObjectSent.put("offline_iod_id", offline_iod_id);

                                                jsonObjectSent.put("carpark_type", carpark_type);

                                                jsonObjectSent.put("carpark_profile_name", carpark_profile_name);
                                                jsonObjectSent.put("carpark_standard_cal_type", carpark_standard_cal_type);
                                                jsonObjectSent.put("carpark_standard_free", carpark_standard_free);
                                                jsonObjectSent.put("carpark_standard_card_lost", carpark_standard_card_lost);
                                                jsonObjectSent.put("carpark_standrad_coupon", carpark_standrad_coupon);

                                                jsonObjectSent.put("image_encoded", image_encoded);
                                                jsonObjectSent.put("image_name", image_name);

                                                jsonObjectSent.put("slot_number", slot_number);
                                                jsonObjectSent.put("out_remark", out_remark);

                                                Log.d("KISS","KKKKKKK " + fList[i].getName() + "");
                                                Log.d("KISS","KKKKKKK " + jsonObjectSent + "");
                                                // Each record gets its own request and progress
                                                // dialog, and the requests run at the same time.
                                                // insert_temp_out deletes a record's folder only for
                                                // the replies it accepts.
                                                insert_temp_out(jsonObjectSent,fList[i].getName());
                                            } catch (Exception e) {
                                                // A record that cannot be parsed is reported, its
                                                // folder is deleted and the home reload runs, so a
                                                // malformed record is dropped rather than tried
                                                // again.
                                                new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.ERROR_TYPE)
                                                        .setTitleText("ข้อผิดพลาด upload_temp_out_offline")
                                                        .setContentText(e + "")
                                                        .show();
                                                Log.d(TAG, e + "");


                                                File file_dir_delete = new File(ROOT_SD + "/" + "Quadetix_temp_out" + "/" + fList[i].getName());
                                                try {
                                                    FileUtils.deleteDirectory(file_dir_delete);
                                                    load_home( );
                                                } catch (Exception e2) {
                                                    Log.d(TAG,e2 + "");
                                                }
                                            }
                                        }

                                    }
                                });
                        sweetAlertDialog.setCanceledOnTouchOutside(false);
                        sweetAlertDialog.show();
                    } else {
                        // Same routing as the other two blocks: any print value other than 1 or 2
                        // opens SlotOutActivity when process matched nothing.
                        if (finalProcess.equals("2") || finalProcess.equals("3") || finalProcess.equals("4")) {

                            Intent intent = new Intent(HomeActivity.this, SlotOutActivity.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        } else if (finalProcess.equals("5")) {

                            Intent intent = new Intent(HomeActivity.this, QRscanActivity.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        } else if (finalPrint.equals("1")) {

                            Intent intent = new Intent(HomeActivity.this, QRscanActivity.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        } else if (finalPrint.equals("2")) {

                            Intent intent = new Intent(HomeActivity.this, ShowOutType2.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        } else if (finalPrint.equals("0")) {

                            Intent intent = new Intent(HomeActivity.this, SlotOutActivity.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        } else {
                            Intent intent = new Intent(HomeActivity.this, SlotOutActivity.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        }
                    }
                }
            } else {
                // No Quadetix_temp_out directory at all, so routing happens at once with the same
                // rules.
                if (process.equals("2") || process.equals("3") || process.equals("4")) {

                    Intent intent = new Intent(HomeActivity.this, SlotOutActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                } else if (process.equals("5")) {

                    Intent intent = new Intent(HomeActivity.this, QRscanActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                } else if (print.equals("1")) {

                    Intent intent = new Intent(HomeActivity.this, QRscanActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                } else if (print.equals("2")) {

                    Intent intent = new Intent(HomeActivity.this, ShowOutType2.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                } else if (print.equals("0")) {

                    Intent intent = new Intent(HomeActivity.this, SlotOutActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                } else if (print.equals("3") || print.equals("4") || print.equals("5") || print.equals("6")) {
                    Intent intent = new Intent(HomeActivity.this, SlotOutActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                } else {
                    Intent intent = new Intent(HomeActivity.this, SlotOutActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            }
        }
    }


    // Uploads up to three pending offline check-out records stored under Quadetix_temp_out.
    private void upload_temp_out_offline_2() {
        String TAG_F = "temp_out_offline_2";
        String target = ROOT_SD + "/Quadetix_temp_out";
        Log.d(TAG_F, target);
        File src2 = new File(target);
        // With no Quadetix_temp_out directory, or an empty one, there is nothing to send and the
        // home screen loads directly.
        if (src2.isDirectory()) {
            List<File> files = new ArrayList<>();
            File fList[] = src2.listFiles();
            // An existing but empty folder also reloads home at once. Otherwise up to three
            // entries are sent.
            if (fList.length == 0) {
                load_home_after_ping_T();
            } else {
                for (int i = 0; i < fList.length; i++) {
                    Log.d(TAG_F, fList[i].getPath());
                }

                List<File> folderList = new ArrayList<>();
                List<String> dir = new ArrayList<>();
                if (fList != null) {
                    Log.d(TAG_F, "fList " + fList.length);
                    for (File file : fList) {
                        if (file.isFile()) {
                            files.add(file);
                        } else if (file.isDirectory()) {
                            // Strips the parent path plus "/" to leave the bare folder name. For
                            // example, "/r/Quadetix_temp_out/abc" with replace
                            // "/r/Quadetix_temp_out/" gives strIdx 0 and output "abc".
                            String str = file.getAbsolutePath();
                            String replace = src2.getAbsolutePath() + "/";
                            int strIdx = str.indexOf(replace);
                            String output = str.substring(0, strIdx) +
                                    str.substring(strIdx + replace.length(), str.length());
                            dir.add(output);
                            folderList.add(file);
                            Log.d(TAG_F, "" + file.getAbsolutePath());
                            File[] fileInFolderList = file.listFiles();
                            int length = fileInFolderList.length;
                        }
                    }

                    int loop;
                    // The count covers every entry of fList, so plain files reduce how many
                    // folders are sent in one run.
                    if (fList.length <= 3) {
                        loop = fList.length;
                    } else {
                        loop = 3;
                    }
                    Log.d(TAG_F, "loop " + loop);
                    for (int k = 0; k < loop; k++) {
                        // Each chosen entry is read as a folder holding form_data.txt and an
                        // optional out.jpg.
                        File f = new File(fList[k].getPath() + "/form_data.txt");
                        File f_image = new File(fList[k].getPath() + "/out.jpg");
                        StringBuilder text = new StringBuilder();
                        try (BufferedReader br = new BufferedReader(new FileReader(f))) {
                            String line;
                            while ((line = br.readLine()) != null) {
                                text.append(line);
                            }
                        } catch (IOException e) {

                        }
                        String iod_id = "";
                        String out_datetime = "";
                        String offline_mode = "";
                        String offline_iod_id = "";
                        String h_m_show = "";
                        String free = "";
                        String hour = "";
                        String hour_text = "";
                        String cal_money = "";
                        String pay = "";
                        String discount = "";
                        String slot_number = "";
                        String carpark_type = "";
                        String carpark_profile_name = "";
                        String carpark_standard_cal_type = "";
                        String carpark_standard_free = "";
                        String carpark_standard_card_lost = "";
                        String carpark_standrad_coupon = "";
                        String out_remark = "";
                        new CRUD_txt(this);
                        String image_encoded = "";
                        String image_name = "";
                        if (f_image.exists()) {
                            try {
                                Bitmap bmp = BitmapFactory.decodeFile(f_image.getPath());
                                if (bmp != null) {
                                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                    bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                                    byte[] imageBytes = baos.toByteArray();
                                    image_encoded = Base64.encodeToString(imageBytes, Base64.NO_WRAP);
                                    image_name = "out.jpg";

                                }
                            } catch (Exception e) {
                                image_encoded = "";
                                image_name = "";
                            }


                        } else {
                            image_encoded = "";
                            image_name = "";
                        }

                        Log.d(TAG_F, "form_data.txt " + text.toString());
                        JSONObject jsonObject_ = new JSONObject();
                        try {
                            JSONObject jsonObject = new JSONObject(text.toString());
                            iod_id = jsonObject.get("iod_id") + "";
                            out_datetime = jsonObject.get("out_datetime") + "";
                            offline_mode = jsonObject.get("offline_mode") + "";
                            slot_number = jsonObject.get("slot_number") + "";
                            if (offline_mode.equals("1")) {
                                offline_iod_id = "" + jsonObject.get("offline_iod_id");
                            }
                            // The same cal_money text search as in upload_temp_out_offline decides
                            // whether the nine fee fields are required.
                            if (text.toString().toLowerCase().indexOf("cal_money".toLowerCase()) != -1) {
                                h_m_show = jsonObject.get("h_m_show") + "";
                                free = jsonObject.get("free") + "";
                                hour = jsonObject.get("hour") + "";
                                hour_text = jsonObject.get("hour_text") + "";
                                cal_money = jsonObject.get("cal_money") + "";
                                pay = jsonObject.get("pay") + "";
                                discount = jsonObject.get("discount") + "";
                                carpark_type = jsonObject.get("carpark_type") + "";
                                carpark_profile_name = jsonObject.get("carpark_profile_name") + "";
                                try {
                                    carpark_standard_cal_type = jsonObject.get("carpark_standard_cal_type") + "";
                                    carpark_standard_free = jsonObject.get("carpark_standard_free") + "";
                                    carpark_standard_card_lost = jsonObject.get("carpark_standard_card_lost") + "";
                                    carpark_standrad_coupon = jsonObject.get("carpark_standrad_coupon") + "";

                                } catch (Exception e) {
                                }

                            }

                            try {
                                out_remark = jsonObject.get("out_remark") + "";
                            } catch (Exception e) {

                            }

                            jsonObject_.put("place_id", place_id);
                            jsonObject_.put("iod_id", iod_id);
                            jsonObject_.put("out_datetime", out_datetime);
                            jsonObject_.put("h_m_show", h_m_show);
                            jsonObject_.put("free", free);
                            jsonObject_.put("hour", hour);
                            jsonObject_.put("hour_text", hour_text);
                            jsonObject_.put("cal_money", cal_money);
                            jsonObject_.put("pay", pay);
                            jsonObject_.put("discount", discount);
                            jsonObject_.put("offline_mode", offline_mode);

                            jsonObject_.put("offline_iod_id", offline_iod_id);
                            jsonObject_.put("carpark_type", carpark_type);
                            jsonObject_.put("carpark_profile_name", carpark_profile_name);
                            jsonObject_.put("carpark_standard_cal_type", carpark_standard_cal_type);
                            jsonObject_.put("carpark_standard_free", carpark_standard_free);
                            jsonObject_.put("carpark_standard_card_lost", carpark_standard_card_lost);
                            jsonObject_.put("carpark_standrad_coupon", carpark_standrad_coupon);


                            jsonObject_.put("image_encoded", image_encoded);
                            jsonObject_.put("image_name", image_name);
                            jsonObject_.put("out_remark", out_remark);
                            jsonObject_.put("slot_number", slot_number);
                            Log.d(TAG_F, "KKKKKKK " + fList[k].getName());
                            Log.d(TAG_F, "KKKKKKK " + jsonObject_);
                            // Sends the record. insert_temp_out removes the folder on an accepted
                            // reply and then starts the next reload.
                            insert_temp_out(jsonObject_, fList[k].getName());
                        } catch (Exception e) {
                            // Unlike upload_temp_out_offline, a record that fails to parse is only
                            // logged, and its folder stays for the next run.
                            Log.d(TAG_F, "" + e);
                        }

                    }
                }
            }
        } else {
            load_home_after_ping_T();
        }
    }


    /**
     * Posts one check-out record as a JSON string under a blocking progress dialog. folder_name is
     * the record's folder inside Quadetix_temp_out, and that folder is deleted only for the server
     * replies handled below.
     */
    private void insert_temp_out(final JSONObject jsonObject_, final String folder_name) {
        Log.d("insert_temp_out", "" + jsonObject_);
        final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("อัพโหลดรายการออก");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();
        RetrofitManager retrofitManager = new RetrofitManager(this);
        Retrofit retrofit = retrofitManager.getRetrofit();
        AndroidInfo a = new AndroidInfo(this);
        a.getAndroidId();
        ApiInterface api = retrofit.create(ApiInterface.class);
        Call<String> call = api.insert_temp_out(jsonObject_ + "");
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                pDialog.dismiss();
                // The upload button is enabled again on every HTTP response, before the body is
                // checked.
                btn_upload_temp.setEnabled(true);
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(response.body());
                            Log.d("insert_temp_out", "" + jsonObject);
                            String success = "";
                            String case_not_found = "";
                            // Both keys are read before either is checked, so a reply without
                            // case_not_found reaches the JSON error dialog even when success is
                            // "1", and the folder stays.
                            success = jsonObject.get("success") + "";
                            case_not_found = jsonObject.get("case_not_found") + "";
                            if (success.equals("1")) {
                                // Success "1" deletes this record's folder so it is not sent
                                // again. If that leaves Quadetix_temp_out empty, the directory
                                // itself is removed, so the next upload_temp_out_offline_2 call
                                // finds no directory and goes straight to load_home_after_ping_T.
                                File dir_delete = new File(ROOT_SD + "/Quadetix_temp_out/" + folder_name);
                                try {
                                    FileUtils.deleteDirectory(dir_delete);
                                    String target = ROOT_SD + "/Quadetix_temp_out";
                                    Log.d(TAG, target);
                                    File src2 = new File(target);
                                    if (src2.isDirectory()) {
                                        List<File> files = new ArrayList<>();
                                        File fList[] = src2.listFiles();
                                        if (fList.length == 0) {
                                            FileUtils.deleteDirectory(src2);
                                        }
                                    }
                                    // An accepted reply reloads home directly through
                                    // load_home_after_ping_T, with no ping first. With several
                                    // records in flight, each accepted reply runs its own reload.
                                    load_home_after_ping_T();
                                } catch (Exception e) {
                                    Log.d(TAG, "" + e);
                                }
                            } else if (success.equals("0")) {
                                // case_not_found "0" also ends the record: its folder is deleted,
                                // and the reload goes through load_home, which pings first.
                                if (case_not_found.equals("0")) {
                                    File dir_delete = new File(ROOT_SD + "/Quadetix_temp_out/" + folder_name);
                                    try {
                                        FileUtils.deleteDirectory(dir_delete);
                                        String target = ROOT_SD + "/Quadetix_temp_out";
                                        Log.d(TAG, target);
                                        File src2 = new File(target);
                                        if (src2.isDirectory()) {
                                            List<File> files = new ArrayList<>();
                                            File fList[] = src2.listFiles();
                                            if (fList.length == 0) {
                                                FileUtils.deleteDirectory(src2);
                                            }
                                        }
                                        load_home();
                                    } catch (Exception e) {
                                        Log.d(TAG, "" + e);
                                    }
                                } else if (case_not_found.equals("1")) {
                                    // case_not_found "1" and "2" only show a message, and the
                                    // folder stays for a later upload.
                                    Toast.makeText(HomeActivity.this, "มีข้อมูล temp in ใน Database", Toast.LENGTH_SHORT).show();
                                } else if (case_not_found.equals("2")) {
                                    String text = "" + jsonObject.get("text");
                                    Toast.makeText(HomeActivity.this, text, Toast.LENGTH_SHORT).show();
                                }
                            }


                        } catch (JSONException e) {
                            // This error dialog hides the outer progress dialog's name, so its
                            // confirm handler closes the error dialog itself.
                            SweetAlertDialog pDialog = new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog
                                    .setTitleText("ข้อผิดพลาด")
                                    .setContentText("" + e)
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
                        SweetAlertDialog pDialog = new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.ERROR_TYPE);
                        pDialog
                                .setTitleText("ข้อผิดพลาด")
                                .setContentText("Returned empty response")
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

                    SweetAlertDialog pDialog = new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.ERROR_TYPE);
                    pDialog
                            .setTitleText("ข้อผิดพลาด")
                            .setContentText("response not successful")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    pDialog.dismiss();
                                }
                            })
                            .setCancelable(false);
                    pDialog.show();

                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // On a network failure the folder is kept, so the record is sent again on a later
                // upload.
                new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .show();

                pDialog.dismiss();

            }
        });
    }


    /**
     * Looks up every view in the layout that call_onresume set. It must run after that call,
     * because setContentView on each resume replaces the views. It also binds the upload and SOS
     * buttons; click_ui binds the rest.
     */
    private void init_ui() {

        btn_keep = findViewById(R.id.btn_keep);

        text_point_amount = findViewById(R.id.text_point_amount);
        text_date = findViewById(R.id.text_date);
        text_time = findViewById(R.id.text_time);
        text_place_name = findViewById(R.id.text_place_name);
        img_print = findViewById(R.id.img_print);
        img_refresh = findViewById(R.id.img_refresh);

        tab1_detail = findViewById(R.id.tab1_detail);
        tab2_detail = findViewById(R.id.tab2_detail);

        text_exit = findViewById(R.id.text_exit);
        tab1 = findViewById(R.id.tab1);
        tab2 = findViewById(R.id.tab2);

        mTableLayout = findViewById(R.id.tableInvoices);

        btn_count_in = findViewById(R.id.btn_count_in);
        btn_count_out = findViewById(R.id.btn_count_out);
        btn_count_active = findViewById(R.id.btn_count_active);
        btn_count_more_than_24h = findViewById(R.id.btn_count_more_than_24h);

        btn_OUT = findViewById(R.id.btn_OUT);
        btn_IN = findViewById(R.id.btn_IN);

        text_exit = findViewById(R.id.text_exit);

        logo = findViewById(R.id.logo);
        bar = findViewById(R.id.bar);
        content_offline_mode = findViewById(R.id.content_offline_mode);


        btn_upload_temp = findViewById(R.id.btn_upload_temp);
        btn_upload_temp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Records counted by get_length_Quadetix_temp go first. Check-out records are
                // uploaded only once that count is 0.
                int lenBefore = get_length_Quadetix_temp();
                if (lenBefore == 0) {
                    upload_temp_out_offline_2();
                } else {
                    upload_temp_offline();
                }
            }
        });

        btn_sos = findViewById(R.id.btn_sos);
        btn_sos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                send_mail_sos(place_id);
            }
        });

        img_refresh_offline = findViewById(R.id.img_refresh_offline);


        gridView = (GridView) findViewById(R.id.list_view_with_checkbox);
        gridView.setFocusable(false);

        text_warn_slot = (TextView) findViewById(R.id.text_warn_slot);
        btn_clock_alerm = findViewById(R.id.btn_clock_alerm);

        button_carpark_shift_cut = findViewById(R.id.button_carpark_shift_cut);

        img_setting = findViewById(R.id.img_setting);

        loading_btn_IN = findViewById(R.id.loading_btn_IN);

        // loading_btn_IN is hidden once the commit in deleteSession has succeeded.
        if (isRemoveSession == true) {
            loading_btn_IN.setVisibility(View.GONE);
        }


    }


    /**
     * Sends an SOS for the given place and reports the result. success "1" shows the server text
     * in a success dialog. Any other value shows optString("text"), which is empty when the key is
     * missing, as an error.
     */
    private void send_mail_sos(String place_id) {
                        final SweetAlertDialog pDialog = new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.PROGRESS_TYPE);
                        pDialog.setTitleText("กำลังส่ง sos");
                        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                        pDialog.setCancelable(false);
                        pDialog.show();

                        new CRUD_txt(getApplicationContext());

                        // The Retrofit setup uses the application context, while the dialogs use
                        // the activity.
                        RetrofitManager retrofitManager = new RetrofitManager(getApplicationContext());
                        Retrofit mRetrofit = retrofitManager.getRetrofit();
                        final ApiInterface mApiinterface = mRetrofit.create(ApiInterface.class);

                        Call<String> call = mApiinterface.send_mail_sos(place_id);

                        call.enqueue(new Callback<String>() {
                            @Override
                            public void onResponse(Call<String> call, Response<String> response) {
                                pDialog.dismiss();

                                if (response.isSuccessful()) {

                                    if (response.body() != null) {
                                        try {
                                            JSONObject jsonObject = new JSONObject(response.body());
                                            if (jsonObject.get("success").equals("1")) {

                                                String text = "" + jsonObject.get("text");
                                                final SweetAlertDialog successDialog = new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.SUCCESS_TYPE);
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

                                            } else {
                                                String text = "" + jsonObject.optString("text");
                                                final SweetAlertDialog udf = new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.ERROR_TYPE);
                                                udf.setTitleText("ข้อผิดพลาด")
                                                        .setContentText(text)
                                                        .show();
                                            }
                                        } catch (JSONException err) {
                                            final SweetAlertDialog udf = new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.ERROR_TYPE);
                                            udf.setTitleText("ข้อผิดพลาด")
                                                    .setContentText("err " + err)
                                                    .show();

                                        }
                                    } else {
                                        final SweetAlertDialog udf = new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.ERROR_TYPE);
                                        udf.setTitleText("ข้อผิดพลาด")
                                                .setContentText("response.body() is null")
                                                .show();
                                    }
                                } else {
                                    final SweetAlertDialog udf = new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.ERROR_TYPE);
                                    udf.setTitleText("ข้อผิดพลาด")
                                            .setContentText("response not successful")
                                            .show();
                                }
                            }//end function onResponse

                            @Override
                            public void onFailure(Call<String> call, Throwable t) {
                                pDialog.dismiss();

                                final SweetAlertDialog udf = new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.ERROR_TYPE);
                                udf.setTitleText("ข้อผิดพลาด")
                                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                                        .show();
                            }
                        });

    }//end function send_mail_sos()


    /**
     * First step of the department refresh. The reply JSON is written through
     * create_file_department and checked with check_file_department. Only a file that passes the
     * check leads on to update_database, which reports the refresh to the server. A failed write
     * shows an error and stops the chain.
     */
    private void load_config_department() {
        final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("กำลังดาวน์โหลดข้อมูลแผนก");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();

        new CRUD_txt(getApplicationContext());

        RetrofitManager retrofitManager = new RetrofitManager(getApplicationContext());
        Retrofit mRetrofit = retrofitManager.getRetrofit();
        final ApiInterface mApiinterface = mRetrofit.create(ApiInterface.class);

        Call<String> call = mApiinterface.load_department(place_id);

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                pDialog.dismiss();
                if (response.isSuccessful()) {

                    if (response.body() != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            CRUD_txt CRUD_txt = new CRUD_txt(HomeActivity.this);
                            CRUD_txt.create_file_department("" + jsonObject);

                            boolean check_file = CRUD_txt.check_file_department();

                            if (check_file){

                                update_database();

                            }else{
                                final SweetAlertDialog udf = new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.ERROR_TYPE);
                                udf.setTitleText("ข้อผิดพลาด")
                                        .setContentText("สร้างไฟล์ข้อมูลแผนกไม่สำเร็จ")
                                        .show();

                            }


                        } catch (JSONException err) {

                            final SweetAlertDialog udf = new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.ERROR_TYPE);
                            udf.setTitleText("ข้อผิดพลาด")
                                    .setContentText("err " + err)
                                    .show();

                        }
                    } else {
                        final SweetAlertDialog udf = new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.ERROR_TYPE);
                        udf.setTitleText("ข้อผิดพลาด")
                                .setContentText("response.body() is null")
                                .show();

                    }
                } else {
                    final SweetAlertDialog udf = new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.ERROR_TYPE);
                    udf.setTitleText("ข้อผิดพลาด")
                            .setContentText("response not successful")
                            .show();
                }
            }//end function onResponse

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                pDialog.dismiss();

                final SweetAlertDialog udf = new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.ERROR_TYPE);
                udf.setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .show();
            }
        });


    }//end function load_config_department()



    /**
     * Reports the finished form refresh, using user_id from prefs and an android_id that it
     * refreshes itself. The server text appears in a success dialog when success is "1" and in an
     * error dialog otherwise.
     */
    private void update_database() {

        String user_id = prefs.getString("user_id", "");

        AndroidInfo androidInfo = new AndroidInfo(HomeActivity.this);
        android_id = androidInfo.getAndroidId();

        final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("กำลังอัพเดทฐานข้อมูล");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();

        new CRUD_txt(getApplicationContext());

        RetrofitManager retrofitManager = new RetrofitManager(getApplicationContext());
        Retrofit mRetrofit = retrofitManager.getRetrofit();
        final ApiInterface mApiinterface = mRetrofit.create(ApiInterface.class);

        Call<String> call = mApiinterface.update_fill_update_form(user_id,android_id);

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                pDialog.dismiss();
                if (response.isSuccessful()) {

                    if (response.body() != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            if (jsonObject.get("success").equals("1")) {

                                String text = "" + jsonObject.get("text");
                                final SweetAlertDialog successDialog = new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.SUCCESS_TYPE);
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

                            } else {
                                String text = "" + jsonObject.optString("text");
                                final SweetAlertDialog udf = new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.ERROR_TYPE);
                                udf.setTitleText("ข้อผิดพลาด")
                                        .setContentText(text)
                                        .show();
                            }
                        } catch (JSONException err) {
                            final SweetAlertDialog udf = new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.ERROR_TYPE);
                            udf.setTitleText("ข้อผิดพลาด")
                                    .setContentText("err " + err)
                                    .show();

                        }
                    } else {
                        final SweetAlertDialog udf = new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.ERROR_TYPE);
                        udf.setTitleText("ข้อผิดพลาด")
                                .setContentText("response.body() is null")
                                .show();

                    }
                } else {
                    final SweetAlertDialog udf = new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.ERROR_TYPE);
                    udf.setTitleText("ข้อผิดพลาด")
                            .setContentText("response not successful")
                            .show();
                }
            }//end function onResponse

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                pDialog.dismiss();
                final SweetAlertDialog udf = new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.ERROR_TYPE);
                udf.setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .show();
            }
        });





    }//end function update_database()

    /**
     * Looks the button up again and stores it in the field, so the getter returns the view of the
     * current layout even after a later setContentView.
     */
    public Button getBtn_clock_alerm() {
        return btn_clock_alerm = (Button) findViewById(R.id.btn_clock_alerm);
    }

    public void setBtn_clock_alerm(Button btn_clock_alerm) {
        this.btn_clock_alerm = btn_clock_alerm;
    }

    /**
     * Clears the per-record photo storage. load_home_after_ping_F and StringExtraPlaceSucess call
     * it.
     */
    private void deletePhoto() {
        // new File() throws NullPointerException when the path is null, and this line sits outside
        // the try, so PATH_QUADETIX_CARPARK must be set first.
        File myDir1 = new File(PATH_QUADETIX_CARPARK);

        try {
            // Removes PATH_QUADETIX_CARPARK itself, together with every record's photos. A missing
            // folder or a failed delete is only logged.
            FileUtils.deleteDirectory(myDir1);

        } catch (Exception e) {
            Log.d(TAG, "" + e);
        }
    }



    /**
     * Clears per-transaction keys so that no entry or exit screen starts with values left over
     * from an earlier one. Keys not listed here are kept, among them place_id, user_id,
     * type_security, offline_mode, iod_id and place_name, so the login and site stay selected.
     * Removing the same key twice has no extra effect.
     */
    private void deleteSession() {
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();

        editor.remove("offline_iod_id");
        editor.remove("process");
        editor.remove("card_type");
        editor.remove("print");
        editor.remove("printer_mac");
        editor.remove("printer_brand");
        editor.remove("model");
        editor.remove("connect_round");

        editor.remove("go_to_showbill");
        editor.remove("link");
        editor.remove("form_event_place");

        editor.remove("json_type_card");
        editor.remove("json_z_car_brand");
        editor.remove("carpark_onoff");

        editor.remove("connect_round");
        editor.remove("carpark_place_id");
        editor.remove("carpark_iod_id");
        editor.remove("carpark_in_datetime");
        editor.remove("carpark_out_datetime");
        editor.remove("carpark_h_m_show");
        editor.remove("carpark_free");
        editor.remove("carpark_hour");
        editor.remove("carpark_hour_text");
        editor.remove("carpark_cal_money");
        editor.remove("carpark_pay");
        editor.remove("carpark_discount");
        editor.remove("carpark_carpark_type");
        editor.remove("temp_offline_iod_id");
        editor.remove("date_out");
        editor.remove("in_date_show");
        editor.remove("form_data");
        editor.remove("slot_type");
        editor.remove("in_date_str");
        editor.remove("printer_mac_print_test");
        editor.remove("page");
        editor.remove("search_item");
        editor.remove("cpfd_id");
        editor.remove("carpark_type");
        editor.remove("carpark_profile_name");
        editor.remove("status");
        editor.remove("print_remark");
        editor.remove("page_out");
        editor.remove("page_discount");
        editor.remove("discount");
        editor.remove("out_date");
        editor.remove("out_time");
        editor.remove("keep");
        editor.remove("out_datetime");
        editor.remove("id_card_camera");
        editor.remove("id_card_camera_product_name");
        editor.remove("id_card_camera_port");
        editor.remove("cam_out");
        editor.remove("cam_out_product_name");
        editor.remove("cam_out_port");
        editor.remove("page_system_code");
        editor.remove("page");

        editor.remove("page_click_photo_out");
        editor.remove("print_count");

        editor.remove("id_number");
        editor.remove("name_surname");
        editor.remove("name_surname_card");
        editor.remove("birth_show");
        editor.remove("birth");
        editor.remove("issue_start");
        editor.remove("issue_start_show");
        editor.remove("issue_end");
        editor.remove("issue_end_show");
        editor.remove("card_type");
        editor.remove("issue_end");
        editor.remove("out_datetime");
        editor.remove("card");
        editor.remove("fed_data");
        editor.remove("image");
        editor.remove("id_number");
        editor.remove("name_surname");
        editor.remove("birth");
        editor.remove("address");
        editor.remove("issue_start");
        editor.remove("issue_end");
        editor.remove("type");

        editor.remove("page_detail_inout");
        editor.remove("slot_number");

        editor.remove("form");

        editor.remove("page_set_usb");
        editor.remove("fepro_id_set_usb");

        editor.remove("page_sub");
        editor.remove("carpark_fepro_id");
        editor.remove("carpark_fepl_id");
        editor.remove("carpark_standard_cal");
        editor.remove("carpark_monney_card_lost");
        editor.remove("carpark_coupon_name");
        editor.remove("text_condition");
        editor.remove("monney_card_lost");
        editor.remove("coupon_name");
        editor.remove("name_surname_form");
        editor.remove("text_remark_out");
        editor.remove("cal_type");
        editor.remove("card_lost");
        editor.remove("carpark_free");
        editor.remove("carpark_standard_cal_type");
        editor.remove("carpark_standard_free");
        editor.remove("carpark_monney_card_lost");
        editor.remove("carpark_coupon_name");
        editor.remove("carpark_hour_text");
        editor.remove("page_in_form");
        editor.remove("page_round");

        editor.remove("cpsc_id");
        editor.remove("round_edit_company_onKey");
        editor.remove("sum");
        editor.remove("set_btn_print_header");
        editor.remove("next_slot_number");
        editor.remove("show_btn_print_header");
        editor.remove("page_set_btn_print_header");

        editor.remove("car_no_slot_number");
        editor.remove("onepage_path_image");
        editor.remove("page_slot_out");

        editor.remove("AddDevice_4_device_name");

        editor.remove("json_form");



        // commit is synchronous and returns whether the write reached storage. init_ui reads that
        // result through isRemoveSession.
        isRemoveSession = editor.commit();

    }//end function deleteSession()

    /**
     * Logs the device out for the given place code. On success "1" it clears the session, removes
     * the login keys and the saved department, home and config files, then starts Login in a fresh
     * task and finishes. Any other success value shows the server text.
     */
    private void delete_device(String mac, String place_code) {
        final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("กำลังออก..");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();

        RetrofitManager retrofitManager = new RetrofitManager(this);
        Retrofit mRetrofit = retrofitManager.getRetrofit();
        final ApiInterface mApiinterface = mRetrofit.create(ApiInterface.class);

        Call<String> call = mApiinterface.delete_device(mac, place_code, place_id);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    // The progress dialog closes before the body is read, and the other branches
                    // close it as well.
                    pDialog.dismiss();
                    if (response.body() != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            if (jsonObject.get("success").equals("1")) {
                                //From here, the user device is deleted and will be taken to the first page
                                deleteSession();

                                // deleteSession keeps these three keys, so they are removed one by
                                // one here, each commit writing at once.
                                editor.remove("type_security").commit();
                                editor.remove("user_id").commit();
                                editor.remove("place_id").commit();

                                CRUD_txt CRUD_txt = new CRUD_txt(HomeActivity.this);
                                CRUD_txt.delete_department();
                                CRUD_txt.delete_home();
                                CRUD_txt.delete_config();

                                //go to login
                                Intent intent = new Intent(HomeActivity.this, Login.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                // setFlags replaces the flags added on the line above, so the
                                // intent ends with NEW_TASK and CLEAR_TASK, which empties the task
                                // before Login starts.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                finish();


                            } else {

                                SweetAlertDialog pDialog = new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.ERROR_TYPE);
                                pDialog.setTitleText("ข้อผิดพลาด")
                                        .setContentText(""+jsonObject.get("text"))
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
                            SweetAlertDialog pDialog = new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("ข้อผิดพลาด")
                                    .setContentText("" + err)
                                    .show();
                        }
                    } else {
                        final SweetAlertDialog udf = new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.ERROR_TYPE);
                        udf.setTitleText("ข้อผิดพลาด")
                                .setContentText("Returned empty response")
                                .show();

                        pDialog.dismiss();
                    }
                } else {
                    pDialog.dismiss();
                    final SweetAlertDialog udf = new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.ERROR_TYPE);
                    udf.setTitleText("ข้อผิดพลาด")
                            .setContentText("response not successful")
                            .show();
                }

            }//end function onResponse

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                pDialog.dismiss();
                final SweetAlertDialog udf = new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.ERROR_TYPE);
                udf.setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .show();
                pDialog.dismiss();
            }
        });

    }


    /**
     * Starts a new entry. It reads the home data, refuses to go on when the stored balance is 0 or
     * less, and then asks the server for a new record. A reply with an iod_id is stored with the
     * entry time and opens the entry screen for the stored process. An empty iod_id or a network
     * failure switches to offline_iod_id, which creates a local id instead.
     */
    private void insert_io_process() {
        CRUD_txt crud_t = new CRUD_txt(HomeActivity.this);
        String jsonFileString = crud_t.read_home();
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
                editor.commit();
            } catch (JSONException err) {

            }
            // If the JSON failed to parse, point_amount keeps the value from an earlier load, so
            // this check can see an older balance.
            if ("".equals(point_amount)) {
                Toast.makeText(mMyApp, "point_amount is empty", Toast.LENGTH_SHORT).show();
            } else {

                // Thousands separators are removed before parsing, so "1,250" becomes 1250 and
                // passes the check.
                String str = point_amount.replaceAll(",", "");
                int point_amount_cal = Integer.parseInt(str);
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
                    // This request uses RetrofitManager's in-process Retrofit rather than the
                    // general one.
                    Retrofit retrofit = rm.getRetrofit_in_process();
                    ApiInterface apiservice = retrofit.create(ApiInterface.class);

                    String device_name = "";
                    // device_name falls back to "" when the home JSON lacks the key. The catch
                    // also covers a null jsonObject after a failed parse.
                    try {
                        device_name = "" + jsonObject.get("device_name");
                    } catch (Exception e) { }
                    in_out_data_insert = apiservice.in_out_data_insert(place_id, print, device_name);
                    in_out_data_insert.enqueue(new Callback<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            Log.d("max_iod", "" + response.body());
                            // The progress dialog closes on every response before the body is
                            // inspected. A non-2xx status shows the server error.
                            pDialog.dismiss();
                            if (response.isSuccessful()) {
                                if (response.body() != null) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(response.body());
                                        Log.d(TAG, "" + jsonObject);
                                        // Here success is compared with Integer 1 and 0, so the
                                        // server must send bare numbers. A quoted value takes
                                        // neither branch.
                                        if (jsonObject.get("success").equals(1)) {
                                            String in_datetime = "" + jsonObject.get("in_datetime");
                                            String iod_id = "" + jsonObject.get("iod_id");
                                            // An empty iod_id is handled like a network failure:
                                            // offline_iod_id creates a local id and the entry
                                            // continues offline.
                                            if (iod_id.equals("")) {
                                                offline_iod_id();
                                            } else {

                                            String in_date = "" + jsonObject.get("in_date");
                                            String in_time = "" + jsonObject.get("in_time");
                                                // An empty in_datetime only writes a log entry
                                                // through create_indatetime_log and opens no screen.
                                                if (in_datetime.equals("")){
                                                    CRUD_txt crud_t = new CRUD_txt(HomeActivity.this);
                                                    crud_t.create_indatetime_log( "home");
                                                }else {
                                            // offline_iod_id is cleared because this record has a
                                            // server id.
                                            editor.putString("iod_id", iod_id);
                                            editor.putString("offline_iod_id", "");
                                            editor.putString("process", process);
                                            editor.putString("in_datetime", in_datetime);
                                            editor.putString("in_date_lost", in_date);
                                            editor.putString("in_time_lost", in_time);

                                            editor.commit();
                                            CRUD_txt crud_t = new CRUD_txt(HomeActivity.this);
                                            String onepage = crud_t.read_one_page();
                                            Intent intent = null;
                                            // Only print mode 5 uses next_slot_number. It is
                                            // replaced and committed before the screen opens.
                                            if (print.equals("5")) {
                                                String next_slot_number = "" + jsonObject.get("next_slot_number");
                                                editor.remove("next_slot_number");
                                                editor.putString("next_slot_number", next_slot_number);
                                                editor.commit();
                                            }
                                            // Routing by process: 1 opens TypeCardActivity, and 4,
                                            // 6 and 7 open FormSlotNumberActivity. 0, 2, 3, 5, 8
                                            // and 9 open OnePageActivity when read_one_page
                                            // returns "1" and Form otherwise. Any other value
                                            // leaves intent null.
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
                                                    // A null intent means process matched none of the
                                                    // ten values, and only a toast appears.
                                                    if (intent == null) {
                                                        Toast.makeText(HomeActivity.this, "ไม่พบ process", Toast.LENGTH_SHORT).show();
                                                    } else {
                                                        startActivity(intent);
                                                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                                    }
                                            }

                                        }
                                        } else if (jsonObject.get("success").equals(0)){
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
                                    SweetAlertDialog pDialog = new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.ERROR_TYPE);
                                    pDialog.setTitleText("ข้อผิดพลาด")
                                            .setContentText("Returned empty response")
                                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetAlertDialog sDialog) {
                                                    // Confirming the empty-response error closes this
                                                    // screen.
                                                    finish();
                                                    pDialog.dismiss();
                                                }
                                            })
                                            .setCancelable(false);
                                    pDialog.show();
                                }

                            } else {
                                new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.ERROR_TYPE)
                                        .setTitleText("ข้อผิดพลาด")
                                        .setContentText("เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code())
                                        .show();
                            }
                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable t) {
                            // A failed call continues offline with a local id rather than ending
                            // the entry.
                            offline_iod_id();
                            pDialog.dismiss();
                        }
                    });


                }
            }


        }

    }

    /**
     * Offline version of the entry step. It creates a local id, reloads settings from the home
     * data, and stores the id with an empty iod_id and the local entry time. It then opens the
     * screen for the stored process, using the same table as insert_io_process. A process outside
     * 0 to 9 opens nothing and shows no message.
     */
    private void offline_iod_id() {
        Log.d("offline_iod_id", "offline_iod_id");
        // Local id: "0" + place id + current time in milliseconds
        String offline_iod_id = "0" + place_id + String.valueOf(Calendar.getInstance().getTimeInMillis());

        // For place_id "12" and a clock reading of 1234 ms, the id built above is "0121234". The
        // home data is read again here, so this path does not depend on fields that
        // insert_io_process set.
        CRUD_txt crud_t = new CRUD_txt(HomeActivity.this);
        String jsonFileString = crud_t.read_home();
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
                editor.putString("iod_id", "");
                editor.putString("offline_iod_id", "" + offline_iod_id);
                editor.commit();
                Log.d("offline_iod_id", "jsonObject.get(process) " +  jsonObject.get("process"));
                Calendar c = Calendar.getInstance();
                System.out.println("Current dateTime => " + c.getTime());

                // The pattern puts dd-MM-yyyy in the first ten characters and HH:mm:ss after the
                // space at index 10, which the substrings below rely on. in_datetime stores the
                // whole string.
                SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                String formattedDate = df.format(c.getTime());
                if (formattedDate.equals("")){
                    CRUD_txt crud_t2 = new CRUD_txt(HomeActivity.this);
                    crud_t2.create_indatetime_log( "home");
                }else {
                    String in_date = "";
                    String in_time = "";
                    try {
                         // substring(0, 10) gives the date part and substring(11) the time part.
                         // On an exception, create_indatetime_log records it and both parts stay
                         // empty.
                         in_date = formattedDate.substring(0, 10);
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

                    // process is read again into a local that hides the field of the same name.
                    String process = jsonObject.get("process") + "";
                    CRUD_txt crud_t2 = new CRUD_txt(HomeActivity.this);
                    String onepage = crud_t2.read_one_page();
                    // Each branch writes process and the local in_datetime, commits, and then
                    // starts its screen.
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
                // A parse error is only logged. No screen opens, and the new id is never
                // committed.
                Log.d("offline_iod_id", ""+err);
            }
        }
    }

    /*=================== Start load type 4 =======================*/
    private void load_in_out_data_type() {
        // Fetches per-type counts for tab 2. The panel is hidden while loading and shown again
        // only when load_list_type4 parses. Each item needs data, count_in, count_out and
        // count_more_than_24h, and a missing one shows the JSON error.
        tab2_detail.setVisibility(View.GONE);
        SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("โหลดข้อมูล...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();
        RetrofitManager retrofitManager = new RetrofitManager(this);
        Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface api = retrofit.create(ApiInterface.class);
        Call<String> call = api.load_in_out_data_type(place_id);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                pDialog.dismiss();
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            JSONArray result = new JSONObject(response.body()).getJSONArray("load_list_type4");
                            listType4Count = new ArrayList<>();
                            for (int i = 0; i < result.length(); i++) {
                                listType4Count.add(
                                        new ListType4CountModel(
                                                "" + result.getJSONObject(i).getString("data"),
                                                "" + result.getJSONObject(i).getString("count_in"),
                                                "" + result.getJSONObject(i).getString("count_out"),
                                                "" + result.getJSONObject(i).getString("count_more_than_24h")));
                            }
                            // เอา json ไปใส่ model tab2
                            tab2_detail.setVisibility(View.VISIBLE);
                            setTable(listType4Count);
                        } catch (JSONException err) {
                            SweetAlertDialog pDialog1 = new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog1.setTitleText("ข้อผิดพลาด")
                                    .setContentText(err + "")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            pDialog1.dismiss();
                                        }
                                    })
                                    .setCancelable(false);
                            pDialog1.show();
                        }
                    } else {
                        SweetAlertDialog pDialog1 = new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.ERROR_TYPE);
                        pDialog1.setTitleText("ข้อผิดพลาด")
                                .setContentText("Returned empty response")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        pDialog1.dismiss();
                                    }
                                })
                                .setCancelable(false);
                        pDialog1.show();
                    }
                } else {
                    new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("ข้อผิดพลาด")
                            .setContentText("เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code())
                            .show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .show();
                pDialog.dismiss();
            }
        });
    }

    /**
     * Rebuilds the tab-2 table from scratch. Row index -1 is a header of four labels. Each item
     * then adds a data row and a one-pixel separator across all four columns. For two items the
     * table gets five children: header, row, separator, row, separator. An exception while
     * building a row drops only that row.
     */
    private void setTable(ArrayList<ListType4CountModel> listType4Count) {
        int leftRowMargin = 0;
        int topRowMargin = 0;
        int rightRowMargin = 0;
        int bottomRowMargin = 0;
        // getDimension returns pixels, so the sizes are applied with COMPLEX_UNIT_PX and not
        // scaled a second time.
        int textSize = (int) getResources().getDimension(R.dimen.font_size_verysmall);
        int smallTextSize = (int) getResources().getDimension(R.dimen.font_size_small);
        int mediumTextSize = (int) getResources().getDimension(R.dimen.font_size_medium);

        int rows = listType4Count.size();
        mTableLayout.removeAllViews();
        if (rows < 1) {
            TextView textSpacer = new TextView(this);
            textSpacer.setText("");
        }
        // row -1 is the header
        for (int i = -1; i < rows; i++) {
            try {
                TextView tv = new TextView(this);
                tv.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
                Typeface typeface = ResourcesCompat.getFont(this, R.font.kanit);
                tv.setTypeface(typeface);
                tv.setGravity(Gravity.LEFT);
                tv.setPadding(5, 15, 0, 15);

                if (i == -1) {
                    tv.setText("ประเภท");
                    tv.setBackgroundColor(Color.parseColor("#f0f0f0"));
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mediumTextSize);
                } else {
                    tv.setBackgroundColor(Color.parseColor("#f8f8f8"));
                    tv.setTextColor(Color.parseColor("#000000"));
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mediumTextSize);
                    tv.setText(listType4Count.get(i).item);
                }

                TextView tv2 = new TextView(this);
                tv2.setTypeface(typeface);
                if (i == -1) {
                    tv2.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                    tv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, mediumTextSize);
                } else {
                    tv2.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.MATCH_PARENT));
                    tv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                }
                tv2.setGravity(Gravity.CENTER);
                tv2.setPadding(5, 15, 0, 15);

                if (i == -1) {
                    tv2.setText("เข้า");
                    tv2.setBackgroundColor(Color.parseColor("#f7f7f7"));
                } else {
                    tv2.setBackgroundColor(Color.parseColor("#ffffff"));
                    tv2.setTextColor(Color.parseColor("#000000"));
                    tv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, mediumTextSize);
                    tv2.setText(listType4Count.get(i).count_in);
                }

                TextView tv3 = new TextView(this);
                tv3.setTypeface(typeface);
                tv3.setGravity(Gravity.CENTER);
                tv3.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.MATCH_PARENT));
                tv3.setPadding(5, 15, 0, 15);
                if (i == -1) {
                    tv3.setText("ออก");
                    tv3.setBackgroundColor(Color.parseColor("#f7f7f7"));
                    tv3.setTextSize(TypedValue.COMPLEX_UNIT_PX, mediumTextSize);
                } else {
                    tv3.setBackgroundColor(Color.parseColor("#ffffff"));
                    tv3.setTextColor(Color.parseColor("#000000"));
                    tv3.setTextSize(TypedValue.COMPLEX_UNIT_PX, mediumTextSize);
                    tv3.setText(listType4Count.get(i).count_out);
                }

                TextView tv4 = new TextView(this);
                tv4.setTypeface(typeface);
                if (i == -1) {
                    tv4.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                    tv4.setTextSize(TypedValue.COMPLEX_UNIT_PX, mediumTextSize);
                } else {
                    tv4.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.MATCH_PARENT));
                    tv4.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                }
                tv4.setGravity(Gravity.CENTER);
                tv4.setPadding(5, 15, 0, 15);

                if (i == -1) {
                    tv4.setText("ข้ามวัน");
                    tv4.setBackgroundColor(Color.parseColor("#f7f7f7"));
                } else {
                    tv4.setBackgroundColor(Color.parseColor("#ffffff"));
                    tv4.setTextColor(Color.parseColor("#000000"));
                    tv4.setTextSize(TypedValue.COMPLEX_UNIT_PX, mediumTextSize);
                    tv4.setText(listType4Count.get(i).count_more_than_24h);
                }


                TableRow tr = new TableRow(this);
                // Row ids are i + 1, so the header gets 0 and the items 1 upward.
                tr.setId(i + 1);
                TableLayout.LayoutParams trParams = new TableLayout.LayoutParams(
                        TableLayout.LayoutParams.MATCH_PARENT,
                        TableLayout.LayoutParams.WRAP_CONTENT);
                trParams.setMargins(leftRowMargin, topRowMargin, rightRowMargin, bottomRowMargin);
                tr.setPadding(0, 0, 0, 0);
                tr.setLayoutParams(trParams);
                tv.setWidth(300);
                tr.addView(tv);
                tr.addView(tv2);
                tr.addView(tv3);
                tr.addView(tv4);

                if (i > -1) {
                    tr.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TableRow tr = (TableRow) v;
                        }
                    });
                }
                mTableLayout.addView(tr, trParams);

                // separator line below each data row
                if (i > -1) {
                    TableRow trSep = new TableRow(this);
                    TableLayout.LayoutParams trParamsSep = new TableLayout.LayoutParams(
                            TableLayout.LayoutParams.MATCH_PARENT,
                            TableLayout.LayoutParams.WRAP_CONTENT);
                    trParamsSep.setMargins(leftRowMargin, topRowMargin, rightRowMargin, bottomRowMargin);
                    trSep.setLayoutParams(trParamsSep);
                    TextView tvSep = new TextView(this);
                    TableRow.LayoutParams tvSepLay = new TableRow.LayoutParams(
                            TableRow.LayoutParams.MATCH_PARENT,
                            TableRow.LayoutParams.WRAP_CONTENT);
                    // span 4 stretches the separator across all four columns.
                    tvSepLay.span = 4;
                    tvSep.setLayoutParams(tvSepLay);
                    tvSep.setBackgroundColor(Color.parseColor("#d9d9d9"));
                    tvSep.setHeight(1);
                    trSep.addView(tvSep);
                    mTableLayout.addView(trSep, trParamsSep);
                }
            } catch (Exception e) {
            }
        }
    }

    /*=================== End load type 4 =======================*/

    private void load_in_out_data_now() {
        // Fetches the current counts for tab 1 and writes them into the four count buttons. No
        // progress dialog is shown. The panel stays hidden until the counts arrive, and any error
        // leaves it hidden.
        tab1_detail.setVisibility(View.GONE);
        RetrofitManager retrofitManager = new RetrofitManager(this);
        Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface api = retrofit.create(ApiInterface.class);
        Call<String> call = api.load_in_out_data_now(place_id);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            btn_count_in.setText("เข้า (" + jsonObject.get("count_in") + ")");
                            btn_count_out.setText("ออก (" + jsonObject.get("count_out") + ")");
                            btn_count_active.setText("ยังอยู่ (" + jsonObject.get("count_active") + ")");
                            btn_count_more_than_24h.setText("ข้ามวัน (" + jsonObject.get("count_more_than_24h") + ")");
                            tab1_detail.setVisibility(View.VISIBLE);
                        } catch (JSONException err) {
                            SweetAlertDialog pDialog = new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("ข้อผิดพลาด")
                                    .setContentText(err + "")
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
                        SweetAlertDialog pDialog = new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.ERROR_TYPE);
                        pDialog.setTitleText("ข้อผิดพลาด")
                                .setContentText("Returned empty response")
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
                    new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("ข้อผิดพลาด")
                            .setContentText("เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code())
                            .show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .show();
            }
        });
    }

    /**
     * Shows the last saved home data at once, then pings in the background. When home.txt exists
     * it supplies the labels, the counts, the shift-cut or device button, the print icon and the
     * keep button. The ping only updates offline_mode and, on success, calls
     * BackgroundApp.load_home_up_slot; it does not reload the screen.
     */
    private void load_home_background() {
        //เอาข้อมูลจากที่อัพเดทล่าสุดมาเเสดงได้ทันที
        String ROOT = ROOT_SD + "/Quadetix_config/home.txt";
        File file = new File(ROOT);

        // Without home.txt the labels keep their layout defaults, and the ping still runs.
        if (file.exists()) {
            try {
                CRUD_txt crud_txt = new CRUD_txt(this);

                // Any missing key ends the rest of this block through the empty catch, leaving the
                // later labels and buttons unset.
                JSONObject jsonObject = new JSONObject(crud_txt.read_home());
                point_amount = "" + jsonObject.get("point_amount");
                time = "" + jsonObject.get("time");
                date = "" + jsonObject.get("date");
                place_name = "" + jsonObject.get("place_name");
                process = "" + jsonObject.get("process");

                text_point_amount.setText("จำนวน : " + point_amount + " Point");
                text_date.setText("วันที่ : " + date + " " + time);
                text_time.setText("เวลา : " + time);
                text_place_name.setText("สถานที่ : " + place_name);

                btn_count_in.setText("เข้า (" + jsonObject.get("count_in") + ")");
                btn_count_out.setText("ออก (" + jsonObject.get("count_out") + ")");
                btn_count_active.setText("ยังอยู่ (" + jsonObject.get("count_active") + ")");
                btn_count_more_than_24h.setText("ข้ามวัน (" + jsonObject.get("count_more_than_24h") + ")");

                printer_brand = "" + jsonObject.get("printer_brand");
                String sos_on_off = crud_txt.read_sos_on_off();

                // SOS is shown only when UPDATE is "0" and read_sos_on_off returns "1".
                if (File_update.UPDATE.equals("0") && sos_on_off.equals("1")) {
                    btn_sos.setVisibility(View.VISIBLE);
                } else {
                    btn_sos.setVisibility(View.GONE);
                }

                String device_name = "" + jsonObject.get("device_name");
                String carpark_onoff = "" + jsonObject.get("carpark_onoff");

                // carpark_onoff "1" makes the button start a shift cut. Any other value makes it
                // show the device name and version.
                if (carpark_onoff.equals("1")) {
                    button_carpark_shift_cut.setText("ตัดรอบ");
                    button_carpark_shift_cut.setVisibility(View.VISIBLE);
                    button_carpark_shift_cut.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            HomeActivity.this.update_carpark_shift_cut();
                        }
                    });
                } else {
                    button_carpark_shift_cut.setText("อุปกรณ์");
                    button_carpark_shift_cut.setVisibility(View.VISIBLE);
                    button_carpark_shift_cut.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            HomeActivity.this.popup_device(device_name);
                        }
                    });
                }
                // An empty printer_brand shows the print-off icon, and any other value the
                // print-on icon.
                if (printer_brand.equals("")) {
                    img_print.setImageResource(R.drawable.ic_print_off);
                } else {
                    img_print.setImageResource(R.drawable.ic_print_on);
                }

                count_keep = 0;
                tab1_detail.setVisibility(View.VISIBLE);
                // the keep-list button is shown only for process 2 to 5
                if ((process.equals("2")) || (process.equals("3")) || (process.equals("4")) || (process.equals("5"))) {
                    // For these processes the count includes the stored count_keep as well as the
                    // folders. For other processes count_keep stays 0.
                    count_keep = get_length_Quadetix_keep_data_2();
                    if (count_keep > 0) {
                        btn_keep.setVisibility(View.VISIBLE);
                        btn_keep.setText("รายการเก็บ (" + count_keep + ")");
                    } else {
                        btn_keep.setVisibility(View.GONE);
                        btn_keep.setText("รายการเก็บ (" + count_keep + ")");
                    }

                } else {
                    btn_keep.setVisibility(View.GONE);
                    btn_keep.setText("รายการเก็บ (" + count_keep + ")");
                }

            } catch (Exception e) {
            }
        }
        /*=== Chk Ping ===*/

        Ping ping = new Ping(HomeActivity.this);
        Call<String> call_ping = ping.getApi().btn_in();
        Log.d("PAME2233", "call_ping " + call_ping);
        call_ping.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Reaching the server clears offline_mode, even when the response has an error
                // status.
                editor.remove("offline_mode").commit();
                Log.d("PAME2233", "onResponse");
                Log.d("PAME2233", "" + response.body());
                mMyApp.load_home_up_slot();
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.d("PAME2233", "onResponse");
                Log.d("PAME2233", "call " + call);
                Log.d("PAME2233", "t " + t);
                editor.putString("offline_mode", "1");
                editor.commit();
            }
        });

        // Runs right after the ping is queued, not after it answers, so it sees offline_mode as it
        // was before this ping.
        show_hide_btn_upload_temp();
    }

    /**
     * Pings under a dialog that cannot be cancelled and then picks the path. Success clears
     * offline_mode, loads fresh home data and calls BackgroundApp.upload_quadetix_in_pre. Failure
     * stores offline_mode "1" and shows the offline screen.
     */
    private void load_home() {
        SweetAlertDialog pDialog = new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("ตรวจสอบอินเตอร์เน็ต...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();

        Ping ping = new Ping(HomeActivity.this);
        Call<String> call_ping = ping.getApi().btn_in();

        call_ping.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                pDialog.dismiss();
                editor.remove("offline_mode").commit();
                load_home_after_ping_T();
                mMyApp.upload_quadetix_in_pre();
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                pDialog.dismiss();
                editor.putString("offline_mode", "1");
                editor.commit();
                load_home_after_ping_F();
            }
        });
    }

    /**
     * Switches the screen to offline mode. The upload button is hidden, the keep button reflects
     * get_length_Quadetix_keep_data_2, and the offline panel replaces the status bar with a
     * refresh that runs load_home again. The slot grid is rebuilt from stored data and folders,
     * the home settings are copied into prefs, and the photo base folder is deleted.
     */
    private void load_home_after_ping_F() {
        //reset
        btn_upload_temp.setEnabled(true);
        btn_upload_temp.setVisibility(View.GONE);

        /*=== ถ้า off line ปุ่ม รายการเก็บ==== */
        count_keep = get_length_Quadetix_keep_data_2();
        if (count_keep > 0) {
            btn_keep.setVisibility(View.VISIBLE);
            btn_keep.setText("รายการเก็บ(" + count_keep + ")");
        } else {
            btn_keep.setVisibility(View.GONE);
        }
        //offline
        editor.putString("offline_mode", "1");
        editor.commit();
        content_offline_mode.setVisibility(LinearLayout.VISIBLE);
        bar.setVisibility(LinearLayout.GONE);
        img_refresh_offline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The offline refresh goes through checkForUpdates_btn_ref, which calls load_home
                // and so pings again.
                HomeActivity.this.checkForUpdates_btn_ref();
            }
        });

        //เรียก function แสดง ข้อมูลก่อนหน้า
        create_slot_number_offline();

        getGridviewSlot();

        /*=== ดึง ข้อมูล home.txt
         */
        CRUD_txt c = new CRUD_txt(this);
        String go = c.read_home();
        if (!go.equals("error") && !go.equals("not_found")) {
            try {
                JSONObject jsonObject = new JSONObject(go);
                editor.putString("process", "" + jsonObject.get("process"));
                editor.putString("print", "" + jsonObject.get("print"));
                editor.putString("printer_mac", "" + jsonObject.get("printer_mac"));
                editor.putString("printer_brand", "" + jsonObject.get("printer_brand"));
                editor.putString("model", "" + jsonObject.get("model"));
                editor.putString("place_name", "" + jsonObject.get("place_name"));
                String carpark_onoff = "" + jsonObject.get("carpark_onoff");
                editor.commit();
            } catch (Exception e) {
                Log.d("load_home_after_ping_F", "" + e);
            }
        }
        deletePhoto();
    }

    /**
     * Linear scan that continues past a match and returns true when any slot number equals name.
     * An empty list gives false. getGridviewSlot uses it to skip folders already listed from the
     * home data.
     */
    public Boolean findUsingEnhancedForLoop(List<SlotModel> customers, String name) {
        Boolean re = false;
        for (SlotModel customer : customers) {
            if (customer.getSlot_number().equals(name)) {
                re = true;
            }
        }
        return re;
    }

    private void load_home_ref() {

    }

    /**
     * Builds the slot list from two sources. First come the entries under "load_slot_number" in
     * the stored home data, marked "0". Then come the subfolders of ROOT_SD/Quadetix_slot_data,
     * marked "1" and named by slot number. When read_home returns "error" or "not_found", no
     * stored entries are added, but the folders are still scanned.
     */
    private void getGridviewSlot() {
        String directoryName = ROOT_SD + "/Quadetix_slot_data";

        // Cleared first, so each call shows only what the current sources hold.
        slotModelArrayList.clear();
        CRUD_txt c = new CRUD_txt(HomeActivity.this);
        String json_str = c.read_home();
        String carpark_fepro_id = "";
        String carpark_fepl_id = "";
        if (json_str.equals("error")) {
        } else if (json_str.equals("not_found")) {
        } else {
            try {
                JSONObject jsonObject = new JSONObject(json_str);
                JSONArray result = jsonObject.getJSONArray("load_slot_number");
                Log.d("getGridviewSlot",""+result);
                for (int i = 0; i < result.length(); i++) {
                    // Each stored entry supplies slot number, iod_id, in_datetime, fepro_id and
                    // fepl_id, with type "0". A missing key stops the loop, and the entries added
                    // so far stay.
                    slotModelArrayList.add(new SlotModel(result.getJSONObject(i).getString("slot_number") + "", result.getJSONObject(i).getString("iod_id") + "", result.getJSONObject(i).getString("in_datetime") + "", "0", result.getJSONObject(i).getString("fepro_id") + "",result.getJSONObject(i).getString("fepl_id") + "",""));
                }
            } catch (JSONException e) {
                Log.d(TAG, "" + e);
            }
        }

        File f = new File(directoryName);
        if (f.isDirectory()) {
            File[] fList = f.listFiles();
            if(fList != null)
                for (File file : fList) {
                    if (file.isFile()) {
                    } else if (file.isDirectory()) {
                        // A folder whose name matches a listed slot number is skipped, so the
                        // stored entry takes precedence.
                        if (findUsingEnhancedForLoop(slotModelArrayList, file.getName()) == false) {

                            Log.d(TAG, "file.getName() " + file.getName());
                            Log.d(TAG, "file.getName() = " + file.getName());
                            String path_file = ROOT_SD + "/Quadetix_slot_data/" + file.getName() + "/form_data.txt";
                            File form_data_file = new File(path_file);
                            String txt = c.read_txt(form_data_file);
                            Log.d(TAG, "txt " + txt);
                            String temp_carpark_fepro_id = "";
                            String temp_carpark_fepl_id = "";
                            // Without a readable form_data.txt the folder is still listed, with
                            // empty ids.
                            if (!txt.equals("not_found") && !txt.equals("error")) {
                                try {
                                    CRUD_txt crud_txt = new CRUD_txt(HomeActivity.this);
                                    JSONObject jsonObject2 = new JSONObject(txt);
                                    String home = crud_txt.read_home();
                                    JSONObject jsonObject = new JSONObject(home);

                                    JSONArray form_event_place_list_type4 = jsonObject.getJSONArray("form_event_place_list_type4");
                                    JSONArray form_event_place_list_type2 = jsonObject.getJSONArray("form_event_place_list_type2");
                                    JSONArray form_event_place_list_type5 = jsonObject.getJSONArray("form_event_place_list_type5");
                                    JSONArray form_event_place_list_type9 = jsonObject.getJSONArray("form_event_place_list_type9");
                                    String carpark_vehicle_type = crud_txt.read_carpark_vehicle_type();
                                    // fepro_id is the stored vehicle type even when no list
                                    // matches it. Only fepl_id depends on a match.
                                    temp_carpark_fepro_id = carpark_vehicle_type;
                                    // All four form-event lists are searched the same way. For
                                    // each entry whose fepro_id equals the vehicle type, the
                                    // form's dd_id_type_2[0] to dd_id_type_2[listsize - 1] are
                                    // compared with that entry's fepl_id. The last match across
                                    // the four lists wins: a type-4 match on 7 and a later type-9
                                    // match on 9, both present in the form, leave 9.
                                    for (int j = 0; j < form_event_place_list_type4.length(); j++) {
                                        String arrayfepl = form_event_place_list_type4.getJSONObject(j).getString("fepro_id");
                                        if (carpark_vehicle_type.equals(arrayfepl)) {
                                            String fepl_id = form_event_place_list_type4.getJSONObject(j).getString("fepl_id");
                                            String l = "" + jsonObject2.get("listsize");
                                            int listsize = Integer.parseInt(l);
                                            String dd_id_type_2 = "";
                                            for (int ii = 0; ii < listsize; ii++) {
                                                dd_id_type_2 = "" + jsonObject2.get("dd_id_type_2[" + ii + "]");
                                                if(fepl_id.equals(dd_id_type_2)){
                                                    temp_carpark_fepl_id = dd_id_type_2;
                                                }
                                            }
                                        }
                                    }
                                    for (int j = 0; j < form_event_place_list_type2.length(); j++) {
                                        String fepro_id = form_event_place_list_type2.getJSONObject(j).getString("fepro_id");
                                        if (carpark_vehicle_type.equals(fepro_id)) {
                                            String fepl_id = form_event_place_list_type2.getJSONObject(j).getString("fepl_id");
                                            String l = "" + jsonObject2.get("listsize");
                                            int listsize = Integer.parseInt(l);
                                            String dd_id_type_2 = "";
                                            for (int ii = 0; ii < listsize; ii++) {
                                                dd_id_type_2 = "" + jsonObject2.get("dd_id_type_2[" + ii + "]");
                                                if(fepl_id.equals(dd_id_type_2)){
                                                    temp_carpark_fepl_id = dd_id_type_2;
                                                }
                                            }
                                        }
                                    }
                                    for (int j = 0; j < form_event_place_list_type5.length(); j++) {
                                        String fepro_id = form_event_place_list_type5.getJSONObject(j).getString("fepro_id");
                                        if (carpark_vehicle_type.equals(fepro_id)) {
                                            String fepl_id = form_event_place_list_type5.getJSONObject(j).getString("fepl_id");
                                            String l = "" + jsonObject2.get("listsize");
                                            int listsize = Integer.parseInt(l);
                                            String dd_id_type_2 = "";
                                            for (int ii = 0; ii < listsize; ii++) {
                                                dd_id_type_2 = "" + jsonObject2.get("dd_id_type_2[" + ii + "]");
                                                if(fepl_id.equals(dd_id_type_2)){
                                                    temp_carpark_fepl_id = dd_id_type_2;
                                                }
                                            }
                                        }
                                    }
                                    for (int j = 0; j < form_event_place_list_type9.length(); j++) {
                                        String fepro_id = form_event_place_list_type9.getJSONObject(j).getString("fepro_id");
                                        if (carpark_vehicle_type.equals(fepro_id)) {
                                            String fepl_id = form_event_place_list_type9.getJSONObject(j).getString("fepl_id");
                                            String l = "" + jsonObject2.get("listsize");
                                            int listsize = Integer.parseInt(l);
                                            String dd_id_type_2 = "";
                                            for (int ii = 0; ii < listsize; ii++) {
                                                dd_id_type_2 = "" + jsonObject2.get("dd_id_type_2[" + ii + "]");
                                                if(fepl_id.equals(dd_id_type_2)){
                                                    temp_carpark_fepl_id = dd_id_type_2;
                                                }
                                            }
                                        }
                                    }
                                    Log.d(TAG, "" + jsonObject2);


                                } catch (Exception e) {
                                    // keep whatever ids were found before the failure
                                }
                            }
                            carpark_fepro_id = temp_carpark_fepro_id;
                            carpark_fepl_id = temp_carpark_fepl_id;
                            // Folder entries get type "1" and empty iod_id and in_datetime.
                            slotModelArrayList.add(new SlotModel(file.getName() + "", "", "", "1",carpark_fepro_id,carpark_fepl_id,""));
                        }
                    }

                }
        }
        // With no slots, both the grid and its warning text are hidden.
        if (slotModelArrayList.size() == 0) {

            gridView.setVisibility(View.GONE);
            text_warn_slot.setVisibility(View.GONE);
        } else {

            // Sorting uses SlotModel.sortSlot_number. The click handler reads this sorted list, so
            // positions match the order on screen.
            Collections.sort(slotModelArrayList, new SlotModel.sortSlot_number());
            gridView.setVisibility(View.VISIBLE);
            text_warn_slot.setVisibility(View.VISIBLE);

            SlotAdapterTest listViewDataAdapter = new SlotAdapterTest(HomeActivity.this, slotModelArrayList, itemDupicate);
            listViewDataAdapter.notifyDataSetChanged();
            // Set the adapter
            gridView.setAdapter(listViewDataAdapter);

            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // The chosen slot's data goes into prefs and is committed before
                    // ShowINOUTdataActivity starts.
                    editor.putString("slot_type", "" + slotModelArrayList.get(position).getSlot_type());
                    editor.putString("slot_number", "" + slotModelArrayList.get(position).getSlot_number());
                    editor.putString("iod_id", "" + slotModelArrayList.get(position).getIod_id());
                    editor.putString("carpark_fepro_id", "" + slotModelArrayList.get(position).getFepro_id());
                    editor.putString("carpark_fepl_id", "" + slotModelArrayList.get(position).getFepl_id());
                    editor.commit();
                    Intent i = new Intent(HomeActivity.this, ShowINOUTdataActivity.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            });


        }
    }

    /**
     * Loads fresh home data from the server with a Retrofit built here. UPDATE "1" uses a client
     * that trusts only the certificate in raw/my_cert, and "0" a default client. Any other value,
     * or a failure while building the pinned client, leaves no client, and the screen goes
     * offline. The reply can require a Play update or refresh the stored config and department,
     * and finally goes to do_after_load_home.
     */
    private void load_home_after_ping_T() {
        Date date_now = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        // The server receives HH:mm:ss with the seconds always zero: 14:07 gives "14:07:00".
        String time_android = sdf.format(date_now)+":00"; // plus seconds
        CRUD_txt c = new CRUD_txt(HomeActivity.this);
        // temp_in from CRUD_txt is sent unchanged with the load_home request.
        String temp_in = c.get_temp_in();
        Log.d("load_home_after_ping_T","temp_in "+temp_in);
        final SweetAlertDialog pDialog = new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("โหลดข้อมูลหน้าหลัก...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();
        Retrofit retrofit = null;
        if(File_update.UPDATE.equals("1")) {
            try {
                CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
                InputStream inputStream = getResources().openRawResource(R.raw.my_cert);
                Certificate certificate = certificateFactory.generateCertificate(inputStream);
                inputStream.close();

                String keyStoreType = KeyStore.getDefaultType();
                KeyStore keyStore = KeyStore.getInstance(keyStoreType);
                // An empty in-memory keystore that holds only this certificate makes the trust
                // manager accept only chains anchored in it.
                keyStore.load(null, null);
                keyStore.setCertificateEntry("ca", certificate);

                String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(tmfAlgorithm);
                trustManagerFactory.init(keyStore);

                final TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();

                // The first trust manager is used as the X509 one, and the same manager goes to
                // both the SSLContext and OkHttp.
                final X509TrustManager x509TrustManager = (X509TrustManager) trustManagers[0];

                // Create an SSLSocketFactory that uses our TrustManager
                SSLContext sslContext = SSLContext.getInstance("SSL");
                sslContext.init(null, new TrustManager[]{x509TrustManager}, null);

                SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

                // Connecting may take up to five minutes, reading up to 30 s and writing up to 15
                // s.
                OkHttpClient okHttpClient_file_update = new OkHttpClient.Builder()
                        .connectTimeout(5, TimeUnit.MINUTES) // connect timeout
                        .readTimeout(30, TimeUnit.SECONDS)    // socket timeout
                        .writeTimeout(15, TimeUnit.SECONDS)
                        .sslSocketFactory(sslSocketFactory, x509TrustManager)
                        .build();

                retrofit = new Retrofit.Builder()
                        .baseUrl(ApiInterface.JSONURL)
                        .addConverterFactory(ScalarsConverterFactory.create())
                        .client(okHttpClient_file_update)
                        .build();

            }catch (Exception e){
                // Any failure while building the pinned client, including reading the certificate,
                // leaves retrofit null, so the offline path below runs.
            }
        }
        else if(File_update.UPDATE.equals("0")) {

            OkHttpClient okHttpClient_file_update = new OkHttpClient.Builder()
                    .connectTimeout(5, TimeUnit.MINUTES) // connect timeout
                    .readTimeout(30, TimeUnit.SECONDS)    // socket timeout
                    .writeTimeout(15, TimeUnit.SECONDS)
                    .build();

            retrofit = new Retrofit.Builder()
                    .baseUrl(ApiInterface.JSONURL)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .client(okHttpClient_file_update)
                    .build();

        }
        // retrofit is still null when UPDATE was neither value or the pinned client failed, and
        // the screen goes offline without any network call.
        if(retrofit == null){
            pDialog.dismiss();
            load_home_after_ping_F();
        }
        else {
            AndroidInfo androidInfo = new AndroidInfo(this);
            android_id = androidInfo.getAndroidId();
            ApiInterface api = retrofit.create(ApiInterface.class);
            // The last three arguments are always empty strings here.
            Call<String> call = api.load_home(place_id, android_id, temp_in, time_android ,"","","");
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // hide progress bar visibility
                    pDialog.dismiss();
                    Log.d("load_home_after_ping_T",""+response.body());
                    // On a non-successful HTTP status, the progress dialog is closed and the
                    // server error is shown.
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            Log.d("load_home_JJJ",""+response.body());
                            try {
                                // The status bar shows and the offline panel hides before the body
                                // is parsed, so even a body that fails to parse leaves the online
                                // layout visible.
                                bar.setVisibility(View.VISIBLE);
                                content_offline_mode.setVisibility(View.GONE);
                                JSONObject jsonObject = new JSONObject(response.body());
                                Log.d("load_home_JJJ", "" + jsonObject);
                                String success_playstore_update = "" + jsonObject.get("success_playstore_update");
                                // success_playstore_update "0" shows the server text. On confirm,
                                // SplashActivity starts in a cleared task with EXIT set to true,
                                // and nothing more loads.
                                if (success_playstore_update.equals("0")) {
                                    final SweetAlertDialog pDialog = new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.ERROR_TYPE);
                                    pDialog.setTitleText("ข้อผิดพลาด")
                                            .setContentText("" + jsonObject.get("text_playstore_update"))
                                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetAlertDialog sDialog) {
                                                    pDialog.dismiss();
                                                    final Intent mStartActivity = new Intent(HomeActivity.this, SplashActivity.class);
                                                    mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                    mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    mStartActivity.putExtra("EXIT", true);
                                                    startActivity(mStartActivity);
                                                }
                                            })
                                            .setCancelable(false);
                                    pDialog.show();
                                }
                                else if (success_playstore_update.equals("1")) {

                                    String update_form = "" + jsonObject.get("update_form");
                                    String update_device = "" + jsonObject.get("update_device");
                                    // When both flags are "1", only load_config runs here, and its
                                    // chain through update_database_file_config may then load the
                                    // department. Otherwise each file is refreshed when its flag
                                    // is "1" or when CRUD_txt reports that file missing.
                                    if (update_form.equals("1") && update_device.equals("1")) {
                                        load_config(update_form);
                                    } else {
                                        CRUD_txt crud_txt = new CRUD_txt(HomeActivity.this);
                                        if (update_form.equals("1")) {
                                            load_config_department();
                                        } else {
                                            boolean check_file = crud_txt.check_not_found_file_department();
                                            if (check_file == true) {
                                                load_config_department();
                                            }
                                        }
                                        if (update_device.equals("1")) {
                                            load_config(update_form);
                                        } else {
                                            boolean check_file = crud_txt.check_not_found_file_config();
                                            if (check_file == true) {
                                                load_config(update_form);
                                            }
                                        }
                                    }
                                    // Runs for every success_playstore_update of "1", without
                                    // waiting for the config and department requests started
                                    // above.
                                    do_after_load_home(jsonObject);
                                }
                            } catch (JSONException err) {
                                final SweetAlertDialog pDialog = new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.ERROR_TYPE);
                                pDialog.setTitleText("ข้อผิดพลาด")
                                        .setContentText("TEST_CONFIG = " + err)
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                pDialog.dismiss();
                                            }
                                        })
                                        .setCancelable(false);
                                pDialog.show();
                            }
                        }
                        else{
                            final SweetAlertDialog pDialog = new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("ข้อผิดพลาด")
                                    .setContentText("Returned empty response")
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
                        // A non-2xx status only shows the code. The screen stays as it is and does
                        // not switch to offline mode.
                        new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText("ข้อผิดพลาด")
                                .setContentText("เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code())
                                .show();
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    //Hide progress bar visibility
                    pDialog.dismiss();
                    // A network failure, unlike an error status, switches to offline mode.
                    load_home_after_ping_F();

                }
            });

        }
    }

    /**
     * Downloads the device config and saves it through create_config. When check_file_config
     * confirms the file, it reports the refresh with update_database_file_config. Every failure,
     * network errors included, is silent.
     */
    private void load_config(String update_form) {
        // place_id is read fresh from prefs into a local that hides the field.
        String place_id    = prefs.getString("place_id", ""); //place_id
        final CRUD_txt crud = new CRUD_txt(getApplicationContext());
        RetrofitManager retrofitManager = new RetrofitManager(getApplicationContext());
        Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface api = retrofit.create(ApiInterface.class);
        Call<String> call = api.load_config(place_id);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            CRUD_txt crud_txt = new CRUD_txt(HomeActivity.this);
                            crud_txt.create_config(""+jsonObject);

                            boolean check_file = crud_txt.check_file_config();
                            if (check_file == true) {
                                update_database_file_config(update_form);
                            }

                        } catch (JSONException e) {
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
            }
        });
    }



    /**
     * Tells the server that the device config was refreshed. On success "1" it moves to the
     * department: loaded when update_form is "1" or the department file is missing, otherwise the
     * server text appears as a success message. Other replies and failures do nothing.
     */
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
                        if (jsonObject.get("success").equals("1")) {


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
        // Before the JSON is saved, the session's place_id, android_id, type_security and user_id
        // are added to it, so the saved home data carries them too. A missing required key below
        // throws JSONException into load_home_after_ping_T's error dialog.
        jsonObject.put("place_id", place_id);
        jsonObject.put("android_id", android_id);
        type_security = prefs.getString("type_security", "");
        String user_id = prefs.getString("user_id", "");
        jsonObject.put("type_security", type_security);
        jsonObject.put("user_id", user_id);

        // load_slot_number is required. For slots A and B the loop builds "A,B," and the trim
        // gives "A,B". With no slots the trim is skipped and the text stays "". The result is only
        // logged.
        JSONArray result = jsonObject.getJSONArray("load_slot_number");
        String slotnumber = "";
        for (int i = 0; i < result.length(); i++) {
            slotnumber = slotnumber + result.getJSONObject(i).getString("slot_number") + ",";
        }

        if (result.length() > 0) {
            slotnumber = slotnumber.substring(0, slotnumber.length() - 1);
        }

        String device_name = "" + jsonObject.get("device_name");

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

        // set_clock_alerm runs only in security mode; otherwise the alarm button is hidden.
        // clock_alarm_time is scheduled whatever value clock_alarm holds.
        if (!type_security.equals("")){
            set_clock_alerm(clock_alarm_time,clock_alarm);
        }else{
            btn_clock_alerm.setVisibility(View.GONE);
        }



        // The reply is saved and the logo download started before the labels are set, so home.txt
        // is written even when a later key is missing.
        create_txt("" + jsonObject);
        CRUD_txt crud_txt = new CRUD_txt(this);
        crud_txt.download_logo();


        // The alarm button is visible only when neither clock_alarm nor clock_alarm_status is "0"
        // and type_security is set. Its click handler is bound in both security modes.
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
        // date is a local, so the field of the same name keeps its earlier value.
        String date = "" + jsonObject.get("date");
        print = "" + jsonObject.get("print");
        process = "" + jsonObject.get("process");
        printer_mac = "" + jsonObject.get("printer_mac");
        printer_brand = "" + jsonObject.get("printer_brand");

        Log.d("printer_brand5555","printer_mac " + printer_mac);
        Log.d("printer_brand5555","printer_brand " + printer_brand);
        if (printer_brand.equals("")){
            img_print.setImageResource(R.drawable.ic_print_off);
        }else{
            img_print.setImageResource(R.drawable.ic_print_on);
        }

        count_keep = 0;
        // The base count adds the stored count_keep to get_length_Quadetix_keep_data. For process
        // 2 to 5 it is replaced below.
        count_keep = Integer.parseInt("" + jsonObject.get("count_keep")) + get_length_Quadetix_keep_data();


        // These puts are not committed here. The next commit on the shared editor writes them, for
        // example the one in StringExtraPlaceSucess.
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

        // Order: upload button state, slot list saved to prefs, photo retry for a pending record,
        // then the bill deletion request.
        show_hide_btn_upload_temp();
        session_slot_number(slot_number);
        StringExtraPlaceSucess();
        delete_bill_carpark();
    }





    /**
     * Shows the device name together with the app's versionName. A failed package lookup shows the
     * error as a toast, and the dialog then reads "VERSION null".
     */
    private void popup_device(String device_name){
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


    /**
     * Acknowledges the clock alarm for the place. On success "1", search_item is committed to
     * prefs and ListInOutActivity opens with place_id and type "active" as intent extras. The
     * count buttons use prefs keys instead.
     */
    private void update_clock_alarm_status(String place_id,String search_item){
        Log.d("update_clock_alarm","place_id " + place_id);
        Log.d("update_clock_alarm","search_item " + search_item);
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
                // unsuccessful HTTP status closes it and shows the server error.
                pDialog_2.dismiss();
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {

                            JSONObject jsonObject = new JSONObject(response.body());
                            Log.d("update_clock_alarm","" + jsonObject);

                            if (jsonObject.get("success").equals("1")) {
                                editor.putString("search_item", search_item);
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
                } else {
                    new SweetAlertDialog(get_context_home(), SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("ข้อผิดพลาด")
                            .setContentText("เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code())
                            .show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable th) {
                new SweetAlertDialog(get_context_home(), SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .show();
                pDialog_2.dismiss();
            }
        });

    }

    /**
     * Returns the activity itself as a Context, for dialogs created inside callbacks.
     */
    public Context get_context_home() {
        return this;
    }



    /**
     * Schedules a repeating RTC_WAKEUP alarm that starts RingtonePlayingService at
     * clock_alarm_time today. A parse failure is logged and nothing is scheduled. A time already
     * past today fires at once and then repeats.
     */
    private void set_clock_alerm(String clock_alarm_time,String clock_alarm){
        Log.d("set_clock_alerm","clock_alarm_time " + clock_alarm_time);

        Date date_now = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String date = sdf.format(date_now);
        SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Today's yyyy-MM-dd is joined with the given time and parsed as yyyy-MM-dd HH:mm:ss, so
        // the time must be HH:mm:ss: "08:30:00" gives 08:30 today.
        String sDate1 = date+" "+clock_alarm_time;
        try {
            Date date1 = formatter1.parse(sDate1);

           long timeMilli = date1.getTime();

            Intent startIntent = new Intent(this, RingtonePlayingService.class);
            // Request code 0 and the same intent on every call yield a matching PendingIntent, so
            // each new alarm replaces the previous one instead of adding another.
            PendingIntent pintent = PendingIntent.getService(this, 0, startIntent, 0);
            AlarmManager alarm = (AlarmManager) getSystemService(ALARM_SERVICE);
            // The interval is 3*60*1000 = 180000 ms, three minutes.
            alarm.setRepeating(AlarmManager.RTC_WAKEUP, timeMilli, 3*60*1000, pintent);
        } catch (Exception  e) {
            Log.d("set_clock_alerm",""+e);
        }

    }

    /**
     * The upload button shows only in online mode, and only when Quadetix_temp_in and
     * Quadetix_temp_out together hold at least one subfolder. For example, one temp-in folder and
     * no temp-out folder give size 1 and show it.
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


    /**
     * Saves the given JSON text as the home data through CRUD_txt. The readers in this class get
     * it back through read_home.
     */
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
     * Only when the intent carries a Carpark extra, asks the server to delete the bill for the
     * iod_id extra. The reply is parsed but changes nothing, and failures are silent.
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
        // Permissions are requested with PERMISSIONS_REQ_CODE in both branches, whether or not a
        // rationale applies.
        String[] notGrandedPermisions = getNotGrantedPermissions(this, PERMISSIONS);
        // A missing permission clears mHasPermission, and only the missing permissions are
        // requested.
        if (notGrandedPermisions.length != 0) {
            mHasPermission = false;

            if (shouldShowRequestPermissionRationale(this, notGrandedPermisions)) {
                ActivityCompat.requestPermissions(this, notGrandedPermisions, PERMISSIONS_REQ_CODE);
            } else {
                ActivityCompat.requestPermissions(this, notGrandedPermisions, PERMISSIONS_REQ_CODE);
            }
        } else {
            // true only when every permission in PERMISSIONS was already granted.
            mHasPermission = true;
        }
    }

    // search for not Granded Permisions
    public static String[] getNotGrantedPermissions(Context context, String[] permissions) {
        // Keeps the input order. An empty array means every permission is granted.
        List<String> notGrandedpermissions = new ArrayList<>();
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) notGrandedpermissions.add(permission);
        }
        return notGrandedpermissions.toArray(new String[notGrandedpermissions.size()]);
    }

    // should show request permission rationale or not. this function for when 'never show again' check
    public static boolean shouldShowRequestPermissionRationale(Activity activity, String[] permissions) {
        // Returns true as soon as any one permission needs a rationale. An empty array gives
        // false.
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stores the slot numbers as Status_size and Status_0 to Status_{n-1}, then returns the result
     * of the commit.
     */
    public boolean session_slot_number(List<String> slot_number){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor mEdit1 = sp.edit();

        mEdit1.putInt("Status_size", slot_number.size());

        // Only keys below the new size are rewritten. After a list of five and then one of three,
        // Status_3 and Status_4 keep their old values while Status_size reads 3.
        for (int i = 0; i < slot_number.size(); i++) {
            mEdit1.remove("Status_" + i);
            mEdit1.putString("Status_" + i, slot_number.get(i));
        }

        return  mEdit1.commit();
    }




    /**
     * Uploads one temp-in record for upload_temp_offline. On success 1 it deletes the record's
     * temp-in folder and, where they exist, the keep-data and slot-data folders of its slot
     * number, each only when it lies inside its parent. The request whose loopK equals loop then
     * starts upload_temp_out_offline_2, so the exit queue follows the entry batch.
     */
    private void insert_temp_and_temp_out(JSONObject jsonObject,int loopK ,int loop) {
        String TAG_F="temp_and_temp_out";
        Log.d(TAG_F, "insert_temp jsonObject "+jsonObject);
        final SweetAlertDialog pDialog = new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("อัพโหลดรายการเข้า...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();
        RetrofitManager retrofitManager = new RetrofitManager(HomeActivity.this);
        final Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface api = retrofit.create(ApiInterface.class);

        Call<String> call = api.upload_temp_in(jsonObject+"");
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                pDialog.dismiss();
                btn_upload_temp.setEnabled(true);
                Log.d(TAG_F,"response.body() "+response.body());
                if (response.isSuccessful())
                {

                    if (response.body() != null) {
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(response.body());
                            Log.d(TAG_F,""+jsonObject);
                            // success is compared with Integer 1. Any other value only logs the
                            // server text, and the folders stay.
                            if (jsonObject.get("success").equals(1)) {


                                // The reply must contain both offline_iod_id and slot_number. A
                                // missing one throws here, before anything is deleted, and shows
                                // the JSON error dialog.
                                File dir_delete=new File(ROOT_SD+"/Quadetix_temp_in/"+jsonObject.get("offline_iod_id"));
                                File dir_delete_2=new File(ROOT_SD+"/Quadetix_keep_data/"+jsonObject.get("slot_number"));

                                File dir_delete_3=new File(ROOT_SD+"/Quadetix_slot_data/"+jsonObject.get("slot_number"));

                                try {


                                    if(isWithin(new File(ROOT_SD+"/Quadetix_temp_in"), dir_delete))
                                    {
                                        FileUtils.deleteDirectory(dir_delete);
                                    }
                                    // The keep and slot folders are deleted only when they exist
                                    // as directories and lie inside their parent.
                                    if(dir_delete_2.isDirectory() && isWithin(new File(ROOT_SD+"/Quadetix_keep_data"), dir_delete_2))
                                    {
                                        FileUtils.deleteDirectory(dir_delete_2);
                                    }
                                    if(dir_delete_3.isDirectory() && isWithin(new File(ROOT_SD+"/Quadetix_slot_data"), dir_delete_3))
                                    {
                                        FileUtils.deleteDirectory(dir_delete_3);
                                    }
                                    String path = ROOT_SD + "/Quadetix_temp_in"; //Path name

                                    Log.d(TAG_F,path);
                                    File directory = new File(path);
                                    List<File> files = new ArrayList<>();

                                    File[] fList = directory.listFiles();
                                    List<String> arr_folder = new ArrayList<>();
                                    if (fList != null) {
                                        for (File file : fList) {
                                            if (file.isFile()) {
                                                files.add(file);
                                            } else if (file.isDirectory()) {
                                                String str_pre=file.getAbsolutePath();
                                                String replace_this=directory.getAbsolutePath() + "/";
                                                int x =str_pre.indexOf(replace_this);

                                                // Strips the parent path, leaving the bare folder
                                                // name. For example, "/sd/Quadetix_temp_in/ABC"
                                                // minus "/sd/Quadetix_temp_in/" gives "ABC".
                                                String str_cross =str_pre.substring(0, x) + str_pre.substring(x + replace_this.length(), str_pre.length());
                                                arr_folder.add(str_cross);
                                            }
                                        }
                                    }


                                    String offline_iod_id= prefs.getString("offline_iod_id", "");
                                    Log.d(TAG_F,offline_iod_id+" offline_iod_id");

                                    Log.d(TAG_F,"loopK "+loopK);
                                    Log.d(TAG_F,"loop "+loop);
                                    // loopK counts from 1, so only the request for the last record
                                    // of the batch continues. Replies can arrive in any order, so
                                    // other requests of the batch may still be running at that
                                    // point.
                                    if(loopK==loop)
                                    {



                                        upload_temp_out_offline_2();
                                    }
                                }catch(Exception e){
                                    final SweetAlertDialog pDialog = new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.ERROR_TYPE);

                                    pDialog.setTitleText("เกิดข้อผิดพลาด")
                                            .setContentText(e+"\n"+"กลับหน้าหลัก\n"+"กรุณากด 'OK'\n")
                                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetAlertDialog sDialog) {
                                                    // Confirming this error dialog starts the entry flow
                                                    // through BTN_IN.
                                                    BTN_IN();
                                                }
                                            })
                                            .setCancelable(false);
                                    pDialog.show();

                                }

                            } else {
                                Log.d(TAG_F,""+jsonObject.get("text"));
                            }

                        } catch (JSONException err) {
                            final SweetAlertDialog pDialog = new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("ข้อผิดพลาด")
                                    .setContentText(""+err)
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

                        final SweetAlertDialog pDialog = new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.ERROR_TYPE);
                        pDialog.setTitleText("ข้อผิดพลาด")
                                .setContentText("Returned empty response")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        // Confirming the empty-response error closes this screen.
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
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {

                // On a network failure the button is enabled again and the record folder is kept.
                btn_upload_temp.setEnabled(true);

                Log.d(TAG_F,""+t.getMessage());



                pDialog.dismiss();





                // load_home pings again and may switch to offline mode.
                load_home();


            }
        });
    }
    /**
     * Returns true only for a path strictly below base. Both sides are made canonical, so ".."
     * segments and links are resolved before comparing. The appended separator keeps a sibling
     * such as "/sd/Quadetix_temp_in2" from matching base "/sd/Quadetix_temp_in", and base itself
     * never counts as within. An IOException from canonicalisation reaches the caller.
     */
    private static boolean isWithin(File base, File child) throws IOException {
        String basePath = base.getCanonicalPath();
        String childPath = child.getCanonicalPath();
        return childPath.startsWith(basePath + File.separator);
    }
    private void delete_slot_from_txt(String slot_number) {



        String file_form_data_str=ROOT_SD+"/Quadetix_slot_data/"+slot_number;
        File file_form_data=new File(file_form_data_str);
        boolean b=file_form_data.isDirectory();
        StringBuilder text = new StringBuilder();


        String path_current;
        path_current= ROOT_SD+"/Quadetix_temp_in";
    }
    /**
     * Uploads up to three records from Quadetix_temp_in. For each folder it builds one JSON
     * holding the raw form_data.txt as data, the photo count, the folder name as offline_iod_id,
     * place_id, an empty slot_number, and every .jpg as Base64 under image[i] and name[i]. Each
     * record goes to insert_temp_and_temp_out together with its 1-based position.
     */
    private void upload_temp_offline() {
        String TAG_F="upload_temp_offline";

        String offline_iod_id= prefs.getString("offline_iod_id", "");
        int found_card=0;
        Log.d(TAG_F,offline_iod_id+" offline_iod_id");




        String path;
        path= ROOT_SD + "/Quadetix_temp_in"; //Path name

        Log.d(TAG_F,path);
        File directory = new File(path);
        List<File> files = new ArrayList<>();

        // listFiles gives no fixed order, so which three folders go first can differ between runs.
        File[] fList = directory.listFiles();

        if (fList != null) {
            for(int i=0;i<fList.length;i++)
            {
                Log.d(TAG_F,fList[i].getPath());
            }
        }
        List<File> folderList = new ArrayList<>();
        List<String> arr_folder = new ArrayList<>();
        if (fList != null) {
            Log.d(TAG_F,"fList "+fList.length);
            for (File file : fList) {
                if (file.isFile()) {
                    files.add(file);

                } else if (file.isDirectory()) {
                    String str_pre=file.getAbsolutePath();
                    String replace_this=directory.getAbsolutePath() + "/";
                    int x =str_pre.indexOf(replace_this);

                    // Same prefix strip as in the response handler: "/sd/Quadetix_temp_in/ABC"
                    // becomes "ABC".
                    String str_cross =str_pre.substring(0, x) + str_pre.substring(x + replace_this.length(), str_pre.length());
                    arr_folder.add(str_cross);
                    folderList.add(file);

                    Log.d(TAG_F,""+file.getAbsolutePath());
                    File[] list = file.listFiles();
                    for (int j=0;j<list.length;j++)
                    {
                    }

                }
            }
            // at most three folders are uploaded per run
            int loop;
            // Here the limit counts folders only, while the temp-out uploads count every entry.
            if(folderList.size()<=3)
            {
                loop=folderList.size();
            }
            else
                loop=3;

            Log.d(TAG_F,"loop "+loop);

            for(int k=0;k<loop;k++) {
                Log.d(TAG_F,folderList.get(k).getPath());

                File[] list = folderList.get(k).listFiles();

                int length_photo=0;
                for (int i=0;i<list.length;i++)
                {

                    // The last four characters decide the type, so "a.jpg" counts and "a.JPG" does
                    // not.
                    String type_file=list[i].getName().substring(list[i].getName().length() - 4);
                    if(type_file.equals(".jpg"))
                    {
                        length_photo++;
                    }


                    Log.d(TAG_F,"list[j].getName() "+list[i].getName()+", folderList.get(k).getName()+jpg : "+folderList.get(k).getName()+".jpg");
                    if(list[i].getName().equals(folderList.get(k).getName()+".jpg"))
                    {
                        found_card++;
                    }
                }
                Log.d(TAG_F,"length_photo "+length_photo);
                JSONObject jsonObject_ = new JSONObject();
                List<File> list_image = new ArrayList<File>();


                try {
                    // slot_number is always sent empty on this path.
                    jsonObject_.put("slot_number", "");
                } catch (Exception e) {
                    Log.d(TAG_F,""+e);
                }

                for(int j=0;j<list.length;j++)
                {
                    String type_file=list[j].getName().substring(list[j].getName().length() - 4);
                    if(list[j].getName().equals("form_data.txt"))
                    {

                        StringBuilder text = new StringBuilder();


                        try (BufferedReader br = new BufferedReader(new FileReader(list[j]))) {
                            String line;

                            while ((line = br.readLine()) != null) {
                                text.append(line);
                            }



                        } catch (IOException e) {
                        }
                        Log.d(TAG_F,"form_data.txt "+text.toString());
                        try {
                            // data carries the raw file text as a string, not as parsed JSON.
                            jsonObject_.put("data", text.toString());
                            jsonObject_.put("length_photo",   length_photo);

                        } catch (JSONException e) {
                            Log.d(TAG, "e " + e);
                        }



                    }


                    Log.d(TAG_F,"before set bitmap "+jsonObject_);
                    // Every file ending in .jpg joins list_image. The offline_iod_id and place_id
                    // puts below repeat for each file with the same values.
                    if(type_file.equals(".jpg"))
                        list_image.add(list[j]);




                    Log.d(TAG_F,folderList.get(k).getPath());
                    try {
                        // The folder name is the offline_iod_id that the server sends back, and
                        // insert_temp_and_temp_out deletes the folder by that name.
                        jsonObject_.put("offline_iod_id", folderList.get(k).getName());
                        jsonObject_.put("place_id", place_id);

                    }catch (Exception e)
                    {
                        Log.d(TAG_F,e+" length_photo");
                    }

                }


                    // Image keys count positions among the .jpg files only, so they run 0, 1, 2
                    // without gaps.
                    for(int i=0;i<list_image.size();i++)
                    {
                        Log.d(TAG_F,list_image.get(i).getName());
                        Log.d(TAG_F,"list[j].getName() "+list_image.get(i).getName());
                        Bitmap bmp = null;
                        ByteArrayOutputStream bos = null;


                        String encodeString="";
                        try {
                            bmp = BitmapFactory.decodeFile(list_image.get(i).getPath());
                            if(bmp!=null)
                            {

                                bos = new ByteArrayOutputStream();
                                bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                                scaleBitmap(bmp);

                                // The encoded bytes come from compressing the decoded bitmap at
                                // quality 100.
                                byte[] imageData = bos.toByteArray();
                                encodeString = Base64.encodeToString(imageData,Base64.NO_WRAP);
                            }
                        }catch (Exception e)
                        {

                        }

                        try {

                            jsonObject_.put("image[" + i + "]", encodeString);
                            jsonObject_.put("name[" + i + "]", list_image.get(i).getName());

                            Log.d(TAG, "image[" + i + "]");
                            Log.d(TAG, "name[" + i + "]");

                        } catch (Exception e) {
                            Log.d(TAG_F,e+" jsonObject_");
                        }
                    }

                Log.d(TAG_F,"LOL "+jsonObject_);


                    Log.d(TAG_F,""+jsonObject_);
                int loopK;
                // k + 1 gives the last record of the batch a loopK equal to loop.
                loopK=k+1;
                insert_temp_and_temp_out(jsonObject_,loopK,loop);


            }
        }

    }

    private void insert_temp(JSONObject jsonObject,int loopK,int loop) {
        Log.d(TAG, "insert_temp jsonObject "+jsonObject);
        final SweetAlertDialog pDialog = new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("อัพโหลดรายการเข้า...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();
        RetrofitManager retrofitManager = new RetrofitManager(HomeActivity.this);
        final Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface api = retrofit.create(ApiInterface.class);

        try {
            // Logs in_datetime. A missing key prints a stack trace, and the upload still goes
            // ahead.
            Log.d("KKKKKKKK", "" + jsonObject.get("in_datetime"));
        }catch (JSONException j)
        {
            j.printStackTrace();
        }
        Call<String> call = api.insert_temp2(jsonObject+"");
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                pDialog.dismiss();

                if (response.isSuccessful())
                {

                    if (response.body() != null) {
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(response.body());
                            Log.d("KKKKKKKK", "" + jsonObject);
                            // success is compared with Integer 1. Other values only log the server
                            // text and keep the folder.
                            if (jsonObject.get("success").equals(1)) {


                                File dir_delete=new File(ROOT_SD+"/Quadetix_temp_in/"+jsonObject.get("offline_iod_id"));

                                try {


                                    if(isWithin(new File(ROOT_SD+"/Quadetix_temp_in"), dir_delete))
                                    {
                                        FileUtils.deleteDirectory(dir_delete);
                                    }
                                    String path = ROOT_SD + "/Quadetix_temp_in"; //Path name

                                    Log.d(TAG,path);
                                    File directory = new File(path);
                                    List<File> files = new ArrayList<>();

                                    File[] fList = directory.listFiles();
                                    List<String> arr_folder = new ArrayList<>();
                                    if (fList != null) {
                                        for (File file : fList) {
                                            if (file.isFile()) {
                                                files.add(file);
                                            } else if (file.isDirectory()) {
                                                String str_pre=file.getAbsolutePath();
                                                String replace_this=directory.getAbsolutePath() + "/";
                                                int x =str_pre.indexOf(replace_this);

                                                String str_cross =str_pre.substring(0, x) + str_pre.substring(x + replace_this.length(), str_pre.length());
                                                arr_folder.add(str_cross);
                                            }
                                        }
                                    }


                                    String offline_iod_id= prefs.getString("offline_iod_id", "");
                                    Log.d(TAG,offline_iod_id+" offline_iod_id");

                                    Log.d(TAG,"loopK "+loopK);
                                    Log.d(TAG,"loop "+loop);
                                    // Only the request for the last record of the batch reloads
                                    // home.
                                    if(loopK==loop)
                                    {

                                        load_home_after_ping_T();

                                    }
                                }catch(Exception e){
                                    final SweetAlertDialog pDialog = new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.ERROR_TYPE);

                                    pDialog.setTitleText("เกิดข้อผิดพลาด")
                                            .setContentText(e+"\n"+"กลับหน้าหลัก\n"+"กรุณากด 'OK'\n")
                                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetAlertDialog sDialog) {
                                                    BTN_IN();
                                                }
                                            })
                                            .setCancelable(false);
                                    pDialog.show();

                                }

                            } else {
                                Log.d(TAG,""+jsonObject.get("text"));
                            }

                        } catch (JSONException err) {
                            final SweetAlertDialog pDialog = new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("ข้อผิดพลาด")
                                    .setContentText(""+err)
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

                        final SweetAlertDialog pDialog = new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.ERROR_TYPE);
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
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {


                pDialog.dismiss();
                // A network failure keeps the folder and reloads through load_home, which pings
                // again.
                load_home();


            }
        });
    }
    /**
     * Runs the Play in-app update check only when UPDATE is "1" and InternetConnection reports a
     * connection. If an immediate update is available and allowed, the update flow starts. Every
     * other outcome continues to after_check_update.
     */
    private void checkForUpdates() {
        if (File_update.UPDATE.equals("1")){
            InternetConnection internetConnection = new InternetConnection();
            boolean isConnection = internetConnection.isConnected(this);
            if (isConnection) {
                // Creates instance of the manager.
                mAppUpdateManager = AppUpdateManagerFactory.create(getApplicationContext());
                // Returns an intent object that you use to check for an update.
                Task<AppUpdateInfo> appUpdateInfoTask = mAppUpdateManager.getAppUpdateInfo();
                Log.d(TAG, "upd_1:" + mAppUpdateManager.getAppUpdateInfo());
                // Checks whether the platform allows the specified type of update,
                // and current version staleness.
                appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> {
                    Log.d(TAG, "upd_2:" + appUpdateInfo.updateAvailability());
                    Log.d(TAG, "upd_3:" + appUpdateInfo.availableVersionCode());
                    if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                            // For a flexible update, use AppUpdateType.FLEXIBLE
                            && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                        // Request the update.
                        try {
                            // Once the immediate update flow starts, after_check_update is not
                            // called from here. Every other path, including no update, no
                            // connection and a failed query, does call it. RC_APP_UPDATE
                            // identifies this flow's result.
                            mAppUpdateManager.startUpdateFlowForResult(
                                    appUpdateInfo,
                                    // Or 'AppUpdateType.FLEXIBLE' for flexible updates.
                                    AppUpdateType.IMMEDIATE,
                                    // The current activity making the update request.
                                    this,
                                    // Include a request code to later monitor this update request.
                                    RC_APP_UPDATE);
                        } catch (IntentSender.SendIntentException e) {
                            e.printStackTrace();
                        }
                    } else {
                        after_check_update();
                    }
                });
                // A failed update query also continues to after_check_update, so the screen still
                // loads.
                appUpdateInfoTask.addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        after_check_update();
                    }
                });
            }
            else{
                after_check_update();
            }
        }
        else{
            after_check_update();
        }
    }

    /**
     * Handler for the offline refresh button. It only calls load_home.
     */
    private void checkForUpdates_btn_ref(){

        load_home();
    }

    /**
     * Rebuilds the screen in a fixed order. call_onresume sets the layout and the paths, so it
     * comes before everything that uses ROOT_SD or a view. Then come the permission check, the
     * cache cleanup, registration with BackgroundApp, the folders and their cleanup, the session
     * values that click_ui needs, the views and listeners, and finally load_home_background.
     */
    private void after_check_update(){

        call_onresume();
        // The camera and storage permission check runs only below API 33.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            checkPermission();
        }
        deleteCache(this);

        // clearReferences undoes this registration only while this activity is still the
        // registered one.
        mMyApp.setCurrentActivity(this);
        AndroidInfo androidInfo=new AndroidInfo(this);

        android_id=androidInfo.getAndroidId();
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();
        CRUD_txt cRUD_txt=new CRUD_txt(HomeActivity.this);

        String path="";
        String path_temp_in="";
        String path_temp_out="";
        String path_slot_data="";
        path= ROOT_SD + "/Quadetix_in";
        path_temp_in= ROOT_SD + "/Quadetix_temp_in";
        path_temp_out= ROOT_SD + "/Quadetix_temp_out";
        path_slot_data= ROOT_SD + "/Quadetix_slot_data";


        // create_folder uses mkdir, so these folders are created only when ROOT_SD already exists.
        create_folder(path);
        create_folder(path_temp_in);
        create_folder(path_temp_out);
        create_folder(path_slot_data);

        // The cleanup calls run after the folders exist, so each one gets an existing path.
        cRUD_txt.delete_temp_in(path_temp_in);
        cRUD_txt.delete_temp_out(path_temp_out);
        cRUD_txt.delete_temp_slot_data(path_slot_data);






        // getSession must come before click_ui, which reads type_security, and init_ui must come
        // before click_ui, which uses the view fields.
        getSession();
        init_ui();
        click_ui();
        clear_no_form_data();
        load_home_background();


    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK for RC_APP_UPDATE, including a cancel, runs checkForUpdates
        // again.
        if (requestCode == RC_APP_UPDATE) {
            if (resultCode != RESULT_OK) {
                checkForUpdates();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    private void BTN_IN() {

        // A count of 20 or more shows the limit dialog. Any lower value goes straight to
        // insert_io_process.
        if (count_keep >= 20) {


            SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
            pDialog.setTitleText("ข้อผิดพลาด")
                    .setContentText("จำนวนรายการเก็บ\nเกินจำนวน")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {

                            pDialog.dismiss();
                            // Confirming the limit error opens KeepListActivity.
                            Intent intent = new Intent(HomeActivity.this, KeepListActivity.class);

                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        }
                    })
                    .setCancelable(false);
            pDialog.show();
        } else {
            insert_io_process();
        }
    }


    /**
     * Always doubles the bitmap. 2 * width / width and 2 * height / height use integer arithmetic
     * and reduce to 2 for any positive size, so a 360 x 480 input returns 720 x 960. A null input
     * returns null, and the filter flag smooths the enlarged image.
     */
    public static Bitmap scaleBitmap(Bitmap bitmapToScale) {
        if (bitmapToScale == null)
            return null;
        //get the original width and height
        int width = bitmapToScale.getWidth();
        int height = bitmapToScale.getHeight();
        // create a matrix for the manipulation
        Matrix matrix = new Matrix();
        // resize the bit map
        matrix.postScale(2 * width / width, 2 * height / height);

        // recreate the new Bitmap and set it back
        return Bitmap.createBitmap(bitmapToScale, 0, 0, bitmapToScale.getWidth(), bitmapToScale.getHeight(), matrix, true);
    }


    /**
     * Asks the server for a shift cut of the place. A reply with success "1" and at least one
     * data_record entry becomes a printed summary through create_summary_bill_carpark, and an
     * empty data_record shows nothing. Any other success value shows the server text.
     */
    private void update_carpark_shift_cut() {


        String[] arr = new String[1];
        arr[0] = "";

        final SweetAlertDialog pDialog;
        try {
            pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
            pDialog.setTitleText("กำลังประมวลผล");
            pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
            pDialog.setCancelable(false);
        } catch (Exception e) {
            Log.d(TAG, "" + e);
            return;

        }


        try {
            // The progress dialog is shown only while the activity is not finishing, and the
            // callbacks dismiss it only while it is showing.
            if (!isFinishing()) {
                pDialog.show();
            }


            RetrofitManager retrofitManager = new RetrofitManager(this);
            Retrofit retrofit = retrofitManager.getRetrofit();

            ApiInterface api = retrofit.create(ApiInterface.class);


            Call<String> call = api.update_carpark_shift_cut(place_id);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {

                    if (pDialog != null) {
                        if (pDialog.isShowing()) {
                            pDialog.dismiss();
                        }
                    }


                    // A non-2xx response closes the progress dialog and shows the server error.
                    if (response.isSuccessful()) {


                        if (response.body() != null) {


                            try {
                                JSONObject jsonObject = new JSONObject(response.body());

                                if (jsonObject.get("success").equals("1")) {
                                    jsonObject = new JSONObject(response.body());
                                    // data_record is required. Without it, the JSON error dialog
                                    // appears.
                                    JSONArray result = jsonObject.getJSONArray("data_record");

                                    if (result.length() > 0) {

                                        List<String> arr1 = new ArrayList<>();
                                        List<String> arr2 = new ArrayList<>();
                                        int data_count = 0;


                                        for (int i = 0; i < result.length(); i++) {


                                            Log.d("A333335", "" + result.getJSONObject(i).getString("out_datetime"));
                                            // Each record adds its exit time and amount to two
                                            // parallel lists, in the order of the reply.
                                            String out_datetime = "" + result.getJSONObject(i).getString("out_datetime");
                                            String carpark_actual_money = "" + result.getJSONObject(i).getString("carpark_actual_money");
                                            arr1.add(out_datetime);
                                            arr2.add(carpark_actual_money);
                                        }

                                        try {
                                            // data_count defaults to 0 when it is missing or not a
                                            // number.
                                            data_count = Integer.parseInt("" + jsonObject.get("data_count"));
                                        } catch (Exception e) {

                                        }


                                        // sum, bill_number, created_at, cpsc_id and count_show are
                                        // required. A missing one shows the JSON error dialog.
                                        create_summary_bill_carpark(arr1, arr2, ""
                                                        + jsonObject.get("sum")
                                                , ""
                                                        + jsonObject.get("bill_number")
                                                , ""
                                                        + jsonObject.get("created_at")
                                                , data_count
                                                , ""
                                                        + jsonObject.get("cpsc_id")
                                                , ""
                                                        + jsonObject.get("count_show"));


                                    }
                                } else {
                                    // Any success value other than "1" shows the server text in an
                                    // error dialog.
                                    String text = "" + jsonObject.get("text");
                                    final SweetAlertDialog pDialog = new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.ERROR_TYPE);
                                    pDialog.setTitleText("ข้อผิดพลาด")
                                            .setContentText(text)
                                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetAlertDialog sDialog) {
                                                    if (pDialog != null) {
                                                        if (pDialog.isShowing()) {
                                                            pDialog.dismiss();
                                                        }
                                                    }

                                                }
                                            })
                                            .setCancelable(false);
                                    pDialog.show();

                                }
                            } catch (JSONException err) {


                                final SweetAlertDialog pDialog = new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.ERROR_TYPE);
                                pDialog.setTitleText("ข้อผิดพลาด")
                                        .setContentText("" + err)
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                if (pDialog != null) {
                                                    if (pDialog.isShowing()) {
                                                        pDialog.dismiss();
                                                    }
                                                }
                                            }
                                        })
                                        .setCancelable(false);
                                pDialog.show();


                            }


                        } else {
                            final SweetAlertDialog pDialog = new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("ข้อผิดพลาด")
                                    .setContentText("Returned empty response")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {


                                            if (pDialog != null) {
                                                if (pDialog.isShowing()) {
                                                    pDialog.dismiss();
                                                }
                                            }
                                        }
                                    })
                                    .setCancelable(false);
                            pDialog.show();


                        }

                    } else {
                        new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText("ข้อผิดพลาด")
                                .setContentText("เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code())
                                .show();
                    }


                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    if (pDialog != null) {
                        if (pDialog.isShowing()) {
                            pDialog.dismiss();
                        }
                    }


                    // A new error dialog reports the failure after the progress dialog has closed.
                    SweetAlertDialog pDialog = new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.ERROR_TYPE);
                    pDialog.setTitleText("ข้อผิดพลาด")
                            .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                            .show();


                }
            });

        } catch (Exception e) {

        }


    }

    /**
     * Draws the shift-cut summary as an image 410 px wide, writes it to bill.jpg in the shift-cut
     * folder, and then opens the print screen for the configured printer. When _dataCount is above
     * count_show, a three-line notice with both numbers is added.
     */
    private void create_summary_bill_carpark(List<String> _arr1, List<String> _arr2, String _sum, String _bill_number
            , String _created_at, int _dataCount, String cpsc_id, String _count_show) {

        List<String> arr1 = _arr1;
        List<String> arr2 = _arr2;
        int count_show = 0;
        try {
            // A count_show that is not a number stays 0, so any positive _dataCount adds the
            // notice.
            count_show = Integer.parseInt(_count_show);
        } catch (Exception e) {

        }


        for (int i = 0; i < arr1.size(); i++) {
            Log.d("A33333", arr1.get(i));
        }


        TextPaint myTextPaint = new TextPaint();
        myTextPaint.setAntiAlias(true);
        Config config = new Config(this);
        // Row text uses get_font_bill_24, while the total, the header and the notice use
        // get_font_bill.
        myTextPaint.setTextSize(config.get_font_bill_24());
        myTextPaint.setColor(Color.BLACK);
        myTextPaint.setTextAlign(Paint.Align.RIGHT);


        TextPaint textSum = new TextPaint();
        textSum.setAntiAlias(true);
        textSum.setTextSize(config.get_font_bill());
        textSum.setColor(Color.BLACK);
        textSum.setTextAlign(Paint.Align.RIGHT);


        TextPaint textBillHeader = new TextPaint();
        textBillHeader.setAntiAlias(true);
        textBillHeader.setTextSize(config.get_font_bill());
        textBillHeader.setColor(Color.BLACK);
        textBillHeader.setTextAlign(Paint.Align.CENTER);


        TextPaint textFooterDataMorethan50 = new TextPaint();
        textFooterDataMorethan50.setAntiAlias(true);
        textFooterDataMorethan50.setTextSize(config.get_font_bill());
        textFooterDataMorethan50.setColor(Color.BLACK);
        textFooterDataMorethan50.setTextAlign(Paint.Align.CENTER);


        Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
        // 410 px is the fixed image width, and every x position below is absolute within it.
        int width = 410;
        int height;
        int y = 0;
        int x = 0;


        CRUD_txt crud_txt = new CRUD_txt(this);
        String path_logo = crud_txt.getRoot_sd() + "/Quadetix_logo/logo.jpg";
        File file_logo = new File(path_logo);

        Bitmap bitmap_logo;
        int height_logo;
        // A saved logo that decodes is used. A broken file shows a toast and falls back to the
        // default logo, and so does a missing file.
        if (file_logo.exists()) {

            bitmap_logo = BitmapFactory.decodeFile(path_logo);


            if (bitmap_logo != null) {
                height_logo = bitmap_logo.getHeight();
            } else {
                Toast.makeText(this, "เกิดปัญหากับโลโก้รูป กรุณาอัพโหลดโลโก้ใหม่", Toast.LENGTH_LONG).show();
                bitmap_logo = BitmapFactory.decodeResource(getResources(), R.drawable.logo_default);
                height_logo = bitmap_logo.getHeight();
            }


        } else {
            bitmap_logo = BitmapFactory.decodeResource(getResources(), R.drawable.logo_default);
            height_logo = bitmap_logo.getHeight();
        }


        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.i7);
        // The new bitmap takes its pixel config from the i7 drawable, which is also drawn first at
        // the top-left.
        Bitmap.Config config1 = bm.getConfig();


        Config config_printer = new Config(this);
        String PrinterBrand = config_printer.getPrinterBrand(this);


        // extra room for the "incomplete data" footer when not all records are shown
        if (_dataCount > count_show) {
            // Height is the logo plus 35 px per row plus 105 + 50 + 35, and 50 more for the
            // notice. For a 100 px logo and three rows without the notice: 100 + 105 + 105 + 50 +
            // 35 = 395.
            height = height_logo + (arr1.size() * 35) + 105 + 50 + 50 + 35;
        } else {
            height = height_logo + (arr1.size() * 35) + 105 + 50 + 35;
        }


        // Each printer brand string adds its own bottom margin, between 100 and 170 px, with 130
        // for an unknown brand. The 395 example becomes 525 with 130.
        if (PrinterBrand.equals("Sunmi_InnerPrinter")) {
            height = height + 170;
        } else if (PrinterBrand.equals("Goojprt_MTP-2")) {
            height = height + 140;
        } else if (PrinterBrand.equals("Goojprt_IposPrinter")) {
            height = height + 100;
        } else if (PrinterBrand.equals("Xprinter_Printer001")) {
            height = height + 130;
        } else if (PrinterBrand.equals("Xprinter_USB-Printer001")) {
            height = height + 130;
        } else if (PrinterBrand.equals("Sunmi_CloudPrint_0051")) {
            height = height + 130;
        } else {
            height = height + 130;
        }


        Bitmap newImage = Bitmap.createBitmap(width, height, config1);
        Canvas c = new Canvas(newImage);
        c.drawColor(ContextCompat.getColor(this, R.color.WHITE));
        c.drawBitmap(bm, x, y, null);

        // The logo is centred horizontally, then drawn 5 px left of centre and 20 px from the top.
        int left = (c.getWidth() - bitmap_logo.getWidth()) / 2;
        int top = 0;
        c.drawBitmap(bitmap_logo, left - 5, top + 20, null);

        int xPos = (c.getWidth() / 2);
        // Text lines start 20 px below the logo and move down 35 px each. The header paint is
        // centred on xPos - 10.
        top = top + 20 + height_logo + 20;
        c.drawText(_bill_number, xPos - 10, top, textBillHeader);
        top = top + 35;
        c.drawText(_created_at, xPos - 10, top, textBillHeader);
        top = top + 35;
        c.drawText("วันที่ เวลาออก            ยอดเงิน", xPos - 15, top, textBillHeader);


        for (int i = 0; i < arr1.size(); i++) {
            top = top + 35;
            // Both columns are right-aligned, so x 175 is the right edge of the time and x 360 the
            // right edge of the amount.
            c.drawText(arr1.get(i), 175, top, myTextPaint);
            c.drawText(arr2.get(i), 360, top, myTextPaint);
        }

        top = top + 40;
        // The total sits 40 px below the last row, right-aligned at 360 like the amounts.
        c.drawText("ยอดรวม " + _sum + "฿", 360, top, textSum);


        // The notice adds three more 35 px lines, which the extra 50 px in the height calculation
        // makes room for.
        if (_dataCount > count_show) {
            top = top + 35;
            c.drawText("-----------------------------------------------------------------------------------------------", 0, top, textFooterDataMorethan50);
            top = top + 35;
            c.drawText("!!! ข้อมูลไม่ครบ", xPos - 10, top, textFooterDataMorethan50);
            top = top + 35;
            c.drawText("!!! แสดงข้อมูล " + count_show + " จาก " + _dataCount, xPos - 10, top, textFooterDataMorethan50);
        }

        CRUD_txt crud = new CRUD_txt(this);
        File folder_qr = new File(crud.getPath_Quadetix_shift_cut());
        // mkdirs also creates any missing parent folders of the shift-cut folder.
        folder_qr.mkdirs();
        File f = new File(crud.getPath_Quadetix_shift_cut() + "/bill.jpg");

        try {
            // createNewFile does nothing when bill.jpg already exists, and the FileOutputStream
            // then overwrites it with the new JPEG.
            f.createNewFile();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            newImage.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            byte[] bitmapdata = bos.toByteArray();
            FileOutputStream fos = new FileOutputStream(f);
            fos.write(bitmapdata);
            fos.flush();
            fos.close();


            // Printing starts only after the file is confirmed. Any exception while writing
            // appears as a toast, and printing does not start.
            if (f.exists()) {

                print_shift_cut(cpsc_id, _sum);

            } else {
                Toast.makeText(this, "ไม่พบไฟล์", Toast.LENGTH_SHORT).show();
            }


        } catch (Exception e) {
            Toast.makeText(this, "e " + e, Toast.LENGTH_SHORT).show();

        }
    }

    private void print_shift_cut(String cpsc_id, String sum) {
        // Stores cpsc_id and sum in prefs, each committed at once, before the print activity
        // starts.
        editor.putString("cpsc_id", cpsc_id).commit();
        editor.putString("sum", sum).commit();

        Config config_printer = new Config(this);
        String PrinterBrand = config_printer.getPrinterBrand(this);
        Intent intent;
        // Picks the shift-cut print activity from the configured brand string. Two brand strings
        // share one activity, and an unknown brand falls back to the default activity.
        if (PrinterBrand.equals("Goojprt_IposPrinter")) {
            intent = new Intent(this, SHIFT_CUT_GooJprt_IposPrinter.class);
        } else if (PrinterBrand.equals("Goojprt_MTP-2")) {
            intent = new Intent(this, SHIFT_CUT_GooJprt_MTP2.class);
        } else if (PrinterBrand.equals("Sunmi_InnerPrinter")) {
            intent = new Intent(this, SHIFT_CUT_Sunmi.class);
        } else if (PrinterBrand.equals("Imin_InnerPrinter")) {
            intent = new Intent(this, SHIFT_CUT_Imin.class);
        } else if (PrinterBrand.equals("Xprinter_Printer001")) {
            intent = new Intent(this, SHIFT_CUT_GooJprt_MTP2.class);
        } else if (PrinterBrand.equals("Xprinter_USB-Printer001")) {
            intent = new Intent(this, SHIFT_CUT_Xprinter_USB_Printer001.class);
        } else if (PrinterBrand.equals("Sunmi_CloudPrint_0051")) {
            intent = new Intent(this, SHIFT_CUT_Sunmi_Cloud.class);
        } else {
            intent = new Intent(this, SHIFT_CUT_Sunmi.class);
        }


        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }


    /**
     * Background check of Quadetix_temp_in before an entry. doInBackground collects the subfolder
     * names off the main thread. onPostExecute then goes straight to BTN_IN when there are none,
     * or asks whether to upload first with upload_temp_offline or skip to BTN_IN.
     */
    class Load extends AsyncTask<String, String, String> {
        /**
         * The dialog is created together with the task object and shown in onPreExecute. Unlike
         * the other dialogs here, it can be cancelled.
         */
        ProgressDialog progDailog = new ProgressDialog(HomeActivity.this);
        int dir_size = 0;
        List<String> dir;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progDailog.setMessage("Loading...");
            progDailog.setIndeterminate(false);
            progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progDailog.setCancelable(true);
            progDailog.show();
        }

        @Override
        protected String doInBackground(String... aurl) {


            String directoryName = ROOT_SD + "/Quadetix_temp_in";
            Log.d(TAG, directoryName);
            File directory = new File(directoryName);

            // get all the files from a directory
            List<File> files = new ArrayList<>();

            File[] fList = directory.listFiles();
            // dir is replaced on every run, so onPostExecute sees only this run's folders.
            dir = new ArrayList<>();
            if (fList != null) {
                for (File file : fList) {
                    if (file.isFile()) {
                        files.add(file);
                    } else if (file.isDirectory()) {


                        // keep only the sub-folder name, relative to the temp folder
                        String dir_name = file.getAbsolutePath();
                        String sub = directory.getAbsolutePath() + "/";
                        int x = dir_name.indexOf(sub);
                        // Removes the parent path and its slash, so ROOT/Quadetix_temp_in/abc
                        // becomes abc. Each child's absolute path starts with the parent's, so x
                        // is 0 here and the first substring is empty.
                        dir_name = dir_name.substring(0, x) + dir_name.substring(x + sub.length(), dir_name.length());

                        dir.add(dir_name);

                    }
                }
            }

            Log.d("LOLP", dir.size() + " dir.size()");

            // The return value is always null. onPostExecute reads dir, which this method sets
            // before it returns.
            return null;
        }

        @Override
        protected void onPostExecute(String args) {
            super.onPostExecute(args);
            progDailog.dismiss();

            // An empty folder, or one that cannot be listed, goes straight to BTN_IN.
            if (dir.size() == 0) {
                BTN_IN();
            } else {
                SweetAlertDialog pDialog1 = new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.NORMAL_TYPE);


                pDialog1.setTitleText("แจ้งให้ทราบ")
                        .setContentText("ระบบต้องการอัพโหลดข้อมูล\nกรุณากด 'อัพโหลด'\nหรือ 'ข้าม' หากท่านไม่พร้อม")
                        .setCancelText("ข้าม")
                        .setConfirmText("อัพโหลด")
                        .showCancelButton(true)
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismiss();
                                BTN_IN();

                            }
                        })
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismiss();
                                upload_temp_offline();
                            }
                        });
                // Touching outside does not close the prompt, so the user must choose upload or
                // skip.
                pDialog1.setCanceledOnTouchOutside(false);
                pDialog1.show();

            }

        }
    }
}
