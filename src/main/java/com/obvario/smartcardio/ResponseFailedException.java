package com.obvario.smartcardio;

/**
 * Indicates that the reader gave no valid response.
 */
final class ResponseFailedException extends AcsBaseException {

	private static final long serialVersionUID = 8840019374102736025L;

	public ResponseFailedException() {
		super("No valid response");
	}
}
