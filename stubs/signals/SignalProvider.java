// Stand-in for the ads SDK's spam-signal provider: signals describe the ad view's size and state.
package signals;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.google.android.gms.internal.ads.SignalException;

public final class SignalProvider {
    public final ViewSignals viewSignals = new ViewSignals();

    /** The click URI with its ms parameter. */
    public Uri addSignals(Uri uri, Context context, View view, Activity activity) throws SignalException {
        String signals = viewSignals.describe(context, view, activity);
        if (TextUtils.isEmpty(signals)) {
            throw new SignalException("No view signals");
        }
        return SignalUrlHandler.withQueryParameter(uri, "ms", signals);
    }

    public static final class ViewSignals {
        /** "width x height : visibility" of the view, or null without one. */
        public String describe(Context context, View view, Activity activity) {
            if (view == null) {
                return null;
            }
            return view.getWidth() + "x" + view.getHeight() + ":" + view.getVisibility();
        }
    }
}
