/*
 * Robolectric tests for the battery history graph view. Each test builds the main activity, takes
 * its graphView and checks the view's fields after one of four things: restoring saved
 * preferences, drawing, replaying touch gestures, or refreshing from the database. The touch
 * helper turns flat x,y pairs into one multi-pointer MotionEvent and hands it straight to
 * onTouchEvent. Preferences are written through PreferenceStore before the activity opens, so the
 * view reads them during setup, and they are read back afterwards to see what a release saved. The
 * clock is set before every test because expected window positions are computed from Device.NOW.
 */
package app.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import com.nortevan.simplebatterygraph2.Device;
import com.nortevan.simplebatterygraph2.SimpleBatteryGraphActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import prefs.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class BatteryGraphViewTest {
    private static final long HOUR = 3600000L;
    /**
     * Times in these tests are epoch milliseconds, and spans are millisecond lengths.
     */
    private static final long NOW = Device.NOW;

    @Before
    public void setUp() {
        Device.setClock();
    }

    /**
     * Runs the activity through its full setup and returns its graph view, so each test starts
     * with the view already sized and loaded.
     */
    private BatteryGraphView open() {
        return Robolectric.buildActivity(SimpleBatteryGraphActivity.class).setup().get().graphView;
    }

    private static boolean touch(BatteryGraphView view, int action, long time, float... xy) {
        // xy holds coordinates as consecutive pairs, so two pointers need four floats. Integer
        // division drops any odd trailing value.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Ids follow position, so pointer index i always carries id i.
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // downTime is 0 and the event time is the given time, so a test's times act as
        // milliseconds since the gesture began and set the spacing between samples.
        return view.onTouchEvent(MotionEvent.obtain(0, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void windowAndCursorsComeBackFromSavedState() {
        PreferenceStore prefs = new PreferenceStore(RuntimeEnvironment.getApplication(), 7);
        prefs.putInt("mnAOrgX", 100);
        prefs.putInt("mnBOrgX", 180);
        // The window period is stored as a decimal string of milliseconds, put into the raw values
        // map rather than through a typed setter.
        prefs.values.put("mlGraphDateTimePeriod", Long.toString(HOUR));
        // Saved before the activity is built, so the view finds these values when it first loads.
        prefs.save();
        BatteryGraphView view = open();
        assertEquals(HOUR, view.windowSpan);
        assertEquals(100, view.leftCursorX);
        assertEquals(180, view.rightCursorX);
        // The restored window is centred on the newest point. With a one-hour span, the window
        // ends half an hour after the newest timestamp and starts half an hour before it.
        long newest = ((BatteryEntry) view.points.get(view.pointCount - 1)).timestamp;
        assertEquals(newest + HOUR / 2, view.windowEnd);
        assertEquals(HOUR, view.windowEnd - view.windowStart);
    }

    @Test
    public void drawsHistoryWithTheCursorTimeBoxes() {
        BatteryGraphView view = open();
        assertTrue(view.viewWidth > 0 && view.viewHeight > 0);
        // rightLabelEnd is still 0 before any draw, so the positive value afterwards shows that
        // drawing measured the cursor time boxes.
        assertEquals(0, view.rightLabelEnd);
        view.draw(new Canvas(Bitmap.createBitmap(view.viewWidth, view.viewHeight, Bitmap.Config.ARGB_8888)));
        assertTrue(view.leftLabelEnd > 0);
        assertTrue(view.rightLabelEnd > 0);
    }

    @Test
    public void dragScrollsTheWindowAndReleaseSavesIt() {
        BatteryGraphView view = open();
        long start = view.windowStart;
        float x = view.viewWidth / 2f;
        float y = view.viewHeight / 2f;
        touch(view, MotionEvent.ACTION_DOWN, 0, x, y);
        // The finger moves a quarter of the width to the left, then holds still for 900 ms before
        // lifting, so the final position comes from the drag itself.
        touch(view, MotionEvent.ACTION_MOVE, 100, x - view.viewWidth / 4f, y);
        touch(view, MotionEvent.ACTION_MOVE, 1000, x - view.viewWidth / 4f, y);
        touch(view, MotionEvent.ACTION_UP, 1100, x - view.viewWidth / 4f, y);
        // Moving the finger left by a quarter of the width moves the window later by a quarter of
        // its span. The tolerance is one pixel's worth of time (span / width) plus 1 ms, to cover
        // rounding.
        assertEquals(start + view.windowSpan / 4, view.windowStart, view.windowSpan / view.viewWidth + 1);
        assertFalse(view.needsReload);
        assertEquals(0, view.touchMode);
        // A separate store instance reads the saved preferences, so the value checked is the one
        // that was persisted.
        String saved = new PreferenceStore(view.activity, 7).getPreferences().getString("mlGraphDateTimePeriod", null);
        assertEquals(Long.toString(view.windowSpan), saved);
    }

    @Test
    public void flingGlidesOnAfterRelease() throws Exception {
        BatteryGraphView view = open();
        // Start in the middle of the history so the glide is not stopped by its ends.
        view.windowStart -= 6 * HOUR;
        // Both ends move together, so the span stays unchanged.
        view.windowEnd -= 6 * HOUR;
        long start = view.windowStart;
        float y = view.viewHeight / 2f;
        // The gesture is a 100-pixel drag to the left in 20 ms.
        touch(view, MotionEvent.ACTION_DOWN, 0, 300, y);
        touch(view, MotionEvent.ACTION_MOVE, 10, 250, y);
        touch(view, MotionEvent.ACTION_UP, 20, 200, y);
        // This is where the window would stand from the drag alone: 100 pixels turned into time at
        // span / width ms per pixel.
        long dragged = start + view.windowSpan * 100 / view.viewWidth;
        // flingAnimator is a thread. Joining it, capped at five seconds, lets the glide run out
        // before the window is checked.
        view.flingAnimator.join(5000);
        assertTrue(view.windowStart > dragged);
    }

    @Test
    public void pinchZoomsAroundItsCentreWithinOneMinute() {
        BatteryGraphView view = open();
        long span = view.windowSpan;
        float y = view.viewHeight / 2f;
        touch(view, MotionEvent.ACTION_DOWN, 0, 100, y);
        // The second finger's index, 1, is encoded into the action's pointer-index bits. The
        // fingers are then 100 pixels apart with their centre at x = 150.
        touch(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 100, y, 200, y);
        assertEquals(4, view.touchMode);
        // This is the time under the pinch centre before zooming.
        long centreTime = view.windowStart + view.windowSpan * 150 / view.viewWidth;
        // Spreading the fingers from 100 to 200 pixels apart about the same centre halves the
        // span, while the time under x = 150 stays within one second of where it was.
        touch(view, MotionEvent.ACTION_MOVE, 20, 50, y, 250, y);
        assertEquals(span / 2, view.windowSpan);
        assertEquals(centreTime, view.windowStart + view.windowSpan * 150 / view.viewWidth, 1000);
        // A spread this wide would shrink the span far below a minute, so expecting exactly 60000
        // ms shows the zoom is clamped.
        touch(view, MotionEvent.ACTION_MOVE, 30, -100000, y, 100000, y);
        assertEquals(60000L, view.windowSpan);
        // Lifting the second finger puts touchMode back to 0.
        touch(view, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 40, -100000, y, 100000, y);
        assertEquals(0, view.touchMode);
    }

    @Test
    public void draggingNearTheBottomMovesTheNearerCursor() {
        BatteryGraphView view = open();
        int right = view.rightCursorX;
        // The touch lands 5 pixels above the bottom edge, in the band where a drag moves a cursor.
        float y = view.viewHeight - 5;
        touch(view, MotionEvent.ACTION_DOWN, 0, view.leftCursorX, y);
        assertEquals(2, view.touchMode);
        // The drag carries the left cursor 50 pixels past the right one, but it stops two pixels
        // short of the right cursor.
        touch(view, MotionEvent.ACTION_MOVE, 10, right + 50, y);
        assertEquals("stays left of the right cursor", right - 2, view.leftCursorX);
        touch(view, MotionEvent.ACTION_UP, 20, right + 50, y);
        // The release persists the left cursor's x under the mnAOrgX key.
        assertEquals(right - 2, new PreferenceStore(view.activity, 7).getInt("mnAOrgX", 0));
    }

    @Test
    public void refreshTakesInNewRowsAndFollowsThem() {
        BatteryGraphView view = open();
        int count = view.pointCount;
        long newest = NOW;
        ContentValues values = new ContentValues();
        values.put("date_time", newest);
        // battery_level packs more than the level. The low eight bits hold 42, and the view is
        // expected to read that back as the level.
        values.put("battery_level", (300 << 8) + 42);
        values.put("charging", 0);
        // The row goes in directly through the view's own database helper, so only refresh can
        // bring it into the points.
        view.historyDb.getWritableDatabase().insert("history", null, values);
        view.refresh();
        assertEquals(count + 1, view.pointCount);
        assertEquals(42, ((BatteryEntry) view.points.get(count)).level);
        // After refresh the window again ends half a span past the newest point, as it does on
        // startup, so the view follows the new data.
        assertEquals(newest + view.windowSpan / 2, view.windowEnd);
    }
}
