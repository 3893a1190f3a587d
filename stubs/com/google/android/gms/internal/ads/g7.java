// Stand-in for the ads SDK's signal error.
package com.google.android.gms.internal.ads;

public class g7 extends Exception {
    public g7(String message) {
        super(message);
    }
}
