// Stand-in for the Kakao game SDK (com.teltarix.KG*): the friend picker that sends one invite message.
package com.teltarix;

import android.app.Activity;
import android.app.AlertDialog;

import java.util.List;
import java.util.Map;

public class KGKakaoPicker {

    public static class KGKakaoUser {
        final KGKakaoProfile profile;

        KGKakaoUser(KGKakaoProfile profile) {
            this.profile = profile;
        }

        @Override
        public String toString() {
            return "KGKakaoUser{" + profile.getNickname() + "}";
        }
    }

    /** Lists the invitable friends; the one picked gets the message, closing the list cancels. */
    public static void sendSingleInviteMessage(Activity activity, boolean showMyProfile, String templateId,
                                               Map<String, String> templateArgs, final KGResultCallback<KGKakaoUser> cb) {
        if (!KGSession.isKakao()) {
            KGSession.post(cb, KGResult.INVALID_STATE, "not a Kakao session", null);
            return;
        }
        final List<KGKakaoProfile> friends = KGKakaoProfile.invitableFriends;
        String[] names = new String[friends.size()];
        for (int i = 0; i < names.length; i++)
            names[i] = friends.get(i).getNickname();
        // No template message is sent here; templateArgs and showMyProfile are ignored, and the
        // dialog title only shows templateId.
        new AlertDialog.Builder(activity).setTitle(templateId)
                .setItems(names, (d, which) -> KGSession.post(cb, KGResult.SUCCESS, "success", new KGKakaoUser(friends.get(which))))
                .setOnCancelListener(d -> KGSession.post(cb, KGResult.USER_CANCELED, "USER_CANCELED", null))
                .show();
    }
}
