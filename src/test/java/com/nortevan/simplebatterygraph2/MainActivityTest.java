/*
 * Robolectric tests of the main activity's first launch: the views it places in its layout, the
 * history it seeds, the settings it carries over into its own preference store, and how it stores
 * the answer to its notification-permission request. Each test builds the activity with setup(),
 * which runs it through create, start and resume, so anything done at launch has already happened
 * when the assertions run. Stored values are read back through a PreferenceStore opened with 7,
 * the same argument the other tests in this package use.
 */
package com.nortevan.simplebatterygraph2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.preference.PreferenceManager;

import app.graph.HistoryDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import prefs.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Application shared by each test, taken fresh from Robolectric in setUp.
     */
    private Application app;

    @Before
    public void setUp() {
        // The clock is fixed before any activity is built, so the seeded history is stamped
        // relative to Device.NOW and not to the host's time.
        Device.setClock();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void opensWithHeaderGraphAndAppsStrip() {
        // The header and the foreground-apps strip must be direct children of rootLayout, while
        // the graph only has to be attached somewhere.
        SimpleBatteryGraphActivity activity = Robolectric.buildActivity(SimpleBatteryGraphActivity.class).setup().get();
        assertSame(activity.rootLayout, activity.headerView.getParent());
        assertNotNull(activity.graphView.getParent());
        assertSame(activity.rootLayout, activity.foregroundAppsView.getParent());
    }

    @Test
    public void firstLaunchSeedsHistoryAndMigratesSettingsOnce() {
        // Settings left in the default shared preferences before the first launch; commit() writes
        // them at once, so the activity sees them when it starts.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.prefs_temperature_unit_key), "1")
                .putString(app.getString(R.string.prefs_time_format_key), "0")
                .putBoolean(app.getString(R.string.prefs_show_calc_time_key), true)
                .commit();
        SimpleBatteryGraphActivity activity = Robolectric.buildActivity(SimpleBatteryGraphActivity.class).setup().get();
        // First launch seeds 145 rows into the history table, the same count the CSV export in
        // MenuTest finds.
        assertEquals(145, DatabaseUtils.queryNumEntries(new HistoryDatabase(app).getReadableDatabase(), "history"));
        assertTrue(activity.mbFahrenheit);
        assertFalse(activity.mbTimeFormat24);
        assertTrue(activity.graphView.showCalcTime);
        // The carried-over value lands in PreferenceStore, and mbFirstLaunch is cleared so the
        // carry-over is not repeated.
        PreferenceStore store = new PreferenceStore(app, 7);
        assertTrue(store.getBoolean("mbFahrenheit", false));
        assertFalse(store.getBoolean("mbFirstLaunch", true));

        // Switching the old preference back to Celsius and reloading must leave Fahrenheit on,
        // which shows the default preferences are read only on the first launch.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.prefs_temperature_unit_key), "0").commit();
        activity.loadPreferences();
        assertTrue("migrated only once", activity.mbFahrenheit);
    }

    @Test
    public void notificationPermissionAnswerIsStored() {
        SimpleBatteryGraphActivity activity = Robolectric.buildActivity(SimpleBatteryGraphActivity.class).setup().get();
        // The permission starts ungranted, and the activity has already asked for
        // POST_NOTIFICATIONS during launch.
        assertFalse(activity.mbGrantedNotificationPermission);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions[0]);
        // The grant is set on the shadow application as well as passed in the result array, so
        // both tell the activity the same thing.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(activity.mbGrantedNotificationPermission);
        assertTrue(new PreferenceStore(app, 7).getBoolean("mbGrantedNotificationPermission", false));
    }
}
