package com.telbero.android.lib.model.commands.server;

import org.json.JSONObject;

/**
 * setPushToken: the push registration token of the device.
 */
public class SGsetPushToken {

    private final String pushToken;

    public SGsetPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    public JSONObject toJsonObject() {
        // A null token is sent as JSON null.
        return SGCommandsJson.command("setPushToken", "pushToken", pushToken);
    }
}
