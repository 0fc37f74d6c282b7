package com.telbero.android.lib.core.cache;

import android.util.Log;

import com.telbero.android.app.AppServices;
import com.telbero.android.lib.controller.provider.SGContentProvider;
import com.telbero.android.lib.core.RequestManager;
import com.telbero.android.lib.core.listeners.CommandListener2;
import com.telbero.android.lib.core.listeners.ResponseListener;
import com.telbero.android.lib.core.util.UrlConverter;
import com.telbero.android.lib.controller.interfaces.Marker;
import com.telbero.android.lib.view.SGActivityAbstract;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base handler for content caching.
 *
 */
public abstract class ContentCacheHandler implements Marker, ResponseListener {

	/**
	 * Activity the handler works for; it also supplies the config for the request manager.
	 */
	protected SGActivityAbstract activity;

	/**
	 * Responsible for the communication with the caching functionality of the server.
	 */
	protected CommandListener2 requestManager;
	protected List<String> pendingRequests;
	/**
	 * Maps a request id to every position in cachedUrls that waits for that request's result; one
	 * url can occupy several positions.
	 */
	protected Map<String, ArrayList<Integer>> requestIndexes;
	/**
	 * Entries are joined in list order when sent, so positions must stay stable while requests are
	 * pending.
	 */
	protected ArrayList<String> cachedUrls; // its possible that this field is hold contentprovider urls

	protected String documentUrl;
	protected String documentId;
	protected URI baseUri;
	protected String documentTitle;
	protected long documentTtl;

    /** Handler class name as log tag.*/
    private String logTag = getClass().getSimpleName();

    /**
	 * Creates the handler for the given activity.
	 *
	 * @param activity
	 */
	public ContentCacheHandler(SGActivityAbstract activity) {
		this.activity = activity;
		this.pendingRequests = Collections.synchronizedList(new ArrayList<String>());
		this.requestManager = RequestManager.getInstanceWithConfig(activity, AppServices.getWebStorage());
		this.requestIndexes = new HashMap<String, ArrayList<Integer>>();
		this.cachedUrls = new ArrayList<String>();
	}

	/**
	 * Converts a url to its cache url, unless it is not loaded via the content provider.
	 *
	 * @param url
	 * @return String converted url
	 */
	private String convertUrlToCacheUrl(String url) {
		// Only from Lollipop on, and never for font or svg urls, is the url rewritten to the
		// content provider prefix; otherwise the url is returned unchanged.
		if (SGActivityAbstract.isSdkVersionAtLeast(android.os.Build.VERSION_CODES.LOLLIPOP) &&
                (!url.contains(".woff") && !url.contains(".svg")) && !url.contains(".ttf") && !url.contains(".ttc")) {
			String prefix = SGContentProvider.getContentUrlPrefix(SGActivityAbstract.getAppPackageName());
			String originalUrl = UrlConverter.convert(url);
			// A url that UrlConverter cannot convert keeps its original form rather than getting a
			// broken prefix.
			if (originalUrl != null) {
				return prefix + originalUrl;
			} else {
                Log.v(logTag, "convertUrlToCacheUrl()/can not decode originalUrl. Do not replace url.");
            }
		} else {
			Log.v(logTag, "convertUrlToCacheUrl()/url is not load via content provider: " + url);
		}
		return url;
	}


	/**
	 * Saves indexes of your urls list with your requestID.
	 *
	 * @param requestId
	 * @param index
	 */
	private void addRequestIndex(String requestId, int index) {
		// Repeated ids append to the existing list, so duplicate urls share one request but every
		// position is rewritten.
		if (this.requestIndexes.containsKey(requestId)) {
			this.requestIndexes.get(requestId).add(index);
		} else {
			ArrayList<Integer> list = new ArrayList<Integer>();
			list.add(index);
			this.requestIndexes.put(requestId, list);
		}
	}

	/**
	 * Replaces the urls stored for the given request ID with their converted urls.
	 *
	 * @param requestId
	 * @param data
	 * @param cacheTime
	 */
	private void replaceUrlsForRequest(String requestId, Object data, long cacheTime) {

		// A null result or a cacheTime of 0 or less leaves the urls unconverted, yet the request
		// still counts as finished below.
		if (data != null && cacheTime > 0) {
			// Removing the indexes means a second response for the same id converts nothing.
			ArrayList<Integer> indexes = this.requestIndexes.remove(requestId);
			if (indexes != null) {

				int len = indexes.size();

				// All positions of one id hold the same url, so it is converted once from the
				// first position and written to the rest.
				if (len > 1) {
					String originalUrl = null;
					String convertedUrl = null;

					for (int i = 0; i < len; i++) {
						if (originalUrl == null) {
							originalUrl = this.cachedUrls.get(indexes.get(i));
						}

						if (convertedUrl == null) {
							convertedUrl = convertUrlToCacheUrl(originalUrl);
						}

						this.cachedUrls.set(indexes.get(i), convertedUrl);
					}
				} else if (len == 1) {
					String outUrl = this.cachedUrls.get(indexes.get(0));
					outUrl = convertUrlToCacheUrl(outUrl);
					this.cachedUrls.set(indexes.get(0), outUrl);
				}
			}
		} else {
			Log.w(logTag, "Not replacing!! Data is null or cacheTime is 0 for requestId : " + requestId);
		}

		// This runs on both paths; otherwise a failed request would block sending forever.
		this.pendingRequests.remove(requestId);

		/*
		 * No pending requests left. Let's send the cached urls.
		 */
		if (this.pendingRequests.isEmpty()) {
			sendCachedContent();
		}
	}

	/**
	 * Triggers the transmission of the cached urls for the shop. This
	 * is only called when all requests which are going to be added have been
	 * added.
	 */
	private void sendCachedContent() {

		/*
		 * Merges the cached urls together.
		 */
		StringBuilder sb = new StringBuilder();
		// Urls are concatenated without a separator, so each entry must already carry its own
		// delimiter.
		int len =  cachedUrls.size();
		for (int i = 0; i < len; i++) {
			sb.append(cachedUrls.get(i));
		}

		/*
		 * Send off the cache for the shop.
		 */
		requestManager.onDocumentParsed(documentId, sb.toString(), documentUrl, documentTitle, documentTtl);
	}

	/**
	 * Adds a placeholder entry, so the cached content is not sent before it is removed again.
	 */
	protected void addDummyEntry() {
		// While this entry is in the list, responses that finish early cannot empty the list and
		// trigger a partial send.
		this.pendingRequests.add("dummyentry");
	}

	/**
	 * Sends a request to the server for caching the content of the url.
	 *
	 * @param url
	 * @param index
	 */
	protected void cacheUrl(String url, int index) {
		// The converted url is the request id; responses are matched back through it.
		String requestId = UrlConverter.convert(url);
		// Registered before the request goes out, so a fast response always finds its entry.
		this.pendingRequests.add(requestId);
		this.addRequestIndex(requestId, index);
		requestManager.requestUrl(this, url);
	}

	/**
	 * Removes the placeholder and sends at once if every real request has already answered.
	 */
	protected void removeDummyEntry() {
		this.pendingRequests.remove("dummyentry");

		/*
		 * No pending requests left. Let's send the cached urls.
		 */
		if (this.pendingRequests.isEmpty()) {
			sendCachedContent();
		}
	}

	@Override
	public void onError(String identifier, int status, String message, String detail) {
	}

	/**
	 * Replaces the urls of a finished request.
	 *
	 * @param requestId
	 * @param data
	 * @param cacheTime
	 */
	@Override
	public void onResponse(String requestId, Object data, long cacheTime) {
		// A null id cannot be matched to any stored positions and is ignored.
		if (requestId != null) {
			this.replaceUrlsForRequest(requestId, data, cacheTime);
		}
	}

	@Override
	public void onMessage(String responseCategory, String msg, String resultCode, boolean b) {
	}
}
