/*
 * Lets the user choose between two ID card readers, one labelled ACS and one RD, and marks the one
 * currently stored. onCreate builds the layout, clears the "page" and "page_round" preference
 * keys, and wires the first row to home_setting_set_acs_readcard and the second to
 * Test_RD_Card_Activity. onResume rereads the stored reader name through CRUD_txt each time, so
 * the check mark updates after returning from either screen.
 */
package com.quadetix.genone.pame.home_settings;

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

import com.quadetix.genone.pame.CRUD_txt;
import com.quadetix.genone.pame.R;
import com.quadetix.genone.pame.Resolution;
import com.quadetix.genone.pame.Test_RD_Card_Activity;

public class home_setting_select_reader_card extends AppCompatActivity {
    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    RelativeLayout btn_manage1;
    RelativeLayout btn_manage2;
    ImageView img_check;
    ImageView img_check_2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Resolution resolution = new Resolution();
        int layout_type = resolution.get_layout(this);
        resolution.getWidth();
        resolution.getHeight();


        if(layout_type == 1) {
            setContentView(R.layout.activity_home_setting_select_reader_card_l);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        else if(layout_type == 0) {
            setContentView(R.layout.activity_home_setting_select_reader_card);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        ImageView img_navigate_before = (ImageView)findViewById(R.id.img_navigate_before);
        img_navigate_before.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        TextView text_navigate_before = (TextView)findViewById(R.id.text_navigate_before);
        text_navigate_before.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Clearing both keys on creation means the only "page" value present afterwards is the one
        // the ACS row writes just before opening its screen.
        prefs = PreferenceManager.getDefaultSharedPreferences(home_setting_select_reader_card.this);
        editor = prefs.edit();
        editor.remove("page").commit();
        editor.remove("page_round").commit();

        btn_manage1 = (RelativeLayout)findViewById(R.id.btn_manage1);
        btn_manage2 = (RelativeLayout)findViewById(R.id.btn_manage2);
        img_check = (ImageView)findViewById(R.id.img_check);
        img_check_2 = (ImageView)findViewById(R.id.img_check_2);

        btn_manage1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sets "page", resets "page_round" to 0 and commits both before startActivity, so
                // they are already stored when the ACS screen starts.
                editor.putString("page", "home_setting_set_acs_readcard");
                editor.putInt("page_round", 0);
                editor.commit();

                Intent intent = new Intent(home_setting_select_reader_card.this, home_setting_set_acs_readcard.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
        btn_manage2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The RD row opens its screen without touching the page keys.
                Intent intent = new Intent(home_setting_select_reader_card.this, Test_RD_Card_Activity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
    }
    @Override
    protected void onResume() {
        CRUD_txt crud_txt = new CRUD_txt(home_setting_select_reader_card.this);
        String id_card_reader_name = crud_txt.read_id_card_reader_name();
        // Exactly one check mark is shown when the stored name is "ACS" or "RD". Any other stored
        // name hides both.
        if(id_card_reader_name.equals("ACS")) {
            img_check.setVisibility(View.VISIBLE);
            img_check_2.setVisibility(View.GONE);
        }else if(id_card_reader_name.equals("RD")) {
            img_check.setVisibility(View.GONE);
            img_check_2.setVisibility(View.VISIBLE);
        }else {
            img_check.setVisibility(View.GONE);
            img_check_2.setVisibility(View.GONE);
        }

        super.onResume();
    }
}
