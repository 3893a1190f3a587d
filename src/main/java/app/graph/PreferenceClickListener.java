/*
 * Handles clicks on two settings rows. Kind 0 opens the system notification settings for this app,
 * and any other kind opens the battery optimization exemption list; the click is always reported
 * as handled.
 */
package app.graph;

import android.content.Intent;
import android.preference.Preference;
import android.provider.Settings;

import com.nortevan.simplebatterygraph2.MainPreferenceActivity;

public final class PreferenceClickListener implements Preference.OnPreferenceClickListener {
  public final int kind;
  public final MainPreferenceActivity activity;

  public PreferenceClickListener(MainPreferenceActivity activity, int kind) {
    this.kind = kind;
    this.activity = activity;
  }

  @Override
  public final boolean onPreferenceClick(Preference preference) {
    switch (kind) {
      case 0: {
        Intent intent = new Intent("android.settings.APP_NOTIFICATION_SETTINGS");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // NEW_TASK starts the settings screen in its own task, and EXCLUDE_FROM_RECENTS keeps it
        // out of the recents list.
        intent.addFlags(
                Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS |
                        Intent.FLAG_ACTIVITY_NEW_TASK
        );

        // The app_package and app_uid extras serve older Android releases and EXTRA_APP_PACKAGE
        // serves newer ones, so the screen finds this app on either.
        intent.putExtra("app_package", "com.nortevan.simplebatterygraph2");
        intent.putExtra("app_uid", activity.getApplicationInfo().uid);
        intent.putExtra("android.provider.extra.APP_PACKAGE", "com.nortevan.simplebatterygraph2");

        activity.startActivity(intent);
        break;
      }
      default: {
        Intent intent = new Intent(
                Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
        activity.startActivity(intent);
        break;
      }
    }
    return true;
  }
}
