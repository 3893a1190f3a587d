/*
 * Checks three things: that ReportEncoder writes a complete report tree through the JSON encoder,
 * that report parts compare and hash by value, and that a part encoder refuses a part of another
 * type.
 */
package app.crashlytics.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;

public class ReportEncoderTest {
    /**
     * Builds one report with every part type filled in; only the exception's reason comes from the
     * argument, so two calls with the same reason give equal trees.
     */
    static CrashlyticsReport report(String crashReason) {
        ItemList frames = new ItemList(Arrays.asList(new Frame(4096, "main", "Main.java", 12, 4)));
        ExceptionInfo exception = new ExceptionInfo("java.lang.IllegalStateException", crashReason, frames, null, 0);
        ItemList threads = new ItemList(Arrays.asList(new Thread("main", 4, frames)));
        ItemList binaries = new ItemList(Arrays.asList(new BinaryImage(0, 0, "app.apk", "abc")));
        ExecutionDetails execution = new ExecutionDetails(threads, exception, new Signal("0", "0", 0), binaries);
        ItemList attributes = new ItemList(Arrays.asList(new CustomAttribute("screen", "graph")));
        ApplicationExecution app = new ApplicationExecution(execution, attributes, Boolean.FALSE, 1);
        Event event = new Event(1800000000000L, "crash", app, new Battery(0.58, 2, false, 1, 1024, 2048), new Log("started"));
        // The session's end time is null here, and the first test expects to read it back as JSON
        // null.
        Session session = new Session("gen", "session-1", 1799999000000L, null, true,
                new Application("com.nortevan.simplebatterygraph2", "1", "1.0", null),
                new User("user-1"), new OperatingSystem(3, "15", "AP", false),
                new Device(9, "Pixel", 8, 8L << 30, 128L << 30, false, 0, "Google", "phone"),
                new ItemList(Collections.singletonList(event)), 3);
        FilesPayload files = new FilesPayload(new ItemList(Arrays.asList(new ReportFile("log.txt", new byte[] {1, 2}))), "org-1");
        return new CrashlyticsReport("18.6.0", "1:123:android:abc", 4, "install-1", "1", "1.0", session, files);
    }

    /** The JSON encoder writes byte fields as Base64. */
    static String bytesText(String base64) {
        // The Base64 text is decoded and read with the report's own charset, so "session-1" comes
        // back as "session-1".
        return new String(Base64.getDecoder().decode(base64), CrashlyticsReportBase.CHARSET);
    }

    @Test
    public void encodesTheWholeReportThroughTheContext() throws Exception {
        // Each assert below reads one field from a different level of the tree, so a part encoder
        // that drops or renames a field fails on its own line.
        JSONObject json = ReportJson.toJson(report("boom"));
        assertEquals(4, json.getInt("platform"));
        JSONObject session = json.getJSONObject("session");
        assertEquals("session-1", bytesText(session.getString("identifier")));
        assertEquals(JSONObject.NULL, session.get("endedAt"));
        assertEquals(JSONObject.NULL, session.getJSONObject("app").get("organization"));
        // 8L << 30 is 8589934592, beyond int range, so the RAM field is read back as a long.
        assertEquals(8L << 30, session.getJSONObject("device").getLong("ram"));
        JSONObject event = session.getJSONArray("events").getJSONObject(0);
        JSONObject execution = event.getJSONObject("app").getJSONObject("execution");
        assertEquals("boom", execution.getJSONObject("exception").getString("reason"));
        assertEquals("main", execution.getJSONArray("threads").getJSONObject(0).getJSONArray("frames").getJSONObject(0).getString("symbol"));
        assertEquals("abc", bytesText(execution.getJSONArray("binaries").getJSONObject(0).getString("uuid")));
        assertEquals("graph", event.getJSONObject("app").getJSONArray("customAttributes").getJSONObject(0).getString("value"));
        assertEquals(0.58, event.getJSONObject("device").getDouble("batteryLevel"), 0);
        assertEquals("started", event.getJSONObject("log").getString("content"));
        // The files payload is written under the key ndkPayload, with its organization id "org-1"
        // as orgId.
        assertEquals("org-1", json.getJSONObject("ndkPayload").getString("orgId"));
    }

    @Test
    public void equalTreesAreEqualAndHashAlike() {
        assertEquals(report("boom"), report("boom"));
        assertEquals(report("boom").hashCode(), report("boom").hashCode());
        assertEquals(report("boom").toString(), report("boom").toString());
        // Only the crash reason differs here, and the test expects both equality and the hash code
        // to change with it.
        assertNotEquals(report("boom"), report("bang"));
        assertNotEquals(report("boom").hashCode(), report("bang").hashCode());
    }

    @Test(expected = ClassCastException.class)
    public void anEncoderRejectsAnotherPart() throws Exception {
        // The user encoder is handed a Log, and the test expects a ClassCastException instead of
        // any output.
        ReportEncoder.userEncoder.encode(new Log("x"), null);
    }
}
