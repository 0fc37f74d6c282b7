package com.telbero.android.lib.controller;

import com.telbero.android.app.AppServices;
import com.telbero.android.lib.view.SGActivityAbstract;

/**
 * Points the shared controller at the current activity.
 */
public class ControllerSetup {

    public static void setActivity(SGActivityAbstract activity) {
        // The action handler is shared, so each new activity replaces the one it posts through.
        AppServices.getActionHandler().setActivity(activity);
    }
}
