package com.telbero.android.lib.controller.interfaces;

import com.telbero.android.lib.view.custom.SGWebView;

/**
 * Interface for receiving an {@link com.telbero.android.lib.view.custom.SGWebView} instance.
 */
public interface WebViewCallback {

    /**
     * Delivers the {@link com.telbero.android.lib.view.custom.SGWebView} instance to a specific object.
     *
     * @param webView the web view instance to be delivered
     */
    void onWebViewReady(SGWebView webView);

}
