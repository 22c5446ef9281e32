package com.zenlevex.readerScheme;

/**
 * A failure reported by a reader of the scheme, e.g. when its serial number cannot be read.
 */
public class FTException extends Exception {

    public FTException(String message) {
        super(message);
    }
}
