// Stand-in for the SDK's continuation for a disabled sender: completes with no record.
package com.google.android.gms.internal.ads;

import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class cf0 implements SuccessContinuation {
    public static final cf0 G = new cf0();

    @Override
    public Task then(Object result) {
        return Tasks.forResult(null);
    }
}
