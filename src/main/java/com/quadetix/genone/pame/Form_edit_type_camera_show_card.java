/*
 * Shows a stored card image for one form field and lets the user keep it or retake it. onCreate
 * reads the storage root and the iod ids from default shared preferences, turns the "data" extra
 * into a file name and loads that file into the image view when it exists. Confirm just closes the
 * screen. Cancel forwards the received extras to one of two camera screens, chosen by
 * read_cam_form, and first stores cam_product_name in preferences when the USB screen is chosen.
 */
package com.quadetix.genone.pame;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

public class Form_edit_type_camera_show_card extends AppCompatActivity {

    RelativeLayout btn_confirm, btn_cancel;
    ImageView image_card;
    SharedPreferences prefs;

    SharedPreferences.Editor editor;

    /**
     * Both ids come from default shared preferences and are "" when the key is absent.
     */
    String ROOT_SD, offline_iod_id, iod_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form_edit_type_camera_show_card);

        ImageView imgNavigateBefore = (ImageView) findViewById(R.id.img_navigate_before);
        TextView textNavigateBefore = (TextView) findViewById(R.id.text_navigate_before);
        imgNavigateBefore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        textNavigateBefore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        btn_confirm = (RelativeLayout) findViewById(R.id.btn_confirm);
        btn_cancel = (RelativeLayout) findViewById(R.id.btn_cancel);

        image_card = (ImageView)findViewById(R.id.image_card);

        CRUD_txt crud_txt = new CRUD_txt(this);
        ROOT_SD = crud_txt.getRoot_sd();
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();

        // An empty offline_iod_id selects the online folder Quadetix_in/iod_id. Any other value
        // selects Quadetix_temp_in/offline_iod_id.
        offline_iod_id = prefs.getString("offline_iod_id", "");
        iod_id = prefs.getString("iod_id", "");

        // The launching intent must carry a "data" extra, because it is compared with equals
        // below; an empty value leaves the image view blank.
        String item = getIntent().getStringExtra("data");

        if (offline_iod_id.equals("") == true) {
            if (item.equals("") == false) {
                // Example: with iod_id "42" and item "img/42/fed/card.jpg", file_name becomes
                // "card.jpg" and the file read is <root>/Quadetix_in/42/card.jpg. If item lacks
                // the prefix, it is used whole as the file name.
                String path = "img/"+iod_id+"/fed/";
                String file_name = item.replace(path, "");
                crud_txt = new CRUD_txt(this);
                String file_path = crud_txt.getRoot_sd()+"/Quadetix_in/"+iod_id+"/"+file_name;
                File image_file = new File(file_path);
                // A missing file leaves the image view as it was; a file that decodeFile cannot
                // read gives a null bitmap, which clears it.
                if (image_file.exists() == true) {
                    Bitmap b = BitmapFactory.decodeFile(file_path);
                    image_card.setImageBitmap(b);
                }
            }
        } else {
            if (item.equals("") == false) {
                // The stripped prefix is still built from iod_id, while the folder below uses
                // offline_iod_id.
                String path = "img/"+iod_id+"/fed/";
                String file_name = item.replace(path, "");
                crud_txt = new CRUD_txt(this);
                String file_path = crud_txt.getRoot_sd()+"/Quadetix_temp_in/"+offline_iod_id+"/"+file_name;
                File image_file = new File(file_path);
                if (image_file.exists() == true) {
                    Bitmap b = BitmapFactory.decodeFile(file_path);
                    image_card.setImageBitmap(b);
                }
            }
        }

        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes without touching preferences, so the image stays as the field's value.
                finish();
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // index falls back to 0; the other extras are passed on as received, including
                // nulls.
                int index = getIntent().getIntExtra("index", 0);
                String type = getIntent().getStringExtra("type");
                String header = getIntent().getStringExtra("header");
                String order = getIntent().getStringExtra("order");
                String data = getIntent().getStringExtra("data");
                String fep_id = getIntent().getStringExtra("fep_id");

                CRUD_txt crud_txt = new CRUD_txt(Form_edit_type_camera_show_card.this);
                String cam_form = crud_txt.read_cam_form();

                Intent intent;
                // The key is cleared before branching so the non-USB camera screen never sees a
                // product name left from an earlier entry.
                editor.remove("cam_product_name").commit();
                // A cam_form of "1" selects the USB camera screen, which gets the product name
                // looked up by fep_id.
                if(cam_form.equals("1")){
                    String cam_product_name = crud_txt.read_cam_product_name_fep_id(fep_id);
                    editor.putString("cam_product_name", cam_product_name);
                    editor.commit();
                    intent = new Intent(Form_edit_type_camera_show_card.this,Form_edit_type_camera_usb.class);
                }else{
                    intent = new Intent(Form_edit_type_camera_show_card.this,Form_edit_type_camera.class);
                }

                intent.putExtra("index", index);
                intent.putExtra("type", type);
                intent.putExtra("header", header);
                intent.putExtra("order", order);
                intent.putExtra("data", data);
                intent.putExtra("fep_id", fep_id);
                // This screen is not finished here, so it stays on the back stack behind the
                // camera screen.
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
    }
}
