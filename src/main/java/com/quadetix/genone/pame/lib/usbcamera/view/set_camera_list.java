/*
 * Lists the USB devices whose product name looks like a camera and lets the user pick one. Each
 * time the screen resumes, it reloads the layout and clears the previous selection from the
 * default shared preferences. It then rebuilds the list from UsbManager and shows either the list
 * or a no-data message. Tapping a row writes the chosen product name, device name and position
 * back to the same preferences and opens set_camera_usb_not_connect. Back navigation may first go
 * through CRUD_txt, depending on the stored page_set_usb value.
 */
package com.quadetix.genone.pame.lib.usbcamera.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.quadetix.genone.pame.CRUD_txt;
import com.quadetix.genone.pame.R;
import com.quadetix.genone.pame.Resolution;
import com.quadetix.genone.pame.adapter.CameraListAdapter;
import com.quadetix.genone.pame.model.USB_CameraModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class set_camera_list extends AppCompatActivity {
    String TAG = "set_camera_list";
    /**
     * Default shared preferences and their editor, set in do_in_on_resume; the row click listener
     * uses the same editor to store the selection.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    RelativeLayout btn_confirm;
    EditText input_device_name;
    RadioButton radio1,radio2;
    ListView form_listView;
    TextView text_no_data;
    /**
     * Backing list for both the adapter and the click handler, so a clicked row's position indexes
     * straight into it.
     */
    private ArrayList<USB_CameraModel> dataModels;
    CameraListAdapter adapter;
    String rotate_view;
    TextView text_header;
    String android_id,place_id,page,page_set_usb,fepro_id;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onResume() {
        // All setup runs here rather than in onCreate, so the layout and device list are rebuilt
        // on every return to this screen and reflect devices plugged in or removed meanwhile.
        do_in_on_resume();
        super.onResume();
    }

    private void do_in_on_resume() {
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();

        page = prefs.getString("page", "");
        page_set_usb = prefs.getString("page_set_usb", "");
        fepro_id = prefs.getString("fepro_id", "");

        // Clears any earlier selection so a stale index or product name does not survive into a
        // new pick; device_name is not removed here and is simply overwritten on the next click.
        editor.remove("index").commit();
        editor.remove("product_name").commit();

        Resolution r = new Resolution();
        r.getWidth();
        r.getHeight();
        // get_layout picks the form: 1 selects the landscape layout and locks landscape, 0 selects
        // the portrait one and locks portrait.
        int layout = r.get_layout(this);
        if(layout==1){
            setContentView(R.layout.set_camera_form_l);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }else if(layout==0){
            setContentView(R.layout.set_camera_form);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }


        ImageView imgNavigateBefore = (ImageView) findViewById(R.id.img_navigate_before);
        imgNavigateBefore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        TextView textNavigateBefore = (TextView) findViewById(R.id.text_navigate_before);
        textNavigateBefore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        text_header = (TextView) findViewById(R.id.text_header);

        form_listView = (ListView) findViewById(R.id.form_listView);
        text_no_data = (TextView) findViewById(R.id.text_no_data);
        // A fresh list is made on each resume, so entries from an earlier pass never pile up.
        dataModels = new ArrayList<>();
        dataModels.clear();

        UsbManager usbManager = (UsbManager)getApplicationContext().getSystemService(USB_SERVICE);
        HashMap<String, UsbDevice> usbDevices = usbManager.getDeviceList();
        Collection<UsbDevice> deviceCollection = usbDevices.values();
        UsbDevice[] usbs = deviceCollection.toArray(new UsbDevice[0]);
        // keep only devices whose product name looks like a camera
        for(int i = 0 ; i < usbs.length; i++) {
            // Devices that report no product name are skipped, since the name match below needs a
            // string.
            if(usbs[i].getProductName() != null) {
                String product_name = usbs[i].getProductName().toLowerCase();
                // The match is case-insensitive because the name was lowercased; for example "USB
                // Video Class" matches through "video".
                if(product_name.contains("camera") || product_name.contains("video") || product_name.contains("webcam")){

                    USB_CameraModel usb_cameraModel = new USB_CameraModel();
                    usb_cameraModel.setDeviceName( usbs[i].getDeviceName() );
                    usb_cameraModel.setManufacturerNam( usbs[i].getManufacturerName() );
                    usb_cameraModel.setProductName( usbs[i].getProductName() );
                    usb_cameraModel.setManufacturerNam( usbs[i].getManufacturerName() );
                    usb_cameraModel.setVendorId( usbs[i].getVendorId() );

                    Log.d(TAG, "usbs[i].getProductName() " + usbs[i].getProductName());
                    dataModels.add(usb_cameraModel);
                }
            }
        }

        // The no-data message shows both when no USB device is attached at all and when devices
        // exist but none matched the name filter.
        if(usbs.length>0){
            if(dataModels.size()>0) {
                text_no_data.setVisibility(View.GONE);
                form_listView.setVisibility(View.VISIBLE);

                adapter = new CameraListAdapter(dataModels, set_camera_list.this,place_id);
                adapter.notifyDataSetChanged();

                ViewGroup.LayoutParams params = form_listView.getLayoutParams();
                // The list height is fixed at 270 px per row so every entry shows without
                // scrolling inside the list; three cameras give 810 px.
                params.height = ((dataModels.size()) * 270); //วัดจากpx
                form_listView.setLayoutParams(params);
                form_listView.requestLayout();

                form_listView.setAdapter(adapter);
                form_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        String product_name = dataModels.get(position).getProductName();
                        String device_name = dataModels.get(position).getDeviceName();

                        // Stores the selection with commit() before starting the next screen, so
                        // the write is finished by the time that screen reads it.
                        editor.putString("product_name", product_name);
                        editor.putString("device_name", device_name);
                        editor.putInt("index", position);
                        editor.commit();

                        Intent intent = new Intent(set_camera_list.this,set_camera_usb_not_connect.class);

                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                });
            }else{
                text_no_data.setVisibility(View.VISIBLE);
                form_listView.setVisibility(View.GONE);
            }
        }else{
            text_no_data.setVisibility(View.VISIBLE);
            form_listView.setVisibility(View.GONE);
        }









    }

    /**
     * Shows a non-cancelable error dialog whose only way out is the confirm button, which just
     * dismisses it.
     */
    private void popup_error(String msg) {
        SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
        pDialog.setTitleText("ข้อผิดพลาด")
                .setContentText(msg)
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        pDialog.dismiss();
                    }
                })
                .setCancelable(false);
        pDialog.show();
    }

    /**
     * Same as popup_error, but confirming also finishes this activity.
     */
    private void popup_success(String msg) {
        SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.SUCCESS_TYPE);
        pDialog.setTitleText("แจ้งให้ทราบ")
                .setContentText(msg)
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        pDialog.dismiss();
                        finish();
                    }
                })
                .setCancelable(false);
        pDialog.show();
    }

    @Override
    public void onBackPressed() {

        // page_set_usb comes from preferences with a default of "", so the comparisons are safe
        // after do_in_on_resume has run; the three listed values run CRUD_txt.BACK_TO_HOME before
        // the normal back handling, and any other value only goes back.
        if( this.page_set_usb.equals("id_card_camera") ){
            CRUD_txt c = new CRUD_txt(set_camera_list.this);
            c.BACK_TO_HOME();
        }else if( this.page_set_usb.equals("form") ){
            CRUD_txt c = new CRUD_txt(set_camera_list.this);
            c.BACK_TO_HOME();
        }else if( this.page_set_usb.equals("cam_out") ){
            CRUD_txt c = new CRUD_txt(set_camera_list.this);
            c.BACK_TO_HOME();
        }

        super.onBackPressed();
    }

}
