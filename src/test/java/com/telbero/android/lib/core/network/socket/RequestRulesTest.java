/*
 * Checks request-handling rules against the singletons behind a Robolectric activity. It covers
 * retry decisions, content validation, listener fan-out in RunningRequest, command batching in
 * RequestManager, and SocketClient's locking, keep-alive framing and reconnect renumbering. setUp
 * points the API at local port 1, where nothing listens, so requests are queued but never
 * answered. Each test records SocketClient.pendingRequests in before, so sent() shows only what
 * that test added. tearDown removes those requests from both queues and restores synchronized
 * batching.
 */
package com.telbero.android.lib.core.network.socket;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.telbero.android.lib.core.*;
import com.telbero.android.lib.core.listeners.RequestListener;
import com.telbero.android.lib.model.commands.server.SGCommandsJson;
import com.telbero.android.lib.view.SGActivityAbstract;
import com.telbero.android.view.SGActivitySmartphone;
import java.time.Duration;
import java.util.*;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// own sandbox (an otherwise empty instrumented package): app singletons left by other test classes do not reach it
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.telbero.android.rulessandbox")
public class RequestRulesTest {

    private SGActivitySmartphone activity;
    private RequestManager rm;
    private SocketClient socket;
    private List<SocketRequest> before;
    /**
     * A single log shared by every Recorder, so the order of deliveries across listeners can be
     * asserted.
     */
    private final List<String> calls = new ArrayList<>();

    /**
     * Each overload writes its own name and the delivery form (bytes, text, page or data), so a
     * test can check which listener received which form.
     */
    class Recorder implements RequestListener {
        final String name;
        Recorder(String name) { this.name = name; }
        public void onRequestFinished(String id, byte[] data, long ttl) { calls.add(name + " bytes " + id + " " + data.length + " " + ttl); }
        public void onRequestFinished(String id, String data, long ttl) { calls.add(name + " text " + id + " " + data + " " + ttl); }
        public void onRequestFinished(String id, String url, String content, boolean cached) { calls.add(name + " page " + id + " " + url + " " + content + " " + cached); }
        public void onRequestFinished(String id, String data, String mime, long ttl) { calls.add(name + " data " + id); }
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(SGActivitySmartphone.class).setup().get();
        SGActivityAbstract.setApiUrl("http://127.0.0.1:1/api");
        rm = (RequestManager) RequestManager.getInstance(activity);
        socket = SocketClient.getInstance(activity);
        before = new ArrayList<>(socket.pendingRequests);
    }

    /**
     * Returns the pending requests minus the ones that existed before the test; removeAll drops
     * every element equal to one in before.
     */
    private List<SocketRequest> sent() {
        List<SocketRequest> sent = new ArrayList<>(socket.pendingRequests);
        sent.removeAll(before);
        return sent;
    }

    @After
    public void tearDown() {
        // Both queues are cleaned so that later tests do not inherit these requests. Synchronized
        // calls are switched back on because commandsBufferedIntoOneBatchUnlessUnsynchronized
        // turns them off.
        socket.requestStack.removeAll(sent());
        socket.pendingRequests.removeAll(sent());
        rm.cleanUp();
        rm.setSynchronizedApiCalls(true);
    }

    @Test
    public void autoRetryOnlyForRetriableStatusAndBounded() {
        AutoRetryHandler retry = AutoRetryHandler.getInstance(activity);
        RunningRequest r = new RunningRequest("id", "http://a.example/x.css", null);
        // The same request object is reused, so the calls share whatever retry count the handler
        // keeps for it, and these asserts must stay in this order. A 404 is refused. After
        // reset(), three more 502 retries are allowed and the fourth is refused.
        assertTrue(retry.shouldRetry(0, r, 0));
        assertTrue(retry.shouldRetry(408, r, 0));
        assertTrue(retry.shouldRetry(503, r, 0));
        assertFalse(retry.shouldRetry(500, r, 0));
        assertTrue(retry.shouldRetry(500, r, 0));
        assertFalse(retry.shouldRetry(404, r, 0));
        assertTrue(retry.shouldRetry(502, r, 0));
        assertTrue(retry.shouldRetry(502, r, 0));
        retry.cancelRetry(r);
        assertTrue(retry.shouldRetry(502, r, 0));
        assertTrue(retry.shouldRetry(502, r, 0));
        retry.reset();
        assertTrue(retry.shouldRetry(502, r, 0));
        assertTrue(retry.shouldRetry(502, r, 0));
        assertTrue(retry.shouldRetry(502, r, 0));
        assertFalse(retry.shouldRetry(502, r, 0));
    }

    @Test
    public void contentValidator() {
        ContentValidator v = ContentValidator.getInstance(activity);
        assertTrue(v.isValid("u", "body { color: red }"));
        // The validator must reject null, whitespace-only text, and HTML even when leading spaces
        // come before the tag.
        assertFalse(v.isValid("u", null));
        assertFalse(v.isValid("u", " \n "));
        assertFalse(v.isValid("u", "  <html>error</html>"));
    }

    @Test
    public void runningRequestDeliversToEveryListenerByForm() {
        RunningRequest r = new RunningRequest("id", "url", null, null, new Recorder("A"));
        r.addListener(new Recorder("B"));
        // Each deliverResult call reaches every listener in the order they were added, A before B,
        // before the next call delivers anything.
        r.deliverResult("id", "css", 5);
        r.deliverResult("id", new byte[] {1, 2}, 6);
        r.deliverResult("p1", "http://a.example/", "<html/>", true);
        assertEquals(Arrays.asList("A text id css 5", "B text id css 5", "A bytes id 2 6", "B bytes id 2 6",
                "A page p1 http://a.example/ <html/> true", "B page p1 http://a.example/ <html/> true"), calls);
    }

    @Test
    public void commandsBufferedIntoOneBatchUnlessUnsynchronized() throws Exception {
        rm.setSynchronizedApiCalls(true);
        rm.cleanUp();
        Recorder listener = new Recorder("L");
        rm.sendCommand(listener, "url", SGCommandsJson.command("first"));
        rm.sendCommand(listener, "url", SGCommandsJson.command("second"));
        // While calls are synchronized, commands are held back. Idling the main looper for 250 ms
        // flushes both as one SGCommandsJson whose cmds array keeps their order.
        assertEquals(0, sent().size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertEquals(1, sent().size());
        assertTrue(sent().get(0).json instanceof SGCommandsJson);
        JSONArray cmds = sent().get(0).json.getJSONArray("cmds");
        assertEquals(2, cmds.length());
        assertEquals("second", cmds.getJSONObject(1).getString("name"));
        rm.setSynchronizedApiCalls(false);
        rm.sendCommand(listener, "url", SGCommandsJson.command("third"));
        rm.sendCommand(listener, "url", SGCommandsJson.command("fourth"));
        // Unsynchronized commands are sent at once, one request each, so the count goes from 1 to
        // 3, and the last request holds only "fourth".
        assertEquals(3, sent().size());
        assertEquals(1, sent().get(2).json.getJSONArray("cmds").length());
        assertEquals("fourth", sent().get(2).json.getJSONArray("cmds").getJSONObject(0).getString("name"));
    }

    @Test
    public void connectWaitsForTheServerWithoutHoldingTheClientsLock() throws Exception {
        // the writer that this starts keeps failing to connect to port 1
        socket.sendRequest(new SocketRequest("a", new org.json.JSONObject()));
        // The sleep gives the writer thread time to begin its connect attempt. The other thread
        // must then obtain the client's monitor within 2 seconds, and it stays alive only if the
        // connect attempt holds that lock.
        Thread.sleep(300);
        Thread other = new Thread(() -> {
            synchronized (socket) {
            }
        });
        other.setDaemon(true);
        other.start();
        other.join(2000);
        assertFalse(other.isAlive());
    }

    @Test
    public void keepAliveIsOneWholeGzippedChunk() throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        // The anonymous Socket returns an in-memory buffer as its output, so the keep-alive bytes
        // can be inspected. The finally block cancels the timer and clears the field, so no later
        // write reaches this buffer.
        socket.socket = new java.net.Socket() {
            public java.io.OutputStream getOutputStream() { return out; }
        };
        try {
            socket.startKeepAliveTimer();
            socket.sendKeepAlive();
        } finally {
            socket.keepAliveTask.cancel();
            socket.socket = null;
        }
        // "hex size" CRLF, the gzipped "{}", CRLF
        String size = Integer.toHexString(HttpRequestBuilder.gzipBytes("{}").length);
        assertTrue(new String(out.toByteArray(), "ISO-8859-1").startsWith(size + "\r\n"));
        // The expected length is the hex size line plus CRLF, the payload, and a closing CRLF. If
        // the gzipped "{}" were 22 bytes, that would be "16" + 2 + 22 + 2 = 28 bytes.
        assertEquals(size.length() + 2 + Integer.parseInt(size, 16) + 2, out.size());
    }

    @Test
    public void reconnectQueuesRequestsAboveTheServersSerialAgainAndNumbersOnAfterThem() {
        SocketRequest received = new SocketRequest("a", new org.json.JSONObject()), lost = new SocketRequest("b", new org.json.JSONObject());
        SocketRequest waiting = new SocketRequest("c", new org.json.JSONObject());
        received.setSerialAndGetJson(5);
        lost.setSerialAndGetJson(6);
        socket.pendingRequests.addAll(Arrays.asList(received, lost));
        socket.requestStack.push(waiting);
        // With the client serial set to 5, the request numbered 5 is treated as received and the
        // one numbered 6 as lost. Only the lost one must go back on the stack, and numbering must
        // continue from 6.
        socket.clientSerial = 5;
        socket.refactorRequests();
        // The waiting request is taken off the stack so that the checks concern only what
        // refactorRequests moved there.
        socket.requestStack.remove(waiting);
        assertTrue(socket.requestStack.contains(lost));
        assertFalse(socket.requestStack.contains(received));
        assertEquals(6, socket.clientSerial);
    }
}
