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

public class HomeActivity extends AppCompatActivity {
    /**
     * Returns false when the context, the service or the active network is absent, as well as when
     * the network is not connected.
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
    String TAG = "HomeActivity";
     LinearLayout bar;
    RelativeLayout btn_IN;
     TextView text_place_name;
     TextView text_date;
     TextView text_time;
     TextView text_exit;
     private File file;

    String PATH_QUADETIX_CARPARK;
    String ROOT_SD;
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
    int count_keep = 0;
    Boolean isRemoveSession = false;
    private final OkHttpClient nclient = new OkHttpClient();
    private int POOR_BANDWIDTH = 20;
    private int AVERAGE_BANDWIDTH = 550;
    private int GOOD_BANDWIDTH = 2000;
    boolean userDataMustDelete = false;
    List<Integer> itemDupicate = new ArrayList<>();
    List<SlotModel> slotModelArrayList = new ArrayList<>();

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

    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    private List<String> myList;
    protected BackgroundApp mMyApp;

    private void call_onresume() {

        CRUD_txt crud_txt = new CRUD_txt(this);

        ROOT_SD = crud_txt.getRoot_sd();

        PATH_QUADETIX_CARPARK = crud_txt.getPath_Quadetix_carpark();

        Resolution r = new Resolution();

        int layout = r.get_layout(this);

        r.getWidth();

        r.getHeight();

        // Only 1 (landscape) and 0 (portrait) set a layout. Any other value leaves the activity
        // without a content view.
        if (layout == 1) {

            setContentView(R.layout.activity_home_l);

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (layout == 0) {

            setContentView(R.layout.activity_home);

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        mMyApp = (BackgroundApp) this.getApplicationContext();

        // A printer init failure is only logged, so the screen still loads on devices without the
        // service.
        try {

            PrinterHelper.getInstance().initPrinterService(getApplicationContext());



        }catch (Exception e){

            Log.d(TAG, ""+e);

        }

    }

    /**
     * Clears the shared reference only if it still points at this activity, so a newer activity's
     * registration is kept.
     */
    private void clearReferences() {
        if (mMyApp.getCurrentActivity() != null) {
            Activity currActivity = mMyApp.getCurrentActivity();
            if (this.equals(currActivity)) {
                mMyApp.setCurrentActivity(null);
            }
        }
    }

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


        // The timer thread would outlive the activity if it were not cancelled here.
        if (this.timerNetSpeed != null) {

            this.timerNetSpeed.cancel();
        }

        super.onDestroy();
    }


    /**
     * Failures are printed and swallowed, so callers get no signal that the cache was only partly
     * cleared.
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
     * Depth first: children are removed before their folder, because File.delete fails on a
     * non-empty directory. The first failure stops the walk and returns false, leaving whatever
     * was already removed gone. Null or nonexistent paths return false.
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

    private static final int RC_APP_UPDATE = 11;
    private AppUpdateManager mAppUpdateManager;
    @Override
    protected void onResume() {

        checkForUpdates();

        Log.d("PAME2233", "onResume");

        super.onResume();
    }

    private static final int PERMISSIONS_REQ_CODE = 1;
    private boolean mHasPermission;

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
     * mkdir creates only the last path segment, so the parent must already exist. Its result is
     * ignored.
     */
    private void create_folder(String path) {

        File Quadetix_temp_in_dir = new File(path);

        if (!Quadetix_temp_in_dir.exists()) {

            Quadetix_temp_in_dir.mkdir();

        }
    }

    private void upload_quadetix_in(JSONObject jsonObject, int loopK, int loop) {

        String TAG_F = "upload_quadetix_in";

        // The dialog cannot be cancelled. Both callbacks dismiss it, and Retrofit delivers them on
        // the main thread on Android, which the Toast also needs.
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

                pDialog.dismiss();

                if (response.isSuccessful()) {

                    if (response.body() != null) {

                        Log.d(TAG_F, "" + response.body());

                        try {

                            JSONObject jsonObject = new JSONObject(response.body());

                            String text = "" + jsonObject.get("text");

                            String iod_id = "" + jsonObject.get("iod_id");

                            // Here success must arrive as the JSON string "1" or "0". A numeric
                            // value matches neither branch, and the home reload below still runs.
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

                            // This runs after either outcome, but not when parsing throws, for
                            // example when "text", "iod_id" or "success" is missing.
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

                if (!file.isFile() && file.isDirectory()) {

                    File file_form_data = new File(file.getPath() + "/form_data.txt");

                    Log.d(TAG_F, file.getPath() + "/form_data.txt");

                    if (file_form_data.exists() == false) {

                        try {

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
     * Counts only subfolders. A missing or unreadable folder gives 0.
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
     * Counts only subfolders that hold keep_data.txt. The local variable shadows the field
     * count_keep and leaves the field unchanged.
     */
    private int get_length_Quadetix_keep_data() {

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

        // Folder count plus the count_keep stored in the home JSON. Any read, parse or number
        // failure adds 0. For example, 3 folders holding keep_data.txt and a stored "2" return 5.
        return count_keep + count_keep_private;

    }

    /**
     * Counts only subfolders. A missing or unreadable folder gives 0.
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


    private String type_security;

    private void getSession() {

        type_security = prefs.getString("type_security", "");

        place_id = prefs.getString("place_id", "");

    }

    public static String getImgMimeType(File imgFile) {

        BitmapFactory.Options options = new BitmapFactory.Options();

        // Only the header is read and no pixels are allocated. outMimeType stays null for files
        // that cannot be decoded.
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(imgFile.getPath(), options);

        return options.outMimeType;
    }

    private void StringExtraPlaceSucess() {

        String connect_round = prefs.getString("connect_round", "0");

        int connect_round_int = Integer.parseInt(connect_round);

        // connect_round is kept as a string and caps this method at two passes. Starting from "0",
        // the first call stores 1 and the retry stores 2. Any later call does nothing: the flag is
        // not cleared and no photos are deleted. A non-numeric stored value makes parseInt throw.
        if (connect_round_int < 2) {

            // commit writes synchronously, so the new count is stored before the upload begins.
            editor.remove("connect_round").commit();

            connect_round_int ++;

            editor.putString("connect_round", ""+connect_round_int);

            editor.commit();

            String PlaceSucess = prefs.getString("PlaceSucess", "");

            // The flag is removed before the upload starts. Nothing in this method sets it again,
            // so the retry on success 0 takes the else branch and deletes the photos instead of
            // uploading again.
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

                // The folder is named by the iod_id extra. A missing extra yields the folder name
                // "null".
                file = new File(PATH_QUADETIX_CARPARK + "/" + getIntent().getStringExtra("iod_id"));

                final File[] list = file.listFiles();

                JSONObject jsonObject = new JSONObject();

                try {

                    if (file.isDirectory()) {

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

                            // If decoding fails or throws, the entry is still sent, with an empty
                            // image string.
                            String encoded = "";

                            try {

                                Bitmap bmp = BitmapFactory.decodeFile(PATH_QUADETIX_CARPARK + "/" + getIntent().getStringExtra("iod_id") + "/" + list[i].getName());

                                if (bmp != null) {

                                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

                                    bmp.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);

                                    if (bmp.getWidth() < 720 && list[i].getName().equals(getIntent().getStringExtra("iod_id") + ".jpg")) {

                                        bmp = scaleBitmap(bmp);

                                    }

                                    byte[] image = byteArrayOutputStream.toByteArray();

                                    // NO_WRAP keeps the Base64 text on one line, so no newlines
                                    // are embedded in the JSON value.
                                    encoded = Base64.encodeToString(image, Base64.NO_WRAP);

                                }

                            } catch (Exception e) {


                            }

                            try {

                                // Keys use the index in the full listing, so non-JPEG entries
                                // leave gaps. With a.txt and b.jpg, only image[1] and name[1] are
                                // sent, while length_photo above counts both entries as 2.
                                jsonObject.put("image[" + i + "]", encoded);

                                jsonObject.put("name[" + i + "]", list[i].getName());

                            } catch (JSONException e) {

                            }

                        }

                    }

                }

                Call<String> call = api.water_mark("" + jsonObject);

                call.enqueue(new Callback<String>() {

                    @Override

                    public void onResponse(Call<String> call, Response<String> response) {

                        if (response.isSuccessful()) {

                            if (response.body() != null) {

                                pDialog.dismiss();

                                try {

                                    JSONObject jsonObject = new JSONObject(response.body());

                                    // This endpoint's success is compared as an Integer. A string
                                    // "1" or "0" matches neither branch, and nothing follows after
                                    // the dialog closes.
                                    if (jsonObject.get("success").equals(1)) {

                                        deletePhoto();

                                    } else if (jsonObject.get("success").equals(0)) {

                                        StringExtraPlaceSucess();

                                    }

                                } catch (JSONException e) {
                                }

                            } else {

                                pDialog.dismiss();

                            }

                        }

                    }

                    @Override

                    public void onFailure(Call<String> call, Throwable t) {

                        pDialog.dismiss();

                    }

                });

            } else {

                editor.remove("PlaceSucess").commit();

                deletePhoto();

            }

        }
    }


}
