/*
 * Runs the ad click and impression URL paths through SkuQueryTask and a SignalUrlHandler, then the
 * dialog, worker and package-change paths, all on Robolectric's application and main looper.
 */
package app.graph;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import app.billing.SkuQueryTask;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.ads.ContextHolder;
import com.google.android.gms.internal.ads.DebugDialogTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import signals.SignalProvider;
import signals.SignalUrlHandler;
import worker.ClientWrapper;
import worker.SyncManager;
import worker.WorkQueue;

/** The ads SDK paths in the app's classes, run on the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AdsPathsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A URL gets signals only when its host is one of these or a subdomain of one, and its path
     * holds one of these parts; the impression test checks each side.
     */
    private final List<String> hosts = Arrays.asList("googleadservices.com", "doubleclick.net");
    private final List<String> paths = Arrays.asList("/pagead/", "/aclk");

    /**
     * The view is laid out at the given width by 50 pixels, so the signal text starts with that
     * size, as in "320x50:0".
     */
    private IObjectWrapper adView(int width) {
        View view = new View(app);
        view.layout(0, 0, width, 50);
        return ObjectWrapper.wrap(view);
    }

    /**
     * Each call builds a fresh handler; mode 3 takes one click Uri and returns a Uri, while mode 4
     * takes a list of impression Uris and returns a list.
     */
    private Object run(int mode, Object input, IObjectWrapper view) throws Exception {
        SignalUrlHandler handler = new SignalUrlHandler(new SignalProvider(), app, hosts, paths);
        return new SkuQueryTask(handler, input, view, mode).call();
    }

    @Test
    public void clickUrlGetsTheViewSignals() throws Exception {
        Uri click = (Uri) run(3, Uri.parse("https://www.googleadservices.com/pagead/aclk?sa=L"), adView(320));
        assertEquals("320x50:0", click.getQueryParameter("ms"));
        // The existing sa parameter survives alongside the added ms.
        assertEquals("L", click.getQueryParameter("sa"));
        try {
            // A wrapped null view yields no signals, and the task fails with this message instead
            // of returning the bare URL.
            run(3, Uri.parse("https://www.googleadservices.com/pagead/aclk"), ObjectWrapper.wrap(null));
            throw new AssertionError("no signals, no ms");
        } catch (Exception e) {
            assertEquals("Failed to append spam signals to click url.", e.getMessage());
        }
    }

    @Test
    public void onlyMatchingImpressionUrlsAreTagged() throws Exception {
        ArrayList<Uri> urls = new ArrayList<>(Arrays.asList(
                Uri.parse("https://ad.doubleclick.net/pagead/adview?ai=1&ms=old"),
                Uri.parse("https://doubleclick.net.example.com/pagead/adview"),
                Uri.parse("https://googleadservices.com/other")));
        List<?> tagged = (List<?>) run(4, urls, adView(300));
        assertEquals(3, tagged.size());
        // The old ms value is replaced, not kept beside the new one, while ai stays.
        assertEquals(Arrays.asList("300x50:0"), ((Uri) tagged.get(0)).getQueryParameters("ms"));
        assertEquals("1", ((Uri) tagged.get(0)).getQueryParameter("ai"));
        // doubleclick.net.example.com only starts with a listed host, so it comes back unchanged
        // and in the same place.
        assertEquals(urls.get(1), tagged.get(1));
        // This host is listed, but the path /other holds no listed part, so it too is returned as
        // given.
        assertEquals(urls.get(2), tagged.get(2));
        // Each row holds the input, the view and the message the task is expected to fail with.
        for (Object[] failing : new Object[][] {{new ArrayList<Uri>(), adView(300), "Empty impression URLs result."},
                {urls, ObjectWrapper.wrap(null), "Failed to get view signals."}}) {
            try {
                run(4, failing[0], (IObjectWrapper) failing[1]);
                throw new AssertionError(failing[2]);
            } catch (Exception e) {
                assertEquals(failing[2], e.getMessage());
            }
        }
    }

    @Test
    public void dialogKindsStoreTheButtonRunTheTaskOrOpenTheHelpPage() {
        AtomicInteger pressed = new AtomicInteger();
        // Kind 1 stores the pressed button id, here -1, in the AtomicInteger.
        new DialogClickListener(pressed, 1).onClick(null, -1);
        assertEquals(-1, pressed.get());
        AtomicInteger ran = new AtomicInteger();
        // Kind 2 runs the wrapped task once.
        new DialogClickListener(new DebugDialogTask(ran::incrementAndGet), 2).onClick(null, -1);
        assertEquals(1, ran.get());
        // Kind 3 starts a view intent for the help page from the holder's context.
        new DialogClickListener(new ContextHolder(app), 3).onClick(null, -1);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://support.google.com/dfp_premium/answer/7160685#push", opened.getDataString());
    }

    @Test
    public void workerKindHandsTheRangeToTheSyncManager() {
        SyncManager sync = new SyncManager(new ClientWrapper(new WorkQueue(Looper.getMainLooper())));
        new UsageTask(new client.ClientHolder(sync), 100L, 200L, 1).run();
        // The range travels through the main looper's queue, so nothing is recorded until the
        // looper is idled.
        assertTrue(sync.ranges.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new long[] {100L, 200L}, sync.ranges.get(0));
    }

    @Test
    public void servicesWatcherReactsOnlyToThePlayServicesPackage() {
        BatteryBroadcastReceiver receiver = new BatteryBroadcastReceiver(new clients.ClientHolder(new services.ServiceWatcher()));
        // Another package, and an intent with no data, both pass without effect; only the Play
        // services package reaches the watcher.
        receiver.onReceive(app, new Intent(Intent.ACTION_PACKAGE_CHANGED, Uri.parse("package:com.example.other")));
        receiver.onReceive(app, new Intent(Intent.ACTION_PACKAGE_CHANGED));
        try {
            receiver.onReceive(app, new Intent(Intent.ACTION_PACKAGE_CHANGED, Uri.parse("package:com.google.android.gms")));
            throw new AssertionError("the services package takes the watcher's path");
        } catch (NullPointerException expected) {
            // The watcher's path ends in `throw null`, as the code says.
        }
    }
}
