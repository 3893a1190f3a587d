/*
 * Empty abstract ReportPart subtype with no fields or methods of its own.
 */
package app.crashlytics.report;

public abstract class ApplicationExecutionBase extends ReportPart {
}
