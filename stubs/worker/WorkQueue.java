// Stand-in for the ads SDK's work queue: runs posted work on the looper it was made with.
package worker;

import android.os.Handler;
import android.os.Looper;

public final class WorkQueue {
    private final Handler handler;

    public WorkQueue(Looper looper) {
        this.handler = new Handler(looper);
    }

    public void post(Runnable work) {
        handler.post(work);
    }
}
