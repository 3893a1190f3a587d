// Stand-in for the crash-report SDK's app settings from its server.
package settings;

public final class AppSettings {
    public final String organizationId;

    public AppSettings(String organizationId) {
        this.organizationId = organizationId;
    }
}
