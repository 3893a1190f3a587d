/*
 * Value object for the execution state of a crash: threads, exception, signal and loaded binaries,
 * all four combined in equals and hashCode.
 */
package app.crashlytics.report;

/**
 * `binaries` must be non-null. `threads`, `exception` and `signal` may be null, and nulls hash as
 * 0.
 */
public final class ExecutionDetails extends ExecutionDetailsBase {
    public final ItemList threads;
    public final ExceptionInfo exception;
    public final Signal signal;
    public final ItemList binaries;

    public ExecutionDetails(ItemList threads, ExceptionInfo exception, Signal signal, ItemList binaries) {
        this.threads = threads;
        this.exception = exception;
        this.signal = signal;
        this.binaries = binaries;
    }

    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof ExecutionDetailsBase) {
            ExecutionDetails details = (ExecutionDetails) ((ExecutionDetailsBase) obj);
            ItemList itemList = this.threads;
            ExceptionInfo exceptionInfo = this.exception;
            Signal signal = this.signal;
            // Lists compare through their backing lists against the other ItemList. Two ItemLists
            // with equal elements in the same order therefore match, even when backed by different
            // List types.
            return (itemList != null ? itemList.list.equals(details.threads) : details.threads == null) && (exceptionInfo != null ? exceptionInfo.equals(details.exception) : details.exception == null) && (signal != null ? signal.equals(details.signal) : details.signal == null) && this.binaries.list.equals(details.binaries);
        }
        return false;
    }

    public final int hashCode() {
        ItemList itemList = this.threads;
        ExceptionInfo exceptionInfo = this.exception;
        Signal signal = this.signal;
        // Multiply-XOR chain in the order threads, exception, signal, binaries. List hashes come
        // from the backing list, which matches ItemList's own List hash, so equal objects keep
        // equal hashes.
        int h = ((itemList == null ? 0 : itemList.list.hashCode()) ^ 1000003) * 1000003;
        h = ((h ^ (exceptionInfo == null ? 0 : exceptionInfo.hashCode())) * 1000003 ^ (signal == null ? 0 : signal.hashCode())) * 1000003;
        return h ^ this.binaries.list.hashCode();
    }

    public final String toString() {
        // The lists print through AbstractCollection.toString, as [a, b].
        return "Execution{threads=" + this.threads + ", exception=" + this.exception + ", signal=" + this.signal + ", binaries=" + this.binaries + "}";
    }
}
