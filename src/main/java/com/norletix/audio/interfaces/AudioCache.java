/*
 * Configured by setParam, fed by add, read by get.
 */
package com.norletix.audio.interfaces;

/**
 * 单路音频数据缓存
 */
public interface AudioCache<I, O, P> {
    void setParam(P param);

    void add(I data);

    O get();
}
