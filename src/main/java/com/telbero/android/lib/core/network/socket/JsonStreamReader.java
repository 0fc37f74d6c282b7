package com.telbero.android.lib.core.network.socket;

import android.util.Log;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

public class JsonStreamReader {

	private InputStreamReader reader;

    private String logTag = getClass().getSimpleName();

	// Collects the read data, as a json object can span several reads.
	private StringBuffer buffer = null;

	/**
	 * Characters are decoded with the platform default charset.
	 */
	public JsonStreamReader(ChunkedGzipInputStream cgzisReader) {
		this.reader = new InputStreamReader(cgzisReader);
	}

	/**
	 * The method can block, in case nothing is read. It continues to read from the stream until it can create the json object.
	 *
	 * @return Map with the command map sent by the server or null if it reached the end of the stream.
	 * @throws IOException
	 */
	public Map<String, Object> readJsonMap() throws IOException {
		// The buffer persists between calls so a partial object from an earlier read is completed
		// later.
		if (buffer == null) {
			buffer = new StringBuffer();
		}
        final int BUFFER_SIZE = 1024 * 64;
		// What an earlier read left after its object is parsed before reading on.
		boolean parseFirst = buffer.length() > 0;

		while (true) {
            char[] buf = new char[BUFFER_SIZE];
            // Blocks until data arrives; up to 64 KiB of characters per read.
            int read_bytes = parseFirst ? 0 : this.reader.read(buf, 0, BUFFER_SIZE);
            parseFirst = false;
			// End of stream returns null, and any partly buffered json is dropped.
			if (read_bytes == -1) {
				return null;
			} else {

				// Only the characters actually read are appended, not the whole 64 KiB array.
				this.buffer.append(Arrays.copyOf(buf, read_bytes));
                try {
                    // Parsing throws until the buffer holds a complete object; the text is parsed
                    // again after every read.
                    JSONTokener tokener = new JSONTokener(buffer.toString());
                    JSONObject jsonObject = new JSONObject(tokener);

                    Type type = new MapTypeToken().getType();
                    Map<String, Object> dataMap = new Gson().fromJson(jsonObject.toString(), type);
                    // On success the buffer keeps only what follows the object, for the next call.
                    buffer = new StringBuffer();
                    while (tokener.more()) {
                        buffer.append(tokener.next());
                    }
                    return dataMap;
                } catch (Exception e) {
                    // The json is not complete yet, keep reading.
                    Log.w(logTag, "Cannot create json");
                }
            }
		}
	}
}
