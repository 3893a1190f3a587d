/*
 * Runs the whole app in Robolectric and asserts nothing; what it gives is the printed header, the
 * notification title and a PNG of the main window. Native graphics mode and the 360×640 dp xhdpi
 * qualifiers give the decor view a real size and real pixels to draw. Unlike the other tests it
 * starts the clock from the host's current time, so the dates on screen are today's.
 */
package com.nortevan.simplebatterygraph2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Starts the app as a device would: the launcher activity through its lifecycle, the service it
 * asks for, then a few battery broadcasts. Prints the header and the notification's title and
 * writes target/main-window.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        // The device's clock shows today; the app's time moves only as this start advances it.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        Application app = RuntimeEnvironment.getApplication();
        // The store is installed before the activity and the service is started from the
        // activity's own request, in the order a device would do it.
        Device.installStore(app);
        SimpleBatteryGraphActivity activity = Robolectric.buildActivity(SimpleBatteryGraphActivity.class).setup().get();
        Device.startRequestedService(app);
        // Each row holds level, plugged state and temperature in tenths; the third switches to AC
        // power while the level still falls to 56, then the fourth rises to 58.
        int[][] broadcasts = {{58, 0, 291}, {57, 0, 296}, {56, BatteryManager.BATTERY_PLUGGED_AC, 301}, {58, BatteryManager.BATTERY_PLUGGED_AC, 305}};
        for (int[] b : broadcasts) {
            // The 12-minute gaps put the last broadcast 48 minutes after the start.
            ShadowSystemClock.advanceBy(Duration.ofMinutes(12));
            Device.sendBattery(app, b[0], b[1], b[2]);
        }
        // Waits for the billing client's queued work and what it posted to the UI thread, so the
        // header and window are read after billing has settled.
        Device.finishBilling(activity);
        System.out.println("Header: " + activity.headerView.getText());
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(123);
        System.out.println("Notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE));
        View window = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which the configured screen qualifiers
        // decide.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // A relative path, resolved against the working directory; if there is no target
        // directory, FileOutputStream throws and the test fails.
        File png = new File("target/main-window.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Main window: " + png.getAbsolutePath());
    }
}
