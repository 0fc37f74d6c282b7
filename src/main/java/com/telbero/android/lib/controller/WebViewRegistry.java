package com.telbero.android.lib.controller;

import android.util.Log;

import com.telbero.android.lib.core.listeners.RequestListener;
import com.telbero.android.lib.view.SGActivityAbstract;
import com.telbero.android.lib.view.custom.SGWebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Knows the web views by the name (page id) they were registered with and delivers pages and
 * data responses to them. A request id "&lt;webViewUniqueId&gt;:&lt;serial&gt;" names the web view
 * that asked.
 */
public class WebViewRegistry implements RequestListener {

    private static final String TAG = "WebViewRegistry";
    private static WebViewRegistry instance;

    private final HashMap<String, SGWebView> webViews = new HashMap<String, SGWebView>();

    public static synchronized WebViewRegistry getInstance(SGActivityAbstract activity) {
        if (instance == null) {
            instance = new WebViewRegistry();
        }
        return instance;
    }

    public void register(String name, SGWebView webView) {
        webViews.put(name, webView);
    }

    /**
     * Sends the named response to the web view whose unique id is the part of requestId before ':'.
     */
    void sendResponse(String requestId, String name, JSONObject payload) {
        String webViewId = requestId.split(":", 2)[0];
        for (SGWebView webView : webViews.values()) {
            if (webView.getUniqueIdAsString().equals(webViewId)) {
                webView.sendResponse(name, payload);
                return;
            }
        }
        Log.w(TAG, "no web view for " + requestId + ", " + name + " dropped");
    }

    /**
     * Delivers a data response to the page that sent the data request.
     */
    public void trackEvent(String requestId, int status, String body, String contentType) {
        String[] parts = requestId.split(":", 2);
        JSONObject response = new JSONObject();
        try {
            response.put("serial", parts.length > 1 ? parts[1] : "");
            response.put("status", status);
            response.put("body", body);
            response.put("bodyContentType", contentType);
        } catch (JSONException e) {
            Log.w(TAG, "trackEvent", e);
        }
        sendResponse(requestId, "dataResponse", response);
    }

    /** A data response from the cache. */
    @Override
    public void onRequestFinished(String requestId, String data, String mimeType, long ttl) {
        trackEvent(requestId, 200, data, mimeType);
    }

    /** A page: the web view registered under its id shows it. */
    @Override
    public void onRequestFinished(String pageId, String url, String content, boolean fromCache) {
        SGWebView webView = webViews.get(pageId);
        if (webView != null) {
            webView.loadDataWithBaseURL(url, content, "text/html", "utf-8", null);
        } else {
            Log.w(TAG, "no web view registered for page " + pageId);
        }
    }

    @Override
    public void onRequestFinished(String identifier, byte[] data, long ttl) {
        Log.v(TAG, "onRequestFinished: " + identifier);
    }

    @Override
    public void onRequestFinished(String identifier, String data, long ttl) {
        Log.v(TAG, "onRequestFinished: " + identifier);
    }
}
