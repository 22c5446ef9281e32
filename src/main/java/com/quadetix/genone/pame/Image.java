package com.quadetix.genone.pame;

import android.graphics.Bitmap;

/**
 * Bitmap helper used by the upload queue; the scaling itself is HomeActivity's.
 */
public class Image {

    public static Bitmap scaleBitmap(Bitmap bitmapToScale) {
        return HomeActivity.scaleBitmap(bitmapToScale);
    }
}
