/*
 * Each action builds its request through the RequestManager of the activity last given to
 * setActivity, posts it to the API url and passes this handler as the listener. sendAdvertisingId
 * takes a different path: it answers a page directly through WebViewRegistry and does not go to
 * the backend.
 */
package com.telbero.android.lib.controller;

import android.util.Log;

import com.telbero.android.lib.core.RequestManager;
import com.telbero.android.lib.core.listeners.CommandListener2;
import com.telbero.android.lib.core.listeners.RequestListener;
import com.telbero.android.lib.view.SGActivityAbstract;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the app's own actions (start, push, deep link, push token) to the backend. The backend
 * answers them with server commands, so the listener callbacks only log.
 */
public class AppActionHandler implements RequestListener {

    private final String tag = getClass().getSimpleName();
    /**
     * AppServices shares one handler, so this always points at the latest activity handed over,
     * which ControllerSetup.setActivity does.
     */
    private SGActivityAbstract activity;

    public void setActivity(SGActivityAbstract activity) {
        this.activity = activity;
    }

    private CommandListener2 requestManager() {
        // Looked up on every call rather than cached, so a change of activity takes effect with
        // the next request.
        return RequestManager.getInstance(activity);
    }

    public void setAppVersion(String version) {
        requestManager().postAppStart(this, SGActivityAbstract.getApiUrl(), version, SGActivityAbstract.getDeviceType());
    }

    public void openPushNotification(String notificationId) {
        requestManager().postOpenPushNotification(this, SGActivityAbstract.getApiUrl(), notificationId);
    }

    public void openDeepLink(String linkId, String parameters, int serial) {
        requestManager().postOpenDeepLink(this, SGActivityAbstract.getApiUrl(), linkId, parameters, serial);
    }

    public void sendPushToken(String registrationId) {
        requestManager().postPushToken(this, SGActivityAbstract.getApiUrl(), registrationId);
    }

    /**
     * Answers the page that asked: callbackId is "&lt;webViewUniqueId&gt;:&lt;callbackID&gt;" (as
     * a data request's id), the page gets advertisingIdResponse {callbackID, value}.
     */
    public void sendAdvertisingId(String callbackId, String advertisingId) {
        JSONObject response = new JSONObject();
        try {
            // The part after the first colon is the page's own id: "web3:17" becomes "17". With no
            // colon, indexOf gives -1 and substring(0) keeps the whole id.
            response.put("callbackID", callbackId.substring(callbackId.indexOf(':') + 1));
            // JSONObject.NULL keeps the "value" key present as JSON null; putting a plain null
            // would leave the key out.
            response.put("value", advertisingId != null ? advertisingId : JSONObject.NULL);
        } catch (JSONException e) {
            // The response is still sent with whatever keys were put before the failure.
            Log.w(tag, "sendAdvertisingId", e);
        }
        // The full id, web view prefix included, is passed on, not the stripped one.
        WebViewRegistry.getInstance(activity).sendResponse(callbackId, "advertisingIdResponse", response);
    }

    @Override
    public void onRequestFinished(String identifier, byte[] data, long ttl) {
        Log.v(tag, "onRequestFinished: " + identifier);
    }

    @Override
    public void onRequestFinished(String identifier, String data, long ttl) {
        Log.v(tag, "onRequestFinished: " + identifier);
    }

    @Override
    public void onRequestFinished(String pageId, String url, String content, boolean fromCache) {
        Log.v(tag, "onRequestFinished: " + pageId);
    }

    @Override
    public void onRequestFinished(String requestId, String data, String mimeType, long ttl) {
        Log.v(tag, "onRequestFinished: " + requestId);
    }
}
