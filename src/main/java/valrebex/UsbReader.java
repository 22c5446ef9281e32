/*
 * Drives a smart-card reader attached over USB by wrapping a UsbChannel and sending command
 * packets through it. open or bindDevice must run before most other calls, since those use the
 * channel without a null check. Commands go through transmit, and the last status word and reply
 * data are kept in fields so that getResponse and the chunked readBinary can pick them up after
 * the command that produced them. Transport errors are mostly printed and turned into -1, null or
 * 0 return values.
 */
package valrebex;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

public class UsbReader implements CardReader {
    /**
     * Null until bindDevice creates it.
     */
    public UsbChannel channel;
    public UsbDevice device = null;
    /**
     * Data from the most recent low-level readBinary; getResponse hands it back when the status
     * high byte is 0x90.
     */
    public byte[] responseData;
    /**
     * Status word of the last exchange; bindDevice sets it to 0.
     */
    public int statusWord;

    @Override // valrebex.CardReader
    public DeviceType getType() {
        return DeviceType.USB_DEVICE;
    }

    @Override // valrebex.CardReader
    public void disconnect() {
        try {
            this.channel.close();
        } catch (ReaderTransportException e) {
            e.printStackTrace();
        }
    }

    public void disconnect2() {
        UsbChannel usbChannel = this.channel;
        // Release only runs once a channel exists, unlike disconnect, which dereferences it
        // directly.
        if (usbChannel != null) {
            usbChannel.release();
        }
    }

    @Override // valrebex.CardReader
    public int getStatus() {
        try {
            return this.channel.getStatus();
        } catch (ReaderTransportException e) {
            e.printStackTrace();
            // -1 is reported to callers in place of the exception.
            return -1;
        }
    }

    @Override // valrebex.CardReader
    public void reset() {
        this.channel.reset();
    }

    @Override // valrebex.CardReader
    public int reconnect() {
        try {
            // Control code 1 here and 2 in resume; the channel's result is passed back unchanged.
            return this.channel.control(1);
        } catch (ReaderTransportException e) {
            e.printStackTrace();
            return -1;
        }
    }

    @Override // valrebex.CardReader
    public int resume() {
        try {
            return this.channel.control(2);
        } catch (ReaderTransportException e) {
            e.printStackTrace();
            return -1;
        }
    }

    public final void bindDevice(UsbManager usbManager, UsbDevice usbDevice) {
        this.device = usbDevice;
        this.channel = new UsbChannel(usbManager, usbDevice);
        // Clearing the old status means the next getResponse sends a command rather than returning
        // cached data.
        this.statusWord = 0;
    }

    /**
     * Two hex digits per byte, high digit first: "A0FF" gives {0xA0, 0xFF}. An odd-length string
     * makes charAt run past the end and throw.
     */
    public final byte[] hexToBytes(String str) {
        int length = str.length();
        byte[] bArr = new byte[length / 2];
        for (int i = 0; i < length; i += 2) {
            bArr[i / 2] = (byte) ((Character.digit(str.charAt(i), 16) << 4) + Character.digit(str.charAt(i + 1), 16));
        }
        return bArr;
    }

    public final ApduResponse transmit(Packet packet) throws Exception {
        byte[] byteArray = packet.getBytes();
        int length = byteArray.length;
        // Replies are written into a fixed 1024-byte buffer, and iArr[0] receives the length the
        // ApduResponse is built with.
        byte[] bArr = new byte[1024];
        int[] iArr = new int[2];
        try {
            // A result of -4 is raised as an Exception with message "-4" so selectApplet can tell
            // it apart; other transport errors yield null.
            if (this.channel.transceive(length, byteArray, iArr, bArr) == -4) {
                throw new Exception("-4");
            }
            return new ApduResponse(bArr, iArr[0]);
        } catch (ReaderTransportException e) {
            e.printStackTrace();
            return null;
        }
    }

    public boolean open(UsbManager usbManager, UsbDevice usbDevice) {
        boolean z = false;
        try {
            bindDevice(usbManager, usbDevice);
            // A non-negative open result counts as success; after an exception the channel stays
            // bound but false is returned.
            if (this.channel.open() >= 0) {
                z = true;
            }
        } catch (ReaderTransportException e) {
            e.printStackTrace();
        }
        return z;
    }

    @Override // valrebex.CardReader
    public boolean isConnected() {
        return this.channel.isConnected();
    }

    @Override // valrebex.CardReader
    public String getVersion(ReaderDevice readerDevice) {
        UsbChannel usbChannel = this.channel;
        return usbChannel == null ? "" : usbChannel.getVersion(readerDevice);
    }

    @Override // valrebex.CardReader
    public String getDeviceName(ReaderDevice readerDevice) {
        UsbChannel usbChannel = this.channel;
        return usbChannel == null ? "" : usbChannel.getDeviceName(readerDevice);
    }

    public String toText(ReaderDevice readerDevice) {
        return readerDevice.getUsbVersion();
    }

    @Override // valrebex.CardReader
    public String getSerialNumber() {
        return "";
    }

    @Override // valrebex.CardReader
    public byte[] getAtr() {
        // Reads four bytes from file 0 at offset 0 through the chunked readBinary, so a failed
        // read gives null.
        return readBinary(0, 0, 4);
    }

    @Override // valrebex.CardReader
    public int selectApplet(String str) {
        ApduResponse apduResponse;
        byte[] hexToBytes = hexToBytes(str);
        try {
            // Class 0, instruction 164 (0xA4), P1 4, P2 0, with the bytes decoded from the hex
            // string as data.
            apduResponse = transmit(new Packet(0, 164, 4, 0, hexToBytes));
        } catch (Exception e) {
            // Only the "-4" message comes back as -4; any other failure becomes 65535 (0xFFFF)
            // below.
            if (e.getMessage().compareTo("-4") == 0) {
                return -4;
            }
            apduResponse = null;
        }
        if (apduResponse == null) {
            return 65535;
        }
        int statusWord = apduResponse.getStatusWord();
        this.statusWord = statusWord;
        // 65280 is 0xFF00 and 24832 is 0x6100: when the high byte is 0x61 the low byte is the
        // length handed to getResponse, e.g. 0x6120 fetches 32 bytes, and the status that fetch
        // leaves is returned.
        int i = statusWord & 65280;
        if (i != 24832) {
            return statusWord;
        }
        getResponse(statusWord & 255);
        return this.statusWord;
    }

    public byte[] getResponse(int i) {
        ApduResponse apduResponse = null;
        // 36864 is 0x9000: with that high byte the data already came with the previous command, so
        // the cached bytes are returned and nothing is sent.
        if ((this.statusWord & 65280) == 36864) {
            return this.responseData;
        }
        // Class 0, instruction 192 (0xC0), with i as the expected length.
        Packet packet = new Packet(0, 192, 0, 0, i);
        try {
            apduResponse = transmit(packet);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (apduResponse == null) {
            return null;
        }
        this.statusWord = apduResponse.getStatusWord();
        return apduResponse.getData();
    }

    /* Reads in chunks of at most 248 bytes until the requested length is filled. */
    @Override // valrebex.CardReader
    public byte[] readBinary(int fileId, int offset, int length) {
        try {
            byte[] result = new byte[length];
            // Example length 600: 600 / 248 gives 2 full chunks plus 104 left over, so three reads
            // of 248, 248 and 104 bytes.
            int chunkCount = length / 248;
            int chunkSize = 248;
            int lastChunkSize = length % 248;
            if (lastChunkSize > 0) {
                chunkCount++;
            }
            int position = 0;
            int chunksLeft;
            while (true) {
                // chunksLeft is set before the exit check, so it reaches -1 only after every chunk
                // was read; a break on a bad status leaves it at 0 or more and null is returned.
                chunksLeft = chunkCount - 1;
                if (chunkCount <= 0) {
                    break;
                }
                // Only the final chunk shrinks to the remainder; when length is a multiple of 248
                // every chunk stays 248.
                if (chunksLeft == 0 && lastChunkSize > 0) {
                    chunkSize = lastChunkSize;
                }
                int status = readBinary((byte) fileId, offset, chunkSize);
                int statusClass = 65280 & status;
                if (statusClass != 24832 && statusClass != 36864) {
                    break;
                }
                if (statusClass == 36864) {
                    // Status 0x90xx: the chunk arrived with the read itself and getResponse
                    // returns the cached bytes.
                    System.arraycopy(getResponse(chunkSize), 0, result, position, chunkSize);
                    position += chunkSize;
                    offset += chunkSize;
                } else {
                    // Status 0x61xx: the low byte says how many bytes to fetch, and position and
                    // offset advance by that count rather than by chunkSize.
                    int available = status & 255;
                    System.arraycopy(getResponse(available), 0, result, position, available);
                    position += available;
                    offset += available;
                }
                chunkCount = chunksLeft;
            }
            if (chunksLeft >= 0) {
                return null;
            }
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    public UsbDevice getDevice() {
        return this.device;
    }

    public int readBinary(byte b, int i, int i2) {
        ApduResponse apduResponse;
        // Command data is the file id and the requested length, each cut to one byte; the chunked
        // caller keeps the length at 248 or less.
        byte[] bArr = {b, (byte) i2};
        // The offset is split into high and low bytes for P1 and P2, e.g. 300 gives 1 and 44.
        byte b2 = (byte) (i >> 8);
        byte b3 = (byte) (i & 255);
        try {
            apduResponse = transmit(new Packet(128, 176, b2, b3, bArr));
        } catch (Exception e) {
            apduResponse = null;
        }
        if (apduResponse == null) {
            // A status of 0 fails the status check in the chunked readBinary, which then returns
            // null.
            return 0;
        }
        int statusWord = apduResponse.getStatusWord();
        this.statusWord = statusWord;
        this.responseData = apduResponse.getData();
        return statusWord;
    }
}
