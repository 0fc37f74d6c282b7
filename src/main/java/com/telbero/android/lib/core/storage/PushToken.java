package com.telbero.android.lib.core.storage;

/**
 * A stored string value. The context names what it was stored for; stores look values up by
 * key only, so it is not kept.
 */
public class PushToken {

    public final String value;

    /**
     * context is not stored, so tokens with equal value store alike.
     */
    public PushToken(String value, String context) {
        this.value = value;
    }
}
