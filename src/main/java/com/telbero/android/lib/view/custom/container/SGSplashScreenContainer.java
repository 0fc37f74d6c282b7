package com.telbero.android.lib.view.custom.container;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import com.telbero.android.lib.view.SGActivityAbstract;
import com.telbero.android.lib.view.custom.SGWebView;

/**
 * Covers the screen with the splash page while a web view loads.
 */
public class SGSplashScreenContainer extends FrameLayout {

    private static final String tag = "SGSplashScreen";

    private SGWebView splashView;

    /**
     * The web view the splash was last shown for; only its dismiss hides the splash.
     */
    private SGWebView shownFor;

    public SGSplashScreenContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // consumes the touches meant for the content below
        setClickable(true);
    }

    /**
     * @param uri the splash page or image
     */
    public void setSplashScreen(SGWebView webView, String uri) {
        Log.v(tag, "setSplashScreen: " + uri);
        // Created once and reused; later calls only load the new source into it.
        if (splashView == null) {
            splashView = new SGWebView((SGActivityAbstract) getContext());
            addView(splashView);
        }
        splashView.loadSource(uri);
    }

    public void showForWebView(SGWebView webView) {
        shownFor = webView;
        setVisibility(VISIBLE);
    }

    public void dismissForWebView(SGWebView webView) {
        // A dismiss from any other web view is ignored, so a view that finishes late cannot hide
        // the splash shown for a later one.
        if (webView == shownFor) {
            shownFor = null;
            setVisibility(GONE);
        }
    }
}
