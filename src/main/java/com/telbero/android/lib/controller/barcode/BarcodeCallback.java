package com.telbero.android.lib.controller.barcode;

import com.google.android.gms.vision.barcode.Barcode;

/**
 * Interface for the barcode receiver
 */
public interface BarcodeCallback {

    /**
     * Called from the vision processor thread for each newly tracked barcode.
     */
    void onBarcodeDetected(Barcode barcode);

}
