/*
 * Value object for one stack frame: program counter, symbol, optional file, offset and importance,
 * all five used by equals and hashCode.
 */
package app.crashlytics.report;

/**
 * `symbol` must be non-null. `file` may be null, and a null file hashes as 0.
 */
public final class Frame extends FrameBase {
    public final long pc;
    public final String symbol;
    public final String file;
    public final long offset;
    public final int importance;

    public Frame(long pc, String symbol, String file, long offset, int importance) {
        this.pc = pc;
        this.symbol = symbol;
        this.file = file;
        this.offset = offset;
        this.importance = importance;
    }

    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Null or any non-FrameBase argument returns false.
        if (obj instanceof FrameBase) {
            Frame frame = (Frame) ((FrameBase) obj);
            String str = this.file;
            // A null file equals only another null file; every other field must match exactly.
            return this.pc == frame.pc && this.symbol.equals(frame.symbol) && (str != null ? str.equals(frame.file) : frame.file == null) && this.offset == frame.offset && this.importance == frame.importance;
        }
        return false;
    }

    public final int hashCode() {
        long j = this.pc;
        long j2 = this.offset;
        String str = this.file;
        // Hash order is pc, symbol, file, offset, importance, each XORed in and then multiplied by
        // 1000003. pc and offset fold their upper 32 bits into the lower, so a pc of 2^32
        // contributes 1.
        return ((((((((((int) (j ^ (j >>> 32))) ^ 1000003) * 1000003) ^ this.symbol.hashCode()) * 1000003) ^ (str == null ? 0 : str.hashCode())) * 1000003) ^ ((int) (j2 ^ (j2 >>> 32)))) * 1000003) ^ this.importance;
    }

    public final String toString() {
        return "Frame{pc=" + this.pc + ", symbol=" + this.symbol + ", file=" + this.file + ", offset=" + this.offset + ", importance=" + this.importance + "}";
    }
}
