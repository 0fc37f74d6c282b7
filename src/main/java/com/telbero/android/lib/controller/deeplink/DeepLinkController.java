/*
 * Turns an incoming deep-link Uri into an openDeepLink request on the app's action handler, and
 * shows a loading overlay first unless the link is silent. hideOverlayForSerial hides that overlay
 * only when its serial matches the last one stored by setLastReceivedSerial. setActivity must be
 * called first, because the overlay text and the action handler both use the static activity.
 */
package com.telbero.android.lib.controller.deeplink;

import android.net.Uri;

import com.telbero.android.app.AppServices;
import com.telbero.android.lib.controller.AppActionHandler;
import com.telbero.android.lib.controller.logging.Logger;
import com.telbero.android.lib.view.SGActivityAbstract;
import com.telbero.android.lib.view.custom.layer.SGInterjectionOverlay;

/**
 * This Controller handles the deep link functionality
 */
public class DeepLinkController {

    /**
     * This counter is static, so the numbers keep rising across all instances: the first link is
     * sent with 1000 and the next with 1001.
     */
    private static int nextRequestId = 1000;
    private static SGActivityAbstract activity;
    private String tag;
    private int lastSerial;

    public DeepLinkController() {
        this.tag = getClass().getSimpleName();

    }

    private void showLoadingOverlay() {
        SGInterjectionOverlay overlay = AppServices.getLayerController().getInterjectionOverlay();
        if (overlay != null) {
            overlay.setInterjectionText(activity.getPreferenceValue("deepLinkIsLoading"));
            overlay.show();
        }
    }

    private void openDeepLink(String linkId, String parameters) {
        AppActionHandler actionHandler = AppServices.getActionHandler();
        if (actionHandler != null) {
            Logger.verbose(tag, "openDeepLink linkId: " + linkId + " parameters : "
                    + parameters);
            actionHandler.setActivity(activity);
            actionHandler.openDeepLink(linkId, parameters, nextRequestId++);
        }
    }

    public void setLastReceivedSerial(int serial) {
        Logger.info(tag, "lastReceivedSerial : " + serial);
        lastSerial = serial;
    }

    public void handleUri(Uri deepLinkUri) {
        Logger.info(tag, "handle uri : " + deepLinkUri);
        String host = deepLinkUri.getHost();
        // A link is silent only when its host is exactly "silent"; a null or blank host counts as
        // not silent.
        boolean silent = !(host == null || host.trim().length() <= 0)
                && (host.equals("silent"));

        String params = deepLinkUri.getQuery();
        params = params == null ? "" : params;

        String path = deepLinkUri.getPath();

        if (!silent) {
            path = host == null ? path : host + path;
            showLoadingOverlay();
        }
        openDeepLink(path, params);
    }

    public void setActivity(SGActivityAbstract activity) {
        DeepLinkController.activity = activity;
    }

    public void hideOverlayForSerial(int serial) {
        SGInterjectionOverlay overlay = AppServices.getLayerController().getInterjectionOverlay();
        if (overlay != null && lastSerial == serial) {
            overlay.hide();
        }
    }
}
