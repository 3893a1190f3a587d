// Stand-in for the billing library's ProxyBillingActivity: it launches the store's BUY_INTENT and
// reports the outcome to the app as a PURCHASES_UPDATED broadcast.
package com.android.billingclient.api;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import com.google.android.gms.internal.play_billing.BillingHelper;

public final class ProxyBillingActivity extends Activity {
    static final int REQUEST_CODE_LAUNCH_ACTIVITY = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        // Only BUY_INTENT is read here. The library's activity also launches other pending
        // intents, such as IN_APP_MESSAGE_INTENT, and broadcasts a cancellation if it is destroyed
        // without a result.
        PendingIntent buyIntent = getIntent().getParcelableExtra("BUY_INTENT");
        try {
            startIntentSenderForResult(buyIntent.getIntentSender(), REQUEST_CODE_LAUNCH_ACTIVITY, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException | NullPointerException e) {
            BillingHelper.logWarn("ProxyBillingActivity", "Got exception while trying to start a purchase flow.", e);
            Intent result = new Intent();
            result.putExtra("RESPONSE_CODE", 6);
            result.putExtra("DEBUG_MESSAGE", "An internal error occurred.");
            report(result);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CODE_LAUNCH_ACTIVITY) {
            return;
        }
        Intent result = data != null ? new Intent(data) : new Intent();
        if (!result.hasExtra("RESPONSE_CODE")) {
            // No answer from the store: cancelled by the user, or an error when it claims success.
            result.putExtra("RESPONSE_CODE", resultCode == RESULT_OK ? 6 : 1);
        }
        report(result);
    }

    private void report(Intent result) {
        Intent broadcast = new Intent("com.android.vending.billing.PURCHASES_UPDATED");
        broadcast.setPackage(getPackageName());
        if (result.getExtras() != null) {
            broadcast.putExtras(result.getExtras());
        }
        sendBroadcast(broadcast);
        finish();
    }
}
