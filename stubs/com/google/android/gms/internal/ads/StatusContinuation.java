// Stand-in for the SDK's continuation that finishes a status record with its level and the
// result of the task it follows.
package com.google.android.gms.internal.ads;

import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class StatusContinuation implements SuccessContinuation {
    public final AppStatusBuilder status;
    public final int level;

    public StatusContinuation(AppStatusBuilder status, int level) {
        this.status = status;
        this.level = level;
    }

    @Override
    public Task then(Object result) {
        status.copyOnWrite();
        status.record.level = level;
        status.record.source = result;
        return Tasks.forResult(status.build());
    }
}
