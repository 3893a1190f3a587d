// Stand-in for the billing library's event reporter: p logs failures, w other events.
package com.google.android.gms.internal.ads;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class qb0 {
    public final List<Object> failures = new CopyOnWriteArrayList<>();
    public final List<Object> events = new CopyOnWriteArrayList<>();

    public void p(Object event) {
        failures.add(event);
    }

    public void w(Object event) {
        events.add(event);
    }
}
