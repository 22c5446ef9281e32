/*
 * Shows the details for adding a device to the current place. The stored place_encode value is
 * shown in a text view. A QR image is loaded from a PNG named after place_id, when that file
 * exists. Three tab buttons switch between three detail panels, with the selected tab coloured
 * orange and the others black. The whole screen is set up in onCreate; no server call is made.
 */
package com.quadetix.genone.pame.menu4_device;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.quadetix.genone.pame.CRUD_txt;
import com.quadetix.genone.pame.R;
import com.quadetix.genone.pame.Resolution;

import java.io.File;

public class PageDeviceAddActivity extends AppCompatActivity {

    Button tab1,tab2,tab3;
    LinearLayout tab1_detail,tab2_detail,tab3_detail;
    TextView input_place_id;
    ImageView image_qrcode;
    int place_num;
    String place_encode;
    String place_id;
    SharedPreferences.Editor editor;
    SharedPreferences prefs;
    String new_place_id;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page_device_add);
        //Get Resolution
        Resolution r = new Resolution();
        r.getWidth();
        r.getHeight();
        int layout = r.get_layout(PageDeviceAddActivity.this);
        if(layout == 1){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        else if (layout == 0){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        //Back to Prev Page
        ImageView img_navigate_before = (ImageView) findViewById(R.id.img_navigate_before);
        img_navigate_before.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        //Back to Prev Page TextView
        TextView text_navigate_before = (TextView) findViewById(R.id.text_navigate_before);
        text_navigate_before.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        //Get Place Id ENCODE From setting
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();
        // Both preferences default to an empty string when unset, so the text view is then blank.
        place_encode = prefs.getString("place_encode","");
        place_id = prefs.getString("place_id","");
        input_place_id = (TextView) findViewById(R.id.input_place_id);
        input_place_id.setText(place_encode);
        image_qrcode = (ImageView)findViewById(R.id.image_qrcode);
        //Show the place QR code if it was saved before
        CRUD_txt obj = new CRUD_txt(this);
        // For place_id "12", the path ends in "/Quadetix_qr_place/12.png" under the directory
        // returned by getRoot_sd.
        String path_qr = obj.getRoot_sd()+"/Quadetix_qr_place/"+place_id+".png";
        File file_qrcode = new File(path_qr);
        // When the file is absent, the image view keeps whatever the layout gives it.
        if(file_qrcode.exists()) {
            // decodeFile returns null if the file cannot be decoded, and setImageBitmap(null)
            // leaves the view empty.
            Bitmap bitmap1 = BitmapFactory.decodeFile(path_qr);
            image_qrcode.setImageBitmap(bitmap1);
        }
        /*
        -----------------------Click Tab Change Content-----------------------------
         */

        //Tab buttons
        tab1 = (Button) findViewById(R.id.tab1);
        tab2 = (Button) findViewById(R.id.tab2);
        tab3 = (Button) findViewById(R.id.tab3);
        //Tab details
        tab1_detail = (LinearLayout) findViewById(R.id.tab1_detail);
        tab2_detail = (LinearLayout) findViewById(R.id.tab2_detail);
        tab3_detail = (LinearLayout) findViewById(R.id.tab3_detail);
        //Button Listener
        tab1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Set default color
                tab1.setBackgroundColor(ContextCompat.getColor(PageDeviceAddActivity.this,R.color.colorOrange));
                tab2.setBackgroundColor(ContextCompat.getColor(PageDeviceAddActivity.this,R.color.colorBlack));
                tab3.setBackgroundColor(ContextCompat.getColor(PageDeviceAddActivity.this,R.color.colorBlack));
                //Reset detail
                tab1_detail.setVisibility(View.VISIBLE);
                // GONE rather than INVISIBLE, so hidden panels take no space.
                tab2_detail.setVisibility(View.GONE);
                tab3_detail.setVisibility(View.GONE);
            }
        });
        tab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Set default color
                tab1.setBackgroundColor(ContextCompat.getColor(PageDeviceAddActivity.this,R.color.colorBlack));
                tab2.setBackgroundColor(ContextCompat.getColor(PageDeviceAddActivity.this,R.color.colorOrange));
                tab3.setBackgroundColor(ContextCompat.getColor(PageDeviceAddActivity.this,R.color.colorBlack));
                //Reset detail
                tab1_detail.setVisibility(View.GONE);
                tab2_detail.setVisibility(View.VISIBLE);
                tab3_detail.setVisibility(View.GONE);
            }
        });
        tab3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Set default color
                tab1.setBackgroundColor(ContextCompat.getColor(PageDeviceAddActivity.this,R.color.colorBlack));
                tab2.setBackgroundColor(ContextCompat.getColor(PageDeviceAddActivity.this,R.color.colorBlack));
                tab3.setBackgroundColor(ContextCompat.getColor(PageDeviceAddActivity.this,R.color.colorOrange));
                //Reset detail
                tab1_detail.setVisibility(View.GONE);
                tab2_detail.setVisibility(View.GONE);
                tab3_detail.setVisibility(View.VISIBLE);
            }
        });
    }
}
