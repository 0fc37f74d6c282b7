/*
 * Tablet entry activity, the counterpart of the smartphone one: once SGActivityMain.onCreate has
 * done crash, logging and library setup, it inflates the tablet layout and binds the inherited
 * container fields to the tablet view ids. Binding happens before registerInterjectionOverlay and
 * before the launch intent is checked for a push id and deep link. Debug builds may show the
 * server config dialog, which defers sending the app version until it is confirmed; otherwise the
 * version is sent here.
 */
package com.telbero.android.view;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.telbero.android.app.AppServices;
import com.telbero.android.app12850.R;
import com.telbero.android.lib.controller.ActivityLifecycleListener;
import com.telbero.android.lib.controller.interfaces.Hook;
import com.telbero.android.lib.view.custom.dialog.ServerConfigDialog;
import com.telbero.android.lib.view.custom.container.SGSplashScreenContainer;
import com.telbero.android.lib.view.custom.layer.SGInterjectionOverlay;

public class SGActivityTablet extends SGActivityMain implements Hook {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Base setup (crash handler, error logger, library init) has to finish before the layout
        // is set.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_tablet_main_layout);

        frameLayoutForMainContent = (FrameLayout) findViewById(R.id.flMainContentTablet);
        frameLayoutForNavigationBar = (FrameLayout) findViewById(R.id.flNavigationBarTablet);
        frameLayoutForMenuBar = (FrameLayout) findViewById(R.id.flMenuBarTablet);
        frameLayoutForModalPage = (FrameLayout) findViewById(R.id.flScannerTablet);
        layoutForMainContentAndNavigationBar = (ViewGroup) findViewById(R.id.navigationBarAndContentContainerTablet);
        splashScreenContainer = (SGSplashScreenContainer) findViewById(R.id.sgSplashScreenContainerTablet);
        interjectionOverlay = (SGInterjectionOverlay) findViewById(R.id.sgPushOverlayContainerTablet);

        super.registerInterjectionOverlay();

        // Covers launch from a notification; when the activity is already on top, onNewIntent
        // repeats these checks with the new intent.
        checkPushMessage();
        handleDeepLink();

        // finally register for activity lifecycle
        this.getApplication().registerActivityLifecycleCallbacks(
            new ActivityLifecycleListener(this));

        if (isDebugMode()) {
            int setting = AppServices
                .getSettings()
                .getInt("show_server_config_dialog", 1);
            // Shown only when the stored flag is 1, its default, and the activity is not being
            // recreated from saved state.
            if (setting == 1 && savedInstanceState == null) {
                ServerConfigDialog dialog = new ServerConfigDialog();
                dialog.show(getSupportFragmentManager(), "SGServerConfigDialog");
            } else {
                // Restores the previously stored server URL and identifier (empty when missing)
                // and then sends the version directly.
                ServerConfigDialog.setApiServerUrl(this,
                    AppServices.getSettings()
                        .getString("sg_api_server_url", ""));
                ServerConfigDialog.setAppIdentifier(
                    AppServices.getSettings()
                        .getString("sg_app_identifier", ""));
                sendAppVersion();
            }
        } else {
            sendAppVersion();
        }

    }
}
