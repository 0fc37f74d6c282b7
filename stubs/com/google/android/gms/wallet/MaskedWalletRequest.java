// Stand-in for Google Play services' MaskedWalletRequest (billing, not served): a plain value.
package com.google.android.gms.wallet;

public class MaskedWalletRequest {

    private final String merchantName;
    private final String currencyCode;
    private final String estimatedTotalPrice;

    public MaskedWalletRequest(String merchantName, String currencyCode, String estimatedTotalPrice) {
        this.merchantName = merchantName;
        this.currencyCode = currencyCode;
        this.estimatedTotalPrice = estimatedTotalPrice;
    }

    public String getMerchantName() { return merchantName; }
    public String getCurrencyCode() { return currencyCode; }
    public String getEstimatedTotalPrice() { return estimatedTotalPrice; }
}
