// Stand-in for the Kakao game SDK (com.teltarix.KG*): the identity provider profile of a player.
package com.teltarix;

import org.json.JSONObject;

public class KGIdpProfile {
    public enum KGIdpCode { Kakao, Guest }

    final KGIdpCode idpCode;
    final String uuid;

    KGIdpProfile(KGIdpCode idpCode, String uuid) {
        this.idpCode = idpCode;
        this.uuid = uuid;
    }

    public KGIdpCode getIdpCode() {
        return idpCode;
    }

    @Override
    public String toString() {
        try {
            return new JSONObject().put("idpCode", idpCode.name()).put("uuid", uuid).toString();
        } catch (Exception e) {
            return "{}";
        }
    }
}
