/*
 * Prebuilt BillingResult constants that callers return instead of building their own.
 * BillingResult has public writable fields and no equals, so each constant is one shared object:
 * writing to it would change it for every user, and copies made with build() must be compared by
 * responseCode rather than by reference.
 */
package app.billing;

/** The fixed results, with the response codes that the billing library documents. */
public final class BillingResults {
    public static final int CODE_SERVICE_TIMEOUT = -3;
    public static final int CODE_FEATURE_NOT_SUPPORTED = -2;
    public static final int CODE_SERVICE_DISCONNECTED = -1;
    public static final int CODE_OK = 0;
    public static final int CODE_USER_CANCELED = 1;
    public static final int CODE_BILLING_UNAVAILABLE = 3;
    public static final int CODE_ITEM_UNAVAILABLE = 4;
    public static final int CODE_DEVELOPER_ERROR = 5;
    public static final int CODE_ERROR = 6;

    public static final BillingResult OK = BillingResult.of(CODE_OK, "");
    /**
     * The message follows the code in toString, e.g. "Response Code: -1, Debug Message: Service
     * connection is disconnected."
     */
    public static final BillingResult SERVICE_DISCONNECTED = BillingResult.of(CODE_SERVICE_DISCONNECTED, "Service connection is disconnected.");
    public static final BillingResult TIMEOUT = BillingResult.of(CODE_SERVICE_TIMEOUT, "Timeout communicating with service.");
    /**
     * BillingServiceConnection reports this when no API level from 17 down to 3 answers 0 for
     * subscriptions.
     */
    public static final BillingResult BILLING_UNAVAILABLE = BillingResult.of(CODE_BILLING_UNAVAILABLE, "Billing service unavailable on device.");
    public static final BillingResult ITEM_UNAVAILABLE = BillingResult.of(CODE_ITEM_UNAVAILABLE, "Item is unavailable for purchase.");
    public static final BillingResult ERROR = BillingResult.of(CODE_ERROR, "An internal error occurred.");
    /**
     * These four share CODE_DEVELOPER_ERROR (5), so only the debug message tells them apart; each
     * message describes a mistake in how the client was called.
     */
    public static final BillingResult ALREADY_CONNECTING = BillingResult.of(CODE_DEVELOPER_ERROR, "Client is already in the process of connecting to billing service.");
    public static final BillingResult EMPTY_SKU_TYPE = BillingResult.of(CODE_DEVELOPER_ERROR, "SKU type can't be empty.");
    public static final BillingResult INVALID_PRODUCT_TYPE = BillingResult.of(CODE_DEVELOPER_ERROR, "Invalid product type.");
    public static final BillingResult EMPTY_PURCHASE_TOKEN = BillingResult.of(CODE_DEVELOPER_ERROR, "Invalid purchase token.");
    /**
     * These six share CODE_FEATURE_NOT_SUPPORTED (-2); the message names which capability the
     * connected service lacks.
     */
    public static final BillingResult FEATURE_NOT_SUPPORTED = BillingResult.of(CODE_FEATURE_NOT_SUPPORTED, "Client does not support the feature.");
    public static final BillingResult SUBSCRIPTIONS_NOT_SUPPORTED = BillingResult.of(CODE_FEATURE_NOT_SUPPORTED, "Client does not support subscriptions.");
    public static final BillingResult EXTRA_PARAMS_NOT_SUPPORTED = BillingResult.of(CODE_FEATURE_NOT_SUPPORTED, "Client does not support extra params.");
    public static final BillingResult MULTI_ITEM_NOT_SUPPORTED = BillingResult.of(CODE_FEATURE_NOT_SUPPORTED, "Client does not support multi-item purchases.");
    public static final BillingResult PRODUCT_DETAILS_NOT_SUPPORTED = BillingResult.of(CODE_FEATURE_NOT_SUPPORTED, "Client does not support ProductDetails.");
    public static final BillingResult OFFER_TOKENS_NOT_SUPPORTED = BillingResult.of(CODE_FEATURE_NOT_SUPPORTED, "Client does not support offer_id_token.");

    /**
     * The private constructor keeps the class a holder of constants that is never instantiated.
     */
    private BillingResults() {
    }
}
