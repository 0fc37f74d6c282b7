package com.telbero.android.lib.controller.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.telbero.android.app.AppServices;
import com.telbero.android.lib.core.cache.CacheEntry;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Serves the cached resources at content://&lt;authority&gt;/&lt;cache key&gt;, the urls that the
 * ContentCacheHandler writes into cached pages.
 */
public class SGContentProvider extends ContentProvider {

    private final String tag = getClass().getSimpleName();

    public static String getContentUrlPrefix(String authority) {
        return "content://" + authority + "/";
    }

    @Override
    public boolean onCreate() {
        // Nothing is set up here; each openFile looks up the cache anew.
        return true;
    }

    /**
     * The encoded path without its leading slash is the cache key, exactly as it was written.
     */
    private static String getCacheKey(Uri uri) {
        return uri.getEncodedPath().substring(1);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        CacheEntry entry = AppServices.getWebStorage().getCacheEntry(getCacheKey(uri));
        // A missing entry surfaces to the reader as a missing file.
        if (entry == null) {
            throw new FileNotFoundException("not cached: " + uri);
        }
        // The bytes go through a temp file; it is deleted once opened, the descriptor stays valid.
        try {
            File file = File.createTempFile("sg", null, getContext().getCacheDir());
            FileOutputStream out = new FileOutputStream(file);
            out.write(entry.bytes);
            out.close();
            ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            file.delete();
            return descriptor;
        } catch (IOException e) {
            Log.w(tag, "openFile failed for " + uri, e);
            // An IOException is rethrown as FileNotFoundException, the only checked exception
            // openFile declares.
            throw new FileNotFoundException(e.getMessage());
        }
    }

    /**
     * The type of the file extension; an escaped query ("~3F...", see UrlNormalizer) is cut off first.
     */
    @Override
    public String getType(Uri uri) {
        // For example, "style.css~3Fv=2" -> "style.css" -> "text/css". An unknown extension gives
        // null.
        String path = getCacheKey(uri).split("~3F")[0];
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(path));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Only openFile and getType serve content; the table operations do nothing.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
