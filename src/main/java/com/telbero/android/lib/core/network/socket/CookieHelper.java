/*
 * Moves cookies from a parsed response header into a persistent cookie store, then mirrors them
 * into the WebView cookie manager and the HTTP client's cookie store. getCookieHeaders picks the
 * Set-Cookie value out of the header map. storeCookies parses each header, forces the cookie
 * domain to the connection host and adds the cookie to SiCookieStore2 under the url. syncCookies
 * then reads the store back for that url and copies each cookie to both targets.
 */
package com.telbero.android.lib.core.network.socket;

import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.telbero.android.lib.controller.http.HttpClientHolder;
import com.telbero.android.lib.core.cookie.SiCookieStore2;
import com.telbero.android.lib.view.SGActivityAbstract;

import java.net.CookieHandler;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.client.CookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;

public class CookieHelper {

	/**
	 * The header map holds at most one value per key, so the list has zero or one entry; an absent
	 * Set-Cookie gives an empty list, never null.
	 */
	public static List<String> getCookieHeaders(HashMap<String, String> headers) {
		List<String> headerList = new ArrayList<String>();
		String header = headers.get(HttpConstants.SET_COOKIE);
		if (header != null) {
			headerList.add(header);
		}
		return headerList;
	}

	/**
	 * Copies the stored cookies of the url into the WebView cookie manager and
	 * into the cookie store of the HTTP client.
	 */
	private static synchronized void syncCookies(SGActivityAbstract activity, String url) {
		
		try {
			SiCookieStore2 store = new SiCookieStore2(activity);

			List<HttpCookie> cookies = store.get(new URI(url));
			// When the store has nothing for the url, no cookie is copied and sync is not called.
			if (cookies.size() >= 1) {
				CookieStore cookieStore = HttpClientHolder.getInstance(activity).getCookieStore();

				CookieSyncManager csm = CookieSyncManager.getInstance();

				CookieManager cookieManager = CookieManager.getInstance();

				for (HttpCookie c: cookies) {
					// A cookie named "$Version" is skipped.
					if (c.getName().equals("$Version")) {
						continue;
					}
					
					// For name "sid", value "42" and a domain d this gives "sid=42; Domain=d".
					String wvCookie = c.getName() + "=" + c.getValue() + "; Domain=" + c.getDomain();
					
					cookieManager.setCookie(c.getDomain(), wvCookie);
					
					BasicClientCookie cc = new BasicClientCookie(c.getName(), c.getValue());
					
					cc.setDomain(c.getDomain());
					cc.setPath(c.getPath());
					cc.setSecure(c.getSecure());
					cc.setComment(c.getComment());
					
					cookieStore.addCookie(cc);
				}
				
				// Called once, after all cookies are set, to push the cookie manager's changes.
				csm.sync();
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Stores the cookies of the given Set-Cookie headers for the url, using the
	 * given host as their domain, and then syncs them.
	 */
	public static void storeCookies(SGActivityAbstract activity, List<String> cookieHeaders, String host, String url) {
		int size = cookieHeaders.size();
		SiCookieStore2 store = new SiCookieStore2(activity);
		
		// Setting this as the default CookieHandler affects every later java.net connection in the
		// process that consults it.
		java.net.CookieManager cookieManager = new java.net.CookieManager(store, CookiePolicy.ACCEPT_ALL);
		CookieHandler.setDefault(cookieManager);

		for (int i = 0; i < size; i++) {
			List<HttpCookie> cookies = HttpCookie.parse(cookieHeaders.get(i));
			for (int j = 0; j < cookies.size(); j++) {
				HttpCookie cookie = cookies.get(j);
				try {
					// Any Domain attribute from the header is replaced by the connection host.
					cookie.setDomain(host);
					store.add(new URI(url), cookie);
				} catch (URISyntaxException e) {
					// A malformed url skips only this cookie; the loop goes on and syncCookies
					// still runs.
					e.printStackTrace();
				} 
			}
		}
		
		syncCookies(activity, url);
	}

	
}
