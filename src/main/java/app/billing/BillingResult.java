/*
 * Holds one billing response code and its message. An instance from newBuilder() starts at code 0
 * with an empty string rather than null, and callers fill its public fields before calling
 * build().
 */
package app.billing;

/** A billing response code with its debug message. newBuilder() and build() make copies. */
public final class BillingResult {
    public int responseCode;
    public String debugMessage = "";

    public static BillingResult newBuilder() {
        return new BillingResult();
    }

    /**
     * Copies both fields into a new instance, so later writes to the builder don't reach results
     * already built.
     */
    public BillingResult build() {
        BillingResult result = new BillingResult();
        result.responseCode = responseCode;
        result.debugMessage = debugMessage;
        return result;
    }

    static BillingResult of(int responseCode, String debugMessage) {
        BillingResult result = new BillingResult();
        result.responseCode = responseCode;
        result.debugMessage = debugMessage;
        return result;
    }

    @Override
    public String toString() {
        return "Response Code: " + responseCode + ", Debug Message: " + debugMessage;
    }
}
