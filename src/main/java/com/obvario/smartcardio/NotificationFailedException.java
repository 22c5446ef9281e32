package com.obvario.smartcardio;

/**
 * Indicates that setting a notification failed.
 */
final class NotificationFailedException extends AcsBaseException {

	private static final long serialVersionUID = 2571846360945117190L;

	public NotificationFailedException() {
		super("Notification failed");
	}
}
