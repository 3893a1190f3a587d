/*
 * Empty abstract ReportPart subtype; it declares no members of its own.
 */
package app.crashlytics.report;

public abstract class PayloadBase extends ReportPart {
}
