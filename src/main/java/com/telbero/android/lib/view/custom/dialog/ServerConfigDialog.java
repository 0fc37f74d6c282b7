/*
 * Builds a dialog with two text fields filled from the settings keys sg_api_server_url and
 * sg_app_identifier. OK first writes both texts back to the settings as typed, then passes each to
 * SGActivityAbstract only if it is not blank, and last tells the hosting activity. The cancel
 * button goes through onCancel, so it reports to the same listener method as any other cancel. The
 * hosting activity must implement ServerConfigDialogListener, because both outcomes cast
 * getActivity() to it.
 */
package com.telbero.android.lib.view.custom.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.telbero.android.app.AppServices;
import com.telbero.android.lib.controller.preferences.Preferences;
import com.telbero.android.lib.view.SGActivityAbstract;

/**
 * Debug builds: lets the developer choose the api server url and app identifier. Both are stored
 * in the settings and applied to the library.
 */
public class ServerConfigDialog extends DialogFragment {

    private static final String tag = "ServerConfigDialog";

    /**
     * Applies the api server url unless it is blank.
     */
    public static void setApiServerUrl(Context context, String apiServerUrl) {
        // trim makes a value of only spaces count as blank, so "   " is not applied and the
        // library keeps the url it had.
        if (apiServerUrl != null && apiServerUrl.trim().length() > 0) {
            Log.v(tag, "api server url: " + apiServerUrl);
            SGActivityAbstract.setApiUrl(apiServerUrl);
        }
    }

    /**
     * Applies the app identifier unless it is blank.
     */
    public static void setAppIdentifier(String appIdentifier) {
        if (appIdentifier != null && appIdentifier.trim().length() > 0) {
            Log.v(tag, "app identifier: " + appIdentifier);
            SGActivityAbstract.setAppIdentifier(appIdentifier);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Read once here and captured by the OK listener, which writes to the same settings
        // object.
        final Preferences settings = AppServices.getSettings();

        final EditText apiServerUrl = new EditText(getActivity());
        apiServerUrl.setHint("api server url");
        // The empty default leaves the field empty, so the hint shows when nothing is stored.
        apiServerUrl.setText(settings.getString("sg_api_server_url", ""));
        final EditText appIdentifier = new EditText(getActivity());
        appIdentifier.setHint("app identifier");
        appIdentifier.setText(settings.getString("sg_app_identifier", ""));

        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(apiServerUrl);
        layout.addView(appIdentifier);

        return new AlertDialog.Builder(getActivity()).setTitle("Server config").setView(layout)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The texts are read at click time, so edits made while the dialog was
                        // open are included.
                        String url = apiServerUrl.getText().toString();
                        String identifier = appIdentifier.getText().toString();
                        // Blank values are still stored; only the apply calls below skip them, so
                        // a cleared field empties the setting but does not reach
                        // SGActivityAbstract.
                        settings.putString("sg_api_server_url", url);
                        settings.putString("sg_app_identifier", identifier);
                        // Applied before the listener is told, so the listener already sees the
                        // new url and identifier in effect.
                        setApiServerUrl(getActivity(), url);
                        setAppIdentifier(identifier);
                        ((ServerConfigDialogListener) getActivity()).onServerConfigConfirmed(ServerConfigDialog.this);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The same path as a back-key cancel, so the listener hears
                        // onServerConfigCancelled either way.
                        onCancel(dialog);
                    }
                }).create();
    }

    /**
     * The cancel button and the back key.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        // The DialogFragment's own cancel handling runs before the activity is notified.
        super.onCancel(dialog);
        ((ServerConfigDialogListener) getActivity()).onServerConfigCancelled(this);
    }
}
