package app.report;

import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import settings.AppSettings;
import upload.ReportUploader;

/**
 * Sends the stored crash reports once settings have arrived: its uploaders make the uploader for
 * those settings, its dispatcher passes the settings on, and completion ends the run.
 */
public final class ReportController {
    /** The organization id recorded for each report identifier before upload. */
    public static final Map<String, String> organizationIds = new ConcurrentHashMap<>();

    public interface UploaderFactory {
        ReportUploader create(AppSettings settings);
    }

    public final UploaderFactory uploaders;
    public final ResultDispatcher dispatcher = new ResultDispatcher();
    public final TaskCompletionSource completion = new TaskCompletionSource();
    public volatile long preparedAt;

    public ReportController(UploaderFactory uploaders) {
        this.uploaders = uploaders;
    }

    public static void appendOrganizationId(String identifier, String organizationId) {
        if (identifier != null && organizationId != null) {
            organizationIds.put(identifier, organizationId);
        }
    }

    /** Marks the start of an upload run. */
    public static void prepare(ReportController controller) {
        controller.preparedAt = System.currentTimeMillis();
    }
}
