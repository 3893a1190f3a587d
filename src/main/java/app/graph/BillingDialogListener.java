/*
 * Handles dialog button clicks in one of two modes. Mode 0 opens the Play Store subscriptions
 * page. Any other mode buys the activity's priceDetails SKU through the activity's BillingClient.
 * The purchase path checks the SKU list and fills a ReportSender with the list and an empty
 * product-details list. It then checks that the client is ready and supports the request; each
 * failing check logs a warning where it has one, reports an event and delivers a failure result
 * through the client. If every check passes it submits a BuyIntentTask or SkuQueryTask, waits up
 * to five seconds for the result Bundle, and passes the returned BUY_INTENT to
 * ProxyBillingActivity.
 */
package app.graph;

import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.android.billingclient.api.ProxyBillingActivity;
import com.android.billingclient.api.SkuDetails;
import com.google.android.gms.internal.play_billing.ImmutableList;
import com.google.android.gms.internal.play_billing.BillingHelper;
import com.nortevan.simplebatterygraph2.SimpleBatteryGraphActivity;

import app.report.ReportSender;
import app.billing.BillingClient;
import app.billing.BillingResult;
import app.billing.BillingResults;
import app.billing.BuyParams;
import app.billing.BuyIntentTask;
import app.billing.SkuQueryTask;
import logging.EventFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

public final class BillingDialogListener implements DialogInterface.OnClickListener {
    /**
     * 0 opens the subscriptions page; every other value starts a purchase.
     */
    public final int mode;
    public final SimpleBatteryGraphActivity activity;

    public BillingDialogListener(SimpleBatteryGraphActivity activity, int i) {
        this.mode = i;
        this.activity = activity;
    }

    /**
     * The clicked button index is ignored; only mode decides what happens.
     */
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        BillingResult billingResult;
        SimpleBatteryGraphActivity simpleBatteryGraphActivity = this.activity;
        switch (this.mode) {
            case 0:
                // Mode 0 needs no billing client; it only starts an ACTION_VIEW intent on the Play
                // subscriptions URL.
                simpleBatteryGraphActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions")));
                return;
            default:
                // When the activity has no priceDetails, the click does nothing.
                SkuDetails skuDetails = simpleBatteryGraphActivity.priceDetails;
                if (skuDetails != null) {
                    // The list holds this one SKU, but it goes through the same checks as a
                    // multi-item purchase.
                    ArrayList skuList = new ArrayList();
                    skuList.add(skuDetails);
                    boolean isEmpty = skuList.isEmpty();
                    if (isEmpty) {
                        throw new IllegalArgumentException("Details of the products must be provided.");
                    } else if (isEmpty) {
                        throw null;
                    } else if (skuList.contains(null)) {
                        throw new IllegalArgumentException("SKU cannot be null.");
                    } else {
                        int size;
                        // For more than one SKU, every SKU must share the first one's type and
                        // packageName, except pairs where either side is "play_pass_subs"; e.g. a
                        // "subs" first SKU next to an "inapp" one throws IllegalArgumentException.
                        if (skuList.size() > 1) {
                            SkuDetails firstSku = (SkuDetails) skuList.get(0);
                            String firstType = firstSku.getType();
                            size = skuList.size();
                            for (int index = 0; index < size; index++) {
                                SkuDetails otherSku = (SkuDetails) skuList.get(index);
                                if (!(firstType.equals("play_pass_subs") || otherSku.getType().equals("play_pass_subs"))) {
                                    if (!firstType.equals(otherSku.getType())) {
                                        throw new IllegalArgumentException("SKUs should have the same type.");
                                    }
                                }
                            }
                            String packageName = firstSku.json.optString("packageName");
                            size = skuList.size();
                            for (int index = 0; index < size; index++) {
                                SkuDetails otherSku = (SkuDetails) skuList.get(index);
                                if (!(firstType.equals("play_pass_subs") || otherSku.getType().equals("play_pass_subs"))) {
                                    if (!packageName.equals(otherSku.json.optString("packageName"))) {
                                        throw new IllegalArgumentException("All SKUs must have the same package name.");
                                    }
                                }
                            }
                        }
                        ReportSender reportSender = new ReportSender();
                        // True when the first SKU's JSON has a non-empty packageName (optString
                        // gives "" for a missing key); such a purchase later requires
                        // extraParamsSupported.
                        reportSender.enabled = !isEmpty && !((SkuDetails) skuList.get(0)).json.optString("packageName").isEmpty();
                        // Old-SKU replacement data and an original external transaction id must
                        // not both be set.
                        boolean hasOldSku = !TextUtils.isEmpty(null) || !TextUtils.isEmpty(null);
                        boolean hasExternalTransactionId = !TextUtils.isEmpty(null);
                        if (hasOldSku && hasExternalTransactionId) {
                            throw new IllegalArgumentException("Please provide Old SKU purchase information(token/id) or original external transaction id, not both.");
                        }
                        // The ReportSender carries the buy params, a copy of the SKU list and an
                        // empty product-details list, and is handed whole to BuyIntentTask.
                        reportSender.primary = new BuyParams();
                        reportSender.holder = new ArrayList(skuList);
                        reportSender.secondary = ImmutableList.EMPTY;
                        BillingClient billingClient = simpleBatteryGraphActivity.billingClient;
                        // Every failure path reports its event and delivers its result before
                        // leaving this block, so no task is submitted after a failed check.
                        launch:
                        {
                            // A client that is not ready yields ERROR right away.
                            if (!billingClient.isReady()) {
                                billingResult = BillingResults.ERROR;
                                billingClient.reporter.reportFailure(EventFactory.create(2, 2, billingResult));
                                billingClient.deliverResult(billingResult);
                            } else {
                                ArrayList skus = new ArrayList();
                                skus.addAll((ArrayList) reportSender.holder);
                                ImmutableList productDetailsList = (ImmutableList) reportSender.secondary;
                                Iterator skuIterator = skus.iterator();
                                // The first SKU gives the main productId and type; any further
                                // SKUs travel only as additionalSkus.
                                SkuDetails firstSkuDetails = (SkuDetails) (skuIterator.hasNext() ? skuIterator.next() : null);
                                Iterator productIterator = productDetailsList.iterator();
                                // Only SKU-based purchases are handled here; a non-null
                                // product-details entry throws ClassCastException.
                                if ((productIterator.hasNext() ? productIterator.next() : null) != null) {
                                    throw new ClassCastException();
                                }
                                JSONObject skuJson = firstSkuDetails.json;
                                String productId = skuJson.optString("productId");
                                String skuType = firstSkuDetails.getType();
                                // Subscriptions need subscriptionsSupported, otherwise the result
                                // is SUBSCRIPTIONS_NOT_SUPPORTED.
                                if (skuType.equals("subs") && !billingClient.subscriptionsSupported) {
                                    BillingHelper.logWarn("BillingClient", "Current client doesn't support subscriptions.");
                                    billingResult = BillingResults.SUBSCRIPTIONS_NOT_SUPPORTED;
                                    billingClient.reporter.reportFailure(EventFactory.create(9, 2, billingResult));
                                    billingClient.deliverResult(billingResult);
                                } else {
                                    // The extra-params check wraps all later checks: a SKU with a
                                    // package name on a client without extra params ends in
                                    // EXTRA_PARAMS_NOT_SUPPORTED further down.
                                    if (!reportSender.enabled || billingClient.extraParamsSupported) {
                                        // Several SKUs need multiItemSupported, and a non-empty
                                        // product-details list needs productDetailsSupported; each
                                        // gap gets its own result code.
                                        if (skus.size() > 1 && !billingClient.multiItemSupported) {
                                            BillingHelper.logWarn("BillingClient", "Current client doesn't support multi-item purchases.");
                                            billingResult = BillingResults.MULTI_ITEM_NOT_SUPPORTED;
                                            billingClient.reporter.reportFailure(EventFactory.create(19, 2, billingResult));
                                            billingClient.deliverResult(billingResult);
                                        } else if (!productDetailsList.isEmpty() && !billingClient.productDetailsSupported) {
                                            BillingHelper.logWarn("BillingClient", "Current client doesn't support purchases with ProductDetails.");
                                            billingResult = BillingResults.PRODUCT_DETAILS_NOT_SUPPORTED;
                                            billingClient.reporter.reportFailure(EventFactory.create(20, 2, billingResult));
                                            billingClient.deliverResult(billingResult);
                                        } else {
                                            boolean extraParamsSupported = billingClient.extraParamsSupported;
                                            // The client's handler goes to submitTask together
                                            // with the task and the 5000 ms timeout.
                                            Handler handler = billingClient.handler;
                                            Future submitTask;
                                            // With extra params, a full bundle goes out via
                                            // BuyIntentTask. Without them, only the product id and
                                            // type go out via SkuQueryTask.
                                            if (extraParamsSupported) {
                                                // These two flags are written to the bundle only
                                                // when true, so a missing key stands for false.
                                                boolean pendingPurchasesEnabled = billingClient.pendingPurchasesEnabled;
                                                boolean alternativeBillingEnabled = billingClient.alternativeBillingEnabled;
                                                Bundle bundle = new Bundle();
                                                // The library version is always sent, whatever other
                                                // keys follow.
                                                bundle.putString("playBillingLibraryVersion", billingClient.libraryVersion);
                                                if (!TextUtils.isEmpty(null)) {
                                                    bundle.putString("accountId", null);
                                                }
                                                if (!TextUtils.isEmpty(null)) {
                                                    bundle.putString("obfuscatedProfileId", null);
                                                }
                                                if (!TextUtils.isEmpty(null)) {
                                                    bundle.putStringArrayList("skusToReplace", new ArrayList(Arrays.asList(new String[]{null})));
                                                }
                                                if (!TextUtils.isEmpty(null)) {
                                                    bundle.putString("oldSkuPurchaseToken", null);
                                                }
                                                if (!TextUtils.isEmpty(null)) {
                                                    bundle.putString("oldSkuPurchaseId", null);
                                                }
                                                if (!TextUtils.isEmpty(null)) {
                                                    bundle.putString("originalExternalTransactionId", null);
                                                }
                                                if (!TextUtils.isEmpty(null)) {
                                                    bundle.putString("paymentsPurchaseParams", null);
                                                }
                                                if (pendingPurchasesEnabled) {
                                                    bundle.putBoolean("enablePendingPurchases", true);
                                                }
                                                if (alternativeBillingEnabled) {
                                                    bundle.putBoolean("enableAlternativeBilling", true);
                                                }
                                                // This branch fills the bundle from the SKU list.
                                                if (!skus.isEmpty()) {
                                                    ArrayList<String> skuDetailsTokens = new ArrayList<>();
                                                    ArrayList<String> offerIdTokens = new ArrayList<>();
                                                    ArrayList<String> offerIds = new ArrayList<>();
                                                    ArrayList<Integer> offerTypes = new ArrayList<>();
                                                    ArrayList<String> serializedDocIds = new ArrayList<>();
                                                    boolean hasOfferIdToken = false;
                                                    boolean hasOfferId = false;
                                                    boolean hasOfferType = false;
                                                    boolean hasSerializedDocId = false;
                                                    // The offer-token, offer-id, offer-type and doc-id
                                                    // lists get one entry per SKU, empty or 0 included,
                                                    // so index n always belongs to SKU n.
                                                    for (Object item : skus) {
                                                        SkuDetails sku = (SkuDetails) item;
                                                        // Unlike the other lists, skuDetailsTokens gets only
                                                        // non-empty tokens, so it can be shorter than skus
                                                        // and is not aligned with them.
                                                        if (!sku.json.optString("skuDetailsToken").isEmpty()) {
                                                            skuDetailsTokens.add(sku.json.optString("skuDetailsToken"));
                                                        }
                                                        String offerIdToken = sku.json.optString("offerIdToken");
                                                        // "offer_id_token" is used only when "offerIdToken"
                                                        // is missing or empty.
                                                        if (offerIdToken.isEmpty()) {
                                                            offerIdToken = sku.json.optString("offer_id_token");
                                                        }
                                                        String offerId = sku.json.optString("offer_id");
                                                        int offerType = sku.json.optInt("offer_type");
                                                        String serializedDocId = sku.json.optString("serializedDocid");
                                                        offerIdTokens.add(offerIdToken);
                                                        // One SKU with a value is enough to send the whole
                                                        // list, blanks included; e.g. two SKUs with offer
                                                        // ids "a" and "" send ["a", ""].
                                                        hasOfferIdToken |= !TextUtils.isEmpty(offerIdToken);
                                                        offerIds.add(offerId);
                                                        hasOfferId |= !TextUtils.isEmpty(offerId);
                                                        offerTypes.add(Integer.valueOf(offerType));
                                                        // optInt gives 0 for a missing key, so an offer type
                                                        // of 0 counts as absent.
                                                        hasOfferType |= offerType != 0;
                                                        hasSerializedDocId |= !TextUtils.isEmpty(serializedDocId);
                                                        serializedDocIds.add(serializedDocId);
                                                    }
                                                    if (!skuDetailsTokens.isEmpty()) {
                                                        bundle.putStringArrayList("skuDetailsTokens", skuDetailsTokens);
                                                    }
                                                    if (hasOfferIdToken) {
                                                        bundle.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerIdTokens);
                                                    }
                                                    if (hasOfferId) {
                                                        bundle.putStringArrayList("SKU_OFFER_ID_LIST", offerIds);
                                                    }
                                                    if (hasOfferType) {
                                                        bundle.putIntegerArrayList("SKU_OFFER_TYPE_LIST", offerTypes);
                                                    }
                                                    if (hasSerializedDocId) {
                                                        bundle.putStringArrayList("SKU_SERIALIZED_DOCID_LIST", serializedDocIds);
                                                    }
                                                    // The SKUs after the first are listed in order with
                                                    // matching types; e.g. three SKUs give two entries
                                                    // in each list.
                                                    if (skus.size() > 1) {
                                                        ArrayList<String> additionalSkus = new ArrayList<>(skus.size() - 1);
                                                        ArrayList<String> additionalSkuTypes = new ArrayList<>(skus.size() - 1);
                                                        for (int index = 1; index < skus.size(); index++) {
                                                            additionalSkus.add(((SkuDetails) skus.get(index)).json.optString("productId"));
                                                            additionalSkuTypes.add(((SkuDetails) skus.get(index)).getType());
                                                        }
                                                        bundle.putStringArrayList("additionalSkus", additionalSkus);
                                                        bundle.putStringArrayList("additionalSkuTypes", additionalSkuTypes);
                                                    }
                                                } else {
                                                    int productCount = productDetailsList.size();
                                                    ArrayList<String> additionalSkus = new ArrayList<>(productCount - 1);
                                                    ArrayList<String> additionalSkuTypes = new ArrayList<>(productCount - 1);
                                                    ArrayList<String> skuDetailsTokens = new ArrayList<>();
                                                    ArrayList<String> offerIdTokens = new ArrayList<>();
                                                    ArrayList<String> serializedDocIds = new ArrayList<>();
                                                    if (productCount > 0) {
                                                        productDetailsList.get(0);
                                                        throw new ClassCastException();
                                                    }
                                                    // In this branch the offer-token list is always put,
                                                    // even when empty, so the offer-token check below
                                                    // always applies.
                                                    bundle.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerIdTokens);
                                                    if (!skuDetailsTokens.isEmpty()) {
                                                        bundle.putStringArrayList("skuDetailsTokens", skuDetailsTokens);
                                                    }
                                                    if (!serializedDocIds.isEmpty()) {
                                                        bundle.putStringArrayList("SKU_SERIALIZED_DOCID_LIST", serializedDocIds);
                                                    }
                                                    if (!additionalSkus.isEmpty()) {
                                                        bundle.putStringArrayList("additionalSkus", additionalSkus);
                                                        bundle.putStringArrayList("additionalSkuTypes", additionalSkuTypes);
                                                    }
                                                }
                                                // A bundle with an offer-token list needs
                                                // offerTokenSupported; otherwise
                                                // OFFER_TOKENS_NOT_SUPPORTED is delivered and no
                                                // task is submitted.
                                                if (bundle.containsKey("SKU_OFFER_ID_TOKEN_LIST") && !billingClient.offerTokenSupported) {
                                                    billingResult = BillingResults.OFFER_TOKENS_NOT_SUPPORTED;
                                                    billingClient.reporter.reportFailure(EventFactory.create(21, 2, billingResult));
                                                    billingClient.deliverResult(billingResult);
                                                    break launch;
                                                }
                                                boolean hasPackageName;
                                                // hasPackageName records whether skuPackageName went
                                                // into the bundle and feeds the request version
                                                // choice.
                                                if (!TextUtils.isEmpty(skuJson.optString("packageName"))) {
                                                    bundle.putString("skuPackageName", skuJson.optString("packageName"));
                                                    hasPackageName = true;
                                                } else {
                                                    hasPackageName = false;
                                                }
                                                if (!TextUtils.isEmpty(null)) {
                                                    bundle.putString("accountName", null);
                                                }
                                                // A PROXY_PACKAGE extra on the activity's intent
                                                // adds the proxy package name and its versionName to
                                                // the bundle.
                                                Intent intent = simpleBatteryGraphActivity.getIntent();
                                                if (intent == null) {
                                                    BillingHelper.logWarn("BillingClient", "Activity's intent is null.");
                                                } else if (!TextUtils.isEmpty(intent.getStringExtra("PROXY_PACKAGE"))) {
                                                    String proxyPackage = intent.getStringExtra("PROXY_PACKAGE");
                                                    bundle.putString("proxyPackage", proxyPackage);
                                                    try {
                                                        bundle.putString("proxyPackageVersion", billingClient.context.getPackageManager().getPackageInfo(proxyPackage, 0).versionName);
                                                    } catch (PackageManager.NameNotFoundException unused) {
                                                        bundle.putString("proxyPackageVersion", "package not found");
                                                    }
                                                }
                                                // Request version depends on what the connected client supports
                                                int requestVersion = billingClient.productDetailsSupported && !productDetailsList.isEmpty() ? 17
                                                        : billingClient.priceChangeSupported && hasPackageName ? 15
                                                        : billingClient.pendingPurchasesEnabled ? 9 : 6;
                                                // For example, with product details supported but
                                                // the list empty, price change supported and a
                                                // package name set, version 15 is used; with none of
                                                // these and pending purchases off, version 6.
                                                submitTask = billingClient.submitTask(new BuyIntentTask(billingClient, requestVersion, productId, skuType, reportSender, bundle), 5000L, null, handler);
                                            } else {
                                                // Without extra params only the main productId and
                                                // type are sent; the bundle built above is not used.
                                                submitTask = billingClient.submitTask(new SkuQueryTask(billingClient, productId, skuType, 2), 5000L, null, handler);
                                            }
                                            try {
                                                // Blocks the clicking thread for up to 5000 ms while
                                                // the task runs; the response code and debug message
                                                // come out of the returned Bundle.
                                                Bundle result = (Bundle) submitTask.get(5000L, TimeUnit.MILLISECONDS);
                                                int responseCode = BillingHelper.getResponseCode(result, "BillingClient");
                                                String debugMessage = BillingHelper.getDebugMessage(result, "BillingClient");
                                                // Any code other than CODE_OK becomes a
                                                // BillingResult with that code and message, and the
                                                // buy activity is not started.
                                                if (responseCode != BillingResults.CODE_OK) {
                                                    BillingHelper.logWarn("BillingClient", "Unable to buy item, Error response code: " + responseCode);
                                                    BillingResult builder = BillingResult.newBuilder();
                                                    builder.responseCode = responseCode;
                                                    builder.debugMessage = debugMessage;
                                                    billingResult = builder.build();
                                                    billingClient.reporter.reportFailure(EventFactory.create(3, 2, billingResult));
                                                    billingClient.deliverResult(billingResult);
                                                    break launch;
                                                }
                                                Intent buyIntent = new Intent(simpleBatteryGraphActivity, ProxyBillingActivity.class);
                                                // The PendingIntent from the result is passed on
                                                // unchanged for ProxyBillingActivity to launch.
                                                buyIntent.putExtra("BUY_INTENT", (PendingIntent) result.getParcelable("BUY_INTENT"));
                                                simpleBatteryGraphActivity.startActivity(buyIntent);
                                            } catch (TimeoutException | CancellationException e) {
                                                BillingHelper.logWarn("BillingClient", "Time out while launching billing flow. Try to reconnect", e);
                                                billingResult = BillingResults.TIMEOUT;
                                                billingClient.reporter.reportFailure(EventFactory.create(4, 2, billingResult));
                                                billingClient.deliverResult(billingResult);
                                                break launch;
                                            } catch (Exception e2) {
                                                BillingHelper.logWarn("BillingClient", "Exception while launching billing flow. Try to reconnect", e2);
                                                billingResult = BillingResults.ERROR;
                                                billingClient.reporter.reportFailure(EventFactory.create(5, 2, billingResult));
                                                billingClient.deliverResult(billingResult);
                                                break launch;
                                            }
                                            billingResult = BillingResults.OK;
                                        }
                                    } else {
                                        // Reached when the first SKU has a package name but the
                                        // client does not support extra buy-intent params.
                                        BillingHelper.logWarn("BillingClient", "Current client doesn't support extra params for buy intent.");
                                        billingResult = BillingResults.EXTRA_PARAMS_NOT_SUPPORTED;
                                        billingClient.reporter.reportFailure(EventFactory.create(18, 2, billingResult));
                                        billingClient.deliverResult(billingResult);
                                    }
                                }
                            }
                        }
                        return;
                    }
                }
                return;
        }
    }
}
