// Stand-in for the ads SDK's proxy handed to a ReportSender.
package com.google.android.gms.internal.ads;

public final class AdsProxy {
}
