// Stand-in for the Play-services task source: its task completes when complete() is called.
package tasks;

public final class TaskSource {
    public final PendingTask task = new PendingTask();

    public void complete(Object result) {
        task.complete(result);
    }
}
