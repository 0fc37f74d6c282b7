/*
 * Stateless helpers that turn a raw HTTP response header into a map and read typed values from it.
 * parseHeaders lowercases keys and, except for Set-Cookie, values. A repeated key keeps its first
 * value, while Set-Cookie keeps its last. The getters fall back to JSON format, client serial -1,
 * server serial 0 and a null connection id.
 */
package com.telbero.android.lib.core.network.socket;

import android.util.Log;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;

public class StreamReaderUtil {
	
	private static String tag = "SGStreamReaderUtil";
	
	public static int findHeaderEnd(String s) {
		// Gives the index of the first blank line, or -1 while the header is incomplete; the
		// stream reader calls it after each byte.
		return s.indexOf(HttpConstants.CRLF + HttpConstants.CRLF);
	}
	public static ContentFormat getFormat(Map<String, String> headers) {
		String contentType = headers.get(HttpConstants.CONTENT_TYPE);
		ContentFormat format = ContentFormat.JSON;
		if (contentType != null) {
			switch (contentType) {
			case "application/msgpack":
				format = ContentFormat.MSGPACK;
				break;
			case "application/json":
				format = ContentFormat.JSON;
				break;
			default:
				break;
			}
		}
		
		return format;
	}
	
	public static String getConnectionId(HashMap<String, String> headers) {
		return headers.get(HttpConstants.API_CID);
	}
	
	public static int getClientSerial(HashMap<String, String> headers) {
		String result = headers.get(HttpConstants.API_SERIAL_CLIENT);
		// Integer.parseInt throws NumberFormatException on a non-numeric value.
		return (result != null) ? Integer.parseInt(result) : -1;
	}
	
	public static HashMap<String, String> parseHeaders(String rawHeaders) {
		HashMap<String, String> headers = new HashMap<String, String>();
		// trim drops the trailing blank line, so no empty entry ends the array.
		String[] h = rawHeaders.trim().split(HttpConstants.CRLF);
		for (String header : h) {
			// The limit of 2 keeps colons in the value: "Host: a:80" gives key "Host" and value
			// "a:80".
			String[] kv = header.split(": ", 2);
			if (kv.length > 1) {
				String k = kv[0].toLowerCase(Locale.ENGLISH);
				String v = kv[1];
				if (k.equals(HttpConstants.SET_COOKIE)) {
					// Set-Cookie keeps its case and is overwritten on each repeat, so only the
					// last one remains.
					headers.put(k, v);					
				} else if (headers.get(k) == null) {
					// Values are lowercased, so the boolean tests below match only when the
					// constants are lowercase.
					headers.put(k, v.toLowerCase(Locale.ENGLISH));
				}
			} else {
				Matcher matcher = HttpConstants.STATUS_LINE_PATTERN.matcher(kv[0]);
				boolean matches = matcher.matches();
				Log.v(tag, "Status Code Matcher " + matches);
				// Only a line that matches the status pattern gives the status code.
				if (matches) {
					headers.put(HttpConstants.STATUS_CODE, matcher.group(1));
				}
			}
		}
		return headers;
	}
	
	public static int getServerSerial(HashMap<String, String> headers) {
		String result = headers.get(HttpConstants.API_SERIAL_SERVER);
		return (result != null) ? Integer.parseInt(result) : 0;
	}
	
	public static boolean supportsStream(HashMap<String, String> headers) {
		// containsKey is checked first so equals is never called on a missing value.
		return headers.containsKey(HttpConstants.API_HEADER) && headers.get(HttpConstants.API_HEADER).equals(HttpConstants.BROFIST_AGENT);
	}
	
	public static boolean isGzipped(HashMap<String, String> headers) {
		return headers.containsKey(HttpConstants.CONTENT_ENCODING) && headers.get(HttpConstants.CONTENT_ENCODING).equals(HttpConstants.GZIP_CONTENT_ENCODING);
		
	}
	public static boolean isChunked(HashMap<String, String> headers){
		return headers.containsKey(HttpConstants.TRANSFER_ENCODING) && headers.get(HttpConstants.TRANSFER_ENCODING).equals(HttpConstants.CHUNKED);
	}
	

}
