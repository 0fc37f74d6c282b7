package com.telbero.android.lib.view.scanner;

/**
 * Receives the picture taken by {@link ScannerCameraSource#takePicture}.
 */
public interface ScannerCallback {

    /**
     * The preview has already been restarted when this is called.
     */
    void onPictureTaken(byte[] data);
}
