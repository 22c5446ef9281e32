/*
 * Stand-in for Sunmi's printer-library InnerResultCallback, which no registry serves: told whether a print call
 * ran.
 */
package com.sunmi.peripheral.printer;

public abstract class InnerResultCallback {
    public abstract void onRunResult(boolean isSuccess);
}
