package com.telbero.android.view;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.telbero.android.app.AppServices;
import com.telbero.android.app12850.R;
import com.telbero.android.controller.provider.SGClientContentProvider;
import com.telbero.android.lib.controller.CommandLogger;
import com.telbero.android.lib.controller.CrashHandler;
import com.telbero.android.lib.controller.deeplink.DeepLinkController;
import com.telbero.android.lib.controller.push.PushNotificationHandler;
import com.telbero.android.lib.view.SGActivityAbstract;
import com.telbero.android.lib.view.custom.dialog.ServerConfigDialogListener;
import com.telbero.android.lib.view.custom.dialog.ServerConfigDialog;

/**
 * The shared base for the smartphone and tablet activities. It sets up logging, passes the config
 * to the library and routes push and deep-link intents.
 */
public class SGActivityMain extends SGActivityAbstract implements ServerConfigDialogListener {

	/**
	 * Sets up the logger that reports errors to the error endpoint.
	 */
	private void setupErrorLogger() {
		// error logger
		commandLogger = CommandLogger.create(this);
		commandLogger.setEndpoint("https://api.vendor.example/applog/error");
		commandLogger.setLogLevel(Log.ERROR);
	}

	/**
	 * Sets up the default uncaught exception handler that reports crashes, unless in debug mode.
	 */
	private void setupCrashHandler() {
		// crash logger
		if (!isDebugMode()) {
			// Replaces the process-wide default handler, and only when not in debug mode, so
			// crashes during debugging stay with the platform default.
			uncaughtExceptionHandler = CrashHandler.create(this);
			((CrashHandler) uncaughtExceptionHandler)
				.setEndpoint("https://api.vendor.example/applog/crash");
			Thread.setDefaultUncaughtExceptionHandler(uncaughtExceptionHandler);
		}
	}

	private void loadAppConfig() {
		// isLargeScreen tests for a large or bigger screen, the same tablet test as the startup
		// page and the push service make.
		final boolean isTablet = isLargeScreen() && isHoneycombOrNewer() && getResources().getBoolean(R.bool.isTabletApp);
		final boolean isDebug = getResources().getBoolean(R.bool.debug);
		final String codeBase = getResources().getString(R.string.codeBase);
		final String apiKey = getResources().getString(R.string.serverApiKey);
		final String appIdentifier = getResources().getString(R.string.appIdentifier);
		final String apiUrl = getResources().getString(R.string.apiUrl);

		final String mobileKey = SGClientContentProvider.getMobileKey();
		
		// Runs before super.onCreate, so the library is configured before the base activity
		// starts.
		initLibrary(apiKey, mobileKey, codeBase, isDebug, isTablet, appIdentifier, apiUrl);
	}

	/**
	 * Stores the id of the last push notification that was opened.
	 */
	private static String lastNotificationId;

	/**
	 * Passes the notification id to the push notification handler.
	 */
	public void handlePushNotification(String notificationId) {
		PushNotificationHandler pushNotificationHandler = AppServices.getPushNotificationHandler();
		pushNotificationHandler.setActivity(this);
		pushNotificationHandler.handleNotification(notificationId);
	}

	/**
	 * Opens the push notification whose id is passed in the intent extras, unless it was
	 * already opened.
	 * 
	 * @return true if a notification was opened
	 */
	protected boolean checkPushMessage() {
		boolean notificationOpened = false;

		// Check if we have an intent with a push message.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			String notificationId = bundle.getString("telbero");
			if (notificationId != null) {
				// Only a change of id counts. An id that equals the previous one is ignored, even
				// if it arrives again later.
				if (lastNotificationId == null || !notificationId.equals(lastNotificationId)) {
					notificationOpened = true;
					if (isDebugMode()) {
						Toast.makeText(this, "checkPushMessage => open push notification with notificationId: " + notificationId, Toast.LENGTH_LONG).show();
					}
					Log.d(tag, "checkPushMessage => open push notification with notificationId: " + notificationId);
					lastNotificationId = notificationId;
					this.handlePushNotification(notificationId);
				} else {
					Log.i(tag, "checkPushMessage => notification with id: " + notificationId + " was already opened.");
				}
			} else {
				// notificationId is always null here.
				Log.w(tag, "checkPushMessage => no notification found with id: " + notificationId);
			}
		} else {
			Log.i(tag, "checkPushMessage => no notification found.");
		}

		return notificationOpened;
	}

	/**
	 * Passes the data URI of the current intent to the deep link controller.
	 */
	protected void handleDeepLink() {
		Intent intent = getIntent();
		if (intent != null) {
			Uri data = intent.getData();
			if (data != null) {
				DeepLinkController deepLinkController = AppServices.getDeepLinkController();
				deepLinkController.setActivity(this);
				deepLinkController.handleUri(data);
			}
		}
	}

	protected void sendAppVersion() {
		String version = null;
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			version = packageInfo.versionName; 
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();	
		}
		// The handler is fetched lazily once and then kept in the inherited field.
		if (appActionHandler == null) {
			appActionHandler = AppServices.getActionHandler();
			appActionHandler.setActivity(this);
		}
		// version stays null if the package lookup failed, and null is then passed on.
		if (appActionHandler != null) {
			appActionHandler.setAppVersion(version);
		}
	}

	@Override
	public void onServerConfigConfirmed(ServerConfigDialog dialog) {
		sendAppVersion();
	}

	@Override
	public void onServerConfigCancelled(ServerConfigDialog dialog) {
		onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// error handling and configuration are set up before the base activity's onCreate
		setupCrashHandler();
		setupErrorLogger();
		loadAppConfig();

		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Log.i(tag, "call onNewIntent with intent: " + intent);
		super.onNewIntent(intent);
		// The new intent has to be stored before the handlers run, because they read getIntent().
		setIntent(intent);

		checkPushMessage();

		handleDeepLink();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
