/*
 * Periodic job that starts SimpleBatteryGraphService, as a foreground service on API 26 and up and
 * a plain start earlier. Returning false from both callbacks marks the work done and asks for no
 * reschedule.
 */
package com.nortevan.simplebatterygraph2;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Build;

import compat.CompatNotificationService;

public final class TestJobService extends JobService {
  @Override
  public final boolean onStartJob(final JobParameters params) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      try {
        Intent sv = new Intent(this, SimpleBatteryGraphService.class);
        CompatNotificationService.startForegroundService(this, sv);
      } catch (Exception e) {
      }
    } else {
      startService(new Intent(this, SimpleBatteryGraphService.class));
    }
    return false;
  }
  
  @Override
  public final boolean onStopJob(final JobParameters params) {
    return false;
  }
}
