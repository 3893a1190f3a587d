// Stand-in for the billing library's SkuDetails: the store's JSON for one product.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public final class SkuDetails {
    public final String a;
    public final JSONObject b;

    public SkuDetails(String json) throws JSONException {
        this.a = json;
        this.b = new JSONObject(json);
    }

    public String getType() {
        return b.optString("type");
    }

    @Override
    public String toString() {
        return "SkuDetails: " + a;
    }
}
