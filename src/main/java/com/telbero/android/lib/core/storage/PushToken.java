package com.telbero.android.lib.core.storage;

/**
 * A stored string value tagged with the context it was stored for.
 */
public class PushToken {

    public final String value;
    public final String context;

    public PushToken(String value, String context) {
        this.value = value;
        this.context = context;
    }
}
