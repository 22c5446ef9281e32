package com.obvario.smartcardio;

/**
 * The Class ConnectionErrorException defines a connection error exception.
 */
final class ConnectionErrorException extends AcsBaseException {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = -7736121268091136489L;

	/**
	 * Instantiates a new connection error exception.
	 *
	 * @param detailMessage the detail message
	 */
	public ConnectionErrorException(String detailMessage) {
		// The detail message is passed on as given, with no prefix added.
		super(detailMessage);
	}

}
