/*
 * Reads every size from the resources of the activity last passed to getInstance. Every getter
 * goes through that activity, so getInstance must have received a non-null activity first.
 */
package com.telbero.android.lib.controller;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.telbero.android.lib.view.SGActivityAbstract;

/**
 * Screen and system bar sizes of the device, in px.
 */
public class DeviceInfo {

    private static DeviceInfo instance;
    private SGActivityAbstract activity;

    public static synchronized DeviceInfo getInstance(SGActivityAbstract activity) {
        if (instance == null) {
            instance = new DeviceInfo();
        }
        if (activity != null) {
            instance.activity = activity;
        }
        return instance;
    }

    private DisplayMetrics getMetrics() {
        return activity.getResources().getDisplayMetrics();
    }

    public int getScreenWidth() {
        return getMetrics().widthPixels;
    }

    public int getScreenHeight() {
        return getMetrics().heightPixels;
    }

    public int getStatusBarHeight() {
        return getSystemDimension("status_bar_height");
    }

    public int getNavigationBarHeight() {
        return getSystemDimension("navigation_bar_height");
    }

    /**
     * A dimension of the platform (package android), 0 if it has none.
     */
    private int getSystemDimension(String name) {
        Resources resources = activity.getResources();
        // getIdentifier returns 0 when the platform has no such dimen, for example no navigation
        // bar height. The check returns 0 instead of passing that invalid id to
        // getDimensionPixelSize, which would throw.
        int id = resources.getIdentifier(name, "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
