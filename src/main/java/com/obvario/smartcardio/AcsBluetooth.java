package com.obvario.smartcardio;

import java.security.Provider;

import javax.smartcardio.CardTerminals;
import javax.smartcardio.TerminalFactorySpi;

/**
 * The Class AcsBluetooth defines the Bluetooth provider for SmartCard.IO.
 */
public final class AcsBluetooth extends Provider {

	/**
	 * The Class Factory.
	 */
	public static final class Factory extends TerminalFactorySpi {
		/**
		 * Set once by the constructor and shared by every CardTerminals instance this factory
		 * creates.
		 */
		private BluetoothTerminalManager manager;

		/**
		 * Instantiates a new factory.
		 *
		 * @param manager the Bluetooth terminal manager
		 */
		public Factory(BluetoothTerminalManager manager) {
			if (manager == null) {
				throw new IllegalArgumentException("Manager must not be null");
			}

			this.manager = manager;
		}

		/**
		 * Instantiates a new factory.
		 *
		 * @param parameter the Bluetooth terminal manager
		 */
		public Factory(Object parameter) {
			// Constructor used when TerminalFactory.getInstance passes its parameter. A
			// non-manager argument fails the cast with ClassCastException; null passes the cast
			// and is rejected by the null check.
			this((BluetoothTerminalManager) parameter);
		}

		/* (non-Javadoc)
		 * @see javax.smartcardio.TerminalFactorySpi#engineTerminals()
		 */
		@Override
		public CardTerminals engineTerminals() {
			return new BluetoothCardTerminals(manager);
		}
	}

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = -6918878807915829533L;

	/**
	 * Instantiates a new ACS Bluetooth provider.
	 */
	public AcsBluetooth() {
		super("AcsBluetooth", 0.1, "ACS Bluetooth provider");

		// Registers the "Bluetooth" factory type, so TerminalFactory.getInstance("Bluetooth",
		// manager, provider) builds a Factory around that manager.
		put("TerminalFactory.Bluetooth", Factory.class.getName());
	}
}
