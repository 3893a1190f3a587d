// Stand-in for the ads SDK's debug-dialog task: confirm() runs its confirmed action.
package com.google.android.gms.internal.ads;

public final class DebugDialogTask {
    public final Runnable action;

    public DebugDialogTask(Runnable action) {
        this.action = action;
    }

    public void confirm() {
        action.run();
    }
}
