package com.quadetix.genone.pame.print;

import android.os.Bundle;

import com.quadetix.genone.pame.lib.sunmiprinter.utils.SunmiPrintHelper;

/**
 * Test page for the Sunmi built-in printer: TEST_Print_Imin's page (print the sample bill, print
 * again, or register the printer with add_device_print), printing through SunmiPrintHelper.
 */
public class TEST_Print_Sunmi extends TEST_Print_Imin {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The printer service itself is bound once by BackgroundApp.
        SunmiPrintHelper.getInstance().initPrinter();
    }

    @Override
    protected void printBitmap() {
        SunmiPrintHelper.getInstance().printBitmap(bitmap, 0);
    }
}
