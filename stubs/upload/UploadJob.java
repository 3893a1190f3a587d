// Stand-in for the crash-report SDK's upload job: sends each report when enabled, drops them
// when not, then frees the uploader for the next run.
package upload;

import java.util.List;

import reports.Report;

public final class UploadJob implements Runnable {
    public final ReportUploader uploader;
    public final List<Report> reports;
    public final boolean enabled;

    public UploadJob(ReportUploader uploader, List<Report> reports, boolean enabled) {
        this.uploader = uploader;
        this.reports = reports;
        this.enabled = enabled;
    }

    @Override
    public void run() {
        if (enabled) {
            for (Report report : reports) {
                uploader.upload(report);
            }
        }
        synchronized (uploader) {
            uploader.uploadThread = null;
        }
    }
}
