package valrebex;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.zenlevex.readerScheme.FTException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Bluetooth LE transport of BleReader: the BtConnection messages carried over the reader's serial
 * GATT service, the first non-standard service with a notify and a write characteristic. The
 * constructor connects and enables notifications, and throws when that fails. A failed power on
 * is reported as "... [err : <code> err : <PC/SC code>]", which BleReader decodes.
 */
public class BleConnection extends BtConnection {
    public static final long TIMEOUT_MS = 5000L;
    public static final int SCARD_E_NO_SMARTCARD = 0x8010000C;
    public static final int SCARD_F_COMM_ERROR = 0x80100013;

    public final BluetoothDevice device;
    public final GattLink link;

    public BleConnection(BluetoothDevice device, Context context) throws IOException {
        this(device, new GattLink(device, context));
    }

    private BleConnection(BluetoothDevice device, GattLink link) {
        super(link.input, link.output);
        this.device = device;
        this.link = link;
    }

    public String getAddress() {
        return device.getAddress();
    }

    /** Four hex digits, major then minor, e.g. "0103"; "0000" when the reader gives none. */
    public String getReaderVersion() {
        byte[] buf = new byte[2];
        return readAddress(buf, new int[1]) == 0 ? String.format("%02X%02X", buf[0], buf[1]) : "0000";
    }

    public String getSerialNumber() throws FTException {
        byte[] buf = new byte[128];
        int[] len = new int[1];
        if (readVersion(buf, len) != 0 || len[0] == 0) {
            throw new FTException("Serial number not available");
        }
        return new String(buf, 0, len[0], StandardCharsets.US_ASCII).trim();
    }

    @Override
    public int reconnect() throws ReaderTransportException {
        int result;
        try {
            result = super.reconnect();
        } catch (ReaderTransportException e) {
            result = -1;
        }
        if (result == 0) {
            return 0;
        }
        int code = SCARD_F_COMM_ERROR;
        try {
            if (getStatus() == 3) {
                code = SCARD_E_NO_SMARTCARD;
            }
        } catch (ReaderTransportException ignored) {
        }
        throw new ReaderTransportException("Power on failed [err : " + result + " err : " + code + "]");
    }

    @Override
    public void close() {
        super.close();
        link.gatt.close();
    }

    /** The GATT connection: notifications feed input, output writes 20-byte chunks. */
    public static final class GattLink extends BluetoothGattCallback {
        public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
        public final Semaphore event = new Semaphore(0);
        public volatile int status;
        public final BluetoothGatt gatt;
        public BluetoothGattCharacteristic writer;
        public BluetoothGattCharacteristic notifier;
        public final byte[][] pending = {new byte[0]};
        public volatile boolean closed = false;

        public final InputStream input = new InputStream() {
            @Override
            public int read() throws IOException {
                byte[] one = new byte[1];
                return read(one, 0, 1) < 0 ? -1 : one[0] & 0xFF;
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                synchronized (pending) {
                    long end = System.currentTimeMillis() + TIMEOUT_MS;
                    while (pending[0].length == 0) {
                        long left = end - System.currentTimeMillis();
                        if (closed || left <= 0) {
                            throw new IOException(closed ? "Connection closed" : "Read timed out");
                        }
                        try {
                            pending.wait(left);
                        } catch (InterruptedException e) {
                            throw new IOException("Read interrupted");
                        }
                    }
                    int count = Math.min(len, pending[0].length);
                    System.arraycopy(pending[0], 0, b, off, count);
                    pending[0] = Arrays.copyOfRange(pending[0], count, pending[0].length);
                    return count;
                }
            }
        };

        public final OutputStream output = new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                write(new byte[] {(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                for (int pos = off; pos < off + len; pos += 20) {
                    writer.setValue(Arrays.copyOfRange(b, pos, Math.min(pos + 20, off + len)));
                    if (!gatt.writeCharacteristic(writer)) {
                        throw new IOException("Write not started");
                    }
                    await("Write");
                }
            }
        };

        public GattLink(BluetoothDevice device, Context context) throws IOException {
            gatt = device.connectGatt(context, false, this);
            if (gatt == null) {
                throw new IOException("Bluetooth LE not available");
            }
            try {
                open();
            } catch (IOException e) {
                gatt.close();
                throw e;
            }
        }

        /** Connects, finds the serial characteristics and enables their notifications. */
        public void open() throws IOException {
            await("Connect");
            if (!gatt.discoverServices()) {
                throw new IOException("Service discovery not started");
            }
            await("Service discovery");
            for (BluetoothGattService service : gatt.getServices()) {
                if (service.getUuid().toString().endsWith("-0000-1000-8000-00805f9b34fb")) {
                    continue; // standard services (GAP, device information, battery...)
                }
                BluetoothGattCharacteristic w = null;
                BluetoothGattCharacteristic n = null;
                for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                    int p = c.getProperties();
                    if (n == null && (p & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                        n = c;
                    } else if (w == null && (p & (BluetoothGattCharacteristic.PROPERTY_WRITE
                            | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0) {
                        w = c;
                    }
                }
                if (w != null && n != null) {
                    writer = w;
                    notifier = n;
                    break;
                }
            }
            if (writer == null || !gatt.setCharacteristicNotification(notifier, true)) {
                throw new IOException("Reader service not found");
            }
            BluetoothGattDescriptor descriptor = notifier.getDescriptor(CCCD);
            if (descriptor != null) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                if (!gatt.writeDescriptor(descriptor)) {
                    throw new IOException("Notification not enabled");
                }
                await("Notification");
            }
        }


        /** Waits for the callback of the GATT operation started last. */
        public void await(String what) throws IOException {
            boolean done;
            try {
                done = event.tryAcquire(TIMEOUT_MS, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                done = false;
            }
            if (!done || status != BluetoothGatt.GATT_SUCCESS) {
                throw new IOException(what + " failed");
            }
        }

        public void signal(int gattStatus) {
            status = gattStatus;
            event.release();
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int gattStatus, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                signal(gattStatus);
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                synchronized (pending) {
                    closed = true;
                    pending.notifyAll();
                }
                signal(-1);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int gattStatus) {
            signal(gattStatus);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int gattStatus) {
            signal(gattStatus);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int gattStatus) {
            signal(gattStatus);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            byte[] value = c.getValue();
            if (c == notifier && value != null) {
                synchronized (pending) {
                    byte[] joined = Arrays.copyOf(pending[0], pending[0].length + value.length);
                    System.arraycopy(value, 0, joined, pending[0].length, value.length);
                    pending[0] = joined;
                    pending.notifyAll();
                }
            }
        }
    }
}
