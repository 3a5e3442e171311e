// Stand-in for the Google Play Billing product details (com.android.billingclient.api.SkuDetails).
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final String sku;

    public SkuDetails(String jsonSkuDetails) {
        try {
            sku = new JSONObject(jsonSkuDetails).optString("productId");
        } catch (JSONException e) {
            // Play Billing throws JSONException itself, while this stub wraps it.
            throw new IllegalArgumentException(e);
        }
    }

    public String getSku() {
        return sku;
    }
}
