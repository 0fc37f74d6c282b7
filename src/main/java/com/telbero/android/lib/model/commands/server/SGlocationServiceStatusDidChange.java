/*
 * Renders a locationServiceStatusDidChange command entry whose single param "active" carries the
 * flag as a JSON boolean.
 */
package com.telbero.android.lib.model.commands.server;

import org.json.JSONObject;

/**
 * locationServiceStatusDidChange: whether location services are active.
 */
public class SGlocationServiceStatusDidChange {

    private final boolean active;

    public SGlocationServiceStatusDidChange(boolean active) {
        this.active = active;
    }

    public JSONObject toJsonObject() {
        return SGCommandsJson.command("locationServiceStatusDidChange", "active", active);
    }
}
