// Stand-in for the Kakao game SDK (com.teltarix.KG*): invitation events and how many joined through them.
package com.teltarix;

import java.util.ArrayList;
import java.util.List;

public class KGKakaoInvitationEvent {
    /** Running invitation events of the game. */
    public static final List<KGKakaoInvitationEvent> events = new ArrayList<>();

    private final int totalJoinerCount;

    public KGKakaoInvitationEvent(int totalJoinerCount) {
        this.totalJoinerCount = totalJoinerCount;
    }

    public int getTotalJoinerCount() {
        return totalJoinerCount;
    }

    public static void loadInvitationEvents(KGResultCallback<List<KGKakaoInvitationEvent>> cb) {
        if (!KGSession.isKakao())
            KGSession.post(cb, KGResult.INVALID_STATE, "not a Kakao session", null);
        else
            KGSession.post(cb, KGResult.SUCCESS, "success", new ArrayList<>(events));
    }
}
