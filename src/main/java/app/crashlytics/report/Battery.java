/*
 * Value object for one device-state sample in a crash report. Its equals and hashCode use all six
 * fields, and toString prints them all.
 */
package app.crashlytics.report;

/**
 * `batteryLevel` is a boxed `Double` and may be null, which hashes as 0.
 */
public final class Battery extends BatteryBase {
    public final Double batteryLevel;
    public final int batteryVelocity;
    public final boolean proximityOn;
    public final int orientation;
    public final long ramUsed;
    public final long diskUsed;

    public Battery(Double batteryLevel, int batteryVelocity, boolean proximityOn, int orientation, long ramUsed, long diskUsed) {
        this.batteryLevel = batteryLevel;
        this.batteryVelocity = batteryVelocity;
        this.proximityOn = proximityOn;
        this.orientation = orientation;
        this.ramUsed = ramUsed;
        this.diskUsed = diskUsed;
    }

    /**
     * Any BatteryBase argument is compared field by field, while null or another type gives false.
     * Doubles compare through Double.equals, so NaN equals NaN and 0.0 differs from -0.0.
     */
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof BatteryBase) {
            Battery battery = (Battery) ((BatteryBase) obj);
            Double d = this.batteryLevel;
            return (d != null ? d.equals(battery.batteryLevel) : battery.batteryLevel == null) && this.batteryVelocity == battery.batteryVelocity && this.proximityOn == battery.proximityOn && this.orientation == battery.orientation && this.ramUsed == battery.ramUsed && this.diskUsed == battery.diskUsed;
        }
        return false;
    }

    public final int hashCode() {
        Double d = this.batteryLevel;
        long j = this.ramUsed;
        long j2 = this.diskUsed;
        // Each field is XORed into the running hash, which is then multiplied by 1000003. Booleans
        // contribute 1231 or 1237, as Boolean.hashCode does. Longs fold their upper 32 bits into
        // the lower, so ramUsed 4294967296 (2^32) contributes 1.
        int h = ((d == null ? 0 : d.hashCode()) ^ 1000003) * 1000003;
        h = ((h ^ this.batteryVelocity) * 1000003 ^ (this.proximityOn ? 1231 : 1237)) * 1000003;
        h = ((h ^ this.orientation) * 1000003 ^ ((int) (j ^ (j >>> 32)))) * 1000003;
        return h ^ ((int) (j2 ^ (j2 >>> 32)));
    }

    /**
     * The printed prefix is Device{, not Battery{, so searches in logs must use that name.
     */
    public final String toString() {
        return "Device{batteryLevel=" + this.batteryLevel + ", batteryVelocity=" + this.batteryVelocity + ", proximityOn=" + this.proximityOn + ", orientation=" + this.orientation + ", ramUsed=" + this.ramUsed + ", diskUsed=" + this.diskUsed + "}";
    }
}
