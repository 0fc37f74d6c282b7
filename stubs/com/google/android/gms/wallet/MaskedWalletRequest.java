// Stand-in for Google Play services' MaskedWalletRequest (billing, not served): the stand-in Wallet answers without reading it.
package com.google.android.gms.wallet;

public class MaskedWalletRequest {

    public MaskedWalletRequest(String merchantName, String currencyCode, String estimatedTotalPrice) {
    }
}
