/*
 * Maps Google Vision barcode format constants to the type names ScannerController sends with each
 * scan, and the constructor puts in ten entries. A format with no entry gets null from get, so
 * that barcode is reported with a null type, and the label is what callers see, for example PDF417
 * is sent as PDF_417.
 */
package com.telbero.android.lib.controller.barcode;

import com.google.android.gms.vision.barcode.Barcode;

import java.util.HashMap;

class FormatMap extends HashMap<Integer, String> {

    final ScannerController outer;

    FormatMap(ScannerController outer) {
        super();
        this.outer = outer;

        this.put(Barcode.UPC_E, "UPC_E");
        this.put(Barcode.CODE_39, "CODE_39");
        this.put(Barcode.EAN_13, "EAN_13");
        this.put(Barcode.EAN_8, "EAN_8");
        this.put(Barcode.CODE_93, "CODE_93");
        this.put(Barcode.CODE_128, "CODE_128");
        this.put(Barcode.PDF417, "PDF_417");
        this.put(Barcode.QR_CODE, "QR_CODE");
        this.put(Barcode.ITF, "ITF");
        this.put(Barcode.DATA_MATRIX, "DATA_MATRIX");
    }
}
