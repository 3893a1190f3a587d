/*
 * Updates the battery graph screen or checks package-change intents, depending on which
 * constructor made it. Mode 0 holds the graph activity and a HistoryDatabase. On each broadcast it
 * takes the level, hourly rate and charging state from the intent, or rebuilds them from the last
 * two stored entries when there is no level. It then redraws the graph and the recent
 * foreground-app strip and writes a coloured header with a time-to-full or time-to-empty estimate.
 * Mode 1 holds a ClientHolder and looks only at the intent's data URI.
 */
package app.graph;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.nortevan.simplebatterygraph2.R;
import com.nortevan.simplebatterygraph2.SimpleBatteryGraphActivity;

import clients.ClientHolder;
import services.ServiceWatcher;
import util.DurationFormatter;

public final class BatteryBroadcastReceiver extends BroadcastReceiver {
    /**
     * Set only by the activity constructor, so it stays null in mode 1; onReceive reads it only in
     * mode 0.
     */
    public Object historyStore;
    /**
     * Fixed at construction: 0 for the activity constructor and 1 for the ClientHolder
     * constructor; onReceive switches on it.
     */
    public final int mode;
    public final Object target;

    public BatteryBroadcastReceiver(ClientHolder clientHolder) {
        this.mode = 1;
        this.target = clientHolder;
    }

    public BatteryBroadcastReceiver(SimpleBatteryGraphActivity simpleBatteryGraphActivity) {
        this.mode = 0;
        this.target = simpleBatteryGraphActivity;
        this.historyStore = new HistoryDatabase(simpleBatteryGraphActivity);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        SimpleBatteryGraphActivity simpleBatteryGraphActivity;
        StringBuilder stringBuilder;
        switch (this.mode) {
            case 0:
                int level = intent.getIntExtra("level", -1);
                float delta = intent.getFloatExtra("delta", 0.0f);
                int chargingState = intent.getIntExtra("charging", 0);
                // A level of -1 means the intent had no "level" extra, so the rate is rebuilt as
                // level change over elapsed hours, with entry 1 taken as the current reading; for
                // example 80% then 78% taken 1,800,000 ms apart gives -2 / 0.5 = -4 %/h. If
                // queryLastTwo returns null, level stays -1 and delta keeps the extra's value.
                if (level == -1) {
                    BatteryEntry[] queryLastTwo = ((HistoryDatabase) this.historyStore).queryLastTwo();
                    if (queryLastTwo != null) {
                        level = queryLastTwo[1].level;
                        delta = (float) (level - queryLastTwo[0].level);
                        delta /= ((float) (queryLastTwo[1].timestamp - queryLastTwo[0].timestamp)) / 3600000.0f;
                        chargingState = queryLastTwo[1].charging;
                    }
                }
                simpleBatteryGraphActivity = (SimpleBatteryGraphActivity) this.target;
                simpleBatteryGraphActivity.graphView.refresh();
                simpleBatteryGraphActivity.graphView.invalidate();
                if (simpleBatteryGraphActivity.foregroundAppsView != null) {
                    long currentTimeMillis = System.currentTimeMillis();
                    // 14,400,000 ms is four hours, so the app strip covers the four hours up to
                    // now.
                    simpleBatteryGraphActivity.foregroundAppsView.loadRange(currentTimeMillis - 14400000, currentTimeMillis);
                    simpleBatteryGraphActivity.foregroundAppsView.invalidate();
                }
                // Charging state 0, 1 and any other value each get their own ARGB text colour.
                int textColor = chargingState == 0 ? -5373953 : chargingState == 1 ? -20993 : -10579;
                stringBuilder = new StringBuilder();
                stringBuilder.append(simpleBatteryGraphActivity.getString(R.string.current));
                stringBuilder.append(": ");
                stringBuilder.append(level);
                stringBuilder.append("%   (");
                // Always signed with one decimal, using the activity's locale for the decimal
                // separator, e.g. "+2.5" or "-4.0".
                stringBuilder.append(String.format(simpleBatteryGraphActivity.getResources().getConfiguration().locale, "%+.1f", new Object[]{Float.valueOf(delta)}));
                stringBuilder.append("%/");
                stringBuilder.append(simpleBatteryGraphActivity.getString(R.string.unit_hour));
                // Minutes to full are (100 - level) * 60 / delta, e.g. level 60 at +20 %/h gives
                // 120; minutes to empty are level * 60 / -delta, e.g. 50 at -10 %/h gives 300. A
                // delta of exactly 0 adds no estimate, so there is no division by zero.
                if (delta > 0.0f) {
                    stringBuilder.append("  ");
                    stringBuilder.append(simpleBatteryGraphActivity.getString(R.string.to_full, new Object[]{DurationFormatter.formatMinutes(simpleBatteryGraphActivity.getApplicationContext(), (int) ((100 - level) * 60 / delta))}));
                } else if (delta < 0.0f) {
                    stringBuilder.append("  ");
                    stringBuilder.append(simpleBatteryGraphActivity.getString(R.string.to_empty, new Object[]{DurationFormatter.formatMinutes(simpleBatteryGraphActivity.getApplicationContext(), (int) (level * 60 / -delta))}));
                }
                stringBuilder.append(")");
                simpleBatteryGraphActivity.headerView.setTextColor(textColor);
                simpleBatteryGraphActivity.headerView.setText(stringBuilder.toString());
                return;
            default:
                Uri data = intent.getData();
                // A null data URI counts as a non-match; only the scheme-specific part
                // "com.google.android.gms" is acted on.
                if ("com.google.android.gms".equals(data != null ? data.getSchemeSpecificPart() : null)) {
                    ((ServiceWatcher) ((ClientHolder) this.target).client).getClass();
                    throw null;
                }
                return;
        }
    }
}
