/*
 * Abstract ReportPart subtype with no members, which Thread extends.
 */
package app.crashlytics.report;

public abstract class ThreadBase extends ReportPart {
}
