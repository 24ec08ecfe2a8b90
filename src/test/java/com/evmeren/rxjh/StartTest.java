package com.evmeren.rxjh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The start: the app from its launcher to the game view, as the README runs it
 * (-Dstart=true: the manifest's ports, the log printed, each screen written to target/screens).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class StartTest extends ShellRun {

    @Test
    public void startsThroughLoginToGameView() throws Exception {
        MainActivity activity = ShellRun.startToGameView();
        assertEquals(2, MainActivity.sServerList.serverList.size());
        assertTrue(MainActivity.sAnnouncement.startsWith("Welcome"));
        assertNull(activity.GetInitView());
        String calls = ShellRun.engine("init(1280,720,");
        if (screens) {
            System.out.println("engine stand-in calls:\n" + calls + "frames stepped: " + EngineCalls.steps());
        }
        assertTrue(calls, calls.contains("setLoginUserName(" + MainActivity.mSDK.getUserId() + ","));
        // the engine's part: into a voice room and out, on the voice server the app's settings name
        MainActivity.YayaChatEnterRoom("room1");
        ShellRun.log("voice onMessage \u767b\u9646\u6210\u529f");
        MainActivity.YayaChatLeaveRoom();
        ShellRun.log("voice onMessage \u767b\u51fa\u6210\u529f");
    }
}
