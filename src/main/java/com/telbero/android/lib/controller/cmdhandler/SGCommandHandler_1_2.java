/*
 * Adds the deep-link commands of version 1.2 on top of every command inherited from
 * SGCommandHandler_1_1. Both commands forward an integer link serial to the shared activity.
 */
package com.telbero.android.lib.controller.cmdhandler;

import android.util.Log;

import com.telbero.android.lib.view.custom.SGWebView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SGCommandHandler_1_2 extends SGCommandHandler_1_1 {

    /**
     * Name of the class used for logging purpose.
     */
    private String TAG = getClass().getSimpleName();

    public Object deepLinkResponse_spec(String commandName) {
        return new HashMap() {
            {
                put("linkSerial", __NSCFNumber.class);
                put("cmds", __NSArrayM.class);
            }
        };
    }

    public void deepLinkResponse(String commandName, Map<String, Object> params, SGWebView webView) {
        // intValue truncates the serial, so 7.0 becomes 7 and 7.9 also becomes 7.
        Double linkSerial = (Double) params.get("linkSerial");
        List cmds = (List) params.get("cmds");

        // The serial and the command list are both required; without either, only a warning is
        // logged.
        if ((linkSerial != null) && (cmds != null)) {
            sgActivityAbstract.deepLinkResponse(webView, linkSerial.intValue(), cmds);
        } else {
            Log.w(TAG, "The command 'deepLinkResponse' is not valid.");
        }
    }

    public Object deepLinkResponseFinished_spec(String commandName) {
        return new HashMap() {
            {
                put("linkSerial", __NSCFNumber.class);

            }
        };
    }

    public void deepLinkResponseFinished(String commandName, Map<String, Object> params, SGWebView webView) {
        Double linkSerial = (Double) params.get("linkSerial");
        // The serial is the only parameter and it is required.
        if (linkSerial != null) {
            sgActivityAbstract.deepLinkResponseFinished(linkSerial.intValue());
        } else {
            Log.w(TAG, "The command 'deepLinkResponseFinished' is not valid.");
        }
    }
}
