package com.telbero.android.lib.model.commands.server;

import org.json.JSONObject;

/**
 * dataRequest of a page: dataId "webViewId:serial", param1 src, param2 body, param3 body type.
 */
public class SGdataRequest {

    private final String dataId, src, body, bodyContentType;

    public SGdataRequest(String dataId, String src, String body, String bodyContentType) {
        this.dataId = dataId;
        this.src = src;
        this.body = body;
        this.bodyContentType = bodyContentType;
    }

    public JSONObject toJsonObject() {
        // Every param key is always present; a null body or content type is sent as JSON null.
        return SGCommandsJson.command("dataRequest", "dataId", dataId, "param1", src, "param2", body,
                "param3", bodyContentType);
    }
}
