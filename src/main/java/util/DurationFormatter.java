package util;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import java.util.Locale;

/**
 * Formats the minutes of a "to full" or "to empty" estimate, and plays the vibration patterns that
 * the settings offer.
 */
public final class DurationFormatter {
    /** Off and on times in ms for each entry of prefs_vibration_pattern_entries. */
    private static final long[][] PATTERNS = {
        {0, 200},
        {0, 800},
        {0, 200, 150, 200},
        {0, 200, 150, 200, 150, 200},
    };

    private DurationFormatter() {
    }

    /** 150 minutes give "2:30". */
    public static String formatMinutes(Context context, int minutes) {
        Locale locale = context.getResources().getConfiguration().locale;
        return String.format(locale, "%d:%02d", minutes / 60, minutes % 60);
    }

    public static void vibrate(Context context, int patternIndex) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null || patternIndex < 0 || patternIndex >= PATTERNS.length) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 26) {
            vibrator.vibrate(VibrationEffect.createWaveform(PATTERNS[patternIndex], -1));
        } else {
            vibrator.vibrate(PATTERNS[patternIndex], -1);
        }
    }
}
