package com.obvario.smartcardio;

/**
 * The Class ErrorCodeException defines an error code exception.
 */
final class ErrorCodeException extends AcsBaseException {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = -9066740146073964643L;

	/**
	 * Returns an error message given error code.
	 *
	 * @param errorCode the error code
	 * @return the error message
	 */
	private static String errorMessage(int errorCode) {
		String message;
		// Codes 1 to 6 and 1000 have texts; any other code, including 0 and negatives, maps to
		// "Unknown error".
		switch (errorCode) {
		case 1:
			message = "Invalid checksum";
			break;
		case 2:
			message = "Operation timed out";
			break;
		case 3:
			message = "Invalid command";
			break;
		case 4:
			message = "Authentication is required";
			break;
		case 5:
			message = "Undefined error";
			break;
		case 6:
			message = "Invalid data";
			break;
		case 1000:
			message = "Command failed";
			break;
		default:
			message = "Unknown error";
			break;
		}

		// The numeric code always stays in the text: 2 gives "Error 2: Operation timed out", 99
		// gives "Error 99: Unknown error".
		return "Error " + errorCode + ": " + message;
	}

	/**
	 * Instantiates a new error code exception.
	 *
	 * @param errorCode the error code
	 */
	public ErrorCodeException(int errorCode) {
		// The message comes from a static helper because the super call must be the first
		// statement.
		super(errorMessage(errorCode));
	}

}
