package com.obvario.smartcardio;

/**
 * Indicates that a characteristic is not found.
 */
final class CharacteristicNotFoundException extends AcsBaseException {

    /** The serial version UID. */
    private static final long serialVersionUID = -8307307821487577267L;

    /**
     * Constructs a new characteristic not found exception.
     */
    public CharacteristicNotFoundException() {
        // The message is fixed and no cause or detail is taken, so every instance reads alike.
        super("Characteristic not found");
    }
}
