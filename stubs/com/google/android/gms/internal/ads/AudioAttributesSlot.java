// Stand-in for the media player's audio attributes slot.
package com.google.android.gms.internal.ads;

public final class AudioAttributesSlot {
    public AudioAttributesHolder holder;
}
