package com.quadetix.genone.pame;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Robolectric's legacy BitmapFactory leaves Options.outMimeType null; a device sets it from the file's
 * header. The print screens send an exit photo only when it reads "image/jpeg".
 */
@Implements(BitmapFactory.class)
public class ShadowMimeBitmapFactory extends ShadowBitmapFactory {

    @Implementation
    protected static Bitmap decodeFile(String pathName, BitmapFactory.Options options) {
        Bitmap b = ShadowBitmapFactory.decodeFile(pathName, options);
        if (options != null) {
            try (FileInputStream in = new FileInputStream(pathName)) {
                int b0 = in.read(), b1 = in.read();
                options.outMimeType = b0 == 0xFF && b1 == 0xD8 ? "image/jpeg" : b0 == 0x89 && b1 == 'P' ? "image/png" : null;
            } catch (IOException e) {
                options.outMimeType = null;
            }
        }
        return b;
    }
}
