/*
 * One battery sample as decoded by HistoryDatabase: time, level, charging code and temperature.
 */
package app.graph;

public final class BatteryEntry {
    public long timestamp;
    public int level;
    public int charging;
    public int temperature;
}
