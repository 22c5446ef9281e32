package com.quadetix.genone.pame.lib.sunmiprinter.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.RemoteException;
import android.util.Log;

import com.sunmi.peripheral.printer.InnerPrinterCallback;
import com.sunmi.peripheral.printer.InnerPrinterException;
import com.sunmi.peripheral.printer.InnerPrinterManager;
import com.sunmi.peripheral.printer.SunmiPrinterService;

/**
 * Prints on the Sunmi built-in printer. BackgroundApp binds the printer service once at start;
 * until it is bound (or on a device without one) every print call does nothing.
 */
public class SunmiPrintHelper {
    private static final String TAG = "SunmiPrintHelper";
    private static final SunmiPrintHelper helper = new SunmiPrintHelper();

    private SunmiPrinterService sunmiPrinterService;

    private final InnerPrinterCallback innerPrinterCallback = new InnerPrinterCallback() {
        @Override
        protected void onConnected(SunmiPrinterService service) {
            sunmiPrinterService = service;
        }

        @Override
        protected void onDisconnected() {
            sunmiPrinterService = null;
        }
    };

    private SunmiPrintHelper() {
    }

    public static SunmiPrintHelper getInstance() {
        return helper;
    }

    public void initSunmiPrinterService(Context context) {
        try {
            boolean found = InnerPrinterManager.getInstance().bindService(context, innerPrinterCallback);
            Log.d(TAG, "inner printer service found: " + found);
        } catch (InnerPrinterException e) {
            Log.d(TAG, "" + e);
        }
    }

    /** Resets the printer's style settings. */
    public void initPrinter() {
        if (sunmiPrinterService == null) {
            return;
        }
        try {
            sunmiPrinterService.printerInit(null);
        } catch (RemoteException e) {
            Log.d(TAG, "" + e);
        }
    }

    /**
     * Prints the bitmap with the given alignment (0 left, 1 centre, 2 right) and feeds three
     * lines so the slip clears the tear bar.
     */
    public void printBitmap(Bitmap bitmap, int alignment) {
        if (sunmiPrinterService == null || bitmap == null) {
            return;
        }
        try {
            sunmiPrinterService.setAlignment(alignment, null);
            sunmiPrinterService.printBitmap(bitmap, null);
            sunmiPrinterService.lineWrap(3, null);
        } catch (RemoteException e) {
            Log.d(TAG, "" + e);
        }
    }
}
