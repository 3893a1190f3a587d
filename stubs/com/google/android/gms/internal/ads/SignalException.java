// Stand-in for the ads SDK's signal error.
package com.google.android.gms.internal.ads;

public class SignalException extends Exception {
    public SignalException(String message) {
        super(message);
    }
}
