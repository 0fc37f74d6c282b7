package com.telbero.android.lib.core;

import android.os.CountDownTimer;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.wallet.Address;
import com.telbero.android.app.AppServices;
import com.telbero.android.lib.controller.AppActionHandler;
import com.telbero.android.lib.controller.CommandLogger;
import com.telbero.android.lib.controller.ControllerSetup;
import com.telbero.android.lib.core.cache.CacheEntry;
import com.telbero.android.lib.core.cache.DataCacheEntry;
import com.telbero.android.lib.core.cache.PageCacheEntry;
import com.telbero.android.lib.core.listeners.CommandListener2;
import com.telbero.android.lib.core.listeners.RequestListener;
import com.telbero.android.lib.core.listeners.ResponseCache;
import com.telbero.android.lib.core.listeners.ServerRequest;
import com.telbero.android.lib.core.listeners.StringContentType;
import com.telbero.android.lib.core.network.socket.SocketClient;
import com.telbero.android.lib.core.network.socket.SocketRequest;
import com.telbero.android.lib.core.network.transport.volley.JsonVolleyRequest;
import com.telbero.android.lib.core.network.transport.volley.PlainVolleyRequest;
import com.telbero.android.lib.core.network.transport.volley.VolleyRequestQueue;
import com.telbero.android.lib.core.parser.CssParser;
import com.telbero.android.lib.core.parser.PageParser;
import com.telbero.android.lib.core.storage.PushToken;
import com.telbero.android.lib.core.util.UrlNormalizer;
import com.telbero.android.lib.model.commands.server.SGCommandsJson;
import com.telbero.android.lib.model.commands.server.SGappStart;
import com.telbero.android.lib.model.commands.server.SGdataRequest;
import com.telbero.android.lib.model.commands.server.SGgetPage;
import com.telbero.android.lib.model.commands.server.SGgoogleWalletFullWalletResponse;
import com.telbero.android.lib.model.commands.server.SGgoogleWalletUpdate;
import com.telbero.android.lib.model.commands.server.SGlocationServiceStatusDidChange;
import com.telbero.android.lib.model.commands.server.SGopenDeepLink;
import com.telbero.android.lib.model.commands.server.SGopenPushNotification;
import com.telbero.android.lib.model.commands.server.SGsetLocation;
import com.telbero.android.lib.model.commands.server.SGsetPushToken;
import com.telbero.android.lib.view.SGActivityAbstract;
import com.android.volley.Request;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * <p>
 * RequestManager handles all server related communication and provides a runtime cache for
 * all requests and responses. It is also possible to cancel requests by a given identifier and
 * performs an automatic retry of a request in different cases (like unstable network conditions,
 * server unavailability...). This class also implements the {@link CommandListener2} interface to
 * provide all application calls to the server.
 * </p>
 * <p>
 * This class is a singleton and has to be created by calling: <br/>
 * <code>CommandListener2 rm = RequestManager.getInstance(this);</code>
 * </p>
 *
 */
public class RequestManager implements CommandListener2 {
    /**
     * Application specific Activity instance
     */
    static SGActivityAbstract activity;
    private static int requestCounter = 1; // the current
                                            // counter
    // for requests
    /**
     * Singleton instance
     */
    private static volatile CommandListener2 instance = null;
    /**
     * Response cache
     */
    private ResponseCache responseCache;
    /**
     * Volley request queue.
     */
    private VolleyRequestQueue requestQueue;
    /**
     * A auto retry/backoff handler for requests
     */
    private AutoRetryHandler autoRetryHandler;
    /**
     * Identifer = url for this request<br/>
     * Value = RunningRequest object
     */
    private Map<String, RunningRequest> runningRequests;

    /**
     * Validator for response content
     */
    private ContentValidator contentValidator;

    /**
     * Socket request queue.
     */
    private SocketClient jsonRequestQueue;

    /**
     * This map contains pageIdentifier as key and a runningRequested object.
     */
    private Map<String, RunningRequest> pageRequests;

    private static int bufferDelay = 200; // buffer

    // delay

    /**
     * Flag to enable|disable synchronized Api calls
     */
    private boolean synchronizedApiCalls = true;

    /**
     * Flag to enable|disable commandBuffer preferences
     */
    private boolean bufferEnabled = true;

    /**
     * This SGCommandsJSON object saves incoming SGCommandRequest objects, if the commandBuffer is
     * not empty<br/>
     * and initiates a new request later on (after a predefined delay).
     */
    SGCommandsJson commandBuffer = null;

    /**
     * this boolean flag adjusted if a buffered SGCommand request pending ist.<br/>
     * it is possible to have only one pending requests at the same time.
     */
    boolean bufferRequestPending = false;

    /**
     * Log tag
     */
    String logTag = getClass().getSimpleName();

    /**
     * Timer, which starts the buffered request after the buffer delay
     */
    private CountDownTimer bufferTimer = null;

    /**
     * Saves pushnotification-data, if they can not be directly transfered to the server.
     */
    private SGopenPushNotification pushNotification;

    /**
     * Flag for saved pushNotification data
     */
    private boolean pendingPushNotification = false;

    /**
     * Saves deeplink-data, if they can not be directly transfered to the server.
     */
    private SGopenDeepLink deepLink;

    /**
     * Flag for saved deeplink data
     */
    private boolean pendingDeepLink = false;

    /**
     * Flag if a appstart request has already been sent.
     */
    private boolean appStarted = false;

    /**
     * Builds the singleton state. Only the non-null branch creates the request maps and fetches
     * the queue, retry, validator and socket singletons, so those fields stay null when no cache
     * is passed; the public factories always pass AppServices.getWebStorage().
     */
    private RequestManager(ResponseCache responseCache) {
        if (responseCache == null) {
            // take default response cache
            this.responseCache = AppServices.getWebStorage();
        } else {
            this.responseCache = responseCache;

            /** This map contains the identifier as key and a RunningRequest object */
            runningRequests = Collections.synchronizedMap(new HashMap<String, RunningRequest>());

            requestQueue = VolleyRequestQueue.getInstance(activity);
            autoRetryHandler = AutoRetryHandler.getInstance(activity);
            contentValidator = ContentValidator.getInstance(activity);

            /** This map contains pageIdentifier as key and a runningRequested object. */
            pageRequests = Collections.synchronizedMap(new HashMap<String, RunningRequest>());

            jsonRequestQueue = SocketClient.getInstance(RequestManager.activity);
        }
    }

    /**
     * Creates a new instance of RequestManager. The created instance will be a Singleton.<br/>
     * This method will use the default response cache instance from AppServices.
     *
     * @param activityAbstract Parent Activity reference
     * @return CommandListener2 instance reference
     */
    public synchronized static CommandListener2 getInstance(SGActivityAbstract activityAbstract) {
        return getInstanceWithConfig(activityAbstract, AppServices.getWebStorage());
    }

    /**
     * Creates a new instance of RequestManager. The created instance will be a Singleton.
     *
     * @param activityAbstract Parent Activity reference
     * @param responseCache ResponseCache instance to be injected
     * @return CommandListener2 instance reference
     */
    public static CommandListener2 getInstanceWithConfig(
            SGActivityAbstract activityAbstract, ResponseCache responseCache) {
        // The activity is replaced on every call, even when the singleton already exists, so the
        // static activity always points to the latest caller.
        if (activityAbstract != null) {
            initActivityDependencies(activityAbstract);
        }

        // Double-checked locking: the volatile instance field makes the fully built object visible
        // to other threads. The second read inside the lock stops two threads from each creating
        // an instance.
        CommandListener2 localInstance = instance;
        if (localInstance == null) {
            synchronized (RequestManager.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new RequestManager(responseCache);
                }
            }
        }
        return localInstance;
    }

    public static boolean isPageIdentifier(String identifier) {
        // Page requests are keyed with the "sg_page:" prefix so they cannot collide with url
        // identifiers.
        return identifier != null && identifier.startsWith("sg_page:");
    }

    /**
     * Adjust all dependencies, which are activity related.
     *
     * @param newActivity AppActivity reference.
     */
    protected static void initActivityDependencies(final SGActivityAbstract newActivity) {
        // This static reference is read by the timers and every post method; it must be set before
        // the first request, or activity.isFinishing() throws a NullPointerException.
        activity = newActivity;

        // set the activity on the controller singleton
        ControllerSetup.setActivity(activity);

        // refresh all activity related instances (like the request queue)
        VolleyRequestQueue.getInstance(activity);
        AutoRetryHandler.getInstance(activity);
        ContentValidator.getInstance(activity);
        SocketClient.getInstance(activity);
    }

    /**
     * Sends a given request to the server. Requests with a JSON object are sent via the socket
     * client, all others start a new Volley-Request.
     *
     * @param identifier identifier of the request.
     * @param listener response delegate
     * @param url url
     * @param requestObject json request object
     * @return String
     */
    protected String enqueueRequest(final String identifier,
            final RequestListener listener,
            final String url,
            final JSONObject requestObject) {
        // Identifier, listener and url are all required. When one is missing nothing is sent, but
        // the given identifier is still returned.
        if (identifier != null && listener != null && url != null) {

            // A null request object selects plain HTTP through Volley and registers the request so
            // responses can be matched by identifier. A JSON body goes through the socket client
            // and is never put into runningRequests.
            if (requestObject == null) {
                // HTTP
                RunningRequest runningRequest = new RunningRequest(identifier, url, requestObject);
                runningRequest.addListener(listener);
                ServerRequest request = createAndStartVolleyRequest(runningRequest);
                // add the volley request to the runningRequest object
                runningRequest.setVolleyRequest(request);
                // add to the running requests map
                runningRequests.put(identifier, runningRequest);
            } else {
                // Socket
                SocketRequest socketRequest = new SocketRequest(identifier, requestObject);
                jsonRequestQueue.sendRequest(socketRequest);
            }
        } else {
            Log.w(logTag, "can not perform handleRequest() => 'missing required parameter'");
        }
        return identifier;
    }

    /**
     * Requests the given url. Cached responses are returned directly, requests already in
     * progress get the listener added.
     */
    @Override
    public String requestUrl(final RequestListener listener, final String url) {
        String identifier = null;

        if (listener != null && url != null) {

            Log.v(logTag, "call requestUrl with url: '" + url + "'");
            // The normalized url is the key for both the cache and the running-request map, so
            // equivalent urls share one entry and one network call.
            identifier = UrlNormalizer.normalize(url);

            // check if the given identifier is already in the cache and has the correct ttl value
            final CacheEntry cacheEntry = responseCache.getCacheEntry(identifier);
            if (cacheEntry != null) {
                // hit cache and return the stored data
                listener.onRequestFinished(identifier, cacheEntry.bytes, cacheEntry.ttl);
            } else {
                // create a handleRequest()
                final RunningRequest runningRequest = runningRequests.get(identifier);
                // A second caller for a url already in flight is attached to that request instead
                // of starting a duplicate download.
                if (runningRequest != null) {
                    runningRequest.addListener(listener);
                } else {
                    sendRequest(identifier, listener, url, null);
                }
            }
        } else {
            identifier = null;
            Log.w(logTag, "can not perform handleRequest() => 'onRequestFinishedListener' or 'url' is null.");
        }

        return identifier;
    }

    /**
     * Delegates to {@link #enqueueRequest(String, RequestListener, String, JSONObject)}.
     */
    protected String sendRequest(final String identifier,
            final RequestListener listener,
            final String url,
            final JSONObject requestObject) {
        return enqueueRequest(identifier, listener, url, requestObject);
    }

    /**
     * The given parameters will converted int a SGCommandRequest object
     */
    public String sendCommand(final RequestListener listener, final String url, final JSONObject requestObject) {
        // The counter is static and advanced without locking; ids are only unique while calls come
        // from a single thread.
        String identifier = nextRequestId();

        // In synchronized mode the command is buffered and null is returned because the batch
        // identifier is only fixed when the buffer is flushed. Otherwise the command is wrapped
        // alone and sent at once, replacing any current buffer.
        if (synchronizedApiCalls) {
            addBufferedRequest(identifier, listener, url, requestObject);
            identifier = null;
        } else {
            commandBuffer = new SGCommandsJson(activity);
            commandBuffer.addSGCommand(requestObject);

            identifier = sendRequest(identifier, listener, url, commandBuffer);
        }

        return identifier;
    }

    /**
     * This method is responsible for accumulating api command, which should be send to the backend
     * server using a specified delay time. <br/>
     * <br/>
     * This method prepares only a pending request or accumulates only the given request.
     *
     * @param listener response delegate
     * @param identifer SGCommandRequest specific identifier
     * @param url url
     * @param requestObject json request object
     */
    protected void addBufferedRequest(final String identifer,
            final RequestListener listener,
            final String url,
            final JSONObject requestObject) {
        if (requestObject != null) {
            // if there is no current commandBuffer object, create a new one
            if (commandBuffer == null) {
                Log.v(logTag, "addBufferedSGCommandRequest(), create a new buffer for incoming api requests.");
                commandBuffer = new SGCommandsJson(RequestManager.activity);
            }

            // add the requestString the current commandBuffer
            commandBuffer.addSGCommand(requestObject);
            commandBuffer.setOnRequestFinishedListener(listener);
            commandBuffer.setUrl(url);
            commandBuffer.setIdentifier(identifer);

            // create a new buffered SGCommand request
            prepareBufferedRequest();
        } else {
            Log.w(logTag, "addBufferedSGCommandRequest(), can not add 'sgCommandRequestString' is null.");
        }
    }

    /**
     * Buffered requests will be accumulated for a specified period of time. <br/>
     * After this delay and if there is no other pending buffered request, a new request will be
     * started.
     */
    protected void prepareBufferedRequest() {
        // At most one buffered command request is in flight: a new flush is scheduled only when
        // nothing is pending and no timer exists. resetBufferState clears both flags after a
        // response or error, and flushBufferIfIdle then schedules the next batch.
        if (commandBuffer != null && !commandBuffer.isEmpty()) {
            // if there is no pending request and no timer is set at the moment, create a new timer
            if (!bufferRequestPending) {
                if (bufferTimer == null) {
                    // The interval is one millisecond longer than the duration so onTick never
                    // fires before onFinish; the timer only serves as a single delayed call after
                    // bufferDelay ms (200 ms by default).
                    bufferTimer = new BufferFlushTimer(this, bufferDelay, bufferDelay + 1);
                    bufferTimer.start();
                } else {
                    // currently calling prepareNewBufferedRequest(), will have no effect
                    Log.i(logTag,
                            "timer is already created/preparing a new request, the current buffer size is: " +
                            commandBuffer.getCommandListLength());
                }
            } else {
                Log.w(logTag,
                        "has to be wait/there is already a pending json request, the current buffer size is: " +
                        commandBuffer.getCommandListLength());
            }
        } else {
            Log.w(logTag, "prepareNewBufferedSGCommandRequest/no request available in buffer.");
        }
    }

    @Override
    public void postLocationServiceStatus(final RequestListener listener, final String url, final boolean active) {
        if (!isActivityFinishing()) {
            sendCommand(listener, url, new SGlocationServiceStatusDidChange(active).toJsonObject());
        }
    }

    @Override
    public void postSetLocation(final RequestListener listener,
            final String url,
            final boolean gpsLocation,
            final double latitude,
            final double longitude,
            final float accuracy) {
        if (!isActivityFinishing()) {
            sendCommand(listener, url, new SGsetLocation(gpsLocation, latitude, longitude, accuracy).toJsonObject());
        }
    }

    public void sendDataRequest(final RequestListener listener,
            final String url,
            final String dataId,
            final String src,
            final String body,
            final String bodyContentType) {
        if (!isActivityFinishing()) {
            sendCommand(listener, url, new SGdataRequest(dataId, src, body, bodyContentType).toJsonObject());
        }
    }

    @Override
    public void postAppStart(final RequestListener listener,
            final String url,
            final String appClientVersion,
            final String product) {
        if (!isActivityFinishing()) {
            // store the device identifier, if not stored yet
            if (responseCache.getValue("did", "null") == null) {
                // create device unique identifier
                final String androidId = Settings.Secure.getString(activity.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                final PushToken deviceId = new PushToken(androidId, "null");
                responseCache.putValue("did", deviceId);
            }

            sendCommand(listener,
                    url,
                    new SGappStart(activity, SGActivityAbstract.getApiKey(), SGActivityAbstract.getAppIdentifier(),
                            appClientVersion, SGActivityAbstract.getCodeBase(), product).toJsonObject());

            // If there is a deeplink or push message, send it directly after the appStart.
            if (pendingPushNotification || pendingDeepLink) {
                Log.v(logTag, "post saved push message via appStart.");
                if (pendingPushNotification) {
                    sendCommand(listener, url, pushNotification.toJsonObject());
                } else if (pendingDeepLink) {
                    sendCommand(listener, url, deepLink.toJsonObject());
                }
            } else {
                Log.v(logTag, "post appStart without push message.");
            }
            // From here on, push notifications and deep links are sent directly instead of being
            // held back until the app start.
            appStarted = true;
            pendingPushNotification = false;
            pendingDeepLink = false;
        }
    }

    @Override
    public void postPushToken(final RequestListener listener, final String url, final String pushToken) {
        if (!isActivityFinishing() && pushToken != null && pushToken.trim().length() > 0) {
            sendCommand(listener, url, new SGsetPushToken(pushToken).toJsonObject());
        }
    }

    @Override
    public void postOpenPushNotification(final RequestListener listener,
            final String url,
            final String notificationId) {
        if (!isActivityFinishing() && notificationId != null && notificationId.trim().length() > 0) {
            // The notification is stored even when sent directly, so an app start that follows can
            // resend it from this field.
            pushNotification = new SGopenPushNotification(notificationId);

            if (appStarted) {
                Log.v(logTag, "postOpenPushNotification => post directly, appStart was already sent");
                sendCommand(listener, url, pushNotification.toJsonObject());
            } else {
                Log.v(logTag,
                        "postOpenPushNotification => save notificationId with notificationId: " + notificationId);
                pendingPushNotification = true;
            }
        }
    }

    @Override
    public void postOpenDeepLink(final RequestListener listener,
            final String url,
            final String deepLink,
            final String deepLinkSource,
            final int deepLinkType) {
        if (!isActivityFinishing()) {
            this.deepLink = new SGopenDeepLink(deepLink, deepLinkSource, deepLinkType);

            if (appStarted) {
                Log.v(logTag, "postOpenDeepLink => post directly, appstart was already sent");
                sendCommand(listener, url, this.deepLink.toJsonObject());
            } else {
                Log.v(logTag, "postOpenDeepLink => save deeplink to send after appstart : " + deepLink);
                pendingDeepLink = true;
            }
        }
    }

    @Override
    public void postGetPage(final RequestListener listener, final String url, final String pageIdentifier) {
        if (!isActivityFinishing() && pageIdentifier != null && pageIdentifier.trim().length() > 0) {
            final String identifier = "sg_page:" + pageIdentifier;

            // With the cache ignored, a page response may arrive before or after the request.
            // onPageResponse stores early data in pageRequests, and this branch either consumes
            // that entry or waits on it.
            if (activity.isIgnoreCacheEnabled()) {
                RunningRequest runningRequest = pageRequests.get(identifier);
                if (runningRequest != null) {
                    if (runningRequest.getPageData() == null) {
                        // the page data is not available yet, wait for it
                        runningRequest.addListener(listener);
                    } else {
                        // the page data is available
                        pageRequests.remove(identifier);
                        // The entry is removed before delivery, so the next postGetPage for the
                        // same page starts a new request.
                        listener.onRequestFinished(pageIdentifier, url, runningRequest.getPageData(), false);
                    }
                } else {
                    startGetPageRequest(listener, url, pageIdentifier);
                }
            } else {
                PageCacheEntry pageCacheEntry = responseCache.getPageEntry(identifier);
                if (pageCacheEntry != null) {
                    Log.v(logTag, "postGetPage => read setPageEntry from cache and call onRequestFinishedListener.");
                    // The final argument marks whether the result came from the cache: true here,
                    // false for network results.
                    listener.onRequestFinished(pageIdentifier, pageCacheEntry.url, pageCacheEntry.content, true);
                } else if (isPageRequestPending(identifier)) {
                    // if there is a pending request for this identifier, than add
                    // the
                    // new
                    // listener
                    Log.v(logTag,
                            "postGetPage => a postGetPage request with the idendifier: '" +
                            identifier + "' is in progress, add onRequestFinishedListener to list.");
                    pageRequests.get(identifier).addListener(listener);
                } else {
                    startGetPageRequest(listener, url, pageIdentifier);
                }
            }
        }
    }

    /**
     * Starts a getPage request. This is a extracted method call within postGetPage() request!
     */
    public void startGetPageRequest(final RequestListener listener,
            final String url,
            final String pageIdentifier) {
        if (!isActivityFinishing()) {
            final String identifier = "sg_page:" + pageIdentifier;

            Log.v(logTag, "postGetPage => create a new dummy request object to identify getPage() request with " +
                          "idendifier: '" + identifier + "' and start the request.");

            // This placeholder holds the caller's listener under "sg_page:" + id until
            // onDocumentParsed or onPageResponse delivers the page. The real command is answered
            // through the action handler instead.
            final RunningRequest request = new RunningRequest(identifier, url, null);
            request.addListener(listener);
            pageRequests.put(identifier, request);

            AppActionHandler actionHandler = AppServices.getActionHandler();
            actionHandler.setActivity(activity);

            // Start the real request.
            sendCommand(actionHandler,
                    url,
                    new SGgetPage(pageIdentifier).toJsonObject());
        }
    }

    @Override
    public void postDataRequest(final RequestListener listener,
            final boolean skipCache,
            final String url,
            final String dataId,
            final String src,
            final String body,
            final String bodyContentType) {
        if (!isActivityFinishing()
                && dataId != null
                && dataId.trim().length() > 0
                && src != null
                && src.trim().length() > 0) {
            // Ignore-cache mode and skipCache both bypass the data cache lookup and the cache
            // write path in storeDataEntry.
            if (activity.isIgnoreCacheEnabled()) {
                sendDataRequest(listener, url, dataId, src, body, bodyContentType);
            } else if (skipCache) {
                sendDataRequest(listener, url, dataId, src, body, bodyContentType);
            } else {
                String identifier = "sg_data:" + src;
                // ensure that the entry which should be returned was defined correctly or is already expired.
                DataCacheEntry dataCacheEntry = responseCache.getDataEntry(identifier);
                if (dataCacheEntry != null) {
                    Log.v(logTag, "postDataRequest => read dataResponseEntry from cache and call onRequestFinishedListener.");
                    // call the onRequestFinished() method of the given onRequestFinishedListener
                    listener.onRequestFinished(dataId, dataCacheEntry.data, dataCacheEntry.mimeType, dataCacheEntry.ttl);
                } else {
                    // send the real request
                    sendDataRequest(listener, url, dataId, src, body, bodyContentType);
                }
            }
        }
    }

    @Override
    public void postGoogleWalletUpdate(final RequestListener listener,
            final String url,
            final String googleTransactionId,
            final Address billingAddress,
            final Address shippingAddress,
            final String[] offerId,
            final String offerCheckResult) {
        if (!isActivityFinishing()) {
            sendCommand(listener,
                    url,
                    new SGgoogleWalletUpdate(googleTransactionId, billingAddress, shippingAddress, offerId,
                            offerCheckResult).toJsonObject());
        }
    }

    @Override
    public void postGoogleWalletFullWalletResponse(final RequestListener listener,
            final String url,
            final String googleTransactionId,
            final String orderId,
            final int errorCode,
            final int errorMessage) {
        if (!isActivityFinishing()) {
            sendCommand(listener,
                    url,
                    new SGgoogleWalletFullWalletResponse(googleTransactionId, orderId, errorCode, errorMessage)
                            .toJsonObject());
        }
    }

    @Override
    public void retryRequest(final RunningRequest runningRequest, final int delayTime) {
        if (runningRequest != null) {
            Log.v(logTag,
                    "retryRequest with runningRequest id: '" +
                    runningRequest.getIdentifier() + "' and delayTime: '" + delayTime + "'");

            // if there is a delay time, create a new timer
            if (delayTime > 0) {
                // A positive delay defers the retry on the main looper through a CountDownTimer.
                // Zero or a negative value restarts at once unless the activity is finishing.
                new RetryTimer(this, delayTime, delayTime + 1, runningRequest).start();
            } else if (!activity.isFinishing()) {
                // if the given context is ok, execute it directly
                final ServerRequest request = createAndStartVolleyRequest(runningRequest);
                runningRequest.setVolleyRequest(request);
            } else {
                Log.w(logTag, "retryRequest() is not possible, context is not available any more.");
            }
        }
    }

    @Override
    public void retryRequests(final Collection<RunningRequest> runningRequests, final int delayTimeMillis) {
        if (runningRequests != null) {
            for (final RunningRequest rr : runningRequests) {
                retryRequest(rr, delayTimeMillis);
            }
        }
    }

    /**
     * Handles an error for the running request with the given identifier. Depending on the http
     * status code, the auto retry handler may retry the request.
     */
    @Override
    public void handleError(final String identifier, final int httpStatusCode, final String errorMessage) {
        final RunningRequest request = runningRequests.get(identifier);

        handleErrorForRequest(identifier, httpStatusCode, errorMessage, request);

    }

    /**
     * handleError helper method.
     */
    protected void handleErrorForRequest(final String identifier,
            final int httpStatusCode,
            final String errorMessage,
            final RunningRequest runningRequest) {

        Log.v(logTag,
                "handleError() with identifier: '" +
                identifier + "' and httpStatusCode: '" + httpStatusCode + "' and errorMessage: '" + errorMessage + "'");

        if (runningRequest != null) {
            // A failed batch must clear the pending flag, or no later buffered command would ever
            // be flushed.
            if (runningRequest.isBuffered()) {
                // reset the buffer state
                resetBufferState();
            }

            // The request stays registered while a retry is expected, so the retried response can
            // still be matched by identifier.
            if (!autoRetryHandler.shouldRetry(httpStatusCode, runningRequest, System.currentTimeMillis())) {
                Log.v(logTag, "handleError/no auto retry => remove request with identifier: " + identifier);
                runningRequests.remove(identifier);
                if (isPageIdentifier(identifier)) {
                    pageRequests.remove(identifier);
                }
            }

            // Listeners get a null result with ttl 0 on every error, whether or not a retry
            // follows.
            runningRequest.deliverResult(identifier, (String) null, 0);

            Log.e(logTag, "got httpStatusCode: '" + httpStatusCode + "' on url: '" + runningRequest.getResource() + "'");
        } else {
            Log.w(logTag, "handleError(), no runningRequest is given.");
        }
    }

    /*
     * Cancels a HTTP request and removes it from the "running" list of requests, when requested
     */
    protected void cancelRequest(final String identifier, boolean removeFromRunning) {
        if (identifier != null) {
            RunningRequest runningRequest = runningRequests.get(identifier);

            if (runningRequest != null) {

                ServerRequest request = runningRequest.getVolleyRequest();

                // cancel the request, if possible
                if (request != null) {
                    // Cancelling only stops the Volley request; a request waiting in a RetryTimer
                    // is only stopped by cancelRetry in the removal branch.
                    request.cancel();
                }

                // remove the running request from the list of runningRequests, when
                // requested.
                if (removeFromRunning) {
                    // remove the request from the runningRequest map
                    runningRequests.remove(identifier);

                    if (isPageIdentifier(identifier)) {
                        pageRequests.remove(identifier);
                    }

                    // remove/cancel all auto retry actions
                    autoRetryHandler.cancelRetry(runningRequest);

                    // Cancelling the in-flight batch frees the buffer slot, so any commands queued
                    // meanwhile are scheduled right away.
                    if (runningRequest.isBuffered()) {
                        // reset all variables related to the request buffering
                        resetBufferState();

                        // restart the command buffer if it contains requests to
                        // be sent
                        flushBufferIfIdle();
                    }
                }
            }
        }
    }

    public void cancelAllRequests() {
        Log.v(logTag, "call cancelAllRequests");

        // Each request is cancelled without removal; the maps are cleared in one step afterwards.
        for (String identifier : runningRequests.keySet()) {
            cancelRequest(identifier, false);
        }
        if (runningRequests != null) {
            runningRequests.clear();
        }
        if (pageRequests != null) {
            pageRequests.clear();
        }
        if (autoRetryHandler != null) {
            autoRetryHandler.reset();
        }
    }

    @Override
    public void cleanUp() {
        Log.v(logTag, "call cleanUp");

        // cancel all pending request and remove all running handleRequests
        cancelAllRequests();

        // reset everything related to the request buffering
        commandBuffer = null;
        resetBufferState();

        // reset push notification attributes
        appStarted = false;
        pendingPushNotification = false;
    }

    @Override
    public void setSynchronizedApiCalls(final boolean enabled) {
        Log.d(logTag, "enableSynchronizedApiCalls: " + enabled);
        this.synchronizedApiCalls = enabled;
    }

    /**
     * Triggered after a page response was received. With the cache ignored, the page data is kept
     * for the getPage request; otherwise the document is handed to the page parser.
     */
    @Override
    public void onPageResponse(final String pageId,
            final String url,
            final String content,
            final String title,
            final long ttl) {
        if (pageId != null) {
            String identifier = "sg_page:" + pageId;

            // With the cache ignored, the parser and the page cache are skipped: content goes
            // straight to a waiting listener, or is held until postGetPage asks for it.
            if (activity.isIgnoreCacheEnabled()) {
                RunningRequest request = pageRequests.get(identifier);
                if (request != null) {
                    request.deliverResult(pageId, url, content, false);
                    pageRequests.remove(identifier);
                } else {
                    RunningRequest pageRequest = new RunningRequest(identifier, url, null, content, null);
                    pageRequests.put(identifier, pageRequest);
                }
            } else {
                // Registers the page so onDocumentParsed can find it under "sg_page:" + pageId
                // after parsing, even when no postGetPage request preceded the response.
                if (!pageRequests.containsKey(identifier)) {
                    RunningRequest request = new RunningRequest(identifier, url, null);
                    pageRequests.put(identifier, request);
                }

                // content must not be null here. Empty content never reaches the parser, and its
                // entry is removed so later requests are not attached to a page that will never
                // finish.
                if (content.trim().length() > 0) {
                    new PageParser(activity).parse(content, url, pageId, title, ttl);
                } else {
                    Log.w(logTag, "Content size is 0 for pageId : " + pageId);
                    pageRequests.remove(identifier);
                }
            }
        }
    }

    /**
     * After receiving a html document and parsing it to retrieve, download and cache the css/js
     * files, the html document should be cached as well:<br/>
     * This method put the already parsed html document into the cache.
     */
    @Override
    public void onDocumentParsed(final String pageId,
            final String content,
            final String url,
            final String title,
            final long ttl) {
        Log.v(logTag, "Document parsing finished : " + pageId);
        if (pageId == null || pageId.trim().length() <= 0 || content == null) {
            Log.w(logTag,
                    "onRequestFinished()/the given 'params' are not valid.");
        } else {
            String identifier = "sg_page:" + pageId;

            // Page documents are cached as PageCacheEntry under the "sg_page:" key. Other parsed
            // documents fall back to a raw CacheEntry under their plain identifier.
            RunningRequest request = pageRequests.remove(identifier);
            if (request != null) {
                final String pageTitle = title == null ? "" : title;
                // The data should be mapped/cached.
                PageCacheEntry entry = new PageCacheEntry(content, url, pageTitle, ttl);
                responseCache.put(identifier, entry);

                request.deliverResult(pageId, url, content, false);
            } else {
                request = runningRequests.remove(pageId);

                if (request != null) {

                    CacheEntry cacheEntry = new CacheEntry(content.getBytes(), ttl);
                    responseCache.put(pageId, cacheEntry);

                    // call the onRequestFinished() method of the given
                    // onRequestFinishedListener
                    request.deliverResult(pageId, content, ttl);
                } else {
                    Log.v(logTag, "sgRunningRequest is not available/null.");
                }
            }
        }
    }

    /**
     * Triggered after a string like css/plain was received.
     */
    @Override
    public void onStringResponse(final String identifier,
            final String responseData,
            final long ttl,
            final StringContentType contentType) {

        if (identifier == null || identifier.trim().length() <= 0) {
            Log.w(logTag, "sg_onResponse/string => identifier is invalid.");
        } else {
            RunningRequest runningRequest = runningRequests.get(identifier);

            // write the responseData into the cache!
            if (runningRequest != null) {

                Log.d(logTag,
                        "sg_onResponse/string => with ressource: '" +
                                runningRequest.getResource() + " and ttl: \'" + ttl +
                                "\' and responseTime: \'" + runningRequest.getResponseTime() +
                                " ms'");

                // Only CSS and JavaScript are validated and cached. Other string types are
                // delivered as they are and never stored.
                if (contentType != StringContentType.SG_STRING_CONTENT_TYPE_CSS &&
                        contentType != StringContentType.SG_STRING_CONTENT_TYPE_JAVASCRIPT) {
                    // only css and javascript are cached
                    Log.w(logTag,
                            "do not cache other ressource: '" + runningRequest.getResource() +
                            "' with ttl: \'" + ttl + "' and contentType: '" + contentType + "'");

                    // reset the auto retry values since the current request is
                    // ok
                    autoRetryHandler.cancelRetry(runningRequest);

                    runningRequests.remove(identifier);

                    runningRequest.deliverResult(identifier, responseData, ttl);
                } else {
                    if (contentValidator.isValid(runningRequest.getResource(), responseData)) {
                        // reset the auto retry values since the current request is ok
                        autoRetryHandler.cancelRetry(runningRequest);

                        // CSS is not delivered here; the parser keeps the request in
                        // runningRequests, and delivery happens once parsing finishes and
                        // onDocumentParsed runs with this identifier.
                        if (contentType == StringContentType.SG_STRING_CONTENT_TYPE_CSS) {
                            // parse/cache the css content
                            Log.d(logTag, "parse css-document: '" + runningRequest.getResource() + "'");
                            final CssParser cssParser = new CssParser(RequestManager.activity);
                            cssParser.parse(responseData, runningRequest.getResource(), runningRequest.getIdentifier(), null, ttl);
                        } else {
                            Log.d(logTag,
                                    "cache document: '" + runningRequest.getResource() +
                                            "' with ttl: \'" + ttl + "'");

                            // javascript
                            CacheEntry cacheEntry = new CacheEntry(responseData.getBytes(), ttl);
                            responseCache.put(identifier, cacheEntry);

                            runningRequests.remove(identifier);

                            runningRequest.deliverResult(identifier, responseData, ttl);
                        }
                    } else {
                        // call onError() method of the
                        // onRequestFinishedListener
                        handleErrorForRequest(identifier, 200, "validateCSSorJavascriptContent()_error", runningRequest);

                        // error message
                        String message = "validation error with css/js file on url: ";
                        CommandLogger.logError(logTag,
                                message,
                                "'" + runningRequest.getResource() + "' with responseData: '" + responseData + "'");
                    }
                }
            } else {
                Log.w(logTag,
                        "sg_onResponse/string => no entry found for the given identifier: '" +
                                identifier + "'");
            }
        }
    }

    /**
     * Triggered after a json object (may be a array or single object) is received.
     */
    @Override
    public void onJsonResponse(final String identifier, final JSONObject jsonData, final long ttl) {
        onJsonResponseFinished(identifier, jsonData, ttl);
    }

    /**
     * Triggered after a png/jpg/gif image was received.<br/>
     * Whenever images or fonts are loaded from the server, they are directly cached, since there is
     * no modifying action needed.
     */
    @Override
    public void onImageResponse(final String identifier, final byte[] byteData, final long ttl) {
        if (identifier == null || identifier.trim().length() <= 0 || byteData == null) {
            Log.w(logTag, "sg_onResponse/image => identifier is invalid.");
        } else {
            RunningRequest runningRequest = runningRequests.get(identifier);

            if (runningRequest != null) {

                Log.i(logTag,
                        "sg_onResponse/image => with ressource: '" + runningRequest.getResource() + " and ttl: \'" +
                        ttl + "\' and responseTime: \'" + runningRequest.getResponseTime() + " ms'");

                // The entry is removed before delivery, so a listener that requests the same url
                // again gets the cached copy rather than joining this request.
                runningRequests.remove(identifier);

                // reset the auto retry values since the current request was ok
                autoRetryHandler.cancelRetry(runningRequest);

                CacheEntry cacheEntry = new CacheEntry(byteData, ttl);
                // add the response data to the caching mechanism
                responseCache.put(identifier, cacheEntry);

                // call the onRequestFinished() method of the given onRequestFinishedListener
                runningRequest.deliverResult(identifier, byteData, ttl);
            } else {
                Log.w(logTag,
                        "sg_onResponse/image => no entry found for the given identifier: '" + identifier + "'");
            }
        }
    }

    /**
     * Caches the result of a data request under the given src, if it has a positive ttl.
     */
    @Override
    public void storeDataEntry(final int httpStatusCode,
            final String src,
            final String requestId,
            final String body,
            final String bodyContentType,
            final String bucket,
            final long ttl) {
        if (src != null && requestId != null) {
            // The request id must contain a ':'; the part after the first colon is stored, so
            // "42:7" stores "7". A request id without a colon makes split return one
            // element and index 1 throws ArrayIndexOutOfBoundsException.
            String serial = requestId.split(":")[1];

            // Only a positive ttl is cached; zero or negative ttl means the entry is dropped, so
            // later postDataRequest calls go to the server again.
            if (ttl > 0) { // the data request call was ok
                // create a new entry and put it into the cache
                DataCacheEntry dataCacheEntry = new DataCacheEntry(serial,
                        httpStatusCode,
                        body,
                        bodyContentType,
                        bucket,
                        ttl);
                // The key is built from src here, while postDataRequest looks entries up by
                // "sg_data:" + src; both must carry the same value for cached data to be found.
                responseCache.put("sg_data:" + src, dataCacheEntry);
            }
        }
    }

    /**
     * A helper function, which should be called whenever a new json response was finshed an
     * currently received. This method keeps the commandBuffer up to date.
     *
     * @param identifier Request identifier
     * @param jsonData json object
     * @param ttl ttl (in ms)
     */
    protected void onJsonResponseFinished(final String identifier, final JSONObject jsonData, final long ttl) {
        // reset the buffer values
        resetBufferState();

        // if there is another buffer object waiting to be send, create a new
        // request for that
        flushBufferIfIdle();
    }

    /**
     * Creates a new volley request for the given {@link RunningRequest} and starts it.
     *
     * @param request The {@link RunningRequest}
     */
    protected ServerRequest createAndStartVolleyRequest(final RunningRequest request) {
        ServerRequest volleyRequest = null;

        if (request != null) {

            String resource = request.getResource();
            String identifier = request.getIdentifier();
            JSONObject requestObject = request.getRequestJson();

            if (resource != null && resource.trim().length() > 0
                    && identifier != null && identifier.trim().length() > 0) {
                if (requestObject != null) {
                    // JSON requests use a 2500 ms timeout and plain requests 20000 ms; the retry
                    // count passed to Volley is 0 in both cases because retries are driven by
                    // AutoRetryHandler and retryRequest instead.
                    volleyRequest = new JsonVolleyRequest(2500, 0, identifier, resource, requestObject, this, this);
                } else {
                    volleyRequest = new PlainVolleyRequest(20000, 0, identifier, resource, this, this);
                }

                Log.v(logTag,
                        "createAndStartNewVolleyRequest with identifier: '" + identifier +
                        "' and requestString: '" + requestObject + "'");

                // run the request
                requestQueue.add((Request) volleyRequest);
            } else {
                Log.w(logTag, "createNewVolleyRequestByUrl(), the given 'url' is not valid.");
            }
        }

        return volleyRequest;
    }

    protected void resetBufferState() {
        // Both calls do nothing when synchronized calls are off, because commands are then sent
        // one by one without the buffer.
        if (synchronizedApiCalls) {
            bufferRequestPending = false;
            bufferTimer = null;
        }
    }

    /**
     * If there is no pending request, check the current command buffer and if required initiate
     * a new request.
     */
    protected void flushBufferIfIdle() {
        if (synchronizedApiCalls) {
            if (commandBuffer != null && !commandBuffer.isEmpty()) {
                prepareBufferedRequest();
            } else {
                Log.i(logTag, "checkCurrentSGCommandsRequestBuffer/no request available any more.");
            }
        }
    }

    /*
     * Checks whether there is a running request for the getPage() server api method, that was
     * called with the same pageIdentifier.
     */
    private boolean isPageRequestPending(String pageIdentifier) {
        if (pageIdentifier != null) {
            return pageRequests.containsKey(pageIdentifier);
        }
        return false;
    }

    /**
     * Post-increment returns the current value, so ids start at "1" and grow by one per command.
     */
    private static String nextRequestId() {
        return String.valueOf(requestCounter++);
    }

    private boolean isActivityFinishing() {
        // Treated as not finishing while no activity has been set, so calls before initialization
        // are not dropped by this check.
        return activity != null && activity.isFinishing();
    }

}
