package com.obvario.smartcardio;

/**
 * The Class DeviceNotConnectedException defines a device not connected exception.
 */
final class DeviceNotConnectedException extends AcsBaseException {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 757431400819369825L;

	/**
	 * Instantiates a new device not connected exception.
	 */
	public DeviceNotConnectedException() {
		// The message is fixed and names no device or address.
		super("Device not connected");
	}

}
