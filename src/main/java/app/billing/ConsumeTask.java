package app.billing;

import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;

import app.report.ReportSender;

import com.google.android.gms.internal.play_billing.b1_2;
import com.google.android.gms.internal.play_billing.h2_2;
import com.google.android.gms.internal.play_billing.v_2;


import java.util.concurrent.Callable;

/**
 * Sends one request carrying token and returns the reply Bundle. A RemoteException reaches the
 * caller.
 */
public final class ConsumeTask implements Callable {
    public final BillingClient service;
    public final int apiVersion;
    public final String type;
    public final String token;
    public final Bundle extras;


    public ConsumeTask(BillingClient service, int apiVersion,String type,String token,ReportSender sender,Bundle extras) {
        this.service=service;
        this.apiVersion=apiVersion;
        this.type=type;
        this.token=token;
        this.extras=extras;
    }

    @Override
    public final Object call() throws RemoteException {

        b1_2 stub = service.service;
        String packageName = service.context.getPackageName();

        v_2 serviceStub = (v_2) stub;

        Parcel request = serviceStub.A();

        // apiVersion goes first, then package, type, token and a null string. extras must be
        // non-null because it is written after the presence marker 1.
        request.writeInt(apiVersion);
        request.writeString(packageName);
        request.writeString(type);
        request.writeString(token);
        request.writeString(null);
        request.writeInt(1);
        extras.writeToParcel(request, 0);
        Parcel reply = serviceStub.l0(request, 8);
        Bundle bundle = (Bundle) h2_2.a(reply, Bundle.CREATOR);
        reply.recycle();

        return bundle;
    }
}
