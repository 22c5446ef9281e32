package valrebex;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

/**
 * USB transport of UsbReader, over a UsbCardReader (CCID messages on the bulk endpoints).
 * control(1) powers the card on and sets its parameters, control(2) powers it off and on again,
 * close() powers it off and release() closes the USB connection. Failures the caller handles are
 * reported as ReaderTransportException.
 */
public class UsbChannel {
    public final UsbCardReader reader;
    public final UsbManager usbManager;
    public final UsbDevice usbDevice;
    public boolean powered = false;

    public UsbChannel(UsbManager usbManager, UsbDevice usbDevice) {
        this.usbManager = usbManager;
        this.usbDevice = usbDevice;
        this.reader = new UsbCardReader(usbManager, usbDevice);
    }

    /**
     * 0 when the connection is open, -1 when the device has no bulk endpoint pair or cannot be
     * opened.
     */
    public int open() throws ReaderTransportException {
        if (!usbManager.hasPermission(usbDevice)) {
            throw new ReaderTransportException("No USB permission for " + usbDevice.getDeviceName());
        }
        powered = false;
        return reader.open();
    }

    public void checkOpen() throws ReaderTransportException {
        if (reader.connection == null) {
            throw new ReaderTransportException("Reader is not open");
        }
    }

    /** 1 card present, 3 no card, 612 or 0xFF01 when the reader does not answer properly. */
    public int getStatus() throws ReaderTransportException {
        checkOpen();
        return reader.getStatus();
    }

    /** 0 when the card was powered and its parameters set, 612 otherwise. */
    public int control(int code) throws ReaderTransportException {
        checkOpen();
        if (code == 2) {
            reader.clearSession();
        } else if (code != 1) {
            throw new ReaderTransportException("Unknown control code " + code);
        }
        int result = reader.handshake(reader.readerMode);
        powered = (result == 0);
        return result;
    }

    /** Starts the message numbering again. */
    public void reset() {
        reader.sequence = 0;
    }

    /**
     * Sends an APDU and puts the response APDU into response, its length into responseLength[0].
     * Returns 0, or -4 when the card's protocol is not handled here.
     */
    public int transceive(int length, byte[] command, int[] responseLength, byte[] response) throws ReaderTransportException {
        checkOpen();
        if (!powered) {
            throw new ReaderTransportException("Card is not powered");
        }
        int result = reader.transceive(length, command, responseLength, response);
        if (result != 0 && result != -4) {
            throw new ReaderTransportException("Transceive failed: " + result);
        }
        return result;
    }

    public void close() throws ReaderTransportException {
        checkOpen();
        powered = false;
        if (reader.clearSession() != 0) {
            throw new ReaderTransportException("Card power off failed");
        }
    }

    public void release() {
        powered = false;
        reader.close();
    }

    public boolean isConnected() {
        return reader.connection != null && powered;
    }

    /** The reader's firmware text, which serves as its serial; "" when the reader is not open. */
    public String getVersion(ReaderDevice readerDevice) {
        return reader.connection == null ? "" : reader.readSerialNumber();
    }

    /** The name the reader reports, or the USB product name when it reports none. */
    public String getDeviceName(ReaderDevice readerDevice) {
        String name = reader.connection == null ? "" : reader.readDeviceName();
        return name.isEmpty() ? readerDevice.deviceName : name;
    }
}
