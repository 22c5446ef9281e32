/*
 * Activity where the user picks a recipient name from a list read from the home config, or skips
 * that step, before going on to FormData_edit. Layout and orientation are chosen in onCreate.
 * onResume looks up the views, and load_person_place fills the suggestion list and attaches the
 * button listeners. Both buttons store p_id and name_surname in the "form_data" JSON kept in
 * default SharedPreferences; Next stores the matched entry and Skip stores empty strings. The back
 * arrow and its text cancel the flow, and the system back button does nothing.
 */
package com.quadetix.genone.pame;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.quadetix.genone.pame.adapter.AutoCompleteAdapter;
import com.quadetix.genone.pame.model.PersonPlaceModel;
import com.quadetix.genone.pame.myprinter.WorkService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Form_messgae extends AppCompatActivity {
    /**
     * Static, so it is shared by every instance; onDestroy unregisters it from WorkService when it
     * is set.
     */
    private static Handler mHandler = null;
    RelativeLayout btn_next;
    Button btn_skip;
    AutoCompleteTextView edit_province;
    String TAG = "Form_messgae";
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    ArrayList<PersonPlaceModel> personPlaceModels;
    /**
     * Storage root and car-park path from CRUD_txt, filled in both onCreate and onResume;
     * cancel_offline builds its temp path from ROOT_SD.
     */
    String ROOT_SD ="";
    String PATH_QUADETIX_CARPARK ="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CRUD_txt crud_txt = new CRUD_txt(this);
        ROOT_SD =crud_txt.getRoot_sd();
        PATH_QUADETIX_CARPARK = crud_txt.getPath_Quadetix_carpark();


        Resolution resolution =new Resolution();
        resolution.getWidth();
        resolution.getHeight();

        // 1 selects the landscape layout and 0 the portrait one; the matching orientation is
        // locked with it.
        int use_model = resolution.get_layout(Form_messgae.this);
        if(use_model ==1){
            setContentView(R.layout.activity_form_message_l);
            Form_messgae.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        }else if(use_model ==0){
            setContentView(R.layout.activity_form_message);
            Form_messgae.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // prefs and editor are created here, before onResume runs, because the button listeners
        // read and write "form_data" through them.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();
    }

    @Override
    protected void onResume() {
        CRUD_txt crud_txt = new CRUD_txt(this);
        ROOT_SD =crud_txt.getRoot_sd();
        PATH_QUADETIX_CARPARK = crud_txt.getPath_Quadetix_carpark();



        ImageView img_navigate_before = findViewById(R.id.img_navigate_before);
        TextView text_navigate_before = findViewById(R.id.text_navigate_before);

        img_navigate_before.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        text_navigate_before.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });


        // These must be found before load_person_place runs, since it attaches the click listeners
        // to them.
        btn_next =findViewById(R.id.btn_next);
        btn_skip =findViewById(R.id.btn_skip);
        load_person_place();
        super.onResume();
    }

    private void load_person_place(){
        CRUD_txt c = new CRUD_txt(this);
        String config =c.read_home();
        // read_home signals failure with the strings "error" or "not_found"; in those cases no
        // suggestion list is built and neither button gets a listener.
        if(!config.equals("error") && !config.equals("not_found")){
            try {
                JSONObject jsonObject = new JSONObject(config);
                // Each element must have "p_id" and "name_surname"; a missing key throws, and the
                // outer catch shows the exception in a toast.
                JSONArray result  = jsonObject.getJSONArray("load_person_place");
                 personPlaceModels = new ArrayList<PersonPlaceModel>();
                for(int i =0;i<result.length();i++){
                    personPlaceModels.add(
                            new PersonPlaceModel(""+result.getJSONObject(i).getString("p_id")
                                    ,result.getJSONObject(i).getString("name_surname")));
                }

                edit_province =findViewById(R.id.edit_province);
                // Suggestions start appearing after one typed character.
                edit_province.setThreshold(1);
                String[] languages = new String[personPlaceModels.size()];
                for(int i =0;i<personPlaceModels.size();i++) {
                    languages[i] = personPlaceModels.get(i).getName_surname();
                }
                List<String> wordList = new ArrayList<>();
                Collections.addAll(wordList, languages);

                AutoCompleteAdapter adapter1 = new AutoCompleteAdapter(this, R.layout.item_province,
                        android.R.id.text1,
                        wordList);
                edit_province.setAdapter(adapter1);
                btn_next.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int point =0;
                        String p_id = null;
                        String name_surname=null;
                        // Compares the typed text exactly, including case, with every name. With
                        // duplicate names, every match is counted and the last one wins: two "A B"
                        // entries with p_id "3" and "7" give point 2 and p_id "7".
                        for(int i =0;i<personPlaceModels.size();i++){
                            if(edit_province.getText().toString().equals(personPlaceModels.get(i).getName_surname())){
                                point =point+1;
                                p_id =personPlaceModels.get(i).getP_id();
                                name_surname =personPlaceModels.get(i).getName_surname();
                            }

                        }
                        // No exact match shows an error dialog. It is not cancelable, so only its
                        // confirm button closes it.
                        if (point==0){
                            SweetAlertDialog pDialog = new SweetAlertDialog(Form_messgae.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("ข้อผิดพลาด")
                                    .setContentText("ระบุชื่อผู้รับไม่ถูกต้อง")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            pDialog.dismiss();
                                        }
                                    }).setCancelable(false);
                            pDialog.show();

                        }else{
                            // With no stored form_data, the default "" makes the JSONObject
                            // constructor throw. The exception is only logged, so the user stays
                            // on this screen.
                            String form_data =prefs.getString("form_data", "");
                            getIntent().getIntExtra("index",0);
                            try {
                                JSONObject jsonObject = new JSONObject(form_data);
                                jsonObject.put("p_id",p_id);
                                jsonObject.put("name_surname",name_surname);

                                // The old key is removed and committed first, then the updated
                                // JSON string is written and committed synchronously, so the read
                                // just after it returns the new value.
                                editor.remove("form_data").commit();
                                editor.putString("form_data", jsonObject + "");
                                editor.commit();
                                String new_form_data =prefs.getString("form_data", "");
                                Log.d(TAG,"new_form_data "+new_form_data);

                                Intent intent = new Intent(Form_messgae.this, FormData_edit.class);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                // Finishing here removes this screen from the back stack, so going
                                // back from FormData_edit does not return to it.
                                finish();
                            } catch (JSONException e) {
                                Log.d(TAG,""+e);
                            }


                        }
                    }
                });

                // Follows the same steps as Next but stores empty strings, so FormData_edit still
                // finds both keys present.
                btn_skip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String form_data =prefs.getString("form_data", "");
                        getIntent().getIntExtra("index",0);
                        try {
                            JSONObject jsonObject = new JSONObject(form_data);
                            jsonObject.put("p_id","");
                            jsonObject.put("name_surname","");

                            editor.remove("form_data").commit();
                            editor.putString("form_data", jsonObject + "");
                            editor.commit();
                            String new_form_data =prefs.getString("form_data", "");
                            Log.d(TAG,"new_form_data "+new_form_data);

                            Intent intent = new Intent(Form_messgae.this, FormData_edit.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                            finish();

                        } catch (JSONException e) {
                            Log.d(TAG,""+e);
                        }
                    }
                });


            } catch (Exception e) {
                Toast.makeText(this,"e "+e,Toast.LENGTH_SHORT).show();
            }
        }
    }

    // Back navigation is disabled on this screen
    @Override
    public void onBackPressed() {

    }

    /**
     * An empty "offline_iod_id" means there is no offline record: the code "98" goes to
     * create_txt_data and this activity stays open. Otherwise the offline temp data is deleted and
     * the app returns home.
     */
    private void cancel(){
        CRUD_txt crud_txt = new CRUD_txt(this);
        String offline_iod_id =prefs.getString("offline_iod_id", "");
        if(offline_iod_id.equals("")) {
            crud_txt.create_txt_data("98");
        }else{
            cancel_offline(offline_iod_id);
        }
    }

    private void cancel_offline(String offline_iod_id){
        // The record's temp folder is ROOT_SD + "/Quadetix_temp_in/" + id; for id "12" that is
        // ROOT_SD/Quadetix_temp_in/12.
        String path_source_temp = ROOT_SD+"/Quadetix_temp_in/"+offline_iod_id;
        File dir_delete =new File(path_source_temp);
        try {

            // Only a directory is deleted; a missing path is skipped, and home is opened on
            // success and on failure alike.
            if (dir_delete.isDirectory()) {
                FileUtils.deleteDirectory(dir_delete);
            }
            BACK_TO_HOME();
        }catch (Exception e){
            Log.d(TAG,""+e);
            BACK_TO_HOME();

        }

    }

    private void BACK_TO_HOME() {
        Intent intent = new Intent(Form_messgae.this,
                HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // setFlags replaces the flag added just above, so the intent carries only NEW_TASK and
        // CLEAR_TASK. HomeActivity then starts in a fresh task with the earlier activities
        // cleared.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right,
                R.anim.slide_out_left);
        finish();

    }


    /**
     * Creates any missing parent folders and the target file, then copies the whole source from
     * position 0 through file channels. FileOutputStream truncates an existing target first, and
     * the finally block closes any channel that was opened, even when the transfer throws.
     */
    public static void copyFile(File sourceFile, File destFile) throws IOException {
        if(!destFile.getParentFile().exists())
            destFile.getParentFile().mkdirs();

        if(!destFile.exists()) {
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
            if(source != null) {
                source.close();
            }
            if(destination != null) {
                destination.close();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the shared handler and clears the static reference so it does not outlive
        // the activity.
        if(mHandler != null){
            WorkService.delHandler(mHandler);
            mHandler = null;
        }
    }
}
