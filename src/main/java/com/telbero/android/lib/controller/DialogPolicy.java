package com.telbero.android.lib.controller;

import android.app.Activity;

/**
 * Says whether a dialog may be shown now: only while the app's activity is in the foreground
 * (set by ActivityLifecycleListener) and not finishing.
 */
public class DialogPolicy {

    /**
     * This is null while no activity of the app is started.
     */
    private static Activity foregroundActivity;

    static void setForegroundActivity(Activity activity) {
        foregroundActivity = activity;
    }

    public static boolean canShowDialog() {
        // Reading the field once means a concurrent clear cannot make isFinishing run on null.
        Activity activity = foregroundActivity;
        return activity != null && !activity.isFinishing();
    }
}
