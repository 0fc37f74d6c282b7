/*
 * Runs whole jobs of the app under Robolectric and checks what follows from each: the calls and
 * parameters the harness's local HTTP backend received, the data the web views were loaded with,
 * and what the app last sent back into a page. The controller and activity fields hold the current
 * launch. clearReceived empties the backend's request log before each test, and stop tears the
 * launch down after it. Most tests call start and homePage first, then feed in commands either
 * from a page through fromPage or directly through SGCommandHandler. Conditions that only come
 * true after background work are checked through await, and each test asserts its boolean result.
 */
package com.telbero.android;

import static com.telbero.android.AppHarness.await;
import static com.telbero.android.AppHarness.fromPage;
import static com.telbero.android.AppHarness.lastSent;
import static com.telbero.android.AppHarness.launch;
import static com.telbero.android.AppHarness.received;
import static com.telbero.android.AppHarness.receivedParams;
import static com.telbero.android.AppHarness.webViews;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

import com.telbero.android.app.AppServices;
import com.telbero.android.lib.view.SGActivityAbstract;
import com.telbero.android.lib.view.custom.SGWebView;
import com.telbero.android.view.SGActivitySmartphone;
import com.telbero.android.view.SGActivityTablet;
import com.telbero.android.view.SGStartupPage;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** One short test a job of the app, started as Android starts it, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {

    /**
     * Controller of the activity launched in the current test. It stays null in a test that never
     * launches through the harness, which is why stop checks it before tearing down.
     */
    private ActivityController<? extends SGActivityAbstract> controller;
    /**
     * Taken from controller once in start, so the test body can query it directly.
     */
    private SGActivityAbstract activity;

    @Before
    public void clearReceived() throws Exception {
        // AppHarness keeps the backend across tests, so without this clear, received and
        // receivedParams would still see requests from an earlier test.
        AppHarness.backend().received().clear();
    }

    @After
    public void stop() {
        // Runs the lifecycle down in Android's order: pause, then stop, then destroy.
        // launchPicksTheSmartphoneActivityAndDisablesTheTabletOne never sets controller, so the
        // null check skips this there.
        if (controller != null) controller.pause().stop().destroy();
    }

    /**
     * Null launches plainly; a non-null intent, such as the view intent of the deep link test, is
     * handed on to launch.
     */
    private void start(Intent extra) throws Exception {
        controller = launch(extra);
        activity = controller.get();
    }

    /** The home page's web view, once the backend's start commands filled it. */
    private SGWebView homePage() throws Exception {
        // Waits for the home navigation stack and for a web view whose last loadDataWithBaseURL
        // data holds the home heading. The shadow reports null until such a load has happened,
        // hence the null checks.
        assertTrue(await(() -> activity.getNavigationStacks().get("home") != null && webViews(activity.findViewById(android.R.id.content))
                .stream().anyMatch(w -> shadowOf(w).getLastLoadDataWithBaseURL() != null
                        && shadowOf(w).getLastLoadDataWithBaseURL().data.contains("<h1>Home</h1>"))));
        // await only yields a boolean, so the views are searched once more to return the one that
        // matched.
        for (SGWebView w : webViews(activity.findViewById(android.R.id.content))) {
            if (shadowOf(w).getLastLoadDataWithBaseURL() != null && shadowOf(w).getLastLoadDataWithBaseURL().data.contains("<h1>Home</h1>")) return w;
        }
        // Reached only if no view matches any more, which fails the calling test.
        throw new AssertionError();
    }

    @Test
    public void launchPicksTheSmartphoneActivityAndDisablesTheTabletOne() {
        // Built straight through Robolectric rather than the harness, so controller stays null. By
        // the end of setup the startup page has started the smartphone activity, finished itself
        // and disabled the tablet activity's component.
        SGStartupPage startup = Robolectric.buildActivity(SGStartupPage.class).setup().get();
        assertEquals(SGActivitySmartphone.class.getName(), shadowOf(startup).getNextStartedActivity().getComponent().getClassName());
        assertTrue(startup.isFinishing());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, startup.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(startup, SGActivityTablet.class)));
    }

    @Test
    public void debugServerConfigDialogStartsOnConfirmAndBacksOutOnCancel() throws Exception {
        // With the API URL set to the backend's port and the dialog flag set to 1, startMain shows
        // the server config dialog before appStart is sent.
        AppServices.getSettings().putString("sg_api_server_url", "http://127.0.0.1:" + AppHarness.backend().getPort() + "/api");
        AppServices.getSettings().putInt("show_server_config_dialog", 1);
        controller = AppHarness.startMain(null);
        activity = controller.get();
        // await returns false here because no appStart is sent while the dialog waits. The
        // positive button below lets the start go ahead.
        assertFalse(await(() -> received("appStart")));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(await(() -> received("appStart")));
        // The start call carries the app version and the product type, here 1.0 and phone.
        assertEquals("1.0", receivedParams("appStart").get("appVersion"));
        assertEquals("phone", receivedParams("appStart").get("product"));

        // A second launch with the same settings shows the dialog again, this time held in a
        // DialogFragment tagged SGServerConfigDialog.
        SGActivityAbstract second = AppHarness.startMain(null).get();
        // Fragment transactions run later on the main looper, so idling it first lets
        // findFragmentByTag find the dialog.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((AlertDialog) ((android.app.DialogFragment) second.getFragmentManager().findFragmentByTag("SGServerConfigDialog"))
                .getDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The negative button backs out, so the second activity finishes.
        assertTrue(await(second::isFinishing));
    }

    @Test
    public void backendStartCommandsRunFromTheirCollection() throws Exception {
        start(null);
        // After appStart the home tab gets filled, and its navigation stack then holds exactly one
        // page.
        assertTrue(await(() -> received("appStart")));
        homePage();
        assertEquals(1, activity.getNavigationStacks().get("home").size());
        // the menu bar page of setMenuBar was asked for and filled as well
        assertTrue(await(() -> received("getPage") && webViews(activity.findViewById(android.R.id.content)).stream()
                .anyMatch(w -> shadowOf(w).getLastLoadDataWithBaseURL() != null && shadowOf(w).getLastLoadDataWithBaseURL().data.contains("<title>Menu"))));
    }

    @Test
    public void msgpackAndGzipAnswersAreReadAfterAReconnect() throws Exception {
        // Kept so this first backend can be stopped once the app points elsewhere.
        com.telbero.standin.backend.StandInBackend json = AppHarness.backend();
        start(null);
        homePage();
        // A second backend, built with both constructor flags true, is started in the harness
        // folder on port 0. Its actual port is read back with getPort.
        com.telbero.standin.backend.StandInBackend packed = new com.telbero.standin.backend.StandInBackend(true, true);
        packed.start(AppHarness.folder, 0);
        // The API URL and the harness's backend field are switched before the old server stops and
        // the activity is relaunched. That way the fresh launch and the later received checks both
        // use the new server.
        SGActivityAbstract.setApiUrl("http://127.0.0.1:" + packed.getPort() + "/api");
        AppHarness.backend = packed;
        json.stop();
        // Relaunching makes the app send appStart again, now to the new URL. start replaces
        // controller, so stop later tears down only this second activity.
        controller.pause().stop().destroy();
        start(null);
        assertTrue(await(() -> received("appStart")));
        assertTrue(await(() -> activity.getNavigationStacks().get("home") != null));
    }

    @Test
    public void openedPageIsFilledBySetPageAndTheCacheServesItAgain() throws Exception {
        start(null);
        homePage();
        // Preloading asks the backend for page product, so its answer is cached before the page is
        // opened.
        activity.preloadView("sgapi:product");
        assertTrue(await(() -> "product".equals(receivedParams("getPage").get("pageId"))));
        // Cleared so the check after openPage shows that no new getPage was sent.
        AppHarness.backend().received().clear();
        activity.openPage(null, "sgapi:product", "home", "Blue mug", null, null, null, false, true);
        assertTrue(await(() -> webViews(activity.findViewById(android.R.id.content)).stream()
                .anyMatch(w -> shadowOf(w).getLastLoadDataWithBaseURL() != null && shadowOf(w).getLastLoadDataWithBaseURL().data.contains("Blue mug"))));
        // The preloaded page was shown without a getPage call, so it came from the cache.
        assertFalse(received("getPage"));
        // The opened page is pushed onto the home stack, taking it from 1 to 2, and one back press
        // pops it to 1 again.
        assertEquals(2, activity.getNavigationStacks().get("home").size());
        activity.onBackPressed();
        assertEquals(1, activity.getNavigationStacks().get("home").size());
    }

    @Test
    public void barsMenusLayersAndDelayedCommandsFollowTheBackend() throws Exception {
        start(null);
        homePage();
        // Written for the pages that the commands below request as sgapi:nav and sgapi:later.
        // These reach the backend as getPage with pageId nav and later.
        AppHarness.write("pages/nav.html", "<p>nav</p>");
        AppHarness.write("pages/later.html", "<p>later</p>");
        // Run directly with a null source instead of from a page. The last command,
        // performCommandsAfterDelay, runs setMenuBar only after 0.5 seconds, so its request is
        // checked last.
        com.telbero.android.lib.controller.cmdhandler.SGCommandHandler.getInstance(activity).performCommandsFromCommandCollection(
                new com.google.gson.Gson().fromJson("{\"ver\":\"1.1\",\"cmds\":["
                        + "{\"name\":\"setNavigationBar\",\"params\":{\"targetTab\":\"home\",\"src\":\"sgapi:nav\"}},"
                        + "{\"name\":\"showNavigationBar\",\"params\":{\"targetTab\":\"home\",\"animation\":\"fade\"}},"
                        + "{\"name\":\"showMenuBar\",\"params\":{}},{\"name\":\"hideMenuBar\",\"params\":{\"animation\":\"slide\"}},"
                        + "{\"name\":\"setBackgroundMenu\",\"params\":{\"src\":\"sgapi:menu\",\"defaultPresentationType\":\"backgroundLeft\"}},"
                        + "{\"name\":\"showBackgroundMenu\",\"params\":{}},"
                        + "{\"name\":\"presentNotification\",\"params\":{\"src\":\"sgapi:menu\",\"presentationType\":\"pushTop\"}},"
                        + "{\"name\":\"performCommandsAfterDelay\",\"params\":{\"delay\":0.5,"
                        + "\"cmds\":[{\"name\":\"setMenuBar\",\"params\":{\"src\":\"sgapi:later\"}}]}}]}", java.util.Map.class), null);
        // The bar view is fetched before waiting; showNavigationBar fades it in, and the check
        // waits until it is VISIBLE.
        View navigationBar = activity.getNavigationStacks().get("home").getNavigationBar();
        assertTrue(await(() -> navigationBar.getVisibility() == View.VISIBLE && received("getPage")));
        assertEquals("nav", receivedParams("getPage").get("pageId"));
        // showBackgroundMenu left the menu open, and presentNotification put a layer on the layer
        // controller.
        assertTrue(activity.getBackgroundMenu().isMenuOpen());
        assertFalse(AppServices.getLayerController().isEmpty());
        View menuBar = activity.findViewById(com.telbero.android.app12850.R.id.flMenuBarSmartphone);
        // hideMenuBar is checked through the menu bar's first child, which must stop being
        // visible.
        assertTrue(await(() -> ((android.view.ViewGroup) menuBar).getChildAt(0).getVisibility() != View.VISIBLE));
        assertTrue(await(() -> "later".equals(receivedParams("getPage").get("pageId"))));
        // Back presses close the newest things first: the first removes the notification layer,
        // the second closes the background menu.
        activity.onBackPressed();
        assertTrue(AppServices.getLayerController().isEmpty());
        activity.onBackPressed();
        assertFalse(activity.getBackgroundMenu().isMenuOpen());
    }

    @Test
    public void dataRequestOfAPageIsAnsweredAndThenServedFromTheCache() throws Exception {
        start(null);
        SGWebView page = homePage();
        // The page asks for sgapi:products with serial 7. The answer comes back into the page as a
        // dataResponse carrying the same serial, and lastSent is null until the app has sent
        // anything.
        fromPage(page, "{\"ver\":\"1.2\",\"cmds\":[{\"name\":\"sendDataRequest\",\"params\":{\"serial\":\"7\",\"src\":\"sgapi:products\"}}]}");
        assertTrue(await(() -> lastSent(page) != null && lastSent(page).contains("\"dataResponse\"") && lastSent(page).contains("\"7\"")));
        assertTrue(lastSent(page).contains("Blue mug"));
        // Cleared so the second request, serial 8, can be shown not to reach the backend.
        AppHarness.backend().received().clear();
        fromPage(page, "{\"ver\":\"1.2\",\"cmds\":[{\"name\":\"sendDataRequest\",\"params\":{\"serial\":\"8\",\"src\":\"sgapi:products\"}}]}");
        assertTrue(await(() -> lastSent(page).contains("\"8\"")));
        assertTrue(lastSent(page).contains("Blue mug"));
        // Serial 8 is answered with the same data but without a dataRequest call, so the answer
        // came from the cache.
        assertFalse(received("dataRequest"));
    }

    @Test
    public void webStorageVariablesAndAutoLoginKeyAreKeptUntilTheCacheIsCleared() throws Exception {
        start(null);
        SGWebView page = homePage();
        // The value 3 stored under cart is read back with serial 5. The response holds it inside a
        // JSON array, hence the check for "[3".
        fromPage(page, "{\"ver\":\"1.0\",\"cmds\":[{\"name\":\"setWebStorageEntry\",\"params\":{\"name\":\"cart\",\"value\":3}},"
                + "{\"name\":\"getWebStorageEntry\",\"params\":{\"name\":\"cart\",\"serial\":5}}]}");
        assertTrue(await(() -> lastSent(page).contains("webStorageResponse") && lastSent(page).contains("[3")));
        activity.setAutologinKey("key-1");
        assertEquals("key-1", activity.getAutoLoginKey());
        // In the same collection, clearCache runs before the read with serial 6, so that read no
        // longer finds 3.
        fromPage(page, "{\"ver\":\"1.0\",\"cmds\":[{\"name\":\"clearCache\",\"params\":{}},"
                + "{\"name\":\"getWebStorageEntry\",\"params\":{\"name\":\"cart\",\"serial\":6}}]}");
        assertTrue(await(() -> lastSent(page).contains("webStorageResponse") && !lastSent(page).contains("[3")));
    }

    @Test
    public void eventsReachTheSubscribedPages() throws Exception {
        start(null);
        SGWebView page = homePage();
        // The page subscribes to cartChanged and to applicationWillEnterForeground; the steps
        // below trigger both.
        fromPage(page, "{\"ver\":\"1.0\",\"cmds\":[{\"name\":\"registerEvents\",\"params\":{\"events\":[\"cartChanged\",\"applicationWillEnterForeground\"]}}]}");
        // The deep link file holds one broadcastEvent command for cartChanged with parameter 2.
        // Handling the silent link for evt is expected to run it.
        AppHarness.write("deeplinks/evt.json", "[{\"name\":\"broadcastEvent\",\"params\":{\"event\":\"cartChanged\",\"parameters\":[2]}}]");
        AppServices.getDeepLinkController().handleUri(Uri.parse("telbero://silent/evt"));
        assertTrue(await(() -> lastSent(page) != null && lastSent(page).contains("cartChanged")));
        // Stopping and restarting the activity brings the app back to the foreground, which fires
        // the second event.
        controller.pause().stop();
        controller.start().resume();
        assertTrue(await(() -> lastSent(page).contains("applicationWillEnterForeground")));
    }

    @Test
    public void openedPushNotificationRunsItsResponseAndHidesTheOverlay() throws Exception {
        start(null);
        homePage();
        Context app = RuntimeEnvironment.getApplication();
        // A push message with the app's package and an extra carrying sale1, which later returns
        // as notificationId, plus a title and a text.
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("telbero", "sale1").putExtra("title", "Sale").putExtra("text", "Mugs");
        // The broadcast is delivered when the main looper is idled. The receiver then starts a
        // service, which Robolectric only records.
        app.sendOrderedBroadcast(message, null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent service = shadowOf((Application) app).getNextStartedService();
        // The recorded service intent is run by hand through GcmIntentService, which posts the
        // notification read below.
        Robolectric.buildIntentService(com.telbero.android.push.GcmIntentService.class, service).handleIntent();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // Delivering the notification's content intent as a new intent simulates tapping it, and
        // the app then reports openPushNotification.
        controller.newIntent(shadowOf(notification.contentIntent).getSavedIntent());
        // receivedParams is null until the call arrives, and String.valueOf copes with a
        // non-string id.
        assertTrue(await(() -> "sale1".equals(String.valueOf(receivedParams("openPushNotification") == null ? null
                : receivedParams("openPushNotification").get("notificationId")))));
        View overlay = activity.findViewById(com.telbero.android.app12850.R.id.sgPushOverlayContainerSmartphone);
        assertTrue(await(() -> overlay.getVisibility() != View.VISIBLE && !AppServices.getLayerController().isEmpty()));
    }

    @Test
    public void deepLinkIsSentAndItsResponseOpensAPageAndHidesTheOverlay() throws Exception {
        // Launching with a view intent makes the app send openDeepLink with the link minus its
        // scheme, here products/42.
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("telbero://products/42")));
        assertTrue(await(() -> received("openDeepLink")));
        assertEquals("products/42", receivedParams("openDeepLink").get("deepLink"));
        View overlay = activity.findViewById(com.telbero.android.app12850.R.id.sgPushOverlayContainerSmartphone);
        // The response opens a second page on the home stack and the overlay is hidden.
        assertTrue(await(() -> activity.getNavigationStacks().get("home") != null
                && activity.getNavigationStacks().get("home").size() == 2 && overlay.getVisibility() != View.VISIBLE));
    }

    @Test
    public void scannerShowsItsPageAndHandsABarcodeToIt() throws Exception {
        start(null);
        SGWebView page = homePage();
        // Camera permission is granted before openScanner runs.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        fromPage(page, "{\"ver\":\"1.0\",\"cmds\":[{\"name\":\"openScanner\",\"params\":{\"src\":\"sgapi:menu\"}}]}");
        View frame = activity.findViewById(com.telbero.android.app12850.R.id.flScannerSmartphone);
        assertTrue(await(() -> frame.getVisibility() == View.VISIBLE && !webViews(frame).isEmpty()));
        SGWebView scannerPage = webViews(frame).get(0);
        android.view.SurfaceView surface = AppHarness.views(frame, android.view.SurfaceView.class).get(0);
        // Robolectric never creates a surface, so each callback on the fake holder is told by
        // hand; only then is the camera expected to open.
        for (android.view.SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        assertTrue(await(() -> AppHarness.camera() != null));
        android.hardware.Camera.Size size = AppHarness.camera().getParameters().getPreviewSize();
        // The code image is built at the camera's preview size, so the NV21 frame matches the
        // preview dimensions.
        byte[] nv21 = AppHarness.qrCodeNv21("4006381333931", size.width, size.height);
        assertTrue(await(() -> {
            // The frame is pushed inside the condition, so it is delivered again each time the
            // condition is evaluated rather than only once.
            shadowOf(AppHarness.camera()).invokePreviewCallback(nv21);
            return lastSent(scannerPage) != null && lastSent(scannerPage).contains("4006381333931");
        }));
        // The first back closes the scanner: frame gone, web view removed, camera released. The
        // second back finds only the home page left and finishes the activity.
        activity.onBackPressed();
        assertTrue(await(() -> frame.getVisibility() == View.GONE && webViews(frame).isEmpty() && AppHarness.camera() == null));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void walletStartEndsInAReportedCancel() throws Exception {
        start(null);
        homePage();
        AppHarness.backend().received().clear();
        // With the wallet's default answer this ends as a cancel, reported with errorCode -1.
        com.telbero.android.lib.controller.cmdhandler.SGCommandHandler.getInstance(activity).performCommandsFromCommandCollection(
                new com.google.gson.Gson().fromJson("{\"ver\":\"1.0\",\"cmds\":[{\"name\":\"googleWalletStart\",\"params\":"
                        + "{\"totalPrice\":\"9.99\",\"currencyCode\":\"EUR\",\"merchantName\":\"Shop\"}}]}", java.util.Map.class), null);
        assertTrue(await(() -> received("googleWalletFullWalletResponse")));
        // Read through Number because the parsed type of a JSON number is not fixed here.
        assertEquals(-1.0, ((Number) receivedParams("googleWalletFullWalletResponse").get("errorCode")).doubleValue(), 0);
        com.google.android.gms.wallet.Address address = new com.google.android.gms.wallet.Address("Ann", "Main St 1", null, "Berlin", null, "10115", "DE", null);
        // A RESULT_OK answer carrying a masked wallet makes a direct googleWalletStart report
        // googleWalletUpdate with transaction id tx-7.
        com.google.android.gms.wallet.Wallet.setAnswer(android.app.Activity.RESULT_OK, new Intent().putExtra("com.google.android.gms.wallet.EXTRA_MASKED_WALLET",
                new com.google.android.gms.wallet.MaskedWallet("tx-7", address, address, new String[] {"Visa 1234"})));
        try {
            activity.googleWalletStart("9.99", "EUR", "Shop");
            assertTrue(await(() -> received("googleWalletUpdate")));
            assertEquals("tx-7", receivedParams("googleWalletUpdate").get("googleTransactionId"));
        } finally {
            // Restores the cancel answer even when a check failed, so later tests see it again.
            com.google.android.gms.wallet.Wallet.setAnswer(android.app.Activity.RESULT_CANCELED, null);
        }
    }

    @Test
    public void advertisingIdReachesThePageThatAskedForIt() throws Exception {
        start(null);
        SGWebView page = homePage();
        // The callback id joins the page's unique id and ad1 with a colon. The response is
        // expected on that page, carrying ad1 and a non-null value.
        com.telbero.android.lib.controller.advertising.AdvertisingIdHelper.fetchAdvertisingId(activity,
                page.getUniqueIdAsString() + ":ad1", activity);
        assertTrue(await(() -> lastSent(page) != null && lastSent(page).contains("advertisingIdResponse") && lastSent(page).contains("ad1")));
        assertFalse(lastSent(page).contains("\"value\":null"));
    }

    @Test
    public void errorsAndCrashesArePostedToTheirEndpoints() throws Exception {
        // Synchronized because the server's handler adds entries on its own thread while await
        // reads them on the test thread.
        List<String> posted = java.util.Collections.synchronizedList(new java.util.ArrayList<>());
        // Port 0 on loopback lets the system pick a free port, which is read back below.
        com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(
                new java.net.InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // Records each request as its path, a space and its body, so checks match the endpoint
            // by prefix and the message by content.
            posted.add(exchange.getRequestURI().getPath() + " " + new String(exchange.getRequestBody().readAllBytes()));
            // A length of -1 tells HttpServer that no response body follows.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            start(null);
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            com.telbero.android.lib.controller.CommandLogger.getInstance(activity).setEndpoint(base + "/applog/error");
            com.telbero.android.lib.controller.CommandLogger.logError("Test", "broken page");
            com.telbero.android.lib.controller.CrashHandler crash = com.telbero.android.lib.controller.CrashHandler.create(activity);
            crash.setEndpoint(base + "/applog/crash");
            // uncaughtException is called directly with an exception that is never thrown, so the
            // test thread keeps running.
            crash.uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
            assertTrue(await(() -> posted.stream().anyMatch(p -> p.startsWith("/applog/error") && p.contains("broken page"))
                    && posted.stream().anyMatch(p -> p.startsWith("/applog/crash") && p.contains("boom"))));
        } finally {
            // Stops the server at once, even when a check failed.
            server.stop(0);
        }
    }

    @Test
    public void remainingPageCommandsTakeEffect() throws Exception {
        start(null);
        SGWebView page = homePage();
        // One collection from the page: shareItem, touch input off, scrolling off, and an alert
        // whose Go button carries setMaintenanceMode.
        fromPage(page, "{\"ver\":\"1.0\",\"cmds\":[{\"name\":\"shareItem\",\"params\":{\"title\":\"Mug\",\"deepLink\":\"telbero://p/1\",\"imageURL\":\"http://x/i.png\"}},"
                + "{\"name\":\"setTouchInputEnabled\",\"params\":{\"enabled\":false}},"
                + "{\"name\":\"setScrollingEnabled\",\"params\":{\"enabled\":false}},"
                + "{\"name\":\"showAlert\",\"params\":{\"title\":\"Hi\",\"message\":\"m\","
                + "\"buttons\":[{\"title\":\"Go\",\"sgcmd\":{\"name\":\"setMaintenanceMode\",\"params\":{}}}]}}]}");
        // The alert shows as a layer, and by then shareItem has started a chooser.
        assertTrue(await(() -> !AppServices.getLayerController().isEmpty()));
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertFalse(page.isVerticalScrollBarEnabled());
        // With touch input off, the page still reports the down event as handled.
        assertTrue(page.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0)));
        View go = AppHarness.withText(activity.findViewById(android.R.id.content), "Go");
        // Tapping Go runs setMaintenanceMode, which removes the alert's layer and shows the
        // overlay.
        go.performClick();
        View overlay = activity.findViewById(com.telbero.android.app12850.R.id.sgPushOverlayContainerSmartphone);
        assertTrue(await(() -> AppServices.getLayerController().isEmpty() && overlay.getVisibility() == View.VISIBLE));
        // getLocation waits up to its timeout of 5. The simulated GPS location reaches the backend
        // as setLocation with latitude 52.5.
        fromPage(page, "{\"ver\":\"1.0\",\"cmds\":[{\"name\":\"getLocation\",\"params\":{\"timeout\":5}}]}");
        android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.5);
        fix.setLongitude(13.4);
        fix.setAccuracy(10);
        shadowOf((android.location.LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        assertTrue(await(() -> received("setLocation")));
        assertEquals(52.5, ((Number) receivedParams("setLocation").get("latitude")).doubleValue(), 0);
        AppHarness.write("pages/monitored.html", "<p>monitored</p>");
        // stopMonitoringResources runs its onCompletion commands when done, so setMenuBar then
        // asks for the monitored page. receivedParams stays null until a getPage arrives.
        fromPage(page, "{\"ver\":\"1.1\",\"cmds\":[{\"name\":\"stopMonitoringResources\",\"params\":{\"timeout\":0.1,"
                + "\"onCompletion\":[{\"name\":\"setMenuBar\",\"params\":{\"src\":\"sgapi:monitored\"}}]}}]}");
        assertTrue(await(() -> "monitored".equals(receivedParams("getPage") == null ? null : receivedParams("getPage").get("pageId"))));
    }
}
