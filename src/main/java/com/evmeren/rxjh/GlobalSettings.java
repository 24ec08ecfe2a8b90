/*
 * Holds mutable static settings shared across the app: server hosts, ports, directories and file
 * names, identity strings and the current run state. It also has helpers that join some of these
 * into URLs. Any class may change these fields, and the URL helpers read them at call time, so a
 * change takes effect on the next call.
 */
package com.evmeren.rxjh;

public class GlobalSettings {

	/* 是否使用https */
	public static boolean mUseHttps = false; 
	
	/* 是否用http直接获得公告(直连方式) */
	public static boolean mUseAnnounceUrl = false;
	
	/**
	 * Values for mState, which starts at STATE_UPDATE_APP.
	 */
	public static int STATE_UPDATE_APP = 0;
	public static int STATE_UPDATE_RES = 1;
	public static int STATE_LOGIN = 2;
	public static int STATE_LAUNCHGAME = 3;
	
	/**
	 * mInnerVersion and mAndroidVersion are written into every exception report body by
	 * ExceptionReporter.
	 */
	public static int mInnerVersion = 1;
	public static String mAndroidVersion = "";
	public static String m5rocksKeys = "";
	
	/* 平台标示 */
	public static String mChannel = "aqq";
	public static String mGameId = "";
	public static String mChannelId = "";
	public static String yunva_apiId = "";
	
	/* 运行中的状态 */
	public static int mState = STATE_UPDATE_APP;
	
	
	/* 配置服及版本服 */
	public static int mCfgPort = 80;
	public static int mHttpsCfgPort = 8443;
	public static String mCfgDir = "/qjctx/";
	public static String mCfgServer = "203.0.113.7";
	public static String mCfgServer1 = "203.0.113.7";
	public static String mCfgServer2 = "203.0.113.7";
	
	/* CDN服 */
	public static int mCdnPort = 8080;
	public static int mHttpsCdnPort = 443;
	public static String mCdnKdistDir = "/kdist/";
	public static String mCdnDir = "/qjctx/";
	public static String mCdnServer = "203.0.113.7";
	public static String mCdnServer1 = "203.0.113.7";
	public static String mCdnServer2 = "203.0.113.7";
	public static String mCdnServer3 = "203.0.113.7";
	public static String mVersionFile = "version";
	public static String mAnnouncementFile = "announcement";
	public static String mServerListFile = "serverlist";
	
	/* 客户端升级服 */
	public static String mAppVersionFile = "app_version.txt";
	public static String mAppDownloadDir = "/download/";
	public static String mObbFilename = "obb.zip";
	public static String mAppFilename = "Sanguo";
	
	/* 异常上报服 */
	public static int mAssertPort = 8080;
	public static int mHttpsAssertPort = 8443;
	public static String mAssertServer = "";
	
	/* 游戏服务器 */
	public static int mGameServerPort = 1106;
	public static String mGameServer = "203.0.113.7";
	
	/* 游戏公告服务器 */
	public static String mAnnounceUrl = "http://notice.example/Home/Api/notice/plateform/android/type/1.shtml";
	
	public static String GetCfgPath( ) {
		String url = "";
		if(mUseHttps){
			url = "https://" + mCfgServer + ":" + mHttpsCfgPort + mCfgDir;
		}else{
			url = "http://" + mCfgServer + ":" + mCfgPort + mCfgDir;
		}
		return url;
	}

	/**
	 * Always plain http on mAssertPort; mUseHttps and mHttpsAssertPort are not consulted here.
	 */
	public static String GetAssertUrl() {
		return "http://" + mAssertServer + ":" + mAssertPort + "/assertserver/submit";
	}

	public static String GetCfgDir() {
		return mCfgDir;
	}
}
