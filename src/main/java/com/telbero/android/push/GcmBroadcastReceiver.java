/*
 * Passes each received broadcast intent on to GcmIntentService.
 */
package com.telbero.android.push;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives the GCM message broadcast and hands it over to the GcmIntentService.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // An explicit component in this package, so the intent reaches only that service.
        ComponentName service = new ComponentName(context.getPackageName(), GcmIntentService.class.getName());
        // The wakeful start keeps the device awake while the service is started.
        startWakefulService(context, intent.setComponent(service));
        // Reports success back to the sender of the ordered broadcast.
        setResultCode(Activity.RESULT_OK);
    }
}
