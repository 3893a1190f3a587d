// Stand-in for the SDK's continuation for a disabled sender: completes with no record.
package com.google.android.gms.internal.ads;

import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class EmptyContinuation implements SuccessContinuation {
    public static final EmptyContinuation INSTANCE = new EmptyContinuation();

    @Override
    public Task then(Object result) {
        return Tasks.forResult(null);
    }
}
