/*
 * Stand-in for Sunmi's inner-printer service interface (printer library), which no registry serves: the calls the
 * app's SunmiPrintHelper makes. The service InnerPrinterManager hands out keeps what it prints (see there).
 */
package com.sunmi.peripheral.printer;

import android.graphics.Bitmap;
import android.os.RemoteException;

public interface SunmiPrinterService {
    void printerInit(InnerResultCallback callback) throws RemoteException;

    void setAlignment(int alignment, InnerResultCallback callback) throws RemoteException;

    void printBitmap(Bitmap bitmap, InnerResultCallback callback) throws RemoteException;

    void lineWrap(int lines, InnerResultCallback callback) throws RemoteException;
}
