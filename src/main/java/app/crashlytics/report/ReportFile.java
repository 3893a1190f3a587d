/*
 * Immutable named file: a filename and its raw bytes, compared and hashed by content through
 * Arrays.equals and Arrays.hashCode rather than by array identity. filename must be non-null.
 * contents may be null, which equals only another null array and hashes as 0.
 */
package app.crashlytics.report;

import java.util.Arrays;

public final class ReportFile extends FileBase {

    public final String filename;
    /**
     * The array is stored as passed, not copied, so a caller that later changes its bytes also
     * changes this file's equals and hashCode results.
     */
    public final byte[] contents;

    public ReportFile(String filename, byte[] contents) {
        this.filename = filename;
        this.contents = contents;
    }

    public final boolean equals(Object obj) {
        boolean z = true;
        if (obj == this) {
            return true;
        }
        if (obj instanceof FileBase) {
            FileBase fileBase = (FileBase) obj;
            String str = ((ReportFile) fileBase).filename;
            if (this.filename.equals(str)) {
                byte[] bArr = fileBase instanceof ReportFile ? ((ReportFile) fileBase).contents : ((ReportFile) fileBase).contents;
                if (Arrays.equals(this.contents, bArr)) {
                    return z;
                }
            }
            return false;
        }
        return false;
    }

    public final int hashCode() {
        return ((this.filename.hashCode() ^ 1000003) * 1000003) ^ Arrays.hashCode(this.contents);
    }

    public final String toString() {
        return "File{filename=" + this.filename + ", contents=" + Arrays.toString(this.contents) + "}";
    }
}
