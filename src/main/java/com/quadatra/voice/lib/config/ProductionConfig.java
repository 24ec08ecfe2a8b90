/*
 * Supplies fixed production endpoints, the voice server host and port plus the upload, speech and
 * index URLs, as a ServerEndpoints implementation that ServerConfig.setDelegate can accept.
 */
package com.quadatra.voice.lib.config;

/**
 * 	线上环境
 */
public class ProductionConfig implements ServerEndpoints  {
	@Override
	public String getHost() {
		return "voiceudp.voicecloud.example";
	}

	@Override
	public int getPort() {
		return 6688;
	}

	@Override
	public String getUploadUrl() {
		return "https://upfile.voicecloud.example/uploadFile";
	}

	@Override
	public String getSpeechUrl() {
		return "https://upfile.speechcloud.example/speechDiscern";
	}

	@Override
	public String getIndexUrl() {
		return "https://voice.speechcloud.example/index";
	}
}
