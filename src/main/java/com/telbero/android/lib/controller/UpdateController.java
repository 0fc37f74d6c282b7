package com.telbero.android.lib.controller;

import com.telbero.android.lib.core.storage.PushToken;
import com.telbero.android.lib.view.SGActivityAbstract;

/**
 * Texts set by the backend (setVariable) and the reset after an app update.
 */
public class UpdateController {

    private static UpdateController instance;
    private SGActivityAbstract activity;

    public static synchronized UpdateController getInstance(SGActivityAbstract activity) {
        if (instance == null) {
            instance = new UpdateController();
        }
        if (activity != null) {
            instance.activity = activity;
        }
        return instance;
    }

    /**
     * @return the value stored for the key with setVariable, or null
     */
    public String getPreferenceValue(String key) {
        PushToken value = activity.getWebStorage().getValue(key, "null");
        return value != null ? value.value : null;
    }

    /**
     * A new app version starts with an empty web cache.
     */
    public void onAppUpdated() {
        activity.getWebStorage().clear(false);
    }
}
