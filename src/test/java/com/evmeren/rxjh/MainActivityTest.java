/*
 * Starts MainActivity through ShellRun and drives its screens and message paths: the init view and
 * its login button, the game view, dialogs, restarts, exits, the pause page and the activities it
 * starts. Outcomes are read from views, from the latest dialog, from logs, from the engine call
 * log and from the activities Robolectric records as started. The exitStatus helper installs a
 * process-wide SecurityManager and removes it again in its finally block; if it stayed in place,
 * later exits would keep being refused.
 */
package com.evmeren.rxjh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.altaren.yulgang.R;
import com.joypie.operators.IUserCenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Proxy;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

/**
 * The shell's screens and messages, with the app started as the launcher starts it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class MainActivityTest extends ShellRun {

    private static String latestMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns an empty string when no dialog has shown or the dialog has no message, so
        // until-conditions can call equals without null checks.
        return dialog == null || shadowOf(dialog).getMessage() == null ? "" : shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void failedSdkInitIsShownOnInitViewAndLoginRetries() throws Exception {
        final MainActivity activity = ShellRun.startToInitView();
        // The publisher answers the SDK config request with HTTP 500, so the init behind login
        // fails, its error text is shown and no game view is made.
        ShellRun.publisher.refuse.put("/sdk/config", 500);
        activity.findViewById(R.id.initres_login).performClick();
        final TextView text = activity.findViewById(R.id.initres_text);
        ShellRun.until(() -> text.getText().toString().startsWith("Initialisation failed"), "init error", false);
        assertNull(activity.GetGameView());

        // With the refusal cleared, the same button retries and reaches the game view.
        ShellRun.publisher.refuse.clear();
        activity.findViewById(R.id.initres_login).performClick();
        ShellRun.until(() -> activity.GetGameView() != null, "game view", true);
    }

    @Test
    public void backKeyAsksToExit() throws Exception {
        MainActivity activity = ShellRun.startToGameView();
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // the engine stand-in leaves the back key to the app
        ShellRun.until(() -> latestMessage().equals(activity.getString(R.string.main_tip_exitgame)), "exit dialog", false);
        ShellRun.engine("back()");
    }

    @Test
    public void restartShowsInitViewAndReloginEntersGameAgain() throws Exception {
        final MainActivity activity = ShellRun.startToGameView();
        GameView first = activity.GetGameView();
        // MSG_RESTART_APP drops the game view, shows the init view with login visible, and tells
        // the engine exit().
        MainActivity.sHandlerMain.sendEmptyMessage(MainActivity.MSG_RESTART_APP);
        ShellRun.until(() -> activity.GetGameView() == null && activity.GetInitView() != null
                && activity.findViewById(R.id.initres_login).getVisibility() == View.VISIBLE, "init view again", false);
        ShellRun.engine("exit()");

        // a login while the game runs is a relogin: the game restarts and enters with its data
        activity.findViewById(R.id.initres_login).performClick();
        ShellRun.until(() -> activity.GetGameView() != null, "game view", true);
        GameView second = activity.GetGameView();
        // A second login success while in game makes yet another game view, and afterwards no
        // login data is held.
        MainActivity.sHandlerMain.sendEmptyMessage(MainActivity.SDKMSG_LOGINSUCC);
        ShellRun.until(() -> activity.GetGameView() != null && activity.GetGameView() != second, "game view after relogin", false);
        assertNotSame(first, second);
        assertNull(activity.getLoginData());
        // one success (SDKMSG_LOGINSUCC) a press of the login button: the first login and the relogin
        assertEquals(2, ShadowLog.getLogs().stream().filter(l -> l.msg.contains("SdkCheckSession")).count());
    }

    @Test
    public void gameViewExitModeZeroEndsTheProcess() throws Exception {
        final MainActivity activity = ShellRun.startToGameView();
        // Exit mode 0 finishes the activity and calls System.exit(0).
        assertEquals(0, exitStatus(() -> activity.GameViewExit(0)));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void accountSwitchLogsOutAndEndsTheProcess() throws Exception {
        final MainActivity activity = ShellRun.startToGameView();
        // the logout succeeds, then the restart finds no game view left and exits
        assertEquals(0, exitStatus(() -> activity.GameViewExit(MainActivity.SDK_START_SWITCH)));
        // The game view is already gone by the time the exit comes.
        assertNull(activity.GetGameView());
    }

    /** Runs r and then the main looper until the app calls System.exit; its status. */
    private static int exitStatus(Runnable r) throws Exception {
        // -1 stands for no exit seen yet; the status of a real exit replaces it.
        final int[] status = { -1 };
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int s) {
                // Records the status, then throws so the JVM running the tests does not exit.
                status[0] = s;
                throw new SecurityException("exit " + s);
            }

            // Allowing every permission lets the code under test run, and lets
            // setSecurityManager(null) in the finally block succeed.
            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            r.run();
            // The SecurityException from checkExit may come out of r.run itself or out of the
            // looper that until runs; either way it lands in the catch.
            ShellRun.until(() -> status[0] != -1, "System.exit", true);
        } catch (RuntimeException e) {
            // the refused exit, as thrown through the looper
        } finally {
            System.setSecurityManager(null);
        }
        return status[0];
    }

    @Test
    public void editTextDialogSendsTextToEngine() throws Exception {
        MainActivity activity = ShellRun.startToGameView();
        // The last argument, 8, is the maximum length the dialog's EditText enforces.
        activity.showEditTextDialog("Name", "", 6, 1, 1, 8);
        ShellRun.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView() instanceof EditText, "edit dialog", false);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText input = (EditText) shadowOf(dialog).getView();
        input.setText("Hero of the North");
        // the engine's maximum length holds
        assertEquals("Hero of ", input.getText().toString());
        // The positive button sends the truncated text to the engine as setInputString.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShellRun.engine("setInputString(Hero of )");
    }

    @Test
    public void deviceWithoutOpenGlEs2IsTooOldForTheGameView() throws Exception {
        MainActivity activity = ShellRun.startToInitView();
        ConfigurationInfo gles1 = new ConfigurationInfo();
        // reqGlEsVersion keeps the major version in its high 16 bits, so 0x10001 is OpenGL ES 1.1,
        // below 2.0.
        gles1.reqGlEsVersion = 0x10001;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles1);
        activity.findViewById(R.id.initres_login).performClick();
        ShellRun.until(() -> latestMessage().equals(activity.getString(R.string.device_too_old)), "not supported", false);
        assertNull(activity.GetGameView());
    }

    @Test
    public void engineFailureShowsRuntimeErrorWithCrashReport() throws Exception {
        MainActivity activity = ShellRun.startToInitView();
        File res = new File(InitresView.getResDir());
        // Moving the resource folder away makes the engine fail after login, and the app shows
        // this as the runtime error dialog.
        assertTrue(res.renameTo(new File(res.getPath() + ".gone")));
        ShellRun.loginToGameView(activity);
        ShellRun.until(() -> latestMessage().equals(activity.getString(R.string.runtime_error)), "exception dialog", false);
        // the crash report carries the engine's message and its Lua stack
        String report = ShadowLog.getLogsForTag("CrashReport").get(ShadowLog.getLogsForTag("CrashReport").size() - 1).msg;
        assertTrue(report, report.contains("cannot read resource folder " + res) && report.contains("luaStack=stack traceback"));
    }

    @Test
    public void pausePageOnlyOnTheResumeAfterTheBackground() throws Exception {
        MainActivity activity = ShellRun.launch();
        List<String> calls = new ArrayList<>();
        // A user center proxy that records each method name and answers false is registered
        // through the main handler; the looper then runs so it is in place before the lifecycle
        // calls.
        MainActivity.sHandlerMain.obtainMessage(MainActivity.SDKMSG_REG_USERCENTER, Proxy.newProxyInstance(IUserCenter.class.getClassLoader(),
                new Class<?>[] { IUserCenter.class }, (proxy, method, args) -> {
                    calls.add(method.getName());
                    return false;
                })).sendToTarget();
        ShadowLooper.idleMainLooper();
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        // to the background and back, then away and back while in front
        shadowOf(am).setProcesses(new ArrayList<>());
        activity.onPause();
        activity.onStop();
        activity.onResume();
        // A foreground process entry for the package marks the app as in front for the second
        // round.
        ActivityManager.RunningAppProcessInfo front = new ActivityManager.RunningAppProcessInfo(activity.getPackageName(), 1, null);
        front.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf(am).setProcesses(List.of(front));
        activity.onPause();
        activity.onStop();
        activity.onResume();
        // Only the resume after the backgrounded round shows the pause page.
        assertEquals(1, calls.stream().filter("showPausePage"::equals).count());
    }

    @Test
    public void openUrlShowsPageInWebActivity() throws Exception {
        MainActivity activity = ShellRun.launch();
        // openUrl starts WebActivity, and the activity built from that intent must load the same
        // URL in its WebView.
        MainActivity.openUrl("http://127.0.0.1:" + ShellRun.config.port() + "/cfg/announcement");
        ShellRun.until(() -> shadowOf(activity).peekNextStartedActivity() != null, "web activity", false);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        assertEquals("http://127.0.0.1:" + ShellRun.config.port() + "/cfg/announcement", shadowOf(web.mWebView).getLastLoadedUrl());
    }

    @Test
    public void startVideoOpensIntroScreen() throws Exception {
        MainActivity activity = ShellRun.launch();
        // startVideo opens DummyActivity as the intro screen.
        MainActivity.startVideo();
        ShellRun.until(() -> shadowOf(activity).peekNextStartedActivity() != null, "intro", false);
        assertEquals(DummyActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
