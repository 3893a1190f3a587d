/*
 * Immutable bundle of report files, held in an ItemList, plus an optional organization id, carried
 * as a CrashlyticsReport's ndkPayload. equals and hashCode both read files through its list field,
 * so files must be non-null. orgId may be null and then counts as 0 in the hash. ReportEncoder
 * index 2 writes the two as "files" and "orgId".
 */
package app.crashlytics.report;

public final class FilesPayload extends PayloadBase {

    public final ItemList files;

    public final String orgId;

    public FilesPayload(ItemList files, String orgId) {
        this.files = files;
        this.orgId = orgId;
    }

    public final boolean equals(Object obj) {
        boolean z = true;
        if (obj == this) {
            return true;
        }
        if (obj instanceof PayloadBase) {
            PayloadBase payloadBase = (PayloadBase) obj;
            ItemList itemList = ((FilesPayload) payloadBase).files;
            // the backing list is compared with the other payload's list
            if (this.files.list.equals(itemList)) {
                String str = ((FilesPayload) payloadBase).orgId;
                String str2 = this.orgId;
                // A null orgId here matches only a null orgId on the other side.
                if (str2 != null ? str2.equals(((FilesPayload) payloadBase).orgId) : str == null) {
                    return z;
                }
            }
            return false;
        }
        return false;
    }

    public final int hashCode() {
        int hashCode = (this.files.list.hashCode() ^ 1000003) * 1000003;
        String str = this.orgId;
        return hashCode ^ (str == null ? 0 : str.hashCode());
    }

    public final String toString() {
        return util.StringUtil.appendAndBuild(new StringBuilder("FilesPayload{files=").append(this.files).append(", orgId="), this.orgId, "}");
    }
}
