package com.obvario.smartcardio;

/**
 * The Class DescriptorWriteFailedException defines a descriptor write failed exception.
 */
final class DescriptorWriteFailedException extends AcsBaseException {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 4863199906728927395L;

	/**
	 * Instantiates a new descriptor write failed exception.
	 */
	public DescriptorWriteFailedException() {
		// The message is fixed and carries no status or descriptor identity.
		super("Descriptor failed to set the value");
	}

}
