/*
 * Tests how an HTTP response is read off the socket: the StreamReaderUtil header helpers, the
 * ChunkedGzipInputStream that consumes the status line and headers and then removes chunked and
 * gzip framing, and the MessagePack and JSON readers layered on that stream. The static helpers
 * build raw response bytes. cat joins strings (as UTF-8) and byte arrays, chunk wraps data in one
 * chunked-encoding frame, and gzip compresses a string into one member. open prefixes a 200 status
 * line and the given header lines to a body. The listener records the header map the stream
 * reports, so a test can inspect it after constructing the stream.
 */
package com.telbero.android;

import static org.junit.Assert.*;

import com.telbero.android.lib.core.network.socket.*;
import java.io.*;
import java.util.*;
import java.util.zip.GZIPOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StreamReaderTest {

    /**
     * Set only when a stream reports its parsed headers. JUnit creates a fresh instance for each
     * test, so the field starts null, and it stays null if parsing never completes, which
     * streamEndingInsideTheHeaderFails relies on.
     */
    private HashMap<String, String> headers;
    private final HeaderListener listener = h -> headers = h;

    /**
     * Appends the empty line that closes a header block, so parseHeaders always sees a complete
     * section; for example, parse("A: b") passes "A: b\r\n\r\n".
     */
    static HashMap<String, String> parse(String... lines) {
        return StreamReaderUtil.parseHeaders(String.join("\r\n", lines) + "\r\n\r\n");
    }

    /**
     * Each part must be a String or a byte[]; any other object fails the cast with
     * ClassCastException.
     */
    static byte[] cat(Object... parts) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Object p : parts) {
            out.write(p instanceof String ? ((String) p).getBytes("UTF-8") : (byte[]) p);
        }
        return out.toByteArray();
    }

    static byte[] chunk(Object data) throws IOException {
        byte[] b = cat(data);
        // The length is counted after cat has encoded the data, so it is a byte count written in
        // hex; "hello" gives "5\r\nhello\r\n", and a 22-byte string gives a size line of "16".
        return cat(Integer.toHexString(b.length) + "\r\n", b, "\r\n");
    }

    static byte[] gzip(String s) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Closing the GZIP stream through try-with-resources writes the member's trailer before
        // toByteArray runs, so the returned bytes are always a complete member.
        try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
            gz.write(s.getBytes("UTF-8"));
        }
        return out.toByteArray();
    }

    ChunkedGzipInputStream open(String headerLines, Object... body) throws IOException {
        // The body parts are appended as given, so a chunked test must pass the final "0\r\n\r\n"
        // itself.
        return new ChunkedGzipInputStream(new ByteArrayInputStream(cat("HTTP/1.1 200 OK\r\n" + headerLines + "\r\n\r\n", cat(body))), listener);
    }

    static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads one byte at a time until -1, which also checks that the stream signals its end
        // instead of blocking or throwing.
        for (int b; (b = in.read()) != -1; ) {
            out.write(b);
        }
        return out.toString("UTF-8");
    }

    @Test
    public void statusLineMustBeHttp1WithReasonPhrase() {
        // One line has no reason phrase and the other is not an HTTP/1.x version; for both, the
        // test expects no status-code entry at all. The lower-case "http/1.0" line further down is
        // still accepted.
        for (String bad : new String[] {"HTTP/1.1 200", "HTTP/2 200 OK"}) {
            assertNull(bad, parse(bad, "Content-Type:text/plain").get("status-code"));
        }
        assertEquals("200", parse("HTTP/1.1 200 OK").get("status-code"));
        assertEquals("404", parse("http/1.0 404 Not Found").get("status-code"));
    }

    @Test
    public void headerNamesAndValuesLowerCasedExceptSetCookie() {
        // The repeated connection-id header keeps its first value, lower-cased, while Set-Cookie
        // keeps its last value with its case intact. The Date value is split only at the first
        // colon, so "mon: 1" survives.
        HashMap<String, String> h = parse("HTTP/1.1 200 OK", "X-Telbero-Api-Cid: AbC", "X-Telbero-Api-Cid: second",
                "Set-Cookie: A=1", "SET-COOKIE: Sid=XyZ; Path=/", "Date: Mon: 1");
        assertEquals("abc", h.get("x-telbero-api-cid"));
        assertEquals("abc", StreamReaderUtil.getConnectionId(h));
        assertEquals("Sid=XyZ; Path=/", h.get("set-cookie"));
        assertEquals("mon: 1", h.get("date"));
    }

    @Test
    public void formatGzipSerialsAndStreamFromHeaders() {
        HashMap<String, String> h = parse("HTTP/1.1 200 OK", "Content-Type: Application/MsgPack", "Content-Encoding: GZIP",
                "Transfer-Encoding: Chunked", "X-Telbero-Api-CSerial: 7", "X-Telbero-Api-SSerial: 9", "X-Telbero-Api: Brofist");
        assertEquals(ContentFormat.MSGPACK, StreamReaderUtil.getFormat(h));
        assertTrue(StreamReaderUtil.isGzipped(h));
        assertTrue(StreamReaderUtil.isChunked(h));
        assertEquals(7, StreamReaderUtil.getClientSerial(h));
        assertEquals(9, StreamReaderUtil.getServerSerial(h));
        assertTrue(StreamReaderUtil.supportsStream(h));
        // These asserts pin the defaults for absent headers: JSON format, client serial -1, server
        // serial 0, and no gzip, chunking or stream support. findHeaderEnd returns -1 when no
        // blank line ends the block.
        HashMap<String, String> none = parse("HTTP/1.1 200 OK", "Content-Type: application/json", "X-Telbero-Api: other");
        assertEquals(ContentFormat.JSON, StreamReaderUtil.getFormat(none));
        assertEquals(ContentFormat.JSON, StreamReaderUtil.getFormat(parse("HTTP/1.1 200 OK")));
        assertFalse(StreamReaderUtil.isGzipped(none));
        assertFalse(StreamReaderUtil.isChunked(none));
        assertEquals(-1, StreamReaderUtil.getClientSerial(none));
        assertEquals(0, StreamReaderUtil.getServerSerial(none));
        assertFalse(StreamReaderUtil.supportsStream(none));
        assertEquals(-1, StreamReaderUtil.findHeaderEnd("HTTP/1.1 200 OK\r\nA: b\r\n"));
    }

    @Test
    public void chunkedBodySkipsKeepAliveChunks() throws IOException {
        // The chunk holding plain "{}" and the chunk holding gzipped "{}" are keep-alive chunks
        // that must not reach the reader. The last data chunk is 22 bytes long, so its size line
        // "16" has two hex digits.
        ChunkedGzipInputStream in = open("Transfer-Encoding: chunked", chunk("hello"), chunk("{}"), chunk(gzip("{}")),
                chunk(" w"), chunk("orld"), chunk(" 0123456789abcdefghijk"), "0\r\n\r\n");
        assertEquals("chunked", headers.get("transfer-encoding"));
        assertEquals("hello world 0123456789abcdefghijk", readAll(in));
    }

    @Test
    public void plainAndGzipBodies() throws IOException {
        assertEquals("{\"a\":1}", readAll(open("Content-Type: application/json", "{\"a\":1}")));
        byte[] buf = new byte[16];
        // The decompressed text is exactly 16 bytes, and one read call is expected to fill the
        // whole buffer.
        assertEquals(16, open("Content-Encoding: gzip", gzip("zipped body text")).read(buf, 0, 16));
        assertEquals("zipped body text", new String(buf, "UTF-8"));
        // Each chunk carries its own gzip member, and the decoded texts must come out joined in
        // order.
        assertEquals("first member, second member", readAll(open("Content-Encoding: gzip\r\nTransfer-Encoding: chunked",
                chunk(gzip("first member,")), chunk(gzip(" second member")), "0\r\n\r\n")));
    }

    @Test
    public void streamEndingInsideTheHeaderFails() {
        try {
            // The anonymous subclass counts reads that return -1. The assertion fails once 100
            // such reads have happened, so a stream that keeps looping at end of input fails the
            // test instead of hanging.
            new ChunkedGzipInputStream(new ByteArrayInputStream(cat("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\n")) {
                int ends;
                public int read() {
                    int b = super.read();
                    assertTrue("read on after the end", b != -1 || ++ends < 100);
                    return b;
                }
            }, listener);
            fail();
        } catch (IOException expected) {
        }
        assertNull(headers);
    }

    @Test
    public void msgpackMapKeepsLongNumbers() throws IOException {
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        // 1L << 40 (1099511627776) does not fit in an int, and the reader must return it intact as
        // a double.
        new org.msgpack.MessagePack().createPacker(packed).writeMapBegin(1).write("serial").write(1L << 40).writeMapEnd();
        assertEquals((double) (1L << 40), new MsgpackReader(open("Content-Type: application/msgpack", packed.toByteArray())).unpackMap().get("serial"));
    }

    @Test
    public void gzipBodyEndsWithMinusOne() throws IOException {
        assertEquals("zipped body text", readAll(open("Content-Encoding: gzip", gzip("zipped body text"))));
    }

    @Test
    public void gzipMemberSpanningChunks() throws IOException {
        byte[] z = gzip("one gzip member split over two chunks");
        // Splitting the compressed bytes in the middle forces the decoder to continue one gzip
        // member across a chunk boundary.
        int half = z.length / 2;
        assertEquals("one gzip member split over two chunks", readAll(open("Content-Encoding: gzip\r\nTransfer-Encoding: chunked",
                chunk(Arrays.copyOfRange(z, 0, half)), chunk(Arrays.copyOfRange(z, half, z.length)), "0\r\n\r\n")));
    }

    @Test
    public void jsonReaderGivesOneMapPerObjectWithDoubles() throws IOException {
        // The chunks cut objects mid-token and also pack several objects into one chunk, with and
        // without a newline between them. readJsonMap must still return one map per object, with
        // numbers as Double, and null once the body ends.
        JsonStreamReader reader = new JsonStreamReader(open("Transfer-Encoding: chunked", chunk("{\"ver\":\"1.2\",\"serial\":3,"),
                chunk("\"cmds\": [{\"name\":\"a\"}]}"), chunk("{\"n\":{\"x\":[1]}}\n{\"m\":2}{\"k\""), chunk(":3}"), "0\r\n\r\n"));
        Map<String, Object> first = reader.readJsonMap();
        assertEquals("1.2", first.get("ver"));
        assertEquals(3.0, first.get("serial"));
        assertEquals("a", ((Map<?, ?>) ((List<?>) first.get("cmds")).get(0)).get("name"));
        assertEquals(Collections.singletonList(1.0), ((Map<?, ?>) reader.readJsonMap().get("n")).get("x"));
        assertEquals(2.0, reader.readJsonMap().get("m"));
        assertEquals(3.0, reader.readJsonMap().get("k"));
        assertNull(reader.readJsonMap());
    }
}
