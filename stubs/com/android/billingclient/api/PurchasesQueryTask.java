// Stand-in for the billing library's purchases query (code 15): asks the store for the owned
// subscriptions and hands them to the listener; any failure hands on the empty list.
package com.android.billingclient.api;

import android.os.Bundle;
import android.os.Parcel;

import app.billing.BillingClient;
import app.graph.BillingUpdateListener;

import com.google.android.gms.internal.play_billing.ImmutableList;
import com.google.android.gms.internal.play_billing.InAppBillingServiceProxy;
import com.google.android.gms.internal.play_billing.ParcelHelper;
import com.google.android.gms.internal.play_billing.BillingHelper;

import java.util.List;
import java.util.concurrent.Callable;

import app.billing.BillingResults;
import logging.EventFactory;

public final class PurchasesQueryTask implements Callable {
    public final BillingClient client;
    public final int code;
    public final BillingUpdateListener listener;

    public PurchasesQueryTask(BillingClient client, int code, BillingUpdateListener listener) {
        this.client = client;
        this.code = code;
        this.listener = listener;
    }

    @Override
    public Object call() {
        List<Purchase> purchases = null;
        try {
            InAppBillingServiceProxy service = (InAppBillingServiceProxy) client.service;
            Parcel request = service.obtainRequest();
            request.writeInt(client.billingApiLevel);
            request.writeString(client.context.getPackageName());
            // The type is always subscriptions here, and the constructor's code is never read. The
            // library asks for the type the caller named.
            request.writeString("subs");
            // This sends one request with no continuation token. The library repeats the request
            // with each INAPP_CONTINUATION_TOKEN the store returns.
            request.writeString(null);
            Parcel reply = service.transact(request, 4);
            Bundle bundle = ParcelHelper.readParcelable(reply, Bundle.CREATOR);
            reply.recycle();
            int responseCode = BillingHelper.getResponseCode(bundle, "BillingClient");
            if (responseCode == BillingResults.CODE_OK) {
                purchases = PurchasesUpdatedReceiver.purchases(bundle);
            } else {
                BillingHelper.logWarn("BillingClient", "getPurchase() failed. Response code: " + responseCode);
            }
        } catch (Exception e) {
            BillingHelper.logWarn("BillingClient", "Got exception trying to get purchases; try to reconnect", e);
            client.reporter.reportFailure(EventFactory.create(52, 9, BillingResults.SERVICE_DISCONNECTED));
        }
        listener.onPurchasesUpdated(purchases != null ? purchases : ImmutableList.EMPTY);
        return null;
    }
}
