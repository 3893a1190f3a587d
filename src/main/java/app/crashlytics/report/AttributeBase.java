/*
 * Abstract ReportPart subtype that adds nothing; subclasses define all content.
 */
package app.crashlytics.report;

public abstract class AttributeBase extends ReportPart {
}
