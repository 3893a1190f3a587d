/*
 * Abstract base for BinaryImage, whose equals checks arguments against this type.
 */
package app.crashlytics.report;

public abstract class BinaryImageBase extends ReportPart {
}
