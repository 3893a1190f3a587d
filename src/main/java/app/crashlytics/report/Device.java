/*
 * Immutable description of the device a session ran on: architecture code, model, core count, RAM
 * and disk sizes, simulator flag, state code, manufacturer and model class. equals compares all
 * nine fields, primitives with == and strings with equals, and hashCode folds them in the same
 * order. model, manufacturer and modelClass must be non-null, because both methods call into them
 * without checks.
 */
package app.crashlytics.report;

public final class Device extends DeviceBase {
    public final int arch;
    public final String model;
    public final int cores;
    /**
     * ram and diskSpace are longs; hashCode folds each into an int by XORing its high and low 32
     * bits, as Long.hashCode does.
     */
    public final long ram;
    public final long diskSpace;
    public final boolean simulator;
    public final int state;
    public final String manufacturer;
    public final String modelClass;

    public Device(int arch, String model, int cores, long ram, long diskSpace, boolean simulator, int state, String manufacturer, String modelClass) {
        this.arch = arch;
        this.model = model;
        this.cores = cores;
        this.ram = ram;
        this.diskSpace = diskSpace;
        this.simulator = simulator;
        this.state = state;
        this.manufacturer = manufacturer;
        this.modelClass = modelClass;
    }

    public final boolean equals(Object obj) {
        boolean z = true;
        if (obj == this) {
            return true;
        }
        if (obj instanceof DeviceBase) {
            DeviceBase deviceBase = (DeviceBase) obj;
            boolean z2 = ((Device) deviceBase).arch == this.arch;
            if (z2) {
                Device device = (Device) deviceBase;
                if (this.model.equals(device.model) && this.cores == device.cores && this.ram == device.ram && this.diskSpace == device.diskSpace && this.simulator == device.simulator && this.state == device.state && this.manufacturer.equals(device.manufacturer) && this.modelClass.equals(device.modelClass)) {
                    return z;
                }
            }
            return false;
        }
        return false;
    }

    public final int hashCode() {
        int hashCode = ((((this.arch ^ 1000003) * 1000003) ^ this.model.hashCode()) * 1000003) ^ this.cores;
        // Example: ram = 4294967296 (2^32) gives j ^ (j >>> 32) = 2^32 + 1, which casts to the int
        // 1.
        long j = this.ram;
        long j2 = this.diskSpace;
        // simulator hashes as 1231 for true and 1237 for false, the values Boolean.hashCode uses.
        return (((((((((((hashCode * 1000003) ^ ((int) (j ^ (j >>> 32)))) * 1000003) ^ ((int) ((j2 >>> 32) ^ j2))) * 1000003) ^ (this.simulator ? 1231 : 1237)) * 1000003) ^ this.state) * 1000003) ^ this.manufacturer.hashCode()) * 1000003) ^ this.modelClass.hashCode();
    }

    public final String toString() {
        return util.StringUtil.appendAndBuild(new StringBuilder("Device{arch=").append(this.arch).append(", model=").append(this.model).append(", cores=").append(this.cores).append(", ram=").append(this.ram).append(", diskSpace=").append(this.diskSpace).append(", simulator=").append(this.simulator).append(", state=").append(this.state).append(", manufacturer=").append(this.manufacturer).append(", modelClass="), this.modelClass, "}");
    }
}
