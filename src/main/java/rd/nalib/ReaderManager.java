/*
 * Finds, connects and reads identity-card readers over USB, classic Bluetooth, Bluetooth LE and a
 * Bluetooth smart-card terminal manager, and reports each result to a BaseResponseListener.
 * setCallback and then openLibrary must come first: openLibrary creates the four static
 * controllers, builds the reader-list adapter and dialog on the UI thread, registers
 * discoveryReceiver and sets opened. startReaderScan reads a bit-flag word and fills the readers
 * and adapterItems lists from USB, bonded devices, discovery broadcasts and terminal-scan
 * callbacks, using Handler-posted tasks to end each phase. notifyReaderList copies those readers
 * into selectedReaders, selectReader connects one of them by name and sets readerType, and every
 * read, status and reset method picks its controller from readerType.
 */
package rd.nalib;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.obvario.smartcardio.BluetoothSmartCard;
import com.obvario.smartcardio.BluetoothTerminalManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.smartcardio.CardTerminal;
import javax.smartcardio.TerminalFactory;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import valrebex.BaseResponseListener;
import valrebex.BluetoothReaderController;
import valrebex.Config2;
import valrebex.DeviceClient;
import valrebex.BleDeviceClient;
import valrebex.LicenseFile;
import valrebex.LicenseUpdater;
import valrebex.ReaderDevice;
import valrebex.ResultInfo;
import valrebex.UsbReaderController;
import valrebex.VersionInfo;

/**
 * Most state lives in public instance fields that the anonymous Runnables, receivers and dialog
 * listeners reach through the static accessors at the end of the class. The four controllers are
 * static, so every instance shares one set.
 */
public class ReaderManager {
    /**
     * Formats the licence expiry date in getLibraryInfo as a four-digit year, a two-digit month
     * and a two-digit day, joined by hyphens.
     */
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Assigned on each openLibrary call, replacing any earlier controller. These are static, so a
     * keep-alive thread reaches them through getBleLib and getSmartLib without holding a
     * ReaderManager reference.
     */
    public static DeviceClient classicLib;
    public static BleDeviceClient bleLib;
    public static BluetoothReaderController smartLib;
    public final Activity activity;
    public final String libraryName;
    public final UsbManager usbManager;

    public final BluetoothTerminalManager bluetoothManager;

    public final TerminalFactory terminalFactory;
    /**
     * Built on the thread that constructs this object and tied to that thread's Looper.
     * startLeScan and the classic discovery branch replace it, and the dialog buttons read the
     * current field when clicked, so they cancel tasks on the latest handler.
     */
    public Handler handler = new Handler();
    public AlertDialog dialog;
    /**
     * Each reader command sets this to true on entry and clears it on its normal exit paths. The
     * keep-alive threads skip their periodic reconnect while it is true.
     */
    public boolean busy = false;
    /**
     * Keeps the keep-alive loops started by selectReader running. resetReader, disconnectReader
     * and closeLibrary clear it, and a loop stops at its next check, after its current sleep.
     */
    public boolean keepAlive = false;
    /**
     * Incremented on each successful BLE or smart-card selection. Each keep-alive thread holds the
     * value it started with and exits when the value changes, so only the newest thread keeps
     * pinging.
     */
    private volatile int keepAliveGeneration = 0;
    public BluetoothAdapter bluetoothAdapter;
    /**
     * adapterItems is the adapter's backing list and is kept parallel to readers: every add to
     * readers is paired with an add at the same position here. The dialog's click index can
     * therefore index readers directly.
     */
    public ArrayAdapter<ResultInfo> adapter;
    public ArrayList<ResultInfo> adapterItems;
    public ProgressBar progressBar;
    public TextView rescanView;
    /**
     * The listener that receives every asynchronous result. It must be set before openLibrary,
     * because openLibrary reports through it, even from its catch block.
     */
    public BaseResponseListener callback;
    public static UsbReaderController usbLib;

    /**
     * Posted 12000 ms after classic discovery starts, so discovery ends on a fixed timer even if
     * no other step cancels it.
     */
    public final Runnable stopDiscoveryTask = new Runnable() {
        @Override
        public void run() {
            getBluetoothAdapter(ReaderManager.this).cancelDiscovery();
        }
    };

    /**
     * Transport switches taken from bits 8, 1, 2 and 4 of the startReaderScan flags. scanBonded
     * comes from bit 0x10. All of them are cleared at the start of each scan.
     */
    public boolean scanSmartCard;
    public boolean scanBonded = false;
    public boolean scanUsb = false;
    public boolean scanClassic = false;
    public boolean scanLe = false;

    /**
     * Only ever set to false in this class. When true, the discovery branches call startDiscovery
     * in a loop of up to 10 tries that stops as soon as idle becomes true.
     */
    public boolean retryDiscovery = false;
    /**
     * Set when a USB pass finds no reader with interface class 11. addUsbReaders checks it later
     * to retry the USB list after the Bluetooth phases.
     */
    public boolean usbEmpty = false;
    /**
     * autoSelect comes from bit 0x40 and showDialog from bit 0x80 of the scan flags. With
     * autoSelect, the first reader found ends the scan.
     */
    public boolean autoSelect = false;
    public boolean showDialog = false;
    /**
     * Accepts only 0 or 1, through setMode, and is passed to the USB controller when a USB reader
     * connects.
     */
    public int mode = 0;
    /**
     * 0 means no reader is connected. Values 1 to 4 follow the connection types handled in
     * selectReader (USB, classic, BLE, smart reader). The read methods also accept 5 and return
     * empty data for it.
     */
    public int readerType = 0;
    /**
     * The last flag word given to listReadersAsync. The dialog's rescan link reuses it.
     */
    public int pendingFlags;
    public Config2 settings;
    /**
     * Model name of the connected reader. ACL_DISCONNECTED broadcasts whose device name matches it
     * reset the reader, and selectReader resets first when a different name is chosen.
     */
    public String lastReaderName = "";
    public boolean opened = false;
    /**
     * Readers found by the current scan, in discovery order. startReaderScan clears it.
     */
    public final ArrayList<ReaderDevice> readers = new ArrayList<>();
    /**
     * The connected reader, or null. A bonded scan re-lists it if it is still reachable, and
     * discovery skips devices with its name.
     */
    public ReaderDevice selectedReader = null;
    /**
     * false while a scan runs. Dialog buttons, item clicks, auto-selection and listReadersAsync
     * set it back to true, which ends the discovery retry loops.
     */
    public boolean idle = true;
    /**
     * Identity lists used to skip duplicate discovery and terminal-scan results. Each scan
     * replaces them with new lists.
     */
    public ArrayList<BluetoothDevice> foundDevices = new ArrayList<>();
    public ArrayList<CardTerminal> foundTerminals = new ArrayList<>();
    /**
     * Set to the model name clicked in the dialog. notifyReaderList places readers matching it
     * first.
     */
    public String filterName = "";
    /**
     * Once true, the rescan link is hidden and no new timeout task is queued when discovery
     * finishes. A found reader under autoSelect sets it, and so does any dialog button or
     * dismissal.
     */
    public boolean autoPick = false;
    /**
     * The list selectReader searches by name. notifyReaderList appends to it, and nothing in this
     * class removes entries.
     */
    public final ArrayList<ReaderDevice> selectedReaders = new ArrayList<>();
    /**
     * The Runnable most recently queued to end the terminal scan (btScanTask or scanTimeoutTask).
     * cancelBtDiscovery reuses it to schedule a 3000 ms terminal scan.
     */
    public Runnable pendingTask = null;

    /**
     * Set by the dialog's Cancel button so that notifyReaderList reports an empty list with count
     * 0. A scan that shows the dialog sets it back to false.
     */
    public boolean skipSort = false;
    public TextView statusText;
    /**
     * true from the moment a discovery broadcast arrives. cancelBtDiscovery acts only while it is
     * true and clears it.
     */
    public boolean discoveryActive = false;

    /**
     * Posted 3000 ms after a terminal scan starts when both Bluetooth discovery (bit 2 or 4) and
     * smart-card scanning (bit 8) were requested. It starts classic discovery with a 12 s stop
     * timer, stops the terminal scan and re-checks USB.
     */
    public final Runnable btScanTask = new Runnable() {
        @Override
        public void run() {
            boolean scheduled = false;
            if (scanClassic || scanLe) {
                // With retryDiscovery, up to 10 attempts run while a scan is active. Each attempt
                // cancels and restarts discovery, and scheduled keeps only the last result.
                if (retryDiscovery) {
                    for (int i = 0; i < 10; i++) {
                        if (!isIdle(ReaderManager.this)) {
                            if (getBluetoothAdapter(ReaderManager.this).isEnabled() && !isAutoPick(ReaderManager.this)) {
                                cancelDiscoveryFor(ReaderManager.this);
                                scheduled = getBluetoothAdapter(ReaderManager.this).startDiscovery();
                                Log.d("ACS", "startDiscoveryBT");

                                // Posted on a fresh Handler, not the handler field, so
                                // removeCallbacksAndMessages on the field does not cancel this
                                // stop timer.
                                new Handler().postDelayed(getStopDiscoveryTask(ReaderManager.this), 12000);
                            }
                        } else break;
                    }
                } else {
                    if (getBluetoothAdapter(ReaderManager.this).isEnabled() && !isAutoPick(ReaderManager.this)) {
                        scheduled = getBluetoothAdapter(ReaderManager.this).startDiscovery();
                        Log.d("ACS", "startDiscoveryBT");

                        new Handler().postDelayed(getStopDiscoveryTask(ReaderManager.this), 12000);
                    }
                }

                // startDiscovery returned false. With the dialog shown, the status line is updated
                // and the spinner hidden; the text colour is red only when no reader is listed and
                // USB was not requested.
                if (!scheduled) {
                    if (isShowDialog(ReaderManager.this)) {
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                            if (getReaders(ReaderManager.this).size() <= 0) {
                                getStatusText(ReaderManager.this).setText("Please turn Location (GPS) on.");
                                if (scanUsb) {
                                    getStatusText(ReaderManager.this).setTextColor(Color.BLACK);
                                } else {
                                    getStatusText(ReaderManager.this).setTextColor(Color.RED);
                                }
                            } else {
                                getStatusText(ReaderManager.this).setText("Please turn Location (GPS) on.");
                                getStatusText(ReaderManager.this).setTextColor(Color.BLACK);
                            }
                        } else {
                            if (getReaders(ReaderManager.this).size() > 0) {
                                getStatusText(ReaderManager.this).setText("Please turn Location (GPS) on.");
                                getStatusText(ReaderManager.this).setTextColor(Color.BLACK);
                            }
                            if (scanSmartCard && getReaders(ReaderManager.this).size() == 0 && !isGpsOn(ReaderManager.this)) {
                                getStatusText(ReaderManager.this).setText("Please turn Location (GPS) on.");
                                getStatusText(ReaderManager.this).setTextColor(Color.BLACK);
                            }
                        }
                        getProgressBar(ReaderManager.this).setVisibility(View.INVISIBLE);
                        // The rescan link stays hidden once a reader was auto-picked or the dialog
                        // was closed, because autoPick is true by then.
                        if (!isAutoPick(ReaderManager.this)) {
                            getRescanView(ReaderManager.this).setVisibility(View.VISIBLE);
                        } else {
                            getRescanView(ReaderManager.this).setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }

            // The terminal scan is stopped on every run, whether or not classic discovery started.
            getBluetoothManager(ReaderManager.this).stopScan();
            Log.d("ACS", "stopScanACS");
            // Retries the USB list, which only has an effect if the first USB pass found nothing.
            refreshUsbList(ReaderManager.this);
        }
    };

    /**
     * Ends a terminal scan. It is posted 12000 ms after a smart-card-only scan, or becomes
     * pendingTask when classic discovery finishes so that cancelBtDiscovery can run it after a
     * 3000 ms terminal scan.
     */
    public final Runnable scanTimeoutTask = new Runnable() {
        @Override
        public void run() {
            getBluetoothManager(ReaderManager.this).stopScan();
            Log.d("ACS", "stopScanACS");
            if (!isShowDialog(ReaderManager.this)) {
                // Without the dialog, the list is reported unless autoSelect already picked a
                // device or terminal, because that path has already called notifyReaders. Example:
                // autoSelect with one terminal found skips this call.
                if ((isAutoSelect(ReaderManager.this) && getFoundDevices(ReaderManager.this).size() == 0 && getFoundTerminals(ReaderManager.this).size() == 0)
                        || !isAutoSelect(ReaderManager.this))
                    notifyReaders(ReaderManager.this);
            }
            if (isShowDialog(ReaderManager.this)) {
                if (getReaders(ReaderManager.this).size() > 0) {
                    getStatusText(ReaderManager.this).setText("Please select a reader.");
                } else {
                    getStatusText(ReaderManager.this).setText("Reader not found.");
                }
                // A smart-card scan with no readers and GPS off replaces the status with the
                // location hint, since the location provider may be why nothing was found.
                if (scanSmartCard && getReaders(ReaderManager.this).size() == 0 && !isGpsOn(ReaderManager.this)) {
                    getStatusText(ReaderManager.this).setText("Please turn Location (GPS) on.");
                    getStatusText(ReaderManager.this).setTextColor(Color.BLACK);
                }
                getProgressBar(ReaderManager.this).setVisibility(View.INVISIBLE);
                if (!isAutoPick(ReaderManager.this)) {
                    getRescanView(ReaderManager.this).setVisibility(View.VISIBLE);
                } else {
                    getRescanView(ReaderManager.this).setVisibility(View.INVISIBLE);
                }
            }
            refreshUsbList(ReaderManager.this);
        }
    };

    /**
     * Handles Bluetooth broadcasts registered in openLibrary: found devices, discovery start and
     * end, and ACL disconnects of the current reader.
     */
    public final BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Intents without an action are ignored before the switch, which would throw on a null
            // string.
            if (action == null) return;
            switch (action) {
                case BluetoothDevice.ACTION_FOUND: {
                    setDiscoveryActive(ReaderManager.this, true);
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    String name = device.getName();
                    if (name == null) name = "UnknownDevice";
                    // A device is skipped if its name equals the selected reader's name, if it was
                    // already found, or if the name contains neither "FT" nor "SZZCS". Nameless
                    // devices become "UnknownDevice" and so fail the name check.
                    if ((selectedReader != null && selectedReader.readDeviceName().compareTo(name) == 0) || getFoundDevices(ReaderManager.this).contains(device) || (!name.contains("FT") && !name.contains("SZZCS")))
                        break;
                    ReaderDevice reader;
                    ResultInfo listItem;
                    if (device.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
                        // A classic device is listed only when classic scanning is on and the
                        // device is either bonded or named in BLEBondList.xml. Names containing
                        // "FT" get connection type 2 and all others type 5.
                        if (scanClassic && (device.getBondState() == BluetoothDevice.BOND_BONDED || isBondedNamed(ReaderManager.this, name))) {
                            reader = null;
                            if (name.contains("FT")) {
                                reader = new ReaderDevice(device, 2, getLibraryName(ReaderManager.this));
                            } else {
                                reader = new ReaderDevice(device, 5, getLibraryName(ReaderManager.this));
                            }
                            getReaders(ReaderManager.this).add(reader);
                            listItem = new ResultInfo(R.mipmap.bt, reader.getModelName());
                            // Notification is switched off around the add so the list change does
                            // not refresh the adapter here. The refresh is posted to the UI thread
                            // instead.
                            getAdapter(ReaderManager.this).setNotifyOnChange(false);
                            getAdapterItems(ReaderManager.this).add(listItem);
                            getAdapter(ReaderManager.this).setNotifyOnChange(true);
                            getActivity(ReaderManager.this).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    getAdapter(ReaderManager.this).notifyDataSetChanged();
                                }
                            });

                        } else break;
                    } else if (device.getType() == BluetoothDevice.DEVICE_TYPE_LE) {
                        // LE devices are listed as connection type 3 with the BLE icon, without
                        // any bond check.
                        if (scanLe) {
                            reader = new ReaderDevice(device, 3, getLibraryName(ReaderManager.this));
                            getReaders(ReaderManager.this).add(reader);
                            listItem = new ResultInfo(R.mipmap.ble, reader.getModelName());
                            getAdapter(ReaderManager.this).setNotifyOnChange(false);
                            getAdapterItems(ReaderManager.this).add(listItem);
                            getAdapter(ReaderManager.this).setNotifyOnChange(true);
                            getActivity(ReaderManager.this).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    getAdapter(ReaderManager.this).notifyDataSetChanged();
                                }
                            });
                        } else break;
                    } else {
                        // Dual-mode and unknown-type devices are not listed.
                        break;
                    }

                    // Reached only after a reader was listed, so foundDevices also serves as the
                    // auto-select count checked by the timeout paths.
                    getFoundDevices(ReaderManager.this).add(device);
                    // With autoSelect, the first accepted device stops discovery, marks the scan
                    // picked and idle, and either dismisses the dialog after 500 ms (its dismiss
                    // listener then reports the list) or reports the list at once.
                    if (isAutoSelect(ReaderManager.this)) {
                        cancelDiscoveryFor(ReaderManager.this);
                        setAutoPick(ReaderManager.this, true);
                        if (isShowDialog(ReaderManager.this)) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (isShowDialog(ReaderManager.this) && getDialog(ReaderManager.this) != null) {
                                        getDialog(ReaderManager.this).dismiss();
                                    }
                                }
                            }, 500);
                        } else {
                            notifyReaders(ReaderManager.this);
                        }
                        setIdle(ReaderManager.this, true);
                    }
                    break;
                }
                case BluetoothAdapter.ACTION_DISCOVERY_STARTED: {
                    setDiscoveryActive(ReaderManager.this, true);
                    break;
                }
                case BluetoothAdapter.ACTION_DISCOVERY_FINISHED: {
                    refreshUsbList(ReaderManager.this);
                    // For smart-card scans the end of discovery hands over to the terminal scan.
                    // Unless a reader was auto-picked, scanTimeoutTask becomes pendingTask, and
                    // cancelBtDiscovery then starts a 3000 ms terminal scan that ends with it.
                    if (scanSmartCard) {
                        if (!isAutoPick(ReaderManager.this)) {
                            setPendingTask(ReaderManager.this, getScanTimeoutTask(ReaderManager.this));
                        }
                        if (isDiscoveryActive(ReaderManager.this)) {
                            cancelDiscoveryFor(ReaderManager.this);
                        }
                    } else {
                        // Same rule as scanTimeoutTask: without the dialog, report the list unless
                        // autoSelect has already found a device.
                        if (!isShowDialog(ReaderManager.this) && ((isAutoSelect(ReaderManager.this) && getFoundDevices(ReaderManager.this).size() == 0) || !isAutoSelect(ReaderManager.this))) {
                            notifyReaders(ReaderManager.this);
                        }
                        if (isShowDialog(ReaderManager.this)) {
                            if (getReaders(ReaderManager.this).size() > 0) {
                                getStatusText(ReaderManager.this).setText("Please select a reader.");
                            } else {
                                getStatusText(ReaderManager.this).setText("Reader not found.");
                            }

                            if (scanSmartCard && getReaders(ReaderManager.this).size() == 0 && !isGpsOn(ReaderManager.this)) {
                                getStatusText(ReaderManager.this).setText("Please turn Location (GPS) on.");
                                getStatusText(ReaderManager.this).setTextColor(Color.BLACK);
                            }
                            getProgressBar(ReaderManager.this).setVisibility(View.INVISIBLE);
                            if (!isAutoPick(ReaderManager.this)) {
                                getRescanView(ReaderManager.this).setVisibility(View.VISIBLE);
                            } else {
                                getRescanView(ReaderManager.this).setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                    break;
                }
                case BluetoothDevice.ACTION_ACL_DISCONNECTED: {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // Only a disconnect of the device whose name equals lastReaderName clears the
                    // current reader. Devices without a name are ignored.
                    if (device.getName() != null && device.getName().compareTo(getLastReaderName(ReaderManager.this)) == 0) {
                        resetReaderFor(ReaderManager.this);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Stores the activity and library name and takes the terminal manager and factory from the
     * BluetoothSmartCard singleton. The library is not usable until openLibrary has run.
     */
    public ReaderManager(Activity activity, String libraryName) {
        this.activity = activity;
        this.libraryName = libraryName;
        this.usbManager = (UsbManager) activity.getApplicationContext().getSystemService(Context.USB_SERVICE);
        IntentFilter usbFilter = new IntentFilter();
        usbFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        usbFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);

        bluetoothManager = BluetoothSmartCard.getInstance(activity).getManager();
        terminalFactory = BluetoothSmartCard.getInstance(activity).getFactory();
    }

    /**
     * Runs one reader scan from a flag word: 1 USB, 2 classic, 4 LE, 8 smart card, 0x10 bonded or
     * discovery mode, 0x40 auto-select, 0x80 dialog. Returns 0, -32 or -33 for a missing
     * permission, -17 when Bluetooth is off without the dialog, -41 when discovery fails without
     * the dialog, or a negative startLeScan result. Example: 0x83 lists USB readers and then
     * bonded classic readers into the dialog.
     */
    public final int startReaderScan(int flags) {
        // stop scanning
        bluetoothManager.stopScan();
        Log.d("ACS", "stopScanACS");
        // Drops every task still posted from an earlier scan, including its timeouts, so an old
        // task cannot end the new scan.
        handler.removeCallbacksAndMessages(null);
        handler.removeCallbacks(stopDiscoveryTask);
        handler.removeCallbacks(pendingTask);

        // clear previous selection flags and lists
        scanUsb = false;
        scanClassic = false;
        scanLe = false;
        scanSmartCard = false;
        scanBonded = false;
        retryDiscovery = false;
        // The lists and status are reset before any flag is checked. Even an early permission
        // failure leaves an empty list.
        statusText.setTextColor(Color.BLACK);
        readers.clear();
        adapterItems.clear();
        adapter.notifyDataSetChanged();
        filterName = "";

        if ((flags & 1) != 0) {
            scanUsb = true;
        }

        // Android 12 (API 31) and later need BLUETOOTH_SCAN and BLUETOOTH_CONNECT (-33). Older
        // releases need fine location (-32). The return happens before later bits are read, but
        // flags already set stay set.
        if ((flags & 2) != 0) {
            //permission check
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {

                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                    return -33;
                }
            } else {
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return -32;
                }
            }
            scanClassic = true;
        }

        if ((flags & 4) != 0) {
            //permission check
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                    return -33;
                }
            } else {
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return -32;
                }
            }
            scanLe = true;
        }

        if ((flags & 8) != 0) {
            //permission check
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                    return -33;
                }
            } else {
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return -32;
                }
            }
            scanSmartCard = true;
        }

        // Without 0x10, classic scanning only lists already-bonded devices and never starts
        // discovery. With 0x10, the code re-checks the selected reader and then runs live
        // discovery or a terminal scan.
        if ((flags & 0x10) != 0) {
            scanBonded = true;
        }

        autoSelect = (flags & 0x40) != 0;
        showDialog = (flags & 0x80) != 0;

        // New list objects, so membership checks for this scan never see devices found by an
        // earlier scan.
        foundDevices = new ArrayList<>();
        foundTerminals = new ArrayList<>();

        idle = false;
        if (showDialog) {
            dialog.show();
            skipSort = false;
            // The spinner stays hidden here and is shown only once the bonded or discovery branch
            // starts.
            progressBar.setVisibility(View.INVISIBLE);
        }

        autoPick = false;
        usbEmpty = false;
        // USB list
        if (scanUsb) {
            int index = 0;
            for (UsbDevice device : usbManager.getDeviceList().values()) {
                try {
                    // getInterface(0) throws for a device with no interfaces. The catch skips that
                    // device and the loop continues.
                    if (device.getInterface(0).getInterfaceClass() == 11) {
                        ReaderDevice reader = new ReaderDevice(device, 1, index, activity, libraryName);
                        readers.add(reader);
                        ResultInfo listItem = new ResultInfo(R.mipmap.usb, reader.getModelName());
                        adapter.setNotifyOnChange(false);
                        adapterItems.add(listItem);
                        adapter.setNotifyOnChange(true);
                        adapter.notifyDataSetChanged();
                        // With autoSelect, the first USB smart-card reader ends the scan: the
                        // dialog closes after 500 ms or the list is reported, and no Bluetooth
                        // step runs.
                        if (autoSelect) {
                            autoPick = true;
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (isShowDialog(ReaderManager.this) && getDialog(ReaderManager.this) != null) {
                                        getDialog(ReaderManager.this).dismiss();
                                    }
                                }
                            }, 500);

                            if (!showDialog) {
                                notifyReaderList();
                            }

                            if (readers.size() > 0) {
                                statusText.setText("Please select a reader.");
                            } else {
                                statusText.setText("Reader not found.");
                            }

                            if (scanSmartCard && readers.size() == 0 && !isGpsOn(ReaderManager.this)) {
                                statusText.setText("Please turn Location (GPS) on.");
                                statusText.setTextColor(Color.BLACK);
                            }
                            return 0;
                        }
                        index++;
                    }
                } catch (Exception ex) {
                    ex.getStackTrace();
                }
            }

            if (index == 0) {
                usbEmpty = true;
            }

            // USB-only scan: report the list or update the dialog, then return 0 without touching
            // Bluetooth. On this path the rescan link is hidden.
            if (!scanClassic && !scanLe && !scanSmartCard) {
                if (!showDialog) {
                    notifyReaderList();
                } else {
                    if (readers.size() > 0) {
                        statusText.setText("Please select a reader.");
                    } else {
                        statusText.setText("Reader not found.");
                    }
                    progressBar.setVisibility(View.INVISIBLE);
                    rescanView.setVisibility(View.INVISIBLE);
                }
                return 0;
            }
        } else {
            // No transport bit set: the list stays empty and is reported at once. Unlike the
            // USB-only path, the rescan link is shown.
            if (!scanClassic && !scanLe && !scanSmartCard) {
                if (!showDialog) {
                    notifyReaderList();
                } else {
                    if (readers.size() > 0) {
                        statusText.setText("Please select a reader.");
                    } else {
                        statusText.setText("Reader not found.");
                    }
                    progressBar.setVisibility(View.INVISIBLE);
                    rescanView.setVisibility(View.VISIBLE);
                }
                return 0;
            }
        }
        // BT is off
        if ((scanClassic || scanLe || scanSmartCard) && !getBluetoothAdapter(ReaderManager.this).isEnabled()) {
            if (scanUsb && readers.size() <= 0) {
                statusText.setText("Please turn Bluetooth on.");
                statusText.setTextColor(Color.BLACK);
            } else {
                statusText.setText("Please turn Bluetooth on.");
                statusText.setTextColor(Color.RED);
            }
            progressBar.setVisibility(View.INVISIBLE);
            rescanView.setVisibility(View.VISIBLE);
            if (readers.size() > 0) {
                if (!showDialog)
                    return -17;
                else statusText.setTextColor(Color.BLACK);
            } else {
                if (!showDialog)
                    return -17;
                else statusText.setTextColor(Color.RED);
            }
            return 0;
        }

        // Re-add the previously selected reader if it is still reachable, then scan
        if (scanBonded) {
            if (showDialog) {
                statusText.setText("Reader scanning…");
                progressBar.setVisibility(View.VISIBLE);
                rescanView.setVisibility(View.INVISIBLE);
            }
            // The selected reader is listed again only if its transport was requested and it is
            // still connected. Otherwise the selection and keep-alive are cleared, which ends any
            // keep-alive thread at its next check.
            if (selectedReader != null) {
                ResultInfo listItem;
                if (scanClassic && (selectedReader.getConnectionType() == 2 || selectedReader.getConnectionType() == 5)) {
                    if (!isDeviceConnected(selectedReader.getBluetoothDevice())) {
                        selectedReader = null;
                        lastReaderName = "";
                        readerType = 0;
                        keepAlive = false;
                    } else {
                        ReaderDevice reader = new ReaderDevice(selectedReader.getBluetoothDevice(), selectedReader.getConnectionType(), libraryName);
                        readers.add(reader);
                        listItem = new ResultInfo(R.mipmap.bt, reader.getModelName());
                        adapter.setNotifyOnChange(false);
                        adapterItems.add(listItem);
                        adapter.setNotifyOnChange(true);
                        adapter.notifyDataSetChanged();
                    }
                } else if (scanLe && selectedReader.getConnectionType() == 3) {
                    if (!isDeviceConnected(selectedReader.getBluetoothDevice())) {
                        selectedReader = null;
                        lastReaderName = "";
                        readerType = 0;
                        keepAlive = false;
                    } else {
                        ReaderDevice reader = new ReaderDevice(selectedReader.getBluetoothDevice(), selectedReader.getConnectionType(), libraryName);
                        readers.add(reader);
                        listItem = new ResultInfo(R.mipmap.ble, reader.getModelName());
                        adapter.setNotifyOnChange(false);
                        adapterItems.add(listItem);
                        adapter.setNotifyOnChange(true);
                        adapter.notifyDataSetChanged();
                    }
                } else if (scanSmartCard && selectedReader.getConnectionType() == 4) {
                    // A smart-card reader is probed by reading the card hash; a result of -3 (not
                    // opened, nothing connected, or no card data) counts as unreachable.
                    byte[] receivedData = new byte[256];
                    int receiveLength = readCardData(receivedData);
                    if (receiveLength == -3) {
                        selectedReader = null;
                        lastReaderName = "";
                        readerType = 0;
                        keepAlive = false;
                    } else {
                        ReaderDevice reader = new ReaderDevice(selectedReader.getCardTerminal(), libraryName);
                        readers.add(reader);
                        listItem = new ResultInfo(R.mipmap.ble, reader.getModelName());
                        adapter.setNotifyOnChange(false);
                        adapterItems.add(listItem);
                        adapter.setNotifyOnChange(true);
                        adapter.notifyDataSetChanged();
                    }
                }
                // With autoSelect and at least one listed reader, the scan ends here without
                // discovery. adapterItems may also hold USB readers added above.
                if (autoSelect) {
                    autoPick = true;
                    if (adapterItems.size() > 0) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isShowDialog(ReaderManager.this) && getDialog(ReaderManager.this) != null) {
                                    getDialog(ReaderManager.this).dismiss();
                                }
                            }
                        }, 500);
                        if (!showDialog) {
                            notifyReaderList();
                        }
                        return 0;
                    }
                }
            }

            // Picks the live phase: smart card alone runs a 12 s terminal scan ended by
            // scanTimeoutTask; classic or LE together with smart card runs a 3 s terminal scan
            // followed by btScanTask; classic or LE alone runs classic discovery.
            if (!scanClassic && !scanLe) {
                if (scanSmartCard) {
                    pendingTask = scanTimeoutTask;
                    int result = startLeScan(scanTimeoutTask, 12000);
                    if (result < 0) return result;
                }
            } else {
                if (scanSmartCard) {
                    pendingTask = btScanTask;
                    int result = startLeScan(btScanTask, 3000);
                    if (result < 0) return result;
                } else {
                    boolean scheduled = false;
                    if (retryDiscovery) {
                        scheduled = false;
                        for (int i = 0; i < 10; i++) {
                            if (!isIdle(ReaderManager.this)) {
                                scheduled = bluetoothAdapter.startDiscovery();
                                Log.d("ACS", "startDiscoveryBT");
                            } else break;
                        }
                    } else {
                        scheduled = bluetoothAdapter.startDiscovery();
                        Log.d("ACS", "startDiscoveryBT");
                        // A fresh handler holds the 12 s stop task, and the dialog buttons are
                        // rebound so Close, Cancel and dismiss stop this scan.
                        handler.removeCallbacksAndMessages(null);
                        handler = new Handler();
                        handler.postDelayed(stopDiscoveryTask, 12000); //stop scanning after 12s
                        setDiscoveryHandler(handler);
                    }

                    // startDiscovery returned false. Without the dialog the list is reported and
                    // -41 returned; with the dialog only the status and rescan link change.
                    if (!scheduled) {
                        if (!showDialog) {
                            notifyReaderList();
                            return -41;
                        } else if (showDialog) {
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                                if (getReaders(ReaderManager.this).size() > 0 || (scanUsb && readers.size() > 0)) {
                                    statusText.setText("Please turn Location (GPS) on.");
                                    statusText.setTextColor(Color.BLACK);
                                } else {
                                    statusText.setText("Please turn Location (GPS) on.");
                                    statusText.setTextColor(Color.RED);
                                }
                            } else {
                                if (getReaders(ReaderManager.this).size() > 0) {
                                    statusText.setText("Please turn Location (GPS) on.");
                                    statusText.setTextColor(Color.BLACK);
                                }
                                if (scanSmartCard && getReaders(ReaderManager.this).size() == 0 && !isGpsOn(ReaderManager.this)) {
                                    statusText.setText("Please turn Location (GPS) on.");
                                    statusText.setTextColor(Color.BLACK);
                                }
                            }
                            progressBar.setVisibility(View.INVISIBLE);
                            if (!autoPick) {
                                rescanView.setVisibility(View.VISIBLE);
                            } else {
                                rescanView.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                }
            }
            return 0;
        }

        // Paired classic Bluetooth readers
        if (scanClassic) {
            for (BluetoothDevice pairedDevice : getBluetoothAdapter(ReaderManager.this).getBondedDevices()) {
                // Devices with no name, or named with the literal text "null", are skipped before
                // the prefix test.
                if (pairedDevice.getName() == null || pairedDevice.getName().compareTo("null") == 0)
                    continue;
                if (pairedDevice.getName().indexOf("FT") == 0
                        || pairedDevice.getName().indexOf("SZZCS") == 0) {
                    ReaderDevice reader;
                    if (pairedDevice.getName().indexOf("FT") == 0) {
                        reader = new ReaderDevice(pairedDevice, 2, getLibraryName(ReaderManager.this));
                    } else {
                        reader = new ReaderDevice(pairedDevice, 5, getLibraryName(ReaderManager.this));
                    }
                    getReaders(ReaderManager.this).add(reader);
                    ResultInfo listItem = new ResultInfo(R.mipmap.bt, reader.getModelName());
                    adapter.setNotifyOnChange(false);
                    adapterItems.add(listItem);
                    adapter.setNotifyOnChange(true);
                    adapter.notifyDataSetChanged();
                    if (autoSelect) {
                        autoPick = true;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isShowDialog(ReaderManager.this) && getDialog(ReaderManager.this) != null) {
                                    getDialog(ReaderManager.this).dismiss();
                                }
                            }
                        }, 500);

                        if (!showDialog) {
                            notifyReaderList();
                        }

                        if (readers.size() > 0) {
                            statusText.setText("Please select a reader.");
                        } else {
                            statusText.setText("Reader not found.");
                        }

                        if (scanSmartCard && readers.size() == 0 && !isGpsOn(ReaderManager.this)) {
                            statusText.setText("Please turn Location (GPS) on.");
                            statusText.setTextColor(Color.BLACK);
                        }
                        return 0;
                    }
                }
            }
        }
        // End of a scan that needed no live discovery: report the list unless the dialog is shown,
        // then settle the dialog status.
        if (!showDialog) {
            notifyReaderList();
        }

        if (readers.size() > 0) {
            statusText.setText("Please select a reader.");
        } else {
            statusText.setText("Reader not found.");
        }
        if (scanSmartCard && readers.size() == 0 && !isGpsOn(ReaderManager.this)) {
            statusText.setText("Please turn Location (GPS) on.");
            statusText.setTextColor(Color.BLACK);
        }
        rescanView.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        return 0;
    }

    /**
     * Starts a terminal scan through the Bluetooth terminal manager and posts scanTask after
     * timeOut ms on a fresh handler. Returns 0, or -41 if starting throws while no dialog is
     * shown.
     */
    public final int startLeScan(Runnable scanTask, int timeOut) {
        try {
            // Clears every task on the current handler before the field is replaced, so a timeout
            // from an earlier phase cannot fire during this scan.
            handler.removeCallbacksAndMessages(null);
            Log.d("ACS", "startScanACS");
            // Blocks the calling thread for 500 ms before the scan starts. When called from
            // listReadersAsync or a dialog callback, that thread is the UI thread.
            Thread.sleep(500);
            bluetoothManager.startScan(0, new BluetoothTerminalManager.TerminalScanCallback() {
                @Override
                public void onScan(CardTerminal terminal) {
                    // Scan callbacks may arrive off the UI thread. Each result is handled on the
                    // UI thread because it changes the adapter.
                    getActivity(ReaderManager.this).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The same terminal object is listed only once per scan. New terminals
                            // get a type-4 ReaderDevice built from the CardTerminal and the BLE
                            // icon.
                            if (!getFoundTerminals(ReaderManager.this).contains(terminal)) {
                                ReaderDevice reader = new ReaderDevice(terminal, getLibraryName(ReaderManager.this));
                                getReaders(ReaderManager.this).add(reader);
                                ResultInfo listItem = new ResultInfo(R.mipmap.ble, reader.getModelName());
                                getAdapter(ReaderManager.this).setNotifyOnChange(false);
                                getAdapterItems(ReaderManager.this).add(listItem);
                                getAdapter(ReaderManager.this).setNotifyOnChange(true);
                                getAdapter(ReaderManager.this).notifyDataSetChanged();
                                getFoundTerminals(ReaderManager.this).add(terminal);

                                // With autoSelect, the first terminal ends the scan the same way a
                                // discovered device does: discovery is cancelled, the scan is
                                // marked picked and idle, and the dialog is dismissed or the list
                                // reported.
                                if (isAutoSelect(ReaderManager.this)) {
                                    cancelDiscoveryFor(ReaderManager.this);
                                    setAutoPick(ReaderManager.this, true);
                                    if (isShowDialog(ReaderManager.this)) {
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (isShowDialog(ReaderManager.this) && getDialog(ReaderManager.this) != null) {
                                                    getDialog(ReaderManager.this).dismiss();
                                                }
                                            }
                                        }, 500);
                                    } else {
                                        notifyReaders(ReaderManager.this);
                                    }
                                    setIdle(ReaderManager.this, true);
                                }
                            }
                        }
                    });
                }
            });

            handler = new Handler();
            handler.postDelayed(scanTask, timeOut);
            setDiscoveryHandler(handler);

        } catch (Exception ex) {
            if (!this.showDialog) {
                return -41;
            } else if (showDialog) {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    if (getReaders(ReaderManager.this).size() > 0 || scanUsb) {
                        statusText.setText("Please turn Location (GPS) on.");
                        statusText.setTextColor(Color.BLACK);
                    } else {
                        statusText.setText("Please turn Location (GPS) on.");
                        statusText.setTextColor(Color.RED);
                    }
                } else {
                    if (getReaders(ReaderManager.this).size() > 0) {
                        statusText.setText("Please turn Location (GPS) on.");
                        statusText.setTextColor(Color.BLACK);
                    }
                    if (scanSmartCard && getReaders(ReaderManager.this).size() == 0 && !isGpsOn(ReaderManager.this)) {
                        statusText.setText("Please turn Location (GPS) on.");
                        statusText.setTextColor(Color.BLACK);
                    }
                }
                progressBar.setVisibility(View.INVISIBLE);
                if (!autoPick) {
                    rescanView.setVisibility(View.VISIBLE);
                } else {
                    rescanView.setVisibility(View.INVISIBLE);
                }
            }
        }
        return 0;
    }

    /**
     * Reads card data through the connected controller and writes a 16-byte MD5 digest of it into
     * buffer, which must hold at least 16 bytes. Returns 16, -10 when not opened, or -3 when no
     * reader is selected, the type is unknown, the data is empty or equals the fixed Thai text, or
     * hashing fails.
     */
    public int readCardData(byte[] buffer) {
        this.busy = true;
        if (!opened) {
            busy = false;
            return -10;
        }

        if (readerType == 0 || selectedReader == null) {
            this.busy = false;
            return -3;
        }

        byte[] cardData;
        if (readerType == 1) {
            String cardInfo = usbLib.getCardInfo(selectedReader);
            if (cardInfo.trim().compareTo("") != 0 && cardInfo.compareTo("ไม่พบข้อมูล") != 0) {
                // Two MD5 passes: md5Hex turns cardInfo plus ",MD" into 32 lowercase hex
                // characters, and md5Bytes hashes those characters into the 16 raw bytes copied
                // out. Example: any non-empty cardInfo yields 16 bytes, so the method returns 16.
                cardData = md5Bytes(md5Hex(cardInfo + ",MD"));
                if (cardData == null) {
                    this.busy = false;
                    return -3;
                }
                System.arraycopy(cardData, 0, buffer, 0, cardData.length);
            } else {
                this.busy = false;
                return -3;
            }
        } else if (readerType == 2) {
            String cardInfo = classicLib.queryDevice(selectedReader);
            if (cardInfo.trim().compareTo("") != 0 && cardInfo.compareTo("ไม่พบข้อมูล") != 0) {
                cardData = md5Bytes(md5Hex(cardInfo + ",MD"));
                if (cardData == null) {
                    this.busy = false;
                    return -3;
                }
                System.arraycopy(cardData, 0, buffer, 0, cardData.length);
            } else {
                this.busy = false;
                return -3;
            }
        } else if (readerType == 3) {
            String cardInfo = bleLib.queryDevice(selectedReader);
            if (cardInfo.trim().compareTo("") != 0 && cardInfo.compareTo("ไม่พบข้อมูล") != 0) {
                cardData = md5Bytes(md5Hex(cardInfo + ",MD"));
                if (cardData == null) {
                    this.busy = false;
                    return -3;
                }
                System.arraycopy(cardData, 0, buffer, 0, cardData.length);
            } else {
                this.busy = false;
                return -3;
            }
        } else if (readerType == 4) {
            String cardInfo = smartLib.getCardInfo(selectedReader);
            // The smart-reader controller returns the text "-3" when it cannot read, and that maps
            // to the -3 result before the content checks.
            if (cardInfo.compareTo("-3") == 0) {
                this.busy = false;
                return -3;
            }
            if (cardInfo.trim().compareTo("") != 0 && cardInfo.compareTo("ไม่พบข้อมูล") != 0) {
                cardData = md5Bytes(md5Hex(cardInfo + ",MD"));
                if (cardData == null) {
                    this.busy = false;
                    return -3;
                }
                System.arraycopy(cardData, 0, buffer, 0, cardData.length);
            } else {
                this.busy = false;
                return -3;
            }
        } else {
            this.busy = false;
            return -3;
        }
        this.busy = false;
        return cardData.length;
    }

    /**
     * Writes licence and version details into buffer[0] as
     * "licencePath#expiry#prefix|number|lastModuleCode". Example: without a licence check it
     * becomes "##prefix|number|code". Returns -10 when not opened, -12 when the licence file is
     * missing, or -1 when no module codes exist.
     */
    public int getLibraryInfo(String[] buffer) {
        if (!opened) return -10;
        // When a licence file is in use, it is verified first. File or encoding errors are only
        // printed, and the date is still read afterwards.
        if (settings.isChecked()) {
            LicenseFile classFile = new LicenseFile();
            try {
                classFile.verifyLicense(settings.getDlsPath(), settings.getMsSuffix());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // computeDate runs twice, once for the local value and once for the stored check date.
            // A null result leaves the expiry field empty.
            Date expiry = classFile.computeDate();
            this.settings.setCheckDate(classFile.computeDate());
            // A missing licence file returns -12 with buffer[0] set to "#", before any version
            // text is added.
            if (!(new File(settings.getDlsPath())).exists()) {
                buffer[0] = "#";
                return -12;
            }
            if (expiry == null) {
                buffer[0] = "" + settings.getDlsPath() + "#";
            } else
                buffer[0] = "" + settings.getDlsPath() + "#" + dateFormat.format(expiry);
        } else {
            buffer[0] = "#";
        }
        VersionInfo versionInfo = new VersionInfo();

        buffer[0] += "#" + versionInfo.getVersionPrefix() + "|" + versionInfo.getVersionNumber();
        String[] moduleDate = versionInfo.getModuleCodes();
        // With no module codes, -1 is returned even though buffer[0] already holds the path and
        // version.
        if (moduleDate.length > 0) {
            buffer[0] += "|" + moduleDate[moduleDate.length - 1];
        } else {
            return -1;
        }
        return 0;
    }

    /**
     * Retries the USB list after a scan whose first USB pass found nothing. It inserts readers at
     * index 0, 1 and so on in both readers and adapterItems, so USB readers come before any
     * Bluetooth reader found meanwhile and the two lists stay aligned.
     */
    public final void addUsbReaders() {
        int index = 0;
        if (usbEmpty) {
            if (scanUsb) {
                for (UsbDevice device : usbManager.getDeviceList().values()) {
                    try {
                        // After the first match usbEmpty is cleared, so later retries in the same
                        // scan skip this loop.
                        if (device.getInterface(0).getInterfaceClass() == 11) {
                            ReaderDevice reader = new ReaderDevice(device, 1, index, activity, libraryName);
                            usbEmpty = false;
                            readers.add(index, reader);
                            ResultInfo listItem = new ResultInfo(R.mipmap.usb, reader.getModelName());
                            adapter.setNotifyOnChange(false);
                            adapterItems.add(index, listItem);
                            adapter.setNotifyOnChange(true);
                            adapter.notifyDataSetChanged();
                            if (autoSelect) {
                                autoPick = true;
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (isShowDialog(ReaderManager.this) && getDialog(ReaderManager.this) != null) {
                                            getDialog(ReaderManager.this).dismiss();
                                        }
                                    }
                                }, 500);

                                if (!showDialog) {
                                    notifyReaderList();
                                }
                                if (readers.size() > 0) {
                                    statusText.setText("Please select a reader.");
                                } else {
                                    statusText.setText("Reader not found.");
                                }

                                if (scanSmartCard && readers.size() == 0 && !isGpsOn(ReaderManager.this)) {
                                    statusText.setText("Please turn Location (GPS) on.");
                                    statusText.setTextColor(Color.BLACK);
                                }
                                return;
                            }
                            index++;
                        }
                    } catch (Exception ex) {
                        ex.getStackTrace();
                    }
                }
            } else return;
            // Reached only after a USB-only retry completes without auto-selection; it settles the
            // list or dialog as in startReaderScan.
            if (!scanClassic && !scanLe && !scanSmartCard) {
                if (!showDialog) {
                    notifyReaderList();
                } else {
                    if (readers.size() > 0) {
                        statusText.setText("Please select a reader.");
                    } else {
                        statusText.setText("Reader not found.");
                    }
                    progressBar.setVisibility(View.INVISIBLE);
                    rescanView.setVisibility(View.INVISIBLE);
                }
                return;
            }
        }
    }

    /**
     * Rebinds the dialog's Close and Cancel buttons and its dismiss listener after a new scan
     * handler is installed. All three cancel discovery, clear every posted task and stop the
     * terminal scan. Cancel also sets skipSort, and dismiss reports the list through
     * notifyReaders.
     */
    public final void setDiscoveryHandler(Handler handler) {
        if (this.dialog != null) {
            this.dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Close", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    setAutoPick(ReaderManager.this, true);
                    setIdle(ReaderManager.this, true);
                    cancelDiscoveryFor(ReaderManager.this);
                    getHandler(ReaderManager.this).removeCallbacksAndMessages(null);
                    getHandler(ReaderManager.this).removeCallbacks(getStopDiscoveryTask(ReaderManager.this));
                    getHandler(ReaderManager.this).removeCallbacks(getPendingTask(ReaderManager.this));
                    getBluetoothManager(ReaderManager.this).stopScan();
                    Log.d("ACS", "stopScanACS");
                }
            });
            this.dialog.setButton(AlertDialog.BUTTON_POSITIVE, "Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    setSkipSort(ReaderManager.this, true);
                    setAutoPick(ReaderManager.this, true);
                    setIdle(ReaderManager.this, true);
                    cancelDiscoveryFor(ReaderManager.this);
                    getHandler(ReaderManager.this).removeCallbacksAndMessages(null);
                    getHandler(ReaderManager.this).removeCallbacks(getStopDiscoveryTask(ReaderManager.this));
                    getHandler(ReaderManager.this).removeCallbacks(getPendingTask(ReaderManager.this));
                    getBluetoothManager(ReaderManager.this).stopScan();
                    Log.d("ACS", "stopScanACS");
                }
            });

            this.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    setAutoPick(ReaderManager.this, true);
                    cancelDiscoveryFor(ReaderManager.this);
                    getHandler(ReaderManager.this).removeCallbacksAndMessages(null);
                    getHandler(ReaderManager.this).removeCallbacks(getStopDiscoveryTask(ReaderManager.this));
                    getHandler(ReaderManager.this).removeCallbacks(getPendingTask(ReaderManager.this));
                    getBluetoothManager(ReaderManager.this).stopScan();
                    Log.d("ACS", "stopScanACS");
                    notifyReaders(ReaderManager.this);
                }
            });
        }
    }

    public void setCallback(BaseResponseListener callback) {
        this.callback = callback;
    }

    /**
     * Reads a text record for serviceId from the connected reader and delivers it through
     * onGetNIDTextNA with a status code. The method itself returns 0, or -1 if an exception
     * escaped. Status codes are -10 when not opened, -3 for an unknown type, and -6 for null data.
     */
    public final int readNidText(int serviceId) {
        try {

            String data = "";
            this.busy = true;
            if (!opened) {
                this.busy = false;
                this.callback.onGetNIDTextNA(data, -10);
                return 0;
            }
            long start = System.currentTimeMillis();
            // Each connection type uses its own controller call. Type 5 yields an empty string,
            // which is reported as success with empty text.
            if (readerType == 1) {
                data = usbLib.readData(serviceId);
            } else if (readerType == 2) {
                data = classicLib.readRecord(serviceId);

            } else if (readerType == 3) {
                data = bleLib.readRecord(serviceId);

            } else if (readerType == 4) {
                data = smartLib.readData(serviceId);
            } else if (readerType == 5) {
                data = "";
            } else {
                this.busy = false;
                this.callback.onGetNIDTextNA(data, -3);
                return 0;
            }
            // Elapsed read time in seconds, rounded to one decimal place by the format call below.
            double time_count = (System.currentTimeMillis() - start) / 1000.0;

            String.format("%.1f", time_count);

            if (data != null) {
                // Text starting with "-" is an error code. getReaderError is asked first, so
                // no-reader (-3) or -16 conditions take precedence over the code in the text.
                if (data.startsWith("-")) {
                    int error = this.getReaderError();
                    if (error == -3) {
                        callback.onGetNIDTextNA(data, -3);
                        this.busy = false;
                        return 0;
                    } else if (error == -16) {
                        callback.onGetNIDTextNA(data, -16);
                        this.busy = false;
                        return 0;
                    } else {
                        // Otherwise the text itself is parsed as the code. Text that is not a
                        // number throws, which the catch reports as -6 and returns -1.
                        // getReaderError has already cleared busy by this point.
                        callback.onGetNIDTextNA(data, Integer.parseInt(data));
                        this.busy = false;
                        return 0;
                    }
                } else {
                    this.busy = false;
                    callback.onGetNIDTextNA(data, 0);
                    return 0;
                }
            } else {
                this.busy = false;
                callback.onGetNIDTextNA(data, -6);
                return 0;
            }

        } catch (Exception ex) {
            callback.onGetNIDTextNA("", -6);
            return -1;
        }
    }

    /**
     * Fills buffer[0] with "model#connectionLabel#resolvedName#version" for the selected reader.
     * Returns -10 when not opened or -3 when nothing is selected. For type 5 the version part is
     * empty.
     */
    public int getReaderInfo(String[] buffer) {
        this.busy = true;
        if (!opened) {
            this.busy = false;
            return -10;
        }
        if (readerType == 0 || selectedReader == null) {
            this.busy = false;
            return -3;
        }

        String version = "";
        if (readerType == 1) {
            version = usbLib.getTerminalInfo(selectedReader);
        } else if (readerType == 2) {
            version = classicLib.getCardInfo(selectedReader);
        } else if (readerType == 3) {
            version = bleLib.getCardInfo(selectedReader);
        } else if (readerType == 4) {
            version = smartLib.getTerminalInfo(selectedReader);
        }
        buffer[0] = selectedReader.getModelName() + "#" + selectedReader.getConnectionLabel() + "#" + selectedReader.getResolvedName() + "#" + version;
        this.busy = false;
        return 0;
    }

    /**
     * Checks whether deviceName appears as the text of a "name" child under the "item" elements of
     * BLEBondList.xml in the licence base path. Names are compared exactly. A missing or
     * unreadable file gives false.
     */
    public final boolean isInBondList(String deviceName) {
        String BONDED_LIST_FILE = "/BLEBondList.xml";
        Node node = null;
        boolean inBondedList = false;
        // Open device list file
        try (FileInputStream inputFile = new FileInputStream(settings.getBasePath() + BONDED_LIST_FILE)) {
            // read bluetooth names from file
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            Document document = documentBuilder.parse(inputFile);
            NodeList nodeList = document.getElementsByTagName("item");
            node = nodeList.item(0);
            // Starts at the first "item" element and walks its siblings, checking the direct
            // children of each. The outer loop stops on the first match.
            while (node != null && !inBondedList) {
                Node nodeChild = node.getFirstChild();
                while (nodeChild != null) {
                    if ("name".equals(nodeChild.getNodeName())) {
                        if (nodeChild.getTextContent().compareTo(deviceName) == 0) {
                            inBondedList = true;
                            break;
                        }
                    }
                    nodeChild = nodeChild.getNextSibling();
                }
                node = node.getNextSibling();
            }
        } catch (ParserConfigurationException | SAXException | IOException ex) {
            ex.printStackTrace();
        }
        return inBondedList;
    }

    /**
     * Only bit 0 of position counts: odd values read service 2 and even values service 0. Example:
     * 3 reads service 2 and 2 reads service 0.
     */
    public int readNidTextMasked(int position) {
        int servID = 0;
        if ((position & 1) != 0) {
            servID = 2;
        }
        return readNidText(servID);
    }

    /**
     * Starts a scan on the UI thread with flagInt, which is stored for the rescan link, and
     * returns 0 at once. The list arrives later through notifyReaderList. A negative scan result
     * is reported through onGetReaderListNA with a null list, and -10 is reported when not opened.
     */
    public int listReadersAsync(int flagInt) {
        try {

            if (!opened) {
                callback.onGetReaderListNA(null, -10);
                return 0;
            }

            pendingFlags = flagInt;

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int result = scanWith(ReaderManager.this, getPendingFlags(ReaderManager.this));
                    if (result < 0) {
                        new ArrayList<>().clear();
                        getCallback(ReaderManager.this).onGetReaderListNA(null, result);
                    }
                    // idle is set to true as soon as startReaderScan returns, even while discovery
                    // keeps running, so the discovery retry loops see idle after this point.
                    setIdle(ReaderManager.this, true);
                }
            });

            return 0;

        } catch (Exception ex) {
            callback.onGetReaderListNA(null, -1);
            return -1;
        }
    }

    /**
     * Loads settings, checks the licence path and permissions, creates the controllers, then
     * builds the list UI and registers the receiver on the UI thread. The return value only says
     * whether that work was queued; the open result comes through onOpenLibNA (0 on success, -99,
     * -31, -12 or -1).
     */
    public int openLibrary(String path) {
        try {

            settings = Config2.getInstance(libraryName);
            // For library "CA" with enabled flag 1 set, opening fails with -99 once the current
            // time is past the configured expiry date.
            if (libraryName.compareTo("CA") == 0 && settings.getEnabledFlags()[1]) {
                Date date = new Date();
                if (date.after(settings.getExpiryDate())) {
                    callback.onOpenLibNA(-99);
                    return 0;
                }
            }
            //permission handling
            if (path.length() == 0) {
                settings.setChecked(false);
            } else {
                settings.setChecked(!path.startsWith("V:"));
            }
            if (settings.isChecked()) {
                File getParent = new File(path).getParentFile();
                // With checks on, opening needs either the write-storage permission or a writable
                // parent folder, and otherwise reports -31.
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && !getParent.canWrite()) {
                    callback.onOpenLibNA(-31);
                    return 0;
                }
            }

            if (settings.isChecked()) {
                File dlsFile = new File(path);
                // Check if DLS file exists
                if (!dlsFile.exists()) {
                    callback.onOpenLibNA(-12);
                    return 0;
                }
                // Splits the path into file name and base folder. Example: "/sdcard/app/lic.dls"
                // gives file name "/lic.dls" and base path "/sdcard/app", because the empty first
                // segment is skipped.
                final String[] split = path.split("/");
                settings.setDlsFileName("/" + split[split.length - 1]);
                StringBuilder basePath = new StringBuilder();
                for (int i = 0; i < split.length - 1; i++) {
                    if (i != 0 || split[i].compareTo("") != 0) {
                        basePath.append("/");
                        basePath.append(split[i]);
                    }
                }
                settings.setBasePath(basePath.toString());
                if (libraryName.compareTo("CA") == 0 && settings.getEnabledFlags()[3]) {
                    new LicenseUpdater(activity).checkLicense();
                }
            } else {
                settings.setDlsFileName("");
                settings.setBasePath("");
            }

            // The controllers are created before the UI step and replace any from an earlier open.
            // adapterItems must exist before the adapter below wraps it.
            usbLib = new UsbReaderController(activity, libraryName);
            classicLib = new DeviceClient(activity, libraryName);
            bleLib = new BleDeviceClient(activity, libraryName);
            smartLib = new BluetoothReaderController(activity, libraryName);
            adapterItems = new ArrayList<>();

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The adapter inflates list_item rows and reuses them through a ViewHolder
                    // stored in each row's tag. Each row shows the ResultInfo message as its title
                    // and its code as the icon resource.
                    setAdapter(ReaderManager.this, new ArrayAdapter<ResultInfo>(getActivity(ReaderManager.this), R.layout.list_item, getAdapterItems(ReaderManager.this)) {
                        public ViewHolder holder;

                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            LayoutInflater inflater = (LayoutInflater) getActivity(ReaderManager.this).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            ResultInfo resultInfo = getItem(position);
                            if (convertView == null) {
                                if (inflater != null) {
                                    convertView = inflater.inflate(R.layout.list_item, null);
                                }
                                holder = new ViewHolder();
                                if (convertView != null) {
                                    holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                                    holder.title = (TextView) convertView.findViewById(R.id.title);
                                    convertView.setTag(holder);
                                }
                            } else {
                                holder = (ViewHolder) convertView.getTag();
                            }
                            if (resultInfo != null) {
                                holder.title.setText(resultInfo.getMessage());
                                holder.icon.setImageResource(resultInfo.getCode());
                            }
                            return convertView;
                        }

                        public class ViewHolder {
                            public ImageView icon;
                            public TextView title;
                        }
                    });

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(ReaderManager.this), R.style.MyDialogTheme);
                    LayoutInflater layoutInflater = getActivity(ReaderManager.this).getLayoutInflater();
                    View dialogLayout = layoutInflater.inflate(R.layout.dialog_list, null);

                    setStatusText(ReaderManager.this, (TextView) dialogLayout.findViewById(R.id.tv_headerdialog));
                    setProgressBar(ReaderManager.this, (ProgressBar) dialogLayout.findViewById(R.id.pb));
                    setRescanView(ReaderManager.this, (TextView) dialogLayout.findViewById(R.id.tv_rescan));
                    // The rescan link repeats the last flag word given to listReadersAsync.
                    getRescanView(ReaderManager.this).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            scanWith(ReaderManager.this, getPendingFlags(ReaderManager.this));
                        }
                    });

                    builder.setCustomTitle(dialogLayout);
                    // A click records the clicked reader's model name as filterName, so
                    // notifyReaderList lists it first, and ends the scan. The index works because
                    // readers and adapterItems are kept parallel.
                    builder.setAdapter(getAdapter(ReaderManager.this), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            setFilterName(ReaderManager.this, ((ReaderDevice) getReaders(ReaderManager.this).get(which)).getModelName());
                            setIdle(ReaderManager.this, true);
                            cancelDiscoveryFor(ReaderManager.this);
                        }
                    });

                    setDialog(ReaderManager.this, builder.create());
                    // Not cancelable, so the dialog closes only through its buttons, a list click
                    // or a programmatic dismiss. The dismiss listener then reports the list.
                    getDialog(ReaderManager.this).setCancelable(false);
                    getDialog(ReaderManager.this).setButton(AlertDialog.BUTTON_NEGATIVE, "Close", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            setAutoPick(ReaderManager.this, true);
                            setIdle(ReaderManager.this, true);
                            cancelDiscoveryFor(ReaderManager.this);
                            getHandler(ReaderManager.this).removeCallbacksAndMessages(null);
                            getHandler(ReaderManager.this).removeCallbacks(getStopDiscoveryTask(ReaderManager.this));
                            getHandler(ReaderManager.this).removeCallbacks(getPendingTask(ReaderManager.this));
                            getBluetoothManager(ReaderManager.this).stopScan();
                            Log.d("ACS", "stopScanACS");
                        }
                    });
                    getDialog(ReaderManager.this).setButton(AlertDialog.BUTTON_POSITIVE, "Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            setSkipSort(ReaderManager.this, true);
                            setAutoPick(ReaderManager.this, true);
                            setIdle(ReaderManager.this, true);
                            cancelDiscoveryFor(ReaderManager.this);
                            getHandler(ReaderManager.this).removeCallbacksAndMessages(null);
                            getHandler(ReaderManager.this).removeCallbacks(getStopDiscoveryTask(ReaderManager.this));
                            getHandler(ReaderManager.this).removeCallbacks(getPendingTask(ReaderManager.this));
                            getBluetoothManager(ReaderManager.this).stopScan();
                            Log.d("ACS", "stopScanACS");
                        }
                    });

                    getDialog(ReaderManager.this).setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            setAutoPick(ReaderManager.this, true);
                            cancelDiscoveryFor(ReaderManager.this);
                            getHandler(ReaderManager.this).removeCallbacksAndMessages(null);
                            getHandler(ReaderManager.this).removeCallbacks(getStopDiscoveryTask(ReaderManager.this));
                            getHandler(ReaderManager.this).removeCallbacks(getPendingTask(ReaderManager.this));
                            getBluetoothManager(ReaderManager.this).stopScan();
                            Log.d("ACS", "stopScanACS");
                            notifyReaders(ReaderManager.this);
                        }
                    });

                    // Button styling and the adapter refresh run when the dialog shows, because
                    // getButton returns the buttons only once the dialog has been shown.
                    getDialog(ReaderManager.this).setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialog) {
                            Button btnNegative = getDialog(ReaderManager.this).getButton(AlertDialog.BUTTON_NEGATIVE);
                            btnNegative.setAllCaps(false);
                            btnNegative.setTextSize(16f);
                            btnNegative.setTypeface(Typeface.SANS_SERIF);

                            Button btnPositive = getDialog(ReaderManager.this).getButton(AlertDialog.BUTTON_POSITIVE);
                            btnPositive.setAllCaps(false);
                            btnPositive.setTextSize(16f);
                            btnPositive.setTypeface(Typeface.SANS_SERIF);

                            getAdapter(ReaderManager.this).setNotifyOnChange(true);
                            getAdapter(ReaderManager.this).notifyDataSetChanged();
                        }
                    });

                    setBluetoothAdapter(ReaderManager.this, BluetoothAdapter.getDefaultAdapter());
                    IntentFilter filter = new IntentFilter();

                    filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
                    filter.addAction(BluetoothDevice.ACTION_FOUND);

                    //Discovery handling
                    filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
                    filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);

                    //bluetooth connection
                    filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
                    filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);

                    // Register broadcast receiver
                    if (opened) {
                        getActivity(ReaderManager.this).getApplicationContext().unregisterReceiver(getDiscoveryReceiver(ReaderManager.this));
                    }
                    getActivity(ReaderManager.this).getApplicationContext().registerReceiver(getDiscoveryReceiver(ReaderManager.this), filter);
                    setOpened(ReaderManager.this, true);
                    getCallback(ReaderManager.this).onOpenLibNA(0);
                }
            });

            return 0;

        } catch (Exception ex) {
            callback.onOpenLibNA(-1);
            return -1;
        }
    }

    /**
     * Stores mode 0 or 1 for later USB connections and returns it. Any other value returns -13 and
     * leaves mode unchanged.
     */
    public int setMode(int modeSetting) {
        if (modeSetting != 0 && modeSetting != 1) {
            return -13;
        }
        mode = modeSetting;
        return mode;
    }

    /**
     * Connects the reader named readerName from selectedReaders and sets readerType, then reports
     * the connect result through onSelectReaderNA. The return value is 0, or -1 after an
     * exception. An empty name reports -13 and resets, an unknown name reports -3, and Bluetooth
     * off reports -17.
     */
    public int selectReader(String readerName) {
        try {
            int connectError;
            if (!opened) {
                callback.onSelectReaderNA(-10);
                return 0;
            }
            // For "CA" with enabled flag 1, a time past the final date reports -99 through
            // onOpenLibNA, not onSelectReaderNA.
            if (this.libraryName.compareTo("CA") == 0 && settings.getEnabledFlags()[1]) {
                Date date = new Date();
                if (date.after(settings.getFinalDate())) {
                    callback.onOpenLibNA(-99);
                    return 0;
                }
            }
            if (settings.isChecked()) {
                File base = new File(settings.getBasePath());
                if (ContextCompat.checkSelfPermission(activity,
                        Manifest.permission
                                .WRITE_EXTERNAL_STORAGE) != PackageManager
                        .PERMISSION_GRANTED &&
                        !base.canWrite()) {
                    callback.onOpenLibNA(-31);
                    return 0;
                }
            }

            if (readerName.compareTo("") == 0) {
                callback.onSelectReaderNA(-13);
                resetReader();
                return 0;
            }

            ReaderDevice readerDevice = null;
            // The loop does not break, so when several entries match, the last one wins.
            for (ReaderDevice tempDevice : selectedReaders) {
                if (tempDevice.matchesName(readerName)) {
                    readerDevice = tempDevice;
                }
            }

            if (readerDevice == null) {
                callback.onSelectReaderNA(-3);
                return 0;
            }
            switch (readerDevice.getConnectionType()) {
                // USB Reader
                case 1: {
                    boolean foundUsb = false;
                    for (UsbDevice usbDevice : usbManager.getDeviceList().values()) {
                        try {
                            // The stored UsbDevice is looked up again among the currently attached
                            // devices. If it was unplugged, -3 is reported.
                            if (usbDevice.equals(readerDevice.getUsbDevice())) {
                                readerDevice.setUsbDevice(usbDevice);
                                foundUsb = true;
                                break;
                            }
                        } catch (Exception ex) {
                            ex.getStackTrace();
                        }
                    }
                    if (!foundUsb) {
                        callback.onSelectReaderNA(-3);
                        return 0;
                    } else {
                        readerDevice.getUsbDevice();
                    }
                    // Choosing a different reader first disconnects the current one. Reselecting
                    // the same name keeps the connection open while connecting again.
                    if (!readerDevice.matchesName(lastReaderName)) {
                        resetReader();
                    }
                    connectError = usbLib.connectDevice(readerDevice, mode);
                    // readerType is set before the result is checked, so that resetReader on
                    // failure disconnects through the matching controller. It is then set back to
                    // 0.
                    readerType = 1;

                    if (connectError != 0) {
                        resetReader();
                        readerType = 0;
                    } else {
                        lastReaderName = readerDevice.getModelName();
                        selectedReader = readerDevice;
                    }
                    callback.onSelectReaderNA(connectError);
                    break;
                }

                // Classic
                case 2: {
                    if (!getBluetoothAdapter(ReaderManager.this).isEnabled()) {
                        callback.onSelectReaderNA(-17);
                        return 0;
                    }
                    readerDevice.getBluetoothDevice();
                    if (!readerDevice.matchesName(lastReaderName)) {
                        resetReader();
                    }
                    connectError = classicLib.connectTo(readerDevice);
                    readerType = 2;
                    if (connectError != 0) {
                        resetReader();
                        readerType = 0;
                    } else {
                        lastReaderName = readerDevice.getModelName();
                        selectedReader = readerDevice;
                    }
                    callback.onSelectReaderNA(connectError);
                    break;
                }
                // BLE Reader
                case 3: {
                    if (!getBluetoothAdapter(ReaderManager.this).isEnabled()) {
                        callback.onSelectReaderNA(-17);
                        return 0;
                    }
                    readerDevice.getBluetoothDevice();
                    if (!readerDevice.matchesName(lastReaderName)) {
                        resetReader();
                    }
                    connectError = bleLib.connectTo(readerDevice);
                    readerType = 3;
                    if (connectError != 0) {
                        resetReader();
                        readerType = 0;
                    } else {
                        keepAlive = true;
                        // A new generation number makes any earlier keep-alive thread exit at its
                        // next check, leaving one active pinger per connection.
                        final int generation = ++keepAliveGeneration;
                        final ReaderDevice keepAliveDevice = readerDevice;
                        // keep the connection alive while no command is running
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                while (isKeepAlive(ReaderManager.this) && generation == keepAliveGeneration) {
                                    try {
                                        // Sleeps 175 seconds (1750 × 100 ms) between attempts. It
                                        // reconnects only if no command is running and this
                                        // thread's generation is still current.
                                        Thread.sleep(1750 * 100);
                                        if (!getBusy(ReaderManager.this) && isKeepAlive(ReaderManager.this) && generation == keepAliveGeneration) {
                                            getBleLib().connectWithRetry(keepAliveDevice);
                                        }
                                    } catch (InterruptedException ex) {
                                        ex.printStackTrace();
                                    }
                                }

                            }
                        }).start();
                        lastReaderName = readerDevice.getModelName();
                        selectedReader = readerDevice;
                    }
                    callback.onSelectReaderNA(connectError);
                    break;
                }
                // SmartReader
                case 4: {
                    if (!getBluetoothAdapter(ReaderManager.this).isEnabled()) {
                        callback.onSelectReaderNA(-17);
                        return 0;
                    }
                    readerDevice.getCardTerminal();
                    if (!readerDevice.matchesName(lastReaderName)) {
                        resetReader();
                    }
                    connectError = smartLib.connectDevice(readerDevice, bluetoothManager);
                    readerType = 4;
                    if (connectError != 0) {
                        resetReader();
                        readerType = 0;
                    } else {
                        keepAlive = true;
                        final int generation = ++keepAliveGeneration;
                        final ReaderDevice keepAliveDevice = readerDevice;
                        // keep the connection alive while no command is running
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                while (isKeepAlive(ReaderManager.this) && generation == keepAliveGeneration) {
                                    try {
                                        Thread.sleep(1750 * 100);
                                        if (!getBusy(ReaderManager.this) && isKeepAlive(ReaderManager.this) && generation == keepAliveGeneration) {
                                            getSmartLib().initSession(keepAliveDevice);
                                        }
                                    } catch (InterruptedException ex) {
                                        ex.printStackTrace();
                                    }
                                }

                            }
                        }).start();
                        lastReaderName = readerDevice.getModelName();
                        selectedReader = readerDevice;
                    }
                    callback.onSelectReaderNA(connectError);
                    break;
                }
                default:
                    callback.onSelectReaderNA(-3);
                    break;
            }
            return 0;
        } catch (Exception ex) {
            resetReader();
            readerType = 0;
            callback.onSelectReaderNA(-4);
            return -1;
        }
    }

    /**
     * false until openLibrary's UI step has set the adapter, and false when the device has no
     * Bluetooth adapter.
     */
    public final boolean isBluetoothEnabled() {
        if (bluetoothAdapter == null) {
            return false;
        }
        return bluetoothAdapter.isEnabled();
    }

    public final boolean isGpsEnabled() {
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Closes the current connection through its controller, unregisters the receiver if it was
     * opened, and stops keep-alive loops. The library must be opened again before use.
     */
    public int closeLibrary() {
        if (readerType == 1) {
            usbLib.resetSession();
            usbLib.releaseTerminal();
        } else if (readerType == 2) {
            classicLib.closeConnection();
            classicLib.disconnect();
        } else if (readerType == 3) {
            bleLib.closeConnection();
            bleLib.disconnect();
        } else if (readerType == 4) {
            smartLib.resetSession();
            smartLib.releaseTerminal();
        }
        if (opened) {
            activity.getApplicationContext().unregisterReceiver(discoveryReceiver);
        }
        keepAlive = false;
        opened = false;
        return 0;
    }

    /**
     * Returns the card status from the connected controller, or an error code: -10 when not
     * opened, -3 with no reader, -17 when a Bluetooth reader is unreachable because Bluetooth is
     * off, -4, -16, or the code from getReaderError. The "CA" grace-date check reports -99 through
     * onOpenLibNA and returns 0.
     */
    public int checkReaderStatus() {
        this.busy = true;
        int status;

        if (!this.opened) {
            this.busy = false;
            return -10;
        }

        if (this.libraryName.compareTo("CA") == 0 && settings.getEnabledFlags()[1]) {
            Date date = new Date();
            if (date.after(settings.getGraceDate())) {
                callback.onOpenLibNA(-99);
                return 0;
            }
        }

        if (readerType == 0) {
            this.busy = false;
            return -3;
        }
        if (readerType == 1) {
            status = usbLib.getCardStatus();
        } else if (readerType == 2) {
            status = classicLib.getCardStatus();
        } else if (readerType == 3) {
            // The BLE path maps -16 straight through and turns other failures into -4 (or -17 when
            // Bluetooth is off), unless getReaderError reports 1.
            status = bleLib.getCardStatus();
            if (status == -16) {
                this.busy = false;
                return -16;
            }
            if (status != 0) {
                int errorType = getReaderError();
                if (errorType != 1) {
                    if (errorType == -3 && (readerType == 2 || readerType == 3) && !isBluetoothEnabled()) {
                        this.busy = false;
                        return -17;
                    }
                    this.busy = false;
                    return -4;
                }
            }
        } else if (readerType == 4) {
            status = smartLib.getCardStatus();
        } else if (readerType == 5) {
            status = -1;
        } else {
            this.busy = false;
            return -3;
        }
        if (status != 0) {
            // getReaderError clears busy before returning, so busy is already false from here on
            // in every branch.
            int errorType = this.getReaderError();
            if (errorType != 1) {
                if (errorType == -3 && (readerType == 2 || readerType == 3) && !this.isBluetoothEnabled()) {
                    this.busy = false;
                    return -17;
                }
                this.busy = false;
                return errorType;
            }
            // A presence result of 1 combined with status -16 or -1 is reported as -4. Other
            // non-zero statuses fall through and are returned unchanged.
            if (status == -16 || status == -1) {
                return -4;
            }
        }
        this.busy = false;
        return status;
    }

    /**
     * Disconnects the current reader through its controller and clears the selection, readerType
     * and keepAlive. Returns -10 when not opened. Unlike disconnectReader, it does not close the
     * USB or Bluetooth session first.
     */
    public final int resetReader() {
        if (!opened) {
            return -10;
        }
        if (readerType == 1) {
            usbLib.releaseTerminal();
        } else if (readerType == 2) {
            classicLib.disconnect();
        } else if (readerType == 3) {
            bleLib.disconnect();
        } else if (readerType == 4) {
            smartLib.releaseTerminal();
        }
        lastReaderName = "";
        selectedReader = null;
        readerType = 0;
        keepAlive = false;
        return 0;
    }

    /**
     * Closes the session and then disconnects, per connection type. A smart reader is disconnected
     * through the terminal manager using the selected reader's terminal. The selection state is
     * then cleared.
     */
    public int disconnectReader() {
        if (!opened) {
            return -10;
        }
        if (readerType == 1) {
            usbLib.resetSession();
            usbLib.releaseTerminal();
        } else if (readerType == 2) {
            classicLib.closeConnection();
            classicLib.disconnect();
        } else if (readerType == 3) {
            bleLib.closeConnection();
            bleLib.disconnect();
        } else if (readerType == 4) {
            bluetoothManager.disconnect(selectedReader.getCardTerminal());
        }
        lastReaderName = "";
        readerType = 0;
        keepAlive = false;
        selectedReader = null;
        return 0;
    }

    /**
     * Cancels the running operation through the controller but keeps the connection and selection.
     * Returns -10 when not opened, -3 without a reader, and 0 otherwise.
     */
    public int abortReader() {
        this.busy = true;
        if (!opened) {
            this.busy = false;
            return -10;
        }
        if (readerType == 0) {
            this.busy = false;
            return -3;
        }
        if (readerType == 1) {
            usbLib.resetSession();
        } else if (readerType == 2) {
            classicLib.closeConnection();
        } else if (readerType == 3) {
            bleLib.closeConnection();
        } else if (readerType == 4) {
            smartLib.resetSession();
        }
        this.busy = false;
        return 0;
    }

    /**
     * Maps the controller's card-presence value to a result: 3 becomes -16, and 612 or -1 become
     * -3; other values pass through. Example: 612 returns -3 and 1 returns 1. It always leaves
     * busy false, including for callers that set it.
     */
    public int getReaderError() {
        this.busy = true;
        int errorType = 0;
        if (!opened) {
            this.busy = false;
            return -10;
        }
        if (readerType == 0) {
            this.busy = false;
            return -3;
        }

        if (readerType == 1) {
            errorType = usbLib.getCardPresence();
        } else if (readerType == 2) {
            errorType = classicLib.getCardPresence();
        } else if (readerType == 3) {
            errorType = bleLib.getCardPresence();
        } else if (readerType == 4) {
            errorType = smartLib.getCardPresence();
        } else {
            this.busy = false;
            return -3;
        }

        if (errorType == 3) {
            errorType = -16;
        }

        if (errorType == 612 || errorType == -1) {
            errorType = -3;
        }
        this.busy = false;
        return errorType;
    }

    /**
     * Reads the card number text and reports it through onGetNIDNumberNA, decoding errors as
     * readNidText does. Classic and BLE readers use getVersion for this. Type 5 reports empty text
     * with code 0.
     */
    public int readNidNumber() {
        try {

            String data = "";
            this.busy = true;
            if (!opened) {
                this.busy = false;
                this.callback.onGetNIDNumberNA(data, -10);
                return 0;
            }
            if (readerType == 0) {
                this.busy = false;
                this.callback.onGetNIDNumberNA(data, -3);
                return 0;
            }

            if (readerType == 1) {
                data = usbLib.readCardDetails();
            } else if (readerType == 2) {
                data = classicLib.getVersion();

            } else if (readerType == 3) {
                data = bleLib.getVersion();

            } else if (readerType == 4) {
                data = smartLib.readCardDetails();
            } else if (readerType == 5) {
                data = "";
            } else {
                this.busy = false;
                this.callback.onGetNIDNumberNA(data, -3);
                return 0;
            }

            if (data != null) {
                if (data.startsWith("-")) {
                    int code = this.getReaderError();
                    if (code == -3) {
                        this.callback.onGetNIDNumberNA(data, -3);
                        this.busy = false;
                        return 0;
                    } else if (code == -16) {
                        this.callback.onGetNIDNumberNA(data, -16);
                        this.busy = false;
                        return 0;
                    } else {
                        this.callback.onGetNIDNumberNA(data, Integer.parseInt(data));
                        this.busy = false;
                        return 0;
                    }

                } else {
                    this.busy = false;
                    this.callback.onGetNIDNumberNA(data, 0);
                    return 0;
                }
            } else {
                this.busy = false;
                this.callback.onGetNIDNumberNA(data, -6);
                return 0;
            }
        } catch (Exception ex) {
            this.callback.onGetNIDNumberNA("", -6);
            return -1;
        }
    }

    /**
     * Reads the photo into a fixed 5120-byte buffer and reports it through onGetNIDPhotoNA. Data
     * longer than 5120 bytes makes arraycopy throw, which is reported as a null buffer with -5 and
     * a return of -1. Type 5 leaves the buffer zeroed and reports success.
     */
    public int readNidPhoto() {
        try {

            byte[] data = new byte[5120];
            this.busy = true;
            if (!opened) {
                this.busy = false;
                this.callback.onGetNIDPhotoNA(data, -10);
                return 0;
            }
            if (readerType == 0) {
                this.busy = false;
                this.callback.onGetNIDPhotoNA(data, -3);
                return 0;
            }

            long start = System.currentTimeMillis();

            if (readerType == 1) {
                byte[] tempData = usbLib.readRawData();
                System.arraycopy(tempData, 0, data, 0, tempData.length);
            } else if (readerType == 2) {
                byte[] tempData = classicLib.readBytes();
                System.arraycopy(tempData, 0, data, 0, tempData.length);
            } else if (readerType == 3) {
                byte[] tempData = bleLib.readBytes();
                System.arraycopy(tempData, 0, data, 0, tempData.length);
            } else if (readerType == 4) {
                byte[] tempData = smartLib.readRawData();
                System.arraycopy(tempData, 0, data, 0, tempData.length);
            } else if (readerType != 5) {
                this.busy = false;
                this.callback.onGetNIDPhotoNA(data, -3);
                return 0;
            }
            double time_count = (System.currentTimeMillis() - start) / 1000.0;

            String.format("%.1f", time_count);

            // A first byte of 'E' marks an error reply. Reader-level -3 and -16 take precedence;
            // otherwise the second byte is the code.
            if (data[0] == 'E') {
                int code = this.getReaderError();
                if (code == -3) {
                    this.callback.onGetNIDPhotoNA(data, -3);
                    this.busy = false;
                    return 0;
                } else if (code == -16) {
                    this.callback.onGetNIDPhotoNA(data, -16);
                    this.busy = false;
                    return 0;
                } else {
                    // The second byte is used as a signed value and is also returned. Example:
                    // 0xFB gives -5.
                    int errorNum = data[1];
                    this.busy = false;
                    this.callback.onGetNIDPhotoNA(data, errorNum);
                    return errorNum;
                }
            } else {
                this.busy = false;
                this.callback.onGetNIDPhotoNA(data, 0);
                return 0;
            }
        } catch (Exception ex) {
            callback.onGetNIDPhotoNA(null, -5);
            return -1;
        }
    }

    /**
     * Reports the scanned readers. Those whose name matches filterName come first, then the rest,
     * so the dialog's choice is listed first. Every entry is also appended to selectedReaders for
     * selectReader. With skipSort set, an empty list and count 0 are sent.
     */
    public final void notifyReaderList() {
        ArrayList<String> readersList = new ArrayList<>();
        if (!skipSort) {
            readersList.clear();
            for (ReaderDevice device : readers) {
                if (device.matchesName(filterName)) {
                    readersList.add(device.getModelName());
                    selectedReaders.add(device);
                }
            }
            for (ReaderDevice device : readers) {
                if (!device.matchesName(filterName)) {
                    readersList.add(device.getModelName());
                    selectedReaders.add(device);
                }
            }
            callback.onGetReaderListNA(readersList, readersList.size());
        } else {
            callback.onGetReaderListNA(readersList, 0);
        }
    }

    /**
     * Runs the licence update and reports its text result, parsed as an integer, through
     * onUpdateLicenseFileNA. Returns -1 after an exception, which includes text that is not a
     * number. -10 is reported when not opened and -31 when the base folder is not writable without
     * the permission.
     */
    public int updateLicenseFile() {
        try {
            if (!opened) {
                callback.onUpdateLicenseFileNA(-10);
                return 0;
            }
            if (settings.isChecked()) {
                File base = new File(settings.getBasePath());
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && !base.canWrite()) {
                    this.callback.onUpdateLicenseFileNA(-31);
                    return 0;
                }
            }

            LicenseUpdater licenseUpdater = new LicenseUpdater(activity);
            String stat = licenseUpdater.checkLicense();
            callback.onUpdateLicenseFileNA(Integer.parseInt(stat));
        } catch (Exception e) {
            callback.onUpdateLicenseFileNA(-1);
            return -1;
        }
        return 0;
    }

    /**
     * Calls BluetoothDevice's isConnected method by reflection. Any failure, including a missing
     * method, is rethrown as IllegalStateException, which reaches startReaderScan's caller.
     */
    public static boolean isDeviceConnected(BluetoothDevice device) {
        try {
            Method m = device.getClass().getMethod("isConnected");
            return (boolean) m.invoke(device);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns the 16-byte MD5 digest of s encoded with the platform default charset, or null if
     * MD5 is unavailable.
     */
    public static byte[] md5Bytes(String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            return digest.digest();
        } catch (NoSuchAlgorithmException exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the MD5 of s as 32 lowercase hex characters, padding each byte to two digits.
     * Example: byte 10 becomes "0a" and byte -1 becomes "ff" after masking with 0xFF. Returns an
     * empty string if MD5 is unavailable.
     */
    public static String md5Hex(String s) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");

            md5.update(s.getBytes());
            byte[] digest = md5.digest();
            StringBuilder hexString = new StringBuilder();
            for (byte aDigest : digest) {
                StringBuilder h = new StringBuilder(Integer.toHexString(0xFF & aDigest));
                while (h.length() < 2) {
                    h.insert(0, "0");
                }
                hexString.append(h);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException exception) {
            exception.printStackTrace();
        }
        return "";
    }

    /**
     * Cancels classic discovery only when a discovery broadcast has marked it active. For
     * smart-card scans it then starts a 3000 ms terminal scan that ends with pendingTask, which
     * joins the discovery phase to the terminal-scan phase.
     */
    public final void cancelBtDiscovery() {
        if (discoveryActive) {
            discoveryActive = false;
            getBluetoothAdapter(ReaderManager.this).cancelDiscovery();
            Log.d("ACS", "cancelDiscoveryBT");
            if (scanSmartCard) {
                startLeScan(pendingTask, 3000);
            }
        }
    }

    /**
     * These static accessors expose instance state to the anonymous Runnables, receivers and
     * listeners above. Each only reads or assigns one field, or forwards to one instance method.
     */
    public static boolean isKeepAlive(ReaderManager readerManager) {
        return readerManager.keepAlive;
    }

    /**
     * These return raw ArrayList types, so callers add elements without type checks.
     */
    public static ArrayList getFoundDevices(ReaderManager readerManager) {
        return readerManager.foundDevices;
    }


    public static ArrayList getFoundTerminals(ReaderManager readerManager) {
        return readerManager.foundTerminals;
    }



    /**
     * Forwards to notifyReaderList, which reports the current readers through the callback.
     */
    public static void notifyReaders(ReaderManager readerManager) {
        readerManager.notifyReaderList();
    }


    public static ArrayList getReaders(ReaderManager readerManager) {
        return readerManager.readers;
    }

    public static TextView getStatusText(ReaderManager readerManager) {
        return readerManager.statusText;
    }

    public static boolean isGpsOn(ReaderManager readerManager) {
        return readerManager.isGpsEnabled();
    }



    /**
     * Forwards to startReaderScan. The rescan link and listReadersAsync use it with the stored
     * pendingFlags.
     */
    public static int scanWith(ReaderManager readerManager, int pendingFlags) {
        return readerManager.startReaderScan(pendingFlags);
    }

    public static AlertDialog setDialog(ReaderManager readerManager, AlertDialog dialog) {
        return readerManager.dialog = dialog;
    }

    public static BluetoothAdapter getBluetoothAdapter(ReaderManager readerManager) {
        return readerManager.bluetoothAdapter;
    }

    public static BluetoothAdapter setBluetoothAdapter(ReaderManager readerManager, BluetoothAdapter bluetoothAdapter) {
        return readerManager.bluetoothAdapter = bluetoothAdapter;
    }

    public static ArrayAdapter setAdapter(ReaderManager readerManager, ArrayAdapter adapter) {
        return readerManager.adapter = adapter;
    }

    public static ProgressBar setProgressBar(ReaderManager readerManager, ProgressBar progressBar) {
        return readerManager.progressBar = progressBar;
    }

    public static TextView setRescanView(ReaderManager readerManager, TextView rescanView) {
        return readerManager.rescanView = rescanView;
    }

    public static Runnable setPendingTask(ReaderManager readerManager, Runnable pendingTask) {
        return readerManager.pendingTask = pendingTask;
    }

    public static boolean isBondedNamed(ReaderManager readerManager, String name) {
        return readerManager.isInBondList(name);
    }

    public static boolean setAutoPick(ReaderManager readerManager, boolean autoPick) {
        return readerManager.autoPick = autoPick;
    }

    public static TextView setStatusText(ReaderManager readerManager, TextView statusText) {
        return readerManager.statusText = statusText;
    }

    public static BluetoothTerminalManager getBluetoothManager(ReaderManager readerManager) {
        return readerManager.bluetoothManager;
    }

    public static String setFilterName(ReaderManager readerManager, String filterName) {
        return readerManager.filterName = filterName;
    }

    /**
     * Static access to the BLE controller for keep-alive threads. It returns whatever the latest
     * openLibrary call assigned.
     */
    public static BleDeviceClient getBleLib() {
        return bleLib;
    }

    public static boolean setDiscoveryActive(ReaderManager readerManager, boolean discoveryActive) {
        return readerManager.discoveryActive = discoveryActive;
    }

    public static ProgressBar getProgressBar(ReaderManager readerManager) {
        return readerManager.progressBar;
    }

    public static BluetoothReaderController getSmartLib() {
        return smartLib;
    }

    public static boolean setIdle(ReaderManager readerManager, boolean idle) {
        return readerManager.idle = idle;
    }

    public static boolean isAutoPick(ReaderManager readerManager) {
        return readerManager.autoPick;
    }

    public static boolean setSkipSort(ReaderManager readerManager, boolean skipSort) {
        return readerManager.skipSort = skipSort;
    }

    public static TextView getRescanView(ReaderManager readerManager) {
        return readerManager.rescanView;
    }

    public static boolean setOpened(ReaderManager readerManager, boolean opened) {
        return readerManager.opened = opened;
    }


    /**
     * Forwards to addUsbReaders, which does nothing unless the first USB pass of the scan found no
     * reader.
     */
    public static void refreshUsbList(ReaderManager readerManager) {
        readerManager.addUsbReaders();
    }

    public static boolean isDiscoveryActive(ReaderManager readerManager) {
        return readerManager.discoveryActive;
    }

    public static Runnable getPendingTask(ReaderManager readerManager) {
        return readerManager.pendingTask;
    }

    public static Runnable getScanTimeoutTask(ReaderManager readerManager) {
        return readerManager.scanTimeoutTask;
    }

    /**
     * Forwards to cancelBtDiscovery, so cancelling may also start the follow-up terminal scan for
     * smart-card scans.
     */
    public static void cancelDiscoveryFor(ReaderManager readerManager) {
        readerManager.cancelBtDiscovery();
    }

    /**
     * Read by the keep-alive threads to skip a reconnect while a command is running.
     */
    public static boolean getBusy(ReaderManager readerManager) {
        return readerManager.busy;
    }

    public static String getLibraryName(ReaderManager readerManager) {
        return readerManager.libraryName;
    }

    public static boolean isShowDialog(ReaderManager readerManager) {
        return readerManager.showDialog;
    }

    public static ArrayAdapter getAdapter(ReaderManager readerManager) {
        return readerManager.adapter;
    }

    public static ArrayList getAdapterItems(ReaderManager readerManager) {
        return readerManager.adapterItems;
    }

    public static Activity getActivity(ReaderManager readerManager) {
        return readerManager.activity;
    }

    public static AlertDialog getDialog(ReaderManager readerManager) {
        return readerManager.dialog;
    }

    public static boolean isIdle(ReaderManager readerManager) {
        return readerManager.idle;
    }

    public static String getLastReaderName(ReaderManager readerManager) {
        return readerManager.lastReaderName;
    }

    /**
     * Forwards to resetReader. The receiver uses it when the current reader's Bluetooth link
     * drops.
     */
    public static int resetReaderFor(ReaderManager readerManager) {
        return readerManager.resetReader();
    }

    public static Runnable getStopDiscoveryTask(ReaderManager readerManager) {
        return readerManager.stopDiscoveryTask;
    }

    public static int getPendingFlags(ReaderManager readerManager) {
        return readerManager.pendingFlags;
    }

    public static boolean isAutoSelect(ReaderManager readerManager) {
        return readerManager.autoSelect;
    }

    public static BaseResponseListener getCallback(ReaderManager readerManager) {
        return readerManager.callback;
    }

    public static Handler getHandler(ReaderManager readerManager) {
        return readerManager.handler;
    }

    public static BroadcastReceiver getDiscoveryReceiver(ReaderManager readerManager) {
        return readerManager.discoveryReceiver;
    }


}
