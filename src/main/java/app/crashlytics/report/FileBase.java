/*
 * Abstract ReportPart subtype that adds no members of its own.
 */
package app.crashlytics.report;

public abstract class FileBase extends ReportPart {
}
