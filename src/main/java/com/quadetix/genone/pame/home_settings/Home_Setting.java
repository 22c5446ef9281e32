/*
 * Shows a read-only summary of the home-screen settings and routes each row to its own editing
 * screen. All the work happens in call_onresume, which runs from onResume. So each time the user
 * comes back from an editing screen, the layout is inflated again and the JSON from
 * CRUD_txt.read_home is parsed afresh, showing the new values. Each numeric code in that JSON
 * picks a label text. For flash and auto-crop it also picks which icon of a pair is shown. Back,
 * from the system key or from either header control, goes to HomeActivity and closes this screen.
 */
package com.quadetix.genone.pame.home_settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.quadetix.genone.pame.CRUD_txt;
import com.quadetix.genone.pame.HomeActivity;
import com.quadetix.genone.pame.PrinterBrandAdapter;
import com.quadetix.genone.pame.PrinterBrandModel;
import com.quadetix.genone.pame.R;
import com.quadetix.genone.pame.Resolution;
import com.quadetix.genone.pame.model.BluetoothDeviceModel;

import java.util.ArrayList;

import org.json.JSONObject;

public class Home_Setting extends AppCompatActivity {
    private String TAG = "Home_Setting";
    private String device_mac;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    ListView printer_listView;
    PrinterBrandAdapter adapter;
    ArrayList<PrinterBrandModel> dataModels;
    ArrayList<BluetoothDeviceModel> bluetoothDeviceModelList;

    RelativeLayout btn_next;
    RelativeLayout btn_manage1;
    RelativeLayout btn_manage2;
    RelativeLayout btn_manage3;
    RelativeLayout btn_manage4;
    RelativeLayout btn_manage5;
    RelativeLayout btn_manage6;
    RelativeLayout btn_manage7;
    RelativeLayout btn_manage8;

    TextView text_screen;
    TextView text_id_card;
    TextView text_cam_out;
    TextView text_cam_form;
    TextView text_read_card;
    TextView text_flash_on_off;
    TextView text_crop_auto;

    ImageView ic_flash_on;
    ImageView ic_flash_off;
    ImageView ic_crop_auto_on;
    ImageView ic_crop_auto_off;
    TextView text_device_name_and_version;

    TextView text_qr_scan;


    /**
     * Only calls through. The content view is set in onResume instead, so a fresh layout is built
     * on every resume rather than once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        // Builds the screen before handing over to the framework. Because this runs on every
        // resume, the labels and listeners below are recreated each time.
        call_onresume();
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Starts HomeActivity explicitly with a slide transition instead of relying on the back
        // stack, then finishes this activity so it is not left underneath.
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        finish();
        super.onBackPressed();
    }

    /**
     * Inflates the layout chosen by Resolution.get_layout, binds the views, fills the labels from
     * the stored home config and attaches the navigation listeners. The view lookups must follow
     * setContentView, or they find nothing.
     */
    private void call_onresume(){
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();
        // Drops the shared "page" key on every entry to this screen. commit writes synchronously,
        // so the key is gone before any screen started from here reads the preferences.
        editor.remove("page").commit();


        Resolution resolution = new Resolution();
        int layout_type = resolution.get_layout(this);
        resolution.getWidth();
        resolution.getHeight();

        // A layout_type of 1 picks the landscape layout and locks landscape, while 0 picks the
        // portrait layout and locks portrait.
        if(layout_type == 1) {
            setContentView(R.layout.activity_home_setting_l);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        else if(layout_type == 0) {
            setContentView(R.layout.activity_home_setting);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }


        // Both header back controls call onBackPressed, so they take the same route to
        // HomeActivity as the system back key.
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
        btn_manage1 = (RelativeLayout)findViewById(R.id.btn_manage1);
        btn_manage2 = (RelativeLayout)findViewById(R.id.btn_manage2);
        btn_manage3 = (RelativeLayout)findViewById(R.id.btn_manage3);
        btn_manage4 = (RelativeLayout)findViewById(R.id.btn_manage4);
        btn_manage5 = (RelativeLayout)findViewById(R.id.btn_manage5);
        btn_manage6 = (RelativeLayout)findViewById(R.id.btn_manage6);
        btn_manage7 = (RelativeLayout)findViewById(R.id.btn_manage7);
        btn_manage8 = (RelativeLayout)findViewById(R.id.btn_manage8);
        text_screen = (TextView)findViewById(R.id.text_screen);
        text_id_card = (TextView)findViewById(R.id.text_id_card);
        text_cam_out = (TextView)findViewById(R.id.text_cam_out);
        text_cam_form = (TextView)findViewById(R.id.text_cam_form);
        text_read_card = (TextView)findViewById(R.id.text_read_card);
        text_flash_on_off = (TextView)findViewById(R.id.text_flash_on_off);
        text_crop_auto = (TextView)findViewById(R.id.text_crop_auto);
        ic_flash_on = (ImageView)findViewById(R.id.ic_flash_on);
        ic_flash_off = (ImageView)findViewById(R.id.ic_flash_off);
        ic_crop_auto_on = (ImageView)findViewById(R.id.ic_crop_auto_on);
        ic_crop_auto_off = (ImageView)findViewById(R.id.ic_crop_auto_off);
        text_device_name_and_version = (TextView)findViewById(R.id.text_device_name_and_version);

        // The orientation label uses the same layout_type test, so it always agrees with the
        // layout just chosen.
        if(layout_type == 1) {
            text_screen.setText("แนวนอน");
        }
        else if(layout_type == 0) {
            text_screen.setText("แนวตั้ง");
        }

        text_qr_scan = (TextView)findViewById(R.id.text_qr_scan);


        // read_home returns the stored home config as one JSON text. An empty or malformed text
        // makes the JSONObject constructor throw straight into the catch below.
        CRUD_txt crud_txt = new CRUD_txt(Home_Setting.this);
        String res = crud_txt.read_home();
        // Every key read below is required. A missing key makes get throw JSONException, and a
        // non-numeric value makes parseInt throw NumberFormatException. Either one skips every
        // label update that follows it.
        try {
            JSONObject jsonObject = new JSONObject(res);

            // Appending "" turns whatever type the JSON holds into a string, so both 1 and "1"
            // parse to 1.
            String qrcode_scan_str = jsonObject.get("qrcode_scan")+"";
            int qrcode_scan = Integer.parseInt(qrcode_scan_str);
            String id_card_camera_str = jsonObject.get("id_card_camera")+"";
            int id_card_camera = Integer.parseInt(id_card_camera_str);
            String cam_out_str = jsonObject.get("cam_out")+"";
            int cam_out = Integer.parseInt(cam_out_str);
            String cam_form_str = jsonObject.get("cam_form")+"";
            int cam_form = Integer.parseInt(cam_form_str);
            String read_card_str = jsonObject.get("read_card")+"";
            int read_card = Integer.parseInt(read_card_str);
            String flash_on_off_str = jsonObject.get("flash_on_off")+"";
            int flash_on_off = Integer.parseInt(flash_on_off_str);
            String crop_auto_str = jsonObject.get("crop_auto")+"";
            int crop_auto = Integer.parseInt(crop_auto_str);
            // A JSON null here becomes the text "null", not an empty string, and would be shown as
            // the device name.
            String device_name = jsonObject.get("device_name")+"";




            // Each code maps to one fixed label. A value outside the listed cases leaves the text
            // the layout already had.
            if(qrcode_scan == 0) {
                text_qr_scan.setText("กล้องถ่ายรูป QR CODE (Built-In Camra)");
            }else if(qrcode_scan == 1) {
                text_qr_scan.setText("เครื่องสแกนเนอร์ (Scanner)");
            }

            // id_card_camera has five known codes, 0 to 4, the widest set on this screen.
            if(id_card_camera == 0) {
                text_id_card.setText("กล้องถ่ายรูป (Built-In Camera)");
            }else if(id_card_camera == 1) {
                text_id_card.setText("เครื่องถ่ายบัตร (Card Camera Device)");
            }else if(id_card_camera == 2) {
                text_id_card.setText("อุปกรณ์ถ่ายรูป (Webcam Camera)");
            }else if(id_card_camera == 3) {
                text_id_card.setText("เครื่องอ่านบัตร");
            }else if(id_card_camera == 4) {
                text_id_card.setText("แบบฟอร์ม (พิมพ์)");
            }

            if(cam_out == 0) {
                text_cam_out.setText("กล้องถ่ายรูป (Built-In Camera)");
            }else if(cam_out == 1) {
                text_cam_out.setText("อุปกรณ์ถ่ายรูป (Webcam Camera)");
            }

            if(cam_form == 0) {
                text_cam_form.setText("กล้องถ่ายรูป (Built-In Camera)");
            }else if(cam_form == 1) {
                text_cam_form.setText("อุปกรณ์ถ่ายรูป (Webcam Camera)");
            }

            if(read_card == 1) {
                text_read_card.setText("เปิดการใช้งาน");
            }else if(read_card == 0) {
                text_read_card.setText("ปิดการใช้งาน");
            }

            // The flash code both sets the label and shows exactly one of the two icons. With an
            // unknown code, neither icon's visibility is changed.
            if(flash_on_off == 1) {
                text_flash_on_off.setText("เปิดการใช้งาน");
                ic_flash_on.setVisibility(View.VISIBLE);
                ic_flash_off.setVisibility(View.GONE);
            }else if(flash_on_off == 0) {
                text_flash_on_off.setText("ปิดการใช้งาน");
                ic_flash_on.setVisibility(View.GONE);
                ic_flash_off.setVisibility(View.VISIBLE);
            }

            // Auto-crop follows the same pattern as flash: a label plus one visible icon of the
            // pair.
            if(crop_auto == 1) {
                text_crop_auto.setText("เปิดการใช้งาน");
                ic_crop_auto_on.setVisibility(View.VISIBLE);
                ic_crop_auto_off.setVisibility(View.GONE);
            }else if(crop_auto == 0) {
                text_crop_auto.setText("ปิดการใช้งาน");
                ic_crop_auto_on.setVisibility(View.GONE);
                ic_crop_auto_off.setVisibility(View.VISIBLE);
            }

            // Stays empty if the package lookup fails, giving a line that reads just "VERSION ".
            String version = "";
            try {
                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                version = pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            String total_view = "";
            // With no device name only the version line is shown. Otherwise the name sits above
            // it: name "Gate 2" and version "1.4" give "Gate 2", then "VERSION 1.4" on the next
            // line.
            if(device_name.equals("")) {
                total_view = "VERSION " + version;
            }else {
                total_view = device_name + "\n" + "VERSION " + version;
            }
            text_device_name_and_version.setText(total_view);
        }catch (Exception e) {
            // An unreadable or incomplete config leaves the labels as they are
            Log.e(TAG, "Failed to read home settings", e);
        }



        // These listeners are attached after the try block, so every row still opens its editing
        // screen even when the config could not be read. None of them finishes this activity, so
        // back from an editing screen returns here and runs onResume again.
        btn_manage1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Home_Setting.this, home_setting_set_screen.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
        // btn_manage2 and btn_manage6 both open home_setting_set_read_card.
        btn_manage2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Home_Setting.this, home_setting_set_read_card.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
        btn_manage3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Home_Setting.this, home_setting_set_camera_form_init.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
        btn_manage4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Home_Setting.this, home_setting_set_qrcode.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
        btn_manage5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Home_Setting.this, home_setting_set_camera_car_out.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
        btn_manage6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Home_Setting.this, home_setting_set_read_card.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
        btn_manage7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Home_Setting.this, home_setting_set_auto_flash.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
        btn_manage8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Home_Setting.this, home_setting_set_crop_auto.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
    }
}
