package app.crashlytics.report;

/**
 * One shared instance exists per report type, and `index` picks the branch in `encode`. Each
 * constant's index must match its case number. The strings passed to the writer are the field keys
 * written for that type.
 */
public final class ReportEncoder implements encoding.FieldEncoder {
    public final int index;
    public ReportEncoder(int i) {
        this.index = i;
    }

    /**
     * Indices run 0 to 19 in the order of the cases below. Renumbering a constant without moving
     * its case makes it encode a different type.
     */
    public final static ReportEncoder customAttributeEncoder = new ReportEncoder(0);
    public final static ReportEncoder reportEncoder = new ReportEncoder(1);
    public final static ReportEncoder filesPayloadEncoder = new ReportEncoder(2);
    public final static ReportEncoder fileEncoder = new ReportEncoder(3);
    public final static ReportEncoder applicationEncoder = new ReportEncoder(4);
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
     * `obj` is the value being written and `obj2` must be an `EncoderContext`. Every branch casts
     * `obj` down to one concrete class. A different subclass of the same base, or a value of the
     * wrong type, throws `ClassCastException`.
     */
    @Override
    public final void encode(Object obj, Object obj2) {
        switch (this.index) {
            case 0:
                CustomAttribute arg0 = (CustomAttribute)((AttributeBase)obj);
                encoding.EncoderContext writer = (encoding.EncoderContext)obj2;
                writer.addObject("key", arg0.key);
                writer.addObject("value", arg0.value);
                return;
            case 1:
                CrashlyticsReport arg0_1 = (CrashlyticsReport)((CrashlyticsReportBase)obj);
                encoding.EncoderContext writer_1 = (encoding.EncoderContext)obj2;
                writer_1.addObject("sdkVersion", arg0_1.sdkVersion);
                writer_1.addObject("gmpAppId", arg0_1.gmpAppId);
                // Primitive fields use `addInt`, `addLong` or `addBoolean`. Nested objects, lists
                // and boxed values go through `addObject`.
                writer_1.addInt("platform", arg0_1.platform);
                writer_1.addObject("installationUuid", arg0_1.installationUuid);
                writer_1.addObject("buildVersion", arg0_1.buildVersion);
                writer_1.addObject("displayVersion", arg0_1.displayVersion);
                writer_1.addObject("session", arg0_1.session);
                writer_1.addObject("ndkPayload", arg0_1.ndkPayload);
                return;
            case 2:
                FilesPayload arg0_2 = (FilesPayload)((PayloadBase)obj);
                encoding.EncoderContext writer_2 = (encoding.EncoderContext)obj2;
                writer_2.addObject("files", arg0_2.files);
                writer_2.addObject("orgId", arg0_2.orgId);
                return;
            case 3:
                ReportFile arg0_3 = (ReportFile)((FileBase)obj);
                encoding.EncoderContext writer_3 = (encoding.EncoderContext)obj2;
                writer_3.addObject("filename", arg0_3.filename);
                writer_3.addObject("contents", arg0_3.contents);
                return;
            case 4:
                Application arg0_4 = (Application)((ApplicationBase)obj);
                encoding.EncoderContext writer_4 = (encoding.EncoderContext)obj2;
                writer_4.addObject("identifier", arg0_4.identifier);
                writer_4.addObject("version", arg0_4.version);
                writer_4.addObject("displayVersion", arg0_4.displayVersion);
                // `Application` has no organization field, so this key is always written as null.
                // `Application.hashCode` and `toString` assume the same constant null slot.
                writer_4.addObject("organization", null);
                writer_4.addObject("installationUuid", arg0_4.installationUuid);
                return;
            case 5:
                if (obj == null) {
                    throw null;
                }
                throw new ClassCastException();
            case 6:
                Device arg0_5 = (Device)((DeviceBase)obj);
                encoding.EncoderContext writer_5 = (encoding.EncoderContext)obj2;
                writer_5.addInt("arch", arg0_5.arch);
                writer_5.addObject("model", arg0_5.model);
                writer_5.addInt("cores", arg0_5.cores);
                writer_5.addLong("ram", arg0_5.ram);
                writer_5.addLong("diskSpace", arg0_5.diskSpace);
                writer_5.addBoolean("simulator", arg0_5.simulator);
                writer_5.addInt("state", arg0_5.state);
                writer_5.addObject("manufacturer", arg0_5.manufacturer);
                writer_5.addObject("modelClass", arg0_5.modelClass);
                return;
            case 7:
                Session arg0_6 = (Session)((SessionBase)obj);
                encoding.EncoderContext writer_6 = (encoding.EncoderContext)obj2;
                writer_6.addObject("generator", arg0_6.generator);
                // The identifier is written as bytes in `CHARSET`, not as a string. Unlike `uuid`
                // below, it is not null-checked, so a session with a null identifier throws
                // `NullPointerException` here.
                writer_6.addObject("identifier", arg0_6.identifier.getBytes(CrashlyticsReportBase.CHARSET));
                writer_6.addLong("startedAt", arg0_6.startedAt);
                // `endedAt` is a boxed `Long` written through `addObject`, so a still-open session
                // can pass null instead of a number.
                writer_6.addObject("endedAt", arg0_6.endedAt);
                writer_6.addBoolean("crashed", arg0_6.crashed);
                writer_6.addObject("app", arg0_6.app);
                writer_6.addObject("user", arg0_6.user);
                writer_6.addObject("os", arg0_6.os);
                writer_6.addObject("device", arg0_6.device);
                writer_6.addObject("events", arg0_6.events);
                writer_6.addInt("generatorType", arg0_6.generatorType);
                return;
            case 8:
                ApplicationExecution arg0_7 = (ApplicationExecution)((ApplicationExecutionBase)obj);
                encoding.EncoderContext writer_7 = (encoding.EncoderContext)obj2;
                writer_7.addObject("execution", arg0_7.execution);
                writer_7.addObject("customAttributes", arg0_7.customAttributes);
                // `background` is a boxed `Boolean`, so null is written as null rather than as
                // false.
                writer_7.addObject("background", arg0_7.background);
                writer_7.addInt("uiOrientation", arg0_7.uiOrientation);
                return;
            case 9:
                BinaryImage arg0_8 = (BinaryImage)((BinaryImageBase)obj);
                encoding.EncoderContext writer_8 = (encoding.EncoderContext)obj2;
                writer_8.addLong("baseAddress", arg0_8.baseAddress);
                writer_8.addLong("size", arg0_8.size);
                writer_8.addObject("name", arg0_8.name);
                String str = arg0_8.uuid;
                // A null `uuid` is passed through as null; only a present value is converted to
                // bytes.
                writer_8.addObject("uuid", str != null ? str.getBytes(CrashlyticsReportBase.CHARSET) : null);
                return;
            case 10:
                ExecutionDetails arg0_9 = (ExecutionDetails)((ExecutionDetailsBase)obj);
                encoding.EncoderContext writer_9 = (encoding.EncoderContext)obj2;
                writer_9.addObject("threads", arg0_9.threads);
                writer_9.addObject("exception", arg0_9.exception);
                writer_9.addObject("signal", arg0_9.signal);
                writer_9.addObject("binaries", arg0_9.binaries);
                return;
            case 11:
                ExceptionInfo arg0_10 = (ExceptionInfo)((ExceptionBase)obj);
                encoding.EncoderContext writer_10 = (encoding.EncoderContext)obj2;
                writer_10.addObject("type", arg0_10.type);
                writer_10.addObject("reason", arg0_10.reason);
                writer_10.addObject("frames", arg0_10.frames);
                writer_10.addObject("causedBy", arg0_10.causedBy);
                writer_10.addInt("overflowCount", arg0_10.overflowCount);
                return;
            case 12:
                Signal arg0_11 = (Signal)((SignalBase)obj);
                encoding.EncoderContext writer_11 = (encoding.EncoderContext)obj2;
                writer_11.addObject("name", arg0_11.name);
                writer_11.addObject("code", arg0_11.code);
                writer_11.addLong("address", arg0_11.address);
                return;
            case 13:
                Thread arg0_12 = (Thread)((ThreadBase)obj);
                encoding.EncoderContext writer_12 = (encoding.EncoderContext)obj2;
                writer_12.addObject("name", arg0_12.name);
                writer_12.addInt("importance", arg0_12.importance);
                writer_12.addObject("frames", arg0_12.frames);
                return;
            case 14:
                Frame arg0_13 = (Frame)((FrameBase)obj);
                encoding.EncoderContext writer_13 = (encoding.EncoderContext)obj2;
                writer_13.addLong("pc", arg0_13.pc);
                writer_13.addObject("symbol", arg0_13.symbol);
                writer_13.addObject("file", arg0_13.file);
                writer_13.addLong("offset", arg0_13.offset);
                writer_13.addInt("importance", arg0_13.importance);
                return;
            case 15:
                Battery arg0_14 = (Battery) ((BatteryBase) obj);
                encoding.EncoderContext writer_14 = (encoding.EncoderContext) obj2;
                writer_14.addObject("batteryLevel", arg0_14.batteryLevel);
                writer_14.addInt("batteryVelocity", arg0_14.batteryVelocity);
                writer_14.addBoolean("proximityOn", arg0_14.proximityOn);
                writer_14.addInt("orientation", arg0_14.orientation);
                writer_14.addLong("ramUsed", arg0_14.ramUsed);
                writer_14.addLong("diskUsed", arg0_14.diskUsed);
                return;
            case 16:
                Event arg0_15 = (Event)((EventBase)obj);
                encoding.EncoderContext writer_15 = (encoding.EncoderContext)obj2;
                writer_15.addLong("timestamp", arg0_15.timestamp);
                writer_15.addObject("type", arg0_15.type);
                writer_15.addObject("app", arg0_15.app);
                writer_15.addObject("device", arg0_15.device);
                writer_15.addObject("log", arg0_15.log);
                return;
            case 17:
                // `Log` has a single field, so this branch writes just "content".
                LogBase arg0_16 = (LogBase)obj;
                ((encoding.EncoderContext)obj2).addObject("content", ((Log)arg0_16).content);
                return;
            case 18:
                OperatingSystem arg0_17 = (OperatingSystem)((OperatingSystemBase)obj);
                encoding.EncoderContext writer_17 = (encoding.EncoderContext)obj2;
                writer_17.addInt("platform", arg0_17.platform);
                writer_17.addObject("version", arg0_17.version);
                writer_17.addObject("buildVersion", arg0_17.buildVersion);
                writer_17.addBoolean("jailbroken", arg0_17.jailbroken);
                return;
            // Index 19 lands here, and so does any index outside 0 to 18, which would then cast
            // its argument to `UserBase`.
            default:
                UserBase arg0_18 = (UserBase)obj;
                ((encoding.EncoderContext)obj2).addObject("identifier", ((User)arg0_18).identifier);
                return;
        }
    }
}
