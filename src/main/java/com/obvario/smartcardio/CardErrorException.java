package com.obvario.smartcardio;

/**
 * The Class CardErrorException defines a card error exception.
 */
final class CardErrorException extends AcsBaseException {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 1373118759904134358L;

	/**
	 * Instantiates a new card error exception.
	 *
	 * @param detailMessage the detail message
	 */
	public CardErrorException(String detailMessage) {
		// The detail message is passed on as given, with no prefix added.
		super(detailMessage);
	}

}
