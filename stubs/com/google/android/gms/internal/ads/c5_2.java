// Stand-in for the crash-report SDK's session builder fields.
package com.google.android.gms.internal.ads;

import app.crashlytics.report.Application;
import app.crashlytics.report.Device;
import app.crashlytics.report.ItemList;
import app.crashlytics.report.OperatingSystem;
import app.crashlytics.report.User;

public final class c5_2 {
    public Device a;
    public String b;
    public String c;
    public long d;
    public Long e;
    public boolean f_2;
    public Application g;
    public User h;
    public OperatingSystem i;
    public ItemList j;
    public int k;
}
