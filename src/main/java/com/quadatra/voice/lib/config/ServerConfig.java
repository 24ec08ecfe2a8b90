/*
 * Resolves the voice server host and port and the upload, speech and index URLs through one lazily
 * created instance. Each getter returns its static override when set and otherwise asks the
 * delegate. Overrides come from callers assigning the public static fields or from readDefaults,
 * which fills only fields still unset. A delegate must be set before any getter whose override is
 * unset is called, or that getter throws.
 */
package com.quadatra.voice.lib.config;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.lib.commonlib.utils.MLog;

public class ServerConfig implements ServerEndpoints {

	private static ServerConfig instance;
	private ServerEndpoints delegate;
	public static String defaultHost;
	/**
	 * -1 means unset: getInt keeps -1 when voice.port is absent, so getPort falls back to the
	 * delegate.
	 */
	public static int defaultPort = -1;
	/**
	 * When set, these take the place of the delegate's upload, speech and index URLs, like
	 * defaultHost and defaultPort for the voice server.
	 */
	public static String defaultUploadUrl;
	public static String defaultSpeechUrl;
	public static String defaultIndexUrl;

	/**
	 * Fills the settings that no caller has set from the app's manifest meta-data (voice.host,
	 * voice.port, voice.upload.url, voice.speech.url, voice.index.url).
	 */
	public static void readDefaults(Context context) {
		try {
			// Without any meta-data the Bundle is null, so the first lookup that runs throws and
			// the catch logs it, leaving the remaining fields as they were.
			Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			if (defaultHost == null)
				defaultHost = meta.getString("voice.host");
			if (defaultPort == -1)
				defaultPort = meta.getInt("voice.port", -1);
			if (defaultUploadUrl == null)
				defaultUploadUrl = meta.getString("voice.upload.url");
			if (defaultSpeechUrl == null)
				defaultSpeechUrl = meta.getString("voice.speech.url");
			if (defaultIndexUrl == null)
				defaultIndexUrl = meta.getString("voice.index.url");
		} catch (Exception e) {
			MLog.e("voice meta-data not read", e);
		}
	}

	/**
	 * The lock is taken only while no instance exists; the inner check stops two threads that both
	 * passed the outer one from creating two instances.
	 */
	public static ServerConfig getInstance() {
		if (instance == null) {
			synchronized (ServerConfig.class) {
				if (instance == null) {
					instance = new ServerConfig();
				}
			}
		}
		return instance;
	}

	public void setDelegate(ServerEndpoints delegate) {
		this.delegate = delegate;
	}

	private ServerConfig() {

	}

	@Override
	public String getHost() {
		return defaultHost != null ? defaultHost : delegate.getHost();
	}

	@Override
	public int getPort() {
		return defaultPort != -1 ? defaultPort : delegate.getPort();
	}

	@Override
	public String getUploadUrl() {
		return defaultUploadUrl != null ? defaultUploadUrl : delegate.getUploadUrl();
	}

	@Override
	public String getSpeechUrl() {
		return defaultSpeechUrl != null ? defaultSpeechUrl : delegate.getSpeechUrl();
	}

	@Override
	public String getIndexUrl() {
		return defaultIndexUrl != null ? defaultIndexUrl : delegate.getIndexUrl();
	}

	public String getProductId() {  
		return "100006"; 
	}

	public String getChannelId() {
		return "250";
	}

}
