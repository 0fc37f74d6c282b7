/*
 * Gives the Vision MultiProcessor a tracker for each barcode that passes every event straight to
 * the Tracker base class, so tracking adds no behaviour of its own and detections are reported
 * only through BarcodeProcessorFactory.create.
 */
package com.telbero.android.lib.controller.barcode;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

/**
 * Tracker that keeps the default behaviour for all tracking events.
 */
public class BarcodeTracker extends Tracker<Barcode> {

    @Override
    public void onDone() {
        super.onDone();
    }

    @Override
    public void onNewItem(int id, Barcode barcode) {
        super.onNewItem(id, barcode);
    }

    @Override
    public void onMissing(Detector.Detections<Barcode> detections) {
        super.onMissing(detections);
    }

    @Override
    public void onUpdate(Detector.Detections<Barcode> detections, Barcode barcode) {
        super.onUpdate(detections, barcode);
    }
}
