/*
 * Immutable timeline event within a session: a timestamp, a type string, the app state as an
 * ApplicationExecution, a Battery reading held in the device field, and an optional Log. equals
 * compares these five fields in order and hashCode folds them the same way. type, app and device
 * must be non-null, because both methods call into them.
 */
package app.crashlytics.report;

public final class Event extends EventBase {
    public final long timestamp;
    public final String type;
    public final ApplicationExecution app;
    public final Battery device;
    /**
     * The only optional field: a null log equals only a null log and hashes as 0.
     */
    public final Log log;

    public Event(long timestamp, String type, ApplicationExecution app, Battery device, Log log) {
        this.timestamp = timestamp;
        this.type = type;
        this.app = app;
        this.device = device;
        this.log = log;
    }

    public final boolean equals(Object obj) {
        boolean z = true;
        if (obj == this) {
            return true;
        }
        if (obj instanceof EventBase) {
            Event event = (Event) ((EventBase)obj);
            long j = event.timestamp;
            boolean z2 = this.timestamp == j;
            if (z2) {
                String str = event.type;
                if (this.type.equals(str) && this.app.equals(event.app) && this.device.equals(event.device)) {
                    Log log = event.log;
                    Log log2 = this.log;
                    if (log2 != null ? log2.equals(log) : log == null) {
                        return z;
                    }
                }
            }
            return false;
        }
        return false;
    }

    public final int hashCode() {
        long j = this.timestamp;
        // The long timestamp is folded into an int by XORing its high and low 32 bits before it is
        // combined with 1000003 to start the hash.
        int i = ((int) (j ^ (j >>> 32))) ^ 1000003;
        int hashCode = ((((((i * 1000003) ^ this.type.hashCode()) * 1000003) ^ this.app.hashCode()) * 1000003) ^ this.device.hashCode()) * 1000003;
        Log log = this.log;
        return hashCode ^ (log == null ? 0 : log.hashCode());
    }

    public final String toString() {
        return "Event{timestamp=" + this.timestamp + ", type=" + this.type + ", app=" + this.app + ", device=" + this.device + ", log=" + this.log + "}";
    }
}
