/*
 * Builds one JSON data encoder with a ReportEncoder entry for each report part class. It then
 * turns an encoded report into a JSONObject so tests can read fields by key.
 */
package app.crashlytics.report;

import com.google.firebase.encoders.DataEncoder;
import com.google.firebase.encoders.json.JsonDataEncoderBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/** Encodes report parts as JSON with the encoders library's JSON encoder, through ReportEncoder. */
final class ReportJson {
    /**
     * Built once and shared by every test in the package; the JSON encoder picks an encoder by the
     * runtime class of each nested object, so each part class reached inside a report is mapped
     * here to its ReportEncoder instance.
     */
    static final DataEncoder ENCODER = new JsonDataEncoderBuilder()
            .registerEncoder(CustomAttribute.class, ReportEncoder.customAttributeEncoder)
            .registerEncoder(CrashlyticsReport.class, ReportEncoder.reportEncoder)
            .registerEncoder(FilesPayload.class, ReportEncoder.filesPayloadEncoder)
            .registerEncoder(ReportFile.class, ReportEncoder.fileEncoder)
            .registerEncoder(Application.class, ReportEncoder.applicationEncoder)
            .registerEncoder(Device.class, ReportEncoder.deviceEncoder)
            .registerEncoder(Session.class, ReportEncoder.sessionEncoder)
            .registerEncoder(ApplicationExecution.class, ReportEncoder.applicationExecutionEncoder)
            .registerEncoder(BinaryImage.class, ReportEncoder.binaryImageEncoder)
            .registerEncoder(ExecutionDetails.class, ReportEncoder.executionDetailsEncoder)
            .registerEncoder(ExceptionInfo.class, ReportEncoder.exceptionInfoEncoder)
            .registerEncoder(Signal.class, ReportEncoder.signalEncoder)
            .registerEncoder(Thread.class, ReportEncoder.threadEncoder)
            .registerEncoder(Frame.class, ReportEncoder.frameEncoder)
            .registerEncoder(Battery.class, ReportEncoder.batteryEncoder)
            .registerEncoder(Event.class, ReportEncoder.eventEncoder)
            .registerEncoder(Log.class, ReportEncoder.logEncoder)
            .registerEncoder(OperatingSystem.class, ReportEncoder.operatingSystemEncoder)
            .registerEncoder(User.class, ReportEncoder.userEncoder)
            .build();

    private ReportJson() {
    }

    /**
     * Takes Object so that any registered part, not only a whole report, can be encoded and
     * inspected.
     */
    static JSONObject toJson(Object report) throws JSONException {
        // encode returns the JSON as a String, which is parsed again here; text that does not
        // parse as an object surfaces as JSONException.
        return new JSONObject(ENCODER.encode(report));
    }
}
