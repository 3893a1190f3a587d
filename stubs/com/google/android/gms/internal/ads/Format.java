// Stand-in for the media player's format: the MIME type, the channel count and the sample rate.
package com.google.android.gms.internal.ads;

public final class Format {
    public final String sampleMimeType;
    public final int channelCount;
    public final int sampleRate;

    public Format(String mimeType, int channels, int sampleRate) {
        this.sampleMimeType = mimeType;
        this.channelCount = channels;
        this.sampleRate = sampleRate;
    }
}
