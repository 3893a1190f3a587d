package app.report;

/** The purchase token of a purchase to acknowledge. */
public final class AckRequest {
    public String purchaseToken;
}
