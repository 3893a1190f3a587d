// Stand-in for the SDK's record builder: copyOnWrite() before each write copies a record already
// built.
package com.google.android.gms.internal.ads;

public final class AppStatusBuilder {
    public AppStatus record;
    private boolean built;

    public AppStatusBuilder(AppStatus record) {
        this.record = record;
    }

    public void copyOnWrite() {
        if (built) {
            record = record.copy();
            built = false;
        }
    }

    public AppStatus build() {
        built = true;
        return record;
    }
}
