/*
 * Shows the contact screen from its layout, fixes the screen orientation from the layout code that
 * Resolution reports for this device, and wires both the back arrow image and its label to the
 * same back action. It keeps no state and does all its work in onCreate.
 */
package com.quadetix.genone.pame.tab_setting;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.quadetix.genone.pame.R;
import com.quadetix.genone.pame.Resolution;

public class SettingContact extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_contact);


        //============= Orientation by device layout ================//
        Resolution resolution = new Resolution();
        resolution.getWidth();
        resolution.getHeight();

        // A layout code of 1 locks landscape and 0 locks portrait; any other value leaves the
        // orientation to the system.
        int layout = resolution.get_layout(this);
        if (layout == 1){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        }else if(layout == 0){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        //============= Orientation by device layout ================//

        ImageView img_navigate_before = (ImageView) findViewById(R.id.img_navigate_before);
        // Both back controls call onBackPressed, so this screen closes the same way as the system
        // back button.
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
    }
}
