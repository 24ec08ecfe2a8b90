/*
 * A plain holder of a user's mic status in a room; micStatus values have no meaning defined in
 * this class, and each field changes only through its setter.
 */
package com.quadatra.voice.lib.model;

public class MicInfo {
    private int micStatus;
    private String roomId;
    private String userId;

    public int getMicStatus() {
        return micStatus;
    }

    public void setMicStatus(int micStatus) {
        this.micStatus = micStatus;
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
}
