package com.telbero.android.lib.model.commands.server;

import org.json.JSONObject;

/**
 * dataRequest of a page: dataId "webViewId:serial", param1 src, param2 body, param3 body type.
 */
public class SGdataRequest {

    private final String dataId, param1, param2, param3;

    public SGdataRequest(String dataId, String param1, String param2, String param3) {
        this.dataId = dataId;
        this.param1 = param1;
        this.param2 = param2;
        this.param3 = param3;
    }

    public JSONObject toJsonObject() {
        return SGCommandsJson.command("dataRequest", "dataId", dataId, "param1", param1, "param2", param2,
                "param3", param3);
    }
}
