package util;

import android.text.TextUtils;

public final class Checks {
    private Checks() {
    }

    /** Returns the string, or throws when it is null or empty. */
    public static String validate(String value) {
        if (TextUtils.isEmpty(value)) {
            throw new IllegalArgumentException("Given String is empty or null");
        }
        return value;
    }
}
