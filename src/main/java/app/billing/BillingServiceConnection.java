/*
 * Links the billing service to BillingClient. onServiceConnected probes subscription support from
 * API level 17 down. Then, under lock, it either stores the service with flags derived from the
 * level found and sets state 2, or resets to state 0 with BILLING_UNAVAILABLE. Last, it tells the
 * listener. onServiceDisconnected drops the service and sets state 0.
 */
package app.billing;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;

import app.graph.BillingUpdateHandler;

import com.google.android.gms.internal.play_billing.BillingHelper;
import com.google.android.gms.internal.play_billing.InAppBillingServiceProxy;

import logging.EventFactory;

/**
 * The billing service connection. On connect it asks the service which API level it supports for
 * subscriptions, sets the client's flags and state 2, and reports OK. Once ended, the listener is
 * gone and nothing more is reported.
 */
public final class BillingServiceConnection implements ServiceConnection {
    /** The highest billing API level this client speaks. */
    static final int MAX_API_LEVEL = 17;

    public final Object lock = new Object();
    public boolean ended;
    public BillingUpdateHandler listener;
    public final BillingClient client;

    public BillingServiceConnection(BillingClient client, BillingUpdateHandler listener) {
        this.client = client;
        this.listener = listener;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        BillingHelper.logVerbose("BillingClient", "Billing service connected.");
        InAppBillingServiceProxy service = new InAppBillingServiceProxy(binder);
        int level = 0;
        try {
            String packageName = client.context.getPackageName();
            // Tries levels 17, 16, … 3 and stops at the first whose reply starts with 0. For
            // example, a service that first answers 0 at 9 leaves level at 9; if none answers 0,
            // level stays 0.
            for (int api = MAX_API_LEVEL; api >= 3 && level == 0; api--) {
                Parcel request = service.obtainRequest();
                request.writeInt(api);
                request.writeString(packageName);
                request.writeString("subs");
                Parcel reply = service.transact(request, 1);
                if (reply.readInt() == 0) {
                    level = api;
                }
                reply.recycle();
            }
        } catch (Exception e) {
            BillingHelper.logWarn("BillingClient", "Exception while checking if billing is supported; try to reconnect", e);
        }
        BillingResult result;
        synchronized (lock) {
            // Checked under the lock, so a connection that ends while probing neither changes the
            // client nor calls the listener.
            if (ended) {
                return;
            }
            if (level == 0) {
                client.state = 0;
                client.service = null;
                result = BillingResults.BILLING_UNAVAILABLE;
                client.reporter.reportFailure(EventFactory.create(42, 6, result));
            } else {
                client.service = service;
                client.billingApiLevel = level;
                client.subscriptionsSupported = true;
                // The flags follow the level. Level 8 gives extra params and price change, but not
                // acknowledge, SKU-details extras or multi-item, which need 9.
                client.extraParamsSupported = level >= 6;
                client.priceChangeSupported = level >= 8;
                client.acknowledgeSupported = level >= 9;
                client.skuDetailsExtraParamsSupported = level >= 9;
                client.multiItemSupported = level >= 9;
                client.state = 2;
                result = BillingResults.OK;
                client.reporter.reportEvent(EventFactory.create(6));
            }
        }
        // Read once into a local and called outside the lock, so the listener's callback never
        // runs while lock is held.
        BillingUpdateHandler listener = this.listener;
        if (listener != null) {
            listener.onBillingSetupFinished(result);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        BillingHelper.logWarn("BillingClient", "Billing service disconnected.");
        client.service = null;
        client.state = 0;
    }
}
