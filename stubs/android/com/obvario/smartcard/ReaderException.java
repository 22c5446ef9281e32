/*
 * Stand-in for the ACS USB reader API's ReaderException (com.obvario.smartcard, renamed), which no registry
 * serves: what Reader's power, setProtocol and transmit throw when the reader or card cannot do it.
 */
package com.obvario.smartcard;

public class ReaderException extends Exception {
    public ReaderException(String message) {
        super(message);
    }
}
