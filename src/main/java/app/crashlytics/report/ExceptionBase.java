/*
 * Abstract base for ExceptionInfo, whose equals checks arguments against this type.
 */
package app.crashlytics.report;

public abstract class ExceptionBase extends ReportPart {
}
