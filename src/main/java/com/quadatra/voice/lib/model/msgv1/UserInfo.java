/*
 * Plain holder of a uid and a nickname string, with no message id. It is nested inside the v1
 * Login, MicStateNotify and TroopsChangeNotify.
 */
package com.quadatra.voice.lib.model.msgv1;

public class UserInfo {
    private String uid;
    private String nickname;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
