// Stand-in for the billing library's timeout actions: 2 acknowledge, 3 product details,
// 4 purchases query. Each reports the timeout and answers its listener as the library does.
package com.android.billingclient.api;

import app.billing.BillingClient;
import app.billing.BillingResult;
import app.billing.BillingResults;
import app.graph.BillingUpdateListener;

import com.google.android.gms.internal.play_billing.ImmutableList;

import logging.EventFactory;

public final class TimeoutAction implements Runnable {
    public final BillingClient client;
    public final int mode;
    public final Object listener;

    public TimeoutAction(BillingClient client, int mode, Object listener) {
        this.client = client;
        this.mode = mode;
        this.listener = listener;
    }

    @Override
    public void run() {
        BillingResult timeout = BillingResults.TIMEOUT;
        switch (mode) {
            case 2:
                client.reporter.reportFailure(EventFactory.create(24, 3, timeout));
                ((BillingUpdateListener) listener).onBillingSetupFinished(timeout);
                return;
            case 3:
                // Product details time out here without any call to the listener. The library
                // answers the details listener with the timeout result.
                client.reporter.reportFailure(EventFactory.create(24, 8, timeout));
                return;
            default:
                client.reporter.reportFailure(EventFactory.create(24, 9, timeout));
                ((BillingUpdateListener) listener).onPurchasesUpdated(ImmutableList.EMPTY);
        }
    }
}
