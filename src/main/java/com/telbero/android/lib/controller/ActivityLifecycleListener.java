package com.telbero.android.lib.controller;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.telbero.android.lib.view.SGActivityAbstract;

/**
 * Follows the lifecycle of one activity: tells it when the app goes to the background and comes
 * back, and keeps DialogPolicy's foreground state. Unregisters itself when its activity is destroyed.
 */
public class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {

    /**
     * One listener follows one activity. Callbacks for any other activity are ignored by the
     * identity checks.
     */
    private final SGActivityAbstract activity;

    public ActivityLifecycleListener(SGActivityAbstract activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityStarted(Activity started) {
        if (started == activity) {
            // This is set before onEnterForeground, so a dialog shown from there is allowed.
            DialogPolicy.setForegroundActivity(activity);
            // it sends its event only after an onEnterBackground, so the first start sends none
            activity.onEnterForeground();
        }
    }

    @Override
    public void onActivityStopped(Activity stoppedActivity) {
        if (stoppedActivity == activity) {
            // This is cleared before onEnterBackground, so canShowDialog is already false inside
            // it.
            DialogPolicy.setForegroundActivity(null);
            activity.onEnterBackground();
        }
    }

    @Override
    public void onActivityDestroyed(Activity destroyed) {
        if (destroyed == activity) {
            // Without this, the application would keep this listener, and through it the destroyed
            // activity.
            activity.getApplication().unregisterActivityLifecycleCallbacks(this);
        }
    }

    @Override
    public void onActivityCreated(Activity created, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity resumed) {
    }

    @Override
    public void onActivityPaused(Activity paused) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity saved, Bundle outState) {
    }
}
