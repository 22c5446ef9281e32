package com.obvario.smartcardio;

/**
 * Indicates that the ATR of the card is invalid.
 */
final class InvalidAtrException extends AcsBaseException {

	private static final long serialVersionUID = 1903327604187165544L;

	public InvalidAtrException() {
		super("ATR is invalid");
	}
}
