package com.obvario.smartcardio;

/**
 *  The Class CardRemovedException defines a card removed exception.
 *
 */
final class CardRemovedException extends AcsBaseException {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 6854875365996819546L;

	/**
	 * Instantiates a new card removed exception.
	 */
	public CardRemovedException() {
		// The message is fixed and carries no slot or terminal detail.
		super("Card is removed");
	}

}
