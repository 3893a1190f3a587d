package app.graph;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.BatteryManager;

import com.nortevan.simplebatterygraph2.SimpleBatteryGraphService;

import java.util.Calendar;

import util.DurationFormatter;

/**
 * The service's ACTION_BATTERY_CHANGED receiver. Each level change (and each temperature change
 * when recordTempChanged is on) becomes a history row; the service's figures, its notification and
 * the main screen follow.
 */
public final class BatteryLevelReceiver extends BroadcastReceiver {
    public static final String ACTION_BATTERY_LEVEL_CHANGED = "com.nortevan.simplebatterygraphservice.ACTION_BATTERY_LEVEL_CHANGED";

    public final SimpleBatteryGraphService service;
    public final HistoryDatabase database;

    public BatteryLevelReceiver(SimpleBatteryGraphService service, HistoryDatabase database) {
        this.service = service;
        this.database = database;
    }

    /** Charge state as the CSV header numbers it: 0 discharging, 1 AC (or other power), 2 USB. */
    private static int chargingState(int plugged) {
        return plugged == 0 ? 0 : plugged == BatteryManager.BATTERY_PLUGGED_USB ? 2 : 1;
    }

    /** Level in the low byte, temperature in tenths of a degree above it. */
    private static int pack(int level, int temperature) {
        return (temperature << 8) + level;
    }

    /** True when the level has just reached target from either side. */
    private static boolean reached(int previous, int level, int target) {
        return target >= 0 && previous >= 0 && previous != level
                && (previous < target ? level >= target : previous > target && level <= target);
    }

    /** The hours from startHour to stopHour, both included; a start after the stop wraps midnight. */
    private static boolean withinHours(int hour, int startHour, int stopHour) {
        return startHour <= stopHour ? hour >= startHour && hour <= stopHour : hour >= startHour || hour <= stopHour;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
            return;
        }
        int rawLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        if (rawLevel < 0 || scale <= 0) {
            return;
        }
        int level = rawLevel * 100 / scale;
        int charging = chargingState(intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0));
        int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
        int previous = service.batteryLevel;
        boolean levelChanged = level != previous;
        if (!levelChanged && !(service.recordTempChanged && temperature != service.temperature)) {
            return;
        }
        long now = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put("date_time", now);
        values.put("battery_level", pack(level, temperature));
        values.put("charging", charging);
        synchronized (database.lock) {
            SQLiteDatabase db = database.getWritableDatabase();
            db.insert("history", null, values);
            db.close();
        }
        if (levelChanged) {
            // %/hour since the previous level change, as the service computes it from two rows.
            if (previous >= 0 && now > service.batteryTimestamp) {
                service.ratePerHour = (level - previous) / ((now - service.batteryTimestamp) / 3.6E06F);
            }
            service.batteryLevel = level;
            service.batteryTimestamp = now;
        }
        service.temperature = temperature;
        service.mgr.notify(123, service.buildNotification(level, service.ratePerHour, temperature));
        if (levelChanged && reached(previous, level, service.levelToVibrate)
                && withinHours(Calendar.getInstance().get(Calendar.HOUR_OF_DAY), service.startTime, service.stopTime)) {
            DurationFormatter.vibrate(service, service.vibrationPattern);
        }
        Intent changed = new Intent(ACTION_BATTERY_LEVEL_CHANGED);
        changed.setPackage(service.getPackageName());
        changed.putExtra("level", level);
        changed.putExtra("delta", service.ratePerHour);
        changed.putExtra("charging", charging);
        service.sendBroadcast(changed);
    }
}
