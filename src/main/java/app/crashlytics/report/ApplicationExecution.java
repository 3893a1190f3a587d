/*
 * Immutable record of app state at the time of an event: execution details, optional custom
 * attributes, an optional background flag and the UI orientation. equals and hashCode cover the
 * same four fields in the same order, so a field added to one must be added to the other to keep
 * equal objects hashing alike. Event holds one in its app field, and ReportEncoder index 8 writes
 * it as four named fields.
 */
package app.crashlytics.report;

public final class ApplicationExecution extends ApplicationExecutionBase {
    /**
     * Must be non-null: equals and hashCode call methods on it directly.
     */
    public final ExecutionDetails execution;
    public final ItemList customAttributes;
    /**
     * Boxed, so it may be null; null equals only null and hashes as 0, while Boolean.hashCode
     * gives 1231 for true and 1237 for false.
     */
    public final Boolean background;
    public final int uiOrientation;

    public ApplicationExecution(ExecutionDetails execution, ItemList customAttributes, Boolean background, int uiOrientation) {
        this.execution = execution;
        this.customAttributes = customAttributes;
        this.background = background;
        this.uiOrientation = uiOrientation;
    }

    public final boolean equals(Object obj) {
        boolean z = true;
        if (obj == this) {
            return true;
        }
        if (obj instanceof ApplicationExecutionBase) {
            ApplicationExecutionBase applicationExecutionBase = (ApplicationExecutionBase) obj;
            ApplicationExecution application = (ApplicationExecution)applicationExecutionBase;
            ExecutionDetails activity = application.execution;
            if (this.execution.equals(activity)) {
                ItemList itemList = application.customAttributes;
                ItemList itemList2 = this.customAttributes;
                boolean z2 = itemList2 == null ? itemList == null : itemList2.list.equals(itemList);
                if (z2) {
                    Boolean bool = application.background;
                    Boolean bool2 = this.background;
                    if (bool2 != null ? bool2.equals(bool) : bool == null) {
                        if (this.uiOrientation == ((ApplicationExecution)applicationExecutionBase).uiOrientation) {
                            return z;
                        }
                    }
                }
            }
            return false;
        }
        return false;
    }

    public final int hashCode() {
        int hashCode = (this.execution.hashCode() ^ 1000003) * 1000003;
        ItemList itemList = this.customAttributes;
        int hashCode2 = (hashCode ^ (itemList == null ? 0 : itemList.list.hashCode())) * 1000003;
        Boolean bool = this.background;
        // uiOrientation is XORed in as its raw int value with no final multiplication, so for
        // example orientations 1 and 2 differ only in the low bits of the result.
        return ((hashCode2 ^ (bool != null ? bool.hashCode() : 0)) * 1000003) ^ this.uiOrientation;
    }

    public final String toString() {
        return "Application{execution=" + this.execution + ", customAttributes=" + this.customAttributes + ", background=" + this.background + ", uiOrientation=" + this.uiOrientation + "}";
    }
}
