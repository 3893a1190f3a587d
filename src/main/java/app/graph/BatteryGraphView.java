/*
 * Plots stored battery history as a level curve with an optional temperature curve, shaded
 * alternate days, grid labels and two draggable cursors that yield a charge rate and a projected
 * time to full or empty. loadPoints fills the ascending points list from HistoryDatabase, and
 * findIndex prepends older rows when the window reaches back past them. onDraw renders into an
 * offscreen bitmap that onMeasure sizes, then passes the visible window on through the listener.
 * Touch handling scrolls, pinch-zooms and moves cursors by rewriting the shared window and cursor
 * fields, which saveState persists and the constructor restores.
 */
package app.graph;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import com.nortevan.simplebatterygraph2.R;
import com.nortevan.simplebatterygraph2.SimpleBatteryGraphActivity;

import prefs.PreferenceStore;
import util.DurationFormatter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

public final class BatteryGraphView extends View {
    /**
     * Pixel size from the last onMeasure; every time-to-x mapping in onDraw and the touch code
     * divides by viewWidth.
     */
    public int        viewWidth;
    public int        viewHeight;
    /**
     * Display density multiplier that turns the dp constants used below into pixels.
     */
    public float        density;
    public Handler      handler;
    public SimpleBatteryGraphActivity activity;
    public HistoryDatabase historyDb;
    /**
     * BatteryEntry rows in ascending timestamp order; the binary searches in findNearestIndex,
     * findIndex and onDraw all rely on that order.
     */
    public ArrayList             points;
    /**
     * Mirror of points.size(); each method that adds or removes entries resets it, and pointCount
     * - 1 is used to read the newest entry.
     */
    public int          pointCount;
    /**
     * Timestamps of the oldest and newest loaded entries; zero in either makes loadPoints do a
     * full reload, and findIndex, loadPoints and the onDraw trim keep them in step with the list
     * ends.
     */
    public long       firstTime;
    public long       lastTime;
    /**
     * Visible time window in epoch milliseconds; the scroll, pinch and reload code keep windowEnd
     * equal to windowStart plus windowSpan, and x = (t - windowStart) * viewWidth / windowSpan
     * maps a time to a pixel.
     */
    public long       windowStart;
    public long       windowSpan;
    public long       windowEnd;
    public Paint        linePaint;
    public Paint        lineAltPaint;
    public Paint        lineWarmPaint;
    public Path         batteryPath;
    public Paint        gradientPaintA;
    public Paint        gradientPaintB;
    public Paint        gradientPaintC;
    public Path         fillPath;
    /**
     * Offscreen ARGB bitmap the graph is drawn into; it stays null until onMeasure sees a positive
     * size, and until then onDraw draws no graph.
     */
    public Bitmap       buffer;
    public Paint        gridPaint;
    public Paint        labelPaint;
    public Paint        percentTextPaint;
    /**
     * Positive ascent and descent in pixels of the two text paints, captured by updatePaints and
     * used in onDraw to stack labels and size the boxes around them.
     */
    public int        percentTextAscent;
    public int        percentTextDescent;
    public Paint        fillPaint;
    public Paint        curvePaint;
    public Path         temperaturePath;
    public Paint        bottomFillPaint;
    public Paint        cursorPaint;
    public Paint        highlightPaint;
    public Paint        connectorPaint;
    public Paint        cursorBoundaryPaint;
    public Paint        valueTextPaint;
    /**
     * Base text sizes in dp for the three choices of textSizeIndex, which therefore has to stay
     * between 0 and 2; the smaller set is for cursor readings and annotations.
     */
    public int[]      textSizes;
    public int[]      smallTextSizes;
    public int        valueTextAscent;
    public int        valueTextDescent;
    /**
     * Widths of the time and date boxes beside each cursor, set during onDraw; the drag code and
     * onMeasure keep the cursors at least this far from the view edges so the boxes stay on
     * screen.
     */
    public int        leftLabelEnd;
    public int        rightLabelEnd;
    /**
     * x positions of the two cursors; the drag code keeps the left one at least 2 pixels before
     * the right one.
     */
    public int        leftCursorX;
    public int        rightCursorX;
    /**
     * Window start, touch x and cursor positions captured at ACTION_DOWN; each move applies the
     * pixel offset from dragStartX to these saved values rather than to the current ones.
     */
    public long       dragStartTime;
    /**
     * 0 idle, 1 scrolling the window, 2 dragging the left cursor, 3 dragging the right cursor, 4
     * pinch zoom; onDraw highlights the cursor being dragged in modes 2 and 3.
     */
    public int        touchMode;
    /**
     * Ids of the touching pointers, -1 when unset; the pinch code needs both to be set.
     */
    public int        primaryPointerId;
    public int        secondaryPointerId;
    /**
     * Finger distance and window span at the start of a pinch; each pinch move scales from these
     * start values, not from the previous move.
     */
    public float      pinchDistance;
    public long       pinchStartSpan;
    public float      dragStartX;
    public int        dragStartLeft;
    public int        dragStartRight;
    public PointF     pinchCenter;
    public Paint        timeMarkerPaint;
    public VelocityTracker velocityTracker;
    public FlingThread      flingAnimator;
    public boolean      fahrenheit;
    public boolean      showTemperature;
    public boolean      showCalcTime;
    public int        textSizeIndex;
    public boolean      use24Hour;
    /**
     * True until the user scrolls or pinches; while set, refresh and loadPoints re-centre the
     * window on the newest entry.
     */
    public boolean      needsReload;
    public SimpleDateFormat longTimeFormat;
    public SimpleDateFormat shortTimeFormat;
    public SimpleDateFormat dateFormat;
    /**
     * Receiver of window changes; onDraw casts it to BillingUpdateHandler to reach the foreground
     * apps view.
     */
    public BillingEventListener  listener;

    /**
     * Returns whichever index in startIndex..endIndex has the timestamp closest to targetTime,
     * clamping to the range ends when the target lies outside it. The search keeps entry lo at or
     * below the target and entry hi above it until they are adjacent, then compares the two gaps;
     * a tie picks lo + 1. Example: timestamps 10, 20, 30 and target 24 end with lo at 20 and hi at
     * 30, gaps 4 and 6, so the index of 20 is returned.
     */
    public final int findNearestIndex (int startIndex, int endIndex, long targetTime) {
        if (targetTime <= ((BatteryEntry)points.get(startIndex)).timestamp) return startIndex;
        if (targetTime >= ((BatteryEntry)points.get(endIndex)).timestamp) return endIndex;
        int lo = startIndex;
        int hi = endIndex;
        while (hi - lo > 1) {
            int mid = (lo + hi) / 2;
            if (((BatteryEntry)points.get(mid)).timestamp <= targetTime) lo = mid;
            else hi = mid;
        }
        BatteryEntry loEntry = (BatteryEntry)points.get(lo);
        BatteryEntry hiEntry = (BatteryEntry)points.get(lo + 1);
        return (targetTime - loEntry.timestamp < hiEntry.timestamp - targetTime) ? lo : lo + 1;
    }

    /**
     * Returns the index of the last loaded entry earlier than targetTime, or 0 when none is, after
     * first loading any rows the list lacks before firstTime. The search keeps entry lo below the
     * target and entry hi at or above it, so with two or more entries the result is at most
     * pointCount - 2. Example: timestamps 10, 20, 30, 40 and target 25 narrow to lo 1 and hi 2 and
     * return 1, the entry at 20.
     */
    public final int findIndex (long targetTime) {
        if (targetTime < firstTime) {
            long oldFirstTime = firstTime;
            HistoryDatabase db = historyDb;
            ArrayList extra = new ArrayList<>();
            // Both queries and the close of the handle run while holding db.lock, the same lock
            // loadPoints takes for its full read.
            synchronized (db.lock) {
                SQLiteDatabase readableDatabase = db.getReadableDatabase();
                // The last entry before the target time, then everything up to the loaded range
                StringBuilder builder = new StringBuilder();
                builder.append("SELECT * FROM ");
                builder.append("history");
                builder.append(" WHERE date_time < ");
                builder.append(targetTime);
                builder.append(" ORDER BY date_time DESC");
                builder.append(" LIMIT 1");
                // The single row just before targetTime gives the list an entry left of the window
                // edge, so the curve onDraw starts at findIndex(windowStart) begins off-screen
                // rather than at the first visible entry.
                Cursor previousCursor = readableDatabase.rawQuery(builder.toString(), null);
                while (previousCursor.moveToNext()) {
                    extra.add(HistoryDatabase.readEntry(previousCursor));
                }
                previousCursor.close();
                builder.setLength(0);
                // Rows from targetTime up to but excluding oldFirstTime fill the gap without
                // duplicating the entry that is already first in the list.
                Cursor rangeCursor = readableDatabase.rawQuery(builder.append("SELECT * FROM ").append("history")
                        .append(" WHERE date_time >= ").append(targetTime).append(" AND date_time < ").append(oldFirstTime)
                        .append(" ORDER BY date_time ASC").toString(), null);
                while (rangeCursor.moveToNext()) {
                    extra.add(HistoryDatabase.readEntry(rangeCursor));
                }
                rangeCursor.close();
                readableDatabase.close();
            }
            // extra holds the earlier row first and then the gap rows in ascending order, so
            // prepending it keeps points sorted and its first timestamp becomes the new firstTime.
            if (extra.size() > 0) {
                firstTime = ((BatteryEntry)extra.get(0)).timestamp;
                points.addAll(0, extra);
                pointCount = points.size();
            }
        }
        int lo = 0;
        int hi = pointCount - 1;
        while (hi - lo > 1) {
            int mid = (lo + hi) / 2;
            if (((BatteryEntry)points.get(mid)).timestamp < targetTime) lo = mid;
            else hi = mid;
        }
        return lo;
    }

    /**
     * Rebuilds the three formatters for the current locale, choosing 24-hour patterns or 12-hour
     * patterns with an AM/PM marker from use24Hour. onDraw formats with these fields, so this has
     * to run before the first draw and again after use24Hour or the locale changes.
     */
    public final void updateDateFormats () {
        Locale locale = getResources().getConfiguration().locale;
        if (use24Hour) {
            longTimeFormat  = new SimpleDateFormat("HH:mm:ss", locale);
            shortTimeFormat = new SimpleDateFormat("HH:mm", locale);
        } else {
            longTimeFormat  = new SimpleDateFormat("hh:mm:ss a", locale);
            shortTimeFormat = new SimpleDateFormat("hh:mm a", locale);
        }
        dateFormat = new SimpleDateFormat(activity.getString(R.string.format_month_day), locale);
    }

    /**
     * Configures the paints from density and textSizeIndex, then records the font metrics of the
     * two text paints. Call it before drawing and after textSizeIndex changes, since onDraw takes
     * its margins and label positions from those metrics. Example: textSizeIndex 1 at density 2
     * gives 15 * 2 = 30 pixel labels and 12 * 2 = 24 pixel cursor readings.
     */
    public final void updatePaints () {
        float density = this.density;
        linePaint.setStrokeWidth(3.0f * density);
        linePaint.setColor(-20993);
        linePaint.setAntiAlias(true);
        linePaint.setStyle(android.graphics.Paint.Style.STROKE);
        linePaint.setStrokeCap(android.graphics.Paint.Cap.ROUND);
        linePaint.setStrokeJoin(android.graphics.Paint.Join.ROUND);

        lineAltPaint.setStrokeWidth(3.0f * density);
        lineAltPaint.setColor(-5373953);
        lineAltPaint.setAntiAlias(true);
        lineAltPaint.setStyle(android.graphics.Paint.Style.STROKE);
        lineAltPaint.setStrokeCap(android.graphics.Paint.Cap.ROUND);
        lineAltPaint.setStrokeJoin(android.graphics.Paint.Join.ROUND);

        lineWarmPaint.setStrokeWidth(3.0f * density);
        lineWarmPaint.setColor(-10579);
        lineWarmPaint.setAntiAlias(true);
        lineWarmPaint.setStyle(android.graphics.Paint.Style.STROKE);
        lineWarmPaint.setStrokeCap(android.graphics.Paint.Cap.ROUND);
        lineWarmPaint.setStrokeJoin(android.graphics.Paint.Join.ROUND);

        gridPaint.setStrokeWidth(1.0f);
        gridPaint.setColor(-8355712);
        gridPaint.setStyle(android.graphics.Paint.Style.STROKE);
        gridPaint.setStrokeJoin(android.graphics.Paint.Join.ROUND);

        percentTextPaint.setColor(-986951);
        percentTextPaint.setTextSize((float)textSizes[textSizeIndex] * density);
        // Right alignment lets onDraw place the temperature labels with their right edge at the
        // view's width.
        percentTextPaint.setTextAlign(android.graphics.Paint.Align.RIGHT);

        fillPaint.setColor(687865855);
        fillPaint.setStyle(android.graphics.Paint.Style.FILL);

        curvePaint.setStrokeWidth(1.0f * density);
        curvePaint.setColor(-986951);
        curvePaint.setAntiAlias(true);
        curvePaint.setStyle(android.graphics.Paint.Style.STROKE);
        curvePaint.setStrokeCap(android.graphics.Paint.Cap.ROUND);
        curvePaint.setStrokeJoin(android.graphics.Paint.Join.ROUND);

        labelPaint.setColor(-520093697);
        labelPaint.setTextSize((float)textSizes[textSizeIndex] * density);

        cursorPaint.setStrokeWidth(1.0f);
        cursorPaint.setColor(-5374035);
        cursorPaint.setStyle(android.graphics.Paint.Style.STROKE);

        valueTextPaint.setColor(-5374035);
        valueTextPaint.setTextSize((float)smallTextSizes[textSizeIndex] * density);

        cursorBoundaryPaint.setStrokeWidth(3.0f * density);
        cursorBoundaryPaint.setColor(-5374035);
        cursorBoundaryPaint.setStyle(android.graphics.Paint.Style.STROKE);

        highlightPaint.setStrokeWidth(1.0f);
        highlightPaint.setColor(-83);
        highlightPaint.setStyle(android.graphics.Paint.Style.STROKE);

        connectorPaint.setStyle(android.graphics.Paint.Style.STROKE);
        connectorPaint.setStrokeWidth(2.0f * density);
        connectorPaint.setColor(-5374035);
        // Dash of 9 dp drawn and 3 dp gap for the trend line through the two cursor readings.
        connectorPaint.setPathEffect(new DashPathEffect(new float[]{9.0f * density, 3.0f * density}, 0.0f));

        bottomFillPaint.setColor(-13942741);
        bottomFillPaint.setStyle(android.graphics.Paint.Style.FILL);

        android.graphics.Paint.FontMetrics fm = percentTextPaint.getFontMetrics();
        // Ascent is negative in Paint.FontMetrics, so it is negated to get a positive height above
        // the baseline.
        percentTextAscent  = (int)(-fm.ascent);
        percentTextDescent = (int)(fm.descent);

        android.graphics.Paint.FontMetrics fm2 = valueTextPaint.getFontMetrics();
        valueTextAscent  = (int)(-fm2.ascent);
        valueTextDescent = (int)(fm2.descent);

        timeMarkerPaint.setStrokeWidth(3.0f * density);
        timeMarkerPaint.setColor(-520093697);
        timeMarkerPaint.setAntiAlias(true);
        timeMarkerPaint.setStyle(android.graphics.Paint.Style.STROKE);
        // Same dash pattern, used for the line from the newest entry to the current time.
        timeMarkerPaint.setPathEffect(new DashPathEffect(new float[]{9.0f * density, 3.0f * density}, 0.0f));
    }

    /**
     * Persists both cursor positions and the window span under the keys the constructor reads. The
     * span goes as a string straight into the store's value map, matching the constructor's
     * getString and Long.parseLong; when that map is null the span is skipped.
     */
    public final void saveState() {
        PreferenceStore prefs = new PreferenceStore(activity, 7);
        prefs.putInt("mnAOrgX", leftCursorX);
        prefs.putInt("mnBOrgX", rightCursorX);
        long span = windowSpan;
        ConcurrentHashMap values = (ConcurrentHashMap) prefs.values;
        if (values != null) {
            values.put("mlGraphDateTimePeriod", Long.toString(span));
        }
        prefs.save();
    }

    /**
     * Brings points up to date with the database. Once both ends are known only rows after
     * lastTime up to windowEnd are appended; otherwise the newest 10000 rows replace the list.
     * Then the window is centred on the newest entry when it was never set or needsReload is true.
     * Example: with a 4-hour span and a newest entry at T, the window runs from T - 2 h to T + 2
     * h.
     */
    public final void loadPoints() {
        if (firstTime != 0 && lastTime != 0) {
            long newEnd = windowEnd;
            if (lastTime < newEnd) {
                ArrayList extra = historyDb.queryRange(lastTime, newEnd);
                int extraCount = extra.size();
                if (extraCount > 0) {
                    points.addAll(extra);
                    lastTime = ((BatteryEntry)extra.get(extraCount - 1)).timestamp;
                }
            }
        } else {
            // Load most recent 10000 entries
            HistoryDatabase db = historyDb;
            ArrayList recent = new ArrayList<>();
            synchronized (db.lock) {
                SQLiteDatabase readableDatabase = db.getReadableDatabase();
                // The inner query takes the newest 10000 rows and the outer one puts them back in
                // ascending order, which the binary searches need.
                Cursor cursor = readableDatabase.rawQuery("SELECT * FROM (SELECT * FROM history ORDER BY date_time DESC LIMIT 10000) ORDER BY date_time ASC",
                        null);
                while (cursor.moveToNext()) {
                    recent.add(HistoryDatabase.readEntry(cursor));
                }
                cursor.close();
                readableDatabase.close();
            }
            points = recent;
            pointCount = recent.size();
            // firstTime and lastTime stay 0 when the table is empty, so the next call tries a full
            // load again.
            if (pointCount > 0) {
                firstTime = ((BatteryEntry)points.get(0)).timestamp;
                lastTime = ((BatteryEntry)points.get(pointCount - 1)).timestamp;
            }
        }
        pointCount = points.size();
        if (windowEnd == 0 || needsReload) {
            ArrayList pts = points;
            long lastTs = ((BatteryEntry)pts.get(pointCount - 1)).timestamp;
            long span = windowSpan;
            windowEnd = span / 2 + lastTs;
            windowStart = windowEnd - span;
        }
    }

    /**
     * Draws into buffer in layers: shaded days, level and temperature curves split by charge
     * state, the grid with time and percent labels, both cursors with their readings, and the
     * trend line with its projection, then copies the bitmap to the canvas. It also trims, extends
     * and searches points while drawing, so a draw changes the loaded data. Without a buffer only
     * the listener update runs; with fewer than two points the previous bitmap contents are copied
     * unchanged.
     */
    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (buffer != null) {
            if (points.size() >= 2) {
                float density = this.density;
                float padding = 2.0f * density;
                float cursorOffset = 3.0f * density;
                float labelOffset = 9.0f * density;
                float marginWidth = 12.0f * density;
                float annotationInset = 22.0f * density;
                int pctBlockHeight = percentTextAscent + percentTextDescent;
                int smallBlockHeight = valueTextAscent + valueTextDescent;
                // Each frame starts from a cleared bitmap, so nothing from the previous frame is
                // left behind.
                Canvas bufCanvas = new Canvas(buffer);
                buffer.eraseColor(-16777216);
                long ws = windowStart;
                int boxPadding = valueTextDescent * 2;
                long we = windowEnd;
                int w = viewWidth;
                int h = viewHeight;
                long span = windowSpan;
                ArrayList pts = points;
                Paint pLine = linePaint;
                Paint pLineAlt = lineAltPaint;
                Paint pLineWarm = lineWarmPaint;
                Paint pGradA = gradientPaintA;
                Paint pGradB = gradientPaintB;
                Paint pGradC = gradientPaintC;
                // The curve area sits between a top margin of one and a half small text rows plus
                // padding and a bottom margin of two small rows and two percent rows plus padding,
                // which leaves room for the time, date and cursor labels.
                int padTop    = smallBlockHeight / 2 + smallBlockHeight + (int)padding;
                int padBottom = smallBlockHeight * 2 + pctBlockHeight * 2 + (int)padding;
                int curveH = h - padTop - padBottom;
                long now = System.currentTimeMillis();
                int offset = TimeZone.getDefault().getOffset(now);
                int curveBottom = padTop + curveH;
                int offMs = offset;
                // Local midnight at or before now: the UTC day start minus the zone offset, moved
                // by a day when the offset pushes it to the wrong side of now. Example: at UTC-5
                // with now at 02:00 UTC, the day start minus -5 h lands at 05:00 UTC, after now,
                // so a day is taken off, giving 05:00 UTC the previous day, which is local
                // midnight.
                long todayMidnight = (now / 86400000L) * 86400000L - offMs;
                long nextMidnight = todayMidnight + 86400000L;
                if (nextMidnight < now) todayMidnight = nextMidnight;
                if (todayMidnight > now) todayMidnight -= 86400000L;
                // Every other day back from today is shaded
                boolean inDayRegion;
                long dayRegionStart;
                long currentMidnight = todayMidnight;
                // When the window ends before today's midnight, the shading still counts from
                // today: today's start opens a region that the first loop step closes, so
                // yesterday is shaded in both cases.
                if (currentMidnight >= we) {
                    inDayRegion = true;
                    dayRegionStart = currentMidnight;
                    currentMidnight -= 86400000L;
                } else {
                    inDayRegion = false;
                    dayRegionStart = 0;
                }
                // Walking back one day per step, one step opens a region at a midnight and the
                // next closes it at the earlier midnight, filling that whole day top to bottom;
                // days whose start lies after the window end are counted but not drawn.
                while (currentMidnight >= ws) {
                    if (!inDayRegion) {
                        dayRegionStart = currentMidnight;
                        inDayRegion = true;
                    } else {
                        if (currentMidnight <= we) {
                            int startX = (int)((currentMidnight - ws) * (long)w / span);
                            int endX = (int)((dayRegionStart - ws) * (long)w / span);
                            bufCanvas.drawRect((float)startX, 0.0f, (float)endX, (float)h, fillPaint);
                        }
                        inDayRegion = false;
                    }
                    currentMidnight -= 86400000L;
                }
                // A region still open when the walk passes the window start reaches off the left
                // edge, so it is filled from x 0.
                if (inDayRegion) {
                    float fEndX = (float)(int)((dayRegionStart - ws) * (long)w / span);
                    bufCanvas.drawRect(0.0f, 0.0f, fEndX, (float)h, fillPaint);
                }
                // Keep at most 10000 entries on each side of the visible center
                int mid = findIndex((ws + we) / 2);
                if (mid > 10000) {
                    points.subList(0, mid - 10000).clear();
                    pointCount = points.size();
                    firstTime = ((BatteryEntry)points.get(0)).timestamp;
                    // The centre now stands at index 10000.
                    mid = 10000;
                }
                int count = pointCount;
                // Entries 10000 or more past the centre are dropped and lastTime follows the new
                // tail; the database query below loads later rows again when the window moves past
                // lastTime.
                if (count - mid >= 10000) {
                    points.subList(mid + 10000, count).clear();
                    pointCount = points.size();
                    lastTime = ((BatteryEntry)points.get(pointCount - 1)).timestamp;
                }
                // findIndex may prepend older rows here when the window starts before firstTime;
                // pts is the same list object, so it sees the new entries.
                int startIdx = findIndex(ws);
                long lt = lastTime;
                // When the window reaches past the newest entry, later rows are appended and
                // pointCount is updated so the search below covers them.
                if (we > lt) {
                    ArrayList extra = historyDb.queryRange(lt, we);
                    int ec = extra.size();
                    if (ec > 0) {
                        lastTime = ((BatteryEntry)extra.get(ec - 1)).timestamp;
                        points.addAll(extra);
                        pointCount = points.size();
                    }
                }
                // Finds hi as the first entry after windowEnd, or the last entry when none is
                // later, so the curve runs one point past the right edge.
                int lo = 0;
                int hi = pointCount - 1;
                while (hi - lo > 1) {
                    int p = (lo + hi) / 2;
                    if (((BatteryEntry)points.get(p)).timestamp > we) hi = p;
                    else lo = p;
                }
                BatteryEntry firstPt = (BatteryEntry)pts.get(startIdx);
                // lastCharging is chosen to differ from the first entry's charging value, so the
                // first loop step registers a change, flushes a zero-length segment and adopts
                // that entry's state before any real line is drawn.
                int lastCharging = firstPt.charging == 0 ? 1 : 0;
                boolean showTemp = showTemperature;
                boolean fahr = fahrenheit;
                int targetX = (int)((firstPt.timestamp - ws) * (long)w / span);
                // Level 100 maps to padTop and level 0 to padTop + curveH. Example: curveH 1000
                // and level 75 give padTop + 250.
                int levelY = (int)((long)((100 - firstPt.level) * curveH) / 100) + padTop;
                int tempY = 0;
                if (showTemp) {
                    // The temperature scale spans 500 or 556 units above a value of 100: a value
                    // of 100 lands on the bottom line and 100 plus the range on the top line.
                    int tempRange = fahr ? 556 : 500;
                    tempY = padTop + (int)((long)((tempRange - (firstPt.temperature - 100)) * curveH) / (long)tempRange);
                }
                Path prevPath = batteryPath;
                Path tempPath = temperaturePath;
                Path fillP = fillPath;
                Paint tempPaint = curvePaint;
                prevPath.reset();
                float py = (float)levelY;
                prevPath.moveTo((float)targetX, py);
                if (showTemp) {
                    tempPath.reset();
                    float ty = (float)tempY;
                    tempPath.moveTo((float)targetX, ty);
                }
                fillP.reset();
                float yBottom = (float)curveBottom;
                // The fill path starts on the bottom line and rises to the first point, so each
                // segment closes into an area under the level line.
                fillP.moveTo((float)targetX, yBottom);
                float py2 = (float)levelY;
                fillP.lineTo((float)targetX, py2);
                int prevPx = 0;
                // Each entry extends the level, fill and temperature paths; on a state change the
                // running segment is drawn, and the fresh paths start at the current point so the
                // line stays continuous across colours.
                for (int i = startIdx; i <= hi; i++) {
                    BatteryEntry entry = (BatteryEntry)pts.get(i);
                    int cx = (int)((entry.timestamp - ws) * (long)w / span);
                    prevPx = cx;
                    int ly = (int)((long)((100 - entry.level) * curveH) / 100) + padTop;
                    int tempLineY;
                    if (showTemp) {
                        int tr = fahr ? 556 : 500;
                        int tv = entry.temperature;
                        int rawTY = (int)((long)((tr - (tv - 100)) * curveH) / (long)tr);
                        tempLineY = padTop + rawTY;
                        tempPath.lineTo((float)cx, (float)tempLineY);
                    } else {
                        tempLineY = 0;
                    }
                    float tx2 = (float)ly;
                    prevPath.lineTo((float)cx, tx2);
                    fillP.lineTo((float)cx, tx2);
                    // The charge state changed: finish the current segment in its colors
                    if (entry.charging != lastCharging) {
                        if (showTemp) {
                            bufCanvas.drawPath(tempPath, tempPaint);
                            tempPath.reset();
                            tempPath.moveTo((float)cx, (float)tempLineY);
                        }
                        fillP.lineTo((float)cx, yBottom);
                        fillP.close();
                        // Charging value 0 uses the B gradient with the alternate line, 1 the A
                        // gradient with the main line, and any other value the C gradient with the
                        // warm line; the final segment below uses the same mapping.
                        if (lastCharging == 0) {
                            bufCanvas.drawPath(fillP, pGradB);
                            bufCanvas.drawPath(prevPath, pLineAlt);
                        } else if (lastCharging == 1) {
                            bufCanvas.drawPath(fillP, pGradA);
                            bufCanvas.drawPath(prevPath, pLine);
                        } else {
                            bufCanvas.drawPath(fillP, pGradC);
                            bufCanvas.drawPath(prevPath, pLineWarm);
                        }
                        lastCharging = entry.charging;
                        prevPath.reset();
                        prevPath.moveTo((float)cx, tx2);
                        fillP.reset();
                        fillP.moveTo((float)cx, yBottom);
                        fillP.lineTo((float)cx, tx2);
                    }
                }
                if (showTemp) {
                    bufCanvas.drawPath(tempPath, tempPaint);
                }
                // The last segment closes down to the bottom line at the x of the final drawn
                // entry.
                fillP.lineTo((float)prevPx, yBottom);
                fillP.close();
                if (lastCharging == 0) {
                    bufCanvas.drawPath(fillP, pGradB);
                    bufCanvas.drawPath(prevPath, pLineAlt);
                } else if (lastCharging == 1) {
                    bufCanvas.drawPath(fillP, pGradA);
                    bufCanvas.drawPath(prevPath, pLine);
                } else {
                    bufCanvas.drawPath(fillP, pGradC);
                    bufCanvas.drawPath(prevPath, pLineWarm);
                }
                // When the newest loaded entry is within the drawn range, a dashed line at its
                // level runs from it to the current time's x, which may lie off-screen.
                if (hi == pointCount - 1) {
                    BatteryEntry lastPt = (BatteryEntry)points.get(hi);
                    int lx = (int)((lastPt.timestamp - ws) * (long)w / span);
                    int ly2 = (int)((long)((100 - lastPt.level) * curveH) / 100) + padTop;
                    long nowMs = System.currentTimeMillis();
                    int nx = (int)((nowMs - ws) * (long)w / span);
                    bufCanvas.drawLine((float)lx, (float)ly2, (float)nx, (float)ly2, timeMarkerPaint);
                }
                // Picks the grid step from the span. Example: a 4-hour span of 14400000 ms passes
                // the 18000000 test, giving one tick per hour, about four across the view.
                long interval;
                if (span <= 60000L) interval = 20000L;
                else if (span <= 120000L) interval = 40000L;
                else if (span <= 300000L) interval = 120000L;
                else if (span <= 600000L) interval = 240000L;
                else if (span <= 1800000L) interval = 600000L;
                else if (span <= 3600000L) interval = 1200000L;
                else if (span <= 7200000L) interval = 2400000L;
                else if (span <= 18000000L) interval = 3600000L;
                else if (span <= 36000000L) interval = 7200000L;
                else if (span <= 72000000L) interval = 14400000L;
                else if (span <= 144000000L) interval = 28800000L;
                else if (span <= 216000000L) interval = 43200000L;
                else if (span <= 432000000L) interval = 86400000L;
                else if (span <= 864000000L) interval = 172800000L;
                else interval = 345600000L;
                // The battery curve has already been drawn, so batteryPath is reset and reused to
                // collect every grid line for one drawPath call after the time ticks are added.
                batteryPath.reset();
                for (int g = 0; g <= 10; g++) {
                    int gridLy = (int)((long)((10 - g) * curveH) / 10) + padTop;
                    float gridF = (float)gridLy;
                    batteryPath.moveTo(0.0f, gridF);
                    float wf = (float)w;
                    batteryPath.lineTo(wf, gridF);
                    // Eleven lines from 0 % at the bottom to 100 % at the top, each labelled at
                    // its left end just above the line, with temperature labels at the right end.
                    int pctValue = g * 10;
                    String pctLabel = String.valueOf(pctValue) + "%";
                    float labelY = gridF - padding;
                    bufCanvas.drawText(pctLabel, 0.0f, labelY, labelPaint);
                    if (showTemp) {
                        if (fahr) {
                            String tempLabel = String.valueOf(g * 10 + 50) + "°F";
                            float labelY2 = gridF - padding;
                            bufCanvas.drawText(tempLabel, wf, labelY2, percentTextPaint);
                        } else {
                            // Celsius labels run 10 to 60 in steps of 5 and Fahrenheit labels 50
                            // to 150 in steps of 10, one per grid line.
                            String tempLabel = String.valueOf(g * 5 + 10) + "°C";
                            float labelY2 = gridF - padding;
                            bufCanvas.drawText(tempLabel, wf, labelY2, percentTextPaint);
                        }
                    }
                }
                // Seconds are shown only for the 20 and 40 second steps.
                DateFormat timeFmt = interval < 60000L ? longTimeFormat : shortTimeFormat;
                DateFormat dateFmt = dateFormat;
                // Ticks fall on multiples of the step counted from the UTC day start before
                // windowStart shifted by the zone offset, so hourly ticks land on whole local
                // hours; the first tick is at or left of windowStart and may be drawn at a
                // negative x.
                long firstTick = (ws / 86400000L) * 86400000L - offMs;
                long gridStep = ((ws - firstTick) / interval) * interval + firstTick;
                int labelBaseY = h - smallBlockHeight * 2 - (int)padding;
                int timeTextY = labelBaseY - pctBlockHeight;
                int dateTextY = labelBaseY - percentTextDescent;
                for (long tick = gridStep; tick < we; tick += interval) {
                    int tx = (int)((tick - ws) * (long)w / span);
                    float tf = (float)tx;
                    batteryPath.moveTo(tf, 0.0f);
                    batteryPath.lineTo(tf, (float)h);
                    bufCanvas.save();
                    long nxtTick = tick + interval;
                    // Each label is clipped to end one pixel before the next tick so a long label
                    // cannot run into the next one; save and restore undo the clip per tick.
                    int clipR = (int)((nxtTick - ws) * (long)w / span) - 1;
                    Rect clip = bufCanvas.getClipBounds();
                    clip.right = clipR;
                    bufCanvas.clipRect(clip);
                    Date tickDate = new Date(tick);
                    String timeStr = timeFmt.format(tickDate);
                    bufCanvas.drawText(timeStr, tf, (float)timeTextY, labelPaint);
                    String dateStr = dateFmt.format(tickDate);
                    bufCanvas.drawText(dateStr, tf, (float)dateTextY, labelPaint);
                    bufCanvas.restore();
                }
                bufCanvas.drawPath(batteryPath, gridPaint);
                int lcx = leftCursorX;
                int rcx = rightCursorX;
                // Cursor pixels are turned back into times with the inverse of the x mapping.
                // Example: x 490 in a 1080-pixel, 4-hour view gives 490 * 14400000 / 1080 =
                // 6533333 ms, about 1 h 49 min after windowStart.
                long leftTime = lcx * span / w + ws;
                long rightTime = rcx * span / w + ws;
                int leftLevel = 0;
                long leftEntryTime = 0L;
                int leftX = -1;
                int leftY = -1;
                // Each cursor reads the entry nearest its time among startIdx..hi; the left
                // reading is kept only if that entry lies after windowStart and the right one only
                // if it lies before windowEnd, otherwise x stays -1 and the box shows the cursor's
                // own time.
                int nearIdx = findNearestIndex(startIdx, hi, leftTime);
                if (nearIdx >= 0) {
                    BatteryEntry ne = (BatteryEntry)pts.get(nearIdx);
                    if (ne.timestamp > ws) {
                        leftEntryTime = ne.timestamp;
                        leftX = (int)((leftEntryTime - ws) * (long)w / span);
                        leftLevel = ne.level;
                        leftY = (int)((long)((100 - leftLevel) * curveH) / 100) + padTop;
                    }
                }
                int rightLevel = 0;
                long rightEntryTime = 0L;
                int rightX = -1;
                int rightY = -1;
                int nearIdx2 = findNearestIndex(startIdx, hi, rightTime);
                if (nearIdx2 >= 0) {
                    BatteryEntry ne = (BatteryEntry)pts.get(nearIdx2);
                    if (ne.timestamp < we) {
                        rightEntryTime = ne.timestamp;
                        rightX = (int)((rightEntryTime - ws) * (long)w / span);
                        rightLevel = ne.level;
                        rightY = (int)((long)((100 - rightLevel) * curveH) / 100) + padTop;
                    }
                }
                Paint hlPaint  = highlightPaint;
                Paint curPaint = cursorPaint;
                // The cursor being dragged, mode 2 or 3, is drawn with the highlight paint.
                if (touchMode == 2) {
                    bufCanvas.drawLine((float)lcx, 0.0f, (float)lcx, (float)h, hlPaint);
                } else {
                    bufCanvas.drawLine((float)lcx, 0.0f, (float)lcx, (float)h, curPaint);
                }
                if (touchMode == 3) {
                    bufCanvas.drawLine((float)rcx, 0.0f, (float)rcx, (float)h, hlPaint);
                } else {
                    bufCanvas.drawLine((float)rcx, 0.0f, (float)rcx, (float)h, curPaint);
                }
                int tickHalf = (int)marginWidth;
                DateFormat fullFmt = longTimeFormat;
                Paint boundPaint = cursorBoundaryPaint;
                Paint valFonPaint = valueTextPaint;
                Paint timeBottomPaint = bottomFillPaint;
                Date lvlDate;
                // With a reading, a short vertical mark crosses the curve at the entry and its
                // level is written just left of it; the box below then shows the entry's time
                // rather than the cursor's.
                if (leftX >= 0) {
                    float lxf = (float)leftX;
                    bufCanvas.drawLine(lxf, (float)(leftY - tickHalf), lxf, (float)(leftY + tickHalf), boundPaint);
                    String lvlStr = Integer.toString(leftLevel);
                    String lvlStr2 = new StringBuilder(lvlStr).append("%").toString();
                    int lvlWidth = (int)valFonPaint.measureText(lvlStr2);
                    float lvlRight = leftX - lvlWidth - labelOffset;
                    float lvlY = (float)leftY + cursorOffset;
                    bufCanvas.drawText(lvlStr2, lvlRight, lvlY, valFonPaint);
                    lvlDate = new Date(leftEntryTime);
                } else {
                    lvlDate = new Date(leftTime);
                }
                String timeStr = fullFmt.format(lvlDate);
                String lDateStr = dateFmt.format(lvlDate);
                float timeWidth = valFonPaint.measureText(timeStr);
                float dateWidth = valFonPaint.measureText(lDateStr);
                // The box is as wide as the longer of the time and date strings plus one descent
                // of padding; leftLabelEnd adds another descent and is what the drag code keeps
                // clear at the left edge.
                int lBlockW = (int)((timeWidth > dateWidth ? timeWidth : dateWidth) + (float)valueTextDescent);
                leftLabelEnd = lBlockW + valueTextDescent;
                int lBlockLeft = lcx - lBlockW;
                // The date sits on the bottom row and the time one ascent above it, both starting
                // lBlockW left of the cursor so the block ends at the cursor line.
                int lDateY = h - 1 - valueTextDescent;
                int lTimeY = lDateY - valueTextAscent;
                bufCanvas.drawText(timeStr, (float)lBlockLeft, (float)lTimeY, valFonPaint);
                float fy = (float)lDateY;
                bufCanvas.drawText(lDateStr, (float)lBlockLeft, fy, valFonPaint);
                float boxTop = (float)(lTimeY - valueTextAscent);
                float boxBot = (float)(h - 1);
                float boxLeftF = (float)(lBlockLeft - valueTextDescent);
                bufCanvas.drawRect(boxLeftF, boxTop, (float)lcx, boxBot, curPaint);
                Date rDate;
                // Mirror of the left readout: the level goes right of the point and the box right
                // of the cursor, and rightLabelEnd adds one pixel more than the left side.
                if (rightX >= 0) {
                    float rxf = (float)rightX;
                    bufCanvas.drawLine(rxf, (float)(rightY - tickHalf), rxf, (float)(rightY + tickHalf), boundPaint);
                    String rLvlStr = Integer.toString(rightLevel);
                    StringBuilder rLvlBuf = new StringBuilder(rLvlStr);
                    rLvlBuf.append("%");
                    String rLvlStr2 = rLvlBuf.toString();
                    float rLvlX = rxf + labelOffset;
                    float rLvlY = (float)rightY + cursorOffset;
                    bufCanvas.drawText(rLvlStr2, rLvlX, rLvlY, valFonPaint);
                    rDate = new Date(rightEntryTime);
                } else {
                    rDate = new Date(rightTime);
                }
                String rTimeStr = fullFmt.format(rDate);
                String rDateStr = dateFmt.format(rDate);
                float rTimeWidth = valFonPaint.measureText(rTimeStr);
                float rDateWidth = valFonPaint.measureText(rDateStr);
                float rBlockW = rTimeWidth > rDateWidth ? rTimeWidth : rDateWidth;
                int rBlockWI = (int)(rBlockW + (float)valueTextDescent);
                rightLabelEnd = rBlockWI + valueTextDescent + 1;
                float rBlockLeft = (float)(rcx + valueTextDescent);
                bufCanvas.drawText(rTimeStr, rBlockLeft, (float)lTimeY, valFonPaint);
                bufCanvas.drawText(rDateStr, rBlockLeft, (float)lDateY, valFonPaint);
                float rBoxRight = (float)(rcx + rBlockWI + valueTextDescent);
                bufCanvas.drawRect((float)rcx, boxTop, rBoxRight, boxBot, curPaint);
                if (leftX >= 0 && rightX >= 0) {
                    int connDrawn;
                    int connEndY;
                    // Extend the line through both cursor points to the right edge
                    if (leftX != rightX && leftY != rightY) {
                        // Example: points (200, 500) and (400, 450) in a 1080-wide view give 880 *
                        // -50 / 200 + 500 = 280 at the right edge. Equal y with different x gives
                        // a flat line, and equal x draws nothing.
                        connEndY = (w - leftX) * (rightY - leftY) / (rightX - leftX) + leftY;
                        connDrawn = 1;
                    } else if (leftX == rightX || leftY != rightY) {
                        connDrawn = 0;
                        connEndY = 0;
                    } else {
                        connEndY = rightY;
                        connDrawn = 1;
                    }
                    if (connDrawn != 0) {
                        bufCanvas.drawLine((float)leftX, (float)leftY, (float)w, (float)connEndY, connectorPaint);
                        int bannerPad = w / 8;
                        // Rate in percent per hour from the two readings' levels and entry times.
                        // Example: 80 % then 70 % two hours later gives -5.0, shown as -5.0 %/h
                        // since %+.1f always prints the sign.
                        float perHour = (rightLevel - leftLevel) / ((rightEntryTime - leftEntryTime) / 60000.0f / 60.0f);
                        Locale lc = getResources().getConfiguration().locale;
                        String rateStr = String.format(lc, "%+.1f", perHour);
                        StringBuilder rateBuf = new StringBuilder(rateStr);
                        rateBuf.append("%/");
                        Context ctx2 = activity;
                        rateBuf.append(ctx2.getString(R.string.unit_hour));
                        // The time to full or empty is only projected when show-calc-time is on or
                        // when the right cursor sits on the newest entry.
                        if (showCalcTime || nearIdx2 == pointCount - 1) {
                            if (perHour > 0.0f) {
                                // Minutes to 100 % at the current rate. Example: 60 % rising 5 %
                                // per hour gives 40 * 60 / 5 = 480 minutes, and the due time is
                                // the right entry's time plus that.
                                float toFullF = (100 - rightLevel) * 60 / perHour;
                                rateBuf.append("  ");
                                rateBuf.append(ctx2.getString(R.string.to_full, DurationFormatter.formatMinutes(ctx2, (int)toFullF)));
                                // x where the extended line meets the 100 % line at padTop; the
                                // box with the due time and date is placed a gap of w / 8 to its
                                // left, clamped to 0 and then to the right inset, and joined to
                                // the crossing by a line.
                                int endCrossX = (padTop - leftY) * (rightX - leftX) / (rightY - leftY) + leftX;
                                Date futureDate = new Date(rightEntryTime + (long)(toFullF * 60.0f * 1000.0f));
                                DateFormat endShortFmt = shortTimeFormat;
                                DateFormat endDateFmt  = dateFormat;
                                String endTimeStr = endShortFmt.format(futureDate);
                                String endDateStr = endDateFmt.format(futureDate);
                                int endBlockW = (int)valFonPaint.measureText(endTimeStr);
                                int endDateW  = (int)valFonPaint.measureText(endDateStr);
                                int boxW = (endBlockW <= endDateW ? endDateW : endBlockW) + boxPadding;
                                int boxLeft = endCrossX - boxW - bannerPad;
                                if (boxLeft < 0) boxLeft = 0;
                                int maxBoxLeft = (int)(w - boxW - annotationInset);
                                if (boxLeft > maxBoxLeft) boxLeft = maxBoxLeft;
                                float crossY = (float)padTop;
                                // The box top works out to padTop + cursorOffset +
                                // valueTextDescent, just below the 100 % line, with the time above
                                // the date.
                                int annotTimeY = (int)(crossY + cursorOffset + smallBlockHeight);
                                int bTop = annotTimeY - valueTextAscent;
                                int annotDateY = annotTimeY + valueTextAscent;
                                int bBottom = annotDateY + valueTextDescent;
                                float bRightF = (float)(boxW + boxLeft);
                                float bLeftF = (float)boxLeft;
                                float bTopF = (float)bTop;
                                float bBottomF = (float)bBottom;
                                // Filled first and then outlined with the cursor paint, so the
                                // grid and curves under the box are hidden.
                                bufCanvas.drawRect(bLeftF, bTopF, bRightF, bBottomF, timeBottomPaint);
                                bufCanvas.drawRect(bLeftF, bTopF, bRightF, bBottomF, curPaint);
                                bufCanvas.drawLine(bRightF, (float)((bTop + bBottom) / 2), (float)endCrossX, crossY, curPaint);
                                float timeX = (float)(boxLeft + valueTextDescent);
                                bufCanvas.drawText(endTimeStr, timeX, (float)annotTimeY, valFonPaint);
                                bufCanvas.drawText(endDateStr, timeX, (float)annotDateY, valFonPaint);
                            } else if (perHour < 0.0f) {
                                // Minutes to 0 % at the current rate. Example: 70 % falling 5 %
                                // per hour gives 70 * 60 / 5 = 840 minutes.
                                float toEmptyF = rightLevel * 60 / -perHour;
                                rateBuf.append("  ");
                                rateBuf.append(ctx2.getString(R.string.to_empty, DurationFormatter.formatMinutes(ctx2, (int)toEmptyF)));
                                // The 0 % line lies at h - padBottom, the same y as the curve
                                // bottom, and the crossing x is where the extended line meets it.
                                int emptyY = h - padBottom;
                                int endCrossX2 = (emptyY - leftY) * (rightX - leftX) / (rightY - leftY) + leftX;
                                Date futureDate2 = new Date(rightEntryTime + (long)(toEmptyF * 60.0f * 1000.0f));
                                DateFormat endShortFmt2 = shortTimeFormat;
                                DateFormat endDateFmt2  = dateFormat;
                                String endTimeStr2 = endShortFmt2.format(futureDate2);
                                String endDateStr2 = endDateFmt2.format(futureDate2);
                                int endBlockW2 = (int)valFonPaint.measureText(endTimeStr2);
                                int endDateW2 = (int)valFonPaint.measureText(endDateStr2);
                                int boxW2 = (endBlockW2 <= endDateW2 ? endDateW2 : endBlockW2) + boxPadding;
                                int boxLeft2 = endCrossX2 - boxW2 - bannerPad;
                                if (boxLeft2 < 0) boxLeft2 = 0;
                                int maxBoxLeft2 = (int)(w - boxW2 - annotationInset);
                                if (boxLeft2 > maxBoxLeft2) boxLeft2 = maxBoxLeft2;
                                float emptyYf = (float)emptyY;
                                // Chosen so the box bottom lands cursorOffset above the 0 % line:
                                // bBottom2 = emptyY - cursorOffset - descent - (ascent + descent)
                                // + ascent + descent = emptyY - cursorOffset.
                                int annotTimeY2 = (int)(emptyYf - cursorOffset - (float)valueTextDescent - smallBlockHeight);
                                int bTop2 = annotTimeY2 - valueTextAscent;
                                int annotDateY2 = annotTimeY2 + valueTextAscent;
                                int bBottom2 = annotDateY2 + valueTextDescent;
                                float bRightF2 = (float)(boxW2 + boxLeft2);
                                float bLeftF2 = (float)boxLeft2;
                                float bTopF2 = (float)bTop2;
                                float bBottomF2 = (float)bBottom2;
                                bufCanvas.drawRect(bLeftF2, bTopF2, bRightF2, bBottomF2, timeBottomPaint);
                                bufCanvas.drawRect(bLeftF2, bTopF2, bRightF2, bBottomF2, curPaint);
                                bufCanvas.drawLine(bRightF2, (float)((bTop2 + bBottom2) / 2), (float)endCrossX2, emptyYf, curPaint);
                                float timeX4 = (float)(boxLeft2 + valueTextDescent);
                                bufCanvas.drawText(endTimeStr2, timeX4, (float)annotTimeY2, valFonPaint);
                                bufCanvas.drawText(endDateStr2, timeX4, (float)annotDateY2, valFonPaint);
                            }
                        }
                        // The rate text box is centred between the cursors, kept inside the view,
                        // and raised three small rows above the higher of the two points (the
                        // smaller y), but never above the top edge.
                        String rangeStr = rateBuf.toString();
                        int rangeBlockW = (int)(valFonPaint.measureText(rangeStr) + boxPadding);
                        int rBlockCenter = (lcx + rcx - rangeBlockW) / 2;
                        if (rBlockCenter < 0) rBlockCenter = 0;
                        int maxRCenter = w - rangeBlockW - 1;
                        if (rBlockCenter > maxRCenter) rBlockCenter = maxRCenter;
                        int lCenterEnd = rangeBlockW + rBlockCenter;
                        int lY = (leftY >= rightY) ? rightY : leftY;
                        int lYOff = lY - smallBlockHeight * 3;
                        if (lYOff < 0) lYOff = 0;
                        float rlLeft = (float)rBlockCenter;
                        float rlTop = (float)lYOff;
                        float ll2Right = (float)lCenterEnd;
                        float lY2 = (float)(lYOff + smallBlockHeight);
                        bufCanvas.drawRect(rlLeft, rlTop, ll2Right, lY2, timeBottomPaint);
                        bufCanvas.drawRect(rlLeft, rlTop, ll2Right, lY2, curPaint);
                        float tx = (float)(rBlockCenter + valueTextDescent);
                        float ty = (float)(lYOff + valueTextAscent);
                        bufCanvas.drawText(rangeStr, tx, ty, valFonPaint);
                    }
                }
            }
            canvas.drawBitmap(buffer, 0.0f, 0.0f, null);
        }
        // Runs on every draw, with or without a buffer, copying the current window into the
        // foreground apps view and asking it to redraw.
        BillingEventListener appsListener = listener;
        if (appsListener != null) {
            long start = windowStart;
            long end = windowEnd;
            ForegroundAppsView view = ((BillingUpdateHandler) appsListener).activity.foregroundAppsView;
            if (view != null) {
                view.viewStart = start;
                view.viewEnd = end;
                view.viewSpan = end - start;
                view.invalidate();
            }
        }
    }

    /**
     * On a size change, replaces the bitmap, rebuilds the three vertical gradients to span the new
     * height, sets default cursors if needed and keeps the right cursor clear of its label box.
     * Example: a first layout 1080 wide with no saved cursors gives 5400 / 11 = 490 and 6480 / 11
     * = 589.
     */
    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int desiredW = MeasureSpec.getSize(widthMeasureSpec);
        int desiredH = MeasureSpec.getSize(heightMeasureSpec);
        if (desiredW != viewWidth || desiredH != viewHeight) {
            if (buffer != null) {
                // The old bitmap is recycled before the reference is dropped so its pixel memory
                // is released at once.
                buffer.recycle();
                buffer = null;
            }
            viewWidth = desiredW;
            viewHeight = desiredH;
            if (desiredW > 0 && desiredH > 0) {
                buffer = Bitmap.createBitmap(desiredW, desiredH, Bitmap.Config.ARGB_8888);
                float h = (float)desiredH;
                LinearGradient grad = new LinearGradient(0.0f, 0.0f, 0.0f, h, -2130727425, 0, Shader.TileMode.CLAMP);
                gradientPaintA.setShader(grad);
                float h2 = (float)desiredH;
                LinearGradient grad2 = new LinearGradient(0.0f, 0.0f, 0.0f, h2, -2136080385, 0, Shader.TileMode.CLAMP);
                gradientPaintB.setShader(grad2);
                float h3 = (float)desiredH;
                LinearGradient grad3 = new LinearGradient(0.0f, 0.0f, 0.0f, h3, -2130717011, 0, Shader.TileMode.CLAMP);
                gradientPaintC.setShader(grad3);
            }
            // 0 is the constructor's default when no position was saved, so either one being 0
            // resets both together.
            if (leftCursorX == 0 || rightCursorX == 0) {
                int bounded = viewWidth * 5;
                leftCursorX = bounded / 11;
                int bounded2 = viewWidth * 6;
                rightCursorX = bounded2 / 11;
            }
            // rightLabelEnd is 0 until the first draw measures the box, so before that this only
            // clamps to the view width.
            if (desiredW > 0 && rightCursorX > viewWidth - rightLabelEnd) {
                rightCursorX = viewWidth - rightLabelEnd;
            }
        }
        setMeasuredDimension(viewWidth, viewHeight);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Handles one gesture at a time: ACTION_DOWN picks scroll or a cursor drag, moves apply the
     * offset since the touch began, a second finger far enough away switches to pinch zoom, and
     * lifting ends the mode, starting a fling after a scroll and saving state. The labelled block
     * handles single-pointer actions and the code after it handles pinch moves, pointer down and
     * pointer up. Any exception is swallowed and the event is still reported as consumed.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        try {
            int action = event.getActionMasked();
            int pointerId = event.getPointerId(event.getActionIndex());

            pointerActionCheck:
            {
                if (action == MotionEvent.ACTION_DOWN) {
                    // A new touch is ignored unless the view is idle and exactly one pointer is
                    // down.
                    if (touchMode != 0 || event.getPointerCount() != 1) break pointerActionCheck;
                    primaryPointerId = pointerId;
                    secondaryPointerId = -1;
                    int pi = event.findPointerIndex(pointerId);
                    // Touching stops a running fling so the window does not keep moving under the
                    // finger.
                    FlingThread fling = flingAnimator;
                    if (fling != null) {
                        fling.stopped = true;
                        flingAnimator = null;
                    }
                    float tx = event.getX(pi);
                    float ty = event.getY(pi);
                    // Touches near the bottom move a cursor, elsewhere they scroll the graph
                    touchMode = (ty > (float)viewHeight - 64.0f * density)
                            ? ((tx < (float)((leftCursorX + rightCursorX) / 2)) ? 2 : 3)
                            : 1;
                    // Example: in a 1600-pixel view at density 3 the cursor strip starts at 1600 -
                    // 192 = 1408, and there a touch left of the midpoint between the cursors takes
                    // the left one.
                    if (touchMode == 1) {
                        dragStartTime = windowStart;
                    } else if (touchMode == 2) {
                        dragStartLeft = leftCursorX;
                    } else {
                        dragStartRight = rightCursorX;
                    }
                    dragStartX = event.getX(pi);
                    velocityTracker.clear();
                    velocityTracker.addMovement(event);
                } else if (action == MotionEvent.ACTION_MOVE) {
                    if (touchMode == 4) break pointerActionCheck;
                    // Any drag or pinch ends auto-follow, so refresh stops re-centring on the
                    // newest entry.
                    needsReload = false;
                    int pi = event.findPointerIndex(primaryPointerId);
                    if (pi < 0) break pointerActionCheck;
                    float delta = dragStartX - event.getX(pi);
                    if (touchMode == 1) {
                        // Dragging left gives a positive delta and moves the window later.
                        // Example: 270 pixels in a 1080-wide, 4-hour view shifts it by 1 hour.
                        windowStart = dragStartTime + (long)(windowSpan * delta / viewWidth);
                        windowEnd = windowStart + windowSpan;
                        // The window is pinned so it never leaves the data entirely: at the limit
                        // the newest entry sits on the left edge or the oldest on the right edge.
                        BatteryEntry lastPt = (BatteryEntry)points.get(pointCount - 1);
                        if (lastPt.timestamp < windowStart) {
                            long et = lastPt.timestamp;
                            windowStart = et;
                            windowEnd = et + windowSpan;
                        }
                        BatteryEntry firstPt = (BatteryEntry)points.get(0);
                        if (firstPt.timestamp > windowEnd) {
                            long et2 = firstPt.timestamp;
                            windowStart = et2 - windowSpan;
                            windowEnd = et2;
                        }
                        velocityTracker.addMovement(event);
                    } else if (touchMode == 2) {
                        // Cursors follow the finger, with the left one kept at least 2 pixels
                        // before the right and past its label box, and the right one kept after
                        // the left and clear of its box.
                        int newLeft = (int)(dragStartLeft - delta);
                        leftCursorX = newLeft;
                        int maxLeft = rightCursorX - 2;
                        if (leftCursorX > maxLeft) {
                            leftCursorX = maxLeft;
                        } else {
                            int minLeft = leftLabelEnd + 1;
                            if (leftCursorX < minLeft) leftCursorX = minLeft;
                        }
                    } else if (touchMode == 3) {
                        int newRight = (int)(dragStartRight - delta);
                        rightCursorX = newRight;
                        int minRight = 2 + leftCursorX;
                        if (rightCursorX < minRight) {
                            rightCursorX = minRight;
                        } else {
                            int maxRight = viewWidth - rightLabelEnd;
                            if (rightCursorX > maxRight) rightCursorX = maxRight;
                        }
                    }
                    invalidate();
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    int mode = touchMode;
                    if (mode != 1 && mode != 2 && mode != 3) {
                        performClick();
                    } else {
                        if (mode == 1) {
                            // Velocity is in pixels per 16 ms, negated to share the drag delta's
                            // sign, where leftward motion moves the window later.
                            velocityTracker.addMovement(event);
                            velocityTracker.computeCurrentVelocity(16);
                            FlingThread fling = flingAnimator;
                            if (fling != null) {
                                fling.stopped = true;
                                flingAnimator = null;
                            }
                            float vel = velocityTracker.getXVelocity();
                            flingAnimator = new FlingThread(this, -vel);
                            flingAnimator.start();
                        }
                        // Ending a scroll or cursor drag resets the pointer state, redraws, and
                        // persists cursors and span.
                        touchMode = 0;
                        dragStartX = 0.0f;
                        primaryPointerId = -1;
                        secondaryPointerId = -1;
                        invalidate();
                        saveState();
                    }
                }
            }

            if (action == MotionEvent.ACTION_MOVE) {
                // Pinch moves apply only in mode 4 after a start distance was recorded; every MOVE
                // returns here after the block above has run.
                if (touchMode == 4 && pinchDistance > 0.0f) {
                    needsReload = false;
                    if (event.getPointerCount() >= 2 && primaryPointerId != -1 && secondaryPointerId != -1) {
                        int primaryLocalIdx   = event.findPointerIndex(primaryPointerId);
                        int secondaryLocalIdx = event.findPointerIndex(secondaryPointerId);
                        if (primaryLocalIdx >= 0 && secondaryLocalIdx >= 0) {
                            float dx = event.getX(primaryLocalIdx) - event.getX(secondaryLocalIdx);
                            float dy = event.getY(primaryLocalIdx) - event.getY(secondaryLocalIdx);
                            float currentDistance = (float)Math.sqrt((double)(dx * dx + dy * dy));
                            // Scale is the current over the initial finger distance, so spreading
                            // to twice the distance halves the span.
                            float scale = currentDistance / pinchDistance;
                            if (scale != 0.0f) {
                                // Zoom around the pinch center, keeping its time fixed on screen
                                long span = windowStart
                                        + (long)(windowSpan * pinchCenter.x / (float)viewWidth);
                                // The span is clamped to between one minute and ten days. Example:
                                // a 4-hour view with the centre at x 540 of 1080 anchors
                                // windowStart + 2 h; scale 2 gives a 2-hour span starting at the
                                // anchor minus 1 hour, so the anchor stays at x 540.
                                windowSpan = (long)((float)pinchStartSpan / scale);
                                if (windowSpan < 60000L) windowSpan = 60000L;
                                if (windowSpan > 864000000L) windowSpan = 864000000L;
                                float center = (float)viewWidth;
                                windowStart = span - (long)(windowSpan * pinchCenter.x / center);
                                windowEnd = windowStart + windowSpan;
                                // Same pinning to the data as in the scroll code.
                                BatteryEntry lastPt = (BatteryEntry)points.get(pointCount - 1);
                                if (lastPt.timestamp < windowStart) {
                                    long et = lastPt.timestamp;
                                    windowStart = et;
                                    windowEnd = et + windowSpan;
                                }
                                BatteryEntry firstPt = (BatteryEntry)points.get(0);
                                if (firstPt.timestamp > windowEnd) {
                                    long et2 = firstPt.timestamp;
                                    windowStart = et2 - windowSpan;
                                    windowEnd = et2;
                                }
                                invalidate();
                            }
                        }
                    }
                }
                return true;
            }
            if (action == MotionEvent.ACTION_POINTER_DOWN) {
                int pointerCount = event.getPointerCount();
                if (pointerCount >= 2) {
                    dragStartX = 0.0f;
                    // The new finger fills whichever pointer slot is free; when both are set, the
                    // current ids are kept.
                    if (primaryPointerId == -1) {
                        primaryPointerId = pointerId;
                    } else if (secondaryPointerId == -1) {
                        secondaryPointerId = pointerId;
                    }
                    // Pointer indices are looked up by id because indices shift as fingers go down
                    // and up.
                    int pi2 = event.findPointerIndex(primaryPointerId);
                    int pti = event.findPointerIndex(secondaryPointerId);
                    FlingThread fling = flingAnimator;
                    if (fling != null) {
                        fling.stopped = true;
                        flingAnimator = null;
                    }
                    float dx = event.getX(pi2) - event.getX(pti);
                    float dy = event.getY(pi2) - event.getY(pti);
                    pinchDistance = (float)Math.sqrt((double)(dx * dx + dy * dy));
                    // A pinch begins only with fingers more than 50 AdsLog apart. A closer second
                    // touch leaves the current mode unchanged.
                    if (pinchDistance > 50.0f * density) {
                        // The centre is fixed at the pinch start and used as the zoom anchor for
                        // every later move.
                        PointF pc = new PointF();
                        float cx = 0.5f * (event.getX(pi2) + event.getX(pti));
                        float cy = 0.5f * (event.getY(pi2) + event.getY(pti));
                        pc.x = cx;
                        pc.y = cy;
                        pinchCenter = pc;
                        touchMode = 4;
                        pinchStartSpan = windowSpan;
                    }
                }
                return true;
            }
            // Every action except up, cancel and pointer up ends here, including ACTION_DOWN after
            // the block above has set it up.
            if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL && action != MotionEvent.ACTION_POINTER_UP) {
                return true;
            }

            // Lifting a finger ends the pinch at once and clears only that finger's id; later
            // moves of the remaining finger change nothing because the mode is back to 0.
            if (touchMode == 4) {
                touchMode = 0;
                PointF pc = pinchCenter;
                pc.x = 0.0f;
                pc.y = 0.0f;
                if (primaryPointerId == pointerId) {
                    primaryPointerId = -1;
                } else if (secondaryPointerId == pointerId) {
                    secondaryPointerId = -1;
                }
                invalidate();
                saveState();
            } else {
                performClick();
            }
            return true;

        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Stores the receiver that onDraw notifies of the visible window; passing null stops the
     * notifications.
     */
    public void setOnPeriodChangedListener(BillingEventListener listener) {
        this.listener = listener;
    }

    /**
     * Takes in the rows stored since the last load. While the user has not moved the view, the
     * window follows the newest entry.
     */
    public final void refresh() {
        // Setting windowEnd to now first makes loadPoints query up to the present before it
        // re-centres on the newest entry.
        if (needsReload) windowEnd = System.currentTimeMillis();
        loadPoints();
    }

    /**
     * Builds every paint and path, reads the saved span and cursor positions, and loads the newest
     * rows with needsReload set so the window is centred on the newest entry. The context has to
     * be a SimpleBatteryGraphActivity, since it is cast and kept as activity. Paints get their
     * settings only from updatePaints and formats only from updateDateFormats.
     */
    public BatteryGraphView(Context context) {
        super(context);
        activity = (SimpleBatteryGraphActivity) context;
        density = getResources().getDisplayMetrics().density;
        handler = new Handler();
        historyDb = new HistoryDatabase(context);
        points = new ArrayList();
        linePaint = new Paint();
        lineAltPaint = new Paint();
        lineWarmPaint = new Paint();
        gradientPaintA = new Paint();
        gradientPaintB = new Paint();
        gradientPaintC = new Paint();
        gridPaint = new Paint();
        labelPaint = new Paint();
        percentTextPaint = new Paint();
        fillPaint = new Paint();
        curvePaint = new Paint();
        bottomFillPaint = new Paint();
        cursorPaint = new Paint();
        highlightPaint = new Paint();
        connectorPaint = new Paint();
        cursorBoundaryPaint = new Paint();
        valueTextPaint = new Paint();
        timeMarkerPaint = new Paint();
        batteryPath = new Path();
        fillPath = new Path();
        temperaturePath = new Path();
        textSizes = new int[]{12, 15, 18};
        smallTextSizes = new int[]{10, 12, 14};
        // The tracker is obtained once and reused, cleared at each touch down.
        velocityTracker = VelocityTracker.obtain();
        pinchCenter = new PointF();
        primaryPointerId = -1;
        secondaryPointerId = -1;
        // Span and cursors as saveState left them; 4 hours and the default cursors at first.
        PreferenceStore prefs = new PreferenceStore(context, 7);
        // Read as a string and parsed because saveState writes the span as a string.
        windowSpan = Long.parseLong(prefs.getPreferences().getString("mlGraphDateTimePeriod", "14400000"));
        leftCursorX = prefs.getInt("mnAOrgX", 0);
        rightCursorX = prefs.getInt("mnBOrgX", 0);
        needsReload = true;
        loadPoints();
    }
}
