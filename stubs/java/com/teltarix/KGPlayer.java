// Stand-in for the Kakao game SDK (com.teltarix.KG*): a player of the game and its Kakao friends that play.
package com.teltarix;

import java.util.ArrayList;
import java.util.List;

public class KGPlayer {
    /** Kakao friends of the signed-in user that play the game. */
    public static final List<KGPlayer> friendPlayers = new ArrayList<>();

    final String playerId;
    final KGIdpProfile idpProfile;

    public KGPlayer(String playerId, KGIdpProfile idpProfile) {
        this.playerId = playerId;
        this.idpProfile = idpProfile;
    }

    public String getPlayerId() {
        return playerId;
    }

    public KGIdpProfile getIdpProfile() {
        return idpProfile;
    }

    public static void loadFriendPlayers(KGResultCallback<List<KGPlayer>> callback) {
        if (!KGSession.isKakao())
            KGSession.post(callback, KGResult.INVALID_STATE, "not a Kakao session", null);
        else
            KGSession.post(callback, KGResult.SUCCESS, "success", new ArrayList<>(friendPlayers));
    }

    @Override
    public String toString() {
        return "KGPlayer{" + playerId + "}";
    }
}
