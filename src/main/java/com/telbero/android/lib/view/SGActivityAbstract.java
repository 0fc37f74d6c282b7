package com.telbero.android.lib.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.android.gms.wallet.FullWallet;
import com.google.android.gms.wallet.MaskedWallet;
import com.google.gson.Gson;
import com.telbero.android.app.AppServices;
import com.telbero.android.google.wallet.SGGoogleWalletController;
import com.telbero.android.google.wallet.SGLineItem;
import com.telbero.android.google.wallet.SGWalletUtil;
import com.telbero.android.lib.AnimIds;
import com.telbero.android.lib.StyleIds;
import com.telbero.android.lib.common.MenuPosition;
import com.telbero.android.lib.common.PresentationStyle;
import com.telbero.android.lib.controller.CommandLogger;
import com.telbero.android.lib.controller.DeviceInfo;
import com.telbero.android.lib.controller.DeviceInfoFormatter;
import com.telbero.android.lib.controller.EventBridge;
import com.telbero.android.lib.controller.LayerManager;
import com.telbero.android.lib.controller.SessionController;
import com.telbero.android.lib.controller.UpdateController;
import com.telbero.android.lib.controller.UrlController;
import com.telbero.android.lib.controller.UrlUtils;
import com.telbero.android.lib.controller.WebLayerController;
import com.telbero.android.lib.controller.WebViewRegistry;
import com.telbero.android.lib.controller.ZoomController;
import com.telbero.android.lib.controller.AppActionHandler;
import com.telbero.android.lib.controller.barcode.ScannerController;
import com.telbero.android.lib.controller.cmdhandler.SGCommandHandler;
import com.telbero.android.lib.controller.deeplink.DeepLinkController;
import com.telbero.android.lib.controller.exception.MissingLayoutException;
import com.telbero.android.lib.controller.interfaces.Hook;
import com.telbero.android.lib.controller.interfaces.Marker;
import com.telbero.android.lib.controller.logging.Logger;
import com.telbero.android.lib.controller.permission.PermissionManager;
import com.telbero.android.lib.controller.preferences.Preferences;
import com.telbero.android.lib.controller.push.PushNotificationHandler;
import com.telbero.android.lib.controller.push.PushRegistration;
import com.telbero.android.lib.core.RequestManager;
import com.telbero.android.lib.core.listeners.CommandListener2;
import com.telbero.android.lib.core.listeners.WebStorage;
import com.telbero.android.lib.core.storage.PushToken;
import com.telbero.android.lib.core.storage.StorageEntry;
import com.telbero.android.lib.model.BridgeEvent;
import com.telbero.android.lib.model.LayerItem;
import com.telbero.android.lib.model.NavigationStack;
import com.telbero.android.lib.view.custom.SGWebView;
import com.telbero.android.lib.view.custom.backgroundmenu.SGBackgroundMenu;
import com.telbero.android.lib.view.custom.container.SGBackgroundMenuContainer;
import com.telbero.android.lib.view.custom.container.SGMenuBarContainer;
import com.telbero.android.lib.view.custom.container.SGNavigationBarContainer;
import com.telbero.android.lib.view.custom.container.SGSplashScreenContainer;
import com.telbero.android.lib.view.custom.dialog.LoadingDialog;
import com.telbero.android.lib.view.custom.layer.CustomLayer;
import com.telbero.android.lib.view.custom.layer.PresentationLayer;
import com.telbero.android.lib.view.custom.layer.SGInterjectionOverlay;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The base activity hosting the SGWebView navigation stacks.
 * 
 * A specific app should extend this class.
 */

public abstract class SGActivityAbstract extends FragmentActivity implements Marker {

    private static boolean        libraryInitialized    = false;
    private static String         codeBase;
    private static String         apiKey;
    private static String         appIdentifier;
    private static String         apiUrl;
    private static String         appPackageName;
    private static boolean        debugMode             = false;
    private static boolean        tabletMode            = false;
	public static boolean globalFlag = false;

    public static int screenWidth;
    public static int statusBarHeight;
    public static int screenHeight;
    public static int navigationBarHeight;
    /**
     * domains accepted by {@link #isAllowedDomain(String)}
     */
    public static List<String>         allowedDomains = null;

    private Stack<String>         tempTabStack          = new Stack<String>();

    /**
     * Stack marked by cleanTab, released again by {@link #clearCleanTab()}.
     */
    private NavigationStack       cleanTabStack;
    /**
     * keep count of pages for LowMemory
     */
    private int                   keepAliveCount;

    /**
     * Library version
     */
    public static String getLibraryVersion() {
        return "1.2";
    }

    protected String              tag                = getClass().getSimpleName();

    protected ViewGroup           layoutForMainContentAndNavigationBar;

    protected FrameLayout         frameLayoutForMainContent;

    protected FrameLayout         frameLayoutForMenuBar;

    protected FrameLayout         frameLayoutForNavigationBar;

    protected FrameLayout         frameLayoutForModalPage;

    protected SGMenuBarContainer  currentMenuBar;

    protected SGSplashScreenContainer splashScreenContainer;

    protected SGInterjectionOverlay interjectionOverlay;

    // initialize with null
    protected String              currentNavigationStackName           = null;

    private String                tempTabName;

    protected HashMap<String, NavigationStack> navigationStacks;

    private long                  backgroundTimestamp              = -1;

    protected CommandListener2       pageLoader;

    protected WebStorage          webStorage;

    protected WebViewRegistry webViewRegistry;

    protected SessionController   sessionController;

    protected UrlController       urlController;

    protected PushNotificationHandler pushNotificationHandler;

    protected SGGoogleWalletController walletController;

    protected EventBridge eventBridge;

    protected Thread.UncaughtExceptionHandler uncaughtExceptionHandler;

    protected CommandLogger       commandLogger;

    protected ZoomController      locationController;

    protected ScannerController   scannerController;

    protected UpdateController updateController;

    protected Preferences        preferences;

    protected LoadingDialog loadingDialog;

    protected SGBackgroundMenu    backgroundMenu;

    protected FragmentManager     fragmentManager;

    protected DeviceInfo          deviceInfo;

    protected AppActionHandler     appActionHandler;

    protected WebLayerController  webLayerController;

    protected LayerManager        layerManager;

    /**
     * The list is built only while allowedDomains is null, so a list a caller assigned before
     * onCreate is kept as is.
     */
    private static void initAllowedDomains() {
        if (allowedDomains == null) {
            allowedDomains = new ArrayList<String>();

            allowedDomains.add("storefront.example");
            allowedDomains.add("devhost.example");
            allowedDomains.add("playground.example");
            allowedDomains.add("playground1.example");
            allowedDomains.add("playground2.example");
            allowedDomains.add("playground3.example");
            allowedDomains.add("playground4.example");
            allowedDomains.add("playground5.example");
        }
    }

    private void initControllers() {
        layerManager = LayerManager.getInstance(this);
        updateController = UpdateController.getInstance(this);
        preferences = AppServices.getSettings();

        urlController = UrlController.getInstance(this);
        pushNotificationHandler = AppServices.getPushNotificationHandler();
        webLayerController = WebLayerController.getInstance(this);
        eventBridge = EventBridge.getInstance();
        locationController = ZoomController.getInstance(this);
        commandLogger = CommandLogger.getInstance(this);
        scannerController = ScannerController.getInstance(this);
        webStorage = AppServices.getWebStorage();
        pageLoader = RequestManager.getInstanceWithConfig(this, webStorage);
        walletController = SGGoogleWalletController.getInstance(this);
        webViewRegistry = WebViewRegistry.getInstance(this);
        sessionController = SessionController.getInstance(this);
        appActionHandler = AppServices.getActionHandler();
        appActionHandler.setActivity(this);
    }

    /**
     * Get application's version name as defined in
     * AndroidManifest.android:versionName.
     * 
     * @param context
     * @return the versionName as defined in the Manifest.xml of an application
     *         or "null" if not available
     */
    public static String getAppVersionName(Context context) {
        String versionName = "null";

        if (context != null) {
            try {
                versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        return versionName;
    }

    /**
     * A MaskedWallet is returned in the current Activity, it should be send to
     * the server via "googleWalletUpdate".
     * 
     * @param maskedWallet to send to the server
     */
    private void sendMaskedWalletUpdate(MaskedWallet maskedWallet) {
        walletController.sendGoogleWalletUpdateRequestToServer(maskedWallet);
    }

    /**
     * Initialize the library. Must be called before an activity instance is
     * created, otherwise onCreate throws an IllegalStateException.
     * 
     * @param apiKey your very own API key
     * @param appPackageName your very own app package name
     * @param codeBase the library codebase
     * @param debugMode flag to enable/disable verbose debugging output
     * @param tabletMode flag to enable/disable tablet features
     * @param appIdentifier your very own app unique identifier
     * @param apiUrl the api url to point the library at
     */
    public static void initLibrary(String apiKey, String appPackageName, String codeBase, boolean debugMode, boolean tabletMode, String appIdentifier,
            String apiUrl) {
        Log.v("init", "initLibrary with: authority: " + appPackageName + ", debugMode: " + debugMode + ", hasTabletSupport: " + tabletMode
                + ", appIdentifier: " + appIdentifier + ", apiUrl: " + apiUrl);

        SGActivityAbstract.setApiKey(apiKey);
        SGActivityAbstract.setAppPackageName(appPackageName);
        SGActivityAbstract.setCodeBase(codeBase);
        // The Logger switch follows debugMode so verbose logging and debug toasts are enabled
        // together.
        Logger.setEnabled(debugMode);
        SGActivityAbstract.setDebugMode(debugMode);
        SGActivityAbstract.setTabletMode(tabletMode);
        SGActivityAbstract.setAppIdentifier(appIdentifier);
        SGActivityAbstract.setApiUrl(apiUrl);

        // The flag is set only after all setters ran; a null apiKey, package name, code base or
        // app identifier throws before this point and leaves the library uninitialized.
        libraryInitialized = true;

    }

    /**
     * @param version API Level to be checked
     * @return boolean true or false, depending on the device's API level. returns
     * true if API level is the same or higher than the provided one
     */
    public static boolean isSdkVersionAtLeast(int version) {
        return Build.VERSION.SDK_INT >= version;
    }

    /**
     * Check whether an URL belongs to an allowed domain.
     * 
     * @param url to check
     * @return whether the URL belongs to any allowed domain (whitelist)
     */
    public static boolean isAllowedDomain(String url) {
        boolean isAllowed = false;

        if (url != null && allowedDomains != null) {

            // The url is trimmed first so leading spaces do not make Uri.parse treat the whole
            // value as a path with no host.
            String host = Uri.parse(url.trim()).getHost();

            if (host != null) {
                // Both sides are lower-cased with Locale.US so the check does not depend on the
                // device locale, e.g. the Turkish dotless i.
                host = host.toLowerCase(Locale.US);

                for (int index = 0; index < allowedDomains.size(); index++) {
                    String domain = allowedDomains.get(index);
                    if (domain == null) {
                        continue;
                    }
                    domain = domain.toLowerCase(Locale.US);
                    // A host matches the domain itself or any subdomain; "a.storefront.example"
                    // matches, but "evilstorefront.example" does not, because of the leading dot.
                    if (host.equals(domain) || host.endsWith("." + domain)) {
                        isAllowed = true;
                        break;
                    }
                }
            }
        }
        return isAllowed;
    }

    /**
     * @param debugMode
     */
    public static void setDebugMode(boolean debugMode) {
        SGActivityAbstract.debugMode = debugMode;
    }

    /**
     * @return boolean true or false, depending on the device's API level
     * returns true if API level is the same or higher than 11 (honeycomb)
     */
    public static boolean isHoneycombOrNewer() {
        return isSdkVersionAtLeast(Build.VERSION_CODES.HONEYCOMB);
    }

    /**
     * @param codeBase
     */
    public static void setCodeBase(String codeBase) {
        if (codeBase == null) {
            throw new IllegalArgumentException("'codeBase' cannot be null");
        } else {
            SGActivityAbstract.codeBase = codeBase;
        }
    }

    /**
     * @param tabletMode
     */
    public static void setTabletMode(boolean tabletMode) {
        SGActivityAbstract.tabletMode = tabletMode;
    }

    /**
     * @return boolean true or false, depending on the device's API level
     * returns true ifAPI level is the same or higher than 9 (gingerbread)
     */
    public static boolean isGingerbreadOrNewer() {
        return isSdkVersionAtLeast(Build.VERSION_CODES.GINGERBREAD);
    }

    /**
     * @param apiKey
     */
    public static void setApiKey(String apiKey) {
        if (apiKey == null) {
            throw new IllegalArgumentException("'apiKey' can not be null!");
        } else {
            SGActivityAbstract.apiKey = apiKey;
        }
    }

    /**
     * @param appPackageName
     */
    public static void setAppPackageName(String appPackageName) {
        if (appPackageName == null) {
            throw new IllegalArgumentException("'appPackageName' can not be null!");
        } else {
            SGActivityAbstract.appPackageName = appPackageName;
        }
    }

    /**
     * @param apiUrl
     */
    public static void setApiUrl(String apiUrl) {
        // A null or blank api url falls back to the default, so getApiUrl never returns null after
        // initLibrary.
        if (apiUrl != null && apiUrl.trim().length() > 0) {
            SGActivityAbstract.apiUrl = apiUrl;
        } else {
            SGActivityAbstract.apiUrl = "https://api.storefront.example/";
        }
    }

    /**
     * @param appIdentifier
     */
    public static void setAppIdentifier(String appIdentifier) {
        if (appIdentifier == null) {
            throw new IllegalArgumentException("'appIdentifier' can not be null!");
        } else {
            SGActivityAbstract.appIdentifier = appIdentifier;
        }
    }

    /**
     * @return the codeBase
     */
    public static String getCodeBase() {
        return codeBase;
    }

    /**
     * @return the apiKey
     */
    public static String getApiKey() {
        return apiKey;
    }

    /**
     * @return the appPackageName
     */
    public static String getAppPackageName() {
        return appPackageName;
    }

    /**
     * @return the apiUrl
     */
    public static String getApiUrl() {
        return apiUrl;
    }

    /**
     * @return the appIdentifier
     */
    public static String getAppIdentifier() {
        return appIdentifier;
    }

    /**
     * @return the debugMode
     */
    public static boolean isDebugMode() {
        return debugMode;
    }

    /**
     * @return - whether the library is available for this app
     */
    public static boolean isLibraryAvailable() {
        return true;
    }

    /**
     * @return device type, "tablet" or "phone"
     */
    public static String getDeviceType() {
        if (tabletMode) {
            return "tablet";
        } else {
            return "phone";
        }
    }

    /**
     * returns a String with the current time stamp in seconds
     */
    public static String getTimestampSeconds() {
        // The time is cut down to whole seconds, e.g. 1500 ms becomes "1".
        return "" + (System.currentTimeMillis() / 1000);
    }

    /**
     * Cancels the given Google Wallet request type (fullWallet or maskedWallet), refer to {@link SGGoogleWalletController#sendGoogleWalletCancel(String)}
     * 
     * @param requestType
     */
    public void cancelGoogleWalletRequest(String requestType) {
        walletController.sendGoogleWalletCancel(requestType);
    }

    /**
     * Check whether this is a large screen or larger
     * 
     * @return true, if SCREENLAYOUT_SIZE_LARGE or higher
     */
    public boolean isLargeScreen() {
        return isScreenSizeAtLeast(Configuration.SCREENLAYOUT_SIZE_LARGE);
    }

    /**
     * Creates a new stack map
     */
    protected void initNavigationStacks() {
        navigationStacks = new HashMap<String, NavigationStack>();
    }

    public SGBackgroundMenu getBackgroundMenu() {
        return backgroundMenu;
    }

    public HashMap<String, NavigationStack> getNavigationStacks() {
        return navigationStacks;
    }

    protected NavigationStack getCurrentNavigationStack() {
        return navigationStacks.get(currentNavigationStackName);
    }

    protected PageFragment getCurrentPage() {
        PageFragment currentPage = null;

        final NavigationStack currentStack = getCurrentNavigationStack();
        if (currentStack != null && !currentStack.isEmpty()) {
            currentPage = getCurrentNavigationStack().peek();
        }

        return currentPage;
    }

    /**
     * adds the attached navigation bar to the view hierarchy
     */
    public void addNavigationBarToHierarchy() {
        final NavigationStack currentStack = getCurrentNavigationStack();
        frameLayoutForNavigationBar.removeAllViews();

        if (currentStack != null) {
            if (currentStack.hasNavigationBar()) {
                Log.v(tag, "add navigation bar to view hierarchy by target: " + currentStack.getTarget());
                frameLayoutForNavigationBar.addView(currentStack.getNavigationBar());
            } else {
                Log.w(tag, "stack with target: " + currentStack.getTarget() + " has no navigationbar");
            }
        } else {
            Log.v(tag, "addCurrentNavigationBarToViewHierarchy, no active stack");
        }
    }

    /**
     * Logs info about the current device
     */
    public void logDeviceInfo() {
        Log.v(tag, DeviceInfoFormatter.format(this));
    }

    /**
     * Hook for subclasses, does nothing by default.
     */
    public void onLibraryReady() {
    }

    /**
     * Loads the page of the given sgapi url into the page cache, so a later openPage shows it at once.
     */
    public void preloadView(String url) {
        if (isSgApiUrl(url)) {
            pageLoader.postGetPage(webViewRegistry, apiUrl, stripUrlScheme(url));
        }
    }

    /**
     * Switches the app into maintenance mode: the interjection overlay blocks the UI.
     */
    public void setMaintenanceMode() {
        Log.w(tag, "setMaintenanceMode");
        if (interjectionOverlay != null) {
            interjectionOverlay.setInterjectionText(getPreferenceValue("maintenanceMode"));
            interjectionOverlay.show();
        }
    }

    public void startMonitoringResources() {
        webLayerController.reset();
        webLayerController.setSplashScreenContainer(splashScreenContainer);
    }

    /**
     * Shows the pending push dialog.
     */
    public void getPushNotificationToken() {
        PushRegistration pushRegistration = AppServices.getPushRegistration();
        pushRegistration.setActivity(this);
        pushRegistration.initPush();
    }

    /**
     * Clears the current CleanTab.
     */
    public void clearCleanTab() {
        if (cleanTabStack != null) {
            cleanTabStack.clean();
        }
        // The marker is always reset, even when no stack was marked.
        cleanTabStack = null;

    }

    public void startScanner() {
        scannerController.resumeScanner();
    }

    public void stopScanner() {
        scannerController.pauseScanner();
    }

    /**
     * Track background event, and prepare for the sending of an event for
     * returning to the foreground.
     */
    public void onEnterBackground() {
        backgroundTimestamp = System.currentTimeMillis();
        eventBridge.dispatchEvent(new BridgeEvent("applicationDidEnterBackground", new JSONArray()));
    }

    /**
     * Track foreground event.
     */
    public void onEnterForeground() {
        if (backgroundTimestamp != -1) {
            JSONArray param = new JSONArray();
            // The pause length is sent in whole seconds, e.g. a 90500 ms background sends 90.
            param.put((System.currentTimeMillis() - backgroundTimestamp) / 1000);
            eventBridge.dispatchEvent(new BridgeEvent("applicationWillEnterForeground", param));
            // Resetting to -1 makes foreground events without a preceding background event do
            // nothing, so a duplicate resume sends only one event.
            backgroundTimestamp = -1;
        }
    }

    /**
     * @param targetTab needed to select stack
     * @param createStackIfNotFound set it to false, if you want to get null in case the stack does not exist
     * @return
     */
    protected NavigationStack getOrCreateNavigationStack(String targetTab, boolean createStackIfNotFound) {
        NavigationStack retNavigationStack = null;

        if (targetTab != null) {
            // With createStackIfNotFound false a missing stack returns null instead of a new
            // entry.
            if (createStackIfNotFound) {
                if (navigationStacks.containsKey(targetTab)) {
                    Log.i(tag, "found entry for navigation stack with the given target: '" + targetTab + "'");
                    retNavigationStack = navigationStacks.get(targetTab);
                } else {
                    Log.i(tag, "no entry for navigation stack with the given target, create new one: '" + targetTab + "'");
                    retNavigationStack = new NavigationStack(targetTab);
                    navigationStacks.put(retNavigationStack.getTarget(), retNavigationStack);
                }
            } else {
                retNavigationStack = navigationStacks.get(targetTab);
            }
        } else {
            Log.w(tag, "getNavigationStackByTarget(), target is null!");
        }

        return retNavigationStack;
    }

    /**
     * Decides, which stack should receive the next command.
     * This is necessary, since the command could be send in the context of a
     * webView which is not currently displayed. So we look at the registered
     * target, and if none, we see if a target is given by the current
     * sgcommand.
     * 
     * @param currentSGwebView
     * @param sgCommandTarget The targetTab given by the current sgcommand.
     *            Needs to be filtered.
     * @return
     */
    protected String resolveNavigationTarget(SGWebView currentSGwebView, String sgCommandTarget) {
        String navigationTarget = null;
        String navigationTabFromSGCommand = null;

        // A valid target in the command overrides the target the web view is registered with; an
        // invalid one is filtered to null and ignored.
        if (currentSGwebView != null) {
            if (currentSGwebView.hasNavigationStackTarget()) {
                navigationTarget = currentSGwebView.getNavigationStackTarget();
            }

            navigationTabFromSGCommand = filterTargetTab(sgCommandTarget);
            if (navigationTabFromSGCommand != null) {
                navigationTarget = navigationTabFromSGCommand;
            }
        } else {
            navigationTarget = filterTargetTab(sgCommandTarget);
        }

        if (navigationTarget == null) {
            Log.w(tag, "getNavigationStackTargetBySgCommand => no target is selected!");
        }

        return navigationTarget;
    }

    protected void replaceMainFragment(FragmentTransaction fragmentTransaction, PageFragment pageFragment) {
        if (fragmentTransaction != null && pageFragment != null) {
            fragmentTransaction.replace(frameLayoutForMainContent.getId(), pageFragment);
            fragmentTransaction.commit();
        }
    }

    /**
     * A FullWallet is returned in the current Activity, it should be send to the server in it's whole.
     *
     * @param fullWallet to send to the server
     */
    public void sendFullWalletToServer(FullWallet fullWallet) {
        walletController.sendFullWalletResponseToServer(fullWallet);
    }

    protected void updateNavigationBarTitle(NavigationStack stack, String animation) {
        updateNavigationBar(stack, null, animation, null);
    }

    /**
     * Method to update the navigationbar. Make sure that viewhierarchy already exist.
     *
     * @param stack
     * @param title            title to update with if desired; null to keep the title
     * @param animation        animation to perform during the update; null = none
     * @param navigationParams JSON with parameters; null to keep last params
     */
    protected void updateNavigationBar(NavigationStack stack, String title, String animation, JSONObject navigationParams) {
        // The update needs a navigation bar and a non-null top item, since the title and params
        // default to that item's values.
        if (stack != null && stack.hasNavigationBar() && stack.size() > 0 && stack.getItemAt(stack.size() - 1) != null) {

            // prepare default values:
            String leftButtonTitle = "";
            String leftButtonArrow = "false";
            String leftButtonAction = "";

            if (title == null) {
                // default to the title of the top item
                title = stack.getItemAt(stack.size() - 1).getTitle(true);
            }

            if (navigationParams == null) {
                // default to the navigation params of the top item
                navigationParams = stack.getItemAt(stack.size() - 1).getNavigationBarParams(true);
            }

            if (navigationParams == null) {
                navigationParams = new JSONObject();
            }

            if (animation == null) {
                animation = "none";
            }

            // check if the title on the left button has to be set
            if (stack.size() > 1 && stack.getItemAt(stack.size() - 2) != null) {
                leftButtonTitle = stack.getItemAt(stack.size() - 2).getTitle(true);
                leftButtonArrow = "true";
                leftButtonAction = "SGAction.popTab_1_0()";
            }

            // add data to JSON
            try {
                navigationParams.put("leftButtonTitle", leftButtonTitle);
                navigationParams.put("leftButtonArrow", leftButtonArrow);
                navigationParams.put("leftButtonAction", leftButtonAction);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            JSONArray params = new JSONArray();
            params.put(title);
            params.put(animation);
            params.put(navigationParams);

            Log.v(tag, "updateNavigationBar with title: '" + title + "' and animation '" + animation + "' " + "and navigationBarParams: '" + navigationParams + "'");

            stack.updateNavigationBar(params);

        } else {
            Log.w(tag, "updateNavigationBar is not possible.");
        }
    }

    public void refreshPage(SGWebView webView) {
        webView.reloadPage();
    }

    /**
     * Prepares the deep link controller with the link serial and performs the
     * given response commands.
     *
     * @param currentWebView the source webview which executed the command
     * @param linkSerial     the link serial the commands answer
     * @param commands       a list with items, where every item is a map which contains the
     *                       values of one command
     */
    public void deepLinkResponse(SGWebView currentWebView, int linkSerial, List<Map<String, Object>> commands) {

        final DeepLinkController deepLinkController = AppServices.getDeepLinkController();
        deepLinkController.setActivity(this);
        deepLinkController.setLastReceivedSerial(linkSerial);

        SGCommandHandler.getInstance(this).performCommands(commands, currentWebView);
    }

    /**
     * Sets the click interception behavior of the given SGwebview
     *
     * @param currentWebView the SGwebview to apply the touch blocker to
     * @param enabled        false installs the touch blocker, true removes it
     */
    public void setTouchInputEnabled(SGWebView currentWebView, Boolean enabled) {
        // Disabled touch input installs the blocker, enabled input removes it.
        if (!enabled) {
            currentWebView.setOnTouchListener(new TouchBlocker(this));
        } else {
            currentWebView.setOnTouchListener(null);
        }
    }

    /**
     * Requests the device location and reports it to the backend
     *
     * @param currentWebView
     * @param minAccuracy        the minimal accuracy asked for
     * @param timeout            the timeout in seconds
     */
    public void getLocation(SGWebView currentWebView, String minAccuracy, Double timeout) {
        this.locationController.setWebView(currentWebView);
        this.locationController.setMinAccuracy(minAccuracy);
        // The timeout is cut to whole seconds, e.g. 15.7 becomes 15.
        this.locationController.setTimeout(timeout.intValue());
        this.locationController.requestLocation();
    }

    public void getWebStorageEntry(SGWebView currentWebView, String name, String callbackID) {

        StorageEntry entry = webStorage.getEntry(name, callbackID);
        if (entry != null) {
            Log.e("WEB-STORAGE", "GET - name : " + name);
            currentWebView.sendResponse("webStorageResponse", entry.toResponse());
        } else {
            StorageEntry emptyEntry = new StorageEntry(null, callbackID, null);
            Log.e("WEB-STORAGE", "GET - NULL - name : " + name);

            currentWebView.sendResponse("webStorageResponse", emptyEntry.toResponse());
        }
    }

    public void presentNotification(SGWebView currentWebView, String perspective, String animation, String url, Object parameter, String src, float width, float height) {

        JSONObject jsonParam = new JSONObject();

        if (layerManager == null) {
            layerManager = LayerManager.getInstance(this);
        }

        if (parameter != null) {
            jsonParam = new JSONObject((Map) parameter);
        }

        PresentationStyle presentationStyle = null;

        if (perspective == null) {
            presentationStyle = PresentationStyle.PRESENTATION_CENTERED_FADE;
        } else {
            perspective = perspective.trim();

            if (perspective.equalsIgnoreCase("centeredFade")) {
                presentationStyle = PresentationStyle.PRESENTATION_CENTERED_FADE;
            } else if (perspective.equalsIgnoreCase("leftToRight")) {
                presentationStyle = PresentationStyle.PRESENTATION_LEFT_TO_RIGHT;
            } else if (perspective.equalsIgnoreCase("pushBottom")) {
                presentationStyle = PresentationStyle.PRESENTATION_PUSH_BOTTOM;
            } else if (perspective.equalsIgnoreCase("pushTop")) {
                presentationStyle = PresentationStyle.PRESENTATION_PUSH_TOP;
            } else if (perspective.equalsIgnoreCase("topToBottom")) {
                presentationStyle = PresentationStyle.PRESENTATION_TOP_TO_BOTTOM;
            } else {
                presentationStyle = PresentationStyle.PRESENTATION_CENTERED_FADE;
            }

        }

        layerManager.showLayer(new PresentationLayer(this, presentationStyle, animation, url, jsonParam, src, width, height));
    }

    public void googleWalletSendFullWalletRequest(SGWebView currentWebView, String totalLineitems, String googleTransaction, String totalPrice, String currencyCode) {
        List<SGLineItem> list_lineitem = SGWalletUtil.getItemList(totalLineitems);
        walletController.makeFullWalletRequestToGoogle(list_lineitem, currencyCode, googleTransaction, totalPrice);
    }

    /**
     * For a webview of a given target, remove and add a page.
     *
     * @param currentWebView
     * @param url              where the webview should load about in the current window.
     * @param targetTab        used to identify the navigation stack.
     * @param title
     * @param previewImageSrc
     * @param previewParams
     * @param navigationParams
     * @param mobileOptOut     or browser mode ...
     */
    public void replacePage(SGWebView currentWebView, String url, String targetTab, String title, String previewImageSrc,
                            JSONObject previewParams, JSONObject navigationParams, boolean mobileOptOut) {

        String navigationTarget = resolveNavigationTarget(currentWebView, targetTab);

        // try to clear clean tab
        clearCleanTabIfMatches(navigationTarget);

        // get stack
        final NavigationStack navigationStack = getOrCreateNavigationStack(navigationTarget, true);

        // An empty or newly created stack is left untouched, so replacePage on an unknown target
        // only creates an empty stack and shows nothing.
        if (navigationStack != null && !navigationStack.isEmpty()) {
            Log.d(tag, "replace page on stack: " + navigationTarget);

            // top fragment page of the stack
            final PageFragment pageFromStack = navigationStack.pop();

            if (pageFromStack != null) {

                // init new page fragment and set needed variables
                final PageFragment blankPageFragment = new BlankPageFragment();
                blankPageFragment.setCallingPage(pageFromStack);
                setFragmentArguments(blankPageFragment, url, targetTab, title, previewImageSrc, previewParams, navigationParams, mobileOptOut);
                navigationStack.push(blankPageFragment);
                blankPageFragment.setNavigationStack(navigationStack);

                if (navigationStack.hasNavigationBar()) {
                    navigationStack.getNavigationBar().setFragment(blankPageFragment);
                }

                // set context so that a callback is possible
                blankPageFragment.setActivity(this);

                // compare the current active stack with the new stack
                if (navigationTarget.equals(currentNavigationStackName)) {
                    // the page is currently active so we change the fragment immediately
                    changeStackFragment(false, navigationStack, "none", null, blankPageFragment);
                } else {
                    Log.v(tag, "pushSiteToStack in background with target: " + navigationTarget);
                }

                // release
                pageFromStack.release();
            } else {
                Log.w(tag, "replacePage/top of stack is null.");
            }
        }

        // debug
        if (isDebugMode()) {
            logNavigationStacks(tag);
        }
    }

    /**
     * Open a new PageFragment in stack, with new navigationStack if needed.
     * 
     * @param currentWebView
     * @param targetTab        Used to identify the navigation stack.
     * @param title            title of the new page
     * @param previewParams
     * @param navigationParams
     * @param mobileOptOut     Or browser mode ...
     */
    public void openPage(SGWebView currentWebView, String url, String targetTab, String title, String previewImageSrc, JSONObject previewParams,
            JSONObject navigationParams, boolean mobileOptOut, boolean animated) {

        if (frameLayoutForMainContent != null) {

            String navigationTarget = resolveNavigationTarget(currentWebView, targetTab);

            // The first push defines the initial active stack; a missing target is mapped to the
            // empty string so later equals checks on currentNavigationStackName never see null.
            if (currentNavigationStackName == null) {
                if (navigationTarget == null) {
                    navigationTarget = "";
                }
                currentNavigationStackName = navigationTarget;
                Log.v(tag, "pushFragmentToStack(), set target for first stack: '" + currentNavigationStackName + "'");
                addNavigationBarToHierarchy();
            }

            // try to clear clean tab
            clearCleanTabIfMatches(navigationTarget);

            // get stack
            final NavigationStack navigationStack = getOrCreateNavigationStack(navigationTarget, true);

            if (navigationStack != null) {
                Log.d(tag, "push page on stack: " + navigationTarget);

                // fragment
                final PageFragment blankPageFragment = new BlankPageFragment();

                setFragmentArguments(blankPageFragment, url, targetTab, title, previewImageSrc, previewParams, navigationParams, mobileOptOut);
                // set calling page
                blankPageFragment.setCallingPage(getCurrentPage());
                navigationStack.push(blankPageFragment);
                blankPageFragment.setNavigationStack(navigationStack);
                // set context so that a callback is possible
                blankPageFragment.setActivity(this);

                if (navigationStack.hasNavigationBar()) {
                    navigationStack.getNavigationBar().setFragment(blankPageFragment);
                }

                // Only a push onto the visible stack replaces the displayed fragment; a push onto
                // a background stack just updates that stack's navigation bar without animation.
                if (navigationTarget.equals(currentNavigationStackName)) {

                    Log.v(tag, "openPage in foreground with targetTab: '" + navigationTarget + "' and animated: '" + animated + "'");

                    if (animated) {
                        // replace stack fragment with the PageFragment
                        updateNavigationBarTitle(navigationStack, "push");
                        changeStackFragment(false, navigationStack, "push", null, blankPageFragment);
                    } else {
                        updateNavigationBarTitle(navigationStack, "none");
                        changeStackFragment(false, navigationStack, "none", null, blankPageFragment);
                    }
                } else {
                    Log.v(tag, "openPage in background with targetTab: " + navigationTarget);
                    updateNavigationBarTitle(navigationStack, "none");
                }
            }

            // debug
            if (isDebugMode()) {
                logNavigationStacks(tag);
            }
        } else {
            Log.w(tag, "mFrameLayoutForMainContent is not set");
        }
    }

    /**
     * @param currentWebView
     * @param url
     * @param requestId
     * @param body
     * @param bodyContentType
     * @param noCache
     */
    public void sendDataRequest(SGWebView currentWebView, String url, String requestId, String body, String bodyContentType, boolean noCache) {

        // sgapi urls are passed on without their scheme, so the loader gets the plain path.
        if (isSgApiUrl(url)) {
            url = stripUrlScheme(url);
        }

        // The data id combines the web view id and request id, e.g. "42:7".
        postDataRequest(currentWebView, noCache, currentWebView.getUniqueIdAsString() + ":" + requestId, url, body, bodyContentType);
    }

    /**
     * Shows the page in a modal view controller style
     *
     * @param currentWebView
     * @param url              to show within the new view
     * @param eventParams
     * @param animation        the type of modal view controller animation
     * @param options
     */
    public void openScanner(SGWebView currentWebView, String url, String eventParams, String animation, Map<String, Object> options) {

        if (backgroundMenu != null) {
            if (backgroundMenu.isMenuOpen()) {
                backgroundMenu.closeMenu();
            }
        }

        ScannerController.getInstance(this).showScanner(frameLayoutForModalPage, url, eventParams, animation, options);
    }

    public void showLayerWithTitle(SGWebView currentWebView, String title, String message, LinkedList<LayerItem> buttons, LayerItem cancelButton,
            int timeoutSeconds, String rightButtonTitle, Map<String, Object> onTimeoutCommand) {
        if (layerManager == null) {
            layerManager = LayerManager.getInstance(this);
        }

        layerManager.showLayer(new CustomLayer(this, title, message, buttons, cancelButton, timeoutSeconds, onTimeoutCommand, rightButtonTitle));

    }

    public void showLayer(SGWebView currentWebView, String title, String message, LinkedList<LayerItem> buttons, LayerItem cancelButton, int timeoutSeconds,
            Map<String, Object> onTimeoutCommand) {

        showLayerWithTitle(currentWebView, title, message, buttons, cancelButton, timeoutSeconds, null, onTimeoutCommand);

    }

    public void showAlert(SGWebView currentWebView, String title, String message, List<Map<String, Object>> buttons,
            Map<String, Object> cancelButton, int timeoutSeconds, Map<String, Object> onTimeoutCommand) {

        LinkedList<LayerItem> buttonItems = new LinkedList<LayerItem>();

        for (int index = 0; index < buttons.size(); index++) {
            buttonItems.add(new LayerItem(buttons.get(index)));
        }

        showLayer(currentWebView, title, message, buttonItems, cancelButton != null ? new LayerItem(cancelButton) : null, timeoutSeconds, onTimeoutCommand);
    }

    /**
     * Perform sgcommands, which are stored in the provided List as key/value
     * Hashmaps.
     *
     * @param currentWebView
     * @param commands       the list with all sgcommands we want to execute
     */
    public void pushNotificationResponse(SGWebView currentWebView, List commands) {
        SGCommandHandler.getInstance(this).performCommands(commands, currentWebView);
    }

    public void stopMonitoringResources(SGWebView currentWebView, List commands, double delay) {
        webLayerController.setCommands(commands);
        webLayerController.setWebView(currentWebView);
        webLayerController.setDelay(delay);

    }

    /**
     * Clear the whole webcache
     *
     * @param currentWebView optional; if set cache of currentWebView will also
     *                       be cleared
     * @param whiteList list of hosts to clear
     * @param blackList list of hosts to keep
     */
    public void clearCache(SGWebView currentWebView, List<String> whiteList, List<String> blackList) {
        clearWebCacheWithOptions(currentWebView, whiteList, blackList, false);
    }

    /**
     * Clear the whole webcache
     *
     * @param currentWebView optional; if set cache of currentWebView will also
     *                       be cleared
     * @param whiteList list of hosts to clear
     * @param blackList list of hosts to keep
     * @param scrap also clears the preferences
     */
    public void clearWebCacheWithOptions(SGWebView currentWebView, List<String> whiteList, List<String> blackList, boolean scrap) {

        // With no host lists the whole storage is cleared; with either list set only the matching
        // hosts are cleared.
        if (whiteList == null && blackList == null) {
            webStorage.clear(scrap);
        } else {
            webStorage.clearHosts(whiteList, blackList);
        }

        if (currentWebView != null) {
            currentWebView.clearCache(true);
        }

        // Scrap also clears the preferences and then the whole web storage, even when host lists
        // were given.
        if (scrap) {
            if (preferences == null) {
                preferences = AppServices.getSettings();
            }
            preferences.clear();

            webStorage.clear(scrap);
        }

        if (SGActivityAbstract.isDebugMode()) {
            Toast.makeText(this, "cleared cache", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends a map of params to the given webview.
     *
     * @param currentWebView
     * @param params
     */
    public void setViewProperties(SGWebView currentWebView, Map<String, Object> params) {
        currentWebView.sendParams(params);
    }

    public void googleWalletEnd(SGWebView currentWebView, boolean result, String txId, String errorReason, String detailedErrorReason) {
        walletController.notifyGoogleOnTransaction(result, txId);
    }

    /**
     * Posts a data request through the page loader.
     *
     * @param currentWebView
     * @param noCache             true to bypass the data cache
     * @param dataId              the id the response is sent back under
     * @param url                 the url to request
     * @param body                optional, the request body
     * @param bodyContentType     optional, the content type of the body
     */
    public void postDataRequest(SGWebView currentWebView, boolean noCache, String dataId, String url, String body, String bodyContentType) {

        webViewRegistry.register(currentWebView.getUniqueIdAsString(), currentWebView);
        this.pageLoader.postDataRequest(webViewRegistry, noCache, SGActivityAbstract.apiUrl, dataId, url, body, bodyContentType);
    }

    /**
     * Sets fragment arguments to the given PageFragment
     */
    protected void setFragmentArguments(PageFragment pageFragment, String url, String targetTab, String title, String previewImageSrc, JSONObject previewParams,
            JSONObject navigationParams, boolean mobileOptOut) {

        if (pageFragment != null && url != null) {
            Bundle bundle = new Bundle();
            // The title is stored under the key "title" and read back by the fragment; nothing
            // is stored when the url is null.
            bundle.putString("src", url);
            bundle.putString("targetTab", targetTab);
            bundle.putString("title", title);
            bundle.putString("previewSrc", previewImageSrc);

            if (previewParams != null) {
                bundle.putString("previewParams", previewParams.toString());
            }
            if (navigationParams != null) {
                bundle.putString("navigationBarParams", navigationParams.toString());
            }

            // mobileOptOut is passed to the fragment as emulateBrowser.
            bundle.putBoolean("emulateBrowser", mobileOptOut);

            pageFragment.setArguments(bundle);
            pageFragment.readArguments();
        }
    }

    protected void performShowTabTransition(String animationId, float animationSpeed, FragmentTransaction fragmentTransaction, PageFragment pageFragment) {
        if (layoutForMainContentAndNavigationBar != null && animationId != null && fragmentTransaction != null && pageFragment != null) {

            Animation animation = null;

            // if some case matches we will start an animation
            if (animationId.equalsIgnoreCase("slideInFromBottom")) {
                animation = AnimationUtils.loadAnimation(this, AnimIds.sg_slide_in_from_bottom);
            } else if (animationId.equalsIgnoreCase("slideOutToBottom")) {
                animation = AnimationUtils.loadAnimation(this, AnimIds.sg_slide_out_to_bottom);
            }

            if (animation != null) {
                // true when sliding out
                final boolean removeOnEnd = animationId.equalsIgnoreCase("slideOutToBottom");
                final int originalLayerType = layoutForMainContentAndNavigationBar.getLayerType();

                // additional animationHandler
                animation.setAnimationListener(new TransitionListener(this, removeOnEnd, fragmentTransaction, pageFragment, originalLayerType));

                // animate the current animation with the given speed factor
                if (animationSpeed > 0f) {
                    // The speed factor multiplies the duration, so values below 1 speed up, e.g.
                    // 0.5 turns 400 ms into 200 ms; zero keeps the default duration.
                    animation.setDuration((long) ((double) animation.getDuration() * animationSpeed));
                }

                Log.v(tag, "performShowTabTransition with animationType: '" + animationId + "' and speedFactor: '" + animationSpeed + "'");

                layoutForMainContentAndNavigationBar.startAnimation(animation);
            } else {
                Log.w(tag, "performShowTabTransition with no animation.");
                // no animation use the default one
                replaceMainFragment(fragmentTransaction, pageFragment);
                clearCleanTab();
            }
        }
    }

    public void checkWalletErrorCode(String requestType, int errorCode) {
        walletController.checkErrorCode(requestType, errorCode);
    }

    public void scannerCaptureImage(String requestId, int width, int height, String format) {
        scannerController.startCapture(requestId, height, width, format);
    }

    /**
     * The given object is stored as JSON array under the given name; a null value removes the entry.
     *
     * @param name    the key to store
     * @param value   the value to store
     * @param expires expiry of the entry
     */
    public void setWebStorageEntry(String name, Object value, long expires) {

        if (value != null) {
            try {

                // The value is wrapped in a one-element list so it is always stored as a JSON
                // array, e.g. 5 becomes "[5]".
                List values = new ArrayList();
                values.add(value);

                Gson gson = new Gson();
                String array = gson.toJson(values);

                Log.e("WEB-STORAGE", "SET name : " + name);

                StorageEntry entry = new StorageEntry(array, expires);

                webStorage.putEntry(name, entry);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {

            Log.e("WEB-STORAGE", "SET - REMOVE name : " + name);
            webStorage.removeEntry(name);

        }
    }

    /**
     * The given String will be stored under the given key; a null value removes the entry.
     *
     * @param name  the key to store
     * @param value the string to store
     */
    public void setVariable(String name, String value) {

        if (value != null) {

            // the key "did" is never overwritten
            if (!name.equals("did")) {

                PushToken token = new PushToken(value, "null");
                webStorage.putValue(name, token);
            }

        } else {
            webStorage.removeValue(name);
        }
    }

    /**
     * Forwards a data response to the web view that asked for it and caches it in the page loader.
     */
    public void dataResponse(String requestId, String src, int status, String body, String bodyContentType, long maxAge, String bucket) {
        webViewRegistry.sendDataResponse(requestId, status, body, bodyContentType);

        pageLoader.storeDataEntry(status, src, requestId, body, bodyContentType, bucket, maxAge);
    }

    public void shareItem(String caption, String description, String image) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, caption);
        shareIntent.putExtra(Intent.EXTRA_TEXT, description);
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(image));

        startActivity(Intent.createChooser(shareIntent, "share"));
    }

    /**
     * Show the background menu with the html source file form url
     *
     * @param targetTab        is a filter for the menu to be opened
     * @param url              the path of the url
     * @param menuDirection
     * @param sgCustomControls
     */
    public void setBackgroundMenu(String targetTab, String url, String menuDirection, String sgCustomControls) {

        // Missing values default to the primary menu on the left side.
        if (targetTab == null) {
            targetTab = "primary";
        }

        if (menuDirection == null) {
            menuDirection = "backgroundLeft";
        }

        if (backgroundMenu == null) {

            backgroundMenu = new SGBackgroundMenu(this);
            backgroundMenu.setActivity(this);
        }

        if (backgroundMenu != null) {
            backgroundMenu.setMenu(new SGBackgroundMenuContainer(this, false), targetTab, menuDirection);
        }

        // add source and target
        Bundle bundle = new Bundle();
        bundle.putString("src", url);
        bundle.putString("targetMenu", targetTab);
        backgroundMenu.loadMenu(bundle, targetTab);
    }

    public void setPage(String pageId, String baseUrl, String content, String bucket, long maxAge) {
        pageLoader.onPageResponse(pageId, baseUrl, content, bucket, maxAge);
    }

    /**
     * Dispatches a single event with its params to the event bridge.
     */
    public void broadcastEvent(String eventName, JSONArray params) {
        if (eventBridge == null) {
            eventBridge = EventBridge.getInstance();
        }
        BridgeEvent event = new BridgeEvent(eventName, params);
        eventBridge.dispatchEvent(event);
    }

    protected void changeStackFragment(boolean showTransition, NavigationStack activeStack, String animation, String animationArg, PageFragment currentPage) {
        if (frameLayoutForMainContent != null) {

            // No transaction is started once the activity is finishing, since committing then
            // could fail after state is saved.
            if (activeStack != null && currentPage != null && !isFinishing()) {
                if (fragmentManager == null) {
                    fragmentManager = getSupportFragmentManager();
                }

                if (fragmentManager != null) {
                    // create transaction
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                    if (animation == null) {
                        animation = "none";
                    }

                    if (showTransition) {
                        performShowTabTransition(animation, parseSpeedFactor(animationArg), fragmentTransaction, currentPage);
                    } else {
                        // set the animation speed on our page
                        float animationSpeed = parseSpeedFactor(animationArg);
                        currentPage.setAnimationSpeed(animationSpeed);

                        // setup transition
                        if (animation.equalsIgnoreCase("push")) {
                            fragmentTransaction.setCustomAnimations(currentPage.getPushEnterAnimation(), currentPage.getPushExitAnimation());
                        } else if (animation.equalsIgnoreCase("pop")) {
                            fragmentTransaction.setCustomAnimations(currentPage.getPopEnterAnimation(), currentPage.getPopExitAnimation());
                        }

                        replaceMainFragment(fragmentTransaction, currentPage);
                    }
                }
            }
        } else {
            Log.w(tag, "frameLayoutForMainContent is not set");
        }
    }

    /**
     * Lists all files in the directory if the given directory is valid.
     *
     * @param directory which files should be listed
     * @return an array, representing the files inside the given directory.
     */
    public File[] listFiles(File directory) {
        // A null or non-directory argument yields an empty array instead of null; listFiles may
        // still return null on an I/O error.
        File[] filesInDir = new File[0];

        if (directory != null && directory.isDirectory()) {
            filesInDir = directory.listFiles();
        }

        return filesInDir;
    }

    /**
     * Get the value for the given preference key from the update controller.
     *
     * @param preferenceKey of the preference to look up
     * @return Preference value
     */
    public String getPreferenceValue(String preferenceKey) {
        if (updateController == null) {
            updateController = UpdateController.getInstance(this);
        }
        return updateController.getPreferenceValue(preferenceKey);
    }

    /**
     * @param numberOfPages
     */
    public void setKeepAliveCount(int numberOfPages) {
        this.keepAliveCount = numberOfPages;
    }

    /**
     * Removes the currently visible {@link PageFragment} from the given {@link NavigationStack} and goes back to the previous {@link PageFragment}.
     * Note, that the stack has to hold at least two PageFragments. Otherwise the pop operation is not performed.
     *
     * @param navigationStack     to operate on
     * @param stackNavigationTarget target of the stack
     */
    protected void popFragmentFromStack(NavigationStack navigationStack, String stackNavigationTarget) {
        if (frameLayoutForMainContent != null) {
            // At least two pages are required so the root page always stays on the stack; e.g.
            // size 2 pops to size 1 and shows the page at index 0.
            if (navigationStack != null && navigationStack.size() > 1) {
                Log.d(tag, "pop fragment from stack with target: " + stackNavigationTarget);
                // The previous page is read before pop because after pop it becomes the top at
                // size - 1.
                final PageFragment previousPage = navigationStack.getPageAt(navigationStack.size() - 2);
                final PageFragment currentPage = navigationStack.pop();

                // The previous page learns which page was popped off above it before that page is
                // released.
                previousPage.setPoppedPage(currentPage);

                if (currentPage != null) {
                    currentPage.release();
                }

                if (navigationStack.hasNavigationBar()) {
                    navigationStack.getNavigationBar().setFragment(previousPage);
                }

                if (stackNavigationTarget != null) {
                    if (stackNavigationTarget.equals(currentNavigationStackName)) {
                        updateNavigationBarTitle(navigationStack, "pop");
                        changeStackFragment(false, navigationStack, "pop", null, previousPage);
                    } else {
                        Log.v(tag, "popFragmentFromStack in background with target: " + stackNavigationTarget);
                        updateNavigationBarTitle(navigationStack, "none");
                    }
                } else {
                    Log.w(tag, "popFragmentFromStack/stackNavigationTarget is null");
                }
            } else {
                Log.w(tag, "pop operation not allowed on stack with target: " + stackNavigationTarget + ", size is: "
                        + (navigationStack != null ? navigationStack.size() : 0));
            }

            // debug
            if (isDebugMode()) {
                logNavigationStacks(tag);
            }
        } else {
            Log.w(tag, "mFrameLayoutForMainContent is not set");
        }
    }

    public void closeView(SGWebView currentWebView) {
        this.onBackPressed();
    }

    /**
     * Turn on/off the scrollbars of a webview
     *
     * @param currentWebView
     * @param state          true or false to enable scrollbars
     */
    public void setScrollingEnabled(SGWebView currentWebView, Boolean state) {
        currentWebView.setVerticalScrollBarEnabled(state);
        currentWebView.setHorizontalScrollBarEnabled(state);
    }

    /**
     * Registers the given webview under the target and dispatches the initial entry.
     */
    public void registerWebViewTarget(SGWebView currentWebView, String targetTab) {
        // The target is stored without its scheme so it matches the names used when loading.
        targetTab = stripUrlScheme(targetTab);

        // save registry entry
        webViewRegistry.register(targetTab, currentWebView);

        // dispatch the initial entry
        pageLoader.postGetPage(webViewRegistry, apiUrl, targetTab);
    }

    public void showNavigationBar(SGWebView currentWebView, String targetTab, String animation) {

        SGNavigationBarContainer navigationBarContainer = null;

        String navigationStackName = resolveNavigationTarget(currentWebView, targetTab);
        NavigationStack navigationStack = getOrCreateNavigationStack(navigationStackName, true);

        if (navigationStack != null && navigationStack.hasNavigationBar()) {
            navigationBarContainer = navigationStack.getNavigationBar();
        } else {
            Log.w(tag, "stack has no NavigationBar set.");
            return;
        }

        // Showing an already visible bar, or hiding an already hidden one, only logs a warning.
        if (!navigationBarContainer.getIsVisible()) {
            navigationBarContainer.setIsVisible(true);

            int animationId = -1;
            // default value

            if (animation != null && currentNavigationStackName != null && currentNavigationStackName.equals(navigationStackName)) {
                if (animation.equalsIgnoreCase("fade")) {
                    animationId = AnimIds.sg_fade_in;
                } else if (animation.equalsIgnoreCase("slide")) {
                    animationId = AnimIds.sg_pull_down_in;
                }
            }

            navigationBarContainer.setVisibleAnimated(true, animationId);
        } else {
            Log.w(tag, "navigationBarContainer is visible.");
        }
    }

    /**
     * Send a list of eventNames to a webview. This is preferable to having many individual calls.
     *
     * @param currentWebView
     * @param eventNames     {"cookieSet"}
     */
    public void registerEvents(SGWebView currentWebView, List<String> eventNames) {

        LinkedList<BridgeEvent> events = new LinkedList<BridgeEvent>();

        // events
        for (int index = 0; index < eventNames.size(); index++) {
            // Each entry must be a String or the implicit cast throws; null entries are skipped.
            String name = eventNames.get(index);
            if (name != null) {
                events.add(new BridgeEvent(name));
            }
        }

        // paranoia clause ...
        if (eventBridge == null) {
            eventBridge = EventBridge.getInstance();
        }
        eventBridge.registerEvents(currentWebView, events);
    }

    /**
     * Schedules the execution of the SGCommands provided in commands, using a delay.
     *
     * @param currentWebView
     * @param commands       hashmap with commands to be performed
     * @param delay          used to delay the command execution
     */
    public void performCommandsAfterDelay(SGWebView currentWebView, List<Map<String, Object>> commands, double delay) {

        // A delay of exactly zero runs the commands at once; a negative delay is logged and
        // dropped.
        if (delay == 0d) {
            Log.v(tag, "performCommandsAfterDelay => perform SGCommands directly");
            SGCommandHandler.getInstance(this).performCommands(commands, currentWebView);
        } else if (delay > 0d) {
            // The delay comes in seconds; e.g. 1.5 becomes 1500 ms, and the timer interval is one
            // millisecond longer so it fires once before finishing.
            final long delayInMs = (long) (delay * 1000);
            Log.v(tag, "performCommandsAfterDelay => start new timer with: " + delayInMs + " ms.");

            final DelayedCommandTimer delayedCommandTimer = new DelayedCommandTimer(this, delayInMs, delayInMs + 1, commands, currentWebView);
            delayedCommandTimer.start();
        } else {
            Log.w(tag, "can not performCommandsAfterDelay() with the given delay: " + delay);
        }
    }

    /**
     * Deletes all files inside the given directory.
     *
     * @param directoryDir the directory to delete all files from
     */
    public void clearDirectory(File directoryDir) {
        if (directoryDir != null) {

            File[] filesInDir = listFiles(directoryDir);

            if (filesInDir != null) {
                for (File file : filesInDir) {
                    if (file.delete()) {
                        Log.v(tag, "deleted file: " + file.toString());
                    } else {
                        Log.w(tag, "can not delete file: " + file.toString());
                    }
                }
            } else {
                Log.w(tag, "no files to delete in: " + directoryDir.getAbsolutePath());
            }

        } else {
            Log.w(tag, "can not perform clearDirectory(), the given directoryDir is 'null'");
        }
    }

    /**
     * Open the navigation menu.
     *
     * @param targetTab    is a filter for the menu to be opened
     * @param menuPosition
     */
    public void showBackgroundMenu(String targetTab, String menuPosition) {
        if (backgroundMenu != null) {
            // The menu is opened only when it is not already fully open; target and position
            // default to "primary" and the right side.
            if (!backgroundMenu.getIsMenuOpenFinished()) {

                String defaultPosition = MenuPosition.backgroundRight.toString();
                // use defaults
                if (targetTab == null) {
                    targetTab = "primary";
                }

                if (menuPosition == null) {
                    menuPosition = defaultPosition;
                }

                if (backgroundMenu != null) {
                    backgroundMenu.openMenu(targetTab, menuPosition);
                }
            } else {
                Log.w(tag, "showBackgroundMenu, BackgroundMenu is already opened.");
            }
        } else {
            Log.w(tag, "SGshowBackgroundMenu, SGsetBackgroundMenu not called.");
        }
    }

    /**
     * Switch to the stack with targetTab name.
     *
     * @param targetTab
     * @param animation
     * @param animationArgs
     */
    public void showTab(String targetTab, String animation, String animationArgs) {

        if (frameLayoutForMainContent != null) {
            // switchTab needs a current stack; called before any page was pushed,
            // getCurrentNavigationStack returns null here.
            String previousTab = getCurrentNavigationStack().getTarget();
            PageFragment currentPage = getCurrentPage();

            // With a null targetTab the current stack name becomes the empty string, which is the
            // same key pushPage uses when the first push has no target.
            currentNavigationStackName = "";

            if (targetTab != null) {
                if (targetTab != null) {
                    currentNavigationStackName = targetTab;
                }

                // The tab we leave is recorded only when the target really changes and we are not
                // returning to the tab taken from the history by onBackPressed.
                if (!currentNavigationStackName.equals(previousTab) && !currentNavigationStackName.equals(tempTabName)) {
                    tempTabName = null;
                    // Newest entries go to index 0; the history keeps at most five tabs, e.g. a
                    // sixth switch drops the entry at index 5.
                    tempTabStack.add(0, previousTab);

                    if (tempTabStack.size() > 5)
                        tempTabStack.remove(5);
                    Log.i(tag, "Add " + previousTab + " to tempTabStack. Stack count : " + tempTabStack.size());
                }


            }
            Log.v(tag, tempTabStack.toString() + ", count : " + tempTabStack.size());

            NavigationStack stackOfTab = getOrCreateNavigationStack(currentNavigationStackName, true);

            if (stackOfTab != null) {
                // log info
                Log.v(tag, "switched to stack with target: '" + currentNavigationStackName + "', size: " + stackOfTab.size());
                if (!stackOfTab.isEmpty()) {
                    PageFragment newPageToShow = stackOfTab.peek();
                    // The leaving/entering flags and the previous page are set before the
                    // transaction so the pages can pick matching animations.
                    if (currentPage != null) currentPage.setLeaving(true);

                    newPageToShow.setEntering(true);

                    // set new previous fragment for correct animations
                    newPageToShow.setPreviousPage(currentPage);
                    // replace stack fragment with the PageFragment
                    changeStackFragment(true, stackOfTab, animation, animationArgs, newPageToShow);
                } else {
                    Log.v(tag, "stack with target '" + currentNavigationStackName + "' is empty => show empty page");
                    changeStackFragment(true, stackOfTab, animation, animationArgs, new BlankPageFragment());
                }

                addNavigationBarToHierarchy();
                // at the end tell JS we switched from -> to
                eventBridge.dispatchEvent(new BridgeEvent("tabDidChange", new JSONArray().put(currentNavigationStackName)));
            }

            // debug
            if (isDebugMode()) {
                logNavigationStacks(tag);
            }

        } else {
            Log.w(tag, "mFrameLayoutForMainContent is not set");
        }
    }

    public void onPageLoaded(SGWebView currentWebView) {
        currentWebView.setInteractionBlocked(false);
    }

    /**
     * Will make the keyboard visible or not
     *
     * @param currentWebView
     * @param visible        to hide or show the keyboard
     */
    public void toggleKeyboard(SGWebView currentWebView, Boolean visible) {

        InputMethodManager keyboardManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        final View focusView = getCurrentFocus();

        if (keyboardManager != null) {

            if (visible) {

                if (focusView != null) {
                    currentWebView.requestFocus();
                    keyboardManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                } else {
                    Log.w(tag, "focusView is null");
                }

            } else {
                if (focusView != null) {
                    if (focusView.getWindowToken() != null) {
                        keyboardManager.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
                    } else {
                        Log.w(tag, "Window token is null");
                    }
                } else {
                    Log.w(tag, "focusView is null");
                }
            }
        } else {
            Log.w(tag, "Keyboard is not available. NULL");
        }

    }

    /**
     * Captures the content view as bitmap.
     *
     * @param currentWebView
     * @param srcAnchor
     */
    public void takeScreenShot(SGWebView currentWebView, String srcAnchor) {
        if (srcAnchor != null) {

            View rootView = findViewById(android.R.id.content);
            rootView.setDrawingCacheEnabled(true);
            Bitmap bitmap = Bitmap.createBitmap(rootView.getDrawingCache());
            rootView.setDrawingCacheEnabled(false);

            if (bitmap == null) {
                Log.w(tag, "SGtakeScreenshot/can not create bitmap.");
            }
        }
    }

    public void hideNavigationBar(SGWebView currentWebView, String targetTab, String animation) {

        SGNavigationBarContainer navigationBarContainer = null;

        String navigationStackName = resolveNavigationTarget(currentWebView, targetTab);
        NavigationStack navigationStack = getOrCreateNavigationStack(navigationStackName, true);

        if (navigationStack != null && navigationStack.hasNavigationBar()) {
            navigationBarContainer = navigationStack.getNavigationBar();
        } else {
            Log.w(tag, "stack has no NavigationBar set.");
            return;
        }

        if (navigationBarContainer.getIsVisible()) {
            navigationBarContainer.setIsVisible(false);

            int animationId = -1;
            if (animation != null && currentNavigationStackName != null && currentNavigationStackName.equals(navigationStackName)) {
                if (animation.equalsIgnoreCase("fade")) {
                    animationId = AnimIds.sg_fade_out;
                } else if (animation.equalsIgnoreCase("slide")) {
                    animationId = AnimIds.sg_push_up_out;
                }
            }
            navigationBarContainer.setVisibleAnimated(false, animationId);
        } else {
            Log.w(tag, "navigationBarContainer is not visible.");
        }
    }

    public void googleWalletStart(String merchantTotalPrice, String currencyCode, String merchantName) {
        walletController.makeMaskedWalletRequest(merchantTotalPrice, currencyCode, merchantName);
    }

    /**
     * Releases pages on all stacks, keeping two alive.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Low memory keeps two pages per stack, fewer than any trim level keeps.
        releaseFragmentsFromStacks(2);
        Log.v(tag, "call  onLowMemory()");
    }

    protected void logNavigationStacks(String logTag) {

        if (logTag == null) {
            logTag = tag;
        }

        Set<String> navigationStacksIds = navigationStacks.keySet();

        Log.v(logTag, "----------");
        if (navigationStacksIds != null) {
            Log.i(tag, "mCurrentNavigationStackName: '" + currentNavigationStackName + "'");
            for (String navigationStacksId : navigationStacksIds) {

                NavigationStack navigationStack = navigationStacks.get(navigationStacksId);
                Log.v(logTag, "stack/id: '" + navigationStacksId + "', size: " + navigationStack.size() + ", data: '" + navigationStack.toString() + "'");
            }
            Log.v(logTag, "----------");
        }
    }

    private void clearCleanTabIfMatches(String cleanTab) {
        // A clean tab marked by cleanTab is cleared as soon as a page is pushed or replaced on the
        // same target.
        if (cleanTab != null && cleanTabStack != null && cleanTab.equals(cleanTabStack.getTarget())) {
            clearCleanTab();
        }
    }

    /**
     * @return true, if SCREENSIZE larger or equal than the provided SCREENSIZE_* constant
     */
    public boolean isScreenSizeAtLeast(int screenSize) {
        // The size bits are masked out before comparing, so the other screenLayout flags do not
        // change the result.
        return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= screenSize;
    }

    /**
     * @return number of pages we keep on stack and out of memory.
     */
    public int getKeepAliveCount() {
        return keepAliveCount;
    }

    /**
     * Releases pages on every navigation stack.
     *
     * @param keepAliveCountOnStack the number of pages to keep alive on each stack
     */
    protected void releaseFragmentsFromStacks(int keepAliveCountOnStack) {
        Log.v(tag, "call releaseFragmentsFromStacks with keepAliveCountOnStack: " + keepAliveCountOnStack);

        if (navigationStacks != null) {
            for (String targetTab : navigationStacks.keySet()) {
                NavigationStack navigationStack = navigationStacks.get(targetTab);

                if (navigationStack != null) {
                    navigationStack.releasePages(keepAliveCountOnStack);
                }
            }
        }
    }

    public void pageSizeDidChange(SGWebView currentWebView) {
        currentWebView.resumeView();
    }

    /**
     * flush currently visible tab but not first one.
     *
     * @param currentWebView
     * @param targetTab      {@link SGActivityAbstract#resolveNavigationTarget(SGWebView, String)}
     */
    public void flushTab(SGWebView currentWebView, String targetTab) {
        targetTab = resolveNavigationTarget(currentWebView, targetTab);

        if (targetTab != null) {

            NavigationStack stackToFlush = getOrCreateNavigationStack(targetTab, true);

            // The root page is never flushed; stacks with one page or less are skipped.
            if (stackToFlush != null && stackToFlush.size() > 1) {

                PageFragment topPage = stackToFlush.lastElement();

                if (topPage != null) {
                    Log.d(tag, "perform flushTab with target: '" + targetTab + "'");

                    // debug
                    if (isDebugMode()) {
                        logNavigationStacks(tag);
                    }

                    stackToFlush.flushPage(topPage);

                    // debug
                    if (isDebugMode()) {
                        logNavigationStacks(tag);
                    }
                }
            } else {
                Log.w(tag, "can not perform 'flushTab' with target: '" + targetTab + "', activeStack.size() <= 1.");
            }
        } else {
            Log.w(tag, "can not perform 'flushTab' with 'target = null'");
        }
    }

    public void setNavigationBar(SGWebView currentWebView, String targetTab, String src) {

        NavigationStack navigationStack = getOrCreateNavigationStack(resolveNavigationTarget(currentWebView, targetTab), true);

        if (navigationStack != null) {

            // hide the old navigation bar, if exists
            if (navigationStack.hasNavigationBar()) {
                navigationStack.getNavigationBar().clear();
                navigationStack.setNavigationBar(null);
            }

            // create a new one
            SGNavigationBarContainer navigationBarContainer = null;
            if (navigationStack.isEmpty()) {
                navigationBarContainer = new SGNavigationBarContainer(null, this, false);
            } else {
                navigationBarContainer = new SGNavigationBarContainer(navigationStack.peek(), this, false);
            }

            // init
            navigationBarContainer.setVisibility(View.GONE);

            // set the data
            Bundle navigationBarData = new Bundle();
            navigationBarData.putString("targetTab", targetTab);
            navigationBarData.putString("src", src);

            navigationBarContainer.loadData(navigationBarData);

            // add container to stack
            navigationStack.setNavigationBar(navigationBarContainer);

            // and last: add to view hierarchy
            addNavigationBarToHierarchy();
        }
    }

    /**
     * Get the auth_key for autologin from the Storage
     *
     * @return the auth key, or if none present return null
     */
    public String getAutoLoginKey() {
        String autoLoginKey = null;

        PushToken stored = webStorage.getValue("autoLoginKey", "appStart");
        // The literal text "null", which setWebStorageString stores as the second part of every
        // entry, counts as no key.
        if (stored != null && stored.value != null && stored.value.equals("null") == false) {
            autoLoginKey = stored.value;
        }

        return autoLoginKey;
    }

    /**
     * Hides the deep link overlay once the responses of the given link serial are done.
     *
     * @param linkSerial the link serial
     */
    public void deepLinkResponseFinished(int linkSerial) {
        final DeepLinkController deepLinkController = AppServices.getDeepLinkController();
        deepLinkController.setActivity(this);

        deepLinkController.hideOverlayForSerial(linkSerial);
    }

    public void showSplashScreen(SGWebView webView) {
        if (splashScreenContainer != null) {
            splashScreenContainer.showForWebView(webView);
        }
    }

    /**
     * Removes the currently visible page from the given stack and goes back to the first page.
     * Note, that the stack has to hold at least two PageFragments. Otherwise the pop operation is not performed.
     *
     * @param currentWebView {@link SGActivityAbstract#resolveNavigationTarget(SGWebView, String)}
     * @param targetTab
     */
    public void popTabToRoot(SGWebView currentWebView, String targetTab) {
        targetTab = resolveNavigationTarget(currentWebView, targetTab);
        if (targetTab != null) {

            NavigationStack stack = getOrCreateNavigationStack(targetTab, true);

            if (stack != null && stack.size() > 1) {
                final PageFragment rootPage = stack.firstElement();

                if (rootPage != null) {
                    Log.d(tag, "popTabToRoot at navigation stack with target: '" + targetTab + "'");

                    // debug
                    if (isDebugMode()) {
                        logNavigationStacks(tag);
                    }

                    // Every page above the root is removed; the root stays as the only page.
                    stack.popToPage(rootPage);

                    // debug
                    if (isDebugMode()) {
                        logNavigationStacks(tag);
                    }

                    if (stack.hasNavigationBar()) {
                        stack.getNavigationBar().setFragment(rootPage);
                    }

                    if (targetTab.equals(currentNavigationStackName)) {
                        updateNavigationBarTitle(stack, "pop");
                        changeStackFragment(false, stack, "pop", null, rootPage);
                    } else {
                        Log.v(tag, "popTabToRoot in background with target: " + targetTab);
                        updateNavigationBarTitle(stack, "none");
                    }
                }
            } else {
                Log.w(tag, "can not perform 'popTabToRoot' on navigation stack with target: '" + targetTab + "', activeStack.size() <= 1.");
            }
        } else {
            Log.w(tag, "can not perform 'popTabToRoot' with 'target = null'");
        }
    }

    /**
     * Set params for the target stack.
     * If current stack update title and animate changes.
     *
     * @param currentWebView
     * @param title          use navigation stack item title if null
     * @param paramsString   contains the params for the navigationbar to be set.
     */
    public void setNavigationBarParams(SGWebView currentWebView, String title, String paramsString) {

        // get target from calling page
        NavigationStack target = currentWebView.getNavigationStack();

        if (target != null) {

            String targetStackName = target.getTarget();

            if (targetStackName != null) {

                JSONObject params = null;

                if (paramsString != null) {
                    try {
                        params = new JSONObject(paramsString);
                        // The params are stored on the top item, so a later push and pop restores
                        // them for this page.
                        final int stackLocation = target.size() - 1;

                        if (target.getItemAt(stackLocation) != null) {
                            target.getItemAt(stackLocation).setNavigationBarParams(title, params);
                        } else {
                            Log.w(tag, "setNavigationBarParams/is not possible with targetTab: '" + targetStackName + "' " + "and stackLocation: '" + stackLocation + "'");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // and set the title; if we change a stack in the background it is a different situation
                if (targetStackName.equals(currentNavigationStackName)) {
                    updateNavigationBar(target, title, "fade", params);
                } else {
                    updateNavigationBar(target, title, "none", params);
                }
            } else {
                Log.w(tag, "setNavigationBarParams, targetStackName is null.");
            }
        } else {
            Log.w(tag, "setNavigationBarParams, navigationStack is null.");
        }
    }

    public void hideSplashScreen(SGWebView currentWebView) {
        if (splashScreenContainer != null) {
            splashScreenContainer.dismissForWebView(currentWebView);
        }
    }

    /**
     * Remove current page from navigation stack and goes back to the previous page.
     *
     * @param currentWebView on which the popPage command should be performed {@link SGActivityAbstract#resolveNavigationTarget(SGWebView, String)}
     * @param targetTab
     */
    public void popTab(SGWebView currentWebView, String targetTab) {

        final PageFragment currentPage = getCurrentPage();

        if (currentPage != null) {
            // Native pages and commands without a web view always pop; a web view command on a
            // main page is ignored so the root is never popped from the web side.
            if (currentWebView == null || currentPage.isNativePage()) {
                performNativePopTab(currentWebView, targetTab);
            } else {
                // check for main page from webView
                if (isCurrentPageMain()) {
                    Log.i(tag, "popPage/on current main SGWebView");
                } else {
                    performNativePopTab(currentWebView, targetTab);
                }
            }
        } else {
            Log.w(tag, "popPage/currentPage is null.");
        }
    }

    /**
     * @return whether the "ignore_cache" preference is set to 1
     */
    public boolean isIgnoreCacheEnabled() {
        int ignoreCache = AppServices.getSettings().getInt("ignore_cache", 0);

        // Only the value 1 enables it; any other value, including 2, counts as disabled.
        return ignoreCache == 1;
    }

    /**
     * Finishes with a slide transition.
     */
    @Override
    public void finish() {
        // The slide transition is set after finish so it applies to the exit animation of this
        // activity.
        super.finish();
        overridePendingTransition(AnimIds.sg_slide_in_left, AnimIds.sg_slide_out_right);
    }

    /**
     * Check if the application was updated and let the update controller handle it.
     */
    public void checkAppVersionUpdate() {
        final boolean isUpdatedAppVersion = isUpdatedAppVersion();
        if (isUpdatedAppVersion) {
            if (updateController == null) {
                updateController = UpdateController.getInstance(this);
            }
            updateController.onAppUpdated();
        }
        Log.v(tag, "isUpdatedAppVersion: " + isUpdatedAppVersion);
        // save app version
        storeAppVersion();
    }

    public void setSplashScreen(SGWebView currentWebView, String uri) {
        if (splashScreenContainer != null) {
            splashScreenContainer.setSplashScreen(currentWebView, uri);
        }
    }

    /**
     * @return versionCode of the app package. If the package is not found the versionCode is 0.
     */
    protected int getVersionCode() {
        int versionCode = 0;

        try {
            // If the package cannot be found the code stays 0.
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionCode;
    }

    public HashMap<String, String> getWebStorageMap(final String webStorageName) {

        return webStorage.getStorageMap(webStorageName);
    }

    /**
     * Marks the stack of the given target for cleaning.
     *
     * @param currentWebView {@link SGActivityAbstract#resolveNavigationTarget(SGWebView, String)}
     * @param targetTab
     */
    public void cleanTab(SGWebView currentWebView, String targetTab) {

        String navigationTarget = resolveNavigationTarget(currentWebView, targetTab);

        if (navigationTarget != null) {

            NavigationStack activeStack = getOrCreateNavigationStack(navigationTarget, true);

            Log.d(tag, "perform cleanTab with target : '" + navigationTarget + "'");

            if (activeStack != null) {
                cleanTabStack = activeStack;
            } else {
                Log.w(tag, "Target stack is null for given targetTab  " + targetTab);
            }
        } else {
            Log.w(tag, "Cannot perform 'cleanTab'. Given targetTab is null");
        }
    }

    /**
     * @return stored app version. If no value is defined, -1 is returned.
     */
    protected int getStoredAppVersion() {
        return preferences.getInt("sg_app_version", -1);
    }

    protected void performNativePopTab(SGWebView currentWebView, String targetTab) {

        Log.v(tag, "call performNativePopTab");

        targetTab = resolveNavigationTarget(currentWebView, targetTab);
        NavigationStack activeStack = getOrCreateNavigationStack(targetTab, true);

        if (activeStack != null) {
            popFragmentFromStack(activeStack, targetTab);
        }
    }

    /**
     * @param targetTab
     * @return the targetTab if it is a valid target, otherwise null
     */
    protected String filterTargetTab(String targetTab) {

        if (targetTab != null && UrlUtils.isValidTarget(targetTab) == false) {
            targetTab = null;
        }

        return targetTab;
    }

    /**
     * Stores the actual versionCode to the preferences
     */
    protected void storeAppVersion() {
        preferences.putInt("sg_app_version", getVersionCode());
    }

    /**
     * Converts the speedFactor from String to float
     *
     * @param speedFactor string to be converted to float
     * @return returns 1f if value not defined or negative, otherwise the float value.
     */
    protected float parseSpeedFactor(String speedFactor) {
        float speedFactorAsFloat = 1f;

        if (speedFactor != null) {
            try {
                speedFactorAsFloat = Float.parseFloat(speedFactor);

                // Negative factors and unparsable text fall back to 1, so the default animation
                // speed is used.
                if (speedFactorAsFloat < 0f) {
                    speedFactorAsFloat = 1f;
                }
            } catch (RuntimeException e) {
                // do nothing
            }
        }

        return speedFactorAsFloat;
    }

    /**
     * Compares the stored versionCode with the actual one.
     *
     * @return true, if the stored versionCode is lower than the actual one.
     */
    protected boolean isUpdatedAppVersion() {
        // A missing stored version reads as -1, so the first start counts as an update as long as
        // versionCode is not below zero.
        return getStoredAppVersion() < getVersionCode();
    }

    public WebStorage getWebStorage() {
        return webStorage;
    }

    /**
     * Removes the scheme from given url.
     *
     * @param url to strip the scheme from
     * @return url without scheme
     */
    public String stripUrlScheme(String url) {
        // Only the first occurrence of "scheme:" is removed, e.g. "sgapi:foo" becomes "foo"; a url
        // without scheme would build the string "null:".
        return url.replaceFirst(Uri.parse(url).getScheme() + ":", "");
    }

    protected void registerInterjectionOverlay() {
        AppServices.getLayerController().setInterjectionOverlay(interjectionOverlay);
    }

    /**
     * Checks whether the given url uses the "sgapi" scheme.
     *
     * @param url to check
     * @return whether the url is an api url
     */
    public boolean isSgApiUrl(String url) {
        boolean isApi = false;

        if (url != null) {

            String scheme = Uri.parse(url).getScheme();

            if (scheme != null) {
                // Only the "sgapi" scheme counts; http and https are excluded explicitly, and a
                // url without a scheme is logged and returns false.
                if (!scheme.equals("http") && !scheme.equals("https") && scheme.equals("sgapi")) {
                    isApi = true;
                }
            } else {
                Log.w(tag, "isApiUrl has no Scheme(): " + url);
            }
        }

        return isApi;
    }

    /**
     * Check if the current visible page is a main page.
     *
     * @return true if the current page is main page
     */
    protected boolean isCurrentPageMain() {
        PageFragment currentPage = getCurrentPage();
        return currentPage != null ? currentPage.isMainPage() : false;
    }

    public boolean fileExists(String fileName) {
        File file = getBaseContext().getFileStreamPath(fileName);

        return file != null && file.exists();
    }

    public String readFileAsString(String fileName) {
        StringBuffer fileContent = new StringBuffer();

        if (fileName != null) {

            FileInputStream fis = null;

            try {
                fileContent = new StringBuffer();
                fis = openFileInput(fileName);

                int read;
                // Reading byte by byte turns each byte into one char, so text is read correctly
                // only for single-byte content.
                while ((read = fis.read()) != -1) {
                    fileContent.append(Character.toString((char) read));
                }
            } catch (IOException e) {
                e.printStackTrace();
                Log.v(tag, e.getMessage());
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.v(tag, e.getMessage());
                    }
                }
            }
        }
        // A missing file or read error returns what was read so far, or an empty string.
        return fileContent.toString();
    }

    /**
     * Applies the theme without actionbar and requests a window without title.
     */
    protected void applyNoActionBarTheme() {
        setTheme(StyleIds.sgNoActionBar);
        Window window = getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Handles the results of the Google Wallet requests (masked and full wallet).
     * A successful result is sent to the server, a cancel is reported and any
     * other result code is checked as error.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Logging.
        Log.v(tag, "onActivityResult - requestCode: " + requestCode + " - resultCode: " + resultCode);

        int errorCode = -1;
        if (data != null) {
            // The error code defaults to -1 when no intent is returned; an OK result with null
            // data would fail on hasExtra below.
            errorCode = data.getIntExtra("com.google.android.gms.wallet.EXTRA_ERROR_CODE", -1);
        }

        // Request codes 1001 and 1002 both end in a masked wallet update or cancel, while 1004
        // handles the full wallet; other codes are ignored.
        switch (requestCode) {

            // masked wallet request
            case 1001:
                switch (resultCode) {
                    case RESULT_OK:
                        if (data.hasExtra("com.google.android.gms.wallet.EXTRA_MASKED_WALLET")) {
                            MaskedWallet wallet = data.getParcelableExtra("com.google.android.gms.wallet.EXTRA_MASKED_WALLET");
                            sendMaskedWalletUpdate(wallet);
                        }
                        break;
                    case RESULT_CANCELED:
                        cancelGoogleWalletRequest("maskedWallet");
                        break;
                    default:
                        checkWalletErrorCode("maskedWallet", errorCode);
                        break;
                }
                break;
            // changed masked wallet
            case 1002:
                switch (resultCode) {
                    case RESULT_OK:
                        Log.i(tag, "Masked Wallet Changed... Result OK. Making googleWalletUpdate request to server");
                        if (data.hasExtra("com.google.android.gms.wallet.EXTRA_MASKED_WALLET")) {
                            MaskedWallet wallet = data.getParcelableExtra("com.google.android.gms.wallet.EXTRA_MASKED_WALLET");
                            sendMaskedWalletUpdate(wallet);
                        }
                        break;
                    case RESULT_CANCELED:
                        cancelGoogleWalletRequest("maskedWallet");
                        break;
                    default:
                        checkWalletErrorCode("maskedWallet", errorCode);
                        break;
                }
                break;
            // full wallet request
            case 1004:
                switch (resultCode) {
                    case RESULT_OK:
                        if (data.hasExtra("com.google.android.gms.wallet.EXTRA_FULL_WALLET")) {
                            FullWallet fullWallet = data.getParcelableExtra("com.google.android.gms.wallet.EXTRA_FULL_WALLET");
                            sendFullWalletToServer(fullWallet);
                        }
                        break;
                    case RESULT_CANCELED:
                        cancelGoogleWalletRequest("fullWallet");
                        break;
                    default:
                        checkWalletErrorCode("fullWallet", errorCode);
                        break;
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back handling order for the main activity: open layers first, then an open background
        // menu, then an open scanner (closed), then a main page (consumed), then
        // popping the current stack, then the recent-tab history, and only last leaving the
        // activity.
        if (this instanceof Hook) {
            // make sure backward navigation (i.e. back key) works as expected
            final NavigationStack currentNavigationStack = getCurrentNavigationStack();

            if (layerManager.isEmpty() == false) {
                // pop layer content
                layerManager.popLayer();
                Log.i(tag, "onBackPressed/on SGLayer");
            }
            else if (backgroundMenu != null && backgroundMenu.isMenuOpen()) {
				backgroundMenu.closeMenu();
				Log.i(tag, "onBackPressed/on SlidingMenu");
            } else if (scannerController.handleBackPress()) {
                Log.i(tag, "onBackPressed on Scanner Fragment");
            } else if (isCurrentPageMain()) {
                Log.i(tag, "onBackPressed/on current main webview");
            } else if (currentNavigationStack != null && currentNavigationStack.size() > 1) {
                // if we have more than one item in the stack: replace previous fragment  as current content
                popFragmentFromStack(getCurrentNavigationStack(), currentNavigationStackName);
                Log.i(tag, "onBackPressed/on currentNavigationStack: " + currentNavigationStackName);
            } else if (tempTabStack.size() > 0) {
                // if the temporary navigation stack is not empty:
                // take the last stack from there and make it active
                tempTabName = tempTabStack.remove(0);

                final NavigationStack newActiveStack = getOrCreateNavigationStack(tempTabName, false);

                // If the history entry is the current tab or its stack is empty, back is handled
                // again recursively; each call removes one entry, so the recursion ends once
                // tempTabStack is empty.
                if (!tempTabName.equals(getCurrentNavigationStack().getTarget())) {
                    if (newActiveStack != null) {
                        if (!newActiveStack.isEmpty()) {
                            showTab(tempTabName, null, null);
                        } else {
                            // the temporary stack is empty, go back once more
                            onBackPressed();
                        }
                    }
                } else {
                    // the temporary stack is the current one, go back once more
                    onBackPressed();
                }
            } else {
                // no other tempTabStack entries exist: return to the previous activity
                super.onBackPressed();
                Log.i(tag, "onBackPressed/last page on current stack => exit activity");
            }
        } else {
            super.onBackPressed();
        }

    }

    /**
     * Locks the orientation to landscape on tablets, portrait otherwise.
     */
    @Override
    public void onConfigurationChanged(Configuration _configuration) {
        super.onConfigurationChanged(_configuration);
        Log.v(tag, "onConfigurationChanged() called");
        // Each configuration change locks the orientation again: landscape in tablet mode,
        // portrait otherwise.
        if (tabletMode) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Make sure to call the super method, so that we can do some checks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Log.i(tag, "onCreate(), " + getClass().getSimpleName());

        // check if a static initialization with the library config has been
        // performed successfully
        if (!libraryInitialized) {
            // Every instance depends on the static config set by initLibrary, so creation fails
            // fast here rather than running later with a null api key, code base or app
            // identifier.
            throw new IllegalStateException("initLibrary() was not called by the application.");
        }

        // add items
        initAllowedDomains();

        // The domain list is filled before super.onCreate, so isAllowedDomain already works for
        // anything super.onCreate triggers; the list is filled only once per process.
        super.onCreate(savedInstanceState);

        // Controllers must exist before checkAppVersionUpdate and onSetupViews run, because both
        // read preferences and controllers set here.
        initControllers();

        // log info
        logDeviceInfo();
        checkAppVersionUpdate();

        fragmentManager = getSupportFragmentManager();

        initNavigationStacks();

        deviceInfo = DeviceInfo.getInstance(this);
        screenWidth = deviceInfo.getScreenWidth();
        screenHeight = deviceInfo.getScreenHeight();
        statusBarHeight = deviceInfo.getStatusBarHeight();
        navigationBarHeight = deviceInfo.getNavigationBarHeight();

        // apply theme
        applyNoActionBarTheme();

        // create views
        onSetupViews();


        if (isDebugMode()) {
            Toast toast = Toast.makeText(this, "DEV version => sglib version is: '1.2' and appVersion: '" + getAppVersionName(this) + "' and codeBase is: "
                    + getCodeBase() + "'", Toast.LENGTH_LONG);
            toast.show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {

        // Only the main activity releases the shared session, url and layer singletons and the
        // page loader; other activities just finish normally.
        if (!(this instanceof Hook)) {
            super.onDestroy();

        } else {

            Log.i(tag, "onDestroy(), " + getClass().getSimpleName());

            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            SessionController.getInstance(this).release();
            UrlController.getInstance(this).release();
            LayerManager.getInstance(this).release();

            pageLoader.cleanUp();

            super.onDestroy();
        }
    }

    @Override
    protected void onPause() {

        Log.i(tag, "onPause(), " + getClass().getSimpleName());
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Reports a granted permission request to the permission manager.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        PermissionManager permissionManager = PermissionManager.getInstance(this);

        // Only the first result is checked; a denied or empty result is not reported to the
        // permission manager.
        if (grantResults.length != 0) {

            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                permissionManager.dispatchResult(requestCode, true);
            }
        }
    }

    @Override
    protected void onResume() {

        Log.i(tag, "onResume(), " + getClass().getSimpleName());

        super.onResume();
        // Only the main activity checks its layouts here; onSetupViews must have assigned all four
        // containers by now or the activity fails on resume.
        if (this instanceof Hook) {

            // basic check for required layouts
            if (layoutForMainContentAndNavigationBar == null) {
                throw new MissingLayoutException("Please set the required Layout to layoutForMainContentAndNavigationBar");
            }
            if (frameLayoutForMainContent == null) {
                throw new MissingLayoutException("Please set the required Layout to frameLayoutForMainContent");
            }
            if (frameLayoutForNavigationBar == null) {
                throw new MissingLayoutException("Please set the required Layout to frameLayoutForNavigationBar");
            }
            if (frameLayoutForMenuBar == null) {
                throw new MissingLayoutException("Please set the required Layout to frameLayoutForMenuBar");
            }

            // Controllers are fetched again on every resume of the main activity, so singletons
            // released in onDestroy of an earlier instance are picked up again and re-attached to
            // this one.
            initControllers();
        }
    }

    @Override
    public void onStart() {

        Log.i(tag, "onStart(), " + getClass().getSimpleName());

        super.onStart();
    }

    @Override
    public void onStop() {

        Log.i(tag, "onStop(), " + getClass().getSimpleName());

        super.onStop();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onTrimMemory(int trimMemoryLevel) {
        super.onTrimMemory(trimMemoryLevel);

        switch (trimMemoryLevel) {
            // The number of pages kept per stack shrinks with memory pressure: 16, then 8, then 4;
            // COMPLETE and unknown levels fall through to onLowMemory.
            case TRIM_MEMORY_RUNNING_MODERATE:
                Log.i(tag, "call onTrimMemory with level - TRIM_MEMORY_RUNNING_MODERATE");
                releaseFragmentsFromStacks(16);
                break;

            case TRIM_MEMORY_RUNNING_LOW:
                Log.i(tag, "call onTrimMemory with level - TRIM_MEMORY_RUNNING_LOW");
                releaseFragmentsFromStacks(8);
                break;

            case TRIM_MEMORY_RUNNING_CRITICAL:
                Log.i(tag, "call onTrimMemory with level - TRIM_MEMORY_RUNNING_CRITICAL");
                releaseFragmentsFromStacks(4);
                break;

            // Hidden and background levels release nothing.
            case TRIM_MEMORY_UI_HIDDEN:
                Log.i(tag, "call onTrimMemory with level - TRIM_MEMORY_UI_HIDDEN");
                break;

            case TRIM_MEMORY_BACKGROUND:
                Log.i(tag, "call onTrimMemory with level - TRIM_MEMORY_BACKGROUND");
                break;

            case TRIM_MEMORY_MODERATE:
                Log.i(tag, "call onTrimMemory with level - TRIM_MEMORY_MODERATE");
                break;

            case TRIM_MEMORY_COMPLETE:
                Log.i(tag, "call onTrimMemory with level - TRIM_MEMORY_COMPLETE");
                onLowMemory();
                break;

            default:
                Log.i(tag, "call onTrimMemory with level - DEFAULT");
                onLowMemory();
                break;
        }
    }

    /**
     * Called at the end of onCreate; override to set up the views.
     */
    protected void onSetupViews() {

    }

    public void openNativeTab(String url) {

        String stackUrl = isSgApiUrl(url) ? stripUrlScheme(url) : url;

        NavigationStack matchingNavigationStack = urlController.getNavigationStackForUrl(stackUrl);

        // The url is passed as the stack target, so the visible fragment changes only when the url
        // equals currentNavigationStackName; otherwise only that stack's bar is updated.
        popFragmentFromStack(matchingNavigationStack, url);
    }

    public void setAutologinKey(String key) {
        PushToken entry = new PushToken(key, "appStart");
        webStorage.putValue("autoLoginKey", entry);
    }

    public void pushNotificationResponseFinished(String notificationId) {
        pushNotificationHandler.onNotificationHandled(notificationId);
    }

    public void openPageExtern(String src) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(src)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * Close the navigation menu
     *
     * @param targetTab references the menu which should be hidden
     */
    public void hideBackgroundMenu(String targetTab) {
        if (backgroundMenu != null) {
            // hide it
            if (backgroundMenu.getIsMenuOpenFinished()) {
                backgroundMenu.closeMenu();
            } else {
                Log.w(tag, "BackgroundMenu is already closed.");
            }
        } else {
            Log.w(tag, "SGshowBackgroundMenu, SGsetBackgroundMenu not called.");
        }
    }

    public void showMenuBar(String animation) {
        // check if currentMenuBar exists
        if (currentMenuBar != null) {

            if (!currentMenuBar.getIsVisible()) {
                // make the container visible
                currentMenuBar.setIsVisible(true);

                int animationId = -1;
                if (animation != null) {
                    if (animation.equalsIgnoreCase("fade")) {
                        animationId = AnimIds.sg_fade_in;
                    } else if (animation.equalsIgnoreCase("slide")) {
                        animationId = AnimIds.sg_push_up_in;
                    }
                }

                // make the container visible with the defined animation
                currentMenuBar.setVisibleAnimated(true, animationId);

            } else {
                Log.w(tag, "SGshowMenuBar/mCurrentMenuBar is still visible!");
            }
        } else {
            Log.w(tag, "SGshowMenuBar/mCurrentMenuBar is null!");
        }
    }

    public void hideMenuBar(String animation) {
        // check if currentMenuBar exists
        if (currentMenuBar != null) {

            if (currentMenuBar.getIsVisible()) {
                // make the container invisible
                currentMenuBar.setIsVisible(false);

                int animationId = -1;
                if (animation != null) {
                    if (animation.equalsIgnoreCase("fade")) {
                        animationId = AnimIds.sg_fade_out;
                    } else if (animation.equalsIgnoreCase("slide")) {
                        animationId = AnimIds.sg_pull_down_out;
                    }
                }

                // hide the container with the defined animation
                currentMenuBar.setVisibleAnimated(false, animationId);

            } else {
                Log.w(tag, "SGhideMenuBar/mCurrentMenuBar is still not visible.");
            }
        } else {
            Log.w(tag, "SGhideMenuBar/mCurrentMenuBar is null!");
        }
    }

    public void setMenuBar(String src) {
        // check layout is set
        if (frameLayoutForMenuBar != null) {
            // check if there is already a menu loaded
            if (currentMenuBar != null) {
                // clear layout
                currentMenuBar.clear();
                // set the old MenuBar to null
                currentMenuBar = null;
            }

            // create a new container and resource
            currentMenuBar = new SGMenuBarContainer(this, false);
            currentMenuBar.setVisibility(View.GONE);

            // set the data
            Bundle menuBarData = new Bundle();
            menuBarData.putString("src", src);
            currentMenuBar.loadData(menuBarData);

            // add container to layout
            frameLayoutForMenuBar.removeAllViews();
            frameLayoutForMenuBar.addView(currentMenuBar);
        }
    }

    public void googleWalletChangeMaskedWallet(String googleTransactionId) {
        walletController.changeMaskedWallet(googleTransactionId);
    }

    public void setFlashlightMode(String flashlightMode) {
        scannerController.setFlashMode(flashlightMode);
    }

    public void closeScanner(String target) {
        scannerController.closeScanner(target);
    }

}
