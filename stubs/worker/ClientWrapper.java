// Stand-in for the ads SDK's client wrapper and its work queue.
package worker;

public final class ClientWrapper {
    public final WorkQueue workQueue;

    public ClientWrapper(WorkQueue workQueue) {
        this.workQueue = workQueue;
    }

    public static void checkQueue(WorkQueue queue) {
        if (queue == null) {
            throw new IllegalStateException("Work queue is not set");
        }
    }
}
