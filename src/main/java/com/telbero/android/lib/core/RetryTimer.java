/*
 * Reissues a failed request after a delay. RequestManager.retryRequest starts this timer for a
 * positive delay. On finish it builds and queues a new Volley request through the owner, then
 * stores it on the RunningRequest so cancelRequest can cancel it.
 */
package com.telbero.android.lib.core;

import android.os.CountDownTimer;
import android.util.Log;

import com.telbero.android.lib.core.listeners.ServerRequest;

class RetryTimer extends CountDownTimer {
    final RequestManager owner;
    final RunningRequest request;

    RetryTimer(RequestManager owner, long millisInFuture, long countDownInterval, RunningRequest request) {
        super(millisInFuture, countDownInterval);
        this.owner = owner;
        this.request = request;
    }

    /**
     * The activity is checked when the timer fires, since it may have finished during the delay;
     * if it has, nothing is reissued.
     */
    @Override
    public void onFinish() {
        // if the given context is ok, execute it directly
        if (!RequestManager.activity.isFinishing()) {
            final ServerRequest volleyRequest = owner.createAndStartVolleyRequest(request);
            request.setVolleyRequest(volleyRequest);
        } else {
            Log.w(owner.logTag, "retryRequest() is not possible, context is not available any more.");
        }
    }

    @Override
    public void onTick(long ms) {
    }
}
