package com.telbero.android.lib.core.util;

/**
 * Converts a url to its cache key, the same one that UrlNormalizer gives.
 */
public class UrlConverter {

    /** @return the key, or null when the url can not be converted */
    public static String convert(String url) {
        // Null for anything but an absolute http(s) url, including null input.
        return UrlNormalizer.normalize(url);
    }
}
