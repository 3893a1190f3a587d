package app.billing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.graph.BillingUpdateHandler;

import com.android.billingclient.api.BillingBroadcastManager;
import com.android.billingclient.api.BillingReporter;
import com.google.android.gms.internal.play_billing.IInAppBillingService;
import com.google.android.gms.internal.play_billing.BillingHelper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The connection to the store's billing service. The activity drives its setup and teardown; the
 * connection {@link BillingServiceConnection} fills in what the service supports. Requests run one
 * at a time on the executor.
 */
public final class BillingClient {
    /** 0 idle, 1 connecting, 2 connected, 3 closed. */
    public int state;
    public final String libraryVersion = "5.2.1";
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final BillingBroadcastManager broadcastManager;
    public final Context context;
    public final BillingReporter reporter = new BillingReporter();
    public final BillingUpdateHandler purchasesListener;
    public IInAppBillingService service;
    public BillingServiceConnection connection;
    public int billingApiLevel;
    public boolean subscriptionsSupported;
    public boolean acknowledgeSupported;
    public boolean skuDetailsExtraParamsSupported;
    public boolean extraParamsSupported;
    public boolean priceChangeSupported;
    public boolean multiItemSupported;
    public boolean productDetailsSupported;
    public boolean offerTokenSupported;
    public boolean pendingPurchasesEnabled;
    public boolean alternativeBillingEnabled;
    public ExecutorService executor = Executors.newSingleThreadExecutor();

    public BillingClient(Context context, BillingUpdateHandler purchasesListener) {
        this.context = context.getApplicationContext();
        this.purchasesListener = purchasesListener;
        this.broadcastManager = new BillingBroadcastManager(this.context, purchasesListener);
    }

    public boolean isReady() {
        return state == 2 && service != null && connection != null;
    }

    /** What a caller reports when its task could not be queued. */
    public BillingResult submitFailureResult() {
        return state == 0 || state == 3 ? BillingResults.SERVICE_DISCONNECTED : BillingResults.ERROR;
    }

    /**
     * Queues the task; when it has not finished a little before timeoutMs, it is cancelled and
     * onTimeout runs on the handler. Returns null when the task can't be queued.
     */
    public Future submitTask(Callable task, long timeoutMs, Runnable onTimeout, Handler handler) {
        final Future future;
        try {
            future = executor.submit(task);
        } catch (Exception e) {
            BillingHelper.logWarn("BillingClient", "Async task throws exception!", e);
            return null;
        }
        handler.postDelayed(() -> {
            if (!future.isDone() && !future.isCancelled()) {
                future.cancel(true);
                BillingHelper.logWarn("BillingClient", "Async task is taking too long, cancel it!");
                if (onTimeout != null) {
                    onTimeout.run();
                }
            }
        }, (long) (timeoutMs * 0.95));
        return future;
    }

    /** A purchase flow that ends before the store is reached reports to the purchases listener. */
    public void deliverResult(BillingResult billingResult) {
        handler.post(() -> purchasesListener.onPurchasesUpdated(billingResult, null));
    }
}
