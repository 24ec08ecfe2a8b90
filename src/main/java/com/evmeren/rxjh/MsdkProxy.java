/*
 * Connects the Android activity, the game engine and the TalsaRen SDK. Activity lifecycle calls
 * are passed to the SDK. Login runs SdkInit, then PlatformLogin, then SdkCheckSession, and results
 * reach the game either as Messages on MainActivity.sHandlerMain or as ModMudEngine callbacks
 * posted with runOnGLThread. Friend lists arrive asynchronously into two KakaoFriends stores, and
 * their thumbnails are saved by PictureDownloader; the static JNI_ methods then read the stores by
 * index between StartGameGetFriend and EndGameGetFriend. Most static entry points work through
 * MainActivity.mSDK, so Init must already have run on that instance, because it creates the
 * downloaders and friend stores.
 */
package com.evmeren.rxjh;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.teltarix.KGKakaoProfile;
import com.lemon.library.R;
import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenGoogleLeaderboards;
import com.talsaren.android.TalsaRenUtil;
import com.quavoto.TalsaRenLemonLogout;
import com.quavoto.TalsaRenTheTerms;
import com.quavoto.kakao.TalsaRenKakaoCancel;
import com.quavoto.kakao.TalsaRenKakaoInviting;
import com.quavoto.kakao.TalsaRenKakaoLogout;
import com.quavoto.kakao.TalsaRenKakaoMessageSetting;
import com.quavoto.kakao.model.LMFriendsInfo;
import com.quavoto.useragree.TalsaRenUserAgreeSharedPreferences;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridge between MainActivity, the native engine and the TalsaRen SDK. The static JNI_ methods
 * are called from native code and act on the instance held in MainActivity.mSDK.
 */
public class MsdkProxy {

    public static String TAG = "LTSDK_KAKAO";

    /**
     * Only stores the activity and clears the init flag. Init must run before any friend, download
     * or Exit call, because the downloaders and friend stores it creates are null until then.
     */
    public MsdkProxy(MainActivity activity) {
        mContext = activity;
        mbSdkInitialized = false;
    }


    /**
     * Builds fresh downloaders and friend stores and clears mbSdkInitialized, so the next
     * LoginGame runs SdkInit again. A second call replaces the stores, and any friend data already
     * gathered in them is dropped.
     */
    public void Init() {
        Log.i(GameView.TAG, "MsdkProxy init entered.");

        mTimer = new Timer();
        mbLoginTimeout = false;

        // Invite pictures and game-friend pictures use separate PictureDownloader instances. Exit
        // shuts down both of them along with the obb downloader.
        mInvitePicDownloader = new PictureDownloader(0);
        mObbDownloader = new ObbFileDownloader();
        mGamePicDownloader = new PictureDownloader(1);
        mKakaoInviteFriends = new KakaoFriends();
        mTeltaRixFriends = new KakaoFriends();
        mbSdkInitialized = false;
    }

    /**
     * Hands the pause to the SDK. The callback takes no action for any code, including 3002.
     */
    public void onPause() {

        TalsaRen.lemonSDKonPause(mContext, new TalsaRen.ILemonKakaoonstartListener() {
            @Override
            public void onComplete(int errorCode, String subError) {
                if(errorCode==3002){
                    if (subError.compareTo("NOT_AUTHORIZED")==0){
                    }
                }

            }
        });
    }

    /**
     * Hands the resume to the SDK. A callback code of 401 or 4010 leads to a silent logout and
     * then an app restart, whatever code the logout reports. A code of 3002, or any other code,
     * does nothing.
     */
    public void onResume() {

        TalsaRen.lemonSDKonResume(mContext, new TalsaRen.ILemonKakaoonstartListener() {
             @Override
             public void onComplete(int errorCode, String subError) {
                    if(errorCode==3002){
                         if (subError.compareTo("NOT_AUTHORIZED")==0){
                         }
                    }else if(errorCode == 401 || errorCode == 4010) {
                        TalsaRenLemonLogout.silentlogout( mContext,new TalsaRen.ILogoutListener() {
                            @Override
                            public void onComplete(int errorCode, String error) {
                                Log.i(GameView.TAG, "MsdkProxy. Another User Logins silentlogout code " + errorCode);

                                // RestartApp is called on MainActivity.mSDK rather than on this
                                // object, so it acts on whichever instance is current when the
                                // logout callback arrives. It resets both friend stores and posts
                                // MSG_RESTART_APP.
                                MainActivity.mSDK.RestartApp();
                            }
                    });
                }

            }
        });



    }

    /**
     * Passed to the SDK with no callback, so nothing here waits for it or reacts to it.
     */
    public void onDestroy() {

        TalsaRen.lemonSDKonDestory(mContext);
    }


    /**
     * Every activity result goes to the SDK unchanged, whatever its request code.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        TalsaRen.lemonSDKonActivityResults(requestCode, resultCode, data);

    }

    /**
     * Hands the start to the SDK. As in onPause, the callback takes no action for any code.
     */
    public void onStart() {
        TalsaRen.lemonSDKonstart(mContext, new TalsaRen.ILemonKakaoonstartListener() {
            @Override
            public void onComplete(int errorCode, String subError) {
                if(errorCode==3002){
                    if (subError.compareTo("NOT_AUTHORIZED")==0){
                    }
                }

            }
        });


    }

    public void onStop() {

        TalsaRen.lemonSDKonStop(mContext);
    }


    public void onRestart() {
        TalsaRen.lemonSDKonRestart(mContext);
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    /**
     * On API 23 or higher with every permission already held, and on any lower API level, flow
     * goes straight to onGrantedPermissions(false) and nothing is saved. Otherwise the SDK shows
     * its own permission prompt first, and its callback asks the system for the permissions with
     * REQUEST_CODE_ASK_CALL_PHONE. The system's answer then comes back through the activity's
     * permission result handler, not through this method.
     */
    public void CheckPermission() {
        final String[] permissions = MainActivity.getPermissionStrings();
        if (Build.VERSION.SDK_INT >= 23) {
            if (mContext.hasPermissions(permissions)) {
                //no need save state
                onGrantedPermissions(false);
            } else {
                TalsaRen.Permissionsr(mContext,new TalsaRen.IPermissions() {
                    @Override
                    public void onComplete(int errorCode) {
                        Log.i(GameView.TAG, "TalsaRen.Permissionsr onComplete entered.");
                        if (Build.VERSION.SDK_INT >= 23) {
                            ActivityCompat.requestPermissions(mContext, permissions, MainActivity.REQUEST_CODE_ASK_CALL_PHONE);
                            return;
                        }else{
                            onGrantedPermissions(true);
                        }
                    }
                });


            }
        } else {
            //no need save state
            onGrantedPermissions(false);
        }
    }

    /**
     * Runs the SDK confirmation prompt, then asks the system again for only the permissions passed
     * in. It uses REQUEST_CODE_ASK_CALL_PHONE_2, so the activity receives this answer under a
     * request code different from the first request in CheckPermission.
     */
    public void ConfirmPermission(final String[] needPermissions) {

        TalsaRen.Permissionsrconfirm(mContext, new TalsaRen.IPermissions() {
            @Override
            public void onComplete(int errorCode) {
                ActivityCompat.requestPermissions(mContext, needPermissions, MainActivity.REQUEST_CODE_ASK_CALL_PHONE_2);
            }
        });


    }

    /**
     * When bSaveState is true, isCheckedPermission=true is written to the "share" preferences with
     * commit, which writes synchronously, before flow moves on. With either value the method then
     * calls TryDownloadGameResPackage.
     */
    public void onGrantedPermissions(boolean bSaveState) {
        if (bSaveState) {
            SharedPreferences pefrence = mContext.getSharedPreferences("share", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pefrence.edit();    //创建Editor对象
            editor.putBoolean("isCheckedPermission", true);
            editor.commit();
        }
        TryDownloadGameResPackage();
    }

    /**
     * Does no downloading itself. It only posts MSG_LEAVE_SPLASH to the main handler, and the
     * activity takes over from there.
     */
    public void TryDownloadGameResPackage() {
        Log.i(GameView.TAG, "Try Download Game Package");
        MainActivity.sHandlerMain.sendEmptyMessage(MainActivity.MSG_LEAVE_SPLASH);
    }

    public void onNewIntent(Intent intent){


    }

    /**
     * Reads the purchase fields from payData. Only productId, extension, gsId and roleId are
     * passed to googlePlayV3; the other fields are only logged. A missing key yields null, which
     * string concatenation turns into the text "null".
     */
    public void PlatformPay(TreeMap<String, String> payData) {
        String pay_item = payData.get("productId");
        String pay_name = payData.get("productName");
        String pay_des = payData.get("productDesc");
        String pay_price = payData.get("price");
        String pay_num = payData.get("coinNum");
        String pay_count = payData.get("buyNum");
        String pay_currency = payData.get("currency");


        String pay_rate = payData.get("rate");


        String pay_ext = payData.get("extension");
        String pay_gsid = payData.get("gsId");
        String pay_roleID = payData.get("roleId");

        // The extension sent to the store is channel, role and caller extension joined with "_".
        // For example, channel "7", roleId "1001" and extension "abc" give "7_1001_abc".
        pay_ext = GlobalSettings.mChannelId + "_" + pay_roleID + "_" + pay_ext;


        Log.i(GameView.TAG,
                "|productId:" + pay_item + "|productName:" + pay_name + "|productDesc:" + pay_des + "|price:" + pay_price + "|coinNum:" + pay_num
                        + "|buyNum:" + pay_count + "|currency:" + pay_currency + "|rate:" + pay_rate + "|pay_ext:" + pay_ext + "|gsId:"
                        + pay_gsid + "|roleId" + pay_roleID);

        // When the user is not logged in, no purchase starts and the only trace is the error log.
        // The purchase callback, too, only logs its code and does not notify the game.
        boolean isLogin = TalsaRen.isLogin();
        if(isLogin){
            TalsaRen.googlePlayV3(mContext, pay_ext, pay_item, pay_gsid, new TalsaRen.IGoogleInAppPurchaseV3Listener() {
                @Override
                public void onComplete(int errorCode, String subError) {
                    Log.i(GameView.TAG, "MsdkProxy. PlatformPay. code=" + errorCode + ",msg=" + subError);
                }
            });
        }else{
            Log.e(GameView.TAG, "MsdkProxy.PlatformPay. Not Login!");
        }

    }







    public void PlatformRoleInfo(TreeMap<String, String> roleData) {



    }

    /**
     * Shuts down all three downloaders and always returns false. They are not recreated until Init
     * runs again, so friend fetches after Exit have no live downloader.
     */
    public boolean Exit() {

        mInvitePicDownloader.shutdown();
        mGamePicDownloader.shutdown();
        mObbDownloader.shutdown();

        return false;
    }

    /**
     * Relies on PlatformLogin having already set mUserId and mAccessToken. Both userId and
     * gameUserId carry mUserId, and userName is left empty. The activity's stored login data is
     * cleared first, and the map itself is sent as the obj of SDKMSG_STARTGAME.
     */
    protected void OnLoginGame() {
        Log.i(GameView.TAG, "MsdkProxy. OnLoginGame entered. userId=" + mUserId);

        TreeMap<String, String> loginData = new TreeMap<String, String>();
        loginData.put("accessToken", mAccessToken);
        loginData.put("userName", "");
        loginData.put("userId", mUserId);
        loginData.put("gameUserId", mUserId);

        String info = mContext.getDeviceInfo();
        Log.i(GameView.TAG, "MsdkProxy. DeviceInfo:" + info);
        loginData.put("deviceInfo", info);

        Log.i(GameView.TAG, "MsdkProxy. loginGame: userId=" + mUserId + ", gameUserId=" + mUserId);

        mContext.setLoginData(null);
        Message msgLogin = new Message();
        msgLogin.what = MainActivity.SDKMSG_STARTGAME;
        msgLogin.obj = loginData;
        MainActivity.sHandlerMain.sendMessage(msgLogin);
    }


    /**
     * Builds the same map as OnLoginGame but hands it over differently. Here it is stored on the
     * activity with setLoginData, and the message is MSG_RESTART_APP with arg1 0 and no obj, so
     * the restart must read the login data back from the activity.
     */
    protected void OnReloginGame() {

        TreeMap<String, String> loginData = new TreeMap<String, String>();
        loginData.put("accessToken", mAccessToken);
        loginData.put("userName", "");
        loginData.put("userId", mUserId);
        loginData.put("gameUserId", mUserId);

        String info = mContext.getDeviceInfo();
        Log.i(GameView.TAG, "MsdkProxy. DeviceInfo:" + info);
        loginData.put("deviceInfo", info);

        Log.i(GameView.TAG, "MsdkProxy. reloginGame: userId=" + mUserId + ", gameUserId=" + mUserId);

        mContext.setLoginData(loginData);
        Message msg = new Message();
        msg.what = MainActivity.MSG_RESTART_APP;
        msg.arg1 = 0;
        MainActivity.sHandlerMain.sendMessage(msg);
    }

    protected static final int sQueryMyQQ = 0;
    protected static final int sQueryFriendsQQ = 1;
    protected static final int sQueryMyWX = 2;
    protected static final int sQueryFriendsWX = 3;

    /**
     * Cap on friends taken from either list when the engine passes a maxCount of zero or less.
     */
    private static final int MAX_FRIEND_NUM = 50;
    protected int mQueryStatus = -1;
    protected boolean mbLoginTimeout = false;
    /**
     * Set to true only in the successful TalsaRen.init callback, and cleared by the constructor
     * and by Init. LoginGame reads it to choose between SdkInit and PlatformLogin.
     */
    private boolean mbSdkInitialized = false;

    /**
     * Initialises the TalsaRen SDK once per init state. Later calls return at once until Init
     * resets the flag.
     */
    private void SdkInit() {
        Log.i(GameView.TAG, "MsdkProxy. SdkInit entered.");

        if (mbSdkInitialized) {
            return;
        }

        // Fallback version reported to the SDK if the package lookup throws NameNotFoundException.
        String versionName = "1.0.0";
        try {
            versionName = mContext.getPackageManager().
                    getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The init result arrives asynchronously. Until the callback succeeds the flag stays
        // false, so a LoginGame in the meantime runs SdkInit again and calls TalsaRen.init again.
        TalsaRen.init(mContext,
                GlobalSettings.mGameId, mContext.getResources().getString(R.string.app_name),
                versionName,GlobalSettings.m5rocksKeys, new TalsaRen.IInitCallbackListener(){
                    @Override
                    public void onComplete(int errorCode, String subError) {
                        Log.i(GameView.TAG, "MsdkProxy. TalsaRen.init:"+errorCode);
                        if (errorCode == 0) {
                            Log.i(GameView.TAG, "MsdkProxy. TalsaRen.init succ. Try kakao sdk login.");
                            // PlatformLogin starts before the flag is set. The flag only decides
                            // what later LoginGame calls do.
                            PlatformLogin();
                            mbSdkInitialized = true;
                        } else{
                            // On failure the flag stays false, so the next LoginGame retries init.
                            // Meanwhile InitresView receives MSG_ERROR with ERROR_SDK_INIT and the
                            // SDK's message text as obj.
                            Log.e(GameView.TAG, "MsdkProxy. TalsaRen.init failed. code=" + errorCode);
                            Message msg = new Message();
                            msg.what = InitresView.MSG_ERROR;
                            msg.arg1 = InitresView.ERROR_SDK_INIT;
                            msg.obj = subError;
                            InitresView.sHandler.sendMessage(msg);
                        }
                    }
                });
    }

    /**
     * No session is queried here. The method only posts SDKMSG_LOGINSUCC, and its one caller is
     * the success path of PlatformLogin.
     */
    private void SdkCheckSession() {
        Log.i(GameView.TAG, "MsdkProxy. SdkCheckSession entered.");

        MainActivity.sHandlerMain.sendEmptyMessage(MainActivity.SDKMSG_LOGINSUCC);
    }

    /**
     * Acts only when the game-services sign-in state reads as 0. sNewActivity is set before the
     * SDK opens its screen, and the SDK's result code goes to the engine on the GL thread. When
     * the user is already signed in, the engine receives no callback.
     */
    public void GoogleGameCenterLogin() {
        int bLogin = JNI_IsGoogleGameCenterLogin();
        Log.i(GameView.TAG, "MsdkProxy.GoogleGameCenterLogin entered.bLogin=" + bLogin);
        if (bLogin == 0) {
            MainActivity.sNewActivity = true;
            TalsaRen.GoogleLeaderboards(mContext, new TalsaRen.IGoogleLoginListener() {
                @Override
                public void onComplete(int errorCode, String subError) {
                    Log.i(GameView.TAG, "MsdkProxy.GoogleGameCenterLogin.code=" + errorCode + "message=" + subError);
                    mContext.runOnGLThread(new Runnable() {
                        public void run() {
                            ModMudEngine.GoogleGameCenterLoginCallback(errorCode);
                        }
                    });
                }
            });
        }
    }

    /**
     * When signed in, the engine receives the SDK's sign-out code. Otherwise it receives 0 at
     * once, so each call produces exactly one logout callback on the GL thread.
     */
    public void GoogleGameCenterLogout() {
        int bLogin = JNI_IsGoogleGameCenterLogin();
        Log.i(GameView.TAG, "MsdkProxy.GoogleGameCenterLogout.bLogin=" + bLogin);
        if (bLogin == 1) {
            TalsaRenGoogleLeaderboards.signOut(new TalsaRen.ILemonKakaologoutListener() {
                @Override
                public void onComplete(int errorCode, String subError) {
                    Log.i(GameView.TAG, "google gamecenter logout."+errorCode+"..."+subError );
                    mContext.runOnGLThread(new Runnable() {
                        public void run() {
                            ModMudEngine.GoogleGameCenterLogoutCallback(errorCode);
                        }
                    });
                }
            });

        } else {
            mContext.runOnGLThread(new Runnable() {
                public void run() {
                    ModMudEngine.GoogleGameCenterLogoutCallback(0);
                }
            });
        }


    }

    /**
     * Code 0 clears both friend stores and then restarts through MainActivity.restartApp(false).
     * Any other code except 9001 shows the SDK's message in a dialog whose OK button only closes
     * it, and 9001 shows nothing.
     */
    public void BindKakao() {

        TalsaRen.LemonKakaoBind(mContext, new TalsaRen.ILemonKakaoLoginListener() {
            @Override
            public void onComplete(String type, int errorCode, String subError, String userData) {
                Log.i(GameView.TAG, "LemonKakaoBind code = " + errorCode + " message: " + subError);
                if (errorCode == 0) {
                    mTeltaRixFriends.ResetData();
                    mKakaoInviteFriends.ResetData();
                    MainActivity.restartApp(false);

                } else if (errorCode != 9001) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setMessage(subError).setPositiveButton(com.altaren.yulgang.R.string.btn_ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            }
                    );
                    AlertDialog alert = builder.create();
                    alert.setCanceledOnTouchOutside(false);
                    alert.show();
                }
            }
        });
    }


    /**
     * Starts the SDK login screen. The outcome is handled entirely in the callback, which either
     * stores the user's identity and reports success or logs out silently and may show an error
     * dialog.
     */
    private void PlatformLogin() {
        Log.i(GameView.TAG, "enter PlatformLogin. mContext=" + (mContext == null ? "null" : mContext.toString()));

        TalsaRen.lemonLoginCenter(mContext, new TalsaRen.ILemonKakaoLoginListener() {

            @Override
            public void onComplete(String type, int errorCode, String subError, String userData) {
                Log.i(GameView.TAG, "MsdkProxy. LoginGame onComplete. code=" + errorCode);

                if (errorCode == 0) {

                    try {
                        // optString returns an empty string for a missing key. Invalid JSON skips
                        // all three assignments, so earlier values stay, and login still goes on
                        // to SdkCheckSession.
                        JSONObject jsonUserData = new JSONObject(userData);

                        mUserId = jsonUserData.optString("longtu_uid");
                        mAccessToken = jsonUserData.optString("longtu_token");
                        mKakaoId = jsonUserData.optString("kakao_id");

                        Log.i(GameView.TAG, "MsdkProxy. mUserId=" + mUserId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    Log.i(GameView.TAG, "MsdkProxy. kakaologin_onComplete:--type:" + type + "--code:" + errorCode + "--message:" + subError);

                    // After a successful login, sign-in to Google game services is started if it
                    // has not happened yet. Its result is only logged here, unlike
                    // GoogleGameCenterLogin, which reports the result to the engine.
                    int bLogin = JNI_IsGoogleGameCenterLogin();
                    if (bLogin == 0) {
                        Log.i(GameView.TAG, "MsdkProxy.IsGoogleGameCenterLogin == 0");
                        MainActivity.sNewActivity = true;
                        TalsaRen.GoogleLeaderboards(mContext, new TalsaRen.IGoogleLoginListener() {
                            @Override
                            public void onComplete(int errorCode, String subError) {
                                Log.i(GameView.TAG, "MsdkProxy.GoogleGameCenterLogin.code=" + errorCode + "message=" + subError);
                            }
                        });
                    } else {
                        Log.i(GameView.TAG, "MsdkProxy.IsGoogleGameCenterLogin == 1");
                    }

                        // The user name returned by JNI_GetKakaoUserName depends on the login
                        // type. With type "Kakao" and kakao_id "12345" it is "12345_16@kakao". Any
                        // other type with game id "10" gives "12345@10".
                        if (type.equals("Kakao")) {

                            mUserName = mKakaoId + "_16@kakao";

                        } else {
                            mUserName = mKakaoId+ "@" + GlobalSettings.mGameId;
                        }
                        // Only the success path reaches here, and it posts SDKMSG_LOGINSUCC to the
                        // main handler.
                        SdkCheckSession();

                } else {
                    // On failure the static user name is replaced with a fixed name followed by
                    // "@" and the game id, so JNI_GetKakaoUserName never returns a name from an
                    // earlier login.
                    mUserName = "xxxxxxxxxxxx@"+ GlobalSettings.mGameId;


                    Log.e(GameView.TAG, "kakaologin error!--code" + errorCode + "--message:" + subError);

                    // The silent logout runs on every login failure and its result is ignored. The
                    // dialog below is shown whether or not the logout has finished.
                    TalsaRenLemonLogout.silentlogout(mContext,new TalsaRen.ILogoutListener() {
                        @Override
                        public void onComplete(int errorCode, String error) {

                        }
                    });
                    if (errorCode != 9001) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setMessage(subError).setPositiveButton(com.altaren.yulgang.R.string.btn_ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                }
                        );
                        AlertDialog alert = builder.create();
                        alert.setCanceledOnTouchOutside(false);
                        alert.show();
                    }
                }
            }

        });

    }

    /**
     * On the first call it runs SdkInit, whose success callback in turn calls PlatformLogin. Once
     * the flag is set, later calls go straight to PlatformLogin.
     */
    public void LoginGame() {
        Log.i(GameView.TAG, "MsdkProxy. LoginGame entered. Init kakao sdk first.");

        if (!mbSdkInitialized) {
            SdkInit();
        } else {
            PlatformLogin();
        }
    }


    /**
     * yunvaSdkLogout runs first, whether or not the SDK logout later succeeds.
     */
    public void LogoutGame(final boolean bRestart) {
        Log.i(GameView.TAG, "MsdkProxy.LogoutGame()");

        MainActivity.yunvaSdkLogout();

        TalsaRenKakaoLogout.logout(mContext,new TalsaRen.ILogoutListener() {
            @Override
            public void onComplete(int errorCode, String error) {
                if (errorCode == 0) {
                    Log.i(GameView.TAG, "MsdkProxy.kakaologout---onComplete");

                    // A successful logout restarts the app only when bRestart is true. With false,
                    // nothing else happens after the log line.
                    if (bRestart) {
                        MainActivity.mSDK.RestartApp();
                    }

                } else if (errorCode != 9001) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setMessage(error).setPositiveButton(com.altaren.yulgang.R.string.btn_ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            }
                    );
                    AlertDialog alert = builder.create();
                    alert.setCanceledOnTouchOutside(false);
                    alert.show();

                }
            }
        });


    }

    /**
     * Fetches the invitable Kakao friends into mKakaoInviteFriends and starts a picture download
     * for each of them, as GetTeltaRixFriends does for the game friends.
     */
    public void GetKakaoInviteFriendList(final int maxCount, int retryTime) {
        // retryTime is only logged here. Unlike GetTeltaRixFriends, this method does not retry
        // after a failed fetch.
        Log.i(GameView.TAG, "MsdkProxy.GetKakaoInviteFriendList entered. retryTime=" + retryTime);
        TalsaRenKakaoInviting.getKakaoFriendslist(mContext, new TalsaRen.ILemonKakaoInviteFriendsListener() {
            @Override
            public void oncomplete(int errorCode, String subError, int totalCount, List<KGKakaoProfile> items) {
                Log.i(GameView.TAG, "MsdkProxy.GetKakaoInviteFriendList. code=" + errorCode + ", total=" + totalCount);
                // When the store reports that it cannot start a retrieval, the whole result is
                // dropped, including any error code.
                if (!mKakaoInviteFriends.StartRetrieveFriend()) {
                    return;
                }
                // An error or a null list gives a count of 0. Otherwise the count is the list size
                // capped by maxCount, or by 50 when maxCount is zero or less. For example, 80
                // friends with maxCount 0 give 50, and 30 friends with maxCount 100 give 30.
                int count = (errorCode != 0 || items == null) ? 0 : Math.min(items.size(), maxCount <= 0 ? MAX_FRIEND_NUM : maxCount);
                String picDir = InitresView.getResDir();
                for (int i = 0; i < count; ++i) {
                    KGKakaoProfile currFriend = items.get(i);
                    String uuid = currFriend.toString();
                    try {
                        // The uuid comes from the profile's JSON text. If parsing fails, the whole
                        // toString text is kept and used both as the id and inside the picture
                        // file name.
                        uuid = new JSONObject(uuid).getString("uuid");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String pathImg = picDir + "/pic/invite_" + uuid + ".png";
                    mKakaoInviteFriends.AddFriend(uuid, currFriend.getNickname(), pathImg, currFriend);
                    // Only the last download gets true as its final argument (i == count - 1), so
                    // exactly one download per batch carries that flag.
                    mInvitePicDownloader.execute(currFriend.getThumbnailImageUrl(), pathImg, 1, (i == count - 1));
                }
                // With no friends there is no download to carry the flag, so the retrieval is
                // ended here instead.
                if (count == 0) {
                    mKakaoInviteFriends.EndRetrieveFriend();
                }
            }
        });
    }

    /**
     * Fetches the Kakao game friends into mTeltaRixFriends and starts a picture download for each
     * of them.
     */
    public void GetTeltaRixFriends(int maxCount, int retryTime) {
        Log.i(GameView.TAG, "MsdkProxy.GetTeltaRixFriend entered. retryTime=" + retryTime);



        TalsaRenKakaoInviting.getTeltaRixFriendslist(mContext, new TalsaRen.ILemonTeltarixListener() {

            @Override
            public void oncomplete(int errorCode, String subError, List<LMFriendsInfo> items) {
                // On success the method caps the list, adds the player and each kept friend to
                // mTeltaRixFriends, and starts one thumbnail download per kept friend.
                if (errorCode == 0) {


                    Log.i(GameView.TAG, "MsdkProxy.Total game friends " + items.size());

                    int count = items.size();
                    int limit = maxCount;
                    // A maxCount of zero or less means the default cap of MAX_FRIEND_NUM (50). A
                    // cap larger than the list is harmless, since count is only ever lowered.
                    if (limit <= 0) {
                        limit = MAX_FRIEND_NUM;
                    }

                    if (count > limit) {
                        count = limit;
                    }

                    // The player's own entry goes in before any friend, with an empty picture path
                    // and no profile.
                    boolean bStarted = mTeltaRixFriends.StartRetrieveFriend();
                    if (bStarted) {
                        mTeltaRixFriends.AddFriend(mUserId, mUserName, "", null);
                    }
                    String picDir = InitresView.getResDir();
                    for (int i = 0; i < count; ++i) {
                        LMFriendsInfo currFriend = items.get(i);

                        Log.i(GameView.TAG, "========= " + i + " ===========");
                        Log.i(GameView.TAG, "   kakaoid: " + currFriend.getKakaoid());
                        Log.i(GameView.TAG, "  longtuid: " + currFriend.getLongtuid());
                        Log.i(GameView.TAG, "  NickName: " + currFriend.getProfileNickname());
                        Log.i(GameView.TAG, "    ImgUrl: " + currFriend.getProfileThumbnailImage());
                        Log.i(GameView.TAG, "============================");


                        // When the store did not start a retrieval, friends are only logged and
                        // nothing is stored or downloaded.
                        if (bStarted) {
                            String pathImg = picDir + "/pic/game_" + currFriend.getLongtuid() + ".png";

                            mTeltaRixFriends.AddFriend(currFriend.getLongtuid(), currFriend.getProfileNickname(), pathImg, null);

                            // As in the invite list, only the last kept friend's download is
                            // passed true.
                            mGamePicDownloader.execute(currFriend.getProfileThumbnailImage(), pathImg, 1, (i == count - 1));
                        }
                    }

                    // This tests the full list size rather than the capped count, and then ends an
                    // empty retrieval directly.
                    if (items.size() == 0) {
                        mTeltaRixFriends.EndRetrieveFriend();
                    }
                    // The SDK's list is emptied once the needed entries have been copied into the
                    // store.
                    items.clear();
                }else{

                    Log.i(GameView.TAG, "MsdkProxy.GetTeltaRixFriend failed. code=" + errorCode);
                    // A failed fetch is retried on the UI thread with retryTime + 1 through
                    // MainActivity.mSDK. Starting from 0, failures at 0, 1 and 2 schedule retries,
                    // and a failure at 3 stops, so there are at most four attempts in all.
                    if (retryTime < 3) {
                        final int newMaxCount = maxCount;
                        final int newRetryTime = retryTime + 1;
                        mContext.runOnUiThread(new Runnable() {
                            public void run() {
                                if (MainActivity.mSDK != null) {
                                    MainActivity.mSDK.GetTeltaRixFriends(newMaxCount, newRetryTime);
                                }
                            }
                        });
                    } else {
                        // After the last failed attempt, a retrieval is started and ended at once
                        // with nothing added in between. This only happens if the store agrees to
                        // start.
                        boolean bStarted = mTeltaRixFriends.StartRetrieveFriend();
                        if (bStarted) {
                            mTeltaRixFriends.EndRetrieveFriend();
                        }
                    }
                }
            }
        });



    }

    public void BreakPointFunction(String function, String data) {
    }

    @Deprecated
    public void BuyStone(int num, String price, int roleId) {
        Log.i(GameView.TAG, "MsdkProxy buystone " + num);
    }

    public void Report5RocksEvent(String event_name, String roleid,
                                  String rolelevel, String sUserID) {
    }

    public String getGameId() {

        return GlobalSettings.mGameId;
    }

    public String getUserId() {
        return mUserId;
    }

    public String getCurChannel() {
        return GlobalSettings.mChannelId;
    }

    /**
     * Joins the game id and channel id with "_". For example, game "10" and channel "3" give
     * "10_3".
     */
    public String getCfgChannel() {
        return getGameId() + "_" + getCurChannel();
    }

    /**
     * A null profile sends code -1 to the engine for that index on the GL thread. A non-null
     * profile is only logged, and no callback is posted for it.
     */
    public void InviteFriend(final int index, KGKakaoProfile currFriend) {


        if (currFriend == null) {
            mContext.runOnGLThread(new Runnable() {
                public void run() {
                    ModMudEngine.KakaoInviteCallback(index, -1);
                }
            });
            return;
        }

        Log.i(GameView.TAG, "MsdkProxy.InviteFriend.invite friend " + currFriend.getNickname());
    }

    public String getmKakaoId() {

        return mKakaoId;
    }

    /**
     * The user-agreement flag is cleared even when there is no main handler. The friend stores are
     * reset and MSG_RESTART_APP is posted only when the handler exists.
     */
    private void RestartApp() {
        TalsaRenUserAgreeSharedPreferences.TalsaRenUserAgreeSetBool(mContext,false);
        if (MainActivity.sHandlerMain != null) {

            mTeltaRixFriends.ResetData();
            mKakaoInviteFriends.ResetData();

            Message msg = new Message();
            msg.what = MainActivity.MSG_RESTART_APP;
            msg.arg1 = 0;
            MainActivity.sHandlerMain.sendMessage(msg);
        }
    }

    public void DeleteKakaoAccount() {
        String kakaoId = "";
        // On code 0 this logs out silently and then restarts through MainActivity.mSDK, whatever
        // code the logout returns. Other codes except 9001 show the SDK's message in a dialog.
        TalsaRenKakaoCancel.kakaoCancel(mContext,kakaoId,new TalsaRen.ILemonKakaoCancelListener() {

            @Override
            public void onComplete(int errorCode, String subError) {
                Log.i(GameView.TAG, "MsdkProxy. DeleteKakaoAccount code " + errorCode);


                if (errorCode == 0) {

                    TalsaRenLemonLogout.silentlogout(mContext,new TalsaRen.ILogoutListener() {
                        @Override
                        public void onComplete(int errorCode, String error) {
                            Log.i(GameView.TAG, "MsdkProxy. DeleteKakaoAccount silentlogout code " + errorCode);

                            MainActivity.mSDK.RestartApp();
                        }
                    });

                } else if (errorCode != 9001) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setMessage(subError).setPositiveButton(com.altaren.yulgang.R.string.btn_ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            }
                    );
                    AlertDialog alert = builder.create();
                    alert.setCanceledOnTouchOutside(false);
                    alert.show();
                }
            }
        });


    }

    /**
     * Created in Init.
     */
    protected Timer mTimer;
    /**
     * Tracks a remaining lifetime in seconds, counted from the moment SetLeftTime was last called.
     */
    protected class SessionInfo {
        private long touchTime;
        private long leftSeconds;

        public SessionInfo() {
            // A new session starts with 86400 seconds, which is one day.
            SetLeftTime(86400);
        }

        /**
         * Records the current time in whole seconds together with the new remaining time, so each
         * call restarts the countdown.
         */
        public void SetLeftTime(final long seconds) {
            long currTime = Calendar.getInstance().getTimeInMillis();
            touchTime = currTime / 1000;
            leftSeconds = seconds;
        }

        /**
         * Returns true when fewer than wantedSeconds would be left. For example, with leftSeconds
         * 86400 and 86000 seconds elapsed, wanting 600 gives 86400 - 86000 - 600 = -200, which is
         * timed out. Wanting 300 gives 100, which is not.
         */
        public boolean IsTimeOut(final long wantedSeconds) {
            long currTime = Calendar.getInstance().getTimeInMillis() / 1000;
            long elapse = currTime - touchTime;
            Log.i(GameView.TAG, "MsdkProxy.SessionInfo.IsTimeOut. elapse=" + elapse + ",leftSeconds=" + leftSeconds + ",seconds=" + wantedSeconds);
            return (leftSeconds - elapse - wantedSeconds) < 0;
        }
    }

    /**
     * mUserId, mAccessToken and mKakaoId are filled by the successful PlatformLogin callback and
     * read by the login messages, the friend code and the getters.
     */
    protected String mUserId;
    protected String mAccessToken;
    protected String mKakaoId;

    protected MainActivity mContext;
    protected PayCallback mPayCallback;

    public static final int sPlatformQQ = 0;
    public static final int sPlatformWX = 1;

    /**
     * Static so that JNI_GetKakaoUserName can return it without an instance. It is null until the
     * first PlatformLogin result arrives.
     */
    protected static String mUserName;

    protected PictureDownloader mInvitePicDownloader;
    protected ObbFileDownloader mObbDownloader;
    protected PictureDownloader mGamePicDownloader;

    /**
     * mKakaoInviteFriends holds the invitable list and the successful-invite count.
     * mTeltaRixFriends holds the player and their game friends.
     */
    protected KakaoFriends mKakaoInviteFriends;
    protected KakaoFriends mTeltaRixFriends;


    /**
     * Posts the file and text through the SDK and passes its result code to the engine on the GL
     * thread.
     */
    public void ShareKakaoFriendsWithPhoto(String fileName, String bodyMsg) {
        Log.i(GameView.TAG, "MsdkProxy.ShareKakaoFriendsWithPhoto.filename=" + fileName + ",text=" + bodyMsg);
        TalsaRen.postCustomStory(fileName, bodyMsg, new TalsaRen.IShearAccountListener() {
            @Override
            public void onComplete(int errorCode, String subError) {
                Log.i(GameView.TAG, "MsdkProxy.ShareAllFriendsWithPhoto.code=" + errorCode + "message=" + subError);
                mContext.runOnGLThread(new Runnable() {
                    public void run() {
                        ModMudEngine.KakaoShareCallback(errorCode);
                    }
                });
            }
        });
    }

    public void ShowKakaoPushSettings() {
        Log.i(GameView.TAG, "MsdkProxy.ShowKakaoPushSettings entered.");

            TalsaRenKakaoMessageSetting.showMsgSetting(mContext);

    }


    /**
     * The SDK returns the count as text in subError. It is stored only on code 0, and
     * JNI_GetSuccessfulInviteCount reads it back later.
     */
    public void GetSuccInviteNum() {
        Log.i(GameView.TAG, "MsdkProxy.GetSuccInviteNum entered.");
        TalsaRenKakaoInviting.kakaogameinvitation( new TalsaRen.ILemonKakaoInviteListener() {
            @Override
            public void oncomplete(int errorCode, String subError) {
                Log.i(GameView.TAG, "MsdkProxy.GetSuccInviteNum. code=" + errorCode + ",num=" + subError);
                if (errorCode == 0) {
                    mKakaoInviteFriends.SetSuccInviteNum(subError);
                }
            }
        });
    }

    /**
     * true calls the SDK's open-push method and false calls its close-push method. No result is
     * reported back.
     */
    public void EnablePushMessage(boolean bEnable) {
        Log.i(GameView.TAG, "MsdkProxy.EnablePushMessage. bEnable=" + bEnable);
        if (bEnable) {
            TalsaRen.LemonTapjoyOpenPush(mContext);

        } else {
            TalsaRen.LemonTapjoyClosePush(mContext);
        }
    }

    /**
     * Returns whatever the SDK's push check reports, with no caching.
     */
    public boolean IsEnableKakaoTalkPushMessage() {

            Log.i(GameView.TAG, "MsdkProxy.IsEnableKakaoTalkPushMessage");
            return TalsaRen.lemonTapjoyPush(mContext);


    }

    /**
     * sNewActivity is set before the SDK may open its own screen. Only non-null data is passed to
     * the engine, on the GL thread; the code and error text are ignored.
     */
    public void Show5RocksAD(String slot) {
        MainActivity.sNewActivity = true;

        TalsaRen.requestPlacement(mContext,slot, new TalsaRen.ILemonPlacementlListener() {
              @Override
              public void onComplete(int subCode, String subError, String data) {
                  if (data != null) {
                      mContext.runOnGLThread(new Runnable() {
                          public void run() {
                              ModMudEngine.onAdvertisementClick(data);
                          }
                      });
                  }
              }

          }
        );
        Log.i(GameView.TAG, "5RockAD" + slot);

    }

    /**
     * Passes the level to the SDK's FiveRocksEvent with no result handling.
     */
    public void Report5RocksUserLevel(int level) {
        TalsaRen.FiveRocksEvent(mContext,level);
    }

    /**
     * The terms screen is always shown on the UI thread, so the JNI caller may run on any thread.
     */
    public void OpenTermOfService() {
        MainActivity.mSDK.mContext.runOnUiThread(new Runnable() {
            public void run() {
                TalsaRenTheTerms.lemongametheterms(mContext);
            }
        });
    }

    /**
     * Volumes below 0.1 switch SDK sound off and anything else switches it on. For example, 0.05
     * turns it off and 0.1 turns it on.
     */
    public void SetBGVolume(float volume) {

        if(volume<0.1){
            TalsaRen.closevoice(mContext);
        }else{
            TalsaRen.openvoice(mContext);
        }
    }

    public void ShowGoogleAchievements() {
        Log.i(GameView.TAG, "MsdkProxy.ShowGoogleAchievements. entered.");
        MainActivity.sNewActivity = true;
        TalsaRen.GoogleShowAchievementsRequested( mContext);

    }

    public void SubmitGoogleAchievementScore(String id) {
        Log.i(GameView.TAG, "MsdkProxy.SubmitGoogleAchievementScore. entered. id=" + id);
         TalsaRen.GoogleSubmitAchievements( mContext, id);

    }

    /**
     * Returns the SDK utility's value unchanged.
     */
    public String getMacAddress() {
        return TalsaRenUtil.getLocalMacAddress(mContext);

    }

    /**
     * The unzip runs on a new thread so the caller returns at once. The catch only covers creating
     * and starting the thread; errors inside the unzip are not seen here.
     */
    public void unzipFile(final String path,final String desc) {
        try {
            new Thread(new Runnable() {
                public void run() {
                    mObbDownloader.unzipObbFile(path, desc);
                }
            }).start();
        } catch (Exception e) {
        }
    }

    /**
     * Hands the URL, target path and extraction target to the obb downloader.
     */
    public void downloadAndUnzip(String url, String path, String desc) {
        mObbDownloader.execute(url, path, desc);
    }

    /**
     * Only code 200 posts a message. Its obj is the "memberKey" string from the JSON, or an empty
     * string when the field is absent, null or the JSON cannot be parsed. Any other code is only
     * logged, and the game receives nothing.
     */
    public void getMessageKey(final String playerID) {
        TalsaRen.LemonMemberKey(playerID, new TalsaRen.ILemonMemberKey() {
            @Override
            public void onComplete(int code, String messagekey) {
                if (code == LEMON_MEMBER_KEY_SUCCESS) {
                    String memberKey = "";
                    try {
                        JSONObject jsonObject = new JSONObject(messagekey);
                        if (!jsonObject.isNull(MESSAGE_KEY_KEYWORD)) {
                            memberKey = (String) jsonObject.get(MESSAGE_KEY_KEYWORD);
                        }
                    } catch (Exception e) {
                        Log.e(GameView.TAG, "get MessageKey json error");
                        e.printStackTrace();
                    }

                    Message msg = new Message();
                    msg.what = MainActivity.MSG_GET_KAKAO_MESSAGE_KEY;

                    msg.obj = memberKey;
                    MainActivity.sHandlerMain.sendMessage(msg);

                    Log.i(GameView.TAG, "messageKey:" + memberKey);
                } else {
                    Log.e(GameView.TAG, "get MessageKey key failed, playerID = " + playerID + " errorCode = " + code);
                }
            }
        });
    }

    public static void JNI_DeleteAccount() {
        Log.i(GameView.TAG, "MsdkProxy.JNI_DeleteAccount");
        MainActivity.mSDK.DeleteKakaoAccount();
    }

    /**
     * Returns the static name set by PlatformLogin. Before any login result this is null.
     */
    public static String JNI_GetKakaoUserName() {
        return mUserName;
    }


    /**
     * Type 1 fetches game friends, type 2 fetches invitable friends, type 3 fetches both, and any
     * other value does nothing. Each fetch starts with retryTime 0.
     */
    public static void JNI_StartRetrieveKakaoFriend(int type, int friendCount) {
        Log.i(GameView.TAG, "MsdkProxy.JNI_StartRetrieveKakaoFriend entered. dataType=" + type + ",maxCount=" + friendCount);

        if (MainActivity.mSDK == null) {
            return;
        }

        if (type == 2 || type == 3) {
            MainActivity.mSDK.GetKakaoInviteFriendList(friendCount, 0);
        }

        if (type == 1 || type == 3) {
            MainActivity.mSDK.GetTeltaRixFriends(friendCount, 0);
        }
    }

    public static void JNI_StopRetrieveKakaoFriend() {
    }

    /**
     * The count comes from the game-friend store, which includes the player's own entry when one
     * was added.
     */
    public static int JNI_GetKFriendNum() {
        int num = MainActivity.mSDK.mTeltaRixFriends.GetFriendNum();
        Log.i(GameView.TAG, "MsdkProxy.JNI_GetKFriendNum. friend num is " + num);
        return num;
    }

    public static void JNI_StartGetFriendData() {
        MainActivity.mSDK.mTeltaRixFriends.StartGameGetFriend();
    }

    /**
     * Index -1 means the player and returns mUserId. Any other index returns that friend's id, or
     * an empty string when the store yields no friend.
     */
    public static String JNI_GetKFriendKakaoId(int index) {
        Log.i(GameView.TAG, "MsdkProxy.JNI_GetKFriendKakaoId. index " + index);
        if (index == -1) {
            return MainActivity.mSDK.mUserId;
        } else {
            KakaoFriends.KFriend currFriend = MainActivity.mSDK.mTeltaRixFriends.GameGetFriend(index);
            String strId = "";
            if (currFriend == null) {
                strId = "";
            } else {
                strId = currFriend.id;
            }
            Log.i(GameView.TAG, "MsdkProxy.JNI_GetKFriendKakaoId. result " + strId);
            return strId;
        }
    }

    /**
     * The name is not returned. It is sent to the engine as UTF-8 bytes with their length; for
     * example, "ä" is sent as 2 bytes with length 2. If the encoding is unsupported, the engine
     * receives null with length 0.
     */
    public static void JNI_GetKFriendName(int index) {
        KakaoFriends.KFriend currFriend = MainActivity.mSDK.mTeltaRixFriends.GameGetFriend(index);
        String strName = "";
        if (currFriend == null) {
            strName = "";
        } else {
            strName = currFriend.nickName;
        }
        Log.i(GameView.TAG, "MsdkProxy.JNI_GetKFriendName. index " + index + " result:" + strName);

        try {
            byte buf_name[] = strName.getBytes("UTF-8");
            ModMudEngine.KakaoName(buf_name, buf_name.length);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            ModMudEngine.KakaoName(null, 0);
        }
    }

    /**
     * A path is returned only when a regular file exists there. A friend whose picture has not
     * finished downloading, or failed to download, gives an empty string, so the engine may need
     * to ask again.
     */
    public static String JNI_GetKFriendImg(int index) {

        KakaoFriends.KFriend currFriend = MainActivity.mSDK.mTeltaRixFriends.GameGetFriend(index);
        String strPath = "";
        Log.i(GameView.TAG, "MsdkProxy.JNI_GetKFriendImg. index " + index);
        if (currFriend == null) {
            strPath = "";
        } else {
            File file = new File(currFriend.pathImg);
            if (file.exists() && file.isFile()) {
                Log.i(GameView.TAG, "MsdkProxy.JNI_GetKFriendImg. path " + currFriend.pathImg);
                strPath = currFriend.pathImg;
            } else {
                Log.i(GameView.TAG, "MsdkProxy.JNI_GetKFriendImg. file not exist");
                strPath = "";
            }
        }
        return strPath;
    }

    public static void JNI_EndGetFriendData() {
        Log.i(GameView.TAG, "MsdkProxy.JNI_EndGetFriendData.");
        MainActivity.mSDK.mTeltaRixFriends.EndGameGetFriend();
    }


    /**
     * Same as JNI_GetKFriendNum, but reads the invitable store.
     */
    public static int JNI_GetKInvitableNum() {
        int num = MainActivity.mSDK.mKakaoInviteFriends.GetFriendNum();
        Log.i(GameView.TAG, "MsdkProxy.JNI_GetKInvitableNum.friend num is " + num);
        return num;
    }

    public static void JNI_StartGetInvitableFriendData() {
        MainActivity.mSDK.mKakaoInviteFriends.StartGameGetFriend();
    }

    /**
     * Same rule as JNI_GetKFriendKakaoId: -1 means the player. For other indexes the id is the
     * uuid taken from the friend's profile.
     */
    public static String JNI_GetKInvitableKakaoId(int index) {
        if (index == -1) {
            return MainActivity.mSDK.mUserId;
        } else {
            KakaoFriends.KFriend currFriend = MainActivity.mSDK.mKakaoInviteFriends.GameGetFriend(index);
            String strId = "";
            if (currFriend == null) {
                strId = "";
            } else {
                strId = currFriend.id;
            }
            return strId;
        }
    }

    /**
     * Sends the invitable friend's name to the engine the same way JNI_GetKFriendName does, with
     * no log line.
     */
    public static void JNI_GetKInvitableName(int index) {
        KakaoFriends.KFriend currFriend = MainActivity.mSDK.mKakaoInviteFriends.GameGetFriend(index);
        String strName = "";
        if (currFriend == null) {
            strName = "";
        } else {
            strName = currFriend.nickName;
        }

        try {
            byte buf_name[] = strName.getBytes("UTF-8");
            ModMudEngine.KakaoName(buf_name, buf_name.length);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            ModMudEngine.KakaoName(null, 0);
        }
    }

    /**
     * Same existence check as JNI_GetKFriendImg, but against the invite picture paths.
     */
    public static String JNI_GetKInvitableImg(int index) {

        KakaoFriends.KFriend currFriend = MainActivity.mSDK.mKakaoInviteFriends.GameGetFriend(index);
        String strPath = "";
        if (currFriend != null) {
            File file = new File(currFriend.pathImg);
            if (file.exists() && file.isFile()) {
                strPath = currFriend.pathImg;
            } else {
                strPath = "";
            }
        }
        Log.i(GameView.TAG, "MsdkProxy.JNI_GetKInvitableImg.file=" + strPath);
        return strPath;
    }

    public static void JNI_EndGetInvitableFriendData() {
        MainActivity.mSDK.mKakaoInviteFriends.EndGameGetFriend();
    }

    /**
     * Opens and closes its own read on the invitable store. When StartGameGetFriend returns false,
     * nothing happens and the engine receives no callback.
     */
    public static void JNI_KakaoInvite(int index) {
        boolean bStarted = MainActivity.mSDK.mKakaoInviteFriends.StartGameGetFriend();
        if (bStarted) {
            KakaoFriends.KFriend currFriend = MainActivity.mSDK.mKakaoInviteFriends.GameGetFriend(index);
            if (currFriend != null) {
                MainActivity.mSDK.InviteFriend(index, currFriend.kakaoProfile);
            }
            MainActivity.mSDK.mKakaoInviteFriends.EndGameGetFriend();
        }
    }

    /**
     * Returns -1 and requests the count while none is cached, so the engine must ask again later.
     * A cached value that is not a number makes Integer.valueOf throw NumberFormatException.
     */
    public static int JNI_GetSuccessfulInviteCount() {
        String succ_num = MainActivity.mSDK.mKakaoInviteFriends.GetSuccInviteNum();
        if (succ_num == null) {
            MainActivity.mSDK.GetSuccInviteNum();
            return -1;
        } else {
            return Integer.valueOf(succ_num);
        }



    }

    public static void JNI_EnableKakaoTalkPushMessage(boolean bEnable) {
        MainActivity.mSDK.EnablePushMessage(bEnable);
    }

    /**
     * Turns the boolean into 1 or 0 for the engine.
     */
    public static int JNI_IsEnableKakaoTalkPushMessage() {
        return MainActivity.mSDK.IsEnableKakaoTalkPushMessage() ? 1 : 0;
    }

    public static void JNI_ShowGoogleAchievements() {
        MainActivity.mSDK.ShowGoogleAchievements();
    }

    public static void JNI_SubmitGoogleAchievementScore(String id) {
        MainActivity.mSDK.SubmitGoogleAchievementScore(id);
    }

    public static void JNI_GoogleGameCenterLogin() {
        MainActivity.mSDK.GoogleGameCenterLogin();
    }

    public static void JNI_GoogleGameCenterLogout() {
        MainActivity.mSDK.GoogleGameCenterLogout();

    }

    /**
     * Any exception, including a null MainActivity.mSDK, is reported as 0, meaning not signed in.
     */
    public static int JNI_IsGoogleGameCenterLogin() {
        try {
            boolean bLogin = TalsaRenGoogleLeaderboards.googleloginstate( MainActivity.mSDK.mContext);

            return bLogin ? 1 : 0;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static void JNI_BindKakao() {
        MainActivity.mSDK.BindKakao();
    }

    public static void JNI_ShowKakaoPushSettings() {
        // The settings screen is shown on the UI thread, whatever thread the engine calls from.
        MainActivity.mSDK.mContext.runOnUiThread(new Runnable() {
            public void run() {
                MainActivity.mSDK.ShowKakaoPushSettings();
            }
        });
    }

    public static void JNI_Report5RocksEvent(String event_name, String roleid,
                                             String rolelevel, String sUserID) {
        MainActivity.mSDK.Report5RocksEvent(event_name, roleid, rolelevel, sUserID);
    }

    public static void JNI_Show5RocksAD(String slot) {
        MainActivity.mSDK.Show5RocksAD(slot);
    }

    public static void JNI_Report5RocksUserLevel(int level) {
        MainActivity.mSDK.Report5RocksUserLevel(level);
    }

    // value has the form "key1=value1|key2=value2|..."
    public static void JNI_ReportAppsflyerEvent(String name, String value) {

        // Each pair is split on "|" and then on "=", so "level=5|class=2" becomes {class=2,
        // level=5}. A pair without "=" is left out and "level=" gives an empty value. A value
        // must not contain "=", because only the text between the first and second "=" is kept.
        // A repeated key keeps its last value.
        java.util.TreeMap<String, Object> eventValue = new java.util.TreeMap<String, Object>();
        // An empty value gives one empty piece with no "=", so the event is still sent with an
        // empty map.
        String[] arr = value.split("\\|");
        for (int i = 0; i < arr.length; i++) {
            String[] val_arr = arr[i].split("=", -1);
            if (val_arr.length > 1) {
                eventValue.put(val_arr[0], val_arr[1]);
            }
        }
        TalsaRen.AfEvent(MainActivity.mSDK.mContext,name, eventValue);
    }

    public static void JNI_OpenTermOfService() {
        MainActivity.mSDK.OpenTermOfService();
    }

    public static void JNI_SetBGVolume(float volume) {
        MainActivity.mSDK.SetBGVolume(volume);
    }

    /**
     * Code that getMessageKey treats as success.
     */
    public static final int LEMON_MEMBER_KEY_SUCCESS = 200;
    /**
     * JSON field that getMessageKey reads the key from.
     */
    public static final String MESSAGE_KEY_KEYWORD = "memberKey";


}
