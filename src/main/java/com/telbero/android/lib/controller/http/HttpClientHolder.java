package com.telbero.android.lib.controller.http;

import com.telbero.android.lib.view.SGActivityAbstract;

import org.apache.http.client.CookieStore;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Holds the one HTTP client of the app and, with it, its cookie store.
 */
@SuppressWarnings("deprecation")
public class HttpClientHolder {

    private static HttpClientHolder instance;
    // DefaultHttpClient builds its connection parts only when it executes, so holding it does not
    // touch the platform's older org.apache.http classes.
    private final DefaultHttpClient httpClient = new DefaultHttpClient();

    public static synchronized HttpClientHolder getInstance(SGActivityAbstract activity) {
        if (instance == null) {
            instance = new HttpClientHolder();
        }
        return instance;
    }

    /**
     * @return the client's cookie store (a BasicCookieStore)
     */
    public CookieStore getCookieStore() {
        return httpClient.getCookieStore();
    }
}
