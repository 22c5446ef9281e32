package com.obvario.smartcardio;

/**
 * Indicates that service discovery failed.
 */
final class ServiceDiscoveryException extends AcsBaseException {

	private static final long serialVersionUID = 4426917785094813207L;

	public ServiceDiscoveryException() {
		super("Service discovery failed");
	}
}
