package com.telbero.android.lib.core.listeners;

/**
 * Receives the results of requests made through the RequestManager. ttl is in ms.
 */
public interface RequestListener {

    /** Binary resource (image, font, cached file). */
    void onRequestFinished(String identifier, byte[] data, long ttl);

    /** Text resource; data is null (ttl 0) when the request failed. */
    void onRequestFinished(String identifier, String data, long ttl);

    /** A page of the backend. */
    void onRequestFinished(String pageId, String url, String content, boolean fromCache);

    /** A data response; requestId is "webViewId:serial". */
    void onRequestFinished(String requestId, String data, String mimeType, long ttl);
}
