/*
 * Sends a pay mark request for an order and hands the server's answer to a listener the caller
 * supplies. talsarenPurchasePayMark fills one Bundle from TalsaRen's static login and game fields
 * plus the order arguments, logs most of them, then posts it through TalsaRen.asyncRequest. The
 * anonymous IRequestListener maps each outcome onto Paymark_onComplete. The static TalsaRen fields
 * are read when the method is called, so values set afterwards do not reach this request.
 */
package com.iap.googleinapp.paymark;

import android.os.Bundle;
import android.util.Log;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.utils.TalsaRenExceptionUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class TalsaRenPurchasePayMark {

    private static String TAG = "TalsaRenPurchasePayMark";

    /**
     * Sends the pay mark request. Login and game fields come from TalsaRen state, order fields
     * from the arguments. The listener may be null. Every failure path reports errorcode 1 with an
     * empty message and response.
     */
    public void talsarenPurchasePayMark(
            String pay_ext,
            String serverId,
            String itemid,
            String cid,
            final Lemon_Paymark_Listener listener) {
        Log.d(TAG, "TalsaRenPurchasePayMark begin.");
        Bundle bundle = new Bundle();

        bundle.putString("uid", TalsaRen.LOGIN_AUTH_USERID);
        bundle.putString("product_id", TalsaRen.GAME_ID);
        bundle.putString("union_id", TalsaRen.UNION_ID);
        bundle.putString("child_union_id", TalsaRen.UNION_SUB_ID);
        bundle.putString("game_code", TalsaRen.GAMECODE);
        bundle.putString("udid2", TalsaRen.LMGooggleID);


        // The same version literal is written into each purchase log record, so the two stay in
        // step only by editing both.
        bundle.putString("v", "Android3.1.7");
        bundle.putString("sign", TalsaRen.LOGIN_AUTH_TOKEN);
        bundle.putString("pay_ext", pay_ext);
        bundle.putString("cid", cid);
        bundle.putString("server_id", serverId);
        bundle.putString("item", itemid);
        // Always sent as the fixed string "1"; no argument controls it.
        bundle.putString("onestoreiapcode", "1");


        Log.i(TAG, "uid:" + TalsaRen.LOGIN_AUTH_USERID);
        Log.i(TAG, "product_id:" + TalsaRen.GAME_ID);
        Log.i(TAG, "union_id:" + TalsaRen.UNION_ID);
        Log.i(TAG, "child_union_id:" + TalsaRen.UNION_SUB_ID);
        Log.i(TAG, "game_code:" + TalsaRen.GAMECODE);
        Log.i(TAG, "sdk:Android3.1.7");
        // Prints a mask instead of LOGIN_AUTH_TOKEN, which the bundle carries as sign; udid2 and
        // cid are not logged at all.
        Log.i(TAG, "sign:***");
        Log.i(TAG, "server_id:" + serverId);
        Log.i(TAG, "item:" + itemid);

        try {
            // The callbacks below fire after this method has returned; the surrounding try only
            // sees exceptions thrown while the request is being started.
            TalsaRen.asyncRequest(TalsaRen.PAY_MARK, bundle, "POST", new TalsaRen.IRequestListener() {
                @Override
                public void onComplete(int errorcode, String errormsg, String response) {
                    // If the listener itself throws here, the catch calls it a second time with
                    // errorcode 1, so one request can reach a listener twice.
                    try {
                        if (errorcode == 0) {
                            Log.d(TAG, "TalsaRenPurchasePayMark successful.");
                        } else {
                            Log.d(TAG, "TalsaRenPurchasePayMark fail.");
                        }
                        // A nonzero errorcode from the server is passed through unchanged,
                        // together with its message and body.
                        if (listener != null) {
                            listener.Paymark_onComplete(errorcode, errormsg, response);
                        }
                    } catch (Exception e) {
                        TalsaRenExceptionUtil.handle(e);
                        if (listener != null) {
                            listener.Paymark_onComplete(1, "", "");
                        }
                    }

                }

                @Override
                public void onIOException(IOException e) {
                    // Each of the three transport exceptions is printed and folded into the same
                    // errorcode 1 result, so the listener cannot tell them apart.
                    e.printStackTrace();
                    if (listener != null) {
                        listener.Paymark_onComplete(1, "", "");
                    }
                }

                @Override
                public void onFileNotFoundException(FileNotFoundException e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.Paymark_onComplete(1, "", "");
                    }
                }

                @Override
                public void onMalformedURLException(MalformedURLException e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.Paymark_onComplete(1, "", "");
                    }
                }

            });

        } catch (Exception e) {
            TalsaRenExceptionUtil.handle(e);
            if (listener != null) {
                listener.Paymark_onComplete(1, "", "");
            }
        }
    }
}
