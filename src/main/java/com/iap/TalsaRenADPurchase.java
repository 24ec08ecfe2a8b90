/*
 * Logs a completed store purchase as an AppsFlyer "af_purchase" event carrying the item id,
 * currency, amount and content type, while adInit does nothing. Any exception raised while
 * building or sending the event is printed and swallowed, so the caller's purchase flow carries
 * on.
 */
package com.iap;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.talsaren.android.utils.TalsaRenLogUtil;

import java.util.HashMap;
import java.util.Map;

public class TalsaRenADPurchase {
    private static String TAG = "TalsaRenADPurchase";
    public static void adInit(Context context){
    }
    public static void adPurchase(Context context,String itemId,String pay_currency,String pay_amount,long amount, String purchase) {
        TalsaRenLogUtil.i(TAG,"LemonAD商品ID："+ itemId);
        TalsaRenLogUtil.i(TAG,"LemonAD货币类型："+ pay_currency);
        TalsaRenLogUtil.i(TAG,"LemonAD货币钱数："+ pay_amount);
        try {
            //AppsFlyer
                TalsaRenLogUtil.i(TAG,"adPurchase-Appsflyer");
                Map<String, Object> eventValue = new HashMap<String, Object>();
                // The amount goes in as the caller's string unchanged, so a value such as "4.99"
                // is sent as text, not as a number.
                eventValue.put("af_revenue",pay_amount );
                eventValue.put("af_content_type", purchase);
                eventValue.put("af_content_id",itemId);
                eventValue.put("af_currency",pay_currency);
                AppsFlyerLib.getInstance().logEvent(context,
                        "af_purchase",
                        eventValue);
        }catch (Exception e){
            e.printStackTrace();
        }


    }
}
