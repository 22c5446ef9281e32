/*
 * Configures the generic BluetoothCardTerminal with a fixed GATT service UUID plus the
 * characteristic UUIDs used to write commands and receive notifications. It also reports a fixed
 * terminal type constant from BluetoothTerminalManager.
 */
package com.obvario.smartcardio;

import android.bluetooth.BluetoothDevice;

import java.util.UUID;

final class BluetoothLeTerminal extends BluetoothCardTerminal {

    private static final UUID SERVICE_UUID = UUID.fromString(
            "3C4AFFF0-4783-3DE5-A983-D348718EF133");
    private static final UUID TX_CHAR_UUID = UUID.fromString(
            "3C4AFFF1-4783-3DE5-A983-D348718EF133");
    private static final UUID RX_CHAR_UUID = UUID.fromString(
            "3C4AFFF2-4783-3DE5-A983-D348718EF133");
    public static final UUID[] SERVICE_UUIDS = new UUID[]{ SERVICE_UUID };

    public BluetoothLeTerminal(BluetoothTerminalManager manager,
            BluetoothDevice device) {
        super(manager, device);

        // These fields are assigned after super returns, so the superclass constructor runs before
        // they hold these UUIDs.
        cardServiceUuid = SERVICE_UUID;
        writeCharacteristicUuid = TX_CHAR_UUID;
        notifyCharacteristicUuid = RX_CHAR_UUID;
    }

    @Override
    public final int getTerminalType() {
        return BluetoothTerminalManager.TERMINAL_TYPE_ACR1255U_J1_V2;
    }
}
