/*
 * Presents two tile buttons that each open another settings screen, one for carpark_onoff and one
 * for noti_onoff, with a slide transition. The requested orientation follows Resolution.get_layout
 * in the same way as the other car park screens, and the back arrow and its label both call
 * onBackPressed.
 */
package com.quadetix.genone.pame.menu_carpark;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.quadetix.genone.pame.R;
import com.quadetix.genone.pame.Resolution;
import com.quadetix.genone.pame.menu_noti.noti_onoff;

public class menu_grid_option extends AppCompatActivity {


    RelativeLayout btn_1,btn_2;

    @Override
    protected void onCreate ( Bundle savedInstanceState){
        super.onCreate ( savedInstanceState );
        setContentView (R.layout.activity_menu_grid_option );
        Resolution c=new Resolution();
        c.getWidth();
        c.getHeight();
        int layout=c.get_layout(this);
        // A layout value of 1 forces landscape, 0 forces portrait, and any other value keeps the
        // current orientation request.
        if(layout==1){
            setRequestedOrientation (SCREEN_ORIENTATION_LANDSCAPE);
        } else if(layout==0){
            setRequestedOrientation (SCREEN_ORIENTATION_PORTRAIT);
        }

        /** TOP MENU */
        ImageView imgNavigateBefore = (ImageView)findViewById(R.id.img_navigate_before);
        imgNavigateBefore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        TextView textNavigateBefore = (TextView)findViewById(R.id.text_navigate_before);
        textNavigateBefore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        btn_1=(RelativeLayout) findViewById(R.id.btn_1);
        btn_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(menu_grid_option.this,carpark_onoff.class);
                startActivity(intent);
                // Applied right after startActivity so the new screen slides in from the right
                // while this one slides out to the left; both tiles use the same animation pair.
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        btn_2=(RelativeLayout) findViewById(R.id.btn_2);
        btn_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The second tile opens the notification on/off screen from the menu_noti package
                // instead of a car park screen.
                Intent intent=new Intent(menu_grid_option.this,noti_onoff.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
    }
}
