package com.norletix.audio.interfaces;

/**
 * 多用户音频缓冲（抖动缓冲）。
 *
 * @param <I> packet type
 * @param <O> what getData returns
 * @param <C> what cache takes back
 * @param <P> param type
 */
public interface IAudioBuffer<I, O, C, P> {
    void init();

    void release();

    void setParam(P param);

    void addBuffer(String context);

    void removeBuffer(String context);

    void addData(I data);

    O getData();

    I obtain();

    void cache(C data);
}
