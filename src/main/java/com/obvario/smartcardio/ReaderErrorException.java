package com.obvario.smartcardio;

/**
 * The Class ReaderErrorException defines a reader error exception.
 */
final class ReaderErrorException extends AcsBaseException {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 2618950368287273403L;

	/**
	 * Instantiates a new reader error exception.
	 *
	 * @param detailMessage the detail message
	 */
	public ReaderErrorException(String detailMessage) {
		// The detail message is passed on as given, with no prefix or code added.
		super(detailMessage);
	}

}
