// Stand-in for the ads SDK's URL opener.
package i2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class e0_2 {
    public static void o(Context context, Uri uri) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
