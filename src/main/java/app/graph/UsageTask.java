/*
 * Runs a background job chosen by kind against a target held as Object, carrying a begin and end
 * time for the load. ForegroundAppsView.loadRange creates it with kind 0 and runs it on its own
 * Thread.
 */
package app.graph;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;

import actions.DeferredAction;
import client.ClientHolder;
import worker.ClientWrapper;
import worker.SyncManager;
import worker.WorkQueue;

/**
 * The kind selects the work. Kind 0 loads usage events into a ForegroundAppsView off the UI thread.
 * Any other kind posts a DeferredAction with code 27 to the client's work queue.
 */
public final class UsageTask implements Runnable {
    /**
     * Cast in run according to kind: to a ForegroundAppsView for kind 0 and to a ClientHolder
     * otherwise. A target of the wrong class makes run throw ClassCastException.
     */
    public final Object target;
    public final long begin;
    public final long end;
    public final int kind;

    public UsageTask(final Object target, final long begin, final long end, int kind) {
        this.kind = kind;
        this.target = target;
        this.begin = begin;
        this.end = end;
    }

    @Override
    public final void run() {
        if (kind == 0) {
            final ForegroundAppsView foregroundAppsView = (ForegroundAppsView)this.target;
            try {
                // Any failure in the query or the loader is printed and swallowed, and the refresh
                // below is still posted.
                final UsageEvents queryEvents = ((UsageStatsManager)foregroundAppsView.activity.getSystemService(Context.USAGE_STATS_SERVICE)).queryEvents(this.begin, this.end);
                // API 28 (P) and later also collect screen interactive changes; earlier levels
                // record app switches only.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    ForegroundAppsView.loadEventsApi28(foregroundAppsView, queryEvents);
                }
                else {
                    ForegroundAppsView.loadEventsLegacy(foregroundAppsView, queryEvents);
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            final Handler handler = foregroundAppsView.handler;
            final DeferredAction refreshTask = foregroundAppsView.refreshTask;
            // Removing before posting merges loads that finish close together into one pending
            // refresh, run 100 ms after the last of them.
            handler.removeCallbacks(refreshTask);
            handler.postDelayed(refreshTask, 100L);
            return;
        }
        // Requires the target's delegate to be a SyncManager whose service is a ClientWrapper;
        // otherwise the casts throw.
        final WorkQueue workQueue = ((ClientWrapper)((SyncManager)((ClientHolder)this.target).delegate).service).workQueue;
        ClientWrapper.checkQueue(workQueue);
        workQueue.post(new DeferredAction(this, 27));
    }
}
