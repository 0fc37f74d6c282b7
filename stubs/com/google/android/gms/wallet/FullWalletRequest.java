// Stand-in for Google Play services' FullWalletRequest (billing, not served): the stand-in Wallet answers without reading it.
package com.google.android.gms.wallet;

public class FullWalletRequest {

    public FullWalletRequest(String googleTransactionId, Cart cart) {
    }
}
