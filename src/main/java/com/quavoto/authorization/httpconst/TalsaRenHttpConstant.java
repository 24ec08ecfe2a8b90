/*
 * Holds the Google OAuth endpoints, redirect URI and scope, and the Facebook Graph endpoints, as
 * static strings for the login code to read.
 */
package com.quavoto.authorization.httpconst;

public class TalsaRenHttpConstant {
    //google接口
    public static final String googleRedirectUri = "http://localhost";
    /**
     * Only googleRedirectUri is final. Any class can reassign the other public static fields at
     * runtime, and every later request that reads them then uses the new value.
     */
    public static String googleScope = "email profile";
    public static String requestForTokenUrl = "https://accounts.google.com/o/oauth2/auth";
    public static String requestForAccessToken = "https://accounts.google.com/o/oauth2/token";
    public static String requestForUserInfo = "https://www.googleapis.com/oauth2/v1/userinfo";

    //Facebook接口
    public static String fb_user = "https://graph.facebook.com/me"; //facebook接口，这个接口可以获取用户基本信息
    public static String fb_Token = "https://www.facebook.com/dialog/oauth?"; //facebook接口，这个接口可以获取CODE
    public static String fb_ACCESS_TOKEN = "https://graph.facebook.com/oauth/access_token?";//facebook接口，这个接口可以获取ACCESS_TOKEN
    public static String fb_share = "https://graph.facebook.com/me/feed/"; //facebook接口，这个接口可以分享到Fb主页
}
