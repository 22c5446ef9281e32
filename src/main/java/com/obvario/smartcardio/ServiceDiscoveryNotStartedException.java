package com.obvario.smartcardio;

/**
 * The Class ServiceDiscoveryNotStartedException defines a service discovery not started exception.
 */
final class ServiceDiscoveryNotStartedException extends AcsBaseException {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = -3059515943017581236L;

	/**
	 * Instantiates a new service discovery not started exception.
	 */
	public ServiceDiscoveryNotStartedException() {
		// The message is fixed and carries no device or service detail.
		super("Service discovery not started");
	}

}
