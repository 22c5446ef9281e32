/*
 * Receives a photo bitmap for one form entry and records it in the form draft kept in preferences.
 * onCreate picks a layout and orientation from Resolution, reads the saved config through CRUD_txt
 * to show the header and find the fepro_id whose order matches the intent, and then places
 * PhotoUploadFragment in res_photo_layout. The fragment hands a bitmap back through
 * onFragmentInteraction. That method writes the bitmap as a JPEG into a folder chosen by iod_id or
 * offline_iod_id and deletes the image previously named by the data extra. next then stores the
 * new image name at the intent's index inside the form_data JSON and returns to FormData_edit.
 */
package com.quadetix.genone.pame;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Form_edit_type_camera extends AppCompatActivity implements PhotoUploadFragment.OnFragmentInteractionListener {
    File filename;
    int PERMISSION_ALL = 1;
    boolean flagPermissions = false;
    /**
     * Storage-write and camera permissions grouped so that hasPermissions can check them in one
     * call.
     */
    String[] PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    TextView header_type3,lock_type3;
    String TAG="type_camera";
    List<Form_edit_type4_Model> data;
    /**
     * Set from the config entry whose order equals the order extra; it stays empty when nothing
     * matches, and it stays null if config parsing fails before the assignment.
     */
    String fepro_id;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Resolution r=new Resolution();
        r.getWidth();
        r.getHeight();
        // A get_layout result of 1 selects the landscape layout and 0 the portrait one; the layout
        // has to be set before initialing_view looks up its views.
        int or= r.get_layout(this);
        if(or==1){
            setContentView(R.layout.activity_form_edit_type_camera_l);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        else if(or==0){
            setContentView(R.layout.activity_form_edit_type_camera);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        initialing_view();
        prefs=PreferenceManager.getDefaultSharedPreferences(this);
        editor=prefs.edit();
        this.getIntent().getIntExtra("index",0);
        CRUD_txt c=new CRUD_txt(this);
        String config=c.read_config();
        // read_config reports failure with the strings not_found and error, so only other results
        // are parsed as JSON.
        if(!config.equals("not_found") && !config.equals("error")){
            Log.d(TAG,""+config);
            data=new ArrayList<>();
            try {
                JSONObject jsonObject=new JSONObject(config);
                // These lookups keep no result, but each throws when its key is absent, which ends
                // the block in the catch before the header is set.
                jsonObject.getJSONArray("form_event_place_list_type4");
                JSONArray form_event_place=jsonObject.getJSONArray("form_event_place");
                jsonObject.getJSONArray("form_event_place_list_type2");
                jsonObject.getJSONArray("form_event_place_list_type5");
                String lock="0";
                String header=this.getIntent().getStringExtra("header");
                this.getIntent().getStringExtra("type");
                String order=this.getIntent().getStringExtra("order");
                fepro_id="";

                header_type3=findViewById(R.id.header_type3);
                header_type3.setText(header);
                lock_type3=findViewById(R.id.lock_type3);
                if(lock.equals("1")){
                    lock_type3.setText(" *");
                }
                else{
                    lock_type3.setText("");
                }

                // The loop has no break, so the last entry with a matching order wins: with orders
                // 1, 2, 2 and an order extra of 2, fepro_id comes from the third entry. A null
                // order extra matches nothing.
                for(int p=0;p<form_event_place.length();p++){
                    String order_=form_event_place.getJSONObject(p).getString("order");
                    String fepro_id_=form_event_place.getJSONObject(p).getString("fepro_id");
                    if(order_.equals(order)){
                        fepro_id=fepro_id_;
                        Log.d("result8_1","fepro_id_form "+fepro_id);
                    }
                }
            } catch (Exception e) {}
        }
        ButterKnife.bind(this);
        try{
            // The fragment setup sits outside the config block, so the photo fragment appears even
            // when the config could not be read; failures here are only logged.
            Fragment selectedFragement = new PhotoUploadFragment();
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.res_photo_layout, selectedFragement);
            fragmentTransaction.commit();
        }catch (Exception e){
            Log.d(TAG,e+"");
        }
    }
    private void initialing_view() {
        ImageView imgNavigateBefore= findViewById(R.id.img_navigate_before);
        imgNavigateBefore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        TextView textNavigateBefore = findViewById(R.id.text_navigate_before);
        textNavigateBefore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
    /**
     * Returns false at the first permission that is not granted; a null context, a null array or
     * an empty list all give true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onFragmentInteraction(Bitmap bitmap) {
        Log.d("onFragmentInteraction","onFragmentInteraction");
        // A null bitmap is ignored, so nothing is written and the activity stays open.
        if (bitmap!=null){
            CRUD_txt crud_txt=new CRUD_txt(this);
            String root_sd=crud_txt.getRoot_sd();
            String offline_iod_id=prefs.getString("offline_iod_id","");
            String iod_id=prefs.getString("iod_id","");
            File f;
            String imgname;
            // A record with no offline_iod_id is filed under Quadetix_in/<iod_id>. An offline
            // record is filed under Quadetix_temp_in/<offline_iod_id>.
            if(offline_iod_id.equals("")){
                File Quadetix_in_dir = new File(root_sd+"/Quadetix_in");
                if(!Quadetix_in_dir.exists()) {
                    Quadetix_in_dir.mkdirs();
                }
                File Quadetix_in_iod_id_dir = new File(root_sd+"/Quadetix_in/"+iod_id);
                if(!Quadetix_in_iod_id_dir.exists()) {
                    Quadetix_in_iod_id_dir.mkdirs();
                }
                // The file name joins the folder id with the current time in milliseconds, for
                // example iod_id 42 at 1234 ms gives 42_1234.jpg, so repeated saves get distinct
                // names unless they fall in the same millisecond.
                imgname=iod_id+"_"+String.valueOf(Calendar.getInstance().getTimeInMillis())+".jpg";
                f=new File(Quadetix_in_iod_id_dir,imgname);
            }else{
                File Quadetix_temp=new File(root_sd+"/Quadetix_temp_in");
                // mkdirs is called unconditionally here; it returns false without error when the
                // folders already exist.
                Quadetix_temp.mkdirs();
                File Quadetix_temp_offline_iod_id=new File(root_sd+"/Quadetix_temp_in/"+offline_iod_id);
                Quadetix_temp_offline_iod_id.mkdirs();
                imgname=offline_iod_id+"_"+String.valueOf(Calendar.getInstance().getTimeInMillis())+".jpg";
                f=new File(Quadetix_temp_offline_iod_id,imgname);
            }
            try {
                f.createNewFile();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // The bitmap is compressed to JPEG at quality 95 in memory and then written in one
                // call; the finally block closes the stream even when the write throws, and that
                // IOException still reaches the outer catch.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 95, bos);
                byte[] bitmapdata = bos.toByteArray();
                FileOutputStream fos = new FileOutputStream(f);
                try {
                    fos.write(bitmapdata);
                    fos.flush();
                } finally {
                    fos.close();
                }
                // The old image is removed only after the new file is confirmed on disk, so a
                // failed save keeps the previous photo.
                if (f.exists() && f.isFile()){
                    // The data extra holds the entry's current image path. Stripping
                    // img/<iod_id>/fed/ leaves its file name, so img/42/fed/42_1000.jpg becomes
                    // 42_1000.jpg, which is then looked up in the folder that received the new
                    // image. Offline names stored by next carry no prefix, so replace leaves them
                    // unchanged.
                    String item =this.getIntent().getStringExtra("data");
                    if (!item.equals("")){
                        String file_path;
                        if(offline_iod_id.equals("")){
                            String path = "img/"+iod_id+"/fed/";
                            String file_name=item.replace(path,"");
                            file_path=crud_txt.getRoot_sd()+"/Quadetix_in/"+iod_id+"/"+file_name;
                        }else{
                            String path = "img/"+iod_id+"/fed/";
                            String file_name=item.replace(path,"");
                            file_path=crud_txt.getRoot_sd()+"/Quadetix_temp_in/"+offline_iod_id+"/"+file_name;
                        }
                        File f_old=new File(file_path);
                        if (f_old.exists()){
                            f_old.delete();
                        }
                    }
                    next(imgname);
                }
                else{
                    // Shown when the file is missing after the write; setCancelable(false) keeps
                    // the back button from closing the dialog.
                    SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
                    pDialog.setTitleText("ข้อผิดพลาด")
                            .setContentText("ถ่ายรูปไม่สำเร็จ\nโปรดถ่ายใหม่")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    pDialog.dismiss();

                                }
                            })
                            .setCancelable(false);
                    pDialog.show();
                }
            } catch (IOException e) {
                // Any IOException from creating or writing the file is shown with its text, and
                // next is not called, so form_data stays unchanged.
                SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
                pDialog.setTitleText("ข้อผิดพลาด")
                        .setContentText(e+"")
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
    }
    /**
     * Stores imgname in the form draft: a record without offline_iod_id gets the path
     * img/<iod_id>/fed/<imgname>, and an offline record gets the bare name.
     */
    private void next(String imgname) {
        String iod_id=prefs.getString("iod_id","");
        String offline_iod_id=prefs.getString("offline_iod_id","");
        Log.d(TAG,offline_iod_id+" offline_iod_id");
        String name_img;
        if(offline_iod_id.equals("")){
            name_img="img/"+iod_id+"/fed/"+imgname;
        }else{
            name_img=imgname;
        }
        String form_data=prefs.getString("form_data","");
        // The index extra defaults to 0; keys are built like itemList_2[3] and dd_id_type_2[3] for
        // index 3, and any values already stored under those keys are overwritten.
        int index=this.getIntent().getIntExtra("index",0);
        try {
            // An empty or malformed form_data throws JSONException here, which is only logged, so
            // the activity stays open without saving.
            JSONObject jsonObject=new JSONObject(form_data);
            jsonObject.put("itemList_2["+index+"]", name_img);
            jsonObject.put("dd_id_type_2["+index+"]","0");
            editor.remove("form_data").commit();
            editor.putString("form_data",""+jsonObject);
            editor.commit();
            String new_form_data=prefs.getString("form_data","");
            Log.d(TAG,"new_form_data "+new_form_data);
            finish();
            Intent intent=new Intent(this,FormData_edit.class);
            // FLAG_ACTIVITY_CLEAR_TOP returns to a FormData_edit already in the task by closing
            // the activities above it, rather than adding another one on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } catch (JSONException e) {
            Log.d(TAG,""+e);
        }
    }
}
