package com.quadetix.genone.pame;

import android.content.IntentSender;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.quadetix.genone.pame.update.File_update;
import com.quadetix.genone.pame.util.InternetConnection;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class HomeActivity extends AppCompatActivity {
    Button btn_upload_temp;

    String ROOT_SD;

    String TAG="HomeActivity";

    private File file;

    protected BackgroundApp mMyApp;
    SharedPreferences.Editor editor;
    SharedPreferences prefs;


    private String android_id;

    String place_id;

    private AppUpdateManager mAppUpdateManager;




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

        // The JSON is sent as its string form.
        Call<String> call = api.upload_temp_in(jsonObject+"");
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                // Dismissed first so the progress dialog closes on every branch below. On a
                // non-2xx response nothing else happens beyond re-enabling the button.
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
                            // get() throws JSONException when "success" is missing, which lands in
                            // the error dialog below. Only an integer 1 matches equals(1); a
                            // string "1" or 1.0 takes the else branch.
                            if (jsonObject.get("success").equals(1)) {


                                File dir_delete=new File(ROOT_SD+"/Quadetix_temp_in/"+jsonObject.get("offline_iod_id"));
                                // Only the temp_in folder is checked by id. The keep_data and
                                // slot_data folders are keyed by slot_number and removed only if
                                // they exist as directories inside their own base.
                                File dir_delete_2=new File(ROOT_SD+"/Quadetix_keep_data/"+jsonObject.get("slot_number"));

                                File dir_delete_3=new File(ROOT_SD+"/Quadetix_slot_data/"+jsonObject.get("slot_number"));

                                try {


                                    // The folder name comes from the server reply. An empty id
                                    // makes dir_delete resolve to the base folder itself, which
                                    // isWithin rejects, so the whole temp_in tree is never removed
                                    // this way.
                                    if(isWithin(new File(ROOT_SD+"/Quadetix_temp_in"), dir_delete))
                                    {
                                        FileUtils.deleteDirectory(dir_delete);
                                    }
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
                                    // Each folder is sent as a separate asynchronous call. Only
                                    // the response carrying loopK == loop, the last folder
                                    // enqueued, starts the temp_out upload. If that response fails
                                    // or reports no success, the next step does not run.
                                    if(loopK==loop)
                                    {



                                        upload_temp_out_offline_2();
                                    }
                                }catch(Exception e){
                                    // This shadows the progress dialog, which is already
                                    // dismissed. Confirming goes to BTN_IN.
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

                        // An empty body is treated as fatal: confirming closes the activity.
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

                // The button is re-enabled here as well as in onResponse, so both outcomes unlock
                // it.
                btn_upload_temp.setEnabled(true);

                Log.d(TAG_F,t.getMessage());



                pDialog.dismiss();





                // On a network failure, no local folder is deleted, so the same folders are picked
                // up again on a later run.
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

        // listFiles gives no defined order, so which folders fall inside the first three is not
        // fixed between runs.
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
            // With 5 folders loop becomes 3, so folders 0 to 2 are sent with loopK 1, 2 and 3. The
            // call with loopK 3 is the one that continues the chain.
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

                    // The extension check is case sensitive, so ".JPG" files are neither counted
                    // nor uploaded.
                    String type_file=list[i].getName().substring(list[i].getName().length() - 4);
                    if(type_file.equals(".jpg"))
                    {
                        length_photo++;
                    }


                    Log.d(TAG_F,"list[j].getName() "+list[i].getName()+", folderList.get(k).getName()+jpg : "+folderList.get(k).getName()+".jpg");
                    // Counts a photo named after its folder. For folder "123", only "123.jpg"
                    // matches.
                    if(list[i].getName().equals(folderList.get(k).getName()+".jpg"))
                    {
                        found_card++;
                    }
                }
                Log.d(TAG_F,"length_photo "+length_photo);
                JSONObject jsonObject_ = new JSONObject();
                List<File> list_image = new ArrayList<File>();


                try {
                    // slot_number is always sent, as an empty string.
                    jsonObject_.put("slot_number", "");
                } catch (Exception e) {
                    Log.d(TAG_F,""+e);
                }

                for(int j=0;j<list.length;j++)
                {
                    String type_file=list[j].getName().substring(list[j].getName().length() - 4);
                    // data and length_photo are only set when the folder holds form_data.txt.
                    // Without it, those keys are absent from the request.
                    if(list[j].getName().equals("form_data.txt"))
                    {

                        StringBuilder text = new StringBuilder();


                        try {
                            BufferedReader br = new BufferedReader(new FileReader(list[j]));
                            String line;

                            while ((line = br.readLine()) != null) {
                                // Lines are joined with no separator. A read error is swallowed,
                                // so partial or empty text is sent as data.
                                text.append(line);
                            }
                            br.close();



                        } catch (IOException e) {
                        }
                        Log.d(TAG_F,"form_data.txt "+text.toString());
                        try {
                            jsonObject_.put("data", text.toString());
                            jsonObject_.put("length_photo",   length_photo);

                        } catch (JSONException e) {
                            Log.d(TAG, "e " + e);
                        }



                    }


                    Log.d(TAG_F,"before set bitmap "+jsonObject_);
                    if(type_file.equals(".jpg"))
                        list_image.add(list[j]);




                    Log.d(TAG_F,folderList.get(k).getPath());
                    // These keys are written inside the per-file loop, once per file, with the
                    // same values each time. A folder with no files is therefore sent without
                    // offline_iod_id and place_id.
                    try {
                        jsonObject_.put("offline_iod_id", folderList.get(k).getName());
                        jsonObject_.put("place_id", place_id);

                    }catch (Exception e)
                    {
                        Log.d(TAG_F,e+" length_photo");
                    }

                }


                    for(int i=0;i<list_image.size();i++)
                    {
                        Log.d(TAG_F,list_image.get(i).getName());
                        Log.d(TAG_F,"list[j].getName() "+list_image.get(i).getName());
                        Bitmap bmp = null;
                        ByteArrayOutputStream bos = null;


                        String encodeString="";
                        try {
                            bmp = BitmapFactory.decodeFile(list_image.get(i).getPath());
                            // If decoding fails, encodeString stays "" but the name is still sent
                            // under the same index.
                            if(bmp!=null)
                            {

                                bos = new ByteArrayOutputStream();
                                // The decoded bitmap is re-encoded at JPEG quality 100, so the
                                // bytes sent are not the file's own bytes. NO_WRAP keeps the
                                // Base64 free of line breaks inside the JSON string.
                                bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                                scaleBitmap(bmp);

                                byte[] imageData = bos.toByteArray();
                                encodeString = Base64.encodeToString(imageData,Base64.NO_WRAP);
                            }
                        }catch (Exception e)
                        {

                        }

                        try {

                            // image[i] and name[i] share the index of list_image, so the server
                            // can pair each image with its file name.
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
                loopK=k+1;
                // Called once per folder; the call does not wait for earlier uploads to finish.
                insert_temp_and_temp_out(jsonObject_,loopK,loop);


            }
        }

    }

    /**
     * Same flow as insert_temp_and_temp_out, but it posts through insert_temp2. Only the temp_in
     * folder is deleted, and after the last folder it continues with load_home_after_ping_T. It
     * does not touch btn_upload_temp.
     */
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
            // Reading a missing in_datetime only logs the exception; the upload still goes ahead.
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
                            // As above, only an integer 1 counts as success, and a missing
                            // "success" key falls into the JSONException dialog.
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
                                    // The next step fires only on the response for the last folder
                                    // enqueued, not once all responses have arrived.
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
                // No folder is deleted on failure; load_home runs instead.
                load_home();


            }
        });
    }
    private void checkForUpdates() {
        // Update checks run only when the flag equals "1". Otherwise startup goes straight to
        // after_check_update.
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
                            // connection and a failed query, does call it. Request code 11
                            // identifies this flow's result.
                            mAppUpdateManager.startUpdateFlowForResult(
                                    appUpdateInfo,
                                    // Or 'AppUpdateType.FLEXIBLE' for flexible updates.
                                    AppUpdateType.IMMEDIATE,
                                    // The current activity making the update request.
                                    this,
                                    // Include a request code to later monitor this update request.
                                    11);
                        } catch (IntentSender.SendIntentException e) {
                            e.printStackTrace();
                        }
                    } else {
                        after_check_update();
                    }
                });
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

    private void checkForUpdates_btn_ref(){

        load_home();
    }

    private void after_check_update(){

        call_onresume();
        // Runtime storage permission is requested only below Android 13 (API 33).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            checkPermission();
        }
        deleteCache(this);

        mMyApp.setCurrentActivity(this);
        AndroidInfo androidInfo=new AndroidInfo(this);

        android_id=androidInfo.getAndroidId();
        // prefs and editor are assigned here. The upload methods read prefs, so this must run
        // before any upload starts.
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


        // The folders are created before the CRUD_txt calls below operate on them.
        create_folder(path);
        create_folder(path_temp_in);
        create_folder(path_temp_out);
        create_folder(path_slot_data);

        cRUD_txt.delete_temp_in(path_temp_in);
        cRUD_txt.delete_temp_out(path_temp_out);
        cRUD_txt.delete_temp_slot_data(path_slot_data);






        // These calls run only after prefs, android_id and the folders are set up.
        getSession();
        init_ui();
        click_ui();
        clear_no_form_data();
        load_home_background();


    }
}
