/*
 * Stand-in for the serenegiant UVCCamera library's camera view interface, which no registry serves: the
 * view a USB camera preview is drawn in (see UVCCameraTextureView).
 */
package com.serenegiant.usb.widget;

import android.view.Surface;

public interface CameraViewInterface {

    interface Callback {
        void onSurfaceCreated(CameraViewInterface view, Surface surface);

        void onSurfaceChanged(CameraViewInterface view, Surface surface, int width, int height);

        void onSurfaceDestroy(CameraViewInterface view, Surface surface);
    }

    void setCallback(Callback callback);

    /** The surface to draw the preview on, or null while the view has none. */
    Surface getSurface();
}
