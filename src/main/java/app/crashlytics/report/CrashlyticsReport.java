/*
 * Top-level crash report value: SDK version, app id, platform, installation UUID, build and
 * display versions, plus an optional Session and an optional FilesPayload for native files.
 * toBuilder copies it into a ReportBuilder so a changed copy can be built, and equals, hashCode
 * and toString all cover the same eight fields. ReportEncoder index 1 writes the fields under the
 * same names, with session and ndkPayload passed to the context as nested objects.
 */
package app.crashlytics.report;


public final class CrashlyticsReport extends CrashlyticsReportBase {

    /**
     * The six fields from sdkVersion to displayVersion must be non-null: equals and hashCode call
     * methods on each of them without a null check.
     */
    public final String sdkVersion;
    public final String gmpAppId;
    public final int platform;
    public final String installationUuid;
    public final String buildVersion;
    public final String displayVersion;
    /**
     * Both this and ndkPayload may be null; equals treats two nulls as equal, and hashCode counts
     * a null as 0.
     */
    public final Session session;
    public final FilesPayload ndkPayload;

    public CrashlyticsReport(String sdkVersion, String gmpAppId, int platform, String installationUuid, String buildVersion, String displayVersion, Session session, FilesPayload ndkPayload) {
        this.sdkVersion = sdkVersion;
        this.gmpAppId = gmpAppId;
        this.platform = platform;
        this.installationUuid = installationUuid;
        this.buildVersion = buildVersion;
        this.displayVersion = displayVersion;
        this.session = session;
        this.ndkPayload = ndkPayload;
    }

    /**
     * Copies every field into a new `ReportBuilder` and leaves this report unchanged. A field added here
     * must also be added to the constructor, `equals`, `hashCode` and `toString`.
     */
    public final ReportBuilder toBuilder() {
        ReportBuilder builder = new ReportBuilder();
        builder.sdkVersion = this.sdkVersion;
        builder.gmpAppId = this.gmpAppId;
        builder.platform = this.platform;
        builder.installationUuid = this.installationUuid;
        builder.buildVersion = this.buildVersion;
        builder.displayVersion = this.displayVersion;
        builder.session = this.session;
        builder.ndkPayload = this.ndkPayload;
        return builder;
    }

    public final boolean equals(Object obj) {
        boolean z = true;
        if (obj == this) {
            return true;
        }
        if (obj instanceof CrashlyticsReportBase) {
            // Casts straight to CrashlyticsReport after the base-type check, so only this class
            // compares without a ClassCastException.
            CrashlyticsReport crashlyticsReport = (CrashlyticsReport) ((CrashlyticsReportBase) obj);
            String str = crashlyticsReport.sdkVersion;
            if (this.sdkVersion.equals(str)) {
                String str2 = crashlyticsReport.gmpAppId;
                if (this.gmpAppId.equals(str2) && this.platform == crashlyticsReport.platform && this.installationUuid.equals(crashlyticsReport.installationUuid) && this.buildVersion.equals(crashlyticsReport.buildVersion) && this.displayVersion.equals(crashlyticsReport.displayVersion)) {
                    // z stays true only if the sessions match, both null or equal; the ndkPayload
                    // comparison then gives the final answer, and a session mismatch skips it and
                    // returns false.
                    Session session = crashlyticsReport.session;
                    Session session2 = this.session;
                    if (session2 != null ? !session2.equals(session) : session != null) {
                        z = false;
                    }
                    if (z) {
                        FilesPayload filesPayload = crashlyticsReport.ndkPayload;
                        FilesPayload filesPayload2 = this.ndkPayload;
                        if (filesPayload2 != null) {
                            return filesPayload2.equals(filesPayload);
                        }
                        if (filesPayload == null) {
                            return true;
                        }
                    }
                    return false;
                }
            }
            return false;
        }
        return false;
    }

    public final int hashCode() {
        // Each field is folded as h = (h ^ fieldHash) * 1000003, starting from
        // sdkVersion.hashCode() ^ 1000003; platform is folded in as its raw int value.
        int hashCode = (((((((((((this.sdkVersion.hashCode() ^ 1000003) * 1000003) ^ this.gmpAppId.hashCode()) * 1000003) ^ this.platform) * 1000003) ^ this.installationUuid.hashCode()) * 1000003) ^ this.buildVersion.hashCode()) * 1000003) ^ this.displayVersion.hashCode()) * 1000003;
        Session session = this.session;
        int i = 0;
        int hashCode2 = (hashCode ^ (session == null ? 0 : session.hashCode())) * 1000003;
        FilesPayload filesPayload = this.ndkPayload;
        if (filesPayload != null) {
            i = filesPayload.hashCode();
        }
        // ndkPayload is XORed in last without a further multiplication, so a null payload leaves
        // hashCode2 unchanged.
        return hashCode2 ^ i;
    }

    public final String toString() {
        return "CrashlyticsReport{sdkVersion=" + this.sdkVersion + ", gmpAppId=" + this.gmpAppId + ", platform=" + this.platform + ", installationUuid=" + this.installationUuid + ", buildVersion=" + this.buildVersion + ", displayVersion=" + this.displayVersion + ", session=" + this.session + ", ndkPayload=" + this.ndkPayload + "}";
    }
}
