package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the Play Billing Library's product details query (see BillingClient). */
public class SkuDetailsParams {
    List<String> skus = new ArrayList<String>();
    String type;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final SkuDetailsParams p = new SkuDetailsParams();

        public Builder setSkusList(List<String> skus) {
            p.skus = new ArrayList<String>(skus);
            return this;
        }

        public Builder setType(String type) {
            p.type = type;
            return this;
        }

        /**
         * Unchecked; Play Billing's build throws IllegalArgumentException if type or list is
         * missing.
         */
        public SkuDetailsParams build() {
            return p;
        }
    }
}
