package app.crashlytics.report;

import tasks.PendingTask;

/** Root of the report model. */
public abstract class ReportBase {
    /** A task that is already complete with the given result. */
    public static PendingTask forResult(Object result) {
        PendingTask task = new PendingTask();
        task.complete(result);
        return task;
    }
}
