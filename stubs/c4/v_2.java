// Stand-in for the billing library's purchases query (code 15): asks the store for the owned
// subscriptions and hands them to the listener; any failure hands on the empty list.
package c4;

import android.os.Bundle;
import android.os.Parcel;

import app.billing.BillingClient;
import app.graph.BillingUpdateListener;

import com.android.billingclient.api.Purchase;
import com.google.android.gms.internal.play_billing.b_2;
import com.google.android.gms.internal.play_billing.h2_2;
import com.google.android.gms.internal.play_billing.m_2;

import java.util.List;
import java.util.concurrent.Callable;

import app.billing.BillingResults;
import logging.EventFactory;

public final class v_2 implements Callable {
    public final BillingClient client;
    public final int code;
    public final BillingUpdateListener listener;

    public v_2(BillingClient client, int code, BillingUpdateListener listener) {
        this.client = client;
        this.code = code;
        this.listener = listener;
    }

    @Override
    public Object call() {
        List<Purchase> purchases = null;
        try {
            com.google.android.gms.internal.play_billing.v_2 service = (com.google.android.gms.internal.play_billing.v_2) client.service;
            Parcel request = service.A();
            request.writeInt(client.billingApiLevel);
            request.writeString(client.context.getPackageName());
            request.writeString("subs");
            request.writeString(null);
            Parcel reply = service.l0(request, 4);
            Bundle bundle = h2_2.a(reply, Bundle.CREATOR);
            reply.recycle();
            int responseCode = m_2.a(bundle, "BillingClient");
            if (responseCode == 0) {
                purchases = l1.f.purchases(bundle);
            } else {
                m_2.e("BillingClient", "getPurchase() failed. Response code: " + responseCode);
            }
        } catch (Exception e) {
            m_2.f("BillingClient", "Got exception trying to get purchases; try to reconnect", e);
            client.reporter.p(EventFactory.create(52, 9, BillingResults.SERVICE_DISCONNECTED));
        }
        listener.onPurchasesUpdated(purchases != null ? purchases : b_2.p);
        return null;
    }
}
