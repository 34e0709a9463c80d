/*
 * Stands in for the old zxing API (only the members this app calls).
 */
package com.google.zxing;

/**
 * Thrown when an image cannot be read as a barcode. It carries no details, so one shared
 * instance serves every throw.
 */
public final class ReaderException extends Exception {

    private static final ReaderException INSTANCE = new ReaderException();

    private ReaderException() {
        super("No barcode found");
    }

    public static ReaderException getInstance() {
        return INSTANCE;
    }
}
