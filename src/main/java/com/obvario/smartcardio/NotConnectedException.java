package com.obvario.smartcardio;

/**
 * Indicates that the device is not connected.
 */
final class NotConnectedException extends AcsBaseException {

	private static final long serialVersionUID = 3120596640212934412L;

	public NotConnectedException() {
		super("Device not connected");
	}
}
