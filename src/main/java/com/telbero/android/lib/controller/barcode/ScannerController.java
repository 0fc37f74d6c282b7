package com.telbero.android.lib.controller.barcode;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.telbero.android.lib.controller.CommandLogger;
import com.telbero.android.lib.controller.permission.PermissionCallback;
import com.telbero.android.lib.controller.permission.PermissionManager;
import com.telbero.android.lib.controller.interfaces.Marker;
import com.telbero.android.lib.view.SGActivityAbstract;
import com.telbero.android.lib.view.scanner.ScannerCameraSource;
import com.telbero.android.lib.view.scanner.CameraSourceBuilder;
import com.telbero.android.lib.view.scanner.ScannerCallback;
import com.telbero.android.lib.view.scanner.ScannerFragment;
import com.telbero.android.lib.view.scanner.SGCameraPreview;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * This class is the controler of the scanner. It handles the creation and other commands of the google vision api
 */
public class ScannerController implements Marker, PermissionCallback, BarcodeCallback, ScannerCallback {

    /**
     * Lazily created singleton. The activity is static and replaced by any non-null argument to
     * getInstance.
     */
    private static ScannerController instance;
    static SGActivityAbstract activity;
    private FragmentManager fragmentManager;

    FrameLayout container;
    ScannerFragment fragment;
    private SGCameraPreview cameraPreview;
    private ScannerCameraSource cameraSource;
    private BarcodeProcessorFactory barcodeFactory;
    private String tag = "SGScannerController";
    String fragmentTag = "scanner_fragment";
    private Bitmap.CompressFormat format;
    private String captureCallbackId;
    private int captureHeight;
    private int captureWidth;
    /**
     * False while a picture is in flight, so overlapping capture requests do not trigger a second
     * takePicture.
     */
    private boolean captureIdle = true;
    private boolean barcodeEnabled = true;
    private boolean imageCapturingEnabled = false;
    private boolean visible = false;
    private Map<Integer, String> formatNames;

    public ScannerController() {
        // PNG is the format used until startCapture selects JPG.
        format = Bitmap.CompressFormat.PNG;
        initFormats();
    }

    /**
     * Filtering is on; the aspect ratio is not kept, so the output is exactly width by height.
     */
    private Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Singleton constructor
     *
     * @return singleton instance
     */
    public static ScannerController getInstance(SGActivityAbstract activity) {
        if (activity != null) {
            ScannerController.activity = activity;
        }
        if (instance == null) {
            synchronized (ScannerController.class) {
                if (instance == null) {
                    instance = new ScannerController();
                }
            }
        }
        return instance;
    }

    /**
     * Applies the provided options
     *
     * @param options options for barcodeRecognition, imageCapturing
     */
    private void applyOptions(Map<String, Object> options) {
        if (options != null) {
            setBarcodeRecognition((String) options.get("barcodeRecognition"));
            setImageCapturing((String) options.get("imageCapturing"));
        }

    }

    /**
     * This method is called when the scanner should be shown. It creates a fragment, and shows animations and
     * transitions
     *
     * @param animation the animation
     * @param show      true to show the scanner, false to hide it
     */
    private void animateFragment(final boolean show, int animation) {
        // Reads the fragment manager from the current activity on every animation, and
        // closeScanner depends on it having been set.
        fragmentManager = activity.getSupportFragmentManager();
        final FragmentTransaction transaction = fragmentManager.beginTransaction();

        Animation anim;
        // The container becomes visible before the animation starts, so the show animation can be
        // seen. On hide it stays visible until the animation ends.
        if (show) {
            fragment.getBridge().sendEvent("viewWillAppear", new Integer[]{1});
            visible = true;
            container.setVisibility(View.VISIBLE);
            anim = AnimationUtils.loadAnimation(activity, animation);
        } else {
            fragment.getBridge().sendEvent("viewWillDisappear", new Integer[]{1});
            visible = false;
            anim = AnimationUtils.loadAnimation(activity, animation);
        }


        // The fragment is added or removed by the listener when the animation starts or ends, not
        // here.
        if (anim != null) {
            anim.setAnimationListener(new FragmentAnimationListener(this, show, transaction));
            container.startAnimation(anim);
        }
    }

    /**
     * Encodes the result bitmap to base64 and sends it to the frontend
     *
     * @param bitmap the scaled and rated bitmap
     */
    private void encodeAndSend(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 100 affects JPEG only; PNG is lossless and ignores it.
        bitmap.compress(format, 100, baos);

        sendCapturedImage(Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT));
    }

    /**
     * Sends the bitmap to the frontend and resets the scanner
     *
     * @param encoded the result
     */
    private void sendCapturedImage(String encoded) {
        // The format name sent to the frontend is "JPG" or "PNG", matching the values startCapture
        // accepts.
        String formatName = format == Bitmap.CompressFormat.JPEG ? "JPG" : "PNG";

        fragment.getBridge().sendImage(captureCallbackId, encoded, formatName);
        captureIdle = true;
    }

    /**
     * Registers all barcode formats
     */
    private void initFormats() {
        if (formatNames == null) {
            formatNames = new FormatMap(this);
        }
    }

    /**
     * Start the recognition
     */
    private void createAndStartDetector() {
        // Uses a default detector with all formats; facing 0 selects the camera passed to
        // CameraSourceBuilder.
        BarcodeDetector detector = new BarcodeDetector.Builder(activity).build();
        barcodeFactory = new BarcodeProcessorFactory(this);
        MultiProcessor<Barcode> processor = new MultiProcessor.Builder<>(barcodeFactory).build();
        detector.setProcessor(processor);
        cameraSource = new CameraSourceBuilder(activity, detector).setFacing(0).build();
        startCamera();

    }

    /**
     * Checks if the image bitmap is in landscape mode and turns it around
     *
     * @param bitmap the original bitmap
     * @return the rotated bitmap
     */
    public Bitmap rotateIfLandscape(Bitmap bitmap) {
        // Any bitmap wider than tall is turned 90 degrees clockwise, e.g. 1920x1080 becomes
        // 1080x1920; square and portrait bitmaps are left as they are.
        if (bitmap.getWidth() > bitmap.getHeight()) {
            Matrix matrix = new Matrix();
            matrix.postRotate(90);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        return bitmap;
    }

    /**
     * Callback from the permission manager
     *
     * @param requestId See PermissionManager
     * @param result    the result
     */
    @Override
    public void onPermissionResult(int requestId, boolean result) {
        // When the permission is denied nothing starts and no error is reported.
        if (result) {
            createAndStartDetector();
        }
    }

    /**
     * Method calles exsternal, if the scanner should be shown
     *
     * @param uri         the given uri link for the user side
     * @param eventParams the event parameters passed to the scanner fragment
     * @param animation   the name of the animation
     * @param options     scanner mode options
     */
    public void showScanner(FrameLayout container, String uri, String eventParams, String animation, Map<String, Object> options) {

        // The options must be applied after the fragment exists and before the show animation
        // starts.
        this.container = container;

        fragment = new ScannerFragment();
        Bundle arguments = new Bundle();
        arguments.putString("src", uri);
        arguments.putString("eventParams", eventParams);
        arguments.putString("animation", animation);
        fragment.setArguments(arguments);

        fragment.prepare();
        fragment.setActivity(activity);
        applyOptions(options);
        animateFragment(true, fragment.getShowAnimation());
    }

    /**
     * Callback from the Google Vision API
     *
     * @param barcode The Barcode
     */
    @Override
    public void onBarcodeDetected(Barcode barcode) {
        if (barcodeEnabled) {
            // Formats missing from FormatMap give a null type.
            String type = formatNames.get(barcode.format);
            String value = barcode.rawValue;
            fragment.onBarcodeResult(type, value);
        } else {
            Log.w(tag, "Scanner cannot process result.");
        }
    }

    /**
     * Set the camera and start the detector
     *
     * @param cameraPreview the preview the camera is shown in
     */
    public void setCameraPreview(SGCameraPreview cameraPreview) {
        this.cameraPreview = cameraPreview;

        // Request code 2 identifies the camera request. When permission is already granted the
        // detector starts here, otherwise onPermissionResult starts it.
        if (PermissionManager.getInstance(activity).checkAndRequest(Manifest.permission.CAMERA, 2, this)) {
            createAndStartDetector();
        }
    }

    /**
     * Close the scanner
     *
     * @param callbackId the Id of the callback
     */
    public void closeScanner(String callbackId) {

        // Looks the fragment up by tag, so a scanner that was never added is reported and left as
        // it is.
        fragment = (ScannerFragment) fragmentManager.findFragmentByTag(fragmentTag);

        if (fragment != null) {
            fragment.setCloseCallbackId(callbackId);
            animateFragment(false, fragment.getHideAnimation());
        } else {
            Log.w(tag, "scanner layout is not available");
        }
    }

    /**
     * Sets the format of the captured image
     *
     * @param callbackId callback id
     * @param height     the height
     * @param width      the width
     * @param type       the format
     */
    public void startCapture(String callbackId, int height, int width, String type) {
        // Ignored unless imageCapturing was set to "on" through the options.
        if (imageCapturingEnabled) {
            captureHeight = height;
            captureWidth = width;

            captureCallbackId = callbackId;
            // Any type other than "JPG" (case-insensitive) selects PNG; a null type keeps the
            // previous format.
            if (type != null) {
                format = Bitmap.CompressFormat.PNG;

                if (type.equalsIgnoreCase("JPG")) {
                    format = Bitmap.CompressFormat.JPEG;
                }
            } else {
                CommandLogger.logError(tag, "The given format " + type + " is not valid.");
            }
            // captureIdle only returns to true after an image has been sent. A call during a
            // capture updates the size and callback id but takes no new picture, and so does a
            // call while the camera is not started.
            if (captureIdle && cameraSource != null) {
                cameraSource.takePicture(null, this);
                captureIdle = false;
            }

        } else {
            CommandLogger.logError(tag, "the cmd 'scannerCaptureImage' is not allowed, scanner mode 'imageCapturing' is not set.");
        }
    }

    /**
     * Method that processes the byte array to a bitmap. Turns the image and scales the image before encoding.
     *
     * @param input array of bytes
     */
    public void processImageBytes(byte[] input) {
        // The image is rotated before scaling, so width and height apply to the portrait result.
        Bitmap bitmap = BitmapFactory.decodeByteArray(input, 0, input.length);
        bitmap = rotateIfLandscape(bitmap);
        encodeAndSend(scaleBitmap(bitmap, captureWidth, captureHeight));
    }

    /**
     * Lets the scanner catch the back press
     *
     * @return true if the scanner was visible and is being closed
     */
    public boolean handleBackPress() {
        // Closing via back press passes a null callback id.
        if (visible) {
            closeScanner(null);
            return true;
        }
        return false;
    }

    /**
     * Pause the scanner
     */
    public void pauseScanner() {
        cameraPreview.pause();
    }

    /**
     * Sets the barcode mode
     *
     * @param barcodeMode the barcode mode
     */
    public void setBarcodeRecognition(String barcodeMode) {
        if (barcodeMode != null) {
            barcodeEnabled = true;
            // Any value other than "off" turns recognition on, and null leaves it unchanged.
            if (barcodeMode.equals("off")) {
                barcodeEnabled = false;
            }
        }
    }


    /**
     * Callback from the camera source with the captured picture. Validates the byte array
     *
     * @param input array of bytes
     */
    @Override
    public void onPictureTaken(byte[] input) {
        // An empty picture is dropped, so captureIdle stays false and further captures are
        // blocked.
        if (input.length > 0) {
            processImageBytes(input);
        }

    }

    /**
     * Starts the camera service
     */
    public void startCamera() {
        // Needs both a preview and a camera source. Until the preview is set,
        // createAndStartDetector only builds the source.
        if (cameraPreview != null && cameraSource != null) {
            try {

                cameraPreview.start(cameraSource);
            } catch (SecurityException e) {
                Log.e(tag, "Cannot start scanner", e);
                cameraSource.release();
                cameraSource = null;
            } catch (IOException e) {
                Log.e(tag, "Cannot start scanner", e);
                cameraSource.release();
                cameraSource = null;
            }
        } else {
            Log.e(tag, "Cannot start scanner");
        }

    }


    /**
     * Sets the imageCapturing mode
     *
     * @param imageCapturing the mode
     */
    public void setImageCapturing(String imageCapturing) {
        if (imageCapturing != null) {
            // Only "on" enables capturing, any other value disables it, and null leaves it
            // unchanged.
            if (imageCapturing.equals("on")) {
                imageCapturingEnabled = true;
            } else {
                imageCapturingEnabled = false;
            }
        }
    }

    /**
     * Resume the scanner
     */
    public void resumeScanner() {
        cameraPreview.resume();
    }

    /**
     * Setter for the flashmode
     *
     * @param flashMode the mode
     */
    public void setFlashMode(String flashMode) {
        // Values other than "on" and "off" pass null to the preview, as a null argument does.
        String mode = null;
        if (flashMode != null) {
            if (flashMode.equals("off")) {
                mode = "off";
            } else if (flashMode.equals("on")) {
                mode = "torch";
            }
        } else {
            Log.w(tag, "Cannot set flash mode -> " + flashMode);
        }
        cameraPreview.setFlashlightMode(mode);
    }
}
