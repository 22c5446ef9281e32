package com.quadetix.genone.pame;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Takes the ID-card photo with the built-in camera (id_card_camera "0"), the phone counterpart
 * of CameraCropUSB. The picture is saved as Quadetix_in/<iod_id>/<iod_id>.jpg for an online
 * entry or Quadetix_temp_in/<offline_iod_id>/<offline_iod_id>.jpg for an offline one, where
 * ShowCard and the upload queue look for it, and ShowCard is opened.
 */
public class CameraCrop extends AppCompatActivity implements PhotoUploadFragment.OnFragmentInteractionListener {

    private static final String TAG = "CameraCrop";
    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_crop);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        View.OnClickListener back = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        };
        findViewById(R.id.img_navigate_before).setOnClickListener(back);
        findViewById(R.id.text_navigate_before).setOnClickListener(back);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.res_photo_layout, new PhotoUploadFragment()).commit();
        }
    }

    @Override
    public void onFragmentInteraction(Bitmap bitmap) {
        String iod_id = prefs.getString("iod_id", "");
        String offline_iod_id = prefs.getString("offline_iod_id", "");
        String root_sd = new CRUD_txt(this).getRoot_sd();
        File dir;
        String name;
        if (!offline_iod_id.equals("")) {
            dir = new File(root_sd + "/Quadetix_temp_in/" + offline_iod_id);
            name = offline_iod_id;
        } else if (!iod_id.equals("")) {
            dir = new File(root_sd + "/Quadetix_in/" + iod_id);
            name = iod_id;
        } else {
            // No entry id: the entry was never started, so the user starts over from home.
            SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
            pDialog.setTitleText("ข้อผิดพลาด")
                    .setContentText("เกิดข้อผิดพลาดของระบบ\nโปรดทำรายการใหม่")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.dismiss();
                            new CRUD_txt(CameraCrop.this).BACK_TO_HOME();
                        }
                    });
            pDialog.setCancelable(false);
            pDialog.show();
            return;
        }
        dir.mkdirs();
        File f = new File(dir, name + ".jpg");
        FileOutputStream fos = null;
        boolean ok = false;
        try {
            fos = new FileOutputStream(f);
            ok = bitmap.compress(Bitmap.CompressFormat.JPEG, 95, fos);
            fos.flush();
        } catch (Exception e) {
            ok = false;
            Log.d(TAG, "" + e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    ok = false;
                    Log.d(TAG, "" + e);
                }
            }
        }
        if (!ok) {
            f.delete();
        }
        if (!ok || !f.exists()) {
            SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
            pDialog.setTitleText("ข้อผิดพลาด").setContentText("ถ่ายรูปไม่สำเร็จ\nโปรดถ่ายใหม่");
            pDialog.setCancelable(false);
            pDialog.show();
            return;
        }
        // Same extras as CameraCropUSB; in_datetime is "yyyy-MM-dd HH:mm:ss".
        String in_datetime = prefs.getString("in_datetime", "");
        Intent intent = new Intent(this, ShowCard.class);
        if (in_datetime.length() >= 19) {
            intent.putExtra("in_date", in_datetime.substring(0, 10));
            intent.putExtra("in_time", in_datetime.substring(11, 19));
        }
        intent.putExtra("place_name", prefs.getString("place_name", ""));
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        finish();
    }
}
