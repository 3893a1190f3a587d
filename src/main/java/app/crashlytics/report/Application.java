/*
 * Immutable value for the app a crash report belongs to: its identifier, version, optional display
 * version and optional installation UUID. equals, hashCode and toString each read all four fields
 * in the same order, and each also accounts for an organization slot that is always null here,
 * which ReportEncoder likewise writes as a null "organization" field. identifier and version must
 * be non-null, since equals and hashCode call methods on them without checks; the other two may be
 * null.
 */
package app.crashlytics.report;

public final class Application extends ApplicationBase {

    public final String identifier;
    public final String version;
    public final String displayVersion;

    /**
     * May be null; equals then matches only another null, and hashCode counts it as 0.
     */
    public final String installationUuid;

    public Application(String identifier, String version, String displayVersion, String installationUuid) {
        this.identifier = identifier;
        this.version = version;
        this.displayVersion = displayVersion;
        this.installationUuid = installationUuid;
    }

    public final boolean equals(Object obj) {
        boolean z = true;
        if (obj == this) {
            return true;
        }
        // The check accepts any ApplicationBase, but the casts below treat the value as an
        // Application, so only Application instances compare without a ClassCastException.
        if (obj instanceof ApplicationBase) {
            ApplicationBase applicationBase = (ApplicationBase) obj;
            String str = ((Application) applicationBase).identifier;
            if (this.identifier.equals(str)) {
                String str2 = ((Application) applicationBase).version;
                if (this.version.equals(str2)) {
                    String str3 = ((Application) applicationBase).displayVersion;
                    String str4 = this.displayVersion;
                    if (str4 != null ? str4.equals(str3) : str3 == null) {
                        String str5 = ((Application) applicationBase).installationUuid;
                        String str6 = this.installationUuid;
                        if (str6 != null ? str6.equals(str5) : str5 == null) {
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
        // Each field folds in as h = (h ^ fieldHash) * 1000003, starting from 1000003, and a null
        // field contributes 0.
        int hashCode = this.identifier.hashCode();
        int hashCode2 = this.version.hashCode();
        String str = this.displayVersion;
        String str2 = this.installationUuid;
        // -721379959 is 1000003 * 1000003: the always-null organization slot adds 0 and one extra multiplication
        return ((((((hashCode ^ 1000003) * 1000003) ^ hashCode2) * 1000003) ^ (str == null ? 0 : str.hashCode())) * -721379959) ^ (str2 == null ? 0 : str2.hashCode());
    }

    public final String toString() {
        return util.StringUtil.appendAndBuild(new StringBuilder("Application{identifier=").append(this.identifier).append(", version=").append(this.version).append(", displayVersion=").append(this.displayVersion).append(", organization=null, installationUuid="), this.installationUuid, "}");
    }
}
