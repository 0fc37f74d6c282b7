/*
 * Reads one top-level MessagePack map from the chunked gzip stream per call, through a new
 * unpacker and MsgpackMapTemplate, and returns it as a string-keyed map, or null when the template
 * yields null.
 */
package com.telbero.android.lib.core.network.socket;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.msgpack.MessagePack;
import org.msgpack.unpacker.Unpacker;

public class MsgpackReader {

    private InputStream inputStream;

    public MsgpackReader(ChunkedGzipInputStream cgs) {
        this.inputStream = cgs;
    }

    public Map<String, Object> unpackMap() throws IOException {
        MessagePack msgpack = new MessagePack();
        Unpacker unpacker = msgpack.createUnpacker(inputStream);
        Object data = unpacker.read(new MsgpackMapTemplate());
        if (data != null) {
            @SuppressWarnings("unchecked") Map<String, Object> map = (Map) data;
            return map;
        }
        return null;
    }
}
