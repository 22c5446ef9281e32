/*
 * Stand-in for Sunmi's external printer library SunmiPrinterApi (cloud/Bluetooth receipt printers), which no
 * registry serves. The "printers" found are the paired Bluetooth devices; connecting to one reports
 * onFound/onConnect on the main thread, else onUnfound. While connected, each printed bitmap is kept as a PNG and
 * init as a line of commands.txt under stub_printer/sunmi_cloud/ (see stubprinter.PrinterStore).
 */
package com.sunmi.externalprinterlibrary.api;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import stubprinter.PrinterStore;

public class SunmiPrinterApi {
    private static final SunmiPrinterApi instance = new SunmiPrinterApi();
    private static final String BRAND = "sunmi_cloud";
    private final Handler main = new Handler(Looper.getMainLooper());
    private SunmiPrinter printer;
    private String address;
    private Context context;
    private ConnectCallback callback;
    private volatile boolean connected;

    public static SunmiPrinterApi getInstance() {
        return instance;
    }

    /** MAC addresses of the paired Bluetooth devices; empty when Bluetooth is off or absent. */
    public List<String> findBleDevice(Context context) {
        List<String> macs = new ArrayList<>();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && adapter.isEnabled()) {
            for (BluetoothDevice device : adapter.getBondedDevices()) {
                macs.add(device.getAddress());
            }
        }
        return macs;
    }

    public void setPrinter(SunmiPrinter printer, String address) throws PrinterException {
        if (printer == null) {
            throw new PrinterException("no printer type");
        }
        this.printer = printer;
        this.address = address;
    }

    public void setPrinter(SunmiPrinter printer) throws PrinterException {
        setPrinter(printer, null);
    }

    public void connectPrinter(Context context, ConnectCallback callback) throws PrinterException {
        if (printer == null) {
            throw new PrinterException("setPrinter first");
        }
        this.context = context.getApplicationContext();
        this.callback = callback;
        boolean found = printer != SunmiPrinter.SunmiBlueToothPrinter || findBleDevice(context).contains(address);
        main.post(() -> {
            if (found) {
                connected = true;
                callback.onFound();
                callback.onConnect();
            } else {
                callback.onUnfound();
            }
        });
    }

    public void disconnectPrinter(Context context) throws PrinterException {
        if (connected) {
            connected = false;
            ConnectCallback cb = callback;
            main.post(cb::onDisconnect);
        }
    }

    public boolean isConnected() {
        return connected;
    }

    public void printerInit() throws PrinterException {
        checkConnected();
        PrinterStore.appendLine(context, BRAND, "init");
    }

    public void printBitmap(Bitmap bitmap, int mode) throws PrinterException {
        checkConnected();
        PrinterStore.saveBitmap(context, BRAND, bitmap);
    }

    private void checkConnected() throws PrinterException {
        if (!connected) {
            throw new PrinterException("printer not connected");
        }
    }
}
