// Stand-in for Play Billing's SkuDetails: a product read from its JSON, which it keeps.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    final String json;
    private final JSONObject parsed;

    public SkuDetails(String json) throws JSONException {
        this.json = json;
        this.parsed = new JSONObject(json);
    }

    public String getSku() {
        return parsed.optString("productId");
    }

    public String getTitle() {
        return parsed.optString("title");
    }

    public long getPriceAmountMicros() {
        return parsed.optLong("price_amount_micros");
    }
}
