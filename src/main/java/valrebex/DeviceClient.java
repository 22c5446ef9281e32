/*
 * Connects to a card reader over classic Bluetooth through the shared static classicBtReader and
 * CardSession, then reads card data and reports status as integer or string codes. The constructor
 * sets the field defaults, loads Config2 for the given address and replaces the static instance
 * and connection, so the most recently built client owns them. connectTo opens the Bluetooth link
 * and runs connectWithRetry, which passes the settings to connection.connect. A -2 result leads to
 * a license install and check and then a second retry round. The read methods need a card to be
 * present and return "-4" when it is not, or "-6" when the read throws.
 */
package valrebex;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class DeviceClient {

    public BluetoothAdapter adapter;
    public boolean connected;
    /**
     * Overwritten by every constructor call.
     */
    public static DeviceClient instance;
    public Context context;
    public final String address;
    /**
     * Holds the current try number inside connectWithRetry and is reset to 0 on an early stop;
     * after two -2 results it is left at 3.
     */
    public int attempts;
    public Activity activity;
    public Config2 settings;
    public String modelName;
    public String vendorName;
    public String productName;
    public final String firmwareVersion;
    /**
     * Updated only by a successful readRecord or getVersion.
     */
    public String lastResponse;
    public boolean enabled;
    public CardReader.DeviceType deviceType;
    public String deviceInfo;
    public static CardSession connection;
    public ArrayList<BluetoothDevice> devices;
    public static LicenseUpdater statusChecker;
    public static final UsbReader usbReader = new UsbReader();
    public static final ClassicBtReader classicBtReader = new ClassicBtReader();
    public static final BleReader bleReader = new BleReader();

    public DeviceClient(Activity activity, String data) {
        this.connected = false;
        this.adapter = null;
        this.attempts = 0;
        this.modelName = "SATAN";
        this.vendorName = "XAMBRA";
        this.productName = "EXAMPLE";
        this.firmwareVersion = "unknown########## ########## ##########";
        this.lastResponse = "unknown########## ########## ##########";
        this.enabled = true;
        this.deviceType = CardReader.DeviceType.UNKOWN_DEVICE;
        this.deviceInfo = "unknown";
        this.devices = new ArrayList<BluetoothDevice>();
        this.context = activity.getApplicationContext();
        this.activity = activity;
        instance = this;
        // Settings must exist before the CardSession below is built, since the session is given
        // them.
        this.settings = Config2.getInstance(data);
        this.address = data;
        connection = new CardSession(data, this.settings);
    }

    // Tries the connection up to two times; only a -2 result is retried.
    public int connectWithRetry(final ReaderDevice device) {
        // The loop runs at least once, so this initial -2 is always replaced by a real connect
        // result.
        int result = -2;
        for (this.attempts = 1; this.attempts <= 2; ++this.attempts) {
            result = DeviceClient.connection.connect(this.context, DeviceClient.classicBtReader, device, this.settings.isChecked(), this.settings.getDlsPath(), this.settings.getMsSuffix());
            // Example: -2 on the first try and 0 on the second sets connected to true and returns
            // 0; any code other than 0 or -2 stops at once and is returned.
            if (result == 0) {
                this.attempts = 0;
                this.connected = true;
                break;
            }
            if (result != -2) {
                this.attempts = 0;
                break;
            }
        }
        return result;
    }

    public String readRecord(int deviceVersion) {
        if (DeviceClient.connection.isCardPresent()) {
            try {
                String response = DeviceClient.connection.readSections(deviceVersion);
                // Error codes start with "-" and are returned without updating lastResponse.
                if (response.startsWith("-")) {
                    return response;
                }
                this.lastResponse = response;
                return response;
            } catch (Exception ex) {
                return "-6";
            }
        }
        return "-4";
    }

    public void disconnect() {
        // Closes the classic reader first and then its streams.
        DeviceClient.classicBtReader.close();
        DeviceClient.classicBtReader.closeStreams();
    }

    public int closeConnection() {
        // Returns 0 on success and -5 if disconnect throws.
        int result = 0;
        try {
            DeviceClient.connection.disconnect();
        } catch (Exception ex) {
            result = -5;
        }
        return result;
    }

    public int connectTo(final ReaderDevice device) {
        if (device == null) {
            return -3;
        }
        final BluetoothDevice tmp = DeviceClient.classicBtReader.getDevice();
        if (tmp != null) {
            // Same address: only the streams are closed, and the reader is reconnected below with
            // no check of whether it is still linked.
            if (tmp.getAddress().contentEquals(device.getBluetoothDevice().getAddress())) {
                DeviceClient.classicBtReader.closeStreams();
            } else {
                // Different device: the session's connect is called with a null reader and a null
                // device, and then the classic reader is closed.
                DeviceClient.connection.connect(this.context, null, null, this.settings.isChecked(), this.settings.getDlsPath(), this.settings.getMsSuffix());
                DeviceClient.classicBtReader.close();
            }
        }
        // Returned unchanged when the Bluetooth connect gives false.
        int result = -3;
        // No try surrounds this call, so an exception from connect reaches the caller.
        final boolean connected = DeviceClient.classicBtReader.connect(device.getBluetoothDevice());
        if (connected) {
            result = this.connectWithRetry(device);
            // On -2, install and check the license, then retry once more
            if (result == -2) {
                DeviceClient.statusChecker = new LicenseUpdater(this.activity);
                DeviceClient.statusChecker.installLicense();
                final String check = DeviceClient.statusChecker.checkLicense();
                // Only these eight license responses lead to the second retry round; otherwise -2
                // is returned.
                if (check.compareTo("0") == 0 || check.compareTo("1") == 0 || check.compareTo("2") == 0 || check.compareTo("3") == 0 || check.compareTo("100") == 0 || check.compareTo("101") == 0 || check.compareTo("102") == 0 || check.compareTo("103") == 0) {
                    result = this.connectWithRetry(device);
                }
            }
        }
        return result;
    }

    public int getCardStatus() {
        // Passes the selectApplet result straight back.
        return DeviceClient.connection.selectApplet();
    }

    public String getCardInfo(final ReaderDevice device) {
        return DeviceClient.classicBtReader.getDeviceAddress(device);
    }

    public int getCardPresence() {
        boolean presence = DeviceClient.connection.isCardPresent();
        // The close result is ignored, and the reader status is read after the disconnect.
        closeConnection();
        int status = DeviceClient.connection.getReaderStatus();
        if (presence) {
            // Runs selectApplet when a card was present, discarding its result.
            getCardStatus();
        }
        // 65281 is reported as -3; every other status is returned as is.
        if (status == 65281) {
            status = -3;
        }
        return status;
    }

    public String queryDevice(final ReaderDevice device) {
        return DeviceClient.connection.readSerial(device);
    }

    public String getVersion() {
        if (DeviceClient.connection.isCardPresent()) {
            try {
                final String versionString = DeviceClient.connection.readCardId();
                this.lastResponse = versionString;
                return versionString;
            } catch (Exception ex) {
                return "-6";
            }
        }
        return "-4";
    }

    public byte[] readBytes() {
        if (DeviceClient.connection.isCardPresent()) {
            // Declared outside the try so that the finally block can close it.
            InputStream input = null;
            try {
                // A null stream skips the read loop and reaches the {69, -5} result.
                input = DeviceClient.connection.openStream();
                if (input != null) {
                    final ByteArrayOutputStream os = new ByteArrayOutputStream();
                    final byte[] buffer = new byte[16384];
                    while (true) {
                        final int len = input.read(buffer, 0, buffer.length);
                        if (len == -1) {
                            break;
                        }
                        os.write(buffer, 0, len);
                    }
                    os.flush();
                    return os.toByteArray();
                }
            } catch (IOException ex) {
                // The exception is printed and the method returns the {69, -5} error result.
                ex.printStackTrace();
            } finally {
                // A failure while closing is printed and does not replace the value being
                // returned.
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
            return new byte[]{69, -5};
        }
        // Result when no card is present: 69 followed by -4.
        return new byte[]{69, -4};
    }
}
