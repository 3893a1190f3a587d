/*
 * Value object wrapping one log text in a crash report; equality and hash depend only on content.
 */
package app.crashlytics.report;

/**
 * `content` must be non-null, because `equals` and `hashCode` call methods on it directly.
 */
public final class Log extends LogBase {
    public final String content;

    public Log(String content) {
        this.content = content;
    }

    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof LogBase) {
            return this.content.equals(((Log) ((LogBase) obj)).content);
        }
        return false;
    }

    public final int hashCode() {
        // With one field the chain is a single XOR: content "a" (hash 97) gives 97 ^ 1000003 =
        // 999970.
        return this.content.hashCode() ^ 1000003;
    }

    public final String toString() {
        return util.StringUtil.appendAndBuild(new StringBuilder("Log{content="), this.content, "}");
    }
}
