/*
 * Carries a page's html, url and title in fields and passes null bytes to CacheEntry, which
 * supplies only the ttl validity.
 */
package com.telbero.android.lib.core.cache;

/**
 * A cached page (html with rewritten resource urls).
 */
public class PageCacheEntry extends CacheEntry {

    public final String content;
    public final String url;
    public final String title;

    public PageCacheEntry(String content, String url, String title, long ttl) {
        super(null, ttl);
        this.content = content;
        this.url = url;
        this.title = title;
    }
}
