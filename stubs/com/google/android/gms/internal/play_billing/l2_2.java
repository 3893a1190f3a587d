// Stand-in for the billing library's shared empty result, m.
package com.google.android.gms.internal.play_billing;

public final class l2_2 extends j2_2 {
    public static final l2_2 m = new l2_2();
}
