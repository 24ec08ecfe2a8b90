package com.android.billingclient.api;

/** Stand-in for the Play Billing Library's product details (see BillingClient). */
public class SkuDetails {
    private final String sku;
    /**
     * Kept only for toString; the library's record also returns it from getType.
     */
    private final String type;
    private final String currency;
    private final long micros;

    SkuDetails(String sku, String type, String currency, long micros) {
        this.sku = sku;
        this.type = type;
        this.currency = currency;
        this.micros = micros;
    }

    public String getSku() {
        return sku;
    }

    public String getPriceCurrencyCode() {
        return currency;
    }

    public long getPriceAmountMicros() {
        return micros;
    }

    @Override
    public String toString() {
        return "SkuDetails{sku=" + sku + ", type=" + type + ", price=" + micros + " " + currency + "}";
    }
}
