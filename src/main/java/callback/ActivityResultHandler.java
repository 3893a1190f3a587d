/*
 * Records the answer to the notification-permission request on the activity and stores it in
 * settings store 7; any other mode does nothing.
 */
package callback;

import androidx.activity.result.ActivityResultCallback;

import com.nortevan.simplebatterygraph2.SimpleBatteryGraphActivity;

import prefs.PreferenceStore;

/** Mode 1: the answer to the notification-permission request. */
public final class ActivityResultHandler implements ActivityResultCallback<Boolean> {
    public final SimpleBatteryGraphActivity activity;
    public final int mode;

    public ActivityResultHandler(SimpleBatteryGraphActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onActivityResult(Boolean granted) {
        if (mode == 1) {
            // A null answer counts as not granted.
            activity.mbGrantedNotificationPermission = Boolean.TRUE.equals(granted);
            PreferenceStore preferences = new PreferenceStore(activity, 7);
            preferences.putBoolean("mbGrantedNotificationPermission", activity.mbGrantedNotificationPermission);
            // A later PreferenceStore built with number 7 opens the same file and reads this key
            // back.
            preferences.save();
        }
    }
}
