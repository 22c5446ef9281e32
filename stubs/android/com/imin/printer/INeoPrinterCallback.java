/*
 * Stand-in for iMin's printer SDK INeoPrinterCallback, which no registry serves: the results of one print call.
 */
package com.imin.printer;

import android.os.RemoteException;

public interface INeoPrinterCallback {
    void onRunResult(boolean isSuccess) throws RemoteException;

    void onReturnString(String result) throws RemoteException;

    void onRaiseException(int code, String msg) throws RemoteException;

    void onPrintResult(int code, String msg) throws RemoteException;
}
