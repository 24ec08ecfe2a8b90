/*
 * Holds four string fields of a friend record, each with a getter and setter and no validation.
 */
package com.quavoto.kakao.model;

public class LMFriendsInfo {

    private String longtuid;
    private String kakaoid;
    private String profileNickname;
    private String profileThumbnailImage;

    public String getLongtuid() {
        return longtuid;
    }

    public void setLongtuid(String longtuid) {
        this.longtuid = longtuid;
    }

    public String getKakaoid() {
        return kakaoid;
    }

    public void setKakaoid(String kakaoid) {
        this.kakaoid = kakaoid;
    }

    public String getProfileNickname() {
        return profileNickname;
    }

    public void setProfileNickname(String profileNickname) {
        this.profileNickname = profileNickname;
    }

    public String getProfileThumbnailImage() {
        return profileThumbnailImage;
    }

    public void setProfileThumbnailImage(String profileThumbnailImage) {
        this.profileThumbnailImage = profileThumbnailImage;
    }

    @Override
    public String toString() {
        // Prints each field as name : value separated by commas, with any unset field shown as
        // null.
        return "longtuid : " + longtuid + ", kakaoid : " + kakaoid + ", profileNickname : " + profileNickname + ", profileThumbnailImage : " + profileThumbnailImage;
    }
}
