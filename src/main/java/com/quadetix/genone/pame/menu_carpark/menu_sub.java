/*
 * Shows a menu of five tiles that all open Carpark_load_profile, each first writing a different
 * goto_page value to the default shared preferences so the chosen destination is stored before
 * that screen starts. onCreate only sets the layout, orientation and back controls; the
 * preferences, button lookups and click listeners are set up in onResume. Each time the screen
 * returns to the foreground, onResume removes goto_page so no earlier choice stays stored while
 * this menu is showing.
 */
package com.quadetix.genone.pame.menu_carpark;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.quadetix.genone.pame.R;
import com.quadetix.genone.pame.Resolution;

public class menu_sub extends AppCompatActivity {
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    RelativeLayout btn_1, btn_2, btn_3, btn_4, btn_5;
    @Override
    protected void onCreate ( Bundle savedInstanceState){

        super.onCreate ( savedInstanceState );
        setContentView (R.layout.activity_menu_sub );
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

    }

    @Override
    protected void onResume() {
        // Preferences and the editor are fetched again on every resume; the single editor is
        // shared by all five listeners below.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();
        // commit writes synchronously, so the key is already removed before any tile can be
        // pressed.
        editor.remove("goto_page").commit();

        btn_1=(RelativeLayout) findViewById(R.id.btn_1);
        btn_2=(RelativeLayout) findViewById(R.id.btn_2);
        btn_3=(RelativeLayout) findViewById(R.id.btn_3);
        btn_4=(RelativeLayout) findViewById(R.id.btn_4);
        btn_5=(RelativeLayout) findViewById(R.id.btn_5);

        // Listeners are attached again on each resume, and setOnClickListener replaces the
        // previous one, so repeated resumes do not stack handlers.
        btn_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commit rather than apply writes the value before startActivity; for example,
                // tapping this tile stores goto_page as carpark_cal and then opens the profile
                // screen.
                editor.putString("goto_page", "carpark_cal").commit();
                Intent intent=new Intent(menu_sub.this,Carpark_load_profile.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        btn_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor.putString("goto_page", "carpark_free").commit();
                Intent intent=new Intent(menu_sub.this,Carpark_load_profile.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        btn_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This tile's goto_page value is the same text as the name of the carpark_type_cal
                // screen in this package.
                editor.putString("goto_page", "carpark_type_cal").commit();
                Intent intent=new Intent(menu_sub.this,Carpark_load_profile.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        btn_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor.putString("goto_page", "carpark_time_in").commit();
                Intent intent=new Intent(menu_sub.this,Carpark_load_profile.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        btn_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor.putString("goto_page", "carpark_time_unit").commit();
                Intent intent=new Intent(menu_sub.this,Carpark_load_profile.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
        super.onResume();
    }
}
