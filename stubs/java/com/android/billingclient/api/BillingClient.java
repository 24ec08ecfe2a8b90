package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the Google Play Billing Library client (com.android.billingclient:billing), which
 * talks to the Play Store app. It keeps the purchases of this device in memory and answers unpaid:
 * a purchase flow ends in USER_CANCELED unless a test sets {@link #paid}. Every product is offered
 * at {@link #PRICE_MICROS} won. Listeners are called on the main looper, as the library does.
 */
public class BillingClient {

    /** Set by tests only: purchase flows complete as paid. */
    public static boolean paid = false;
    public static final long PRICE_MICROS = 1100L * 1000000L;
    /** Purchases owned and not consumed, shared by all clients as the Play account is. */
    static final List<Purchase> owned = new ArrayList<Purchase>();
    private static int orders = 0;

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
    }

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean connected;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * This build accepts a null listener and a builder without enablePendingPurchases, while
         * the library's build throws IllegalArgumentException in each case.
         */
        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    /** The purchase token that the store issues for an order: a digest of what was bought. */
    public static String tokenOf(String orderId, String sku, String packageName) {
        try {
            // Play issues opaque tokens; here a token is the hex SHA-256 of order id, sku and
            // package joined by bars, so it can be recomputed.
            byte[] d = MessageDigest.getInstance("SHA-256").digest((orderId + "|" + sku + "|" + packageName).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format(Locale.US, "%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Setup always reports OK and onBillingServiceDisconnected is never called, whereas the
     * library can report an unavailable or lost service.
     */
    public void startConnection(final BillingClientStateListener l) {
        connected = true;
        main.post(new Runnable() {
            public void run() {
                l.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, "connected"));
            }
        });
    }

    private BillingResult check() {
        return connected ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "not connected");
    }

    /**
     * The product type in params is ignored: all owned purchases of this package come back,
     * whereas the library lists only the requested type.
     */
    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener l) {
        final BillingResult r = check();
        final List<Purchase> list = new ArrayList<Purchase>();
        synchronized (owned) {
            for (Purchase p : owned) {
                if (p.packageName.equals(context.getPackageName())) {
                    list.add(p);
                }
            }
        }
        main.post(new Runnable() {
            public void run() {
                l.onQueryPurchasesResponse(r, list);
            }
        });
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener l) {
        final BillingResult r = check();
        final List<SkuDetails> list = new ArrayList<SkuDetails>();
        for (String sku : params.skus) {
            if (sku != null && !sku.isEmpty()) {
                // Any non-empty sku gets details, whereas the library omits products not set up in
                // Play.
                list.add(new SkuDetails(sku, params.type, "KRW", PRICE_MICROS));
            }
        }
        main.post(new Runnable() {
            public void run() {
                l.onSkuDetailsResponse(r, list);
            }
        });
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult r = check();
        if (r.getResponseCode() != BillingResponseCode.OK) {
            return r;
        }
        final List<Purchase> bought = new ArrayList<Purchase>();
        final BillingResult result;
        if (paid) {
            String orderId = String.format(Locale.US, "GPA.0000-%04d", ++orders);
            String sku = params.skuDetails.getSku();
            Purchase p = new Purchase(orderId, sku, context.getPackageName(),
                    tokenOf(orderId, sku, context.getPackageName()),
                    new AccountIdentifiers(params.profileId));
            synchronized (owned) {
                owned.add(p);
            }
            bought.add(p);
            result = new BillingResult(BillingResponseCode.OK, "purchased");
        } else {
            result = new BillingResult(BillingResponseCode.USER_CANCELED, "not paid");
        }
        main.post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onPurchasesUpdated(result, bought.isEmpty() ? null : bought);
                }
            }
        });
        return r;
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener l) {
        BillingResult r = check();
        if (r.getResponseCode() == BillingResponseCode.OK) {
            r = new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "not owned");
            synchronized (owned) {
                for (Purchase p : owned) {
                    if (p.token.equals(params.token)) {
                        owned.remove(p);
                        r = new BillingResult(BillingResponseCode.OK, "consumed");
                        break;
                    }
                }
            }
        }
        final BillingResult result = r;
        main.post(new Runnable() {
            public void run() {
                l.onConsumeResponse(result, params.token);
            }
        });
    }
}
