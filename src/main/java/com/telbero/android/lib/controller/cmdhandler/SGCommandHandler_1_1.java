/*
 * Implements the version 1.1 commands on top of SGCommandHandler_1_0, either by overriding
 * inherited commands or by adding new ones. Each command X is a pair of methods: X_spec returns a
 * map from parameter name to expected type class, and SGCommandHandler.performCommand validates
 * the parameters against it before it calls X(commandName, params, webView). The handlers cast
 * their parameters, fill in defaults for optional values and forward to the static
 * sgActivityAbstract set by SGCommandHandler.getInstance. When a required value is missing they
 * log a warning instead.
 */
package com.telbero.android.lib.controller.cmdhandler;

import android.util.Log;

import com.google.gson.Gson;
import com.telbero.android.lib.view.custom.SGWebView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Command handler for commands of version 1.1.
 * <p/>
 * The class name must be SGCommandHandler_ followed by the local version string of the version the command
 * handler covers, as the class is loaded by name.
 */
public class SGCommandHandler_1_1 extends SGCommandHandler_1_0 {

    /**
     * Name of the class used for logging purpose.
     */
    private String TAG = getClass().getSimpleName();

    /**
     * Specification lookup for cleanTab, called reflectively through the name cleanTab_spec.
     */
    public Object cleanTab_spec(String commandName) {
        // Command specification: maps each parameter name to its expected type.
        return new HashMap() {
            {
                // The double-brace form builds an anonymous HashMap subclass whose initializer
                // fills in the entries.
                put("targetTab", __NSCFString.class);
            }
        };
    }


    public void cleanTab(String commandName, Map<String, Object> params, SGWebView webView) {
        // The target tab is passed through unchanged, even when it is null.
        String targetTab = (String) params.get("targetTab");
        sgActivityAbstract.cleanTab(webView, targetTab);
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object clearCache_spec(String commandName) {
        return new HashMap() {
            {
                put("keys", __NSArrayM.class);
            }
        };
    }


    @Override
    public void clearCache(String commandName, Map<String, Object> params, SGWebView webView) {
        List keys = (List) params.get("keys");
        // The third argument is always null from this version's handler.
        sgActivityAbstract.clearCache(webView, keys, null);
    }

    @Override
    public Object openPage_spec(String commandName) {
        return new HashMap() {
            {
                // Only src is required by the handler below; every other entry here is optional.
                put("src", __NSCFString.class);
                put("targetTab", __NSCFString.class);
                put("title", __NSCFString.class);
                put("previewSrc", __NSCFString.class);
                put("previewParams", __NSCFDictionary.class);
                put("navigationBarParams", __NSCFDictionary.class);
                put("emulateBrowser", __NSCFBoolean.class);
                put("nativeBackButton", __NSCFBoolean.class);

                put("animated", __NSCFBoolean.class);
            }
        };
    }

    @Override
    public void openPage(String commandName, Map<String, Object> params, SGWebView webView) {
        String src = (String) params.get("src");
        String targetTab = (String) params.get("targetTab");
        String title = (String) params.get("title");
        String previewSrc = (String) params.get("previewSrc");
        Map<Object, Object> previewParams = (Map<Object, Object>) params.get("previewParams");
        Map<Object, Object> navButtonsParams = (Map<Object, Object>) params.get("navigationBarParams");

        // Missing map parameters become empty JSONObjects, so the activity always receives
        // non-null JSON for both.
        JSONObject cleanPreviewParams = (previewParams != null) ? new JSONObject(previewParams) : new JSONObject();
        JSONObject cleanNavButtonsParams =
                (navButtonsParams != null) ? new JSONObject(navButtonsParams) : new JSONObject();

        Boolean emulBrowser = (Boolean) params.get("emulateBrowser");
        Boolean animated = (Boolean) params.get("animated");

        // A missing flag defaults to false; unboxing a null Boolean directly would throw.
        boolean emulateBrowser = (emulBrowser != null) ? emulBrowser : false;
        boolean showAnimation = (animated != null) ? animated : false;

        // Without src nothing is opened and only a warning is logged.
        if (src != null) {
            sgActivityAbstract.openPage(webView, src, targetTab, title, previewSrc, cleanPreviewParams,
                                        cleanNavButtonsParams, emulateBrowser, showAnimation);
        } else {
            Log.w(TAG, "The command 'openPage' is not valid.");
        }
    }

    @Override
    public Object openScanner_spec(String commandName) {
        return new HashMap() {
            {
                put("src", __NSCFString.class);
                // Here the expected type is an array of two classes rather than a single class,
                // unlike every other entry.
                put("eventParams", new Object[]{__NSArrayM.class, __NSDictionaryM.class});
                put("animation", __NSCFString.class);
                put("modes", __NSCFDictionary.class);
            }
        };
    }

    @Override
    public void openScanner(String commandName, Map<String, Object> params, SGWebView webView) {
        String src = (String) params.get("src");
        String eventParams = null;
        Object evParams = params.get("eventParams");
        if (evParams != null) {
            // Gson turns the list or map into a JSON string; for example, a list holding "a"
            // becomes ["a"].
            eventParams = new Gson().toJson(evParams);
        }
        String animation = (String) params.get("animation");
        Map<String, Object> modes = (Map<String, Object>) params.get("modes");

        if (src != null) {
            sgActivityAbstract.openScanner(webView, src, eventParams, animation, modes);
        } else {
            Log.w(TAG, "The command 'openScanner' is not valid.");
        }
    }

    public Object performCommandsAfterDelay_spec(String commandName) {
        return new HashMap() {
            {
                put("cmds", __NSArrayM.class);
                put("delay", __NSCFNumber.class);
            }
        };
    }

    @SuppressWarnings("unchecked")
    public void performCommandsAfterDelay(String commandName, Map<String, Object> params, SGWebView webView) {
        List<Map<String, Object>> commands = (List<Map<String, Object>>) params.get("cmds");
        // Numbers are cast to Double. Any other numeric type throws a ClassCastException, which
        // performCommand logs as an InvocationTargetException.
        Double delay = (Double) params.get("delay");
        if ((commands != null) && (delay != null)) {
            sgActivityAbstract.performCommandsAfterDelay(webView, commands, delay);
        } else {
            Log.w(TAG, "The command 'performCommandsAfterDelay' is not valid.");
        }
    }


    public Object scannerCaptureImage_spec(String commandName) {
        return new HashMap() {
            {
                put("requestId", __NSCFString.class);
                put("height", __NSCFNumber.class);
                put("width", __NSCFNumber.class);
                put("format", __NSCFString.class);
            }
        };
    }

    public void scannerCaptureImage(String commandName, Map<String, Object> params, SGWebView webView) {
        String requestId = (String) params.get("requestId");
        // intValue truncates, so a height of 480.9 becomes 480. Note that width is passed before
        // height below.
        Double height = (Double) params.get("height");
        Double width = (Double) params.get("width");
        String format = (String) params.get("format");
        // A web view is required here, even though it is not forwarded to the activity.
        if ((webView != null) && (requestId != null) && (height != null) && (width != null)) {
            sgActivityAbstract.scannerCaptureImage(requestId, width.intValue(), height.intValue(), format);
        } else {
            Log.w(TAG, "The command 'scannerCaptureImage' is not valid.");
        }
    }

    public Object setConnectionLossMonitoringEnabled_spec(String commandName) {
        return new HashMap() {
            {
                put("enabled", __NSCFBoolean.class);
            }
        };
    }

    /**
     * The command validates but only logs that it is not implemented.
     */
    public void setConnectionLossMonitoringEnabled(String commandName, Map<String, Object> params, SGWebView webView) {
        Log.w(TAG,
              "There is no implementation for command 'setConnectionLossMonitoringEnabled' in this version.");
    }

    public Object terminateApp_spec(String commandName) {
        return new HashMap() {
            {
                put("cancelChecks", __NSArrayM.class);
            }
        };
    }

    public void terminateApp(String commandName, Map<String, Object> params, SGWebView webView) {
        Log.w(TAG, "There is no implementation for command 'terminateApp' in this version.");
    }

    public Object setPreferredStatusBarStyle_spec(String commandName) {
        return new HashMap() {
            {
                put("style", __NSCFString.class);
            }
        };
    }

    /**
     * Accepted and ignored without any log.
     */
    public void setPreferredStatusBarStyle(String commandName, Map<String, Object> params, SGWebView webView) {

        // not implemented for android

    }

    @Override
    public Object showTab_spec(String commandName) {
        return new HashMap() {
            {
                put("targetTab", __NSCFString.class);
                put("transition", __NSCFString.class);
                put("speedFactor", __NSCFNumber.class);
            }
        };
    }

    @Override
    public void showTab(String commandName, Map<String, Object> params, SGWebView webView) {
        String targetTab = (String) params.get("targetTab");
        String transition = (String) params.get("transition");
        Double doubleSpeedFactor = (Double) params.get("speedFactor");
        // The speed factor travels as text; for example, 1.5 becomes "1.5" and 2 becomes "2.0".
        String speedFactor = (doubleSpeedFactor != null) ? doubleSpeedFactor.toString() : null;
        if (targetTab != null) {
            sgActivityAbstract.showTab(targetTab, transition, speedFactor);
        } else {
            Log.w(TAG, "The command 'showTab' is not valid.");
        }
    }

    @Override
    public Object stopMonitoringResources_spec(String commandName) {
        return new HashMap() {
            {
                put("onCompletion", __NSArrayM.class);
                put("timeout", __NSCFNumber.class);
            }
        };
    }

    @Override
    public void stopMonitoringResources(String commandName, Map<String, Object> params, SGWebView webView) {
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> onCompletion = (List<Map<String, Object>>) params.get("onCompletion");
        // When the timeout is missing, the float literal widens to double, so the activity
        // receives 0.0.
        Double timeout = (params.get("timeout") != null) ? (Double) params.get("timeout") : 0F;
        // Only onCompletion is required; a zero timeout is passed on as is.
        if (onCompletion != null) {
            sgActivityAbstract.stopMonitoringResources(webView, onCompletion, timeout);
        } else {
            Log.w(TAG, "The command 'stopMonitoringResources' is not valid");
        }
    }
}
