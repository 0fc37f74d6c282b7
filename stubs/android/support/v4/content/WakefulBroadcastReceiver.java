// Stand-in for the Android support library v4 WakefulBroadcastReceiver (not served in a usable version): starts the service with
// android.content.Context.startService; it takes no wake lock.
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public abstract class WakefulBroadcastReceiver extends BroadcastReceiver {

    public static ComponentName startWakefulService(Context context, Intent intent) {
        return context.startService(intent);
    }

    /** Returns false: no wake lock was taken for the intent, so there is none to release. */
    public static boolean completeWakefulIntent(Intent intent) {
        return false;
    }
}
