/*
 * Holds a thread's name, importance and frames in final fields for a crash report. equals first
 * checks identity and then compares the name, the importance and the frame list. hashCode mixes
 * all three with the multiplier 1000003.
 */
package app.crashlytics.report;

/**
 * `name` and `frames` must be non-null, because `equals` and `hashCode` dereference them.
 */
public final class Thread extends ThreadBase {
    public final String name;
    public final int importance;
    public final ItemList frames;

    public Thread(String name, int importance, ItemList frames) {
        this.name = name;
        this.importance = importance;
        this.frames = frames;
    }

    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof ThreadBase) {
            Thread thread = (Thread) ((ThreadBase) obj);
            return this.name.equals(thread.name) && this.importance == thread.importance && this.frames.list.equals(thread.frames);
        }
        return false;
    }

    public final int hashCode() {
        // Folds each field in turn as (h ^ next) * 1000003, starting from name.hashCode() ^
        // 1000003. Int overflow wraps, which is fine for a hash value.
        return ((((this.name.hashCode() ^ 1000003) * 1000003) ^ this.importance) * 1000003) ^ this.frames.list.hashCode();
    }

    public final String toString() {
        return "Thread{name=" + this.name + ", importance=" + this.importance + ", frames=" + this.frames + "}";
    }
}
