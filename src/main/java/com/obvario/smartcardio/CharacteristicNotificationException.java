package com.obvario.smartcardio;

/**
 * Indicates that a characteristic failed to set the notification.
 */
final class CharacteristicNotificationException extends AcsBaseException {

    /** The serial version UID. */
    private static final long serialVersionUID = -3994892480990751587L;

    /**
     * Constructs a new characteristic notification exception.
     */
    public CharacteristicNotificationException() {
        // The message is fixed, and no cause or detail is carried, so every instance reports the
        // same.
        super("Characteristic failed to set the notification");
    }
}
