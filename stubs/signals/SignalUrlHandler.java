// Stand-in for the ads SDK's click and impression URL signal handler. The host and path rule is
// real; the signals come from the SignalProvider stand-in.
package signals;

import android.content.Context;
import android.net.Uri;

import java.util.List;

public final class SignalUrlHandler {
    public final SignalProvider signalProvider;
    public final Context signalContext;
    public final List<String> allowedHosts;
    public final List<String> allowedPaths;

    public SignalUrlHandler(SignalProvider signalProvider, Context signalContext, List<String> allowedHosts, List<String> allowedPaths) {
        this.signalProvider = signalProvider;
        this.signalContext = signalContext;
        this.allowedHosts = allowedHosts;
        this.allowedPaths = allowedPaths;
    }

    /** The host is one of hosts or below one of them, and the path holds one of paths. */
    public static boolean isGoogleUrl(Uri uri, List<String> hosts, List<String> paths) {
        String host = uri.getHost();
        String path = uri.getPath();
        if (host == null || path == null) {
            return false;
        }
        boolean hostAllowed = false;
        for (String allowed : hosts) {
            hostAllowed |= host.equals(allowed) || host.endsWith("." + allowed);
        }
        if (!hostAllowed) {
            return false;
        }
        for (String allowed : paths) {
            if (path.contains(allowed)) {
                return true;
            }
        }
        return false;
    }

    /** The URI with name set to value, replacing an earlier value. */
    public static Uri withQueryParameter(Uri uri, String name, String value) {
        Uri.Builder builder = uri.buildUpon().clearQuery();
        for (String key : uri.getQueryParameterNames()) {
            if (!key.equals(name)) {
                for (String v : uri.getQueryParameters(key)) {
                    builder.appendQueryParameter(key, v);
                }
            }
        }
        return builder.appendQueryParameter(name, value).build();
    }
}
