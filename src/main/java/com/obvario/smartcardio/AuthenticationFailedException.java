/*
 * Checked AcsBaseException subclass that always carries the message "Authentication failed".
 */
package com.obvario.smartcardio;

final class AuthenticationFailedException extends AcsBaseException {

    private static final long serialVersionUID = -7585147554770362537L;

    public AuthenticationFailedException() {
        super("Authentication failed");
    }
}
