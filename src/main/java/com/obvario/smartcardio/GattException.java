package com.obvario.smartcardio;

/**
 * Indicates that a GATT operation failed.
 */
final class GattException extends AcsBaseException {

	private static final long serialVersionUID = -6693007147201863549L;

	public GattException() {
		super("GATT operation failed");
	}
}
