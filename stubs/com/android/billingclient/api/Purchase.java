// Stand-in for the Google Play Billing purchase (com.android.billingclient.api.Purchase).
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class Purchase {
    private final String purchaseToken;
    private final int purchaseState;
    boolean acknowledged;

    /**
     * The signature is dropped here; this stub has no getSignature.
     */
    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        JSONObject json = new JSONObject(jsonPurchaseInfo);
        purchaseToken = json.optString("token", json.optString("purchaseToken"));
        // 4 in the purchase data is pending (2); anything else is purchased (1).
        purchaseState = json.optInt("purchaseState", 1) == 4 ? 2 : 1;
        acknowledged = json.optBoolean("acknowledged", true);
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public static class PurchasesResult {
        private final BillingResult billingResult;
        private final List<Purchase> purchasesList;

        public PurchasesResult(BillingResult billingResult, List<Purchase> purchasesList) {
            this.billingResult = billingResult;
            this.purchasesList = purchasesList;
        }

        public int getResponseCode() {
            return billingResult.getResponseCode();
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
