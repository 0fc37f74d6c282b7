package com.telbero.android.lib.controller;

/**
 * Checks on command parameters.
 */
public class UrlUtils {

    /**
     * @return whether target can name a navigation stack: not blank and not a url
     */
    public static boolean isValidTarget(String target) {
        return target.trim().length() > 0 && !target.contains(":") && !target.contains("/");
    }
}
