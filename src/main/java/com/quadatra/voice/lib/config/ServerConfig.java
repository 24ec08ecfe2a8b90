package com.quadatra.voice.lib.config;

/**
 * Process-wide facade: every endpoint getter forwards to the delegate, so setDelegate must run
 * before any of them or they throw NullPointerException.
 */
public class ServerConfig implements ServerEndpoints {

	private static ServerConfig instance;
	private ServerEndpoints delegate;
	public static String defaultHost;
	public static int defaultPort = -1;
	/**
	 * When set, these take the place of the delegate's upload and index URLs, like defaultHost and
	 * defaultPort for the voice server.
	 */
	public static String defaultUploadUrl;
	public static String defaultIndexUrl;

	/**
	 * Created lazily once; later calls return the same object.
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
		return delegate.getSpeechUrl();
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
