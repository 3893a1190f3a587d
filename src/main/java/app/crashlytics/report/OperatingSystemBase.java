/*
 * Abstract base for OperatingSystem, whose equals tests arguments against this type.
 */
package app.crashlytics.report;

public abstract class OperatingSystemBase extends ReportPart {
}
