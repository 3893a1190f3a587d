// Stand-in for the SDK's app-status record and its field setters.
package com.google.android.gms.internal.ads;

public final class a6_2 {
    public String packageName;
    public long id;
    public int processState;
    public String stackTrace;
    public String exceptionClass;
    public String message;
    public String sender;
    public int level;
    public Object source;

    public static w21 w() {
        return new w21(new a6_2());
    }

    a6_2 copy() {
        a6_2 copy = new a6_2();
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

    public static void C(a6_2 record, String value) {
        record.packageName = value;
    }

    public static void x(a6_2 record, long value) {
        record.id = value;
    }

    public static void D(a6_2 record, int value) {
        record.processState = value;
    }

    public static void y(a6_2 record, String value) {
        record.stackTrace = value;
    }

    public static void z(a6_2 record, String value) {
        record.exceptionClass = value;
    }

    public static void A(a6_2 record, String value) {
        record.message = value;
    }

    public static void B(a6_2 record, String value) {
        record.sender = value;
    }
}
