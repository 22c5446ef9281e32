/*
 * Stand-in for the lvrenyang printer IO library's connection base, which no registry serves. Nothing leaves the
 * device: what is written to an open connection is appended to stub_printer/<brand>/output.bin, and every ESC/POS
 * raster image in it (GS v 0) is also kept as a PNG there (see stubprinter.PrinterStore).
 */
package com.lvrenyang.io;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import stubprinter.PrinterStore;

public abstract class IO {
    private final String brand;
    private volatile boolean opened;
    private IOCallBack callBack;
    private Context context;

    IO(String brand) {
        this.brand = brand;
    }

    public void SetCallBack(IOCallBack callBack) {
        this.callBack = callBack;
    }

    public boolean IsOpened() {
        return opened;
    }

    boolean opened(Context context, boolean ok) {
        Close();
        this.context = context == null ? null : context.getApplicationContext();
        opened = ok;
        if (ok && callBack != null) {
            callBack.OnOpen();
        }
        return ok;
    }

    public void Close() {
        if (opened) {
            opened = false;
            if (callBack != null) {
                callBack.OnClose();
            }
        }
    }

    /** Returns the count written, or -1 when the connection is not open. */
    public int Write(byte[] buffer, int offset, int count) {
        if (!opened) {
            return -1;
        }
        PrinterStore.append(context, brand, "output.bin", buffer, offset, count);
        int end = offset + count;
        for (int i = offset; i + 8 <= end; i++) {
            if (buffer[i] != 0x1D || buffer[i + 1] != 'v' || buffer[i + 2] != '0') {
                continue;
            }
            int widthBytes = (buffer[i + 4] & 0xFF) | (buffer[i + 5] & 0xFF) << 8;
            int height = (buffer[i + 6] & 0xFF) | (buffer[i + 7] & 0xFF) << 8;
            int data = i + 8;
            if (widthBytes == 0 || height == 0 || data + widthBytes * height > end) {
                continue;
            }
            int width = widthBytes * 8;
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    boolean dot = (buffer[data + y * widthBytes + x / 8] & (0x80 >> (x % 8))) != 0;
                    pixels[y * width + x] = dot ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            PrinterStore.saveBitmap(context, brand, bitmap);
            i = data + widthBytes * height - 1;
        }
        return count;
    }
}
