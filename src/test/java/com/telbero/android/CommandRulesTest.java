/*
 * Checks the rules the command layer applies before running anything: SGCommandHandlerUtil's
 * specification checks and local version strings, the handler chosen per version, and which
 * collections and commands performCommandsFromCommandCollection drops. JSON here uses single
 * quotes, which Gson's fromJson accepts because it reads leniently.
 */
package com.telbero.android;

import static org.junit.Assert.*;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telbero.android.lib.controller.cmdhandler.*;
import com.telbero.android.lib.model.NavigationStack;
import com.telbero.android.view.SGActivitySmartphone;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// own sandbox (an otherwise empty instrumented package): app singletons left by other test classes do not reach it
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.telbero.android.rulessandbox")
public class CommandRulesTest {

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(String json) {
        // Gson fills a raw Map with its default types: numbers become Double, objects become maps
        // and arrays become lists. These are the values the type checks see.
        return new Gson().fromJson(json, Map.class);
    }

    static boolean valid(String json, Object spec, String name) {
        return SGCommandHandlerUtil.isValidBySpecification(map(json), spec, name);
    }

    @Test
    public void localVersionString() {
        // Dots become underscores, so 1.2 gives 1_2, and null gives null.
        assertEquals("1_2", SGCommandHandlerUtil.createLocalVersionString("1.2"));
        assertNull(SGCommandHandlerUtil.createLocalVersionString(null));
    }

    @Test
    public void typeTokenSpecOnlyNeedsAMap() {
        // A TypeToken spec accepts any non-null map whatever its content. A spec that is neither a
        // TypeToken nor a map, such as a plain string, rejects even an empty map.
        Object spec = new TypeToken<Map<String, Object>>() {};
        assertTrue(valid("{'a':true}", spec, "x"));
        assertFalse(SGCommandHandlerUtil.isValidBySpecification(null, spec, "x"));
        assertFalse(valid("{}", "notASpec", "x"));
    }

    @Test
    public void mapSpecChecksTypesOfPresentValues() {
        // Each key maps to an allowed class, or to an array of classes that allows any of them.
        // Absent keys and null values pass; only present values are type checked, so {'n':true}
        // fails because a Boolean is not a number.
        Map<String, Object> spec = new HashMap<>();
        spec.put("n", __NSCFNumber.class);
        spec.put("s", __NSCFString.class);
        spec.put("b", __NSCFBoolean.class);
        spec.put("d", __NSCFDictionary.class);
        spec.put("alt", new Object[] {__NSArrayM.class, __NSDictionaryM.class});
        assertTrue(valid("{}", spec, "x"));
        assertTrue(valid("{'n':null}", spec, "x"));
        assertTrue(valid("{'n':1,'s':'a','b':false,'d':{},'alt':[1]}", spec, "x"));
        assertTrue(valid("{'alt':{'k':1}}", spec, "x"));
        assertFalse(valid("{'n':true}", spec, "x"));
        assertFalse(valid("{'s':1}", spec, "x"));
        assertFalse(valid("{'d':[]}", spec, "x"));
        assertFalse(valid("{'alt':'a'}", spec, "x"));
    }

    @Test
    public void collectionSpecNeedsVerAndCmds() {
        // ver must be a string and cmds must be present. serial is optional but must be a number,
        // so 3 passes and '3' fails.
        Object spec = SGCommandHandlerUtil.getCommandCollectionSpecification();
        assertTrue(valid("{'ver':'1.2','cmds':[]}", spec, ""));
        assertTrue(valid("{'ver':'1.2','cmds':[],'serial':3}", spec, ""));
        assertFalse(valid("{'cmds':[]}", spec, ""));
        assertFalse(valid("{'ver':'1.2'}", spec, ""));
        assertFalse(valid("{'ver':1.2,'cmds':[]}", spec, ""));
        assertFalse(valid("{'ver':'1.2','cmds':[],'serial':'3'}", spec, ""));
    }

    @Test
    public void versionDispatch() {
        assertEquals(SGCommandHandler_1_0.class, SGCommandHandler.getInstanceForVersion("1.0").getClass());
        assertEquals(SGCommandHandler_1_1.class, SGCommandHandler.getInstanceForVersion("1.1").getClass());
        // Version 1.2 returns one shared instance, and an unknown version gives null.
        assertSame(SGCommandHandler.getInstanceForVersion("1.2"), SGCommandHandler.getInstanceForVersion("1.2"));
        assertEquals(SGCommandHandler_1_2.class, SGCommandHandler.getInstanceForVersion("1.2").getClass());
        assertNull(SGCommandHandler.getInstanceForVersion("9.9"));
    }

    @Test
    public void malformedOrUnknownCollectionsAreDropped() {
        SGActivitySmartphone activity = Robolectric.buildActivity(SGActivitySmartphone.class).setup().get();
        SGCommandHandlerInterface handler = SGCommandHandler.getInstance(activity);
        String cmds = "'cmds':[{'name':'openPage','params':{'src':'http://a.storefront.example/1','targetTab':'home'}}]";
        // A valid 1.1 openPage gives the home stack its one page.
        handler.performCommandsFromCommandCollection(map("{'ver':'1.1'," + cmds + "}"), null);
        NavigationStack home = activity.getNavigationStacks().get("home");
        assertEquals(1, home.size());
        // A missing ver, a numeric ver, missing cmds and the unknown version 9.9 are each dropped,
        // so the stack stays at one page.
        handler.performCommandsFromCommandCollection(map("{" + cmds + "}"), null);
        handler.performCommandsFromCommandCollection(map("{'ver':1.1," + cmds + "}"), null);
        handler.performCommandsFromCommandCollection(map("{'ver':'1.1'}"), null);
        handler.performCommandsFromCommandCollection(map("{'ver':'9.9'," + cmds + "}"), null);
        assertEquals(1, home.size());
        // A 1.2 collection with a numeric serial runs and pushes a second page.
        handler.performCommandsFromCommandCollection(map("{'ver':'1.2','serial':4," + cmds + "}"), null);
        assertEquals(2, home.size());
    }

    @Test
    public void commandsMissingRequiredParamsOrFromTheWrongSideAreNotRun() {
        SGActivitySmartphone activity = Robolectric.buildActivity(SGActivitySmartphone.class).setup().get();
        SGCommandHandlerInterface handler = SGCommandHandler.getInstance(activity);
        // One openPage lacks src and the other gives animated as a string. Both are refused, so
        // tab t is never created.
        handler.performCommandsFromCommandCollection(map("{'ver':'1.1','cmds':[{'name':'openPage','params':{'targetTab':'t'}},"
                + "{'name':'openPage','params':{'src':'http://a.storefront.example/1','targetTab':'t','animated':'yes'}}]}"), null);
        assertNull(activity.getNavigationStacks().get("t"));
        com.telbero.android.lib.view.custom.SGWebView page = new com.telbero.android.lib.view.custom.SGWebView(activity);
        String setVariable = "{'ver':'1.0','cmds':[{'name':'setVariable','params':{'name':'v','value':'x'}}]}";
        // setVariable sent with a page as source is not run, while the same collection with a null
        // source stores x.
        handler.performCommandsFromCommandCollection(map(setVariable), page);
        assertNull(activity.getWebStorage().getValue("v", "null"));
        handler.performCommandsFromCommandCollection(map(setVariable), null);
        assertEquals("x", activity.getWebStorage().getValue("v", "null").value);
    }
}
