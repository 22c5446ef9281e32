/*
 * Stand-in for Sunmi's printer-library InnerPrinterException, which no registry serves: binding failed.
 */
package com.sunmi.peripheral.printer;

public class InnerPrinterException extends Exception {
    public InnerPrinterException(String message) {
        super(message);
    }
}
