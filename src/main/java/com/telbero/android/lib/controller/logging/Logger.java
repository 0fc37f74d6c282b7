/*
 * Static wrapper over android.util.Log whose info, verbose and warn calls write only after
 * setEnabled(true). The flag starts false, so by default every call is dropped, and the flag is
 * shared by all callers in the process.
 */
package com.telbero.android.lib.controller.logging;

import android.util.Log;

/**
 * A class wrapping logging stuff. Output is only written while logging is enabled.
 */
public class Logger {

    private static boolean enabled = false;
    private static String tag = "SGLocalLogger";

    public static void info(String TAG, String message) {
        if (enabled) {
            Log.i(TAG, message);
        }
    }

    public static void verbose(String TAG, String message) {
        if (enabled) {
            Log.v(TAG, message);
        }
    }

    public static void warn(String TAG, String message) {
        if (enabled) {
            Log.w(TAG, message);
        }
    }

    public static void setEnabled(boolean enabled) {
        Logger.enabled = enabled;
    }

}
