/*
 * Opens push notifications one at a time through the app's action handler and covers the screen
 * with the interjection overlay while one is pending. handleNotification clears ready, shows the
 * overlay and records the id. onNotificationHandled is the matching call that hides the overlay
 * and sets ready again, and until it comes, each further notification is only logged and dropped.
 * setActivity must come before handleNotification, because the overlay text is read from the
 * static activity.
 */
package com.telbero.android.lib.controller.push;

import com.telbero.android.app.AppServices;
import com.telbero.android.lib.controller.interfaces.Marker;
import com.telbero.android.lib.controller.AppActionHandler;
import com.telbero.android.lib.controller.logging.Logger;
import com.telbero.android.lib.view.SGActivityAbstract;
import com.telbero.android.lib.view.custom.layer.SGInterjectionOverlay;

/**
 * Handler class for pushmessages.
 */
public class PushNotificationHandler implements Marker {

    /**
     * This field is static, so a setActivity call on any instance changes the activity that every
     * instance uses.
     */
    private static SGActivityAbstract activity;
    private String notificationId;

    protected String tag;
    private SGInterjectionOverlay overlay;
    private boolean ready;

    public PushNotificationHandler() {
        this.tag = getClass().getSimpleName();
        overlay = null;
        ready = true;
    }

    public PushNotificationHandler setActivity(SGActivityAbstract activity) {
        PushNotificationHandler.activity = activity;
        return this;
    }

    public void showOverlay() {
        ready = false;
        overlay = AppServices.getLayerController().getInterjectionOverlay();
        overlay.setInterjectionText(activity.getPreferenceValue("pushIsLoading"));
        overlay.show();
    }

    public void handleNotification(String id) {

        // only one push message is handled at a time
        if (ready) {
            showOverlay();
            notificationId = id;
            // open this message!
            AppActionHandler actionHandler = AppServices.getActionHandler();
            if (actionHandler != null) {
                Logger.verbose(this.tag, "openPushNotification notificationId: " + id);
                actionHandler.setActivity(activity);
                actionHandler.openPushNotification(id);
            }
        } else {
            Logger.warn(tag, "Another push message is in progress. Cannot handle this one : " + id);
        }
    }

    public void onNotificationHandled(String id) {

        // The overlay is fetched here too, because on an instance whose showOverlay never ran this
        // field is still null.
        if (overlay == null) {
            overlay = AppServices.getLayerController().getInterjectionOverlay();
        }

        // The overlay is hidden only for the pending id, yet ready is reset for any id, also
        // when no notification was handled first.
        if (id.equals(notificationId)) {
            overlay.hide();
        }
        ready = true;
    }
}
