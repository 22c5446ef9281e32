package com.obvario.smartcardio;

/**
 * Indicates that characteristic writing is not initiated.
 */
final class CharacteristicWriteNotInitiatedException extends
        AcsBaseException {

    /** The serial version UID. */
    private static final long serialVersionUID = 1687213966465842016L;

    /**
     * Constructs a new characteristic write not initiated exception.
     */
    public CharacteristicWriteNotInitiatedException() {
        // The message is fixed, and the constructor takes no detail or cause, so instances are
        // indistinguishable.
        super("Characteristic write not initiated");
    }
}
