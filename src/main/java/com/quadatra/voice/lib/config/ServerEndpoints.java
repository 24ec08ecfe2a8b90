/*
 * Declares the five endpoint getters that ServerConfig implements and delegates to.
 */
package com.quadatra.voice.lib.config;

public interface ServerEndpoints {
	String getHost();
	int getPort();
	String getUploadUrl();
	String getSpeechUrl();
	String getIndexUrl();
}
