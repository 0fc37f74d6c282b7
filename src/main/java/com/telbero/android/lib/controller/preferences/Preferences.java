/*
 * Thin wrapper over one private SharedPreferences file, "sg_settings": each getter returns the
 * stored value or the given default, and each setter writes one key.
 */
package com.telbero.android.lib.controller.preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The settings of the app, kept in SharedPreferences.
 */
public class Preferences {

    private final SharedPreferences preferences;

    public Preferences(Context context) {
        preferences = context.getSharedPreferences("sg_settings", Context.MODE_PRIVATE);
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        // apply() updates the in-memory values at once and writes the file in the background, so a
        // following get already sees the new value.
        preferences.edit().putInt(key, value).apply();
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void clear() {
        preferences.edit().clear().apply();
    }
}
