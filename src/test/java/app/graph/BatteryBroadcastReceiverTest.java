/*
 * Feeds level broadcasts, and then empty intents backed by the history table, to the activity's
 * battery receiver. Each case checks the header text and colour the receiver sets.
 */
package app.graph;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.nortevan.simplebatterygraph2.Device;
import com.nortevan.simplebatterygraph2.SimpleBatteryGraphActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The header: rate, estimate and colour from a level broadcast, or from the stored rows. */
@RunWith(RobolectricTestRunner.class)
public class BatteryBroadcastReceiverTest {
    private SimpleBatteryGraphActivity activity;

    @Before
    public void setUp() {
        Device.setClock();
        activity = Robolectric.buildActivity(SimpleBatteryGraphActivity.class).setup().get();
    }

    /**
     * The intent goes straight to onReceive, so no broadcast is sent, and the header is read right
     * after.
     */
    private String header(Intent intent) {
        activity.batteryReceiver.onReceive(activity, intent);
        return activity.headerView.getText().toString();
    }

    private Intent level(int level, float delta, int charging) {
        return new Intent("com.nortevan.simplebatterygraphservice.ACTION_BATTERY_LEVEL_CHANGED")
                .putExtra("level", level).putExtra("delta", delta).putExtra("charging", charging);
    }

    @Test
    public void estimatesAndColoursFollowTheBroadcast() {
        // At 80% and +10%/hour, the 20% left takes 2 hours, shown as "2:00".
        assertEquals("current: 80%   (+10.0%/hour  2:00 to full)", header(level(80, 10f, 1)));
        assertEquals(-20993, activity.headerView.getCurrentTextColor());
        // Discharging, the 30% left at 15%/hour also takes 2:00, now "to empty" and in a different
        // colour.
        assertEquals("current: 30%   (-15.0%/hour  2:00 to empty)", header(level(30, -15f, 0)));
        assertEquals(-5373953, activity.headerView.getCurrentTextColor());
        assertEquals("current: 64%   (+0.0%/hour)", header(level(64, 0f, 2)));
        assertEquals(-10579, activity.headerView.getCurrentTextColor());
    }

    @Test
    public void emptyIntentReadsTheLastTwoRows() {
        HistoryDatabase db = new HistoryDatabase(activity);
        SQLiteDatabase writable = db.getWritableDatabase();
        writable.delete("history", null, null);
        // With the table emptied there is no row to read, and the header shows -1% and a zero
        // rate.
        assertEquals("current: -1%   (+0.0%/hour)", header(new Intent()));
        long now = System.currentTimeMillis();
        int[][] rows = {{48, 0}, {50, 2}};
        for (int i = 0; i < rows.length; i++) {
            ContentValues values = new ContentValues();
            values.put("date_time", now - (1 - i) * 1800000L);
            // The level sits in the low byte; 300 << 8 fills the bits above it, and the header
            // still reads 48 and 50.
            values.put("battery_level", (300 << 8) + rows[i][0]);
            values.put("charging", rows[i][1]);
            writable.insert("history", null, values);
        }
        // The rows are 30 minutes apart, so 48% to 50% is +4%/hour; the 50% left takes 12.5 hours,
        // or 750 minutes, formatted "12:30".
        assertEquals("current: 50%   (+4.0%/hour  12:30 to full)", header(new Intent()));
        // This is the same colour as the charging-2 broadcast above, matching the last row's
        // charging value.
        assertEquals(-10579, activity.headerView.getCurrentTextColor());
    }
}
