package com.quadetix.genone.pame.lib.usbcamera.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.usb.UsbDevice;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;

import com.serenegiant.usb.Size;
import com.serenegiant.usb.USBMonitor;
import com.serenegiant.usb.UVCCamera;
import com.serenegiant.usb.widget.CameraViewInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Drives the USB camera of one camera screen: the USB monitor reports attached devices to the screen's
 * OnMyDevConnectListener, requestPermission(index) opens the index-th device (in UsbManager.getDeviceList()
 * order, the order the screens count in), the preview is drawn in the screen's CameraViewInterface, and
 * capturePicture writes the current frame as a JPEG. Listeners are called on the main thread.
 */
public class UVCCameraHelper {
    private static final String TAG = "UVCCameraHelper";

    public static final int FRAME_FORMAT_MJPEG = 1;
    public static final int MODE_BRIGHTNESS = UVCCamera.PU_BRIGHTNESS;
    public static final int MODE_CONTRAST = UVCCamera.PU_CONTRAST;

    public interface OnMyDevConnectListener {
        void onAttachDev(UsbDevice device);

        void onDettachDev(UsbDevice device);

        void onConnectDev(UsbDevice device, boolean isConnected);

        void onDisConnectDev(UsbDevice device);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int width;
    private int height;
    private int frameFormat = FRAME_FORMAT_MJPEG;
    private USBMonitor usbMonitor;
    private CameraViewInterface cameraView;
    private OnMyDevConnectListener devListener;
    private AbstractUVCCameraHandler.OnPreViewResultListener previewListener;
    private volatile UsbDevice device;
    private volatile UVCCamera camera;
    private volatile boolean previewing;

    private UVCCameraHelper(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * A new helper for each screen, so a screen releasing its helper in onDestroy never closes the camera
     * of the screen that followed it.
     */
    public static UVCCameraHelper getInstance(Activity activity, int width, int height) {
        return new UVCCameraHelper(width, height);
    }

    public void setDefaultFrameFormat(int format) {
        frameFormat = format;
    }

    public void initUSBMonitor(Activity activity, CameraViewInterface cameraView, OnMyDevConnectListener listener) {
        this.cameraView = cameraView;
        this.devListener = listener;
        usbMonitor = new USBMonitor(activity, new USBMonitor.OnDeviceConnectListener() {
            @Override
            public void onAttach(final UsbDevice device) {
                post(() -> devListener.onAttachDev(device));
            }

            @Override
            public void onDettach(final UsbDevice device) {
                post(() -> devListener.onDettachDev(device));
            }
        });
    }

    public USBMonitor getUSBMonitor() {
        return usbMonitor;
    }

    public void registerUSB() {
        if (usbMonitor != null) {
            usbMonitor.register();
        }
    }

    public void unregisterUSB() {
        if (usbMonitor != null) {
            usbMonitor.unregister();
        }
    }

    /** Opens the attached device at this index and starts its preview. */
    public void requestPermission(int index) {
        List<UsbDevice> devices = usbMonitor == null ? null : usbMonitor.getDeviceList();
        if (devices == null || index < 0 || index >= devices.size()) {
            Log.w(TAG, "requestPermission: no USB device at index " + index);
            return;
        }
        final UsbDevice dev = devices.get(index);
        if (dev.equals(device)) {
            return;
        }
        closeCamera();
        UVCCamera cam = new UVCCamera(dev);
        cam.setPreviewSize(width, height);
        device = dev;
        camera = cam;
        Log.d(TAG, "opened " + dev.getDeviceName() + " " + width + "x" + height + " format " + frameFormat);
        post(() -> devListener.onConnectDev(dev, true));
        startPreview(cameraView);
    }

    public boolean isCameraOpened() {
        return camera != null;
    }

    public void closeCamera() {
        final UsbDevice dev = device;
        if (camera == null) {
            return;
        }
        previewing = false;
        camera = null;
        device = null;
        post(() -> devListener.onDisConnectDev(dev));
    }

    /** Closes the camera and stops watching USB; the listeners are dropped. Safe to call twice. */
    public void release() {
        closeCamera();
        unregisterUSB();
        devListener = null;
        previewListener = null;
        cameraView = null;
    }

    public void startPreview(CameraViewInterface view) {
        if (camera == null) {
            return;
        }
        cameraView = view;
        previewing = true;
        showFrame();
    }

    public void stopPreview() {
        previewing = false;
    }

    public void setOnPreviewFrameListener(AbstractUVCCameraHandler.OnPreViewResultListener listener) {
        previewListener = listener;
    }

    /** Writes the current frame to picPath as a JPEG (creating its folder), then reports picPath; a failed write leaves no file. */
    public void capturePicture(final String picPath, final AbstractUVCCameraHandler.OnCaptureListener listener) {
        UVCCamera cam = camera;
        if (cam == null) {
            Log.w(TAG, "capturePicture: camera not open");
            return;
        }
        File file = new File(picPath);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        Bitmap frame = cam.getFrame();
        try (FileOutputStream out = new FileOutputStream(file)) {
            frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Log.e(TAG, "capturePicture " + picPath, e);
            file.delete();
        }
        frame.recycle();
        mainHandler.post(() -> {
            if (listener != null) {
                listener.onCaptureResult(picPath);
            }
        });
    }

    public void updateResolution(int width, int height) {
        this.width = width;
        this.height = height;
        UVCCamera cam = camera;
        if (cam != null) {
            cam.setPreviewSize(width, height);
            showFrame();
        }
    }

    /** The open camera's sizes, or null when no camera is open. */
    public List<Size> getSupportedPreviewSizes() {
        UVCCamera cam = camera;
        return cam == null ? null : cam.getSupportedSizeList();
    }

    public int getModelValue(int mode) {
        UVCCamera cam = camera;
        return cam == null ? 0 : cam.getValue(mode);
    }

    public void setModelValue(int mode, int value) {
        UVCCamera cam = camera;
        if (cam != null) {
            cam.setValue(mode, value);
            showFrame();
        }
    }

    /** Draws the camera's frame on the view's surface (when it has one) and hands it to the preview listener. */
    private void showFrame() {
        UVCCamera cam = camera;
        if (!previewing || cam == null) {
            return;
        }
        CameraViewInterface view = cameraView;
        Surface surface = view == null ? null : view.getSurface();
        if (surface != null && surface.isValid()) {
            Bitmap frame = cam.getFrame();
            try {
                Canvas canvas = surface.lockCanvas(null);
                canvas.drawBitmap(frame, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
                surface.unlockCanvasAndPost(canvas);
            } catch (RuntimeException e) {
                Log.w(TAG, "preview: " + e);
            }
            frame.recycle();
        }
        final byte[] nv21 = cam.getFrameNV21();
        mainHandler.post(() -> {
            if (previewListener != null) {
                previewListener.onPreviewResult(nv21);
            }
        });
    }

    /** Runs a device event on the main thread, unless the helper was released meanwhile. */
    private void post(final Runnable event) {
        mainHandler.post(() -> {
            if (devListener != null) {
                event.run();
            }
        });
    }
}
