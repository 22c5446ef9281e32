package com.obvario.smartcardio;

import android.content.Context;

import java.security.NoSuchAlgorithmException;

import javax.smartcardio.TerminalFactory;

/**
 * The shared entry point of the Bluetooth provider: one BluetoothTerminalManager for the
 * application and a "Bluetooth" TerminalFactory from AcsBluetooth built around it.
 */
public final class BluetoothSmartCard {

	private static BluetoothSmartCard instance;

	private final BluetoothTerminalManager manager;

	private final TerminalFactory factory;

	private BluetoothSmartCard(Context context) {
		manager = new BluetoothTerminalManager(context);
		try {
			factory = TerminalFactory.getInstance("Bluetooth", manager, new AcsBluetooth());
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException("Bluetooth terminal factory not available", e);
		}
	}

	/**
	 * The first call creates the instance with the application context of the given one; later
	 * calls return it.
	 */
	public static synchronized BluetoothSmartCard getInstance(Context context) {
		if (instance == null) {
			instance = new BluetoothSmartCard(context.getApplicationContext());
		}
		return instance;
	}

	public BluetoothTerminalManager getManager() {
		return manager;
	}

	public TerminalFactory getFactory() {
		return factory;
	}
}
