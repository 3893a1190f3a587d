/*
 * Robolectric tests for the main activity's subscription billing. They cover connecting to the
 * store service, acknowledging purchases, the subscription dialog and purchase flow, closing the
 * connection, timeouts, and decoding product-details replies. Device.installStore returns the
 * InAppBillingService whose recordPurchase and isAcknowledged the tests use. Device.finishBilling
 * and Device.idle are run so that billing work and main-thread callbacks finish before the checks.
 * Results are read from activity fields, from whether the ad banner is attached to the root
 * layout, from rows left in the history table, and from the text lines collected by the billing
 * client's failure reporter.
 */
package com.nortevan.simplebatterygraph2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;
import android.widget.TextView;

import app.billing.BillingResults;
import app.billing.SkuQueryTask;
import app.graph.BillingUpdateHandler;
import app.graph.HistoryDatabase;

import com.android.billingclient.api.ProxyBillingActivity;
import com.android.billingclient.api.Purchase;
import com.android.vending.billing.InAppBillingService;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.internal.play_billing.InAppBillingServiceProxy;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    private static final String SUBSCRIPTION = InAppBillingService.SUBSCRIPTION;
    private Application app;

    @Before
    public void setUp() {
        Device.setClock();
        app = RuntimeEnvironment.getApplication();
    }

    private ActivityController<SimpleBatteryGraphActivity> open() throws Exception {
        ActivityController<SimpleBatteryGraphActivity> controller = Robolectric.buildActivity(SimpleBatteryGraphActivity.class).setup();
        // Lets the connection attempt started during setup finish, so the tests see its outcome.
        Device.finishBilling(controller.get());
        return controller;
    }

    private static boolean hasBanner(SimpleBatteryGraphActivity activity) {
        // The banner is found by its tag, which is the AdView class itself.
        return activity.rootLayout.findViewWithTag(AdView.class) != null;
    }

    private long rows() {
        // Rows are counted through a separate helper opened on the application.
        return DatabaseUtils.queryNumEntries(new HistoryDatabase(app).getReadableDatabase(), "history");
    }

    private void addOldRow() {
        ContentValues values = new ContentValues();
        // The row is dated eleven days before NOW. The low eight bits of battery_level hold 90.
        values.put("date_time", Device.NOW - 11 * 24 * 3600000L);
        values.put("battery_level", (300 << 8) + 90);
        new HistoryDatabase(app).getWritableDatabase().insert("history", null, values);
    }

    @Test
    public void withoutTheStoreBillingIsUnavailable() throws Exception {
        SimpleBatteryGraphActivity activity = open().get();
        assertFalse(activity.billingReady);
        // With no store installed, the client stays in state 0 and a failure line is recorded.
        assertEquals(0, activity.billingClient.state);
        assertTrue(activity.billingClient.reporter.failures.contains("reason=41 operation=6 code=3 message=Billing service unavailable on device."));
        assertFalse(hasBanner(activity));
    }

    @Test
    public void unpaidConnectShowsTheBannerAndTrimsOldHistory() throws Exception {
        Device.installStore(app);
        addOldRow();
        SimpleBatteryGraphActivity activity = open().get();
        assertTrue(activity.billingReady);
        assertEquals(2, activity.billingClient.state);
        // Once connected, the client is in state 2 and reports billing API level 17.
        assertEquals(17, activity.billingClient.billingApiLevel);
        assertFalse(activity.subscribed);
        assertTrue(hasBanner(activity));
        assertTrue(activity.running);
        // 145 rows remain, one fewer than the 146 kept in the subscribed case below, so only the
        // added old row was removed.
        assertEquals("the 11-day-old row is gone", 145, rows());
    }

    @Test
    public void recordedPurchaseIsAcknowledgedKeepsHistoryAndRemovesTheBanner() throws Exception {
        InAppBillingService store = Device.installStore(app);
        ActivityController<SimpleBatteryGraphActivity> controller = open();
        SimpleBatteryGraphActivity activity = controller.get();
        assertTrue(hasBanner(activity));

        // The purchase is recorded as not yet acknowledged.
        store.recordPurchase(SUBSCRIPTION, "token-1", false);
        // The store tells the app about the new purchase.
        Intent updated = new Intent("com.android.vending.billing.PURCHASES_UPDATED")
                .putExtra("RESPONSE_CODE", 0)
                .putStringArrayListExtra("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(Collections.singletonList(
                        "{\"productId\":\"" + SUBSCRIPTION + "\",\"purchaseToken\":\"token-1\",\"purchaseState\":0,\"acknowledged\":false}")));
        app.sendBroadcast(updated);
        Device.finishBilling(activity);
        Device.finishBilling(activity);
        // Handling the update led the app to acknowledge the token at the store.
        assertTrue(store.isAcknowledged("token-1"));
        assertTrue(activity.subscribed);
        assertFalse(hasBanner(activity));
        assertFalse(activity.running);

        addOldRow();
        // A pause and resume runs the connect path again, now as a subscriber.
        controller.pause().resume();
        Device.finishBilling(activity);
        assertEquals("history is kept when subscribed", 146, rows());
    }

    private AlertDialog openSubscriptionDialog(SimpleBatteryGraphActivity activity) throws Exception {
        // Choosing the menu item opens the dialog after the billing work it starts has finished.
        shadowOf(activity).clickMenuItem(R.id.action_show_subscription);
        Device.finishBilling(activity);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void subscribeAndCancelAtTheStore(SimpleBatteryGraphActivity activity) throws Exception {
        AlertDialog dialog = openSubscriptionDialog(activity);
        // The price shown comes from the product details the store returned, which also fill
        // priceDetails.
        assertEquals("$0.99", ((TextView) dialog.findViewById(R.id.textViewCost)).getText().toString());
        assertNotNull(activity.priceDetails);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idle();
        // The positive button starts the purchase through ProxyBillingActivity.
        Intent proxyIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProxyBillingActivity.class.getName(), proxyIntent.getComponent().getClassName());
        ProxyBillingActivity proxy = Robolectric.buildActivity(ProxyBillingActivity.class, proxyIntent).setup().get();
        assertNotNull(shadowOf(proxy).getLastIntentSenderRequest());
        // The proxy is given request code 100 with a cancelled result.
        shadowOf(proxy).callOnActivityResult(100, Activity.RESULT_CANCELED, null);
        Device.idle();
        Intent broadcast = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("com.android.vending.billing.PURCHASES_UPDATED", broadcast.getAction());
        // The default of -9 makes a missing extra fail the check. The cancel is reported with code
        // 1.
        assertEquals(1, broadcast.getIntExtra("RESPONSE_CODE", -9));
        assertTrue(proxy.isFinishing());
        assertFalse(activity.subscribed);
    }

    @Test
    public void subscribeWithExtraParamsGoesToTheStoreAndStaysUnpaid() throws Exception {
        Device.installStore(app);
        SimpleBatteryGraphActivity activity = open().get();
        // Both extra-params flags are on once connected.
        assertTrue(activity.billingClient.extraParamsSupported && activity.billingClient.skuDetailsExtraParamsSupported);
        subscribeAndCancelAtTheStore(activity);
    }

    @Test
    public void subscribeWithTheBasicCallsGoesToTheStoreAndStaysUnpaid() throws Exception {
        Device.installStore(app);
        SimpleBatteryGraphActivity activity = open().get();
        activity.billingClient.extraParamsSupported = false;
        // Turning both flags off sends the same flow through the basic calls.
        activity.billingClient.skuDetailsExtraParamsSupported = false;
        subscribeAndCancelAtTheStore(activity);
    }

    @Test
    public void subscribedDialogOffersCancellationAtTheStore() throws Exception {
        InAppBillingService store = Device.installStore(app);
        // This purchase is recorded already acknowledged, so the activity starts subscribed.
        store.recordPurchase(SUBSCRIPTION, "token-2", true);
        SimpleBatteryGraphActivity activity = open().get();
        assertTrue(activity.subscribed);
        AlertDialog dialog = openSubscriptionDialog(activity);
        assertEquals(app.getString(R.string.dlg_text_purchased), ((TextView) dialog.findViewById(R.id.textViewPurchased)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idle();
        // For a subscriber, the positive button opens the store's subscription management page.
        assertEquals("https://play.google.com/store/account/subscriptions", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void destroyEndsTheConnectionAndLaterCallsSeeItClosed() throws Exception {
        Device.installStore(app);
        ActivityController<SimpleBatteryGraphActivity> controller = open();
        SimpleBatteryGraphActivity activity = controller.get();
        // A full teardown ends the connection.
        controller.pause().stop().destroy();
        assertEquals(3, activity.billingClient.state);
        assertNull(activity.billingClient.connection);
        assertNull(activity.billingClient.executor);
        assertFalse(activity.billingReady);
        // The teardown unbinds exactly one service connection.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());

        Purchase unacknowledged = new Purchase("{\"productId\":\"" + SUBSCRIPTION + "\",\"purchaseToken\":\"t\",\"acknowledged\":false}", "");
        // A purchase update arriving after destroy finds the connection closed, and that is
        // recorded as a failure.
        new BillingUpdateHandler(activity).onPurchasesUpdated(BillingResults.OK, Collections.singletonList(unacknowledged));
        assertTrue(activity.billingClient.reporter.failures.contains("reason=2 operation=3 code=-1 message=Service connection is disconnected."));
    }

    @Test
    public void notReadyDialogAndFailedSubmitReportTheirResults() throws Exception {
        SimpleBatteryGraphActivity activity = open().get();
        // With no store, opening the dialog records a disconnected failure.
        openSubscriptionDialog(activity);
        assertTrue(activity.billingClient.reporter.failures.contains("reason=2 operation=8 code=-1 message=Service connection is disconnected."));

        Device.installStore(app);
        ActivityController<SimpleBatteryGraphActivity> connected = open();
        SimpleBatteryGraphActivity ready = connected.get();
        // With the executor shut down, the dialog's details request is refused, and an internal
        // error is recorded.
        ready.billingClient.executor.shutdown();
        shadowOf(ready).clickMenuItem(R.id.action_show_subscription);
        assertTrue(ready.billingClient.reporter.failures.contains("reason=25 operation=8 code=6 message=An internal error occurred."));
    }

    @Test
    public void slowPurchasesQueryTimesOutWithNoPurchases() throws Exception {
        Device.installStore(app);
        ActivityController<SimpleBatteryGraphActivity> controller = open();
        SimpleBatteryGraphActivity activity = controller.get();
        CountDownLatch release = new CountDownLatch(1);
        // A task blocked on the latch goes to the billing executor first, holding it while the
        // purchases query waits.
        activity.billingClient.executor.submit(() -> {
            release.await();
            return null;
        });
        activity.refreshSubscriptionStatus();
        // Advancing the main looper by 29 seconds of virtual time reaches the query's timeout. The
        // failure is recorded and the activity stays unsubscribed.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        release.countDown();
        assertTrue(activity.billingClient.reporter.failures.contains("reason=24 operation=9 code=-3 message=Timeout communicating with service."));
        assertFalse(activity.subscribed);
    }

    /** A store that answers every details request with the same reply. */
    private static final class ScriptedStore extends Binder {
        /**
         * Written into every transaction's reply.
         */
        final Bundle reply;

        ScriptedStore(Bundle reply) {
            this.reply = reply;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel out, int flags) {
            // Each reply is an empty exception header, then 1 to mark a non-null parcelable, then
            // the bundle. Any transaction code gets this same answer.
            out.writeNoException();
            out.writeInt(1);
            reply.writeToParcel(out, 0);
            return true;
        }
    }

    private String detailsFailure(Bundle reply) throws Exception {
        Device.installStore(app);
        SimpleBatteryGraphActivity activity = open().get();
        // The client's service is swapped for a proxy over the scripted binder, so the details
        // query reads the canned reply.
        activity.billingClient.service = new InAppBillingServiceProxy(new ScriptedStore(reply));
        // The query task runs directly on the test thread.
        new SkuQueryTask(activity.billingClient, new ArrayList<>(Collections.singletonList(SUBSCRIPTION)), new BillingUpdateHandler(activity), 0).call();
        assertNull(activity.priceDetails);
        // Returns the text of the most recently recorded failure.
        return activity.billingClient.reporter.failures.get(activity.billingClient.reporter.failures.size() - 1).toString();
    }

    @Test
    public void detailsErrorsAreReportedAndLeaveNoPrice() throws Exception {
        Bundle errorCode = new Bundle();
        errorCode.putInt("RESPONSE_CODE", 3);
        errorCode.putString("DEBUG_MESSAGE", "no billing");
        // A reply carrying an error code and a debug message is reported with that code and
        // message.
        assertEquals("reason=23 operation=8 code=3 message=no billing", detailsFailure(errorCode));

        // An empty reply, with no code and no details, is reported with an empty message.
        assertEquals("reason=45 operation=8 code=6 message=", detailsFailure(new Bundle()));

        Bundle broken = new Bundle();
        broken.putStringArrayList("DETAILS_LIST", new ArrayList<>(Collections.singletonList("{not json")));
        // A details entry that is not valid JSON is reported as a decoding error.
        assertEquals("reason=47 operation=8 code=6 message=Error trying to decode SkuDetails.", detailsFailure(broken));
    }
}
