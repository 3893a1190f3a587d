/*
 * Empty abstract ReportPart subtype; subclasses supply all fields and behaviour.
 */
package app.crashlytics.report;

public abstract class ApplicationBase extends ReportPart {
}
