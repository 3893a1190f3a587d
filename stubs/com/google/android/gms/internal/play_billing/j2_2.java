// Stand-in for the billing library's empty-result type.
package com.google.android.gms.internal.play_billing;

public class j2_2 {
}
