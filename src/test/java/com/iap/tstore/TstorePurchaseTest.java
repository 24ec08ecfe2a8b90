/*
 * Runs the store purchase flow. LMTstore starts the purchase activity, the test builds that
 * activity from the started intent, and the listener writes the result into the shared code array.
 * With IapPlugin.paid left false the result is -1 and nothing is credited. With it set to true the
 * result is 0, one credit carries the order string as pay_ext, the activity finishes, and a log
 * line echoes the charge amount and product.
 */
package com.iap.tstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.iap.PurchaseTestCase;
import com.skplanet.dodo.IapPlugin;
import com.talsaren.android.TalsaRen;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;

import java.util.Map;

public class TstorePurchaseTest extends PurchaseTestCase {

    /**
     * LMTstore only records a started intent on the host activity, so the purchase activity has to
     * be built by hand from that intent. Callers read code[0] only after await returns.
     */
    TalsaRenTstorePurchaseActivity buy() throws InterruptedException {
        TalsaRen.LMTstore(activity, "gem_100", "s1", "1_r1_t", (c, m) -> code[0] = c);
        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        TalsaRenTstorePurchaseActivity store = Robolectric.buildActivity(TalsaRenTstorePurchaseActivity.class, started).setup().get();
        await();
        return store;
    }

    @Test
    public void unpaidPaymentFails() throws Exception {
        buy();
        assertEquals(-1, code[0]);
        assertTrue(server.credits.isEmpty());
    }

    @Test
    public void paidPaymentIsReportedAndCredited() throws Exception {
        // This is set before buy so that the payment made inside buy sees it.
        IapPlugin.paid = true;
        TalsaRenTstorePurchaseActivity store = buy();
        assertEquals(0, code[0]);
        // Takes the first credit entry. Its pay_ext must be the order string passed to LMTstore.
        Map<String, String> order = server.credits.values().iterator().next();
        assertEquals("1_r1_t", order.get("pay_ext"));
        assertTrue(store.isFinishing());
        // the receipt check at the T-store stand-in answers the sale
        await(() -> ShadowLog.getLogsForTag("TalsaRenPurchaseTstore").stream().anyMatch(l -> l.msg.startsWith("pro.getAppid()")));
        // Reads the first matching log line. It must contain a charge amount equal to
        // IapPlugin.PRICE and end with the product id gem_100.
        String checked = ShadowLog.getLogsForTag("TalsaRenPurchaseTstore").stream().filter(l -> l.msg.startsWith("pro.getAppid()")).findFirst().get().msg;
        assertTrue(checked, checked.contains("getCharge_amount():" + IapPlugin.PRICE) && checked.endsWith("getProduct_id():gem_100"));
    }
}
