/*
 * Stands in for the old zxing API (only the members this app calls).
 */
package com.google.zxing.common;

/**
 * A width x height grid of bytes: 1 for a dark module, 0 for a light one.
 */
public final class ByteMatrix {

    private final byte[][] bytes;

    public ByteMatrix(int width, int height) {
        this.bytes = new byte[height][width];
    }

    public byte get(int x, int y) {
        return bytes[y][x];
    }

    public void set(int x, int y, int value) {
        bytes[y][x] = (byte) value;
    }
}
