package com.obvario.smartcardio;

/**
 * The Class DescriptorWriteNotInitiatedException defines a descriptor write not initiated exception.
 */
final class DescriptorWriteNotInitiatedException extends AcsBaseException {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = -7829692698052100639L;

	/**
	 * Instantiates a new descriptor write not initiated exception.
	 */
	public DescriptorWriteNotInitiatedException() {
		// The message is fixed and carries no detail; the exception type alone separates this case
		// from a failed write.
		super("Descriptor write not initiated");
	}

}
