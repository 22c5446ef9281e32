/*
 * Checked AcsBaseException subclass that always carries the message "Bluetooth LE not supported".
 */
package com.obvario.smartcardio;

final class BluetoothLeUnsupportedException extends AcsBaseException {

    private static final long serialVersionUID = 2278488515858755377L;

    public BluetoothLeUnsupportedException() {
        super("Bluetooth LE not supported");
    }
}
