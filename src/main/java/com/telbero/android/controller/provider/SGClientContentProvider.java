package com.telbero.android.controller.provider;

import com.telbero.android.lib.controller.provider.SGContentProvider;

/**
 * The app's content provider (manifest), serving the cached resources.
 */
public class SGClientContentProvider extends SGContentProvider {

    /**
     * @return the provider authority, as declared in the manifest
     */
    public static String getMobileKey() {
        // This must equal the authority declared in the manifest. Change both together.
        return "com.telbero.android.app12850.provider";
    }
}
