/*
 * Abstract ReportPart subtype that declares no members of its own.
 */
package app.crashlytics.report;

public abstract class SignalBase extends ReportPart {
}
