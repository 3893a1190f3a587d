// Stand-in for the crash-report SDK's report builder fields.
package com.google.android.gms.internal.ads;

import app.crashlytics.report.FilesPayload;
import app.crashlytics.report.Session;

public final class k10 {
    public String a;
    public String b;
    public int c;
    public String d;
    public String e;
    public String f;
    public Session g;
    public FilesPayload h;
}
