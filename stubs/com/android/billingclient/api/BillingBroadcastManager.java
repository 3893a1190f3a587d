// Stand-in for the billing library's broadcast manager: the context and its purchases receiver.
package com.android.billingclient.api;

import android.content.Context;

import app.graph.BillingEventListener;

public final class BillingBroadcastManager {
    public final Context context;
    public final PurchasesUpdatedReceiver receiver;

    public BillingBroadcastManager(Context context, BillingEventListener listener) {
        this.context = context;
        this.receiver = new PurchasesUpdatedReceiver(this, listener);
    }

    /** Unregisters the purchases receiver if it is registered. */
    public void unregister() {
        if (receiver.registered) {
            context.unregisterReceiver(receiver);
            receiver.registered = false;
        }
    }
}
