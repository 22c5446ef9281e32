package com.obvario.smartcardio;

/**
 * The Class ProtocolErrorException defines a protocol error exception.
 */
final class ProtocolErrorException extends AcsBaseException {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 2657789991495597398L;

	/**
	 * Instantiates a new protocol error exception.
	 *
	 * @param detailMessage the detail message
	 */
	public ProtocolErrorException(String detailMessage) {
		// The detail message is passed on as given, with no prefix or code added.
		super(detailMessage);
	}

}
