/*
 * Handles billing callbacks for the graph activity. A successful setup marks billing ready and
 * refreshes the subscription status. On a purchase update, each purchase that is not pending and
 * not yet acknowledged gets an acknowledgement request for its token. The request is submitted to
 * the activity's billing client. If the client is not ready, the token is empty or acknowledgement
 * is unsupported, a failure event is reported instead and the failure result is passed to the
 * activity's billing callback.
 */
package app.graph;

import android.text.TextUtils;

import app.billing.BillingClient;
import app.billing.BillingResult;
import app.billing.BillingResults;
import app.billing.SkuQueryTask;
import app.report.AckRequest;
import logging.EventFactory;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.BillingReporter;
import com.android.billingclient.api.TimeoutAction;
import com.nortevan.simplebatterygraph2.SimpleBatteryGraphActivity;

import java.util.List;
import java.util.concurrent.Future;

public final class BillingUpdateHandler implements BillingEventListener {
  /**
   * Source of the billing client, the billing callback and the flags this handler reads and sets.
   */
  public final SimpleBatteryGraphActivity activity;

  public BillingUpdateHandler(SimpleBatteryGraphActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onBillingSetupFinished(BillingResult billingResult) {
    // Only responseCode 0 marks billing ready and refreshes the subscription. Any other value leaves
    // billingReady as it was.
    if (billingResult.responseCode == BillingResults.CODE_OK) {
      // The flag is set before the refresh call, so the refresh runs with billing already marked
      // ready.
      activity.billingReady = true;
      activity.refreshSubscriptionStatus();
    }
  }

  @Override
  public void onPurchasesUpdated(BillingResult billingResult, List purchases) {
    // Results with a nonzero responseCode, or a null purchase list, are ignored.
    if (billingResult.responseCode == BillingResults.CODE_OK && purchases != null) {
      for (Purchase purchase : (List<Purchase>) purchases) {
        int defaultValue = SimpleBatteryGraphActivity.DEFAULT_VALUE;
        SimpleBatteryGraphActivity activity = this.activity;
        // 保留中 (4) 以外は購入済みとして扱う
        int status = purchase.json.optInt("purchaseState", 1) != 4 ? 1 : 2;

        // Status 1 covers every purchaseState except 4, so a purchase with no state field (default
        // 1) is still handled here.
        if (status == 1) {
          // A missing acknowledged field defaults to true, so such a purchase counts as already
          // acknowledged and is skipped.
          if (!purchase.json.optBoolean("acknowledged", true)) {
            // The token field is read first, and purchaseToken is used only when token is absent.
            String purchaseToken = purchase.json.optString("token", purchase.json.optString("purchaseToken"));
            if (purchaseToken == null) {
              throw new IllegalArgumentException("Purchase token must be set");
            } else {
              AckRequest ackReq = new AckRequest();
              ackReq.purchaseToken = purchaseToken;
              BillingClient billingClient = activity.billingClient;
              boolean isReady = billingClient.isReady();
              BillingUpdateListener acknowledgeListener = activity.billingCallback;
              // The checks run in order: readiness, then empty token, then acknowledgement
              // support. The first one that fails reports an event with its own code (2, 26 or 27)
              // and passes the matching result to the callback, and no request is sent.
              if (!isReady) {
                BillingReporter event = billingClient.reporter;
                BillingResult initializationFailureResult = BillingResults.SERVICE_DISCONNECTED;
                event.reportFailure(EventFactory.create(2, 3, initializationFailureResult));
                acknowledgeListener.onBillingSetupFinished(initializationFailureResult);
              } else if (TextUtils.isEmpty(ackReq.purchaseToken)) {
                com.google.android.gms.internal.play_billing.BillingHelper.logWarn("BillingClient", "Please provide a valid purchase token.");
                BillingReporter event =
                        billingClient.reporter;
                BillingResult invalidTokenResult =
                        BillingResults.EMPTY_PURCHASE_TOKEN;
                event.reportFailure(EventFactory.create(26, 3, invalidTokenResult));
                acknowledgeListener.onBillingSetupFinished(invalidTokenResult);
              } else if (!billingClient.acknowledgeSupported) {
                BillingReporter event = billingClient.reporter;
                BillingResult unsupportedResult = BillingResults.FEATURE_NOT_SUPPORTED;
                event.reportFailure(EventFactory.create(27, 3, unsupportedResult));
                acknowledgeListener.onBillingSetupFinished(unsupportedResult);
              } else {
                // The acknowledgement runs as a submitted task with a 30000 ms timeout, and the
                // timeout action is given the same callback as the task.
                Future ackTask = billingClient.submitTask(new SkuQueryTask(billingClient, ackReq, acknowledgeListener, 1), 30000L, new TimeoutAction(billingClient, 2, acknowledgeListener), billingClient.handler);
                // A null future means nothing was submitted, so the listener receives the result
                // of submitFailureResult() instead.
                if (ackTask == null) {
                  BillingResult initResult = billingClient.submitFailureResult();
                  billingClient.reporter.reportFailure(EventFactory.create(25, 3, initResult));
                  acknowledgeListener.onBillingSetupFinished(initResult);
                }
              }
            }
          }
        }
      }
    }
  }
}
