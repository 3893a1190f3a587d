// Stand-in for the media player's callback: the spatializer's state changed.
package com.google.android.gms.internal.ads;

public interface SpatializerCallback {
    void onSpatializerStateChanged();
}
