package app.crashlytics.report;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** Root of the report model. */
public abstract class ReportBase {
    /** A task that is already complete with the given result. */
    public static Task forResult(Object result) {
        return Tasks.forResult(result);
    }
}
