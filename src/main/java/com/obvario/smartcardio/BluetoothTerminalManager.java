package com.obvario.smartcardio;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;
import android.os.ParcelUuid;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;

/**
 * The Class BluetoothTerminalManager provides methods to manage ACS Bluetooth Readers.
 */
public class BluetoothTerminalManager {

	/**
	 * Callback invoked for each terminal found while scanning.
	 */
	public interface TerminalScanCallback {

		/**
		 * Called when a terminal is found.
		 *
		 * @param terminal the terminal
		 */
		void onScan(CardTerminal terminal);
	}

	/** The Constant IOCTL_ESCAPE. */
	public static final int IOCTL_ESCAPE = 3500;

	/** The Constant BATTERY_STATUS_NOT_SUPPORTED. */
	public static final int BATTERY_STATUS_NOT_SUPPORTED = 0;

	/** The Constant BATTERY_STATUS_NONE. */
	public static final int BATTERY_STATUS_NONE = 1;

	/** The Constant BATTERY_STATUS_LOW. */
	public static final int BATTERY_STATUS_LOW = 2;

	/** The Constant BATTERY_STATUS_FULL. */
	public static final int BATTERY_STATUS_FULL = 3;

	/** The Constant BATTERY_STATUS_USB_PLUGGED. */
	public static final int BATTERY_STATUS_USB_PLUGGED = 4;

	/** The Constant DEVICE_INFO_MODEL_NUMBER_STRING. */
	public static final int DEVICE_INFO_MODEL_NUMBER_STRING = 0x2a24;

	/** The Constant DEVICE_INFO_SYSTEM_ID. */
	public static final int DEVICE_INFO_SYSTEM_ID = 0x2a23;

	/** The Constant DEVICE_INFO_SERIAL_NUMBER_STRING. */
	public static final int DEVICE_INFO_SERIAL_NUMBER_STRING = 0x2a25;

	/** The Constant DEVICE_INFO_FIRMWARE_REVISION_STRING. */
	public static final int DEVICE_INFO_FIRMWARE_REVISION_STRING = 0x2a26;

	/** The Constant DEVICE_INFO_HARDWARE_REVISION_STRING. */
	public static final int DEVICE_INFO_HARDWARE_REVISION_STRING = 0x2a27;

	/** The Constant DEVICE_INFO_MANUFACTURER_NAME_STRING. */
	public static final int DEVICE_INFO_MANUFACTURER_NAME_STRING = 0x2a29;

	/** The Constant DEVICE_INFO_SOFTWARE_REVISION_STRING. */
	public static final int DEVICE_INFO_SOFTWARE_REVISION_STRING = 0x2a28;

	/** The Constant TERMINAL_TYPE_ACR1255U_J1. */
	public static final int TERMINAL_TYPE_ACR1255U_J1 = 1;

	/** The Constant TERMINAL_TYPE_AMR220_C. */
	public static final int TERMINAL_TYPE_AMR220_C = 2;

	/** The Constant TERMINAL_TYPE_ACR1255U_J1_V2. */
	public static final int TERMINAL_TYPE_ACR1255U_J1_V2 = 3;

	/** The Constant TERMINAL_TYPE_ACR3901U_S1. */
	public static final int TERMINAL_TYPE_ACR3901U_S1 = 0;

	/** The context. */
	private Context context;

	/** The bluetooth adapter. */
	private BluetoothAdapter bluetoothAdapter;

	/** The leScanCallback. */
	private android.bluetooth.BluetoothAdapter.LeScanCallback leScanCallback;

	/** The scanCallback. */
	private ScanCallback scanCallback;

	/** The scanning. */
	private boolean scanning;

	/** The terminals. */
	private final ArrayList<BluetoothTerminal> terminals = new ArrayList<BluetoothTerminal>();

	/** The changed. */
	private boolean changed;

	/** The lock. */
	private ReentrantLock lock = new ReentrantLock();

	/** The condition. */
	private Condition condition = lock.newCondition();

	/** The listener. */
	private BluetoothTerminal.TerminalListener listener = new BluetoothTerminal.TerminalListener() {

		// Any connection state change of any terminal sets changed and wakes every thread blocked
		// in waitForChange.
		@Override
		public void onBluetoothConnectionStateChanged(final BluetoothTerminal terminal, int connectionState) {
			lock.lock();
			try {
				changed = true;
				condition.signalAll();
			} finally {
				lock.unlock();
			}
		}
	};

	/**
	 * Instantiates a new Bluetooth terminal manager.
	 *
	 * @param context the context
	 */
	public BluetoothTerminalManager(Context context) {
		if (context == null) {
			throw new IllegalArgumentException("Context must not be null");
		}

		this.context = context;

		// A missing Bluetooth service or adapter throws NullPointerException, not
		// IllegalArgumentException.
		BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		if (manager == null) {
			throw new NullPointerException("BluetoothManager not available");
		}

		bluetoothAdapter = manager.getAdapter();
		if (bluetoothAdapter == null) {
			throw new NullPointerException("BluetoothAdapter not available");
		}
	}

	/**
	 * Returns the lock of the given manager.
	 *
	 * @param manager the manager
	 * @return the lock
	 */
	public static Lock getLock(BluetoothTerminalManager manager) {
		// Exposes the lock that guards changed, so outside code can await or signal condition
		// under the same lock.
		return manager.lock;
	}

	/**
	 * Returns the condition of the given manager.
	 *
	 * @param manager the manager
	 * @return the condition
	 */
	public static Condition getCondition(BluetoothTerminalManager manager) {
		return manager.condition;
	}

	/**
	 * Gets the context.
	 *
	 * @return the context
	 */
	public final Context getContext() {
		return context;
	}

	/**
	 * Waits for change.
	 *
	 * @param timeout the timeout (in milliseconds)
	 * @return true, if successful, otherwise -- false
	 * @throws CardException the card exception
	 */
	public final boolean waitForChange(long timeout) throws CardException {
		lock.lock();
		try {
			// Clearing on entry means only changes after this call count; earlier ones are
			// discarded.
			changed = false;

			// The loop absorbs spurious wake-ups. A timeout of 0 waits without limit; otherwise
			// each await gets the full timeout again, so a wake-up without a change can stretch
			// the total wait.
			while (changed == false) {
				if (timeout == 0L) {
					condition.await();
				} else {
					if (condition.await(timeout, TimeUnit.MILLISECONDS) == false) {
						// Time ran out without a signal; the result is still changed, which may
						// have been set meanwhile.
						break;
					}
				}
			}

			return changed;
		} catch (InterruptedException e) {
			// Interruption becomes a CardException with the InterruptedException as cause; finally
			// still releases the lock.
			throw new CardException("waitForChange() failed", e);
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Returns the listener.
	 *
	 * @return the listener
	 */
	public final BluetoothTerminal.TerminalListener getListener() {
		return listener;
	}

	/**
	 * Reports the terminals of a scanned device to the callback, creating and
	 * registering them if the device is not known yet.
	 *
	 * @param manager the manager
	 * @param readCallback the read callback
	 * @param terminalType the terminal type
	 * @param device the device
	 */	
	public static void reportDevice(BluetoothTerminalManager manager, TerminalScanCallback readCallback, int terminalType,
			final BluetoothDevice device) {
		// Scans report the same device many times. Only the first report creates terminals; later
		// reports re-send the terminals already registered for that device.
		ArrayList<BluetoothTerminal> list = new ArrayList<BluetoothTerminal>();

		// Check if the bluetooth device is registered.

		synchronized (manager.terminals) {
			for (final BluetoothTerminal terminal : manager.terminals) {
				if (terminal.getDevice().equals(device)) {
					list.add(terminal);
				}
			}
		}

		if (list.size() > 0) {

			// The device is already registered; report its terminals.

			for (final BluetoothTerminal terminal : list) {
				readCallback.onScan(terminal);
			}
		} else {

			// Create terminal.

			final String deviceName = device.getName();

			ArrayList<CardTerminal> arrayList = new ArrayList<CardTerminal>();

			// One terminal per device, except AMR220_C, which yields an ICC and a PICC terminal.
			// An unknown type creates and reports nothing.
			switch (terminalType) {
			case TERMINAL_TYPE_ACR3901U_S1: {
				Acr3901uS1Terminal bluetoothTerminal = new Acr3901uS1Terminal(manager, device);

				arrayList.add(bluetoothTerminal);
				break;
			}
			case TERMINAL_TYPE_ACR1255U_J1: {
				BluetoothCardTerminal bluetoothTerminal = new BluetoothCardTerminal(manager, device);
				
				arrayList.add(bluetoothTerminal);
				break;
			}
			case TERMINAL_TYPE_AMR220_C: {
				SecureChannelReader reader = new SecureChannelReader(manager, device);
				// The terminals are stored in the reader's own slot array, which must hold at
				// least two entries: index 0 is ICC, index 1 is PICC.
				BluetoothTerminal[] bluetoothTerminals = reader.getSlots();
				bluetoothTerminals[0] = new IccCardTerminal(reader);
				bluetoothTerminals[1] = new PiccCardTerminal(reader);

				arrayList.add(bluetoothTerminals[0]);
				arrayList.add(bluetoothTerminals[1]);
				break;
			}

			case TERMINAL_TYPE_ACR1255U_J1_V2: {
				BluetoothLeTerminal acr1255uJ1V2Terminal = new BluetoothLeTerminal(manager, device);
				
				arrayList.add(acr1255uJ1V2Terminal);
				break;
			}

			default: {
				break;
			}
			}

			// Each terminal is added before the callback sees it, so getTerminals() already
			// contains it inside onScan.
			for (final CardTerminal cardTerminal : arrayList) {
				BluetoothTerminal terminal = (BluetoothTerminal) cardTerminal;

				// Add to list of terminals.

				synchronized (manager.terminals) {
					manager.terminals.add(terminal);
				}

				readCallback.onScan(cardTerminal);
			}
		}
	}

	/**
	 * Disconnect.
	 *
	 * @param terminal the terminal
	 */
	public void disconnect(CardTerminal terminal) {
		if (terminal == null) {
			throw new IllegalArgumentException("Terminal must not be null");
		}

		// Only BluetoothTerminal instances are accepted; the same checks guard every per-terminal
		// method below.
		if (terminal instanceof BluetoothTerminal == false) {
			throw new IllegalArgumentException("Terminal must be an instance of Bluetooth terminal");
		}

		((BluetoothTerminal) terminal).disconnect();
	}

	/**
	 * Gets the battery level.
	 *
	 * @param terminal the terminal
	 * @param timeout the time-out (in milliseconds)
	 * @return the battery level
	 * @throws CardException the card exception
	 */
	public int getBatteryLevel(CardTerminal terminal, long timeout) throws CardException {
		if (terminal == null) {
			throw new IllegalArgumentException("Terminal must not be null");
		}

		if ((terminal instanceof BluetoothTerminal) == false) {
			throw new IllegalArgumentException("Terminal must be an instance of Bluetooth terminal");
		}

		return ((BluetoothTerminal) terminal).getBatteryLevel(timeout);
	}

	/**
	 * Gets the battery status.
	 *
	 * @param terminal the terminal
	 * @param timeout the time-out (in milliseconds)
	 * @return the battery status
	 * @throws CardException the card exception
	 */
	public int getBatteryStatus(CardTerminal terminal, long timeout) throws CardException {
		if (terminal == null) {
			throw new IllegalArgumentException("Terminal must not be null");
		}

		if ((terminal instanceof BluetoothTerminal) == false) {
			throw new IllegalArgumentException("Terminal must be an instance of Bluetooth terminal");
		}

		return ((BluetoothTerminal) terminal).getBatteryStatus(timeout);
	}

	/**
	 * Gets the device info.
	 *
	 * @param terminal the terminal
	 * @param type the device info type
	 * @param timeout the time-out (in milliseconds)
	 * @return the device info
	 * @throws CardException the card exception
	 */
	public String getDeviceInfo(CardTerminal terminal, int type, long timeout) throws CardException {
		if (terminal == null) {
			throw new IllegalArgumentException("Terminal must not be null");
		}

		if ((terminal instanceof BluetoothTerminal) == false) {
			throw new IllegalArgumentException("Terminal must be an instance of Bluetooth terminal");
		}

		return ((BluetoothTerminal) terminal).getDeviceInfo(type, timeout);
	}

	/**
	 * Returns the terminals.
	 *
	 * @return the terminals
	 */
	public final List<BluetoothTerminal> getTerminals() {
		// Returns the live list, not a copy; hold its monitor while iterating, since scan
		// callbacks add to it.
		return terminals;
	}

	/**
	 * Gets the terminal type.
	 *
	 * @param terminal the terminal
	 * @return the terminal type
	 */
	public int getTerminalType(CardTerminal terminal) {
		if (terminal == null) {
			throw new IllegalArgumentException("Terminal must not be null");
		}

		if ((terminal instanceof BluetoothTerminal) == false) {
			throw new IllegalArgumentException("Terminal must be an instance of Bluetooth terminal");
		}

		return ((BluetoothTerminal) terminal).getTerminalType();
	}

	/**
	 * Gets the timeouts.
	 *
	 * @param terminal the terminal
	 * @return the timeouts
	 */
	public TerminalTimeouts getTimeouts(CardTerminal terminal) {
		if (terminal == null) {
			throw new IllegalArgumentException("Terminal must not be null");
		}

		if ((terminal instanceof BluetoothTerminal) == false) {
			throw new IllegalArgumentException("Terminal must be an instance of Bluetooth terminal");
		}

		return ((BluetoothTerminal) terminal).getTimeouts();
	}

	/**
	 * Marks change.
	 *
	 * @param manager the manager
	 */
	public static void markChanged(BluetoothTerminalManager manager) {
		// Sets the flag without taking lock or signalling condition; a blocked waitForChange does
		// not wake for it and sees it after its next wake-up.
		manager.changed = true;
	}

	/**
	 * Sets the master key.
	 *
	 * @param terminal the terminal
	 * @param masterKey the master key
	 */
	public void setMasterKey(final CardTerminal terminal, final byte[] masterKey) {
		if (terminal == null) {
			throw new IllegalArgumentException("Terminal must not be null");
		}

		if ((terminal instanceof BluetoothTerminal) == false) {
			throw new IllegalArgumentException("Terminal must be an instance of Bluetooth terminal");
		}

		((BluetoothTerminal) terminal).setMasterKey(masterKey);
	}

	/**
	 * Start scan.
	 *
	 * @param terminalType the terminal type
	 * @param readCallback the read callback
	 */
	public synchronized void startScan(int terminalType, final TerminalScanCallback readCallback) {
		// The type and callback are checked before stopScan, so invalid arguments leave a running
		// scan untouched.
		UUID[] terminalService;
		switch (terminalType) {
		case TERMINAL_TYPE_ACR1255U_J1: {
			terminalService = BluetoothCardTerminal.supportedServiceUuids;
			break;
		}
		case TERMINAL_TYPE_AMR220_C: {
			terminalService = SecureChannelReader.serviceUuids;
			break;
		}
		case TERMINAL_TYPE_ACR1255U_J1_V2: {
			terminalService = BluetoothLeTerminal.SERVICE_UUIDS;
			break;
		}
		case TERMINAL_TYPE_ACR3901U_S1: {
			terminalService = Acr3901uS1Terminal.SUPPORTED_SERVICES;
			break;
		}

		default: {
			terminalService = null;
			break;
		}
		}

		if (terminalService == null) {
			throw new IllegalArgumentException("Invalid terminal type: " + terminalType);
		}

		if (readCallback == null) {
			throw new IllegalArgumentException("Callback must not be null");
		}

		// Only one scan runs at a time; the previous scan and its callback are stopped first.
		stopScan();

		final UUID[] uuids = terminalService;

		/*
		 * Check OS version to determine scan method and filter.
		 */

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			// Before Lollipop there is no service filter, so each advertisement is parsed and
			// matched here.
			leScanCallback = new BluetoothAdapter.LeScanCallback() {

				@Override
				public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
					if (uuids.length <= 0 || device == null || scanRecord == null) {
						return;
					}

					// Parse the advertisement payload for service UUIDs.

					ArrayList<UUID> list = new ArrayList<UUID>();
					// Advertisement data is a run of structures: a length byte, a type byte, then
					// length - 1 data bytes, multi-byte values little-endian.
					ByteBuffer byteBuffer = ByteBuffer.wrap(scanRecord).order(ByteOrder.LITTLE_ENDIAN);
					// At least a length, a type and one data byte must remain for another
					// structure.
					while (byteBuffer.remaining() > 2) {
						int length = byteBuffer.get() & 0xff;
						// A zero length ends the significant data; the rest is padding.
						if (length == 0) {
							break;
						}

						byte type = byteBuffer.get();
						switch (type) {
						case 0x02: // Partial list of 16-bit UUIDs
						case 0x03: { // Complete list of 16-bit UUIDs
							// length still counts the type byte already read, so length 5 yields
							// two UUIDs and stops at 1.
							while (byteBuffer.remaining() >= 2 && length >= 2) {
								// The 16-bit value goes into the Bluetooth base UUID: bytes 0x0D
								// 0x18 read as 0x180D and give
								// 0000180d-0000-1000-8000-00805f9b34fb.
								String uuid = String.format("%08x-0000-1000-8000-00805f9b34fb",
										byteBuffer.getShort());
								list.add(UUID.fromString(uuid));
								length = length - 2;
							}
							break;
						}

						case 0x06: // Partial list of 128-bit UUIDs
						case 0x07: { // Complete list of 128-bit UUIDs
							// A length of 17 yields one UUID and leaves 1 for the type byte.
							while (byteBuffer.remaining() >= 16 && length >= 16) {
								long mostSignificantBit = byteBuffer.getLong();
								long leastSignificantBit = byteBuffer.getLong();
								// UUID takes the high half first, and in little-endian data the
								// second long read is the high half, so the arguments are passed
								// in reverse of reading order.
								list.add(new UUID(leastSignificantBit, mostSignificantBit));
								length = length - 16;
							}

							break;
						}

						default: {
							int position = byteBuffer.position();
							// Skips length - 1 data bytes because the type byte is already
							// consumed. If the structure runs past the end, the position is left
							// unchanged.
							int limit = position + length - 1;
							if (limit <= byteBuffer.limit()) {
								byteBuffer.position(limit);
							}
							break;
						}
						}
					}

					// Only the first UUID of the type's list is matched here, while the Lollipop
					// path filters on all of them.
					if (list.indexOf(uuids[0]) >= 0) {
						reportDevice(BluetoothTerminalManager.this, readCallback, terminalType, device);
					}
				}
			};

			// Start scanning.

			bluetoothAdapter.startLeScan(leScanCallback);
		} else {
			// With no scanner, the method returns without starting a scan and scanning stays
			// false.
			BluetoothLeScanner bleScanner = bluetoothAdapter.getBluetoothLeScanner();
			if (bleScanner == null) {
				return;
			}

			// Filter only the specified UUIDs.

			ArrayList<ScanFilter> scanFilters = new ArrayList<ScanFilter>(uuids.length);
			final ScanSettings scanSettings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_POWER)
					.build();

			// One filter per UUID; a device matching any filter is reported.
			for (final UUID uuid : uuids) {
				ScanFilter scanFilter = new ScanFilter.Builder().setServiceUuid(new ParcelUuid(uuid)).build();

				scanFilters.add(scanFilter);
			}

			// Start scanning.

			scanCallback = new ScanCallback() {

				@Override
				public void onScanResult(int callbackType, ScanResult result) {
					// Called for every matching advertisement, so reportDevice sees the same
					// device repeatedly.
					BluetoothDevice device = result.getDevice();
					if (device == null) {
						return;
					}

					reportDevice(BluetoothTerminalManager.this, readCallback, terminalType, device);
				}
			};

			bleScanner.startScan(scanFilters, scanSettings, scanCallback);
		}

		// Set only once a scan was actually started, so stopScan knows a callback is active.
		scanning = true;
	}

	/**
	 * Stop scan.
	 */
	public synchronized void stopScan() {
		// Also covers a startScan that returned early without a scanner.
		if (scanning == false) {
			return;
		}

		/*
		 * Check OS version to determine scan method and filter.
		 */

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			// Stop scanning.

			bluetoothAdapter.stopLeScan(leScanCallback);

			// Cleared only after stopLeScan received the same instance given to startLeScan.
			leScanCallback = null;
		} else {
			BluetoothLeScanner bleScanner = bluetoothAdapter.getBluetoothLeScanner();
			// Without a scanner, stopScan cannot be called and scanCallback is kept, but scanning
			// is still cleared.
			if (bleScanner != null) {

				// Stop scanning.

				bleScanner.stopScan(scanCallback);
				scanCallback = null;
			}
		}

		scanning = false;
	}
}
