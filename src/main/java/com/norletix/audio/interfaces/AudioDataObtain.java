package com.norletix.audio.interfaces;

/**
 * 音频数据拉取接口，返回 null 表示暂无数据。
 */
public interface AudioDataObtain<T> {
    T getData();
}
