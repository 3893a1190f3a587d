// Stand-in for the Play-services task: a result that arrives once, and continuations that run on
// an executor after it.
package tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public final class PendingTask {
    private boolean complete;
    private Object result;
    private Exception exception;
    private final List<Runnable> listeners = new ArrayList<>();

    public void complete(Object value) {
        finish(value, null);
    }

    public void fail(Exception error) {
        finish(null, error);
    }

    public synchronized boolean isComplete() {
        return complete;
    }

    public synchronized Object getResult() {
        return result;
    }

    /** A task for what callback makes of this task's result; a failure skips the callback. */
    public PendingTask continueWith(Executor executor, SuccessCallback callback) {
        PendingTask next = new PendingTask();
        whenComplete(() -> executor.execute(() -> {
            if (exception != null) {
                next.fail(exception);
                return;
            }
            try {
                PendingTask inner = callback.then(result);
                if (inner == null) {
                    next.complete(null);
                } else {
                    inner.whenComplete(() -> next.finish(inner.result, inner.exception));
                }
            } catch (Exception e) {
                next.fail(e);
            }
        }));
        return next;
    }

    private void whenComplete(Runnable listener) {
        synchronized (this) {
            if (!complete) {
                listeners.add(listener);
                return;
            }
        }
        listener.run();
    }

    private void finish(Object value, Exception error) {
        List<Runnable> toRun;
        synchronized (this) {
            if (complete) {
                throw new IllegalStateException("Task is already complete");
            }
            complete = true;
            result = value;
            exception = error;
            toRun = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (Runnable listener : toRun) {
            listener.run();
        }
    }
}
