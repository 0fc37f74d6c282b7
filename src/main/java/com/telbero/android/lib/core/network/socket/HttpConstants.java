/*
 * Holds the header names, header values, request-line parts and timing constant shared by the
 * socket classes that build requests and read responses.
 */
package com.telbero.android.lib.core.network.socket;

import java.util.regex.Pattern;

public class HttpConstants {

    //HEADERS
    protected static String HOST = "host";
    protected static String STATUS_CODE = "status-code";
    protected static String CONTENT_TYPE = "content-type";
    protected static String API_HEADER = "x-telbero-api";
    protected static String TRANSFER_ENCODING = "transfer-encoding";
    protected static String CONNECTION = "connection";
    protected static String API_SERIAL_SERVER = "x-telbero-api-sserial";
    /**
     * The client and server serial headers carry the request sequence numbers that SocketClient
     * tracks in clientSerial and serverSerial.
     */
    protected static String API_SERIAL_CLIENT = "x-telbero-api-cserial";
    protected static String API_CID = "x-telbero-api-cid";
    protected static String ACCEPT_ENCODING = "accept-encoding";
    protected static String SET_COOKIE = "set-cookie";
    protected static String ACCEPT = "accept";
    protected static String CONTENT_ENCODING = "content-encoding";

    //HEADER VALUES
    protected static String CONTENT_TYPE_JSON = "application/json; charset=utf8";
    protected static String BROFIST_AGENT = "brofist";
    protected static String CHUNKED = "chunked";
    protected static String CONNECTION_CLOSE = "close";
    protected static String GZIP = "gzip";
    protected static String ACCEPT_TYPES = "application/msgpack, application/json";
    protected static String GZIP_CONTENT_ENCODING = "gzip";

    /**
     * The request line is built as REQUEST_PREFIX + path + HTTP_VERSION_SUFFIX + CRLF, e.g. "POST
     * /api HTTP/1.1\r\n".
     */
    protected static String REQUEST_PREFIX = "POST ";
    protected static String HTTP_VERSION_SUFFIX = " HTTP/1.1";

    //CONSTANTS
    protected static String CRLF = "\r\n";
    /**
     * Milliseconds that SocketClient.connect waits between failed connection attempts.
     */
    protected static long TIMEOUT_MS = 5000;


    /**
     * Matches a status line such as "HTTP/1.1 200 OK" in any letter case and captures the
     * three-digit code as group 1; only versions 1.0 and 1.1 match.
     */
    protected static Pattern STATUS_LINE_PATTERN = Pattern.compile("http\\/1\\.[10] (\\d{3}) .*", Pattern.CASE_INSENSITIVE);



}
