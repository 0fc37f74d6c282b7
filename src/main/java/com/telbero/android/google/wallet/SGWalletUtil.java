/*
 * Turns the JSON line item list that a page sends into SGLineItem objects for a full wallet
 * request.
 */
package com.telbero.android.google.wallet;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class SGWalletUtil {

    /**
     * @param lineItems JSON text: [{"description", "quantity", "unitPrice", "totalPrice"}, ...]
     * @return the line items; the ones before a parse error
     */
    public static List<SGLineItem> getItemList(String lineItems) {
        List<SGLineItem> items = new ArrayList<SGLineItem>();
        try {
            JSONArray array = new JSONArray(lineItems);
            for (int index = 0; index < array.length(); index++) {
                JSONObject item = array.getJSONObject(index);
                // optString yields "" for a missing key, so an item without, say, unitPrice is
                // still added with an empty price instead of failing.
                items.add(new SGLineItem(item.optString("description"), item.optString("quantity"), item.optString("unitPrice"),
                        item.optString("totalPrice")));
            }
        } catch (JSONException e) {
            // Text that is not a JSON array, or an element that is not an object, stops the loop;
            // the items read so far are kept, so "[{...}, 5]" gives one item.
            Log.w("SGWalletUtil", "lineItems are not valid: " + lineItems);
        }
        return items;
    }
}
