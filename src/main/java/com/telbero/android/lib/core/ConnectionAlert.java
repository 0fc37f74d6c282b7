/*
 * Keeps one alert dialog per activity: show builds and displays it unless one is already up, and
 * its dismissal clears the field and allows socket connects again through SocketClient.
 */
package com.telbero.android.lib.core;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.telbero.android.lib.core.network.socket.SocketClient;
import com.telbero.android.lib.view.SGActivityAbstract;

/**
 * The "connection lost" alert. Reconnects stay blocked while it is shown; closing it allows them
 * again.
 */
public class ConnectionAlert {

    private static ConnectionAlert instance;

    private final SGActivityAbstract activity;
    /** also read by the socket's writer thread (isShowing) */
    private volatile AlertDialog dialog;
    private final String tag = getClass().getSimpleName();

    private ConnectionAlert(SGActivityAbstract activity) {
        this.activity = activity;
    }

    public static synchronized ConnectionAlert getInstance(SGActivityAbstract activity) {
        // A different activity gets a fresh instance, so the dialog is built on the activity
        // passed last.
        if (instance == null || instance.activity != activity) {
            instance = new ConnectionAlert(activity);
        }
        return instance;
    }

    public void show(String callerTag) {
        // A finishing activity is skipped so no window is shown on an activity that is going away.
        if (isShowing() || activity.isFinishing()) {
            return;
        }
        Log.v(tag, "show connection alert, called by " + callerTag);
        dialog = new AlertDialog.Builder(activity)
                .setTitle("Connection lost")
                .setMessage("The connection to the server was lost.")
                .setPositiveButton("Retry", null)
                .create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                dialog = null;
                SocketClient.getInstance(activity).setConnectAllowed(true);
            }
        });
        dialog.show();
    }

    public boolean isShowing() {
        // Reading the volatile field once keeps the null check and isShowing on the same dialog if
        // onDismiss clears the field meanwhile.
        AlertDialog d = dialog;
        return d != null && d.isShowing();
    }
}
