package com.telbero.android.lib;

import com.telbero.android.app12850.R;

/**
 * Style resource ids of the app, read by the library.
 */
public final class StyleIds {

    /**
     * This is the app's theme without action bar, resolved from the app's R.
     */
    public static int sgNoActionBar = R.style.sgNoActionBar;
}
