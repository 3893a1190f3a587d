/*
 * Abstract ReportPart subtype with no members, which User extends.
 */
package app.crashlytics.report;

public abstract class UserBase extends ReportPart {
}
