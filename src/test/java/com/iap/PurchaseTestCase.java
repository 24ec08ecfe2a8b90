/*
 * Gives each purchase test a fresh publisher server on a free port and an activity whose metadata
 * points the SDK's API and T store check URLs at it. It also gives each test an initialised SDK
 * and a player the server knows, whose uid and token are set as the SDK's login session. setUp
 * waits for the init callback through code, then resets code so a subclass's own wait blocks until
 * its purchase callback answers. tearDown clears the static paid flags and stops the server, so
 * one test's payment state does not reach the next.
 */
package com.iap;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.galdeno.TalsaRenDBHelper;
import com.skplanet.dodo.IapPlugin;
import com.talsaren.android.TalsaRen;

import local.stub.publisher.PublisherServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/** Purchases start behind an SDK init against the publisher stand-in and a player's session. */
@RunWith(RobolectricTestRunner.class)
public abstract class PurchaseTestCase {
    protected PublisherServer server;
    protected Activity activity;
    /**
     * A one-element array so the callback lambdas can write it; Integer.MIN_VALUE is the mark for
     * "no callback yet".
     */
    protected final int[] code = {Integer.MIN_VALUE};

    @Before
    public void setUp() throws Exception {
        server = new PublisherServer(0);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Shadows.shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.putString("talsaren.api.url", server.baseUrl());
        Shadows.shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.putString("tstore.check.url", server.baseUrl() + "/tstore/digitalsignconfirm.iap");
        TalsaRenDBHelper.Insatance = null;
        TalsaRen.init(activity, "1", "yulgang", "1.0", "key", (c, s) -> code[0] = c);
        // Blocks until the init callback has stored its result code.
        await();
        PublisherServer.Player p = new PublisherServer.Player();
        p.uid = "20001";
        p.mobId = "kakao-1";
        p.productId = "1";
        p.userName = "kakao_kakao-1";
        p.token = "session-token";
        server.players.put(p.uid, p);
        // The session is set directly to the registered player, so purchases run as uid 20001
        // without any login screen.
        TalsaRen.LOGIN_AUTH_USERID = p.uid;
        TalsaRen.LOGIN_AUTH_TOKEN = p.token;
        // Back to the sentinel, so the next await() waits for the purchase result rather than
        // returning at once on the init code.
        code[0] = Integer.MIN_VALUE;
    }

    @After
    public void tearDown() {
        BillingClient.paid = false;
        IapPlugin.paid = false;
        server.stop();
    }

    protected void await() throws InterruptedException {
        await(() -> code[0] != Integer.MIN_VALUE);
    }

    /**
     * Polls up to 500 times with 20 ms sleeps, about 10 s. It returns silently on timeout, so the
     * assertion that follows reports the failure.
     */
    protected static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }
}
