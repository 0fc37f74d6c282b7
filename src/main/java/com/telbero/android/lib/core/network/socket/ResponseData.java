/*
 * Holds a string-keyed data map, marked as a MessagePack message type.
 */
package com.telbero.android.lib.core.network.socket;

import java.util.HashMap;
import java.util.Map;

import org.msgpack.annotation.Message;

@Message
public class ResponseData {
	public Map<String, Object> data = new HashMap<String, Object>();
}
