/*
 * Names the two wire formats a server message can be decoded from.
 */
package com.telbero.android.lib.core.network.socket;

public enum ContentFormat {
	JSON,
	MSGPACK;
}
