package prefs;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One numbered settings store. The number picks the SharedPreferences file, so the same number
 * reads what it wrote. Puts wait in {@link #values} until commit() or save() writes them; reads see
 * pending values first.
 */
public final class PreferenceStore {
    public final ConcurrentHashMap<String, Object> values = new ConcurrentHashMap<>();
    private final SharedPreferences preferences;

    public PreferenceStore(Context context, int store) {
        this.preferences = context.getSharedPreferences("preference_store_" + store, Context.MODE_PRIVATE);
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        Object pending = values.get(key);
        return pending instanceof Boolean ? (Boolean) pending : preferences.getBoolean(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        Object pending = values.get(key);
        return pending instanceof Integer ? (Integer) pending : preferences.getInt(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    public void putInt(String key, int value) {
        values.put(key, value);
    }

    /** Writes the pending values at once. */
    public boolean commit() {
        return edit().commit();
    }

    /** Writes the pending values in the background. */
    public void save() {
        edit().apply();
    }

    private SharedPreferences.Editor edit() {
        SharedPreferences.Editor editor = preferences.edit();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof Boolean) {
                editor.putBoolean(entry.getKey(), (Boolean) value);
            } else if (value instanceof Integer) {
                editor.putInt(entry.getKey(), (Integer) value);
            } else {
                editor.putString(entry.getKey(), String.valueOf(value));
            }
        }
        values.clear();
        return editor;
    }
}
