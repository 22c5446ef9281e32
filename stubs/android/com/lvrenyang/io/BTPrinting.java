/*
 * Stand-in for the lvrenyang printer IO library's Bluetooth (SPP) printer connection, which no registry serves.
 * Open succeeds when Bluetooth is on and the address is valid; what is written is kept under
 * stub_printer/lvrenyang_bt/ (see IO).
 */
package com.lvrenyang.io;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

public class BTPrinting extends IO {
    public BTPrinting() {
        super("lvrenyang_bt");
    }

    public boolean Open(String address, Context context) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return opened(context, adapter != null && adapter.isEnabled()
                && address != null && BluetoothAdapter.checkBluetoothAddress(address));
    }
}
