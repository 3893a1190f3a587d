// Stand-in for the media player's audio attributes holder; m is the platform's AudioAttributes.
package com.google.android.gms.internal.ads;

import android.media.AudioAttributes;

public final class kb0 {
    public final Object m;

    public kb0(int kind) {
        this.m = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE)
                .build();
    }
}
