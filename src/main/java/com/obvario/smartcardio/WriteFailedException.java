package com.obvario.smartcardio;

/**
 * Indicates that writing a characteristic failed.
 */
final class WriteFailedException extends AcsBaseException {

	private static final long serialVersionUID = 6028339721053385314L;

	public WriteFailedException() {
		super("Characteristic write failed");
	}
}
