package com.obvario.smartcardio;

/**
 * Indicates that a GATT request failed.
 */
final class RequestFailedException extends AcsBaseException {

	private static final long serialVersionUID = -2419563802214452197L;

	public RequestFailedException() {
		super("Request failed");
	}
}
