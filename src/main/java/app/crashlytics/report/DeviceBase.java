/*
 * Abstract ReportPart subtype with no members declared here.
 */
package app.crashlytics.report;

public abstract class DeviceBase extends ReportPart {
}
