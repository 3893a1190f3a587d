/*
 * Value object for the operating system in a crash report: a platform number, two version strings
 * and a jailbroken flag, all used by equals and hashCode.
 */
package app.crashlytics.report;

/**
 * `version` and `buildVersion` must be non-null, because `equals` and `hashCode` call methods on
 * them directly.
 */
public final class OperatingSystem extends OperatingSystemBase {
    public final int platform;
    public final String version;
    public final String buildVersion;
    public final boolean jailbroken;

    public OperatingSystem(int platform, String version, String buildVersion, boolean jailbroken) {
        this.platform = platform;
        this.version = version;
        this.buildVersion = buildVersion;
        this.jailbroken = jailbroken;
    }

    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof OperatingSystemBase) {
            OperatingSystem operatingSystem = (OperatingSystem) ((OperatingSystemBase) obj);
            // Any OperatingSystemBase is compared field by field; null or another type gives
            // false.
            return this.platform == operatingSystem.platform && this.version.equals(operatingSystem.version) && this.buildVersion.equals(operatingSystem.buildVersion) && this.jailbroken == operatingSystem.jailbroken;
        }
        return false;
    }

    public final int hashCode() {
        // Chain order is platform, version, buildVersion, jailbroken. The flag adds 1231 for true
        // and 1237 for false, as Boolean.hashCode does, so two systems differing only in it hash
        // differently.
        return ((((((this.platform ^ 1000003) * 1000003) ^ this.version.hashCode()) * 1000003) ^ this.buildVersion.hashCode()) * 1000003) ^ (this.jailbroken ? 1231 : 1237);
    }

    public final String toString() {
        return "OperatingSystem{platform=" + this.platform + ", version=" + this.version + ", buildVersion=" + this.buildVersion + ", jailbroken=" + this.jailbroken + "}";
    }
}
