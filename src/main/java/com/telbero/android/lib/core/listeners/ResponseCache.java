package com.telbero.android.lib.core.listeners;

import com.telbero.android.lib.core.cache.CacheEntry;
import com.telbero.android.lib.core.cache.DataCacheEntry;
import com.telbero.android.lib.core.cache.PageCacheEntry;
import com.telbero.android.lib.core.storage.PushToken;

/**
 * Cache of responses. The getters return null when the entry is missing or its ttl has passed.
 */
public interface ResponseCache {

    /**
     * A lookup of an expired entry may also remove it from the store.
     */
    CacheEntry getCacheEntry(String id);

    PageCacheEntry getPageEntry(String id);

    DataCacheEntry getDataEntry(String id);

    /** Stores a CacheEntry, PageCacheEntry or DataCacheEntry under the key. */
    void put(String key, Object entry);

    /**
     * PersistentStorage looks up by key alone and ignores context.
     */
    PushToken getValue(String key, String context);

    void putValue(String key, PushToken value);
}
