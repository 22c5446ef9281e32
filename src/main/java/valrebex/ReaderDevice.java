/*
 * Describes one card reader reached over USB, Bluetooth or a smart card terminal, and derives
 * names for it. Each constructor stores the transport object and connection type first, then calls
 * readDeviceName, which depends on both. resolveModel and resolveDetailedModel map the name, the
 * USB vendor and product ids, a raw descriptor byte and the subtype to model strings, caching them
 * in modelName and resolvedModel. The subtype, assigned through setSubtype, decides getFamilyCode
 * together with country. CardSession.connect uses that family code to skip license checks for "VL"
 * readers.
 */
package valrebex;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Build;

import java.text.DecimalFormat;

import javax.smartcardio.CardTerminal;

public class ReaderDevice {

    /**
     * Holds one of the CONNECTION_ constants. USB-only methods such as getVendorId and
     * getProductId need a USB-backed instance, because usbDevice stays null otherwise unless
     * setUsbDevice is called.
     */
    public final int connectionType;
    public final String deviceName;
    public final static int CONNECTION_USB = 1;
    public final static int CONNECTION_BLIT = 2;
    public final static int CONNECTION_BT = 3;
    public final static int CONNECTION_SMART = 4;
    public final static int CONNECTION_BLE = 5;
    public UsbDevice usbDevice = null;
    public BluetoothDevice bluetoothDevice = null;
    public CardTerminal cardTerminal = null;
    public Context context = null;
    public UsbManager usbManager = null;

    /**
     * Comes from the USB constructor argument, not from usbDevice. getModelName appends this
     * field, while getProductId reads the device.
     */
    public int productId;
    /**
     * resolveModel fills this cache for the USB, smart card and BLE types. While it is empty,
     * getModelName resolves again on every call.
     */
    public String modelName = "";
    public String resolvedModel = "";
    /**
     * Stays empty until setSubtype is called. An empty subtype makes getFamilyCode return "FL".
     */
    public String subtype = "";

    public String country;

    /**
     * Needs a non-null context, because the USB manager is looked up immediately. usbDevice and
     * connectionType are set before readDeviceName runs.
     */
    public ReaderDevice(UsbDevice device, int type, int prodId, Context appContext, String loc) {
        this.usbDevice = device;
        this.usbManager = (UsbManager) appContext.getSystemService(Context.USB_SERVICE);
        this.connectionType = type;
        this.productId = prodId;
        this.deviceName = readDeviceName();
        this.context = appContext;
        this.country = loc;
    }

    /**
     * Leaves context and usbManager null, so getUsbVersion and the USB branch of
     * resolveDetailedModel cannot work with this instance. Any type other than USB or SMART makes
     * readDeviceName use the Bluetooth name.
     */
    public ReaderDevice(BluetoothDevice device, int type, String loc) {
        this.bluetoothDevice = device;
        this.connectionType = type;
        this.deviceName = readDeviceName();

        this.country = loc;
    }

    /**
     * Always uses CONNECTION_SMART, so the terminal name becomes deviceName.
     */
    public ReaderDevice(CardTerminal device, String loc) {
        this.cardTerminal = device;
        this.connectionType = CONNECTION_SMART;
        this.deviceName = readDeviceName();
        this.country = loc;
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    public void setUsbDevice(UsbDevice d) {
        this.usbDevice = d;
    }

    /**
     * An exact, case-sensitive comparison. For USB readers, name must include the "_" and product
     * id suffix that getModelName adds.
     */
    public boolean matchesName(String name) {
        if (name.compareTo(getModelName()) == 0)
            return true;
        else
            return false;
    }


    /**
     * Reads bytes 12 and 13 of the raw descriptors, which in the standard USB device descriptor
     * are the low and high bytes of the device release number. The high byte is printed as two
     * decimal digits and the low byte as two hex digits, so 0x01 and 0x10 give "01.10". Without
     * USB permission the result is empty.
     */
    public String getUsbVersion() {
        String result = "";
        if(this.usbManager.hasPermission(this.usbDevice)) {
            UsbDeviceConnection connection = this.usbManager.openDevice(this.usbDevice);
            byte[] desc = connection.getRawDescriptors();
            connection.close();
            DecimalFormat df = new DecimalFormat("00");
            String lo = Integer.toHexString((int) desc[12]);
            if (lo.length() == 1) {
                lo = "0" + lo;
            }
            result = df.format(desc[13]) + "." + lo;
        }
        return result;
    }

    public void setSubtype(String subt) {
        this.subtype = subt;
    }

    /**
     * Any exception, including a missing transport object, yields an empty name. Before Lollipop
     * the USB product name is unavailable, so the device path name is used instead. getProductName
     * may return null, and getConnectionLabel and resolveModel then take their null branches.
     */
    public String readDeviceName() {
        String name = "";
        try {
            if(this.connectionType == ReaderDevice.CONNECTION_USB) {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    name = this.usbDevice.getProductName();
                else
                    name = this.usbDevice.getDeviceName();
            }
            else if (this.connectionType == ReaderDevice.CONNECTION_SMART)
                name = this.cardTerminal.getName();
            else
                name = this.bluetoothDevice.getName();

        }catch (Exception e){
            name = "";
        }
        return name;
    }

    /**
     * Returns an empty label when deviceName is null or the type matches none of the constants.
     */
    public String getConnectionLabel() {
        String label = "";
        if(this.deviceName == null)
            return label;
        if(this.connectionType == ReaderDevice.CONNECTION_BLIT)
            return "BLT";
        else if(this.connectionType == ReaderDevice.CONNECTION_BT)
            return "BLE";
        else if(this.connectionType == ReaderDevice.CONNECTION_USB)
            return "USB";
        else if (this.connectionType == ReaderDevice.CONNECTION_SMART)
            return "BLE";
        else if (this.connectionType == ReaderDevice.CONNECTION_BLE)
            return "BLT";

        return label;
    }

    /**
     * For "CA", only subtype "R-021R" counts as "VL"; elsewhere, eight listed subtypes do.
     * Everything else, including the initial empty subtype, is "FL".
     */
    public String getFamilyCode() {
        String flinxType = "";
        if(this.country.compareTo("CA") == 0) {
            if (this.subtype.equals("R-021R"))
                flinxType = "VL";
            else
                flinxType = "FL";
        }
        else {
            if (this.subtype.equals("R-021R") || this.subtype.equals("FI01") || this.subtype.equals("FA01") ||
                this.subtype.equals("FI02") || this.subtype.equals("FA02") || this.subtype.equals("HA01") ||
                this.subtype.equals("XA01") || this.subtype.equals("XA02"))
                flinxType = "VL";
            else
                flinxType = "FL";
        }
        return flinxType;
    }

    /**
     * Uses the cached modelName when set and otherwise resolves it. USB names get "_" and
     * productId appended, so modelName "X" with productId 5 gives "X_5".
     */
    public String getModelName() {

            if(this.modelName.compareTo("") == 0) {
                return this.connectionType == CONNECTION_USB? this.resolveModel() + "_" + productId : this.resolveModel();
            }
            else {
                return this.connectionType == CONNECTION_USB? this.modelName + "_" + productId : this.modelName;
            }


    }

    public String getResolvedName() {
        return this.resolveDetailedModel();
    }

    public int getProductId() {
        return this.usbDevice.getProductId();
    }

    public CardTerminal getCardTerminal() {
        return this.cardTerminal;
    }

    public int getConnectionType() {
        return this.connectionType;
    }

    public UsbDevice getUsbDevice() {
        return this.usbDevice;
    }

    public int getVendorId() {
        return this.usbDevice.getVendorId();
    }

    /**
     * Returns deviceName unchanged unless a branch below matches. Bluetooth types prefix names
     * that contain "FT". USB looks up its vendor and product ids and keeps deviceName when no pair
     * matches. The USB, smart card and BLE branches also store the result in modelName.
     */
    public String resolveModel() {
        String model = deviceName;
        if (model == null)
            return "";
        if (this.connectionType == ReaderDevice.CONNECTION_BLIT || this.connectionType == ReaderDevice.CONNECTION_BT) {
            if(model.contains("FT")) {
                if(this.connectionType == ReaderDevice.CONNECTION_BLIT) {
                    model = "TDAi301BT_" + model;
                }
                if(this.connectionType == ReaderDevice.CONNECTION_BT) {
                    model = "TDAx301BLx_" + model;
                }
            }
        }
        else if (this.connectionType == ReaderDevice.CONNECTION_USB) {
            // The pairs are tested in order and the first match wins. Two of the models are
            // reached from two product ids each.
            int pid = this.usbDevice.getProductId();
            int vid = this.usbDevice.getVendorId();
            if(vid == 1254 && pid == 20758) {
                model = "TDA3310x2";
            }
            else if(vid == 1254 && pid == 22545) {
                model = "TDA2900R";
            }
            else if (vid == 1254 && pid == 22546) {
                model = "TDA2910R";
            }
            else if (vid == 1254 && pid == 22548) {
                model = "TDA2900R";
            }
            else if (vid == 1254 && pid == 22549) {
                model = "TDA2910R";
            }
            else if (vid == 1254 && pid == 22557) {
                model = "TDA3500C";
            }
            else if (vid == 1839 && pid == 45312) {
                model = "TDA39Vx";
            }
            else if (vid == 1839 && pid == 45056) {
                model = "TDA3901BE_USB";
            }
            else if (vid == 2414 && pid == 1283) {
                model = "TDA301xx";
            }
            else if (vid == 2414 && pid == 1562) {
                model = "TDAi301BT_USB";
            }
            else if (vid == 2414 && pid == 1564) {
                model = "TDAi301UxVx";
            }
            else if (vid == 2414 && pid == 1572) {
                model = "TDAx301BLx_USB";
            }
            modelName = model;
        }
        else if (this.connectionType == ReaderDevice.CONNECTION_SMART) {
            // Takes the last six characters of the terminal name. A name shorter than six
            // characters makes substring throw.
            model = "TDA3901BE_" + this.deviceName.substring(this.deviceName.length() - 6);
            modelName = model;
        }
        else if (this.connectionType == ReaderDevice.CONNECTION_BLE) {
            // The Bluetooth address loses its colons after the prefix, so "00:11:22:33:44:55"
            // becomes "001122334455".
            model = "TDA01BT_" + this.bluetoothDevice.getAddress().replaceAll(":", "");
            modelName = model;
        }
        
        return model;
    }
    
    /**
     * Works like resolveModel but refines the result by subtype and, for USB, by descriptor byte
     * 13. It stores its result in resolvedModel rather than modelName.
     */
    public String resolveDetailedModel() {
        String model = deviceName;
        if (model == null)
            return "";
        if (this.connectionType == ReaderDevice.CONNECTION_BLIT || this.connectionType == ReaderDevice.CONNECTION_BT) {
            if(model.contains("FT")) {
                if(this.connectionType == ReaderDevice.CONNECTION_BLIT)
                    model = "TDAi301BT";
                if(this.connectionType == ReaderDevice.CONNECTION_BT) {
                    // Unknown subtypes, including the empty one, fall back to the same name as
                    // "FI01".
                    if(this.subtype.compareTo("FI01") == 0)
                        model = "TDAi301BL";
                    else if(this.subtype.compareTo("FA01") == 0)
                        model = "TDA301BL";
                    else if(this.subtype.compareTo("FI02") == 0)
                        model = "TDAi301BLM";
                    else if(this.subtype.compareTo("FA02") == 0)
                        model = "TDA301BLM";
                    else
                        model = "TDAi301BL";
                }
            }
        }
        else if (this.connectionType == ReaderDevice.CONNECTION_USB) {
            int pid = this.usbDevice.getProductId();
            int vid = this.usbDevice.getVendorId();
            // Without USB permission the descriptors cannot be read. The plain resolveModel result
            // is returned instead, which also updates modelName.
            if(this.usbManager.hasPermission(this.usbDevice)) {
                UsbDeviceConnection connection = this.usbManager.openDevice(this.usbDevice);
                byte[] desc = connection.getRawDescriptors();
                connection.close();
                if (vid == 1254 && pid == 20758) {
                    model = "TDA3310x2";
                } else if (vid == 1254 && pid == 22546) {
                    model = "TDA2910R";
                } else if (vid == 1254 && pid == 22549) {
                    model = "TDA2910R";
                } else if (vid == 1254 && pid == 22545) {
                    model = "TDA2900R";
                } else if (vid == 1254 && pid == 22548) {
                    model = "TDA2900R";
                } else if (vid == 1254 && pid == 22557) {
                    model = "TDA3500C";
                } else if (vid == 1839 && pid == 45312) {
                    // With any other subtype, this pair keeps deviceName.
                    if (this.subtype.compareTo("R-021R") == 0)
                        model = "TDA39Vx";
                } else if (vid == 1839 && pid == 45056) {
                    model = "TDA3901BE_USB";
                } else if (vid == 2414 && pid == 1283) {
                    // The subtype refines the model here; any other subtype keeps the generic
                    // name.
                    if (this.subtype.compareTo("FA01") == 0)
                        model = "TDA301VC";
                    else if (this.subtype.compareTo("FA02") == 0)
                        model = "TDA301VM";
                    else
                        model = "TDA301xx";
                } else if (vid == 2414 && pid == 1562) {
                    if (this.subtype.compareTo("FA01") == 0)
                        model = "TDA301BT_USB";
                    else
                        model = "TDAi301BT_USB";
                } else if (vid == 2414 && pid == 1564) {
                    if (this.subtype.compareTo("FI01") == 0) {
                        // Byte 13 is the high byte of the device release number. Values 5 and 8
                        // pick one model, 0 to 4, 6 and 7 another, and any other value, including
                        // negative bytes, the third.
                        if (desc[13] == 0x05 || desc[13] == 0x08)
                            model = "TDAi301VC";
                        else if (desc[13] == 0x00 || desc[13] == 0x01 || desc[13] == 0x02 || desc[13] == 0x03 || desc[13] == 0x04 || desc[13] == 0x06 || desc[13] == 0x07)
                            model = "TDAi301U8A";
                        else
                            model = "TDAi301UxVx";
                    } else {
                        if (desc[13] == 0x05 || desc[13] == 0x08)
                            model = "TDAi301VC";
                        else if (desc[13] == 0x00 || desc[13] == 0x01 || desc[13] == 0x02 || desc[13] == 0x03 || desc[13] == 0x04 || desc[13] == 0x06 || desc[13] == 0x07)
                            model = "TDAi301U8A";
                        else
                            model = "TDAi301UxVx";
                    }
                } else if (vid == 2414 && pid == 1572) {
                    if (this.subtype.compareTo("FI01") == 0)
                        model = "TDAi301BL_USB";
                    else if (this.subtype.compareTo("FA01") == 0)
                        model = "TDA301BL_USB";
                    else if (this.subtype.compareTo("FI02") == 0)
                        model = "TDAi301BLM_USB";
                    else if (this.subtype.compareTo("FA02") == 0)
                        model = "TDA301BLM_USB";
                    else
                        model = "TDAi301BL_USB";
                }
                resolvedModel = model;
            }
            else
                return this.resolveModel();

        }
        else if (this.connectionType == ReaderDevice.CONNECTION_SMART) {
            // Smart card and BLE readers get a fixed name, without the suffixes resolveModel adds.
            model = "TDA3901BE";
            resolvedModel = model;
        }
        else if (this.connectionType == ReaderDevice.CONNECTION_BLE) {
            model = "TDA01BT";
            resolvedModel = model;
        }
        return model;
    }



}
