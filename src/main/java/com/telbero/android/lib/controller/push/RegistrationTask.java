/*
 * Runs GCM device registration for a PushRegistration off the main thread. doInBackground
 * registers and stores the id on the owner. onPostExecute then runs on the main thread and sends
 * and saves the id only when it is not blank.
 */
package com.telbero.android.lib.controller.push;

import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.telbero.android.app.SGAbstractApplication;
import com.telbero.android.lib.controller.CommandLogger;

import java.io.IOException;

class RegistrationTask extends AsyncTask {

    final PushRegistration owner;

    RegistrationTask(PushRegistration owner) {
        super();
        this.owner = owner;
    }

    protected String registerWithGcm(Void... params) {

        try {
            if (owner.gcm == null) {
                owner.gcm = GoogleCloudMessaging.getInstance(SGAbstractApplication.getContext());
            }

            // register blocks on the network, which is why it runs inside doInBackground.
            owner.registrationId = owner.gcm.register("YOUR_GCM_SENDER_ID");
            Log.i(owner.tag, "Device registered successfully");
        } catch (IOException ex) {
            CommandLogger.logErrorDetail(owner.tag, "Device registration for push notifications was not successfull: " ,ex.getMessage());
        }
        // After an IOException this returns whatever id the owner already held, which may be null.
        return owner.registrationId;

    }

    protected void onRegistered(String registrationId) {

        if (owner.registrationId != null && owner.registrationId.trim().length() > 0) {
            owner.sendTokenToServer(owner.registrationId);
            owner.saveToken(owner.registrationId);
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The cast holds because PushRegistration passes a Void[] to execute, and that array
        // arrives here as it is.
        return registerWithGcm((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        onRegistered((String) result);
    }
}
