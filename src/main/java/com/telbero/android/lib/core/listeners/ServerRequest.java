package com.telbero.android.lib.core.listeners;

/**
 * A request sent to a server that can be cancelled.
 */
public interface ServerRequest {

    /**
     * The Volley requests use Request.cancel, after which neither listener is called.
     */
    void cancel();
}
