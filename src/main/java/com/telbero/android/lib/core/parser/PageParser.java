package com.telbero.android.lib.core.parser;

import android.util.Log;

import com.telbero.android.lib.core.cache.ContentCacheHandler;
import com.telbero.android.lib.core.util.UrlConverter;
import com.telbero.android.lib.view.SGActivityAbstract;

import java.net.URI;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses a page: the stylesheets, scripts and images it references are fetched and cached, their
 * urls rewritten to the cached content urls, and the page is then handed to onDocumentParsed.
 */
public class PageParser extends ContentCacheHandler {

    /** group 1: src of script/img, group 2: href of a stylesheet link */
    private static final Pattern RESOURCES = Pattern.compile(
            "<(?:script|img)\\b[^>]*?\\ssrc\\s*=\\s*[\"']([^\"']+)[\"']"
            + "|<link\\b(?=[^>]*stylesheet)[^>]*?\\shref\\s*=\\s*[\"']([^\"']+)[\"']",
            Pattern.CASE_INSENSITIVE);

    private final String tag = getClass().getSimpleName();

    public PageParser(SGActivityAbstract activity) {
        super(activity);
    }

    /** The resource references of the document; the url is in one of the matcher's groups. */
    protected Matcher resources(String content) {
        return RESOURCES.matcher(content);
    }

    public void parse(String content, String url, String pageId, String title, long ttl) {
        // These fields are set before any resource request is made, as the responses use them.
        documentId = pageId;
        documentUrl = url;
        documentTitle = title;
        documentTtl = ttl;
        try {
            // A url that does not parse leaves baseUri unchanged; relative references are then
            // kept as written.
            baseUri = new URI(url);
        } catch (Exception e) {
            Log.w(tag, "no base url for '" + url + "'");
        }

        // the document is split into text parts and resource urls; cacheUrl rewrites the urls
        addDummyEntry();
        int last = 0;
        Matcher m = resources(content);
        while (m.find()) {
            // Group 1 is src of script or img, group 2 the stylesheet href; exactly one of them
            // matches.
            int group = m.group(1) != null ? 1 : 2;
            String resource = resolve(m.group(group));
            // A reference that can not be resolved or has no cache key is skipped and stays in the
            // surrounding text unchanged.
            if (resource != null && UrlConverter.convert(resource) != null) {
                cachedUrls.add(content.substring(last, m.start(group)));
                cachedUrls.add(resource);
                // The index is that of the url just added, so cacheUrl knows which part to
                // rewrite.
                cacheUrl(resource, cachedUrls.size() - 1);
                last = m.end(group);
            }
        }
        // The text after the last resource; also the whole document when nothing matched.
        cachedUrls.add(content.substring(last));
        removeDummyEntry();
    }

    private String resolve(String reference) {
        try {
            // Attributes are HTML-escaped, so "&amp;" in a query must become "&" before the url is
            // used.
            String ref = reference.trim().replace("&amp;", "&");
            return baseUri == null ? ref : baseUri.resolve(ref).toString();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void onRequestFinished(String identifier, byte[] data, long ttl) {
        onResponse(identifier, data, ttl);
    }

    @Override
    public void onRequestFinished(String identifier, String data, long ttl) {
        onResponse(identifier, data, ttl);
    }

    @Override
    public void onRequestFinished(String pageId, String url, String content, boolean fromCache) {
    }

    @Override
    public void onRequestFinished(String requestId, String data, String mimeType, long ttl) {
    }
}
