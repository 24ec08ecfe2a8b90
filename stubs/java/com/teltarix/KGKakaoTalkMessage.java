// Stand-in for the Kakao game SDK (com.teltarix.KG*): the setting that allows KakaoTalk game messages.
package com.teltarix;

import android.app.Activity;
import android.app.AlertDialog;

public class KGKakaoTalkMessage {

    /** Asks whether to allow messages and keeps the answer; the result holds it. */
    public static void showAllowMessageSettingView(final Activity activity, final KGResultCallback<Boolean> cb) {
        final String key = "allowMessage";
        boolean allowed = KGSession.prefs(activity).getBoolean(key, true);
        new AlertDialog.Builder(activity).setTitle("KakaoTalk").setMultiChoiceItems(new String[]{"Allow messages"}, new boolean[]{allowed}, null)
                .setPositiveButton(android.R.string.ok, (d, w) -> {
                    boolean allow = ((AlertDialog) d).getListView().isItemChecked(0);
                    KGSession.prefs(activity).edit().putBoolean(key, allow).commit();
                    KGSession.post(cb, KGResult.SUCCESS, "success", allow);
                })
                .setOnCancelListener(d -> KGSession.post(cb, KGResult.USER_CANCELED, "USER_CANCELED", null))
                .show();
    }
}
