package com.telbero.android.lib.model.commands.server;

import org.json.JSONObject;

/**
 * getPage: asks for the page with the given id (answered by setPage).
 */
public class SGgetPage {

    private final String pageId;

    public SGgetPage(String pageId) {
        this.pageId = pageId;
    }

    public JSONObject toJsonObject() {
        // A null pageId is still sent, as JSON null.
        return SGCommandsJson.command("getPage", "pageId", pageId);
    }
}
