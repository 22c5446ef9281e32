package com.obvario.smartcardio;

/**
 * Indicates that reading a characteristic failed.
 */
final class ReadFailedException extends AcsBaseException {

	private static final long serialVersionUID = -5546230157183626180L;

	public ReadFailedException() {
		super("Characteristic read failed");
	}
}
