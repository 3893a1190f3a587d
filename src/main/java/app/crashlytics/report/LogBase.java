/*
 * Abstract base for Log; Log.equals compares only instances of this type.
 */
package app.crashlytics.report;

public abstract class LogBase extends ReportPart {
}
