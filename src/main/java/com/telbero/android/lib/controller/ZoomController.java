package com.telbero.android.lib.controller;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.telbero.android.app.AppServices;
import com.telbero.android.lib.core.RequestManager;
import com.telbero.android.lib.view.SGActivityAbstract;
import com.telbero.android.lib.view.custom.SGWebView;

/**
 * The location request of the getLocation command: one fix, at least as accurate as asked for,
 * within the timeout, is reported to the backend (setLocation); without a location provider the
 * backend learns that the location service is off.
 */
public class ZoomController {

    private static final String TAG = "ZoomController";
    private static ZoomController instance;

    private SGActivityAbstract activity;
    private SGWebView webView;
    private Float minAccuracy;
    private int timeoutSeconds;

    public static synchronized ZoomController getInstance(SGActivityAbstract activity) {
        if (instance == null) {
            instance = new ZoomController();
        }
        // A null activity keeps the one set before.
        if (activity != null) {
            instance.activity = activity;
        }
        return instance;
    }

    /** The web view that asked. */
    public void setWebView(SGWebView webView) {
        this.webView = webView;
    }

    /** @param minAccuracy the accuracy in meters a fix must reach, or null for any fix */
    public void setMinAccuracy(String minAccuracy) {
        // "25" means a fix must be within 25 m. Float.valueOf throws NumberFormatException on text
        // that is not a number.
        this.minAccuracy = minAccuracy != null ? Float.valueOf(minAccuracy) : null;
    }

    /** @param timeoutSeconds how long to wait for a fix; 0 waits until one arrives */
    public void setTimeout(int timeoutSeconds) {
        // Negative values also wait without a limit, since only a value > 0 schedules the timeout.
        this.timeoutSeconds = timeoutSeconds;
    }

    /**
     * Starts the location request.
     */
    public void requestLocation() {
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        String provider = null;
        // GPS is preferred when both providers are enabled.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            provider = LocationManager.GPS_PROVIDER;
        } else if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            provider = LocationManager.NETWORK_PROVIDER;
        }
        Log.v(TAG, "getLocation for " + webView + " with provider " + provider);
        // Without location permission, requestLocationUpdates throws SecurityException. That case
        // falls through and reports the service as off, the same as having no provider.
        try {
            if (provider != null) {
                new LocationRequest(locationManager, minAccuracy).start(provider, timeoutSeconds);
                return;
            }
        } catch (SecurityException e) {
            Log.w(TAG, "no location permission");
        }
        // This is reached when there is no enabled provider or no permission.
        RequestManager.getInstance(activity).postLocationServiceStatus(AppServices.getActionHandler(), SGActivityAbstract.getApiUrl(), false);
    }

    /**
     * Each call makes its own request holding its own accuracy, so a later setMinAccuracy does not
     * change a running one.
     */
    private class LocationRequest implements LocationListener, Runnable {

        private final LocationManager locationManager;
        private final Float minAccuracy;
        private final Handler handler = new Handler(Looper.getMainLooper());

        LocationRequest(LocationManager locationManager, Float minAccuracy) {
            this.locationManager = locationManager;
            this.minAccuracy = minAccuracy;
        }

        void start(String provider, int timeoutSeconds) {
            // Both minTime and minDistance are 0, so every update is delivered. Updates arrive on
            // the main looper, the same thread as the timeout, so the two never run at once.
            locationManager.requestLocationUpdates(provider, 0, 0, this, Looper.getMainLooper());
            if (timeoutSeconds > 0) {
                // The multiplication uses long: 30 -> 30000 ms.
                handler.postDelayed(this, timeoutSeconds * 1000L);
            }
        }

        @Override
        public void onLocationChanged(Location location) {
            // Accuracy is a radius in meters, so lower is better. With minAccuracy 50, a fix of 30
            // is taken and a fix of 80 is ignored while updates continue.
            if (minAccuracy == null || location.getAccuracy() <= minAccuracy) {
                // Stopping both the updates and the timeout makes sure only one fix is ever
                // reported.
                locationManager.removeUpdates(this);
                handler.removeCallbacks(this);
                RequestManager.getInstance(activity).postSetLocation(AppServices.getActionHandler(), SGActivityAbstract.getApiUrl(),
                        LocationManager.GPS_PROVIDER.equals(location.getProvider()), location.getLatitude(), location.getLongitude(),
                        location.getAccuracy());
            }
        }

        /** The timeout: no fix in time. */
        @Override
        public void run() {
            // On timeout nothing is posted to the backend.
            locationManager.removeUpdates(this);
            Log.w(TAG, "no location fix within the timeout");
        }
    }
}
