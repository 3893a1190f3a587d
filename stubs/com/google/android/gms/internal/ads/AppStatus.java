// Stand-in for the SDK's app-status record and its field setters.
package com.google.android.gms.internal.ads;

public final class AppStatus {
    public String packageName;
    public long id;
    public int processState;
    public String stackTrace;
    public String exceptionClass;
    public String message;
    public String sender;
    public int level;
    public Object source;

    public static AppStatusBuilder newBuilder() {
        return new AppStatusBuilder(new AppStatus());
    }

    AppStatus copy() {
        AppStatus copy = new AppStatus();
        copy.packageName = packageName;
        copy.id = id;
        copy.processState = processState;
        copy.stackTrace = stackTrace;
        copy.exceptionClass = exceptionClass;
        copy.message = message;
        copy.sender = sender;
        copy.level = level;
        copy.source = source;
        return copy;
    }

    public static void setPackageName(AppStatus record, String value) {
        record.packageName = value;
    }

    public static void setId(AppStatus record, long value) {
        record.id = value;
    }

    public static void setProcessState(AppStatus record, int value) {
        record.processState = value;
    }

    public static void setStackTrace(AppStatus record, String value) {
        record.stackTrace = value;
    }

    public static void setExceptionClass(AppStatus record, String value) {
        record.exceptionClass = value;
    }

    public static void setMessage(AppStatus record, String value) {
        record.message = value;
    }

    public static void setSender(AppStatus record, String value) {
        record.sender = value;
    }
}
