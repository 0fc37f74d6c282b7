/*
 * Sends a JSON object as a UTF-8 POST body through Volley and hands the parsed JSON reply to a
 * CommandListener2. parseNetworkResponse records the ttl in a field, and deliverResponse later
 * reads it for the listener. Failures, including replies that are not a JSON object, reach
 * handleError of the separate error listener.
 */
package com.telbero.android.lib.core.network.transport.volley;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.telbero.android.lib.core.listeners.CommandListener2;
import com.telbero.android.lib.core.listeners.ServerRequest;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * POST of a JSON body, answered with a JSON object (onJsonResponse); errors to handleError.
 */
public class JsonVolleyRequest extends Request<JSONObject> implements ServerRequest {

    private final String identifier;
    private final JSONObject body;
    private final CommandListener2 responseListener;
    /**
     * Volatile because parsing writes it on Volley's network thread and delivery reads it on
     * another thread.
     */
    private volatile long ttl;

    public JsonVolleyRequest(int timeoutMs, int maxRetries, final String identifier, String url, JSONObject body,
            CommandListener2 responseListener, final CommandListener2 errorListener) {
        super(Method.POST, url, error -> errorListener.handleError(identifier, PlainVolleyRequest.status(error),
                String.valueOf(error)));
        this.identifier = identifier;
        this.body = body;
        this.responseListener = responseListener;
        // maxRetries counts extra attempts after the first. A backoff multiplier of 1 doubles the
        // timeout on each retry, e.g. 5000 ms, then 10000, then 20000.
        setRetryPolicy(new DefaultRetryPolicy(timeoutMs, maxRetries, 1f));
        setShouldCache(false);
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() {
        return body.toString().getBytes(StandardCharsets.UTF_8);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            ttl = PlainVolleyRequest.ttl(response);
            // The ttl goes to the listener instead of a Volley cache entry, so the entry is null.
            return Response.success(new JSONObject(PlainVolleyRequest.text(response)), null);
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject json) {
        responseListener.onJsonResponse(identifier, json, ttl);
    }
}
