/*
 * Robolectric tests for the strip of foreground apps drawn with the battery graph. Setup turns the
 * strip's setting on and installs two labelled packages. The event helper seeds the shadow
 * UsageStatsManager with resume and screen events placed minutes before Device.NOW. openWithUsage
 * opens the activity, draws the graph once so its window reaches the strip, then calls settle,
 * which polls until the strip's background loading and labelling have been delivered. The tests
 * cover the loaded event lists, touch handling with its popup and the shaded range on the
 * activity's cursor overlay, the pixel segment search, reloads, and hiding the strip when usage
 * access is denied.
 */
package app.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Process;
import android.view.MotionEvent;
import android.view.View;

import com.nortevan.simplebatterygraph2.MainPreferenceActivity;
import com.nortevan.simplebatterygraph2.Device;
import com.nortevan.simplebatterygraph2.SimpleBatteryGraphActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import prefs.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class ForegroundAppsTest {
    private static final long NOW = Device.NOW;
    private static final long MINUTE = 60000L;
    private Application app;

    @Before
    public void setUp() {
        Device.setClock();
        app = RuntimeEnvironment.getApplication();
        PreferenceStore prefs = new PreferenceStore(app, 7);
        prefs.putBoolean("mbFirstLaunch", false);
        prefs.putBoolean("mbShowForegroundApps", true);
        // Committed before any activity is built, so the strip is enabled when the activity reads
        // its settings.
        prefs.commit();
        install("com.example.maps", "Maps");
        install("com.example.mail", "Mail");
    }

    private void install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private void event(String packageName, long minutesAgo, int type) {
        // Each event is stamped minutesAgo minutes before NOW. A negative value places it after
        // NOW.
        shadowOf(app.getSystemService(UsageStatsManager.class)).addEvent(packageName, NOW - minutesAgo * MINUTE, type);
    }

    /** Waits for the strip's loader and icon threads, then runs what they posted. */
    private void settle(ForegroundAppsView strip) throws InterruptedException {
        // Up to 200 rounds, each idling the main looper by 100 ms of virtual time and redrawing. A
        // 10 ms real sleep between rounds gives the worker threads time to run. If the rounds run
        // out it returns anyway, and the caller's assertions fail.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The draw in each round lets the strip act on what the threads posted; segments are
            // built on draw, as the reload test shows.
            strip.draw(new Canvas(Bitmap.createBitmap(strip.bitmapWidth, strip.bitmapHeight, Bitmap.Config.ARGB_8888)));
            // Settling is done once a list exists and every event of type 1 in it has a label.
            if (strip.appEvents != null && labelled(strip)) {
                return;
            }
            Thread.sleep(10);
        }
    }

    private static boolean labelled(ForegroundAppsView strip) {
        for (Object e : strip.appEvents) {
            if (((AppEvent) e).type == 1 && ((AppEvent) e).label == null) {
                return false;
            }
        }
        return true;
    }

    private SimpleBatteryGraphActivity openWithUsage() throws InterruptedException {
        // Maps resumes twice, at 150 and 140 minutes ago, then Mail at 120. The screen goes off at
        // 100 minutes ago and comes back on at 90.
        event("com.example.maps", 150, UsageEvents.Event.ACTIVITY_RESUMED);
        event("com.example.maps", 140, UsageEvents.Event.ACTIVITY_RESUMED);
        event("com.example.mail", 120, UsageEvents.Event.ACTIVITY_RESUMED);
        event("android", 100, UsageEvents.Event.SCREEN_NON_INTERACTIVE);
        event("android", 90, UsageEvents.Event.SCREEN_INTERACTIVE);
        SimpleBatteryGraphActivity activity = Robolectric.buildActivity(SimpleBatteryGraphActivity.class).setup().get();
        // The graph's draw hands its window to the strip.
        activity.graphView.draw(new Canvas(Bitmap.createBitmap(activity.graphView.viewWidth, activity.graphView.viewHeight, Bitmap.Config.ARGB_8888)));
        settle(activity.foregroundAppsView);
        return activity;
    }

    private static void touch(View view, int action, float x) {
        // A single pointer at y = 10 with downTime and event time both 0.
        view.onTouchEvent(MotionEvent.obtain(0, 0, action, x, 10, 0));
    }

    private static int x(ForegroundAppsView strip, long minutesAgo) {
        // Converts a time minutesAgo before NOW into a strip pixel. The offset from viewStart is
        // scaled by bitmapWidth / viewSpan in long arithmetic, multiplying before dividing, then
        // truncated to int.
        return (int) ((NOW - minutesAgo * MINUTE - strip.viewStart) * strip.bitmapWidth / strip.viewSpan);
    }

    @Test
    public void loadsTheLastFourHoursWithLabelsAndScreenSpans() throws Exception {
        SimpleBatteryGraphActivity activity = openWithUsage();
        ForegroundAppsView strip = activity.foregroundAppsView;
        assertEquals(View.VISIBLE, strip.getVisibility());
        // The load reaches back four hours, which covers every seeded event from 150 minutes ago
        // onward.
        assertEquals(NOW - 4 * 60 * MINUTE, strip.minTime);
        // Repeated maps collapses; a closing marker ends the list.
        assertEquals(3, strip.appEvents.size());
        // The second Maps resume merges into the first, so Maps keeps its 150-minute start.
        AppEvent maps = (AppEvent) strip.appEvents.get(0);
        assertEquals("Maps", maps.label);
        assertNotNull(maps.icon);
        assertEquals("Mail", ((AppEvent) strip.appEvents.get(1)).label);
        assertEquals(4, ((AppEvent) strip.appEvents.get(2)).type);
        // Screen on at the first app, off (3) and on (2) again, then the closing marker.
        int[] screenTypes = {2, 3, 2, 4};
        for (int i = 0; i < screenTypes.length; i++) {
            assertEquals(screenTypes[i], ((AppEvent) strip.screenEvents.get(i)).type);
        }
        // The strip shows the graph's window.
        assertEquals(activity.graphView.windowStart, strip.viewStart);
        assertEquals(activity.graphView.windowEnd, strip.viewEnd);
    }

    @Test
    public void touchShowsTheAppAndShadesItsSpanUntilLifted() throws Exception {
        SimpleBatteryGraphActivity activity = openWithUsage();
        ForegroundAppsView strip = activity.foregroundAppsView;
        // These are the pixel starts of the Maps and Mail segments within the strip's current
        // view.
        int mapsStart = x(strip, 150);
        int mailStart = x(strip, 120);
        // A touch midway between the two starts falls inside the Maps segment.
        touch(strip, MotionEvent.ACTION_DOWN, (mapsStart + mailStart) / 2f);
        assertTrue(strip.popup.isShowing());
        assertEquals("Maps", strip.popupTitle.getText().toString());
        RangeOverlayView overlay = activity.cursorView;
        assertTrue(overlay.hasRange);
        // The overlay shades exactly the Maps span, from where Maps starts to where Mail begins.
        assertEquals(mapsStart, overlay.rangeStart);
        assertEquals(mailStart, overlay.rangeEnd);

        // One pixel left of the first segment is outside every app. The popup switches to No data
        // and the shading goes, even though the finger is still down.
        touch(strip, MotionEvent.ACTION_MOVE, mapsStart - 1);
        assertEquals("No data", strip.popupTitle.getText().toString());
        assertFalse(overlay.hasRange);

        // Lifting the finger closes the popup and leaves nothing shaded.
        touch(strip, MotionEvent.ACTION_UP, mapsStart - 1);
        assertFalse(strip.popup.isShowing());
        assertFalse(overlay.hasRange);
    }

    @Test
    public void segmentSearchPicksTheLeftSegmentOnABoundary() throws Exception {
        ForegroundAppsView strip = openWithUsage().foregroundAppsView;
        int mapsStart = x(strip, 150);
        int mailStart = x(strip, 120);
        // mailStart is the boundary the two segments share. findSegment gives it to the left
        // segment, index 0, and returns that segment's pixel bounds.
        AppSegment onBoundary = strip.findSegment(mailStart);
        assertEquals(0, onBoundary.eventIndex);
        assertEquals(mapsStart, onBoundary.left);
        assertEquals(mailStart, onBoundary.right);
        assertEquals(1, strip.findSegment(mailStart + 1).eventIndex);
        assertEquals(0, strip.findSegment(mapsStart).eventIndex);
        // Just left of the first boundary, and later just right of the last one, there is no
        // segment.
        assertNull(strip.findSegment(mapsStart - 1));
        // The first value of each pair in segments is a boundary pixel, and the last pair holds
        // the rightmost boundary.
        int end = (Integer) ((android.util.Pair) strip.segments.get(strip.segments.size() - 1)).first;
        assertNull(strip.findSegment(end + 1));
    }

    @Test
    public void reloadWithoutAppsLeavesNoSegmentToTouch() throws Exception {
        ForegroundAppsView strip = openWithUsage().foregroundAppsView;
        int mailStart = x(strip, 120);
        // The loader replaces the lists with just the closing markers before the next draw.
        ForegroundAppsView.loadEventsApi28(strip, app.getSystemService(UsageStatsManager.class).queryEvents(NOW - MINUTE, NOW));
        // This touch comes before any redraw, so the old segments are still in place, yet the
        // popup already shows No data.
        touch(strip, MotionEvent.ACTION_DOWN, mailStart + 1);
        assertEquals("No data", strip.popupTitle.getText().toString());
        // Drawn again, the strip has one boundary and so no segment, even on that boundary.
        strip.draw(new Canvas(Bitmap.createBitmap(strip.bitmapWidth, strip.bitmapHeight, Bitmap.Config.ARGB_8888)));
        assertEquals(1, strip.segments.size());
        assertNull(strip.findSegment((Integer) ((android.util.Pair) strip.segments.get(0)).first));
    }

    @Test
    public void levelBroadcastReloadsTheStrip() throws Exception {
        SimpleBatteryGraphActivity activity = openWithUsage();
        ForegroundAppsView strip = activity.foregroundAppsView;
        // The clock moves five minutes on. The new Maps resume is then two minutes after NOW,
        // three minutes before the new present.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(5));
        event("com.example.maps", -2, UsageEvents.Event.ACTIVITY_RESUMED);
        // An empty Intent delivered to the battery receiver is enough to start a reload. maxTime
        // moves to the new present, within 30 seconds.
        activity.batteryReceiver.onReceive(activity, new Intent());
        assertEquals(NOW + 5 * MINUTE, strip.maxTime, 30000);
        // This waits for the reloaded list to reach a fourth entry first; otherwise settle could
        // return at once on the old list, which is already labelled.
        for (int i = 0; i < 200 && strip.appEvents.size() < 4; i++) {
            Thread.sleep(10);
        }
        settle(strip);
        // The list is now Maps, Mail, the new Maps resume, then the closing marker.
        assertEquals("Maps", ((AppEvent) strip.appEvents.get(2)).label);
    }

    @Test
    public void withoutUsageAccessTheSettingIsClearedAndTheStripHidden() {
        // The usage-stats app op is set to ignored for this app's uid and package.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        ActivityController<SimpleBatteryGraphActivity> main = Robolectric.buildActivity(SimpleBatteryGraphActivity.class).setup();
        main.pause();
        Robolectric.buildActivity(MainPreferenceActivity.class).setup().pause();
        // After the round trip through the preference screen, resuming the main activity finds the
        // setting cleared and the strip gone.
        main.resume();
        assertFalse(main.get().mbShowForegroundApps);
        assertEquals(View.GONE, main.get().foregroundAppsView.getVisibility());
    }
}
