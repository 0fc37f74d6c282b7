/*
 * Captures the appStart fields at construction and turns them into a command entry through
 * SGCommandsJson.command.
 */
package com.telbero.android.lib.model.commands.server;

import com.telbero.android.lib.core.storage.PushToken;
import com.telbero.android.lib.view.SGActivityAbstract;

import org.json.JSONObject;

/**
 * appStart: the app's identity, version and device.
 */
public class SGappStart {

    private final String apiKey, appIdentifier, appVersion, codebase, product, did, autoLoginKey;

    public SGappStart(SGActivityAbstract act, String apiKey, String appIdentifier, String appVersion,
            String codebase, String product) {
        this.apiKey = apiKey;
        this.appIdentifier = appIdentifier;
        this.appVersion = appVersion;
        this.codebase = codebase;
        this.product = product;
        // The stored device id is read once, here. A null result leaves did null, which command
        // sends as JSON null.
        PushToken did = act.getWebStorage().getValue("did", "null");
        this.did = did == null ? null : did.value;
        this.autoLoginKey = act.getAutoLoginKey();
    }

    public JSONObject toJsonObject() {
        // Device type and library version are read when this method is called, not at
        // construction.
        return SGCommandsJson.command("appStart", "apiKey", apiKey, "appIdentifier", appIdentifier,
                "appVersion", appVersion, "codebase", codebase, "product", product,
                "deviceType", SGActivityAbstract.getDeviceType(), "libVersion", SGActivityAbstract.getLibraryVersion(),
                "did", did, "autoLoginKey", autoLoginKey);
    }
}
