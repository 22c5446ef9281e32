/*
 * Stand-in for Sunmi's printer-library InnerPrinterManager, which no registry serves. bindService always finds the
 * inner printer: it reports onConnected on the main thread with a service that keeps each printed bitmap as a PNG
 * and the other calls as lines of commands.txt under stub_printer/sunmi_inner/ (see stubprinter.PrinterStore).
 */
package com.sunmi.peripheral.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import stubprinter.PrinterStore;

public class InnerPrinterManager {
    private static final InnerPrinterManager instance = new InnerPrinterManager();
    private static final String BRAND = "sunmi_inner";

    public static InnerPrinterManager getInstance() {
        return instance;
    }

    public boolean bindService(Context context, InnerPrinterCallback callback) throws InnerPrinterException {
        if (context == null || callback == null) {
            throw new InnerPrinterException("context and callback are required");
        }
        final Context app = context.getApplicationContext();
        SunmiPrinterService service = new SunmiPrinterService() {
            @Override
            public void printerInit(InnerResultCallback cb) {
                PrinterStore.appendLine(app, BRAND, "init");
                done(true, cb);
            }

            @Override
            public void setAlignment(int alignment, InnerResultCallback cb) {
                PrinterStore.appendLine(app, BRAND, "align " + alignment);
                done(true, cb);
            }

            @Override
            public void printBitmap(Bitmap bitmap, InnerResultCallback cb) {
                done(PrinterStore.saveBitmap(app, BRAND, bitmap) != null, cb);
            }

            @Override
            public void lineWrap(int lines, InnerResultCallback cb) {
                PrinterStore.appendLine(app, BRAND, "feed " + lines);
                done(true, cb);
            }
        };
        new Handler(Looper.getMainLooper()).post(() -> callback.onConnected(service));
        return true;
    }

    private static void done(boolean ok, InnerResultCallback cb) {
        if (cb != null) {
            cb.onRunResult(ok);
        }
    }
}
