/*
 * Settings screen that loads the app's saved settings into public fields in onCreate, builds its
 * UI from the preference XML, and writes the fields back through PreferenceStore in onPause. While
 * the screen is in front, preferenceListener is registered on the screen's SharedPreferences.
 * onResume rewrites each list preference to a temporary value and then back, so the listener runs
 * for every key, and it forces the foreground-apps option off when usage access is not allowed. On
 * pause, if serviceRunning is set, the battery service is stopped and started again so that it
 * reloads the saved values.
 */
package com.nortevan.simplebatterygraph2;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;

import compat.CompatNotificationService;

import app.graph.PreferenceChangeListener;
import app.graph.PreferenceClickListener;

import prefs.PreferenceStore;

public class MainPreferenceActivity extends PreferenceActivity {
  /**
   * True only while onResume makes its own preference writes. It is volatile, so reads from other
   * threads see the latest value.
   */
  public volatile boolean resuming;
  /**
   * Read only in onPause; when true, leaving the screen restarts the battery service.
   */
  public boolean serviceRunning = false;

  /**
   * Each of these fields is loaded from the PreferenceStore key of matching meaning in onCreate
   * and written back in onPause.
   */
  public int levelToVibrate;
  public int vibrationPattern;
  public int notificationIcon;

  public boolean useFahrenheit;
  public int startTime, stopTime;
  public boolean timeFormat24;
  public boolean enableVibration;
  public boolean showCalcTime;
  public boolean showForegroundApps;
  public boolean drawTemperatureGraph;
  public boolean recordTempChanged;
  public int fontSize;

  /**
   * Registered in onResume and removed in onPause, so it only sees changes while the screen is in
   * front.
   */
  public final PreferenceChangeListener preferenceListener = new PreferenceChangeListener(this);

  @Override
  public final void onCreate(Bundle icicle) {
    super.onCreate(icicle);

    int st = 7;
    // Defaults apply when a key is absent: a fresh install gets a 24-hour clock, vibration level
    // 80 and a time window from 0 to 23.
    PreferenceStore ps = new PreferenceStore(this, st);
    drawTemperatureGraph = ps.getBoolean("mbDrawTemperatureGraph", false);
    useFahrenheit = ps.getBoolean("mbFahrenheit", false);
    timeFormat24 = ps.getBoolean("mbTimeFormat24", true);
    showCalcTime = ps.getBoolean("mbShowCalcTime", false);
    showForegroundApps = ps.getBoolean("mbShowForegroundApps", false);
    enableVibration = ps.getBoolean("mbEnableVibration", false);
    levelToVibrate = ps.getInt("mnLevelToVibrate", 80);
    vibrationPattern = ps.getInt("mnVibrationPattern", 0);
    startTime = ps.getInt("mnStartTime", 0);
    stopTime = ps.getInt("mnStopTime", 23);
    fontSize = ps.getInt("mnFontSize", 0);
    recordTempChanged = ps.getBoolean("mbRecordTempChanged", false);
    notificationIcon = ps.getInt("mnNotificationIcon", 0);

    addPreferencesFromResource(R.xml.preference);
  }

  @Override
  public final void onPause() {
    super.onPause();
    // Matches the registration in onResume; without it the listener would keep firing after the
    // screen has left the foreground.
    getPreferenceScreen().getSharedPreferences()
      .unregisterOnSharedPreferenceChangeListener(preferenceListener);

    int st = 7;
    PreferenceStore ps = new PreferenceStore(this, st);
    ps.putBoolean("mbDrawTemperatureGraph", drawTemperatureGraph);
    ps.putBoolean("mbFahrenheit", useFahrenheit);
    ps.putBoolean("mbTimeFormat24", timeFormat24);
    ps.putBoolean("mbShowCalcTime", showCalcTime);
    ps.putBoolean("mbShowForegroundApps", showForegroundApps);
    ps.putBoolean("mbEnableVibration", enableVibration);
    ps.putInt("mnLevelToVibrate", levelToVibrate);
    ps.putInt("mnVibrationPattern", vibrationPattern);
    ps.putInt("mnStartTime", startTime);
    ps.putInt("mnStopTime", stopTime);
    ps.putInt("mnFontSize", fontSize);
    ps.putBoolean("mbRecordTempChanged", recordTempChanged);
    ps.putInt("mnNotificationIcon", notificationIcon);
    // All thirteen values go out in this one commit.
    ps.commit();

    // Stopping and starting again makes the service run onCreate anew, which is where it reads its
    // settings from PreferenceStore.
    if (serviceRunning) {
      stopService(new Intent(getApplicationContext(), SimpleBatteryGraphService.class));
      // On API 26 and up the start goes through the compat foreground-service helper; any
      // exception it throws is swallowed.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { 
        try {
          Intent si = new Intent(getApplicationContext(), SimpleBatteryGraphService.class);
          CompatNotificationService.startForegroundService(MainPreferenceActivity.this, si);
        } catch (Exception e) {
        }
      } else {
        startService(new Intent(getApplicationContext(), SimpleBatteryGraphService.class));
      }
    }
  }

  @Override
  public final void onResume() {
    super.onResume();
    resuming = true;

    getPreferenceScreen().getSharedPreferences()
      .registerOnSharedPreferenceChangeListener(preferenceListener);

    // Each preference gets its own PreferenceClickListener, built with this activity and a
    // distinct index.
    findPreference(getString(R.string.prefs_open_notification_settings_key))
      .setOnPreferenceClickListener(new PreferenceClickListener(this, 0));
    findPreference(getString(R.string.prefs_open_battery_optimization_key))
      .setOnPreferenceClickListener(new PreferenceClickListener(this, 1));
    
    SharedPreferences pr = getPreferenceScreen().getSharedPreferences();
    SharedPreferences.Editor ed = pr.edit();

    // Write a temporary value to each preference and restore the original one afterwards,
    // so that the change listener fires for every entry.
    String temkey = getString(R.string.prefs_temperature_unit_key);
    // The default read here is also what gets restored if the key was unset, so afterwards the key
    // holds it explicitly.
    String temval = pr.getString(temkey, "0");
    // The listener only fires for keys whose value actually changes, so the first commit must
    // change every key and the second commit restores it.
    ed.putString(temkey, "-1");

    String timekey = getString(R.string.prefs_time_format_key);
    String timeval = pr.getString(timekey, "1");
    ed.putString(timekey, "-1");

    String levekey = getString(R.string.prefs_level_to_start_vibration_key);
    String leveval = pr.getString(levekey, "80");
    ed.putString(levekey, "-1");
    
    String vibkey = getString(R.string.prefs_vibration_pattern_key);
    String vibval = pr.getString(vibkey, "0");
    ed.putString(vibkey, "-1");
    
    // start/stop time: the temporary value is the hour mirrored within 0..23
    String stakey = getString(R.string.prefs_start_time_key); 
    String staval = pr.getString(stakey, "0");
    // For example, a stored "7" becomes "16". Because 23 is odd, 23 minus h never equals h, so the
    // value always changes. Integer.parseInt throws NumberFormatException if the stored string is
    // not a number.
    ed.putString(stakey, "" + (23-Integer.parseInt(staval)));

    String stokey = getString(R.string.prefs_stop_time_key); 
    String stoval = pr.getString(stokey, "23");
    ed.putString(stokey, "" + (23-Integer.parseInt(stoval)));
    
    String fontkey = getString(R.string.prefs_font_size_key);
    String fontval = pr.getString(fontkey, "0");
    ed.putString(fontkey, "-1");

    String iconkey = this.getString(R.string.prefs_notification_icon_key);
    String iconval = pr.getString(iconkey, "0");
    // Cycles 0 to 1, 1 to 2 and 2 to 0. Any other stored value gets no temporary write, so the
    // listener does not fire for the icon key.
    if(iconval.equals("0")){
      ed.putString(iconkey, "1");
    }else if(iconval.equals("1")){
      ed.putString(iconkey, "2");
    }else if(iconval.equals("2")){
      ed.putString(iconkey, "0");
    }

    // commit is synchronous, so the temporary values are stored before the restore below is built.
    ed.commit();

    /* set them again */
    ed.putString(temkey, temval);
    ed.putString(timekey, timeval);
    ed.putString(levekey, leveval);
    ed.putString(vibkey, vibval);
    ed.putString(stakey, staval);
    ed.putString(stokey, stoval);
    ed.putString(fontkey, fontval);
    ed.putString(iconkey, iconval);
    ed.commit();

    // Usage Statistics パーミッションの権限チェック
    AppOpsManager aoManager = (AppOpsManager)getSystemService(Context.APP_OPS_SERVICE);
    // checkOpNoThrow returns a mode instead of throwing. Only MODE_ALLOWED counts as granted, so
    // MODE_DEFAULT and MODE_IGNORED both take the branch below.
    int mode = aoManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
               android.os.Process.myUid(), getPackageName());
    boolean isTrusted = (mode == AppOpsManager.MODE_ALLOWED);
    if (isTrusted == false) {
      // Usage Stats パーミッション無し: チェックを外す
      ed.putBoolean(getString(R.string.prefs_show_foreground_apps_key), true);
      ed.commit();  // これでリスナーが呼ばれるので、その後 false にする
      ed.putBoolean(getString(R.string.prefs_show_foreground_apps_key), false);
      ed.commit();

      CheckBoxPreference cb;
      cb = (CheckBoxPreference) findPreference(getString(R.string.prefs_show_foreground_apps_key));
      // The commits change stored data only; the on-screen checkbox is cleared here as well.
      cb.setChecked(false);
    }
    resuming = false;
  }
}
