package com.telbero.android.lib.controller;

import android.util.Log;

import com.telbero.android.lib.view.SGActivityAbstract;

/**
 * Posts the stack trace of an uncaught exception to its endpoint, then hands the exception on to
 * the handler that was the default before, so the process ends as usual.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static CrashHandler instance;

    private final Thread.UncaughtExceptionHandler previousHandler;
    private String endpoint;

    private CrashHandler() {
        // The previous default is captured once, when the single instance is built.
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    /**
     * One handler per process, so a recreated activity does not chain a second one.
     */
    public static synchronized CrashHandler create(SGActivityAbstract activity) {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        if (endpoint != null) {
            // The report is posted by CommandLogger's helper thread, waited for briefly.
            try {
                // This calls post directly, so the crash is sent to this handler's endpoint
                // whatever CommandLogger's level or endpoint is. After 5 s the exception is handed
                // on even if the post is still running.
                CommandLogger.getInstance(null).post(endpoint, Log.ASSERT, "crash", throwable.toString(),
                        Log.getStackTraceString(throwable)).join(5000);
            } catch (InterruptedException e) {
                // The interrupt flag is restored, and the exception is still handed on below.
                Thread.currentThread().interrupt();
            }
        }
        if (previousHandler != null) {
            // Without a previous handler, nothing further is done here.
            previousHandler.uncaughtException(thread, throwable);
        }
    }
}
