// Stand-in for the billing library's in-app billing service interface.
package com.google.android.gms.internal.play_billing;

import android.os.IInterface;

public interface IInAppBillingService extends IInterface {
    String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";
}
