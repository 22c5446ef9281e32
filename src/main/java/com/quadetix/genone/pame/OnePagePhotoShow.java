/*
 * Shows one image file full screen, with the orientation locked according to
 * Resolution.get_layout. The file path comes from preferences under "onepage_path_image", and the
 * bitmap is decoded once in onCreate. Both the back arrow and its label call onBackPressed to
 * leave the screen.
 */
package com.quadetix.genone.pame;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class OnePagePhotoShow extends AppCompatActivity {

    ImageView imageView;

    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_one_page_photo_show);
        Resolution r = new Resolution();
        r.getWidth();
        r.getHeight();
        // 1 locks landscape and 0 locks portrait; any other value leaves the orientation
        // unchanged.
        int Layout = r.get_layout(OnePagePhotoShow.this);
        if (Layout == 1) { // land
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (Layout == 0) { // portrait
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        }

        // The arrow and the text below share the same action, so tapping either behaves like the
        // system back button.
        ImageView imgNavigateBefore = findViewById(R.id.img_navigate_before);
        imgNavigateBefore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                OnePagePhotoShow.this.onBackPressed();
            }
        });

        TextView textNavigateBefore = findViewById(R.id.text_navigate_before);
        textNavigateBefore.setText(" ย้อนกลับ");
        textNavigateBefore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                OnePagePhotoShow.this.onBackPressed();
            }
        });

        imageView = findViewById(R.id.imageView);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();

        String path_image = prefs.getString("onepage_path_image", "");
        // BitmapFactory.decodeFile returns null when the file cannot be decoded, and
        // setImageBitmap(null) then leaves the view with no image.
        final Bitmap bitmap1 = BitmapFactory.decodeFile(path_image);
        imageView.setImageBitmap(bitmap1);
    }



}
