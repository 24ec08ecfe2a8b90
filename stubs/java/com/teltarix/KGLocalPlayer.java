// Stand-in for the Kakao game SDK (com.teltarix.KG*): the signed-in player.
package com.teltarix;

public class KGLocalPlayer extends KGPlayer {

    KGLocalPlayer(String playerId, KGIdpProfile idpProfile) {
        super(playerId, idpProfile);
    }

    public static KGLocalPlayer getCurrentPlayer() {
        return KGSession.current;
    }
}
