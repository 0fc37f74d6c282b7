/*
 * Opens the camera only when a start was requested, the surface exists and it is not already
 * running. startIfReady is tried from start, resume and surfaceCreated, and stopCamera from pause
 * and surfaceDestroyed, so these calls can come in any order. release ends use of the source.
 */
package com.telbero.android.lib.view.scanner;

import android.content.Context;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.io.IOException;

/**
 * Shows the camera preview of a {@link ScannerCameraSource}; the camera runs while the preview is
 * started, not paused and its surface exists.
 */
public class SGCameraPreview extends FrameLayout implements SurfaceHolder.Callback {

    private static final String tag = "SGCameraPreview";

    private final SurfaceView surfaceView;

    private ScannerCameraSource source;

    /**
     * Set by start and resume, cleared by pause; it says the camera should run.
     */
    private boolean startRequested;

    private boolean surfaceAvailable;

    /**
     * True only while source has an open camera; guards stop and flash changes.
     */
    private boolean running;

    public SGCameraPreview(Context context) {
        super(context);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView);
    }

    public void start(ScannerCameraSource source) throws IOException {
        this.source = source;
        startRequested = true;
        // If the surface does not exist yet this only records the request, and surfaceCreated
        // opens the camera later.
        startIfReady();
    }

    public void pause() {
        startRequested = false;
        stopCamera();
    }

    public void resume() {
        // Before the first start there is no source, so resume does nothing.
        if (source != null) {
            startRequested = true;
            try {
                startIfReady();
            } catch (IOException e) {
                Log.e(tag, "cannot start the camera", e);
            }
        }
    }

    /**
     * Stops the camera and frees its source.
     */
    public void release() {
        // Stops the camera before the source is freed; with source null afterwards, a later resume
        // does nothing.
        pause();
        if (source != null) {
            source.release();
            source = null;
        }
    }

    /**
     * @param mode "off", "torch" or null (unchanged)
     */
    public void setFlashlightMode(String mode) {
        // Ignored while not running, since the source then has no open camera.
        if (running && mode != null) {
            source.setFlashMode(mode);
        }
    }

    private void startIfReady() throws IOException {
        if (startRequested && surfaceAvailable && !running) {
            source.start(surfaceView.getHolder());
            // Set only after source.start returns, so a thrown IOException leaves it false and a
            // later call tries again.
            running = true;
        }
    }

    private void stopCamera() {
        if (running) {
            source.stop();
            running = false;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceAvailable = true;
        try {
            startIfReady();
        } catch (IOException e) {
            Log.e(tag, "cannot start the camera", e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared first so nothing restarts the camera until the next surfaceCreated.
        surfaceAvailable = false;
        stopCamera();
    }
}
