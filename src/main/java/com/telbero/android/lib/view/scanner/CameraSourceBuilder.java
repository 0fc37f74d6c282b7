/*
 * Collects a detector and a camera facing and creates the matching ScannerCameraSource from them.
 */
package com.telbero.android.lib.view.scanner;

import android.content.Context;

import com.google.android.gms.vision.Detector;

/**
 * Builds the {@link ScannerCameraSource} feeding a detector.
 */
public class CameraSourceBuilder {

    private final Detector<?> detector;

    /**
     * Stays 0, the back-facing value, when setFacing is never called.
     */
    private int facing;

    /**
     * The context is not kept; only the detector is used.
     */
    public CameraSourceBuilder(Context context, Detector<?> detector) {
        this.detector = detector;
    }

    /**
     * @param facing Camera.CameraInfo.CAMERA_FACING_BACK (0) or CAMERA_FACING_FRONT (1)
     */
    public CameraSourceBuilder setFacing(int facing) {
        this.facing = facing;
        return this;
    }

    public ScannerCameraSource build() {
        return new ScannerCameraSource(detector, facing);
    }
}
