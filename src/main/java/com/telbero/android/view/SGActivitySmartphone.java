/*
 * Smartphone entry activity: after SGActivityMain.onCreate has set up crash reporting, logging and
 * library config, it inflates the phone layout and assigns the inherited container fields to its
 * views. Those fields are set before registerInterjectionOverlay runs and before the launch intent
 * is checked for a push id and a deep link. In debug mode it may show the server config dialog;
 * otherwise, or when the dialog is skipped, it sends the app version.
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

public class SGActivitySmartphone extends SGActivityMain implements Hook {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must run first: the base onCreate sets up the crash handler, error logger and library
        // init before any layout exists.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_smartphone_main_layout);

        frameLayoutForMainContent = (FrameLayout) findViewById(R.id.flMainContentSmartphone);
        frameLayoutForNavigationBar = (FrameLayout) findViewById(R.id.flNavigationBarSmartphone);
        frameLayoutForMenuBar = (FrameLayout) findViewById(R.id.flMenuBarSmartphone);
        frameLayoutForModalPage = (FrameLayout) findViewById(R.id.flScannerSmartphone);
        layoutForMainContentAndNavigationBar = (ViewGroup) findViewById(R.id.navigationBarAndContentContainerSmartphone);
        splashScreenContainer = (SGSplashScreenContainer) findViewById(R.id.sgSplashScreenContainerSmartphone);
        interjectionOverlay = (SGInterjectionOverlay) findViewById(R.id.sgPushOverlayContainerSmartphone);

        super.registerInterjectionOverlay();

        // Handles a push id when the activity is launched fresh from a notification; an instance
        // already on top gets it through onNewIntent instead.
        checkPushMessage();
        handleDeepLink();

        // finally register for activity lifecycle

        this.getApplication().registerActivityLifecycleCallbacks(
            new ActivityLifecycleListener(this));

        if (isDebugMode()) {
            int setting = AppServices
                .getSettings()
                .getInt("show_server_config_dialog", 1);
            // The setting defaults to 1, so the dialog shows on a fresh debug start; with saved
            // state (recreation) it is skipped.
            if (setting == 1 && savedInstanceState == null) {
                ServerConfigDialog dialog = new ServerConfigDialog();
                dialog.show(getSupportFragmentManager(), "SGServerConfigDialog");
            } else {
                // Skipped-dialog path reapplies the stored server URL and app identifier, using
                // empty strings when unset; on the dialog path the version is sent from
                // onServerConfigConfirmed instead.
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
