/*
 * Value object for one loaded binary in a crash report: base address, size, name and optional
 * uuid, all four used by equals and hashCode.
 */
package app.crashlytics.report;

/**
 * `name` must be non-null. `uuid` may be null, and a null uuid hashes as 0.
 */
public final class BinaryImage extends BinaryImageBase {
    public final long baseAddress;
    public final long size;
    public final String name;
    public final String uuid;

    public BinaryImage(long baseAddress, long size, String name, String uuid) {
        this.baseAddress = baseAddress;
        this.size = size;
        this.name = name;
        this.uuid = uuid;
    }

    /**
     * A null or non-BinaryImageBase argument gives false; two null uuids count as equal.
     */
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof BinaryImageBase) {
            BinaryImage binaryImage = (BinaryImage) ((BinaryImageBase) obj);
            String str = this.uuid;
            return this.baseAddress == binaryImage.baseAddress && this.size == binaryImage.size && this.name.equals(binaryImage.name) && (str != null ? str.equals(binaryImage.uuid) : binaryImage.uuid == null);
        }
        return false;
    }

    public final int hashCode() {
        long j = this.baseAddress;
        long j2 = this.size;
        String str = this.uuid;
        // Multiply-XOR chain over baseAddress, size, name and uuid, in that order. Each long folds
        // its upper 32 bits into the lower, so a size of 2^32 contributes 1.
        return ((((((((int) (j ^ (j >>> 32))) ^ 1000003) * 1000003) ^ ((int) (j2 ^ (j2 >>> 32)))) * 1000003) ^ this.name.hashCode()) * 1000003) ^ (str == null ? 0 : str.hashCode());
    }

    public final String toString() {
        return "BinaryImage{baseAddress=" + this.baseAddress + ", size=" + this.size + ", name=" + this.name + ", uuid=" + this.uuid + "}";
    }
}
