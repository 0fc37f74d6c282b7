/*
 * Builds the command collection posted to the backend. The object itself is the JSON body, holding
 * "ver" and the shared "cmds" array, while listener, url and identifier are kept beside the JSON.
 * Command classes build their entries with the static command builder, and callers append them
 * with addSGCommand. isEmpty and the length tell whether there is anything to send.
 */
package com.telbero.android.lib.model.commands.server;

import com.telbero.android.lib.core.listeners.RequestListener;
import com.telbero.android.lib.view.SGActivityAbstract;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A command collection sent to the backend: {"ver": "1.2", "cmds": [...]} ("serial" is added when
 * it is sent). Listener, url and identifier are not part of the JSON.
 */
public class SGCommandsJson extends JSONObject {

    /**
     * The constructor stores this same array object under "cmds", so commands appended later
     * appear in the serialized JSON without another put.
     */
    private final JSONArray cmds = new JSONArray();
    private RequestListener listener;
    private String url;
    private String identifier;

    public SGCommandsJson(SGActivityAbstract activity) {
        try {
            put("ver", SGActivityAbstract.getLibraryVersion());
            put("cmds", cmds);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** One command: {"name": name, "params": {key: value, ...}} from alternating keys and values. */
    public static JSONObject command(String name, Object... params) {
        JSONObject command = new JSONObject();
        JSONObject p = new JSONObject();
        try {
            for (int i = 0; i < params.length; i += 2) {
                // Keys sit at even indexes and each value at the following odd index. A null value
                // becomes JSONObject.NULL so the key is kept: ("pageId", null) yields {"pageId":
                // null}.
                p.put((String) params[i], params[i + 1] == null ? JSONObject.NULL : params[i + 1]);
            }
            command.put("name", name);
            command.put("params", p);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return command;
    }

    public void addSGCommand(JSONObject command) {
        cmds.put(command);
    }

    public boolean isEmpty() {
        return cmds.length() == 0;
    }

    public int getCommandListLength() {
        return cmds.length();
    }

    public void setOnRequestFinishedListener(RequestListener listener) {
        this.listener = listener;
    }

    public RequestListener getOnRequestFinishedListener() {
        return listener;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }
}
