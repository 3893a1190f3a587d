// Stand-in for the crash-report SDK's uploader. The crash-report server can't be had: received is
// this stand-in's server side, which keeps what it is sent.
package upload;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import reports.Report;
import settings.AppSettings;

public final class ReportUploader {
    public final AppSettings settings;
    public final List<Report> received = new CopyOnWriteArrayList<>();
    public Thread uploadThread;

    public ReportUploader(AppSettings settings) {
        this.settings = settings;
    }

    public boolean upload(Report report) {
        return received.add(report);
    }
}
