package com.obvario.smartcardio;

/**
 * Base of the reader errors of this package (connection, GATT, protocol and card failures). It is
 * unchecked: the throws clauses name the subclasses for the reader only, and the terminal
 * implementations declare differing sets. The CardTerminal methods wrap it in CardException.
 */
class AcsBaseException extends RuntimeException {

	private static final long serialVersionUID = 5214863099425151337L;

	public AcsBaseException(String detailMessage) {
		super(detailMessage);
	}
}
