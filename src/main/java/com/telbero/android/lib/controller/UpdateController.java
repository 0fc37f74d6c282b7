package com.telbero.android.lib.controller;

import com.telbero.android.app.AppServices;
import com.telbero.android.lib.core.storage.PushToken;
import com.telbero.android.lib.view.SGActivityAbstract;

/**
 * Texts set by the backend (setVariable) and the reset after an app update.
 */
public class UpdateController {

    private static UpdateController instance;

    /**
     * There is one object per process. The activity argument is not stored.
     */
    public static synchronized UpdateController getInstance(SGActivityAbstract activity) {
        if (instance == null) {
            instance = new UpdateController();
        }
        return instance;
    }

    /**
     * @return the value stored for the key with setVariable, or null
     */
    public String getPreferenceValue(String key) {
        // This returns null when the storage holds no entry for the key.
        PushToken value = AppServices.getWebStorage().getValue(key, "null");
        return value != null ? value.value : null;
    }

    /**
     * A new app version starts with an empty cache and web storage; the variables stay.
     */
    public void onAppUpdated() {
        AppServices.getWebStorage().clear(false);
    }
}
