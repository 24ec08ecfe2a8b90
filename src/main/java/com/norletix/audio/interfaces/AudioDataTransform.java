/*
 * Converter between two types; AudioRecordTask holds one from short[] PCM to byte[].
 */
package com.norletix.audio.interfaces;

/**
 * 音频数据转换（编解码、重采样），返回写入 dist 的数据长度。
 */
public interface AudioDataTransform<I, O> {
    int transform(I origin, O dist);
}
