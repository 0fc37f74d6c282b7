/*
 * Holds the state of one request in flight and fans its result out to listeners: listeners may be
 * added from any thread under the object's lock, and each deliverResult overload calls the
 * matching onRequestFinished of every listener registered when delivery starts.
 */
package com.telbero.android.lib.core;

import com.telbero.android.lib.core.listeners.RequestListener;
import com.telbero.android.lib.core.listeners.ServerRequest;
import com.telbero.android.lib.model.commands.server.SGCommandsJson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * One request in flight: its identifier, url, optional JSON body, page data that arrived early,
 * the current server request and the listeners waiting for the result.
 */
public class RunningRequest {

    private final String identifier;
    private final String url;
    private final JSONObject requestJson;
    private final String pageData;
    /**
     * Set once at construction; getResponseTime measures from here.
     */
    private final long startTime = System.currentTimeMillis();
    /**
     * Guarded by this object's lock and only read through the listeners() snapshot.
     */
    private final List<RequestListener> listeners = new ArrayList<RequestListener>();
    private ServerRequest volleyRequest;

    public RunningRequest(String identifier, String url, JSONObject requestJson) {
        this(identifier, url, requestJson, null, null);
    }

    public RunningRequest(String identifier, String url, JSONObject requestJson, String pageData,
            RequestListener listener) {
        this.identifier = identifier;
        this.url = url;
        this.requestJson = requestJson;
        this.pageData = pageData;
        // A null listener is skipped, so the short constructor starts with no listeners.
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public synchronized void addListener(RequestListener listener) {
        listeners.add(listener);
    }

    /** A copy, so listeners may add themselves again while results are delivered. */
    private synchronized List<RequestListener> listeners() {
        return new ArrayList<RequestListener>(listeners);
    }

    public void setVolleyRequest(ServerRequest request) {
        this.volleyRequest = request;
    }

    public ServerRequest getVolleyRequest() {
        return volleyRequest;
    }

    public String getPageData() {
        return pageData;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getResource() {
        return url;
    }

    public JSONObject getRequestJson() {
        return requestJson;
    }

    /** ms since the request was created */
    public long getResponseTime() {
        return System.currentTimeMillis() - startTime;
    }

    public boolean isBuffered() {
        // True only when the body is an SGCommandsJson, a JSONObject subtype; a null body or a
        // plain JSONObject gives false.
        return requestJson instanceof SGCommandsJson;
    }

    /**
     * Iterates a snapshot taken under the lock but calls listeners outside it, so a listener added
     * during delivery waits for the next result and callbacks run without holding the lock.
     */
    public void deliverResult(String id, String data, long ttl) {
        for (RequestListener l : listeners()) {
            l.onRequestFinished(id, data, ttl);
        }
    }

    public void deliverResult(String id, byte[] data, long ttl) {
        for (RequestListener l : listeners()) {
            l.onRequestFinished(id, data, ttl);
        }
    }

    /**
     * Page results: WebViewRegistry, for one, loads the content into each web view waiting for
     * pageId.
     */
    public void deliverResult(String pageId, String url, String content, boolean fromCache) {
        for (RequestListener l : listeners()) {
            l.onRequestFinished(pageId, url, content, fromCache);
        }
    }
}
