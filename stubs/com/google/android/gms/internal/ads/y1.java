// Stand-in for the media player's format: k the MIME type, x the channel count, y the sample rate.
package com.google.android.gms.internal.ads;

public final class y1 {
    public final String k;
    public final int x;
    public final int y;

    public y1(String mimeType, int channels, int sampleRate) {
        this.k = mimeType;
        this.x = channels;
        this.y = sampleRate;
    }
}
