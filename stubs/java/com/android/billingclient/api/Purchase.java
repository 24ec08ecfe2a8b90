package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

/** Stand-in for the Play Billing Library's purchase record (see BillingClient). */
public class Purchase {
    public static final class PurchaseState {
        public static final int PURCHASED = 1;
    }

    final String orderId;
    final String sku;
    final String packageName;
    final String token;
    private final AccountIdentifiers ids;

    Purchase(String orderId, String sku, String packageName, String token, AccountIdentifiers ids) {
        this.orderId = orderId;
        this.sku = sku;
        this.packageName = packageName;
        this.token = token;
        this.ids = ids;
    }

    /**
     * Always PURCHASED here, and isAcknowledged always false, whereas the library's record reports
     * pending and acknowledged states.
     */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public List<String> getProducts() {
        return Collections.singletonList(sku);
    }

    public String getPurchaseToken() {
        return token;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPackageName() {
        return packageName;
    }

    public boolean isAcknowledged() {
        return false;
    }

    public AccountIdentifiers getAccountIdentifiers() {
        return ids;
    }

    @Override
    public String toString() {
        return "Purchase{orderId=" + orderId + ", sku=" + sku + ", token=" + token + "}";
    }
}
