/*
 * Implements WebStorage on the SharedPreferences file "sg_storage", where every item is a Gson
 * JSON string under a key whose prefix marks its kind. Reads go through load, and writes go
 * through store or remove, which commit asynchronously with apply. Cache entries are checked for
 * expiry when read and deleted if expired. Web-storage entries past their lifetime are skipped but
 * stay stored. clear and clearHosts walk every key and choose what to drop by prefix or host.
 */
package com.telbero.android.lib.core.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.telbero.android.app.SGAbstractApplication;
import com.telbero.android.lib.core.cache.CacheEntry;
import com.telbero.android.lib.core.cache.DataCacheEntry;
import com.telbero.android.lib.core.cache.PageCacheEntry;
import com.telbero.android.lib.core.listeners.WebStorage;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

/**
 * The one store of the app, kept in the app's SharedPreferences: cache entries ("cache:" + key,
 * bytes base64), values ("value:" + key) and web-storage entries ("entry:" + name), as JSON.
 */
public class PersistentStorage implements WebStorage {

    private static final String CACHE = "cache:", VALUE = "value:", ENTRY = "entry:";

    private final String tag = getClass().getSimpleName();

    /**
     * Byte arrays are written as one Base64 string without line breaks instead of Gson's number
     * array. nullSafe lets a null array round-trip as JSON null.
     */
    private final Gson gson = new GsonBuilder().registerTypeAdapter(byte[].class, new TypeAdapter<byte[]>() {
        @Override
        public void write(JsonWriter out, byte[] bytes) throws IOException {
            out.value(Base64.encodeToString(bytes, Base64.NO_WRAP));
        }

        @Override
        public byte[] read(JsonReader in) throws IOException {
            return Base64.decode(in.nextString(), Base64.NO_WRAP);
        }
    }.nullSafe()).create();

    private SharedPreferences prefs() {
        return SGAbstractApplication.getContext().getSharedPreferences("sg_storage", Context.MODE_PRIVATE);
    }

    private <T> T load(String key, Class<T> type) {
        String json = prefs().getString(key, null);
        // Gson fills fields by reflection, so values such as StorageEntry.storedAt come back from
        // the JSON rather than from the time of loading.
        return json == null ? null : gson.fromJson(json, type);
    }

    private void store(String key, Object value) {
        prefs().edit().putString(key, gson.toJson(value)).apply();
    }

    private void remove(String key) {
        prefs().edit().remove(key).apply();
    }

    /** Returns the cache entry of the given type, or null when missing or past its ttl. */
    private <T extends CacheEntry> T loadCache(String id, Class<T> type) {
        T entry = load(CACHE + id, type);
        // An expired entry is deleted on read, so later lookups of that key find nothing at once.
        if (entry != null && !entry.isValid()) {
            remove(CACHE + id);
            return null;
        }
        return entry;
    }

    @Override
    public CacheEntry getCacheEntry(String id) {
        return loadCache(id, CacheEntry.class);
    }

    @Override
    public PageCacheEntry getPageEntry(String id) {
        return loadCache(id, PageCacheEntry.class);
    }

    @Override
    public DataCacheEntry getDataEntry(String id) {
        return loadCache(id, DataCacheEntry.class);
    }

    @Override
    public void put(String key, Object entry) {
        // Every entry type shares the "cache:" prefix, so the getter that is called decides which
        // class Gson builds from the stored JSON.
        store(CACHE + key, entry);
    }

    @Override
    public PushToken getValue(String key, String context) {
        return load(VALUE + key, PushToken.class);
    }

    @Override
    public void putValue(String key, PushToken value) {
        store(VALUE + key, value);
    }

    @Override
    public void removeValue(String name) {
        remove(VALUE + name);
    }

    @Override
    public StorageEntry getEntry(String name, String callbackId) {
        StorageEntry entry = load(ENTRY + name, StorageEntry.class);
        if (entry == null || !entry.isValid()) {
            return null;
        }
        // A new entry is built so that toResponse carries the caller's callbackId rather than the
        // stored one.
        return new StorageEntry(entry.value, callbackId, entry.expires);
    }

    @Override
    public void putEntry(String name, StorageEntry entry) {
        store(ENTRY + name, entry);
    }

    @Override
    public void removeEntry(String name) {
        remove(ENTRY + name);
    }

    @Override
    public void clear(boolean scrap) {
        SharedPreferences.Editor editor = prefs().edit();
        // All removals go into one editor that is applied after the loop.
        for (String key : prefs().getAll().keySet()) {
            // Without scrap, the "value:" keys such as stored PushToken values survive; cache and
            // entry keys are removed.
            if (scrap || !key.startsWith(VALUE)) {
                editor.remove(key);
            }
        }
        editor.apply();
        Log.v(tag, "cleared storage, scrap: " + scrap);
    }

    @Override
    public void clearHosts(List<String> white, List<String> black) {
        SharedPreferences.Editor editor = prefs().edit();
        for (String key : prefs().getAll().keySet()) {
            if (key.startsWith(CACHE)) {
                // cache keys start with the host (UrlNormalizer), an escaped port follows "~3A"
                String host = key.substring(CACHE.length()).split("/")[0].split("~3A")[0];
                // A null white list means every host and a null black list excludes none. A host
                // in both lists is kept.
                if ((white == null || white.contains(host)) && (black == null || !black.contains(host))) {
                    editor.remove(key);
                }
            }
        }
        editor.apply();
    }

    @Override
    public HashMap<String, String> getStorageMap(String storageName) {
        HashMap<String, String> map = new HashMap<String, String>();
        for (String key : prefs().getAll().keySet()) {
            if (key.startsWith(ENTRY)) {
                StorageEntry entry = load(key, StorageEntry.class);
                if (entry.isValid()) {
                    // Keys are the entry names without the "entry:" prefix, and values are the
                    // stored JSON array strings.
                    map.put(key.substring(ENTRY.length()), entry.value);
                }
            }
        }
        return map;
    }
}
