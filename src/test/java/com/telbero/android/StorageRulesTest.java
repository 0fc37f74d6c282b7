/*
 * Tests how PersistentStorage expires and keeps data, and what clear and clearHosts remove. Also
 * covers the keys UrlNormalizer and UrlConverter derive from URLs, and cookies travelling from
 * CookieHelper through SiCookieStore2 into headers built by HttpRequestBuilder. Separate
 * PersistentStorage instances, and separate SiCookieStore2 instances, see the same stored data;
 * several tests write through one instance and read through another.
 */
package com.telbero.android;

import static org.junit.Assert.*;

import com.telbero.android.lib.core.cache.*;
import com.telbero.android.lib.core.cookie.SiCookieStore2;
import com.telbero.android.lib.core.network.socket.CookieHelper;
import com.telbero.android.lib.core.network.socket.HttpRequestBuilder;
import com.telbero.android.lib.core.storage.*;
import com.telbero.android.lib.core.util.*;
import java.net.HttpCookie;
import java.net.URI;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StorageRulesTest {

    private PersistentStorage storage;

    @Before
    public void setUp() {
        // A new instance per test, reading the same stored data as any other instance.
        storage = new PersistentStorage();
    }

    @Test
    public void cacheEntriesExpireAfterTtl() throws Exception {
        // CacheEntry ttl counts milliseconds here: 50 expires within the 80 ms sleep, 60000
        // survives, and 0 is never returned.
        storage.put("short", new CacheEntry(new byte[] {1}, 50));
        storage.put("long", new CacheEntry(new byte[] {2}, 60000));
        storage.put("none", new CacheEntry(new byte[] {3}, 0));
        // This StorageEntry ttl of 2 still holds after 80 ms but is gone after 2080 ms, so it
        // counts in a larger unit, consistent with seconds.
        storage.putEntry("e", new StorageEntry("[1]", 2));
        assertNull(storage.getCacheEntry("none"));
        Thread.sleep(80);
        assertNull(storage.getCacheEntry("short"));
        assertNotNull(storage.getEntry("e", "cb"));
        assertArrayEquals(new byte[] {2}, storage.getCacheEntry("long").bytes);
        assertNull(storage.getCacheEntry("missing"));
        Thread.sleep(2000);
        assertNull(storage.getEntry("e", "cb"));
    }

    @Test
    public void pageDataValuesAndEntriesPersistAcrossInstances() throws Exception {
        storage.put("sg_page:p1", new PageCacheEntry("<html/>", "http://a.example/p", "T", 60000));
        storage.put("sg_data:src", new DataCacheEntry("src", 201, "{}", "application/json", "b", 60000));
        storage.putValue("did", new PushToken("abc", "null"));
        // A StorageEntry ttl of 0 keeps the entry, unlike a CacheEntry ttl of 0.
        storage.putEntry("name", new StorageEntry("[1,\"x\"]", 0));
        // Everything above was written through storage and is read here through this second
        // instance.
        PersistentStorage other = new PersistentStorage();
        PageCacheEntry page = other.getPageEntry("sg_page:p1");
        assertEquals("<html/>", page.content);
        assertEquals("http://a.example/p", page.url);
        assertEquals("T", page.title);
        DataCacheEntry data = other.getDataEntry("sg_data:src");
        assertEquals(201, data.status);
        assertEquals("{}", data.data);
        assertEquals("application/json", data.mimeType);
        assertEquals(60000, data.ttl);
        assertEquals("abc", other.getValue("did", "null").value);
        // getStorageMap maps each entry name to its stored JSON text, so the array appears as an
        // escaped string.
        assertEquals("{\"name\":\"[1,\\\"x\\\"]\"}", new JSONObject(other.getStorageMap("any")).toString());
        // toResponse carries the callback id passed to getEntry and parses the stored text into a
        // JSON array.
        JSONObject response = other.getEntry("name", "cb7").toResponse();
        assertEquals("cb7", response.getString("callbackID"));
        assertEquals("x", response.getJSONArray("value").getString(1));
        other.removeEntry("name");
        other.removeValue("did");
        // Removals made through other are seen through storage as well.
        assertNull(storage.getEntry("name", "cb"));
        assertNull(storage.getValue("did", "null"));
    }

    @Test
    public void storageEntryResponse() throws Exception {
        assertEquals("{\"callbackID\":\"c1\",\"value\":[5]}", new StorageEntry("[5]", "c1", null).toResponse().toString());
        // A null stored value becomes JSON null in the response.
        assertTrue(new StorageEntry(null, "c2", null).toResponse().isNull("value"));
    }

    @Test
    public void clearKeepsValuesUnlessScrapped() {
        storage.put("k", new CacheEntry(new byte[] {1}, 60000));
        storage.putEntry("e", new StorageEntry("[1]", 0));
        storage.putValue("v", new PushToken("1", "c"));
        // clear(false) drops cache and storage entries but keeps values such as the push token;
        // clear(true) drops those too.
        storage.clear(false);
        assertNull(storage.getCacheEntry("k"));
        assertNull(storage.getEntry("e", null));
        assertEquals("1", storage.getValue("v", "c").value);
        storage.clear(true);
        assertNull(storage.getValue("v", "c"));
    }

    @Test
    public void clearHostsByWhiteAndBlackList() {
        String a = UrlNormalizer.normalize("http://a.example/x"), b = UrlNormalizer.normalize("http://b.example:8080/y"),
                c = UrlNormalizer.normalize("http://c.example/z");
        for (String key : new String[] {a, b, c}) {
            storage.put(key, new CacheEntry(new byte[] {1}, 60000));
        }
        storage.putValue("v", new PushToken("1", "c"));
        // The first list names hosts to clear and the second hosts to keep. With null and
        // c.example, only a and b go, and values stay.
        storage.clearHosts(null, Collections.singletonList("c.example"));
        assertNull(storage.getCacheEntry(a));
        assertNull(storage.getCacheEntry(b));
        assertNotNull(storage.getCacheEntry(c));
        assertNotNull(storage.getValue("v", "c"));
        storage.put(a, new CacheEntry(new byte[] {1}, 60000));
        // With c.example as the first list, only c is removed and the re-added a stays.
        storage.clearHosts(Collections.singletonList("c.example"), null);
        assertNull(storage.getCacheEntry(c));
        assertNotNull(storage.getCacheEntry(a));
    }

    @Test
    public void urlKeys() {
        String key = UrlNormalizer.normalize("http://Example.com:8080/a.css?v=1");
        // The scheme is dropped, the host lowercased, and ':', '?' and '=' escaped as ~ plus their
        // hex code: 3A, 3F and 3D.
        assertEquals("example.com~3A8080/a.css~3Fv~3D1", key);
        assertEquals(key, UrlConverter.convert("http://Example.com:8080/a.css?v=1"));
        // Default ports 80 and 443 are dropped, so these pairs match, while a different port or
        // different path case still changes the key.
        assertEquals(UrlNormalizer.normalize("http://example.com/a"), UrlNormalizer.normalize("HTTP://EXAMPLE.com:80/a"));
        assertEquals(UrlNormalizer.normalize("https://example.com/"), UrlNormalizer.normalize("https://example.com:443"));
        assertNotEquals(UrlNormalizer.normalize("http://example.com/a"), UrlNormalizer.normalize("http://example.com:8080/a"));
        assertNotEquals(UrlNormalizer.normalize("http://example.com/a"), UrlNormalizer.normalize("http://example.com/A"));
        // Anything but an http or https URL with a host gives null from both.
        for (String bad : Arrays.asList("sgapi:page1", "ftp://example.com/a", "/relative", "http://")) {
            assertNull(bad, UrlNormalizer.normalize(bad));
            assertNull(bad, UrlConverter.convert(bad));
        }
    }

    @Test
    public void cookiesSetByTheBackendComeBackOnTheNextRequest() throws Exception {
        URI shop = new URI("http://shop.example/api");
        // Stored for shop.example with Path=/, the cookie is returned for that host written in
        // upper case, under another scheme and another path.
        CookieHelper.storeCookies(null, Arrays.asList("sid=42; Path=/"), "shop.example", shop.toString());
        List<HttpCookie> cookies = new SiCookieStore2(null).get(new URI("https://SHOP.example/other"));
        // The built headers carry it as a lowercase cookie line ending in a semicolon.
        assertTrue(HttpRequestBuilder.buildHeaders("shop.example", "/api", null, 0, 0, cookies, false).contains("\r\ncookie: sid=42;\r\n"));
        // Another host gets no cookie, and removeAll empties the store as seen by a new instance.
        assertTrue(new SiCookieStore2(null).get(new URI("http://other.example/")).isEmpty());
        assertTrue(new SiCookieStore2(null).removeAll());
        assertTrue(new SiCookieStore2(null).get(shop).isEmpty());
    }
}
