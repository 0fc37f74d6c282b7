package com.telbero.android.lib.controller;

import android.util.Log;

import com.telbero.android.lib.core.listeners.RequestListener;
import com.telbero.android.lib.view.SGActivityAbstract;
import com.telbero.android.lib.view.custom.SGWebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Knows the registered web views and the page (id) each one waits for, and delivers pages and
 * data responses to them. A request id "&lt;webViewUniqueId&gt;:&lt;serial&gt;" names the web view
 * that asked.
 */
public class WebViewRegistry implements RequestListener {

    private static final String TAG = "WebViewRegistry";
    private static WebViewRegistry instance;

    /** web view -> the page id it waits for, null once delivered (weakly held, so released views drop out) */
    private final WeakHashMap<SGWebView, String> webViews = new WeakHashMap<SGWebView, String>();

    public static synchronized WebViewRegistry getInstance(SGActivityAbstract activity) {
        if (instance == null) {
            instance = new WebViewRegistry();
        }
        return instance;
    }

    /**
     * @param name the page id the web view waits for; its own unique id only makes it reachable
     *             for responses and leaves a page it waits for pending
     */
    public void register(String name, SGWebView webView) {
        // A view first registered under its own unique id gets null, so it waits for no page but
        // can still receive responses.
        webViews.put(webView, name.equals(webView.getUniqueIdAsString()) ? webViews.get(webView) : name);
    }

    /**
     * Sends the named response to the web view whose unique id is the part of requestId before ':'.
     */
    void sendResponse(String requestId, String name, JSONObject payload) {
        // The limit 2 splits only at the first ':', so a serial may contain ':'. "w7:3:a" -> "w7".
        // An id without ':' is taken whole.
        String webViewId = requestId.split(":", 2)[0];
        // The first view with a matching unique id gets the response.
        for (SGWebView webView : webViews.keySet()) {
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
    public void sendDataResponse(String requestId, int status, String body, String contentType) {
        String[] parts = requestId.split(":", 2);
        JSONObject response = new JSONObject();
        try {
            // A request id without ':' sends an empty serial. "w7:12" -> serial "12".
            response.put("serial", parts.length > 1 ? parts[1] : "");
            response.put("status", status);
            response.put("body", body);
            response.put("bodyContentType", contentType);
        } catch (JSONException e) {
            // If a put fails, the response still goes out with the fields set before it.
            Log.w(TAG, "sendDataResponse", e);
        }
        sendResponse(requestId, "dataResponse", response);
    }

    /** A data response from the cache. */
    @Override
    public void onRequestFinished(String requestId, String data, String mimeType, long ttl) {
        // Cached data always reports status 200; ttl is not passed on.
        sendDataResponse(requestId, 200, data, mimeType);
    }

    /** A page: every web view waiting for it shows it, once. */
    @Override
    public void onRequestFinished(String pageId, String url, String content, boolean fromCache) {
        // Views are collected first and loaded only after the iteration over the map has ended.
        List<SGWebView> waiting = new ArrayList<SGWebView>();
        for (Map.Entry<SGWebView, String> entry : webViews.entrySet()) {
            if (pageId.equals(entry.getValue())) {
                // null marks the page as delivered, so a second result for the same page id does
                // not reload the view. The entry stays, so the view keeps getting responses.
                entry.setValue(null);
                waiting.add(entry.getKey());
            }
        }
        for (SGWebView webView : waiting) {
            // url is the base url, so relative links in the content resolve against it.
            webView.loadDataWithBaseURL(url, content, "text/html", "utf-8", null);
        }
        if (waiting.isEmpty()) {
            Log.v(TAG, "no web view waits for page " + pageId);
        }
    }

    /**
     * Byte and string results name no page or web view to deliver to, so they are only logged.
     */
    @Override
    public void onRequestFinished(String identifier, byte[] data, long ttl) {
        Log.v(TAG, "onRequestFinished: " + identifier);
    }

    @Override
    public void onRequestFinished(String identifier, String data, long ttl) {
        Log.v(TAG, "onRequestFinished: " + identifier);
    }
}
