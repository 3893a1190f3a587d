/*
 * Applies changed settings to the preference activity. The changed key is compared against the
 * resource string for each setting in a fixed order. The first match copies the new value into the
 * activity's field and, for list settings, rewrites that preference's summary to the chosen entry;
 * unmatched keys are ignored. Changes to vibration, its level and pattern, start and stop time,
 * temperature recording and the notification icon also set serviceRunning, while the other
 * settings leave it untouched. Turning on foreground apps may open a permission dialog whose
 * button is handled by DialogClickListener with kind 0.
 */
package app.graph;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Process;
import android.preference.Preference;

import com.nortevan.simplebatterygraph2.MainPreferenceActivity;
import com.nortevan.simplebatterygraph2.R;

import util.DurationFormatter;

/**
 * 設定変更時のイベント
 */
public final class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
  /**
   * Activity whose fields, preferences and resources every branch reads or writes.
   */
  public final MainPreferenceActivity activity;

  public PreferenceChangeListener(MainPreferenceActivity activity) {
    this.activity = activity;
  }

  /**
   * 設定値が変更されたイベント
   */
  @Override
  public final void onSharedPreferenceChanged(
          SharedPreferences sharedPreferences, String key) {

    if (activity.getString(R.string.prefs_draw_temperature_graph_key).equals(key)) {
      // 温度グラフを描画するか
      activity.drawTemperatureGraph = sharedPreferences.getBoolean(key, false);
    } else if (activity.getString(R.string.prefs_temperature_unit_key).equals(key)) {
      // 温度単位
      String value = sharedPreferences.getString(key, "0");
      // Only "0" selects Celsius; any other stored value, including an unexpected one, selects
      // Fahrenheit.
      if ("0".equals(value)) {
        activity.useFahrenheit = false;
        Preference changeSettingPreference = activity.findPreference(key);
        if (changeSettingPreference != null) {
          changeSettingPreference
                  .setSummary(activity.getResources().getString(R.string.unit_celsius));
        }
      } else {
        activity.useFahrenheit = true;
        Preference changeSettingPreference = activity.findPreference(key);
        if (changeSettingPreference != null) {
          changeSettingPreference
                  .setSummary(activity.getResources().getString(R.string.unit_fahrenheit));
        }
      }
    } else if (activity.getString(R.string.prefs_time_format_key).equals(key)) {
      // 24時間表記にするか
      String value = sharedPreferences.getString(key, "1");
      // The default "1" means an unset preference shows the 24-hour form; any other value selects
      // 12-hour.
      if ("1".equals(value)) {
        activity.timeFormat24 = true;
        Preference changeSettingPreference = activity.findPreference(key);
        if (changeSettingPreference != null) {
          changeSettingPreference
                  .setSummary(activity.getResources().getString(R.string.unit_time_24));
        }
      } else {
        activity.timeFormat24 = false;
        Preference changeSettingPreference = activity.findPreference(key);
        if (changeSettingPreference != null) {
          changeSettingPreference
                  .setSummary(activity.getResources().getString(R.string.unit_time_12));
        }
      }
    } else if (activity.getString(R.string.prefs_show_calc_time_key).equals(key)) {
      // 計算時間を表示するか
      activity.showCalcTime = sharedPreferences.getBoolean(key, false);
    } else if (activity.getString(R.string.prefs_show_foreground_apps_key).equals(key)) {
      // 画面を表示しているアプリを表示するか
      activity.showForegroundApps = sharedPreferences.getBoolean(key, false);
      // While the activity is resuming the permission check is skipped, so a change seen then
      // never opens the dialog.
      if (!activity.resuming) {
        if (activity.showForegroundApps) {
          AppOpsManager appOps = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
          // checkOpNoThrow reports the usage stats mode for this app's own uid and package without
          // throwing.
          int returnCode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                  Process.myUid(), activity.getPackageName());
          if (returnCode != AppOpsManager.MODE_ALLOWED) {
            // The dialog cannot be dismissed by back or an outside touch. Only OK closes it, and
            // that button opens the usage access settings.
            new AlertDialog.Builder(activity)
                    .setMessage(activity.getString(R.string.permission_foreground_apps_contents))
                    .setPositiveButton("OK", new DialogClickListener(this, 0))
                    .setCancelable(false)
                    .show();
          }
        }
      }
    } else if (activity.getString(R.string.prefs_enable_vibration_key).equals(key)) {
      // バイブレーションを有効化する
      activity.enableVibration = sharedPreferences.getBoolean(key, false);
      if (activity.enableVibration) {
        // Enabling vibration plays the current pattern once right away.
        DurationFormatter.vibrate(activity, activity.vibrationPattern);
      }
      activity.serviceRunning = true;
    } else if (activity.getString(R.string.prefs_level_to_start_vibration_key).equals(key)) {
      // バイブレーションを発生させるバッテリー残量
      String value = sharedPreferences.getString(key, "80");
      // Integer.parseInt throws NumberFormatException if the stored string is not a number; the
      // default "80" gives 80.
      activity.levelToVibrate = Integer.parseInt(value);
      Preference preference = activity.findPreference(key);
      if (preference != null) {
        preference.setSummary(activity.levelToVibrate + "%%");
      }
      activity.serviceRunning = true;
    } else if (activity.getString(R.string.prefs_vibration_pattern_key).equals(key)) {
      // バイブレーションパターン
      String value = sharedPreferences.getString(key, "0");
      activity.vibrationPattern = Integer.parseInt(value);
      // The pattern preview plays only when vibration is on and the change did not arrive while
      // resuming.
      if (activity.enableVibration && !activity.resuming) {
        DurationFormatter.vibrate(activity, activity.vibrationPattern);
      }
      // A negative pattern leaves the summary as it was. Otherwise the value is used as the array
      // index, so 2 shows the third entry.
      if (activity.vibrationPattern >= 0) {
        Preference changeSettingPreference = activity.findPreference(key);
        if (changeSettingPreference != null) {
          changeSettingPreference.setSummary(
                  activity.getResources().getStringArray(R.array.prefs_vibration_pattern_entries)[activity.vibrationPattern]);
        }
      }
      activity.serviceRunning = true;
    } else if (activity.getString(R.string.prefs_start_time_key).equals(key)) {
      // 開始時間
      String value = sharedPreferences.getString(key, "0");
      activity.startTime = Integer.parseInt(value);
      Preference preference = activity.findPreference(key);
      if (preference != null) {
        // startTime is used directly as an array index. The default "0" shows the first entry, and
        // a value past the end of the array throws ArrayIndexOutOfBoundsException.
        preference.setSummary(activity.getResources().getStringArray(R.array.prefs_start_time_entries)[activity.startTime]);
      }
      activity.serviceRunning = true;
    } else if (activity.getString(R.string.prefs_stop_time_key).equals(key)) {
      // 終了時間
      String value = sharedPreferences.getString(key, "23");
      activity.stopTime = Integer.parseInt(value);
      Preference preference = activity.findPreference(key);
      if (preference != null) {
        // With the default "23", the summary is the 24th entry, at index 23.
        preference.setSummary(activity.getResources().getStringArray(R.array.prefs_stop_time_entries)[activity.stopTime]);
      }
      activity.serviceRunning = true;
    } else if (activity.getString(R.string.prefs_font_size_key).equals(key)) {
      // フォントサイズ
      String value = sharedPreferences.getString(key, "0");
      activity.fontSize = Integer.parseInt(value);
      // -1 skips the summary update; any other value indexes the font size entries.
      if (activity.fontSize != -1) {
        Preference preference = activity.findPreference(key);
        if (preference != null) {
          preference
                  .setSummary(activity.getResources().getStringArray(R.array.prefs_font_size_entries)[activity.fontSize]);
        }
      }
    } else if (activity.getString(R.string.prefs_record_temp_changed_key).equals(key)) {
      // 温度が変化した場合に記録するか
      activity.recordTempChanged = sharedPreferences.getBoolean(key, false);
      activity.serviceRunning = true;
    } else if (activity.getString(R.string.prefs_notification_icon_key).equals(key)) {
      // 通知する際に使用するアイコン
      String value = sharedPreferences.getString(key, "0");
      activity.notificationIcon = Integer.parseInt(value);
      Preference preference = activity.findPreference(key);
      if (preference != null) {
        // The icon number indexes the notification icon entries, so "0" shows the first one.
        preference.setSummary(activity.getResources().getStringArray(R.array.prefs_notification_icon_entries)[activity.notificationIcon]);
      }
      activity.serviceRunning = true;
    }
  }
}
