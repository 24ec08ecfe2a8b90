/*
 * The init screen is built from a layout. The constructor also sets the static resource folder
 * that getResDir and getVoiceFolder return, so both depend on an InitresView having been created.
 * Two worker threads start at once: the assert upload and fetchConfig. fetchConfig stores the
 * server list and announcement in MainActivity's static fields, then posts MSG_CONFIG_DONE. The
 * main-looper handler reads those fields back on the UI thread and stops once destroy has cleared
 * the view.
 */
package com.evmeren.rxjh;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.altaren.yulgang.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.TreeMap;

/**
 * The init screen: fetches the server list and the announcement from the config server, sends
 * the last assert file to the assert server, shows the login button (MSG_SHOW_GAMEVIEW starts the
 * SDK login; a device without OpenGL ES 2.0 gets MSG_NOT_SUPPORT), or, after a relogin, enters the
 * game with the stored login data at once. sHandler shows errors (5), OBB download progress (16),
 * unzip progress (17) and the OBB done (18).
 */
public class InitresView {
    /**
     * fetchConfig posts code 1 itself when both downloads have finished.
     */
    public static final int MSG_CONFIG_DONE = 1;
    public static final int MSG_ERROR = 5;
    public static final int MSG_DOWNLOAD_PROGRESS = 16;
    public static final int MSG_UNZIP_PROGRESS = 17;
    public static final int MSG_OBB_DONE = 18;
    /**
     * For MSG_ERROR, an arg1 equal to this shows the SDK error text with msg.obj; any other arg1
     * shows the download error.
     */
    public static final int ERROR_SDK_INIT = 8;
    static final String PUSH_SERVICE_FILE = "pushservice.json";

    public static Handler sHandler;
    /**
     * Set by the constructor; it stays null until the first InitresView exists.
     */
    private static String sResDir;

    MainActivity mContext;
    View mView;
    TextView mLoadText;
    TextView mAnnouncement;
    Button mLoginButton;

    public InitresView(MainActivity context) {
        mContext = context;
        sResDir = context.getExternalFilesDir("").getAbsolutePath();
        mView = LayoutInflater.from(context).inflate(R.layout.initres, null);
        // The screen stays on while the downloads and unpacking run.
        mView.setKeepScreenOn(true);
        mLoadText = mView.findViewById(R.id.initres_text);
        mAnnouncement = mView.findViewById(R.id.initres_announcement);
        mLoginButton = mView.findViewById(R.id.initres_login);
        mLoginButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // the game view needs OpenGL ES 2.0: an older device is told so instead
                ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
                // reqGlEsVersion holds the major version in the high 16 bits. For example, 0x20000
                // (2.0) and 0x30000 (3.0) pass, while 0x10001 (1.1) gets MSG_NOT_SUPPORT.
                MainActivity.sHandlerMain.sendEmptyMessage(am.getDeviceConfigurationInfo().reqGlEsVersion >= 0x20000
                        ? MainActivity.MSG_SHOW_GAMEVIEW : MainActivity.MSG_NOT_SUPPORT);
            }
        });
        // Tied to the main looper, so messages posted from the worker threads are handled on the
        // UI thread.
        sHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                handleInitMessage(msg);
            }
        };
        GlobalSettings.mState = GlobalSettings.STATE_LOGIN;
        new Thread(new AssertUploader(sResDir + "/assert.log", sResDir + "/config.cfg", GlobalSettings.GetAssertUrl())).start();
        // The config is fetched on its own thread because Android refuses network calls on the
        // main thread.
        new Thread(new Runnable() {
            public void run() {
                fetchConfig();
            }
        }).start();
    }

    /**
     * Runs off the main thread. Each file is kept only when it arrived whole; a server list also
     * has to parse to at least one server.
     */
    void fetchConfig() {
        String query = "?channel=" + mContext.GetGamePlatform() + "&version=" + GlobalSettings.mInnerVersion;
        String serverList = download(GlobalSettings.GetCfgPath() + GlobalSettings.mServerListFile + query);
        ServerList list = new ServerList();
        // A failed download or parse leaves MainActivity.sServerList as it was. handleInitMessage
        // reads that field's list, so it relies on the field already holding one.
        if (serverList != null && list.parse(serverList)) {
            list.dump();
            MainActivity.sServerList = list;
        }
        String announcement = download(GlobalSettings.mUseAnnounceUrl ? GlobalSettings.mAnnounceUrl
                : GlobalSettings.GetCfgPath() + GlobalSettings.mAnnouncementFile + query);
        if (announcement != null) {
            MainActivity.sAnnouncement = announcement;
        }
        // Posted even when both downloads failed, so the screen always moves past its waiting
        // state.
        sHandler.sendEmptyMessage(MSG_CONFIG_DONE);
    }

    static String download(String urlPath) {
        Log.i(GameView.TAG, "InitresView download " + urlPath);
        HttpURLConnection conn = null;
        try {
            // Any exception, such as a bad URL, a timeout or an HTTP error status, makes download
            // return null.
            conn = (HttpURLConnection) new URL(urlPath).openConnection();
            conn.setRequestProperty("User-Agent", "PacificHttpClient");
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            // The length is -1 when the server sends none, and then the check is skipped. Example:
            // a header of 5000 with 4800 bytes read returns null.
            int contentLength = conn.getContentLength();
            byte[] body = readAll(conn.getInputStream());
            if (contentLength >= 0 && body.length != contentLength) {
                return null;
            }
            // Uses the platform's default charset, which is UTF-8 on Android.
            return new String(body);
        } catch (Exception e) {
            Log.i(GameView.TAG, "InitresView download failed. " + e.toString());
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Reads to end of stream in 4 KB chunks and closes the stream when done.
     */
    static byte[] readAll(InputStream is) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int length;
        while ((length = is.read(buffer)) != -1) {
            baos.write(buffer, 0, length);
        }
        is.close();
        return baos.toByteArray();
    }

    void handleInitMessage(Message msg) {
        // Once destroy has cleared mView, late messages such as a config result are ignored.
        if (mView == null) {
            return;
        }
        switch (msg.what) {
            case MSG_CONFIG_DONE:
                mAnnouncement.setText(MainActivity.sAnnouncement);
                // With an empty list the no-server text shows, but the login button still appears
                // when there is no relogin data.
                if (MainActivity.sServerList.serverList.size() == 0) {
                    mLoadText.setText(R.string.initres_no_serverlist);
                } else {
                    mLoadText.setText("");
                }
                // a relogin (MsdkProxy.OnReloginGame) left its login data: enter the game with it
                TreeMap<String, String> loginData = mContext.getLoginData();
                if (loginData != null) {
                    // The login data is cleared before sending, so a later MSG_CONFIG_DONE cannot
                    // enter the game with it a second time.
                    mContext.setLoginData(null);
                    Message m = new Message();
                    m.what = MainActivity.SDKMSG_STARTGAME;
                    m.obj = loginData;
                    MainActivity.sHandlerMain.sendMessage(m);
                } else {
                    mLoginButton.setVisibility(View.VISIBLE);
                }
                break;
            case MSG_ERROR:
                if (msg.arg1 == ERROR_SDK_INIT) {
                    mLoadText.setText(mContext.getString(R.string.initres_error_sdk, msg.obj));
                } else {
                    mLoadText.setText(R.string.initres_error_download);
                }
                break;
            case MSG_DOWNLOAD_PROGRESS:
                // Byte counts are shown in KB by integer division; for example, 1536000 / 1024 =
                // 1500.
                mLoadText.setText(mContext.getString(R.string.initres_downloading, msg.arg1 / 1024, msg.arg2 / 1024));
                break;
            case MSG_UNZIP_PROGRESS:
                mLoadText.setText(mContext.getString(R.string.initres_unzipping, (String) msg.obj));
                break;
            case MSG_OBB_DONE:
                mLoadText.setText(R.string.initres_download_done);
                break;
        }
    }

    public View getView() {
        return mView;
    }

    public void destroy() {
        if (mView != null) {
            mView.destroyDrawingCache();
            mView = null;
        }
    }

    public void hideLoginButtons() {
        mLoginButton.setVisibility(View.GONE);
    }

    public void setLoadText() {
        mLoadText.setText(R.string.initres_loading);
    }

    /**
     * The folder of the game's files: pictures, downloads, voice, assert files.
     */
    public static String getResDir() {
        return sResDir;
    }

    public static String getVoiceFolder() {
        // mkdirs runs on every call, and the path is returned whether or not the folder could be
        // created.
        File folder = new File(sResDir, "voice");
        folder.mkdirs();
        return folder.getAbsolutePath();
    }

    public static void writePushService(String json, String sdPath) throws IOException {
        // An existing file is overwritten.
        FileOutputStream out = new FileOutputStream(new File(sdPath, PUSH_SERVICE_FILE));
        out.write(json.getBytes("UTF-8"));
        out.close();
    }

    /**
     * The push data written by writePushService, or null when there is none.
     */
    public static String readPushService(String sdPath) throws IOException {
        File file = new File(sdPath, PUSH_SERVICE_FILE);
        if (!file.isFile()) {
            return null;
        }
        // Decoded as UTF-8, the same charset writePushService uses.
        return new String(readAll(new FileInputStream(file)), "UTF-8");
    }
}
