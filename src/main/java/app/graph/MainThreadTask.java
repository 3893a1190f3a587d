/*
 * Shows or removes the banner ad on the UI thread of the activity that the billing listener holds.
 * It also records in the activity's running flag whether the banner is wanted: kind 0 sets it
 * true, and any other kind sets it false.
 */
package app.graph;

import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;
import com.nortevan.simplebatterygraph2.SimpleBatteryGraphActivity;

/** Runs on the UI thread: kind 0 puts the banner ad below the graph, kind 1 takes it away. */
public final class MainThreadTask implements Runnable {
    public final BillingUpdateListener listener;
    public final int kind;

    public MainThreadTask(BillingUpdateListener listener, int kind) {
        this.listener = listener;
        this.kind = kind;
    }

    @Override
    public void run() {
        SimpleBatteryGraphActivity activity = listener.activity;
        LinearLayout root = activity.rootLayout;
        // The banner is found by the tag set below, so running kind 0 twice adds only one banner,
        // and kind 1 with no banner only clears the flag.
        View banner = root.findViewWithTag(AdView.class);
        if (kind == 0) {
            if (banner == null) {
                AdView adView = new AdView(activity);
                adView.setTag(AdView.class);
                root.addView(adView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
            activity.running = true;
        } else {
            if (banner != null) {
                root.removeView(banner);
            }
            activity.running = false;
        }
    }
}
