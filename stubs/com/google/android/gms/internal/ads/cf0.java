// Stand-in for the SDK's continuation for a disabled sender: completes with no record.
package com.google.android.gms.internal.ads;

import tasks.PendingTask;
import tasks.SuccessCallback;

public final class cf0 implements SuccessCallback {
    public static final cf0 G = new cf0();

    @Override
    public PendingTask then(Object result) {
        PendingTask task = new PendingTask();
        task.complete(null);
        return task;
    }
}
