package com.telbero.android.lib.controller;

import android.os.Handler;
import android.os.Looper;

import com.telbero.android.lib.controller.cmdhandler.SGCommandHandler;
import com.telbero.android.lib.view.SGActivityAbstract;
import com.telbero.android.lib.view.custom.SGWebView;
import com.telbero.android.lib.view.custom.container.SGSplashScreenContainer;

import java.util.List;
import java.util.Map;

/**
 * Runs the commands that build the layer content of a web view after a delay.
 */
public class WebLayerController {

    private static WebLayerController instance;

    private SGActivityAbstract activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private List<Map<String, Object>> commands;
    private SGWebView webView;

    public static synchronized WebLayerController getInstance(SGActivityAbstract activity) {
        if (instance == null) {
            instance = new WebLayerController();
        }
        // A null activity keeps the one set before, so callers without an activity still get a
        // usable instance.
        if (activity != null) {
            instance.activity = activity;
        }
        return instance;
    }

    /**
     * Drops pending commands.
     */
    public void reset() {
        // A null token removes every pending callback of this handler, so no scheduled layer runs
        // after a reset.
        handler.removeCallbacksAndMessages(null);
        commands = null;
        webView = null;
    }

    /**
     * The layer commands run without the splash screen, so it is not kept.
     */
    public void setSplashScreenContainer(SGSplashScreenContainer splashScreenContainer) {
    }

    public void setCommands(List<Map<String, Object>> commands) {
        this.commands = commands;
    }

    public void setWebView(SGWebView webView) {
        this.webView = webView;
    }

    /**
     * Schedules the commands set before on the main looper, after the delay in seconds.
     */
    public void setDelay(double seconds) {
        // These are captured now, so a later setCommands, setWebView or reset does not change what
        // this scheduled run receives. Each call schedules one more run.
        final List<Map<String, Object>> layerCommands = commands;
        final SGWebView layerWebView = webView;
        handler.postDelayed(() -> SGCommandHandler.getInstance(activity).performCommands(layerCommands, layerWebView),
                (long) (seconds * 1000));
    }
}
