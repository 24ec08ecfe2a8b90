/*
 * Java side of the native game engine: a static block loads three native libraries when the class
 * is first initialised, and every method is a native entry point into them. The calls cover engine
 * lifecycle, resource update, network and login data, payment and role queries, and touch, key,
 * mouse and voice input. They also cover device events and platform callbacks. No method can be
 * used until the libraries have loaded.
 */
package com.evmeren.rxjh;

public class ModMudEngine
{

    // load & initial libraries

    static {
        // Libraries load in this order: iconv, openal, then gl2jni. If one fails, class
        // initialisation throws and every later use of the class fails too.
        System.loadLibrary("iconv");
        System.loadLibrary("openal");
        System.loadLibrary("gl2jni");
    }

    // interface to MudEngine

    public static native int init(final int w, final int h, final String sdPath, 
    			final String msdkToken, final int channel, final int serverItemId);
    public static native int step();
    public static native void exit();
    public static native int back();
    public static native void pause();
    public static native void resume();
    public static native void setLoginUserName( String appId, String userName, String desc);
    /**
     * The byte array and its length are passed as separate arguments.
     */
    public static native void safeSdkSendToServer(final byte[] data, final int len);
    public static native void initNetwork( );

    public static native int checkUpdateProgress();
    /**
     * Host, port and directory are passed separately for both the configuration site and the CDN.
     */
    public static native void startUpdateRes(boolean bFromCdn, String cfgsite,
            final int port, String cfgDir, String cdnSite, int cdnport, String cdnDir, String appDir);
    public static native void setClientVersion(String versionStr, int version);

    public static native void setJoinPubResult(int result);
    public static native void setPayResult(String goodId, int coin, int givecoin, int price, int goodType);

    public static native String getErrorLuaStack();
    public static native String getRoleInfoName();
    public static native String getRoleInfoGuildName();
    
    public static native int getRoleInfoYuanbao(); 
    public static native int getRoleInfoVip(); 
    public static native int getRoleInfoLevel();
    public static native int getRoleInfoId();
    public static native String getRoleInfoServerName();
    public static native int getRoleInfoServerId();

    // screen touches
    public static native void nativeTouchesBegin(final int id, final float x, final float y);
    /**
     * Begin and end take one pointer each, while move and cancel take arrays of ids and
     * coordinates, so several pointers go in one call.
     */
    public static native void nativeTouchesEnd(final int id, final float x, final float y);
    public static native void nativeTouchesMove(final int[] id, final float[] x, final float[] y);
    public static native void nativeTouchesCancel(final int[] id, final float[] x, final float[] y);

    public static native void onVoiceRecordFinishPlay();
    public static native void onVoiceRecordStartPlay();
    public static native void onVoiceRecordCreated(final String filename, final int id);
    public static native void onVoiceVolumeChanged(final float volume);
    public static native void onDeviceBatteryStateChange(final int placeHolder);
    public static native void onDeviceBatteryChanged(final int level);
    public static native void onAdvertisementClick(final String appId);
    public static native void onDeviceNetworkChanged();
    public static native boolean setInputString(final String text);
    
    public static native void retrieveTencentMyInfo();
    public static native void retrieveTencentFriendDone();
    public static native void snapshotScreen(final String path);
    public static native void downloadPictureComplete(final int succ);
	public static native int getUpdateContentSize();
	public static native void startMusic();
	public static native void stopMusic();
	public static native void onGetMessageKey(String msg);
	public static native boolean mouseEvent(int eventId, int buttonId, int state, float x, float y);
	public static native boolean keyEvent(int keycode, int buttondown, int backslient);
	
    public static native void toggleUpdate();
    
    // google+ gamecenter
    public static native void GoogleGameCenterLoginCallback(final int result);
    public static native void GoogleGameCenterLogoutCallback(final int result);
    public static native void onReGetAnnouncementDone( );
    public static native void onReGetServerlistDone( );
    public static native void KakaoInviteCallback(final int shareId, final int result );
    public static native void KakaoShareCallback( final int result );
    
    public static native void KakaoName( byte[] bytes, int length );
    
    public static native void setDeviceInfo( String info );

    /**
     * Assigning 0 autoboxes through Integer.valueOf, which returns a cached instance for small
     * values, so this field refers to the same object as other boxed zeros in the process.
     */
    public static Integer sEngineLocker = 0;
    
}
