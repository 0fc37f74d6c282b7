package com.telbero.android.lib.view.custom.container;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.telbero.android.lib.view.SGActivityAbstract;
import com.telbero.android.lib.view.custom.SGWebView;

/**
 * A container showing one web page; the menu bar and navigation bar containers build on it.
 */
public class SGBackgroundMenuContainer extends FrameLayout {

    protected final SGWebView webView;

    /**
     * @param scrollBars whether the page shows scroll bars
     */
    public SGBackgroundMenuContainer(SGActivityAbstract activity, boolean scrollBars) {
        super(activity);
        webView = new SGWebView(activity);
        // The same flag controls both vertical and horizontal scroll bars.
        webView.setVerticalScrollBarEnabled(scrollBars);
        webView.setHorizontalScrollBarEnabled(scrollBars);
        addView(webView);
    }

    /**
     * Loads the page given as "src".
     */
    public void loadData(Bundle data) {
        webView.loadSource(data.getString("src"));
    }

    /**
     * Detaches the container and frees its web view.
     */
    public void clear() {
        // The container is detached before its web view is destroyed; after clear() it must not be
        // loaded again.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        webView.destroy();
    }
}
