// Stand-in for the store app's in-app billing service (the binder that the store's package
// exports). Its catalog holds the app's subscription. It answers unpaid: nothing is owned until a
// test's own call to recordPurchase().
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class InAppBillingService extends Binder {
    public static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";
    public static final String SUBSCRIPTION = "subscription_remove_banner_ads";

    private final Context context;
    /** productId to the product's JSON. */
    private final Map<String, JSONObject> catalog = new LinkedHashMap<>();
    /** purchaseToken to the purchase's JSON. */
    private final Map<String, JSONObject> purchases = new LinkedHashMap<>();

    public InAppBillingService(Context context) {
        this.context = context;
        try {
            catalog.put(SUBSCRIPTION, new JSONObject()
                    .put("productId", SUBSCRIPTION)
                    .put("type", "subs")
                    .put("title", "Remove banner ads")
                    .put("price", "$0.99")
                    .put("price_amount_micros", 990000)
                    .put("price_currency_code", "USD")
                    .put("subscriptionPeriod", "P1M"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Records an owned subscription, as after a completed purchase. */
    public synchronized void recordPurchase(String productId, String purchaseToken, boolean acknowledged) throws JSONException {
        purchases.put(purchaseToken, new JSONObject()
                .put("orderId", "GPA." + purchaseToken)
                .put("packageName", context.getPackageName())
                .put("productId", productId)
                .put("purchaseTime", System.currentTimeMillis())
                .put("purchaseState", 0)
                .put("purchaseToken", purchaseToken)
                .put("acknowledged", acknowledged)
                .put("autoRenewing", true));
    }

    public synchronized boolean isAcknowledged(String purchaseToken) {
        JSONObject purchase = purchases.get(purchaseToken);
        return purchase != null && purchase.optBoolean("acknowledged");
    }

    @Override
    protected synchronized boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        data.enforceInterface(DESCRIPTOR);
        Bundle result;
        switch (code) {
            case 1: { // isBillingSupported(apiVersion, packageName, type)
                int api = data.readInt();
                data.readString();
                String type = data.readString();
                reply.writeNoException();
                reply.writeInt(api >= 3 && api <= 17 && ("subs".equals(type) || "inapp".equals(type)) ? 0 : 3);
                return true;
            }
            case 2: // getSkuDetails(apiVersion, packageName, type, skusBundle)
            case 901: { // getSkuDetailsExtraParams(..., extraParams)
                data.readInt();
                data.readString();
                String type = data.readString();
                Bundle skus = readBundle(data);
                result = details(type, skus == null ? null : skus.getStringArrayList("ITEM_ID_LIST"));
                break;
            }
            case 3: // getBuyIntent(apiVersion, packageName, sku, type, payload)
            case 8: { // getBuyIntentExtraParams(apiVersion, packageName, sku, type, payload, extras)
                data.readInt();
                data.readString();
                result = buyIntent(data.readString(), data.readString());
                break;
            }
            case 4: { // getPurchases(apiVersion, packageName, type, continuationToken)
                data.readInt();
                data.readString();
                // The continuation token is not read, and every owned item comes back in one reply
                // without INAPP_CONTINUATION_TOKEN. The store can split a long list over several
                // pages.
                result = owned(data.readString());
                break;
            }
            case 902: { // acknowledgePurchase(apiVersion, packageName, token, extras)
                data.readInt();
                data.readString();
                result = acknowledge(data.readString());
                break;
            }
            // Any other code, consumePurchase among them, gets false here. The store's service
            // answers more methods than the ones handled above.
            default:
                return false;
        }
        reply.writeNoException();
        reply.writeInt(1);
        result.writeToParcel(reply, 0);
        return true;
    }

    private static Bundle readBundle(Parcel data) {
        return data.readInt() == 0 ? null : Bundle.CREATOR.createFromParcel(data);
    }

    private static Bundle response(int code, String message) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        bundle.putString("DEBUG_MESSAGE", message);
        return bundle;
    }

    private Bundle details(String type, ArrayList<String> ids) {
        if (ids == null) {
            return response(5, "ITEM_ID_LIST is missing.");
        }
        ArrayList<String> list = new ArrayList<>();
        for (String id : ids) {
            JSONObject product = catalog.get(id);
            if (product != null && product.optString("type").equals(type)) {
                list.add(product.toString());
            }
        }
        Bundle bundle = response(0, "");
        bundle.putStringArrayList("DETAILS_LIST", list);
        return bundle;
    }

    private Bundle buyIntent(String sku, String type) {
        JSONObject product = catalog.get(sku);
        if (product == null || !product.optString("type").equals(type)) {
            return response(4, "Item is unavailable for purchase.");
        }
        for (JSONObject purchase : purchases.values()) {
            if (sku.equals(purchase.optString("productId"))) {
                return response(7, "Item is already owned.");
            }
        }
        Intent purchaseScreen = new Intent("com.android.vending.billing.PURCHASE")
                .setPackage("com.android.vending")
                .putExtra("productId", sku);
        Bundle bundle = response(0, "");
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, purchaseScreen, PendingIntent.FLAG_IMMUTABLE));
        return bundle;
    }

    private Bundle owned(String type) {
        ArrayList<String> skus = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (JSONObject purchase : purchases.values()) {
            JSONObject product = catalog.get(purchase.optString("productId"));
            if (product != null && product.optString("type").equals(type)) {
                skus.add(purchase.optString("productId"));
                data.add(purchase.toString());
                // Each signature is the empty string. Google Play signs each purchase's JSON with
                // the app's license key, so checking a signature against that key fails here.
                signatures.add("");
            }
        }
        Bundle bundle = response(0, "");
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }

    private Bundle acknowledge(String token) {
        JSONObject purchase = purchases.get(token);
        if (purchase == null) {
            return response(8, "Item is not owned by the user.");
        }
        try {
            purchase.put("acknowledged", true);
        } catch (JSONException e) {
            return response(6, e.getMessage());
        }
        return response(0, "");
    }
}
