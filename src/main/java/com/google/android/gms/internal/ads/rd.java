package com.google.android.gms.internal.ads;

/** A hit in the foreground-apps strip: a event index, b and c the segment's left and right x. */
public final class rd {
    public final int kind;
    public int a;
    public int b;
    public int c;

    public rd(int kind) {
        this.kind = kind;
    }
}
