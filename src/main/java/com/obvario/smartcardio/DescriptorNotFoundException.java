package com.obvario.smartcardio;

/**
 * The Class DescriptorNotFoundException defines a descriptor not found exception.
 */
final class DescriptorNotFoundException extends AcsBaseException {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 1926310011230894290L;

	/**
	 * Instantiates a new descriptor not found exception.
	 */
	public DescriptorNotFoundException() {
		// The message is fixed and carries no detail about which descriptor was looked for.
		super("Descriptor not found");
	}

}
