// Stand-in for the SDK's shared lock object.
package com.google.android.gms.internal.ads;

public final class bq0 {
    public static final Object a = new Object();

    private bq0() {
    }
}
