/*
 * Stand-in for the lvrenyang printer IO library's USB printer connection, which no registry serves. Open succeeds
 * when the app holds USB permission for the device; what is written is kept under stub_printer/lvrenyang_usb/
 * (see IO).
 */
package com.lvrenyang.io;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

public class USBPrinting extends IO {
    public USBPrinting() {
        super("lvrenyang_usb");
    }

    public boolean Open(UsbManager manager, UsbDevice device, Context context) {
        return opened(context, manager != null && device != null && manager.hasPermission(device));
    }
}
