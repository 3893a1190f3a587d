/*
 * Abstract base for Frame, whose equals tests arguments against this type.
 */
package app.crashlytics.report;

public abstract class FrameBase extends ReportPart {
}
