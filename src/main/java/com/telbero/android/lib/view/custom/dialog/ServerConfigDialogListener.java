package com.telbero.android.lib.view.custom.dialog;

/**
 * Implemented by the activity showing the {@link ServerConfigDialog}.
 */
public interface ServerConfigDialogListener {

    /**
     * Called after both values are stored and applied.
     */
    void onServerConfigConfirmed(ServerConfigDialog dialog);

    /**
     * Nothing is stored or applied.
     */
    void onServerConfigCancelled(ServerConfigDialog dialog);
}
