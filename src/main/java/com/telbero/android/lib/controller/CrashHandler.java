package com.telbero.android.lib.controller;

import android.util.Log;

import com.telbero.android.lib.view.SGActivityAbstract;

import org.json.JSONObject;

/**
 * Posts the stack trace of an uncaught exception to its endpoint, then hands the exception on to
 * the handler that was the default before, so the process ends as usual.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static CrashHandler instance;

    private final Thread.UncaughtExceptionHandler previousHandler;
    private String endpoint;

    private CrashHandler() {
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    /**
     * One handler per process, so a recreated activity does not chain a second one.
     */
    public static synchronized CrashHandler create(SGActivityAbstract activity) {
        if (instance == null) {
            instance = new CrashHandler();
        }
        CommandLogger.getInstance(activity);
        return instance;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        if (endpoint != null) {
            final JSONObject report = CommandLogger.getInstance(null).buildReport(Log.ASSERT, "crash",
                    throwable.toString(), Log.getStackTraceString(throwable));
            // Posted from a helper thread (no network on the main thread), waited for briefly.
            Thread poster = new Thread(new Runnable() {
                @Override
                public void run() {
                    CommandLogger.post(endpoint, report);
                }
            });
            poster.start();
            try {
                poster.join(5000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }
}
