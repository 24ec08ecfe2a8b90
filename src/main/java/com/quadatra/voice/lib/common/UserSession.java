/*
 * A single shared holder of plain fields with getters and setters. Nothing is checked or
 * synchronized, and each value stays until a setter replaces it. LoginRequester fills the v1
 * fields after a login with result 0, and reads appId from here when it builds the request.
 */
package com.quadatra.voice.lib.common;

/**
 * Who is logged in where: app, room, user and, for version 1, the troops and the user's v1 data.
 */
public class UserSession {
    private static final UserSession instance = new UserSession();
    private String appId;
    private String roomId;
    private String userId;
    private String troopsId;
    /**
     * After a v1 login, LoginRequester writes the same answer value here and into userId.
     */
    private String yunvaId;
    /**
     * Replaced only when the login carried a third user.
     */
    private String nickname;
    /**
     * Holds the password of the last v1 login with result 0, copied from the Login object.
     */
    private String password;

    public static UserSession getInstance() {
        return instance;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTroopsId() {
        return troopsId;
    }

    public void setTroopsId(String troopsId) {
        this.troopsId = troopsId;
    }

    public String getYunvaId() {
        return yunvaId;
    }

    public void setYunvaId(String yunvaId) {
        this.yunvaId = yunvaId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
