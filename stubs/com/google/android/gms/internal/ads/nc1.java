// Stand-in for the media player's spatializer listener: forwards both state changes to sc1.
package com.google.android.gms.internal.ads;

import android.media.Spatializer;

public final class nc1 implements Spatializer.OnSpatializerStateChangedListener {
    public final sc1 callback;

    public nc1(sc1 callback) {
        this.callback = callback;
    }

    @Override
    public void onSpatializerEnabledChanged(Spatializer spatializer, boolean enabled) {
        callback.a();
    }

    @Override
    public void onSpatializerAvailableChanged(Spatializer spatializer, boolean available) {
        callback.a();
    }
}
