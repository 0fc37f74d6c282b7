package com.telbero.android.lib.controller;

import com.telbero.android.lib.view.SGActivityAbstract;

/**
 * The session of the main activity. It keeps no state, so release has nothing to free.
 */
public class SessionController {

    private static SessionController instance;

    /**
     * There is one object per process. Every call returns the same one, whatever activity is
     * passed.
     */
    public static synchronized SessionController getInstance(SGActivityAbstract activity) {
        if (instance == null) {
            instance = new SessionController();
        }
        return instance;
    }

    public void release() {
    }
}
