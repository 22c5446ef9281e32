package com.obvario.smartcardio;

/**
 * The Class StatusErrorException defines a status error exception.
 */
final class StatusErrorException extends AcsBaseException {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 7088046930293976254L;

	/**
	 * Instantiates a new status error exception.
	 *
	 * @param detailMessage the detail message
	 */
	public StatusErrorException(String detailMessage) {
		// The detail message is passed on as given, with no status value added.
		super(detailMessage);
	}

}
