/*
 * Contract for a codec engine that works on PCM of type T and encoded data of type R. Handles from
 * createEncodeHandle and createDecodeHandle go, together with their type, to encoder, decode and
 * the destroy calls. It also covers echo cancelling, gain, resampling and voice detection on T.
 */
package com.norletix.audio.codec.interfaces;

import com.norletix.audio.codec.config.CodecParam;

/**
 * 编解码接口
 *
 * @param <T> PCM type
 * @param <R> encoded type
 */
public interface ICodec<T, R> {
    void setParams(CodecParam params);

    CodecParam getParams();

    void init();

    void release();

    long createEncodeHandle(int type, int rate);

    long createEncodeHandle(int type, int rate, int opusParam);

    long createDecodeHandle(int type);

    void destroyEncodeHandle(long handle, int type);

    void destroyDecodeHandle(long handle, int type);

    int echoCancellationIn(T data);

    int echoCancellationOut(T data);

    int encoder(long handle, int type, T dataIn, R dataOut);

    int encoder(long handle, int type, T dataIn, R dataOut, int param);

    int decode(long handle, int type, R dataIn, T dataOut);

    T echoCancellation(T data);

    void setRenderData(T data);

    void setAgc(int level, int open);

    /**
     * The returned handle is the one resample and resampleRelease take.
     */
    long resampleInit(int inputRate, int outputRate);

    void resampleRelease(long handle);

    int resample(long handle, T dataIn, T dataOut);

    int vadActiveVoiceRun(T data, int len);

    void bwRun(T dataIn, T dataOut);
}
