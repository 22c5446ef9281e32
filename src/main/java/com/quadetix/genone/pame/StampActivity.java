/*
 * Shows two choice buttons, and both open Carpark_load_profile_cal with a slide animation and no
 * extras. The requested orientation follows Resolution.get_layout, and both back controls leave
 * the screen.
 */
package com.quadetix.genone.pame;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class StampActivity extends AppCompatActivity {
    Button btn_stamp;
    Button btn_no_stamp;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stamp);

        Resolution resolution = new Resolution();
        resolution.getWidth();
        resolution.getHeight();
        int _layout = resolution.get_layout(this);

        // 1 forces landscape and 0 forces portrait. Any other value keeps the default
        // orientation, and the layout is the same in every case.
        if(_layout == 1){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }else if(_layout == 0){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }


        // The back arrow and its label both call onBackPressed, which by default finishes this
        // activity.
        ImageView imgNavigateBefore =  (ImageView) findViewById(R.id.img_navigate_before);
        imgNavigateBefore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        TextView textNavigateBefore =  (TextView) findViewById(R.id.text_navigate_before);
        textNavigateBefore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        btn_stamp = findViewById(R.id.btn_stamp);
        btn_no_stamp = findViewById(R.id.btn_no_stamp);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();


        // This activity is not finished after starting the next screen, so backing out of that
        // screen returns here and both buttons can be used again.
        btn_stamp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StampActivity.this,Carpark_load_profile_cal.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        // Same target and same empty intent as btn_stamp, so the next screen cannot tell from the
        // intent which button was pressed.
        btn_no_stamp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StampActivity.this,Carpark_load_profile_cal.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
    }
}
