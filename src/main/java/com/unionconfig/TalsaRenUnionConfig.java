/*
 * Constant keys for cached channel settings, each equal to its own name.
 */
package com.unionconfig;

/**
 * 渠道配置缓存的键
 */
public class TalsaRenUnionConfig {
    public static final String TstoreAppID_Channel = "TstoreAppID_Channel";
    public static final String TstoreEnvironment_channel = "TstoreEnvironment_channel";
}
