package actions;

import app.graph.ForegroundAppsView;
import app.graph.BillingUpdateListener;
import app.graph.FlingThread;
import app.graph.UsageTask;

import client.ClientHolder;
import worker.SyncManager;

/**
 * Work posted to a thread by code: 14 redraws the chart after a fling step, 15 redraws the
 * foreground-apps strip, 16 redraws the cursor overlay, 27 hands a usage range to the ads worker.
 */
public final class DeferredAction implements Runnable {
    public final Object target;
    public final int code;

    public DeferredAction(Object target, int code) {
        this.target = target;
        this.code = code;
    }

    @Override
    public void run() {
        switch (code) {
            case 14:
                ((FlingThread) target).chart.invalidate();
                return;
            case 15:
                ((ForegroundAppsView) target).invalidate();
                return;
            case 16:
                ((BillingUpdateListener) target).activity.cursorView.invalidate();
                return;
            default:
                UsageTask task = (UsageTask) target;
                ((SyncManager) ((ClientHolder) task.target).delegate).sync(task.begin, task.end);
        }
    }
}
