package com.quadetix.genone.pame;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;

/**
 * Lists the attached USB devices of one manufacturer (e.g. "ACS" card readers) and asks the user
 * for permission on each one the app may not use yet, so opening it afterwards succeeds.
 */
public class USBClass {

    String TAG = "USBClass";

    // The manufacturer name must match exactly, as the card reader screens compare it.
    public ArrayList<UsbDevice> GetUSBDevices(Context context, String manufacturer_name) {
        ArrayList<UsbDevice> devices = new ArrayList<>();
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (usbManager == null) {
            return devices;
        }
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            if (!manufacturer_name.equals(device.getManufacturerName())) {
                continue;
            }
            devices.add(device);
            if (!usbManager.hasPermission(device)) {
                // The broadcast carries the answer; the system adds its extras, so it must be mutable.
                Intent intent = new Intent(context.getPackageName()).setPackage(context.getPackageName());
                int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0;
                usbManager.requestPermission(device, PendingIntent.getBroadcast(context, 0, intent, flags));
            }
            Log.d(TAG, manufacturer_name + " device " + device.getDeviceName() + " " + device.getProductName());
        }
        return devices;
    }
}
