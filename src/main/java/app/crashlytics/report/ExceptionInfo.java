/*
 * Value object for one exception in a crash report, with its stack frames and an optional cause
 * linking to the next ExceptionInfo. equals, hashCode and toString all recurse along that cause
 * chain.
 */
package app.crashlytics.report;

/**
 * `type` and `frames` must be non-null. `reason` and `causedBy` may be null, and nulls hash as 0.
 */
public final class ExceptionInfo extends ExceptionBase {
    public final String type;
    public final String reason;
    public final ItemList frames;
    public final ExceptionInfo causedBy;
    public final int overflowCount;

    public ExceptionInfo(String type, String reason, ItemList frames, ExceptionInfo causedBy, int overflowCount) {
        this.type = type;
        this.reason = reason;
        this.frames = frames;
        this.causedBy = causedBy;
        this.overflowCount = overflowCount;
    }

    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof ExceptionBase) {
            ExceptionInfo exceptionInfo = (ExceptionInfo) ((ExceptionBase) obj);
            String str = this.reason;
            ExceptionInfo cause = this.causedBy;
            // Frames compare by the backing list against the other ItemList. This works because
            // ItemList is a List, and List.equals compares elements in order. The causedBy check
            // recurses, costing one call per link in the chain.
            return this.type.equals(exceptionInfo.type) && (str != null ? str.equals(exceptionInfo.reason) : exceptionInfo.reason == null) && this.frames.list.equals(exceptionInfo.frames) && (cause != null ? cause.equals(exceptionInfo.causedBy) : exceptionInfo.causedBy == null) && this.overflowCount == exceptionInfo.overflowCount;
        }
        return false;
    }

    public final int hashCode() {
        String str = this.reason;
        ExceptionInfo cause = this.causedBy;
        // The cause's hash is part of this hash, so each call walks the whole chain; overflowCount
        // is XORed in last.
        return ((((((((this.type.hashCode() ^ 1000003) * 1000003) ^ (str == null ? 0 : str.hashCode())) * 1000003) ^ this.frames.list.hashCode()) * 1000003) ^ (cause == null ? 0 : cause.hashCode())) * 1000003) ^ this.overflowCount;
    }

    public final String toString() {
        return "Exception{type=" + this.type + ", reason=" + this.reason + ", frames=" + this.frames + ", causedBy=" + this.causedBy + ", overflowCount=" + this.overflowCount + "}";
    }
}
