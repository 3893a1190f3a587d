/*
 * Empty abstract ReportPart subtype; it declares no fields or methods.
 */
package app.crashlytics.report;

public abstract class EventBase extends ReportPart {
}
