/*
 * Abstract base for ExecutionDetails; its equals tests arguments against this type.
 */
package app.crashlytics.report;

public abstract class ExecutionDetailsBase extends ReportPart {
}
