/*
 * Draws a horizontal strip of foreground-app segments, each with its app icon, into an offscreen
 * bitmap sized by onMeasure, covering the window viewStart..viewEnd. When screen events are
 * loaded, it also draws a band marking screen-on time. loadRange starts a UsageTask thread that
 * rebuilds appEvents and screenEvents through loadEventsApi28 or loadEventsLegacy and then posts
 * refreshTask. onDraw turns the events into pixels and rebuilds segments, which findSegment
 * searches when a touch shows the popup and reports pixel bounds to the OnUpdateListener. The lock
 * object guards appEvents, screenEvents and segments across the loader thread, drawing and touch
 * handling.
 */
package app.graph;

import android.app.usage.UsageEvents;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import actions.DeferredAction;

import actions.CodedTask;
import com.nortevan.simplebatterygraph2.R;
import com.nortevan.simplebatterygraph2.SimpleBatteryGraphActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class ForegroundAppsView extends View {
    public final SimpleBatteryGraphActivity activity;
    public final Paint linePaint;
    /**
     * Guards appEvents, screenEvents and segments: the loader thread writes them, while onDraw and
     * onTouchEvent read them on the UI thread.
     */
    public final Object lock;
    public final PackageManager packageManager;
    public final Map iconCache;
    public final Paint fillPaint;
    public final Handler handler;
    public final DeferredAction refreshTask;
    public final float density;
    public final int iconSize;
    public final int topMargin;
    public final int extraHeight;

    public final PopupWindow popup;
    public final ImageView popupIcon;
    public final TextView popupTitle;

    /**
     * Last measured bitmap size in pixels; onMeasure compares the new size against these to decide
     * whether to recreate the bitmap.
     */
    public int bitmapWidth = 800;
    public int bitmapHeight = 600;
    public Bitmap bitmap = null;
    public long viewStart = 0L;
    public long viewEnd = 0L;
    /**
     * Visible duration in milliseconds, 28,800,000 (8 h) by default. onDraw draws only when this
     * is non-zero and viewStart < viewEnd.
     */
    public long viewSpan = 28800000L;

    /**
     * True from an ACTION_DOWN that showed the popup until the ACTION_UP or ACTION_CANCEL that
     * dismissed it.
     */
    public boolean popupShowing;
    /**
     * Events in time order: type 1 marks a switch to a different package, and a final type 4 entry
     * marks the load time. Each load replaces the whole list, and the binary searches in onDraw
     * assume ascending timestamps.
     */
    public ArrayList appEvents;

    /**
     * The range last requested through loadRange. The opposite extremes set in the constructor
     * make the first call always load.
     */
    public long minTime;
    public long maxTime;

    /**
     * Type 2 (screen on) and type 3 (screen off) entries ending with a type 4 entry. Only
     * loadEventsApi28 fills it, so otherwise it stays null and no screen band is drawn.
     */
    public ArrayList screenEvents;
    public OnUpdateListener updateListener;
    /**
     * Pairs of (left x in bitmap pixels, index into appEvents) built by onDraw in event order; the
     * last pair only marks the right edge. Null from each load until the next draw.
     */
    public ArrayList segments;

    public ForegroundAppsView(final SimpleBatteryGraphActivity activity) {
        super(activity);
        this.minTime = Long.MAX_VALUE;
        this.maxTime = Long.MIN_VALUE;
        this.lock = new Object();
        this.handler = new Handler();
        this.fillPaint = new Paint();
        this.linePaint = new Paint();
        this.iconCache = Collections.synchronizedMap(new HashMap());
        this.refreshTask = new DeferredAction(this, 15);
        this.activity = activity;
        this.packageManager = activity.getPackageManager();
        final float density = this.activity.getResources().getDisplayMetrics().density;
        this.density = density;
        // Sizes are density-scaled pixels: at density 2, topMargin is 16, iconSize 64 and
        // extraHeight 8.
        this.topMargin = (int)(density * 8.0f);
        this.iconSize = (int)(density * 32.0f);
        this.extraHeight = (int)(density * 4.0f);
        final Paint paint = new Paint();
        paint.setColor(-520093697);
        paint.setStrokeWidth(this.density);
        final Paint paint2 = new Paint();
        paint2.setColor(Color.BLACK);
        paint2.setStyle(Paint.Style.FILL);
        this.fillPaint.setColor(-13942741);
        this.fillPaint.setStyle(Paint.Style.FILL);
        this.linePaint.setColor(-5374035);
        this.linePaint.setStrokeWidth(1.0f);
        this.linePaint.setStyle(Paint.Style.FILL);
        // One popup window serves every touch; its icon and title views are kept in fields so
        // onTouchEvent can refill them.
        this.popup = new PopupWindow(activity);
        final View inflate = LayoutInflater.from(activity).inflate(R.layout.layout_popup_window, null);
        this.popupIcon = inflate.findViewById(R.id.image_view_icon);
        this.popupTitle = inflate.findViewById(R.id.text_view_title);
        this.popup.setContentView(inflate);
        this.popup.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.xml_drawable_popup_window_bg));
        this.popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Rebuilds appEvents and screenEvents from a usage-event stream while holding the lock, so a
     * draw or touch never sees half-built lists. Consecutive ACTIVITY_RESUMED events for the same
     * package collapse into one type 1 entry. Screen entries start at the first resume (type 2)
     * and then follow each SCREEN_NON_INTERACTIVE (type 3) and SCREEN_INTERACTIVE (type 2). Both
     * lists end with a type 4 entry at the current time, which closes the last segment and keeps
     * each list non-empty.
     */
    public static void loadEventsApi28(ForegroundAppsView view, final UsageEvents usageEvents) {
        final Object lock = view.lock;
        synchronized (lock) {
            view.appEvents = new ArrayList();
            // The segments index the old list; the next draw rebuilds them.
            view.segments = null;
            view.screenEvents = new ArrayList();
            // Because this starts as an empty string, the first resumed package always produces an
            // entry. It is not reset when the screen turns off, so returning to the same app adds
            // no new entry.
            String lastPackage = "";
            boolean screenWasOn = false;
            while (usageEvents.hasNextEvent()) {
                final UsageEvents.Event event = new UsageEvents.Event();
                usageEvents.getNextEvent(event);
                final int eventType = event.getEventType();
                if (eventType == UsageEvents.Event.ACTIVITY_RESUMED) {
                    final String packageName = event.getPackageName();
                    if (!lastPackage.equals(packageName)) {
                        final AppEvent appEvent = new AppEvent();
                        appEvent.type = 1;
                        appEvent.timestamp = event.getTimeStamp();
                        appEvent.packageName = event.getPackageName();
                        view.appEvents.add(appEvent);
                        lastPackage = packageName;
                    }
                    // screenWasOn is never cleared, so only the first resume adds a screen entry.
                    // Screen changes before that resume are ignored; after it, the screen-change
                    // branches alone extend the list.
                    if (!screenWasOn) {
                        final AppEvent screenEvent = new AppEvent();
                        screenEvent.type = 2;
                        screenEvent.timestamp = event.getTimeStamp();
                        view.screenEvents.add(screenEvent);
                        screenWasOn = true;
                    }
                }
                else if (screenWasOn && eventType == UsageEvents.Event.SCREEN_NON_INTERACTIVE) {
                    final AppEvent screenEvent2 = new AppEvent();
                    screenEvent2.type = 3;
                    screenEvent2.timestamp = event.getTimeStamp();
                    view.screenEvents.add(screenEvent2);
                }
                else if (screenWasOn && eventType == UsageEvents.Event.SCREEN_INTERACTIVE) {
                    final AppEvent screenEvent3 = new AppEvent();
                    screenEvent3.type = 2;
                    screenEvent3.timestamp = event.getTimeStamp();
                    view.screenEvents.add(screenEvent3);
                }
            }
            final AppEvent appEvent2 = new AppEvent();
            appEvent2.type = 4;
            appEvent2.timestamp = System.currentTimeMillis();
            view.appEvents.add(appEvent2);
            final AppEvent screenEvent4 = new AppEvent();
            screenEvent4.type = 4;
            screenEvent4.timestamp = System.currentTimeMillis();
            view.screenEvents.add(screenEvent4);
        }
    }

    /**
     * Uses the same app-switch collapsing as loadEventsApi28 but records no screen events.
     * screenEvents is not touched, so on these API levels it stays null and onDraw skips the
     * screen band.
     */
    public static void loadEventsLegacy(ForegroundAppsView view, final UsageEvents usageEvents) {
        final Object lock = view.lock;
        synchronized (lock) {
            view.appEvents = new ArrayList();
            view.segments = null;
            String lastPackage = "";
            while (usageEvents.hasNextEvent()) {
                final UsageEvents.Event event = new UsageEvents.Event();
                usageEvents.getNextEvent(event);
                if (event.getEventType() == UsageEvents.Event.ACTIVITY_RESUMED) {
                    final String packageName = event.getPackageName();
                    if (!lastPackage.equals(packageName)) {
                        final AppEvent appEvent = new AppEvent();
                        appEvent.type = 1;
                        appEvent.timestamp = event.getTimeStamp();
                        appEvent.packageName = event.getPackageName();
                        view.appEvents.add(appEvent);
                        lastPackage = packageName;
                    }
                }
            }
            final AppEvent appEvent2 = new AppEvent();
            appEvent2.type = 4;
            appEvent2.timestamp = System.currentTimeMillis();
            view.appEvents.add(appEvent2);
        }
    }

    /**
     * Maps an x position to the segment under it, using the (left x, event index) pairs built in
     * the last onDraw. It fills the result with the event index and the segment's left and right
     * x. It returns null before any draw, with fewer than two boundaries, or outside the first and
     * last boundary.
     */
    public final AppSegment findSegment(final int x) {
        if (this.segments == null) {
            return null;
        }
        final int size = this.segments.size();
        // A segment needs a left and a right boundary
        if (size < 2) {
            return null;
        }
        if (x < (Integer) ((Pair) this.segments.get(0)).first) {
            return null;
        }
        if (x > (Integer) ((Pair) this.segments.get(size - 1)).first) {
            return null;
        }
        int iLow = 0;
        int iUp = size - 1;
        // Keeps segments[iLow].first < x ≤ segments[iUp].first (or iLow at 0) until the indices
        // are adjacent. With left edges 0, 100, 250, 400, x = 120 gives iLow 1 (100 to 250). x =
        // 100 gives iLow 0, so a point exactly on a boundary belongs to the segment on its left.
        while (iUp - iLow > 1) {
            final int iPiv = (iLow + iUp) / 2;
            if ((Integer) ((Pair) this.segments.get(iPiv)).first < x) {
                iLow = iPiv;
            } else {
                iUp = iPiv;
            }
        }
        // iLow is at most size - 2, so iLow + 1 always exists and the final right-edge pair is
        // never returned as a segment's start.
        final Pair pair = (Pair) this.segments.get(iLow);
        final Pair pair2 = (Pair) this.segments.get(iLow + 1);
        final AppSegment segment = new AppSegment(0);
        segment.eventIndex = (Integer) pair.second;
        segment.left = (Integer) pair.first;
        segment.right = (Integer) pair2.first;
        return segment;
    }

    /**
     * Starts a background load only when the request reaches outside the last requested range. The
     * bounds are replaced by the new range rather than widened, and they are set before the thread
     * starts, so repeating a call for the same range starts no second thread. Results arrive later
     * through the loader and refreshTask.
     */
    public final void loadRange(final long start, final long end) {
        if (start < this.minTime || end > this.maxTime) {
            final long minTime = this.minTime = start;
            final long maxTime = end;
            this.maxTime = maxTime;
            final UsageTask target = new UsageTask(this, minTime, maxTime, 0);
            new Thread(target).start();
        }
    }

    /**
     * Redraws the bitmap from the events overlapping the window, then draws the bitmap onto the
     * canvas. With no bitmap, nothing is drawn at all. With no events or an empty window, the
     * bitmap keeps its previous contents and is drawn unchanged.
     */
    @Override
    public final void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        if (this.bitmap == null) {
            return;
        }
        final Object lock = this.lock;
        synchronized (lock) {
            if (this.appEvents != null && this.appEvents.size() != 0) {
                final long viewStart = this.viewStart;
                final long viewEnd = this.viewEnd;
                final long viewSpan = this.viewSpan;
                if (viewStart < viewEnd && viewSpan != 0L) {
                    final Canvas canvas2 = new Canvas(this.bitmap);
                    // The whole bitmap is cleared to black before each redraw, and segments are
                    // painted over it.
                    this.bitmap.eraseColor(Color.BLACK);
                    final int iconSize = this.iconSize;
                    final int bitmapWidth = this.bitmapWidth;
                    final int bitmapHeight = this.bitmapHeight;
                    final int top = this.topMargin;
                    final int iconBottom = top + iconSize + 1;
                    // Rebuilt from scratch on every draw. It stays in step with appEvents because
                    // both are only replaced while this lock is held.
                    this.segments = new ArrayList();
                    final int index = this.appEvents.size() - 1;
                    // First event at or before the visible start
                    int indexLow = 0;
                    if (this.appEvents != null) {
                        final int size = this.appEvents.size();
                        if (size == 0) {
                            indexLow = 0;
                        }
                        else {
                            int indexHigh = size - 1;
                            // Example with timestamps 10, 20, 30, 40, 50 and viewStart 25: pivot 2
                            // (30, not < 25) then pivot 1 (20 < 25) leave indexLow at 1, the event
                            // at 20. The segment crossing the left edge therefore starts
                            // off-screen at a negative x. If every event is before viewStart,
                            // indexLow ends at size - 2.
                            while (indexHigh - indexLow > 1) {
                                final int iPiv = (indexLow + indexHigh) / 2;
                                if (((AppEvent) this.appEvents.get(iPiv)).timestamp < viewStart) {
                                    indexLow = iPiv;
                                } else {
                                    indexHigh = iPiv;
                                }
                            }
                        }
                    } else {
                        indexLow = -1;
                    }
                    // First event after the visible end
                    int indexHigh = 0;
                    if (this.appEvents != null) {
                        final int size = this.appEvents.size();
                        if (size == 0) {
                            indexHigh = 0;
                        } else {
                            indexHigh = size - 1;
                            int iLow = 0;
                            // With the same timestamps and viewEnd 35, pivot 2 (30, not > 35)
                            // raises the low end and pivot 3 (40 > 35) lowers the high end,
                            // leaving indexHigh at 3.
                            while (indexHigh - iLow > 1) {
                                final int iPiv = (iLow + indexHigh) / 2;
                                if (((AppEvent) this.appEvents.get(iPiv)).timestamp > viewEnd) {
                                    indexHigh = iPiv;
                                } else {
                                    iLow = iPiv;
                                }
                            }
                        }
                    } else {
                        indexHigh = -1;
                    }
                    // Steps one event further right when one exists. In the example, indexHigh
                    // becomes 4, the event at 50, so drawing continues one event beyond the first
                    // event past viewEnd.
                    if (indexHigh < index) {
                        ++indexHigh;
                    }
                    AppEvent event = (AppEvent) this.appEvents.get(indexLow);
                    // x is (timestamp - viewStart) × bitmapWidth / viewSpan, with the
                    // multiplication done in long before dividing. With viewStart 0, viewSpan
                    // 28,800,000 and width 800, a time of 3,600,000 maps to x 100. Times before
                    // viewStart give negative x, which falls off the bitmap.
                    int px = (int) ((event.timestamp - viewStart) * bitmapWidth / viewSpan);
                    for (int i = indexLow + 1; i <= indexHigh; ++i) {
                        final AppEvent next = (AppEvent) this.appEvents.get(i);
                        final int nx = (int) ((next.timestamp - viewStart) * bitmapWidth / viewSpan);
                        final int type = event.type;
                        // Every segment gets the fill from top to the bottom whatever its type;
                        // only segments starting with a type 1 event also get a divider line and
                        // icon.
                        canvas2.drawRect((float)px, (float)top, (float)nx, (float)bitmapHeight, this.fillPaint);
                        // Records each segment's left x with the index of the event that starts
                        // it; onTouchEvent uses that index to look up the icon and label.
                        this.segments.add(new Pair(px, i - 1));
                        if (type == 1) {
                            canvas2.drawLine((float)px, 0.0f, (float)px, (float)bitmapHeight, this.linePaint);
                            final Drawable icon = event.icon;
                            // While the event has no icon, each draw that reaches it starts a
                            // low-priority thread running a CodedTask for that event, and the icon
                            // slot stays empty on this pass.
                            if (icon == null) {
                                final Thread thread = new Thread(new CodedTask(this, event, 25, false));
                                thread.setPriority(1);
                                thread.start();
                            }
                            else {
                                final int iconLeft = px + 2;
                                final int space = nx - iconLeft;
                                // A wide segment gets a full-size, centred icon: px 100, nx 200
                                // and iconSize 64 give iconLeft 102, doubleCenter 302 and
                                // horizontal bounds 119 to 183, centred on 151.
                                if (space >= iconSize) {
                                    final int doubleCenter = nx + iconLeft;
                                    icon.setBounds((doubleCenter - iconSize) / 2, top, (doubleCenter + iconSize) / 2, iconBottom);
                                    icon.draw(canvas2);
                                } else if (space > 4) {
                                    // Shrink the icon to fit a narrow segment
                                    final int offset = (iconSize - space) / 2;
                                    icon.setBounds(iconLeft, top + offset, iconLeft + space, top + offset + space);
                                    icon.draw(canvas2);
                                }
                            }
                        }
                        px = nx;
                        event = next;
                    }
                    // Closes the last segment with its right edge. findSegment never returns this
                    // pair's index because it only picks left pairs.
                    this.segments.add(new Pair(px, indexHigh));
                    // The band under the icons marks screen-on time. It runs from iconBottom to
                    // the bottom of the bitmap, which on API 28 and later leaves exactly the
                    // extraHeight pixels that onMeasure adds.
                    if (this.screenEvents != null) {
                        final int screenLast = this.screenEvents.size() - 1;
                        int screenFirst;
                        if (this.screenEvents != null) {
                            final int size = this.screenEvents.size();
                            if (size == 0) {
                                screenFirst = 0;
                            }
                            else {
                                int screenHigh = size - 1;
                                screenFirst = 0;
                                // Runs the same two searches as for appEvents, on the screen list.
                                // When set, the list is never empty because loadEventsApi28
                                // appends its type 4 entry before releasing the lock.
                                while (screenHigh - screenFirst > 1) {
                                    final int iPiv = (screenFirst + screenHigh) / 2;
                                    if (((AppEvent) this.screenEvents.get(iPiv)).timestamp < viewStart) {
                                        screenFirst = iPiv;
                                    }
                                    else {
                                        screenHigh = iPiv;
                                    }
                                }
                            }
                        }
                        else {
                            screenFirst = -1;
                        }
                        int screenLimit = 0;
                        if (this.screenEvents != null) {
                            final int size = this.screenEvents.size();
                            if (size == 0) {
                                screenLimit = 0;
                            }
                            else {
                                screenLimit = size - 1;
                                int screenLow = 0;
                                while (screenLimit - screenLow > 1) {
                                    final int iPiv = (screenLow + screenLimit) / 2;
                                    if (((AppEvent) this.screenEvents.get(iPiv)).timestamp > viewEnd) {
                                        screenLimit = iPiv;
                                    }
                                    else {
                                        screenLow = iPiv;
                                    }
                                }
                            }
                        }
                        else {
                            screenLimit = -1;
                        }
                        if (screenLimit < screenLast) {
                            ++screenLimit;
                        }
                        AppEvent event2 = (AppEvent) this.screenEvents.get(screenFirst);
                        int xx = (int) ((event2.timestamp - viewStart) * bitmapWidth / viewSpan);
                        for (int j = screenFirst + 1; j <= screenLimit; ++j) {
                            final AppEvent next2 = (AppEvent) this.screenEvents.get(j);
                            final int sxx = (int) ((next2.timestamp - viewStart) * bitmapWidth / viewSpan);
                            // Only intervals that start with a type 2 (screen on) entry are
                            // filled, up to the next entry's x; screen-off intervals stay black.
                            if (event2.type == 2) {
                                canvas2.drawRect((float)xx, (float)iconBottom, (float)sxx, (float)bitmapHeight, this.linePaint);
                            }
                            xx = sxx;
                            event2 = next2;
                        }
                    }
                }
            }
        }
        canvas.drawBitmap(this.bitmap, 0.0f, 0.0f, (Paint)null);
    }

    /**
     * Takes the width from the spec and derives a fixed height from the density-scaled sizes,
     * recreating the bitmap only when either value changes. At density 2 the height is 16 + 64 + 1
     * + 8 = 89 px on API 28 and later, and 80 px on earlier levels. A zero width or height leaves
     * bitmap null, so onDraw draws nothing until a later measure gives a usable size.
     */
    @Override
    public final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final int size = View.MeasureSpec.getSize(widthMeasureSpec);
        final int sdkInt = Build.VERSION.SDK_INT;
        int height;
        if (sdkInt >= 28) {
            height = this.topMargin + this.iconSize + 1 + this.extraHeight;
        }
        else {
            height = this.topMargin + this.iconSize;
        }
        if (size != this.bitmapWidth || height != this.bitmapHeight) {
            // The old bitmap is recycled and cleared before the new size is stored, so a skipped
            // allocation leaves bitmap null rather than pointing at a recycled bitmap.
            if (this.bitmap != null) {
                this.bitmap.recycle();
                this.bitmap = null;
            }
            this.bitmapWidth = size;
            this.bitmapHeight = height;
            if (size > 0 && height > 0) {
                this.bitmap = Bitmap.createBitmap(size, height, Bitmap.Config.ARGB_8888);
            }
        }
        this.setMeasuredDimension(this.bitmapWidth, this.bitmapHeight);
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(this.bitmapHeight, 1073741824));
    }

    /**
     * Handles single-pointer gestures only: down shows the popup, move updates it, up or cancel
     * dismisses it. It always returns true so the view keeps receiving the rest of the gesture.
     */
    @Override
    public final boolean onTouchEvent(final MotionEvent motionEvent) {
        final int actionMasked = motionEvent.getActionMasked();
        final int pointerCount = motionEvent.getPointerCount();
        final int popupX = (int) motionEvent.getX();
        // Places the popup 160 AdsLog up from the bottom. With the gravity BOTTOM | CENTER_HORIZONTAL, x
        // is an offset from the centre, hence popupX - halfWidth.
        final int popupY = (int) (0.5f * (this.density * 320.0f));
        // Example: a touch at x 100 on an 800 px bitmap gives halfWidth 400 and a popup x offset
        // of -300; at density 2, popupY is 320.
        final int halfWidth = this.bitmapWidth / 2;
        // Under the lock, so the segments and appEvents that it reads belong together.
        synchronized (this.lock) {
            // Events with a second pointer leave popupShowing as it is, so the popup stays up
            // until a later single-pointer up or cancel arrives.
            if (pointerCount == 1) {
                if (actionMasked != MotionEvent.ACTION_DOWN) {
                    if (actionMasked != MotionEvent.ACTION_UP && actionMasked != MotionEvent.ACTION_CANCEL) {
                        // Moves are ignored unless a down has shown the popup. Each move repeats
                        // the lookup so the content follows the finger across segments.
                        if (actionMasked == MotionEvent.ACTION_MOVE && this.popupShowing && this.popup != null) {
                            final AppSegment segment = this.findSegment(popupX);
                            if (segment != null) {
                                // eventIndex is valid for appEvents because both are read under
                                // this lock, and every load sets segments to null when it replaces
                                // appEvents.
                                final AppEvent event = (AppEvent) this.appEvents.get(segment.eventIndex);
                                this.popupIcon.setImageDrawable(event.icon);
                                this.popupTitle.setText(event.label);
                                final OnUpdateListener updateListener = this.updateListener;
                                if (updateListener != null) {
                                    // The listener receives the segment's left and right bitmap x
                                    // (for example 100 and 250) plus true; outside every segment
                                    // it receives 0, 0 and false.
                                    updateListener.updateGraphState(segment.left, segment.right, true);
                                }
                            }
                            else {
                                this.popupIcon.setImageDrawable(null);
                                this.popupTitle.setText("No data");
                                final OnUpdateListener updateListener2 = this.updateListener;
                                if (updateListener2 != null) {
                                    updateListener2.updateGraphState(0, 0, false);
                                }
                            }
                            // Passing -1 for width and height keeps the popup's current size, so
                            // only its position changes.
                            this.popup.update(popupX - halfWidth, popupY, -1, -1, true);
                        }
                    }
                    else if (this.popupShowing) {
                        // Clearing the flag lets a later down show the popup again, and further
                        // ups or cancels then do nothing.
                        this.popupShowing = false;
                        if (this.popup != null) {
                            this.popup.dismiss();
                            final OnUpdateListener updateListener3 = this.updateListener;
                            if (updateListener3 != null) {
                                updateListener3.updateGraphState(0, 0, false);
                            }
                        }
                    }
                }
                else if (!this.popupShowing) {
                    // A down that arrives while popupShowing is already true changes nothing.
                    this.popupShowing = true;
                    if (this.popup != null) {
                        final AppSegment segment2 = this.findSegment(popupX);
                        if (segment2 != null) {
                            final AppEvent event2 = (AppEvent) this.appEvents.get(segment2.eventIndex);
                            this.popupIcon.setImageDrawable(event2.icon);
                            this.popupTitle.setText(event2.label);
                            final OnUpdateListener updateListener4 = this.updateListener;
                            if (updateListener4 != null) {
                                updateListener4.updateGraphState(segment2.left, segment2.right, true);
                            }
                        }
                        else {
                            this.popupIcon.setImageDrawable(null);
                            this.popupTitle.setText("No data");
                            final OnUpdateListener updateListener5 = this.updateListener;
                            if (updateListener5 != null) {
                                updateListener5.updateGraphState(0, 0, false);
                            }
                        }
                        // showAtLocation is called only on a down; later moves reposition the same
                        // window with update.
                        this.popup.showAtLocation(this, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, popupX - halfWidth, popupY);
                    }
                }
            }
        }
        return true;
    }

    /**
     * Keeps a single listener and replaces any earlier one. Passing null stops the callbacks,
     * since every call site checks for null.
     */
    public void setOnUpdateListerner(final OnUpdateListener updateListener) {
        this.updateListener = updateListener;
    }
}
