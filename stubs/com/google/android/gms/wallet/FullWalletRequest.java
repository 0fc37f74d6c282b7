// Stand-in for Google Play services' FullWalletRequest (billing, not served): a plain value.
package com.google.android.gms.wallet;

public class FullWalletRequest {

    private final String googleTransactionId;
    private final Cart cart;

    public FullWalletRequest(String googleTransactionId, Cart cart) {
        this.googleTransactionId = googleTransactionId;
        this.cart = cart;
    }

    public String getGoogleTransactionId() { return googleTransactionId; }
    public Cart getCart() { return cart; }
}
