package com.obvario.smartcardio;

/**
 * Indicates that the device was not found.
 */
final class DeviceNotFoundException extends AcsBaseException {

	private static final long serialVersionUID = -8013359982665330251L;

	public DeviceNotFoundException() {
		super("Device not found");
	}
}
