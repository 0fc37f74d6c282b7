/*
 * Delivers a fetched advertising id to the shared action handler. It runs on the UI thread, where
 * AdvertisingIdHelper.deliverAdvertisingId posts it, and passes a null id when no info was
 * fetched.
 */
package com.telbero.android.lib.controller.advertising;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.telbero.android.app.AppServices;
import com.telbero.android.lib.controller.AppActionHandler;
import com.telbero.android.lib.view.SGActivityAbstract;

final class AdvertisingIdDelivery implements Runnable {
    final SGActivityAbstract activity;
    final String callbackId;
    final AdvertisingIdClient.Info info;

    AdvertisingIdDelivery(AdvertisingIdClient.Info advertisingIdInfo,
                          SGActivityAbstract activity, String callbackId) {
        this.info = advertisingIdInfo;
        this.activity = activity;
        this.callbackId = callbackId;
    }

    @Override
    public void run() {
        String advertisingId = null;
        // The info is null when the background fetch threw, so the handler then gets a null id for
        // this callback.
        if (info != null) advertisingId = info.getId();

        final AppActionHandler appActionHandler = AppServices.getActionHandler();
        // The action handler is shared, so it is pointed at the requesting activity right before
        // the id is sent.
        appActionHandler.setActivity(activity);
        appActionHandler.sendAdvertisingId(callbackId, advertisingId);
    }
}
