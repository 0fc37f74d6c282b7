package com.telbero.android.lib.view.custom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * A dialog showing only a spinner; it cannot be cancelled by the user.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
        // The back key does nothing, so the dialog stays until code dismisses it.
        setCancelable(false);
        setContentView(new ProgressBar(context));
    }
}
