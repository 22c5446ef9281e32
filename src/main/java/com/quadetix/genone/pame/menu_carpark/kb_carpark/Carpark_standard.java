/*
 * Menu screen for the standard carpark settings, with back navigation and two buttons that open
 * their own settings screens. It reads the place id from the default preferences but sends no
 * request of its own.
 */
package com.quadetix.genone.pame.menu_carpark.kb_carpark;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.quadetix.genone.pame.R;
import com.quadetix.genone.pame.Resolution;

public class Carpark_standard extends AppCompatActivity {

    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    String place_id;

    RelativeLayout btn_1, btn_2, btn_3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carpark_standard);

        Resolution resolution = new Resolution();
        resolution.getWidth();
        resolution.getHeight();

        int layout = resolution.get_layout(this);

        // Same orientation rule as the coupon type screen: 1 forces landscape, 0 forces portrait,
        // and any other value leaves the orientation to the system.
        if (layout == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (layout == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }


        // The back arrow and the back text both act like the system back button.
        ImageView imgNavigateBefore = (ImageView) findViewById(R.id.img_navigate_before);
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

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();

        // It is an empty string when no place_id is stored, and this screen uses the value
        // nowhere.
        place_id = prefs.getString("place_id", "");


        btn_1 = (RelativeLayout) findViewById(R.id.btn_1);
        // Opens the settings form with a slide-in from the right; no extras are passed, so the
        // form must read anything it needs from the shared preferences.
        btn_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(Carpark_standard.this, Carpark_standard_setting_form.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        btn_3 = (RelativeLayout) findViewById(R.id.btn_3);
        // Opens the calculation list with the same slide animation and, again, passes no extras.
        btn_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(Carpark_standard.this, Carpark_standard_cal_list.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

    }
}
