package com.skplanet.dodo;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the T-store (ONE store) in-app purchase plugin, which hands a payment to the T-store
 * app on the device. It answers unpaid: the payment ends in a failure result unless a test sets
 * {@link #paid}. A paid answer carries a transaction id and a receipt made by {@link #receiptOf}.
 * Every product costs {@link #PRICE} won; paid transactions are kept in {@link #sold}. Callbacks come
 * on the main looper.
 */
public class IapPlugin {

    /** Set by tests only: payments complete as paid. */
    public static boolean paid = false;
    public static final int PRICE = 1100;
    private static int requests = 0;
    /** The store's record of paid transactions by txid, as its receipt check answers them. */
    public static final Map<String, JSONObject> sold = new ConcurrentHashMap<String, JSONObject>();

    private final String mode;

    private IapPlugin(String mode) {
        this.mode = mode;
    }

    public static IapPlugin getPlugin(Context context, String mode) {
        return new IapPlugin(mode);
    }

    public interface RequestCallback {
        void onResponse(IapResponse response);

        void onError(String reqId, String code, String msg);
    }

    /** The receipt that the store signs for a transaction. */
    public static String receiptOf(String txid, String appId, String productId) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest((txid + "|" + appId + "|" + productId).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format(Locale.US, "%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public Bundle sendPaymentRequest(final String appId, final String productId, String productName,
                                     final String tid, String bpInfo, final RequestCallback callback) {
        final String reqId = mode + "-" + (++requests);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (appId == null || productId == null || tid == null) {
                    callback.onError(reqId, "-1", "invalid request");
                    return;
                }
                try {
                    JSONObject result = new JSONObject();
                    if (paid) {
                        String txid = "TX" + tid;
                        sold.put(txid, new JSONObject().put("appid", appId.toUpperCase(Locale.US)).put("tid", tid).put("charge_amount", String.valueOf(PRICE))
                                .put("log_time", String.valueOf(System.currentTimeMillis())).put("product_id", productId));
                        result.put("code", "0000").put("message", "success").put("txid", txid)
                                .put("receipt", receiptOf(txid, appId.toUpperCase(Locale.US), productId))
                                .put("product", new JSONArray().put(new JSONObject().put("id", productId).put("price", PRICE)));
                    } else {
                        result.put("code", "9100").put("message", "payment not made");
                    }
                    callback.onResponse(new IapResponse(new JSONObject().put("result", result).toString()));
                } catch (Exception e) {
                    callback.onError(reqId, "-1", e.toString());
                }
            }
        });
        Bundle b = new Bundle();
        b.putString("req.id", reqId);
        return b;
    }
}
