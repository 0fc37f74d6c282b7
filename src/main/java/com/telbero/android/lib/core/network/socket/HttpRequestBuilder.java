/*
 * Builds the bytes written to the API socket: a POST header block followed by chunked
 * transfer-encoded bodies, each optionally gzip-compressed. buildChunk prepends the block from
 * buildHeaders when includeHeaders is set, then frames the payload from gzipBytes or the plain
 * string with its hex length.
 */
package com.telbero.android.lib.core.network.socket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpCookie;
import java.util.HashMap;
import java.util.List;
import java.util.zip.GZIPOutputStream;

public class HttpRequestBuilder {


    /**
     * Headers are collected in a HashMap keyed by name plus colon, so their output order follows
     * hash order; the request line always comes first and an empty line ends the block.
     */
    public static String buildHeaders(String host, String path, String clientId, int clientSerial, int serverSerial, List<HttpCookie> cookies, boolean useGzip) {
        HashMap<String, String> headers = new HashMap<String, String>();


        headers.put(HttpConstants.HOST + ":", host);
        headers.put(HttpConstants.CONTENT_TYPE + ":", HttpConstants.CONTENT_TYPE_JSON);
        headers.put(HttpConstants.API_HEADER + ":", HttpConstants.BROFIST_AGENT);
        headers.put(HttpConstants.TRANSFER_ENCODING + ":", HttpConstants.CHUNKED);
        headers.put(HttpConstants.ACCEPT_ENCODING + ":", HttpConstants.GZIP);
        headers.put(HttpConstants.ACCEPT + ":", HttpConstants.ACCEPT_TYPES);
        headers.put(HttpConstants.CONNECTION + ":", HttpConstants.CONNECTION_CLOSE);

        if (useGzip) {
            headers.put(HttpConstants.CONTENT_ENCODING + ":", HttpConstants.GZIP_CONTENT_ENCODING);
        }

        // A client serial of 0, the starting value, sends no client-serial header, while the
        // server serial below is always sent, even when 0.
        if (clientSerial > 0) {
            headers.put(HttpConstants.API_SERIAL_CLIENT + ":", Integer.toString(clientSerial));
        }

        if (clientId != null) {
            headers.put(HttpConstants.API_CID + ":", clientId);
        }

        StringBuilder cookieString = new StringBuilder();
        // The cookie list must not be null; each cookie becomes name=value; so two cookies give
        // "a=1;b=2;".
        for (HttpCookie cookie : cookies) {
            cookieString.append(cookie.getName() + "=" + cookie.getValue() + ";");
        }

        // Any non-empty list yields at least "=;", so the cookie header is left out only when the
        // list is empty.
        if (cookieString.toString().trim().length() > 0) {
            headers.put("cookie:", cookieString.toString());
        }

        headers.put(HttpConstants.API_SERIAL_SERVER + ":", Integer.toString(serverSerial));


        StringBuilder headersString = new StringBuilder();
        headersString.append(HttpConstants.REQUEST_PREFIX + path + HttpConstants.HTTP_VERSION_SUFFIX + HttpConstants.CRLF);
        for (String key : headers.keySet()) {
            headersString.append(key + " " + headers.get(key) + HttpConstants.CRLF);
        }
        headersString.append(HttpConstants.CRLF);

        return headersString.toString();
    }

    /**
     * Compresses the platform-default bytes of the string into a complete gzip member; closing the
     * stream writes the gzip trailer before the bytes are taken.
     */
    public static byte[] gzipBytes(String data) throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        GZIPOutputStream out = new GZIPOutputStream(os);
        out.write(data.getBytes());
        out.close();
        return os.toByteArray();
    }


    public static byte[] buildChunk(String host, String path, String clientId, String data, int clientSerial, int serverSerial, boolean isGzipEnabled, boolean includeHeaders, List<HttpCookie> cookies) throws IOException {
        byte[] chunkHeader = null;

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        if (includeHeaders) {
            chunkHeader = buildHeaders(host, path, clientId, clientSerial, serverSerial, cookies, isGzipEnabled).getBytes();
            outputStream.write(chunkHeader);
        }

        byte[] chunkData = null;
        // With gzip on, the chunk size counts compressed bytes, matching the content-encoding
        // header that buildHeaders adds for the same flag.
        if (isGzipEnabled) {
            chunkData = gzipBytes(data);
        } else {
            chunkData = data.getBytes();
        }

        // Chunk framing is hex size, CRLF, data, CRLF; e.g. a 26-byte payload is preceded by
        // "1a\r\n". No zero-length closing chunk is written here.
        outputStream.write((Integer.toHexString(chunkData.length)).getBytes());
        outputStream.write(HttpConstants.CRLF.getBytes());
        outputStream.write(chunkData);
        outputStream.write(HttpConstants.CRLF.getBytes());

        return outputStream.toByteArray();
    }
}
