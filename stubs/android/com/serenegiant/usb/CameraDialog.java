/*
 * Stand-in for the serenegiant UVCCamera library's camera picker dialog, which no registry serves.
 * Only its parent interface is used: the screens that host a USB camera implement it.
 */
package com.serenegiant.usb;

public class CameraDialog {
    public interface CameraDialogParent {
        USBMonitor getUSBMonitor();

        void onDialogResult(boolean canceled);
    }
}
