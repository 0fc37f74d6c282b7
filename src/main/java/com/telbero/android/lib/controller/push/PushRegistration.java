package com.telbero.android.lib.controller.push;

import android.app.Activity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.telbero.android.app.AppServices;
import com.telbero.android.app.SGAbstractApplication;
import com.telbero.android.lib.controller.CommandLogger;
import com.telbero.android.lib.controller.logging.Logger;
import com.telbero.android.lib.core.storage.PushToken;

/**
 * This class handles the fetching of the push token from the gcm server
 */
public class PushRegistration {

    String registrationId;
    GoogleCloudMessaging gcm;
    String tag;
    private Activity activity;

    public PushRegistration() {
        tag = this.getClass().getSimpleName();
    }

    /**
     * Requires a non-null action handler.
     */
    void sendTokenToServer(String registrationId) {
        Logger.verbose(tag, "Sending register id to server");
        AppServices.getActionHandler().sendPushToken(registrationId);
    }

    private void register() {
        if (checkPlayServices()) {
            gcm = GoogleCloudMessaging.getInstance(SGAbstractApplication.getContext());
            registerInBackground();
        }
    }

    /**
     * The token is stored under the same key and context that initPush loads it with.
     */
    final void saveToken(String registrationId) {
        PushToken pushToken = new PushToken(registrationId, "pushTokenContext");

        AppServices.getWebStorage().putValue("pushMessageDeviceToken", pushToken);
    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(
                SGAbstractApplication.getContext());
        // Push registration is skipped whenever Play Services is unavailable; recoverable errors
        // show the system dialog with request code 9000.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, activity,
                        9000).show();
            } else {
                Logger.info(tag, "This device is not supported.");
                CommandLogger.logError(tag, "This device is not supported for push messages.");
            }
            return false;
        }
        return true;
    }

    /**
     * Registers the application with GCM servers asynchronously.
     */
    private void registerInBackground() {
        Logger.verbose(tag, "Registering for push messages");

        // The work runs on a background thread, and the result is handled on the main thread in
        // onPostExecute.
        new RegistrationTask(this).execute(new Void[]{null, null, null});

    }

    /**
     * A stored token is sent again without asking GCM; a new registration happens only when no
     * token is stored.
     */
    public void initPush() {
        PushToken pushToken = AppServices.getWebStorage().getValue("pushMessageDeviceToken", "pushTokenContext");
        if (pushToken != null) {
            sendTokenToServer(pushToken.value);
        } else {
            register();
        }
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
