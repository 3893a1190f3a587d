/*
 * Wraps one user identifier string as a report value. Equality and hashing depend only on that
 * string.
 */
package app.crashlytics.report;

/**
 * `identifier` must be non-null, because `equals` and `hashCode` call methods on it directly.
 */
public final class User extends UserBase {
    public final String identifier;

    public User(String identifier) {
        this.identifier = identifier;
    }

    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof UserBase) {
            return this.identifier.equals(((User) ((UserBase) obj)).identifier);
        }
        return false;
    }

    public final int hashCode() {
        // XOR with 1000003 uses the same seed constant as Thread.hashCode. Equal identifiers
        // always give equal hashes.
        return this.identifier.hashCode() ^ 1000003;
    }

    public final String toString() {
        return util.StringUtil.appendAndBuild(new StringBuilder("User{identifier="), this.identifier, "}");
    }
}
