/*
 * Runs a game built on Cocos2dx helpers inside one full-screen, landscape activity. onCreate loads
 * manifest meta-data into GlobalSettings and starts crash reporting, an SDK proxy and the voice
 * library. It first shows an announcement view; LeaveSplashView swaps that for a splash view and
 * then an init view, and LaunchGame places the game view behind the init view. Static methods
 * share state with the instance through static fields such as sInstance, mSDK, sHandlerMain,
 * sServerList and the voice flags, and many of them only post a Message code to sHandlerMain.
 * MainHandler turns each code into an instance call, and results for ModMudEngine are queued on
 * the game view through runOnGLThread, which drops them while no game view exists. Lifecycle
 * events go to mSDK and to GameView.sHandlerGameView, and exits pass through terminateGame and
 * GameViewExit, whose mode decides between ending the process and returning to the init view.
 */
package com.evmeren.rxjh;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.quadatra.voice.lib.QuadaTraLib;
import com.quadatra.voice.lib.interfaces.PlayCallback;
import com.quadatra.voice.lib.interfaces.RecordCallback;
import com.quadatra.voice.lib.model.RecordParam;
import com.quadatra.voice.lib.model.VoiceFileInfo;
import com.quadatra.voice.lib.model.VoiceParam;
import com.quadatra.voice.lib.model.msg.Login;
import com.quadatra.voice.lib.model.msg.LoginRes;
import com.quadatra.voice.lib.model.msg.Logout;
import com.quadatra.voice.lib.model.msg.MicReq;
import com.joypie.operators.GameRole;
import com.joypie.operators.IUserCenter;
import com.lib.commonlib.dispatch.MessageCallback;
import com.altaren.yulgang.R;
import com.tencent.bugly.crashreport.BuglyLog;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the Cocos2dx helper listener: edit-box requests become MsgHandler messages, showDialog
 * does nothing, and runOnGLThread hands runnables to mGameView.queueEvent. Many instance methods
 * here are reached only through MainHandler, so they run on the thread that created sHandlerMain
 * in onCreate.
 */
public class MainActivity extends Activity implements Cocos2dxHelper.Cocos2dxHelperListener {
    /**
     * Not assigned in this class, so it keeps its default false unless set from outside. While it
     * is false, LaunchGameBySDK ends by calling LaunchGame; while it is true, it only stores the
     * login data and passes it to ModMudEngine.
     */
    static boolean SDEBUGMODE;

    /**
     * Boxed flag that the static block sets to false. onPause and onResume unbox these flags with
     * != false, so they must not be null when those run. onPause sends this one as arg2 of
     * MSG_PAUSE and then clears it.
     */
    static Boolean sNewActivity;
    /**
     * Turned true by BuyStone just before the SDK purchase call and reset to false by
     * OnBeforeInitresView. In between, the MSG_PAUSE and MSG_RESUME messages to the game view
     * carry 1 in arg1.
     */
    static Boolean sPayState;
    static int ID_GAMEVIEW;
    static int ID_INPUTVIEW;
    /**
     * Appended to the getDeviceID string only when non-null. The static block sets it to null, and
     * nothing in this class assigns it afterwards.
     */
    static String IMEI;
    /**
     * Message codes shared by sHandlerMain and GameView.sHandlerGameView. MainHandler tests
     * msg.what against each code in turn, so every MSG_ and SDKMSG_ value must stay distinct. A
     * new code also needs its own branch there, because a code that matches no branch is ignored
     * without a log.
     */
    public static final int MSG_SHOW_GAMEVIEW = 16711680;
    public static final int MSG_SHOW_INPUTVIEW = 16711681;
    public static final int MSG_HIDE_INITVIEW = 16711682;
    public static final int MSG_EXIT_APP = 16711683;
    public static final int MSG_HIDE_INPUTVIEW = 16711684;
    public static final int MSG_RESTART_APP = 16711685;
    public static final int MSG_PAUSE = 16711686;
    public static final int MSG_RESUME = 16711687;
    public static final int MSG_IME_CHANGED = 16711688;
    public static final int MSG_PAYMENT = 16711689;
    public static final int MSG_ROLEINFO = 16711690;
    public static final int MSG_SNAPSHOT = 16711691;
    public static final int MSG_FRIENDINFO = 16711692;
    public static final int MSG_LAUNCH = 16711693;
    public static final int MSG_RETRIEVE_TFRIEND = 16711694;
    public static final int MSG_LEAVE_SPLASH = 16711695;
    public static final int MSG_NOT_SUPPORT = 16711696;
    public static final int MSG_PAYMENT_RETURN = 16711697;
    public static final int MSG_MYINFO = 16711698;
    public static final int MSG_RETRIEVE_MYINFO = 16711699;
    public static final int MSG_OPENURL = 16711700;
    public static final int MSG_VIDEO_START = 16711701;
    public static final int MSG_DL_MYPIC = 16711702;
    public static final int MSG_DL_FRIENDPIC = 16711703;
    public static final int MSG_DL_COMPLETE = 16711704;
    public static final int MSG_SAFESDK_C2S = 16711705;
    public static final int MSG_SAFESDK_S2C = 16711706;
    public static final int MSG_GAMEVIEW_EXIT = 16711707;
    public static final int MSG_LEAVE_CG = 16711708;
    public static final int MSG_SHOW_EXCEPTION = 16711709;
    public static final int MSG_REFRESH_TOKEN = 16711710;
    public static final int MSG_JOINPUB = 16711711;
    public static final int MSG_SNAP_SHOT_COPY = 16711712;
    public static final int MSG_PUSH_SERVICE = 16711713;
    public static final int MSG_SDK_BACK = 16711715;
    public static final int MSG_RE_GET_ANNOUNCEMENT_DONE = 16711716;
    public static final int MSG_RE_GET_SERVERLIST_DONE = 16711717;
    public static final int MSG_RE_GET_ANNOUNCEMENT = 16711718;
    public static final int MSG_RE_GET_SERVERLIST = 16711719;
    public static final int MSG_GET_KAKAO_MESSAGE_KEY = 16711720;
    public static final int MSG_SET_SCREEN_BRIGHTNESS = 16711721;
    public static final int MSG_STOP = 16711722;
    public static final int MSG_VOICE_RECORD_CREATED = 16711723;
    public static final int MSG_PLAY_VOICE_FINISH = 16711726;
    public static final int MSG_PLAY_VOICE_START = 16711727;
    public static final int MSG_PLAY_VOICE_ERROR = 16711728;
    public static final int MSG_BACK = 16711714;
    public static final int MSG_SHARE_GAME_FRIEND = 16646144;
    public static final int MSG_SHARE_ALL_FRIEND = 16646145;
    public static final int MSG_SHARE_PHOTO_FRIEND = 16646146;
    /**
     * Created in onCreate as a MainHandler. Many static entry points below post to it without a
     * null check, so they may be called only after onCreate has run. A later onCreate replaces it,
     * and messages then go to the newest activity.
     */
    public static Handler sHandlerMain;
    /**
     * Weak reference to the clipboard manager taken in onCreate. copyToClipboard and
     * pasteFromClipboard treat a cleared reference as having no clipboard and do nothing.
     */
    static WeakReference<ClipboardManager> sClipBoardWRef;
    /**
     * Text stored by shareScreenSnapShotAndText and consumed by snapShotFinish, which shares it
     * with the snapshot and sets it back to null. A snapshot that finishes with no stored text is
     * therefore only logged, not shared.
     */
    public static String sSnapshotText;
    /**
     * Replaced by every onCreate. The lifecycle forwarding and several other methods check it for
     * null. getDeviceInfo, the Yaya chat methods, tryGetMessageKey and snapShotFinish dereference
     * it directly, so it must be set before they run.
     */
    public static MsdkProxy mSDK;
    /**
     * Set by stopVoiceRecord to the opposite of its cancel flag and cleared by startVoiceRecord.
     * onVoiceRecordCreated forwards a finished recording only while it is true, then clears it
     * again.
     */
    private static boolean stopRecord;
    /**
     * Starts as an empty ServerList from the static block. reGetServerList replaces it only after
     * a download parses and its first entry can be read. The getServer accessors all index into
     * its serverList.
     */
    static ServerList sServerList;
    static String sAnnouncement;
    /**
     * Becomes true on voice status 3 or on a type 2 login reply with result 0. It is private and
     * nothing here sets it back to false, so after one successful login the room and mic methods
     * keep sending messages.
     */
    private static boolean sYayaChatLoginOK;
    /**
     * Room passed to the last YayaChatEnterRoom call. The leave, mic and resume calls reuse it,
     * and it stays set after leaving so YayaResumeLesten can rejoin the same room.
     */
    private static String mRoomId;
    static TreeMap<String, String> loginData;
    static MainActivity sInstance;
    private static int count;
    /**
     * Record mode passed unchanged to RecordParam.setMode by startVoiceRecord; the static block
     * sets it to 2.
     */
    private static int mMode;
    /**
     * Codes MainHandler handles to start the game with SDK login data, to register the user center
     * object and to react to a successful SDK login. Their values lie above every MSG_ code and
     * must not collide with them.
     */
    public static final int SDKMSG_STARTGAME = 16711920;
    public static final int SDKMSG_REG_USERCENTER = 16711921;
    public static final int SDKMSG_LOGINSUCC = 16711922;
    /**
     * Filled from the SDK login map by LaunchGameBySDK. BuyStone logs the user name, id and
     * nickname. The access token reaches ModMudEngine only together with gameUserId and the user
     * name.
     */
    protected String mAccessToken;
    protected String mUserName;
    protected String mUserId;
    protected String mNickName;
    /**
     * Created once by LaunchGame and cleared by GameViewExit. While it is null, runOnGLThread
     * drops every runnable, so engine callbacks such as battery, network and voice events are lost
     * rather than queued.
     */
    private GameView mGameView;
    private SplashView mSplashView;
    private InitresView mInitresView;
    private AnnouncementView mAnnounceView;
    /**
     * Root FrameLayout holding the announcement, splash, init and game views. A view added at
     * index 0 sits behind the ones already present, so a game view added after the init view stays
     * behind it until HideInitView removes the init view.
     */
    private FrameLayout mMainView;
    private ExplainView mExplainView;
    /**
     * Set only by the SDKMSG_REG_USERCENTER branch of MainHandler, so it is null until then. Every
     * use in this class checks for null before calling hide, show, destroy, the exit page or the
     * pause page.
     */
    private IUserCenter mUserCenter;
    private GameRole mGameRole;
    public static final int NETWORK_TYPE_UNKNOW = 0;
    public static final int NETWORK_TYPE_WIFI = 1;
    public static final int NETWORK_TYPE_2G = 2;
    public static final int NETWORK_TYPE_3G = 3;
    public static final int NETWORK_TYPE_4G = 4;
    /**
     * onRequestPermissionsResult handles these two codes differently. The first passes every
     * denied permission to mSDK.ConfirmPermission; the second first checks
     * shouldShowRequestPermissionRationale for each denial. Any other code goes to the superclass.
     */
    public static final int REQUEST_CODE_ASK_CALL_PHONE = 123;
    public static final int REQUEST_CODE_ASK_CALL_PHONE_2 = 124;
    /**
     * getMicPermission and getFrontCameraPermission always return the UNKNOW value 1.
     */
    public static final int MIC_PERMISSION_FORBIDDEN = -1;
    public static final int MIC_PERMISSION_OK = 0;
    public static final int MIC_PERMISSION_UNKNOW = 1;
    public static final int FRONT_CAMERA_PERMISSION_FORBIDDEN = -1;
    public static final int FRONT_CAMERA_PERMISSION_OK = 0;
    public static final int FRONT_CAMERA_PERMISSION_UNKNOW = 1;
    /**
     * Start mode that onCreate reads from the launching intent and that RestartApp overwrites when
     * an SDK exists. The SDK_START_ values below are also the modes that RestartApp hands to
     * terminateGame.
     */
    protected int mStartIntent = SDK_START_NULL;
    /**
     * A missing or zero intent extra reads as SDK_START_INVALID and is turned into
     * SDK_START_LOGIN. In GameViewExit, mode 0 (the same value as SDK_START_INVALID) ends the
     * process, SWITCH logs out through mSDK, and every other value rebuilds the init view.
     */
    public static final int SDK_START_INVALID = 0;
    public static final int SDK_START_LOGIN = 5;
    public static final int SDK_START_SWITCH = 6;
    public static final int SDK_START_NULL = 7;
    public static final int SDK_START_DELETEACCOUNT = 8;
    /**
     * Set by onStop when no process named after the package is in the foreground. The next
     * onResume reads it once to show the user center pause page, then clears it.
     */
    private boolean mbAppBackground;
    /**
     * Both receivers are registered together in OnBeforeInitresView, so onDestroy tests only the
     * battery one before unregistering both. If OnBeforeInitresView never ran, neither is
     * registered and nothing is unregistered.
     */
    private BroadcastReceiver mBatteryReceiver;
    private BroadcastReceiver mNetworkReceiver;
    private ClipboardManager mClipBoard;
    protected SystemInfo mSysInfo;
    private MsgHandler mHandler;
    private Map<String, Integer> voiceLengthMap = new HashMap<>();
    private MessageCallback messageCallback;
    /**
     * Set by startAppSettings before the settings screen opens. The next onResume clears it and
     * checks the permissions again, then either reports the grant to mSDK or shows the alert that
     * leads back to settings.
     */
    private boolean misRequirePermission;
    private int processID;

    /**
     * MainHandler uses a non-null result to choose OnReloginGame over OnLoginGame after an SDK
     * login succeeds.
     */
    public GameView GetGameView() {
        return this.mGameView;
    }

    public InitresView GetInitView() {
        return this.mInitresView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters in this method. mSDK is created before the meta-data block, because the
        // announcement URL is built with mSDK.getGameId. The meta-data block runs before
        // initVoiceSDK, which reads the voice app id it sets. sHandlerMain is created before the
        // static posting methods can be used.
        Log.i(GameView.TAG, "MainActivity onCreate: " + Thread.currentThread().getId());
        super.onCreate(savedInstanceState);
        // The callback runs while a crash is being recorded and adds the engine's current Lua
        // error stack under the key luaStack. The stack is therefore read at crash time, not at
        // startup.
        CrashReport.UserStrategy userStrategy = new CrashReport.UserStrategy(this.getApplicationContext());
        userStrategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {
            @Override
            public Map<String, String> onCrashHandleStart(final int crashType, final String errorType, final String errorMessage, final String errorStack) {
                String errorLuaStack = ModMudEngine.getErrorLuaStack();
                TreeMap<String, String> map = new TreeMap<String, String>();
                map.put("luaStack", errorLuaStack);
                return map;
            }
        });
        CrashReport.initCrashReport(this.getApplicationContext(), userStrategy);
        // Receives the edit-box show and close messages sent by showEditTextDialog and
        // closeEditTextDialog.
        this.mHandler = new MsgHandler(this);
        // Only the first activity created is kept. The static helpers that use sInstance keep
        // pointing to it even if another MainActivity is created later.
        if (MainActivity.sInstance == null) {
            MainActivity.sInstance = this;
        }
        // Builds a new proxy on every onCreate, replacing the one from any earlier activity, and
        // runs Init before the start intent is read.
        MainActivity.mSDK = new MsdkProxy(this);
        MainActivity.mSDK.Init();
        try {
            // Bundle.getInt returns 0 for a missing key, so a bundle without an intent entry lands
            // on SDK_START_INVALID and becomes SDK_START_LOGIN. An extra of 6, for example, keeps
            // SDK_START_SWITCH. Any exception while reading also falls back to login.
            Bundle extras = this.getIntent().getExtras();
            if (extras != null) {
                this.mStartIntent = extras.getInt("intent");
                if (this.mStartIntent == SDK_START_INVALID) {
                    this.mStartIntent = SDK_START_LOGIN;
                }
                Log.i(GameView.TAG, "MainActivity.onCreate: mSDKStartIntent=" + this.mStartIntent);
            }
            else {
                Log.i(GameView.TAG, "MainActivity.onCreate: No bundle.");
                this.mStartIntent = SDK_START_LOGIN;
            }
        }
        catch (Exception ex) {
            this.mStartIntent = SDK_START_LOGIN;
        }
        ((NotificationManager)this.getSystemService(NOTIFICATION_SERVICE)).cancel(0);
        // requestWindowFeature has to be called before setContentView further down, or the
        // platform throws. The next two calls make the window full-screen and landscape-only,
        // following the sensor between the two landscape sides.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        // All settings are read in one try block, so an exception stops at the failing line.
        // Fields assigned before that line keep their new values, and later ones keep whatever
        // they held. Absent int keys read as 0 and absent strings as null, which concatenation
        // turns into the text null: dir res with name ch gives /res/ch/, but a missing dir gives
        // /null/ch/.
        try {
            ApplicationInfo appInfo = this.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
            // The numeric app id is stored as text; an id of 1001 becomes the string 1001, which
            // getVoiceAppId later hands to initVoiceSDK.
            GlobalSettings.yunva_apiId = String.valueOf(appInfo.metaData.getInt("YUNVA_AppId"));
            GlobalSettings.mAssertServer = appInfo.metaData.getString("operator.assertserver.ip");
            GlobalSettings.mAssertPort = appInfo.metaData.getInt("operator.assertserver.port");
            GlobalSettings.mChannel = appInfo.metaData.getString("operator.name");
            GlobalSettings.mGameId = String.valueOf(appInfo.metaData.getInt("operator.gameid"));
            GlobalSettings.mChannelId = String.valueOf(appInfo.metaData.getInt("operator.channelid"));
            GlobalSettings.mInnerVersion = appInfo.metaData.getInt("operator.inner.version");
            GlobalSettings.mCdnServer = appInfo.metaData.getString("operator.updateserver.ip");
            GlobalSettings.mCdnServer1 = appInfo.metaData.getString("operator.updateserver.ip1");
            GlobalSettings.mCdnServer2 = appInfo.metaData.getString("operator.updateserver.ip2");
            GlobalSettings.mCdnServer3 = appInfo.metaData.getString("operator.updateserver.ip3");
            GlobalSettings.mCdnDir = "/" + appInfo.metaData.getString("operator.updateserver.dir") + "/" + appInfo.metaData.getString("operator.name") + "/";
            GlobalSettings.mCdnKdistDir = "/" + appInfo.metaData.getString("operator.updateserver.dir") + "/kdist/";
            GlobalSettings.mCdnPort = appInfo.metaData.getInt("operator.updateserver.port");
            GlobalSettings.mCfgServer = appInfo.metaData.getString("operator.cfgserver.ip");
            GlobalSettings.mCfgServer1 = appInfo.metaData.getString("operator.cfgserver.ip1");
            GlobalSettings.mCfgServer2 = appInfo.metaData.getString("operator.cfgserver.ip2");
            GlobalSettings.mCfgDir = "/" + appInfo.metaData.getString("operator.cfgserver.dir") + "/";
            GlobalSettings.mCfgPort = appInfo.metaData.getInt("operator.cfgserver.port");
            final String announcement_url = appInfo.metaData.getString("announceUrl");
            // announceUrl is used as a format string with the game id as its only argument, so a
            // pattern ending in id=%s with game id 12 ends in id=12. A missing key makes format
            // throw, and the catch then skips mUseAnnounceUrl, the HTTPS ports, useHttps and the
            // key below.
            GlobalSettings.mAnnounceUrl = String.format(announcement_url, MainActivity.mSDK.getGameId());
            GlobalSettings.mUseAnnounceUrl = appInfo.metaData.getBoolean("useAnnounceUrl");
            GlobalSettings.mHttpsAssertPort = appInfo.metaData.getInt("operator.assertserver.https.port");
            GlobalSettings.mHttpsCdnPort = appInfo.metaData.getInt("operator.updateserver.https.port");
            GlobalSettings.mHttpsCfgPort = appInfo.metaData.getInt("operator.cfgserver.https.port");
            GlobalSettings.mUseHttps = appInfo.metaData.getBoolean("useHttps");
            GlobalSettings.m5rocksKeys = appInfo.metaData.getString("5rocksKey");
        }
        catch (Exception ex) {
            Log.e(GameView.TAG, ex.toString());
        }
        try {
            // Builds the version label from versionName, versionCode and the inner version read
            // above, for example two spaces then Version 1.2_34(56) Model: X OS: 13. It must run
            // after the meta-data block so mInnerVersion is already set. A failure leaves the
            // label as it was.
            PackageInfo packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            GlobalSettings.mAndroidVersion = "  Version " + packageInfo.versionName + "_" + packageInfo.versionCode + "(" + GlobalSettings.mInnerVersion + ") Model: " + Build.MODEL + " OS: " + Build.VERSION.RELEASE;
        }
        catch (Exception ex) {}
        // Comes after the meta-data block because initVoiceSDK passes the app id from
        // getVoiceAppId to the voice library.
        this.initVoiceSDK(this);
        // MainHandler keeps only a weak reference to this activity, so messages that arrive after
        // the activity has been collected are ignored.
        MainActivity.sHandlerMain = new MainHandler(this);
        this.mClipBoard = (ClipboardManager)this.getSystemService("clipboard");
        MainActivity.sClipBoardWRef = new WeakReference<ClipboardManager>(this.mClipBoard);
        // The first screen is the announcement view alone. LeaveSplashView moves from it to the
        // splash view and then to the init view.
        this.mMainView = new MainLayout(this);
        this.mAnnounceView = new AnnouncementView(this);
        this.mMainView.addView(this.mAnnounceView.getView());
        this.setContentView(this.mMainView);
        // Applied again in onWindowFocusChanged each time the window regains focus, and in
        // LaunchGame before the game view is added.
        this.hideNavigationBar();
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // The back key goes to the game view as MSG_BACK while its handler exists; otherwise
        // SDKBack opens the exit dialog. Every key, back included, returns false without calling
        // the superclass.
        Log.i(GameView.TAG, "keycode " + keyCode + " is pressed. count=" + MainActivity.count);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (GameView.sHandlerGameView != null) {
                GameView.sHandlerGameView.sendEmptyMessage(MSG_BACK);
            }
            else {
                this.SDKBack();
            }
            return false;
        }
        return false;
    }

    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            this.hideNavigationBar();
        }
    }

    /**
     * Scans the running app processes for one named after the package with foreground importance.
     * A null list, or no such process, gives false. onStop uses the result to decide whether the
     * app has gone to the background.
     */
    private boolean isAppOnForeground() {
        ActivityManager activityManager = (ActivityManager)this.getApplicationContext().getSystemService("activity");
        String packageName = this.getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This callback and the lifecycle, intent, state and configuration callbacks around it
        // forward to mSDK only when a proxy exists.
        if (MainActivity.mSDK != null) {
            MainActivity.mSDK.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        if (MainActivity.mSDK != null) {
            MainActivity.mSDK.onNewIntent(intent);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (MainActivity.mSDK != null) {
            MainActivity.mSDK.onStart();
        }
    }

    @Override
    protected void onStop() {
        Log.i(GameView.TAG, "Activity OnStop");
        super.onStop();
        if (MainActivity.mSDK != null) {
            MainActivity.mSDK.onStop();
        }
        // The game view learns of the stop through MSG_STOP only while its handler is registered.
        // GameViewExit clears that handler, and after that these messages are skipped.
        if (GameView.sHandlerGameView != null) {
            final Message m = new Message();
            m.what = MSG_STOP;
            GameView.sHandlerGameView.sendMessage(m);
        }
        if (!this.isAppOnForeground()) {
            this.mbAppBackground = true;
        }
    }

    @Override
    protected void onPause() {
        Log.i(GameView.TAG, "Activity OnPause");
        super.onPause();
        if (MainActivity.mSDK != null) {
            MainActivity.mSDK.onPause();
        }
        // arg1 carries the payment flag and arg2 the new-activity flag, each as 1 or 0.
        // sNewActivity is cleared only after a message was sent, so with no game handler it stays
        // set for a later pause.
        if (GameView.sHandlerGameView != null) {
            final Message m = new Message();
            m.what = MSG_PAUSE;
            m.arg1 = (MainActivity.sPayState != false) ? 1 : 0;
            m.arg2 = (MainActivity.sNewActivity != false) ? 1 : 0;
            GameView.sHandlerGameView.sendMessage(m);
            MainActivity.sNewActivity = false;
        }
        if (this.mUserCenter != null) {
            this.mUserCenter.hide();
        }
        // Voice streaming stops here and voiceOnResume restarts it.
        this.voiceOnPause();
    }

    @Override
    protected void onRestart() {
        Log.i(GameView.TAG, "Activity onRestart");
        super.onRestart();
        if (MainActivity.mSDK != null) {
            MainActivity.mSDK.onRestart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(GameView.TAG, "Activity OnResume");
        // Runs on the first resume after startAppSettings, when the user comes back from the app's
        // settings screen. A full grant goes to mSDK.onGrantedPermissions(false). Anything still
        // missing shows the alert again, which can reopen settings or finish the activity.
        if (this.misRequirePermission) {
            this.misRequirePermission = false;
            if (this.hasPermissions(getPermissionStrings())) {
                MainActivity.mSDK.onGrantedPermissions(false);
            }
            else {
                this.showNotify5Alert();
            }
        }
        if (MainActivity.mSDK != null) {
            MainActivity.mSDK.onResume();
        }
        if (GameView.sHandlerGameView != null) {
            final Message m = new Message();
            m.what = MSG_RESUME;
            m.arg1 = (MainActivity.sPayState != false) ? 1 : 0;
            GameView.sHandlerGameView.sendMessage(m);
        }
        if (this.mUserCenter != null) {
            this.mUserCenter.show();
        }
        // The pause page appears only when onStop found the app in the background. The flag is
        // cleared on every resume, so the page is shown once per return.
        if (this.mbAppBackground && this.mUserCenter != null) {
            this.mUserCenter.showPausePage(this);
        }
        this.mbAppBackground = false;
        this.voiceOnResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (MainActivity.mSDK != null) {
            MainActivity.mSDK.onDestroy();
        }
        Log.i(GameView.TAG, "Activity OnDestroy");
        if (this.mUserCenter != null) {
            this.mUserCenter.hide();
            this.mUserCenter.destroy();
        }
        this.voiceOnDestroy();
        if (this.mBatteryReceiver != null) {
            this.unregisterReceiver(this.mBatteryReceiver);
            this.unregisterReceiver(this.mNetworkReceiver);
        }
        // With a game view, terminateGame(0) hands mode 0 to it; without one, it finishes the
        // activity and calls System.exit(0).
        this.terminateGame(0);
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        if (MainActivity.mSDK != null) {
            MainActivity.mSDK.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (MainActivity.mSDK != null) {
            MainActivity.mSDK.onConfigurationChanged(newConfig);
        }
    }

    /**
     * Sets one fixed system UI visibility mask below API 19 and a different one from API 19 on,
     * applied to the window's decor view.
     */
    private void hideNavigationBar() {
        int uiOptions = 1799;
        if (Build.VERSION.SDK_INT >= 19) {
            uiOptions = 5894;
        }
        final View decorView = this.getWindow().getDecorView();
        decorView.setSystemUiVisibility(uiOptions);
    }

    private static String Md5sum(final String strObj) {
        String digest = "";
        try {
            final byte[] buf1 = strObj.getBytes();
            final MessageDigest alga = MessageDigest.getInstance("MD5");
            alga.update(buf1);
            final byte[] chks = alga.digest();
            final StringBuilder sb = new StringBuilder();
            for (final byte b : chks) {
                sb.append(String.format("%02x", b & 0xFF));
            }
            digest = sb.toString();
        }
        catch (Exception ex) {}
        return digest;
    }

    /**
     * The keyboard height is the game view height minus the height of the visible window frame. A
     * 1080-pixel game view with a visible frame from top 0 to bottom 700 sends 380 as arg1 of
     * MSG_IME_CHANGED; with no keyboard the two heights match and 0 is sent.
     */
    protected void onLayoutChanged() {
        if (this.mGameView == null) {
            return;
        }
        final Rect r = new Rect();
        this.mMainView.getWindowVisibleDisplayFrame(r);
        final int visibleHeight = r.bottom - r.top;
        final int height = this.mGameView.getHeight() - visibleHeight;
        Log.i(GameView.TAG, "IME Height " + height);
        if (GameView.sHandlerGameView != null) {
            final Message m = new Message();
            m.what = MSG_IME_CHANGED;
            m.arg1 = height;
            GameView.sHandlerGameView.sendMessage(m);
        }
    }

    /**
     * Prepares engine and device state before the first init view is created. GameViewExit repeats
     * the engine network and client version calls when it leaves the game view.
     */
    private void OnBeforeInitresView() {
        // Resets the payment flag to false; if the flag is null, it stays null.
        if (MainActivity.sPayState != null) {
            MainActivity.sPayState = false;
        }
        getDeviceID();
        ModMudEngine.initNetwork();
        ModMudEngine.setClientVersion(this.GetmChannel(), GlobalSettings.mInnerVersion);
        (this.mSysInfo = new SystemInfo()).GetSystemInfo();
        Log.i(GameView.TAG, "CpuNum = " + this.mSysInfo.mCpuNum + "; CpuFreqz = " + this.mSysInfo.mCpuFreqMHz + " MHz; MemTotal = " + this.mSysInfo.mMemTotalMB + " MB");
        Cocos2dxHelper.init(this);
        // BATTERY_CHANGED is a sticky broadcast, so registering delivers the current battery state
        // at once. If mGameView is still null then, runOnGLThread drops the resulting update.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.ACTION_POWER_CONNECTED");
        intentFilter.addAction("android.intent.action.ACTION_POWER_DISCONNECTED");
        intentFilter.addAction("android.intent.action.BATTERY_CHANGED");
        this.registerReceiver(this.mBatteryReceiver = new BatteryBroadcastReceiver(), intentFilter, Context.RECEIVER_EXPORTED);
        final IntentFilter intentFilter2 = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        this.registerReceiver(this.mNetworkReceiver = new NetworkBoradCastReceiver(), intentFilter2, Context.RECEIVER_EXPORTED);
    }

    /**
     * Each call moves one step. The first call removes the announcement view and shows the splash
     * view. The second removes the splash view and asks mSDK to check permissions. The third, with
     * both views gone, runs OnBeforeInitresView and adds the init view at the back. Calls made
     * while the init view exists do nothing.
     */
    public void LeaveSplashView() {
        Log.i(GameView.TAG, "LeaveSplashView entered.");
        if (this.mSplashView != null) {
            Log.i(GameView.TAG, "remove SplashView, add AnnounceView");
            this.mMainView.removeView(this.mSplashView.getView());
            this.mSplashView.destroy();
            this.mSplashView = null;
            MainActivity.mSDK.CheckPermission();
        }
        else if (this.mAnnounceView != null) {
            Log.i(GameView.TAG, "remove AnnounceView, add SplashView");
            this.mMainView.removeView(this.mAnnounceView.getView());
            this.mAnnounceView.destroy();
            this.mAnnounceView = null;
            this.mMainView.addView((this.mSplashView = new SplashView(this)).getView());
        }
        else if (this.mInitresView == null) {
            Log.i(GameView.TAG, "Before AddInitresView.");
            this.OnBeforeInitresView();
            this.mMainView.addView((this.mInitresView = new InitresView(this)).getView(), 0);
            Log.i(GameView.TAG, "After AddInitresView.");
        }
    }

    /**
     * From API 33 the storage permission is left out of the list. Both arrays are built anew on
     * every call.
     */
    public static String[] getPermissionStrings() {
        final String[] permissions = { "android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO" };
        final String[] permissionsA13 = { "android.permission.READ_PHONE_STATE", "android.permission.RECORD_AUDIO" };
        if (Build.VERSION.SDK_INT >= 33) {
            return permissionsA13;
        }
        return permissions;
    }

    /**
     * Below API 23 permissions are granted at install time, so the check is skipped and true is
     * returned. An empty array also gives true. The loop stops at the first denied entry.
     */
    public boolean hasPermissions(final String[] permissions) {
        if (Build.VERSION.SDK_INT >= 23) {
            for (final String permission : permissions) {
                if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_DENIED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Counts results that are not PERMISSION_GRANTED and reports a full grant to mSDK. An empty
     * grantResults array counts as zero denials, so it also takes the grant path.
     */
    private int CheckPermissions(final String[] permissions, final int[] grantResults) {
        int deniedCount = 0;
        for (int i = 0; i < grantResults.length; ++i) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                ++deniedCount;
            }
        }
        if (deniedCount == 0) {
            MainActivity.mSDK.onGrantedPermissions(false);
        }
        return deniedCount;
    }

    /**
     * The flag tells the next onResume to re-check permissions when the user returns from the app
     * details screen opened for this package.
     */
    private void startAppSettings() {
        this.misRequirePermission = true;
        final Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.fromParts("package", this.getPackageName(), null));
        this.startActivity(intent);
    }

    /**
     * Offers the settings screen or quitting. setCanceledOnTouchOutside(false) blocks only taps
     * outside the dialog; the back key still cancels it, which leaves the permission state
     * unchanged.
     */
    private void showNotify5Alert() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.permissions_alert_notify5).setPositiveButton(R.string.permissions_alert_notify5_yes, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {
                MainActivity.this.startAppSettings();
            }
        }).setNegativeButton(R.string.permissions_alert_notify5_no, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {
                MainActivity.this.finish();
            }
        });
        final AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        Log.i(GameView.TAG, "onRequestPermissionsResult.");
        switch (requestCode) {
            // Denied names are copied in order into an array sized by the denial count. For
            // example, three requested permissions with results granted, denied, denied give a
            // two-element array holding the second and third names.
            case REQUEST_CODE_ASK_CALL_PHONE: {
                final int deniedCount = this.CheckPermissions(permissions, grantResults);
                if (deniedCount > 0) {
                    final String[] deniedPermissions = new String[deniedCount];
                    int j = 0;
                    for (int k = 0; k < grantResults.length; ++k) {
                        if (grantResults[k] != PackageManager.PERMISSION_GRANTED) {
                            deniedPermissions[j] = permissions[k];
                            ++j;
                        }
                    }
                    MainActivity.mSDK.ConfirmPermission(deniedPermissions);
                    break;
                }
                break;
            }
            // Same copy, but the loop stops at the first denied permission for which
            // shouldShowRequestPermissionRationale is false. In that case no names go to mSDK and
            // a dialog offers only the settings screen. If every denied permission still has a
            // rationale, the full denied list goes to ConfirmPermission.
            case REQUEST_CODE_ASK_CALL_PHONE_2: {
                final int deniedCount = this.CheckPermissions(permissions, grantResults);
                if (deniedCount <= 0) {
                    break;
                }
                final String[] deniedPermissions = new String[deniedCount];
                int l = 0;
                int errorFlag = 0;
                for (int i = 0; i < grantResults.length; ++i) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        final boolean bCancel = !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]);
                        if (bCancel) {
                            errorFlag = 1;
                            Log.i(GameView.TAG, "error_permission:" + permissions[i]);
                            break;
                        }
                        deniedPermissions[l] = permissions[i];
                        ++l;
                    }
                }
                if (errorFlag == 0) {
                    MainActivity.mSDK.ConfirmPermission(deniedPermissions);
                    break;
                }
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.permissions_alert_notify6).setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int which) {
                        MainActivity.this.startAppSettings();
                    }
                });
                final AlertDialog alertDialog = builder.create();
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.show();
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
    }

    /**
     * The map must be non-null. The access token, user name and gameUserId reach ModMudEngine only
     * when all three are present. The crash reporter's user id is set even when userId is missing,
     * and deviceInfo is passed on only when present.
     */
    public void LaunchGameBySDK(final TreeMap<String, String> data) {
        this.mAccessToken = data.get("accessToken");
        this.mUserName = data.get("userName");
        this.mUserId = data.get("userId");
        this.mNickName = data.get("nickName");
        final String gameUserId = data.get("gameUserId");
        final String deviceInfo = data.get("deviceInfo");
        Log.i(GameView.TAG, "MainActivity. LaunchGameBySDK: userName=" + this.mUserName + ", userId=" + this.mUserId + ", nickName=" + this.mNickName + ", gameUserId=" + gameUserId);
        setBuglyUserID(this.mUserId);
        if (gameUserId != null && this.mAccessToken != null && this.mUserName != null) {
            ModMudEngine.setLoginUserName(gameUserId, this.mAccessToken, this.mUserName);
        }
        if (deviceInfo != null) {
            ModMudEngine.setDeviceInfo(deviceInfo);
        }
        if (!MainActivity.SDEBUGMODE) {
            this.LaunchGame();
        }
    }

    /**
     * With no SDK proxy the game starts at once; otherwise the SDK login runs. LaunchGameBySDK,
     * reached through SDKMSG_STARTGAME in MainHandler, is the other way into LaunchGame.
     */
    public void LaunchSDKLogin(final int arg) {
        if (MainActivity.mSDK == null) {
            this.LaunchGame();
        }
        else {
            Log.i(GameView.TAG, "Launch SDK to login.");
            MainActivity.mSDK.LoginGame();
        }
    }

    /**
     * Confirm exits through ExitApp, which may still defer to the user center's exit page; cancel
     * just closes the dialog.
     */
    public void SDKBack() {
        Log.i(GameView.TAG, "onKeyDown mSDK is null");
        final AlertDialog.Builder exitMsg = new AlertDialog.Builder(this);
        exitMsg.setMessage(R.string.main_tip_exitgame).setPositiveButton(R.string.btn_exit, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int whichButton) {
                MainActivity.this.ExitApp();
            }
        }).setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int whichButton) {
            }
        });
        exitMsg.create().show();
    }

    /**
     * With an SDK, the mode is kept in mStartIntent and passed to the game view through
     * terminateGame. GameViewExit, reached by MSG_GAMEVIEW_EXIT, reads the same values: 6 (SWITCH)
     * logs out and 5 (LOGIN) rebuilds the init view. Without an SDK the mode is 0, which ends the
     * process.
     */
    public void RestartApp(final int arg) {
        if (MainActivity.mSDK != null) {
            this.mStartIntent = arg;
            this.terminateGame(arg);
        }
        else {
            this.terminateGame(0);
        }
    }

    /**
     * With a user center, the game ends only when showExitPage returns true; a false result leaves
     * the app running.
     */
    public void ExitApp() {
        if (this.mUserCenter == null) {
            this.terminateGame(0);
        }
        else if (this.mUserCenter.showExitPage(this)) {
            this.terminateGame(0);
        }
    }

    /**
     * Removes and destroys the init view if it is present. The field is cleared, so a second call
     * does nothing.
     */
    public void HideInitView() {
        Log.i(GameView.TAG, "MainActivity.HideInitView()");
        if (this.mInitresView != null) {
            this.mMainView.removeView(this.mInitresView.getView());
            this.mInitresView.destroy();
            this.mInitresView = null;
        }
    }

    /**
     * The init view stays on top, showing its load text, while the game view is created once and
     * placed behind it at index 0. Repeated calls reuse the existing game view but still set the
     * launch state and send the Game_Start_Run break point.
     */
    public void LaunchGame() {
        Log.i(GameView.TAG, "MainActivity.LaunchGame()");
        if (this.mInitresView != null) {
            this.mInitresView.hideLoginButtons();
            this.mInitresView.setLoadText();
        }
        if (this.mGameView == null) {
            this.hideNavigationBar();
            this.mGameView = new GameView(this);
            this.mMainView.addView(this.mGameView, 0);
        }
        GlobalSettings.mState = GlobalSettings.STATE_LAUNCHGAME;
        this.onRoleBreakPoint("Game_Start_Run", "");
    }

    /**
     * MSG_HIDE_INITVIEW is posted, so the init view is removed on a later turn of the main loop.
     * With a game view, exit is handed to onMsgExit(mode); without one, the activity finishes and
     * the process ends whatever the mode.
     */
    private void terminateGame(final int mode) {
        if (MainActivity.sHandlerMain != null) {
            MainActivity.sHandlerMain.sendEmptyMessage(MSG_HIDE_INITVIEW);
        }
        if (this.mGameView != null) {
            this.mGameView.onMsgExit(mode);
        }
        else {
            this.finish();
            System.exit(0);
        }
    }

    /**
     * Only the view is added again. OnBeforeInitresView does not run a second time, so the
     * receivers and system info from the first init stay in place.
     */
    protected void OnAfterGameViewExit() {
        if (this.mInitresView == null) {
            this.mMainView.addView((this.mInitresView = new InitresView(this)).getView(), 0);
        }
    }

    /**
     * Clearing GameView.sHandlerGameView makes the trigger methods and the lifecycle messages skip
     * the game view from then on. Mode 0 finishes and ends the process. Any other mode first
     * re-initialises the engine network and client version, then either logs out through mSDK for
     * SDK_START_SWITCH or adds the init view back.
     */
    public void GameViewExit(final int mode) {
        Log.i(GameView.TAG, "Receive GameViewExit. reason:" + mode);
        if (this.mGameView != null) {
            this.mMainView.removeView(this.mGameView);
            GameView.sHandlerGameView = null;
            this.mGameView = null;
        }
        if (mode == 0) {
            this.finish();
            System.exit(0);
        }
        else {
            ModMudEngine.initNetwork();
            ModMudEngine.setClientVersion(this.GetmChannel(), GlobalSettings.mInnerVersion);
            if (mode == SDK_START_SWITCH) {
                if (MainActivity.mSDK != null) {
                    MainActivity.mSDK.LogoutGame(true);
                }
            }
            else if (mode == SDK_START_DELETEACCOUNT) {
                // This branch and the final else both add the init view back; only this log line
                // differs.
                Log.i(GameView.TAG, "MainActivity.GameViewExit.GameViewExit");
                this.OnAfterGameViewExit();
            }
            else {
                this.OnAfterGameViewExit();
            }
        }
    }

    /**
     * The null receiver returns the last sticky BATTERY_CHANGED intent. Example: level 45 with
     * scale 50 gives 45*100/50 = 90. Integer division rounds down, and scale must be nonzero.
     * sInstance must already be set by onCreate.
     */
    public static int getBatteryLevel() {
        final Intent batteryInfoIntent = MainActivity.sInstance.getApplicationContext().registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED"), Context.RECEIVER_EXPORTED);
        final int level = batteryInfoIntent.getIntExtra("level", 0);
        final int scale = batteryInfoIntent.getIntExtra("scale", 100);
        return level * 100 / scale;
    }

    /**
     * Reads the sticky BATTERY_CHANGED intent, and only BATTERY_STATUS_CHARGING counts. A battery
     * reported as full while plugged in, or a missing status read as -1, gives false. sInstance
     * must already be set.
     */
    public static boolean getBatteryConnectState() {
        final IntentFilter intentFilter = new IntentFilter("android.intent.action.BATTERY_CHANGED");
        final Intent batteryStatus = MainActivity.sInstance.registerReceiver(null, intentFilter, Context.RECEIVER_EXPORTED);
        final int status = batteryStatus.getIntExtra("status", -1);
        return status == BatteryManager.BATTERY_STATUS_CHARGING;
    }

    /**
     * Returns 1 for Wi-Fi. For mobile data it maps the subtype to 2, 3 or 4; LTE, for example,
     * gives 4. Any other connection type, an unlisted subtype such as NETWORK_TYPE_NR, no active
     * network or no connectivity service all give NETWORK_TYPE_UNKNOW (0).
     */
    private static int getNetworkType() {
        final ConnectivityManager connectMgr = (ConnectivityManager)MainActivity.sInstance.getSystemService("connectivity");
        if (connectMgr != null) {
            final NetworkInfo activeNetInfo = connectMgr.getActiveNetworkInfo();
            if (activeNetInfo != null) {
                if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    Log.i("\u7f51\u7edc\u7c7b\u578b\uff1a", "wifi\u7f51");
                    return NETWORK_TYPE_WIFI;
                }
                if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    Log.i("\u7f51\u7edc\u7c7b\u578b\uff1a", String.valueOf(activeNetInfo.getSubtype()));
                    switch (activeNetInfo.getSubtype()) {
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_HSPAP: {
                            Log.i("\u7f51\u7edc\u7c7b\u578b\uff1a", "3G\u7f51");
                            return NETWORK_TYPE_3G;
                        }
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_IDEN: {
                            Log.i("\u7f51\u7edc\u7c7b\u578b\uff1a", "2G\u7f51");
                            return NETWORK_TYPE_2G;
                        }
                        case TelephonyManager.NETWORK_TYPE_LTE: {
                            Log.i("\u7f51\u7edc\u7c7b\u578b\uff1a", "4G\u7f51");
                            return NETWORK_TYPE_4G;
                        }
                        default: {
                            Log.i("\u7f51\u7edc\u7c7b\u578b\uff1a", "\u5176\u4ed6\u7f51");
                            break;
                        }
                    }
                }
            }
        }
        return NETWORK_TYPE_UNKNOW;
    }

    /**
     * Reads the ANDROID_ID secure setting for this app; getDeviceInfo treats a null result as an
     * empty id.
     */
    public static String GetAndroidId(final Context context) {
        return Settings.Secure.getString(context.getContentResolver(), "android_id");
    }

    /**
     * Builds a key=value list in which every field, the last one included, ends with a bar, as in
     * gameAppID=12|clientChannel=ch|deviceID=...|. mSDK must be set, because its game id, channel
     * and MAC address are read without a check.
     */
    public String getDeviceInfo() {
        Log.i(GameView.TAG, "MainActivity. getDeviceInfo entered.");
        final StringBuilder sb = new StringBuilder();
        String deviceId = "";
        final String gameAppID = MainActivity.mSDK.getGameId();
        final String clientChannel = MainActivity.mSDK.getCurChannel();
        try {
            // The Android id is used only when the telephony service exists. Without that service,
            // or on any exception, deviceID stays empty.
            final TelephonyManager tm = (TelephonyManager)this.getSystemService("phone");
            if (tm == null) {
                deviceId = "";
            }
            else {
                final String androidId = GetAndroidId(this);
                if (androidId == null) {
                    deviceId = "";
                }
                else {
                    deviceId = String.valueOf(androidId);
                }
            }
        }
        catch (Exception e) {
            deviceId = "";
            Log.e(GameView.TAG, "MainActivity.getDeviceInfo().e=" + e.toString());
        }
        sb.append("gameAppID=").append(gameAppID).append("|").append("clientChannel=").append(clientChannel).append("|").append("deviceID=").append(deviceId).append("|").append("systemHardware=").append(Build.MODEL).append("|").append("systemSoftware=").append(Build.VERSION.RELEASE).append("|").append("cpuHardware=").append(Build.CPU_ABI).append("|");
        // Width and height are the default display's metrics in pixels, and density is its scale
        // factor.
        final Display display = this.getWindowManager().getDefaultDisplay();
        final DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        sb.append("screenWidth=").append(dm.widthPixels).append("|").append("screenHeight=").append(dm.heightPixels).append("|").append("density=").append(dm.density).append("|");
        // Builds the system info here on demand if OnBeforeInitresView has not created it yet.
        if (this.mSysInfo == null) {
            (this.mSysInfo = new SystemInfo()).GetSystemInfo();
        }
        sb.append("coreNum=").append(this.mSysInfo.mCpuNum).append("|").append("memory=").append(this.mSysInfo.mMemTotalMB).append("|");
        final String network = String.valueOf(getNetworkType());
        sb.append("network=").append(network).append("|").append("model=").append(Build.MODEL).append("|");
        final String macAddr = MainActivity.mSDK.getMacAddress();
        Log.i(GameView.TAG, "device mac address:" + macAddr);
        sb.append("macAddr=").append(macAddr).append("|");
        return sb.toString();
    }

    /**
     * Keeps the latest role and pushes it to the user center when one is registered.
     */
    public void GetRoleInfo(final GameRole role) {
        this.mGameRole = role;
        if (this.mUserCenter != null) {
            this.mUserCenter.pushGameRoleInfo(this.mGameRole);
        }
    }

    /**
     * Marks a payment as started before calling the SDK, so the next pause and resume messages to
     * the game view carry 1 in arg1. With no SDK nothing is marked. The static buyStone reaches
     * this method through MSG_PAYMENT.
     */
    @Deprecated
    public void BuyStone(final int stone, final String seqnum, final int zoneid) {
        Log.i(GameView.TAG, "MainActivity.BuyStone: stone=" + stone + ",seqnum=" + seqnum + ", userName=" + this.mUserName + ", userId=" + this.mUserId + ", nickName=" + this.mNickName + ", zoneid=" + zoneid);
        if (MainActivity.mSDK == null) {
            return;
        }
        MainActivity.sPayState = true;
        MainActivity.mSDK.BuyStone(stone, seqnum, zoneid);
    }

    /**
     * Only logs; joinPub reaches it through MSG_JOINPUB.
     */
    public void JoinPub(final String serviceCode, final int zid) {
        Log.i(GameView.TAG, "MainActivity.JoinPub: serviceCode=" + serviceCode + ",zid=" + zid);
    }

    public void setLoginData(final TreeMap<String, String> data) {
        MainActivity.loginData = data;
    }

    public TreeMap<String, String> getLoginData() {
        return MainActivity.loginData;
    }

    /**
     * Opens the page in WebActivity with the address under the extra key url, using a fade
     * transition.
     */
    public void OpenUrl(final String url) {
        Log.i(GameView.TAG, "OpenUrl:" + url);
        final Intent intent = new Intent(this, WebActivity.class);
        final Bundle bundle = new Bundle();
        bundle.putString("url", url);
        intent.putExtras(bundle);
        this.startActivity(intent);
        this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Starts DummyActivity only when the shorter side of the display exceeds 480 pixels. A 1920 by
     * 1080 display gives 1080 and starts it; 800 by 480 gives 480 and returns.
     */
    public void VideoStart() {
        final Display display = this.getWindowManager().getDefaultDisplay();
        final int w = display.getWidth();
        final int h = display.getHeight();
        final int min = (w >= h) ? h : w;
        if (min <= 480) {
            return;
        }
        final Intent intent = new Intent(this, DummyActivity.class);
        this.startActivity(intent);
    }

    /**
     * The dialog's only button runs ExitApp.
     */
    public void ShowNotSupport() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.btn_exit).setMessage(R.string.device_too_old).setPositiveButton(R.string.btn_exit, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int whichButton) {
                MainActivity.this.ExitApp();
            }
        });
        builder.create().show();
    }

    /**
     * Before the dialog appears, the message is logged, stored as crash user data under luaStack
     * and posted as a caught exception. The dialog's only button runs ExitApp.
     */
    public void ShowException(final String assertMsg) {
        Log.i(GameView.TAG, "assertMsg:" + assertMsg);
        BuglyLog.e("CrashReport", assertMsg);
        CrashReport.putUserData(this.getApplicationContext(), "luaStack", assertMsg);
        CrashReport.postCatchedException(new Exception(assertMsg));
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.runtime_error).setPositiveButton(R.string.btn_exit, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int whichButton) {
                MainActivity.this.ExitApp();
            }
        });
        builder.create().show();
    }

    @Override
    public void showDialog(final String pTitle, final String pMessage) {
    }

    /**
     * Packs all the arguments into one EditBoxMessage and posts it to mHandler, so the dialog is
     * built on that handler's thread, not the caller's.
     */
    @Override
    public void showEditTextDialog(final String pTitle, final String pMessage, final int inputMode, final int inputFlag, final int returnType, final int maxLength) {
        final Message msg = new Message();
        msg.what = MsgHandler.HANDLER_SHOW_EDITBOX_DIALOG;
        msg.obj = new MsgHandler.EditBoxMessage(pTitle, pMessage, inputMode, inputFlag, returnType, maxLength);
        this.mHandler.sendMessage(msg);
    }

    @Override
    public void closeEditTextDialog() {
        final Message msg = new Message();
        msg.what = MsgHandler.HANDLER_CLOSE_EDITBOX_DIALOG;
        msg.obj = null;
        this.mHandler.sendMessage(msg);
    }

    /**
     * Runnables queue on the game view's GL thread. With no game view they are dropped, not held
     * for later, and this applies to every engine callback in this class that goes through here.
     */
    @Override
    public void runOnGLThread(final Runnable r) {
        if (this.mGameView != null) {
            this.mGameView.queueEvent(r);
        }
    }

    public void SafeSdkS2C(final byte[] packet, final int len) {
    }

    public void copySnapShot(final String path) {
    }

    /**
     * Uses the SDK's configuration channel when a proxy exists, and otherwise the operator.name
     * meta-data. Both re-fetch methods send this value as the channel query parameter.
     */
    public String GetGamePlatform() {
        if (MainActivity.mSDK != null) {
            return MainActivity.mSDK.getCfgChannel();
        }
        return GlobalSettings.mChannel;
    }

    /**
     * Same fallback, but using the SDK's current channel. This is the value passed to
     * ModMudEngine.setClientVersion.
     */
    public String GetmChannel() {
        if (MainActivity.mSDK != null) {
            return MainActivity.mSDK.getCurChannel();
        }
        return GlobalSettings.mChannel;
    }

    public static void setBuglyUserID(final String userID) {
        CrashReport.setUserId(userID);
        Log.d(GameView.TAG, "setBuglyUserID:" + userID);
    }

    public String getVoiceAppId() {
        return GlobalSettings.yunva_apiId;
    }

    /**
     * The callback is added before init and kept in a field, so voiceOnDestroy can remove the same
     * instance. Playback uses the music audio stream.
     */
    private void initVoiceSDK(final Context context) {
        this.messageCallback = new MessageCallback() {
            @Override
            public void onStatus(final int status, final Object object) {
                Log.i(GameView.TAG, "MessageCallback.onStatus " + status);
                // Status 3 marks the voice login as done, the same as a type 2 reply with result 0
                // in onMessage; other statuses are only logged.
                switch (status) {
                    case 3: {
                        MainActivity.sYayaChatLoginOK = true;
                        break;
                    }
                }
            }

            @Override
            public void onSend(final boolean successful, final int serial, final Object object) {
                if (!successful) {
                    Log.i(GameView.TAG, "voice onSend \u53d1\u9001\u5931\u8d25");
                }
            }

            @Override
            public void onMessage(final int type, final Object object) {
                Log.i(GameView.TAG, "MessageCallback.onMessage " + type);
                // Type 2 carries a LoginRes. A nonzero result is logged with its message and
                // leaves the login flag unchanged. Type 4 is only logged.
                switch (type) {
                    case 2: {
                        final LoginRes res = (LoginRes)object;
                        if (res.getResult() == 0) {
                            Log.i(GameView.TAG, "voice onMessage \u767b\u9646\u6210\u529f");
                            MainActivity.sYayaChatLoginOK = true;
                            break;
                        }
                        Log.i(GameView.TAG, "voice onMessage \u767b\u9646\u5931\u8d25 " + res.getMsg());
                        break;
                    }
                    case 4: {
                        Log.i(GameView.TAG, "voice onMessage \u767b\u51fa\u6210\u529f");
                        break;
                    }
                }
            }

            @Override
            public void onError(final int type, final Object errMessage) {
                Log.i(GameView.TAG, "MessageCallback.onError " + type);
            }
        };
        QuadaTraLib.getInstance().addMessageCallback(this.messageCallback);
        String appId = this.getVoiceAppId();
        final VoiceParam.Builder builder = VoiceParam.create();
        builder.setStreamType(AudioManager.STREAM_MUSIC);
        final VoiceParam param = new VoiceParam(builder);
        QuadaTraLib.getInstance().init(context, appId, param);
    }

    /**
     * Only logs; it sends nothing to the voice library.
     */
    public static void yunvaSdkLogout() {
        Log.d(GameView.TAG, "voice SDK logout");
    }

    /**
     * Removes the callback added in initVoiceSDK and clears both volume callbacks.
     */
    private void voiceOnDestroy() {
        QuadaTraLib.getInstance().removeMessageCallback(this.messageCallback);
        QuadaTraLib.getInstance().setVolumeSizeCallback(null);
        QuadaTraLib.getInstance().setVolumeCallback(null);
    }

    /**
     * Starts pulling before pushing; voiceOnPause stops them in the reverse order.
     */
    private void voiceOnResume() {
        QuadaTraLib.getInstance().startPull();
        QuadaTraLib.getInstance().startPush();
    }

    private void voiceOnPause() {
        QuadaTraLib.getInstance().stopPush();
        QuadaTraLib.getInstance().stopPull();
    }

    /**
     * Clears the stop flag, records into the voice folder with mode mMode and always returns 0.
     * The finish callback does not touch the activity; it posts MSG_VOICE_RECORD_CREATED with a
     * RecordMessage, and onVoiceRecordCreated then handles the result on the main handler's
     * thread.
     */
    public static int startVoiceRecord() {
        MainActivity.stopRecord = false;
        String filePath = InitresView.getVoiceFolder();
        final RecordParam recordParam = RecordParam.create().setMode(MainActivity.mMode).setFilePath(filePath).builder();
        final RecordCallback recordCallback = new RecordCallback() {
            @Override
            public void onVolume(final int recordTime, final float volume) {
            }

            @Override
            public void onStart(final RecordParam recordParam) {
            }

            @Override
            public void onFinish(final VoiceFileInfo voiceFileInfo) {
                String path = voiceFileInfo.getFilePath();
                final long duration = voiceFileInfo.getDuration();
                final String url = voiceFileInfo.getUrl();
                final String lcurl = voiceFileInfo.getText();
                final Message m = new Message();
                m.what = MSG_VOICE_RECORD_CREATED;
                m.obj = new RecordMessage(path, duration, url, lcurl);
                MainActivity.sHandlerMain.sendMessage(m);
            }

            @Override
            public void onError(final int recordTime, final String recordType, final RecordParam recordParam) {
            }
        };
        QuadaTraLib.getInstance().getVoiceFileService().startVoiceRecord(recordParam, recordCallback);
        Log.d(GameView.TAG, "Start voice record");
        return 0;
    }

    /**
     * Forwards a recording only when stopVoiceRecord(false) set the stop flag and the duration is
     * at least 1000. A duration of 1500 with a url reaches ModMudEngine as (url, 1500); a
     * cancelled recording or one 800 long is dropped. A null url forwards nothing, and every path
     * clears the flag.
     */
    public void onVoiceRecordCreated(final String path, final long duration, final String url, final String lcurl) {
        Log.d(GameView.TAG, "onRecordFinish");
        if (!MainActivity.stopRecord || duration < 1000L) {
            MainActivity.stopRecord = false;
            return;
        }
        final int voiceDuration = (int)duration;
        if (url != null) {
            this.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    ModMudEngine.onVoiceRecordCreated(url, voiceDuration);
                }
            });
        }
        MainActivity.stopRecord = false;
    }

    /**
     * The flag is set before the library is told to stop, so it is already in place when the
     * finish result is handled. cancel=true leaves it false, which makes onVoiceRecordCreated drop
     * the recording.
     */
    public static void stopVoiceRecord(final boolean cancel) {
        MainActivity.stopRecord = !cancel;
        QuadaTraLib.getInstance().getVoiceFileService().stopVoiceRecord();
        Log.i(GameView.TAG, "Stop voice record");
    }

    /**
     * Each callback only posts a code to sHandlerMain. MainHandler turns start, finish and error
     * into onPlayStart, onPlayComplete and onPlayException, which queue the engine call on the GL
     * thread. Finish and error both end in onVoiceRecordFinishPlay.
     */
    public static void playVoiceRecord(final String recordUrl) {
        Log.d(GameView.TAG, "playVoiceRecord,url:" + recordUrl);
        final PlayCallback playCallback = new PlayCallback() {
            @Override
            public void onError(final int errorCode, final String errorType) {
                final Message m = new Message();
                m.what = MSG_PLAY_VOICE_ERROR;
                MainActivity.sHandlerMain.sendMessage(m);
                Log.i(GameView.TAG, "playVoiceRecord.onError " + errorCode + " " + errorType);
            }

            @Override
            public void onVolume(final int recordTime, final float volume) {
            }

            @Override
            public void onStart() {
                Log.i(GameView.TAG, "playVoiceRecord.onStart");
                final Message m = new Message();
                m.what = MSG_PLAY_VOICE_START;
                MainActivity.sHandlerMain.sendMessage(m);
            }

            @Override
            public void onFinish() {
                Log.i(GameView.TAG, "playVoiceRecord.onFinish");
                final Message m = new Message();
                m.what = MSG_PLAY_VOICE_FINISH;
                MainActivity.sHandlerMain.sendMessage(m);
            }
        };
        QuadaTraLib.getInstance().getVoiceFileService().startPlayVoiceByUrl(recordUrl, null, playCallback);
    }

    /**
     * Stops playback and tells ModMudEngine at once, on the calling thread, unlike onPlayComplete,
     * which queues the same call on the GL thread.
     */
    public static void stopPlayVoiceRecord() {
        Log.i(GameView.TAG, "stop play voice record");
        QuadaTraLib.getInstance().getVoiceFileService().stopPlayVoice();
        ModMudEngine.onVoiceRecordFinishPlay();
    }

    public void onPlayComplete() {
        this.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                ModMudEngine.onVoiceRecordFinishPlay();
            }
        });
    }

    /**
     * An error ends playback the same way as a normal finish.
     */
    public void onPlayException() {
        this.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                ModMudEngine.onVoiceRecordFinishPlay();
            }
        });
    }

    public void onPlayStart() {
        this.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                ModMudEngine.onVoiceRecordStartPlay();
            }
        });
    }

    /**
     * Stores the room before sending, so leave, mic and resume can reuse it. This method does not
     * check the login flag, and mSDK must be set to supply the user id.
     */
    public static void YayaChatEnterRoom(final String roomId) {
        final String userId = MainActivity.mSDK.getUserId();
        final String apiId = GlobalSettings.yunva_apiId;
        MainActivity.mRoomId = roomId;
        final Login obj = new Login();
        obj.setAppId(apiId);
        obj.setRoomId(roomId);
        obj.setUserId(userId);
        QuadaTraLib.getInstance().sendMessage(obj);
        Log.i(GameView.TAG, "YayaChatEnterRoom " + userId + " " + MainActivity.mRoomId);
    }

    /**
     * Sends a logout for the stored room only after a voice login has succeeded. mRoomId is kept,
     * so YayaResumeLesten can enter the room again.
     */
    public static void YayaChatLeaveRoom() {
        if (MainActivity.sYayaChatLoginOK) {
            final Logout logout = new Logout();
            final String userId = MainActivity.mSDK.getUserId();
            final String apiId = GlobalSettings.yunva_apiId;
            logout.setAppId(apiId);
            logout.setRoomId(MainActivity.mRoomId);
            logout.setUserId(userId);
            QuadaTraLib.getInstance().sendMessage(logout);
            Log.i(GameView.TAG, "YayaChatLeaveRoom " + userId + " " + MainActivity.mRoomId);
        }
        else {
            Log.i(GameView.TAG, "YayaChatLeaveRoom sYayaChatLoginOK is false");
        }
    }

    /**
     * Sends a mic request for the stored room; YayaStartSpeak passes 1 and YayaStopSpeak passes 0.
     * mSDK must be set.
     */
    private static void micAction(final byte opt) {
        final String userId = MainActivity.mSDK.getUserId();
        final String apiId = GlobalSettings.yunva_apiId;
        final MicReq obj = new MicReq();
        obj.setMicType(opt);
        obj.setAppId(apiId);
        obj.setRoomId(MainActivity.mRoomId);
        obj.setUserId(userId);
        QuadaTraLib.getInstance().sendMessage(obj);
        Log.i(GameView.TAG, "micAction " + opt + " userID:" + userId + " roomId" + MainActivity.mRoomId);
    }

    public static void YayaStartSpeak() {
        if (MainActivity.sYayaChatLoginOK) {
            micAction((byte)1);
            Log.i(GameView.TAG, "YayaStartSpeak");
        }
        else {
            Log.i(GameView.TAG, "YayaStartSpeak sYayaChatLoginOK is false");
        }
    }

    public static void YayaStopSpeak() {
        if (MainActivity.sYayaChatLoginOK) {
            micAction((byte)0);
            Log.i(GameView.TAG, "YayaStopSpeak");
        }
        else {
            Log.i(GameView.TAG, "YayaStopSpeak sYayaChatLoginOK is false");
        }
    }

    /**
     * Pausing leaves the room and resuming re-enters mRoomId. Because the login flag is never
     * cleared here, a pause followed by a resume sends a Logout and then a Login for the same
     * room.
     */
    public static void YayaPauseLesten() {
        if (MainActivity.sYayaChatLoginOK) {
            YayaChatLeaveRoom();
            Log.i(GameView.TAG, "YayaPauseLesten");
        }
        else {
            Log.i(GameView.TAG, "YayaPauseLesten sYayaChatLoginOK is false");
        }
    }

    public static void YayaResumeLesten() {
        if (MainActivity.sYayaChatLoginOK) {
            YayaChatEnterRoom(MainActivity.mRoomId);
            Log.i(GameView.TAG, "YayaResumeLesten");
        }
        else {
            Log.i(GameView.TAG, "YayaResumeLesten sYayaChatLoginOK is false");
        }
    }

    /**
     * Starts a round trip. MainHandler calls reGetAnnouncement, whose download posts
     * MSG_RE_GET_ANNOUNCEMENT_DONE on success, and onReGetAnnouncementDone then tells ModMudEngine
     * on the GL thread. A failed download sends no reply.
     */
    public static void startReGetAnnouncement() {
        final Message m = new Message();
        m.what = MSG_RE_GET_ANNOUNCEMENT;
        MainActivity.sHandlerMain.sendMessage(m);
    }

    /**
     * Same round trip for the server list, through reGetServerList and onReGetServerlistDone.
     */
    public static void startReGetServerlist() {
        final Message m = new Message();
        m.what = MSG_RE_GET_SERVERLIST;
        MainActivity.sHandlerMain.sendMessage(m);
    }

    /**
     * Runs on the main handler's thread and only queues the engine notice; with no game view the
     * notice is lost.
     */
    public void onReGetAnnouncementDone() {
        Log.i(GameView.TAG, "onReGetAnnouncementDone");
        this.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                ModMudEngine.onReGetAnnouncementDone();
            }
        });
    }

    public void onReGetServerlistDone() {
        Log.i(GameView.TAG, "onReGetServerlistDone");
        this.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                ModMudEngine.onReGetServerlistDone();
            }
        });
    }

    /**
     * The JSON travels to the main handler's thread as msg.obj, and handleSetPushServiceData does
     * the work there.
     */
    public static void setPushServiceData(final String strJson) {
        Log.i(GameView.TAG, "setPushServiceData");
        final Message m = new Message();
        m.what = MSG_PUSH_SERVICE;
        m.obj = strJson;
        MainActivity.sHandlerMain.sendMessage(m);
    }

    /**
     * The running MessageService is always stopped first, so null or empty JSON just cancels the
     * notifications. Parsed JSON restarts the service and is written to the external files
     * directory. An empty array starts no service but is still written. A JSONException is thrown
     * after the stop and printed by MainHandler.
     */
    public void handleSetPushServiceData(final String strJson) throws JSONException, IOException {
        Log.i(GameView.TAG, "handleSetPushServiceData:" + strJson);
        this.stopMessageService();
        if (strJson == null || strJson.isEmpty()) {
            return;
        }
        final ArrayList<LocalNotification> notificationList = getNotificationList(strJson);
        if (notificationList != null) {
            this.startMessageService(notificationList);
            InitresView.writePushService(strJson, this.getSDPath());
        }
    }

    /**
     * Expects an array of objects with name, desc, days and a times array, of which only the first
     * entry's h and m are used. For example [{name:a, desc:b, days:1, times:[{h:20, m:30}]}] gives
     * one LocalNotification(20, 30, 0, a, b, 1). Missing keys or an empty times array throw
     * JSONException.
     */
    public static ArrayList<LocalNotification> getNotificationList(final String strJson) throws JSONException {
        final ArrayList<LocalNotification> data = new ArrayList<LocalNotification>();
        final JSONArray jsonArray = new JSONArray(strJson);
        for (int i = 0; i < jsonArray.length(); ++i) {
            final JSONObject obj = (JSONObject)jsonArray.get(i);
            if (obj == null) {
                return null;
            }
            final String name = obj.getString("name");
            final String desc = obj.getString("desc");
            final int days = obj.getInt("days");
            final JSONArray times = (JSONArray)obj.get("times");
            final JSONObject timeItem = (JSONObject)times.get(0);
            final int hour = timeItem.getInt("h");
            final int minute = timeItem.getInt("m");
            data.add(new LocalNotification(hour, minute, 0, name, desc, days));
        }
        Log.i(GameView.TAG, "LocalNotification list size = " + data.size());
        return data;
    }

    /**
     * Returns the canonical path of the app's external files directory root. getCanonicalPath can
     * throw IOException, which the callers pass on.
     */
    public String getSDPath() throws IOException {
        final File sdDir = this.getExternalFilesDir("");
        final String path = sdDir.getCanonicalPath();
        Log.i(GameView.TAG, "rxjh activity getSDPath:" + path);
        return path;
    }

    /**
     * An empty list starts nothing. The list goes into the intent as a Serializable ArrayList, so
     * LocalNotification must be serializable for the extra to be written. The service also
     * receives the external files path.
     */
    public void startMessageService(final ArrayList<LocalNotification> notificationList) throws IOException {
        if (notificationList.size() == 0) {
            return;
        }
        final Intent intent = new Intent(this, MessageService.class);
        intent.putExtra("LocalNotificationList", notificationList);
        intent.putExtra("sdPath", this.getSDPath());
        this.startService(intent);
    }

    public void stopMessageService() {
        final Intent intent = new Intent(this, MessageService.class);
        this.stopService(intent);
    }

    public static void triggerShowInputView() {
        // Both show and hide do nothing while the game view handler is null, for example after
        // GameViewExit has cleared it.
        Log.i(GameView.TAG, "MainActivity: triggerShowInputView");
        if (GameView.sHandlerGameView != null) {
            GameView.sHandlerGameView.sendEmptyMessage(MSG_SHOW_INPUTVIEW);
        }
    }

    public static void triggerHideInputView() {
        Log.i(GameView.TAG, "MainActivity: triggerHideInputView");
        if (GameView.sHandlerGameView != null) {
            GameView.sHandlerGameView.sendEmptyMessage(MSG_HIDE_INPUTVIEW);
        }
    }

    /**
     * Asks the main handler to remove the init view; HideInitView does nothing if it is already
     * gone.
     */
    public static void triggerHideInitView() {
        Log.i(GameView.TAG, "MainActivity: triggerHideInitView");
        if (MainActivity.sHandlerMain != null) {
            MainActivity.sHandlerMain.sendEmptyMessage(MSG_HIDE_INITVIEW);
        }
    }

    /**
     * A switch-account request with an SDK logs out directly. Every other call, including a switch
     * request with no SDK, posts MSG_RESTART_APP with arg1 0, which MainHandler turns into
     * SDK_START_LOGIN.
     */
    public static void restartApp(final boolean isSwtichAccount) {
        Log.i(GameView.TAG, "MainActivity: restart app");
        if (isSwtichAccount && MainActivity.mSDK != null) {
            MainActivity.mSDK.LogoutGame(true);
        }
        else if (MainActivity.sHandlerMain != null) {
            final Message m = new Message();
            m.what = MSG_RESTART_APP;
            m.arg1 = 0;
            MainActivity.sHandlerMain.sendMessage(m);
        }
    }

    /**
     * Joins manufacturer, model, release, display, serial and build id with underscores, adding
     * IMEI only when it is set, giving a form such as A_B_13_C_D_E. The Build fields are also
     * logged one per line.
     */
    public static String getDeviceID() {
        final StringBuilder result = new StringBuilder();
        result.append(Build.MANUFACTURER);
        result.append("_");
        result.append(Build.MODEL);
        result.append("_");
        result.append(Build.VERSION.RELEASE);
        result.append("_");
        result.append(Build.DISPLAY);
        result.append("_");
        result.append(Build.SERIAL);
        result.append("_");
        result.append(Build.ID);
        if (MainActivity.IMEI != null) {
            result.append("_");
            result.append(MainActivity.IMEI);
        }
        Log.i(GameView.TAG, "       BOARD: " + Build.BOARD);
        Log.i(GameView.TAG, "  BOOTLOADER: " + Build.BOOTLOADER);
        Log.i(GameView.TAG, "       BRAND: " + Build.BRAND);
        Log.i(GameView.TAG, "      DEVICE: " + Build.DEVICE);
        Log.i(GameView.TAG, "         CPU: " + Build.CPU_ABI);
        Log.i(GameView.TAG, "        CPU2: " + Build.CPU_ABI2);
        Log.i(GameView.TAG, "     DISPLAY: " + Build.DISPLAY);
        Log.i(GameView.TAG, " FINGERPRINT: " + Build.FINGERPRINT);
        Log.i(GameView.TAG, "    HARDWARE: " + Build.HARDWARE);
        Log.i(GameView.TAG, "        HOST: " + Build.HOST);
        Log.i(GameView.TAG, "          ID: " + Build.ID);
        Log.i(GameView.TAG, "MANUFACTURER: " + Build.MANUFACTURER);
        Log.i(GameView.TAG, "       MODEL: " + Build.MODEL);
        Log.i(GameView.TAG, "     PRODUCT: " + Build.PRODUCT);
        Log.i(GameView.TAG, "      SERIAL: " + Build.SERIAL);
        Log.i(GameView.TAG, "        TAGS: " + Build.TAGS);
        Log.i(GameView.TAG, "        USER: " + Build.USER);
        Log.i(GameView.TAG, "    CODENAME: " + Build.VERSION.CODENAME);
        Log.i(GameView.TAG, "     RELEASE: " + Build.VERSION.RELEASE);
        Log.i(GameView.TAG, "       TOTAL: " + result.toString());
        return result.toString();
    }

    /**
     * Reads the list most recently installed by reGetServerList, or the initial empty one.
     */
    public static int getServerListCount(final boolean isHttps) {
        final int count = MainActivity.sServerList.serverList.size();
        Log.i(GameView.TAG, "GetServerListCount " + count);
        return count;
    }

    /**
     * Index is checked only against the upper bound. An index at or past the end gives an empty
     * name, while a negative index throws IndexOutOfBoundsException. The other getServer accessors
     * follow the same rule, with 0 as their out-of-range value.
     */
    public static String getServerName(final int Index, final boolean isHttps) {
        String ret = "";
        if (Index < MainActivity.sServerList.serverList.size()) {
            ret = MainActivity.sServerList.serverList.get(Index).m_name;
        }
        Log.i(GameView.TAG, "GetServerName " + ret);
        return ret;
    }

    public static String getServerAddr(final int Index, final boolean isHttps) {
        String ret = "";
        if (Index < MainActivity.sServerList.serverList.size()) {
            ret = MainActivity.sServerList.serverList.get(Index).m_ip;
        }
        Log.i(GameView.TAG, "GetServerAddr " + ret);
        return ret;
    }

    /**
     * The port is stored as text and parsed here: 8080 gives 8080, and non-numeric text throws
     * NumberFormatException.
     */
    public static int getServerPort(final int Index, final boolean isHttps) {
        int ret = 0;
        if (Index < MainActivity.sServerList.serverList.size()) {
            ret = Integer.valueOf(MainActivity.sServerList.serverList.get(Index).m_port);
        }
        Log.i(GameView.TAG, "GetServerPort " + ret);
        return ret;
    }

    public static int getServerId(final int Index, final boolean isHttps) {
        int ret = 0;
        if (Index < MainActivity.sServerList.serverList.size()) {
            ret = MainActivity.sServerList.serverList.get(Index).m_id;
        }
        Log.i(GameView.TAG, "GetServerId " + ret);
        return ret;
    }

    public static int getServerGroup(final int Index, final boolean isHttps) {
        int ret = 0;
        if (Index < MainActivity.sServerList.serverList.size()) {
            ret = MainActivity.sServerList.serverList.get(Index).m_group;
        }
        Log.i(GameView.TAG, "GetServerGroup " + ret);
        return ret;
    }

    public static int getServerState(final int Index, final boolean isHttps) {
        int ret = 0;
        if (Index < MainActivity.sServerList.serverList.size()) {
            ret = MainActivity.sServerList.serverList.get(Index).m_state;
        }
        Log.i(GameView.TAG, "GetServerState " + ret);
        return ret;
    }

    /**
     * Empty until a reGetAnnouncement download succeeds; the static block sets it to an empty
     * string.
     */
    public static String getAnnouncement() {
        return MainActivity.sAnnouncement;
    }

    public static int getFrontCameraPermission() {
        return FRONT_CAMERA_PERMISSION_UNKNOW;
    }

    public static int getMicPermission() {
        return MIC_PERMISSION_UNKNOW;
    }

    public static int getSupportShare() {
        return 1;
    }

    /**
     * The input is "key=value" pairs joined by '|'; for example, "id=7|lv=30" gives {id=7, lv=30}.
     * Every item must contain '='. An empty string or an item without '=' throws
     * ArrayIndexOutOfBoundsException; an item ending in '=' gets an empty value. Only the text
     * between the first and second '=' is kept as the value, and a repeated key keeps its last value.
     */
    public static void onRoleInfoChanged(final String strInfo) {
        final TreeMap<String, String> infoData = new TreeMap<String, String>();
        final String[] info = strInfo.split("\\|");
        for (int i = 0; i < info.length; ++i) {
            final String strItem = info[i];
            final String[] item = strItem.split("=", -1);
            infoData.put(item[0], item[1]);
        }
        if (MainActivity.mSDK != null) {
            MainActivity.mSDK.PlatformRoleInfo(infoData);
        }
    }

    /**
     * Parsed exactly as in onRoleInfoChanged, with the same rules on '=' and repeated keys, then
     * passed to mSDK.PlatformPay when a proxy exists.
     */
    public static void onRolePay(final String strInfo) {
        Log.i(GameView.TAG, "MainActivity.onRolePay: info" + strInfo);
        final TreeMap<String, String> infoData = new TreeMap<String, String>();
        final String[] info = strInfo.split("\\|");
        for (int i = 0; i < info.length; ++i) {
            final String strItem = info[i];
            final String[] item = strItem.split("=", -1);
            infoData.put(item[0], item[1]);
        }
        if (MainActivity.mSDK != null) {
            MainActivity.mSDK.PlatformPay(infoData);
        }
    }

    /**
     * LaunchGame sends Game_Start_Run through this method. With no SDK proxy, the break point is
     * dropped.
     */
    public static void onRoleBreakPoint(final String point, final String strInfo) {
        if (MainActivity.mSDK != null) {
            MainActivity.mSDK.BreakPointFunction(point, strInfo);
        }
    }

    public static void shareTaskID(final String strTaskID) {
    }

    /**
     * Moves the purchase onto the main handler's thread. arg1 is the amount, arg2 the zone and obj
     * the sequence string, and MainHandler passes them to BuyStone.
     */
    public static void buyStone(final int stone, final String seqnum, final int zoneid) {
        Log.i(GameView.TAG, "MainActivity.buyStone: stone=" + stone + ", seq=" + seqnum + ", zoneid=" + zoneid);
        final Message m = new Message();
        m.what = MSG_PAYMENT;
        m.arg1 = stone;
        m.arg2 = zoneid;
        m.obj = seqnum;
        MainActivity.sHandlerMain.sendMessage(m);
    }

    public static void joinPub(final String serviceCode, final int zoneid) {
        Log.i(GameView.TAG, "MainActivity.joinPub: serviceCode=" + serviceCode + ", zoneid=" + zoneid);
        final Message m = new Message();
        m.what = MSG_JOINPUB;
        m.arg1 = zoneid;
        m.obj = serviceCode;
        MainActivity.sHandlerMain.sendMessage(m);
    }

    /**
     * Reads every role field from ModMudEngine on the calling thread, then posts the role to the
     * main handler, which stores it and pushes it to the user center.
     */
    public static void getRoleInfo() {
        final GameRole role = new GameRole();
        role.id = ModMudEngine.getRoleInfoId();
        role.level = ModMudEngine.getRoleInfoLevel();
        role.name = ModMudEngine.getRoleInfoName();
        role.serverId = ModMudEngine.getRoleInfoServerId();
        role.serverName = ModMudEngine.getRoleInfoServerName();
        role.vip = ModMudEngine.getRoleInfoVip();
        role.yuanbao = ModMudEngine.getRoleInfoYuanbao();
        role.guildName = ModMudEngine.getRoleInfoGuildName();
        Log.i(GameView.TAG, "MainActivity.getRoleInfo: id=" + role.id + ", name=" + role.name + ", level=" + role.level + ", serverId=" + role.serverId + ", serverName=" + role.serverName + ", yuanbao=" + role.yuanbao + ", vip=" + role.vip + ", guildName=" + role.guildName);
        final Message m = new Message();
        m.what = MSG_ROLEINFO;
        m.obj = role;
        MainActivity.sHandlerMain.sendMessage(m);
    }

    public static void shareGameFriends(final String fopenid, final String title, final String summary, final String targetUrl, final String imageUrl, final String gameTag) {
        final HashMap posts = new HashMap();
        posts.put("fopenid", fopenid);
        posts.put("title", title);
        posts.put("summary", summary);
        posts.put("targetUrl", targetUrl);
        posts.put("imageUrl", imageUrl);
        posts.put("gameTag", gameTag);
        final Message m = new Message();
        m.what = MSG_SHARE_GAME_FRIEND;
        m.obj = posts;
        MainActivity.sHandlerMain.sendMessage(m);
    }

    public static void shareAllFriends(final String title, final String summary, final String targetUrl, final String imageUrl, final String tag) {
        final HashMap posts = new HashMap();
        posts.put("title", title);
        posts.put("summary", summary);
        posts.put("targetUrl", targetUrl);
        posts.put("imageUrl", imageUrl);
        posts.put("tag", tag);
        final Message m = new Message();
        m.what = MSG_SHARE_ALL_FRIEND;
        m.obj = posts;
        MainActivity.sHandlerMain.sendMessage(m);
    }

    public static void shareAllFriendsWithPhoto(final String pathToImage) {
        final Message m = new Message();
        m.what = MSG_SHARE_PHOTO_FRIEND;
        m.obj = pathToImage;
        MainActivity.sHandlerMain.sendMessage(m);
    }

    public static void openUrl(final String url) {
        final Message m = new Message();
        m.what = MSG_OPENURL;
        m.obj = url;
        MainActivity.sHandlerMain.sendMessage(m);
    }

    /**
     * Copies the text as plain text with a null label. Any exception from the clipboard service is
     * logged, not thrown.
     */
    public static void copyToClipboard(final String copyText) {
        final ClipboardManager clip = MainActivity.sClipBoardWRef.get();
        if (clip != null) {
            try {
                Log.i(GameView.TAG, "copyToClipboard:text=" + copyText);
                final ClipData clipData = ClipData.newPlainText(null, copyText);
                clip.setPrimaryClip(clipData);
            }
            catch (Exception e) {
                Log.i(GameView.TAG, "copyToClipboard:" + e.toString());
            }
        }
        else {
            Log.i(GameView.TAG, "copyToClipboard: clipboard is null.");
        }
    }

    /**
     * Returns the first item's text, or an empty string when there is no clipboard, no clip or a
     * failure. An item without text makes getText return null, and the resulting exception also
     * yields the empty string.
     */
    public static String pasteFromClipboard() {
        String pasteText = "";
        final ClipboardManager clip = MainActivity.sClipBoardWRef.get();
        if (clip != null) {
            try {
                if (clip.hasPrimaryClip()) {
                    final ClipData clipData = clip.getPrimaryClip();
                    pasteText = clipData.getItemAt(0).getText().toString();
                    Log.i(GameView.TAG, "pasteFromClipboard:text=" + pasteText);
                }
            }
            catch (Exception ex) {}
        }
        return pasteText;
    }

    /**
     * MainHandler runs VideoStart for this code, and VideoStart checks the display size first.
     */
    public static void startVideo() {
        MainActivity.sHandlerMain.sendEmptyMessage(MSG_VIDEO_START);
    }

    public static void startDownloadMyPicture() {
        MainActivity.sHandlerMain.sendEmptyMessage(MSG_DL_MYPIC);
    }

    public static void startDownloadFriendPicture() {
        MainActivity.sHandlerMain.sendEmptyMessage(MSG_DL_FRIENDPIC);
    }

    /**
     * Posts only when size matches the array length. 16 bytes with size 16 go on to SafeSdkS2C;
     * size 20 is dropped without a log.
     */
    public static void safeSdKSendToClient(final byte[] str, final int size) {
        if (str.length != size) {
            return;
        }
        Log.i(GameView.TAG, "SafeSdk S2C size=" + size);
        final Message m = new Message();
        m.what = MSG_SAFESDK_S2C;
        m.obj = str;
        m.arg1 = size;
        MainActivity.sHandlerMain.sendMessage(m);
    }

    /**
     * Pairs with shareScreenSnapShotAndText. The stored text and the snapshot result go to mSDK's
     * share-with-photo call, and then the text is cleared. With no stored text, the result is only
     * logged. mSDK must be set.
     */
    public static void snapShotFinish(final String result) {
        Log.i(GameView.TAG, "snapShotFinish:" + result);
        if (MainActivity.sSnapshotText != null) {
            MainActivity.mSDK.ShareKakaoFriendsWithPhoto(result, MainActivity.sSnapshotText);
            MainActivity.sSnapshotText = null;
        }
    }

    public static int getCurrentNetworkStatus() {
        final int status = getNetworkType();
        Log.i(GameView.TAG, "getCurrentNetworkStatus:" + status);
        return status;
    }

    /**
     * JVM figures are converted from bytes to KB, so 2097152 free bytes show as [jvm free=2048K].
     * The per-process breakdown from getProcessMemoryInfo is appended only when processID is
     * positive.
     */
    public static void dumpProcessMemory(final String tag) {
        String strInfo = "";
        final String jvm_free = "[jvm free=" + (int)(Runtime.getRuntime().freeMemory() / 1024L) + "K]";
        final String jvm_total = "[jvm total=" + (int)(Runtime.getRuntime().totalMemory() / 1024L) + "K]";
        final String jvm_max = "[jvm max=" + (int)(Runtime.getRuntime().maxMemory() / 1024L) + "K]";
        strInfo = jvm_max + jvm_total + jvm_free;
        final ActivityManager activityManager = (ActivityManager)MainActivity.sInstance.getSystemService("activity");
        if (MainActivity.sInstance.processID > 0) {
            final int[] pids = { MainActivity.sInstance.processID };
            final Debug.MemoryInfo[] memoryInfo = activityManager.getProcessMemoryInfo(pids);
            final String dalvik_pri = strInfo + "\n\t{priDalvik=" + memoryInfo[0].dalvikPrivateDirty + "K}";
            final String dalvik_pss = dalvik_pri + "\t{pssDalvik=" + memoryInfo[0].dalvikPss + "K}";
            final String dalvik_share = dalvik_pss + "\t{shareDalvik=" + memoryInfo[0].dalvikSharedDirty + "K}";
            final String native_pri = dalvik_share + "\n\t{priNative=" + memoryInfo[0].nativePrivateDirty + "K}";
            final String native_pss = native_pri + "\t{pssNative=" + memoryInfo[0].nativePss + "K}";
            final String native_share = native_pss + "\t{shareNative=" + memoryInfo[0].nativeSharedDirty + "K}";
            final String other_pri = native_share + "\n\t{priOther=" + memoryInfo[0].otherPrivateDirty + "K}";
            final String other_pss = other_pri + "\t{pssOther=" + memoryInfo[0].otherPss + "K}";
            final String other_share = other_pss + "\t{shareOther=" + memoryInfo[0].otherSharedDirty + "K}";
            final String total_uss = other_share + "\n\t{uss=" + memoryInfo[0].getTotalPrivateDirty() + "K}";
            final String total_pss = total_uss + "\t{pss=" + memoryInfo[0].getTotalPss() + "K}";
            final String total_rss = total_pss + "\t{rss=" + memoryInfo[0].getTotalSharedDirty() + "K}";
            strInfo = total_rss + "\t\t\t\t\t{pss=" + memoryInfo[0].getTotalPss() + "K}" + "-" + tag + "\n\n\n";
        }
        Log.i(GameView.TAG, tag + "-" + strInfo);
    }

    /**
     * Stores the text for snapShotFinish and asks the game view for a snapshot.
     * GameView.sHandlerGameView must be non-null here, because it is not checked.
     */
    public static void shareScreenSnapShotAndText(final String text) {
        MainActivity.sSnapshotText = text;
        GameView.sHandlerGameView.sendEmptyMessage(MSG_SNAPSHOT);
    }

    /**
     * Falls back to SCREEN_BRIGHTNESS_MODE_AUTOMATIC when the setting does not exist, and
     * otherwise returns the stored mode unchanged.
     */
    public static int IsScreenAutoBrightness() {
        int screenMode = Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
        try {
            screenMode = Settings.System.getInt(MainActivity.sInstance.getContentResolver(), "screen_brightness_mode");
        }
        catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        Log.i(GameView.TAG, "screenMode = " + screenMode);
        return screenMode;
    }

    /**
     * Writes the system-wide brightness mode. Settings.System.putInt throws SecurityException
     * unless the app is allowed to write system settings.
     */
    public static void SetScreenAutoBrightness(final boolean isAutoLuminance) {
        Log.i(GameView.TAG, "enter SetScreenAutoBrightness");
        Settings.System.putInt(MainActivity.sInstance.getContentResolver(), "screen_brightness_mode", isAutoLuminance ? Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC : Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
    }

    /**
     * Reads the global system brightness, 255 when unset; this is not the window override applied
     * by handleSetScreenBrightness.
     */
    public static int GetScreenBrightness() {
        return Settings.System.getInt(MainActivity.sInstance.getContentResolver(), "screen_brightness", 255);
    }

    /**
     * Clamps the value to 0..255 before posting: 300 becomes 255 and -5 becomes 0, each logged as
     * out of range, while 128 passes unchanged. screenHigh holds the clamped result, which is
     * applied to the window later on the main handler's thread.
     */
    public static void SetScreenBrightness(final int screenBrightness) {
        int screenHigh = 255;
        int screenLow = 0;
        if (screenBrightness > screenHigh) {
            screenHigh = 255;
        }
        else if (screenBrightness < screenLow) {
            screenHigh = 0;
        }
        else {
            screenHigh = screenBrightness;
        }
        if (screenHigh != screenBrightness) {
            Log.e(GameView.TAG, "screenBrightness out of range(0..255) :" + screenBrightness + " set to " + screenHigh);
        }
        final Message m = new Message();
        m.what = MSG_SET_SCREEN_BRIGHTNESS;
        m.arg1 = screenHigh;
        MainActivity.sHandlerMain.sendMessage(m);
    }

    public void handleSetScreenBrightness(final int screenBrightness) {
        final Window window = MainActivity.sInstance.getWindow();
        final WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Scales 0..255 to the window's 0.0..1.0 range; for example, 128 gives about 0.502. The
        // window used is sInstance's, not this one's.
        layoutParams.screenBrightness = screenBrightness / 255.0f;
        window.setAttributes(layoutParams);
    }

    /**
     * Queues the download on the GL thread through runOnGLThread, so nothing runs while no game
     * view exists. When useAnnounceUrl is set, the manifest's announce URL replaces the
     * configuration-server URL, whose query carries the platform channel and the inner version.
     */
    public void reGetAnnouncement() {
        Log.i(GameView.TAG, "runnable -> reGetAnnouncement");
        final Runnable r = new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                InputStream is = null;
                try {
                    final String urlPath = GlobalSettings.GetCfgPath() + GlobalSettings.mAnnouncementFile + "?channel=" + MainActivity.this.GetGamePlatform() + "&version=" + GlobalSettings.mInnerVersion;
                    Log.i(GameView.TAG, "re get Announcement file:" + (GlobalSettings.mUseAnnounceUrl ? GlobalSettings.mAnnounceUrl : urlPath));
                    final String finalUrlPath = GlobalSettings.mUseAnnounceUrl ? GlobalSettings.mAnnounceUrl : urlPath;
                    conn = (HttpURLConnection)new URL(finalUrlPath).openConnection();
                    conn.setRequestProperty("User-Agent", "PacificHttpClient");
                    conn.setRequestProperty("RANGE", "bytes=0-");
                    conn.setRequestProperty("Accept-Encoding", "identity");
                    // Connecting times out after 10 seconds and each read after 20. A timeout, a
                    // 404 or any other error from opening the stream ends in the catch, which only
                    // logs.
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(20000);
                    final int content_length = conn.getContentLength();
                    if (conn.getResponseCode() == 404) {
                        throw new Exception("404 Error!");
                    }
                    is = conn.getInputStream();
                    final byte[] buffer = new byte[4096];
                    int length = 0;
                    int total = 0;
                    final ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // Reads 4096-byte chunks until the end of the stream or until the byte count
                    // reaches Content-Length.
                    while ((length = is.read(buffer, 0, 4096)) != 0) {
                        if (length == -1) {
                            break;
                        }
                        baos.write(buffer, 0, length);
                        total += length;
                        if (total == content_length) {
                            break;
                        }
                    }
                    // The body is kept only when the byte count equals Content-Length.
                    // getContentLength returns -1 when the header is absent, and no count can
                    // match that, so such a response is dropped without a log; reGetServerList
                    // accepts that case.
                    if (total != content_length) {
                        return;
                    }
                    // Decoded with the platform default charset and stored before
                    // MSG_RE_GET_ANNOUNCEMENT_DONE is posted, so the done handler sees the new
                    // text.
                    MainActivity.sAnnouncement = new String(baos.toByteArray());
                    Log.i(GameView.TAG, "ReAnnouncement:" + MainActivity.sAnnouncement);
                    final Message m = new Message();
                    m.what = MSG_RE_GET_ANNOUNCEMENT_DONE;
                    MainActivity.sHandlerMain.sendMessage(m);
                }
                catch (Exception e) {
                    Log.i(GameView.TAG, "get ReAnnouncement failed. " + e.toString());
                }
                finally {
                    try {
                        if (is != null) {
                            is.close();
                        }
                        if (conn != null) {
                            conn.disconnect();
                        }
                    }
                    catch (Exception ex) {}
                }
            }
        };
        this.runOnGLThread(r);
    }

    public void reGetServerList() {
        Log.i(GameView.TAG, "runnable -> reGetServerList");
        final Runnable r = new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                InputStream is = null;
                try {
                    // Parses into a fresh ServerList and installs it only on success, so any
                    // failure leaves the previous list in place and sends no done message.
                    final ServerList serverList = new ServerList();
                    final String urlPath = GlobalSettings.GetCfgPath() + GlobalSettings.mServerListFile + "?channel=" + MainActivity.this.GetGamePlatform() + "&version=" + GlobalSettings.mInnerVersion;
                    Log.i(GameView.TAG, "ServerList file " + urlPath);
                    conn = (HttpURLConnection)new URL(urlPath).openConnection();
                    conn.setRequestProperty("User-Agent", "PacificHttpClient");
                    conn.setRequestProperty("RANGE", "bytes=0-");
                    conn.setRequestProperty("Accept-Encoding", "identity");
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(20000);
                    final int content_length = conn.getContentLength();
                    if (conn.getResponseCode() == 404) {
                        throw new Exception("404 Error!");
                    }
                    is = conn.getInputStream();
                    final byte[] buffer = new byte[4096];
                    int length = 0;
                    int total = 0;
                    final ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    while ((length = is.read(buffer, 0, 4096)) != 0) {
                        if (length == -1) {
                            break;
                        }
                        baos.write(buffer, 0, length);
                        total += length;
                        if (total == content_length) {
                            break;
                        }
                    }
                    // Unlike reGetAnnouncement, a missing or zero Content-Length is accepted; only
                    // a mismatch against a positive length drops the response.
                    if (total != content_length && content_length > 0) {
                        return;
                    }
                    if (!serverList.parse(new String(baos.toByteArray()))) {
                        return;
                    }
                    final String major = serverList.versionMajor;
                    final String versionInner = serverList.versionInner;
                    // Reading the first entry throws IndexOutOfBoundsException when the parsed
                    // list is empty. The catch logs it, and the old list stays installed.
                    final String ip = serverList.serverList.get(0).m_ip;
                    final String port = serverList.serverList.get(0).m_port;
                    serverList.dump();
                    MainActivity.sServerList = serverList;
                    final Message m = new Message();
                    m.what = MSG_RE_GET_SERVERLIST_DONE;
                    MainActivity.sHandlerMain.sendMessage(m);
                }
                catch (Exception e) {
                    Log.i(GameView.TAG, "re get ServerList failed. " + e.toString());
                }
                finally {
                    try {
                        if (is != null) {
                            is.close();
                        }
                        if (conn != null) {
                            conn.disconnect();
                        }
                    }
                    catch (Exception ex) {}
                }
            }
        };
        this.runOnGLThread(r);
    }

    /**
     * Asks mSDK for a message key for the SDK's stored id. handleGetMessageKey, reached from the
     * message-key code in MainHandler, passes a key on to ModMudEngine on the GL thread.
     */
    public static void tryGetMessageKey() {
        final String kakaoID = MainActivity.mSDK.getmKakaoId();
        MainActivity.mSDK.getMessageKey(kakaoID);
    }

    void handleGetMessageKey(final String msgKey) {
        Log.i(GameView.TAG, "get message key :" + msgKey);
        this.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                ModMudEngine.onGetMessageKey(msgKey);
            }
        });
    }

    static {
        // Default state for the static fields. sPayState is assigned from sNewActivity and so
        // starts as the same false value, and the server list starts empty.
        MainActivity.sNewActivity = false;
        MainActivity.sPayState = MainActivity.sNewActivity;
        MainActivity.ID_GAMEVIEW = 0;
        MainActivity.ID_INPUTVIEW = 1;
        MainActivity.IMEI = null;
        MainActivity.sSnapshotText = null;
        MainActivity.mSDK = null;
        MainActivity.stopRecord = false;
        MainActivity.sServerList = new ServerList();
        MainActivity.sAnnouncement = "";
        MainActivity.sYayaChatLoginOK = false;
        MainActivity.mRoomId = "";
        MainActivity.loginData = null;
        MainActivity.sInstance = null;
        MainActivity.count = 0;
        MainActivity.mMode = 2;
    }

    /**
     * Passes any connectivity change to ModMudEngine on the GL thread, without details of the new
     * network.
     */
    private class NetworkBoradCastReceiver extends BroadcastReceiver
    {
        public void onReceive(final Context context, final Intent intent) {
            if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                MainActivity.this.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        ModMudEngine.onDeviceNetworkChanged();
                    }
                });
            }
        }
    }

    private class BatteryBroadcastReceiver extends BroadcastReceiver
    {
        /**
         * The battery percent uses the same level*100/scale rule as getBatteryLevel. Power
         * connected sends 1 and power disconnected sends 0 to ModMudEngine on the GL thread.
         */
        public void onReceive(final Context context, final Intent intent) {
            if (intent.getAction().equals("android.intent.action.BATTERY_CHANGED")) {
                final int level = intent.getIntExtra("level", 0);
                final int scale = intent.getIntExtra("scale", 100);
                final int percent = level * 100 / scale;
                Log.i(GameView.TAG, "battery --> " + percent);
                MainActivity.this.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        ModMudEngine.onDeviceBatteryChanged(percent);
                    }
                });
            }
            else if (intent.getAction().equals("android.intent.action.ACTION_POWER_CONNECTED")) {
                MainActivity.this.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        ModMudEngine.onDeviceBatteryStateChange(1);
                    }
                });
            }
            else if (intent.getAction().equals("android.intent.action.ACTION_POWER_DISCONNECTED")) {
                MainActivity.this.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        ModMudEngine.onDeviceBatteryStateChange(0);
                    }
                });
            }
        }
    }

    /**
     * Holds the activity weakly so queued messages do not keep it alive; once it is collected,
     * that is null and every message is ignored. The codes are distinct, so at most one of the
     * independent if tests matches any message.
     */
    static class MainHandler extends Handler
    {
        private WeakReference<MainActivity> m_wref;

        public MainHandler(final MainActivity obj) {
            this.m_wref = new WeakReference<MainActivity>(obj);
        }

        @Override
        public void handleMessage(final Message msg) {
            final MainActivity that = this.m_wref.get();
            // The show-game-view code starts the SDK login rather than showing the game view
            // directly.
            if (msg.what == MSG_SHOW_GAMEVIEW && that != null) {
                that.LaunchSDKLogin(msg.arg1);
            }
            if (msg.what == MSG_HIDE_INITVIEW && that != null) {
                that.HideInitView();
            }
            if (msg.what == MSG_EXIT_APP && that != null) {
                // When mSDK.Exit returns true, handling ends here; only a false result, or no SDK
                // at all, goes on to ExitApp.
                if (MainActivity.mSDK != null) {
                    if (!MainActivity.mSDK.Exit()) {
                        Log.i(GameView.TAG, "MSG_EXIT_APP mSDK != null");
                        that.ExitApp();
                    }
                }
                else {
                    Log.i(GameView.TAG, "MSG_EXIT_APP mSDK == null");
                    that.ExitApp();
                }
            }
            if (msg.what == MSG_SDK_BACK && that != null) {
                that.SDKBack();
            }
            // arg1 of 1 selects SDK_START_SWITCH, and any other value selects SDK_START_LOGIN.
            if (msg.what == MSG_RESTART_APP && that != null) {
                int startIntent = SDK_START_LOGIN;
                if (msg.arg1 == 1) {
                    startIntent = SDK_START_SWITCH;
                }
                that.RestartApp(startIntent);
            }
            if (msg.what == MSG_PAYMENT && that != null) {
                final int stone = msg.arg1;
                final int zoneid = msg.arg2;
                final String seq = (String)msg.obj;
                that.BuyStone(stone, seq, zoneid);
            }
            if (msg.what == MSG_JOINPUB && that != null) {
                final int zoneid = msg.arg1;
                final String service_code = (String)msg.obj;
                that.JoinPub(service_code, zoneid);
            }
            if (msg.what == MSG_OPENURL && that != null) {
                final String url = (String)msg.obj;
                that.OpenUrl(url);
            }
            // obj must be the String-to-String TreeMap of login data. The user center is created
            // and shown after the launch call.
            if (msg.what == SDKMSG_STARTGAME && that != null) {
                that.LaunchGameBySDK((TreeMap)msg.obj);
                if (that.mUserCenter != null) {
                    that.mUserCenter.create(that);
                    that.mUserCenter.show();
                }
            }
            // A login that arrives while a game view exists is treated as a relogin.
            if (msg.what == SDKMSG_LOGINSUCC && that != null) {
                if (that.GetGameView() != null) {
                    MainActivity.mSDK.OnReloginGame();
                }
                else {
                    MainActivity.mSDK.OnLoginGame();
                }
            }
            // The only place mUserCenter is assigned; obj must implement IUserCenter.
            if (msg.what == SDKMSG_REG_USERCENTER && that != null) {
                that.mUserCenter = (IUserCenter)msg.obj;
            }
            if (msg.what == MSG_ROLEINFO && that != null) {
                final GameRole gameRole = (GameRole)msg.obj;
                that.GetRoleInfo(gameRole);
            }
            if (msg.what == MSG_RE_GET_SERVERLIST && that != null) {
                that.reGetServerList();
            }
            if (msg.what == MSG_RE_GET_SERVERLIST_DONE && that != null) {
                that.onReGetServerlistDone();
            }
            if (msg.what == MSG_RE_GET_ANNOUNCEMENT && that != null) {
                that.reGetAnnouncement();
            }
            if (msg.what == MSG_RE_GET_ANNOUNCEMENT_DONE && that != null) {
                that.onReGetAnnouncementDone();
            }
            if (msg.what == MSG_LAUNCH && that != null) {
                that.LaunchGame();
            }
            if (msg.what == MSG_LEAVE_SPLASH && that != null) {
                that.LeaveSplashView();
            }
            if (msg.what == MSG_NOT_SUPPORT && that != null) {
                that.ShowNotSupport();
            }
            if (msg.what == MSG_SHOW_EXCEPTION && that != null) {
                final String assertMsg = (String)msg.obj;
                that.ShowException(assertMsg);
            }
            if (msg.what == MSG_VIDEO_START && that != null) {
                that.VideoStart();
            }
            if (msg.what == MSG_SAFESDK_S2C && that != null) {
                final byte[] data = (byte[])msg.obj;
                final int len = msg.arg1;
                that.SafeSdkS2C(data, len);
            }
            if (msg.what == MSG_GAMEVIEW_EXIT && that != null) {
                final int mode = msg.arg1;
                that.GameViewExit(mode);
            }
            if (msg.what == MSG_SNAP_SHOT_COPY && that != null) {
                final String result = (String)msg.obj;
                that.copySnapShot(result);
            }
            // Parse and file errors are printed here; the earlier stopMessageService call has
            // already taken effect.
            if (msg.what == MSG_PUSH_SERVICE && that != null) {
                try {
                    final String strJson = (String)msg.obj;
                    that.handleSetPushServiceData(strJson);
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (msg.what == MSG_SET_SCREEN_BRIGHTNESS && that != null) {
                final int screenBrightness = msg.arg1;
                that.handleSetScreenBrightness(screenBrightness);
            }
            // Unpacks the RecordMessage built in the finish callback of startVoiceRecord.
            if (msg.what == MSG_VOICE_RECORD_CREATED && that != null) {
                final RecordMessage record = (RecordMessage)msg.obj;
                that.onVoiceRecordCreated(record.filePath, record.voiceDuration, record.url, record.text);
            }
            if (msg.what == MSG_GET_KAKAO_MESSAGE_KEY && that != null) {
                final String msgKey = (String)msg.obj;
                that.handleGetMessageKey(msgKey);
            }
            if (msg.what == MSG_PLAY_VOICE_FINISH && that != null) {
                that.onPlayComplete();
            }
            if (msg.what == MSG_PLAY_VOICE_START && that != null) {
                that.onPlayStart();
            }
            if (msg.what == MSG_PLAY_VOICE_ERROR && that != null) {
                that.onPlayException();
            }
        }

    }
}
