// Stand-in for the ads SDK's context holder.
package i2;

import android.content.Context;

public final class i_2 {
    public final Context l;

    public i_2(Context context) {
        this.l = context;
    }
}
