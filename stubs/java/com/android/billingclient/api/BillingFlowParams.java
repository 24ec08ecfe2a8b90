package com.android.billingclient.api;

/** Stand-in for the Play Billing Library's purchase flow parameters (see BillingClient). */
public class BillingFlowParams {
    String profileId;
    SkuDetails skuDetails;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final BillingFlowParams p = new BillingFlowParams();

        /**
         * Ignores the id, which the library keeps in the purchase's account identifiers.
         */
        public Builder setObfuscatedAccountId(String id) {
            return this;
        }

        public Builder setObfuscatedProfileId(String id) {
            p.profileId = id;
            return this;
        }

        public Builder setSkuDetails(SkuDetails details) {
            p.skuDetails = details;
            return this;
        }

        public BillingFlowParams build() {
            return p;
        }
    }
}
