/*
 * Stand-in for AndroidUSBCamera's FileUtils, which no registry serves. The library keeps its video
 * recording file there; this app records no video from the USB camera, so releaseFile() has nothing
 * to close.
 */
package com.jiangdg.usbcamera.utils;

public class FileUtils {
    public static void releaseFile() {
    }
}
