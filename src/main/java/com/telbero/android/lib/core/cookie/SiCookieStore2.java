/*
 * Implements java.net.CookieStore over one SharedPreferences file, "sg_cookies": each cookie is a
 * JSON string with value, secure flag, absolute expiry and optional path, and reads rebuild
 * HttpCookie objects while pruning expired entries.
 */
package com.telbero.android.lib.core.cookie;

import android.content.Context;
import android.content.SharedPreferences;

import com.telbero.android.app.SGAbstractApplication;
import com.telbero.android.lib.view.SGActivityAbstract;

import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cookie store kept in the app's SharedPreferences, so every instance sees the cookies that
 * another one added (SharedPreferences is thread-safe, so instances need no locking). Entries are
 * keyed "host;name"; get(URI) matches on the host.
 */
public class SiCookieStore2 implements CookieStore {

    private final SharedPreferences prefs;

    public SiCookieStore2(SGActivityAbstract activity) {
        // The activity is not used; the application context gives every instance the same file.
        prefs = SGAbstractApplication.getContext().getSharedPreferences("sg_cookies", Context.MODE_PRIVATE);
    }

    private static String host(URI uri, HttpCookie cookie) {
        String host = cookie != null && cookie.getDomain() != null ? cookie.getDomain() : uri.getHost();
        // Worked: a domain ".Example.org" becomes "example.org"; without a domain the URI host is
        // used, and a missing host gives an empty string.
        return host == null ? "" : host.toLowerCase().replaceFirst("^\\.", "");
    }

    @Override
    public void add(URI uri, HttpCookie cookie) {
        String key = host(uri, cookie) + ";" + cookie.getName();
        // Max-Age 0 means delete, so the stored entry is removed rather than written.
        if (cookie.getMaxAge() == 0) {
            prefs.edit().remove(key).apply();
            return;
        }
        try {
            // A negative max-age (session cookie) stores expires 0, which read never treats as
            // expired; otherwise max-age 3600 stores now plus 3,600,000 ms.
            JSONObject json = new JSONObject().put("value", cookie.getValue()).put("secure", cookie.getSecure())
                    .put("expires", cookie.getMaxAge() < 0 ? 0 : System.currentTimeMillis() + cookie.getMaxAge() * 1000);
            if (cookie.getPath() != null) {
                json.put("path", cookie.getPath());
            }
            prefs.edit().putString(key, json.toString()).apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** The stored cookies of the host (all when host is null); expired ones are removed. */
    private List<HttpCookie> read(String host) {
        List<HttpCookie> cookies = new ArrayList<HttpCookie>();
        for (Map.Entry<String, ?> e : prefs.getAll().entrySet()) {
            int sep = e.getKey().indexOf(';');
            String cookieHost = e.getKey().substring(0, sep);
            // Hosts compare by exact equality, so cookies stored for a parent domain are not
            // returned for a subdomain.
            if (host != null && !host.equals(cookieHost)) {
                continue;
            }
            try {
                JSONObject json = new JSONObject((String) e.getValue());
                long expires = json.getLong("expires");
                if (expires > 0 && expires < System.currentTimeMillis()) {
                    prefs.edit().remove(e.getKey()).apply();
                    continue;
                }
                // The name is everything after the first ';' of the key.
                HttpCookie cookie = new HttpCookie(e.getKey().substring(sep + 1), json.getString("value"));
                cookie.setDomain(cookieHost);
                cookie.setPath(json.optString("path", null));
                cookie.setSecure(json.getBoolean("secure"));
                if (expires > 0) {
                    // Remaining lifetime in whole seconds, truncated: 2,500 ms left gives max-age
                    // 2.
                    cookie.setMaxAge((expires - System.currentTimeMillis()) / 1000);
                }
                cookies.add(cookie);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        return cookies;
    }

    @Override
    public List<HttpCookie> get(URI uri) {
        return read(host(uri, null));
    }

    @Override
    public List<HttpCookie> getCookies() {
        return read(null);
    }

    @Override
    public List<URI> getURIs() {
        List<URI> uris = new ArrayList<URI>();
        for (HttpCookie cookie : getCookies()) {
            URI uri = URI.create("http://" + cookie.getDomain());
            if (!uris.contains(uri)) {
                uris.add(uri);
            }
        }
        return uris;
    }

    @Override
    public boolean remove(URI uri, HttpCookie cookie) {
        String key = host(uri, cookie) + ";" + cookie.getName();
        // Checked before removing, so the result tells whether the cookie was stored.
        boolean found = prefs.contains(key);
        prefs.edit().remove(key).apply();
        return found;
    }

    @Override
    public boolean removeAll() {
        // Clears the whole file, cookies of every host; true when it held any entry.
        boolean any = !prefs.getAll().isEmpty();
        prefs.edit().clear().apply();
        return any;
    }
}
