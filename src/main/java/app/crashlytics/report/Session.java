/*
 * Immutable record of one app session: the generator string, session id, start time, optional end
 * time, crash flag, the Application, an optional User, OperatingSystem and Device, an optional
 * ItemList of events, and a generator type code. toBuilder copies every field into a
 * SessionBuilder so a changed copy can be built. CrashlyticsReport holds one session, and
 * ReportEncoder index 7 writes the same eleven fields by name. equals and hashCode walk all eleven
 * fields in the same order, so both must change together when a field is added.
 */
package app.crashlytics.report;


public final class Session extends SessionBase {
    /**
     * generator, identifier and app must be non-null, because equals and hashCode call methods on
     * them without a null check; the other reference fields may be null.
     */
    public final String generator;
    public final String identifier;
    public final long startedAt;
    /**
     * Boxed, so it may be null; null matches only null in equals and counts as 0 in hashCode.
     */
    public final Long endedAt;
    public final boolean crashed;
    public final Application app;
    public final User user;
    public final OperatingSystem os;
    public final Device device;
    public final ItemList events;
    /**
     * Compared with == and XORed into the hash last, without a further multiplication.
     */
    public final int generatorType;

    public Session(String generator, String identifier, long startedAt, Long endedAt, boolean crashed, Application app, User user, OperatingSystem os, Device device, ItemList events, int generatorType) {
        this.generator = generator;
        this.identifier = identifier;
        this.startedAt = startedAt;
        this.endedAt = endedAt;
        this.crashed = crashed;
        this.app = app;
        this.user = user;
        this.os = os;
        this.device = device;
        this.events = events;
        this.generatorType = generatorType;
    }

    /**
     * Copies every field into a new `SessionBuilder`. Keep the two in step when adding a field.
     */
    public final SessionBuilder toBuilder() {
        SessionBuilder builder = new SessionBuilder();
        builder.generator = this.generator;
        builder.identifier = this.identifier;
        builder.startedAt = this.startedAt;
        builder.endedAt = this.endedAt;
        builder.crashed = this.crashed;
        builder.app = this.app;
        builder.user = this.user;
        builder.os = this.os;
        builder.device = this.device;
        builder.events = this.events;
        builder.generatorType = this.generatorType;
        return builder;
    }

    public final boolean equals(Object obj) {
        boolean z = true;
        if (obj == this) {
            return true;
        }
        if (obj instanceof SessionBase) {
            Session session = (Session) ((SessionBase) obj);
            String str = session.generator;
            if (this.generator.equals(str)) {
                String str2 = session.identifier;
                if (this.identifier.equals(str2) && this.startedAt == session.startedAt) {
                    Long l = session.endedAt;
                    Long l2 = this.endedAt;
                    // z turns false when the end times differ, with two nulls counting as equal;
                    // the remaining checks run only while z is true.
                    if (l2 != null ? !l2.equals(l) : l != null) {
                        z = false;
                    }
                    if (z && this.crashed == session.crashed && this.app.equals(session.app)) {
                        User user = session.user;
                        User user2 = this.user;
                        // user, os and device each match when both sides are null or when the
                        // non-null side's equals accepts the other.
                        if (user2 == null ? user == null : user2.equals(user)) {
                            OperatingSystem operatingSystem = session.os;
                            OperatingSystem operatingSystem2 = this.os;
                            if (operatingSystem2 == null ? operatingSystem == null : operatingSystem2.equals(operatingSystem)) {
                                Device device = session.device;
                                Device device2 = this.device;
                                if (device2 == null ? device == null : device2.equals(device)) {
                                    ItemList itemList = session.events;
                                    ItemList itemList2 = this.events;
                                    if ((itemList2 == null ? itemList == null : itemList2.list.equals(itemList)) && this.generatorType == session.generatorType) {
                                        return z;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return false;
        }
        return false;
    }

    public final int hashCode() {
        int hashCode = this.generator.hashCode();
        int hashCode2 = this.identifier.hashCode();
        long j = this.startedAt;
        int i = 1237;
        // Fields fold in as h = (h ^ fieldHash) * 1000003, starting from generator.hashCode() ^
        // 1000003; startedAt is folded into an int by XORing its high and low 32 bits.
        int i2 = (((((hashCode ^ 1000003) * 1000003) ^ hashCode2) * 1000003) ^ ((int) (j ^ (j >>> 32)))) * 1000003;
        Long l = this.endedAt;
        int hashCode3 = l == null ? 0 : l.hashCode();
        // crashed hashes as 1231 when true and 1237 when false, the same values Boolean.hashCode
        // returns.
        if (this.crashed) {
            i = 1231;
        }
        int hashCode4 = (((((i2 ^ hashCode3) * 1000003) ^ i) * 1000003) ^ this.app.hashCode()) * 1000003;
        User user = this.user;
        int hashCode5 = (hashCode4 ^ (user == null ? 0 : user.hashCode())) * 1000003;
        OperatingSystem operatingSystem = this.os;
        int hashCode6 = (hashCode5 ^ (operatingSystem == null ? 0 : operatingSystem.hashCode())) * 1000003;
        Device device = this.device;
        int hashCode7 = (hashCode6 ^ (device == null ? 0 : device.hashCode())) * 1000003;
        ItemList itemList = this.events;
        return ((hashCode7 ^ (itemList != null ? itemList.list.hashCode() : 0)) * 1000003) ^ this.generatorType;
    }

    public final String toString() {
        return "Session{generator=" + this.generator + ", identifier=" + this.identifier + ", startedAt=" + this.startedAt + ", endedAt=" + this.endedAt + ", crashed=" + this.crashed + ", app=" + this.app + ", user=" + this.user + ", os=" + this.os + ", device=" + this.device + ", events=" + this.events + ", generatorType=" + this.generatorType + "}";
    }
}
