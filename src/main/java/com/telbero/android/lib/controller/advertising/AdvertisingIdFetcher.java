package com.telbero.android.lib.controller.advertising;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.telbero.android.lib.view.SGActivityAbstract;

import java.io.IOException;

/**
 * Runnable that queries Google Play services for the advertising id off the UI thread.
 */
final class AdvertisingIdFetcher implements Runnable {
    final SGActivityAbstract activity;
    final String callbackId;
    final Context context;

    AdvertisingIdFetcher(Context context, SGActivityAbstract activity, String callbackId) {
        this.context = context;
        this.activity = activity;
        this.callbackId = callbackId;
    }

    @Override
    public void run() {
        // Stays null when any of the caught errors occurs, so delivery still happens with no id.
        AdvertisingIdClient.Info advertisingIdInfo = null;
        try {
            advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(this.context);
        } catch (IOException e) {
            // Unrecoverable error connecting to Google Play services (e.g., the old version of the service
            // doesn't support getting AdvertisingId).
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            // Google Play services is not available entirely.
            e.printStackTrace();
        } catch (GooglePlayServicesRepairableException e) {
            // Encountered a recoverable error connecting to Google Play services.
            e.printStackTrace();
        }

        // Always reached, even after a failure, so the waiting callback always gets an answer.
        AdvertisingIdHelper.deliverAdvertisingId(activity, callbackId, advertisingIdInfo);
    }
}
