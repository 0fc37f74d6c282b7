// The start command (start.sh): starts the stand-in backend (stubs/com/telbero/standin/backend,
// it stands in for the app's backend) and runs the app in Robolectric from its launcher activity.
package com.telbero.android.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.telbero.android.app.AppServices;
import com.telbero.android.push.GcmIntentService;
import com.telbero.android.view.SGStartupPage;
import com.telbero.standin.backend.StandInBackend;

import java.io.File;
import java.time.Duration;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

/**
 * Runs the app as Android launches it, against the stand-in backend:
 * [--folder DIR] [--seconds N] [--deep-link URI] [--push ID] [--msgpack] [--gzip].
 * main() runs outside Robolectric and hands its options to run() through system properties.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AppStart {

    /**
     * Runs outside the Robolectric sandbox. Options the run() test needs travel as system
     * properties, while the folder and the msgpack and gzip flags go only to the backend. Each
     * option that takes a value consumes the next argument, and an unknown option stops the start
     * with IllegalArgumentException.
     */
    public static void main(String[] args) throws Exception {
        File folder = new File("example/backend");
        boolean msgpack = false, gzip = false;
        // The default of 20 seconds is set before parsing, so a later --seconds replaces it.
        System.setProperty("start.seconds", "20");
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--folder": folder = new File(args[++i]); break;
                case "--seconds": System.setProperty("start.seconds", args[++i]); break;
                case "--deep-link": System.setProperty("start.deepLink", args[++i]); break;
                case "--push": System.setProperty("start.push", args[++i]); break;
                case "--msgpack": msgpack = true; break;
                case "--gzip": gzip = true; break;
                default: throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        StandInBackend backend = new StandInBackend(msgpack, gzip);
        backend.start(folder, 0);
        // The port is read back from the backend after start rather than assumed, and run() builds
        // the API URL from it.
        System.setProperty("start.port", String.valueOf(backend.getPort()));
        // JUnitCore runs run() through RobolectricTestRunner with this class's configuration. Each
        // failure's trace is printed, and the exit code is 0 only when the run succeeded.
        Result result = new JUnitCore().run(AppStart.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("[start] failed: " + failure.getTrace());
        }
        // The backend is stopped before System.exit, which would otherwise end the process with it
        // still running.
        backend.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Runs inside the Robolectric sandbox and reads its options from the system properties set by
     * main.
     */
    @Test
    public void run() throws Exception {
        // Sends the app's Log output to stdout, interleaved with the "[start]" lines.
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        // the debug server setting that ServerConfigDialog stores, applied without showing the dialog
        AppServices.getSettings().putString("sg_api_server_url", "http://127.0.0.1:" + System.getProperty("start.port") + "/api");
        AppServices.getSettings().putInt("show_server_config_dialog", 0);

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, SGStartupPage.class);
        Robolectric.buildActivity(SGStartupPage.class, launcher).setup();
        // The startup page only starts the next activity. That intent is read from the shadow
        // application and used to build and set up the main activity, so it receives the same
        // component and extras.
        Intent started = shadowOf(app).getNextStartedActivity();
        log("SGStartupPage started " + started.getComponent().getClassName());
        ActivityController<? extends Activity> main = Robolectric.buildActivity(
                Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup();
        // as Android's runtime does, a crash is logged before the app's own handler sees it
        Thread.UncaughtExceptionHandler appHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            Log.e("AndroidRuntime", "FATAL EXCEPTION: " + thread.getName(), e);
            if (appHandler != null) appHandler.uncaughtException(thread, e);
        });

        long seconds = Long.getLong("start.seconds");
        // Integer division decides the split. With 20 seconds, 3 are spent before any deep link or
        // push and 17 after. With 4 seconds the split is 2 and 2, and with 1 second everything
        // runs after.
        long handOver = Math.min(3, seconds / 2);
        runLooper(handOver * 1000);
        String deepLink = System.getProperty("start.deepLink");
        if (deepLink != null) {
            Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink));
            // The link is resolved through the package manager, so it reaches whichever activity
            // declares a matching filter. The intent then goes to the running main activity
            // through newIntent instead of starting a new activity.
            ResolveInfo target = app.getPackageManager().resolveActivity(view, 0);
            Assert.assertNotNull("no activity takes " + deepLink, target);
            log("deep link " + deepLink + " to " + target.activityInfo.name);
            main.newIntent(view.setClassName(app, target.activityInfo.name));
        }
        String push = System.getProperty("start.push");
        if (push != null) {
            // The opened notification is delivered the same way, as a new intent to the running
            // main activity.
            Intent opened = openedNotification(app, push);
            log("notification opened: " + opened);
            main.newIntent(opened);
        }
        runLooper((seconds - handOver) * 1000);
        // The screen is printed while the activity is still resumed, before pause, stop and
        // destroy tear it down.
        printScreen(main.get().getWindow().getDecorView());
        main.pause().stop().destroy();
    }

    /** Keeps the main looper running (its clock following the wall clock) while background threads post to it. */
    private static void runLooper(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            // Each pass advances the looper's clock by 50 ms and then sleeps 50 ms, so simulated
            // time roughly follows wall time. A duration of 0 or less runs no pass.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    /** A push message as GCM delivers it: broadcast, receiver, service, posted notification; returns the intent the user opens. */
    private static Intent openedNotification(Application app, String id) throws InterruptedException {
        // setPackage limits the broadcast to this app's receivers. The extras carry the id plus a
        // title and text derived from it.
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("telbero", id).putExtra("title", "Push " + id).putExtra("text", "Push message " + id);
        app.sendOrderedBroadcast(message, null);
        // Idling lets the receiver run, and the receiver is expected to start a service.
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(app).getNextStartedService();
        Assert.assertNotNull("the push receiver started no service", service);
        log("push receiver started " + service.getComponent().getClassName());
        // The notification may be posted from another thread, so the loop below polls instead of
        // checking once.
        Robolectric.buildService(GcmIntentService.class, service).create().startCommand(0, 1);
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Up to 100 rounds of about 50 ms each, roughly 5 seconds, before the assertion fails.
        for (int i = 0; i < 100 && posted.isEmpty(); i++) {
            runLooper(50);
            posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        }
        Assert.assertFalse("no notification posted", posted.isEmpty());
        log("notification posted: " + posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        // Returns the intent saved in the notification's PendingIntent, which is what tapping the
        // notification would send.
        return shadowOf(posted.get(0).contentIntent).getSavedIntent();
    }

    /** What is on screen: each web view's page (or url) and last script from the app, and the texts shown. */
    private static void printScreen(View view) {
        // A web view is reported as a leaf and its children are not visited. Loaded data is
        // preferred over the URL, with whitespace collapsed and cut to its first 120 characters.
        if (view instanceof WebView) {
            ShadowWebView shadow = shadowOf((WebView) view);
            ShadowWebView.LoadDataWithBaseURL data = shadow.getLastLoadDataWithBaseURL();
            log(view.getClass().getSimpleName() + (data != null
                    ? " shows " + data.data.length() + " chars from " + data.baseUrl + ": " + data.data.replaceAll("\\s+", " ").substring(0, Math.min(120, data.data.length()))
                    : " loaded url " + shadow.getLastLoadedUrl())
                    + (shadow.getLastEvaluatedJavascript() != null ? "; last script: " + shadow.getLastEvaluatedJavascript() : ""));
        } else if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            // Only text views that are shown and have non-empty text are printed.
            log("text: " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            // Other view groups are walked depth-first in child order. Views that are neither text
            // views nor groups print nothing.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printScreen(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void log(String message) {
        System.out.println("[start] " + message);
    }
}
