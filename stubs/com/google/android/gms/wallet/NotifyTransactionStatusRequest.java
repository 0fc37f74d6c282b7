// Stand-in for Google Play services' NotifyTransactionStatusRequest (billing, not served): a plain value.
package com.google.android.gms.wallet;

public class NotifyTransactionStatusRequest {

    public static final int STATUS_SUCCESS = 1;
    public static final int STATUS_FAILURE = 2;

    private final String googleTransactionId;
    private final int status;

    public NotifyTransactionStatusRequest(String googleTransactionId, int status) {
        this.googleTransactionId = googleTransactionId;
        this.status = status;
    }

    public String getGoogleTransactionId() { return googleTransactionId; }
    public int getStatus() { return status; }
}
