package com.telbero.android.lib.view.scanner;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The camera of the scanner: shows its preview and hands each preview frame (NV21) to the detector
 * on a processing thread; frames arriving while the detector is busy are dropped.
 */
@SuppressWarnings("deprecation")
public class ScannerCameraSource {

    private final Detector<?> detector;

    private final int facing;

    /**
     * One thread, so the detector gets one frame at a time.
     */
    private final ExecutorService processor = Executors.newSingleThreadExecutor();

    /**
     * Written on the processing thread and read on the camera callback thread.
     */
    private volatile boolean processing;

    private Camera camera;

    ScannerCameraSource(Detector<?> detector, int facing) {
        this.detector = detector;
        this.facing = facing;
    }

    void start(SurfaceHolder holder) throws IOException {
        int cameraId = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Counting down, the lowest matching id wins: with back, front, back cameras and facing
        // back, id 0. No match keeps camera 0.
        for (int id = Camera.getNumberOfCameras() - 1; id >= 0; id--) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facing) {
                cameraId = id;
            }
        }
        camera = Camera.open(cameraId);
        camera.setPreviewDisplay(holder);
        // Read once; every frame is assumed to have this size.
        final Camera.Size size = camera.getParameters().getPreviewSize();
        camera.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(final byte[] data, Camera camera) {
                if (processing) {
                    return;
                }
                // Set before queueing, so frames that come before the task starts are dropped too.
                processing = true;
                processor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // The flag is cleared even if the detector throws, or no later frame would
                        // be processed.
                        try {
                            detector.receiveFrame(new Frame(data, size.width, size.height));
                        } finally {
                            processing = false;
                        }
                    }
                });
            }
        });
        camera.startPreview();
    }

    void stop() {
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    /**
     * Takes a picture and restarts the preview; the callback gets the jpeg data.
     */
    public void takePicture(Camera.ShutterCallback shutter, final ScannerCallback callback) {
        camera.takePicture(shutter, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                // Taking a picture stops the preview, so it restarts before the data is handed on.
                camera.startPreview();
                callback.onPictureTaken(data);
            }
        });
    }

    /**
     * @param mode a Camera.Parameters flash mode, e.g. "off" or "torch"
     */
    void setFlashMode(String mode) {
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(mode);
        camera.setParameters(parameters);
    }

    /**
     * Stops the camera and frees the detector.
     */
    public void release() {
        if (camera != null) {
            stop();
        }
        detector.release();
        processor.shutdown();
    }
}
