// Stand-in for Google Play services' wallet LineItem (billing, not served): a plain value.
package com.google.android.gms.wallet;

public class LineItem {

    private final String description;
    private final String quantity;
    private final String unitPrice;
    private final String totalPrice;
    private final String currencyCode;

    public LineItem(String description, String quantity, String unitPrice, String totalPrice, String currencyCode) {
        this.description = description;
        this.quantity = quantity;
        this.unitPrice = unitPrice;
        this.totalPrice = totalPrice;
        this.currencyCode = currencyCode;
    }

    public String getDescription() { return description; }
    public String getQuantity() { return quantity; }
    public String getUnitPrice() { return unitPrice; }
    public String getTotalPrice() { return totalPrice; }
    public String getCurrencyCode() { return currencyCode; }
}
