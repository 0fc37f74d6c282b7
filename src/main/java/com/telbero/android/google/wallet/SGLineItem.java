package com.telbero.android.google.wallet;

import com.google.android.gms.wallet.LineItem;

/**
 * One line item of a full wallet request, as the page sends it.
 */
public class SGLineItem {

    final String description;
    /**
     * The values stay the strings the page sent. They are passed to LineItem unparsed.
     */
    final String quantity;
    final String unitPrice;
    final String totalPrice;

    public SGLineItem(String description, String quantity, String unitPrice, String totalPrice) {
        this.description = description;
        this.quantity = quantity;
        this.unitPrice = unitPrice;
        this.totalPrice = totalPrice;
    }

    LineItem toLineItem(String currencyCode) {
        // The currency comes from the request, so every item of one cart shares it.
        return new LineItem(description, quantity, unitPrice, totalPrice, currencyCode);
    }
}
