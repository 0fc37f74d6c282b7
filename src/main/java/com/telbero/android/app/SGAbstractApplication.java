package com.telbero.android.app;

import android.app.Application;
import android.content.Context;
import android.webkit.CookieSyncManager;

/**
 * The application of the app (manifest). It keeps the running instance, from which AppServices
 * builds the shared objects that need a Context.
 */
public class SGAbstractApplication extends Application {

    private static SGAbstractApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // This is set before anything else in onCreate, so getContext returns null only before the
        // application is created.
        instance = this;
        // The socket reader syncs the backend's cookies into the web views through it.
        CookieSyncManager.createInstance(this);
    }

    /**
     * @return the running application
     */
    public static Context getContext() {
        // This is null until onCreate has run.
        return instance;
    }
}
