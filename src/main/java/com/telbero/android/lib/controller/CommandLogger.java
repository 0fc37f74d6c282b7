/*
 * Static log methods write to logcat, then hand the message to report. report posts only when a
 * shared instance exists, has an endpoint and the level is at least logLevel. With the default of
 * ERROR, the warnings from log are only posted after setLogLevel lowers the threshold. post starts
 * one new thread per report; CrashHandler calls post directly and joins that thread.
 */
package com.telbero.android.lib.controller;

import android.os.Build;
import android.util.Log;

import com.telbero.android.lib.view.SGActivityAbstract;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Logs errors and command misuse and reports them, from the set level on, to an endpoint.
 */
public class CommandLogger {

    private static final String TAG = "CommandLogger";
    private static CommandLogger instance;

    /**
     * Used only for the appVersion of each report; it keeps the latest non-null activity passed to
     * getInstance.
     */
    private SGActivityAbstract activity;
    private String endpoint;
    /**
     * Compared numerically with android.util.Log constants (WARN 5, ERROR 6, ASSERT 7). With
     * setLogLevel(Log.WARN), a warning passes because 5 >= 5.
     */
    private int logLevel = Log.ERROR;

    public static synchronized CommandLogger getInstance(SGActivityAbstract activity) {
        if (instance == null) {
            instance = new CommandLogger();
        }
        // A null keeps the existing activity, so callers such as CrashHandler's getInstance(null)
        // do not erase it.
        if (activity != null) {
            instance.activity = activity;
        }
        return instance;
    }

    /**
     * Same object as getInstance.
     */
    public static CommandLogger create(SGActivityAbstract activity) {
        return getInstance(activity);
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    /**
     * @param logLevel android.util.Log level from which on messages are reported
     */
    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }

    /**
     * A warning, e.g. a command used in the wrong place.
     */
    public static void log(String tag, String message) {
        Log.w(tag, message);
        report(Log.WARN, tag, message, null);
    }

    public static void logError(String tag, String message) {
        logError(tag, message, null);
    }

    public static void logError(String tag, String message, String detail) {
        // Logcat gets "message detail" joined by a space; the report keeps message and detail as
        // separate keys.
        Log.e(tag, message + (detail != null ? " " + detail : ""));
        report(Log.ERROR, tag, message, detail);
    }

    public static void logErrorDetail(String tag, String message, String detail) {
        logError(tag, message, detail);
    }

    private static void report(int level, String tag, String message, String detail) {
        // Before any getInstance call, instance is null and messages are only written to logcat.
        CommandLogger logger = instance;
        if (logger != null && logger.endpoint != null && level >= logger.logLevel) {
            logger.post(logger.endpoint, level, tag, message, detail);
        }
    }

    /**
     * Posts the report {tag, message, detail, level, appVersion, libVersion, device, sdk} as JSON to
     * the endpoint, from a new thread (no network on the main thread).
     *
     * @return the posting thread, already started
     */
    Thread post(final String endpoint, int level, String tag, String message, String detail) {
        final JSONObject report = new JSONObject();
        try {
            report.put("tag", tag);
            report.put("message", message);
            // A null detail is not stored by put, so the report has no "detail" key rather than a
            // null one.
            report.put("detail", detail);
            report.put("level", level);
            report.put("appVersion", SGActivityAbstract.getAppVersionName(activity));
            report.put("libVersion", SGActivityAbstract.getLibraryVersion());
            report.put("device", Build.MANUFACTURER + " " + Build.MODEL);
            report.put("sdk", Build.VERSION.SDK_INT);
        } catch (JSONException e) {
            // The report is still posted with the keys added before the failure.
            Log.w(TAG, "post", e);
        }
        // The caller does not wait for the network unless it joins the returned thread.
        Thread poster = new Thread(new Runnable() {
            @Override
            public void run() {
                send(endpoint, report);
            }
        });
        poster.start();
        return poster;
    }

    private static void send(String endpoint, JSONObject report) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(endpoint).openConnection();
            // The 3 s connect and read timeouts bound how long a report thread can hang, which
            // keeps it within CrashHandler's 5 s join.
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            // The body is encoded as UTF-8, matching the charset in the Content-Type header.
            out.write(report.toString().getBytes("UTF-8"));
            out.close();
            // getResponseCode completes the exchange and reads only the status; the body of the
            // response is never read.
            Log.v(TAG, "report posted to " + endpoint + ": " + connection.getResponseCode());
            connection.disconnect();
        } catch (Exception e) {
            // Any failure (bad url, no network, timeout) is only logged; the report is dropped and
            // not retried.
            Log.w(TAG, "report could not be posted to " + endpoint + ": " + e);
        }
    }
}
