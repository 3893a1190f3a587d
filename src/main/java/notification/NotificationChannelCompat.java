/*
 * Helpers for the service's notification channel: builders bound to a channel id, and a channel
 * setup with no badge and no sound.
 */
package notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.content.Context;

/** The service's notification channel: silent, no badge, builders bound to it. */
public final class NotificationChannelCompat {
    private NotificationChannelCompat() {
    }

    public static Notification.Builder createBuilder(Context context, String channelId) {
        return new Notification.Builder(context, channelId);
    }

    public static void configureChannel(NotificationChannel channel) {
        channel.setShowBadge(false);
        // A null sound with null attributes leaves the channel silent.
        channel.setSound(null, null);
    }
}
