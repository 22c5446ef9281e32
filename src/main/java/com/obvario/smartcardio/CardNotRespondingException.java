package com.obvario.smartcardio;

/**
 * The Class CardNotRespondingException defines a card not responding exception.
 */
final class CardNotRespondingException extends AcsBaseException {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = -1260293674306275261L;

	/**
	 * Instantiates a new card not responding exception.
	 */
	public CardNotRespondingException() {
		// The message is fixed and carries no card or slot detail.
		super("Card is not responding to a reset");
	}

}
