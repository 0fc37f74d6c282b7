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

    private SGActivityAbstract activity;
    private String endpoint;
    private int logLevel = Log.ERROR;

    public static synchronized CommandLogger getInstance(SGActivityAbstract activity) {
        if (instance == null) {
            instance = new CommandLogger();
        }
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
        Log.e(tag, message + (detail != null ? " " + detail : ""));
        report(Log.ERROR, tag, message, detail);
    }

    public static void logErrorDetail(String tag, String message, String detail) {
        logError(tag, message, detail);
    }

    private static void report(int level, String tag, String message, String detail) {
        final CommandLogger logger = instance;
        if (logger != null && logger.endpoint != null && level >= logger.logLevel) {
            final JSONObject report = logger.buildReport(level, tag, message, detail);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    post(logger.endpoint, report);
                }
            }).start();
        }
    }

    /**
     * The report body: {tag, message, detail, level, appVersion, libVersion, device, sdk}.
     */
    JSONObject buildReport(int level, String tag, String message, String detail) {
        JSONObject report = new JSONObject();
        try {
            report.put("tag", tag);
            report.put("message", message);
            report.put("detail", detail);
            report.put("level", level);
            report.put("appVersion", SGActivityAbstract.getAppVersionName(activity));
            report.put("libVersion", SGActivityAbstract.getLibraryVersion());
            report.put("device", Build.MANUFACTURER + " " + Build.MODEL);
            report.put("sdk", Build.VERSION.SDK_INT);
        } catch (JSONException e) {
            Log.w(TAG, "buildReport", e);
        }
        return report;
    }

    /**
     * Posts the report as JSON to the endpoint; blocks, so it must not run on the main thread.
     */
    static void post(String endpoint, JSONObject report) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(endpoint).openConnection();
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(report.toString().getBytes("UTF-8"));
            out.close();
            Log.v(TAG, "report posted to " + endpoint + ": " + connection.getResponseCode());
            connection.disconnect();
        } catch (Exception e) {
            Log.w(TAG, "report could not be posted to " + endpoint + ": " + e);
        }
    }
}
