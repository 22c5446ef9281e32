/*
 * Declares the operations each reader transport implements: connection control, applet selection,
 * binary reads and device queries, plus DeviceType to name the transport kind.
 */
package valrebex;

public interface CardReader {
    int reconnect();

    int resume();

    boolean isConnected();

    String getSerialNumber();

    int selectApplet(String appId);

    void disconnect();

    byte[] getAtr();

    String getDeviceName(ReaderDevice readerDevice);

    String getVersion(ReaderDevice readerDevice);

    byte[] readBinary(int tag, int offset, int length);

    int getStatus();

    void reset();

    enum DeviceType {
        UNKOWN_DEVICE, USB_DEVICE, BT_DEVICE, BTLE_DEVICE, ACS_DEVICE, ZCS_DEVICE
    }

    DeviceType getType();
}
