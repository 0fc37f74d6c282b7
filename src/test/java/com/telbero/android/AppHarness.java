/*
 * Helpers for the app tests. backend() starts one backend per JVM on a temporary copy of
 * example/backend, which write can add files to. launch puts the backend url into the settings and
 * then starts the app the way the launcher would, and await pumps the main looper while other
 * threads deliver commands. The remaining helpers search the view tree, read what the backend and
 * the pages received, reach the scanner's camera by reflection and build camera frames.
 */
package com.telbero.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.telbero.android.app.AppServices;
import com.telbero.android.lib.controller.barcode.ScannerController;
import com.telbero.android.lib.view.scanner.ScannerCameraSource;
import com.telbero.android.lib.view.SGActivityAbstract;
import com.telbero.android.lib.view.custom.SGWebView;
import com.telbero.android.view.SGStartupPage;
import com.telbero.standin.backend.StandInBackend;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Starts the app as Android does, against the stand-in backend on 127.0.0.1 (one per test JVM). */
final class AppHarness {

    /**
     * Static, so every test in the JVM shares one backend and one folder; both stay null until
     * backend() first runs.
     */
    static StandInBackend backend;
    static File folder;

    /** The backend, serving a copy of example/backend that tests may add files to. */
    static StandInBackend backend() throws Exception {
        // Only the first call copies the files and starts the backend; later calls return the same
        // one.
        if (backend == null) {
            folder = Files.createTempDirectory("backend").toFile();
            Path from = new File("example/backend").toPath();
            try (Stream<Path> paths = Files.walk(from)) {
                // Files.walk lists a directory before its contents, so directories exist before
                // files are copied into them.
                for (Path p : (Iterable<Path>) paths::iterator) {
                    Path to = folder.toPath().resolve(from.relativize(p).toString());
                    if (Files.isDirectory(p)) Files.createDirectories(to);
                    else Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
                }
            }
            backend = new StandInBackend(false, false);
            // Port 0 here; launch reads the port actually used back through getPort.
            backend.start(folder, 0);
        }
        return backend;
    }

    static void write(String path, String content) throws Exception {
        // Makes sure the folder exists before a path is resolved in it.
        backend();
        File f = new File(folder, path);
        // Creates missing directories; Files.writeString replaces a file that already exists.
        f.getParentFile().mkdirs();
        Files.writeString(f.toPath(), content);
    }

    /** Launches SGStartupPage, follows its intent and points the app at the backend through its debug setting. */
    static ActivityController<? extends SGActivityAbstract> launch(Intent extra) throws Exception {
        // The same key that ServerConfigDialog reads and writes; both settings are written before
        // SGStartupPage is built, so startup reads them.
        AppServices.getSettings().putString("sg_api_server_url", "http://127.0.0.1:" + backend().getPort() + "/api");
        AppServices.getSettings().putInt("show_server_config_dialog", 0);
        return startMain(extra);
    }

    @SuppressWarnings("unchecked")
    static ActivityController<? extends SGActivityAbstract> startMain(Intent extra) throws Exception {
        // setup runs the create, start and resume steps.
        Activity startup = Robolectric.buildActivity(SGStartupPage.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // The activity that the startup page started is only recorded, so the harness builds it
        // itself from that intent.
        Intent next = shadowOf(startup).getNextStartedActivity();
        if (extra != null) {
            // The flags let the extra intent's data and action replace those of the startup
            // intent, e.g. a view action with a link; its extras are added on top.
            next.fillIn(extra, Intent.FILL_IN_DATA | Intent.FILL_IN_ACTION);
            next.putExtras(extra);
        }
        // The class comes from the intent, so the test runs whichever activity the startup page
        // chose.
        Class<? extends SGActivityAbstract> main = (Class<? extends SGActivityAbstract>) Class.forName(next.getComponent().getClassName());
        return Robolectric.buildActivity(main, next).setup();
    }

    /** Runs the main looper until the condition holds (commands arrive from the socket threads). */
    static boolean await(BooleanSupplier condition) throws InterruptedException {
        // At most 300 rounds, each moving the looper clock on by 50 ms and sleeping 20 ms: about
        // 15 s of looper time and 6 s of sleep, then false.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return true;
            // The real sleep gives the socket threads time to post to the main looper.
            Thread.sleep(20);
        }
        return false;
    }

    static boolean received(String name) {
        return receivedParams(name) != null;
    }

    /** Params of the last command of that name that the backend received, or null. */
    static Map<String, Object> receivedParams(String name) {
        Map<String, Object> found = null;
        // Every match overwrites found, so the last command with that name wins.
        for (Map<String, Object> command : backend.received()) {
            if (name.equals(command.get("name"))) found = (Map<String, Object>) command.get("params");
        }
        return found;
    }

    static List<SGWebView> webViews(View view) {
        return views(view, SGWebView.class);
    }

    static <T extends View> List<T> views(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        // Depth-first, with the view itself before its children.
        if (type.isInstance(view)) found.add(type.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) found.addAll(views(((ViewGroup) view).getChildAt(i), type));
        }
        return found;
    }

    static View withText(View view, String text) {
        // contentEquals compares text and CharSequence content; the first match in depth-first
        // order is returned.
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The camera that the scanner opened, or null. */
    static android.hardware.Camera camera() {
        try {
            Object source = null;
            // Fields are matched by type, not by name; the result is null if the controller holds
            // no source or the source has no open camera.
            for (java.lang.reflect.Field f : ScannerController.class.getDeclaredFields()) {
                if (f.getType() == ScannerCameraSource.class) {
                    f.setAccessible(true);
                    source = f.get(ScannerController.getInstance(null));
                }
            }
            for (java.lang.reflect.Field f : ScannerCameraSource.class.getDeclaredFields()) {
                if (source != null && f.getType() == android.hardware.Camera.class) {
                    f.setAccessible(true);
                    return (android.hardware.Camera) f.get(source);
                }
            }
            return null;
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    /** A camera preview frame (NV21) showing the QR code of the text. */
    static byte[] qrCodeNv21(String text, int width, int height) throws Exception {
        com.google.zxing.common.BitMatrix matrix = new com.google.zxing.qrcode.QRCodeWriter()
                .encode(text, com.google.zxing.BarcodeFormat.QR_CODE, width, height);
        // NV21 has width*height luma bytes and half as many chroma bytes, e.g. 640x480 gives
        // 460800.
        byte[] frame = new byte[width * height * 3 / 2];
        // 128 is the neutral chroma value, so the frame has no colour; the luma part is
        // overwritten below.
        java.util.Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < height; y++) {
            // A dark module gets luma 0 and a light one 255.
            for (int x = 0; x < width; x++) frame[y * width + x] = (byte) (matrix.get(x, y) ? 0 : 255);
        }
        return frame;
    }

    /** What the app last sent into the page through window.SGReceive. */
    static String lastSent(SGWebView webView) {
        // The last script that Robolectric recorded as evaluated in this web view.
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    /** A page's call of window.SGBridge.performCommands(json). */
    static void fromPage(SGWebView webView, String collection) throws Exception {
        // Calls the object registered under SGBridge by reflection, as the page's script would.
        Object bridge = shadowOf(webView).getJavascriptInterface("SGBridge");
        bridge.getClass().getMethod("performCommands", String.class).invoke(bridge, collection);
    }
}
