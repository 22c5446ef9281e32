package com.obvario.smartcardio;

/**
 * Indicates that the GATT connection could not be made.
 */
final class ConnectFailedException extends AcsBaseException {

	private static final long serialVersionUID = -1174660093255128846L;

	public ConnectFailedException() {
		super("Connection failed");
	}
}
