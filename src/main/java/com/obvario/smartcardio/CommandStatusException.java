package com.obvario.smartcardio;

/**
 * The Class CommandStatusException defines a command status exception.
 */
final class CommandStatusException extends AcsBaseException {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 8642794481927891670L;

	/**
	 * Instantiates a new command status exception.
	 *
	 * @param command the command
	 * @param status the status
	 */
	public CommandStatusException(String command, int status) {
		// Status is printed in decimal: ("Read", 5) gives "Read failed with status 5".
		super(command + " failed with status " + status);
	}

}
