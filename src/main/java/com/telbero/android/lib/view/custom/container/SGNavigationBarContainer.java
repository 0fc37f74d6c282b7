package com.telbero.android.lib.view.custom.container;

import com.telbero.android.lib.view.PageFragment;
import com.telbero.android.lib.view.SGActivityAbstract;

import org.json.JSONArray;

/**
 * The navigation bar page of a stack. Its web view belongs to the stack's top page, so its
 * commands (e.g. popTab) act on that stack.
 */
public class SGNavigationBarContainer extends SGMenuBarContainer {

    public SGNavigationBarContainer(PageFragment topPage, SGActivityAbstract activity, boolean scrollBars) {
        super(activity, scrollBars);
        // The page set here picks the stack that the bar's commands act on.
        webView.setPage(topPage);
    }

    public void setFragment(PageFragment page) {
        // Call when the stack's top page changes, or commands keep acting on the previous one.
        webView.setPage(page);
    }

    /**
     * Sends [title, animation, params] to the page as the event "updateNavigationBar".
     */
    public void updateNavigationBar(JSONArray params) {
        webView.sendEvent("updateNavigationBar", params);
    }
}
