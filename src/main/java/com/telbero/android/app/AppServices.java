/*
 * Hands out one shared instance of each app-wide object, each created on the first call to its
 * getter. Every getter except getLayerController is synchronized on the class, so two threads
 * asking at once still get the same object. The layer manager keeps its own singleton, and this
 * class only forwards to it.
 */
package com.telbero.android.app;

import com.telbero.android.lib.controller.AppActionHandler;
import com.telbero.android.lib.controller.LayerManager;
import com.telbero.android.lib.controller.deeplink.DeepLinkController;
import com.telbero.android.lib.controller.preferences.Preferences;
import com.telbero.android.lib.controller.push.PushNotificationHandler;
import com.telbero.android.lib.controller.push.PushRegistration;
import com.telbero.android.lib.core.listeners.WebStorage;
import com.telbero.android.lib.core.storage.PersistentStorage;

/**
 * Service locator: one shared instance per object, built on first use. Objects that need a
 * Context get the application's, so none of them holds an activity.
 */
public class AppServices {

    /**
     * Each field stays null until its getter first runs and is not reset in this class, so one
     * object serves the whole process.
     */
    private static PushNotificationHandler pushNotificationHandler;
    private static Preferences settings;
    private static WebStorage webStorage;
    private static AppActionHandler actionHandler;
    private static DeepLinkController deepLinkController;
    private static PushRegistration pushRegistration;

    public static synchronized PushNotificationHandler getPushNotificationHandler() {
        if (pushNotificationHandler == null) {
            pushNotificationHandler = new PushNotificationHandler();
        }
        return pushNotificationHandler;
    }

    public static synchronized Preferences getSettings() {
        if (settings == null) {
            // SGAbstractApplication.getContext returns null until the application's onCreate has
            // set its instance, so this getter needs that to have run before its first call.
            settings = new Preferences(SGAbstractApplication.getContext());
        }
        return settings;
    }

    public static synchronized WebStorage getWebStorage() {
        if (webStorage == null) {
            webStorage = new PersistentStorage();
        }
        return webStorage;
    }

    /**
     * The layer manager singleton; it also holds the interjection overlay.
     */
    public static LayerManager getLayerController() {
        // Passing null leaves whatever activity the manager already holds, because getInstance
        // only replaces it for a non-null one, so this accessor never rebinds it. No synchronized
        // is needed here, since LayerManager.getInstance is synchronized itself.
        return LayerManager.getInstance(null);
    }

    public static synchronized AppActionHandler getActionHandler() {
        if (actionHandler == null) {
            actionHandler = new AppActionHandler();
        }
        return actionHandler;
    }

    public static synchronized DeepLinkController getDeepLinkController() {
        if (deepLinkController == null) {
            deepLinkController = new DeepLinkController();
        }
        return deepLinkController;
    }

    public static synchronized PushRegistration getPushRegistration() {
        if (pushRegistration == null) {
            pushRegistration = new PushRegistration();
        }
        return pushRegistration;
    }
}
