/*
 * Feeds three result codes to the shop activity's onActivityResult and checks that the static game
 * shop listener receives them in call order as 0, -1 and -2.
 */
package com.iap.kakaogameshop;

import static org.junit.Assert.assertEquals;

import com.talsaren.android.TalsaRen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TalsaRenKakaoPurchaseActivityTest {

    @Test
    public void shopResultCodesReachTheListener() {
        List<Integer> codes = new ArrayList<>();
        // The listener is a static field, so it is assigned directly before the activity is built.
        TalsaRen.gameShopListener = (c, m) -> codes.add(c);
        TalsaRenKakaoPurchaseActivity shop = Robolectric.buildActivity(TalsaRenKakaoPurchaseActivity.class).setup().get();
        shop.onActivityResult(1, 0x56, null);
        shop.onActivityResult(1, 0x57, null);
        shop.onActivityResult(1, 0, null);
        // Codes map in call order: 0x56 becomes 0, 0x57 becomes -1, and 0 becomes -2.
        assertEquals(Arrays.asList(0, -1, -2), codes);
    }
}
