/*
 * Robolectric tests of the settings screen: how the main menu reaches it, the default summaries,
 * how stored changes update its fields and summaries, the system screens its plain entries open,
 * the usage-access dialog behind the foreground-apps option, the vibration preview, and what it
 * stores and passes on when paused. Changes are written straight into the screen's
 * SharedPreferences and committed instead of clicking the views, so the assertions show how the
 * screen reacts to stored values. Usage access is set on the shadow AppOpsManager before the
 * screen opens, because the screen checks it while resuming.
 */
package com.nortevan.simplebatterygraph2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Process;
import android.os.Vibrator;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import prefs.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private Application app;

    @Before
    public void setUp() {
        Device.setClock();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Sets this app's mode for the usage-stats app-op: the tests use MODE_ALLOWED for granted
     * access and MODE_IGNORED for denied.
     */
    private void usageAccess(int mode) {
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), mode);
    }

    /**
     * setup() runs create, start and resume, so the checks the screen makes while resuming have
     * already run when a test gets the activity.
     */
    private ActivityController<MainPreferenceActivity> openSettings() {
        return Robolectric.buildActivity(MainPreferenceActivity.class).setup();
    }

    /**
     * Finds the preference by its key string resource and returns its summary; a missing key or
     * summary fails with a NullPointerException instead of an assertion.
     */
    private String summary(MainPreferenceActivity settings, int key) {
        return settings.findPreference(settings.getString(key)).getSummary().toString();
    }

    /**
     * commit() rather than apply(), so the screen has reacted to the change before the next
     * assertion runs.
     */
    private void put(MainPreferenceActivity settings, int key, String value) {
        settings.getPreferenceScreen().getSharedPreferences().edit().putString(settings.getString(key), value).commit();
    }

    private void check(MainPreferenceActivity settings, int key, boolean value) {
        settings.getPreferenceScreen().getSharedPreferences().edit().putBoolean(settings.getString(key), value).commit();
    }

    @Test
    public void opensFromTheMenuShowingTheSummaries() {
        // Choosing Settings from the main menu starts MainPreferenceActivity for a result; only
        // the request is checked here, and the screen is then built separately.
        SimpleBatteryGraphActivity main = Robolectric.buildActivity(SimpleBatteryGraphActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MainPreferenceActivity.class.getName(), started.intent.getComponent().getClassName());

        MainPreferenceActivity settings = openSettings().get();
        // Defaults on a fresh install: Celsius, 24-hour time, vibration from 80% with the short
        // pattern, hours 0:00 to 23:00, small font and the battery-level icon.
        assertEquals(app.getString(R.string.unit_celsius), summary(settings, R.string.prefs_temperature_unit_key));
        assertEquals(app.getString(R.string.unit_time_24), summary(settings, R.string.prefs_time_format_key));
        assertEquals("80%", summary(settings, R.string.prefs_level_to_start_vibration_key));
        assertEquals("Short", summary(settings, R.string.prefs_vibration_pattern_key));
        assertEquals("0:00", summary(settings, R.string.prefs_start_time_key));
        assertEquals("23:00", summary(settings, R.string.prefs_stop_time_key));
        assertEquals("Small (16)", summary(settings, R.string.prefs_font_size_key));
        assertEquals("Battery level", summary(settings, R.string.prefs_notification_icon_key));
    }

    @Test
    public void changesSetFieldsAndSummaries() {
        MainPreferenceActivity settings = openSettings().get();
        // String values are indexes into the lists: temperature "1" is Fahrenheit, time format "0"
        // is 12-hour, start time "7" shows as 7:00, font "2" is Large (24) and icon "2" is
        // Transparent.
        put(settings, R.string.prefs_temperature_unit_key, "1");
        put(settings, R.string.prefs_time_format_key, "0");
        put(settings, R.string.prefs_start_time_key, "7");
        put(settings, R.string.prefs_font_size_key, "2");
        put(settings, R.string.prefs_notification_icon_key, "2");
        assertTrue(settings.useFahrenheit);
        assertFalse(settings.timeFormat24);
        assertEquals(7, settings.startTime);
        assertEquals(2, settings.fontSize);
        assertEquals(2, settings.notificationIcon);
        assertEquals(app.getString(R.string.unit_fahrenheit), summary(settings, R.string.prefs_temperature_unit_key));
        assertEquals(app.getString(R.string.unit_time_12), summary(settings, R.string.prefs_time_format_key));
        assertEquals("7:00", summary(settings, R.string.prefs_start_time_key));
        assertEquals("Large (24)", summary(settings, R.string.prefs_font_size_key));
        assertEquals("Transparent", summary(settings, R.string.prefs_notification_icon_key));
        // After these changes the screen reports the service as running.
        assertTrue(settings.serviceRunning);
    }

    @Test
    public void plainEntriesOpenSystemSettings() {
        MainPreferenceActivity settings = openSettings().get();
        Preference notifications = settings.findPreference(settings.getString(R.string.prefs_open_notification_settings_key));
        // Listeners are called directly, as a tap would: the first opens this app's notification
        // settings with its package name, the second opens the battery-optimization list.
        notifications.getOnPreferenceClickListener().onPreferenceClick(notifications);
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", intent.getAction());
        assertEquals(app.getPackageName(), intent.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        Preference battery = settings.findPreference(settings.getString(R.string.prefs_open_battery_optimization_key));
        battery.getOnPreferenceClickListener().onPreferenceClick(battery);
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, shadowOf(settings).getNextStartedActivity().getAction());
    }

    @Test
    public void foregroundAppsWithoutUsageAccessAskForIt() {
        // With access denied before opening, the screen clears the box while resuming and shows no
        // dialog at that point.
        usageAccess(AppOpsManager.MODE_IGNORED);
        MainPreferenceActivity settings = openSettings().get();
        CheckBoxPreference box = (CheckBoxPreference) settings.findPreference(settings.getString(R.string.prefs_show_foreground_apps_key));
        assertFalse("cleared on resume", box.isChecked());
        assertNull("no dialog while resuming", ShadowAlertDialog.getLatestAlertDialog());
        // Turning the option on without access sets the field and shows the explanation dialog;
        // its positive button opens the usage-access settings, and idle() runs any work that was
        // posted before the started activity is read.
        check(settings, R.string.prefs_show_foreground_apps_key, true);
        assertTrue(settings.showForegroundApps);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.permission_foreground_apps_contents), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idle();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(settings).getNextStartedActivity().getAction());

        // reset() drops the earlier dialog so the null check below sees only new ones; with access
        // now allowed, switching the option off and on again asks nothing.
        ShadowAlertDialog.reset();
        usageAccess(AppOpsManager.MODE_ALLOWED);
        check(settings, R.string.prefs_show_foreground_apps_key, false);
        check(settings, R.string.prefs_show_foreground_apps_key, true);
        assertNull("granted: no dialog", ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void turningVibrationOnPlaysThePattern() {
        MainPreferenceActivity settings = openSettings().get();
        // Storing pattern 3 alone plays nothing; turning vibration on plays it: no delay, then
        // three 200 ms pulses with 150 ms pauses between them.
        put(settings, R.string.prefs_vibration_pattern_key, "3");
        assertFalse("pattern alone plays only with vibration on", shadowOf(app.getSystemService(Vibrator.class)).isVibrating());
        check(settings, R.string.prefs_enable_vibration_key, true);
        assertArrayEquals(new long[] {0, 200, 150, 200, 150, 200}, shadowOf(app.getSystemService(Vibrator.class)).getPattern());
    }

    @Test
    public void leavingStoresTheValuesWhichReachMainScreenAndService() {
        // The main activity is opened first so that its settings request can later be answered
        // with a result.
        SimpleBatteryGraphActivity main = Robolectric.buildActivity(SimpleBatteryGraphActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        // Clearing the started services from the main launch means the next started service is the
        // one the settings screen requests.
        shadowOf(app).clearStartedServices();
        ActivityController<MainPreferenceActivity> controller = openSettings();
        MainPreferenceActivity settings = controller.get();
        put(settings, R.string.prefs_temperature_unit_key, "1");
        put(settings, R.string.prefs_font_size_key, "1");
        check(settings, R.string.prefs_draw_temperature_graph_key, false);
        put(settings, R.string.prefs_level_to_start_vibration_key, "30");
        // Pausing is what stores the values under the mb and mn keys, stops the service and asks
        // for it again; the restarted service then reads Fahrenheit.
        controller.pause();

        PreferenceStore store = new PreferenceStore(app, 7);
        assertTrue(store.getBoolean("mbFahrenheit", false));
        assertEquals(30, store.getInt("mnLevelToVibrate", 0));
        assertEquals(SimpleBatteryGraphService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        SimpleBatteryGraphService service = Device.startRequestedService(app).get();
        assertTrue(service.useFahrenheit);

        // Answering the main screen's request with RESULT_OK makes its graph take up Fahrenheit,
        // hide the temperature line and use text size index 1, as set above.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, null);
        assertTrue(main.graphView.fahrenheit);
        assertFalse(main.graphView.showTemperature);
        assertEquals(1, main.graphView.textSizeIndex);
    }
}
