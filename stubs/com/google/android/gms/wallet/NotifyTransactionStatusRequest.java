// Stand-in for Google Play services' NotifyTransactionStatusRequest (billing, not served): the stand-in Wallet answers without
// reading it.
package com.google.android.gms.wallet;

public class NotifyTransactionStatusRequest {

    public static final int STATUS_SUCCESS = 1;
    public static final int STATUS_FAILURE = 2;

    public NotifyTransactionStatusRequest(String googleTransactionId, int status) {
    }
}
