package com.telbero.android.lib.core.util;

import java.net.URI;
import java.nio.charset.StandardCharsets;

/**
 * Builds the cache key of a url: lower-case host, port (unless default), path and query, without
 * scheme and fragment. Every character other than [A-Za-z0-9._/-] is written as "~XX" (hex of its
 * UTF-8 bytes), so the key is a valid content-url path that needs no decoding,
 * e.g. "http://Example.com:8080/a.css?v=1" -> "example.com~3A8080/a.css~3Fv~3D1".
 */
public class UrlNormalizer {

    /** @return the key, or null when the url is not an absolute http(s) url */
    public static String normalize(String url) {
        try {
            // normalize() removes "." and ".." segments, so "/a/../b.css" and "/b.css" share a
            // key.
            URI uri = new URI(url.trim()).normalize();
            String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase();
            if (!scheme.equals("http") && !scheme.equals("https") || uri.getHost() == null) {
                return null;
            }
            int port = uri.getPort();
            boolean defaultPort = port == -1 || port == 80 && scheme.equals("http") || port == 443 && scheme.equals("https");
            String path = uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getRawPath();
            String key = uri.getHost().toLowerCase() + (defaultPort ? "" : ":" + port) + path
                    + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());

            StringBuilder sb = new StringBuilder();
            for (byte b : key.getBytes(StandardCharsets.UTF_8)) {
                // Bytes above 127 are negative in Java, so every non-ASCII byte is escaped: "é"
                // becomes "~C3~A9". "~" itself becomes "~7E", which keeps keys unambiguous.
                if (b > 0 && (Character.isLetterOrDigit(b) || ".-_/".indexOf(b) >= 0)) {
                    sb.append((char) b);
                } else {
                    sb.append('~').append(String.format("%02X", b & 0xff));
                }
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
