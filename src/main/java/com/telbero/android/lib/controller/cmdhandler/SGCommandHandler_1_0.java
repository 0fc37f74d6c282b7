/*
 * Turns command messages into calls on the inherited sgActivityAbstract. Each handler gets the
 * command name, a parameter map and the SGWebView that sent the command, or null when no WebView
 * sent it. It reads named entries from the map, checks the ones it needs, and then either forwards
 * them or logs that the command is not valid. Each handler has a "_spec" partner that describes
 * its parameters as Map<String, Object>. Numbers are cast to Double and nested values to List or
 * Map, which matches what Gson produces when it parses JSON into Object. No handler reads
 * commandName, and TAG is the only state the class holds.
 */
package com.telbero.android.lib.controller.cmdhandler;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telbero.android.lib.controller.CommandLogger;
import com.telbero.android.lib.view.custom.SGWebView;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Command handlers of the command set 1.0. Every command has a handler method and a matching
 * "_spec" method that describes the type of its parameters.
 */
public class SGCommandHandler_1_0 extends SGCommandHandler {

	/**
	 * getClass() gives the runtime class, so a subclass logs under its own simple name, not under
	 * SGCommandHandler_1_0.
	 */
	private String TAG = this.getClass().getSimpleName();

	/**
	 * When "parameters" is missing, an empty JSONArray is used, so args is never null. Only a
	 * missing "event" drops the command. For example, event "x" with no parameters forwards "x"
	 * and an empty array.
	 */
	public void broadcastEvent(String commandName, Map<String, Object> params, SGWebView sgWebView) {
		String event = (String) params.get("event");
		List<Object> jsonParams = (List<Object>) params.get("parameters");
		JSONArray args = jsonParams != null ? new JSONArray(jsonParams) : new JSONArray();

		if (event != null) {
			sgActivityAbstract.broadcastEvent(event, args);
		} else {
			Log.w(TAG, "The command 'broadcastEvent' is not valid.");
		}
	}

	/**
	 * The trailing braces create an anonymous TypeToken subclass, and that is how Gson captures
	 * the generic type Map<String, Object> at runtime. Every _spec method below returns a new
	 * token of this same type and ignores commandName.
	 */
	public Object broadcastEvent_spec(String commandName) {
		return new TypeToken<Map<String, Object>>() {
		};
	}

	/**
	 * Both params and the map contents are ignored. The WebView, which may be null, is forwarded
	 * with two fixed null arguments.
	 */
	public void clearCache(String commandName, Map<String, Object> params, SGWebView sgWebView) {
		sgActivityAbstract.clearCache(sgWebView, null, null);
	}

	public Object clearCache_spec(String commandName) {
		return new TypeToken<Map<String, Object>>() {
		};
	}

	/**
	 * "animation" is forwarded without a check, so it may be null.
	 */
	public void closeScanner(String commandName, Map<String, Object> params, SGWebView sgWebView) {
		String effect = (String) params.get("animation");
		sgActivityAbstract.closeScanner(effect);

	}

	public Object closeScanner_spec(String commandName) {
		return new TypeToken<Map<String, Object>>() {
		};
	}

	/**
	 * In this class a caller of the wrong origin is usually reported through CommandLogger, while
	 * missing parameters go to Log.w. That keeps the two kinds of rejection apart in the logs.
	 */
	public void closeView(String commandName, Map<String, Object> params, SGWebView sgWebView) {
		if (sgWebView != null) {
			sgActivityAbstract.closeView(sgWebView);
		} else
			CommandLogger.log(TAG, "The command 'closeView' can only be called from a WebView.");
	}

	public Object closeView_spec(String commandName) {
		return new TypeToken<Map<String, Object>>() {
		};
	}

	/**
	 * The request id comes from "pageId" and src from "serial". Status and maxAge arrive as Double
	 * and are cut to int by intValue, so status 200.0 becomes 200 and maxAge 3600.9 becomes 3600.
	 * A value beyond the int range is clamped to Integer.MAX_VALUE.
	 */
	public void dataResponse(String commandName, Map<String, Object> params, SGWebView sgWebView) {
		String requestId = (String) params.get("pageId");
		String src = (String) params.get("serial");
		Double status = (Double) params.get("status");
		String body = (String) params.get("body");
		String bodyContentType = (String) params.get("bodyContentType");
		Double maxAge = (Double) params.get("maxAge");
		String bucket = (String) params.get("bucket");
		// The default must be set before maxAge.intValue() below, because calling it on a null
		// Double would throw NullPointerException. Body, content type and bucket stay optional and
		// may be forwarded as null.
		if (maxAge == null)
			maxAge = 0.0D;

		// Unlike most handlers, this one accepts the command only when no WebView sent it.
		if (sgWebView == null) {

			if (status != null) {
				sgActivityAbstract.dataResponse(requestId, src, status.intValue(), body, bodyContentType, maxAge.intValue(),
						bucket);
			} else {

				Log.w(TAG, "The command 'dataResponse' is not valid.");
			}
		} else {
			CommandLogger.log(TAG, "The command 'dataResponse' can not be called from a WebView.");
		}
	}

	public Object dataResponse_spec(String commandName) {
		return new TypeToken<Map<String, Object>>() {
		};
	}

	/**
	 * Called from a WebView, the tab id may be null and that WebView goes along. Without a
	 * WebView, "target" is required and null is passed in its place. Note the key is "target"
	 * here, where the other tab commands use "targetTab".
	 */
	public void flushTab(String commandName, Map<String, Object> params, SGWebView sgWebView) {
		String tabId = (String) params.get("target");
		if (sgWebView != null) {
			sgActivityAbstract.flushTab(sgWebView, tabId);
		} else if (tabId != null) {
			sgActivityAbstract.flushTab(sgWebView, tabId);
		} else {
			Log.w(TAG, "The command 'flushTab' is not valid.");
		}
	}

	public Object flushTab_spec(String commandName) {
		return new TypeToken<Map<String, Object>>() {
		};
	}

	/**
	 * A numeric minAccuracy is turned into text by Double.toString, so 50 arrives as "50.0". A
	 * missing timeout becomes 0.0. A timeout that is not a number fails the Double cast with
	 * ClassCastException.
	 */
	public void getLocation(String commandName, Map<String, Object> params, SGWebView sgWebView) {
		String minAccuracy = params.get("minAccuracy") != null ? String.valueOf(params.get("minAccuracy")) : null;
		double timeout = params.get("timeout") != null ? (Double) params.get("timeout") : 0.0D;

		sgActivityAbstract.getLocation(sgWebView, minAccuracy, timeout);
	}

	public Object getLocation_spec(String commandName) {
		return new TypeToken<Map<String, Object>>() {
		};
	}

	/**
	 * Params and the WebView are both ignored.
	 */
	public void getPushNotificationToken(String commandName, Map<String, Object> params, SGWebView sgWebView) {
		sgActivityAbstract.getPushNotificationToken();
	}

	public Object getPushNotificationToken_spec(String commandName) {
		return new TypeToken<Map<String, Object>>() {
		};
	}

	/**
	 * "serial" is read as a number and passed on as integer text: 1700.9 becomes "1700" because
	 * intValue truncates. The command needs a WebView and both entries.
	 */
	public void getWebStorageEntry(String commandName, Map<String, Object> params, SGWebView sgWebView) {
		String key = (String) params.get("name");
		Double tslimit = (Double) params.get("serial");
		if (sgWebView != null) {

			if (key != null && tslimit != null) {
				String timeStamp = String.valueOf(tslimit.intValue());
				sgActivityAbstract.getWebStorageEntry(sgWebView, key, timeStamp);
			} else {
				Log.w(TAG, "The command 'getWebStorageEntry' is not valid.");
			}
		} else
			CommandLogger.log(TAG, "The command 'getWebStorageEntry' can only be called from a WebView.");
	}

	public Object getWebStorageEntry_spec(String commandName) {
		return new TypeToken<Map<String, Object>>() {
		};
	}

	/**
	 * A missing transaction id is logged at error level here, while the other handlers warn.
	 */
	public void googleWalletChangeMaskedWallet(String commandName, Map<String, Object> params,
			SGWebView sgWebView) {
		String googleTransactionId = (String) params.get("googleTransactionId");
		if (googleTransactionId != null) {
			sgActivityAbstract.googleWalletChangeMaskedWallet(googleTransactionId);
		} else {
			Log.e(TAG, "The command 'googleWalletChangeMaskedWallet' is not valid.");
		}
	}

	public Object googleWalletChangeMaskedWallet_spec(String commandName) {
		return new TypeToken<Map<String, Object>>() {
		};
	}

	/**
	 * booleanValue() runs only after the null check, so an absent "success" is logged rather than
	 * thrown. The two error texts are optional and may be null.
	 */
	public void googleWalletEnd(String commandName, Map<String, Object> params, SGWebView sgWebView) {
		String googleTransactionId = (String) params.get("googleTransactionId");
		String errorReason = (String) params.get("errorReason");
		String reason = (String) params.get("errorReasonDetailed");
		Boolean success = (Boolean) params.get("success");
		if ((success != null) && (googleTransactionId != null)) {
			sgActivityAbstract.googleWalletEnd(sgWebView, success.booleanValue(), googleTransactionId, errorReason, reason);
		} else {
			Log.w(TAG, "The command 'googleWalletEnd' is not valid.");
		}
	}

	public Object googleWalletEnd_spec(String commandName) {
		return new TypeToken<Map<String, Object>>() {
		};
	}

	/**
	 * All four values must be strings, "lineItems" included. Any other JSON type fails the String
	 * cast before the null checks run.
	 */
	public void googleWalletSendFullWalletRequest(String commandName, Map<String, Object> params,
			SGWebView sgWebView) {
		String productLabel = (String) params.get("lineItems");
		String googleTransactionId = (String) params.get("googleTransactionId");
		String totalPrice = (String) params.get("totalPrice");
		String currencyCode = (String) params.get("currencyCode");
		if ((productLabel != null) && (googleTransactionId != null) && (totalPrice != null) && (currencyCode != null)) {
			sgActivityAbstract.googleWalletSendFullWalletRequest(sgWebView, productLabel, googleTransactionId, totalPrice, currencyCode);
		} else {
			Log.w(TAG, "The command 'googleWalletSendFullWalletRequest' is not valid.");
		}
	}

	public Object googleWalletSendFullWalletRequest_spec(String commandName) {
		return new TypeToken<Map<String, Object>>() {
		};
	}

	/**
	 * The shop name is read from "merchantName", and all three values are required. No WebView is
	 * passed on.
	 */
	public void googleWalletStart(String commandName, Map<String, Object> params, SGWebView sgWebView) {
		String totalPrice = (String) params.get("totalPrice");
		String currencyCode = (String) params.get("currencyCode");
		String shopName = (String) params.get("merchantName");
		if ((totalPrice != null) && (currencyCode != null) && (shopName != null)) {
			sgActivityAbstract.googleWalletStart(totalPrice, currencyCode, shopName);
		} else {
			Log.w(TAG, "The command 'googleWalletStart' is not valid.");
		}
	}

	public Object googleWalletStart_spec(String commandName) {
		return new TypeToken<Map<String, Object>>() {
		};
	}

	/**
	 * The target menu is forwarded unchecked, so it may be null.
	 */
	public void hideBackgroundMenu(String commandName, Map<String, Object> params, SGWebView sgWebView) {
		String targetBGMenue = (String) params.get("targetMenu");
		sgActivityAbstract.hideBackgroundMenu(targetBGMenue);
	}

	public Object hideBackgroundMenu_spec(String commandName) {
		return new TypeToken<Map<String, Object>>() {
		};
	}

	/**
	 * "animation" is optional and is forwarded as read.
	 */
	public void hideMenuBar(String commandName, Map<String, Object> params, SGWebView sgWebView) {
		String animation = (String) params.get("animation");
		sgActivityAbstract.hideMenuBar(animation);

	}

	public Object hideMenuBar_spec(String commandName) {
		return new TypeToken<Map<String, Object>>() {
		};
	}

	/**
	 * From a WebView only "animation" is needed and the tab may be null. Otherwise both are
	 * needed, so the receiver always has either a WebView or a tab name. showNavigationBar and
	 * setNavigationBar follow the same rule.
	 */
	public void hideNavigationBar(String commandName, Map<String, Object> params, SGWebView sgWebView) {
		String tab = (String) params.get("targetTab");
		String animation = (String) params.get("animation");
		if (sgWebView != null) {

			if (animation != null) {
				sgActivityAbstract.hideNavigationBar(sgWebView, tab, animation);
			} else {
				Log.w(TAG, "The command 'hideNavigationBar' is not valid.");
			}
		} else if ((animation != null) && (tab != null)) {
			sgActivityAbstract.hideNavigationBar(sgWebView, tab, animation);
		} else {
			Log.w(TAG, "The command 'hideNavigationBar' is not valid.");
		}
	}

	public Object hideNavigationBar_spec(String commandName) {
		return new TypeToken<Map<String, Object>>() {
		};
	}

	/**
	 * The WebView may be null here, since there is no origin check.
	 */
	public void hideSplashScreen(String commandName, Map<String, Object> params, SGWebView sgWebView) {
		sgActivityAbstract.hideSplashScreen(sgWebView);
	}

	public Object hideSplashScreen_spec(String commandName) {
		return new TypeToken<Map<String, Object>>() {
		};
	}

	/**
	 * The command named "onload" is forwarded as onPageLoaded, and only for commands sent from a
	 * WebView.
	 */
	public void onload(String commandName, Map<String, Object> params, SGWebView sgWebView) {
		if (sgWebView != null) {
			sgActivityAbstract.onPageLoaded(sgWebView);
		} else {
			CommandLogger.log(TAG, "The command 'onLoad' can only be called from a WebView.");
		}
	}

	public Object onload_spec(String commandName) {
		return new TypeToken<Map<String, Object>>() {
		};
	}

	/**
	 * Both nested maps become JSONObjects, and an empty one is used when the map is absent, so the
	 * receiver never gets null objects. Only "src" is required. The two trailing flags are always
	 * false and true for this command.
	 */
	public void openPage(String commandName, Map<String, Object> params, SGWebView sgWebView) {
		String src = (String) params.get("src");
		String targetId = (String) params.get("targetTab");
		String title = (String) params.get("title");
		String previewSrc = (String) params.get("previewSrc");

		Map<String, Object> previewParams = (Map<String, Object>) params.get("previewParams");
		Map<String, Object> navigationBarParams = (Map<String, Object>) params.get("navigationBarParams");

		JSONObject previewObject = previewParams != null ? new JSONObject(previewParams) : new JSONObject();
		JSONObject navigationObject = navigationBarParams != null ? new JSONObject(navigationBarParams)
				: new JSONObject();

		if (src != null) {
			sgActivityAbstract.openPage(sgWebView, src, targetId, title, previewSrc, previewObject, navigationObject, false,
					true);
		} else {
			Log.w(TAG, "The command 'openPage' is not valid.");
		}
	}

	/**
	 * "src" holds the external address and is the only entry read.
	 */
	public void openPageExtern(String commandName, Map<String, Object> params, SGWebView sgWebView) {
		String externUrl = (String) params.get("src");
		if (externUrl != null) {
			sgActivityAbstract.openPageExtern(externUrl);
		} else {
			Log.w(TAG, "The command 'openPageExtern' is not valid.");
		}
	}

	public Object openPageExtern_spec(String commandName) {
		return new TypeToken<Map<String, Object>>() {
		};
	}

	public Object openPage_spec(String commandName) {
		return new TypeToken<Map<String, Object>>() {
		};
	}

	/**
	 * The "eventParams" value is turned back into JSON text with Gson, so a map parsed from
	 * {"a":1} becomes the text {"a":1.0}. The final argument is always null.
	 */
	public void openScanner(String commandName, Map<String, Object> params, SGWebView sgWebView) {
		String url = (String) params.get("src");
		Object eventParamsObj = params.get("eventParams");
		String eventParams = eventParamsObj != null ? new Gson().toJson(eventParamsObj)
				: null;
		String effect = (String) params.get("animation");

		if (url != null)
			sgActivityAbstract.openScanner(sgWebView, url, eventParams, effect, null);
		else
			Log.w(TAG, "The command 'openScanner' is not valid.");

	}

	public Object openScanner_spec(String commandName) {
		return new TypeToken<Map<String, Object>>() {
		};
	}

	/**
	 * Params are ignored, and only the sending WebView is passed on.
	 */
	public void pageSizeDidChange(String commandName, Map<String, Object> params, SGWebView sgWebView) {
		if (sgWebView != null) {
			sgActivityAbstract.pageSizeDidChange(sgWebView);
		} else {
			CommandLogger.log(TAG, "The command 'pageSizeDidChange' can only be called from a WebView.");
		}
	}

	public Object pageSizeDidChange_spec(String commandName) {
		return new TypeToken<Map<String, Object>>() {
		};
	}

	/**
	 * This follows the same origin rule as flushTab: a WebView caller may omit the tab, and any
	 * other caller must name one in "targetTab".
	 */
	public void popTab(String commandName, Map<String, Object> params, SGWebView sgWebView) {
		String tabId = (String) params.get("targetTab");
		if (sgWebView != null)
			sgActivityAbstract.popTab(sgWebView, tabId);
		else if (tabId != null)
			sgActivityAbstract.popTab(sgWebView, tabId);
		else
			Log.w(TAG, "The command 'popTab' is not valid.");
	}

	/**
	 * Same rule as popTab: from a WebView the tab may be null, otherwise "targetTab" is required.
	 */
	public void popTabToRoot(String commandName, Map<String, Object> params, SGWebView sgWebView) {
		String tabId = (String) params.get("targetTab");

		if (sgWebView != null)
			sgActivityAbstract.popTabToRoot(sgWebView, tabId);
		else if (tabId != null)
			sgActivityAbstract.popTabToRoot(sgWebView, tabId);
		else
			Log.w(TAG, "The command 'popTabToRoot' is not valid.");
	}

	public Object popTabToRoot_spec(String commandName) {
		return new TypeToken<Map<String, Object>>() {
		};
	}

	public Object popTab_spec(String commandName) {
		return new TypeToken<Map<String, Object>>() {
		};
	}

	/**
	 * Only "src" is read, and the receiver gets no WebView.
	 */
	public void preloadView(String commandName, Map<String, Object> params, SGWebView sgWebView) {
		String url = (String) params.get("src");

		if (url != null)
			sgActivityAbstract.preloadView(url);
		else
			Log.w(TAG, "The command 'preloadView' is not valid.");
	}

	public Object preloadView_spec(String commandName) {
		return new TypeToken<Map<String, Object>>() {
		};
	}

	/**
	 * Nothing is validated here. The entries map to arguments as follows: title from
	 * "presentationType", msg from "src", controllerId from "content", notificationId from
	 * "baseUrl". The two numbers default to 0 and are narrowed to float, so 2.5 stays 2.5f.
	 */
	public void presentNotification(String commandName, Map<String, Object> params, SGWebView sgWebView) {
		String title = (String) params.get("presentationType");
		String msg = (String) params.get("src");
		String controllerId = (String) params.get("content");
		Object controllerParams = params.get("notificationParams");
		String notificationId = (String) params.get("baseUrl");
		double timeOut = params.get("timeOut") != null ? (Double) params.get("timeOut") : 0.0D;
		double speedFactor = params.get("speedFactor") != null ? (Double) params.get("speedFactor")
				: 0.0D;

		sgActivityAbstract.presentNotification(sgWebView, title, msg, controllerId, controllerParams, notificationId,
				(float) timeOut, (float) speedFactor);
	}

	public Object presentNotification_spec(String commandName) {
		return new TypeToken<Map<String, Object>>() {
		};
	}

	/**
	 * The notification id must be present, but only the command list is forwarded. The id serves
	 * only as a gate.
	 */
	public void pushNotificationResponse(String commandName, Map<String, Object> params, SGWebView sgWebView) {
		String pushNotificationId = (String) params.get("notificationId");
		List<Object> cmds = (List<Object>) params.get("cmds");

		if ((pushNotificationId != null) && (cmds != null)) {
			sgActivityAbstract.pushNotificationResponse(sgWebView, cmds);
		} else {
			Log.w(TAG, "The command 'pushNotificationResponse' is not valid.");
		}
	}

	/**
	 * Only the notification id is read and forwarded. The WebView is not used.
	 */
	public void pushNotificationResponseFinished(String commandName, Map<String, Object> params,
			SGWebView sgWebView) {
		String pushNotificationId = (String) params.get("notificationId");

		if (pushNotificationId != null) {
			sgActivityAbstract.pushNotificationResponseFinished(pushNotificationId);
		} else {
			Log.w(TAG, "The command 'pushNotificationResponseFinished' is not valid.");
		}
	}

	public Object pushNotificationResponseFinished_spec(String commandName) {
		return new TypeToken<Map<String, Object>>() {
		};
	}

	public Object pushNotificationResponse_spec(String commandName) {
		return new TypeToken<Map<String, Object>>() {
		};
	}

	/**
	 * This needs a WebView, since the page to refresh is the one that sent the command.
	 */
	public void refreshPage(String commandName, Map<String, Object> params, SGWebView sgWebView) {
		if (sgWebView != null) {
			sgActivityAbstract.refreshPage(sgWebView);
		} else {
			CommandLogger.log(TAG, "The command 'refreshPage' can only be called from a WebView.");
		}
	}

	public Object refreshPage_spec(String commandName) {
		return new TypeToken<Map<String, Object>>() {
		};
	}

	/**
	 * Because of type erasure, the cast to List<String> does not check the elements. An entry that
	 * is not text fails only where it is later read as a String.
	 */
	public void registerEvents(String commandName, Map<String, Object> params, SGWebView sgWebView) {
		if (sgWebView != null) {
			List<String> events = (List<String>) params.get("events");
			if (events != null) {
				sgActivityAbstract.registerEvents(sgWebView, events);
			} else {
				Log.w(TAG, "The command 'registerEvents' is not valid.");
			}
		} else {
			CommandLogger
					.log(TAG, "The command 'registerEvents' can only be called from a WebView.");
		}
	}

	public Object registerEvents_spec(String commandName) {
		return new TypeToken<Map<String, Object>>() {
		};
	}

	/**
	 * "previewParams" is cast to Map before the WebView check. A value that is not an object
	 * throws ClassCastException even for commands that would be rejected anyway. The navigation
	 * argument is null and the flag is false.
	 */
	public void replacePage(String commandName, Map<String, Object> params, SGWebView sgWebView) {
		String url = (String) params.get("src");
		String targetId = (String) params.get("targetTab");
		String title = (String) params.get("title");
		String previewSrc = (String) params.get("previewSrc");
		Object previewParams = params.get("previewParams");

		JSONObject previewObject = previewParams != null ? new JSONObject((Map<String, Object>) previewParams)
				: new JSONObject();

		if (sgWebView != null) {

			if (url != null) {
				sgActivityAbstract.replacePage(sgWebView, url, targetId, title, previewSrc, previewObject, null, false);
			} else {
				Log.w(TAG, "The command 'replacePage' is not valid.");
			}
		} else
			CommandLogger.log(TAG, "The command 'replacePage' can only be called from a WebView.");
	}

	public Object replacePage_spec(String commandName) {
		return new TypeToken<Map<String, Object>>() {
		};
	}

	/**
	 * "serial" must be a string here, while getWebStorageEntry reads it as a number. The ==
	 * compares Boolean references, so noCache is true only when the value is the Boolean.TRUE
	 * instance, and an absent entry gives false.
	 */
	public void sendDataRequest(String commandName, Map<String, Object> params, SGWebView sgWebView) {
		String requestId = (String) params.get("serial");
		String url = (String) params.get("src");
		boolean noCache = (Boolean) params.get("noCache") == Boolean.TRUE;
		String body = (String) params.get("body");
		String bodyContentType = (String) params.get("bodyContentType");
		if (sgWebView != null) {

			if ((url != null) && (requestId != null)) {

				sgActivityAbstract.sendDataRequest(sgWebView, url, requestId, body, bodyContentType, noCache);
			} else {
				Log.w(TAG, "The command 'sendDataRequest' is not valid.");
			}
		} else
			CommandLogger.log(TAG, "The command 'sendDataRequest' can only be called from a WebView.");
	}

	public Object sendDataRequest_spec(String commandName) {
		return new TypeToken<Map<String, Object>>() {
		};
	}

	/**
	 * An absent key is forwarded as the four-letter text "null", not as a Java null. That means
	 * the receiver always gets a non-null String.
	 */
	public void setAutologinKey(String commandName, Map<String, Object> params, SGWebView sgWebView) {
		String key = (String) params.get("key");

		if (key == null) {
			key = "null";
		}
		sgActivityAbstract.setAutologinKey(key);
	}

	public Object setAutologinKey_spec(String commandName) {
		return new TypeToken<Map<String, Object>>() {
		};
	}

	/**
	 * Only "src" and "defaultPresentationType" are required. The target menu and gesture
	 * recognizer may be null.
	 */
	public void setBackgroundMenu(String commandName, Map<String, Object> params, SGWebView sgWebView) {
		String targetBGMenue = (String) params.get("targetMenu");
		String url = (String) params.get("src");
		String presentationType = (String) params.get("defaultPresentationType");
		String gestureRecognizer = (String) params.get("gestureRecognizer");

		if ((url != null) && (presentationType != null)) {
			sgActivityAbstract.setBackgroundMenu(targetBGMenue, url, presentationType, gestureRecognizer);
		} else {
			Log.w(TAG, "The command 'setBackgroundMenu' is not valid.");
		}
	}

	public Object setBackgroundMenu_spec(String commandName) {
		return new TypeToken<Map<String, Object>>() {
		};
	}

	/**
	 * "mode" is read as a string here, unlike in toggleKeyboard, where the same key holds a
	 * Boolean.
	 */
	public void setFlashlightMode(String commandName, Map<String, Object> params, SGWebView sgWebView) {
		String flashlightMode = (String) params.get("mode");

		if (flashlightMode != null) {
			sgActivityAbstract.setFlashlightMode(flashlightMode);
		} else {
			Log.w(TAG, "The command 'setFlashlightMode' is not valid.");
		}
	}

	public Object setFlashlightMode_spec(String commandName) {
		return new TypeToken<Map<String, Object>>() {
		};
	}

	/**
	 * This takes no input. Params and the WebView are ignored.
	 */
	public void setMaintenanceMode(String commandName, Map<String, Object> params, SGWebView sgWebView) {
		sgActivityAbstract.setMaintenanceMode();
	}

	public Object setMaintenanceMode_spec(String commandName) {
		return new TypeToken<Map<String, Object>>() {
		};
	}

	/**
	 * "src" is the only value read, and it is required.
	 */
	public void setMenuBar(String commandName, Map<String, Object> params, SGWebView sgWebView) {
		String src = (String) params.get("src");

		if (src != null) {
			sgActivityAbstract.setMenuBar(src);
		} else {
			Log.w(TAG, "The command 'setMenuBar' is not valid.");
		}
	}

	public Object setMenuBar_spec(String commandName) {
		return new TypeToken<Map<String, Object>>() {
		};
	}

	/**
	 * From a WebView only "src" is needed. Otherwise "targetTab" is needed as well.
	 */
	public void setNavigationBar(String commandName, Map<String, Object> params, SGWebView sgWebView) {
		String tab = (String) params.get("targetTab");
		String src = (String) params.get("src");

		if (sgWebView != null) {
			if (src != null) {
				sgActivityAbstract.setNavigationBar(sgWebView, tab, src);
			} else {
				Log.w(TAG, "The command 'setNavigationBar' is not valid.");
			}
		} else if ((src != null) && (tab != null)) {
			sgActivityAbstract.setNavigationBar(sgWebView, tab, src);
		} else {
			Log.w(TAG, "The command 'setNavigationBar' is not valid.");
		}
	}

	/**
	 * The nested parameters are forwarded as JSON text, or as null when absent. The title is not
	 * checked and the WebView may be null.
	 */
	public void setNavigationBarParams(String commandName, Map<String, Object> params, SGWebView sgWebView) {
		String title = (String) params.get("title");
		Object navigationBarParams = params.get("navigationBarParams");
		String json = navigationBarParams != null ? new Gson().toJson(navigationBarParams)
				: null;

		sgActivityAbstract.setNavigationBarParams(sgWebView, title, json);
	}

	public Object setNavigationBarParams_spec(String commandName) {
		return new TypeToken<Map<String, Object>>() {
		};
	}

	public Object setNavigationBar_spec(String commandName) {
		return new TypeToken<Map<String, Object>>() {
		};
	}

	/**
	 * Math.round is used for maxAge, so 59.5 gives 60, whereas dataResponse truncates. The page id
	 * comes from "pageId" and the HTML from "content". Note the argument order: baseURL comes
	 * before html.
	 */
	public void setPage(String commandName, Map<String, Object> params, SGWebView sgWebView) {
		String src = (String) params.get("pageId");
		String html = (String) params.get("content");
		String baseURL = (String) params.get("baseUrl");
		String bucket = (String) params.get("bucket");
		Double maxAge = (Double) params.get("maxAge");

		long maxAgeLong = maxAge != null ? Math.round(maxAge.doubleValue()) : 0L;

		if ((src != null) && (html != null) && (baseURL != null)) {
			sgActivityAbstract.setPage(src, baseURL, html, bucket, maxAgeLong);
		} else {
			Log.w(TAG, "The command 'setPage' is not valid.");
		}
	}

	public Object setPage_spec(String commandName) {
		return new TypeToken<Map<String, Object>>() {
		};
	}

	/**
	 * "enabled" is forwarded even when absent, as a null Boolean. setTouchInputEnabled rejects
	 * that case instead.
	 */
	public void setScrollingEnabled(String commandName, Map<String, Object> params, SGWebView sgWebView) {
		if (sgWebView != null) {
			Boolean enabled = (Boolean) params.get("enabled");
			sgActivityAbstract.setScrollingEnabled(sgWebView, enabled);
		} else {
			CommandLogger.log(TAG, "The command 'setScrollingEnabled' can only be called from a WebView.");
		}
	}

	public Object setScrollingEnabled_spec(String commandName) {
		return new TypeToken<Map<String, Object>>() {
		};
	}

	public void setSplashScreen(String commandName, Map<String, Object> params, SGWebView sgWebView) {
		String src = (String) params.get("src");
		sgActivityAbstract.setSplashScreen(sgWebView, src);
	}

	public Object setSplashScreen_spec(String commandName) {
		return new TypeToken<Map<String, Object>>() {
		};
	}

	/**
	 * Both a WebView and an "enabled" value are required before anything is forwarded.
	 */
	public void setTouchInputEnabled(String commandName, Map<String, Object> params, SGWebView sgWebView) {
		if (sgWebView != null) {
			Boolean enabled = (Boolean) params.get("enabled");

			if (enabled != null) {
				sgActivityAbstract.setTouchInputEnabled(sgWebView, enabled);
			} else
				Log.w(TAG, "The command 'setTouchInputEnabled' is not valid");
		} else
			CommandLogger.log(TAG, "The command 'setTouchInputEnabled' can only be called from a WebView.");
	}

	public Object setTouchInputEnabled_spec(String commandName) {
		return new TypeToken<Map<String, Object>>() {
		};
	}

	/**
	 * This is accepted only when no WebView sent it. "name" is required, and the value may be
	 * null.
	 */
	public void setVariable(String commandName, Map<String, Object> params, SGWebView sgWebView) {
		if (sgWebView == null) {
			String name = (String) params.get("name");
			String value = (String) params.get("value");

			if (name != null) {
				sgActivityAbstract.setVariable(name, value);
			} else
				Log.w(TAG, "The command 'setVariable is not valid.");
		} else {
			CommandLogger.log(TAG, "The command 'setVariable' can not be called from a WebView.");
		}
	}

	public Object setVariable_spec(String commandName) {
		return new TypeToken<Map<String, Object>>() {
		};
	}

	/**
	 * The whole params map is forwarded, not selected entries. This null check is the only guard
	 * in the class against a null map.
	 */
	public void setViewProperties(String commandName, Map<String, Object> params, SGWebView sgWebView) {
		if (sgWebView != null) {

			if (params != null) {
				sgActivityAbstract.setViewProperties(sgWebView, params);
			} else
				Log.w(TAG, "The command 'setViewProperties' has no parameter. Parameters is null");
		} else {

			CommandLogger.log(TAG,
					"The command 'setViewProperties' can only be called from a WebView.");
		}
	}

	public Object setViewProperties_spec(String commandName) {
		return new TypeToken<Map<String, Object>>() {
		};
	}

	/**
	 * The expiry is rounded, so 2.5 gives 3, and it defaults to 0 when absent. The value may be of
	 * any JSON type, and no WebView is needed.
	 */
	public void setWebStorageEntry(String commandName, Map<String, Object> params, SGWebView sgWebView) {
		String key = (String) params.get("name");
		Object value = params.get("value");
		Double expireDuration = (Double) params.get("timeout");
		long timeout = 0L;

		if (expireDuration != null) {
			timeout = Math.round(expireDuration);
		}

		if (key != null) {
			sgActivityAbstract.setWebStorageEntry(key, value, timeout);
		} else {
			Log.w(TAG, "The command 'setWebStorageEntry' is not valid.");
		}
	}

	public Object setWebStorageEntry_spec(String commandName) {
		return new TypeToken<Map<String, Object>>() {
		};
	}

	/**
	 * All three entries are required. Note the capitalisation of the key "imageURL".
	 */
	public void shareItem(String commandName, Map<String, Object> params, SGWebView sgWebView) {
		String title = (String) params.get("title");
		String deepLink = (String) params.get("deepLink");
		String imageUrl = (String) params.get("imageURL");

		if ((title != null) && (deepLink != null) && (imageUrl != null)) {
			sgActivityAbstract.shareItem(title, deepLink, imageUrl);
		} else {
			Log.w(TAG, "The command 'shareItem' is not valid");
		}
	}

	public Object shareItem_spec(String commandName) {
		return new TypeToken<Map<String, Object>>() {
		};
	}

	/**
	 * No entry is validated, so title, message, button lists and the cancel button may all be
	 * null. A fractional timeout is truncated by intValue, so 4.9 gives 4.
	 */
	public void showAlert(String commandName, Map<String, Object> params, SGWebView sgWebView) {
		String title = (String) params.get("title");
		String message = (String) params.get("message");
		Double timeOut = (Double) params.get("timeout");
		Map<String, Object> onTimeoutCmd = (Map<String, Object>) params.get("sgcmdOnTimout");
		List<Object> buttons = (List<Object>) params.get("buttons");
		Map<String, Object> cancelButton = (Map<String, Object>) params.get("cancelButton");

		// An absent "timeout" shows the alert without one (0). The timeout command key is
		// spelled "sgcmdOnTimout", and callers must send it that way.
		sgActivityAbstract.showAlert(sgWebView, title, message, (List) buttons, cancelButton, timeOut != null ? timeOut.intValue() : 0, onTimeoutCmd);
	}

	public Object showAlert_spec(String commandName) {
		return new TypeToken<Map<String, Object>>() {
		};
	}

	/**
	 * The presentation type and target menu are both forwarded unchecked.
	 */
	public void showBackgroundMenu(String commandName, Map<String, Object> params, SGWebView sgWebView) {
		String presentationType = (String) params.get("presentationType");
		String targetBGMenue = (String) params.get("targetMenu");

		sgActivityAbstract.showBackgroundMenu(targetBGMenue, presentationType);
	}

	public Object showBackgroundMenu_spec(String commandName) {
		return new TypeToken<Map<String, Object>>() {
		};
	}

	/**
	 * "animation" may be null and is forwarded as read.
	 */
	public void showMenuBar(String commandName, Map<String, Object> params, SGWebView sgWebView) {
		String animation = (String) params.get("animation");
		sgActivityAbstract.showMenuBar(animation);
	}

	public Object showMenuBar_spec(String commandName) {
		return new TypeToken<Map<String, Object>>() {
		};
	}

	/**
	 * Mirrors hideNavigationBar: a WebView caller needs only "animation", and any other caller
	 * also needs "targetTab".
	 */
	public void showNavigationBar(String commandName, Map<String, Object> params, SGWebView sgWebView) {
		String tab = (String) params.get("targetTab");
		String animation = (String) params.get("animation");
		if (sgWebView != null) {

			if (animation != null) {
				sgActivityAbstract.showNavigationBar(sgWebView, tab, animation);
			} else {
				Log.w(TAG, "The command 'showNavigationBar' is not valid.");
			}
		} else if ((animation != null) && (tab != null)) {
			sgActivityAbstract.showNavigationBar(sgWebView, tab, animation);
		} else {
			Log.w(TAG, "The command 'showNavigationBar' is not valid.");
		}
	}

	public Object showNavigationBar_spec(String commandName) {
		return new TypeToken<Map<String, Object>>() {
		};
	}

	/**
	 * No origin check is made, so the WebView argument may be null.
	 */
	public void showSplashScreen(String commandName, Map<String, Object> params, SGWebView sgWebView) {
		sgActivityAbstract.showSplashScreen(sgWebView);
	}

	public Object showSplashScreen_spec(String commandName) {
		return new TypeToken<Map<String, Object>>() {
		};
	}

	/**
	 * Only the tab id is required. The two extra arguments are always null for this command.
	 */
	public void showTab(String commandName, Map<String, Object> params, SGWebView sgWebView) {
		String tabId = (String) params.get("targetTab");

		if (tabId != null) {
			sgActivityAbstract.showTab(tabId, null, null);
		} else {
			Log.w(TAG, "The command 'showTab' is not valid.");
		}
	}

	public Object showTab_spec(String commandName) {
		return new TypeToken<Map<String, Object>>() {
		};
	}

	/**
	 * This has no inputs. Params and the WebView are ignored.
	 */
	public void startMonitoringResources(String commandName, Map<String, Object> params, SGWebView sgWebView) {
		sgActivityAbstract.startMonitoringResources();
	}

	public Object startMonitoringResources_spec(String commandName) {
		return new TypeToken<Map<String, Object>>() {
		};
	}

	/**
	 * A missing WebView is reported as an invalid command through Log.w, not through
	 * CommandLogger. Nothing else is read.
	 */
	public void startScanner(String commandName, Map<String, Object> params, SGWebView sgWebView) {
		if (sgWebView != null)
			sgActivityAbstract.startScanner();
		else {
			Log.w(TAG, "The command 'startScanner' is not valid.");
		}
	}

	public Object startScanner_spec(String commandName) {
		return new TypeToken<Map<String, Object>>() {
		};
	}

	/**
	 * The completion list is required. The last argument is always 0.0 for this command.
	 */
	public void stopMonitoringResources(String commandName, Map<String, Object> params, SGWebView sgWebView) {
		List<Object> onCompletion = (List<Object>) params.get("onCompletion");

		if (onCompletion != null) {
			sgActivityAbstract.stopMonitoringResources(sgWebView, onCompletion, 0.0D);
		} else {
			Log.w(TAG, "The command 'stopMonitoringResources' is not valid.");
		}
	}

	public Object stopMonitoringResources_spec(String commandName) {
		return new TypeToken<Map<String, Object>>() {
		};
	}

	/**
	 * As in startScanner, the only check is that a WebView sent the command.
	 */
	public void stopScanner(String commandName, Map<String, Object> params, SGWebView sgWebView) {
		if (sgWebView != null)
			sgActivityAbstract.stopScanner();
		else
			Log.w(TAG, "The command 'stopScanner' is not valid.");
	}

	public Object stopScanner_spec(String commandName) {
		return new TypeToken<Map<String, Object>>() {
		};
	}

	/**
	 * "id" is required, but the WebView may be null.
	 */
	public void takeScreenShot(String commandName, Map<String, Object> params, SGWebView sgWebView) {
		String id = (String) params.get("id");
		if (id != null) {
			sgActivityAbstract.takeScreenShot(sgWebView, id);
		} else
			Log.w(TAG, "command 'takeScreenShot' is not valid.");
	}

	public Object takeScreenShot_spec(String commandName) {
		return new TypeToken<Map<String, Object>>() {
		};
	}

	/**
	 * "mode" must be a JSON boolean, where true and false pick the direction. A string value fails
	 * the Boolean cast.
	 */
	public void toggleKeyboard(String commandName, Map<String, Object> params, SGWebView sgWebView) {
		Boolean show = (Boolean) params.get("mode");
		if (sgWebView != null) {
			if (show != null) {

				sgActivityAbstract.toggleKeyboard(sgWebView, show);
			} else {
				Log.w(TAG, "The command 'toggleKeyboard' is not valid.");
			}
		} else
			CommandLogger.log(TAG, "The command 'toggleKeyboard' can only be called from a WebView.");
	}

	public Object toggleKeyboard_spec(String commandName) {
		return new TypeToken<Map<String, Object>>() {
		};
	}
}
