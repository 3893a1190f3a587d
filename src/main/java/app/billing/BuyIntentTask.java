package app.billing;

import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;

import app.report.ReportSender;

import com.google.android.gms.internal.play_billing.IInAppBillingService;
import com.google.android.gms.internal.play_billing.ParcelHelper;
import com.google.android.gms.internal.play_billing.InAppBillingServiceProxy;


import java.util.concurrent.Callable;

/**
 * Asks the store for the buy intent of one SKU and returns the reply Bundle. A RemoteException
 * reaches the caller.
 */
public final class BuyIntentTask implements Callable {
    public final BillingClient client;
    public final int apiVersion;
    public final String sku;
    public final String skuType;
    public final Bundle extras;


    public BuyIntentTask(BillingClient client, int apiVersion,String sku,String skuType,ReportSender sender,Bundle extras) {
        this.client=client;
        this.apiVersion=apiVersion;
        this.sku=sku;
        this.skuType=skuType;
        this.extras=extras;
    }

    @Override
    public final Object call() throws RemoteException {

        IInAppBillingService stub = client.service;
        String packageName = client.context.getPackageName();

        InAppBillingServiceProxy serviceStub = (InAppBillingServiceProxy) stub;

        Parcel request = serviceStub.obtainRequest();

        // apiVersion goes first, then package, SKU, SKU type and a null string. extras must be
        // non-null because it is written after the presence marker 1.
        request.writeInt(apiVersion);
        request.writeString(packageName);
        request.writeString(sku);
        request.writeString(skuType);
        request.writeString(null);
        request.writeInt(1);
        extras.writeToParcel(request, 0);
        Parcel reply = serviceStub.transact(request, 8);
        Bundle bundle = ParcelHelper.readParcelable(reply, Bundle.CREATOR);
        reply.recycle();

        return bundle;
    }
}
