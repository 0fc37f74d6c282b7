package com.telbero.android.lib.view;

/**
 * The web page fragment; without arguments it shows an empty page.
 */
public class BlankPageFragment extends PageFragment {

    /**
     * With no src, onCreateView creates no web view and returns an empty frame.
     */
    @Override
    public boolean isNativePage() {
        return false;
    }
}
