package com.telbero.android.lib.view.scanner;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.telbero.android.lib.AnimIds;
import com.telbero.android.lib.controller.barcode.ScannerController;
import com.telbero.android.lib.view.SGActivityAbstract;
import com.telbero.android.lib.view.custom.SGWebView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The scanner: the camera preview with the scanner page (src) on top. The page's web view is the
 * bridge of the scanner; it gets the responses "barcodeResult" {type, value}, "scannerCaptureImage"
 * and "closeScanner" {callbackID}.
 */
public class ScannerFragment extends Fragment {

    private SGActivityAbstract activity;

    private SGWebView webView;

    private SGCameraPreview preview;

    private String closeCallbackId;

    private int showAnimation;

    private int hideAnimation;

    /**
     * Reads the arguments: "animation" fade or else a slide from the bottom.
     */
    public void prepare() {
        // Any other value, or none, slides from the bottom; the arguments must be set before this
        // runs.
        boolean fade = "fade".equals(getArguments().getString("animation"));
        showAnimation = fade ? AnimIds.sg_fade_in : AnimIds.sg_slide_in_from_bottom;
        hideAnimation = fade ? AnimIds.sg_fade_out : AnimIds.sg_slide_out_to_bottom;
    }

    /**
     * Creates the scanner page, so the bridge exists before the fragment is added.
     */
    public void setActivity(SGActivityAbstract activity) {
        // Needs the arguments, as it reads src from them.
        this.activity = activity;
        webView = new SGWebView(activity);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.loadSource(getArguments().getString("src"));
    }

    public int getShowAnimation() {
        return showAnimation;
    }

    public int getHideAnimation() {
        return hideAnimation;
    }

    public SGWebView getBridge() {
        return webView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(activity);
        preview = new SGCameraPreview(activity);
        root.addView(preview);
        // onCreateView can run again for the same page, and a view that has a parent cannot be
        // added elsewhere.
        webView.removeFromParent();
        root.addView(webView);
        // The controller is given each new preview, since it drives the camera.
        ScannerController.getInstance(activity).setCameraPreview(preview);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The scanner runs only while the fragment is resumed.
        ScannerController.getInstance(activity).resumeScanner();
    }

    @Override
    public void onPause() {
        super.onPause();
        ScannerController.getInstance(activity).pauseScanner();
    }

    /**
     * Called on the detector's thread; the page gets the result on the UI thread.
     */
    public void onBarcodeResult(String type, String value) {
        // Built here and only read on the UI thread afterwards.
        final Map<String, Object> result = new HashMap<String, Object>();
        result.put("type", type);
        result.put("value", value);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.sendResponse("barcodeResult", new JSONObject(result));
            }
        });
    }

    /**
     * @param closeCallbackId answered when the scanner is closed; null when closed by back press
     */
    public void setCloseCallbackId(String closeCallbackId) {
        this.closeCallbackId = closeCallbackId;
    }

    /**
     * The scanner was removed: answers the close request and frees the camera and the page.
     */
    public void onClosed() {
        // Back press leaves this null, so no closeScanner answer is sent.
        if (closeCallbackId != null) {
            Map<String, Object> answer = new HashMap<String, Object>();
            answer.put("callbackID", closeCallbackId);
            webView.sendResponse("closeScanner", new JSONObject(answer));
        }
        // The answer is sent before the page is destroyed; onCreateView must have run, or preview
        // is null.
        preview.release();
        webView.removeFromParent();
        webView.destroy();
    }
}
