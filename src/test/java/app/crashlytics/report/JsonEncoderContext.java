package app.crashlytics.report;

import encoding.EncoderContext;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** An EncoderContext that writes each report part as a JSON object, through ReportEncoder. */
public final class JsonEncoderContext implements EncoderContext {
    private static final Map<Class<?>, ReportEncoder> ENCODERS = new HashMap<>();

    static {
        ENCODERS.put(CustomAttribute.class, ReportEncoder.customAttributeEncoder);
        ENCODERS.put(CrashlyticsReport.class, ReportEncoder.reportEncoder);
        ENCODERS.put(FilesPayload.class, ReportEncoder.filesPayloadEncoder);
        ENCODERS.put(ReportFile.class, ReportEncoder.fileEncoder);
        ENCODERS.put(Application.class, ReportEncoder.applicationEncoder);
        ENCODERS.put(Device.class, ReportEncoder.deviceEncoder);
        ENCODERS.put(Session.class, ReportEncoder.sessionEncoder);
        ENCODERS.put(ApplicationExecution.class, ReportEncoder.applicationExecutionEncoder);
        ENCODERS.put(BinaryImage.class, ReportEncoder.binaryImageEncoder);
        ENCODERS.put(ExecutionDetails.class, ReportEncoder.executionDetailsEncoder);
        ENCODERS.put(ExceptionInfo.class, ReportEncoder.exceptionInfoEncoder);
        ENCODERS.put(Signal.class, ReportEncoder.signalEncoder);
        ENCODERS.put(Thread.class, ReportEncoder.threadEncoder);
        ENCODERS.put(Frame.class, ReportEncoder.frameEncoder);
        ENCODERS.put(Battery.class, ReportEncoder.batteryEncoder);
        ENCODERS.put(Event.class, ReportEncoder.eventEncoder);
        ENCODERS.put(Log.class, ReportEncoder.logEncoder);
        ENCODERS.put(OperatingSystem.class, ReportEncoder.operatingSystemEncoder);
        ENCODERS.put(User.class, ReportEncoder.userEncoder);
    }

    public final JSONObject json = new JSONObject();

    /** Report parts become objects, lists arrays and bytes strings. */
    public static Object toJson(Object value) {
        if (value == null) {
            return JSONObject.NULL;
        }
        ReportEncoder encoder = ENCODERS.get(value.getClass());
        if (encoder != null) {
            JsonEncoderContext nested = new JsonEncoderContext();
            encoder.encode(value, nested);
            return nested.json;
        }
        if (value instanceof List) {
            JSONArray array = new JSONArray();
            for (Object item : (List<?>) value) {
                array.put(toJson(item));
            }
            return array;
        }
        if (value instanceof byte[]) {
            return new String((byte[]) value, StandardCharsets.UTF_8);
        }
        return value;
    }

    private EncoderContext put(String name, Object value) {
        try {
            json.put(name, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(name, e);
        }
        return this;
    }

    @Override
    public EncoderContext addObject(String name, Object value) {
        return put(name, toJson(value));
    }

    @Override
    public EncoderContext addInt(String name, int value) {
        return put(name, value);
    }

    @Override
    public EncoderContext addLong(String name, long value) {
        return put(name, value);
    }

    @Override
    public EncoderContext addBoolean(String name, boolean value) {
        return put(name, value);
    }
}
