package app.report;

import core.ControllerHolder;

/** The upload step of a report run; owner holds the controller whose reports it sends. */
public final class ReportTask {
    public final ControllerHolder owner;

    public ReportTask(ControllerHolder owner) {
        this.owner = owner;
    }
}
