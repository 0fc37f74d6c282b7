package com.telbero.android.lib.model.commands.server;

import org.json.JSONObject;

/**
 * openDeepLink: a deep link opened by the user; linkSerial is echoed by deepLinkResponse.
 */
public class SGopenDeepLink {

    private final String deepLink, source;
    private final int linkSerial;

    public SGopenDeepLink(String deepLink, String source, int linkSerial) {
        this.deepLink = deepLink;
        this.source = source;
        this.linkSerial = linkSerial;
    }

    public JSONObject toJsonObject() {
        // linkSerial is sent as a number so that deepLinkResponse can be matched to this link.
        return SGCommandsJson.command("openDeepLink", "deepLink", deepLink, "source", source, "linkSerial", linkSerial);
    }
}
