/*
 * Drives tab and page navigation through the command handler, the way a command collection from
 * the server would. run wraps one command object in a version 1.1 collection, parses it with Gson,
 * passes it to SGCommandHandler and idles the main looper so that posted UI work finishes before
 * the asserts. open sends an openPage command for a page in a named tab, and stack looks up that
 * tab's NavigationStack on the activity. The remaining tests call NavigationStack, the domain
 * check, the sgapi URL helpers and speed-factor parsing directly.
 */
package com.telbero.android.lib.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.google.gson.Gson;
import com.telbero.android.lib.controller.LayerManager;
import com.telbero.android.lib.controller.cmdhandler.SGCommandHandler;
import com.telbero.android.lib.model.NavigationStack;
import com.telbero.android.lib.view.custom.SGWebView;
import com.telbero.android.view.SGActivitySmartphone;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// own sandbox (an otherwise empty instrumented package): app singletons left by other test classes do not reach it
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.telbero.android.rulessandbox")
public class NavigationRulesTest {

    private SGActivitySmartphone activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(SGActivitySmartphone.class).setup().get();
    }

    @SuppressWarnings("unchecked")
    private void run(String cmd) {
        // Gson's fromJson(String) reads leniently, so the command text can use single quotes.
        // Numbers arrive as Double.
        Map<String, Object> collection = new Gson().fromJson("{'ver':'1.1','cmds':[" + cmd + "]}", Map.class);
        SGCommandHandler.getInstance(activity).performCommandsFromCommandCollection(collection, null);
        // Runs everything the commands posted to the main looper, so the fragment and stack
        // changes are visible to the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void open(String page, String tab) {
        run("{'name':'openPage','params':{'src':'http://a.storefront.example/" + page + "','targetTab':'" + tab + "'}}");
    }

    private NavigationStack stack(String tab) {
        return activity.getNavigationStacks().get(tab);
    }

    /**
     * Builds a bare BlankPageFragment around the given web view, outside any activity, so stack
     * operations can be checked by looking at the webView field.
     */
    private PageFragment page(SGWebView webView) {
        PageFragment page = new BlankPageFragment();
        page.webView = webView;
        return page;
    }

    @Test
    public void navigationStackOperations() {
        NavigationStack s = new NavigationStack("t");
        // c has no web view, which checks that stack operations cope with a page whose view is
        // already gone.
        PageFragment root = page(new SGWebView(activity)), a = page(new SGWebView(activity)), b = page(new SGWebView(activity)), c = page(null);
        s.push(root);
        s.push(a);
        s.push(b);
        s.push(c);
        // An index outside the stack gives null rather than an exception.
        assertNull(s.getItemAt(-1));
        assertNull(s.getItemAt(4));
        assertSame(b, s.getItemAt(2));
        // Releasing below index 2 clears the web views of root and a, but all four pages stay in
        // the stack.
        s.releasePages(2);
        assertEquals(4, s.size());
        assertNull(root.webView);
        assertNull(a.webView);
        assertNotNull(b.webView);
        // Flushing to c removes every page between the root and c, leaving two pages, and also
        // releases b's web view.
        s.flushPage(c);
        assertEquals(2, s.size());
        assertSame(root, s.get(0));
        assertSame(c, s.peek());
        assertNull(b.webView);
        s.push(a);
        // popToPage keeps the given page and removes everything above it, and clean then cuts the
        // stack back to its root the same way.
        s.popToPage(root);
        assertEquals(1, s.size());
        s.push(a);
        s.push(b);
        s.clean();
        assertEquals(1, s.size());
        assertSame(root, s.peek());
    }

    @Test
    public void backKeyPopsLayerThenPagesThenTabHistoryThenFinishes() {
        open("1", "home");
        open("2", "home");
        open("3", "cart");
        run("{'name':'showTab','params':{'targetTab':'cart'}}");
        // Opening page 3 in cart does not switch tabs, so showTab is needed first. After it, cart
        // holds pages 3 and 4 and is the current tab.
        open("4", "cart");
        LayerManager layers = LayerManager.getInstance(activity);
        run("{'name':'showAlert','params':{'title':'t','message':'m','timeout':0,'buttons':[]}}");
        assertFalse(layers.isEmpty());
        // Each back press undoes one level, in order: the alert layer, then cart's top page, then
        // a switch back to home once cart is at its root, then home's top page. The activity
        // finishes only when home is also at its root.
        activity.onBackPressed();
        assertTrue(layers.isEmpty());
        assertEquals(2, stack("cart").size());
        activity.onBackPressed();
        assertEquals(1, stack("cart").size());
        assertEquals("cart", activity.currentNavigationStackName);
        activity.onBackPressed();
        assertEquals("home", activity.currentNavigationStackName);
        assertEquals(2, stack("home").size());
        activity.onBackPressed();
        assertEquals(1, stack("home").size());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tabCommandsChangeStacks() {
        // Setting a navigation bar for home before any page exists must still leave that bar on
        // screen while home is the current tab.
        run("{'name':'setNavigationBar','params':{'targetTab':'home','src':'sgapi:a'}}");
        open("1", "home");
        open("2", "home");
        open("3", "home");
        // Opening a page in another tab fills that tab's stack without changing the current tab.
        open("4", "cart");
        assertEquals("home", activity.currentNavigationStackName);
        assertEquals(1, stack("cart").size());
        assertSame(stack("home").getNavigationBar(), activity.frameLayoutForNavigationBar.getChildAt(0));
        // popTab drops home's top page (3 to 2). popTabToRoot leaves only the first page and makes
        // it the current page.
        run("{'name':'popTab','params':{'targetTab':'home'}}");
        assertEquals(2, stack("home").size());
        open("3", "home");
        run("{'name':'popTabToRoot','params':{'targetTab':'home'}}");
        assertEquals(1, stack("home").size());
        assertSame(activity.getCurrentPage(), stack("home").firstElement());
        run("{'name':'setNavigationBar','params':{'targetTab':'cart','src':'sgapi:b'}}");
        run("{'name':'showTab','params':{'targetTab':'cart'}}");
        assertEquals("cart", activity.currentNavigationStackName);
        assertSame(stack("cart").getNavigationBar(), activity.frameLayoutForNavigationBar.getChildAt(0));
        assertSame(stack("cart").peek(), activity.getCurrentPage());
        assertSame(stack("cart").peek(), activity.getFragmentManager().findFragmentById(activity.frameLayoutForMainContent.getId()));
        // Showing a tab that does not exist yet creates an empty stack for it. Back then returns
        // to cart and restores cart's navigation bar.
        run("{'name':'showTab','params':{'targetTab':'new'}}");
        assertTrue(stack("new").isEmpty());
        activity.onBackPressed();
        assertEquals("cart", activity.currentNavigationStackName);
        assertSame(stack("cart").getNavigationBar(), activity.frameLayoutForNavigationBar.getChildAt(0));
    }

    @Test
    public void allowedDomains() {
        assertTrue(SGActivityAbstract.isAllowedDomain("https://a.storefront.example/x"));
        assertTrue(SGActivityAbstract.isAllowedDomain(" HTTPS://Shop.StoreFront.Example/"));
        assertTrue(SGActivityAbstract.isAllowedDomain("http://storefront.example"));
        // A host that only ends with the same letters, and a host that only starts with the
        // allowed domain, are both rejected. A URL without a scheme is rejected as well, while
        // upper case and leading whitespace are accepted.
        assertFalse(SGActivityAbstract.isAllowedDomain("https://evilstorefront.example/"));
        assertFalse(SGActivityAbstract.isAllowedDomain("https://storefront.example.evil.test/"));
        assertFalse(SGActivityAbstract.isAllowedDomain("storefront.example"));
        assertFalse(SGActivityAbstract.isAllowedDomain(null));
    }

    @Test
    public void apiUrlScheme() {
        assertTrue(activity.isSgApiUrl("sgapi:page1"));
        assertFalse(activity.isSgApiUrl("http://a.storefront.example/sgapi:x"));
        assertFalse(activity.isSgApiUrl("page1"));
        assertFalse(activity.isSgApiUrl(null));
        assertEquals("page1", activity.stripUrlScheme("sgapi:page1"));
        // Only text that starts with the sgapi scheme counts as an API URL. stripUrlScheme cuts at
        // the first colon whatever the scheme, so "http:" is removed and "//a.example/sgapi:x" is
        // left.
        assertEquals("//a.example/sgapi:x", activity.stripUrlScheme("http://a.example/sgapi:x"));
    }

    @Test
    public void speedFactor() {
        // A negative, non-numeric or null factor falls back to 1, while "0.5" passes through.
        assertEquals(0.5f, activity.parseSpeedFactor("0.5"), 0f);
        assertEquals(1f, activity.parseSpeedFactor("-2"), 0f);
        assertEquals(1f, activity.parseSpeedFactor("fast"), 0f);
        assertEquals(1f, activity.parseSpeedFactor(null), 0f);
    }
}
