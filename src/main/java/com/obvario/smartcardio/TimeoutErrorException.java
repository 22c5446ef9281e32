package com.obvario.smartcardio;

/**
 * The Class TimeoutErrorException defines a time-out error exception.
 */
final class TimeoutErrorException extends AcsBaseException {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 30782411016618325L;

	/**
	 * Instantiates a new time-out error exception.
	 *
	 * @param detailMessage the detail message
	 */
	public TimeoutErrorException(String detailMessage) {
		// The detail message is passed on as given, with no timeout value added.
		super(detailMessage);
	}

}
