/*
 * Stand-in for iMin's printer SDK PrinterHelper (built-in printer), which no registry serves. Once
 * initPrinterService has given it a context it keeps each printed bitmap as a PNG and the feed/cut calls as lines of
 * commands.txt under stub_printer/imin/ (see stubprinter.PrinterStore).
 */
package com.imin.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.RemoteException;
import android.util.Log;

import stubprinter.PrinterStore;

public class PrinterHelper {
    private static final PrinterHelper instance = new PrinterHelper();
    private static final String BRAND = "imin";
    private Context context;

    public static PrinterHelper getInstance() {
        return instance;
    }

    public void initPrinterService(Context context) {
        this.context = context.getApplicationContext();
    }

    public void printBitmapWithAlign(Bitmap bitmap, int alignment, INeoPrinterCallback callback) {
        boolean ok = PrinterStore.saveBitmap(context, BRAND, bitmap) != null;
        if (callback != null) {
            try {
                callback.onRunResult(ok);
                callback.onPrintResult(ok ? 0 : -1, ok ? "ok" : "not printed");
            } catch (RemoteException e) {
                Log.w("PrinterHelper", e);
            }
        }
    }

    public void printAndFeedPaper(int distance) {
        PrinterStore.appendLine(context, BRAND, "feed " + distance);
    }

    public void partialCut() {
        PrinterStore.appendLine(context, BRAND, "cut");
    }
}
