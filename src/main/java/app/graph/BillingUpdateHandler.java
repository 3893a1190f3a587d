package app.graph;

import android.text.TextUtils;

import app.report.i0_2;

import com.android.billingclient.api.Purchase;
import com.google.android.gms.internal.ads.qb0;
import com.nortevan.simplebatterygraph2.SimpleBatteryGraphActivity;

import java.util.List;
import java.util.concurrent.Future;

public final class BillingUpdateHandler implements BillingEventListener {
  public final SimpleBatteryGraphActivity activity;

  public BillingUpdateHandler(SimpleBatteryGraphActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onBillingSetupFinished(l1.b_2 billingResult) {
    // Only b == 0 marks billing ready and refreshes the subscription. Any other value leaves
    // billingReady as it was.
    if (billingResult.b == 0) {
      activity.billingReady = true;
      activity.refreshSubscriptionStatus();
    }
  }

  @Override
  public void onPurchasesUpdated(l1.b_2 billingResult, List purchases) {
    // Results with nonzero b, or a null purchase list, are ignored.
    if (billingResult.b == 0 && purchases != null) {
      for (Purchase purchase : (List<Purchase>) purchases) {
        int defaultValue = SimpleBatteryGraphActivity.DEFAULT_VALUE;
        SimpleBatteryGraphActivity activity = this.activity;
        // 保留中 (4) 以外は購入済みとして扱う
        int status = purchase.c.optInt("purchaseState", 1) != 4 ? 1 : 2;

        // Pending purchases (status 2) are skipped and get no acknowledgement here.
        if (status == 1) {
          // Only unacknowledged purchases are sent. A missing "acknowledged" field counts as true,
          // so nothing is sent for it.
          if
          (!
                  purchase.c.
                          optBoolean
                                  ("acknowledged", true)) {
            // optString returns an empty string, not null, for a missing key, so a missing token
            // reaches the isEmpty branch below.
            String purchaseToken = purchase.c.optString("token", purchase.c.optString("purchaseToken"));
            if (purchaseToken == null) {
              throw new IllegalArgumentException("Purchase token must be set");
            } else {
              i0_2 ackReq = new i0_2(2);
              ackReq.m = purchaseToken;
              l1.a_2 billingClient = activity.billingClient;
              boolean isReady = billingClient.a();
              AcknowledgeListener acknowledgeListener = activity.billingCallback;
              // Each failure path records an event and passes its result to acknowledgeListener
              // exactly once.
              if (!isReady) {
                qb0 event = billingClient.f;
                l1.b_2 initializationFailureResult = l1.d_2.k;
                event.p(g3.f.F(2, 3, initializationFailureResult));
                acknowledgeListener.a(initializationFailureResult);
              } else if (TextUtils.isEmpty(ackReq.m)) {
                com.google.android.gms.internal.play_billing.m_2.e("BillingClient", "Please provide a valid purchase token.");
                qb0 event =
                        billingClient.f;
                l1.b_2 invalidTokenResult =
                        l1.d_2.h;
                event.p(g3.f.F(26, 3, invalidTokenResult));
                acknowledgeListener.a(invalidTokenResult);
              } else if (!billingClient.l) {
                qb0 event = billingClient.f;
                l1.b_2 unsupportedResult = l1.d_2.b;
                event.p(g3.f.F(27, 3, unsupportedResult));
                acknowledgeListener.a(unsupportedResult);
              } else {
                Future ackTask = billingClient.e(new l1.g_2(billingClient, ackReq, acknowledgeListener, 1), 30000L, new i3.d_2(billingClient, 2, acknowledgeListener), billingClient.b());
                // A null future means nothing was submitted, so the listener receives the result
                // of d() instead.
                if (ackTask == null) {
                  l1.b_2 initResult = billingClient.d();
                  billingClient.f.p(g3.f.F(25, 3, initResult));
                  acknowledgeListener.a(initResult);
                }
              }
            }
          }
        }
      }
    }
  }
}
