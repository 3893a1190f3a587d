// Stand-in for the billing library's broadcast manager: l the context, m the purchases receiver.
package com.google.android.gms.internal.ads;

import android.content.Context;

import app.graph.BillingEventListener;

public final class lq {
    public final Object l;
    public final Object m;

    public lq(Context context, BillingEventListener listener) {
        this.l = context;
        this.m = new l1.f(this, listener);
    }

    /** Unregisters the purchases receiver if it is registered. */
    public void g() {
        l1.f receiver = (l1.f) m;
        if (receiver.c) {
            ((Context) l).unregisterReceiver(receiver);
            receiver.c = false;
        }
    }
}
