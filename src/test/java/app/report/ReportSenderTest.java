/*
 * Robolectric tests for ReportSender in the roles these tests give it. It keeps a string value in
 * a PreferenceStore under a given name. It builds AppStatus records through a task on a supplied
 * executor. It takes AppSettings and starts uploads through a ReportController. It registers
 * spatializer listeners. Each test builds senders directly and sets their fields by hand where
 * needed. await blocks on a Task with a latch so asynchronous results can be asserted, and the
 * single-thread executor is shut down after every test.
 */
package app.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.media.AudioManager;
import android.media.Spatializer;
import android.os.Looper;

import com.google.android.gms.internal.ads.AppStatus;
import com.google.android.gms.internal.ads.AudioOutput;
import com.google.android.gms.internal.ads.HandlerExecutor;
import com.google.android.gms.internal.ads.AudioAttributesSlot;
import com.google.android.gms.internal.ads.Format;
import com.google.android.gms.tasks.Task;

import core.ControllerHolder;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import prefs.PreferenceStore;
import reports.Report;
import settings.AppSettings;
import upload.ReportUploader;

@RunWith(RobolectricTestRunner.class)
public class ReportSenderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Passed to senders as their background executor, and shut down in tearDown so no worker
     * outlives its test.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    @After
    public void tearDown() {
        executor.shutdownNow();
    }

    /** Waits for the task by continuing it on the calling thread. */
    private static Object await(Task task) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        // The listener runs on whichever thread completes the task, and the latch lets the test
        // thread wait up to five seconds.
        task.addOnCompleteListener(Runnable::run, completed -> done.countDown());
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // getResult rethrows a task failure, so a failed task fails the test instead of returning
        // a value.
        return task.getResult();
    }

    @Test
    public void storedValueIsReadOnceAndKeptAcrossSenders() {
        PreferenceStore store = new PreferenceStore(app, 3);
        ReportSender sender = new ReportSender(store, "installation_id");
        // Nothing has been stored under the name yet, so the read gives null.
        assertNull(sender.readStoredValue());
        sender.storeValue("abc");
        assertEquals("abc", sender.readStoredValue());
        // A fresh sender over a fresh store finds the value, so storeValue persisted it rather
        // than only holding it in memory.
        assertEquals("abc", new ReportSender(new PreferenceStore(app, 3), "installation_id").readStoredValue());
    }

    @Test(expected = IllegalArgumentException.class)
    public void anEmptyNameIsRefused() {
        // The constructor rejects an empty name.
        new ReportSender(new PreferenceStore(app, 3), "");
    }

    @Test
    public void enabledSenderBuildsTheStatusRecord() throws Exception {
        // The flag passed as true makes this sender enabled.
        ReportSender sender = ReportSender.create(app, executor, true);
        AppStatus record = (AppStatus) await(sender.sendReport(3, 42L, new IllegalStateException("boom"), "graph", "hello"));
        assertEquals(app.getPackageName(), record.packageName);
        assertEquals(42L, record.id);
        assertEquals(ReportSender.processState, record.processState);
        // The stack-trace text starts with the throwable's class name and message.
        assertTrue(record.stackTrace.startsWith("java.lang.IllegalStateException: boom"));
        assertEquals("java.lang.IllegalStateException", record.exceptionClass);
        assertEquals("hello", record.message);
        assertEquals("graph", record.sender);
        assertEquals(3, record.level);
        assertEquals(app.getPackageName(), record.source);

        sender.register(5, 7L);
        // With no throwable, sender or message passed, the record carries a null stack trace.
        AppStatus plain = (AppStatus) await(sender.sendReport(5, 7L, null, null, null));
        assertNull(plain.stackTrace);
    }

    @Test
    public void disabledSenderBuildsNothing() throws Exception {
        ReportSender sender = ReportSender.create(app, executor, false);
        assertFalse(sender.enabled);
        // A disabled sender's task still completes, with a null result.
        assertNull(await(sender.sendReport(3, 42L, new IllegalStateException("boom"), null, null)));
    }

    @Test
    public void settingsStartOneUploadDispatchAndComplete() throws Exception {
        ReportController controller = new ReportController(ReportUploader::new);
        ReportUploader[] made = new ReportUploader[1];
        // This factory keeps the uploader it builds, so the test can inspect what reached it.
        ReportController withUploader = new ReportController(settings -> made[0] = new ReportUploader(settings));
        CountDownLatch dispatched = new CountDownLatch(1);
        // This listener counts down once the dispatcher reports its results.
        withUploader.dispatcher.listeners.add(results -> dispatched.countDown());
        ReportSender sender = new ReportSender();
        // Two queued reports whose second arguments differ, 1 and 0. Only the first is expected to
        // be given the organization id.
        sender.primary = new LinkedList<>(Arrays.asList(new Report("native-1", 1), new Report("java-1", 0)));
        sender.secondary = executor;
        sender.holder = new ReportTask(new ControllerHolder(withUploader));
        sender.enabled = true;

        // The task returned by then completes with a null result once the settings are accepted.
        assertTrue(await(sender.then(new AppSettings("org-7"))) == null);
        // Uploads run on the executor, so the test polls for up to five seconds until both reports
        // reach the uploader.
        for (int i = 0; i < 500 && made[0].received.size() < 2; i++) {
            java.lang.Thread.sleep(10);
        }
        assertEquals(2, made[0].received.size());
        // organizationIds is a static map keyed by report name.
        assertEquals("org-7", ReportController.organizationIds.get("native-1"));
        assertFalse(ReportController.organizationIds.containsKey("java-1"));
        assertTrue(dispatched.await(5, TimeUnit.SECONDS));
        assertTrue(withUploader.completion.getTask().isComplete());
        assertTrue(withUploader.preparedAt > 0);

        // Around a fresh controller, then(null) returns a task that is already complete, and the
        // controller's completion stays pending.
        sender.holder = new ReportTask(new ControllerHolder(controller));
        assertTrue(sender.then(null).isComplete());
        assertFalse(controller.completion.getTask().isComplete());
    }

    @Test
    public void spatializerListenerRegistersOnceAndChecksFormats() {
        Spatializer spatializer = app.getSystemService(AudioManager.class).getSpatializer();
        ReportSender sender = new ReportSender(spatializer, (AudioOutput) null);
        sender.addSpatializerListener(() -> { }, Looper.getMainLooper());
        // The second add is ignored, so the platform spatializer ends up with exactly one
        // listener.
        sender.addSpatializerListener(() -> { }, Looper.getMainLooper());
        // Reflection reads the spatializer's internal listener list to count registrations.
        List<?> listeners = ReflectionHelpers.getField(ReflectionHelpers.getField(spatializer, "mStateListenerMgr"), "mListeners");
        assertEquals(1, listeners.size());
        HandlerExecutor executor = ReflectionHelpers.getField(listeners.get(0), "mExecutor");
        // The registered listener's executor posts to the looper passed in.
        assertSame(Looper.getMainLooper(), executor.handler.getLooper());
        AudioAttributesSlot audio = new AudioAttributesSlot();
        // The first check returns false for an eac3-joc format and fills the slot's holder.
        assertFalse(sender.canBeSpatialized(audio, new Format("audio/eac3-joc", 16, 48000)));
        Object attributes = audio.holder;
        sender.canBeSpatialized(audio, new Format("audio/mp4a-latm", 2, -1));
        // A second check with a different format reuses the holder made by the first.
        assertSame("attributes are made once", attributes, audio.holder);
    }
}
