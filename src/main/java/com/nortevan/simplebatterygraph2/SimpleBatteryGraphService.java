/*
 * Foreground service that shows battery level, charge rate per hour, a time-to-full or
 * time-to-empty estimate and temperature in a persistent notification. onCreate reads settings,
 * seeds level, rate and temperature from the last two HistoryDatabase rows, creates the
 * notification channel on API 26 and up, and registers a BatteryLevelReceiver. It also schedules a
 * 15-minute alarm and a periodic TestJobService job; both start the service again and land in
 * onStartCommand. onStartCommand posts the notification from the current fields, arms the next
 * alarm and re-registers the receiver. onDestroy removes the channel, notification and receiver,
 * but it still arms the alarm.
 */
package com.nortevan.simplebatterygraph2;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import app.graph.BatteryEntry;
import app.graph.HistoryDatabase;
import app.graph.BatteryLevelReceiver;

import notification.NotificationChannelCompat;

import prefs.PreferenceStore;

import util.DurationFormatter;
import compat.CompatNotificationService;

public class SimpleBatteryGraphService extends Service {
  /**
   * Created in onCreate with the history database; set to null in onDestroy after unregistering.
   */
  public BatteryLevelReceiver batteryReceiver;
  public NotificationManager mgr;

  /**
   * Percentage points per hour, positive while charging. It stays 0, which gives no estimate, when
   * queryLastTwo returns null.
   */
  public float ratePerHour = 0.0f;
  /**
   * Tenths of a degree Celsius, as the division by 10 in buildNotification shows.
   */
  public int temperature;
  /**
   * Stays -1 until a reading exists. buildNotification clamps it to 0 for the icon index but
   * prints it unchanged.
   */
  public int batteryLevel = -1;
  public long batteryTimestamp = 0;

  /**
   * Set to the package name in onCreate; used for the builder and deleted in onDestroy.
   */
  public String channelId;

  public int notificationIcon;
  /**
   * Set to -1 when vibration is disabled; otherwise holds the stored level.
   */
  public int levelToVibrate;
  public int vibrationPattern;
  public int startTime;
  public int stopTime;
  public boolean recordTempChanged, notificationPermissionGranted;
  public boolean useFahrenheit;
  public final Notification buildNotification(int level, float rate, int temperature) {
    int requestCode = 0;
    PendingIntent intent;
    // On API 31 and up a PendingIntent must state its mutability, so FLAG_MUTABLE is added there.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) { 
      intent = PendingIntent.getActivity(this, requestCode,
        new Intent(this, SimpleBatteryGraphActivity.class),
          PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    } else {
      intent = PendingIntent.getActivity(this, requestCode,
        new Intent(this, SimpleBatteryGraphActivity.class),
          PendingIntent.FLAG_UPDATE_CURRENT);
    }

    StringBuilder sb = new StringBuilder();
    sb.append(level);
    sb.append("%");
    sb.append("  (");
    // "%+.1f" always prints a sign: 12.0 becomes "+12.0". The configuration locale decides the
    // decimal separator.
    sb.append(String.format(getResources().getConfiguration().locale, 
              "%+.1f", rate));
    sb.append("%/");
    sb.append(getString(R.string.unit_hour));
    if (rate > 0) {
      sb.append(",  ");
      // 60*(100-level) is an int divided by the float rate, then cast down to whole minutes. Level
      // 40 at +12.0 per hour gives 3600/12 = 300.
      int r = (int) (60 * (100-level) / rate);  // minutes to FULL
      String s = DurationFormatter.formatMinutes(getApplicationContext(), r);
      sb.append(s).append(" to Full");
    } else if (rate < 0) {
      sb.append(",  ");
      // Negating rate makes the divisor positive: level 50 at -5.0 per hour gives 3000/5 = 600
      // minutes.
      int r = (int) (60 * level / -rate); // minutes to EMPTY
      String s = DurationFormatter.formatMinutes(getApplicationContext(), r);
      sb.append(s).append(" to Empty");
    }
    sb.append(")");

    sb.append("  /  ");
    if (useFahrenheit) {
      // Adding 32*10 keeps the sum in tenths until the final division by 10. For example, 305
      // gives (549 + 320)/10 = 86.9.
      float ft = ((temperature*9.0f/5 + 32*10) / 10);
      sb.append(String.format(getResources().getConfiguration().locale,
              "%.1f\u00b0F", ft));
    } else {
      // A value of 305 shows as 30.5°C.
      sb.append(String.format(getResources().getConfiguration().locale,
              "%.1f\u00b0C", (float)temperature/10));
    }

    Notification.Builder builder;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      builder = NotificationChannelCompat.createBuilder(getApplicationContext(), channelId);
    } else {
      builder = new Notification.Builder(getApplicationContext());
    }
    builder.setContentIntent(intent);
    builder.setTicker("Simple Battery Graph");
    // Clamped after the text is built, so only the icon index is bounded to 0..100, the range of
    // batteryLevelIcons.
    if (level < 0) level = 0;
    if (level >= 100) level = 100;
    // Values 1 and 2 pick fixed icons; 0 and any other value pick the icon for the current level.
    switch (notificationIcon) {
      default:
        builder.setSmallIcon(batteryLevelIcons[level]);
        break;
      case 1:
        builder.setSmallIcon(R.drawable.ic_launcher);
        break;
      case 2:
        builder.setSmallIcon(R.drawable.ic_transparent);
        break;
    }
    builder.setContentTitle(sb.toString());
    builder.setWhen(System.currentTimeMillis());
    // 0 turns off the default sound, vibration and lights for this notification.
    builder.setDefaults(0);

    return builder.build();
  }

  /**
   * Arms one alarm 900,000 ms ahead that starts this service. The start reaches onStartCommand,
   * which calls this method again, so the alarms form a chain. The PendingIntent always uses
   * request code 0 and the same intent, so each call replaces the pending alarm instead of adding
   * another.
   */
  public final void scheduleUpdateAlarm() {
    Context context;
    context = this;

    Intent broadcast = new Intent(context, SimpleBatteryGraphService.class);
    long trig = System.currentTimeMillis() + 15*60*1000;
    PendingIntent pending;
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
      pending = PendingIntent.getService(context, 0, broadcast,
        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    } else {
      pending = PendingIntent.getService(context, 0, broadcast,
        PendingIntent.FLAG_UPDATE_CURRENT);
    }
    AlarmManager mgr = (AlarmManager)context.getSystemService(ALARM_SERVICE);
    if (mgr != null) {
      // setAndAllowWhileIdle lets the alarm fire during Doze. The local mgr shadows the
      // NotificationManager field.
      mgr.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, trig, pending);
    }
  }

  @Override
  public final void onCreate() {
    super.onCreate();

    int st = 7;
    PreferenceStore ps = new PreferenceStore(this, st);
    // Read once per creation, so changed settings take effect only when the service is created
    // again.
    useFahrenheit = ps.getBoolean("mbFahrenheit", false);
    notificationPermissionGranted = ps.getBoolean("mbGrantedNotificationPermission", false);
    boolean enableVibration = ps.getBoolean("mbEnableVibration", false);
    if (enableVibration) {
      levelToVibrate = ps.getInt("mnLevelToVibrate", 80);
      vibrationPattern = ps.getInt("mnVibrationPattern", 0);
    } else {
      // vibrationPattern stays 0 in this case.
      levelToVibrate = -1; // Disable vibration
    }
    startTime = ps.getInt("mnStartTime", 0);
    stopTime = ps.getInt("mnStopTime", 23);
    recordTempChanged = ps.getBoolean("mbRecordTempChanged", false);
    notificationIcon = ps.getInt("mnNotificationIcon", 0);

    mgr = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);

    HistoryDatabase db = new HistoryDatabase(this);
    BatteryEntry[] entries = db.queryLastTwo();
    if (entries != null) {
      batteryLevel = entries[1].level;
      batteryTimestamp = entries[1].timestamp;
      // Levels 50 then 47 with timestamps 1,800,000 ms apart give 0.5 hours and a rate of -6.0 per
      // hour. Equal timestamps make hours 0, and the float division then gives an infinite or NaN
      // rate instead of throwing.
      float hours = (batteryTimestamp - entries[0].timestamp) / 3.6E06F; // milliseconds per hour
      ratePerHour = (batteryLevel - entries[0].level) / hours;
      
      temperature = entries[1].temperature;
    }

    // The package name serves as the single channel ID.
    final String CHANNEL_ID = getPackageName();
    channelId = CHANNEL_ID;

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      String channelName = getString(R.string.notification_channel_name);
      // The channel is configured through the compat helpers, with lights and vibration off,
      // before it is created.
      CompatNotificationService.prepareChannel();
      NotificationChannel ch;
      ch = CompatNotificationService.createChannel(CHANNEL_ID, channelName);
      CompatNotificationService.setChannelGroup(ch);
      CompatNotificationService.setChannelDescription(ch);
      CompatNotificationService.setPublicVisibility(ch);
      CompatNotificationService.disableLights(ch);
      CompatNotificationService.disableVibration(ch);
      NotificationChannelCompat.configureChannel(ch);
      mgr.createNotificationChannel(ch);
    }

    // Registered here, and registered anew on every onStartCommand.
    batteryReceiver = new BatteryLevelReceiver(this, db);
    IntentFilter intent = new IntentFilter();
    intent.addAction(Intent.ACTION_BATTERY_CHANGED);
    // On API 34 and up the receiver is registered through the compat helper.
    // ACTION_BATTERY_CHANGED is sticky, so registering delivers the current state at once.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
      CompatNotificationService.registerReceiverCompat(this, batteryReceiver, intent);
    } else {
      registerReceiver(batteryReceiver, intent);
    }

    // Starts the alarm chain described at scheduleUpdateAlarm.
    scheduleUpdateAlarm();

    ComponentName componentName =
      new ComponentName(this, TestJobService.class);
    // MIN60 holds 60,000 ms, so the period is 900,000 ms and the linear backoff step is 60,000 ms.
    int MIN60 = 1000 * 60 /*Millis*/;
    // Scheduling again with job ID 123 replaces the pending job, so repeated onCreate calls leave
    // one job. The job persists across reboots and needs no network or charging.
    JobInfo jobInfo = new JobInfo.Builder(123, componentName)
      .setPeriodic(MIN60 * 15)
      .setBackoffCriteria(1000* 60,
              JobInfo.BACKOFF_POLICY_LINEAR)
      .setPersisted(true)
      .setRequiredNetworkType(JobInfo.NETWORK_TYPE_NONE)
      .setRequiresCharging(false)
      .build();
    JobScheduler jobScheduler =
      (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
    jobScheduler.schedule(jobInfo);

  }

  @Override
  public final void onDestroy() {
    super.onDestroy();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      // onCreate recreates the channel under the same ID.
      getSystemService(NotificationManager.class).deleteNotificationChannel(channelId);
    }
    // Passing true removes the notification along with the foreground status.
    stopForeground(true);
    if (batteryReceiver != null) {
      unregisterReceiver(batteryReceiver);
      batteryReceiver = null;
    }
    // Arming the alarm here restarts a stopped service within 15 minutes, including after the stop
    // in MainPreferenceActivity.onPause.
    scheduleUpdateAlarm();
  }

  @Override
  public final int onStartCommand(Intent intent, int flags, int startId) {
    try {
      // Uses whatever the fields hold now, which is the history seed on the first start. On API 26
      // and up, startForeground must follow startForegroundService promptly.
      Notification nf = buildNotification(batteryLevel, ratePerHour, temperature);
      startForeground(123, nf);
    } catch (Exception e) {
    }
    // Every start pushes the next alarm 15 minutes out, replacing the pending one.
    scheduleUpdateAlarm();
    
    // Unregistered first, so the receiver keeps one filter; registering again still delivers
    // the sticky battery state at each start.
    unregisterReceiver(batteryReceiver);
    IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
      CompatNotificationService.registerReceiverCompat(this, batteryReceiver, intentFilter);
    } else {
      registerReceiver(batteryReceiver, intentFilter);
    }
    // START_STICKY asks the system to recreate the service after it is killed; the possibly null
    // intent is not used here.
    return START_STICKY;
  }

  @Override
  public final IBinder onBind(Intent intent) {
    // Binding is not supported; the service is only started.
    return null;
  }

  /**
   * Holds 101 icons indexed by level 0..100, used only when notificationIcon is neither 1 nor 2.
   */
  public static final int batteryLevelIcons[] = { 
    R.drawable.ic_level_0, R.drawable.ic_level_1, R.drawable.ic_level_2, R.drawable.ic_level_3, R.drawable.ic_level_4, 
    R.drawable.ic_level_5, R.drawable.ic_level_6, R.drawable.ic_level_7, R.drawable.ic_level_8, R.drawable.ic_level_9, 
    R.drawable.ic_level_10, R.drawable.ic_level_11, R.drawable.ic_level_12, R.drawable.ic_level_13, R.drawable.ic_level_14, 
    R.drawable.ic_level_15, R.drawable.ic_level_16, R.drawable.ic_level_17, R.drawable.ic_level_18, R.drawable.ic_level_19, 
    R.drawable.ic_level_20, R.drawable.ic_level_21, R.drawable.ic_level_22, R.drawable.ic_level_23, R.drawable.ic_level_24,
    R.drawable.ic_level_25, R.drawable.ic_level_26, R.drawable.ic_level_27, R.drawable.ic_level_28, R.drawable.ic_level_29,
    R.drawable.ic_level_30, R.drawable.ic_level_31, R.drawable.ic_level_32, R.drawable.ic_level_33, R.drawable.ic_level_34,
    R.drawable.ic_level_35, R.drawable.ic_level_36, R.drawable.ic_level_37, R.drawable.ic_level_38, R.drawable.ic_level_39,
    R.drawable.ic_level_40, R.drawable.ic_level_41, R.drawable.ic_level_42, R.drawable.ic_level_43, R.drawable.ic_level_44,
    R.drawable.ic_level_45, R.drawable.ic_level_46, R.drawable.ic_level_47, R.drawable.ic_level_48, R.drawable.ic_level_49,
    R.drawable.ic_level_50, R.drawable.ic_level_51, R.drawable.ic_level_52, R.drawable.ic_level_53, R.drawable.ic_level_54,
    R.drawable.ic_level_55, R.drawable.ic_level_56, R.drawable.ic_level_57, R.drawable.ic_level_58, R.drawable.ic_level_59,
    R.drawable.ic_level_60, R.drawable.ic_level_61, R.drawable.ic_level_62, R.drawable.ic_level_63, R.drawable.ic_level_64,
    R.drawable.ic_level_65, R.drawable.ic_level_66, R.drawable.ic_level_67, R.drawable.ic_level_68, R.drawable.ic_level_69,
    R.drawable.ic_level_70, R.drawable.ic_level_71, R.drawable.ic_level_72, R.drawable.ic_level_73, R.drawable.ic_level_74,
    R.drawable.ic_level_75, R.drawable.ic_level_76, R.drawable.ic_level_77, R.drawable.ic_level_78, R.drawable.ic_level_79,
    R.drawable.ic_level_80, R.drawable.ic_level_81, R.drawable.ic_level_82, R.drawable.ic_level_83, R.drawable.ic_level_84,
    R.drawable.ic_level_85, R.drawable.ic_level_86, R.drawable.ic_level_87, R.drawable.ic_level_88, R.drawable.ic_level_89,
    R.drawable.ic_level_90, R.drawable.ic_level_91, R.drawable.ic_level_92, R.drawable.ic_level_93, R.drawable.ic_level_94,
    R.drawable.ic_level_95, R.drawable.ic_level_96, R.drawable.ic_level_97, R.drawable.ic_level_98, R.drawable.ic_level_99,
    R.drawable.ic_level_100,
  };
}
