/*
 * An exit-photo screen. onCreate picks a landscape or portrait layout, loads parking-session
 * values from the default shared preferences and puts a PhotoOutFragment into the res_photo_layout
 * container. The fragment hands a captured Bitmap back through onFragmentInteraction. That method
 * rereads the same preference keys, writes the image as out.jpg in a folder named by the offline
 * or online id, then opens a show screen and finishes. Both the folder and the next screen depend
 * on whether offline_iod_id is empty, so the two choices always agree.
 */
package com.quadetix.genone.pame;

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

public class PhotoOut extends AppCompatActivity implements PhotoOutFragment.OnFragmentInteractionListener {

    int PERMISSION_ALL = 1;
    boolean flagPermissions = false;
    String TAG = "PhotoOut";
    String PERMISSIONS[] = {
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.CAMERA
    };

    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    /**
     * Each string below mirrors the preference key of the same name and is empty when that key is
     * missing; card_park_bill comes from the launching intent instead.
     */
    String card_park_bill;
    String carpark_onoff;
    String place_id;
    String iod_id;
    String offline_iod_id;
    String in_date;
    String in_time;
    String place_name;
    String slot_number;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        Resolution r = new Resolution();
        r.getWidth();
        r.getHeight();
        // Only the results 1 (landscape layout) and 0 (portrait layout) are handled here.
        int get_layout = r.get_layout(this);

        if(get_layout == 1) {
            setContentView(R.layout.activity_photo_out_l);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }else if(get_layout == 0){
            setContentView(R.layout.activity_photo_out);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        Log.d(TAG, "PhotoOut");

        // Both the back arrow and its label trigger the same back navigation.
        final ImageView imgNavigateBefore = (ImageView) findViewById(R.id.img_navigate_before);
        imgNavigateBefore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        final TextView textNavigateBefore = (TextView) findViewById(R.id.text_navigate_before);
        textNavigateBefore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        prefs =  PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();

        carpark_onoff = prefs.getString("carpark_onoff", "");
        place_id = prefs.getString("place_id", "");
        offline_iod_id = prefs.getString("offline_iod_id", "");
        iod_id = prefs.getString("iod_id", "");
        in_date = prefs.getString("in_date", "");
        in_time = prefs.getString("in_time", "");
        place_name = prefs.getString("place_name", "");
        slot_number = prefs.getString("slot_number", "");

        // The field is set only when the launching intent carries the extra.
        if(getIntent().getStringExtra("card_park_bill") != null) {
            card_park_bill = getIntent().getStringExtra("card_park_bill");
        }

        Log.d(TAG, "carpark_onoff " + carpark_onoff);
        Log.d(TAG, "place_id " + place_id);
        Log.d(TAG, "iod_id " + iod_id);
        Log.d(TAG, "in_date " + in_date);
        Log.d(TAG, "in_time " + in_time);
        Log.d(TAG, "place_name " + place_name);
        Log.d(TAG, "slot_number " + slot_number);

        // Binding runs after setContentView because it looks up views in the layout that is
        // already set.
        ButterKnife.bind(this);


// Begin the transaction
        Fragment selectedFragement = new PhotoOutFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // replace swaps out any fragment already in the container rather than stacking a second
        // one on top.
        fragmentTransaction.replace(R.id.res_photo_layout, selectedFragement);
        fragmentTransaction.commit();

    }

    /**
     * Returns false at the first permission that is not granted. It returns true when context or
     * permissions is null or the list is empty, because the loop is then skipped.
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

        // A null bitmap is ignored with no message to the user.
        if(bitmap != null) {

            CRUD_txt crud_txt = new CRUD_txt(this);
            String PATH_QUADETIX_CARPARK = crud_txt.getPath_Quadetix_carpark();

            // Values are read again here so the file path uses the current preference state rather
            // than the copies taken in onCreate.
            offline_iod_id = prefs.getString("offline_iod_id", "");
            carpark_onoff = prefs.getString("carpark_onoff", "");
            place_id = prefs.getString("place_id", "");
            iod_id = prefs.getString("iod_id", "");
            in_date = prefs.getString("in_date", "");
            in_time = prefs.getString("in_time", "");
            place_name = prefs.getString("place_name", "");
            slot_number = prefs.getString("slot_number", "");

            // Unlike in onCreate, this assignment always runs, so the field becomes null if the
            // extra is missing, and that value is passed on below.
            card_park_bill = getIntent().getStringExtra("card_park_bill");

            Log.d(TAG, "offline_iod_id " + offline_iod_id);
            Log.d(TAG, "iod_id " + iod_id);
            Log.d(TAG, "in_date " + in_date);
            Log.d(TAG, "in_time " + in_time);
            Log.d(TAG, "place_name " + place_name);
            Log.d(TAG, "slot_number " + slot_number);
            Log.d(TAG, "card_park_bill " + card_park_bill);

            File wallpaperDirectory;
            // Example: with offline_iod_id empty and iod_id "42", the photo goes to
            // PATH_QUADETIX_CARPARK/42/out.jpg; any non-empty offline_iod_id takes precedence over
            // iod_id.
            if (offline_iod_id.equals("")) {
                wallpaperDirectory = new File(PATH_QUADETIX_CARPARK + "/" + iod_id);
            } else {
                wallpaperDirectory = new File(PATH_QUADETIX_CARPARK + "/" + offline_iod_id);
            }

            // The result of mkdirs is not checked. If the folder cannot be made, opening the
            // output stream throws an IOException, which the catch below reports.
            wallpaperDirectory.mkdirs();
            String imgname = "out.jpg";
            File f = new File(wallpaperDirectory, imgname);
            try {
                // createNewFile returns false if out.jpg already exists, but the stream below
                // overwrites it, so a retaken photo replaces the earlier one.
                f.createNewFile();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // The whole image is compressed to JPEG at quality 95 on the 0 to 100 scale in
                // memory before any bytes are written to disk.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 95, bos);
                byte[] bitmapdata = bos.toByteArray();
                FileOutputStream fos = new FileOutputStream(f);
                try {
                    fos.write(bitmapdata);
                    fos.flush();
                } finally {
                    fos.close();
                }

                // The next screen opens only if out.jpg is confirmed on disk; otherwise an error
                // dialog asks the user to take the photo again.
                if (f.exists() && f.isFile()) {

                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

                    byte[] byteArray = byteArrayOutputStream.toByteArray();

                    Log.d(TAG, "byteArray " + byteArray);

                    // This local TAG hides the field for the rest of this block.
                    String TAG = "TakePhotoOut";
                    Log.d(TAG, "offline_iod_id = " + offline_iod_id);
                    Log.d(TAG, "iod_id = " + iod_id);

                    Intent intent;
                    // An online session (empty offline id) goes to PhotoOutShow, and an offline
                    // one goes to PhotoOutShowOffline.
                    if (offline_iod_id.equals("")) {
                        Log.d(TAG, "PhotoOutShow.class");
                        intent = new Intent(this, PhotoOutShow.class);
                    } else {
                        Log.d(TAG, "PhotoOutShowOffline.class");
                        intent = new Intent(this, PhotoOutShowOffline.class);
                    }
                    Log.d("LOG_IOD", "iod_id " + iod_id);
                    intent.putExtra("card_park_bill", card_park_bill);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    // Finishing removes this capture screen, so pressing back on the next screen
                    // does not return here.
                    finish();

                } else {
                    SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
                    pDialog.setTitleText("ข้อผิดพลาด")
                            .setContentText("ถ่ายรูปไม่สำเร็จ\nโปรดถ่ายใหม่")
                            .setConfirmClickListener( new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    // Dismissing leaves this activity open so the user can retake
                                    // the photo. setCancelable(false) means only this button
                                    // closes the dialog.
                                    pDialog.dismiss();
                                }
                            })
                            .setCancelable(false);

                    pDialog.show();
                }
            } catch (IOException e) {
                // The exception's string form is shown as the dialog text, and the user stays on
                // this screen.
                SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
                pDialog.setTitleText("ข้อผิดพลาด")
                        .setContentText("" + e)
                        .setConfirmClickListener( new SweetAlertDialog.OnSweetClickListener() {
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

}
