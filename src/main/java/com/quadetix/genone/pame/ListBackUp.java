/*
 * Offers three backup periods, each of which opens Payment_1Activity with a "keep_period" extra of
 * "30", "60" or "90". The content view is set first, and Resolution then chooses only the
 * orientation, so the same layout is used in both cases. The back arrow and the back text both
 * call onBackPressed.
 */
package com.quadetix.genone.pame;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.quadetix.genone.pame.menu8_payment.Payment_1Activity;

public class ListBackUp extends AppCompatActivity {

    RelativeLayout btn_to_backup1,btn_to_backup2,btn_to_backup3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Unlike KeepListActivity, one layout is used here whatever the orientation is.
        setContentView(R.layout.activity_list_back_up);

        //======================== show_resolution
        Resolution resolution = new Resolution();
        int width = resolution.getWidth();
        int height = resolution.getHeight();
        int layout = resolution.get_layout(this);
        // Only the values 1 (landscape) and 0 (portrait) set an orientation.
        if (layout == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (layout == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        //======================== show_resolution

        //=========================navigation
        ImageView img_navigate_before = findViewById(R.id.img_navigate_before);
        // The arrow image and the text beside it both do the same back navigation.
        img_navigate_before.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        TextView text_navigate_before = (TextView) findViewById(R.id.text_navigate_before);
        text_navigate_before.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        //=========================end_navigation

        //============================ id
        btn_to_backup1 = (RelativeLayout)findViewById(R.id.btn_to_backup1);
        btn_to_backup2 = (RelativeLayout)findViewById(R.id.btn_to_backup2);
        btn_to_backup3 = (RelativeLayout)findViewById(R.id.btn_to_backup3);
        //============================ end_id

        //============================ btn_to_backup1
        btn_to_backup1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ListBackUp.this, Payment_1Activity.class);
                // The period is passed as the string "30", not as a number.
                intent.putExtra("keep_period","30");
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
        //============================ end_btn_to_backup1

        //============================ btn_to_backup2
        btn_to_backup2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ListBackUp.this, Payment_1Activity.class);
                // The same target as the first button, with "60" as the period.
                intent.putExtra("keep_period","60");

                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
        //============================ end_btn_to_backup2

        //============================ btn_to_backup3
        btn_to_backup3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ListBackUp.this, Payment_1Activity.class);
                // The same target again, with "90" as the period.
                intent.putExtra("keep_period","90");
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
        //============================ end_btn_to_backup3


    }
}
