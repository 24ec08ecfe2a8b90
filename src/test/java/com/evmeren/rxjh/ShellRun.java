package com.evmeren.rxjh;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.PopupWindow;
import android.widget.VideoView;

import com.altaren.yulgang.R;
import com.quadatra.voice.lib.config.ServerConfig;
import com.quavoto.TalsaRenTheTerms;
import com.quavoto.kakao.QuavoTo;
import com.quavoto.useragree.TalsaRenUserAgrees;
import com.talsaren.android.webview.TalsaRenPermissionconfirm;
import com.talsaren.android.webview.TalsaRenPermissions;

import local.stub.game.AssertServer;
import local.stub.game.ConfigServer;
import local.stub.publisher.PublisherServer;
import local.stub.voice.VoiceFileServer;
import local.stub.voice.VoiceServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs the app on its host, Robolectric, as a user would: the stand-in servers up and the
 * settings pointed at them, the launcher activity started, the screens walked to the game view,
 * each SDK screen answered yes. With screens set, each screen is written to target/screens. The
 * shell's tests extend it for the servers: -Dstart=true puts them on the manifest's ports, prints
 * the log and writes the screens.
 */
public class ShellRun {
    static ConfigServer config;
    static PublisherServer publisher;
    static AssertServer asserts;
    static VoiceServer voice;
    static VoiceFileServer voiceFiles;
    static boolean screens;
    private static int shotCount;
    private static final StringBuilder engineLog = new StringBuilder();

    /** On the manifest's ports with -Dstart=true (the start), else on free ones. */
    @BeforeClass
    public static void startServers() throws Exception {
        screens = Boolean.getBoolean("start");
        config = new ConfigServer(screens ? 18080 : 0, new File("stubs/cfgserver"));
        publisher = new PublisherServer(screens ? 18081 : 0);
        asserts = new AssertServer(screens ? 18082 : 0);
        voice = new VoiceServer(screens ? 18090 : 0, screens ? 18091 : 0);
        voiceFiles = new VoiceFileServer(screens ? 18092 : 0);
        if (!screens) { // the start leaves the voice servers to the app's manifest
            ServerConfig.defaultHost = "127.0.0.1";
            ServerConfig.defaultPort = voice.getTcpPort();
            ServerConfig.defaultUploadUrl = voiceFiles.getUploadUrl();
        }
    }

    @AfterClass
    public static void stopServers() throws Exception {
        config.stop();
        publisher.stop();
        asserts.stop();
        voiceFiles.close();
        voice.close();
    }

    /** The launcher activity, its settings pointed at the servers started, statics of an earlier run cleared. */
    static MainActivity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bundle meta = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        meta.putInt("operator.cfgserver.port", config.port());
        meta.putInt("operator.updateserver.port", config.port());
        meta.putInt("operator.assertserver.port", asserts.port());
        meta.putString("talsaren.api.url", "http://127.0.0.1:" + publisher.port());
        // a device of this kind reports OpenGL ES 3.0; Robolectric's reports none
        ConfigurationInfo gl = new ConfigurationInfo();
        gl.reqGlEsVersion = 0x30000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        if (screens) {
            ShadowLog.stream = System.out;
        }
        MainActivity.sInstance = null;
        // the SDK keeps its screens in statics, made for the one activity of a process
        for (Class<?> c : new Class<?>[] { TalsaRenPermissions.class, TalsaRenPermissionconfirm.class, QuavoTo.class, TalsaRenUserAgrees.class, TalsaRenTheTerms.class }) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && (Dialog.class.isAssignableFrom(f.getType())
                        || PopupWindow.class.isAssignableFrom(f.getType()) || View.class.isAssignableFrom(f.getType()))) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        GameView.sHandlerGameView = null;
        MainActivity.sServerList = new ServerList();
        MainActivity.sAnnouncement = "";
        engineLog.setLength(0);
        EngineCalls.take();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shot(activity.getWindow().getDecorView(), "announcement");
        return activity;
    }

    /** From the launcher to the init view with its login button. */
    static MainActivity startToInitView() throws Exception {
        final MainActivity activity = launch();
        until(() -> activity.findViewById(R.id.videoView) != null, "splash", false);
        shot(activity.getWindow().getDecorView(), "splash");
        VideoView video = activity.findViewById(R.id.videoView);
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        // the SDK explains the permissions, then the system asks: all granted
        until(() -> shadowOf(activity).getLastRequestedPermission() != null, "permission request", true);
        String[] permissions = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        activity.onRequestPermissionsResult(MainActivity.REQUEST_CODE_ASK_CALL_PHONE, permissions, new int[permissions.length]);
        until(() -> activity.findViewById(R.id.initres_login) != null
                && activity.findViewById(R.id.initres_login).getVisibility() == View.VISIBLE, "init view", false);
        shot(activity.getWindow().getDecorView(), "init");
        return activity;
    }

    /** From the launcher through the SDK login to the game view, its engine initialised and stepping. */
    static MainActivity startToGameView() throws Exception {
        final MainActivity activity = startToInitView();
        final long steps = EngineCalls.steps();
        loginToGameView(activity);
        until(() -> EngineCalls.steps() >= steps + 3 && activity.GetInitView() == null, "engine steps", false);
        shot(activity.getWindow().getDecorView(), "game");
        return activity;
    }

    /** The login button pressed and the SDK answered: the game view made, its surface sized, three frames drawn. */
    static void loginToGameView(MainActivity activity) throws Exception {
        activity.findViewById(R.id.initres_login).performClick();
        until(() -> activity.GetGameView() != null, "game view", true);
        final GameView game = activity.GetGameView();
        // the display's part: the GL surface gets its size, then frames are drawn
        game.queueEvent(() -> {
            game.mRenderer.onSurfaceCreated(null, null);
            game.mRenderer.onSurfaceChanged(null, game.getWidth(), game.getHeight());
        });
        for (int i = 0; i < 3; i++) {
            game.queueEvent(() -> game.mRenderer.onDrawFrame(null));
        }
    }

    /**
     * Runs the main looper until done holds (at most 20 s); with answer set, the topmost window
     * that asks the user something is answered yes on the way.
     */
    static void until(BooleanSupplier done, String what, boolean answer) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (done.getAsBoolean()) {
                return;
            }
            if (answer) {
                answerTopWindow();
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    /** Waits until the engine stand-in has been called with text; its calls since launch. */
    static String engine(String text) throws Exception {
        until(() -> engineLog.append(EngineCalls.take()).indexOf(text) >= 0, "engine call " + text, false);
        return engineLog.toString();
    }

    /** Waits until the log has a line with text. */
    static void log(String text) throws Exception {
        until(() -> ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains(text)), "log " + text, false);
    }

    private static final String[] YES = { "com_funapps_buttonyes", "imageview", "com_kakao_login" };

    private static void answerTopWindow() {
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        if (windows.size() < 2) {
            return;
        }
        View top = windows.get(windows.size() - 1);
        Application app = RuntimeEnvironment.getApplication();
        View yes = top.findViewById(android.R.id.button1);
        for (String name : YES) {
            View v = top.findViewById(app.getResources().getIdentifier(name, "id", app.getPackageName()));
            if (yes == null) {
                yes = v;
            }
        }
        if (yes != null && yes.isShown() && yes.isEnabled()) {
            shot(top, "sdk");
            yes.performClick();
        }
    }

    static void shot(View view, String label) {
        if (!screens || view.getWidth() == 0) {
            return;
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(dir, String.format("%02d-%s.png", ++shotCount, label)))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
