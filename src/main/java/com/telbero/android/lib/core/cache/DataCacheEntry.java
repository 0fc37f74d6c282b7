package com.telbero.android.lib.core.cache;

/**
 * A cached data response: serial is the src of the data request, data the body.
 */
public class DataCacheEntry extends CacheEntry {

    public final String serial;
    public final int status;
    public final String data;
    public final String mimeType;
    public final String bucket;

    public DataCacheEntry(String serial, int status, String data, String mimeType, String bucket, long ttl) {
        super(null, ttl);
        this.serial = serial;
        this.status = status;
        this.data = data;
        this.mimeType = mimeType;
        this.bucket = bucket;
    }
}
