/*
 * Lists the USB devices currently attached to the Android device in a text box, as a diagnostic
 * view. onCreate picks the landscape or portrait layout from Resolution.get_layout and wires both
 * header back controls to onBackPressed. It then queries UsbManager once and writes a count line
 * followed by one block per device. The list is built only at creation and is not refreshed while
 * the screen stays open.
 */
package com.quadetix.genone.pame.home_settings;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.quadetix.genone.pame.R;
import com.quadetix.genone.pame.Resolution;

import java.util.Collection;
import java.util.HashMap;

public class ListUSBInfoActivity extends AppCompatActivity {
    EditText edit_show;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Resolution resolution = new Resolution();
        resolution.getWidth();
        resolution.getHeight();
        int layout_type = resolution.get_layout(this);
        if(layout_type == 1) {
            setContentView(R.layout.activity_list_usbinfo_l);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        else if(layout_type == 0) {
            setContentView(R.layout.activity_list_usbinfo);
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

        edit_show                  = (EditText)findViewById(R.id.edit_show);

        UsbManager m = (UsbManager) getApplicationContext().getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> usbDevices = m.getDeviceList();
        Collection<UsbDevice> ite = usbDevices.values();

        // Copying the map's values into an array gives a fixed count for the header line. With
        // nothing attached, the text is just "usbs.length = 0".
        UsbDevice[] usbs = ite.toArray(new UsbDevice[0]);

        String show_device = "";
        show_device += "usbs.length = " + usbs.length + "\n";
        for (int i = 0; i < usbs.length; i++) {
            show_device += "\nDeviceName : " + usbs[i].getDeviceName();
            // Product and manufacturer names can be null, and string concatenation then writes the
            // word "null".
            show_device += "\nProductName : " + usbs[i].getProductName();
            show_device += "\nManufacturerName : " + usbs[i].getManufacturerName();
            show_device += "\nVendorId : " + usbs[i].getVendorId();
            show_device += "\n";
        }
        edit_show.setText(show_device);
    }
}
