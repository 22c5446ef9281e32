package valrebex;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.util.Arrays;
import java.util.HashMap;

/**
 * Talks to the reader over bulk endpoints. Every message starts with a 10-byte header: byte 0 is
 * the message type, bytes 1 to 4 are the payload length in little-endian, and byte 6 is the
 * sequence number. In replies, bit 0x40 of byte 7 marks an error and bit 0x80 means more data is
 * still pending.
 */
public class UsbCardReader {
    public UsbDevice usbDevice;
    public final UsbManager usbManager;
    public UsbInterface usbInterface;
    public UsbDeviceConnection connection = null;
    public UsbEndpoint bulkIn;
    public UsbEndpoint bulkOut;
    public UsbEndpoint interruptIn;
    public final HashMap<String, Object> properties;
    public ReaderState frame;
    public int sequence;
    public String manufacturer;
    public String product;
    public boolean initialized;
    public final int readerMode;

    public UsbCardReader(UsbManager usbmanager, UsbDevice usbdevice) {
        this.readerMode = 1;
        this.sequence = 0;
        this.manufacturer = "";
        this.product = "";
        this.initialized = false;
        this.usbManager = usbmanager;
        this.usbDevice = usbdevice;
        this.properties = new HashMap<>();
    }

    /**
     * Picks the first mode the reader accepts, parses the reply payload into frame, then sends the
     * header built from it. Returns 0 and sets initialized on success, 612 otherwise.
     */
    public int handshake(int mode) {
        int selectedMode;
        byte[] responseCommand = new byte[256];
        int[] responseLen = new int[2];
        // Try the modes 0, 3, 2, 1 in turn until one is accepted
        int status = setMode(responseLen, responseCommand, 0);
        if (status == 1001) {
            status = setMode(responseLen, responseCommand, 3);
            if (status == 1001) {
                status = setMode(responseLen, responseCommand, 2);
                if (status == 1001) {
                    status = setMode(responseLen, responseCommand, 1);
                    selectedMode = 1;
                } else {
                    selectedMode = 2;
                }
            } else {
                selectedMode = 3;
            }
        } else {
            selectedMode = 0;
        }

        if (status == 0) {
            // The reply must carry more than the 10 header bytes. For example, a 25-byte reply
            // leaves 15 payload bytes to parse.
            if (responseLen[0] <= 10) {
                return 612;
            }
            int responseLengt = responseLen[0] - 10;
            byte[] responseSub = new byte[responseLengt];
            System.arraycopy(responseCommand, 10, responseSub, 0, responseLengt);

            frame = new ReaderState();
            FrameCodec.parseFrame(responseSub, responseLengt, frame);
            byte[] header = FrameCodec.buildHeader(frame);
            ReaderSettings.setFillChar(FrameCodec.getFillChar(frame));
            // Only for vendor id 2414 with product id 1283, and only when the built header does
            // not already start with 17.
            if (this.usbDevice.getVendorId() == 2414 && this.usbDevice.getProductId() == 1283 && header[0] != 17) {
                if (mode == 1) {
                    byte[] responsee = new byte[128];
                    int[] responseje = new int[1];
                    int CX311Dreader = 16;
                    // Byte 3 is the XOR of bytes 0 to 2. For example, 0xFF, 0x11 and 0x13 give
                    // 0xFF ^ 0x11 ^ 0x13 = 0xFD.
                    byte[] CX311D = new byte[]{(byte)255, (byte)(CX311Dreader | FrameCodec.getMode(this.frame)), header[0], (byte)0};
                    CX311D[3] = (byte)(CX311D[0] ^ CX311D[1] ^ CX311D[2]);
                    this.sendWithHeader(CX311D, responsee, responseje);
                    byte[] comp1 = new byte[4];
                    // The reader is expected to echo the 4 bytes at the end of its reply.
                    System.arraycopy(responsee, responseje[0] - 4, comp1, 0, 4);
                    if (!Arrays.equals(comp1, CX311D)) {
                        if (!Arrays.equals(comp1, CX311D)) {
                            // If there is no echo, reset the session, re-enter the mode that
                            // succeeded, and resend with 17 in byte 2. The header's first byte is
                            // then forced to 17 to match.
                            this.clearSession();
                            this.setMode(responseLen, responseCommand, selectedMode);
                            CX311D[2] = 17;
                            CX311D[3] = (byte)(CX311D[0] ^ CX311D[1] ^ CX311D[2]);
                            this.sendWithHeader(CX311D, responsee, responseje);
                            header[0] = (byte)17;
                        }
                    }

                    // If the reader rejects the header, retry once with 17 as its first byte.
                    if (this.sendFrame(header, header.length) == 612) {
                        header[0] = (byte)17;
                        this.sendFrame(header, header.length);
                    }
                }
            } else {
                ReaderSettings.setFillChar(FrameCodec.getFillChar(this.frame));
                this.sendFrame(header, header.length);
            }

            // Reached even on that device when mode is not 1, in which case no header was sent.
            this.initialized = true;
            return 0;
        } else {
            return 612;
        }
    }

    /**
     * Returns 0 whenever bulkTransfer does not throw. The transferred count is not looked at. The
     * timeout is 3000 ms.
     */
    public final int writeBulk(int length, byte[] data) {
        try {
            this.connection.bulkTransfer(this.bulkOut, data, length, 3000);
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Builds a type-111 message carrying a command word. For example, command 0x0102 puts 0x02 in
     * byte 8 and 0x01 in byte 9.
     */
    public int sendCommand(int length, byte[] data, short command, byte flag_data) {
        byte[] request = new byte[10 + length];
        request[0] = 111;
        ByteUtil.writeIntLE(length, request, 1);
        request[5] = 0;
        request[6] = (byte)this.nextSequence();
        request[7] = 0;
        request[8] = (byte)(command & 255);
        request[9] = (byte)(command >> 8 & 255);
        // Payloads longer than 65546 bytes return 614 without sending.
        if (length > 65546) {
            return 614;
        } else {
            System.arraycopy(data, 0, request, 10, length);
            return this.writeBulk(10 + length, request);
        }
    }

    /**
     * Requires frame to be set, which handshake does. Mode 0 goes through the command path, mode 1
     * returns -4, and any other mode returns 1.
     */
    public synchronized int transceive(int inLen, byte[] inBuffer, int[] outLen, byte[] outBuffer) {
        int FrameMode = this.getFrameMode();
        if (FrameMode == 0) {
            return this.exchange(inBuffer, inLen, outBuffer, outLen, 1);
        } else if (FrameMode == 1) {
            return -4;
        } else {
            return 1;
        }
    }

    /**
     * Type-99 message with an empty payload. The 10 reply bytes are copied into data, so data
     * needs at least 10 bytes.
     */
    public final int checkLink(byte[] data) {
        byte[] request_on_start = new byte[10];
        int[] response_len_on_start = new int[2];
        request_on_start[0] = 99;
        request_on_start[4] = 0;
        request_on_start[3] = 0;
        request_on_start[2] = 0;
        request_on_start[1] = 0;
        request_on_start[5] = 0;
        request_on_start[6] = (byte)this.nextSequence();
        request_on_start[9] = 0;
        request_on_start[8] = 0;
        request_on_start[7] = 0;
        response_len_on_start[0] = 10;
        // The request array is reused as the reply buffer, which caps the reply at 10 bytes.
        int status = this.exchange(request_on_start, 10, request_on_start, response_len_on_start, 2);
        System.arraycopy(request_on_start, 0, data, 0, 10);
        if (status != 0) {
            return 612;
        } else if (response_len_on_start[0] < 8) {
            return 612;
        } else {
            return (request_on_start[7] & 64) != 0 ? 612 : 0;
        }
    }

    /**
     * Type-97 message carrying the frame as payload. Returns 612 on a transfer failure, a reply
     * under 8 bytes, or the error flag.
     */
    public int sendFrame(byte[] inframe, int length) {
        byte[] request_on_start = new byte[10 + length];
        int[] response_len_on_start = new int[2];
        request_on_start[0] = 97;
        // Only one length byte is set, so the header declares length modulo 256.
        request_on_start[1] = (byte)length;
        request_on_start[4] = 0;
        request_on_start[3] = 0;
        request_on_start[2] = 0;
        request_on_start[5] = 0;
        request_on_start[6] = (byte)this.nextSequence();
        request_on_start[7] = 0;
        request_on_start[9] = 0;
        request_on_start[8] = 0;
        System.arraycopy(inframe, 0, request_on_start, 10, length);
        response_len_on_start[0] = length;
        byte[] response_on_start = new byte[256];
        int status = this.exchange(request_on_start, 10 + length, response_on_start, response_len_on_start, 2);
        if (status != 0) {
            return 612;
        } else if (response_len_on_start[0] < 8) {
            return 612;
        } else if ((response_on_start[7] & 64) != 0) {
            return 612;
        } else {
            return 0;
        }
    }

    /**
     * With wait_ack 1, the data goes through sendCommand and receiveResponse, and an empty reply
     * gives -1. Any other value writes inframe as is and reads raw replies into outframe.
     */
    public synchronized int exchange(byte[] inframe, int inlen, byte[] outframe, int[] outlen, int wait_ack) {
        if (wait_ack == 1) {
            byte[] tmpbuf = new byte[512];
            int status = this.sendCommand(inlen, inframe, (short)0, (byte)0);
            if (status != 0) {
                return status;
            } else {
                status = this.receiveResponse(outlen, tmpbuf, (byte)0);
                if (status != 0) {
                    return status;
                } else if (outlen[0] > 0) {
                    System.arraycopy(tmpbuf, 0, outframe, 0, outlen[0]);
                    return status;
                } else {
                    return -1;
                }
            }
        } else if (this.writeBulk(inlen, inframe) != 0) {
            return 612;
        } else {
            // Skip responses that belong to an earlier sequence number
            while(true) {
                int result = this.readBulk(outlen, outframe);
                // Stops on an empty read or at the first reply whose byte 6 is not below the
                // request's, compared as signed bytes.
                if (inframe[6] <= outframe[6] || outlen[0] <= 0) {
                    return result;
                }
            }
        }
    }

    /**
     * Sends only the first 4 bytes of request as a type-111 payload of length 4, with command
     * bytes 8 and 9 left zero.
     */
    public int sendWithHeader(byte[] request, byte[] response, int[] response_len) {
        byte[] packet = new byte[]{111, 4, 0, 0, 0, 0, (byte)this.nextSequence(), 0, 0, 0, request[0], request[1], request[2], request[3]};
        return this.exchange(packet, packet.length, response, response_len, 2);
    }

    /**
     * Reads at most data.length bytes. length[0] receives bulkTransfer's result, which is negative
     * on failure, while the method still returns 0.
     */
    public final int readBulk(int[] length, byte[] data) {
        try {
            length[0] = this.connection.bulkTransfer(this.bulkIn, data, data.length, 3000);
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Reads until bit 0x80 of byte 7 is clear, then moves the payload to the start of response.
     * Returns 0 only when the payload size matches the header's length field.
     */
    public int receiveResponse(int[] dataLength, byte[] response, byte checksum) {
        int[] rlen = new int[2];
        int result = 612;

        do {
            // Overwritten by readBulk.
            rlen[0] = dataLength.length;
            this.readBulk(rlen, response);
            if (rlen[0] < 8) {
                return 612;
            }

            // dataLength is updated only when byte 7 is zero. Otherwise the caller's value stays.
            if (response[7] == 0) {
                dataLength[0] = rlen[0] - 10;
                dataLength[1] = 0;
            }

            if ((response[7] & 64) != 0) {
                // Error codes 0xF0 and 0xEF become a 2-byte reply of 100 followed by 0 or 1. 0xFD
                // gives 699, and anything else gives 612.
                switch(response[8]) {
                    case -16:
                        if (dataLength[0] < 2) {
                            return 612;
                        }

                        response[0] = 100;
                        response[1] = 0;
                        dataLength[0] = 2;
                        return 0;
                    case -3:
                        return 699;
                    case -17:
                        if (dataLength[0] < 2) {
                            return 612;
                        }

                        response[0] = 100;
                        response[1] = 1;
                        dataLength[0] = 2;
                        return 0;
                    default:
                        return 612;
                }
            }
        } while((response[7] & 128) != 0);

        if (rlen[0] - 10 == ByteUtil.readIntLE(response, 1)) {
            result = 0;
        }

        if (checksum != 0) {
            byte statusByte = response[9];
        }

        // Copies even when the size check failed. The return value then stays 612.
        System.arraycopy(response, 10, response, 0, dataLength[0]);
        return result;
    }

    /**
     * Type-98 message with the mode in byte 7. ByteUtil stays disabled unless the reply is
     * accepted and its byte 1 is zero.
     */
    public final int setMode(int[] responseLen, byte[] response, int flag) {
        ByteUtil.setEnabled(false);
        byte[] request = new byte[10];
        request[0] = 98;
        request[4] = 0;
        request[3] = 0;
        request[2] = 0;
        request[1] = 0;
        request[5] = 0;
        request[6] = (byte)this.nextSequence();
        request[7] = (byte)(flag & 255);
        request[9] = 0;
        request[8] = 0;
        int responseSize = 64;
        responseLen[0] = responseSize;
        int status = this.exchange(request, 10, response, responseLen, 2);
        if (status != 0) {
            return status;
        } else if (responseLen[0] < 8) {
            // 0xFF01, meaning the reply was shorter than 8 bytes.
            return 0xFF01;
        } else if ((response[7] & 64) != 0) {
            // 1001 means this mode was refused, which tells handshake to try the next one.
            if ((response[7] & 1) != 0 && (response[8] & 7) != 0) {
                return 1001;
            } else {
                return 612;
            }
        } else {
            if (response[1] == 0) {
                ByteUtil.setEnabled(true);
            }

            return 0;
        }
    }

    /**
     * Type-107 request with a 5-byte payload. Returns "" on failure or on a reply under 20 bytes,
     * and otherwise the whole payload as characters.
     */
    public String readSerialNumber() {
        byte[] response = new byte[1024];
        byte[] request = new byte[15];
        byte[] responseCommand = new byte[74];
        int[] responseLen = new int[2];
        request[0] = 107;
        request[1] = 5;
        request[2] = 0;
        request[3] = 0;
        request[4] = 0;
        request[5] = 0;
        request[6] = (byte)this.nextSequence();
        request[7] = 0;
        request[8] = 0;
        request[9] = 0;
        request[10] = -32;
        request[11] = 0;
        request[12] = 0;
        request[13] = 24;
        request[14] = 0;
        int status = this.exchange(request, request.length, responseCommand, responseLen, 2);
        String Serial = "";
        if (status != 0) {
        } else if (responseLen[0] < 8) {
        } else if ((responseCommand[7] & 128) != 0) {
        } else if (responseLen[0] < 20) {
        } else {
            responseLen[0] -= 10;
            System.arraycopy(responseCommand, 10, response, 0, responseLen[0]);

            for(int i = 0; i < responseLen[0]; ++i) {
                // Each byte is cast directly, so bytes above 0x7F become chars from U+FF80 to
                // U+FFFF.
                Serial = Serial + (char)response[i];
            }
        }
        return Serial;
    }

    /**
     * Reply byte 11 holds the text length and the text starts at byte 12.
     */
    public String readModel() {
        byte[] response = new byte[1024];
        byte[] request = new byte[15];
        byte[] responseCommand = new byte[74];
        int[] responseLen = new int[2];
        request[0] = 107;
        request[1] = 2;
        request[2] = 0;
        request[3] = 0;
        request[4] = 0;
        request[5] = 0;
        request[6] = (byte)this.nextSequence();
        request[7] = 0;
        request[8] = 0;
        request[9] = 0;
        request[10] = 2;
        request[11] = 0;
        int status = this.exchange(request, request.length, responseCommand, responseLen, 2);
        String Model = "";
        if (status != 0) {

        } else if (responseLen[0] < 8) {

        } else if ((responseCommand[7] & 128) != 0) {

        } else if (responseLen[0] < 20) {

        } else {
            System.arraycopy(responseCommand, 12, response, 0, responseCommand[11]);

            for(int i = 0; i < responseCommand[11]; ++i) {
                Model = Model + (char)response[i];
            }
        }
        return Model;
    }

    /**
     * Hex of the reply payload without its last 2 bytes, two uppercase digits per byte. For
     * example, payload 0A FF 90 00 gives "0AFF".
     */
    public String readChipId() {
        String hexValue;
        byte[] response = new byte[1024];
        int[] hexLength = new int[2];
        byte[] request = new byte[]{107, 4, 0, 0, 0, 0, (byte)this.nextSequence(), 0, 0, 0, 90, -91, 112, 49};
        byte[] responseCommand = new byte[74];
        int[] responseLen = new int[2];
        int status1 = this.exchange(request, request.length, responseCommand, responseLen, 2);
        String chipID = "";
        if (status1 != 0) {

        } else if (responseLen[0] < 8) {

        } else if ((responseCommand[7] & 128) != 0) {

        } else if (responseLen[0] < 20) {

        } else {
            responseLen[0] -= 10;
            System.arraycopy(responseCommand, 10, response, 0, responseLen[0] - 2);
            hexLength[0] = responseLen[0] - 2;

            for(int i = 0; i < hexLength[0]; ++i) {
                String val = Integer.toHexString(response[i] & 255);

                for(hexValue = val; hexValue.length() < 2; hexValue = "0" + hexValue) {

                }

                chipID = chipID + hexValue;
            }

            return chipID.toUpperCase();
        }
        return chipID;
    }

    /**
     * Same formatting as readChipId, with a different 4-byte request payload.
     */
    public String readHexCode() {
        byte[] response = new byte[1024];
        int[] responseLen = new int[2];
        byte[] request = new byte[]{107, 4, 0, 0, 0, 0, (byte)this.nextSequence(), 0, 0, 0, -91, 90, 49, 49};
        byte[] responseCommand = new byte[74];
        int[] responseLe = new int[2];
        int status1 = this.exchange(request, request.length, responseCommand, responseLe, 2);
        String HexCode = "";
        if (status1 != 0) {

        } else if (responseLe[0] < 8) {

        } else if ((responseCommand[7] & 128) != 0) {

        } else if (responseLe[0] < 20) {

        } else {
            responseLe[0] -= 10;
            System.arraycopy(responseCommand, 10, response, 0, responseLe[0] - 2);
            responseLen[0] = responseLe[0] - 2;

            for(int i = 0; i < responseLen[0]; ++i) {
                String hexNub;
                for(hexNub = Integer.toHexString(response[i] & 255); hexNub.length() < 2; hexNub = "0" + hexNub) {

                }

                HexCode = HexCode + hexNub;
            }

            return HexCode.toUpperCase();
        }
        return HexCode;
    }

    /**
     * Sends a link check, then disables ByteUtil whatever the check returned.
     */
    public int clearSession() {
        byte[] data = new byte[10];
        int result = this.checkLink(data);
        ByteUtil.setEnabled(false);
        return result;
    }

    /**
     * Returns -1 when there is no open connection. Releases the interface before closing.
     */
    public int close() {
        if (this.connection != null) {
            this.connection.releaseInterface(this.usbInterface);
            this.connection.close();
            this.connection = null;
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * Returns the current number and advances it, wrapping after 255. For example, 255 is returned
     * and the next call gives 0.
     */
    public synchronized int nextSequence() {
        int seq = this.sequence;
        this.sequence = this.sequence + 1;
        if (this.sequence >= 256) {
            this.sequence = 0;
        }

        return seq;
    }

    public int getProductId() {
        UsbDevice device = this.usbDevice;
        return device == null ? -1 : device.getProductId();
    }

    public int getFrameMode() {
        return FrameCodec.getMode(this.frame);
    }

    /**
     * Uses byte 16 of the device descriptor as the string index. The USB standard defines that
     * byte as the serial-number string index.
     */
    public String readManufacturer() {
        byte[] response = new byte[256];
        byte[] desc = this.connection.getRawDescriptors();
        if (desc == null) {
            return "";
        } else {
            // Bytes 27 and 28, read as a little-endian value, become wIndex, the language field of
            // the request.
            int manu_str_index = desc[27] + (desc[28] << 8);
            int idx = 768 | desc[16];
            // Request type 0x80 with request 6 is a standard GET_DESCRIPTOR. The value's high byte
            // 3 selects a string descriptor. The timeout is 2000 ms.
            int len = this.connection.controlTransfer(128, 6, idx, manu_str_index, response, 256, 2000);
            String retString = "";
            if (len < 2) {
                retString = "";
            } else if ((response[1] & 255) == 3) {
                // String descriptor: UTF-16LE characters after the two header bytes
                for(int i = 2; i < (response[0] & 255); i += 2) {
                    // Keeps only the low byte of each UTF-16LE unit.
                    retString = retString + (char)response[i];
                }
            }

            return retString;
        }
    }

    public String readDeviceName() {
        byte[] response = new byte[1024];
        byte[] request = new byte[14];
        byte[] responseCommand = new byte[74];
        int[] responseLen = new int[2];
        request[0] = 107;
        request[1] = 4;
        request[2] = 0;
        request[3] = 0;
        request[4] = 0;
        request[5] = 0;
        request[6] = (byte)this.nextSequence();
        request[7] = 0;
        request[8] = 0;
        request[9] = 0;
        request[10] = 90;
        request[11] = -91;
        request[12] = 49;
        request[13] = 49;
        int status = this.exchange(request, request.length, responseCommand, responseLen, 2);
        String DeviceName = "";
        if (status != 0) {

        } else if (responseLen[0] < 8) {

        } else if ((responseCommand[7] & 128) != 0) {

        } else if (responseLen[0] < 20) {

        } else {
            responseLen[0] -= 10;
            System.arraycopy(responseCommand, 10, response, 0, responseLen[0]);

            for(int i = 0; i < responseLen[0]; ++i) {
                DeviceName = DeviceName + (char)response[i];
            }
        }
        return DeviceName;
    }

    public String readCardNumber() {
        byte[] request = new byte[14];
        byte[] responseCommand = new byte[74];
        int[] responseLen = new int[2];
        request[0] = 107;
        request[1] = 4;
        request[2] = 0;
        request[3] = 0;
        request[4] = 0;
        request[5] = 0;
        request[6] = (byte)this.nextSequence();
        request[7] = 0;
        request[8] = 0;
        request[9] = 0;
        request[10] = -91;
        request[11] = 90;
        request[12] = 50;
        request[13] = 49;
        int status = this.exchange(request, request.length, responseCommand, responseLen, 2);
        if (status != 0) {
            return "";
        } else if (responseLen[0] < 8) {
            return "";
        } else if ((responseCommand[7] & 128) != 0) {
            return "";
        } else if (responseLen[0] < 20) {
            return "";
        } else {
            responseLen[0] -= 10;
            byte[] response = new byte[responseLen[0]];
            System.arraycopy(responseCommand, 10, response, 0, responseLen[0]);
            return HexEncoder.toHex(response);
        }
    }

    public int getVendorId() {
        UsbDevice device = this.usbDevice;
        return device == null ? -1 : device.getVendorId();
    }

    /**
     * Type-101 status request. Only 612 from exchange is passed through, and a reply under 8 bytes
     * gives 0xFF01. Bit 0x02 of byte 7 set gives 3, and clear gives 1.
     */
    public int getStatus() {
        int status;
        synchronized (this) {
            byte[] request = new byte[10];
            byte[] response = new byte[512];
            int[] dataLen = new int[2];
            byte BIT_CARD_REMOVED = 2;
            request[0] = 101;
            request[4] = 0;
            request[3] = 0;
            request[2] = 0;
            request[1] = 0;
            request[5] = 0;
            request[6] = (byte)this.nextSequence();
            request[7] = 0;
            request[9] = 0;
            request[8] = 0;
            int result = this.exchange(request, request.length, response, dataLen, 2);
            if (result == 612) {
                return result;
            } else if (dataLen[0] < 8) {
                return 0xFF01;
            }
            status = response[7] & BIT_CARD_REMOVED;
            if (status == 0) {
                return 1;
            }
        }
        switch (status) {
            case 1:
                return 1;
            case 2:
                return 3;
            default:
                return 2;
        }
    }

    /**
     * Closes any earlier connection, then needs both a bulk-in and a bulk-out endpoint on
     * interface 0.
     */
    public int open() {
        int result2;
        this.close();
        this.usbInterface = this.usbDevice.getInterface(0);
        int endpointCount = this.usbInterface.getEndpointCount();

        for(int index = 0; index < endpointCount; ++index) {
            UsbEndpoint endpoint = this.usbInterface.getEndpoint(index);
            int direction = endpoint.getDirection();
            int endpoints = endpoint.getType();
            // Type 2 is bulk and 3 is interrupt. Direction 0 is out and 128 is in.
            if (2 == endpoints) {
                if (direction == 0) {
                    this.bulkOut = endpoint;
                } else if (128 == direction) {
                    this.bulkIn = endpoint;
                }
            } else if (3 == endpoints) {
                if (128 == direction) {
                    this.interruptIn = endpoint;
                }
            }
        }

        if (this.bulkIn != null && this.bulkOut != null) {
            this.connection = this.usbManager.openDevice(this.usbDevice);
            if (this.connection == null) {
                return -1;
            } else {
                // force=true detaches any kernel driver holding the interface.
                this.connection.claimInterface(this.usbInterface, true);
                byte[] response = new byte[256];
                byte[] desc = this.connection.getRawDescriptors();
                if (desc == null) {
                    result2 = -1;
                    return result2;
                } else {
                    int manu_str_index = desc[27] + (desc[28] << 8);
                    // 0x0302 is string descriptor 2, which is stored as manufacturer.
                    int idx = 770;
                    int len = this.connection.controlTransfer(128, 6, idx, manu_str_index, response, 256, 2000);
                    this.manufacturer = "";
                    if (len < 2) {
                        // Any failure stores a fixed placeholder text.
                        this.manufacturer = "ไม่พบข้อมูล";
                    } else if ((response[1] & 255) != 3) {
                        this.manufacturer = "ไม่พบข้อมูล";
                    } else {
                        for(int i = 2; i < (response[0] & 255); i += 2) {
                            this.manufacturer = this.manufacturer + (char)response[i];
                        }
                    }

                    this.product = "";
                    // 769 is string descriptor 1, which is stored as product. It reuses the same
                    // buffer and language field.
                    if (this.connection.controlTransfer(128, 6, 769, manu_str_index, response, 256, 2000) < 2) {
                        this.product = this.product + "ไม่พบข้อมูล";
                    } else if ((response[1] & 255) != 3) {
                        this.product = "ไม่พบข้อมูล";
                    } else {
                        for(int i = 2; i < (response[0] & 255); i += 2) {
                            this.product = this.product + (char)response[i];
                        }
                    }
                    return 0;
                }
            }
        } else {
            return -1;
        }
    }
}
