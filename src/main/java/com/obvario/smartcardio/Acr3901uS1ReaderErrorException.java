/*
 * Wraps a numeric error code reported by the reader in an exception whose message pairs the code
 * with readable text.
 */
package com.obvario.smartcardio;

final class Acr3901uS1ReaderErrorException extends AcsBaseException {

    private static final long serialVersionUID = -6907115606729434112L;

    /**
     * The message is built by a static helper because only static code can run inside the super
     * call, before the object exists.
     */
    public Acr3901uS1ReaderErrorException(int errorCode) {
        super(errorMessage(errorCode));
    }

    /**
     * Codes 0x01 through 0x0A map to fixed text; any other value, including zero or a negative
     * number, falls through to the default.
     */
    private static String errorMessage(int errorCode) {
        String errorMessage;

        switch (errorCode) {
            case 0x01:
                errorMessage = "Invalid checksum";
                break;
            case 0x02:
                errorMessage = "Invalid data length";
                break;
            case 0x03:
                errorMessage = "Invalid command";
                break;
            case 0x04:
                errorMessage = "Unknown command ID";
                break;
            case 0x05:
                errorMessage = "Card operation failed";
                break;
            case 0x06:
                errorMessage = "Authentication is required";
                break;
            case 0x07:
                errorMessage = "Low battery";
                break;
            case 0x08:
                errorMessage = "Authentication failed";
                break;
            case 0x09:
                errorMessage = "Successive authentication failed";
                break;
            case 0x0A:
                errorMessage = "T=1 card operation failed";
                break;
            default:
                errorMessage = "Unknown error";
                break;
        }

        // The code is appended in decimal, so 0x0A yields "Error 10: T=1 card operation failed".
        return "Error " + errorCode + ": " + errorMessage;
    }
}
