// Stand-in for Google Play services' wallet LineItem (billing, not served): the stand-in Wallet answers without reading it.
package com.google.android.gms.wallet;

public class LineItem {

    public LineItem(String description, String quantity, String unitPrice, String totalPrice, String currencyCode) {
    }
}
