package com.android.billingclient.api;

/** Stand-in for the Play Billing Library's owned-purchases query (see BillingClient). */
public class QueryPurchasesParams {
    /**
     * Stored, but this stub's client never filters by it.
     */
    String type;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final QueryPurchasesParams p = new QueryPurchasesParams();

        public Builder setProductType(String type) {
            p.type = type;
            return this;
        }

        public QueryPurchasesParams build() {
            return p;
        }
    }
}
