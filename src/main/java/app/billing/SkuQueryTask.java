/*
 * Runs one of five jobs chosen by an integer mode: querying subscription SKU details in chunks and
 * pushing a matching price to the activity, acknowledging a purchase, fetching the reply Bundle
 * for one SKU and SKU type, adding signals to one URL, or tagging a list of impression URLs. The
 * billing modes build a Parcel by hand on the service proxy held by a BillingClient, send it with
 * a transaction code, read a Bundle from the reply and recycle the reply. Mode 0 reports each
 * failure through the client's reporter and delivers results only by updating the activity, then
 * returns null. Mode 1 hands its result to a listener, while mode 2, mode 3 and the default mode
 * return their result and let exceptions reach the caller.
 */
package app.billing;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.text.TextUtils;

import app.report.AckRequest;

import app.graph.BillingUpdateHandler;
import app.graph.BillingUpdateListener;

import com.android.billingclient.api.SkuDetails;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.ads.AdsLog;
import com.google.android.gms.internal.ads.SignalException;
import actions.CodedTask;
import com.android.billingclient.api.BillingReporter;
import com.google.android.gms.internal.play_billing.IInAppBillingService;
import com.google.android.gms.internal.play_billing.ParcelHelper;
import com.google.android.gms.internal.play_billing.BillingHelper;
import com.google.android.gms.internal.play_billing.InAppBillingServiceProxy;
import com.nortevan.simplebatterygraph2.SimpleBatteryGraphActivity;

import logging.EventFactory;

import signals.SignalUrlHandler;


import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.Callable;

import org.json.JSONException;

/**
 * A mode that does not match the runtime types of owner, input and extra fails with
 * ClassCastException at the first cast in call.
 */
public final class SkuQueryTask implements Callable {
    /**
     * 0, 1, 2 and 3 pick the matching case in call; any other value runs the impression URL
     * branch.
     */
    public final int mode;
    /**
     * A BillingClient for modes 0 to 2, and a SignalUrlHandler for mode 3 and the default mode.
     */
    public final Object owner;
    /**
     * An ArrayList of SKU id strings for mode 0, an AckRequest for mode 1, a SKU string for mode
     * 2, a Uri for mode 3, and an ArrayList of Uri for the default mode.
     */
    public final Object input;
    /**
     * A BillingUpdateHandler for mode 0, a BillingUpdateListener for mode 1, the SKU type string
     * for mode 2, and an IObjectWrapper around a view-like object for mode 3 and the default mode.
     */
    public final Object extra;

    /**
     * Arguments are stored as given and nothing is checked here; mode comes last in the parameter
     * list even though it is the field that selects the work.
     */
    public SkuQueryTask(Object owner,Object input,Object extra,int mode){
        this.mode = mode;

        this.owner = owner;
        this.input = input;
        this.extra = extra;
    }
    @Override // java.util.concurrent.Callable
    public final Object call() throws Exception {
        // Only mode 0 reaches the final return null through break; every other case returns or
        // throws from inside its own branch.
        switch (this.mode) {
            case 0:
                BillingClient client = (BillingClient) this.owner;
                ArrayList skuIds = (ArrayList) this.input;
                BillingUpdateHandler billingUpdateHandler = (BillingUpdateHandler) this.extra;
                // str and resultCode stay empty and OK unless a failure path overwrites them
                // before leaving loop0.
                String str="";
                int resultCode = BillingResults.CODE_OK;

                // Collects parsed details across all chunks, and is set to null by the failure
                // paths that must discard everything gathered so far.
                ArrayList arrayList = new ArrayList();
                // SKU ids are queried in chunks of 20
                loop0: for (int i=0;i<skuIds.size();i=i+20)
                {
                    // Example with 45 ids: i=0 takes 0..20, i=20 takes 20..40, and i=40 gives
                    // end=60, which is clamped to 45, so the last chunk holds 5 ids.
                    int end = i + 20;
                    // The sublist is copied into a new ArrayList because putStringArrayList takes
                    // an ArrayList, not the List view that subList returns.
                    ArrayList subList = new ArrayList(skuIds.subList(i, end > skuIds.size() ? skuIds.size() : end));
                    Bundle bundle = new Bundle();
                    bundle.putStringArrayList("ITEM_ID_LIST", subList);
                    bundle.putString("playBillingLibraryVersion", client.libraryVersion);
                    try {
                        // Two request layouts: without extra-params support a single query bundle
                        // is sent, and with it a second bundle of extra parameters follows; both
                        // always query the fixed type "subs", whatever the SKU ids are.
                        if (!client.skuDetailsExtraParamsSupported) {
                            IInAppBillingService service = client.service;
                            String packageName = client.context.getPackageName();
                            InAppBillingServiceProxy serviceStub = (InAppBillingServiceProxy) service;
                            Parcel request = serviceStub.obtainRequest();
                            // Parcel fields are read back by the service in write order, so the
                            // int, package name, type, presence marker 1 and bundle must stay in
                            // this sequence.
                            request.writeInt(3);
                            request.writeString(packageName);
                            request.writeString("subs");
                            request.writeInt(1);
                            bundle.writeToParcel(request, 0);
                            Parcel reply = serviceStub.transact(request, 2);
                            Bundle response = ParcelHelper.readParcelable(reply, Bundle.CREATOR);
                            reply.recycle();
                            // A null reply Bundle ends the whole query as item-unavailable and
                            // discards details already parsed from earlier chunks.
                            if (response == null) {
                                BillingHelper.logWarn("BillingClient", "querySkuDetailsAsync got null sku details list");
                                client.reporter.reportFailure( EventFactory.create(44, 8, BillingResults.ITEM_UNAVAILABLE) );
                                str="Item is unavailable for purchase.";
                                resultCode=BillingResults.CODE_ITEM_UNAVAILABLE;
                                arrayList=null;
                                break loop0;
                            } else if (!response.containsKey("DETAILS_LIST")) {
                                int responseCode = BillingHelper.getResponseCode(response, "BillingClient");
                                str = BillingHelper.getDebugMessage(response, "BillingClient");
                                if (responseCode != BillingResults.CODE_OK) {
                                    BillingHelper.logWarn("BillingClient", "getSkuDetails() failed. Response code: " + responseCode);
                                    BillingReporter logger = client.reporter;
                                    BillingResult builder = BillingResult.newBuilder();
                                    builder.responseCode = responseCode;
                                    builder.debugMessage = str;
                                    logger.reportFailure(
                                            EventFactory.create(
                                                    23,
                                                    8,
                                                    builder.build()
                                            )
                                    );
                                    // arrayList is not cleared on this path, so details parsed
                                    // from earlier chunks still reach the activity below.
                                    resultCode=responseCode;
                                    break loop0;
                                }
                                // Reached when the code is OK but no list came back; this counts
                                // as CODE_ERROR, and earlier chunks' details are likewise kept.
                                BillingHelper.logWarn("BillingClient", "getSkuDetails() returned a bundle with neither an error nor a detail list.");
                                BillingReporter logger = client.reporter;
                                BillingResult builder = BillingResult.newBuilder();
                                builder.responseCode = BillingResults.CODE_ERROR;
                                builder.debugMessage = str;
                                logger.reportFailure(
                                        EventFactory.create(
                                                45,
                                                8,
                                                builder.build()
                                        )
                                );
                                resultCode=BillingResults.CODE_ERROR;
                                break loop0;
                            } else {
                                // The key can be present but map to a null list, which is handled
                                // apart from a missing key.
                                ArrayList<String> stringArrayList = response.getStringArrayList("DETAILS_LIST");
                                if (stringArrayList == null) {
                                    BillingHelper.logWarn("BillingClient", "querySkuDetailsAsync got null response list");
                                    client.reporter.reportFailure(
                                            EventFactory.create(
                                                    46,
                                                    8,
                                                    BillingResults.ITEM_UNAVAILABLE
                                            )
                                    );
                                    str="Item is unavailable for purchase.";
                                    resultCode=BillingResults.CODE_ITEM_UNAVAILABLE;
                                    arrayList=null;
                                    break loop0;
                                } else {
                                    // Each entry is one JSON string; a single entry that fails to
                                    // parse drops the whole result, including every chunk already
                                    // parsed.
                                    for (int index=0;index<stringArrayList.size();index++) {
                                        String detailsJson = stringArrayList.get(index);
                                        try {
                                            SkuDetails skuDetails = new SkuDetails(detailsJson);
                                            BillingHelper.logVerbose("BillingClient", "Got sku details: ".concat(skuDetails.toString()));
                                            arrayList.add(skuDetails);
                                        } catch (JSONException e) {
                                            BillingHelper.logWarn("BillingClient", "Got a JSON exception trying to decode SkuDetails.", e);
                                            BillingReporter logger = client.reporter;
                                            BillingResult builder = BillingResult.newBuilder();
                                            builder.responseCode = BillingResults.CODE_ERROR;
                                            builder.debugMessage = "Error trying to decode SkuDetails.";
                                            logger.reportFailure(
                                                    EventFactory.create(
                                                            47,
                                                            8,
                                                            builder.build()
                                                    )
                                            );
                                            str="Error trying to decode SkuDetails.";
                                            resultCode=BillingResults.CODE_ERROR;
                                            arrayList=null;
                                            break loop0;
                                        }
                                    }
                                }
                            }
                        } else {
                            // The extended layout sends the query bundle and then an extra-params
                            // bundle, each after its own presence marker 1.
                            IInAppBillingService service = client.service;
                            String packageName = client.context.getPackageName();
                            int apiLevel = client.billingApiLevel;
                            String libraryVersion = client.libraryVersion;
                            Bundle extraParams = new Bundle();
                            // With apiLevel below 9 both puts are skipped, but the empty
                            // extraParams bundle is still written, so the parcel keeps the same
                            // shape.
                            if (apiLevel >= 9) {
                                extraParams.putString("playBillingLibraryVersion", libraryVersion);
                            }
                            if (apiLevel >= 9) {
                                extraParams.putBoolean("enablePendingPurchases", true);
                            }
                            InAppBillingServiceProxy serviceStub = (InAppBillingServiceProxy) service;
                            Parcel request = serviceStub.obtainRequest();
                            request.writeInt(10);
                            request.writeString(packageName);
                            request.writeString("subs");
                            request.writeInt(1);
                            bundle.writeToParcel(request, 0);
                            // Second marker for the second bundle; dropping it would shift every
                            // field the service reads after the query bundle.
                            request.writeInt(1);
                            extraParams.writeToParcel(request, 0);
                            Parcel reply = serviceStub.transact(request, 901);
                            Bundle response = ParcelHelper.readParcelable(reply, Bundle.CREATOR);
                            reply.recycle();
                            // Reply handling below matches the older-layout branch: null reply,
                            // missing list, error code and JSON failures end the query the same
                            // way.
                            if (response == null) {
                                BillingHelper.logWarn("BillingClient", "querySkuDetailsAsync got null sku details list");
                                client.reporter.reportFailure(
                                        EventFactory.create(
                                                44,
                                                8,
                                                BillingResults.ITEM_UNAVAILABLE
                                        )
                                );
                                str="Item is unavailable for purchase.";
                                resultCode=BillingResults.CODE_ITEM_UNAVAILABLE;
                                arrayList=null;
                                break loop0;
                            } else if (!response.containsKey("DETAILS_LIST")) {
                                int responseCode = BillingHelper.getResponseCode(response, "BillingClient");
                                str = BillingHelper.getDebugMessage(response, "BillingClient");
                                if (responseCode != BillingResults.CODE_OK) {
                                    BillingHelper.logWarn("BillingClient", "getSkuDetails() failed. Response code: " + responseCode);
                                    BillingReporter logger = client.reporter;
                                    BillingResult builder = BillingResult.newBuilder();
                                    builder.responseCode = responseCode;
                                    builder.debugMessage = str;
                                    logger.reportFailure(
                                            EventFactory.create(
                                                    23,
                                                    8,
                                                    builder.build()
                                            )
                                    );
                                    // As in the older layout, a non-OK code keeps details gathered
                                    // from earlier chunks.
                                    resultCode=responseCode;
                                    break loop0;
                                }
                                BillingHelper.logWarn("BillingClient", "getSkuDetails() returned a bundle with neither an error nor a detail list.");
                                BillingReporter logger = client.reporter;
                                BillingResult builder = BillingResult.newBuilder();
                                builder.responseCode = BillingResults.CODE_ERROR;
                                builder.debugMessage = str;
                                logger.reportFailure(
                                        EventFactory.create(
                                                45,
                                                8,
                                                builder.build()
                                        )
                                );
                                resultCode=BillingResults.CODE_ERROR;
                                break loop0;
                            } else {
                                ArrayList<String> stringArrayList = response.getStringArrayList("DETAILS_LIST");
                                if (stringArrayList == null) {
                                    BillingHelper.logWarn("BillingClient", "querySkuDetailsAsync got null response list");
                                    client.reporter.reportFailure(
                                            EventFactory.create(
                                                    46,
                                                    8,
                                                    BillingResults.ITEM_UNAVAILABLE
                                            )
                                    );
                                    str="Item is unavailable for purchase.";
                                    resultCode=BillingResults.CODE_ITEM_UNAVAILABLE;
                                    arrayList=null;
                                    break loop0;
                                } else {
                                    // One bad JSON entry discards every chunk parsed so far, as in
                                    // the older layout.
                                    for (int index=0;index<stringArrayList.size();index++) {
                                        String detailsJson = stringArrayList.get(index);
                                        try {
                                            SkuDetails skuDetails = new SkuDetails(detailsJson);

                                            BillingHelper.logVerbose("BillingClient", "Got sku details: ".concat(skuDetails.toString()));
                                            arrayList.add(skuDetails);
                                        } catch (JSONException e) {
                                            BillingHelper.logWarn("BillingClient", "Got a JSON exception trying to decode SkuDetails.", e);
                                            BillingReporter logger = client.reporter;
                                            BillingResult builder = BillingResult.newBuilder();
                                            builder.responseCode = BillingResults.CODE_ERROR;
                                            builder.debugMessage = "Error trying to decode SkuDetails.";
                                            logger.reportFailure(
                                                    EventFactory.create(
                                                            47,
                                                            8,
                                                            builder.build()
                                                    )
                                            );
                                            str="Error trying to decode SkuDetails.";
                                            resultCode=BillingResults.CODE_ERROR;
                                            arrayList=null;
                                            break loop0;
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any exception from the cast, the parcel calls or the transaction,
                        // RemoteException included, ends the whole query as service-disconnected
                        // and drops all gathered details; JSON errors are caught earlier and never
                        // reach here.
                        BillingHelper.logWarn("BillingClient", "querySkuDetailsAsync got a remote exception (try to reconnect).", e);
                        BillingReporter logger = client.reporter;
                        BillingResult disconnected = BillingResults.SERVICE_DISCONNECTED;
                        logger.reportFailure(EventFactory.create(43, 8, disconnected));
                        str="Service connection is disconnected.";
                        resultCode=BillingResults.CODE_SERVICE_DISCONNECTED;
                        arrayList=null;
                        break loop0;
                    }
                }


                // The result is assembled from resultCode and str, but callers see the outcome
                // only through the activity update below.
                BillingResult resultBuilder = BillingResult.newBuilder();
                resultBuilder.responseCode = resultCode;
                resultBuilder.debugMessage = str;
                resultBuilder.build();
                // arrayList is non-null after full success and after the two response-code breaks;
                // null reply, null list, JSON failure and exceptions leave it null and skip the UI
                // update.
                if (arrayList != null) {
                    // Scans every returned detail, but the null check on priceDetails means only
                    // the first match across all queries is stored.
                    Iterator it = arrayList.iterator();
                    SimpleBatteryGraphActivity simpleBatteryGraphActivity = billingUpdateHandler.activity;
                    while (it.hasNext()) {
                        SkuDetails skuDetails = (SkuDetails) it.next();
                        // Only the first detail with productId subscription_remove_banner_ads is
                        // kept. Once priceDetails is set, later queries never replace it.
                        if (simpleBatteryGraphActivity.priceDetails == null && skuDetails.json.optString("productId").equals("subscription_remove_banner_ads")) {
                            simpleBatteryGraphActivity.priceDetails = skuDetails;
                        }
                    }

                    // Reads the stored detail rather than this query's list, so a price found by
                    // an earlier query is shown again even when this query matched nothing.
                    SkuDetails priceDetails = simpleBatteryGraphActivity.priceDetails;
                    if (priceDetails != null) {
                        // optString yields an empty string when the JSON has no price field, and
                        // that empty string is still posted.
                        String price = priceDetails.json.optString("price");
                        // With no price view there is nothing to update, so the task is not
                        // posted.
                        if (simpleBatteryGraphActivity.priceView != null) {

                            CodedTask priceUpdate = new CodedTask( billingUpdateHandler, 26, price);
                            // runOnUiThread runs the task at once if called on the UI thread and
                            // posts it otherwise, since Android views may only be changed on that
                            // thread.
                            simpleBatteryGraphActivity.runOnUiThread(priceUpdate);
                        }
                    }
                }

                break;
            case 1:
                // Acknowledges one purchase by its token and reports the outcome to the listener
                // through onBillingSetupFinished, on success and on failure alike.
                BillingClient ackClient = (BillingClient) this.owner;
                AckRequest ack = (AckRequest) this.input;
                BillingUpdateListener listener = (BillingUpdateListener) this.extra;

                Bundle bundle;
                try {
                    IInAppBillingService service = ackClient.service;
                    String packageName = ackClient.context.getPackageName();
                    String token = ack.purchaseToken;
                    String libraryVersion = ackClient.libraryVersion;
                    Bundle extraParams = new Bundle();
                    extraParams.putString("playBillingLibraryVersion", libraryVersion);
                    InAppBillingServiceProxy serviceStub = (InAppBillingServiceProxy) service;
                    Parcel request = serviceStub.obtainRequest();
                    // Layout is int, package name, purchase token, presence marker 1 and the
                    // extra-params bundle, read by the service in this order.
                    request.writeInt(9);
                    request.writeString(packageName);
                    request.writeString(token);
                    request.writeInt(1);
                    extraParams.writeToParcel(request, 0);
                    Parcel reply = serviceStub.transact(request, 902);
                    bundle = ParcelHelper.readParcelable(reply, Bundle.CREATOR);
                    reply.recycle();
                } catch (Exception e) {
                    BillingHelper.logWarn("BillingClient", "Error acknowledge purchase!", e);
                    BillingReporter logger = ackClient.reporter;
                    BillingResult disconnected = BillingResults.SERVICE_DISCONNECTED;
                    // Any exception during the call is reported as service-disconnected, the
                    // listener gets that result, and the method returns null without throwing.
                    logger.reportFailure(EventFactory.create(28, 3, disconnected));
                    listener.onBillingSetupFinished(disconnected);
                    return null;
                }
                // The response code and debug message come from the reply Bundle, so a non-OK code
                // from the service reaches the listener unchanged.
                int ackResponseCode = BillingHelper.getResponseCode(bundle, "BillingClient");
                String debugMessage = BillingHelper.getDebugMessage(bundle, "BillingClient");
                BillingResult ackResult = BillingResult.newBuilder();
                ackResult.responseCode = ackResponseCode;
                ackResult.debugMessage = debugMessage;

                listener.onBillingSetupFinished(ackResult.build());
                return null;
            case 2:
                BillingClient requestClient = (BillingClient) this.owner;
                String sku = (String) this.input;
                String skuType = (String) this.extra;
                // Fetches the reply Bundle for one SKU and SKU type; unlike BuyIntentTask, no
                // presence marker or extras bundle follows the null string, and with no try block
                // a RemoteException reaches the caller.
                IInAppBillingService service = requestClient.service;
                String packageName = requestClient.context.getPackageName();
                InAppBillingServiceProxy serviceStub = (InAppBillingServiceProxy) service;
                Parcel request = serviceStub.obtainRequest();
                request.writeInt(3);
                request.writeString(packageName);
                request.writeString(sku);
                request.writeString(skuType);
                request.writeString(null);

                Parcel reply = serviceStub.transact(request, 3);
                Bundle result = ParcelHelper.readParcelable(reply, Bundle.CREATOR);
                reply.recycle();

                return result;
            case 3:
                // Mode 3 adds signals to one click URL and returns it, or throws if the result has
                // no ms parameter.
                Uri uri = (Uri) this.input;
                IObjectWrapper wrappedView = (IObjectWrapper) this.extra;
                SignalUrlHandler handler = (SignalUrlHandler) this.owner;

                // If the provider throws SignalException, the error is logged and the original uri is kept. It
                // then passes only if it already had an ms parameter.
                try {
                    uri = handler.signalProvider.addSignals(uri, handler.signalContext, ObjectWrapper.unwrap(wrappedView), null);
                } catch (SignalException e) {
                    AdsLog.error("", e);
                }
                if (uri.getQueryParameter("ms") != null) {
                    return uri;
                }
                throw new Exception("Failed to append spam signals to click url.");
            default:
                // Tags each impression URL with the view signals as its ms parameter; an empty or
                // null signal string stops the job before any URL is touched.
                SignalUrlHandler signalHandler = (SignalUrlHandler) this.owner;
                String viewSignals = signalHandler.signalProvider.viewSignals.describe(signalHandler.signalContext, ObjectWrapper.unwrap((IObjectWrapper) this.extra), null);
                if (TextUtils.isEmpty(viewSignals)) {
                    throw new Exception("Failed to get view signals.");
                }
                ArrayList taggedUrls = new ArrayList();
                Iterator urlIterator = ((ArrayList) this.input).iterator();
                while (urlIterator.hasNext()) {
                    Uri impressionUri = (Uri) urlIterator.next();
                    // A URL that fails the host and path check against allowedHosts and
                    // allowedPaths is logged and kept in the result unchanged, without the ms
                    // parameter.
                    if (SignalUrlHandler.isGoogleUrl(impressionUri, signalHandler.allowedHosts, signalHandler.allowedPaths )) {
                        impressionUri = SignalUrlHandler.withQueryParameter(impressionUri, "ms", viewSignals);
                    } else {
                        AdsLog.warn("Not a Google URL: ".concat(String.valueOf(impressionUri)));
                    }
                    taggedUrls.add(impressionUri);
                }
                // The list is empty only when the input list was empty, because every input URL is
                // added whether or not it was tagged.
                if (!taggedUrls.isEmpty()) {
                    return taggedUrls;
                }
                throw new Exception("Empty impression URLs result.");
        }

        // Only mode 0 gets here, so its caller always receives null and must read results from the
        // activity.
        return null;
    }
}
