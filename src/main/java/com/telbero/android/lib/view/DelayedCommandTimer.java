/*
 * Runs a batch of commands against a web view through the shared SGCommandHandler once the
 * countdown ends.
 */
package com.telbero.android.lib.view;

import android.os.CountDownTimer;
import android.util.Log;

import com.telbero.android.lib.controller.cmdhandler.SGCommandHandler;
import com.telbero.android.lib.view.custom.SGWebView;

import java.util.List;
import java.util.Map;

/**
 * Runs the commands once the delay is over, unless the activity is finishing.
 */
class DelayedCommandTimer extends CountDownTimer {

    final SGActivityAbstract activity;
    final List<Map<String, Object>> commands;
    final SGWebView webView;

    DelayedCommandTimer(SGActivityAbstract activity, long millisInFuture, long countDownInterval, List<Map<String, Object>> commands, SGWebView webView) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
        this.commands = commands;
        this.webView = webView;
    }

    @Override
    public void onFinish() {
        // The check happens at expiry, not when the timer is scheduled. Commands scheduled on a
        // live activity are dropped and logged if it began finishing in the meantime.
        if (!activity.isFinishing()) {
            SGCommandHandler.getInstance(activity).performCommands(commands, webView);
        } else {
            Log.w(activity.tag, "delayed commands dropped, the activity is finishing.");
        }
    }

    @Override
    public void onTick(long ms) {
    }
}
