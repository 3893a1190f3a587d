/*
 * Stores battery samples in a SQLite table named history, one row per sample with its time, a
 * packed level-and-temperature value and a charging code, and seeds the table with generated rows
 * when it is first created. Readers decode rows by column position: column 1 is the time, column 2
 * the packed value and column 3 the charging code. queryRange serves time windows, queryLastTwo
 * returns the two newest rows, and exportCsv builds a text dump with a date header. Each reader
 * holds the shared lock while it opens the database, queries and reads.
 */
package app.graph;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public final class HistoryDatabase extends SQLiteOpenHelper {
    /**
     * Serialises opening the database, running queries and reading their rows, since queryRange and
     * exportCsv close the database when they are done.
     */
    public final Object lock;

    /**
     * Set only by exportCsv, which keeps the open database here until it closes it and resets the
     * field to null.
     */
    public SQLiteDatabase database;

    public HistoryDatabase(final Context context) {
        // Version 1 of history.db; onUpgrade does nothing, so no migration runs when the version
        // number changes.
        super(context, "history.db", (SQLiteDatabase.CursorFactory)null, 1);
        this.lock = new Object();
    }

    /**
     * Decodes the cursor's current row without moving the cursor, so the caller must position it
     * first. Columns are read by index, which lines up with SELECT * through the table's column
     * order _id, date_time, battery_level, charging. Example: a stored 64087 gives level 64087 &
     * 0xFF = 87 and temperature 64087 >> 8 = 250, which exportCsv shows as 25.0.
     */
    public static BatteryEntry readEntry(final Cursor cursor) {
        final BatteryEntry batteryEntry = new BatteryEntry();
        batteryEntry.timestamp = cursor.getLong(1);
        // Low byte holds the level, the upper bits the temperature in tenths of a degree
        final int packed = cursor.getInt(2);
        batteryEntry.level = (packed & 0xFF);
        batteryEntry.charging = cursor.getInt(3);
        batteryEntry.temperature = (packed >> 8);
        return batteryEntry;
    }

    /**
     * Writes every row, oldest first, as time, level, charging code and temperature in degrees.
     * Above the rows it puts a header spanning the first and last row's time, then a column title
     * line. With no rows, both header times stay 0 and the body is empty. The database is closed
     * before returning, so the next reader reopens it.
     */
    public final String exportCsv() {
        Cursor cursor;
        final HistoryDatabase historyDatabase = this;
        final Object lock;
        synchronized (lock = historyDatabase.lock) {
            // Kept in the field so it can be closed after reading.
            historyDatabase.database = historyDatabase.getReadableDatabase();
            cursor = historyDatabase.database.rawQuery("SELECT * FROM " + "history" + " ORDER BY " + "date_time" + " ASC", (String[])null);
            final int count = cursor.getCount();
            final StringBuilder stringBuilder = new StringBuilder();
            long firstTime = 0L;
            long lastTime = 0L;
            if (count > 0) {
                final int lastIndex = count - 1;
                cursor.moveToFirst();
                // The loop runs count times and captures firstTime on the first pass and lastTime
                // on the last; with a single row, both get the same value.
                for (int row = 0; row < count; ++row) {
                    final long time = cursor.getLong(1);
                    final int packed = cursor.getInt(2);
                    final int charging = cursor.getInt(3);
                    stringBuilder.append(time);
                    stringBuilder.append(",");
                    stringBuilder.append(packed & 0xFF);
                    stringBuilder.append(",");
                    stringBuilder.append(charging);
                    stringBuilder.append(",");
                    stringBuilder.append(Float.toString((float)(packed >> 8) / 10.0f));
                    stringBuilder.append('\n');
                    cursor.moveToNext();
                    if (row == 0) {
                        firstTime = time;
                    }
                    if (row == lastIndex) {
                        lastTime = time;
                    }
                }
            }
            cursor.close();
            SQLiteDatabase database;
            if ((database = historyDatabase.database) != null) {
                database.close();
                historyDatabase.database = null;
            }
            // The English locale fixes the weekday abbreviation whatever the device language;
            // times use the default time zone.
            final Format dateFormat = new SimpleDateFormat("yyyy/MM/dd, E, HH:mm:ss", Locale.ENGLISH);
            return dateFormat.format(firstTime) + " - " + dateFormat.format(lastTime) + "\n\nTime,Battery Level,0:Discharging / 1:AC / 2:USB,Temperature(Celsius)\n" + stringBuilder;
        }
    }

    /**
     * Returns the rows with start < date_time ≤ end in ascending time, followed by at most one
     * more row: the first one after end. Appending that row last keeps the list ascending. An
     * empty table or range gives an empty list. The database is closed at the end, so each call
     * opens it again.
     */
    public final ArrayList<BatteryEntry> queryRange(final long start, final long end) {
        final ArrayList<BatteryEntry> list = new ArrayList<BatteryEntry>();
        final Object lock;
        synchronized (lock = this.lock) {
            final SQLiteDatabase database = this.getReadableDatabase();
            final StringBuilder sb = new StringBuilder();
            sb.append("SELECT * FROM ").append("history").append(" WHERE date_time > ").append(start).append(" AND date_time <= ").append(end).append(" ORDER BY date_time ASC");
            final Cursor rawQuery = database.rawQuery(sb.toString(), null);
            while (rawQuery.moveToNext()) {
                list.add(readEntry(rawQuery));
            }
            rawQuery.close();
            sb.setLength(0);
            // Also fetch the first entry after the range
            final Cursor rawQuery2 = database.rawQuery(sb.append("SELECT * FROM ").append("history").append(" WHERE date_time > ").append(end).append(" ORDER BY date_time ASC").append(" LIMIT ").append(1).toString(), null);
            while (rawQuery2.moveToNext()) {
                list.add(readEntry(rawQuery2));
            }
            rawQuery2.close();
            database.close();
        }
        return list;
    }

    /**
     * Creates the table and a date_time index, then inserts 145 rows (i = 0..144) spaced 450,000
     * ms (7.5 min) apart. The first row is 68,400,000 ms (19 h) before now, so the last one falls
     * 1 h before creation.
     */
    @Override
    public final void onCreate(final SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS history (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, date_time INTEGER NOT NULL DEFAULT 0, battery_level INTEGER NOT NULL DEFAULT 0, charging INTEGER NOT NULL DEFAULT 0   )");
        sqLiteDatabase.execSQL("CREATE INDEX history_index ON history(date_time);");
        // Seed the table with generated sample entries
        long currentTimeMillis = System.currentTimeMillis() - 68400000L;
        for (int i = 0; i <= 144; ++i) {
            // Level follows 50·sin(2.5i°) + 50: 50 at i = 0, 100 at i = 36, 0 at i = 108 and back
            // to 50 at i = 144. charging is true for i in 0..36 and 108..144, the stretches where
            // the level rises.
            final int level = (int)(50.0 * Math.sin(Math.toRadians(2.5f * i))) + 50;
            final boolean charging = (i >= 0 && i <= 36) || (i >= 108 && i <= 144);
            // Temperature in tenths of a degree oscillates around 200 with an amplitude that
            // shrinks from 100 to 4. At i = 0 it is 100 × cos 0 + 200 = 300, exported as 30.0.
            final int temperature = (int)((double)((150 - i) * 100 / 150) * Math.cos(Math.toRadians(20.0f * i))) + 200;
            final ContentValues contentValues = new ContentValues();
            contentValues.put("date_time", Long.valueOf(currentTimeMillis));
            // Puts the temperature in the upper bits and the level in the low byte, the layout the
            // readers decode; the level stays within 0..100, so it never spills out of its byte.
            contentValues.put("battery_level", Integer.valueOf((temperature << 8) + level));
            contentValues.put("charging", Boolean.valueOf(charging));
            sqLiteDatabase.insert("history", (String)null, contentValues);
            currentTimeMillis += 450000L;
        }
    }

    @Override
    public final void onUpgrade(final SQLiteDatabase sqLiteDatabase, final int oldVersion, final int newVersion) {
    }

    /**
     * Returns the two newest rows, older first, or null unless exactly two rows come back. The
     * LIMIT offset count - 2 skips every row of the ascending order except the last two; with 145
     * rows it skips 143.
     */
    public final BatteryEntry[] queryLastTwo() {
        final Cursor cursor;
        synchronized (lock) {
            cursor = this.getReadableDatabase().rawQuery("SELECT * FROM history ORDER BY date_time ASC LIMIT (SELECT count(*) from history)-2,2", (String[])null);
            if (cursor != null) {
                if (cursor.getCount() == 2) {
                    final BatteryEntry[] array = new BatteryEntry[2];
                    cursor.moveToFirst();
                    (array[0] = new BatteryEntry()).timestamp = cursor.getLong(1);
                    // Decoded the same way as readEntry, written out for each element.
                    final int firstPacked = cursor.getInt(2);
                    array[0].level = (firstPacked & 0xFF);
                    array[0].charging = cursor.getInt(3);
                    array[0].temperature = (firstPacked >> 8);
                    cursor.moveToNext();
                    (array[1] = new BatteryEntry()).timestamp = cursor.getLong(1);
                    final int secondPacked = cursor.getInt(2);
                    array[1].level = (secondPacked & 0xFF);
                    array[1].charging = cursor.getInt(3);
                    array[1].temperature = (secondPacked >> 8);
                    cursor.close();
                    return array;
                }
                cursor.close();
            }
        }
        return null;
    }
}
