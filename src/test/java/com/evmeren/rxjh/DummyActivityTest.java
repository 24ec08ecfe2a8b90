/*
 * Robolectric tests of DummyActivity's start-up on two screen configurations. On a 1280x720dp
 * landscape screen it shows videoView and keeps running until MSG_RETURN_MAINVIEW is sent to its
 * static sHandler. On a 480x320dp screen it has no videoView and is finishing once the main looper
 * has run.
 */
package com.evmeren.rxjh;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.VideoView;

import com.altaren.yulgang.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DummyActivityTest {

    @Test
    @Config(qualifiers = "w1280dp-h720dp-land-mdpi")
    public void largeScreenShowsSplashVideoUntilReturnMessage() {
        ActivityController<DummyActivity> c = Robolectric.buildActivity(DummyActivity.class).setup();
        DummyActivity activity = c.get();
        VideoView video = activity.findViewById(R.id.videoView);
        assertNotNull(video);
        assertFalse(activity.isFinishing());

        DummyActivity.sHandler.sendEmptyMessage(DummyActivity.MSG_RETURN_MAINVIEW);
        // Idling the main looper runs the queued message, so isFinishing is checked only after the
        // handler has acted.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(qualifiers = "w480dp-h320dp-land-mdpi")
    public void smallScreenFinishesAtOnce() {
        DummyActivity activity = Robolectric.buildActivity(DummyActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertNull(activity.findViewById(R.id.videoView));
        assertTrue(activity.isFinishing());
    }
}
