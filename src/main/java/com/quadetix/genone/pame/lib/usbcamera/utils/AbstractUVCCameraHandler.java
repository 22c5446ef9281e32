package com.quadetix.genone.pame.lib.usbcamera.utils;

/**
 * Callbacks of the USB camera work that UVCCameraHelper does: preview frames and captured pictures.
 */
public abstract class AbstractUVCCameraHandler {

    public interface OnPreViewResultListener {
        void onPreviewResult(byte[] nv21Yuv);
    }

    /** Called with the path asked for; the caller checks that the file is there. */
    public interface OnCaptureListener {
        void onCaptureResult(String picPath);
    }
}
