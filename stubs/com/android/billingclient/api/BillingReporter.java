// Stand-in for the billing library's event reporter: it keeps failures and other events apart.
package com.android.billingclient.api;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class BillingReporter {
    public final List<Object> failures = new CopyOnWriteArrayList<>();
    public final List<Object> events = new CopyOnWriteArrayList<>();

    public void reportFailure(Object event) {
        failures.add(event);
    }

    public void reportEvent(Object event) {
        events.add(event);
    }
}
