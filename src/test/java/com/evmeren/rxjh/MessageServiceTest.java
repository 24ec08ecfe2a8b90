/*
 * Checks that notification data the engine passes to setPushServiceData reaches MessageService and
 * is posted as local notifications at its hour and minute on its days, in GMT+9. Both tests put
 * the app in the background with an empty process list, wait until enough of the current minute is
 * left, and read what was posted through the posted helper.
 */
package com.evmeren.rxjh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Local notifications the engine sets (setPushServiceData), posted by MessageService.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class MessageServiceTest extends ShellRun {

    /**
     * Polls up to 25 times at 200 ms, about 5 s, until at least one notification exists, and
     * returns each as "title: text"; an empty result always costs the full 5 s.
     */
    private static List<String> posted() throws Exception {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < 25 && titles.isEmpty(); i++) {
            Thread.sleep(200);
            for (Notification n : shadowOf(nm).getAllNotifications()) {
                titles.add(n.extras.getString(Notification.EXTRA_TITLE) + ": " + n.extras.getString(Notification.EXTRA_TEXT));
            }
        }
        return titles;
    }

    @Test
    public void notificationsPostAtTheirTimeOnTheirDaysAgainAfterRestartAndEmptyClears() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShellRun.launch();
        // the game is not in front
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(new ArrayList<>());
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("GMT+9"));
        // Stopping at second 50 leaves at least 10 s of the minute, so the minute cannot turn
        // during the 5 s poll and miss the notification's time.
        while (now.get(Calendar.SECOND) > 50) {
            Thread.sleep(1000);
            now = Calendar.getInstance(TimeZone.getTimeZone("GMT+9"));
        }
        // Bit n-1 stands for DAY_OF_WEEK n, with Sunday as 1, so a Tuesday (3) gives 4; 127 sets
        // all seven bits, so 127 & ~today is every other day and Market must not post.
        int today = 1 << (now.get(Calendar.DAY_OF_WEEK) - 1);
        String time = "\"times\":[{\"h\":" + now.get(Calendar.HOUR_OF_DAY) + ",\"m\":" + now.get(Calendar.MINUTE) + "}]";
        MainActivity.setPushServiceData("[{\"name\":\"Raid\",\"desc\":\"The boss is out\",\"days\":" + today + "," + time + "},"
                + "{\"name\":\"Market\",\"desc\":\"Not today\",\"days\":" + (127 & ~today) + "," + time + "}]");
        ShadowLooper.idleMainLooper();
        Intent start = shadowOf(app).getNextStartedService();
        // The service is started with the intent the app sent, as the system would start it.
        ServiceController<MessageService> service = Robolectric.buildService(MessageService.class, start).create().startCommand(0, 1);
        assertEquals("[Raid: The boss is out]", posted().toString());
        // Destroying the service clears what it posted.
        service.destroy();
        assertEquals("[]", posted().toString());

        // started again by the system, with no intent: the list is read back from its file
        MessageService restarted = Robolectric.buildService(MessageService.class).create().get();
        restarted.onStartCommand(null, 0, 2);
        assertEquals("[Raid: The boss is out]", posted().toString());
        restarted.onDestroy();

        // Empty data stops the service and starts none.
        MainActivity.setPushServiceData("");
        ShadowLooper.idleMainLooper();
        assertNotNull(shadowOf(app).getNextStoppedService());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void notificationPostsAgainWhenItsTimeComesRoundAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShellRun.launch();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(new ArrayList<>());
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("GMT+9"));
        // Stopping at second 45 keeps the 2.5 s wait and both polls inside the minute.
        while (now.get(Calendar.SECOND) > 45) {
            Thread.sleep(1000);
            now = Calendar.getInstance(TimeZone.getTimeZone("GMT+9"));
        }
        LocalNotification raid = new LocalNotification(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), 0, "Raid", "The boss is out", 127);
        MessageService service = Robolectric.buildService(MessageService.class).create().get();
        // The test relies on the service keeping this list, so the later changes to raid.min reach
        // it.
        service.setNotification(new ArrayList<>(List.of(raid)));
        assertEquals("[Raid: The boss is out]", posted().toString());
        // its minute passes, and the next day the same time comes round again
        raid.min = (raid.min + 1) % 60;
        Thread.sleep(2500);
        raid.min = now.get(Calendar.MINUTE);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits up to 5 s for the second notification.
        for (int i = 0; i < 25 && shadowOf(nm).getAllNotifications().size() < 2; i++) {
            Thread.sleep(200);
        }
        // Counted before onDestroy, which clears the notifications.
        int shown = shadowOf(nm).getAllNotifications().size();
        service.onDestroy();
        assertEquals(2, shown);
    }
}
