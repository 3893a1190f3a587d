// Stand-in for the billing library's purchases receiver: turns a PURCHASES_UPDATED broadcast into
// a result and a purchase list for the listener.
package com.android.billingclient.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.billing.BillingResult;
import app.graph.BillingEventListener;

import com.google.android.gms.internal.play_billing.BillingHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public final class PurchasesUpdatedReceiver extends BroadcastReceiver {
    public boolean registered;
    public final BillingBroadcastManager manager;
    public final BillingEventListener listener;

    public PurchasesUpdatedReceiver(BillingBroadcastManager manager, BillingEventListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        BillingResult result = BillingResult.newBuilder();
        result.responseCode = BillingHelper.getResponseCode(extras, "BillingBroadcastManager");
        result.debugMessage = BillingHelper.getDebugMessage(extras, "BillingBroadcastManager");
        listener.onPurchasesUpdated(result.build(), purchases(extras));
    }

    /** The purchases in a store reply, or null when it lists none. */
    public static List<Purchase> purchases(Bundle extras) {
        if (extras == null) {
            return null;
        }
        ArrayList<String> data = extras.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
        ArrayList<String> signatures = extras.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
        // A reply without INAPP_PURCHASE_DATA_LIST gives null here. The library then tries the
        // single INAPP_PURCHASE_DATA and INAPP_DATA_SIGNATURE extras.
        if (data == null) {
            return null;
        }
        List<Purchase> purchases = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            try {
                purchases.add(new Purchase(data.get(i), signatures != null && i < signatures.size() ? signatures.get(i) : ""));
            } catch (JSONException e) {
                BillingHelper.logWarn("BillingBroadcastManager", "Got an exception trying to decode the purchase!", e);
                return null;
            }
        }
        return purchases;
    }
}
