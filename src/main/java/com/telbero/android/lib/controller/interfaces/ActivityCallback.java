package com.telbero.android.lib.controller.interfaces;

import com.google.android.gms.wallet.Address;
import com.telbero.android.lib.view.SGActivityAbstract;

/**
 * Callbacks an activity uses to hand state and results to its controller.
 */
public interface ActivityCallback {

    void attachActivity(SGActivityAbstract activity);

    void showMessage(final String message);

    /**
     * Passes the wallet card token, both addresses, the shipping methods and the order number
     * along in one call.
     */
    void submitWalletOrder(String cardToken, Address billingAddress, Address shippingAddress, String[] shippingMethods, String orderNumber);

    void applyDimensions(String annotationsJSON, String captured, int screenWidth, int screenHeight);

    void setEnabled(final boolean enable);

    /**
     * Update the location
     *
     * @param allowed true if the location is allowed, otherwise false
     * @param latitude the latitude
     * @param longitude the longitude
     * @param accuracy the accuracy of the location
     */
    void updateLocation(boolean allowed, double latitude, double longitude, float accuracy);
}
