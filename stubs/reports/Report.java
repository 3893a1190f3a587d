// Stand-in for the crash-report SDK's stored report: its identifier and type (1 native, 0 Java).
package reports;

public final class Report {
    private final String identifier;
    private final int type;

    public Report(String identifier, int type) {
        this.identifier = identifier;
        this.type = type;
    }

    public String getIdentifier() {
        return identifier;
    }

    public int getType() {
        return type;
    }
}
