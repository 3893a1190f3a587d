package app.crashlytics.report;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public abstract class CrashlyticsReportBase extends ReportPart {
    /** Identifiers and uuids are encoded as bytes in this charset. */
    public static final Charset CHARSET = StandardCharsets.UTF_8;
}
