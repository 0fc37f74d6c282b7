package com.telbero.android.lib.view.custom;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.telbero.android.lib.controller.cmdhandler.SGCommandHandler;
import com.telbero.android.lib.model.NavigationStack;
import com.telbero.android.lib.view.PageFragment;
import com.telbero.android.lib.view.SGActivityAbstract;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The web view of a page, bar, menu or layer, with the JavaScript bridge:
 * the page calls window.SGBridge.performCommands(commandCollectionJson); the app calls
 * window.SGReceive(kind, name, json) with kind "response", "params" or "event".
 */
@SuppressLint("SetJavaScriptEnabled")
public class SGWebView extends WebView {

    private static final String tag = "SGWebView";

    /**
     * This counter is shared by all views. The first view gets "1", the next "2", and so on.
     */
    private static int nextId = 1;

    private final SGActivityAbstract activity;

    private final String uniqueId = String.valueOf(nextId++);

    private PageFragment page;

    private String src;

    /** true while the page loads */
    private boolean interactionBlocked;

    /** params given while the page loads, sent once it has loaded */
    private Map<String, Object> pendingParams;

    public SGWebView(SGActivityAbstract activity) {
        super(activity);
        this.activity = activity;
        // JavaScript must be enabled for both window.SGBridge and window.SGReceive to work.
        getSettings().setJavaScriptEnabled(true);
        // Pages reach this object as window.SGBridge. Only methods marked @JavascriptInterface are
        // callable from JavaScript.
        addJavascriptInterface(new Bridge(), "SGBridge");
        setWebViewClient(new Client());
    }

    public String getUniqueIdAsString() {
        return uniqueId;
    }

    /**
     * @param page the page (or, for a navigation bar, the top page) this view belongs to
     */
    public void setPage(PageFragment page) {
        this.page = page;
    }

    public NavigationStack getNavigationStack() {
        return page != null ? page.getNavigationStack() : null;
    }

    public boolean hasNavigationStackTarget() {
        return getNavigationStack() != null;
    }

    public String getNavigationStackTarget() {
        return getNavigationStack().getTarget();
    }

    /**
     * Loads an sgapi: page through the backend (the registry loads the content it answers with) or an
     * http(s) url directly. Touches are blocked until the page has loaded.
     */
    public void loadSource(String src) {
        this.src = src;
        setInteractionBlocked(true);
        // sgapi urls are not loaded here; their content arrives later through the registered
        // target.
        if (activity.isSgApiUrl(src)) {
            activity.registerWebViewTarget(this, src);
        } else {
            loadUrl(src);
        }
    }

    public void reloadPage() {
        // With a src, the page goes through loadSource again, so an sgapi page is fetched again
        // and touches are blocked until it loads. Without a src, the page is reloaded as is.
        if (src != null) {
            loadSource(src);
        } else {
            reload();
        }
    }

    public void resumeView() {
        onResume();
        resumeTimers();
    }

    /**
     * Takes the view out of its parent, if it has one.
     */
    public void removeFromParent() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    public void setInteractionBlocked(boolean blocked) {
        interactionBlocked = blocked;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While blocked, every event is consumed and dropped instead of reaching the WebView.
        return interactionBlocked || super.onTouchEvent(event);
    }

    public void sendResponse(String name, JSONObject payload) {
        send("response", name, payload.toString());
    }

    public void sendParams(Map<String, Object> params) {
        // Only the last params given during loading are kept; each call replaces the previous
        // ones.
        if (interactionBlocked) {
            pendingParams = params;
        } else {
            send("params", "setViewProperties", new JSONObject(params).toString());
        }
    }

    public void sendEvent(String name, JSONArray params) {
        send("event", name, params.toString());
    }

    public void sendEvent(String name, Object[] params) {
        sendEvent(name, new JSONArray(Arrays.asList(params)));
    }

    /**
     * Answers scannerCaptureImage with the base64 encoded image.
     */
    public void sendImage(String callbackId, String base64, String format) {
        Map<String, Object> payload = new HashMap<String, Object>();
        payload.put("callbackID", callbackId);
        payload.put("image", base64);
        payload.put("format", format);
        sendResponse("scannerCaptureImage", new JSONObject(payload));
    }

    private void send(String kind, String name, String json) {
        Log.v(tag, "send " + kind + " '" + name + "' to view " + uniqueId);
        // The json is inserted as a raw JavaScript expression, so it must be valid JSON; kind and
        // name are quoted. If the page has not defined SGReceive, the call does nothing.
        // evaluateJavascript must run on the UI thread.
        evaluateJavascript("window.SGReceive && SGReceive(" + JSONObject.quote(kind) + ", " + JSONObject.quote(name) + ", " + json + ")", null);
    }

    /**
     * The object the pages reach as window.SGBridge.
     */
    public class Bridge {

        @JavascriptInterface
        public void performCommands(String json) {
            // JavascriptInterface methods run on a background thread. The JSON is parsed there,
            // and the commands are then posted to the UI thread. Gson turns every JSON number into
            // a Double, so 1 arrives as 1.0.
            @SuppressWarnings("unchecked")
            final Map<String, Object> commandCollection = new Gson().fromJson(json, Map.class);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SGCommandHandler.getInstance(activity).performCommandsFromCommandCollection(commandCollection, SGWebView.this);
                }
            });
        }
    }

    /**
     * Keeps sgapi and allowed-domain urls in the app and opens other web urls outside.
     */
    private class Client extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            String scheme = Uri.parse(url).getScheme();
            // Returning true stops the WebView from loading the url itself; sgapi urls go through
            // loadSource instead.
            if (activity.isSgApiUrl(url)) {
                loadSource(url);
                return true;
            } else if (("http".equals(scheme) || "https".equals(scheme)) && !SGActivityAbstract.isAllowedDomain(url)) {
                activity.openPageExtern(url);
                return true;
            }
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // onPageLoaded runs first. sendParams sends only once interaction is no longer
            // blocked; otherwise it stores the params again.
            activity.onPageLoaded(SGWebView.this);
            if (pendingParams != null) {
                Map<String, Object> params = pendingParams;
                // The field is cleared before sending, so sendParams can store a new value.
                pendingParams = null;
                sendParams(params);
            }
        }
    }
}
