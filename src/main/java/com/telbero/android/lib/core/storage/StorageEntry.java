package com.telbero.android.lib.core.storage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One web-storage entry: a JSON array string such as "[5]". It expires `expires` seconds after it
 * was stored; 0 keeps it.
 */
public class StorageEntry {

    public final String value;
    private final String callbackId;
    public final long expires;
    private final long storedAt = System.currentTimeMillis();

    public StorageEntry(String jsonArrayValue, long expires) {
        this(jsonArrayValue, null, expires);
    }

    /**
     * A null expires becomes 0, which keeps the entry.
     */
    public StorageEntry(String value, String callbackId, Long expires) {
        this.value = value;
        this.callbackId = callbackId;
        this.expires = expires == null ? 0 : expires;
    }

    public boolean isValid() {
        // expires is in seconds: 60 keeps the entry for 60000 ms after storedAt. Zero or negative
        // never expires.
        return expires <= 0 || System.currentTimeMillis() < storedAt + expires * 1000;
    }

    /** The webStorageResponse payload: {"callbackID": .., "value": [..] or null}. */
    public JSONObject toResponse() {
        JSONObject response = new JSONObject();
        try {
            response.put("callbackID", callbackId);
            // A value that is not a JSON array throws here, so the response is sent without
            // "value".
            response.put("value", value == null ? JSONObject.NULL : new JSONArray(value));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }
}
