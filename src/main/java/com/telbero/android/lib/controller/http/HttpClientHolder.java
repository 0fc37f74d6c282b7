package com.telbero.android.lib.controller.http;

import com.telbero.android.lib.view.SGActivityAbstract;

import org.apache.http.client.CookieStore;
import org.apache.http.impl.client.BasicCookieStore;

/**
 * Holds the app's Apache HTTP cookie store, which CookieHelper fills with the backend's cookies.
 */
public class HttpClientHolder {

    private static HttpClientHolder instance;
    /**
     * BasicCookieStore keeps cookies in memory only, so they last only as long as the process.
     */
    private final CookieStore cookieStore = new BasicCookieStore();

    /**
     * The activity is ignored. There is one store per process, shared by every caller.
     */
    public static synchronized HttpClientHolder getInstance(SGActivityAbstract activity) {
        if (instance == null) {
            instance = new HttpClientHolder();
        }
        return instance;
    }

    public CookieStore getCookieStore() {
        return cookieStore;
    }
}
