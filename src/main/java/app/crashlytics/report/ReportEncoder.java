/*
 * A single ObjectEncoder class writes every report type, and the int index chosen at construction
 * decides which type an instance handles. encode switches on that index, casts the value to the
 * matching type and adds its fields to the ObjectEncoderContext under fixed names. Nested report
 * objects and lists are passed back to the context to encode. The twenty static instances fix one
 * index per type. The names written here are the keys of the encoded output, so renaming one
 * changes the format.
 */
package app.crashlytics.report;

import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import java.io.IOException;

public final class ReportEncoder implements ObjectEncoder<Object> {
    /**
     * Selects the branch in encode. It never changes after construction, so one instance always
     * encodes one type. Values 0 to 18 have their own case, and every other value falls through to
     * the User case.
     */
    public final int index;
    public ReportEncoder(int index) {
        this.index = index;
    }

    /**
     * Each constant's index matches the case in encode that handles the type in its name; for
     * example, sessionEncoder uses 7, and case 7 casts to Session.
     */
    public final static ReportEncoder customAttributeEncoder = new ReportEncoder(0);
    public final static ReportEncoder reportEncoder = new ReportEncoder(1);
    public final static ReportEncoder filesPayloadEncoder = new ReportEncoder(2);
    public final static ReportEncoder fileEncoder = new ReportEncoder(3);
    public final static ReportEncoder applicationEncoder = new ReportEncoder(4);
    /**
     * Index 5 writes no fields; encode throws for every value given to it.
     */
    public final static ReportEncoder nullEncoder = new ReportEncoder(5);
    public final static ReportEncoder deviceEncoder = new ReportEncoder(6);
    public final static ReportEncoder sessionEncoder = new ReportEncoder(7);
    public final static ReportEncoder applicationExecutionEncoder = new ReportEncoder(8);
    public final static ReportEncoder binaryImageEncoder = new ReportEncoder(9);
    public final static ReportEncoder executionDetailsEncoder = new ReportEncoder(10);
    public final static ReportEncoder exceptionInfoEncoder = new ReportEncoder(11);
    public final static ReportEncoder signalEncoder = new ReportEncoder(12);
    public final static ReportEncoder threadEncoder = new ReportEncoder(13);
    public final static ReportEncoder frameEncoder = new ReportEncoder(14);
    public final static ReportEncoder batteryEncoder = new ReportEncoder(15);
    public final static ReportEncoder eventEncoder = new ReportEncoder(16);
    public final static ReportEncoder logEncoder = new ReportEncoder(17);
    public final static ReportEncoder operatingSystemEncoder = new ReportEncoder(18);
    public final static ReportEncoder userEncoder = new ReportEncoder(19);

    /**
     * `obj` is the value being written into `writer`. Every branch casts
     * `obj` down to one concrete class. A different subclass of the same base, or a value of the
     * wrong type, throws `ClassCastException`.
     */
    @Override
    public final void encode(Object obj, ObjectEncoderContext writer) throws IOException {
        // Every case ends in return or throw, so no case falls through into the next; a new case
        // needs the same ending.
        switch (this.index) {
            case 0:
                CustomAttribute attribute = (CustomAttribute) obj;
                writer.add("key", attribute.key);
                writer.add("value", attribute.value);
                return;
            case 1:
                CrashlyticsReport report = (CrashlyticsReport) obj;
                writer.add("sdkVersion", report.sdkVersion);
                writer.add("gmpAppId", report.gmpAppId);
                // Primitive fields take the `int`, `long` or `boolean` overload of `add`. Nested
                // objects, lists and boxed values go through `add(String, Object)`.
                writer.add("platform", report.platform);
                writer.add("installationUuid", report.installationUuid);
                writer.add("buildVersion", report.buildVersion);
                writer.add("displayVersion", report.displayVersion);
                // session is laid out by case 7 and ndkPayload by case 2; either may be null.
                writer.add("session", report.session);
                writer.add("ndkPayload", report.ndkPayload);
                return;
            case 2:
                FilesPayload payload = (FilesPayload) obj;
                writer.add("files", payload.files);
                writer.add("orgId", payload.orgId);
                return;
            case 3:
                ReportFile file = (ReportFile) obj;
                writer.add("filename", file.filename);
                writer.add("contents", file.contents);
                return;
            case 4:
                Application application = (Application) obj;
                writer.add("identifier", application.identifier);
                writer.add("version", application.version);
                writer.add("displayVersion", application.displayVersion);
                // The organization field is always written as an explicit null, matching the
                // organization=null that Application.toString prints.
                writer.add("organization", null);
                writer.add("installationUuid", application.installationUuid);
                return;
            case 5:
                // Throwing null raises a NullPointerException, so a null value fails that way and
                // any other value fails with a ClassCastException.
                if (obj == null) {
                    throw null;
                }
                throw new ClassCastException();
            case 6:
                Device device = (Device) obj;
                writer.add("arch", device.arch);
                writer.add("model", device.model);
                writer.add("cores", device.cores);
                writer.add("ram", device.ram);
                writer.add("diskSpace", device.diskSpace);
                writer.add("simulator", device.simulator);
                writer.add("state", device.state);
                writer.add("manufacturer", device.manufacturer);
                writer.add("modelClass", device.modelClass);
                return;
            case 7:
                Session session = (Session) obj;
                writer.add("generator", session.generator);
                // The session identifier is sent as bytes in CrashlyticsReportBase.CHARSET rather
                // than as a string, so identifier must be non-null here.
                writer.add("identifier", session.identifier.getBytes(CrashlyticsReportBase.CHARSET));
                writer.add("startedAt", session.startedAt);
                // `endedAt` is a boxed `Long` written through `add(String, Object)`, so a still-open session
                // can pass null instead of a number.
                writer.add("endedAt", session.endedAt);
                writer.add("crashed", session.crashed);
                // app, user, os and device are Application, User, OperatingSystem and Device
                // values, laid out by case 4, the default case, case 18 and case 6; user, os and
                // device may be null.
                writer.add("app", session.app);
                writer.add("user", session.user);
                writer.add("os", session.os);
                writer.add("device", session.device);
                writer.add("events", session.events);
                writer.add("generatorType", session.generatorType);
                return;
            case 8:
                ApplicationExecution execution = (ApplicationExecution) obj;
                // execution is an ExecutionDetails, laid out by case 10.
                writer.add("execution", execution.execution);
                writer.add("customAttributes", execution.customAttributes);
                // background is a boxed Boolean, so a null is written as a null field rather than
                // as false.
                writer.add("background", execution.background);
                writer.add("uiOrientation", execution.uiOrientation);
                return;
            case 9:
                BinaryImage image = (BinaryImage) obj;
                writer.add("baseAddress", image.baseAddress);
                writer.add("size", image.size);
                writer.add("name", image.name);
                String str = image.uuid;
                // uuid is optional: a null uuid is written as a null field, otherwise as its bytes
                // in the same charset as the session identifier.
                writer.add("uuid", str != null ? str.getBytes(CrashlyticsReportBase.CHARSET) : null);
                return;
            case 10:
                ExecutionDetails details = (ExecutionDetails) obj;
                // These four fields are passed as objects, so the context lays out their contents
                // rather than this case.
                writer.add("threads", details.threads);
                writer.add("exception", details.exception);
                writer.add("signal", details.signal);
                writer.add("binaries", details.binaries);
                return;
            case 11:
                ExceptionInfo exception = (ExceptionInfo) obj;
                writer.add("type", exception.type);
                writer.add("reason", exception.reason);
                writer.add("frames", exception.frames);
                writer.add("causedBy", exception.causedBy);
                writer.add("overflowCount", exception.overflowCount);
                return;
            case 12:
                Signal signal = (Signal) obj;
                writer.add("name", signal.name);
                writer.add("code", signal.code);
                writer.add("address", signal.address);
                return;
            case 13:
                Thread thread = (Thread) obj;
                writer.add("name", thread.name);
                writer.add("importance", thread.importance);
                writer.add("frames", thread.frames);
                return;
            case 14:
                Frame frame = (Frame) obj;
                writer.add("pc", frame.pc);
                writer.add("symbol", frame.symbol);
                writer.add("file", frame.file);
                writer.add("offset", frame.offset);
                writer.add("importance", frame.importance);
                return;
            case 15:
                Battery battery = (Battery) obj;
                writer.add("batteryLevel", battery.batteryLevel);
                writer.add("batteryVelocity", battery.batteryVelocity);
                writer.add("proximityOn", battery.proximityOn);
                writer.add("orientation", battery.orientation);
                writer.add("ramUsed", battery.ramUsed);
                writer.add("diskUsed", battery.diskUsed);
                return;
            case 16:
                Event event = (Event) obj;
                writer.add("timestamp", event.timestamp);
                writer.add("type", event.type);
                writer.add("app", event.app);
                // The field named device holds a Battery, whose own layout is case 15; log may be
                // null.
                writer.add("device", event.device);
                writer.add("log", event.log);
                return;
            case 17:
                Log log = (Log) obj;
                writer.add("content", log.content);
                return;
            case 18:
                OperatingSystem os = (OperatingSystem) obj;
                writer.add("platform", os.platform);
                writer.add("version", os.version);
                writer.add("buildVersion", os.buildVersion);
                writer.add("jailbroken", os.jailbroken);
                return;
            // Index 19 lands here, and so does any index outside 0 to 18, which would then cast
            // its argument to `User`.
            default:
                User user = (User) obj;
                writer.add("identifier", user.identifier);
                return;
        }
    }
}
