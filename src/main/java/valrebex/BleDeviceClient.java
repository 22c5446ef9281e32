/*
 * Connects to a card reader over Bluetooth Low Energy through the shared static bleReader and
 * CardSession, then reads card data and reports status as integer or string codes. The constructor
 * replaces the static instance and connection, so the most recently built client owns them.
 * connectTo opens the BLE link and then runs connectWithRetry, which passes the Config2 settings
 * to connection.connect. A -2 result leads to a license install, a license check and a second
 * round of retries. The read methods first ask the session whether a card is present, returning
 * "-4" if not and "-6" when the read throws.
 */
package valrebex;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;

/**
 * Same flow as DeviceClient but over its BleReader, bleReader, with extra early returns in
 * connectTo and getCardPresence.
 */
public class BleDeviceClient
{
  public Context context;
  /**
   * Overwritten by every constructor call, as is connection below.
   */
  public static BleDeviceClient instance;
  public static CardSession connection;
  public static final ClassicBtReader classicBtReader = new ClassicBtReader();
  public static final BleReader bleReader = new BleReader();
  public static final UsbReader usbReader = new UsbReader();
  public final String address;
  public Config2 settings;
  public boolean connected = false;
  /**
   * Holds the current try number during connectWithRetry and is reset to 0 when the loop stops
   * early; after two -2 results it is left at 3.
   */
  public int attempts = 0;
  public static LicenseUpdater statusChecker;
  public Activity activity;
  public String modelName = "SATAN";
  public String vendorName = "XAMBRA";
  public String productName = "EXAMPLE";
  public final String firmwareVersion = "unknown########## ########## ##########";
  /**
   * Updated only by successful readRecord and getVersion calls.
   */
  public String lastResponse = "unknown########## ########## ##########";
  
  // Calls the hidden BluetoothDevice.isConnected() via reflection
  public static boolean isDeviceConnected(BluetoothDevice device)
  {
    try
    {
      // A null device or any reflection failure is caught below and rethrown as
      // IllegalStateException.
      Method localMethod = device.getClass().getMethod("isConnected", new Class[0]);
      boolean connected = ((Boolean)localMethod.invoke(device, new Object[0])).booleanValue();
      return connected;
    }
    catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }
  
  public BleDeviceClient(Activity activity, String address)
  {
    this.context = activity.getApplicationContext();
    this.activity = activity;
    instance = this;
    // Settings must be loaded before the CardSession is built, because the session is given them.
    this.settings = Config2.getInstance(address);
    this.address = address;
    connection = new CardSession(address, this.settings);
  }
  
  // Tries the connection up to two times; only a -2 result is retried.
  public int connectWithRetry(final ReaderDevice device)
  {
    // Keeps the last connect result, so the caller sees the final attempt's code.
    int i =0;
    for (attempts = 1; attempts <= 2; attempts += 1)
    {
      // Example: a first result of -2 and a second of 0 set connected to true, reset attempts to 0
      // and return 0; two -2 results return -2 without changing connected.
      i = connection.connect(context, bleReader, device, settings.isChecked(), settings.getDlsPath(), settings.getMsSuffix());
      if (i == 0)
      {
        this.attempts = 0;
        this.connected = true;
        break;
      }
      if (i != -2)
      {
        this.attempts = 0;
        break;
      }
    }
    return i;
  }
  
  public String readRecord(int record)
  {
    if (connection.isCardPresent())
    {
      try
      {
        String res = connection.readSections(record);
        // Results beginning with "-" are error codes; they are returned without replacing
        // lastResponse.
        if (res.startsWith("-")) {
          return res;
        }
        lastResponse = res;
        return res;
      }
      catch (Exception localException)
      {
        return "-6";
      }
    }
    return "-4";
  }
  
  public void disconnect()
  {
    // Closes the reader first and then its streams.
    bleReader.close();
    bleReader.closeStreams();
  }
  
  public int closeConnection()
  {
    // Returns 0 on success and -5 if disconnect throws.
    int value = 0;
    try
    {
      connection.disconnect();
    }
    catch (Exception localException)
    {
      value = -5;
    }
    return value;
  }
  
  public int connectTo(final ReaderDevice device)
  {
    if (device == null) {
      return -3;
    }
    // The device the BLE reader last connected to, or null if there is none.
    BluetoothDevice btDevice = bleReader.getDevice();
    if (btDevice != null)
    {
      if (btDevice.getAddress().contentEquals(device.getBluetoothDevice().getAddress()))
      {
        // Same device and still linked: refresh the raw serial and return 0 without reconnecting,
        // so connected and attempts are left unchanged.
        if (isDeviceConnected(btDevice)) {
          connection.getRawSerial(device);
          return 0;
        }
        // Same address but the link dropped: close the streams and fall through to a full
        // reconnect.
        bleReader.closeStreams();
      }
      else
      {
        // Different device: the session's connect is called with a null reader and a null device
        // and the current settings before the BLE reader is closed.
        connection.connect(context, null, null, settings.isChecked(), settings.getDlsPath(), settings.getMsSuffix());
      }
      bleReader.close();
    }
    boolean connected = false;
    try
    {
      connected = bleReader.connect(device.getBluetoothDevice(), activity);
    } catch (Exception localException) {
      // A BLE connect that throws gives -11, while a false result reaches the -3 at the end.
      return -11;
    }
    if (connected)
    {
      int deviceSerial = connectWithRetry(device);
      
      // On -2, install and check the license, then retry once more
      if (deviceSerial == -2)
      {
        statusChecker = new LicenseUpdater(activity);
        statusChecker.installLicense();
        String response = statusChecker.checkLicense();
        // Only these eight responses trigger the second retry round; any other response returns
        // the -2.
        if ((response.compareTo("0") == 0) || (response.compareTo("1") == 0) || (response.compareTo("2") == 0) || (response.compareTo("3") == 0) || (response.compareTo("100") == 0) || (response.compareTo("101") == 0) || (response.compareTo("102") == 0) || (response.compareTo("103") == 0))
        {
          deviceSerial = connectWithRetry(device);
        }
      }
      return deviceSerial;
    }
    return -3;
  }
  
  public int getCardStatus()
  {
    return connection.selectApplet();
  }
  
  public String getCardInfo(ReaderDevice device)
  {
    return bleReader.getDeviceAddress(device);
  }
  
  public int getCardPresence()
  {
    // Empty reader info returns -1 before card presence is checked.
    String connectionInfo = connection.getReaderInfo();
    if (connectionInfo.compareTo("") == 0) {
      return -1;
    }
    boolean isCardPresent = connection.isCardPresent();
    // The close result is ignored, and the reader status is read after the disconnect.
    closeConnection();
    int cardPresence = connection.getReaderStatus();
    // Statuses 2 and -1 are both reported as 3.
    if ((cardPresence == 2) || (cardPresence == -1)) {
      cardPresence = 3;
    }
    if (isCardPresent) {
      // The selectApplet result is discarded.
      getCardStatus();
    }
    // 65281 is reported as -3.
    if (cardPresence == 65281) {
      cardPresence = -3;
    }
    return cardPresence;
  }
  
  public String queryDevice(ReaderDevice device)
  {
    return connection.readSerial(device);
  }
  
  public String getVersion()
  {
    if (connection.isCardPresent())
    {
      try
      {
        String version = connection.readCardId();
        lastResponse = version;
        return version;
      }
      catch (Exception localException)
      {
        return "-6";
      }
    }
    return "-4";
  }
  
  public byte[] readBytes()
  {
    if (connection.isCardPresent())
    {
      try
      {
        // A null stream skips the read and falls through to the {69, -5} result.
        InputStream source = connection.openStream();
        if (source != null)
        {
          try
          {
          ByteArrayOutputStream destinationStream = new ByteArrayOutputStream();
          
          // 16384, the same buffer size DeviceClient uses.
          byte[] buffer = new byte[16384];
          while (true)
          {
            int bytesCount = source.read(buffer, 0, buffer.length);
            if (bytesCount == -1) {
              break;
            }
            destinationStream.write(buffer, 0, bytesCount);
          }
          destinationStream.flush();
          
          return destinationStream.toByteArray();
          }
          finally
          {
            // Closes the stream even when a read throws; an IOException from read or close is
            // caught below.
            source.close();
          }
        }
      }
      catch (IOException localIOException)
      {
        localIOException.printStackTrace();
      }
      // Two-byte error result with 69 first and then -5 for a stream failure; a missing card gives
      // -4 in the second byte instead.
      byte[] errorCode = new byte[2];errorCode[0] = 69;errorCode[1] = -5;
      return errorCode;
    }
    byte[] errorCode = new byte[2];errorCode[0] = 69;errorCode[1] = -4;
    return errorCode;
  }
}
