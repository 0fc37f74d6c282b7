package com.telbero.android.lib.model;

import org.json.JSONArray;

/**
 * An event sent to the pages that registered its name.
 */
public class BridgeEvent {

    private final String name;
    private final JSONArray params;

    public BridgeEvent(String name) {
        // An event without parameters gets an empty array rather than null.
        this(name, new JSONArray());
    }

    public BridgeEvent(String name, JSONArray params) {
        this.name = name;
        this.params = params;
    }

    public String getName() {
        return name;
    }

    public JSONArray getParams() {
        return params;
    }
}
