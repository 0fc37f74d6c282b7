/*
 * Forwards each barcode that a Google Vision MultiProcessor starts tracking to a BarcodeCallback,
 * then gives the processor a BarcodeTracker for that barcode's later frames.
 */
package com.telbero.android.lib.controller.barcode;

import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

/**
 * Receives barcode detections
 */
public class BarcodeProcessorFactory implements MultiProcessor.Factory<Barcode> {

    private BarcodeCallback callback;

    public BarcodeProcessorFactory(BarcodeCallback callback) {
        this.callback = callback;
    }

    @Override
    public Tracker<Barcode> create(Barcode barcode) {
        callback.onBarcodeDetected(barcode);
        return new BarcodeTracker();
    }
}
