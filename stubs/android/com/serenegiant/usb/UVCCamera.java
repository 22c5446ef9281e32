/*
 * Stand-in for the serenegiant UVCCamera (the native UVC camera driver), which no registry serves. It talks
 * to no hardware: a camera made for a USB device offers 640x480 and 1280x720, keeps its brightness and
 * contrast (0..100, both 50 at first), and its frame is a plain generated bitmap: grey at the brightness
 * level, with the device's product name and the time written on it.
 */
package com.serenegiant.usb;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.usb.UsbDevice;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class UVCCamera {
    public static final int PU_BRIGHTNESS = 0x80000001;
    public static final int PU_CONTRAST = 0x80000002;

    private final String name;
    private int width = 640;
    private int height = 480;
    private final Map<Integer, Integer> values = new HashMap<>();

    public UVCCamera(UsbDevice device) {
        name = String.valueOf(device.getProductName());
        values.put(PU_BRIGHTNESS, 50);
        values.put(PU_CONTRAST, 50);
    }

    public List<Size> getSupportedSizeList() {
        return Arrays.asList(new Size(640, 480), new Size(1280, 720));
    }

    public synchronized void setPreviewSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public synchronized int getValue(int mode) {
        Integer value = values.get(mode);
        return value == null ? 0 : value;
    }

    public synchronized void setValue(int mode, int value) {
        values.put(mode, value);
    }

    public synchronized Bitmap getFrame() {
        int grey = greyLevel();
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.rgb(grey, grey, grey));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(grey < 128 ? Color.WHITE : Color.BLACK);
        paint.setTextSize(height / 16f);
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        Canvas canvas = new Canvas(frame);
        canvas.drawText(name, width / 20f, height / 2f, paint);
        canvas.drawText(time, width / 20f, height / 2f + height / 12f, paint);
        return frame;
    }

    /** The same frame's grey level as an NV21 buffer (the text is left out). */
    public synchronized byte[] getFrameNV21() {
        byte[] nv21 = new byte[width * height * 3 / 2];
        Arrays.fill(nv21, 0, width * height, (byte) greyLevel());
        Arrays.fill(nv21, width * height, nv21.length, (byte) 128);
        return nv21;
    }

    private int greyLevel() {
        return Math.max(0, Math.min(255, 255 * getValue(PU_BRIGHTNESS) / 100));
    }
}
