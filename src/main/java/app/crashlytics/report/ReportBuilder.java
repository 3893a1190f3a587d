package app.crashlytics.report;

/** The fields of a CrashlyticsReport, as toBuilder() copies them. */
public final class ReportBuilder {
    public String sdkVersion;
    public String gmpAppId;
    public int platform;
    public String installationUuid;
    public String buildVersion;
    public String displayVersion;
    public Session session;
    public FilesPayload ndkPayload;
}
