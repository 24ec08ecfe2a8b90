package com.iap.googleinapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetailsParams;
import com.appsflyer.AppsFlyerLib;
import com.galdeno.TalsaRenDBHelper;
import com.talsaren.android.TalsaRen;

import local.stub.publisher.PublisherServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayPurchaseTest {
    PublisherServer server;
    Activity activity;
    final int[] code = {Integer.MIN_VALUE};

    @Before
    public void setUp() throws Exception {
        server = new PublisherServer(0);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Shadows.shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.putString("talsaren.api.url", server.baseUrl());
        TalsaRenDBHelper.Insatance = null;
        TalsaRen.init(activity, "1", "yulgang", "1.0", "key", (c, s) -> code[0] = c);
        await();
        login(server);
        code[0] = Integer.MIN_VALUE;
    }

    @After
    public void tearDown() {
        BillingClient.paid = false;
        server.stop();
    }

    /** A player the publisher knows, with its session, as the login leaves it. */
    static void login(PublisherServer server) {
        PublisherServer.Player p = new PublisherServer.Player();
        p.uid = "20001";
        p.mobId = "kakao-1";
        p.productId = "1";
        p.userName = "kakao_kakao-1";
        p.token = "session-token";
        server.players.put(p.uid, p);
        TalsaRen.LOGIN_AUTH_USERID = p.uid;
        TalsaRen.LOGIN_AUTH_TOKEN = p.token;
    }

    void await() throws InterruptedException {
        await(() -> code[0] != Integer.MIN_VALUE);
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    void buy(String payExt) throws InterruptedException {
        TalsaRen.googlePlayV3(activity, payExt, "gem_100", "s1", (c, m) -> code[0] = c);
        await();
    }

    @Test
    public void unpaidPurchaseMarksAndFailsWithoutCredit() throws Exception {
        buy("1_r1_a");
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
        assertEquals("1100", order.get("pay_amount"));
        List<Map<String, Object>> events = AppsFlyerLib.getInstance().events;
        assertEquals("af_purchase", events.get(events.size() - 1).get("event"));
        await(() -> !server.files.isEmpty());
        assertTrue(new String(server.files.values().iterator().next()).contains("orderId:" + order.get("orderId")));
    }

    @Test
    public void unconsumedPurchaseIsReportedAtTheNextPurchase() throws Exception {
        BillingClient.paid = true;
        GoogleUtils.putString(activity, "itemid", "gem_100");
        GoogleUtils.putString(activity, "pay_ext", "1_r1_old");
        GoogleUtils.putString(activity, "serverId", "s1");
        // a purchase made before the app stopped, left unconsumed
        BillingClient store = BillingClient.newBuilder(activity).setListener((r, p) -> { }).build();
        store.startConnection(new BillingClientStateListener() {
            public void onBillingSetupFinished(BillingResult r) {
                store.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(Collections.singletonList("gem_100")).setType("inapp").build(),
                        (r2, d) -> store.launchBillingFlow(activity, BillingFlowParams.newBuilder().setObfuscatedProfileId("1_r1_old").setSkuDetails(d.get(0)).build()));
            }

            public void onBillingServiceDisconnected() {
            }
        });
        ShadowLooper.idleMainLooper();
        buy("1_r1_new");
        assertEquals(0, code[0]);
        assertEquals(1, server.credits.size());
        Map<String, String> order = server.credits.values().iterator().next();
        assertEquals("1_r1_old", order.get("pay_ext"));
        assertEquals("IAP_Consume", order.get("Consume"));
        assertNull(server.marks.get("1_r1_new"));
    }

    @Test
    public void refusedVerificationEndsInOne() throws Exception {
        BillingClient.paid = true;
        server.refuse.put("/pay/google", 105);
        buy("1_r1_c");
        assertEquals(1, code[0]);
        assertTrue(server.credits.isEmpty());
    }
}
