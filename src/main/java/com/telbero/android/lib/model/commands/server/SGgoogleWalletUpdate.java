/*
 * Renders a googleWalletUpdate command entry from a transaction id, two Google Wallet addresses,
 * the offer ids and an offer check result. Each address is turned into a nested JSON object only
 * when the entry is built.
 */
package com.telbero.android.lib.model.commands.server;

import com.google.android.gms.wallet.Address;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * googleWalletUpdate: the addresses and offers of a masked wallet.
 */
public class SGgoogleWalletUpdate {

    private final String googleTransactionId, offerCheckResult;
    private final Address billingAddress, shippingAddress;
    private final String[] offerId;

    public SGgoogleWalletUpdate(String googleTransactionId, Address billingAddress, Address shippingAddress,
            String[] offerId, String offerCheckResult) {
        this.googleTransactionId = googleTransactionId;
        this.billingAddress = billingAddress;
        this.shippingAddress = shippingAddress;
        this.offerId = offerId;
        this.offerCheckResult = offerCheckResult;
    }

    /**
     * Returns null for a missing address or when a put fails. An address getter that returns null
     * leaves its key out, since org.json drops a key put with null.
     */
    private static Object toJson(Address a) {
        if (a == null) {
            return null;
        }
        try {
            return new JSONObject().put("name", a.getName()).put("address1", a.getAddress1())
                    .put("address2", a.getAddress2()).put("city", a.getCity()).put("state", a.getState())
                    .put("postalCode", a.getPostalCode()).put("countryCode", a.getCountryCode())
                    .put("phoneNumber", a.getPhoneNumber());
        } catch (JSONException e) {
            return null;
        }
    }

    public JSONObject toJsonObject() {
        // Null addresses and a null offerId array end up as JSON null in params, while offer ids
        // {"a", "b"} become ["a","b"].
        return SGCommandsJson.command("googleWalletUpdate", "googleTransactionId", googleTransactionId,
                "billingAddress", toJson(billingAddress), "shippingAddress", toJson(shippingAddress),
                "offerId", offerId == null ? null : new JSONArray(Arrays.asList(offerId)),
                "offerCheckResult", offerCheckResult);
    }
}
