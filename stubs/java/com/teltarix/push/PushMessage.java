// Stand-in for the Kakao game SDK push message (com.teltarix.push): a push read from its data payload.
package com.teltarix.push;

import android.content.Context;
import android.os.Bundle;

public class PushMessage {
    final String title;
    final String message;

    PushMessage(String title, String message) {
        this.title = title;
        this.message = message;
    }

    public static PushMessage getPushMessage(Context context, Bundle bundle) {
        return new PushMessage(bundle.getString("title", ""), bundle.getString("message", ""));
    }
}
