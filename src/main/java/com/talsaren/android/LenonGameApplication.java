/*
 * Starts AppsFlyer attribution when the application process is created, using a key and a debug
 * flag read from the manifest meta-data. InitApplication returns early when the key is null or
 * empty. Otherwise it registers a conversion listener that only logs results, then initializes and
 * starts the SDK. It finishes by setting the currency and Android ID, and it sets the static
 * isAppsFlyerInit flag so other code can tell whether the SDK was started here.
 */
package com.talsaren.android;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.appsflyer.AFLogger;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.talsaren.android.ad.TalsaRenAdstrack;
import com.talsaren.android.utils.TalsaRenLogUtil;

import java.util.Map;

/**
 * 从 meta-data 读取 appsFlyerSDK_key 并初始化 AppsFlyer；未配置时留待服务端数据初始化
 */
public class LenonGameApplication extends Application {

    private static final String TAG = "LenonGameApplication";
    public static  Boolean isAppsFlyerInit = false;

    @Override
    public void onCreate() {
        super.onCreate();

        InitApplication(this);
    }


    public void InitApplication(Application mContext) {

        String appsFlyerSDK_key = "";
        Boolean debug = false;

        try {
            // GET_META_DATA is needed for metaData to be filled. If the manifest has no meta-data,
            // metaData is null, the next line throws, the generic catch logs it, and the key stays
            // empty.
            ApplicationInfo applicationInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            appsFlyerSDK_key = applicationInfo.metaData.getString("appsFlyerSDK_key");
            // getBoolean returns false when the entry is absent, so debug logging is off by
            // default.
            debug = applicationInfo.metaData.getBoolean("ltAppsFlyer_debug");

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            Log.i(TAG, TAG + " 获取 appsFlyerSDK_key 异常，");
        }
        TalsaRenLogUtil.i(TAG, "  init start => appsFlyerSDK_key : "+appsFlyerSDK_key);
        // getString returns null for a missing entry, so both null and empty strings skip
        // initialization.
        if (appsFlyerSDK_key == null || appsFlyerSDK_key.isEmpty()) {
            Log.i(TAG, TAG + " 获取 meta-data appsFlyerSDK_key ==null，初始化后继续使用服务端数据进行初始化");
            return;
        }

        AppsFlyerConversionListener conversionDataListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> map) {
                Log.i(TAG, "  appsflyer init calllback=> onInstallConversionDataLoaded : map" + map.toString());
            }

            @Override
            public void onConversionDataFail(String s) {
                Log.i(TAG, "  appsflyer init calllback=> onInstallConversionFailure : s" + s);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> map) {
                Log.i(TAG, " appsflyer init calllback=> onAppOpenAttribution : map " + map.toString());
            }

            @Override
            public void onAttributionFailure(String s) {
                Log.i(TAG, " appsflyer init calllback=> onAttributionFailure : arg0 " + s.toString());
            }
        };
        TalsaRenLogUtil.i(TAG, TAG + " appsflyer开始 初始化  key = " + appsFlyerSDK_key );
        // The debug flag only adds verbose SDK logging; init and start run either way.
        if (debug) {
            AppsFlyerLib.getInstance().setLogLevel(AFLogger.LogLevel.VERBOSE);
            AppsFlyerLib.getInstance().setDebugLog(true);
        }
        // Copied for TalsaRenAdstrack before init, so it holds the same key AppsFlyer runs with.
        TalsaRenAdstrack.devKey =  appsFlyerSDK_key ;
        AppsFlyerLib.getInstance().init(appsFlyerSDK_key, conversionDataListener, mContext);
        AppsFlyerLib.getInstance().start(mContext);
        // The currency code applies to revenue values sent in later in-app events.
        AppsFlyerLib.getInstance().setCurrencyCode("KRW");
        // The flag becomes true only after init and start, so it stays false on every early-return
        // path.
        isAppsFlyerInit = true;
        AppsFlyerLib.getInstance().setAndroidIdData(TalsaRenUtil.getLocalAndroidId(mContext));
        Log.i(TAG,TAG + " appsflyer send event");
    }
}
