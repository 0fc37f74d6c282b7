// Stand-in for Google Play services' wallet Cart (billing, not served): a plain value.
package com.google.android.gms.wallet;

import java.util.List;

public class Cart {

    private final String currencyCode;
    private final String totalPrice;
    private final List<LineItem> lineItems;

    public Cart(String currencyCode, String totalPrice, List<LineItem> lineItems) {
        this.currencyCode = currencyCode;
        this.totalPrice = totalPrice;
        this.lineItems = lineItems;
    }

    public String getCurrencyCode() { return currencyCode; }
    public String getTotalPrice() { return totalPrice; }
    public List<LineItem> getLineItems() { return lineItems; }
}
