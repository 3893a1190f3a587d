// Stand-in for the SDK's continuation that finishes a status record with its level and the
// result of the task it follows.
package com.google.android.gms.internal.ads;

import tasks.PendingTask;
import tasks.SuccessCallback;

public final class l1_2 implements SuccessCallback {
    public final w21 status;
    public final int level;

    public l1_2(w21 status, int level) {
        this.status = status;
        this.level = level;
    }

    @Override
    public PendingTask then(Object result) {
        status.e();
        status.m.level = level;
        status.m.source = result;
        PendingTask task = new PendingTask();
        task.complete(status.build());
        return task;
    }
}
