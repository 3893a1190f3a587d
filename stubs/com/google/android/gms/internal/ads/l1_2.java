// Stand-in for the SDK's continuation that finishes a status record with its level and the
// result of the task it follows.
package com.google.android.gms.internal.ads;

import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class l1_2 implements SuccessContinuation {
    public final w21 status;
    public final int level;

    public l1_2(w21 status, int level) {
        this.status = status;
        this.level = level;
    }

    @Override
    public Task then(Object result) {
        status.e();
        status.m.level = level;
        status.m.source = result;
        return Tasks.forResult(status.build());
    }
}
