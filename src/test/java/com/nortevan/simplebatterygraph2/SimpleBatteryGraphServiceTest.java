/*
 * Robolectric tests of SimpleBatteryGraphService: its foreground start with channel, alarm and
 * periodic job, how battery broadcasts become history rows and notification titles with rate and
 * time estimates, when temperature changes are recorded, vibration at a level inside an hour
 * window, the empty-history case, and updates reaching the main screen. Broadcasts go out sticky
 * through Device.sendBattery, which idles the main looper, and time moves only through
 * ShadowSystemClock.advanceBy from the fixed Device.NOW, so every rate is exact. Preferences are
 * written and committed through PreferenceStore before start(), so the service started next reads
 * them.
 */
package com.nortevan.simplebatterygraph2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Vibrator;

import app.graph.BatteryEntry;
import app.graph.HistoryDatabase;

import java.time.Duration;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystemClock;

import prefs.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class SimpleBatteryGraphServiceTest {
    private Application app;

    @Before
    public void setUp() {
        Device.setClock();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Builds a new service on each call and runs create, then one start command with flags 0 and
     * start id 1.
     */
    private SimpleBatteryGraphService start() {
        return Robolectric.buildService(SimpleBatteryGraphService.class).create().startCommand(0, 1).get();
    }

    private String title(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    /**
     * Two unplugged broadcasts at 300 (30.0 °C) 30 minutes apart, so the hourly rate is twice the
     * drop; 60 to 55 gives -10%/hour.
     */
    private void discharge(int from, int to) {
        Device.sendBattery(app, from, 0, 300);
        ShadowSystemClock.advanceBy(Duration.ofMinutes(30));
        Device.sendBattery(app, to, 0, 300);
    }

    @Test
    public void startsInForegroundWithChannelAlarmAndJob() {
        SimpleBatteryGraphService service = start();
        // The foreground notification uses id 123, the same number the periodic job is registered
        // under.
        assertEquals(123, shadowOf(service).getLastForegroundNotificationId());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(app.getPackageName(), notification.getChannelId());
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel(app.getPackageName()));
        // The seeded history's last two rows: 50% while charging, with rate, time to full and °C.
        assertTrue(title(notification), title(notification).matches("50%  \\([+-]\\d+\\.\\d%/hour.*\\)  /  \\d+\\.\\d°C"));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
        // Both the alarm, 15 minutes after the fixed clock and aimed at the service itself, and
        // the job interval are 15 minutes.
        assertEquals(Device.NOW + 15 * 60 * 1000, alarm.triggerAtTime);
        assertEquals(SimpleBatteryGraphService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertEquals(15 * 60 * 1000, app.getSystemService(JobScheduler.class).getPendingJob(123).getIntervalMillis());
        // Each start (the alarm's too) leaves the battery receiver registered once.
        service.onStartCommand(null, 0, 2);
        assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_BATTERY_CHANGED)).size());
    }

    @Test
    public void periodicJobStartsTheServiceAgain() {
        // The job is started with null parameters; its only visible effect is to ask for the
        // service to start again.
        Robolectric.buildService(TestJobService.class).create().get().onStartJob(null);
        assertEquals(SimpleBatteryGraphService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void levelChangeStoresPackedRowAndUpdatesNotification() {
        start();
        // USB power is stored as charging code 2, and temperature stays in tenths of a degree, so
        // 312 shows as 31.2°C.
        Device.sendBattery(app, 80, BatteryManager.BATTERY_PLUGGED_USB, 305);
        ShadowSystemClock.advanceBy(Duration.ofMinutes(30));
        Device.sendBattery(app, 85, BatteryManager.BATTERY_PLUGGED_USB, 312);
        BatteryEntry[] last = new HistoryDatabase(app).queryLastTwo();
        assertEquals(80, last[0].level);
        assertEquals(85, last[1].level);
        assertEquals(312, last[1].temperature);
        assertEquals(2, last[1].charging);
        assertEquals(30 * 60 * 1000, last[1].timestamp - last[0].timestamp);
        // +5% in half an hour is +10%/h: 15% to go takes 1:30.
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(123);
        assertEquals("85%  (+10.0%/hour,  1:30 to Full)  /  31.2°C", title(notification));
        // The small icon follows the level, here the one for 85%.
        assertEquals(R.drawable.ic_level_85, notification.getSmallIcon().getResId());
    }

    @Test
    public void dischargeEstimateAndFahrenheit() {
        PreferenceStore prefs = new PreferenceStore(app, 7);
        prefs.putBoolean("mbFahrenheit", true);
        // Icon choice 2 gives the transparent icon, the same choice the settings screen labels
        // Transparent.
        prefs.putInt("mnNotificationIcon", 2);
        prefs.commit();
        start();
        discharge(60, 55);
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(123);
        // -10%/h from 55% leaves 5:30; 30.0°C is 86.0°F.
        assertEquals("55%  (-10.0%/hour,  5:30 to Empty)  /  86.0°F", title(notification));
        assertEquals(R.drawable.ic_transparent, notification.getSmallIcon().getResId());
    }

    @Test
    public void temperatureChangeIsStoredOnlyWhenRecordingIsOn() {
        start();
        // With recording off, a second broadcast at the same 70% but 31.0 °C adds no row, so the
        // last row still holds 300.
        Device.sendBattery(app, 70, 0, 300);
        Device.sendBattery(app, 70, 0, 310);
        assertEquals(300, new HistoryDatabase(app).queryLastTwo()[1].temperature);

        PreferenceStore prefs = new PreferenceStore(app, 7);
        prefs.putBoolean("mbRecordTempChanged", true);
        prefs.commit();
        // Another start reads the flag just committed; from then on a temperature change at an
        // unchanged level is stored.
        start();
        Device.sendBattery(app, 70, 0, 320);
        BatteryEntry[] last = new HistoryDatabase(app).queryLastTwo();
        assertEquals(320, last[1].temperature);
        assertEquals(70, last[1].level);
    }

    @Test
    public void vibratesWhenTheLevelIsReachedWithinTheHours() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        PreferenceStore prefs = new PreferenceStore(app, 7);
        prefs.putBoolean("mbEnableVibration", true);
        prefs.putInt("mnLevelToVibrate", 50);
        prefs.putInt("mnVibrationPattern", 2);
        // The window from hour+1 to hour+2 leaves out the current hour; % 24 keeps it in range, so
        // hour 23 gives 0 to 1.
        prefs.putInt("mnStartTime", (hour + 1) % 24);
        prefs.putInt("mnStopTime", (hour + 2) % 24);
        prefs.commit();
        start();
        // The level reaches 50, but the hour is outside the window, so nothing vibrates.
        discharge(52, 50);
        Vibrator vibrator = app.getSystemService(Vibrator.class);
        assertFalse("outside the hours", shadowOf(vibrator).isVibrating());

        // A window that wraps midnight and holds this hour.
        prefs.putInt("mnStartTime", (hour + 1) % 24);
        // For example at hour 14 the window runs from 15 round to 14, across midnight.
        prefs.putInt("mnStopTime", hour);
        prefs.commit();
        start();
        // 51 is still above the 50% limit; the drop to 49 ten minutes later crosses it and plays
        // pattern 2, two 200 ms pulses with a 150 ms pause.
        discharge(52, 51);
        assertFalse("level not reached", shadowOf(vibrator).isVibrating());
        ShadowSystemClock.advanceBy(Duration.ofMinutes(10));
        Device.sendBattery(app, 49, 0, 300);
        assertArrayEquals(new long[] {0, 200, 150, 200}, shadowOf(vibrator).getPattern());
    }

    @Test
    public void emptyHistoryShowsTheClampedIcon() {
        HistoryDatabase db = new HistoryDatabase(app);
        // With every history row deleted, queryLastTwo returns null, and the service starts with a
        // level of -1, zero rate and 0.0°C, while the icon is clamped to the one for level 0.
        db.getWritableDatabase().delete("history", null, null);
        assertNull(db.queryLastTwo());
        SimpleBatteryGraphService service = start();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("-1%  (+0.0%/hour)  /  0.0°C", title(notification));
        assertEquals(R.drawable.ic_level_0, notification.getSmallIcon().getResId());
    }

    @Test
    public void levelBroadcastReachesTheMainScreen() {
        // The store's billing service is installed before the activity starts, so the billing bind
        // it makes finds a service.
        Device.installStore(app);
        SimpleBatteryGraphActivity activity = Robolectric.buildActivity(SimpleBatteryGraphActivity.class).setup().get();
        ServiceController<SimpleBatteryGraphService> service = Device.startRequestedService(app);
        // Each of the two broadcasts below adds one point to the graph.
        int points = activity.graphView.points.size();
        Device.sendBattery(app, 40, 0, 300);
        ShadowSystemClock.advanceBy(Duration.ofMinutes(20));
        Device.sendBattery(app, 35, 0, 300);
        // Minus 5% in 20 minutes is -15%/hour, and 35% at that rate lasts 35/15 hours, which is
        // 2:20.
        assertEquals("current: 35%   (-15.0%/hour  2:20 to empty)", activity.headerView.getText().toString());
        assertEquals(-5373953, activity.headerView.getCurrentTextColor());
        assertEquals(points + 2, activity.graphView.points.size());
        assertNotNull(service);
    }
}
