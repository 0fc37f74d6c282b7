package com.telbero.android.lib.core.cache;

/**
 * A cached data response: the http status, the body (data) and its content type.
 */
public class DataCacheEntry extends CacheEntry {

    public final int status;
    public final String data;
    public final String mimeType;

    /** serial (of the request) and bucket are not kept. */
    public DataCacheEntry(String serial, int status, String data, String mimeType, String bucket, long ttl) {
        // The body is kept in data, so bytes stays null.
        super(null, ttl);
        this.status = status;
        this.data = data;
        this.mimeType = mimeType;
    }
}
