// Stand-in for Google Play services' vision Barcode (not served): one decoded barcode.
package com.google.android.gms.vision.barcode;

public class Barcode {

    /**
     * Lacks the library's CODABAR, UPC_A and AZTEC formats.
     */
    public static final int CODE_128 = 1;
    public static final int CODE_39 = 2;
    public static final int CODE_93 = 4;
    public static final int DATA_MATRIX = 16;
    public static final int EAN_13 = 32;
    public static final int EAN_8 = 64;
    public static final int ITF = 128;
    public static final int QR_CODE = 256;
    public static final int UPC_E = 1024;
    public static final int PDF417 = 2048;

    public int format;
    /** The decoded value. */
    public String rawValue;

    public Barcode(int format, String value) {
        this.format = format;
        this.rawValue = value;
    }
}
