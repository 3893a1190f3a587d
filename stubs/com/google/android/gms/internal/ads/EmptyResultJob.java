// Stand-in for the SDK's job for a disabled sender: resolves its task with no value.
package com.google.android.gms.internal.ads;

import com.google.android.gms.tasks.TaskCompletionSource;

public final class EmptyResultJob implements Runnable {
    public final TaskCompletionSource source;
    public final int kind;

    public EmptyResultJob(TaskCompletionSource source, int kind) {
        this.source = source;
        this.kind = kind;
    }

    @Override
    public void run() {
        source.setResult(null);
    }
}
