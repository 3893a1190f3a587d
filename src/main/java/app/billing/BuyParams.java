package app.billing;

/** Purchase-flow options. This app sets none: no account ids and no SKU to replace. */
public final class BuyParams {
}
