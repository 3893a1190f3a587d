package app.crashlytics.report;

/** The fields of a Session, as toBuilder() copies them. */
public final class SessionBuilder {
    public Device device;
    public String generator;
    public String identifier;
    public long startedAt;
    public Long endedAt;
    public boolean crashed;
    public Application app;
    public User user;
    public OperatingSystem os;
    public ItemList events;
    public int generatorType;
}
