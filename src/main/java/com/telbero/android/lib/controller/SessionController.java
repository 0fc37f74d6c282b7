package com.telbero.android.lib.controller;

import com.telbero.android.lib.view.SGActivityAbstract;

/**
 * The session of the main activity; released when it is destroyed.
 */
public class SessionController {

    private static SessionController instance;
    private SGActivityAbstract activity;

    public static synchronized SessionController getInstance(SGActivityAbstract activity) {
        if (instance == null) {
            instance = new SessionController();
        }
        if (activity != null) {
            instance.activity = activity;
        }
        return instance;
    }

    public void release() {
        activity = null;
    }
}
