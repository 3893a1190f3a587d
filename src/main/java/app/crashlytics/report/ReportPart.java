/*
 * Abstract subclass of ReportBase that declares no members of its own.
 */
package app.crashlytics.report;

public abstract class ReportPart extends ReportBase {
}
