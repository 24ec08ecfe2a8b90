/*
 * Receives Firebase messages and copies each data-payload entry into a string Bundle. It builds a
 * PushMessage from that Bundle and passes it to PushNotificationHandler with the application
 * context.
 */
package com.teltarix.push;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class KGFirebaseMsgService extends FirebaseMessagingService {

  private static final String TAG = "KGFirebaseMsgService";

  @Override
  public void onMessageReceived(RemoteMessage remoteMessage) {
    Log.d(TAG, "From: " + remoteMessage.getFrom());
    Log.d(TAG, "Notification Message Data: " + remoteMessage.getData());

    // Copy the data payload into a Bundle for the push handler.
    Map<String, String> data = remoteMessage.getData();

    Bundle bundle = new Bundle();
    for (Map.Entry<String, String> entry : data.entrySet()) {
      bundle.putString(entry.getKey(), entry.getValue());
    }

    // Errors from parsing or handling are logged, so they do not propagate out of
    // onMessageReceived.
    try {
      Context context = getApplication().getApplicationContext();
      PushMessage pushMessage = PushMessage.getPushMessage(context, bundle);
      PushNotificationHandler.onReceive(context, pushMessage);
    } catch (Exception e) {
      Log.e(TAG, e.toString(), e);
    }
  }
}
