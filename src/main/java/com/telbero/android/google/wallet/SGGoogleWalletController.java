package com.telbero.android.google.wallet;

import android.util.Log;

import com.google.android.gms.wallet.Cart;
import com.google.android.gms.wallet.FullWallet;
import com.google.android.gms.wallet.FullWalletRequest;
import com.google.android.gms.wallet.LineItem;
import com.google.android.gms.wallet.MaskedWallet;
import com.google.android.gms.wallet.MaskedWalletRequest;
import com.google.android.gms.wallet.NotifyTransactionStatusRequest;
import com.google.android.gms.wallet.Wallet;
import com.google.android.gms.wallet.WalletConstants;
import com.telbero.android.app.AppServices;
import com.telbero.android.lib.core.RequestManager;
import com.telbero.android.lib.core.listeners.CommandListener2;
import com.telbero.android.lib.view.SGActivityAbstract;

import java.util.ArrayList;
import java.util.List;

/**
 * The Google Wallet flows: masked wallet (1001), change of it (1002) and full wallet (1004). The
 * results come back in the activity's onActivityResult and are reported to the backend here.
 * Rule for failures: a cancel or an error of either flow is reported as
 * googleWalletFullWalletResponse of the current transaction (no id before its masked wallet came),
 * without order id, with the error code (a cancel by the user is CANCELED).
 */
public class SGGoogleWalletController {

    private static final String TAG = "SGGoogleWalletController";
    /** error code reported when the user cancelled */
    private static final int CANCELED = -1;

    private static SGGoogleWalletController instance;

    private SGActivityAbstract activity;
    private String lastTransactionId;

    /**
     * There is one controller per process. A null activity keeps the last one attached, so the
     * flows and results go through the most recent activity.
     */
    public static synchronized SGGoogleWalletController getInstance(SGActivityAbstract activity) {
        if (instance == null) {
            instance = new SGGoogleWalletController();
        }
        if (activity != null) {
            instance.activity = activity;
        }
        return instance;
    }

    private CommandListener2 requestManager() {
        return RequestManager.getInstance(activity);
    }

    public void makeMaskedWalletRequest(String totalPrice, String currencyCode, String merchantName) {
        // a new transaction: it has no id until its masked wallet arrives
        lastTransactionId = null;
        // Clearing the id first means a failure before the masked wallet arrives is reported
        // without a transaction id.
        Wallet.loadMaskedWallet(activity, new MaskedWalletRequest(merchantName, currencyCode, totalPrice), 1001);
    }

    public void changeMaskedWallet(String googleTransactionId) {
        // The id is remembered so a cancel or error of the change flow reports this transaction.
        lastTransactionId = googleTransactionId;
        Wallet.changeMaskedWallet(activity, googleTransactionId, 1002);
    }

    public void makeFullWalletRequestToGoogle(List<SGLineItem> items, String currencyCode, String googleTransactionId, String totalPrice) {
        lastTransactionId = googleTransactionId;
        List<LineItem> lineItems = new ArrayList<LineItem>();
        // Items keep their order and all take the request's currency. An empty list gives a cart
        // without line items.
        for (SGLineItem item : items) {
            lineItems.add(item.toLineItem(currencyCode));
        }
        Wallet.loadFullWallet(activity, new FullWalletRequest(googleTransactionId, new Cart(currencyCode, totalPrice, lineItems)), 1004);
    }

    public void sendGoogleWalletUpdateRequestToServer(MaskedWallet wallet) {
        // From here on, failures of this transaction carry the id Google returned.
        lastTransactionId = wallet.getGoogleTransactionId();
        requestManager().postGoogleWalletUpdate(AppServices.getActionHandler(), SGActivityAbstract.getApiUrl(), lastTransactionId,
                wallet.getBillingAddress(), wallet.getShippingAddress(), wallet.getPaymentDescriptions(), null);
    }

    public void sendFullWalletResponseToServer(FullWallet wallet) {
        lastTransactionId = wallet.getGoogleTransactionId();
        // On success, the merchant transaction id goes as the order id and the error code is 0.
        requestManager().postGoogleWalletFullWalletResponse(AppServices.getActionHandler(), SGActivityAbstract.getApiUrl(),
                lastTransactionId, wallet.getMerchantTransactionId(), 0, 0);
    }

    /**
     * @param requestType "maskedWallet" or "fullWallet"
     */
    public void sendGoogleWalletCancel(String requestType) {
        Log.i(TAG, requestType + " cancelled");
        // A cancel is reported as -1, which checkErrorCode never sends.
        reportFailure(CANCELED);
    }

    /**
     * @param errorCode a WalletConstants.ERROR_CODE_*, -1 when the result had none (reported as
     *                  ERROR_CODE_UNKNOWN, so it differs from a cancel)
     */
    public void checkErrorCode(String requestType, int errorCode) {
        Log.w(TAG, requestType + " failed with error code " + errorCode);
        // A missing code is mapped to ERROR_CODE_UNKNOWN, so the backend can tell it apart from a
        // cancel.
        reportFailure(errorCode == -1 ? WalletConstants.ERROR_CODE_UNKNOWN : errorCode);
    }

    private void reportFailure(int errorCode) {
        // The id is null when the masked wallet flow failed before Google returned one.
        requestManager().postGoogleWalletFullWalletResponse(AppServices.getActionHandler(), SGActivityAbstract.getApiUrl(),
                lastTransactionId, null, errorCode, 0);
    }

    public void notifyGoogleOnTransaction(boolean success, String googleTransactionId) {
        // Only success or failure is reported, for the given id, not lastTransactionId.
        Wallet.notifyTransactionStatus(activity, new NotifyTransactionStatusRequest(googleTransactionId,
                success ? NotifyTransactionStatusRequest.STATUS_SUCCESS : NotifyTransactionStatusRequest.STATUS_FAILURE));
    }
}
