package com.telbero.android.view;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;

import com.telbero.android.app12850.R;

/**
 * The StartupPage decides which version of the app is shown [SGActivitySmartphone or
 * SGActivityTablet]
 **/
public class SGStartupPage extends Activity {

    /**
     * Disables the given activity component of the application.
     * 
     * @param context is the application context
     * @param activity is the activity class that will be disabled.
     */
    private void disableActivity(Context context, Class<? extends Activity> activity) {
        // This only ever disables the component. If either argument is null it
        // does nothing.
        if ((context != null) && (activity != null)) {
            PackageManager packageManager = context.getPackageManager();
            // DONT_KILL_APP keeps the running process alive while the manifest state changes. The
            // disabled state persists across launches.
            packageManager.setComponentEnabledSetting(new ComponentName(context, activity),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        }
    }

    /**
     * Checks which SDK version is running.
     * 
     * @see android.os.Build.VERSION_CODES
     * @param SDKversion is the version code to compare with the running version.
     * @return True if the given SDKversion is at most the running version.
     */
    private static boolean isSdkAtLeast(int SDKversion) {
        return android.os.Build.VERSION.SDK_INT >= SDKversion;
    }

    /**
     * Checks the screen size of the running device.
     * 
     * @param screenLayout is the screen size to compare with the current screen size.
     * @return True if the given screenLayout is at most the current screen size.
     */
    private boolean isScreenLayoutAtLeast(int screenLayout) {
        return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= screenLayout;
    }

    private static boolean isHoneycombOrLater() {
        return isSdkAtLeast(Build.VERSION_CODES.HONEYCOMB);
    }

    private boolean isLargeScreen() {
        return isScreenLayoutAtLeast(Configuration.SCREENLAYOUT_SIZE_LARGE);
    }

    /**
     * Launches the tablet version of the application.
     */
    public void launchTabletActivity() {
        // The variant that was not picked is disabled, so later launches can no longer route to
        // it.
        disableActivity(this, SGActivitySmartphone.class);
        startActivityAndFinish(new Intent(getBaseContext(), SGActivityTablet.class), null);
    }

    /**
     * Starts the given Activity and finishes the Startpage Activity.
     * 
     * @param intent is used to start the activity.
     * @param extraBundle contains the extra information for the intent. Default=Null.
     */
    protected void startActivityAndFinish(Intent intent, Bundle extraBundle) {
        if (intent != null) {
            if (extraBundle != null) {
                intent.putExtras(extraBundle);
            }
            // The request code is 0, and the result is never read because this activity finishes
            // right away.
            startActivityForResult(intent, 0);
            finish();
        }
    }

    /**
     * Launches the smartphone version of the application.
     */
    public void launchSmartphoneActivity() {
        disableActivity(this, SGActivityTablet.class);

        startActivityAndFinish(new Intent(getBaseContext(), SGActivitySmartphone.class), null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Same tablet test as in the push service: the screen is large or bigger, the SDK is
        // Honeycomb or newer, and the resource flag is set.
        if ((isLargeScreen() && isHoneycombOrLater() && getResources()
            .getBoolean(R.bool.isTabletApp))) {
            launchTabletActivity();
        } else {
            launchSmartphoneActivity();
        }
    }
}
