/*
 * Builds one line for logcat from Build, the activity's display metrics and SGActivityAbstract's
 * version helpers.
 */
package com.telbero.android.lib.controller;

import android.os.Build;
import android.util.DisplayMetrics;

import com.telbero.android.lib.view.SGActivityAbstract;

/**
 * A readable line of device facts for the log.
 */
public class DeviceInfoFormatter {

    public static String format(SGActivityAbstract activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // The size is in px and density is the float scale factor, giving for example "screen:
        // 1080x2340, density: 2.75".
        return "device: " + Build.MANUFACTURER + " " + Build.MODEL
                + ", sdk: " + Build.VERSION.SDK_INT
                + ", screen: " + metrics.widthPixels + "x" + metrics.heightPixels
                + ", density: " + metrics.density
                + ", type: " + SGActivityAbstract.getDeviceType()
                + ", appVersion: " + SGActivityAbstract.getAppVersionName(activity)
                + ", libVersion: " + SGActivityAbstract.getLibraryVersion();
    }
}
