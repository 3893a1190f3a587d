/*
 * Abstract base for Battery; Battery.equals accepts any instance through instanceof.
 */
package app.crashlytics.report;

public abstract class BatteryBase extends ReportPart {
}
