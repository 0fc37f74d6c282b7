/*
 * Declares the calls that send requests to the server and the callbacks through which their
 * results come back. The Volley requests here report into the callback half. JsonVolleyRequest
 * calls onJsonResponse. PlainVolleyRequest calls onStringResponse or onImageResponse. Both call
 * handleError when a request fails. The ttl they pass is the remaining cache lifetime in
 * milliseconds, taken from the response's cache headers.
 */
package com.telbero.android.lib.core.listeners;

import com.google.android.gms.wallet.Address;
import com.telbero.android.lib.core.RunningRequest;

import java.util.Collection;

import org.json.JSONObject;

/**
 * All application calls to the server; implemented by RequestManager.
 */
public interface CommandListener2 {

    String requestUrl(RequestListener listener, String url);

    void postLocationServiceStatus(RequestListener listener, String url, boolean active);

    void postSetLocation(RequestListener listener, String url, boolean gpsLocation, double latitude,
            double longitude, float accuracy);

    void postAppStart(RequestListener listener, String url, String appClientVersion, String product);

    void postPushToken(RequestListener listener, String url, String pushToken);

    void postOpenPushNotification(RequestListener listener, String url, String notificationId);

    void postOpenDeepLink(RequestListener listener, String url, String deepLink, String deepLinkSource,
            int deepLinkType);

    void postGetPage(RequestListener listener, String url, String pageIdentifier);

    void postDataRequest(RequestListener listener, boolean skipCache, String url, String dataId,
            String src, String body, String bodyContentType);

    void postGoogleWalletUpdate(RequestListener listener, String url, String googleTransactionId,
            Address billingAddress, Address shippingAddress, String[] offerId, String offerCheckResult);

    void postGoogleWalletFullWalletResponse(RequestListener listener, String url, String googleTransactionId,
            String orderId, int errorCode, int errorMessage);

    void retryRequest(RunningRequest runningRequest, int delayTime);

    void retryRequests(Collection<RunningRequest> runningRequests, int delayTimeMillis);

    /**
     * Both Volley requests call this with the identifier they were built with, the HTTP status of
     * the failed response (0 when there was no response), and the error's string form.
     */
    void handleError(String identifier, int httpStatusCode, String errorMessage);

    void cleanUp();

    void setSynchronizedApiCalls(boolean enabled);

    void onPageResponse(String pageId, String url, String content, String title, long ttl);

    /** A parsed document (page or css) with its resource urls rewritten; ttl in ms. */
    void onDocumentParsed(String pageId, String content, String url, String title, long ttl);

    /**
     * PlainVolleyRequest picks contentType from the Content-Type header, testing css first, then
     * javascript, then other text, json or non-svg xml as plain.
     */
    void onStringResponse(String identifier, String responseData, long ttl, StringContentType contentType);

    /**
     * JsonVolleyRequest calls this only after the body parsed as a JSON object; a body that does
     * not parse goes to handleError instead.
     */
    void onJsonResponse(String identifier, JSONObject jsonData, long ttl);

    /**
     * Receives the raw bytes of every PlainVolleyRequest body whose type is not classed as text,
     * so svg images arrive here too.
     */
    void onImageResponse(String identifier, byte[] byteData, long ttl);

    void storeDataEntry(int httpStatusCode, String src, String requestId, String body, String bodyContentType,
            String bucket, long ttl);
}
