/*
 * Implements the CardReader operations over a classic Bluetooth RFCOMM socket wrapped in a
 * BtConnection. connect opens the socket and its streams, and only then publishes them together
 * with the BtConnection that every later call depends on. Commands are built as Packets and sent
 * through transmit. transmitCommand and selectApplet keep the last status word and data, which
 * getResponse uses to skip or issue a GET RESPONSE. readBinary chains these to read data in
 * 248-byte blocks, and transport errors become null, -1 or an empty string rather than exceptions.
 */
package valrebex;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class ClassicBtReader implements CardReader {
    /**
     * Service UUID passed when connect opens the insecure RFCOMM socket.
     */
    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public int statusWord;

    public byte[] responseData;

    public InputStream inputStream;

    public OutputStream outputStream;

    public BluetoothDevice device;

    public BluetoothSocket socket;

    /**
     * Protocol layer over the socket streams; null until connect succeeds, and only isConnected
     * and getDeviceName check for that.
     */
    public BtConnection btChannel;

    public int getStatus() {
        try {
            return btChannel.getStatus();
        } catch (ReaderTransportException e) {
            e.printStackTrace();
        }
        return -1;
    }

    public int transmitCommand(byte tag, int offset, int length) {
        // Read APDU with class 0x80 and instruction 0xB0, P1 and P2 the high and low offset bytes,
        // and data {tag, length}. Offset 0x01F0 with length 4 gives P1 0x01, P2 0xF0 and data
        // {tag, 0x04}.
        Packet request = new Packet(
                128,
                176,
                (byte) (offset >> 8),
                (byte) (offset & 255),
                new byte[] { tag, (byte) length });

        ApduResponse response = transmit(request);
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
        // For 0x61xx, getResponse fetches SW2 bytes and overwrites statusWord, so the returned
        // value is the GET RESPONSE status. A null transport response returns 0xFFFF.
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
        btChannel.readVersion(buffer, length);
        // Writes a terminator after the reported bytes, which needs length[0] below 128.
        buffer[length[0]] = 0;

        String str = "";
        // Always builds the string from 16 bytes. A 16-byte version is used exactly, a longer one
        // is cut to 16, and a 10-byte one yields those bytes, the terminator, and whatever
        // readVersion left in bytes 11 to 15. The bytes are decoded with the platform default
        // charset.
        if (length[0] == 16) {
            byte[] bytes = new byte[length[0]];
            System.arraycopy(buffer, 0, bytes, 0, length[0]);
            str = new String(bytes);
        } else {
            byte[] bytes = new byte[16];
            System.arraycopy(buffer, 0, bytes, 0, 16);
            str = new String(bytes);
        }
        return str;
    }

    public final ApduResponse transmit(Packet packet) {
        byte[] data = packet.getBytes();
        int length = data.length;
        byte[] buffer = new byte[256];
        // The transport fills a 256-byte buffer and reports the count in recvLength[0];
        // ApduResponse splits that span into data and status word.
        int[] recvLength = new int[2];
        try {
            btChannel.transmit(length, data, recvLength, buffer);
        } catch (ReaderTransportException e) {
            e.printStackTrace();
            return null;
        }
        return new ApduResponse(buffer, recvLength[0]);
    }

    public boolean connect(BluetoothDevice device) {
        BluetoothSocket socket;
        try {
            // Each step either succeeds or returns false, and the socket is closed when connect or
            // getInputStream fails.
            socket = device.createInsecureRfcommSocketToServiceRecord(SPP_UUID);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        try {
            socket.connect();
        } catch (IOException e) {
            try {
                socket.close();
            } catch (IOException closeException) {
                closeException.printStackTrace();
            }
            e.printStackTrace();
            return false;
        }
        InputStream inputStream = null;
        try {
            inputStream = socket.getInputStream();
        } catch (IOException e) {

            try {
                socket.close();
            } catch (IOException closeException) {
                closeException.printStackTrace();
            }
            e.printStackTrace();
            return false;
        }
        OutputStream outputStream = null;
        try {
            outputStream = socket.getOutputStream();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        // Fields are assigned only after the socket and both streams exist, so a failed attempt
        // leaves earlier connection fields untouched. Clearing statusWord stops an old 0x90xx from
        // being taken as cached data.
        BtConnection btChannel = new BtConnection(inputStream, outputStream);

        this.socket = socket;
        this.inputStream = inputStream;
        this.outputStream = outputStream;
        this.device = device;
        this.btChannel = btChannel;

        statusWord = 0;

        return true;
    }

    public byte[] getResponse(int length) {
        // For a 0x90xx status, the data already received by transmitCommand is returned with no
        // command sent; otherwise GET RESPONSE (00 C0 00 00) asks for length bytes.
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
        byte[] buffer = new byte[length];

        // Length 250 gives one full block and remain 2, so reads of 248 then 2 bytes; length 0
        // returns an empty array without sending anything.
        int blockCount = length / 248;
        int blockSize = 248;
        int remain = length % 248;

        if (remain > 0)
            blockCount++;

        int arrPos = 0;
        int currentOffset = offset;

        // The post-decrement leaves blockCount at 0 during the final pass, which the remainder
        // check depends on.
        while (blockCount-- > 0) {
            // only a trailing partial block is shorter than 248 bytes
            if (blockCount == 0 && remain > 0) {
                blockSize = remain;
            }

            int status = transmitCommand((byte) tag, currentOffset, blockSize);

            int sw1Tmp = status & 0xff00;

            // Only 0x90xx and 0x61xx continue; any other status, including 0 from a failed
            // transmit, returns null.
            if ((sw1Tmp != 0x6100) && (sw1Tmp != 0x9000)) {
                return null;
            }

            if (sw1Tmp == 0x9000) {
                byte[] bytes = getResponse(blockSize);
                if (bytes == null) return null;
                System.arraycopy(bytes, 0, buffer, arrPos, blockSize);
                arrPos += blockSize;
                currentOffset += blockSize;
            } else {
                // On 0x61xx the copy size and both positions advance by SW2 instead of the
                // requested block size.
                int sw2Tmp = status & 0xff;
                byte[] bytes = getResponse(sw2Tmp);
                if (bytes == null) return null;
                System.arraycopy(bytes, 0, buffer, arrPos, sw2Tmp);
                arrPos += sw2Tmp;
                currentOffset += sw2Tmp;
            }
        }

        return buffer;
    }

    @Override
    public String getDeviceName(ReaderDevice readerDevice) {
        if (btChannel == null) return "";
        return btChannel.getDeviceName(readerDevice);
    }

    @Override
    public void disconnect() {
        try {
            btChannel.disconnect();
        } catch (ReaderTransportException e) {
            e.printStackTrace();
        }
    }

    /**
     * Two hex digits per byte, high nibble first, so "D27600" becomes {0xD2, 0x76, 0x00}; an
     * odd-length string throws on the missing last character.
     */
    public final byte[] hexToBytes(String hex) {
        int length = hex.length();
        byte[] data = new byte[length / 2];

        for (int i = 0; i < length; i += 2) {
            data[i / 2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4)
                    + Character.digit(hex.charAt(i + 1), 16));
        }

        return data;
    }

    public String getDeviceAddress(ReaderDevice readerDevice) {
        byte[] buf = new byte[128];
        int nLen[] = new int[1];

        // readAddress returns 0 on success. The first two bytes are printed in hex and joined by a
        // dot, so {0x01, 0x2F} gives "1.2f", while a negative byte such as 0x8A is sign-extended
        // to "ffffff8a".
        int nAddRet = btChannel.readAddress(buf, nLen);
        if (nAddRet == 0){
            return Integer.toHexString(buf[0]) + "." + Integer.toHexString(buf[1]);
        }

        return "";
    }

    @Override
    public DeviceType getType() {
        return DeviceType.BT_DEVICE;
    }

    @Override
    public int reconnect() {
        try {
            return btChannel.reconnect();
        } catch (ReaderTransportException e) {
            e.printStackTrace();
            return -1;
        }
    }

    @Override
    public void reset() {
        btChannel.reset();
    }

    @Override
    public int resume() {
        return reconnect();
    }

    @Override
    public String getSerialNumber() {
        return "";
    }

    @Override
    public byte[] getAtr() {
        // Reads four bytes at offset 0 with tag 0 through the block read.
        return readBinary(0x00, 0x00, 4);
    }

    @Override
    public boolean isConnected() {
        return btChannel != null && btChannel.isConnected();
    }

    public void close() {
        if (btChannel != null) {
            btChannel.close();
        }
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public void closeStreams() {
        // Closes the input stream, output stream and socket, swallowing close errors and nulling
        // each field so repeated calls do nothing.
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

}
