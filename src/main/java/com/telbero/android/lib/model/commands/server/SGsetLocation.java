/*
 * Renders a setLocation command entry from a position fix and its accuracy.
 */
package com.telbero.android.lib.model.commands.server;

import org.json.JSONObject;

/**
 * setLocation: the device's location.
 */
public class SGsetLocation {

    private final boolean gpsLocation;
    private final double latitude, longitude;
    private final float accuracy;

    public SGsetLocation(boolean gpsLocation, double latitude, double longitude, float accuracy) {
        this.gpsLocation = gpsLocation;
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
    }

    public JSONObject toJsonObject() {
        // Accuracy is widened to double before it is put, so 12.5f is sent as 12.5.
        return SGCommandsJson.command("setLocation", "gpsLocation", gpsLocation, "latitude", latitude,
                "longitude", longitude, "accuracy", (double) accuracy);
    }
}
