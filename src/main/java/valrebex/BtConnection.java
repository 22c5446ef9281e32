package valrebex;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Bluetooth transport of the readers: the CCID messages UsbCardReader sends over USB, written to
 * and read from a pair of streams. A message is a 10-byte header (type, little-endian payload
 * length, slot 0, sequence number, one parameter byte, two zero bytes) and the payload; bit 0x40
 * of header byte 7 in a reply marks a failed command, and 0x80 a request for more time.
 */
public class BtConnection {
    /** Escape request for the reader's firmware text (also sent by UsbCardReader.readSerialNumber). */
    public static final byte[] FIRMWARE_REQUEST = {(byte) 0xE0, 0x00, 0x00, 0x18, 0x00};
    /** Escape request for the reader's name (also sent by UsbCardReader.readDeviceName). */
    public static final byte[] NAME_REQUEST = {0x5A, (byte) 0xA5, 0x31, 0x31};

    public final DataInputStream input;
    public final OutputStream output;
    public int sequence = 0;
    public boolean powered = false;

    public BtConnection(InputStream inputStream, OutputStream outputStream) {
        this.input = new DataInputStream(inputStream);
        this.output = outputStream;
    }

    /** Sends one message and returns the reply to it, header included. */
    public synchronized byte[] exchange(int type, byte[] payload, int parameter) throws IOException {
        int seq = sequence;
        sequence = (sequence + 1) & 0xFF;
        byte[] message = new byte[10 + payload.length];
        message[0] = (byte) type;
        ByteUtil.writeIntLE(payload.length, message, 1);
        message[6] = (byte) seq;
        message[7] = (byte) parameter;
        System.arraycopy(payload, 0, message, 10, payload.length);
        output.write(message);
        output.flush();
        while (true) {
            byte[] header = new byte[10];
            input.readFully(header);
            int length = ByteUtil.readIntLE(header, 1);
            if (length < 0 || length > 65536) {
                throw new IOException("Invalid reply length " + length);
            }
            byte[] reply = Arrays.copyOf(header, 10 + length);
            input.readFully(reply, 10, length);
            // Replies to earlier messages and time-extension requests are read past
            if ((reply[6] & 0xFF) == seq && (reply[7] & 0xC0) != 0x80) {
                return reply;
            }
        }
    }

    public static boolean failed(byte[] reply) {
        return (reply[7] & 0x40) != 0;
    }

    /** The payload of the reply to an escape request, or null when it fails. */
    public byte[] escape(byte[] request) {
        try {
            byte[] reply = exchange(0x6B, request, 0);
            return failed(reply) ? null : Arrays.copyOfRange(reply, 10, reply.length);
        } catch (IOException e) {
            return null;
        }
    }

    /** 1 card present, 3 no card. */
    public int getStatus() throws ReaderTransportException {
        try {
            byte[] reply = exchange(0x65, new byte[0], 0);
            return (reply[7] & 0x03) == 2 ? 3 : 1;
        } catch (IOException e) {
            throw new ReaderTransportException("getStatus failed: " + e.getMessage());
        }
    }

    /** Powers the card on: 0 on success, 612 when the reader reports a failure. */
    public int reconnect() throws ReaderTransportException {
        try {
            powered = !failed(exchange(0x62, new byte[0], 0));
            return powered ? 0 : 612;
        } catch (IOException e) {
            throw new ReaderTransportException("Power on failed: " + e.getMessage());
        }
    }

    /** Sends an APDU; the response APDU goes into buffer and its length into recvLength[0]. */
    public void transmit(int length, byte[] data, int[] recvLength, byte[] buffer) throws ReaderTransportException {
        try {
            byte[] reply = exchange(0x6F, Arrays.copyOf(data, length), 0);
            if (failed(reply)) {
                throw new ReaderTransportException("Transmit failed, error " + (reply[8] & 0xFF));
            }
            int count = Math.min(reply.length - 10, buffer.length);
            System.arraycopy(reply, 10, buffer, 0, count);
            recvLength[0] = count;
        } catch (IOException e) {
            throw new ReaderTransportException("Transmit failed: " + e.getMessage());
        }
    }

    /** Powers the card off. */
    public void disconnect() throws ReaderTransportException {
        powered = false;
        try {
            if (failed(exchange(0x63, new byte[0], 0))) {
                throw new ReaderTransportException("Power off failed");
            }
        } catch (IOException e) {
            throw new ReaderTransportException("Power off failed: " + e.getMessage());
        }
    }

    /** Starts the message numbering again. */
    public void reset() {
        sequence = 0;
    }

    public boolean isConnected() {
        return powered;
    }

    /** The firmware text into buf (at most buf.length - 1 bytes), its length into len[0]. */
    public int readVersion(byte[] buf, int[] len) {
        byte[] text = escape(FIRMWARE_REQUEST);
        len[0] = 0;
        if (text == null) {
            return -1;
        }
        len[0] = Math.min(text.length, buf.length - 1);
        System.arraycopy(text, 0, buf, 0, len[0]);
        return 0;
    }

    /** The firmware version from the last "major.minor" in the firmware text: buf[0] major, buf[1] minor. */
    public int readAddress(byte[] buf, int[] len) {
        byte[] text = escape(FIRMWARE_REQUEST);
        if (text == null) {
            return -1;
        }
        Matcher m = Pattern.compile("(\\d+)\\.(\\d+)").matcher(new String(text, StandardCharsets.US_ASCII));
        String major = null;
        String minor = null;
        while (m.find()) {
            major = m.group(1);
            minor = m.group(2);
        }
        if (major == null) {
            return -1;
        }
        buf[0] = (byte) Integer.parseInt(major);
        buf[1] = (byte) Integer.parseInt(minor);
        len[0] = 2;
        return 0;
    }

    /** The name the reader reports, or the Bluetooth name when it reports none. */
    public String getDeviceName(ReaderDevice readerDevice) {
        byte[] name = escape(NAME_REQUEST);
        return name == null ? readerDevice.deviceName : new String(name, StandardCharsets.US_ASCII).trim();
    }

    /** Closes both streams; errors are ignored. */
    public void close() {
        powered = false;
        try {
            input.close();
        } catch (IOException ignored) {
        }
        try {
            output.close();
        } catch (IOException ignored) {
        }
    }
}
