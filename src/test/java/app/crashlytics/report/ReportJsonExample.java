/*
 * Prints a minimal report as indented JSON: the session has no operating system, device or events,
 * and the report has no files payload.
 */
package app.crashlytics.report;

import java.util.Collections;

import org.junit.Test;

/** The README's example: a small report, encoded as JSON through ReportEncoder. */
public class ReportJsonExample {
    @Test
    public void printJson() throws Exception {
        Session session = new Session("example", "session-1", 1800000000000L, null, false,
                new Application("com.nortevan.simplebatterygraph2", "1", "1.0", null),
                new User("user-1"), null, null, new ItemList(Collections.emptyList()), 3);
        CrashlyticsReport report = new CrashlyticsReport("18.6.0", "1:123:android:abc", 4, "install-1", "1", "1.0", session, null);
        // There are no asserts, so the test fails only if encoding or parsing throws.
        System.out.println(ReportJson.toJson(report).toString(2));
    }
}
