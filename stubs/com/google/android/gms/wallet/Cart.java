// Stand-in for Google Play services' wallet Cart (billing, not served): the stand-in Wallet answers without reading it.
package com.google.android.gms.wallet;

import java.util.List;

public class Cart {

    public Cart(String currencyCode, String totalPrice, List<LineItem> lineItems) {
    }
}
