// Stand-in for the Kakao game SDK push handler (com.teltarix.push): shows a push as a notification.
package com.teltarix.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

public class PushNotificationHandler {
    static int id;

    public static void onReceive(Context context, PushMessage pushMessage) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.createNotificationChannel(new NotificationChannel("push", "push", NotificationManager.IMPORTANCE_DEFAULT));
        nm.notify(++id, new Notification.Builder(context, "push").setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(pushMessage.title).setContentText(pushMessage.message).build());
    }
}
