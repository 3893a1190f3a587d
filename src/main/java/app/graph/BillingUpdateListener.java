/*
 * Handles billing and graph-range callbacks for the battery graph activity. A successful billing
 * setup refreshes subscription status. A range update is copied into the activity's
 * RangeOverlayView, followed by a DeferredAction on the UI thread. A purchase update can mark the
 * activity subscribed. After that, a subscribed, running activity gets one MainThreadTask; an
 * unsubscribed activity that is not running gets another one, and history rows older than ten days
 * are deleted.
 */
package app.graph;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;

import com.android.billingclient.api.Purchase;
import com.nortevan.simplebatterygraph2.SimpleBatteryGraphActivity;

import app.billing.BillingResult;
import app.billing.BillingResults;
import actions.DeferredAction;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public final class BillingUpdateListener implements OnUpdateListener {
    public final SimpleBatteryGraphActivity activity;

    public BillingUpdateListener(SimpleBatteryGraphActivity simpleBatteryGraphActivity) {
        this.activity = simpleBatteryGraphActivity;
    }

    /**
     * Any response code other than CODE_OK is ignored.
     */
    public void onBillingSetupFinished(BillingResult billingResult) {
        if (billingResult.responseCode == BillingResults.CODE_OK) {
            this.activity.refreshSubscriptionStatus();
        }
    }

    public void updateGraphState(int rangeStart, int rangeEnd, boolean hasRange) {
        // Without a cursor view the range is dropped and no UI task is posted.
        if (this.activity.cursorView != null) {
            RangeOverlayView p = this.activity.cursorView;
            p.hasRange = hasRange;
            p.rangeStart = rangeStart;
            p.rangeEnd = rangeEnd;
            this.activity.runOnUiThread(new DeferredAction(this, 16));
        }
    }

    public void onPurchasesUpdated(List list) {
        // A null list skips the scan, but the subscribed checks below still run.
        if (list != null) {
            for (Purchase purchase : (List<Purchase>) list) {
                ArrayList<String> productIds = new ArrayList<>();
                // A "productIds" array wins over a single "productId"; a purchase with neither key
                // gives no ids and cannot set subscribed.
                if (purchase.json.has("productIds")) {
                    JSONArray optJSONArray = purchase.json.optJSONArray("productIds");
                    if (optJSONArray != null) {
                        for (int index = 0; index < optJSONArray.length(); index++) {
                            productIds.add(optJSONArray.optString(index));
                        }
                    }
                } else if (purchase.json.has("productId")) {
                    productIds.add(purchase.json.optString("productId"));
                }
                // A missing purchaseState counts as 1 and thus as owned; subscribed is only ever
                // set to true here, never cleared.
                for (String productId : productIds) {
                    // A purchase state of 4 marks a pending purchase
                    if (productId.equals("subscription_remove_banner_ads")
                            && (purchase.json.optInt("purchaseState", 1) != 4 ? 1 : 2) == 1) {
                        this.activity.subscribed = true;
                    }
                }
            }
        }
        if (this.activity.subscribed) {
            if (this.activity.running) {
                this.activity.runOnUiThread(new MainThreadTask(this, 1));
            }
            return;
        }
        // Both the UI task and the pruning below run only when the activity is not running.
        if (!this.activity.running) {
            this.activity.runOnUiThread(new MainThreadTask(this, 0));
            HistoryDatabase historyDatabase = new HistoryDatabase(this.activity);
            Object object = historyDatabase.lock;
            synchronized (object) {
                // If the database is locked, the delete is skipped without error, and
                // historyDatabase is still closed afterwards.
                try {
                    SQLiteDatabase writableDatabase = historyDatabase.getWritableDatabase();
                    // 864,000,000 ms is 10 × 86,400,000, i.e. ten days; rows whose date_time is
                    // older than now minus that are deleted.
                    writableDatabase.delete("history", "date_time < " + Long.toString(System.currentTimeMillis() - 864000000), null);
                    writableDatabase.close();
                } catch (SQLiteDatabaseLockedException e) {
                }
            }
            historyDatabase.close();
        }
    }
}
