/*
 * Stands in for the old zxing API (only the members this app calls).
 */
package com.google.zxing;

/**
 * The barcode kinds a writer can make; the app makes QR codes only.
 */
public enum BarcodeFormat {
    QR_CODE
}
