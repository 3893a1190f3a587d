// Stand-in for the billing library's event-log records: each call makes one readable record.
package logging;

import app.billing.BillingResult;

public final class EventFactory {
    private EventFactory() {
    }

    /** A failed call: why, which operation, and the result it gave. */
    public static String create(int reason, int operation, BillingResult result) {
        return "reason=" + reason + " operation=" + operation + " code=" + result.responseCode + " message=" + result.debugMessage;
    }

    /** A call that went through. */
    public static String create(int operation) {
        return "operation=" + operation;
    }
}
