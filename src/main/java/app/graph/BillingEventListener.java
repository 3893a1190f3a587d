package app.graph;

import app.billing.BillingResult;

import java.util.List;

/** Billing setup and purchase updates, as BillingUpdateHandler receives them. */
public interface BillingEventListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onPurchasesUpdated(BillingResult billingResult, List purchases);
}
