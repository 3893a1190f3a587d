// Stand-in for the SDK's record builder: e() before each write copies a record already built.
package com.google.android.gms.internal.ads;

public final class w21 {
    public a6_2 m;
    private boolean built;

    public w21(a6_2 record) {
        this.m = record;
    }

    public void e() {
        if (built) {
            m = m.copy();
            built = false;
        }
    }

    public a6_2 build() {
        built = true;
        return m;
    }
}
