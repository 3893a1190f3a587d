/*
 * Value object for a crash signal: name, code string and fault address, all three compared and
 * hashed.
 */
package app.crashlytics.report;

/**
 * `name` and `code` must be non-null, because `equals` and `hashCode` call methods on them
 * directly.
 */
public final class Signal extends SignalBase {
    public final String name;
    public final String code;
    public final long address;

    public Signal(String name, String code, long address) {
        this.name = name;
        this.code = code;
        this.address = address;
    }

    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof SignalBase) {
            Signal signal = (Signal) ((SignalBase) obj);
            // The strings compare by content and the address exactly; null or another type yields
            // false.
            return this.name.equals(signal.name) && this.code.equals(signal.code) && this.address == signal.address;
        }
        return false;
    }

    public final int hashCode() {
        long j = this.address;
        // The address folds its upper 32 bits into the lower before the final XOR, so an address
        // of 2^32 contributes 1.
        return ((((this.name.hashCode() ^ 1000003) * 1000003) ^ this.code.hashCode()) * 1000003) ^ ((int) (j ^ (j >>> 32)));
    }

    public final String toString() {
        return "Signal{name=" + this.name + ", code=" + this.code + ", address=" + this.address + "}";
    }
}
