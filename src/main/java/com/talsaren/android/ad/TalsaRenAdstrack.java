/*
 * Runs the SDK init request. initGet_adsTrack POSTs device and game details to
 * TalsaRen.ADS_CONFIGURATION and stores the returned settings in public static fields. It may
 * start AppsFlyer with a key sent by the server. Last, it runs the version check and the init
 * callback on the main thread. Each listener outcome becomes one cb call through the main looper:
 * 0 with gameId on success, the server's code and message on a non-zero code, -1 for bad data, and
 * -2, -3 or -4 for I/O, not-found and bad-URL errors.
 */
package com.talsaren.android.ad;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.quavoto.util.TalsaRenLemonVersionManage;
import com.talsaren.android.LenonGameApplication;
import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenResponse;
import com.talsaren.android.TalsaRenUtil;
import com.talsaren.android.utils.TalsaRenLogUtil;

import org.json.JSONObject;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * SDK 初始化：向发行方取配置（请求模式、版本、支付参数），做版本检查后回调
 */
public class TalsaRenAdstrack {
    private static final String TAG = "TalsaRenAdstrack";

    /**
     * These fields keep their defaults until a successful reply, which sets every one except
     * devKey. A reply missing a key therefore resets it, for example ZaldaNoORNot to 0 and
     * event_id to "".
     */
    public static int ZaldaNoORNot = 0;
    public static String devKey = "";
    public static String event_id = "";
    /**
     * down_url and latest_version start as null and stay null when the reply lacks them, because
     * their optString calls pass a null fallback.
     */
    public static String down_url;
    public static String latest_version;
    public static String kakao_gameshop_mode = "";
    public static String kakao_user_id = "";
    public static int LemonLogMode = 0;
    public static String TstoreAppId = "";
    public static String Tstore_Pay_Environment = "";

    public static void initGet_adsTrack(final Context ctx, final String gameId, String unionId,
                                        String actionName, final TalsaRen.IInitCallbackListener cb) {
        Bundle params = new Bundle();
        params.putString("product_id", gameId);
        params.putString("union_id", unionId);
        params.putString("action_name", actionName);
        // TalsaRen.UUID and TalsaRen.LMGooggleID are read when this runs, so values set later do
        // not reach this request.
        params.putString("udid", TalsaRen.UUID);
        params.putString("udid2", TalsaRen.LMGooggleID);
        params.putString("mac", TalsaRenUtil.getLocalMacAddress(ctx));
        params.putString("v", "Android3.1.7");
        params.putString("client_version", TalsaRen.ClientVersion);
        params.putString("game_code", TalsaRen.GAMECODE);
        params.putString("lang", TalsaRen.LANG);
        TalsaRen.asyncRequestWithoutTicket(TalsaRen.ADS_CONFIGURATION, params, "POST", new TalsaRen.IRequestWithoutTicketListener() {
            @Override
            public void onComplete(String resp) {
                TalsaRenLogUtil.i(TAG, "config:" + resp);
                TalsaRenResponse response = new TalsaRenResponse(resp);
                // A non-zero code goes to cb as the server sent it, and the version check is
                // skipped.
                if (response.getCode() != 0) {
                    callback(cb, response.getCode(), response.getMessage());
                    return;
                }
                try {
                    JSONObject data = new JSONObject(response.getData());
                    ZaldaNoORNot = data.optInt("ZaldaNoORNot", 0);
                    event_id = data.optString("event_id");
                    latest_version = data.optString("latest_version", null);
                    down_url = data.optString("down_url", null);
                    kakao_gameshop_mode = data.optString("kakao_gameshop_mode");
                    kakao_user_id = data.optString("kakao_user_id");
                    LemonLogMode = data.optInt("LemonLogMode", 0);
                    TstoreAppId = data.optString("TstoreAppId");
                    Tstore_Pay_Environment = data.optString("Tstore_Pay_Environment");
                    String afKey = data.optString("appsflyer_key");
                    // 未配置 meta-data 时用服务端的 key 初始化 AppsFlyer
                    if (!LenonGameApplication.isAppsFlyerInit && !TextUtils.isEmpty(afKey)) {
                        devKey = afKey;
                        AppsFlyerLib.getInstance().init(afKey, null, ctx);
                        AppsFlyerLib.getInstance().start(ctx);
                        LenonGameApplication.isAppsFlyerInit = true;
                    }
                } catch (Exception e) {
                    // Data that is not a JSON object, or an exception from the AppsFlyer start,
                    // reports -1. Fields assigned before the failure keep their new values.
                    callback(cb, -1, "config:" + e.getMessage());
                    return;
                }
                // In one main-thread task, the version check receives latest_version before cb
                // hears 0 and gameId.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        TalsaRenLemonVersionManage.talsaRenVersionManage(ctx, latest_version);
                        cb.onComplete(0, gameId);
                    }
                });
            }

            @Override
            public void onFileNotFoundException(FileNotFoundException e) {
                // -3 for FileNotFoundException, -2 for other IOException, -4 for
                // MalformedURLException, each with the exception text as the message.
                callback(cb, -3, e.toString());
            }

            @Override
            public void onIOException(IOException e) {
                callback(cb, -2, e.toString());
            }

            @Override
            public void onMalformedURLException(MalformedURLException e) {
                callback(cb, -4, e.toString());
            }
        });
    }

    /**
     * Posting keeps every cb call on the main thread, whichever thread delivered the reply.
     */
    private static void callback(final TalsaRen.IInitCallbackListener cb, final int code, final String msg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                cb.onComplete(code, msg);
            }
        });
    }
}
