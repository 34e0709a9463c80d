/*
 * Stands in for the old zxing API (only the members this app calls).
 */
package com.google.zxing;

/**
 * Thrown when the contents cannot be encoded, e.g. when they are too long for a QR code.
 */
public final class WriterException extends Exception {

    public WriterException(String message) {
        super(message);
    }
}
