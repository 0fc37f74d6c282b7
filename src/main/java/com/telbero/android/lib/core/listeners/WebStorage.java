package com.telbero.android.lib.core.listeners;

import com.telbero.android.lib.core.storage.StorageEntry;

import java.util.HashMap;
import java.util.List;

/**
 * The persistent store of the app: cache, values and the web storage of the pages.
 */
public interface WebStorage extends ResponseCache {

    /**
     * The returned entry carries callbackId, so its toResponse answers that lookup.
     */
    StorageEntry getEntry(String name, String callbackId);

    void putEntry(String name, StorageEntry entry);

    void removeEntry(String name);

    void removeValue(String name);

    /** Removes cached content and web-storage entries; with scrap also the values. */
    void clear(boolean scrap);

    /** Removes cache entries whose host is in white (all when null) and not in black. */
    void clearHosts(List<String> white, List<String> black);

    /**
     * Maps entry names, without prefix, to their JSON array values; expired entries are left out.
     */
    HashMap<String, String> getStorageMap(String storageName);
}
