package com.telbero.android.lib.core.listeners;

/**
 * Request listener that also takes raw responses, errors and messages.
 */
public interface ResponseListener extends RequestListener {

    void onError(String identifier, int status, String message, String detail);

    /**
     * Takes any response type, where onRequestFinished splits by type.
     */
    void onResponse(String requestId, Object data, long ttl);

    void onMessage(String responseCategory, String msg, String resultCode, boolean b);
}
