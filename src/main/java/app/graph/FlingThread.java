/*
 * Animates a fling on a BatteryGraphView. A background loop shifts the chart's time window in
 * proportion to the current velocity and keeps the window overlapping the stored points. Each
 * frame it decays the velocity and posts a DeferredAction to the chart's handler. The loop ends
 * when the velocity falls to 1 or below, or when another thread sets stopped.
 */
package app.graph;

import actions.DeferredAction;

public final class FlingThread extends Thread {
    public final BatteryGraphView chart;
    public float velocity;
    /**
     * Volatile so a write from another thread is seen at the next loop check; the loop only exits
     * between frames.
     */
    public volatile boolean stopped;

    public FlingThread(final BatteryGraphView graph, float velocity) {
        super();
        this.chart = graph;
        this.velocity = velocity;
    }

    @Override
    public final void run() {
        super.run();
        // Clamping to ±500 bounds the first step. At 500, the 0.93 decay needs 86 frames (500 ×
        // 0.93^86 ≈ 0.97) to reach the stop threshold, about 1.4 s of 16 ms sleeps.
        if (this.velocity > 500) {
            this.velocity = 500;
        }
        if (this.velocity < -500) {
            this.velocity = -500;
        }
        while (!this.stopped) {
            if (Math.abs(this.velocity) <= 1) {
                return;
            }
            long span = this.chart.windowSpan;
            // The ratio span / viewWidth converts velocity from pixels to milliseconds: span
            // 3,600,000, viewWidth 1000 and velocity 100 move the window 360,000 ms, and a
            // positive velocity moves it toward later times.
            final long delta = (long)(span * this.velocity / this.chart.viewWidth);
            final BatteryGraphView chart = this.chart;
            final long windowStart = chart.windowStart + delta;
            chart.windowStart = windowStart;
            chart.windowEnd = windowStart + span;
            // Reads the point at pointCount - 1 and the point at 0, so points must hold at least
            // pointCount entries and pointCount must be at least 1.
            final BatteryEntry batteryEntry = (BatteryEntry) chart.points.get(chart.pointCount - 1);
            // Keep the window from scrolling past the newest entry
            if (batteryEntry.timestamp < chart.windowStart) {
                final long timestamp = batteryEntry.timestamp;
                chart.windowStart = timestamp;
                chart.windowEnd = timestamp + chart.windowSpan;
            }
            final BatteryEntry batteryEntry2 = (BatteryEntry) chart.points.get(0);
            // Keep the window from scrolling before the oldest entry
            if (batteryEntry2.timestamp > chart.windowEnd) {
                final long timestamp2 = batteryEntry2.timestamp;
                chart.windowStart = timestamp2 - chart.windowSpan;
                chart.windowEnd = timestamp2;
            }
            this.velocity *= 0.93f;
            chart.handler.post(new DeferredAction(this, 14));
            try {
                // An interrupt does not end the loop; it only cuts the sleep short and the next
                // pass continues.
                Thread.sleep(16L);
                continue;
            } catch (InterruptedException interruptedException) {
                interruptedException.printStackTrace();
                continue;
            }
        }
    }
}
