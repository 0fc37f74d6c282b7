/*
 * Fetches a resource with a GET through Volley and keeps the whole NetworkResponse. At delivery it
 * routes the body by Content-Type to onStringResponse or onImageResponse. Its static helpers ttl,
 * status and text are shared with JsonVolleyRequest to compute a cache lifetime, pick an error
 * status and decode a body.
 */
package com.telbero.android.lib.core.network.transport.volley;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.telbero.android.lib.core.listeners.CommandListener2;
import com.telbero.android.lib.core.listeners.ServerRequest;
import com.telbero.android.lib.core.listeners.StringContentType;

import java.io.UnsupportedEncodingException;

/**
 * GET of a resource. Css, javascript and other text go to onStringResponse, everything else
 * (images, fonts) to onImageResponse; errors to handleError.
 */
public class PlainVolleyRequest extends Request<NetworkResponse> implements ServerRequest {

    private final String identifier;
    private final CommandListener2 responseListener;

    public PlainVolleyRequest(int timeoutMs, int maxRetries, final String identifier, String url,
            CommandListener2 responseListener, final CommandListener2 errorListener) {
        super(Method.GET, url, error -> errorListener.handleError(identifier, status(error), String.valueOf(error)));
        this.identifier = identifier;
        this.responseListener = responseListener;
        setRetryPolicy(new DefaultRetryPolicy(timeoutMs, maxRetries, 1f));
        // the app's ResponseCache is the cache
        setShouldCache(false);
    }

    /** ms the response may be cached, from its cache headers (0: not cacheable) */
    static long ttl(NetworkResponse response) {
        Cache.Entry entry = HttpHeaderParser.parseCacheHeaders(response);
        // softTtl is an absolute time in ms, so subtracting now gives the lifetime left, clamped
        // at 0. For example, a max-age=60 response gives about 60000. A null entry means the
        // headers forbid caching.
        return entry == null ? 0 : Math.max(0, entry.softTtl - System.currentTimeMillis());
    }

    static int status(VolleyError error) {
        // Timeouts and connection failures carry no networkResponse, so they report status 0.
        return error.networkResponse == null ? 0 : error.networkResponse.statusCode;
    }

    static String text(NetworkResponse response) {
        try {
            // The charset comes from Content-Type and falls back to UTF-8. An unsupported charset
            // name makes the body decode with the platform default instead.
            return new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            return new String(response.data);
        }
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // No parsing happens here; deliverResponse classifies the response by its headers.
        return Response.success(response, null);
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        // A missing header becomes the string "null", which matches no text branch, so such a body
        // is delivered as bytes.
        String type = String.valueOf(response.headers.get("Content-Type")).toLowerCase();
        long ttl = ttl(response);
        if (type.contains("css")) {
            responseListener.onStringResponse(identifier, text(response), ttl, StringContentType.SG_STRING_CONTENT_TYPE_CSS);
        } else if (type.contains("javascript")) {
            responseListener.onStringResponse(identifier, text(response), ttl,
                    StringContentType.SG_STRING_CONTENT_TYPE_JAVASCRIPT);
        } else if (type.startsWith("text/") || type.contains("json") || type.contains("xml") && !type.contains("svg")) {
            responseListener.onStringResponse(identifier, text(response), ttl, StringContentType.SG_STRING_CONTENT_TYPE_PLAIN);
        } else {
            responseListener.onImageResponse(identifier, response.data, ttl);
        }
    }
}
