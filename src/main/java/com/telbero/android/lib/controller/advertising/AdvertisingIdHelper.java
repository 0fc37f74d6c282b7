package com.telbero.android.lib.controller.advertising;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.telbero.android.lib.view.SGActivityAbstract;

/**
 * Fetches the advertising id on a background thread and delivers it on the UI thread.
 */
public class AdvertisingIdHelper {

    /**
     * Returns at once; the lookup runs on a new thread because the advertising id client must not
     * be called on the UI thread.
     */
    public static void fetchAdvertisingId(SGActivityAbstract activity, String callbackId, Context context) {
        final AdvertisingIdFetcher fetcher = new AdvertisingIdFetcher(context, activity, callbackId);
        new Thread(fetcher).start();
    }

    /**
     * Posts the result to the UI thread, so the handler is only touched there; info may be null.
     */
    static void deliverAdvertisingId(SGActivityAbstract activity, String callbackId, AdvertisingIdClient.Info info) {
        activity.runOnUiThread(new AdvertisingIdDelivery(info, activity, callbackId));
    }
}
