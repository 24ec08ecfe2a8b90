/*
 * Runs a Google Play in-app purchase from start to finish. It connects a BillingClient, checks for
 * owned in-app purchases that were not consumed, launches the purchase screen for one product, and
 * consumes the bought item before reporting to the caller. googlepay stores the request in public
 * fields and calls queryPurchases. Its response listener either consumes leftovers, finishes an
 * owned purchase that matches the saved keys, or calls google_payment, which saves those keys and
 * queries product details so the billing flow can be launched. Purchase results reach
 * mPurchasesUpdatedListener and then Google_consumeAsync, and all these callbacks share the same
 * mutable order fields.
 */
package com.iap.googleinapp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.talsaren.android.utils.TalsaRenLogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * google支付
 */

public class GooglePlayPayUtils {


    /**
     * Codes for iapPayHandler messages; IAP_PAYHANDLER_FLAG_FAIL is the only one the code here
     * sends.
     */
    public static final int IAP_PAYHANDLER_FLAG_SUCCESS = 0x00;
    public static final int IAP_PAYHANDLER_FLAG_FAIL = 0x01; //支付失败
    public static final int IAP_PAYHANDLER_FLAG_ORDER_SUCCESS = 0x02; //代表order完成
    public static final int IAP_PAYHANDLER_FLAG_USER_CANCEL = 0x03; //取消支付
    public static String TAG = "googleplayutils";
    /**
     * Created by init_googlePay, either from googlepay or from googlecurrency when it is still
     * null; every query and connect path dereferences it.
     */
    private BillingClient mBillingClient;
    /**
     * The consume type tells Google_consumeAsync which callback and status to report;
     * PurchasesUpdated and PurchasesSupplement report a paid order, while Supplement reports a
     * leftover that was consumed.
     */
    private final int consumeAsyncType_PurchasesUpdated = 0;
    private final int consumeAsyncType_SkuDetailsResponse = 1;
    private final int consumeAsyncType_Supplement = 2;
    private final int consumeAsyncType_PurchasesSupplement = 3;

    /**
     * Filled from product details as the currency code and the price in whole units; for example,
     * 4,990,000 micros divided by 1,000,000 truncates to 4, stored as "4".
     */
    public String pay_currency = "";
    public String pay_amounts = "";

    private Activity mActivity;
    /**
     * The current order's fields; googlepay, the purchase listeners and the details callback
     * overwrite them, so they hold whichever purchase was handled last.
     */
    public String itemids = "";
    public String packagename = "";
    public String OrderId = "";
    public String token = "";
    public String mPayexts = "";
    public String mServerids = "";

    public String DeveloperPayload  = "";
    public String UserID = "";

    /**
     * Set to 1 when the owned-purchase query returns a non-empty list, and to 2 once
     * google_payment starts a new payment.
     */
    public int Consume = 0;

    /**
     * Set true after a setup result of OK and false on disconnect; executeServiceRequest reads it
     * to decide between running now and connecting first.
     */
    private boolean mIsServiceConnected;
    private GooglePayListener mGooglePayListener;

    /**
     * StartType values for startServiceConnection; only START_SERVICE_TYPE_PAY changes what
     * happens when setup fails, the rest are only logged.
     */
    public static final int START_SERVICE_TYPE_INIT = 1;
    public static final int START_SERVICE_TYPE_PAY = 2;
    public static final int START_SERVICE_TYPE_QUERY_PURCHASES = 3;

    public static final int START_SERVICE_TYPE_QUERYSKU_DETAILS = 4; //查询商品信息接口
    public static final int START_SERVICE_TYPE_QUERYSKU_DETAILS_SDK = 5; //查询商品信息 接口


    /**
     * 初始化
     */
    public void init_googlePay(final Context context, boolean isoutlog) {


        // The listener set here receives every launchBillingFlow result through
        // onPurchasesUpdated.
        mBillingClient = BillingClient.newBuilder(context).setListener(mPurchasesUpdatedListener)//检测订单是否付款。若不调用此方法则订单无效
                .enablePendingPurchases()// 必须调⽤这个连接才能成功调起⽀付，设置挂起
                .build();
        // The success Runnable only logs, and the owned-purchase check runs later from googlepay.
        startServiceConnection(START_SERVICE_TYPE_INIT, new Runnable() {
            @Override
            public void run() {
                TalsaRenLogUtil.i(TAG, "Setup successful." + " 连接成功以后查询补单 ");
            }
        });

    }

    /**
     * 补单 查询个人账号是否已经支付
     */
    private void queryPurchases() {
        // Runs the query at once if connected, otherwise only after a setup result of OK; a failed
        // setup for this type reports nothing.
        executeServiceRequest(START_SERVICE_TYPE_QUERY_PURCHASES, new Runnable() {
            public void run() {
                // Reports 105 and stops, so no query runs without a client.
                if (mBillingClient == null) {
                    TalsaRenLogUtil.f(TAG, " queryPurchases queryToExecute  mBillingClient == null");
                    mGooglePayListener.onComplete(105, "fill");
                    return;
                }
                // Asks only for one-time in-app products; the list comes back in
                // mPurchasesResponseListener.
                QueryPurchasesParams params = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build();

                mBillingClient.queryPurchasesAsync(params, mPurchasesResponseListener);
            }

        });
    }

    /**
     * ⽀付成功之后，查询补单成功之后去消耗掉
     */
    private PurchasesUpdatedListener mPurchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            // The library calls this after launchBillingFlow with the outcome of the purchase
            // screen.
            TalsaRenLogUtil.f(TAG, " onPurchasesUpdated code = " + billingResult.getResponseCode() + "msg =" + billingResult.getDebugMessage());
            // Any non-OK code, including a user cancel, or a null or empty list falls to the else
            // branch and reports 105.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                    && purchases != null && !purchases.isEmpty()) {


                for (Purchase purchase : purchases) {
                    // A purchase that is pending or in another non-purchased state reports 105 and
                    // is skipped, so one call can report several times.
                    if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                        TalsaRenLogUtil.f(TAG, " onPurchasesUpdated purchase not completed, state = " + purchase.getPurchaseState());
                        mGooglePayListener.onComplete(105, "fill");
                        continue;
                    }
                    // Only the first product id of the purchase is used.
                    String sku = purchase.getProducts().get(0);
                    TalsaRenLogUtil.f(TAG, " token = " + purchase.getPurchaseToken() +
                            "DeveloperPayload=" + purchase.getAccountIdentifiers().getObfuscatedProfileId() + ".." + purchase.getOrderId() + "..." + purchase.isAcknowledged() + " SKU=" + sku);
                    itemids = sku;
                    //直接支付结束 把 packagename;OrderId;token;DeveloperPayload 保存
                    packagename = purchase.getPackageName();
                    OrderId = purchase.getOrderId();
                    token = purchase.getPurchaseToken();
                    DeveloperPayload = purchase.getAccountIdentifiers().getObfuscatedProfileId();
                    TalsaRenLogUtil.i(TAG, "mPurchasesUpdatedListener " + "payexts:" + DeveloperPayload + " serverids:" + mServerids + " itemids:" + itemids);
                    // Consuming it lets Google_consumeAsync report onComplete_pay(0, "ok", profile
                    // id) on success or 104 on failure.
                    Google_consumeAsync(consumeAsyncType_PurchasesUpdated, mBillingClient, purchase, mGooglePayListener);
                }

            } else {

                mGooglePayListener.onComplete(105, "fill");
            }
        }
    };


    /**
     * 补单
     */
    private PurchasesResponseListener mPurchasesResponseListener = new PurchasesResponseListener() {
        @Override
        public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {

            TalsaRenLogUtil.i(TAG, " mPurchasesResponseListener code:" + billingResult.getResponseCode() + " msg:" + billingResult.getDebugMessage());
            // A non-OK query result reports 101 and starts no payment.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {


                // Becomes true only when an owned, purchased product equals the saved itemid; then
                // no new billing flow is launched.
                boolean isfind = false;

                //根据purchase查询商品id
                if (list != null && list.size() > 0) {

                    Consume = 1;
                    TalsaRenLogUtil.i(TAG, " mPurchasesResponseListener 补单查询 list Purchase:" + list.toString());
                    for (Purchase purchase : list) {
                        // Purchases that are not in the purchased state are ignored here and are
                        // neither consumed nor reported.
                        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                            TalsaRenLogUtil.i(TAG, " mPurchasesResponseListener purchase not completed, state = " + purchase.getPurchaseState());
                            continue;
                        }
                        String sku = purchase.getProducts().get(0);
                        itemids = sku;
                        // If pay_ext, serverId and itemid are all saved, an owned purchase is
                        // treated as the pending order only when its product matches itemid. If
                        // any key is empty, the purchase is consumed as a leftover. A match with
                        // different ids consumes nothing.
                        if (!TextUtils.isEmpty(GoogleUtils.getString(mActivity, "itemid")) && !TextUtils.isEmpty(GoogleUtils.getString(mActivity, "pay_ext")) && !TextUtils.isEmpty(GoogleUtils.getString(mActivity, "serverId"))) {


                            // For example, a saved itemid "gem_100" and an owned "gem_100"
                            // purchase take this branch, so the order is finished instead of
                            // bought twice.
                            if (GoogleUtils.getString(mActivity, "itemid").equals(itemids)) {


                                ArrayList<String> skuList = new ArrayList<>();
                                skuList.add(itemids);
                                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                                params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
                                TalsaRenLogUtil.i(TAG, " mPurchasesResponseListener 补单查询 查询商品信息 itemids:" + itemids);
                                // The details are fetched to fill pay_currency and pay_amounts
                                // before the owned purchase is consumed as a completed payment.
                                mBillingClient.querySkuDetailsAsync(params.build(),
                                        new SkuDetailsResponseListener() {
                                            @Override
                                            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {

                                                TalsaRenLogUtil.f(TAG, " 查询补单  查询商品信息 queryProductDetailsAsync code:" + billingResult.getResponseCode() + " msg:" + billingResult.getDebugMessage());
                                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null && !skuDetailsList.isEmpty()) {

                                                    for (SkuDetails skuDetails : skuDetailsList) {

                                                        pay_currency = skuDetails.getPriceCurrencyCode();
                                                        long longRs = skuDetails.getPriceAmountMicros();
                                                        long prices = longRs / 1000000;
                                                        pay_amounts = String.valueOf(prices);

                                                        //直接支付结束 把 packagename;OrderId;token;DeveloperPayload 保存
                                                        packagename = purchase.getPackageName();
                                                        OrderId = purchase.getOrderId();
                                                        token = purchase.getPurchaseToken();
                                                        DeveloperPayload = purchase.getAccountIdentifiers().getObfuscatedProfileId();

                                                        TalsaRenLogUtil.i(TAG, " 检测到有一笔订单符号本次支付，则直接支付 OrderId:" + OrderId + " DeveloperPayload:" + DeveloperPayload);
                                                        // With the PurchasesSupplement type, a recovered
                                                        // purchase is reported as a paid order, in the same
                                                        // way as a fresh one.
                                                        Google_consumeAsync(consumeAsyncType_PurchasesSupplement, mBillingClient, purchase, mGooglePayListener);
                                                    }

                                                } else {

                                                    // The details query failed, so 107 is reported and
                                                    // nothing is consumed.
                                                    mGooglePayListener.onComplete(107, "查询商品信息失败");
                                                }

                                            }
                                        });
                                // Set at once, before the details callback runs, so the check
                                // below skips the new payment even if that query later fails.
                                isfind = true;

                            }


                        } else {
                            //补单消耗该商品
                            Google_consumeAsync(consumeAsyncType_Supplement, mBillingClient, purchase, mGooglePayListener);
                        }
                    }

                }

                // No owned purchase matched the saved order, so a new payment starts with the
                // current itemids and mPayexts.
                if (!isfind) {
                    google_payment(itemids, mPayexts);
                }


            } else {
                mGooglePayListener.onComplete(101, "google支付启动失败");
            }

        }
    };

    /**
     * 支付
     *
     * @param itemid
     */
    public void googlepay(final Activity context, final String uid, final String itemid, String payext,
                          String serverid, final GooglePayListener googleplayv3Listener) {

        TalsaRenLogUtil.f(TAG, "googlepay start" + " itemid:" + itemid + " payext:" + payext + " serverid:" + serverid + " uid:" + uid);
        // The activity is kept for the preference calls and for launchBillingFlow, which need it
        // later in the callbacks.
        mActivity = context;
        UserID = uid;
        DeveloperPayload = payext;
        mGooglePayListener = googleplayv3Listener;
        mServerids = serverid;
        mPayexts = payext;
        itemids = itemid;

        // If the connection started here has not finished yet, mIsServiceConnected is still false
        // and executeServiceRequest opens a connection itself before querying.
        if (mBillingClient == null) {

            init_googlePay(mActivity, false);
        }


        // Every payment first checks owned purchases; the billing flow is launched only from
        // mPurchasesResponseListener.
        queryPurchases();
    }

    /**
     * 支付
     *
     * @param itemids
     */
    private void google_payment(final String itemids, final String dPayload) {


        TalsaRenLogUtil.f(TAG, " google_payment start" + " itemid:" + itemids + " payext:" + dPayload);
        executeServiceRequest(START_SERVICE_TYPE_PAY, new Runnable() {

            public void run() {
                Consume = 2;
                //发起支付先清除调用存储
                uitlsremove(mActivity, "pay_ext");
                uitlsremove(mActivity, "serverId");
                uitlsremove(mActivity, "itemid");
                TalsaRenLogUtil.i(TAG, "google_payment " + "pay_ext:" + GoogleUtils.getString(mActivity, "pay_ext") + "... " + "serverId:" + GoogleUtils.getString(mActivity, "serverId") + "....itemid:" + GoogleUtils.getString(mActivity, "itemid"));

                if (TextUtils.isEmpty(GoogleUtils.getString(mActivity, "pay_ext"))) {
                    // Writes happen only where GoogleUtils reports the key empty.
                    GoogleUtils.putString(mActivity, "pay_ext", DeveloperPayload);
                }
                if (TextUtils.isEmpty(GoogleUtils.getString(mActivity, "serverId"))) {
                    GoogleUtils.putString(mActivity, "serverId", mServerids);
                }
                if (TextUtils.isEmpty(GoogleUtils.getString(mActivity, "itemid"))) {
                    GoogleUtils.putString(mActivity, "itemid", itemids);
                }

                // The saved pay_ext takes priority, and dPayload is the fallback when nothing is
                // saved.
                if (!TextUtils.isEmpty(GoogleUtils.getString(mActivity, "pay_ext"))) {
                    mPayexts = GoogleUtils.getString(mActivity, "pay_ext");
                } else {
                    mPayexts = dPayload;
                }

                // With no else branch, mServerids keeps the value googlepay set when no serverId
                // is saved.
                if (!TextUtils.isEmpty(GoogleUtils.getString(mActivity, "serverId"))) {
                    mServerids = GoogleUtils.getString(mActivity, "serverId");
                }

                ArrayList<String> skuList = new ArrayList<>();
                skuList.add(itemids);
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
                // A one-product, in-app details query; its result drives launchBillingFlow in
                // mSkuDetailsResponseListener.
                mBillingClient.querySkuDetailsAsync(params.build(), mSkuDetailsResponseListener);


            }

        });

    }


    /**
     * 查询商品信息结果
     */
    private SkuDetailsResponseListener mSkuDetailsResponseListener = new SkuDetailsResponseListener() {
        @Override
        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {

            TalsaRenLogUtil.i(TAG, "mProductDetailsResponseListener code=: " + billingResult.getResponseCode() + " msg:" + billingResult.getDebugMessage());

            // A non-OK code, a null list or an empty list reports 103 and launches nothing.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null && !skuDetailsList.isEmpty()) {


                TalsaRenLogUtil.i(TAG, "skuDetailsList=: " + skuDetailsList.toString());
                for (SkuDetails details : skuDetailsList) {

                    pay_currency = details.getPriceCurrencyCode();
                    // For example, 2,990,000 micros becomes 2, stored as "2"; integer division
                    // drops the fraction.
                    long longRs = details.getPriceAmountMicros();
                    long prices = longRs / 1000000;
                    pay_amounts = String.valueOf(prices);

                    TalsaRenLogUtil.i(TAG, " launchBillingFlow BillingFlowParams DeveloperPayload ： " + DeveloperPayload);
                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                            .setObfuscatedAccountId(UserID)
                            .setObfuscatedProfileId(DeveloperPayload)
                            .setSkuDetails(details)
                            .build();



                    // Opens the Play purchase screen; the outcome arrives later in
                    // mPurchasesUpdatedListener.
                    mBillingClient.launchBillingFlow(mActivity, billingFlowParams);
                    // Status 2 only means the screen was launched, and it is sent before the user
                    // pays or cancels.
                    mGooglePayListener.onComplete(2, "查询商品信息成功");

                }

            } else {
                mGooglePayListener.onComplete(103, "查询商品信息失败");
            }
        }
    };
    /**
     * 连接是否成功
     *
     * @param StartType
     * @param executeOnSuccess
     */

    public void startServiceConnection(final int StartType, final Runnable executeOnSuccess) {
        // mBillingClient must already exist, so init_googlePay has to run before this.
        TalsaRenLogUtil.i(TAG, " startServiceConnection " + " start. 尝试连接谷歌 StartType = " + StartType);
        //最重要的方法 连接谷歌服务
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResponse) {
                TalsaRenLogUtil.i(TAG, " StartType = " + StartType + " " + " Setup finished. Response code: " + billingResponse.getResponseCode() + " msg:" + billingResponse.getDebugMessage());
                //第一次初始化连接
                if (billingResponse.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    //连接成功的操作并保存状态
                    mIsServiceConnected = true;
                    // executeOnSuccess runs only after a setup result of OK; queued work is
                    // dropped otherwise.
                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                } else {
                    //连接失败超时通知游戏
                    if (StartType == START_SERVICE_TYPE_PAY) {
                        // Only payment setups report failure, through the main-thread handler,
                        // which turns it into 105.
                        iapPayHandler.sendEmptyMessage(IAP_PAYHANDLER_FLAG_FAIL);
                    }
                }

            }

            @Override
            public void onBillingServiceDisconnected() {
                //如果要重发, 确保在下一个请求执行前, 调用startConnection方法。
                TalsaRenLogUtil.f(TAG, " StartType = " + StartType + "onBillingServiceDisconnected()" + " 和谷歌失去连接 ");
                // Clearing the flag makes the next executeServiceRequest reconnect before it runs
                // its request.
                mIsServiceConnected = false;
                // Reported through mGooglePayListener, which googlepay sets.
                mGooglePayListener.onComplete(102, "google连接失败");

            }
        });

    }

    /**
     * Bound to the main looper, so failures posted here reach the listener on the UI thread.
     */
    Handler iapPayHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {

            // Both the FAIL case and any other code report 105 "fill".
            switch (msg.what) {
                case IAP_PAYHANDLER_FLAG_FAIL: {
                    TalsaRenLogUtil.i(TAG, "iapPayHandler == 支付失败 ");


                    mGooglePayListener.onComplete(105, "fill");
                    break;
                }

                default:
                    TalsaRenLogUtil.i(TAG, "iapPayHandler == 支付失败 " + " 异常失败 ");
                    mGooglePayListener.onComplete(105, "fill");
                    break;


            }

        }

        ;
    };


    /**
     * onComplete status codes used in this file: 2 for flow launched, 101 for a failed query or a
     * consumed leftover, 102 for disconnect, 103 and 107 for failed details, 104 and 106 for
     * failed consumption, and 105 for failed purchase. onComplete_pay(0, "ok", profile id) reports
     * a consumed purchase.
     */
    public interface GooglePayListener {

        public void onComplete(int status, String msg);

        public void onComplete_pay(int status, String msg, String ext);
    }

    /**
     * 查询商品信息结果
     *
     * @param itemid
     * @param activity
     * @param lisner
     */

    public void googlecurrency(final String itemid, Activity activity, final GooglePayCurrencyListener lisner) {
        // Starts its own connection each call and leaves mIsServiceConnected unchanged, so it is
        // separate from the payment flow.
        if (mBillingClient == null) {
            init_googlePay(activity, false);

        }
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                TalsaRenLogUtil.i(TAG, "Setup finished. Response code: " + billingResult.getResponseCode());
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    ArrayList<String> skuList = new ArrayList<>();
                    skuList.add(itemid);
                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
                    mBillingClient.querySkuDetailsAsync(params.build(),
                            new SkuDetailsResponseListener() {
                                @Override
                                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {

                                    TalsaRenLogUtil.i(TAG, "Response code: " + billingResult.getResponseCode() + "..." + skuDetailsList);

                                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                                            && skuDetailsList != null && !skuDetailsList.isEmpty()) {


                                        TalsaRenLogUtil.i(TAG, "skuDetailsList=: " + skuDetailsList.toString());
                                        // If more than one entry is returned, the last entry's
                                        // currency is the one reported.
                                        for (SkuDetails details : skuDetailsList) {
                                            currency = details.getPriceCurrencyCode();


                                        }
                                        // Success reports status 0 with the currency code as the
                                        // message; every failure path reports status 1 "fill".
                                        lisner.onComplete(0, currency);

                                    } else {
                                        lisner.onComplete(1, "fill");

                                    }
                                }
                            });

                } else {
                    lisner.onComplete(1, "fill");
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A disconnect also reports 1, so the listener can run after an earlier success
                // callback.
                lisner.onComplete(1, "fill");

            }


        });
    }

    public interface GooglePayCurrencyListener {

        public void onComplete(int status, String msg);


    }

    /**
     * Written only by googlecurrency's details callback.
     */
    private String currency;


    /**
     * 消耗补单
     *
     * @param type 消耗类型
     * @param billingClient
     * @param purchase
     * @param googleplayv3Listener
     */
    private void Google_consumeAsync(final int type, final BillingClient billingClient, final Purchase purchase, final GooglePayListener googleplayv3Listener) {

        // Consuming by purchase token makes the one-time product purchasable again; the type
        // chooses how the result is reported.
        billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(), new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {

                TalsaRenLogUtil.i(TAG, " Google_consumeAsync type = " + type + " code:" + billingResult.getResponseCode() + " msg:" + billingResult.getDebugMessage());
                // A fresh purchase: success sends onComplete_pay with the profile id, failure
                // sends 104.
                if (type == consumeAsyncType_PurchasesUpdated) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                        if (googleplayv3Listener != null) {
                            googleplayv3Listener.onComplete_pay(0, "ok", purchase.getAccountIdentifiers().getObfuscatedProfileId());

                        }
                    } else {
                        if (googleplayv3Listener != null) {
                            googleplayv3Listener.onComplete(104, "消耗商品失败");
                        }

                    }
                } else if (type == consumeAsyncType_SkuDetailsResponse) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                        if (googleplayv3Listener != null) {
                            googleplayv3Listener.onComplete_pay(0, "ok", purchase.getAccountIdentifiers().getObfuscatedProfileId());

                        }

                    } else {

                        if (googleplayv3Listener != null) {
                            googleplayv3Listener.onComplete(106, "消耗商品失败");
                        }

                    }
                } else if (type == consumeAsyncType_Supplement) {
                    // A leftover consumed during the purchase check reports 101 "ok" through
                    // onComplete, not onComplete_pay, so no profile id is passed on.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                        googleplayv3Listener.onComplete(101, "ok");

                    } else {

                        googleplayv3Listener.onComplete(106, "消耗商品失败");

                    }
                } else if (type == consumeAsyncType_PurchasesSupplement) {
                    // An owned purchase that matched the saved order is reported as a paid order
                    // on success, and as 106 on failure.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                        if (googleplayv3Listener != null) {
                            googleplayv3Listener.onComplete_pay(0, "ok", purchase.getAccountIdentifiers().getObfuscatedProfileId());

                            //查询补单是支付
                        }

                    } else {

                        if (googleplayv3Listener != null) {
                            googleplayv3Listener.onComplete(106, "消耗商品失败");
                        }

                    }
                }

            }
        });
    }


    /**
     * If the service is connected the request runs at once; otherwise startServiceConnection runs
     * it only after a setup result of OK.
     */
    private void executeServiceRequest(int StartType, Runnable runnable) {
        if (mIsServiceConnected) {
            runnable.run();
        } else {
            // If billing service was disconnected, we try to reconnect 1 time.
            startServiceConnection(StartType, runnable);
        }
    }


    //支付结束后 清理文件数值

    public void uitlsremove(Context context, String key) {
        // Removes the key from the private "GooglePayUtils" preferences file; commit writes it
        // synchronously before returning.
        SharedPreferences sp = context.getSharedPreferences("GooglePayUtils",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        editor.commit();
    }


}
