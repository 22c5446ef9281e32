/*
 * Implements the CardReader operations over a BleConnection transport built from an Android
 * BluetoothDevice and Context. connect creates the transport, and every command is then serialized
 * from a Packet, sent through transmit and parsed into an ApduResponse, so connect has to succeed
 * first. transmitCommand and selectApplet store the last status word and data. getResponse
 * consults these to decide whether a GET RESPONSE is needed, and readBinary combines them to read
 * data in 248-byte blocks. Transport errors are printed and turned into null, -1 or an empty
 * string.
 */
package valrebex;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import com.zenlevex.readerScheme.FTException;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.UUID;

public class BleReader implements CardReader {

    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public int statusWord;

    public byte[] responseData;

    public InputStream inputStream;

    public OutputStream outputStream;

    public BluetoothDevice device;

    public BluetoothSocket socket;

    /**
     * Transport for every command, set only by connect; disconnect, isConnected and getVersion use
     * it without a null check.
     */
    public BleConnection leConnection;

    @Override
    public int getStatus() {
        try {
            return leConnection.getStatus();
        } catch (ReaderTransportException e) {
            e.printStackTrace();
        }
        return -1;
    }

    public int transmitCommand(byte tag, int offset, int length) {
        // Read command with class 128 (0x80) and instruction 176 (0xB0). The offset is split into
        // high and low P1/P2 bytes and the data is tag then length, so offset 0x0200 gives P1
        // 0x02, P2 0x00.
        Packet request = new Packet(
                128,
                176,
                (byte) (offset >> 8),
                (byte) (offset & 255),
                new byte[] { tag, (byte) length });

        ApduResponse response = transmit(request);
        // A failed transport yields status 0, which readBinary rejects.
        if (response == null) {
            return 0;
        }
        statusWord = response.getStatusWord();
        responseData = response.getData();

        return statusWord;
    }

    @Override
    public int selectApplet(String appId) {
        byte[] buffer = hexToBytes(appId);
        Packet packet = new Packet(0, 164, (byte) 4, (byte) 0, buffer);
        ApduResponse response = transmit(packet);
        if (response == null) {
            return 0xFFFF;
        }
        statusWord = response.getStatusWord();
        // Only a 0x61xx answer triggers GET RESPONSE for SW2 bytes; its data is dropped, and
        // selectApplet returns the status of that second exchange. A null transport response gives
        // 0xFFFF.
        if ((statusWord & 0xFF00) != 0x6100) {
            return statusWord;
        }
        getResponse(statusWord & 0xFF);
        return statusWord;
    }

    @Override
    public String getVersion(ReaderDevice readerDevice) {
        byte[] buffer = new byte[128];
        int[] length = new int[1];
        leConnection.readVersion(buffer, length);

        // Hex-encodes only the first length[0] bytes that readVersion reported.
        return ByteUtil.toHexString(buffer, length[0]);
    }

    public final ApduResponse transmit(Packet packet) {
        byte[] data = packet.getBytes();
        int length = data.length;
        // Responses land in a 256-byte buffer, and only the first recvLength[0] bytes go to
        // ApduResponse, which separates data from the status word.
        byte[] buffer = new byte[256];
        int[] recvLength = new int[2];
        try {
            leConnection.transmit(length, data, recvLength, buffer);
        } catch (ReaderTransportException e) {
            e.printStackTrace();
            return null;
        }
        return new ApduResponse(buffer, recvLength[0]);
    }

    public boolean connect(BluetoothDevice device, Context appcontext) {

        try {
            // The transport is built before any field changes, so a failure leaves the previous
            // device and connection in place. Clearing statusWord stops getResponse from treating
            // an old 0x90xx as fresh data.
            BleConnection leConnection = new BleConnection(device, appcontext);

            this.device = device;
            this.leConnection = leConnection;

            statusWord = 0;

        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }

        return true;
    }

    public byte[] getResponse(int length) {
        // Returns the cached data for 0x90xx; otherwise it sends GET RESPONSE (00 C0 00 00) with
        // length as Le, and the reply's status replaces statusWord.
        if ((statusWord & 0xFF00) == 0x9000) {
            return responseData;
        }

        Packet packet = new Packet(0, 192, 0, 0, length);
        ApduResponse response = this.transmit(packet);
        if (response == null) {
            return null;
        }
        this.statusWord = response.getStatusWord();
        return response.getData();
    }


    public byte[] readBinary(int tag, int offset, int length) {

        Date start = new Date();

        byte[] buffer = new byte[length];

        // Length 500 gives two full blocks and remain 4, so reads of 248, 248 and 4 bytes. The
        // post-decrement leaves blockCount at 0 in the last pass for the remainder check.
        int blockCount = length / 248;
        int blockSize = 248;
        int remain = length % 248;

        if (remain > 0)
            blockCount++;

        int arrPos = 0;
        int currentOffset = offset;

        while (blockCount-- > 0) {
            // only a trailing partial block is shorter than 248 bytes
            if (blockCount == 0 && remain > 0) {
                blockSize = remain;
            }

            int status = transmitCommand((byte) tag, currentOffset, blockSize);

            int sw1Tmp = status & 0xff00;

            // Any status besides 0x90xx or 0x61xx stops the read and discards bytes already
            // copied.
            if ((sw1Tmp != 0x6100) && (sw1Tmp != 0x9000)) {
                return null;
            }

            if (sw1Tmp == 0x9000) {
                byte[] bytes = getResponse(blockSize);
                if (bytes == null) {
                    return null;
                }
                System.arraycopy(bytes, 0, buffer, arrPos, blockSize);
                arrPos += blockSize;
                currentOffset += blockSize;
            } else {
                // With 0x61xx the card sets the size: SW2 bytes are fetched, copied, and added to
                // both the array position and the card offset.
                int sw2Tmp = status & 0xff;
                byte[] bytes = getResponse(sw2Tmp);
                if (bytes == null) {
                    return null;
                }
                System.arraycopy(bytes, 0, buffer, arrPos, sw2Tmp);
                arrPos += sw2Tmp;
                currentOffset += sw2Tmp;
            }
        }

        return buffer;
    }

    @Override
    public String getDeviceName(ReaderDevice readerDevice) {
        if (leConnection == null) return "";
        return leConnection.getDeviceName(readerDevice);
    }

    @Override
    public void disconnect() {
        try {
            leConnection.disconnect();
        } catch (ReaderTransportException e) {
            e.printStackTrace();
        }
    }

    public final byte[] hexToBytes(String hex) {
        int length = hex.length();
        byte[] data = new byte[length / 2];

        for (int i = 0; i < length; i += 2) {
            data[i / 2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4)
                    + Character.digit(hex.charAt(i + 1), 16));
        }

        return data;
    }

    public String getDeviceAddress(ReaderDevice deviceInfo) {
        String add = leConnection.getAddress();
        String ver = leConnection.getReaderVersion();
        String strReaderVersion = ver.substring(ver.length() - 2);
        String strReaderMiddle = ver.substring(ver.length() - 4, ver.length() - 2);
        String strReaderBL = ver.substring(0, ver.length() - 4);

        // Result is the transport address followed by the full reader version in parentheses.
        return add + " (" + ver + ")";
    }

    @Override
    public DeviceType getType() {
        return DeviceType.BTLE_DEVICE;
    }

    @Override
    public int reconnect() {
        try {
            return leConnection.reconnect();
        } catch (ReaderTransportException e) {
            e.printStackTrace();
            // The message must contain at least two "err :" markers, otherwise indexing the third
            // piece throws. That piece, stripped of "]" and spaces, is compared with the
            // no-smart-card code: a match returns -16, anything else -1.
            String[] array = e.getMessage().split("err :");
            String strErr = array[2].replace("]","").trim();

            if(strErr.compareTo(String.valueOf(BleConnection.SCARD_E_NO_SMARTCARD)) == 0) {
                return -16;
            }
            return -1;
        }
    }

    @Override
    public int resume() {
        return reconnect();
    }

    @Override
    public String getSerialNumber() {
        try {
            return leConnection.getSerialNumber();
        } catch (FTException e) {
        }
        return "";
    }

    @Override
    public byte[] getAtr() {
        // Reads four bytes at offset 0 with tag 0 through the block read, not a transport ATR
        // query.
        return readBinary(0x00, 0x00, 4);
    }

    @Override
    public boolean isConnected() {
        return leConnection.isConnected();
    }

    public void close() {
        if (leConnection != null) {
            leConnection.close();
        }
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public void closeStreams() {
        // Closes each stream and the socket in turn, ignoring close errors and nulling each field
        // so a second call does nothing.
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (Exception ignore) {

            }
            inputStream = null;
        }
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (Exception ignore) {

            }
            outputStream = null;
        }
        if (socket != null) {
            try {
                socket.close();
            } catch (Exception ignore) {

            }
            socket = null;
        }
    }

    @Override
    public void reset() {
    }
}
