/*
 * Static facade that a game calls for setup, activity lifecycle forwarding, Kakao session and
 * Story posting, store purchases, permission prompts and background HTTP requests, with
 * configuration, session tokens and caller listeners kept in public static fields. init must run
 * first: it fills GAME_ID, LANG and UUID, opens the db helper, keeps LM_ctx, and starts ad
 * tracking once the Google ad ID arrives. Purchase, video, permission and login entry points save
 * the caller's listener in a static field, replacing any earlier one, and then start another
 * component or send a Handler message. The async request helpers run on new threads and call their
 * listeners there. lemonSDKonDestory empties the three Handlers' queues and closes db.
 */
package com.talsaren.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.appsflyer.AppsFlyerLib;
import com.iap.TalsaRenADPurchase;
import com.iap.googleinapp.LTGooglePayEntry;
import com.iap.googleinapp.purchasefile.TalsaRenPurchaseLogManager;
import com.iap.googleinapp.purchasefile.TalsaRenPurchaseLogSaveToFile;
import com.iap.tstore.TalsaRenTstorePurchaseActivity;
import com.kakao.sdk.story.StoryApiClient;
import com.kakao.sdk.story.model.StoryPostResult;
import com.teltarix.KGIdpProfile;
import com.teltarix.KGKakaoPicker;
import com.teltarix.KGKakaoProfile;
import com.teltarix.KGLocalPlayer;
import com.teltarix.KGResult;
import com.teltarix.KGResultCallback;
import com.teltarix.KGSession;
import com.talsaren.android.ad.TalsaRenAdstrack;
import com.talsaren.android.ad.TalsaRenHandlerManage;
import com.talsaren.android.constant.TalsaRenURLMessage;
import com.talsaren.android.utils.TalsaRenExceptionUtil;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.talsaren.android.utils.UniversalID;
import com.talsaren.android.video.TalsaRenVideoViewActivity;
import com.talsaren.android.webview.TalsaRenPermissionconfirm;
import com.talsaren.android.webview.TalsaRenPermissions;
import com.talsaren.android.webview.TalsaRenWebview;
import com.talsaren.android.webview.TalsaRenWebviewPurchase;
import com.quavoto.TalsaRenLemonLogout;
import com.quavoto.authorization.TalsaRenLemonBindAccount;
import com.quavoto.kakao.model.LMFriendsInfo;
import com.quavoto.notice.TalsaRenLemonNotice;
import com.quavoto.util.PreferencesUtils;
import com.quavoto.util.UtiUtils;
import com.zaldano.TalsaRenRsa;
import com.zaldano.TalsaRenTicket;
import com.galdeno.TalsaRenDBHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Never instantiated by the methods here; every entry point is static, and the only instance
 * member is the back-key override.
 */
public class TalsaRen extends Activity {
    private static final String TAG = "TalsaRen";
    /**
     * Set only by Afinit and passed on to LenonGameApplication.InitApplication.
     */
    public static Application application;
    public static TalsaRenPurchaseLogSaveToFile Log_instace;
    public static TalsaRenPurchaseLogManager instaceManage;
    public static int time;
    /**
     * Obtained from the context's AUDIO_SERVICE in init, so it is null before init runs.
     */
    public static AudioManager am;
    public static int originalVolume = -1;
    /**
     * Opened in init through getInsatnce and set to null after close in lemonSDKonDestory, so code
     * reading db after destroy and before the next init sees null.
     */
    public static TalsaRenDBHelper db;
    /**
     * The context from init, kept so the ad-ID callback, which can run after init has returned,
     * can pass it to ad tracking.
     */
    public static Context LM_ctx;
    /**
     * Parameters named ctx shadow this field in nearly every method below, so ctx inside those
     * methods means the parameter, not this field.
     */
    public static Context ctx;
    public static Handler ad_handler;
    public static Handler facebook_ad_handler;
    public static Handler chartboost_start_handler;
    /**
     * Replaced by both Permissionsr and Permissionsrconfirm, so it holds whichever of the two ran
     * last.
     */
    public static IPermissions permissions;
    /**
     * Assigned in init before the ad-ID lookup starts, because the lookup's callback reads this
     * field, not init's parameter.
     */
    public static IInitCallbackListener icallbackListener;
    public static int HTTPORSDK = 1;

    /**
     * Most URL fields start as empty strings; the async request helpers only log and never call
     * their listener when given "", so a request against an unset URL ends silently.
     */
    public static String ADD_EVENT_LOG = "";
    public static String ADS_CONFIGURATION = "";
    public static String API_FIND_PW_URL = "";
    public static String API_FREGIST_URL = "";
    public static String API_FindPwd_Email = "";
    public static String API_FindPwd_RegCode = "";
    public static String API_LOGIN_URL = "";
    public static String API_REGIST_URL = "";
    /**
     * ActionNameOpen is the action passed to ad tracking from init; the other two values are not
     * read here.
     */
    public static String ActionNameAutoRegist = "2";
    public static String ActionNameOpen = "1";
    public static String ActionNameRegist = "3";
    public static String BIND_ACCOUNT;
    public static String CHANGE_PWD;
    public static String CHECK_USER_INFO;
    public static String ClientVersion = "";
    public static final String DEBUG_KEY = "88888888";
    public static String DVYKEY = "";
    /**
     * Overwritten by init with a fixed code, so this initial value applies only before init.
     */
    public static String GAMECODE = "HaHaPlay_Chian_I";
    public static String GAME_ID = "";
    public static String GOOGLEIAPCID = "13";
    public static String GOOGLEPLAYV3_CALLBACK_URL = "";
    public static String GOOGLEPLAY_CALLBACK_URL = "";
    public static String Google_Verify = "";
    public static String KAKAO_CANCEL_URL = "";
    public static String KAKAO_FRIENDS_LIST_URL = "";
    public static String KAKAO_GETUID_URL = "";
    public static String KAKAO_REWARD_URL = "";
    public static String KAKAO_UNCANCEL_URL = "";
    public static String KAKAO_USERID = "";
    public static String KEY = "";
    /**
     * Set to "ko-kr" by init before TalsaRenURLMessage.getUrlMessage reads it, and sent as the
     * lang parameter by webPurchase.
     */
    public static String LANG = "";
    /**
     * Filled asynchronously by the ad-ID callback in init; webPurchase sends it as udid2, so a
     * purchase started before that callback sends an empty value.
     */
    public static String LMGooggleID = "";
    public static String LOGIN_AUTH_DATA = "";
    public static String LOGIN_AUTH_LOCKSTATUS = "";
    /**
     * isLogin treats a null or empty token as logged out; changePwd sends it as sign and
     * webPurchase puts it in the purchase URL as token.
     */
    public static String LOGIN_AUTH_TOKEN = "";
    /**
     * Inserted unencoded as the uid query value in webPurchase's URL.
     */
    public static String LOGIN_AUTH_USERID = "";
    public static String LOGIN_AUTH_USERNAME = "";
    public static final String MOBILE_KEY = "";
    public static String ONEIAPCID = "21";
    public static String PAY_MARK = "";
    public static String PURCHASE_LOG_FILE = "";
    public static String PURCHASE_URL = "";
    public static String REQUEST_NOTICE_MSG = "";
    public static String TYPE = "";
    public static String Tstore_BpInfo_URL = "";
    public static String Tstore_CALLBACK_URL = "";
    public static String Tstore_CHECK_URL = "";
    /**
     * Both union ids are reset to "" by init and are passed to ad tracking and purchase
     * parameters.
     */
    public static String UNION_ID = "";
    public static String UNION_SUB_ID = "";
    public static String USERNAME = "";
    /**
     * No initializer, so it stays null until init fills it from UniversalID.
     */
    public static String UUID;
    public static String UserAgree = "";
    public static String WEB_FORUM_URL = "";
    public static String WEB_FaceBook_URL = "";
    public static String WEB_HOME_URL = "";
    public static String WEB_QUESTION_ASK_URL = "";
    public static String WEB_USERCENTER_URL = "";
    /**
     * lemonSDKonRestart re-sends float-view data only when this flag is true and floatViewServerID
     * is non-null; floatidArrayList travels in the same message.
     */
    public static boolean floatViewIsHave;
    public static String floatViewServerID;
    public static ArrayList<Integer> floatidArrayList;
    public static ITeltaRixShopListener gameShopListener;
    public static String gamename = "";
    public static ILemonFloatViewListener iLemonFloatViewListener;
    public static ILemonLoginCenterListener iLemonLoginCenterListener;

    // Buttons of the exit dialog take no action
    static DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    };


    /**
     * TalsaRenHandler is not created here, yet lemonLoginCenter and lemonSDKonRestart send to it;
     * Start and Resume are created lazily, once each, by lemonSDKonstart and lemonSDKonResume and
     * are never reset to null, even by lemonSDKonDestory.
     */
    public static Handler TalsaRenHandlerStart;
    public static Handler TalsaRenHandlerResume;
    public static Handler TalsaRenHandler;

    /**
     * The listener passed here is also kept in the static permissions field by Permissionsr and
     * Permissionsrconfirm.
     */
    public interface IPermissions {
        void onComplete(int resultCode);
    }


    /**
     * Held in ilemonPlayVideoListener by lemonPlayVideo before the video activity starts.
     */
    public interface ILemonPlayVideoListener {
        void onComplete(int resultCode, String resultMsg);
    }


    protected static ILoginListener LOGIN_LISTENER;

    /**
     * Created anew by each Afinit call, replacing any earlier instance.
     */
    private static LenonGameApplication mLenonGameApplication;
    /**
     * Reaches ad tracking from the ad-ID callback in init, together with GAME_ID, UNION_ID and
     * ActionNameOpen.
     */
    public interface IInitCallbackListener {
        void onComplete(int resultCode, String appId);
    }

    public interface ILoginListener {
        void onComplete(int resultCode, String userid, String message);
    }


    public static ILemonPlayVideoListener ilemonPlayVideoListener;

    public static IWebPersonCenterListener web_Person_CenterListener;

    public interface IWebPersonCenterListener {
        void oncomplete(int code, String msg);
    }


    public interface IServerListListener {
        void oncomplete(int code, String ServerInfo);
    }

    /**
     * LemonKakaoSession always reports resultCode 1 and loginTime 0 to this listener.
     */
    public interface ILemonKakaosissonListener {
        void onComplete(int resultCode, long loginTime);
    }

    /**
     * Shared by lemonSDKonstart, lemonSDKonPause and lemonSDKonResume; resultCode is the KGResult
     * code and mgs is a label chosen from that code.
     */
    public interface ILemonKakaoonstartListener {
        void onComplete(int resultCode, String mgs);
    }

    /**
     * lemonLoginCenter replaces this with a wrapper that re-posts each result to the main looper
     * before calling the caller's listener.
     */
    public static ILemonKakaoLoginListener loginlistener;

    public interface ILemonKakaoLoginListener {
        void onComplete(String userid, int resultCode, String message, String open_id);
    }

    public interface ILemonKakaologoutListener {
        void onComplete(int resultCode, String message);
    }


    public static ILemonKakaoFriendsListener kakaoFriendsListener;

    public interface ILemonKakaoFriendsListener {
        void oncomplete(int resultCode, String msg, List<LMFriendsInfo> friends);
    }

    public interface ILemonTeltarixListener {
        void oncomplete(int resultCode, String msg, List<LMFriendsInfo> friends);
    }


    public interface ILemonRoleList {
        void onComplete(int code, String message);
    }

    public interface ILemonAddEventLogListener {
        void onComplete(int resultCode, String resultMsg);
    }

    public static ILemonKakaoMessgaeListener kakaoMessgaeListener;

    public interface ILemonKakaoMessgaeListener {
        void oncomplete(int resultCode, String msg);
    }


    public static ILemonKakaoInviteListener kakaoInviteListener;

    public interface ILemonKakaoInviteListener {
        void oncomplete(int resultCode, String msg);
    }


    public static ILemonKakaoInviteFriendsListener kakaoInviteFriendsListener;

    public interface ILemonKakaoInviteFriendsListener {
        /**
         * selectCount and kakaoProfileList describe the friends chosen in a picker; no method here
         * calls it.
         */
        void oncomplete(int resultCode, String msg, int selectCount, List<KGKakaoProfile> kakaoProfileList);
    }


    /**
     * Unlike most listeners here, success and failure arrive through separate methods.
     */
    public interface ILemonKakaoSingleInviteListener {

        void onComplete(KGKakaoPicker.KGKakaoUser kakaoUser);

        void onFailure(int resultCode, String resultMsg);
    }



    public static ILemonKakaoUncancelListener kakaoUncancelListener;

    public interface ILemonKakaoUncancelListener {
        void onComplete(int resultCode, String msg);
    }

    public static ILemonKakaoCancelListener kakaoCancelListener;

    public interface ILemonKakaoCancelListener {
        void onComplete(int resultCode, String msg);
    }


    public static ILemonKakaoSendRewardListener kakaoSendRewardListener;

    public interface ILemonKakaoSendRewardListener {
        void onComplete(int resultCode, String msg);
    }


    public static ILemonKakaoLoginStateListener kakaoLoginStateListener;

    public interface ILemonKakaoLoginStateListener {
        void onComplete(int resultCode, String msg);
    }


    public static ILemonUseragreeListener useragreeListener;

    public interface ILemonUseragreeListener {
        void onComplete(int resultCode, String result);
    }


    public static ILemonTapjoyPushListener TapjoyPushListener;

    public interface ILemonTapjoyPushListener {
        void onComplete(int resultCode, String msg);
    }


    public static IPurchaseListener PURCHASE_LISTENER;

    /**
     * Held in PURCHASE_LISTENER by webPurchase before the purchase web view starts.
     */
    public interface IPurchaseListener {
        void onComplete(int resultCode, String msg);
    }

    public interface ITeltaRixShopListener {
        void onComplete(int resultCode, String msg);
    }


    public interface ILemonLoginCenterListener {
        void onComplete(String userid, int resultCode, String message, String open_id);
    }


    public interface IShearAccountListener {
        void onComplete(int resultCode, String msg);
    }

    public interface IPopupwindowLoginCenterListener {
        void onComplete(String userid, int resultCode, String message, String open_id);
    }


    public interface IBindAccountListener {
        void onComplete(String userid, int resultCode, String message, String open_id);
    }


    public interface IChangePwdListener {
        void onComplete(int resultCode, String message);
    }


    public interface IWeixinLoginListener {
        void onComplete(int resultCode, String userid, String open_id, String username);
    }


    public static ILemonPlacementlListener PlacementlListeners;

    public interface ILemonPlacementlListener {
        void onComplete(int resultCode, String ads_name, String is_filled);
    }

    public interface ILMRescourseDownAgree {
        void onComplete(int resultCode, String msg);
    }

    public interface ILemonMemberKey {
        void onComplete(int resultCode, String msg);
    }

    public interface ILogoutListener {
        void onComplete(int resultCode, String msg);
    }

    public interface IFaceBookLoginListener {
        void onComplete(int resultCode, String userid, String open_id, String username);
    }

    public interface ITwitterLoginListener {
        void onComplete(int resultCode, String userid, String open_id, String username);
    }

    public interface IGoogleLoginListener {
        void onComplete(int resultCode, String msg);
    }


    public interface ITwitterShareListener {
        void onComplete(int resultCode, String message);
    }


    public interface ISinaLoginListener {
        void onComplete(int resultCode, String userid, String open_id, String username);
    }

    public interface ISinaShareListener {
        void onComplete(int resultCode, String message);
    }


    public interface IFacebookShareListener {
        void onComplete(int resultCode, String message);
    }


    public static IGoogleInAppPurchaseV3Listener googleplayv3Listener;

    /**
     * Held in googleplayv3Listener by googlePlayV3 before the Google Play purchase is started.
     */
    public interface IGoogleInAppPurchaseV3Listener {
        void onComplete(int resultCode, String msg);
    }

    public static int IAP_FAILED = 1;

    public interface IQQLoginListener {
        void onComplete(int resultCode, String userid, String open_id, String username);
    }


    public interface IQQShareListener {
        void onComplete(int resultCode, String message);
    }


    public interface IQQWeiboShareListener {
        void onComplete(int resultCode, String message);
    }

    public static ITstoreListener tstoreListenter;

    /**
     * Held in tstoreListenter by LMTstore before the store activity starts.
     */
    public interface ITstoreListener {
        void onComplete(int resultCode, String msg);
    }


    public interface ILemonFloatViewListener {
        void oncomplete(int resultCode, String msg);
    }


    /**
     * Needs only an Application, not init, so it can run from Application.onCreate before any
     * activity exists.
     */
    public static void Afinit(Application application) {
        TalsaRen.application = application;
        Log.i("appsflyer", " Afinit init ");
        mLenonGameApplication = new LenonGameApplication();
        mLenonGameApplication.InitApplication(TalsaRen.application);
    }


    /**
     * Shows a dialog that cannot be dismissed without a button and reports the choice once: -1
     * from the button labelled by ko_kr_downResoursecancel, 0 from the one labelled by
     * ko_kr_downResoursesure.
     */
    public static void LMRecourseAgree(final Context ctx, final ILMRescourseDownAgree rescourseDownAgree) {

        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);

        // Resources are looked up by name at runtime; a name missing from the app's package gives
        // id 0, and getString(0) then throws Resources.NotFoundException.
        int messageId = ctx.getResources().getIdentifier("ko_kr_downResourse",
                "string", ctx.getPackageName());
        StringBuilder messageBuilder = new StringBuilder();
        String downresourse = ctx.getString(messageId);//게임다운로드메세지
        messageBuilder.append(downresourse);


        int titleId = ctx.getResources().getIdentifier("ko_kr_downResoursetitle",
                "string", ctx.getPackageName());
        String downresourstitle = ctx.getString(titleId);//게임다운로드titile

        builder.setTitle(downresourstitle);
        builder.setMessage(messageBuilder);
        int downresourseCancel = ctx.getResources().getIdentifier("ko_kr_downResoursecancel",
                "string", ctx.getPackageName());

        // The positive slot carries the decline button, so -1 comes from the positive button, not
        // the negative one.
        builder.setPositiveButton(ctx.getString(downresourseCancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                rescourseDownAgree.onComplete(-1, "不同意");
                dialog.dismiss();
            }
        });
        int downresourseSure = ctx.getResources().getIdentifier("ko_kr_downResoursesure",
                "string", ctx.getPackageName());

        // The accept result, 0, is wired to the negative slot, matching the swapped layout above.
        builder.setNegativeButton(ctx.getString(downresourseSure), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                rescourseDownAgree.onComplete(0, "同意");
                dialog.dismiss();
            }
        });

        // With cancel disabled, the back key and outside touches cannot close the dialog, so
        // rescourseDownAgree is always reached through one of the two buttons.
        builder.setCancelable(false);


        AlertDialog alertDialog = builder.create();
        alertDialog.show();

    }

    /**
     * Setup order matters: LANG must be set before getUrlMessage, db before the table probes, and
     * icallbackListener before the ad-ID request, whose callback finishes init's reporting
     * asynchronously. Google Pay setup runs at the end without waiting for that callback.
     */
    public static void init(final Context ctx,
                            final String app_id,
                            String appName,
                            final String client_version,
                            final String dvykey,
                            final IInitCallbackListener callback) {
        Log.i(TAG, "Init SDK : gameId=" + app_id + " and versionName=" + client_version);
        Log.i(TAG, "Init SDK:Android3.1.7");
        // LANG and GAMECODE are fixed here, overriding whatever the caller or field initializers
        // held.
        TalsaRen.LANG = "ko-kr";
        TalsaRen.ClientVersion = client_version;
        TalsaRen.GAME_ID = app_id;
        TalsaRen.GAMECODE = "Pkgiangho_KoKr_Android";

        TalsaRen.UNION_ID="";
        TalsaRen.UNION_SUB_ID="";
        TalsaRen.gamename = appName;
        TalsaRen.DVYKEY = dvykey;
        // Computed once per init from the context; it stays null until init has run.
        TalsaRen.UUID = UniversalID.getUniversalID(ctx);
        // The base URL is initialised before getUrlMessage so the message lookup builds on it,
        // using the LANG set above.
        TalsaRenURLMessage.initBaseUrl(ctx);
        TalsaRenURLMessage.getUrlMessage(LANG, false);
        am = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);

        //SQLite
        db = TalsaRenDBHelper.getInsatnce(ctx);

        // Kept in a static field because the anonymous ad-ID callback below reads LM_ctx rather
        // than this method's parameter.
        LM_ctx=ctx;

        // The four probe results are only logged; init carries on whatever they return.
        boolean ACCOUNT_ = db.tableIsExistNotCreateTable("TABLE_NAME_ACCOUNT");
        boolean LEMON_ACCOUNT_ = db.tableIsExistNotCreateTable("TABLE_NAME_LEMON_ACCOUNT");
        boolean LEMON_ACCOUNTTWICE_ = db.tableIsExistNotCreateTable("TABLE_NAME_LEMON_ACCOUNTTWICE");
        boolean UNIONCONFIG_ = db.tableIsExistNotCreateTable("TABLE_NAME_UNIONCONFIG");
        TalsaRenLogUtil.i(TAG, "ACCOUNT_:" + ACCOUNT_);
        TalsaRenLogUtil.i(TAG, "LEMON_ACCOUNT_:" + LEMON_ACCOUNT_);
        TalsaRenLogUtil.i(TAG, "LEMON_ACCOUNTTWICE_:" + LEMON_ACCOUNTTWICE_);
        TalsaRenLogUtil.i(TAG, "UNIONCONFIG_:" + UNIONCONFIG_);
        // Both purchase-log singletons come from getInsatnce with the same context, before the
        // purchase modules below start.
        Log_instace = TalsaRenPurchaseLogSaveToFile.getInsatnce(ctx);
        instaceManage = TalsaRenPurchaseLogManager.getInsatnce(ctx);

        TalsaRenHandlerManage.TalsaRen_HandlerManage(ctx);
        TalsaRenADPurchase.adInit(ctx);

        icallbackListener = callback;
        // Ad tracking starts once the Google advertising ID is known
        TalsaRenUtil.getLocalGoogleAdID(ctx, new TalsaRenUtil.LMgetLocalGoogleAdIdListener() {
            @Override
            public void onComplete(int resultCode, String googleAdId) {
                // Stored before tracking starts, so webPurchase and other readers see the ID from
                // this point on.
                LMGooggleID = googleAdId;
                TalsaRenLogUtil.i("TalsaRen", "此时初始化拿到的googleID：" + LMGooggleID);
                TalsaRenAdstrack.initGet_adsTrack(LM_ctx, TalsaRen.GAME_ID, TalsaRen.UNION_ID, ActionNameOpen, icallbackListener);

            }
        });
        // Runs right away, so init may return and Google Pay may be ready before the ad-ID
        // callback above has fired.
        LTGooglePayEntry.getInstance().LTGooglePayEntryInit(ctx);


    }

    /**
     * Removes the "voice" key directly from the "TrineaAndroidCommon" preferences with a
     * synchronous commit; closevoice writes the same key name through UtiUtils.
     */
    public static void openvoice(Context context) {

        SharedPreferences shared = context.getSharedPreferences(
                "TrineaAndroidCommon", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();

        editor.remove("voice");

        editor.commit();
    }

    /**
     * Stores the string "voice" under the key "voice"; openvoice deletes that key.
     */
    public static void closevoice(Context context) {

        UtiUtils.putString(context, "voice", "voice");


    }


    /**
     * Passes the event name and value map straight to AppsFlyerLib.logEvent; nothing is validated
     * or copied here.
     */
    public static void AfEvent(final Context context,
                               String eventType,
                               Map<String, Object> map) {


        AppsFlyerLib.getInstance().logEvent(context, eventType, map);
    }


    /**
     * Writes the Pushno marker through UtiUtils, then removes Pushyes from "TrineaAndroidCommon",
     * so this method and LemonTapjoyOpenPush each leave only their own marker in that file.
     */
    public static void LemonTapjoyClosePush(final Context ctx) {
        UtiUtils.putString(ctx, "Pushno", "Pushno");

        SharedPreferences shared = ctx.getSharedPreferences("TrineaAndroidCommon", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        editor.remove("Pushyes");
        editor.commit();
    }

    /**
     * Returns true only when Pushyes reads back non-null and non-empty; Pushno only affects
     * logging. After LemonTapjoyOpenPush the result is true, after LemonTapjoyClosePush false, and
     * with neither marker stored it is false.
     */
    public static boolean lemonTapjoyPush(final Context ctx) {

        String pushyes = UtiUtils.getString(ctx, "Pushyes");
        String pushno = UtiUtils.getString(ctx, "Pushno");


        if (pushyes == null || pushyes.equals("")) {
            if (pushno != null && !pushno.equals("")) {
                Log.i(TAG, "22");
            }
        } else {
            Log.i(TAG, "11");


            return true;


        }
        return false;
    }

    /**
     * Mirror of LemonTapjoyClosePush: writes Pushyes, then removes Pushno.
     */
    public static void LemonTapjoyOpenPush(final Context ctx) {

        UtiUtils.putString(ctx, "Pushyes", "Pushyes");

        SharedPreferences shared = ctx.getSharedPreferences("TrineaAndroidCommon", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        editor.remove("Pushno");
        editor.commit();

    }


    /**
     * No session is queried; a non-null listener gets (1, 0) at once, and a null listener means
     * nothing happens.
     */
    public static void LemonKakaoSession(final ILemonKakaosissonListener sessionListener) {

        if (null != sessionListener) {
            sessionListener.onComplete(1, 0);
            return;
        }
    }

    /**
     * Only stores the listener in PlacementlListeners, replacing any earlier one.
     */
    public static void requestPlacement(final Context ctx, String placement,
                                        ILemonPlacementlListener PlacementlListener) {

        PlacementlListeners = PlacementlListener;
    }


    /**
     * Login and listener handling are left entirely to TalsaRenGoogleLeaderboards.login.
     */
    public static void GoogleLeaderboards(final Activity ctx,
                                          IGoogleLoginListener googlelogin) {

        TalsaRenGoogleLeaderboards.login(ctx, googlelogin);

    }

    public static void GoogleShowAchievementsRequested(Activity mcontext) {

        TalsaRenGoogleLeaderboards.AchievementshowRequested(mcontext);
    }

    /**
     * id is the achievement identifier handed to unlockAchievement unchanged.
     */
    public static void GoogleSubmitAchievements(final Activity mcontext, final String id) {

        TalsaRenGoogleLeaderboards.unlockAchievement(mcontext, id);
    }

    public static void GoogleshowLeaderboards(final Activity context, String id) {
    }


    public static void lemonSDKonActivityResult(final Context ctx, int requestCode, int resultCode, Intent data) {


    }


    /**
     * On the back key, shows an exit dialog whose two buttons share the no-op listener. The method
     * returns false for every key, back included, without calling super.onKeyDown.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AlertDialog exitDialog = new AlertDialog.Builder(this).create();
            exitDialog.setTitle("종료");
            exitDialog.setMessage("게임을 종료하시겠습니까?");
            exitDialog.setButton("종료", listener);
            exitDialog.setButton2("취소", listener);
            exitDialog.show();
        }
        return false;
    }


    /**
     * Reports code 0 with "true" or "false" as text when the check succeeds, or code 1 with the
     * error message when it fails.
     */
    public static void isKakaoStoryUser(final IShearAccountListener shareListener) {
        StoryApiClient.getInstance().isStoryUser(new Function2<Boolean, Throwable, Unit>() {
            @Override
            public Unit invoke(Boolean isStoryUser, Throwable error) {
                if (error != null) {
                    Log.i(TAG, "postPhoto:isStoryUser : " + error.getMessage());
                    shareListener.onComplete(1, error.getMessage());
                } else {
                    Log.i(TAG, "KGKakaoStory.isStoryUser() : " + isStoryUser);
                    shareListener.onComplete(0, String.valueOf(isStoryUser));
                }
                return null;
            }
        });
    }


    /**
     * Posts only after isStoryUser confirms the account. A check error or a non-Story account
     * gives code 100 with "failed", without the error text. Otherwise postNote's outcome is
     * reported: 1 with its error message, or 0 with "success".
     */
    public static void postStory(final String content, final IShearAccountListener shareListener) {
        StoryApiClient.getInstance().isStoryUser(new Function2<Boolean, Throwable, Unit>() {
            @Override
            public Unit invoke(Boolean isStoryUser, Throwable error) {
                Log.i(TAG, "KGKakaoStory.postStory isKakaoStoryUser() : " + isStoryUser);
                if (error == null && isStoryUser) {
                    Log.i(TAG, "isKakaoStoryUser:successful");
                    StoryApiClient.getInstance().postNote(content, new Function2<StoryPostResult, Throwable, Unit>() {
                        @Override
                        public Unit invoke(StoryPostResult postResult, Throwable postError) {
                            if (postError != null) {
                                Log.i(TAG, "postPhoto:postNote : " + postError.getMessage());
                                shareListener.onComplete(1, postError.getMessage());
                            } else {
                                Log.i(TAG, "isKakaoStoryUser:postNote invoke  id:" + postResult.getId());
                                shareListener.onComplete(0, "success");
                            }
                            return null;
                        }
                    });
                } else {
                    shareListener.onComplete(100, "failed");
                }
                return null;
            }
        });
    }


    // Uploads the image first, then posts it together with the text
    public static void postCustomStory(final String filePath, final String content,
                                       final IShearAccountListener shareListener) {
        Log.i(TAG, "postCustomStory start filePath: " + filePath + " content:" + content);
        StoryApiClient.getInstance().isStoryUser(new Function2<Boolean, Throwable, Unit>() {
            @Override
            public Unit invoke(Boolean isStoryUser, Throwable error) {
                Log.i(TAG, "KGKakaoStory.postCustomStory isKakaoStoryUser() : " + isStoryUser);
                if (error == null && isStoryUser) {
                    Log.i(TAG, "isKakaoStoryUser:successful");
                    // upload takes a list, so the single file path is wrapped in a one-element
                    // list.
                    List<File> files = new ArrayList<>();
                    files.add(new File(filePath));
                    StoryApiClient.getInstance().upload(files, new Function2<List<String>, Throwable, Unit>() {
                        @Override
                        public Unit invoke(List<String> imagePaths, Throwable uploadError) {
                            if (uploadError != null) {
                                Log.i(TAG, "postPhoto upload :throwable : " + uploadError.getMessage());
                                shareListener.onComplete(1, uploadError.getMessage());
                            } else {
                                Log.i(TAG, "postPhoto upload :strings : " + imagePaths);
                                // The paths returned by upload, not the local file, are what
                                // postPhoto attaches to the content.
                                StoryApiClient.getInstance().postPhoto(imagePaths, content,
                                        new Function2<StoryPostResult, Throwable, Unit>() {
                                            @Override
                                            public Unit invoke(StoryPostResult postResult, Throwable postError) {
                                                if (postError != null) {
                                                    Log.i(TAG, "postPhoto:throwable : " + postError.getMessage());
                                                    shareListener.onComplete(1, postError.getMessage());
                                                } else {
                                                    Log.i(TAG, "isKakaoStoryUser:postPhoto invoke  id:" + postResult.getId());
                                                    shareListener.onComplete(0, "success");
                                                }
                                                return null;
                                            }
                                        });
                            }
                            return null;
                        }
                    });
                } else {
                    shareListener.onComplete(100, "failed");
                }
                return null;
            }
        });
    }


    /**
     * ctx is cast to Activity, so it must be one. KGSession.start reports asynchronously, while
     * the Handler below is created synchronously, before that result arrives.
     */
    public static void lemonSDKonstart(final Context ctx,
                                       final ILemonKakaoonstartListener startListener) {
        KGSession.start((Activity) ctx, new KGResultCallback<Void>() {

            @Override
            public void onResult(KGResult<Void> kgResult) {
                TalsaRenLogUtil.i(TAG, "KGSession.start: " + kgResult.toString());
                // On success with a logged-in player, playerId, access token and IdP code are
                // saved under the keys "playerId", "accessToken" and "idpProfile" through
                // PreferencesUtils.
                if (kgResult.isSuccess()) {
                    if (KGSession.isLoggedIn()) {

                        String playerId = KGLocalPlayer.getCurrentPlayer().getPlayerId();
                        String accessToken = KGSession.getAccessToken();
                        KGIdpProfile idpProfileCODE = KGLocalPlayer.getCurrentPlayer().getIdpProfile();
                        Log.i(TAG, "lemonSDKonstart playerId:" + playerId + " idpProfileCODE:" + idpProfileCODE.getIdpCode());


                        PreferencesUtils.writeString(ctx, "playerId", playerId);

                        //accessToken
                        PreferencesUtils.writeString(ctx, "accessToken", accessToken);

                        // The IdP code is concatenated with "" so it is stored as a string
                        // whatever its type.
                        PreferencesUtils.writeString(ctx, "idpProfile", idpProfileCODE.getIdpCode() + "");


                    } else {

                        Log.i(TAG, "lemonSDKonstart KGSession.isLoggedIn：false");

                    }

                    // Reached on every successful start, logged in or not, so "Success" does not
                    // imply a stored player.
                    startListener.onComplete(kgResult.getCode(), "Success");
                } else {


                    int resultCode = kgResult.getCode();
                    // Known failure codes get a fixed label, for example 2004 gives
                    // "SERVER_CONNECTION_FAILED"; any other code passes through with the result's
                    // own message.
                    if (1001 == resultCode) {

                        startListener.onComplete(resultCode, "NETWORK_FAILURE");


                    } else if (2001 == resultCode) {

                        startListener.onComplete(resultCode, "SERVER_TIMEOUT");
                    } else if (2004 == resultCode) {

                        startListener.onComplete(resultCode, "SERVER_CONNECTION_FAILED");

                    } else if (3002 == resultCode) {

                        startListener.onComplete(resultCode, "NOT_AUTHORIZED");


                    } else {


                        startListener.onComplete(resultCode, kgResult.getMessage());
                    }
                }
            }
        });

        try {

            // Created only if still null, so later onstart calls reuse the first Handler and its
            // looper; message 103 is only logged.
            if (TalsaRenHandlerStart == null) {
                TalsaRenHandlerStart = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);

                        if (msg.what == 103) {
                            TalsaRenLogUtil.i("TalsaRen", "onstart执行");
                            TalsaRenLogUtil.i("TalsaRen", "chartboost_thread_start:" + Thread.currentThread().getName());

                        }
                    }
                };
            }

        } catch (IllegalStateException e) {

        }

    }


    public static void lemonSDKonStop(final Context ctx) {


    }


    /**
     * Replays float-view data to TalsaRenHandler as message 10 with a map of serverId, idArrayList
     * and ctx. If TalsaRenHandler is null, the exception from sendMessage is caught here and
     * nothing is sent.
     */
    public static void lemonSDKonRestart(final Context ctx) {
        //float view
        try {
            TalsaRenLogUtil.i(TAG, "开始进入onRestart()方法");
            if (floatViewIsHave && floatViewServerID != null) {
                Message msg = new Message();
                msg.what = 10;
                HashMap<String, Object> hash = new HashMap<String, Object>();
                hash.put("serverId", floatViewServerID);
                hash.put("idArrayList", floatidArrayList);
                hash.put("ctx", ctx);
                msg.obj = hash;
                TalsaRenHandler.sendMessage(msg);
            }
        } catch (Exception e) {
        }


    }


    /**
     * Wrapped entirely in try/catch, so a ctx that is not an Activity ends with no callback. In
     * the result, only success and the codes 1001, 2001, 2004 and 3002 reach startListener; any
     * other failure code calls nothing.
     */
    public static void lemonSDKonPause(final Context ctx,
                                       final ILemonKakaoonstartListener startListener) {


        try {
            TalsaRenLogUtil.i(TAG, "开始进入onPause()方法");
            KGSession.pause((Activity) ctx, new KGResultCallback<Void>() {
                @Override
                public void onResult(KGResult<Void> kgResult) {
                    TalsaRenLogUtil.i(TAG, "开始进入onPause" + kgResult);
                    if (kgResult.isSuccess()) {

                        startListener.onComplete(kgResult.getCode(), "Success");

                    } else {

                        int resultCode = kgResult.getCode();
                        if (1001 == resultCode) {

                            startListener.onComplete(resultCode, "NETWORK_FAILURE");


                        } else if (2001 == resultCode) {

                            startListener.onComplete(resultCode, "SERVER_TIMEOUT");
                        } else if (2004 == resultCode) {

                            startListener.onComplete(resultCode, "SERVER_CONNECTION_FAILED");
                        } else if (3002 == resultCode) {

                            startListener.onComplete(resultCode, "NOT_AUTHORIZED");

                        }

                    }


                }

            });
        } catch (Exception e) {
        }


    }

    /**
     * Maps a different failure set from start and pause: 1001, 401, 4010 and 3002 get labels, and
     * any other code gets "....". The cast is outside any try, so a non-Activity ctx throws to the
     * caller.
     */
    public static void lemonSDKonResume(final Context ctx,
                                        final ILemonKakaoonstartListener startListener) {
        KGSession.resume((Activity) ctx, new KGResultCallback<Void>() {

            @Override
            public void onResult(KGResult<Void> kgResult) {
                TalsaRenLogUtil.i(TAG, "KGSession.resume" + kgResult);
                if (kgResult.isSuccess()) {
                    startListener.onComplete(kgResult.getCode(), "Success");

                } else {
                    int resultCode = kgResult.getCode();
                    if (1001 == resultCode) {

                        startListener.onComplete(resultCode, "NETWORK_FAILURE");

                    } else if (401 == resultCode) {

                        startListener.onComplete(resultCode, "AUTH_FAILURE");
                    } else if (4010 == resultCode) {

                        startListener.onComplete(resultCode, "IDP_AUTH_FAILURE");
                    } else if (3002 == resultCode) {

                        startListener.onComplete(resultCode, "NOT_AUTHORIZED");
                    } else {

                        startListener.onComplete(resultCode, "....");
                    }
                }
            }
        });

        try {

            // Created once, like TalsaRenHandlerStart; message 112 only produces a log line.
            if (TalsaRenHandlerResume == null) {
                TalsaRenHandlerResume = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);

                        if (msg.what == 112) {
                            TalsaRenLogUtil.i("TalsaRen", "开始进入onResume()方法");
                        }
                    }
                };
            }
        } catch (Exception e) {
        }


    }

    /**
     * removeCallbacksAndMessages(null) drops every pending message and runnable on the three
     * Handlers, but the Handlers themselves stay assigned. db is closed and set to null so no
     * later call reuses the closed helper; any exception in this teardown is caught.
     */
    public static void lemonSDKonDestory(final Context ctx) {

        TalsaRenLogUtil.i("TalsaRen", "当前的activity：" + ctx);
        try {
            TalsaRenLogUtil.i("TalsaRen", "开始进入onDestroy()方法");

            if (TalsaRenHandler != null) {
                TalsaRenHandler.removeCallbacksAndMessages(null);
            }

            if (TalsaRenHandlerStart != null) {
                TalsaRenHandlerStart.removeCallbacksAndMessages(null);
            }
            if (TalsaRenHandlerResume != null) {
                TalsaRenHandlerResume.removeCallbacksAndMessages(null);
            }

            if (db != null) {
                db.close();
                db = null;
            }

        } catch (Exception e) {
        }


    }


    /**
     * Each bind result is re-posted to the main looper through a new Handler, so loginlistener
     * always runs on the UI thread whatever thread TalsaRenLemonBindAccount reports from.
     */
    public static void LemonKakaoBind(final Context ctx,
                                      final ILemonKakaoLoginListener loginlistener) {

        TalsaRenLemonBindAccount.TalsaRenLemonBindAccount(ctx, (type, code, msg, data) -> new Handler(Looper.getMainLooper()).post(() -> loginlistener.onComplete(type, code, msg, data)));
    }


    /**
     * true for any non-empty token: "" or null gives false, "abc" gives true; the token is not
     * checked against the server.
     */
    public static boolean isLogin() {
        if (LOGIN_AUTH_TOKEN == null || LOGIN_AUTH_TOKEN.equals(""))
            return false;
        return true;
    }

    /**
     * Sends username, new password, old password and LOGIN_AUTH_TOKEN as sign. CHANGE_PWD has no
     * initializer, so it must be set before this runs, because the helper calls url.equals. The
     * listener is called on the request thread.
     */
    public static void changePwd(final Context ctx, final String user_name, final String password, final String oldpwd, final IChangePwdListener pwd_listener) {

        Bundle params = new Bundle();
        params.putString("username", user_name);
        params.putString("password", password);
        params.putString("oldpwd", oldpwd);
        params.putString("sign", LOGIN_AUTH_TOKEN);


        TalsaRenLogUtil.i(TAG, "user_name:" + user_name);
        asyncRequestWithoutTicket(CHANGE_PWD, params, "POST", new IRequestWithoutTicketListener() {

            @Override
            public void onMalformedURLException(MalformedURLException e) {
                // All three transport failures are reported as -2 with the exception message.
                pwd_listener.onComplete(-2, e.getMessage());
            }

            @Override
            public void onIOException(IOException e) {
                pwd_listener.onComplete(-2, e.getMessage());
            }

            @Override
            public void onFileNotFoundException(FileNotFoundException e) {
                pwd_listener.onComplete(-2, e.getMessage());
            }

            @Override
            public void onComplete(String response) {
                TalsaRenLogUtil.i(TAG, "change_pwd:" + response);

                try {
                    JSONObject jStrings = new JSONObject(response);
                    String change_pwd_code = jStrings.getString("code");
                    String change_pwd_msg = jStrings.getString("message");

                    TalsaRenLogUtil.i(TAG, "change_pwd_code:" + change_pwd_code);
                    TalsaRenLogUtil.i(TAG, "change_pwd_msg:" + change_pwd_msg);

                    // A reply of {"code":"0","message":"ok"} gives onComplete(0, "ok"). A missing
                    // field or a non-numeric code lands in the catch, which hands the exception to
                    // TalsaRenExceptionUtil and calls no listener.
                    pwd_listener.onComplete(Integer.parseInt(change_pwd_code), change_pwd_msg);

                } catch (Exception e) {
                    TalsaRenExceptionUtil.handle(e);
                }


            }
        });


    }

    public interface IRequestUploadFbListener {
        void onComplete(final String response);
    }

    public interface IRequestUploadListener {
        void onComplete(final int resultCode, final String data);
    }

    /**
     * Each exception type has its own callback, so a failed request ends in exactly one of these
     * methods instead of onComplete.
     */
    public interface ITicketRequestListener {
        void onComplete(TalsaRenTicket ticket);

        void onFileNotFoundException(FileNotFoundException e);

        void onIOException(IOException e);

        void onJSONException(JSONException e);

        void onMalformedURLException(MalformedURLException e);
    }

    /**
     * onComplete receives the raw response body; parsing is left to the caller.
     */
    public interface IRequestWithoutTicketListener {
        void onComplete(String response);

        void onFileNotFoundException(FileNotFoundException e);

        void onIOException(IOException e);

        void onMalformedURLException(MalformedURLException e);
    }

    /**
     * onComplete receives the code, msg and data already extracted by asyncRequest, from either
     * the plain or the ticket path.
     */
    public interface IRequestListener {
        void onComplete(int resultCode, String msg, String data);

        void onFileNotFoundException(FileNotFoundException e);

        void onIOException(IOException e);

        void onMalformedURLException(MalformedURLException e);
    }


    /**
     * Replaces the static loginlistener, then sends message 8 carrying ctx to TalsaRenHandler,
     * which is not created in this class and must already exist.
     */
    public static void lemonLoginCenter(final Context ctx,
                                        final ILemonKakaoLoginListener loginCenterListener) {

        // Results come from request threads; the game shows dialogs in them, so they go to the main looper
        loginlistener = (type, code, msg, data) -> new Handler(Looper.getMainLooper()).post(() -> loginCenterListener.onComplete(type, code, msg, data));
        Message msg = new Message();
        msg.what = 8;
        msg.obj = ctx;
        TalsaRenHandler.sendMessage(msg);

    }


    public static void LemonMemberKey(String playerId, final ILemonMemberKey memberKeyListener) {

        String url = "https://openapi-zinny3.game.kakao.com:10443/service/v3/player/memberKey/get";

        // params is null and playerId goes to openUrls as its fourth argument.
        asyncRequestWithoutTickets(url, null, "POST", playerId, new IRequestWithoutTicketListener() {

            @Override
            public void onMalformedURLException(MalformedURLException e) {
                // Any transport failure is reported as code 1 with the exception message prefixed
                // by "" so a null message becomes the text "null".
                TalsaRenLogUtil.i(TAG, "onMalformedURLException:" + e.toString());
                memberKeyListener.onComplete(1, "" + e.getMessage());
            }

            @Override
            public void onIOException(IOException e) {
                TalsaRenLogUtil.i(TAG, "onIOException:" + e.toString());

                memberKeyListener.onComplete(1, "" + e.getMessage());
            }

            @Override
            public void onFileNotFoundException(FileNotFoundException e) {
                TalsaRenLogUtil.i(TAG, "onFileNotFoundException:" + e.toString());

                memberKeyListener.onComplete(1, "" + e.getMessage());
            }

            @Override
            public void onComplete(String response) {
                TalsaRenLogUtil.i(TAG, "LemonMemberKey:" + response);

                // Response is "<key>,<code>"
                String[] keyresult = response.split(",");

                // "abc123,0" gives onComplete(0, "abc123"). A reply without a comma or with a
                // non-numeric second field throws here, and the listener is not called.
                memberKeyListener.onComplete(Integer.parseInt(keyresult[1]), keyresult[0]);

            }
        });

    }

    public static void lemonLoginCenterLogout(final Context ctx,
                                              final ILogoutListener LogoutListener) {


        // Logout and the listener call are left entirely to TalsaRenLemonLogout.silentlogout.
        TalsaRenLemonLogout.silentlogout(ctx, LogoutListener);
    }


    public static void lemonNotice(final Context ctx) {

        TalsaRenLemonNotice.talsaRenNotice(ctx);
    }

    public static void lemonPlayVideo(Context ctx,
                                      Boolean SCREEN_ORIENTATION_PORTRAIT, ILemonPlayVideoListener playVideoListener) {

        // Saved before the activity starts so TalsaRenVideoViewActivity can find it in the static
        // field.
        ilemonPlayVideoListener = playVideoListener;


        Intent intent = new Intent(ctx, TalsaRenVideoViewActivity.class);
        // The Boolean is sent as an extra under the activity's own key; a null Boolean is sent as
        // a null extra.
        intent.putExtra(TalsaRenVideoViewActivity.KEY_SCREEN_ORIENTATION, SCREEN_ORIENTATION_PORTRAIT);

        ctx.startActivity(intent);


    }

    public static void googlePlayV3(final Activity ctx, final String pay_ext,
                                    final String productId, final String serverId, final IGoogleInAppPurchaseV3Listener purchaseListener) {
        TalsaRenLogUtil.i("TalsaRen", "开始调用googlePlayV3()方法");

        // Saved before the purchase starts; each call replaces the previous listener.
        TalsaRen.googleplayv3Listener = purchaseListener;

        // Arguments are reordered here: LTGooglePayEntry.google takes productId before pay_ext,
        // while this method takes pay_ext first.
        LTGooglePayEntry.getInstance().google(ctx, productId, pay_ext, serverId);

    }


    public static void LMTstore(Context ctx, final String productId,
                                final String server_id, final String pay_ext, ITstoreListener tstoreListener) {
        TalsaRenLogUtil.i("TalsaRen", "开始调用LMNstore()方法");
        TalsaRenLogUtil.i("TalsaRen", "被研发传进来的context对象：" + ctx);

        TalsaRenLogUtil.i("TalsaRen", ">>>>>>>>>>>>");

        TalsaRenLogUtil.i("TalsaRen", "开始调用LMNstore界面充值.");

        // Saved before the activity starts; the purchase details travel as extras productId,
        // pay_ext and serverId, the last one coming from server_id.
        TalsaRen.tstoreListenter = tstoreListener;

        Intent intent = new Intent(ctx, TalsaRenTstorePurchaseActivity.class);

        intent.putExtra("productId", productId);

        intent.putExtra("pay_ext", pay_ext);

        intent.putExtra("serverId", server_id);

        ctx.startActivity(intent);
    }

    public static void webPurchase(final Activity ctx, final String pay_ext, final String item,
                                   final String server_id, final IPurchaseListener purchaseListener) {
        TalsaRen.PURCHASE_LISTENER = purchaseListener;


        // Carrier, network type and MAC address are read from the device at call time and sent
        // with the purchase parameters.
        String mcc = TalsaRenUtil.getLocalSimOperator(ctx);

        String networkType = TalsaRenUtil.getLocalNetworkTypeName(ctx);

        String mac = TalsaRenUtil.getLocalMacAddress(ctx);
        Bundle params = new Bundle();

        params.putString("item", item);
        params.putString("pid", GAME_ID);
        params.putString("sid", server_id);
        params.putString("mcc", mcc);
        params.putString("mac", mac);
        params.putString("network", networkType);
        params.putString("pay_ext", pay_ext);
        params.putString("udid2", LMGooggleID);
        params.putString("v", "Android3.1.7");
        params.putString("union_id", UNION_ID);
        params.putString("child_union_id", UNION_SUB_ID);
        params.putString("game_code", GAMECODE);
        params.putString("lang", LANG);

        // Only the Bundle goes through encodeUrl; uid and token are concatenated as they are. With
        // user 42 and token t the URL reads WEB_USERCENTER_URL, then
        // "?uid=42&token=t&jumpto=/pay/mpay&", then the encoded item, pid, sid and other pairs.
        String purchaseUrl = WEB_USERCENTER_URL + "?uid=" + LOGIN_AUTH_USERID + "&token=" + LOGIN_AUTH_TOKEN + "&jumpto=/pay/mpay&" + TalsaRenUtil.encodeUrl(params);

        TalsaRenLogUtil.i("TalsaRen", "purchase_url:" + purchaseUrl);

        Intent intent = new Intent(ctx, TalsaRenWebviewPurchase.class);

        intent.putExtra("purchase_url", purchaseUrl);

        ctx.startActivity(intent);

    }


    public static void webPersonCenter(final Context ctx,
                                       IWebPersonCenterListener person_centerListener) {

        // Saved before the web view starts; the activity gets a fixed address under the extra key
        // "personcenter_url".
        web_Person_CenterListener = person_centerListener;

        Intent intent = new Intent(ctx, TalsaRenWebview.class);

        intent.putExtra("personcenter_url", "http://help.publisher.example/?helpdesk");

        ctx.startActivity(intent);
    }

    // Sends the request on a background thread; when RSA is enabled the parameters
    // are wrapped in a ticket and the signed response is verified before use.
    public static void asyncRequest(final String url, final Bundle params,
                                    final String httpMethod, final IRequestListener listener) {

        // An empty url only logs, and no listener method is called.
        if (url.equals("")) {
            TalsaRenLogUtil.i(TAG, "Async request url is empty.");
        } else {
            new Thread() {
                public void run() {

                    String resp = "";
                    try {
                        // Selects the protocol: 0 sends params as they are, 1 sends them wrapped
                        // in a ticket. Any other value sends nothing and calls no listener.
                        if (TalsaRenAdstrack.ZaldaNoORNot == 0) {
                            resp = TalsaRenUtil.openUrl(url, httpMethod, params, "");

                            // TalsaRenResponse splits the plain reply into code, message and data,
                            // which go to the listener unchecked.
                            TalsaRenResponse response = new TalsaRenResponse(resp);

                            int code = response.getCode();
                            String msg = response.getMessage();
                            String data = response.getData();

                            TalsaRenLogUtil.i(TAG, "非 ticket response：" + code);
                            TalsaRenLogUtil.i(TAG, "非 ticket response：" + msg);

                            TalsaRenLogUtil.i(TAG, "非 ticket response：" + data);


                            listener.onComplete(code, msg, data);

                        } else if (TalsaRenAdstrack.ZaldaNoORNot == 1) {

                            TalsaRenTicket ticket = new TalsaRenTicket();

                            // The caller's Bundle is changed in place: a non-empty password is
                            // replaced with its RSA-encrypted form, and a non-empty uid is also
                            // copied onto the ticket.
                            if (null != params) {
                                String uid = params.getString("uid");
                                if (!TextUtils.isEmpty(uid))
                                    ticket.setUid(uid);
                                String password = params.getString("password");
                                if (!TextUtils.isEmpty(password)) {
                                    String epub = TalsaRenRsa.rsaEncrypt(password);
                                    params.remove("password");
                                    params.putString("password", epub);
                                }
                            }

                            ticket.setParams(params);

                            Bundle ticketParams = new Bundle();
                            // The whole ticket, params included, travels as one JSON string in a
                            // single "ticket" parameter.
                            ticketParams.putString("ticket", ticket.toJson());

                            resp = TalsaRenUtil.openUrl(url, httpMethod, ticketParams, "");

                            TalsaRenLogUtil.i(TAG, "sendTicket Response:" + resp);

                            // Transport errors from openUrl above reach the outer catches, while a
                            // malformed or incomplete reply lands in this inner catch and becomes
                            // code -1.
                            try {
                                JSONObject j = new JSONObject(resp);
                                JSONObject ticket_res = j.getJSONObject("ticket");
                                int code = ticket_res.getInt("code");
                                String msg = ticket_res.getString("msg");
                                String ticket_data = ticket_res.getString("ticket_sdata");
                                String ticket_sign = ticket_res.getString("ticket_sign");

                                // Code 130 is passed on without signature check
                                if (code == 130) {
                                    listener.onComplete(code, msg, ticket_data);
                                } else {
                                    // The signed text is cut from the raw response by
                                    // extractTicketSdata, not taken from the parsed ticket_data.
                                    String tickets_data = TalsaRenTicket.extractTicketSdata(resp);
                                    // For code 0 and msg "ok", the MD5 input is the ticket's cert,
                                    // then the extracted sdata, then "0", then "ok"; it must equal
                                    // ticket_sign exactly.
                                    String md5Source = ticket.cert + tickets_data + code + msg;

                                    String ticketSign = TalsaRenUtil.md5(md5Source);

                                    TalsaRenLogUtil.i(TAG, "服务器sign：" + ticket_sign);
                                    TalsaRenLogUtil.i(TAG, "客户端sign：" + ticketSign);

                                    if (ticket_sign.equals(ticketSign)) {
                                        TalsaRenLogUtil.i(TAG, "验证签名成功");
                                        JSONObject json;
                                        String json_s;

                                        JSONObject jStrings = new JSONObject(ticket_data);

                                        json_s = jStrings.getString("data");

                                        TalsaRenLogUtil.i(TAG, "解析之后得到的data:" + json_s);

                                        // An empty JSON array in data is reported as an empty
                                        // string; anything else must parse as a JSON object or the
                                        // inner catch reports -1.
                                        if (json_s.equals("[]")) {
                                            listener.onComplete(code, msg, "");
                                        } else {
                                            json = new JSONObject(json_s);
                                            TalsaRenLogUtil.i(TAG, "json_s:" + json);
                                            listener.onComplete(code, msg, json.toString());
                                        }


                                    } else {
                                        TalsaRenLogUtil.i(TAG, "验证签名失败");
                                        // A signature mismatch discards the payload and reports -1
                                        // with an empty data string.
                                        code = -1;
                                        msg = "验证签名失败";
                                        listener.onComplete(code, msg, "");
                                    }
                                    TalsaRenLogUtil.i(TAG, "ticket response：" + code);
                                    TalsaRenLogUtil.i(TAG, "ticket response：" + msg);
                                    TalsaRenLogUtil.i(TAG, "ticket response：" + ticket_data);

                                }

                            } catch (Exception e) {
                                TalsaRenLogUtil.i(TAG, "response--Exception:" + e.getMessage());

                                listener.onComplete(-1, e.getMessage(), "");


                            }
                        }


                    } catch (FileNotFoundException e) {
                        TalsaRenLogUtil.i(TAG, "onFileNotFoundException:" + e.getMessage());
                        listener.onFileNotFoundException(e);
                    } catch (MalformedURLException e) {
                        TalsaRenLogUtil.i(TAG, "MalformedURLException:" + e.getMessage());
                        listener.onMalformedURLException(e);
                    } catch (IOException e) {
                        TalsaRenLogUtil.i(TAG, "IOException:" + e.getMessage());
                        listener.onIOException(e);
                    }


                }
            }.start();
        }
    }

    /**
     * Sends params unchanged and gives the raw body to onComplete on the request thread; no
     * ticket, signature or parsing. An empty url only logs.
     */
    public static void asyncRequestWithoutTicket(final String url, final Bundle params,
                                                 final String httpMethod, final IRequestWithoutTicketListener listener) {

        if (url.equals("")) {
            TalsaRenLogUtil.i(TAG, "Async request url is empty.");
        } else {
            new Thread() {
                public void run() {

                    String resp = "";
                    try {
                        resp = TalsaRenUtil.openUrl(url, httpMethod, params, "");
                        listener.onComplete(resp);
                    } catch (FileNotFoundException e) {
                        TalsaRenLogUtil.i(TAG, "onFileNotFoundException:" + e.getMessage());
                        listener.onFileNotFoundException(e);
                    } catch (MalformedURLException e) {
                        TalsaRenLogUtil.i(TAG, "MalformedURLException:" + e.getMessage());
                        listener.onMalformedURLException(e);
                    } catch (IOException e) {
                        TalsaRenLogUtil.i(TAG, "IOException:" + e.getMessage());
                        listener.onIOException(e);
                    }
                }
            }.start();
        }
    }


    /**
     * Same flow as asyncRequestWithoutTicket, except that openUrls also receives playerId.
     */
    public static void asyncRequestWithoutTickets(final String url, final Bundle params,
                                                  final String httpMethod, final String playerId, final IRequestWithoutTicketListener listener) {

        if (url.equals("")) {
            TalsaRenLogUtil.i(TAG, "Async request url is empty.");
        } else {
            new Thread() {
                public void run() {

                    String resp = "";
                    try {
                        resp = TalsaRenUtil.openUrls(url, httpMethod, params, playerId);
                        listener.onComplete(resp);
                    } catch (FileNotFoundException e) {
                        TalsaRenLogUtil.i(TAG, "onFileNotFoundException:" + e.getMessage());
                        listener.onFileNotFoundException(e);
                    } catch (MalformedURLException e) {
                        TalsaRenLogUtil.i(TAG, "MalformedURLException:" + e.getMessage());
                        listener.onMalformedURLException(e);
                    } catch (IOException e) {
                        TalsaRenLogUtil.i(TAG, "IOException:" + e.getMessage());
                        listener.onIOException(e);
                    }
                }
            }.start();
        }
    }


    /**
     * Stores the listener in the static permissions field before TalsaRenPermissions runs,
     * replacing any earlier one.
     */
    public static void Permissionsr(final Context ctx, IPermissions permissionsListener) {

        permissions = permissionsListener;
        TalsaRenPermissions.talsaRenPermissions(ctx, permissionsListener);


    }


    /**
     * Same as Permissionsr, but hands the listener to TalsaRenPermissionconfirm.
     */
    public static void Permissionsrconfirm(final Context ctx, IPermissions permissionsListener) {

        permissions = permissionsListener;
        TalsaRenPermissionconfirm.talsaRenPermissionconfirm(ctx, permissionsListener);

    }


    public static void FiveRocksEvent(Context ctx, int iLevel) {
    }

    public static void lemonSDKonActivityResults(int requestCode, int resultCode, Intent data) {
    }


}
