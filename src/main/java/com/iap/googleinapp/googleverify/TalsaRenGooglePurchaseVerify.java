/*
 * Asks the game server to verify a Google Play purchase: item id, package name and purchase token
 * go into a Bundle that is posted asynchronously, without a login ticket, to the verify endpoint
 * for the current game, and only a completed response is logged.
 */
package com.iap.googleinapp.googleverify;

import android.os.Bundle;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.utils.TalsaRenLogUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class TalsaRenGooglePurchaseVerify {

    private static String TAG = "TalsaRenGooglePurchaseVerify";

    /**
     * Declared void and static, so this is a method that shares the class name, not a constructor;
     * it returns before the request finishes.
     */
    public static void TalsaRenGooglePurchaseVerify(String itemId, String package_name, String token) {
        Bundle bundle = new Bundle();
        bundle.putString("item", itemId);
        bundle.putString("package_name", package_name);
        bundle.putString("token", token);

        TalsaRen.asyncRequestWithoutTicket(TalsaRen.Google_Verify + "/" + TalsaRen.GAME_ID + "?", bundle, "POST", new TalsaRen.IRequestWithoutTicketListener() {
            @Override
            public void onIOException(IOException e) {

            }

            @Override
            public void onFileNotFoundException(FileNotFoundException e) {
            }

            @Override
            public void onMalformedURLException(MalformedURLException e) {
            }

            @Override
            public void onComplete(String result) {
                TalsaRenLogUtil.i(TAG, result);
            }
        });


    }
}
