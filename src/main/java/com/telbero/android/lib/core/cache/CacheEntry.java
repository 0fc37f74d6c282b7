package com.telbero.android.lib.core.cache;

/**
 * A cached resource. It expires ttl ms after it was stored; ttl <= 0 is never reused.
 */
public class CacheEntry {

    public final byte[] bytes;
    public final long ttl;
    /**
     * This is the time of construction, not of the response.
     */
    private final long storedAt = System.currentTimeMillis();

    public CacheEntry(byte[] bytes, long ttl) {
        this.bytes = bytes;
        this.ttl = ttl;
    }

    public boolean isValid() {
        // With ttl 60000 stored at t, the entry is valid until t + 60000, exclusive.
        return ttl > 0 && System.currentTimeMillis() < storedAt + ttl;
    }
}
