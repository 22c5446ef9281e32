/*
 * Stand-in for the ACS USB smart-card reader API (com.obvario.smartcard.Reader, renamed), which no registry
 * serves: a one-slot reader with a test Thai national ID card inserted. The card is the data file card.json
 * of this package on the test classpath (stubs/android/com/obvario/smartcard/card.json): its fields are
 * written at their offsets into the card's data file, which the card serves as T=0 to SELECT of its aid,
 * READ BINARY (80 B0 offset 02 00 length, answered 61 length) and GET RESPONSE (00 C0 00 00 length).
 * open() needs USB permission for the device; every command and response is logged under "stub_acs_reader".
 */
package com.obvario.smartcard;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Base64;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class Reader {
    public static final int CARD_ABSENT = 1;
    public static final int CARD_PRESENT = 2;
    public static final int CARD_WARM_RESET = 2;
    public static final int PROTOCOL_T0 = 1;

    private static final String TAG = "stub_acs_reader";

    public interface OnStateChangeListener {
        void onStateChange(int slotNum, int prevState, int currState);
    }

    private final UsbManager manager;
    private UsbDevice device;
    private OnStateChangeListener listener;
    private byte[] atr;
    private byte[] aid;
    private byte[] data;
    private boolean powered;
    private boolean selected;
    private byte[] pending;

    public Reader(UsbManager manager) {
        this.manager = manager;
    }

    /** Opens the reader; the card is loaded from card.json (no card when it is missing). */
    public void open(UsbDevice device) {
        if (device == null) {
            throw new IllegalArgumentException("The device is null");
        }
        if (manager == null || !manager.hasPermission(device)) {
            throw new IllegalArgumentException("No USB permission for " + device.getDeviceName());
        }
        close();
        this.device = device;
        loadCard();
    }

    public void close() {
        device = null;
        powered = false;
        selected = false;
        pending = null;
    }

    /** The listener is told at once when the opened reader holds a card. */
    public void setOnStateChangeListener(OnStateChangeListener listener) {
        this.listener = listener;
        if (listener != null && device != null && data != null) {
            listener.onStateChange(0, CARD_ABSENT, CARD_PRESENT);
        }
    }

    /** Resets the card and returns its ATR. */
    public byte[] power(int slotNum, int action) throws ReaderException {
        checkCard(slotNum);
        powered = true;
        selected = false;
        pending = null;
        Log.d(TAG, "power " + action + " -> ATR " + hex(atr, atr.length));
        return atr.clone();
    }

    public int setProtocol(int slotNum, int preferredProtocols) throws ReaderException {
        checkPowered(slotNum);
        if ((preferredProtocols & PROTOCOL_T0) == 0) {
            throw new ReaderException("The card supports T=0 only");
        }
        return PROTOCOL_T0;
    }

    /** Sends an APDU to the card and returns the length of its response in recvBuffer. */
    public int transmit(int slotNum, byte[] sendBuffer, int sendBufferLength, byte[] recvBuffer,
            int recvBufferLength) throws ReaderException {
        checkPowered(slotNum);
        byte[] response = answer(Arrays.copyOf(sendBuffer, sendBufferLength));
        Log.d(TAG, hex(sendBuffer, sendBufferLength) + " -> " + hex(response, response.length));
        if (response.length > recvBufferLength) {
            throw new ReaderException("The response buffer is too small");
        }
        System.arraycopy(response, 0, recvBuffer, 0, response.length);
        return response.length;
    }

    private void checkCard(int slotNum) throws ReaderException {
        if (slotNum != 0) {
            throw new IllegalArgumentException("Invalid slot number " + slotNum);
        }
        if (device == null) {
            throw new ReaderException("The reader is not opened");
        }
        if (data == null) {
            throw new ReaderException("The card is not present");
        }
    }

    private void checkPowered(int slotNum) throws ReaderException {
        checkCard(slotNum);
        if (!powered) {
            throw new ReaderException("The card is not powered");
        }
    }

    private byte[] answer(byte[] apdu) {
        if (apdu.length < 4) {
            return sw(0x6700);
        }
        int ins = apdu[1] & 0xFF;
        if (ins == 0xA4) {
            int lc = apdu.length > 4 ? apdu[4] & 0xFF : 0;
            selected = apdu.length >= 5 + lc && Arrays.equals(Arrays.copyOfRange(apdu, 5, 5 + lc), aid);
            return sw(selected ? 0x9000 : 0x6A82);
        }
        if (ins == 0xB0) {
            if (!selected) {
                return sw(0x6986);
            }
            int offset = ((apdu[2] & 0xFF) << 8) | (apdu[3] & 0xFF);
            int length = apdu.length >= 7 ? apdu[6] & 0xFF : 0;
            length = length == 0 ? 256 : length;
            if (offset + length > data.length) {
                return sw(0x6B00);
            }
            pending = Arrays.copyOfRange(data, offset, offset + length);
            return sw(0x6100 | (length & 0xFF));
        }
        if (ins == 0xC0) {
            if (pending == null) {
                return sw(0x6985);
            }
            int le = apdu.length >= 5 && apdu[4] != 0 ? apdu[4] & 0xFF : 256;
            byte[] out = Arrays.copyOf(pending, Math.min(le, pending.length) + 2);
            out[out.length - 2] = (byte) 0x90;
            pending = null;
            return out;
        }
        return sw(0x6D00);
    }

    private static byte[] sw(int sw) {
        return new byte[] {(byte) (sw >> 8), (byte) sw};
    }

    private void loadCard() {
        data = null;
        try (InputStream in = Reader.class.getResourceAsStream("card.json")) {
            if (in == null) {
                Log.w(TAG, "card.json not found: no card in the reader");
                return;
            }
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                text.write(buf, 0, n);
            }
            JSONObject card = new JSONObject(new String(text.toByteArray(), StandardCharsets.UTF_8));
            atr = unhex(card.getString("atr"));
            aid = unhex(card.getString("aid"));
            byte[] file = new byte[card.getInt("size")];
            Charset tis620 = Charset.forName("TIS-620");
            JSONArray fields = card.getJSONArray("fields");
            for (int i = 0; i < fields.length(); i++) {
                JSONObject field = fields.getJSONObject(i);
                int offset = field.getInt("offset");
                int length = field.getInt("length");
                byte[] value = field.getString("text").getBytes(tis620);
                Arrays.fill(file, offset, offset + length, (byte) ' ');
                System.arraycopy(value, 0, file, offset, Math.min(value.length, length));
            }
            JSONObject photo = card.getJSONObject("photo");
            byte[] jpeg = Base64.decode(photo.getString("jpeg_base64"), Base64.DEFAULT);
            System.arraycopy(jpeg, 0, file, photo.getInt("offset"), Math.min(jpeg.length, photo.getInt("length")));
            data = file;
        } catch (Exception e) {
            Log.w(TAG, "card.json unreadable: no card in the reader", e);
        }
    }

    private static byte[] unhex(String s) {
        byte[] out = new byte[s.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }

    private static String hex(byte[] b, int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(String.format("%02X", b[i]));
        }
        return sb.toString();
    }
}
