package com.telbero.android.lib.model.commands.server;

import org.json.JSONObject;

/**
 * openPushNotification: the user opened the notification with the given id.
 */
public class SGopenPushNotification {

    private final String notificationId;

    public SGopenPushNotification(String notificationId) {
        this.notificationId = notificationId;
    }

    public JSONObject toJsonObject() {
        // A null id is sent as JSON null.
        return SGCommandsJson.command("openPushNotification", "notificationId", notificationId);
    }
}
