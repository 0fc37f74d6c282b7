/*
 * Process-wide singleton that counts, per RunningRequest instance, how many retries were scheduled
 * and hands each retry to RequestManager; cancelRetry and reset forget the counts.
 */
package com.telbero.android.lib.core;

import android.util.Log;

import com.telbero.android.lib.view.SGActivityAbstract;

import java.util.HashMap;
import java.util.Map;

/**
 * Retries failed requests (no response, 408, 5xx) up to MAX_ATTEMPTS times, with a delay that
 * doubles on each attempt.
 */
public class AutoRetryHandler {

    private static final int MAX_ATTEMPTS = 3;
    private static final int FIRST_DELAY_MS = 1000;

    private static AutoRetryHandler instance;

    private SGActivityAbstract activity;
    /**
     * Keyed by the instance itself, since RunningRequest defines no equals or hashCode; an entry
     * lives from the first retry until the request stops retrying or is cancelled.
     */
    private final Map<RunningRequest, Integer> attempts = new HashMap<RunningRequest, Integer>();
    private final String tag = getClass().getSimpleName();

    public static synchronized AutoRetryHandler getInstance(SGActivityAbstract activity) {
        if (instance == null) {
            instance = new AutoRetryHandler();
        }
        // Each call replaces the stored activity, which the RequestManager lookup in shouldRetry
        // then uses.
        instance.activity = activity;
        return instance;
    }

    /**
     * @return true when a retry of the request was scheduled
     */
    public synchronized boolean shouldRetry(int httpStatusCode, RunningRequest request, long now) {
        boolean retriable = httpStatusCode == 0 || httpStatusCode == 408 || httpStatusCode >= 500;
        Integer done = attempts.get(request);
        int attempt = done == null ? 1 : done + 1;
        // A fourth failure, or a status that is not retriable, removes the entry, so a later
        // failure of the same instance starts again at attempt 1.
        if (!retriable || attempt > MAX_ATTEMPTS) {
            attempts.remove(request);
            return false;
        }
        attempts.put(request, attempt);
        // Worked: attempts 1, 2 and 3 wait 1000, 2000 and 4000 ms.
        int delay = FIRST_DELAY_MS << (attempt - 1);
        Log.v(tag, "retry " + attempt + " of '" + request.getResource() + "' in " + delay + " ms");
        RequestManager.getInstance(activity).retryRequest(request, delay);
        return true;
    }

    public synchronized void cancelRetry(RunningRequest request) {
        attempts.remove(request);
    }

    public synchronized void reset() {
        attempts.clear();
    }
}
