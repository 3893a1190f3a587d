// Stand-in for the ads SDK's logger.
package com.google.android.gms.internal.ads;

import android.util.Log;

public final class dp {
    private dp() {
    }

    public static void A(String message) {
        Log.w("Ads", message);
    }

    public static void B(String message, Throwable throwable) {
        Log.e("Ads", message, throwable);
    }
}
