/*
 * Exception whose message is "Error " followed by the numeric error code.
 */
package com.obvario.smartcardio;

final class GenericErrorException extends AcsBaseException {

    private static final long serialVersionUID = -2923639302029276733L;

    public GenericErrorException(int errorCode) {
        super("Error " + errorCode);
    }
}
