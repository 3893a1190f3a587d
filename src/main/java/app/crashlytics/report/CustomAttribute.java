/*
 * Immutable key and value string pair for a custom attribute. equals compares key then value,
 * hashCode folds them in the same order, and ReportEncoder index 0 writes them as "key" and
 * "value". Both strings must be non-null, since equals and hashCode call methods on them.
 */
package app.crashlytics.report;

public final class CustomAttribute extends AttributeBase {

    public final String key;
    public final String value;

    public CustomAttribute(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public final boolean equals(Object obj) {
        boolean z = true;
        if (obj == this) {
            return true;
        }
        if (obj instanceof AttributeBase) {
            AttributeBase attributeBase = (AttributeBase) obj;
            String str = ((CustomAttribute) attributeBase).key;
            boolean equals = this.key.equals(str);
            // The value is compared only when the keys match; a key mismatch returns false at
            // once.
            return equals ? this.value.equals(((CustomAttribute) attributeBase).value) : equals;
        }
        return false;
    }

    public final int hashCode() {
        return this.value.hashCode() ^ ((this.key.hashCode() ^ 1000003) * 1000003);
    }

    public final String toString() {
        return util.StringUtil.appendAndBuild(new StringBuilder("CustomAttribute{key=").append(this.key).append(", value="), this.value, "}");
    }
}
