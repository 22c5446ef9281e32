package com.obvario.smartcardio;

/**
 * Indicates that characteristic reading is not initiated.
 */
final class CharacteristicReadNotInitiatedException extends AcsBaseException {

    /** The serial version UID. */
    private static final long serialVersionUID = -3828776158271682629L;

    /**
     * Constructs a new characteristic read not initiated exception.
     */
    public CharacteristicReadNotInitiatedException() {
        // The message is fixed, and the constructor accepts no detail, so all instances report
        // identically.
        super("Characteristic read not initiated");
    }
}
