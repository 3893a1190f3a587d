// Stand-in for the ads SDK's spam-signal provider: signals describe the ad view's size and state.
package signals;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.google.android.gms.internal.ads.g7;

public final class SignalProvider {
    public final ViewSignals b = new ViewSignals();

    /** The click URI with its ms parameter. */
    public Uri a(Uri uri, Context context, View view, Activity activity) throws g7 {
        String signals = b.f(context, view, activity);
        if (TextUtils.isEmpty(signals)) {
            throw new g7("No view signals");
        }
        return SignalUrlHandler.withQueryParameter(uri, "ms", signals);
    }

    public static final class ViewSignals {
        /** "width x height : visibility" of the view, or null without one. */
        public String f(Context context, View view, Activity activity) {
            if (view == null) {
                return null;
            }
            return view.getWidth() + "x" + view.getHeight() + ":" + view.getVisibility();
        }
    }
}
