// Stand-in for the billing library's SkuDetails: the store's JSON for one product.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public final class SkuDetails {
    public final String originalJson;
    public final JSONObject json;

    public SkuDetails(String json) throws JSONException {
        this.originalJson = json;
        this.json = new JSONObject(json);
    }

    public String getType() {
        return json.optString("type");
    }

    @Override
    public String toString() {
        return "SkuDetails: " + originalJson;
    }
}
