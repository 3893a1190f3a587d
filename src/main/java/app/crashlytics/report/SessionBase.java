/*
 * Abstract ReportPart subtype with no fields or methods declared here.
 */
package app.crashlytics.report;

public abstract class SessionBase extends ReportPart {
}
