package com.obvario.smartcardio;

/**
 * Indicates that a characteristic failed to set the value.
 */
final class CharacteristicSetValueException extends AcsBaseException {

    /** The serial version UID. */
    private static final long serialVersionUID = -3571239619817924121L;

    /**
     * Constructs a new characteristic set value exception.
     */
    public CharacteristicSetValueException() {
        // The message is fixed, and no cause or detail is carried, so all instances read
        // identically.
        super("Characteristic failed to set the value");
    }
}
