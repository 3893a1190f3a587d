/*
 * Holds three untyped slots (primary, secondary, holder) and a flag, which each constructor fills
 * with different objects so one class can serve as a cached preference string, a spatializer
 * wrapper, a status-report sender or a settings continuation that starts report upload. Each
 * method casts the slots to the types its matching constructor stored, so a method called on an
 * instance built another way fails with ClassCastException. create() hands a completing job to the
 * executor, and sendReport chains its work onto the task that job completes. The static
 * processState is shared by all instances and copied into every report built.
 */
package app.report;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.media.Spatializer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import com.google.android.gms.internal.ads.AppStatus;
import com.google.android.gms.internal.ads.AudioUtil;
import com.google.android.gms.internal.ads.EmptyContinuation;
import com.google.android.gms.internal.ads.AdsProxy;
import com.google.android.gms.internal.ads.AudioAttributesHolder;
import com.google.android.gms.internal.ads.StatusContinuation;
import com.google.android.gms.internal.ads.SpatializerListener;
import actions.CodedTask;
import com.google.android.gms.internal.ads.AudioOutput;
import com.google.android.gms.internal.ads.HandlerExecutor;
import com.google.android.gms.internal.ads.EmptyResultJob;
import com.google.android.gms.internal.ads.SpatializerCallback;
import com.google.android.gms.internal.ads.AudioAttributesSlot;
import com.google.android.gms.internal.ads.AppStatusBuilder;
import com.google.android.gms.internal.ads.Format;

import app.crashlytics.report.ReportBase;

import core.ControllerHolder;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.LinkedList;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

import prefs.PreferenceStore;
import reports.Report;
import results.Results;
import settings.AppSettings;
import upload.ReportUploader;
import upload.UploadJob;

public final class ReportSender implements SuccessContinuation {
    /**
     * Shared across instances and read each time sendReport builds a status, so a change affects
     * only reports built afterwards.
     */
    public static volatile int processState = 1;
    public Object primary;
    public Object secondary;
    public Object holder;
    public boolean enabled;

    public ReportSender(AdsProxy proxy) {
        this.enabled = false;
        this.primary = null;
        this.secondary = null;
        holder = proxy;
    }

    /**
     * primary keeps the preference key and secondary the cached value; enabled starts false and
     * marks whether the value has been loaded yet. checkNotEmpty rejects a null or empty key here
     * rather than at first read.
     */
    public ReportSender(PreferenceStore prefs, String prefName) {
        holder = prefs;
        Preconditions.checkNotEmpty(prefName);
        primary = prefName;
    }

    public ReportSender(Object primary, AudioOutput secondary) {
        this.enabled = false;
        this.primary = primary;
        this.secondary = secondary;
        this.holder = null;
    }

    /**
     * Arguments shift by one slot: the context goes to primary, the second argument to secondary
     * and the third to holder, which is how create() stores the executor and task.
     */
    public ReportSender(Context context, Object primary, Object secondary, boolean isEnabled) {
        this.primary = context;
        this.secondary = primary;
        this.holder = secondary;
        this.enabled = isEnabled;
    }

    public ReportSender() {
    }

    /**
     * Either branch gives the executor a job holding the same completion source, so the returned
     * sender's task always waits on that job; isEnabled only chooses which job runs and is kept as
     * the sender's enabled flag.
     */
    public static ReportSender create(Context context, ExecutorService executor, boolean isEnabled) {
        TaskCompletionSource source = new TaskCompletionSource();
        if (isEnabled) {
            executor.execute(new CodedTask(context, 15, source));
        } else {
            executor.execute(new EmptyResultJob(source, 13));
        }
        return new ReportSender(context, executor, source.getTask(), isEnabled);
    }

    /**
     * First call reads the preference once and caches the result, even null; later calls return
     * the cache without touching preferences.
     */
    public String readStoredValue() {
        if (!enabled) {
            SharedPreferences currentPrefs = ((PreferenceStore) holder).getPreferences();
            enabled = true;
            secondary = currentPrefs.getString((String) primary, null);
        }
        return (String) secondary;
    }

    /**
     * Registers only while both slots are empty, so a second call is a no-op; the Handler on the
     * given looper is the executor on which state-change callbacks run.
     */
    public void addSpatializerListener(SpatializerCallback callback, Looper looper) {
        if (holder == null && secondary == null) {
            holder = new SpatializerListener(callback);
            Handler handler = new Handler(looper);
            secondary = handler;
            ((Spatializer) primary).addOnSpatializerStateChangedListener(new HandlerExecutor(handler, 2), (SpatializerListener) holder);
        }
    }

    public void register(int interval, long id, Exception exception) {
        sendReport(interval, id, exception, null, null);
    }

    public void register(int level, long id) {
        sendReport(level, id, null, null, null);
    }

    /**
     * A 16-channel eac3-joc format is checked with a 12-channel mask, and any other format uses
     * its own count, so 6 channels stays 6. A sample rate of -1 leaves the builder's default rate.
     */
    public boolean canBeSpatialized(AudioAttributesSlot context, Format metadata) {
        boolean flag =  "audio/eac3-joc".equals(metadata.sampleMimeType) && metadata.channelCount == 16;
        int channels = flag ? 12 : metadata.channelCount;
        AudioFormat.Builder builder =
                new AudioFormat.Builder()
                        .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                        .setChannelMask(AudioUtil.channelMask(channels));
        int sampleRate = metadata.sampleRate;
        if (sampleRate != -1) {
            builder.setSampleRate(sampleRate);
        }

        AudioFormat format = builder.build();
        Spatializer spatializer = (Spatializer) primary;
        // Audio attributes are built once per slot object and reused by later checks.
        if (context.holder == null) {
            context.holder = new AudioAttributesHolder(24);
        }
        return spatializer.canBeSpatialized(context.holder.audioAttributes, format);
    }

    /**
     * Updates the cache without setting enabled; if no read happened yet, the next read reloads
     * from preferences, which apply() has already updated in memory before its asynchronous disk
     * write.
     */
    public void storeValue(String str) {
        SharedPreferences.Editor edit = ((PreferenceStore) holder).getPreferences().edit();
        edit.putString((String) primary, str);
        edit.apply();
        secondary = str;
    }

    /**
     * Needs a Context in primary, an ExecutorService in secondary and a Task in holder, as
     * create() sets up.
     */
    public Task sendReport(int interval, long id, Exception exception, String sender, String message) {
        // When disabled, no status is built, but the result still waits for create()'s job before
        // the empty continuation runs on the executor.
        if (!enabled) {
            return ((Task) holder).onSuccessTask((ExecutorService) secondary, EmptyContinuation.INSTANCE);
        }
        AppStatusBuilder status = AppStatus.newBuilder();

        String str = ((Context) primary).getPackageName();
        // Every field write below is preceded by status.copyOnWrite(); keep that pairing when adding fields.
        status.copyOnWrite();
        AppStatus.setPackageName(status.record, str);
        status.copyOnWrite();
        AppStatus.setId(status.record, id);
        status.copyOnWrite();
        AppStatus.setProcessState(status.record, processState);

        // Stack trace and exception class are set together, and only when an exception is given;
        // both register overloads reach here with null sender and message.
        if (exception != null) {
            StringWriter writer = new StringWriter();
            exception.printStackTrace(new PrintWriter(writer));
            String stackTrace = writer.toString();
            status.copyOnWrite();
            AppStatus.setStackTrace(status.record, stackTrace);
            String itsClass  = exception.getClass().getName();
            status.copyOnWrite();
            AppStatus.setExceptionClass(status.record, itsClass);
        }

        if (message != null) {
            status.copyOnWrite();
            AppStatus.setMessage(status.record, message);
        }

        if (sender != null) {
            status.copyOnWrite();
            AppStatus.setSender(status.record, sender);
        }

        // The status continuation runs only if the task succeeds; a failed task passes its failure
        // through without running it.
        return ((Task) holder).onSuccessTask((ExecutorService) secondary, new StatusContinuation(status, interval));
    }

    /**
     * Runs as the continuation once app settings arrive; primary must be the report list, holder
     * the ReportTask, secondary the Executor for dispatch, and enabled is passed to the upload
     * job.
     */
    @Override
    public Task then(Object settings) throws IOException {
        Task result;
        AppSettings org_settings = (AppSettings) settings;
        // With null settings no report is tagged and no upload starts; the returned task still
        // completes with null.
        if (org_settings == null) {
            Log.w("FirebaseCrashlytics", "Received null app settings, cannot send reports during app startup.", null);
            result = ReportBase.forResult(null);
        } else {
            for (Report next : (LinkedList<Report>) primary) {
                // Only type 1 reports receive the organization id.
                if (next.getType() == 1) {
                    ReportController.appendOrganizationId(next.getIdentifier(), org_settings.organizationId);
                }
            }
            // The controller is prepared before its uploader factory is asked for an uploader.
            ReportController.prepare((ReportController) ((ControllerHolder) ((ReportTask) holder).owner).controller);
            ReportUploader uploader = ((ReportController) ((ControllerHolder) ((ReportTask) holder).owner).controller).uploaders.create(org_settings);
            LinkedList reports = (LinkedList) primary;
            boolean uploadEnabled = enabled;
            // Locking the uploader keeps at most one upload thread; later calls only log at debug
            // level.
            synchronized (uploader) {
                if (uploader.uploadThread != null) {
                    if (Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)) {
                        Log.d("FirebaseCrashlytics", "Report upload has already been started.", null);
                    }
                } else {
                    UploadJob job = new UploadJob(uploader, reports, uploadEnabled);
                    uploader.uploadThread = new Thread(job, "Crashlytics Report Uploader");
                    uploader.uploadThread.start();
                }
            }
            // Settings are dispatched on the given executor before the controller's completion is
            // set.
            ResultDispatcher dispatcher = ((ReportController) ((ControllerHolder) ((ReportTask) holder).owner).controller).dispatcher;
            dispatcher.dispatch(Results.of(org_settings), (Executor) secondary);
            ((ReportController) ((ControllerHolder) ((ReportTask) holder).owner).controller).completion.setResult(null);
            // Completes at once; upload continues on its own thread.
            result = ReportBase.forResult(null);
        }
        return result;
    }

}
