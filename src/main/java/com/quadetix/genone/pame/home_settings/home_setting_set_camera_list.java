/*
 * Lists the attached USB devices that look like cameras and lets the user pick one to open in
 * USBCameraActivity. The device list is read from UsbManager on each resume, and the shown rows
 * are filtered by the page name that an earlier screen stored in default preferences. On the
 * "home_setting_set_camera_card" page, an extra "id_card_camera" preference narrows the list
 * further. Tapping a row writes the product name, device name, list index and fepro_id to
 * preferences before the camera activity is started, so those values are the hand-off between the
 * two screens.
 */
package com.quadetix.genone.pame.home_settings;

import android.content.Context;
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
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.quadetix.genone.pame.R;
import com.quadetix.genone.pame.Resolution;
import com.quadetix.genone.pame.adapter.CameraListAdapter;
import com.quadetix.genone.pame.lib.usbcamera.view.USBCameraActivity;
import com.quadetix.genone.pame.model.USB_CameraModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

/**
 * Several fields are declared but never assigned in the code here; place_id is still null when it
 * is passed to CameraListAdapter.
 */
public class home_setting_set_camera_list extends AppCompatActivity {

    String android_id, place_id, page, page_sub, fepro_id;
    String TAG = "home_setting_set_camera_list";
    EditText input_device_name;
    RadioButton radio1, radio2;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    RelativeLayout btn_confirm;

    CameraListAdapter adapter;
    private ArrayList<USB_CameraModel> dataModels;

    TextView text_header, text_no_data;
    ListView form_listView;

    String rotate_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        do_in_on_resume();
        super.onResume();
    }

    private void do_in_on_resume() {
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();

        // "page" picks both the header text and the filtering rule below; an unknown or empty
        // value leaves the header as the layout defines it and uses the general camera filter.
        page = prefs.getString("page", "");
        page_sub = prefs.getString("page_sub", "");
        fepro_id = prefs.getString("fepro_id", "");

        // Drops the selection from the last visit, so "index" and "product_name" are present only
        // after a row is tapped on this visit.
        editor.remove("index").commit();
        editor.remove("product_name").commit();

        Resolution r = new Resolution();
        r.getWidth();
        r.getHeight();
        // Only 1 (landscape) and 0 (portrait) select a layout; the layouts used are the
        // camera-form ones, which must contain the header, list and no-data views looked up below.
        int void_layout = r.get_layout(this);

        if (void_layout == 1) {
            setContentView(R.layout.home_setting_set_camera_form_l);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (void_layout == 0) {
            setContentView(R.layout.home_setting_set_camera_form);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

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

        text_header = (TextView) findViewById(R.id.text_header);
        if (page.equals("home_setting_set_camera_card")) {

            if (page_sub.equals("webcam")) {
                text_header.setText("บันทึกข้อมูลบัตร (หลักฐาน) > อุปกรณ์ถ่ายรูป");
            } else if (page_sub.equals("camera_card")) {
                text_header.setText("บันทึกข้อมูลบัตร (หลักฐาน) > เครื่องถ่ายบัตร");
            }

        } else if (page.equals("home_setting_set_camera_form")) {
            text_header.setText("ตั้งค่าถ่ายรูปฟอร์ม > รายการกล้องถ่ายรูป");
        } else if (page.equals("home_setting_set_camera_car_out")) {
            text_header.setText("ตั้งค่าถ่ายรูปขาออก > รายการกล้องถ่ายรูป");
        }

        form_listView = (ListView) findViewById(R.id.form_listView);
        text_no_data = (TextView) findViewById(R.id.text_no_data);

        // A fresh list on each resume, so unplugged devices disappear and rows are not duplicated
        // across resumes.
        dataModels = new ArrayList<>();
        dataModels.clear();

        // Only logs every attached device with a product name; it does not touch dataModels.
        getALLUSB();

        UsbManager m = (UsbManager) getApplicationContext().getSystemService(Context.USB_SERVICE);
        // getDeviceList is keyed by device name, and its values come in map order, so row order is
        // not guaranteed to match the plug-in order.
        HashMap<String, UsbDevice> usbDevices = m.getDeviceList();
        Collection<UsbDevice> usbDeviceList = usbDevices.values();

        UsbDevice[] usbs = usbDeviceList.toArray(new UsbDevice[0]);

        USB_CameraModel usb_cameraModel;
        if (page.equals("home_setting_set_camera_card")) {
            for (int i = 0; i < usbs.length; i++) {
                // Devices that report no product name are skipped here and in the general branch,
                // since the filter works on that name.
                if (usbs[i].getProductName() != null) {
                    Log.d("setting_set_camera_list", usbs[i].getProductName());
                    String product_name = usbs[i].getProductName().toLowerCase();
                    // The match is case-insensitive and by substring, so "HD USB Camera" and "UVC
                    // Video Device" both qualify, while a device named only by vendor does not.
                    if (product_name.contains("camera") || product_name.contains("video") || product_name.contains("webcam")) {

                        // Read per device inside the loop; "1" keeps only two exact product names,
                        // "2" keeps every camera-like device, and any other value, including
                        // unset, adds nothing.
                        String id_card_camera = prefs.getString("id_card_camera", "");
                        if (id_card_camera.equals("1")) {
                            // This second test is case-sensitive and exact, unlike the lowercased
                            // filter above, so "HBV HD Camera" would be dropped.
                            if (usbs[i].getProductName().equals("HT-Camera") || usbs[i].getProductName().equals("HBV HD CAMERA")) {
                                usb_cameraModel = new USB_CameraModel();
                                usb_cameraModel.setDeviceName(usbs[i].getDeviceName());
                                usb_cameraModel.setManufacturerNam(usbs[i].getManufacturerName());
                                usb_cameraModel.setProductName(usbs[i].getProductName());
                                usb_cameraModel.setManufacturerNam(usbs[i].getManufacturerName());
                                usb_cameraModel.setVendorId(usbs[i].getVendorId());
                                Log.d("setting_set_camera_list", "usbs[i].getProductName() " + usbs[i].getProductName());
                                dataModels.add(usb_cameraModel);
                            }
                        } else if (id_card_camera.equals("2")) {
                            Log.d("PAME99999", "getDeviceName " + usbs[i].getDeviceName());

                            usb_cameraModel = new USB_CameraModel();
                            usb_cameraModel.setDeviceName(usbs[i].getDeviceName());
                            usb_cameraModel.setManufacturerNam(usbs[i].getManufacturerName());
                            usb_cameraModel.setProductName(usbs[i].getProductName());
                            usb_cameraModel.setManufacturerNam(usbs[i].getManufacturerName());
                            usb_cameraModel.setVendorId(usbs[i].getVendorId());
                            Log.d(TAG, "usbs[i].getProductName() " + usbs[i].getProductName());
                            dataModels.add(usb_cameraModel);

                        } else {
                            // Shown once for each camera-like device found, so two cameras give
                            // two toasts and an empty list.
                            Toast.makeText(this, "id_card_camera = ว่าง", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }

        } else {
            // Every page other than the camera-card one uses just the camera/video/webcam name
            // filter.
            for (int i = 0; i < usbs.length; i++) {
                if (usbs[i].getProductName() != null) {
                    String product_name = usbs[i].getProductName().toLowerCase();
                    if (product_name.contains("camera") || product_name.contains("video") || product_name.contains("webcam")) {

                        usb_cameraModel = new USB_CameraModel();
                        usb_cameraModel.setDeviceName(usbs[i].getDeviceName());
                        usb_cameraModel.setManufacturerNam(usbs[i].getManufacturerName());
                        usb_cameraModel.setProductName(usbs[i].getProductName());
                        usb_cameraModel.setManufacturerNam(usbs[i].getManufacturerName());
                        usb_cameraModel.setVendorId(usbs[i].getVendorId());
                        Log.d(TAG, "usbs[i].getProductName() " + usbs[i].getProductName());
                        dataModels.add(usb_cameraModel);

                    }
                }
            }
        }

        // Both the "no USB devices" case and the "devices but none matched" case end with the same
        // no-data message.
        if (usbs.length > 0) {
            if (dataModels.size() > 0) {
                text_no_data.setVisibility(View.GONE);
                form_listView.setVisibility(View.VISIBLE);
                adapter = new CameraListAdapter(dataModels, this, place_id);
                adapter.notifyDataSetChanged();

                ViewGroup.LayoutParams params = form_listView.getLayoutParams();
                // Sizes the list to its rows so it does not scroll by itself: 350 pixels per row,
                // e.g. 3 cameras give a height of 1050 pixels; row views taller than 350 would be
                // cut off.
                params.height = 350 * dataModels.size();
                form_listView.setLayoutParams(params);
                form_listView.requestLayout();

                form_listView.setAdapter(adapter);

                form_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The adapter is built from dataModels, so the clicked position indexes
                        // the same list; with 2 rows, position 1 is the second device found.
                        String product_name = dataModels.get(position).getProductName();
                        String device_name = dataModels.get(position).getDeviceName();

                        // fepro_id is written back as it was read on resume, alongside the
                        // selected device details and its index, for the camera screen to pick up
                        // from preferences.
                        editor.putString("fepro_id", fepro_id);
                        editor.putString("product_name", product_name);
                        editor.putString("device_name", device_name);
                        editor.putInt("index", position);
                        editor.commit();

                        Intent intent = new Intent(home_setting_set_camera_list.this, USBCameraActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                });

            } else {
                text_no_data.setText("ไม่มีรายการกล้องถ่ายรูป");
                text_no_data.setVisibility(View.VISIBLE);
                form_listView.setVisibility(View.GONE);
            }
        } else {
            // ไม่มีกล้อง
            text_no_data.setText("ไม่มีรายการกล้องถ่ายรูป");
            text_no_data.setVisibility(View.VISIBLE);
            form_listView.setVisibility(View.GONE);
        }
    }

    /**
     * Walks the same UsbManager list as do_in_on_resume and logs each device's product and
     * manufacturer; the models it builds are not stored anywhere.
     */
    private void getALLUSB() {
        UsbManager m = (UsbManager) getApplicationContext().getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> usbDevices = m.getDeviceList();
        Collection<UsbDevice> usbDeviceList = usbDevices.values();

        UsbDevice[] usbs = usbDeviceList.toArray(new UsbDevice[0]);
        Log.d(TAG, "usbs.length " + usbs.length);
        USB_CameraModel usb_cameraModel;
        for (int i = 0; i < usbs.length; i++) {
            if (usbs[i].getProductName() != null) {
                usbs[i].getProductName().toLowerCase();

                usb_cameraModel = new USB_CameraModel();
                usb_cameraModel.setDeviceName(usbs[i].getDeviceName());
                usb_cameraModel.setManufacturerNam(usbs[i].getManufacturerName());
                usb_cameraModel.setProductName(usbs[i].getProductName());
                usb_cameraModel.setManufacturerNam(usbs[i].getManufacturerName());
                usb_cameraModel.setVendorId(usbs[i].getVendorId());
                Log.d(TAG, "getProductName() " + i + " = " + usbs[i].getProductName());
                Log.d(TAG, "getManufacturerName() " + i + " = " + usbs[i].getManufacturerName());
                Log.d(TAG, "############################################");

            }
        }
    }

    /**
     * A modal error that only the confirm button closes; it leaves the list screen open.
     */
    private void popup_error(String msg) {
        final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
        pDialog.setTitleText("ข้อผิดพลาด").setContentText(msg)
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        pDialog.dismiss();
                    }
                }).setCancelable(false);
        pDialog.show();
    }

    /**
     * Confirming closes the dialog and also finishes this activity.
     */
    private void popup_success(String msg) {
        final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.SUCCESS_TYPE);
        pDialog.setTitleText("แจ้งให้ทราบ").setContentText(msg)
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        pDialog.dismiss();
                        finish();
                    }
                }).setCancelable(false);
        pDialog.show();
    }


}
