/*
 * Supplies fixed test endpoints as a ServerEndpoints implementation for ServerConfig.setDelegate;
 * its speech URL matches production's, and its index URL uses plain HTTP on an explicit port.
 */
package com.quadatra.voice.lib.config;

public class TestConfig implements ServerEndpoints {     
	@Override
	public String getHost() {
		return  "testudp.speechcloud.example";
	}

	@Override
	public int getPort() {
		return 6688; 
	}

	@Override
	public String getUploadUrl() {
		return "https://upfile.speechcloud.example/uploadFile";
	}

	@Override
	public String getSpeechUrl() {
		return "https://upfile.speechcloud.example/speechDiscern";
	}

	@Override
	public String getIndexUrl() {
		return "http://203.0.113.10:8555/index";
	}
	
	

}
