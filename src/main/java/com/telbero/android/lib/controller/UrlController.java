package com.telbero.android.lib.controller;

import android.os.Bundle;

import com.telbero.android.lib.model.NavigationStack;
import com.telbero.android.lib.view.PageFragment;
import com.telbero.android.lib.view.SGActivityAbstract;

/**
 * Finds the navigation stack that shows a url.
 */
public class UrlController {

    private static UrlController instance;
    private SGActivityAbstract activity;

    public static synchronized UrlController getInstance(SGActivityAbstract activity) {
        if (instance == null) {
            instance = new UrlController();
        }
        if (activity != null) {
            instance.activity = activity;
        }
        return instance;
    }

    /**
     * @param url a page src; an sgapi src also matches without its scheme
     * @return the stack holding a page with that src, or null
     */
    public NavigationStack getNavigationStackForUrl(String url) {
        // The first stack found holding the url wins. If several hold it, the map's order decides
        // which.
        for (NavigationStack stack : activity.getNavigationStacks().values()) {
            for (PageFragment page : stack) {
                Bundle arguments = page.getArguments();
                // A page without arguments or without src never matches.
                String src = arguments != null ? arguments.getString("src") : null;
                // && binds tighter than ||, so the stripped comparison applies only to sgapi srcs.
                if (src != null && (src.equals(url) || activity.isSgApiUrl(src) && activity.stripUrlScheme(src).equals(url))) {
                    return stack;
                }
            }
        }
        return null;
    }

    public void release() {
        // After this, getNavigationStackForUrl needs a getInstance call with an activity first.
        activity = null;
    }
}
