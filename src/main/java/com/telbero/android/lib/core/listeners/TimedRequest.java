package com.telbero.android.lib.core.listeners;

/**
 * A request that measures the time since it was started.
 */
public interface TimedRequest {

    void cancel();

    void startTimer();

    /**
     * Only meaningful after startTimer has been called.
     */
    long getElapsedTime();
}
