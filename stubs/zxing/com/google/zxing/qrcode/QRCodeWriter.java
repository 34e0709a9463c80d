/*
 * Stands in for the old zxing API (only the members this app calls). The QR encoding itself is
 * done by io.nayuki.qrcodegen.
 */
package com.google.zxing.qrcode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.ByteMatrix;

import io.nayuki.qrcodegen.QrCode;

/**
 * Encodes text as a QR code (low error correction) and scales it into a matrix of at least the
 * requested size: each module becomes a square of whole cells, centred, with a quiet zone of at
 * least four modules around the code.
 */
public final class QRCodeWriter {

    private static final int QUIET_ZONE = 4;

    public ByteMatrix encode(String contents, BarcodeFormat format, int width, int height) throws WriterException {
        if (contents == null || contents.length() == 0) {
            throw new WriterException("Found empty contents");
        }
        if (format != BarcodeFormat.QR_CODE) {
            throw new WriterException("Can only encode QR_CODE, but got " + format);
        }
        QrCode code;
        try {
            code = QrCode.encodeText(contents, QrCode.Ecc.LOW);
        } catch (RuntimeException e) {
            throw new WriterException(e.getMessage());
        }
        int size = code.size;
        int fullSize = size + 2 * QUIET_ZONE;
        int outputWidth = Math.max(width, fullSize);
        int outputHeight = Math.max(height, fullSize);
        int scale = Math.min(outputWidth / fullSize, outputHeight / fullSize);
        int left = (outputWidth - size * scale) / 2;
        int top = (outputHeight - size * scale) / 2;

        ByteMatrix matrix = new ByteMatrix(outputWidth, outputHeight);
        for (int y = 0; y < size * scale; y++) {
            for (int x = 0; x < size * scale; x++) {
                if (code.getModule(x / scale, y / scale)) {
                    matrix.set(left + x, top + y, 1);
                }
            }
        }
        return matrix;
    }
}
