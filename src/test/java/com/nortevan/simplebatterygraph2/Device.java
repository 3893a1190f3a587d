package com.nortevan.simplebatterygraph2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.os.BatteryManager;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;

import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/** What the device does around the app: the store, the service start, the battery broadcasts. */
public final class Device {
    private Device() {
    }

    /** Installs the store's billing service, as a device with the store has it. */
    static InAppBillingService installStore(Application app) {
        ServiceInfo info = new ServiceInfo();
        info.packageName = "com.android.vending";
        info.name = "com.android.vending.billing.InAppBillingService";
        ComponentName component = new ComponentName(info.packageName, info.name);
        shadowOf(app.getPackageManager()).addOrUpdateService(info);
        shadowOf(app.getPackageManager()).addIntentFilterForService(component,
                new IntentFilter("com.android.vending.billing.InAppBillingService.BIND"));
        InAppBillingService store = new InAppBillingService(app);
        shadowOf(app).setComponentNameAndServiceForBindService(component, store);
        return store;
    }

    /** Starts the service that the app asked for, as the system does. */
    static ServiceController<SimpleBatteryGraphService> startRequestedService(Application app) {
        Intent intent = shadowOf(app).getNextStartedService();
        return Robolectric.buildService(SimpleBatteryGraphService.class, intent).create().startCommand(0, 1);
    }

    /** A fixed afternoon for the app's clock, so times and rates don't depend on the host. */
    public static final long NOW = 1_800_000_000_000L;

    public static void setClock() {
        android.os.SystemClock.setCurrentTimeMillis(NOW);
    }

    static void sendBattery(Context context, int level, int plugged, int temperature) {
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, temperature));
        idle();
    }

    /** Finishes the billing client's queued work and what it posted to the UI thread. */
    static void finishBilling(SimpleBatteryGraphActivity activity) throws Exception {
        idle();
        activity.billingClient.executor.submit(() -> null).get(10, TimeUnit.SECONDS);
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
