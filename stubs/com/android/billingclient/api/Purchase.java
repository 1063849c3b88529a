// Stand-in for Play Billing's Purchase: a purchase read from its JSON, which it keeps with its signature.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class Purchase {
    final String json;
    final String signature;
    private final JSONObject parsed;

    public @interface PurchaseState {
        int UNSPECIFIED_STATE = 0;
        int PURCHASED = 1;
        int PENDING = 2;
    }

    public Purchase(String originalJson, String signature) throws JSONException {
        this.json = originalJson;
        this.signature = signature;
        this.parsed = new JSONObject(originalJson);
    }

    public int getPurchaseState() {
        // The JSON holds Play's raw state: 0 purchased, 4 pending.
        switch (parsed.optInt("purchaseState", -1)) {
            case 0:
                return PurchaseState.PURCHASED;
            case 4:
                return PurchaseState.PENDING;
            default:
                return PurchaseState.UNSPECIFIED_STATE;
        }
    }

    public String getPurchaseToken() {
        // Reads only purchaseToken and gives null when it is absent. Play Billing first tries a
        // token key and falls back to an empty string.
        return parsed.optString("purchaseToken", null);
    }

    public boolean isAcknowledged() {
        return parsed.optBoolean("acknowledged", false);
    }

    public String getSku() {
        return parsed.optString("productId");
    }

    public static class PurchasesResult {
        private final BillingResult billingResult;
        private final List<Purchase> purchasesList;

        PurchasesResult(BillingResult billingResult, List<Purchase> purchasesList) {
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
