/*
 * Shows the dashboard settings screen, sets its orientation from the Resolution layout code, and
 * opens a fixed web address in another app when the user taps either picture or the extra view.
 * The back arrow and its label both end the screen through onBackPressed. The address lives in the
 * url field, which web_dashboard reads on each tap, so changing that field changes where every tap
 * goes.
 */
package com.quadetix.genone.pame.tab_setting;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.quadetix.genone.pame.R;
import com.quadetix.genone.pame.Resolution;

public class SettingDashboard extends AppCompatActivity{

    /**
     * Parsed by Uri.parse on each tap; its scheme decides which installed app can handle the view
     * intent.
     */
    String url = "http://dashboard.portal.example";
    ImageView pic1;
    ImageView pic2;
    View view1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_dashboard);


        //============= Orientation by device layout ================//
        Resolution resolution = new Resolution();
        resolution.getWidth();
        resolution.getHeight();

        // Code 1 forces landscape, 0 forces portrait, and any other value leaves the orientation
        // unchanged.
        int layout = resolution.get_layout(this);
        if (layout == 1){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        }else if(layout == 0){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        //============= Orientation by device layout ================//

        ImageView img_navigate_before = (ImageView) findViewById(R.id.img_navigate_before);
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


        pic1 = (ImageView) findViewById(R.id.pic1);
        pic2 = (ImageView) findViewById(R.id.pic2);
        view1 = findViewById(R.id.view1);

        // The three tap targets share one handler, so any of them opens the same page.
        pic1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                web_dashboard();
            }
        });

        pic2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                web_dashboard();
            }
        });

        view1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                web_dashboard();
            }
        });

    }

    private void web_dashboard() {
        Uri uriUrl = Uri.parse(url);
        // ACTION_VIEW with a web address hands the page to an app the system chooses, leaving this
        // screen on the back stack underneath.
        Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
        startActivity(launchBrowser);
    }
}
