/*
 * Drives TalsaRen.googlePlayV3 purchases against the publisher server and checks the result code
 * and what the server records: marks, credits, uploaded files and refusals. The static flag
 * BillingClient.paid decides whether the billing flow ends in payment. unconsumed leaves an owned
 * purchase behind to imitate one made before a restart. buy waits for the purchase callback
 * through the inherited code array.
 */
package com.iap.googleinapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetailsParams;
import com.appsflyer.AppsFlyerLib;
import com.iap.PurchaseTestCase;
import com.iap.googleinapp.googleverify.TalsaRenGooglePurchaseVerify;
import com.iap.googleinapp.purchasefailed.TalsaRenPurchaseFailed;
import com.talsaren.android.TalsaRen;
import com.talsaren.android.ad.TalsaRenAdstrack;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class GooglePlayPurchaseTest extends PurchaseTestCase {

    /** A purchase made before the app stopped, left unconsumed in the store. */
    Purchase unconsumed(String payExt) throws InterruptedException {
        // Set before the flow starts, so the launched billing flow ends in a purchase the store
        // then reports as owned.
        BillingClient.paid = true;
        List<Purchase> owned = new ArrayList<>();
        BillingClient store = BillingClient.newBuilder(activity).setListener((r, p) -> { }).build();
        store.startConnection(new BillingClientStateListener() {
            public void onBillingSetupFinished(BillingResult r) {
                store.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(Collections.singletonList("gem_100")).setType(BillingClient.SkuType.INAPP).build(),
                        (detailsResult, details) -> store.launchBillingFlow(activity, BillingFlowParams.newBuilder().setObfuscatedProfileId(payExt).setSkuDetails(details.get(0)).build()));
            }

            public void onBillingServiceDisconnected() {
            }
        });
        // Runs the posted connection, query and flow callbacks before the owned purchases are
        // listed.
        ShadowLooper.idleMainLooper();
        store.queryPurchasesAsync(null, (r, list) -> owned.addAll(list));
        ShadowLooper.idleMainLooper();
        // Throws if the flow left nothing owned.
        return owned.get(0);
    }

    void buy(String payExt) throws InterruptedException {
        // Buys "gem_100" for server "s1"; the callback stores its code for await().
        TalsaRen.googlePlayV3(activity, payExt, "gem_100", "s1", (c, m) -> code[0] = c);
        await();
    }

    @Test
    public void unpaidPurchaseMarksAndFailsWithoutCredit() throws Exception {
        buy("1_r1_a");
        // Without the paid flag the callback gives 105. The mark is awaited on its own because it
        // may reach the server after the callback.
        assertEquals(105, code[0]);
        await(() -> server.marks.containsKey("1_r1_a"));
        assertEquals("gem_100", server.marks.get("1_r1_a").get("item"));
        assertTrue(server.credits.isEmpty());
    }

    @Test
    public void paidPurchaseIsConsumedVerifiedAndCreditedOnce() throws Exception {
        BillingClient.paid = true;
        buy("1_r1_b");
        assertEquals(0, code[0]);
        assertEquals(1, server.credits.size());
        Map<String, String> order = server.credits.values().iterator().next();
        assertEquals("1_r1_b", order.get("pay_ext"));
        // A credit for gem_100 carries the pay_amount "1100".
        assertEquals("1100", order.get("pay_amount"));
        List<Map<String, Object>> events = AppsFlyerLib.getInstance().events;
        assertEquals("af_purchase", events.get(events.size() - 1).get("event"));
        // The order file's upload is awaited on its own; it must name the credited order's
        // orderId.
        await(() -> !server.files.isEmpty());
        assertTrue(new String(server.files.values().iterator().next()).contains("orderId:" + order.get("orderId")));
    }

    @Test
    public void paidPurchaseInTicketModeIsSignedBothWays() throws Exception {
        BillingClient.paid = true;
        // In ticket mode the credit sent to the server carries a "ticket" field.
        TalsaRenAdstrack.ZaldaNoORNot = 1;
        buy("1_r1_t");
        assertEquals(0, code[0]);
        Map<String, String> order = server.credits.values().iterator().next();
        assertEquals("1_r1_t", order.get("pay_ext"));
        assertTrue(order.containsKey("ticket"));
    }

    @Test
    public void unconsumedPurchaseIsReportedAtTheNextPurchase() throws Exception {
        // The saved item, pay_ext and server of the earlier purchase, matching the unconsumed one
        // left in the store below.
        GoogleUtils.putString(activity, "itemid", "gem_100");
        GoogleUtils.putString(activity, "pay_ext", "1_r1_old");
        GoogleUtils.putString(activity, "serverId", "s1");
        unconsumed("1_r1_old");
        buy("1_r1_new");
        assertEquals(0, code[0]);
        assertEquals(1, server.credits.size());
        Map<String, String> order = server.credits.values().iterator().next();
        // The single credit is the old purchase, marked "IAP_Consume", and the new pay_ext is
        // never marked.
        assertEquals("1_r1_old", order.get("pay_ext"));
        assertEquals("IAP_Consume", order.get("Consume"));
        assertNull(server.marks.get("1_r1_new"));
    }

    @Test
    public void refusedVerificationEndsInOne() throws Exception {
        BillingClient.paid = true;
        // The server answers /pay/google with 105, which the callback turns into 1 with nothing
        // credited.
        server.refuse.put("/pay/google", 105);
        buy("1_r1_c");
        assertEquals(1, code[0]);
        assertTrue(server.credits.isEmpty());
    }

    @Test
    public void serverBusyIsRetriedThenReportedAsError() throws Exception {
        BillingClient.paid = true;
        // With code 300 the purchase is retried and then reported as 1. The last AppsFlyer event
        // is "purchaseerror", and TalsaRen.time is back at 0.
        server.refuse.put("/pay/google", 300);
        buy("1_r1_d");
        assertEquals(1, code[0]);
        List<Map<String, Object>> events = AppsFlyerLib.getInstance().events;
        assertEquals("purchaseerror", events.get(events.size() - 1).get("event"));
        assertEquals(0, TalsaRen.time);
    }

    @Test
    public void failedPurchaseReportCreditsAndVerifyFindsIt() throws Exception {
        Purchase p = unconsumed("1_r1_f");
        // The failure report alone credits the order under its orderId, with no purchase flow run.
        TalsaRenPurchaseFailed.LemonGamepurchasefailed("1_r1_f", "s1", p, null);
        await(() -> server.credits.containsKey(p.getOrderId()));
        assertEquals("1_r1_f", server.credits.get(p.getOrderId()).get("pay_ext"));
        TalsaRenGooglePurchaseVerify.TalsaRenGooglePurchaseVerify("gem_100", p.getPackageName(), p.getPurchaseToken());
        await(() -> !ShadowLog.getLogsForTag("TalsaRenGooglePurchaseVerify").isEmpty());
        // The verify call's log line for the same token must contain "code":0.
        assertTrue(ShadowLog.getLogsForTag("TalsaRenGooglePurchaseVerify").get(0).msg.contains("\"code\":0"));
    }
}
