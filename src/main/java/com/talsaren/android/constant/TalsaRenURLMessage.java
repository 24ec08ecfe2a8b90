/*
 * Holds the publisher base address and derives every endpoint TalsaRen uses from it. initBaseUrl
 * has to run first: it reads BASE_URL and TalsaRen.Tstore_CHECK_URL from manifest meta-data.
 * getUrlMessage then joins fixed paths onto BASE_URL. If getUrlMessage runs before initBaseUrl, or
 * the meta-data lacks the key, each endpoint is only its path, such as "/sdk/config".
 */
package com.talsaren.android.constant;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.utils.TalsaRenLogUtil;

/**
 * 发行方接口地址：由 manifest meta-data "talsaren.api.url" 给出的基础地址拼出每个接口
 */
public class TalsaRenURLMessage {
    private static final String TAG = "TalsaRenURLMessage";
    public static final String META_API_URL = "talsaren.api.url";
    public static final String META_TSTORE_CHECK_URL = "tstore.check.url";
    public static String BASE_URL = "";

    /**
     * Reads the base address of the publisher API and the T-store receipt check address from the
     * manifest meta-data.
     */
    public static void initBaseUrl(Context ctx) {
        try {
            ApplicationInfo info = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            // With no meta-data block, metaData is null and the exception is only logged, which
            // leaves BASE_URL empty and skips the next line. A block without the key gives "".
            BASE_URL = info.metaData.getString(META_API_URL, "");
            TalsaRen.Tstore_CHECK_URL = info.metaData.getString(META_TSTORE_CHECK_URL, "");
        } catch (Exception e) {
            TalsaRenLogUtil.i(TAG, "meta-data " + META_API_URL + " 读取失败: " + e);
        }
    }

    /**
     * Sets every publisher URL of TalsaRen from BASE_URL. The flag selects nothing here: one base
     * serves every language and mode.
     */
    public static void getUrlMessage(String lang, boolean flag) {
        TalsaRenLogUtil.i(TAG, "lang=" + lang + " base=" + BASE_URL);
        // Plain concatenation: a base ending in / gives a double slash, as base "h/" yields
        // "h//sdk/config".
        TalsaRen.ADS_CONFIGURATION = BASE_URL + "/sdk/config";
        TalsaRen.REQUEST_NOTICE_MSG = BASE_URL + "/sdk/notice";
        TalsaRen.UserAgree = BASE_URL + "/user/agree";
        TalsaRen.API_FREGIST_URL = BASE_URL + "/user/register";
        TalsaRen.CHANGE_PWD = BASE_URL + "/user/change_pwd";
        TalsaRen.KAKAO_CANCEL_URL = BASE_URL + "/kakao/cancel";
        TalsaRen.KAKAO_GETUID_URL = BASE_URL + "/kakao/getuid";
        TalsaRen.KAKAO_FRIENDS_LIST_URL = BASE_URL + "/kakao/friends";
        TalsaRen.KAKAO_REWARD_URL = BASE_URL + "/kakao/reward";
        TalsaRen.WEB_USERCENTER_URL = BASE_URL + "/web/usercenter";
        TalsaRen.PAY_MARK = BASE_URL + "/pay/mark";
        TalsaRen.GOOGLEPLAYV3_CALLBACK_URL = BASE_URL + "/pay/google";
        TalsaRen.Google_Verify = BASE_URL + "/pay/google_verify";
        TalsaRen.Tstore_CALLBACK_URL = BASE_URL + "/pay/tstore";
        TalsaRen.PURCHASE_LOG_FILE = BASE_URL + "/log/upload";
    }
}
